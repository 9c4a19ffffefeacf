/*
 * Runs the area abilities of the magnetism mutation as zones that follow their caster, each with
 * its own lifetime, radius, per-target damage budget and item-capture budget. create enforces
 * per-dimension and per-caster limits. On every server tick, advance ends a zone whose caster is
 * gone, out of energy or no longer able to use the ability, and handles the cataclysm charge-up.
 * Then, every fifth tick, it moves metallic targets, deals pulsed damage, orbits metallic items
 * and, for maelstrom and cataclysm, destroys incoming projectiles. The caster's client gets zone
 * state through MagneticNetwork every ten ticks, plus a final message with zero duration on
 * removal.
 */
package net.mcreator.xgene.mutation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticZones {
	/**
	 * Keyed by zone id and insertion-ordered, so zones advance in creation order.
	 */
	private static final Map<Integer, Zone> ZONES = new LinkedHashMap<>();
	/**
	 * Incremented before use, so the first zone id is 1,000,001.
	 */
	private static int nextId = 1_000_000;
	private static final String GRAVITY = "xgeneMagneticGravity";

	/**
	 * Holds settings captured from the caster at creation, per-target damage dealt, captured
	 * items, and the timers and center that advance updates.
	 */
	static final class Zone {
		final int id = ++nextId;
		/**
		 * A weak reference, so the zone alone does not keep the player object reachable; advance
		 * removes the zone once it clears.
		 */
		final WeakReference<ServerPlayer> owner;
		final ServerLevel level;
		final Ability ability;
		final long born, ends;
		final int mastery;
		final double radius, totalDamage;
		final Vec3 start;
		/**
		 * Damage already dealt per target UUID; together with totalDamage it caps what any one
		 * target can take from this zone.
		 */
		final Map<UUID, Double> spent = new HashMap<>();
		/**
		 * Captured items, each mapped to its isNoGravity flag at capture time.
		 */
		final Map<ItemEntity, Boolean> items = new HashMap<>();
		double captureRemaining;
		boolean charged;
		long nextPulse, nextSync;
		Vec3 center;

		Zone(ServerPlayer player, Ability ability) {
			owner = new WeakReference<>(player);
			level = player.serverLevel();
			this.ability = ability;
			born = level.getGameTime();
			ends = born + MagneticSettings.ticks(ability);
			mastery = MutationData.of(player).level(Mutation.MAGNETISM);
			radius = MagneticSettings.radius(ability);
			totalDamage = MagneticSettings.damage(ability, mastery);
			start = player.position();
			center = start;
			captureRemaining = MagneticSettings.integer(ability, "energy");
			// Lets the first pulse fire on the first qualifying pass.
			nextPulse = born;
		}

		/**
		 * With totalDamage 30 and 22 already spent this returns 8, and it never goes below 0.
		 */
		double remaining(LivingEntity target) {
			return Math.max(0, totalDamage - spent.getOrDefault(target.getUUID(), 0.0));
		}
	}

	private MagneticZones() {}

	static boolean maintained(ServerPlayer player) {
		return ZONES.values().stream().anyMatch(z -> z.owner.get() == player);
	}

	/**
	 * Returns null without creating anything when this dimension or this caster already holds the
	 * configured maximum; otherwise registers the zone and sends its first sync.
	 */
	static Zone create(ServerPlayer player, Ability ability) {
		long inDimension = ZONES.values().stream().filter(z -> z.level == player.level()).count();
		long mine = ZONES.values().stream().filter(z -> z.owner.get() == player).count();
		if (inDimension >= CharacterConfig.i("magnetism.maxZonesPerDimension")
				|| mine >= CharacterConfig.i("magnetism.maxZonesPerCaster"))
			return null;
		Zone zone = new Zone(player, ability);
		ZONES.put(zone.id, zone);
		sync(zone);
		return zone;
	}

	/**
	 * A second call finds no id and returns. Otherwise it releases captured items, ends the
	 * caster's hold if a cataclysm is still charging, and tells the client the zone ended by
	 * sending zero duration.
	 */
	static void remove(Zone zone) {
		if (ZONES.remove(zone.id) == null) return;
		for (var item : zone.items.entrySet()) MagneticLift.release(item.getKey(), "zone:" + zone.id);
		zone.items.clear();
		ServerPlayer player = zone.owner.get();
		if (player != null && zone.ability == Ability.MAG_CATACLYSM && !zone.charged
				&& MagneticPowers.charging(player, zone))
			MutationRuntime.of(player).stopHolding();
		if (player != null)
			MagneticNetwork.effect(player, zone.id, kind(zone), zone.center, zone.center,
					zone.radius, 0, 0, -1, 0);
	}

	static void clear(ServerPlayer player) {
		// Iterates over a copy because remove changes ZONES.
		for (Zone zone : new ArrayList<>(ZONES.values()))
			if (zone.owner.get() == player) remove(zone);
	}

	/**
	 * Every ability not listed maps to the SNARE visuals.
	 */
	static MagneticNetwork.Kind kind(Zone zone) {
		return switch (zone.ability) {
			case MAG_MAELSTROM -> MagneticNetwork.Kind.MAELSTROM;
			case MAG_CATACLYSM -> MagneticNetwork.Kind.CATACLYSM;
			case MAG_DOMINION -> MagneticNetwork.Kind.DOMINION;
			default -> MagneticNetwork.Kind.SNARE;
		};
	}

	private static void sync(Zone zone) {
		ServerPlayer player = zone.owner.get();
		if (player == null) return;
		// Sends remaining ticks and age. Example: born at 100, ending at 400, synced at 160 sends
		// 240 and 60.
		MagneticNetwork.effect(player, zone.id, kind(zone), zone.center, zone.start,
				zone.radius, (int) (zone.ends - zone.level.getGameTime()),
				(int) (zone.level.getGameTime() - zone.born), -1, zone.mastery);
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		// Iterates over a copy because advance may remove zones. Shots advance on overworld time.
		for (Zone zone : new ArrayList<>(ZONES.values())) advance(zone, zone.level.getGameTime());
		MagneticShots.tick(event.getServer().overworld().getGameTime());
	}

	static void advance(Zone zone, long now) {
		ServerPlayer player = zone.owner.get();
		if (player == null || !player.isAlive() || player.hasDisconnected() || player.level() != zone.level
				|| player.isSpectator() || now >= zone.ends || MutationData.of(player).energy() == 0
				|| !zone.ability.available(MutationData.of(player), Mutation.MAGNETISM)) {
			remove(zone);
			return;
		}
		int age = (int) (now - zone.born);
		// Charge length in ticks; 2.5 seconds gives 50.
		int charge = (int) Math.round(20 * CharacterConfig.d("magnetism.cataclysm.chargeSeconds"));
		// The center follows the caster, while start stays where the zone was cast.
		zone.center = player.position();
		if (zone.ability == Ability.MAG_CATACLYSM) {
			if (age < charge) {
				// The charge fails if the caster stops charging or moves more than 3 blocks from
				// start (squared distance 9).
				if (!MagneticPowers.charging(player, zone) || player.position().distanceToSqr(zone.start) > 9) {
					remove(zone);
					return;
				}
				// Every fifth tick, horizontal motion is damped to 40%, vertical motion is
				// replaced by a small lift, and fall distance is cleared.
				if (age % 5 == 0) {
					player.setDeltaMovement(player.getDeltaMovement().multiply(.4, 0, .4).add(0, .05, 0));
					player.resetFallDistance();
					player.hurtMarked = true;
				}
				// No movement or damage happens while charging.
				return;
			}
			if (!zone.charged) {
				zone.charged = true;
				MagneticPowers.finishCharge(player, zone);
			}
		}
		// Everything below runs only when the zone's age is a multiple of 5.
		if (age % 5 != 0) return;
		boolean pulse = now >= zone.nextPulse;
		// Damage pulses fire at most once every 20 ticks.
		if (pulse) zone.nextPulse = now + 20;
		// The box query is a cheap prefilter. An exact sphere test and line of sight follow, then
		// targets are sorted nearest first and capped at maxTargets.
		List<LivingEntity> exposed = zone.level.getEntitiesOfClass(LivingEntity.class,
				new AABB(zone.center, zone.center).inflate(zone.radius),
				target -> MutationEffects.eligible(player, target)
						&& target.distanceToSqr(zone.center) <= zone.radius * zone.radius
						&& player.hasLineOfSight(target))
				.stream().sorted(Comparator.comparingDouble(t -> t.distanceToSqr(zone.center)))
				.limit(CharacterConfig.i("magnetism.maxTargets")).toList();
		zone.captureRemaining = EnergyPowers.captureBudgetRemaining(zone.captureRemaining, () -> {
		int controlled = 0;
		int controls = zone.ability == Ability.MAG_DOMINION
				? Math.min(3, MagneticSettings.controls(zone.mastery))
				: MagneticSettings.controls(zone.mastery);
		for (LivingEntity target : exposed) {
			// Only the first controls metallic targets in distance order are moved. Dominion skips
			// every other target, including metallic ones past that limit.
			boolean metal = MagneticMaterials.metallic(target, zone.mastery) && controlled < controls;
			if (zone.ability == Ability.MAG_DOMINION && !metal) continue;
			if (metal) {
				controlled++;
				// Moved targets sit evenly on a circle that turns 0.1 radian per tick; with 3
				// controls they are 120 degrees apart.
				double angle = age * .10 + controlled * Math.PI * 2 / Math.max(1, controls);
				Vec3 force;
				// Polar reversal pulls inward for 20 ticks, then pushes outward with a slight
				// lift. Other abilities draw a target toward its orbit point, radius min(5,
				// radius/2) and 1 block up, by 12% of the gap.
				if (zone.ability == Ability.MAG_POLAR_REVERSAL)
					force = age < 20 ? zone.center.subtract(target.position()).normalize().scale(.65)
							: target.position().subtract(zone.center).normalize().scale(.75).add(0, .15, 0);
				else
					force = zone.center.add(Math.cos(angle) * Math.min(5, zone.radius * .5), 1,
							Math.sin(angle) * Math.min(5, zone.radius * .5))
							.subtract(target.position()).scale(.12);
				// The 12-tick snare is applied only when the area claim and the push both succeed.
				if (MagneticPowers.claimArea(player, target)
						&& MagneticMaterials.force(player, target, force))
					MagneticStatus.snare(player, target, 12);
			}
			boolean strike = pulse;
			// Spreads the budget over one pulse per second of lifetime; 200 ticks and 40 damage
			// give 10 pulses of 4.
			double base = zone.totalDamage / Math.max(1,
					(int) Math.ceil((zone.ends - zone.born) / 20.0));
			// Polar reversal deals its whole budget on a pulse once 20 ticks have passed.
			if (zone.ability == Ability.MAG_POLAR_REVERSAL) {
				strike = pulse && age >= 20;
				base = zone.totalDamage;
			}
			if (zone.ability == Ability.MAG_DOMINION) base = zone.totalDamage / 4.0;
			if (zone.ability == Ability.MAG_CATACLYSM) {
				// Cataclysm hits on a pulse between ages 120 and 239, or on any pass in the zone's
				// last 5 ticks, when it deals all remaining budget; other hits use 70% of the
				// budget over 6.
				strike = pulse && (age >= 120 && age < 240) || age >= zone.ends - zone.born - 5;
				base = age >= zone.ends - zone.born - 5
						? zone.remaining(target) : zone.totalDamage * .7 / 6.0;
			}
			// Once maxTargets distinct targets have been damaged, new targets are skipped, but
			// those already hit keep taking damage.
			if (!strike || (zone.spent.size() >= CharacterConfig.i("magnetism.maxTargets")
					&& !zone.spent.containsKey(target.getUUID()))) continue;
			double amount = Math.min(base, zone.remaining(target));
			if (amount > 0 && MagneticPowers.damage(player, target, (float) amount,
					zone.ability == Ability.MAG_CATACLYSM)) {
				// Damage is counted and rewarded only when MagneticPowers.damage reports success.
				zone.spent.merge(target.getUUID(), amount, Double::sum);
				MutationManager.award(player, Mutation.MAGNETISM, "magnetic_zone", 2);
			}
		}
		});
		if (zone.ability != Ability.MAG_POLAR_REVERSAL) orbitItems(zone, player, age);
		if (zone.ability == Ability.MAG_MAELSTROM || zone.ability == Ability.MAG_CATACLYSM) {
			for (Projectile projectile : zone.level.getEntitiesOfClass(Projectile.class,
					new AABB(zone.center, zone.center).inflate(zone.radius),
					p -> p.getOwner() != player && MagneticMaterials.projectile(p))
					.stream().limit(CharacterConfig.i("magnetism.maxObjects")).toList()) {
				// A positive dot product means the projectile is moving toward the center; only
				// those are destroyed, each with an EMP effect.
				if (projectile.getDeltaMovement().dot(zone.center.subtract(projectile.position())) > 0) {
					projectile.discard();
					MagneticNetwork.effect(player, MagneticNetwork.Kind.EMP, projectile.position(),
							projectile.position(), .5, 8, -1, 0);
				}
			}
		}
		// Syncs the client every 10 ticks.
		if (now >= zone.nextSync) {
			zone.nextSync = now + 10;
			sync(zone);
		}
	}

	private static void orbitItems(Zone zone, ServerPlayer player, int age) {
		List<ItemEntity> items = zone.level.getEntitiesOfClass(ItemEntity.class,
				new AABB(zone.center, zone.center).inflate(zone.radius),
				i -> i.isAlive() && MagneticMaterials.item(i.getItem(), zone.mastery)
						&& i.distanceToSqr(zone.center) <= zone.radius * zone.radius
						&& player.hasLineOfSight(i))
				.stream().sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(CharacterConfig.i("magnetism.maxObjects")).toList();
		int index = 0;
		for (ItemEntity item : items) {
			if (!zone.items.containsKey(item)) {
				// New items beyond the capture cap are skipped, while captured ones keep orbiting.
				if (zone.items.size() >= CharacterConfig.i("magnetism.maxObjects")) continue;
				zone.items.put(item, item.isNoGravity());
				MagneticLift.acquire(item, "zone:" + zone.id);
			}
			// Gravity is switched off again on every pass.
			item.setNoGravity(true);
			// Each item is offset by a fixed angle step from the previous one, and its height
			// cycles over three levels.
			double angle = age * .07 + index++ * 2.399963;
			MagneticMaterials.force(player, item, zone.center.add(
					Math.cos(angle) * Math.min(6, zone.radius * .5),
					1.5 + index % 3,
					Math.sin(angle) * Math.min(6, zone.radius * .5))
					.subtract(item.position()).scale(.16));
		}
		for (var entry : new ArrayList<>(zone.items.entrySet())) {
			// Items are released once removed, moved to another level, or more than 8 blocks
			// beyond the radius.
			if (entry.getKey().isRemoved() || entry.getKey().level() != zone.level
					|| entry.getKey().distanceToSqr(zone.center) > Math.pow(zone.radius + 8, 2)) {
				MagneticLift.release(entry.getKey(), "zone:" + zone.id);
				zone.items.remove(entry.getKey());
			}
		}
	}

	@SubscribeEvent
	public static void stopping(ServerStoppingEvent event) {
		for (Zone zone : new ArrayList<>(ZONES.values())) remove(zone);
		MagneticShots.clear();
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		ZONES.clear();
	}
}
