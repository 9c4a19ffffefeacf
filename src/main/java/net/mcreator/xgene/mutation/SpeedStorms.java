/*
 * Keeps a server-side registry of the Vortex and Speed Tornado wind zones and runs each one until
 * it expires or loses its conditions. create places a Storm, stores it in STORMS and announces it
 * with show. The server tick hook then calls advance on every storm, which moves tornadoes, pulls
 * and damages nearby living entities, and refreshes the announced remaining time. remove always
 * pairs dropping a storm from STORMS with a zero-duration show.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Server zones for Vortex and the moving Speed Tornado. */
@EventBusSubscriber(modid = "xgene")
public final class SpeedStorms {
	/**
	 * One active zone; moving is true only for the tornado, and every tuning value is read from
	 * config under a "tornado" or "vortex" prefix when the zone is created.
	 */
	static final class Storm {
		final int id;
		final ServerPlayer owner;
		final ServerLevel level;
		final Mutation gene;
		final Ability ability;
		final boolean moving;
		final Vec3 origin;
		Vec3 center;
		final Vec3 direction;
		final long born;
		final long ends;
		final int duration;
		final double radius;
		final double budget;
		final double range;
		/**
		 * Damage already dealt to each target UUID, so that no single target takes more than
		 * budget over the zone's lifetime.
		 */
		final Map<UUID, Double> spent = new HashMap<>();

		Storm(ServerPlayer owner, Mutation gene, Ability ability, Vec3 center, Vec3 direction) {
			// Ids count down from -7,000,001 and are distinct for as long as the class stays
			// loaded.
			this.id = --nextId;
			this.owner = owner;
			this.level = owner.serverLevel();
			this.gene = gene;
			this.ability = ability;
			this.moving = ability == Ability.SPEED_TORNADO;
			// center starts equal to origin; only tornadoes move it, and origin stays fixed so
			// range can be measured from it.
			this.origin = this.center = center;
			this.direction = direction;
			this.born = MutationManager.now(owner);
			String base = moving ? "tornado" : "vortex";
			this.duration = CharacterConfig.i("speedCombat." + base + "Ticks");
			this.ends = born + duration;
			this.radius = CharacterConfig.d("speedCombat." + base + "Radius");
			// The configured damage total is scaled by the owner's level in this gene.
			this.budget = CharacterConfig.d("speedCombat." + base + "Damage")
					* SpeedPowers.growth(MutationData.of(owner).level(gene));
			this.range = CharacterConfig.d("speedCombat." + base + "Range");
		}
	}

	/**
	 * Keyed by storm id; insertion order decides the order in which advance runs each tick.
	 */
	private static final Map<Integer, Storm> STORMS = new LinkedHashMap<>();
	private static int nextId = -7_000_000;

	private SpeedStorms() {}

	static boolean create(ServerPlayer player, Mutation gene, Ability ability) {
		// Caps are 64 zones server-wide and 3 per owner.
		if (STORMS.size() >= 64 || STORMS.values().stream().filter(s -> s.owner == player).count() >= 3) {
			MutationManager.hint(player, "Your wind limit is already active.");
			return false;
		}
		Vec3 look = player.getLookAngle();
		Vec3 center;
		if (ability == Ability.SPEED_TORNADO) {
			center = player.position().add(0, 0.2, 0);
		} else {
			MutationEffects.Trace trace = MutationEffects.aim(player,
					CharacterConfig.d("speedCombat.vortexRange"), 0.3F);
			// A vortex sits on an aimed entity, otherwise on the aimed block point lifted 0.05,
			// otherwise 8 blocks straight ahead along the ground.
			center = trace.target() != null ? trace.target().position()
					: trace.block() != null ? trace.end().add(0, 0.05, 0)
					: player.position().add(new Vec3(look.x, 0, look.z).normalize().scale(8));
		}
		if (!player.serverLevel().hasChunkAt(BlockPos.containing(center))
				|| !player.level().getWorldBorder().isWithinBounds(BlockPos.containing(center))) {
			return false;
		}
		// The full look vector, vertical part included, is kept as the tornado's heading.
		Storm storm = new Storm(player, gene, ability, center, look);
		STORMS.put(storm.id, storm);
		show(storm, storm.duration);
		return true;
	}

	private static void show(Storm storm, int duration) {
		WeatherNetwork.speedZone(storm.id, storm.owner,
				storm.moving ? WeatherZones.Kind.TORNADO : WeatherZones.Kind.HURRICANE,
				storm.center, storm.direction, storm.radius, duration);
	}

	private static void remove(Storm storm) {
		// The zero-duration show runs only when the storm was still registered, so a second remove
		// sends nothing.
		if (STORMS.remove(storm.id) != null) show(storm, 0);
	}

	static void clear(ServerPlayer player) {
		for (Storm storm : new ArrayList<>(STORMS.values())) {
			if (storm.owner == player) remove(storm);
		}
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		// Iterates over a copy because advance may remove entries from STORMS.
		for (Storm storm : new ArrayList<>(STORMS.values())) {
			advance(storm, storm.level.getGameTime());
		}
	}

