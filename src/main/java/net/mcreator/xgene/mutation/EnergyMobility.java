/*
 * Drives a short energy rush. start records a fixed look direction, a 10-tick deadline and scaled
 * damage for each player, and each post-tick moves the player 0.85 blocks along that direction
 * until time runs out or something stops it. A shield field, a block or a hit entity ends the
 * rush, and a hit entity also takes damage. Entries sit in a WeakHashMap keyed by player and are
 * removed through clear.
 */
package net.mcreator.xgene.mutation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class EnergyMobility {
	private EnergyMobility() {}
	private record Rush(Vec3 direction, long ends, float damage) {}
	private static final Map<ServerPlayer, Rush> RUSHES = new WeakHashMap<>();
	static boolean start(ServerPlayer player) {
		// Damage is 6 scaled by mutation levels above five: at level 7 with a scaling of 0.1 it is
		// 6 × (1 + 2 × 0.1) = 7.2, and any level up to 5 gives 6. A new call replaces a running
		// rush.
		RUSHES.put(player, new Rush(player.getLookAngle(), MutationManager.now(player) + 10L, (float) (6.0D * (1D + Math.max(0, MutationData.of(player).level(Mutation.ENERGY_MANIPULATION) - 5) * CharacterConfig.d("progression.mutationScalingAboveFive")))));
		return true;
	}
	static void clear(ServerPlayer player) {RUSHES.remove(player);}
	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		Rush rush = RUSHES.get(player);
		if (rush == null) return;
		MutationData data = MutationData.of(player);
		if (!player.isAlive() || player.isSpectator() || !data.mutant() || !data.owns(Mutation.ENERGY_MANIPULATION) || MutationManager.now(player) >= rush.ends) {clear(player); return;}
		Vec3 start = player.position();
		Vec3 delta = rush.direction.scale(0.85D);
		Vec3 eyeTarget = player.getEyePosition().add(delta);
		// Ends the rush before the eye would enter an unloaded chunk or pass the world border.
		if (!player.serverLevel().hasChunkAt(BlockPos.containing(eyeTarget)) || !player.level().getWorldBorder().isWithinBounds(BlockPos.containing(eyeTarget))) {clear(player); return;}
		MutationEffects.Trace trace = MutationEffects.trace(player, player.getEyePosition(), eyeTarget, e -> true, 0.45F);
		ShieldCombat.Contact field = ShieldCombat.intercept(player.serverLevel(), player, player.getEyePosition(), trace.end(), 0.45F, true);
		if (field != null) {ShieldCombat.impact(field); clear(player); return;}
		// An entity hit clears the rush but does not return, so this tick's movement still happens
		// unless a block was also traced.
		if (trace.target() != null) {EnergyPowers.captureBudgetRemaining(20D, () -> MutationEffects.energyHurt(player, trace.target(), rush.damage)); clear(player);}
		if (trace.block() != null) {clear(player); return;}
		player.move(MoverType.SELF, delta);
		// Pushes the server-side position to the client, since the move is done on the server.
		player.connection.teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		player.resetFallDistance();
		// Set 15 ticks ahead, five ticks past the longest possible 10-tick rush.
		MutationRuntime.of(player).movementExcludedUntil = MutationManager.now(player) + 15L;
		MutationVisuals.emit(player, MutationVisuals.Kind.GENERATED_BOLT, start, player.position().subtract(start), 0.45D, 5, -1);
	}
}
