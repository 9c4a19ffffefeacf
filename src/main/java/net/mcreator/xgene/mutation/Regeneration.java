/*
 * Heals players who own a regeneration gene, called once per tick with the player's gene data,
 * shared MutationRuntime and current tick. A damage listener stamps lastRegenerationDamage on that
 * runtime, and tick reads it to pick the continuous healing rate and to allow XP. The two interval
 * genes heal one point each time healAt comes due, while the two continuous genes heal a fraction
 * of max health on every call. Each heal that raises health shows visuals and may award gene XP.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.joml.Vector3f;

/** Applies regeneration healing each tick and records when the player last took damage. */
@EventBusSubscriber(modid = "xgene")
public final class Regeneration {
	private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.80F, 0.10F, 0.15F), 0.65F);
	private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0F, 0.92F, 0.94F), 0.65F);
	private Regeneration() {}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void damaged(LivingDamageEvent.Post event) {
		// Lowest priority on the post-damage event means only hits that still dealt damage after
		// every other listener reset the continuous-healing delay.
		if (event.getNewDamage() > 0 && event.getEntity() instanceof ServerPlayer player)
			MutationRuntime.of(player).lastRegenerationDamage = MutationManager.now(player);
	}

	static void tick(ServerPlayer player, MutationData data, MutationRuntime runtime, long now) {
		Mutation active = RegenerationRules.strongest(data::owns);
		// Switching genes clears healAt so the new gene's interval starts fresh instead of
		// inheriting the old deadline.
		if (runtime.healingGene != active) {
			runtime.healAt = 0L;
			runtime.healingGene = active;
		}
		// Clearing healAt on every skipped tick makes an interval gene restart its full countdown
		// once healing resumes, for example after full health or fire suppression, which only
		// blocks the base gene.
		if (active == null || !player.isAlive() || player.getHealth() <= 0 || player.getHealth() >= player.getMaxHealth()
				|| active == Mutation.REGENERATION && now < runtime.fireSuppressedUntil) {
			runtime.healAt = 0L;
			return;
		}
		int level = data.level(active);
		boolean continuous = active == Mutation.CELLULAR_REGENERATION || active == Mutation.MOLECULAR_REGENERATION;
		double amount;
		if (continuous) {
			// The rate is lower while the damage is under 40 ticks old; dividing by 20 spreads the
			// per-second fraction over 20 calls, e.g. Cellular at 20 max health after the delay
			// heals 20 * .25 / 20 = .25 per call.
			double rate = RegenerationRules.fractionPerSecond(active, now - runtime.lastRegenerationDamage);
			amount = player.getMaxHealth() * rate / 20.0;
		} else {
			int interval = RegenerationRules.interval(active, level);
			// A zero healAt means unarmed, so the first call only arms it; Regeneration at level 1
			// first heals 160 ticks later, then every 160.
			if (runtime.healAt == 0L) runtime.healAt = now + interval;
			if (now < runtime.healAt) return;
			runtime.healAt = now + interval;
			amount = 1.0;
		}
		amount *= CharacterRules.mutationGrowth(level, 5,
				CharacterConfig.d("progression.mutationScalingAboveFive"));
		float before = player.getHealth();
		float healed = RegenerationRules.cappedHealing(before, player.getMaxHealth(),
				amount * HealingSuppression.multiplier(player, level));
		if (healed <= 0F) return;
		player.heal(healed);
		// Healing can be changed outside this method, so visuals and XP require that health
		// actually rose.
		if (player.getHealth() <= before) return;
		if (continuous) {
			if (now % (active == Mutation.MOLECULAR_REGENERATION ? 4 : 12) == 0) particles(player, active, now);
		} else MutationVisuals.follow(player, MutationVisuals.Kind.HEAL, .5, 14);
		// XP only while the player is active (or, for stronger genes, recently hurt); continuous genes are rate-limited.
		if ((now - runtime.lastActivity <= 400L || active != Mutation.REGENERATION && now - runtime.lastRegenerationDamage <= 400L)
				&& (!continuous || now >= runtime.regenerationXpAt)) {
			MutationManager.award(player, active, "healing", 2);
			// Continuous genes heal on every call, so regenerationXpAt limits their XP to one
			// award per 20 ticks.
			if (continuous) runtime.regenerationXpAt = now + 20L;
		}
	}

	private static void particles(ServerPlayer player, Mutation mutation, long tick) {
		int count = mutation == Mutation.MOLECULAR_REGENERATION ? 4 : 2;
		Vec3 center = player.getBoundingBox().getCenter();
		for (int index = 0; index < count; index++) {
			// Points orbit .20 radians per tick, evenly spaced around the player, each at a random
			// height within 0.7 of the center.
			double angle = tick * .20 + index * Math.PI * 2 / count;
			Vec3 position = center.add(Math.cos(angle) * .6, (player.getRandom().nextDouble() - .5) * 1.4, Math.sin(angle) * .6);
			Vec3 toward = center.subtract(position).scale(.09);
			// With a count of 0, sendParticles treats the offsets as a velocity, so each particle
			// drifts toward the center; Cellular's two-point ring is all red, while Molecular
			// alternates red and white.
			player.serverLevel().sendParticles(index % 2 == 0 || count == 2 ? RED : WHITE,
					position.x, position.y, position.z, 0, toward.x, toward.y, toward.z, 1);
		}
	}
}