	static void advance(Storm storm, long now) {
		ServerPlayer player = storm.owner;
		MutationData data = MutationData.of(player);
		// Any of these ends the zone at once, including the owner running out of energy or leaving
		// the storm's level.
		if (!player.isAlive() || player.hasDisconnected() || player.isSpectator()
				|| player.serverLevel() != storm.level || now >= storm.ends || !data.mutant()
				|| !data.owns(storm.gene) || !storm.ability.available(data, storm.gene)
				|| data.energy() == 0 || !SpeedControl.advanced(TieredPowers.activeSpeed(player))) {
			remove(storm);
			return;
		}
		if (storm.moving) {
			// Each tick the tornado steps tornadoSpeed blocks along its heading and ends once it
			// passes range from origin.
			Vec3 next = storm.center.add(storm.direction.scale(
					CharacterConfig.d("speedCombat.tornadoSpeed")));
			if (next.distanceToSqr(storm.origin) > storm.range * storm.range
					|| !storm.level.hasChunkAt(BlockPos.containing(next))
					|| !storm.level.getWorldBorder().isWithinBounds(BlockPos.containing(next))) {
				remove(storm);
				return;
			}
			// The step is traced 0.8 above the ground; a shield in the path or any solid block
			// ends the tornado.
			var blocked = storm.level.clip(new ClipContext(storm.center.add(0, 0.8, 0),
					next.add(0, 0.8, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			var guard = net.mcreator.xgene.mutation.ShieldCombat.intercept(storm.level, player,
					storm.center.add(0, 0.8, 0), blocked.getLocation(), 0.6F, true);
			if (guard != null) {
				net.mcreator.xgene.mutation.ShieldCombat.impact(guard);
				remove(storm);
				return;
			}
			if (blocked.getType() != HitResult.Type.MISS) {
				remove(storm);
				return;
			}
			storm.center = next;
		}

		int interval = 5;
		// Entities are gathered every 5 ticks, counted from birth: within radius horizontally, 4
		// blocks vertically, nearest 32 first.
		if ((now - storm.born) % interval == 0) {
			List<LivingEntity> targets = storm.level.getEntitiesOfClass(LivingEntity.class,
						new AABB(storm.center, storm.center).inflate(storm.radius, 4, storm.radius),
						candidate -> MutationEffects.eligible(player, candidate)
								&& candidate.position().subtract(storm.center).horizontalDistanceSqr()
										<= storm.radius * storm.radius
								&& Math.abs(candidate.getY() - storm.center.y) <= 4)
					.stream()
					.sorted(Comparator.comparingDouble(c -> c.distanceToSqr(storm.center)))
					.limit(32)
					.toList();
			for (LivingEntity target : targets) {
				if (storm.level.clip(new ClipContext(storm.center.add(0, 0.8, 0),
						target.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
						ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) continue;
				var guard = net.mcreator.xgene.mutation.ShieldCombat.intercept(storm.level, player,
						storm.center.add(0, 0.8, 0), target.getBoundingBox().getCenter(), 0.15F, true);
				if (guard != null) {
					net.mcreator.xgene.mutation.ShieldCombat.impact(guard);
					continue;
				}
				if (target instanceof ServerPlayer protectedPlayer) {
					// A player inside the zone gets movementExcludedUntil set 10 ticks ahead, and
					// every pass inside the zone renews it.
					MutationRuntime.of(protectedPlayer).movementExcludedUntil = now + 10;
				}
				Vec3 inward = new Vec3(storm.center.x - target.getX(), 0,
						storm.center.z - target.getZ()).normalize();
				// around is inward turned 90° in the horizontal plane, so the pull spirals inward
				// while lifting 0.12 for tornadoes or 0.07 for vortexes.
				Vec3 around = new Vec3(-inward.z, 0, inward.x);
				WeatherPowers.motion(target, inward.scale(0.18)
						.add(around.scale(0.13)).add(0, storm.moving ? 0.12 : 0.07, 0));
				double already = storm.spent.getOrDefault(target.getUUID(), 0D);
				// Once 32 distinct targets have taken damage, new targets are still pulled but
				// never hurt.
				if (already >= storm.budget
						|| storm.spent.size() >= 32 && !storm.spent.containsKey(target.getUUID())) {
					continue;
				}
				// With budget 20 and duration 100, each hit is 20 / ceil(10) = 2, and the last hit
				// is cut down to whatever budget remains.
				float amount = (float) Math.min(storm.budget - already,
						storm.budget / Math.ceil(storm.duration / 10D));
				// Damage lands only every 10 ticks from birth, on every second pull pass; spent
				// grows only when the hit succeeds.
				if ((now - storm.born) % 10 == 0 && amount > 0
						&& WeatherPowers.damage(player, target, "wind", amount)) {
					storm.spent.merge(target.getUUID(), (double) amount, Double::sum);
					MutationManager.award(player, storm.gene, "speed_wind", 2);
				}
			}
			// Re-sends the zone with the ticks left until ends.
			show(storm, (int) (storm.ends - now));
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) SpeedPowers.clear(player);
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) SpeedPowers.clear(player);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) SpeedPowers.clear(player);
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// Drops every storm without sending zero-duration updates.
		STORMS.clear();
	}
}
