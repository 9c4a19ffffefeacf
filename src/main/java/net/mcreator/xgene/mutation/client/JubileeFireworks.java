/*
 * Client-side firework bursts whose shape and colours are derived from a seed, so the same seed
 * always yields the same burst. A static frame counter limits spawning to four bursts per game
 * tick, and each burst that gets through also triggers an `EnergyLights` pulse at the same spot.
 */
package net.mcreator.xgene.mutation.client;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.phys.Vec3;

/// Spawns seeded firework bursts, at most four per game tick, each with a matching light pulse.
final class JubileeFireworks {
    /**
     * Game time of the tick being counted; when it differs from the level's time, the per-tick
     * count resets.
     */
    private static long frame;
    private static int bursts;
    private JubileeFireworks() { }

    static void burst(Vec3 position, boolean large, long seed, int colour) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        if (frame != client.level.getGameTime()) { frame = client.level.getGameTime(); bursts = 0; }
        // The check runs before the increment, so calls 1 to 4 in a tick pass and later ones
        // return early.
        if (bursts++ >= 4) return;
        // A fresh generator per call, so identical seeds give identical bursts however many bursts
        // have run before.
        RandomSource random = RandomSource.create(seed);
        List<FireworkExplosion> explosions = new ArrayList<>();
        for (int index = 0, count = large ? 2 : 1; index < count; index++) {
            FireworkExplosion.Shape shape = FireworkExplosion.Shape.values()[large
                    ? random.nextInt(5)
                    : (random.nextBoolean() ? 0 : 4)];
            int[] colours = new int[1 + random.nextInt(3)];
            for (int entry = 0; entry < colours.length; entry++)
                colours[entry] = DyeColor.values()[random.nextInt(16)].getFireworkColor();
            // The first colour is still drawn before being replaced, so the later draws for a seed
            // do not depend on `colour`.
            colours[0] = colour;
            int fade = DyeColor.values()[random.nextInt(16)].getFireworkColor();
            explosions.add(new FireworkExplosion(shape, new IntArrayList(colours),
                    new IntArrayList(new int[]{fade}), random.nextBoolean(), random.nextBoolean()));
        }
        client.level.createFireworks(position.x, position.y, position.z, 0, 0, 0, explosions);
        EnergyLights.pulse(position, 15, 16);
    }
}
