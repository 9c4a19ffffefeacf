/*
 * Keeps a client-side copy of the weather zones and short effects that arrive over the network,
 * and turns them into particles, wind ribbons, sounds and fog. zone() and fx() store incoming
 * views, stamped with end times taken from the level's game time. Each client tick expires old
 * entries, splits the configured particle budget across the nearest zones and effects, and spawns
 * their particles. A render-stage handler draws ribbons within a vertex cap, and the fog handlers
 * thicken and tint fog while the camera is inside fog-like zones. All state is static, and every
 * entry point calls world() first, so the caches are wiped whenever the client level changes.
 */
package net.mcreator.xgene.mutation.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.xgene.mutation.Ability;
import net.mcreator.xgene.mutation.VisualConfig;
import net.mcreator.xgene.mutation.WeatherNetwork;
import net.mcreator.xgene.mutation.WeatherNetwork.FxKind;
import net.mcreator.xgene.mutation.WeatherZones.Kind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class WeatherClient {
	/**
	 * ends is the absolute game time at which the zone expires. previous is the smoothed center at
	 * the moment of the latest update, and updated is that update's game time; center() uses both
	 * to glide toward the new center over 10 ticks.
	 */
	private record VisibleZone(WeatherNetwork.ZoneView view, long ends, Vec3 previous, long updated) {
	}

	/**
	 * born can be inherited from a replaced shield or flight, so effect()'s age fraction keeps
	 * running instead of restarting.
	 */
	private record VisibleFx(WeatherNetwork.Fx view, long born, long ends) {
	}

	/**
	 * eyes() reads only until, which is compared against the level's game time.
	 */
	private record Eyes(long until, int color) {
	}

	/**
	 * Keyed by zone id; zone() refuses new ids once 128 entries exist.
	 */
	private static final Map<Integer, VisibleZone> ZONES = new HashMap<>();
	/**
	 * Capped at 128 entries by fx(), which drops new effects once full.
	 */
	private static final List<VisibleFx> FX = new ArrayList<>();
	private static final Map<UUID, Eyes> EYES = new HashMap<>();
	/**
	 * Level the caches belong to, compared by reference in world().
	 */
	private static net.minecraft.client.multiplayer.ClientLevel world;
	/**
	 * Particle units left for the current zone or effect. tick() sets it, and particle()
	 * decrements it, even on a refused call, so it can end at -1.
	 */
	private static int budget;
	/**
	 * Reset to 0 at the start of each ribbons() pass and set to the quads drawn when the pass
	 * finishes.
	 */
	private static int windSegmentsLastFrame;
	/**
	 * Immediate buffer over an 8192-byte builder, flushed once per frame by endBatch() at the end
	 * of ribbons().
	 */
	private static final MultiBufferSource.BufferSource WIND_BUFFERS = MultiBufferSource.immediate(new com.mojang.blaze3d.vertex.ByteBufferBuilder(8192));

	private WeatherClient() {
	}

	/**
	 * A different level object, or null, clears all three caches, so entries from a previous level
	 * or dimension are never drawn in the new one.
	 */
	private static void world() {
		var level = Minecraft.getInstance().level;
		if (world != level) {
			ZONES.clear();
			FX.clear();
			EYES.clear();
			world = level;
		}
	}

	/**
	 * A view with ticks <= 0 removes the zone. Otherwise the zone is inserted or refreshed, but a
	 * new id is ignored once 128 zones exist. For example, ticks 200 at game time 1000 gives ends
	 * 1200 and keeps the owner's eyes until 1030, capped at 30 ticks.
	 */
	public static void zone(WeatherNetwork.ZoneView view) {
		world();
		if (world == null || !world.dimension().equals(view.dimension()))
			return;
		if (view.ticks() <= 0) {
			ZONES.remove(view.id());
			return;
		}
		if (ZONES.size() >= 128 && !ZONES.containsKey(view.id()))
			return;
		// Starting from the currently shown, interpolated position keeps a moving zone from
		// jumping when its center is updated.
		var previous = ZONES.get(view.id());
		ZONES.put(view.id(),
				new VisibleZone(view, world.getGameTime() + view.ticks(), previous == null ? view.center() : center(previous, 0), world.getGameTime()));
		EYES.put(view.owner(), new Eyes(world.getGameTime() + Math.min(30, view.ticks()), view.color()));
	}

	/**
	 * Lightning plays at once and is never stored; every other kind is kept until now plus at
	 * least one tick, so ticks of 0 still shows for one tick. Eyes last for up to 160 ticks of the
	 * effect.
	 */
	public static void fx(WeatherNetwork.Fx view) {
		world();
		if (world == null || !world.dimension().equals(view.dimension()) || !VisualConfig.WEATHER.get())
			return;
		long now = world.getGameTime();
		EYES.put(view.owner(), new Eyes(now + Math.min(160, view.ticks()), view.color()));
		if (view.kind() == FxKind.LIGHTNING) {
			// The vanilla bolt is added only when the strike falls at least 8 blocks.
			if (view.start().y - view.end().y >= 8) ElementalRenderer.vanillaLightning(view.end(), view.hashCode());
			// The offset from start to end is passed as the direction, and the last argument mixes
			// the owner's low UUID bits with the game time.
			MutationVisualRenderer.accept(new net.mcreator.xgene.mutation.MutationNetwork.VisualEffect(
					net.mcreator.xgene.mutation.MutationVisuals.Kind.LIGHTNING, view.dimension(), view.start(), view.end().subtract(view.start()), 0.30F, view.ticks(),
					-1, view.color(), view.owner().getLeastSignificantBits() ^ now));
			world.playLocalSound(view.end().x, view.end().y, view.end().z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.35F, 1.25F, false);
			return;
		}
		long born = now;
		if (view.kind() == FxKind.SHIELD || view.kind() == FxKind.FLIGHT) {
			// A refreshed shield or flight keeps the start time of the one it replaces
			for (VisibleFx old : FX)
				if (old.view.owner().equals(view.owner()) && old.view.kind() == view.kind()) {
					born = old.born;
					break;
				}
			// Removing every matching entry leaves at most one shield and one flight per owner.
			FX.removeIf(old -> old.view.owner().equals(view.owner()) && old.view.kind() == view.kind());
		}
		// When the list is full the new effect is dropped, even though a matching shield or flight
		// was already removed above.
		if (FX.size() < 128)
			FX.add(new VisibleFx(view, born, now + Math.max(1, view.ticks())));
	}

	/**
	 * The entity with this id has touched down, so its wind flight effect ends at once.
	 */
	public static void flightTouchdown(int entityId) {
		FX.removeIf(fx -> fx.view.kind() == FxKind.FLIGHT && fx.view.caster() == entityId);
	}

	/**
	 * True only while the weather visuals are enabled and the owner's entry has not yet reached
	 * its until time.
	 */
	static boolean eyes(java.util.UUID player) {
		world();
		var aura = EYES.get(player);
		return world != null && VisualConfig.WEATHER.get() && aura != null && aura.until > world.getGameTime();
	}

	/**
	 * Setting world to null makes the next world() call treat the current level as new.
	 */
	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		ZONES.clear();
		FX.clear();
		EYES.clear();
		world = null;
	}

	/**
	 * Shields and flights end early when their caster is loaded but dead or a spectator; if the
	 * caster is unloaded they run until ends. Expiry happens even with visuals off, so the caches
	 * never grow stale.
	 */
	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		world();
		var mc = Minecraft.getInstance();
		if (world == null || mc.player == null)
			return;
		long now = world.getGameTime();
		ZONES.values().removeIf(view -> now >= view.ends);
		FX.removeIf(fx -> now >= fx.ends || (fx.view.kind() == FxKind.SHIELD || fx.view.kind() == FxKind.FLIGHT)
				&& world.getEntity(fx.view.caster()) != null && (!world.getEntity(fx.view.caster()).isAlive() || world.getEntity(fx.view.caster()).isSpectator()));
		EYES.values().removeIf(view -> now >= view.until);
		if (!VisualConfig.WEATHER.get() || mc.isPaused())
			return;
		budget = VisualConfig.WEATHER_PARTICLES.get();
		double radius = VisualConfig.WEATHER_DISTANCE.get();
		// Effects are filtered by their live center, so a shield near the player counts even if it
		// was cast elsewhere.
		var nearbyFx = FX.stream().filter(fx -> mc.player.distanceToSqr(fxCenter(fx, 0)) <= radius * radius).toList();
		int active = (int) ZONES.values().stream().filter(zone -> mc.player.distanceToSqr(zone.view.center()) <= Math.pow(radius + zone.view.radius(), 2)).limit(16).count()
				+ nearbyFx.size();
		// Each nearby zone and effect gets an equal share of the tick's particle budget
		int share = Math.max(1, budget / Math.max(1, active));
		// Each item gets min(share, leftover), and leftover drops only by what was actually spent.
		// For example, a budget of 300 over 6 active items gives a share of 50; a zone that spends
		// 20 leaves 280, but the next item is still capped at 50.
		int leftover = budget;
		for (var zone : ZONES.values().stream().filter(view -> mc.player.distanceToSqr(view.view.center()) <= Math.pow(radius + view.view.radius(), 2))
				.sorted(java.util.Comparator.comparingDouble(view -> mc.player.distanceToSqr(view.view.center()))).limit(16).toList()) {
			budget = Math.min(share, leftover);
			int before = budget;
			particles(view(zone), now);
			// Math.max(0, budget) drops the -1 that particle() leaves after refusing a call.
			leftover -= before - Math.max(0, budget);
			// Adding the zone id staggers the 60-tick ambient sound, so zones do not all play on
			// the same tick. The sound plays only within 12 blocks of a zone's edge.
			if ((now + zone.view.id()) % 60 == 0 && mc.player.distanceToSqr(zone.view.center()) <= Math.pow(zone.view.radius() + 12, 2)) {
				Vec3 center = zone.view.center();
				boolean rain = zone.view.kind() == Kind.RAIN || zone.view.kind() == Kind.THUNDERHEAD || zone.view.kind() == Kind.TEMPEST;
				world.playLocalSound(center.x, center.y, center.z, rain ? SoundEvents.WEATHER_RAIN : SoundEvents.ELYTRA_FLYING, SoundSource.WEATHER, rain ? 0.16F : 0.09F,
						1, false);
			}
		}
		for (var fx : nearbyFx) {
			budget = Math.min(share, leftover);
			int before = budget;
			effect(fx, now);
			leftover -= before - Math.max(0, budget);
		}
		// Whatever was not spent stays in budget after the tick.
		budget = leftover;
	}

	/**
	 * The blend fraction is (elapsed ticks + partial) / 10, clamped to [0, 1]. With updated 1000,
	 * game time 1004 and partialTick .5, it is .45 of the way from previous to the new center.
	 */
	private static Vec3 center(VisibleZone zone, float partialTick) {
		return zone.previous.lerp(zone.view.center(), Math.min(1, Math.max(0, (world.getGameTime() - zone.updated + partialTick) / 10.0)));
	}

	/**
	 * Copies the view with its smoothed center so particles() follows the interpolated position.
	 */
	private static WeatherNetwork.ZoneView view(VisibleZone current) {
		var view = current.view;
		return new WeatherNetwork.ZoneView(view.id(), view.owner(), view.caster(), view.dimension(), view.kind(), center(current, 0), view.direction(),
				view.radius(), view.ticks(), view.color());
	}

	/**
	 * Shields and flights follow their caster at the given partial tick; all other kinds, or an
	 * unloaded caster, use start.
	 */
	private static net.minecraft.world.phys.Vec3 fxCenter(VisibleFx fx, float part) {
		if (fx.view.kind() != FxKind.SHIELD && fx.view.kind() != FxKind.FLIGHT)
			return fx.view.start();
		var caster = world.getEntity(fx.view.caster());
		return caster == null ? fx.view.start() : caster.getPosition(part);
	}

	/**
	 * n is 32 for storm kinds and 10 for the rest, scaled by density. Angles spread evenly, turn
	 * 0.16 radians per tick and are offset by the zone id. The square root of a uniform random
	 * value spreads points evenly over the disc's area. The loop stops once the budget runs out.
	 */
	private static void particles(WeatherNetwork.ZoneView view, long now) {
		RandomSource random = world.random;
		int n = (int) Math.round((view.kind() == Kind.TORNADO || view.kind() == Kind.HURRICANE || view.kind() == Kind.TEMPEST ? 32 : 10)
				* VisualConfig.WEATHER_DENSITY.get());
		double r = view.radius();
		for (int i = 0; i < n && budget > 0; i++) {
			double angle = now * 0.16 + i * Math.PI * 2 / Math.max(1, n) + view.id();
			double radialDistance = Math.sqrt(random.nextDouble()) * r;
			Vec3 ground = view.center().add(Math.cos(angle) * radialDistance, random.nextDouble() * 6, Math.sin(angle) * radialDistance);
			switch (view.kind()) {
			case TORNADO, HURRICANE, TEMPEST -> {
				// i % 8 gives eight layers from 0 to 10 blocks high. A tornado widens from .5 at
				// the ground to .5 + r at the top, while hurricanes and tempests stay between .65r
				// and r. The velocities are tangent to the circle, so the particles swirl.
				double column = i % 8 / 7.0 * 10;
				double radial = view.kind() == Kind.TORNADO ? .5 + column / 10 * r : r * (.65 + random.nextDouble() * .35);
				Vec3 p = view.center().add(Math.cos(angle) * radial, column, Math.sin(angle) * radial);
				cloud(p, new Vec3(-Math.sin(angle) * .09, .015, Math.cos(angle) * .09));
				if (i % 3 == 0)
					dust(p, view.color(), .6f, new Vec3(-Math.sin(angle) * .05, .02, Math.cos(angle) * .05));
			}
			case RAIN, THUNDERHEAD -> {
				particle(ParticleTypes.FALLING_WATER, ground.add(0, 3, 0), new Vec3(0, -.3, 0));
				if (i % 5 == 0)
					cloud(new Vec3(ground.x, view.center().y + 9, ground.z), new Vec3(.015, 0, 0));
			}
			case HAIL -> {
				dust(ground.add(0, 3, 0), 0xDCEEFF, .8f, new Vec3(0, -.3, 0));
				if (i % 5 == 0)
					cloud(ground.add(0, 4, 0), Vec3.ZERO);
			}
			case BLIZZARD, THERMAL_COLD -> {
				particle(ParticleTypes.SNOWFLAKE, ground, new Vec3(.08, -.04, .02));
				if (i % 4 == 0)
					cloud(ground, new Vec3(.03, 0, .01));
			}
			case FOG -> cloud(new Vec3(ground.x, view.center().y + random.nextDouble() * 2.5, ground.z), new Vec3(.008, 0, .008));
			case FLOOD -> {
				Vec3 p = view.center().add(Math.cos(angle) * radialDistance, .2 + random.nextDouble() * .8, Math.sin(angle) * radialDistance);
				particle(ParticleTypes.SPLASH, p, view.direction().scale(.1));
				dust(p, 0x82D5F4, .5f, view.direction().scale(.04));
			}
			case PRESSURE -> dust(view.center().add(Math.cos(angle) * .7, i % 4 * .5, Math.sin(angle) * .7), view.color(), .55f, Vec3.ZERO);
			case THERMAL_HEAT -> {
				particle(ParticleTypes.SMOKE, ground, new Vec3(0, .035, 0));
				if (i % 3 == 0)
					dust(ground, 0xE6B87A, .6f, new Vec3(0, .03, 0));
			}
			case DASH -> dust(ground.subtract(0, 3, 0), view.color(), .6f, view.direction().scale(-.04));
			default -> {
			}
			}
		}
		// A tempest adds one rain and one snow particle at a random point 6 blocks up; each still
		// checks the budget.
		if (view.kind() == Kind.TEMPEST && budget > 0) {
			Vec3 p = view.center().add((random.nextDouble() - .5) * r * 2, 6, (random.nextDouble() - .5) * r * 2);
			particle(ParticleTypes.FALLING_WATER, p, new Vec3(0, -.3, 0));
			particle(ParticleTypes.SNOWFLAKE, p, new Vec3(.03, -.08, 0));
		}
	}

	/**
	 * age runs from 0 at born to 1 at ends, and t from 0 to 1 along the effect. Shields and
	 * flights use 20 points and others 8, scaled by density. A flight shows nothing while its
	 * caster is a player standing on the ground.
	 */
	private static void effect(VisibleFx fx, long now) {
		var view = fx.view;
		double age = (double) (now - fx.born) / Math.max(1, fx.ends - fx.born);
		Vec3 direction = view.end().subtract(view.start());
		int n = (int) Math.round((view.kind() == FxKind.SHIELD || view.kind() == FxKind.FLIGHT ? 20 : 8) * VisualConfig.WEATHER_DENSITY.get());
		if (view.kind() == FxKind.FLIGHT && world.getEntity(view.caster()) instanceof net.minecraft.world.entity.player.Player player && player.onGround())
			return;
		for (int i = 0; i < n && budget > 0; i++) {
			double t = (double) i / Math.max(1, n - 1);
			double angle = now * 0.25 + i * Math.PI / 4;
			if (view.kind() == FxKind.BLADE) {
				// across is horizontal and perpendicular to the travel direction. The blade
				// advances from start toward end as age grows, is 1.6 wide, and arches up to .35
				// at its middle.
				Vec3 across = direction.normalize().cross(new Vec3(0, 1, 0)).normalize();
				dust(view.start().add(direction.scale(age)).add(across.scale((t - .5) * 1.6)).add(0, .35 * (1 - Math.pow(2 * t - 1, 2)), 0), 0xE8FBFF, .7f,
						direction.normalize().scale(.025));
			} else if (view.kind() == FxKind.FLIGHT) {
				var caster = world.getEntity(view.caster());
				var center = caster == null ? view.start() : caster.position();
				cloud(center.add(Math.cos(angle) * .7, -.05 + i % 3 * .2, Math.sin(angle) * .7), new net.minecraft.world.phys.Vec3(-Math.sin(angle) * .05, .01, Math.cos(angle) * .05));
			} else if (view.kind() == FxKind.SHIELD) {
				var caster = world.getEntity(view.caster());
				var center = caster == null ? view.start() : caster.position();
				// The ring uses 90% of the cyclone shield radius, centered one block above the
				// caster's feet, and bobs up to 1.4 blocks with a slower sine.
				double radius = net.mcreator.xgene.mutation.WeatherSettings.radius(Ability.WEATHER_CYCLONE_SHIELD);
				cloud(center.add(0, 1, 0).add(Math.cos(angle) * radius * .9, Math.sin(angle * .7) * 1.4, Math.sin(angle) * radius * .9),
						new Vec3(-Math.sin(angle) * .04, 0, Math.cos(angle) * .04));
			} else {
				// Other kinds scatter their points along the segment from start to end, each on a
				// .4-block circle around the line.
				Vec3 p = view.start().add(direction.scale(t)).add(Math.cos(angle) * .4, 0, Math.sin(angle) * .4);
				if (view.kind() == FxKind.COLD)
					particle(ParticleTypes.SNOWFLAKE, p, direction.normalize().scale(.05));
				else if (view.kind() == FxKind.FLOOD)
					particle(ParticleTypes.SPLASH, p, direction.normalize().scale(.1));
				else {
					cloud(p, direction.normalize().scale(.03));
					if (i % 3 == 0)
						dust(p, view.color(), .5f, Vec3.ZERO);
				}
			}
		}
	}

	/** Draws wind ribbons for nearby effects and zones within a shared 4096-segment budget. */
	@SubscribeEvent
	public static void ribbons(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
		if (event.getStage() != net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		windSegmentsLastFrame = 0;
		world();
		var minecraft = Minecraft.getInstance();
		if (world == null || minecraft.player == null || !VisualConfig.WEATHER.get() || !VisualConfig.WIND_RIBBONS.get() || VisualConfig.WEATHER_DENSITY.get() <= 0)
			return;
		var cam = event.getCamera().getPosition();
		// now includes the partial tick, so ribbons animate smoothly between ticks.
		double now = world.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double maxDistance = VisualConfig.WEATHER_DISTANCE.get();
		var consumer = WIND_BUFFERS.getBuffer(WindRibbons.TYPE);
		var poseStack = event.getPoseStack();
		// Segments per ribbon item are clamped to 24–96 after density scaling.
		int segments = Math.min(96, Math.max(24, (int) (VisualConfig.WIND_SEGMENTS.get() * VisualConfig.WEATHER_DENSITY.get())));
		int quads = 0;
		for (var fx : FX.stream().sorted(java.util.Comparator
				.comparingDouble(fx -> minecraft.player.distanceToSqr(fx.view.start()))).toList()) {
			var view = fx.view;
			if (now >= fx.ends || fxCenter(fx, event.getPartialTick().getGameTimeDeltaPartialTick(false)).distanceToSqr(cam) > maxDistance * maxDistance)
				continue;
			// Ribbons fade out over the last 5 ticks; for example, 2.5 ticks remaining gives .5.
			float fade = (float) Math.min(1, (fx.ends - now) / 5);
			int used = 0;
			if (view.kind() == FxKind.SHIELD || view.kind() == FxKind.FLIGHT) {
				var caster = world.getEntity(view.caster());
				// An unloaded caster still draws at the effect's start position, but a loaded
				// caster that is dead, invisible, a spectator, or grounded during flight hides the
				// ribbon.
				if (caster != null
						&& (!caster.isAlive() || caster.isInvisible() || caster.isSpectator()
								|| view.kind() == FxKind.FLIGHT && caster.onGround()))
					continue;
				var rel = (caster == null ? view.start() : caster.getPosition(event.getPartialTick().getGameTimeDeltaPartialTick(false))).subtract(cam);
				used = WindRibbons.spiral(poseStack, consumer, view.kind() == FxKind.SHIELD ? WindRibbons.Shape.SHIELD : WindRibbons.Shape.FLIGHT, rel,
						view.kind() == FxKind.SHIELD ? net.mcreator.xgene.mutation.WeatherSettings.radius(Ability.WEATHER_CYCLONE_SHIELD) * .97 : .8, now, view.color(),
						fade, segments, 4096 - quads);
			} else if (view.kind() == FxKind.WIND) {
				used = WindRibbons.gust(poseStack, consumer, view.start().subtract(cam), view.end().subtract(cam), now, view.color(), fade, segments, 4096 - quads);
			}
			quads += used;
			// Drawing stops once the room left under the 4096-quad cap is smaller than one
			// item's segments.
			if (4096 - quads < segments)
				break;
		}
		// Up to 16 of the nearest zones whose edge is within range are drawn. Only tornado,
		// hurricane and tempest zones have a ribbon shape.
		for (var zone : ZONES.values().stream().filter(view -> view.view.center().distanceToSqr(cam) < Math.pow(maxDistance + view.view.radius(), 2))
				.sorted(java.util.Comparator.comparingDouble(view -> view.view.center().distanceToSqr(cam))).limit(16).toList()) {
			if (4096 - quads < segments)
				break;
			var view = zone.view;
			var shape = switch (view.kind()) {
			case TORNADO -> WindRibbons.Shape.TORNADO;
			case HURRICANE, TEMPEST -> WindRibbons.Shape.RING;
			default -> null;
			};
			if (shape == null)
				continue;
			float fade = (float) Math.min(1, (zone.ends - now) / 5);
			quads += WindRibbons.spiral(poseStack, consumer, shape, center(zone, event.getPartialTick().getGameTimeDeltaPartialTick(false)).subtract(cam),
					view.radius(),
					now, view.color(), fade, segments, 4096 - quads);
		}
		windSegmentsLastFrame = quads;
		WIND_BUFFERS.endBatch();
	}

	private static void cloud(Vec3 p, Vec3 v) {
		particle(ParticleTypes.CLOUD, p, v);
	}

	private static void dust(Vec3 p, int color, float size, Vec3 v) {
		// The packed RGB int is converted to a color vector by EnergyColour.vector.
		particle(new DustParticleOptions(net.mcreator.xgene.mutation.EnergyColour.vector(color), size), p, v);
	}

	/** Spawns one particle if the shared budget allows it; every call spends one unit of the budget. */
	private static void particle(net.minecraft.core.particles.ParticleOptions options, Vec3 p, Vec3 v) {
		// The decrement happens before the check, so a refused call leaves the budget at -1.
		if (budget-- <= 0)
			return;
		var client = Minecraft.getInstance();
		var created = client.particleEngine.createParticle(options, p.x, p.y, p.z, v.x, v.y, v.z);
		if (created != null) {
			// Clouds live 32 ticks and are scaled to 40% of their size; every other particle lives
			// 20 ticks.
			created.setLifetime(options.getType() == ParticleTypes.CLOUD ? 32 : 20);
			if (options.getType() == ParticleTypes.CLOUD)
				created.scale(.4f);
		}
	}

	/**
	 * Returns the strongest fog density among fog, blizzard and tempest zones that contain the
	 * camera horizontally and within a vertical band of max(6, radius). Density rises from 0 at
	 * the edge to 1 two blocks inside; for example, radius 10 at distance 9 gives .5.
	 */
	private static float fog() {
		world();
		var mc = Minecraft.getInstance();
		if (world == null || mc.player == null || !VisualConfig.WEATHER.get())
			return 0;
		Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
		float density = 0;
		for (var zone : ZONES.values()) {
			var view = zone.view;
			if (view.kind() != Kind.FOG && view.kind() != Kind.BLIZZARD && view.kind() != Kind.TEMPEST)
				continue;
			double dx = camera.x - view.center().x, dz = camera.z - view.center().z, distance = Math.sqrt(dx * dx + dz * dz);
			if (Math.abs(camera.y - view.center().y) > Math.max(6, view.radius()) || distance >= view.radius())
				continue;
			density = Math.max(density, (float) Math.min(1, (view.radius() - distance) / 2));
		}
		return density;
	}

	@SubscribeEvent
	public static void fog(net.neoforged.neoforge.client.event.ViewportEvent.RenderFog event) {
		float density = fog();
		if (density > 0 && event.getType() == net.minecraft.world.level.material.FogType.NONE) {
			event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), 1));
			event.setFarPlaneDistance(event.getFarPlaneDistance() * (1 - density) + Math.min(10, event.getFarPlaneDistance()) * density);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void color(net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor event) {
		float density = fog() * .85f;
		event.setRed(event.getRed() * (1 - density) + .65f * density);
		event.setGreen(event.getGreen() * (1 - density) + .7f * density);
		event.setBlue(event.getBlue() * (1 - density) + .75f * density);
	}
}
