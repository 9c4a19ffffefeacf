/*
 * Turns server combat feedback into client effects: dust and end-rod particles, a sound, a light
 * pulse, a short sideways lurch for dodging players, and a timed wireframe box around sensed
 * targets. Each feedback is handled once when it arrives. The lurch and the outline live in maps
 * keyed by entity id, which render events read every frame and drop once the game-time deadline
 * passes.
 */
package net.mcreator.xgene.mutation.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.mcreator.xgene.mutation.CharacterNetwork;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Vector3f;

/** Renders combat events: player "dodge" lurch and particle bursts on hits. */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class CombatFeedback {
    /**
     * Maps an entity id to the game tick at which its dodge lurch ends.
     */
    private static final Map<Integer, Long> DODGES = new HashMap<>();
    /**
     * Ids whose pose was pushed in pre and still need the matching pop in post.
     */
    private static final Set<Integer> POSED = new HashSet<>();

    /**
     * Empties all three maps, so ids stored earlier cannot affect a later entity that gets the
     * same id.
     */
    public static void clear() {
        DODGES.clear();
        POSED.clear();
        SENSED.clear();
    }

    // ——— `sensed` targets: outlined with a wireframe box until their time runs out ———
    private record Sensed(long until, int color) {}
    /**
     * Maps an entity id to the outline's end tick and its 0xRRGGBB color; expired entries are
     * removed before each draw.
     */
    private static final Map<Integer, Sensed> SENSED = new HashMap<>();

    @SubscribeEvent
    public static void sensed(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        SENSED.values().removeIf(s -> s.until < minecraft.level.getGameTime());
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (var entry : SENSED.entrySet()) {
            Entity target = minecraft.level.getEntity(entry.getKey());
            if (target == null || target.isInvisible()) continue;
            int color = entry.getValue().color;
            // The pose stack at this stage is camera-relative, so the box is shifted by the
            // negated camera position; it is also grown by 0.03 so the lines sit just outside the
            // entity.
            AABB box = target.getBoundingBox().inflate(0.03).move(event.getCamera().getPosition().scale(-1));
            // Channels are unpacked from 0xRRGGBB: for example, 0xFF8000 gives 1.0, 0.5 and 0.0,
            // drawn at alpha 0.35.
            LevelRenderer.renderLineBox(event.getPoseStack(),
                    buffers.getBuffer(RenderType.lines()), box,
                    (color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 0.35F);
        }
    }

    /** Renders one server-computed combat {@link CharacterNetwork.Feedback}. */
    public static void accept(CharacterNetwork.Feedback feedback) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        int kind = feedback.kind();
        // the color comes from the config per kind; the burst size is a preference
        int color = kind == 1 ? VisualConfig.DODGE_COLOR.get()
                : kind == 0 || kind == 3 ? VisualConfig.BLOOD_COLOR.get()
                : VisualConfig.SPARK_COLOR.get();
        if (kind >= 4) color = feedback.color(); // kinds 4+ carry their own color
        // kind 5 also outlines the target for a while
        if (kind == 5) SENSED.put(feedback.target(), new Sensed(level.getGameTime() + 22, color));
        Vector3f dustColor = new Vector3f((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
        // Kinds 4 and up always burst 4 particles. The other kinds use the configured count,
        // doubled for kind 3, so a setting of 6 gives 12.
        int count = kind >= 4 ? 4 : VisualConfig.PARTICLES.get() * (kind == 3 ? 2 : 1);
        Vec3 at = feedback.point();
        for (int i = 0; i < count; i++) {
            // Each offset lies within ±0.09 of the point. The same random values set the velocity,
            // with dy made positive so the dust drifts upward.
            double dx = (level.random.nextDouble() - 0.5) * 0.18, dy = (level.random.nextDouble() - 0.5) * 0.18, dz = (level.random.nextDouble() - 0.5) * 0.18;
            level.addParticle(new DustParticleOptions(dustColor, kind == 3 ? 0.9F : 0.65F),
                    at.x + dx, at.y + dy, at.z + dz, dx * 0.3, Math.abs(dy) * 0.2, dz * 0.3);
            if (kind == 2 || kind == 3)
                level.addParticle(ParticleTypes.END_ROD, at.x, at.y, at.z, dx, dy, dz);
        }
        // The lurch lasts seven ticks; pre removes the entry once that tick is reached.
        if (kind == 1) DODGES.put(feedback.target(), level.getGameTime() + 7);
        if (kind < 4) // kinds 4+ play no sound here
        level.playLocalSound(at.x, at.y, at.z,
                kind == 2 ? SoundEvents.ANVIL_LAND
                        : kind == 1 ? SoundEvents.PLAYER_ATTACK_SWEEP
                        : kind == 3 ? SoundEvents.PLAYER_ATTACK_CRIT : SoundEvents.PLAYER_ATTACK_STRONG,
                SoundSource.PLAYERS, kind == 2 ? 0.30F : 0.35F, kind == 2 ? 1.8F : 1.1F, false);
        if (kind == 2 && VisualConfig.DYNAMIC_LIGHTING.get())
            EnergyLights.pulse(at, 13, 3);
    }

    @SubscribeEvent
    public static void pre(RenderPlayerEvent.Pre event) {
        Level level = event.getEntity().level();
        Long end = DODGES.get(event.getEntity().getId());
        if (end == null) return;
        if (end <= level.getGameTime()) { DODGES.remove(event.getEntity().getId()); return; }
        event.getPoseStack().pushPose();
        // The offset follows half a sine wave over the remaining ticks. With 7 ticks left it is 0;
        // with 4 left it is sin(4/7 π) × 0.12, about 0.117 blocks; it then eases back toward 0.
        event.getPoseStack().translate(Math.sin(((double) (end - level.getGameTime()) / 7) * Math.PI) * 0.12, 0, 0);
        POSED.add(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void post(RenderPlayerEvent.Post event) {
        // Pops only when pre pushed for this id, which keeps the pose stack balanced.
        if (POSED.remove(event.getEntity().getId())) event.getPoseStack().popPose();
    }
}
