/*
 * Draws the client-side visuals for elemental abilities from network views. accept stores each
 * view in a per-id map, stamped with the tick the effect began and the tick it expires. The tick
 * particle spawner, the world-stage mesh renderer, the arm-posing hook and the player body layer
 * all read that map. Every entry point first calls world(), which empties the map whenever the
 * client level changes, so no effect outlives its level. Toggle abilities are never drawn in the
 * world pass; the body layer draws them on the player's model parts instead.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.xgene.mutation.Ability;
import net.mcreator.xgene.mutation.ElementalNetwork;
import net.mcreator.xgene.mutation.ElementalSettings;
import net.mcreator.xgene.mutation.EnergyColour;
import net.mcreator.xgene.mutation.Mutation;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/** Client layer: replicated from ElementalNetwork.View, not a replicated particle storm. */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class ElementalRenderer {
    /**
     * born is the game tick the effect started, backdated by the view's age. ends is the tick it
     * expires. All progress and fade values are computed from these two stamps, not from the view.
     */
    private record Visible(ElementalNetwork.View view, long born, long ends) {
    }

    /**
     * Keyed by view id, so a resent view replaces its entry. accept caps new ids at 256. tick
     * prunes expired entries, and the map is cleared on a level change or logout.
     */
    private static final Map<Integer, Visible> FX = new HashMap<>();
    /**
     * Level that the FX entries belong to; world() compares it by identity with the current client
     * level.
     */
    private static ClientLevel world;
    /**
     * A private immediate buffer with a 16384-byte builder, so render can flush every mesh of the
     * frame with one endBatch call.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(16384));
    /**
     * Reset at the start of each tick or frame. particlesLastTick counts every particle attempt,
     * including ones the engine returns null for. meshesLastFrame counts every effect that reaches
     * the shape switch.
     */
    private static int particlesLastTick, meshesLastFrame;

    /** Real vanilla lightning entity for impact-only visibility in the caster's dimension. */
    public static void vanillaLightning(Vec3 position, int id) {
        world();
        // A flash setting of zero or below suppresses the bolt entirely.
        if (world == null || VisualConfig.ELEMENTAL_FLASH.get() <= 0) return;
        var bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, world);
        // A visual-only bolt is shown without the fire and damage a normal bolt applies.
        bolt.setVisualOnly(true);
        bolt.setPos(position);
        // Maps any view id into a fixed negative range, and the same view id always gives the same
        // entity id. For example, id 5 gives -2,000,005, while id -1 gives floorMod 999,999 and so
        // -2,999,999.
        bolt.setId(-2_000_000 - Math.floorMod(id, 1_000_000));
        world.addEntity(bolt);
    }

    /** Poses the casting arm (or both arms) for a recent non-toggle cast; returns false when none applies. */
    public static boolean animate(HumanoidModel<?> model, AbstractClientPlayer player) {
        world();
        if (world == null) return false;
        // Picks this player's newest cast still within 16 ticks of born. Toggles, STATIC_SENSE and
        // ELECTRO_BARRIER are excluded. Because born is backdated by the view's age, a view that
        // arrives late has already used part of the window.
        var current = FX.values().stream().filter(e ->
                e.view.owner().equals(player.getUUID()) && !e.view.ability().toggle() && e.view.ability() != Ability.STATIC_SENSE
                        && e.view.ability() != Ability.ELECTRO_BARRIER && world.getGameTime() - e.born < 16)
                .max(Comparator.comparingLong(e -> e.born)).orElse(null);
        if (current == null) return false;
        var ability = current.view.ability();
        // These abilities raise both arms; everything else raises only the main arm.
        boolean twoHanded = ability == Ability.FLAMETHROWER || ability == Ability.GLACIER_ERUPTION
                || ability == Ability.FLAME_BURST || ability == Ability.ICE_WALL;
        // A heavy thrust subtracts 2.7 rad (about 155 degrees, overhead) from the head pitch
        // instead of 1.45 rad (about 83 degrees, forward). With a level head, the arm xRot becomes
        // -2.7 or -1.45.
        boolean heavyThrust = ability == Ability.THUNDERSTRIKE || ability == Ability.GLACIER_ERUPTION;
        // Uses the player's handedness, so left-handed players cast with the left model arm.
        var arm = (player.getMainArm() == HumanoidArm.LEFT ? model.leftArm : model.rightArm);
        float cast = heavyThrust ? 2.7f : 1.45f;
        arm.xRot = model.head.xRot - cast;
        arm.yRot = model.head.yRot;
        arm.zRot = 0.08f;
        // Both arms copy the main arm's pitch, and their yaw is splayed 0.15 rad either side of
        // the head yaw.
        if (twoHanded) {
            model.leftArm.xRot = model.rightArm.xRot = arm.xRot;
            model.leftArm.yRot = model.head.yRot - 0.15f;
            model.rightArm.yRot = model.head.yRot + 0.15f;
        }
        return true;
    }

    /**
     * Any change of level, including dropping to null, discards all stored effects before the new
     * level is used.
     */
    private static void world() {
        var local = Minecraft.getInstance().level;
        if (local != world) {
            FX.clear();
            world = local;
        }
    }

    public static void accept(ElementalNetwork.View view) {
        world();
        // Views from another dimension are ignored, so they never enter the map.
        if (world == null || !world.dimension().equals(view.dimension())) return;
        // A view with nothing remaining acts as a removal message for its id.
        if (view.remaining() <= 0) {
            FX.remove(view.id());
            return;
        }
        // At the cap, updates to ids already present still go through; only unseen ids are
        // dropped.
        if (FX.size() >= 256 && !FX.containsKey(view.id())) return; // drop, never corrupt state.
        // A downward ARC_LASH (origin at least 8 blocks above the end, radius at least 0.8) spawns
        // one vanilla bolt, and only the first time its id is seen. Later updates of the same id
        // do not repeat it.
        if (view.ability() == Ability.ARC_LASH && view.origin().y - view.end().y >= 8 && view.radius() >= 0.8f && !FX.containsKey(view.id()))
            vanillaLightning(view.end(), view.id());
        // Example: at game time 1000, a view with age 5 and remaining 40 is stored with born 995
        // and ends 1040. Remaining is clamped to 2400 ticks ahead.
        FX.put(view.id(), new Visible(view, world.getGameTime() - view.age(), world.getGameTime() + Math.min(2400, view.remaining())));
    }

    /**
     * When follow is set and the caster entity is loaded, the effect tracks that entity's
     * interpolated position; otherwise it stays at the view's origin. tick passes a partial tick
     * of 0.
     */
    private static Vec3 at(Visible visible, float partialTick) {
        var view = visible.view;
        Entity entity = view.follow() ? world.getEntity(view.caster()) : null;
        return entity == null ? view.origin() : entity.getPosition(partialTick);
    }

    /**
     * Returns packed 0xRRGGBB as quad unpacks it: orange for pyrokinesis, pale blue for
     * cryokinesis, and electric blue for every other gene.
     */
    private static int color(Ability ability) {
        var gene = ElementalSettings.gene(ability);
        return gene == Mutation.PYROKINESIS ? 0xFF8C25 : gene == Mutation.CRYOKINESIS ? 0xA8E8FF : 0x7ECBFF;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing here, and nulling world, ensures no effect from the old session survives into
        // the next connection.
        FX.clear();
        world = null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        world();
        if (world == null) return;
        long now = world.getGameTime();
        // Expiry pruning runs before the visuals-enabled check, so the map keeps shrinking even
        // while elemental visuals are switched off.
        FX.values().removeIf(e -> now >= e.ends);
        particlesLastTick = 0;
        if (!VisualConfig.ELEMENTAL.get()) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.isPaused()) return;
        // Scales by the vanilla particle option: 0.2 for minimal, 0.5 for decreased, 1 for all.
        double setting = mc.options.particles().get() == ParticleStatus.MINIMAL ? .2 : mc.options.particles().get() == ParticleStatus.DECREASED ? .5 : 1;
        // Total particles allowed this tick across all effects. For example, a particle setting of
        // 200 under DECREASED with density 1 gives 100.
        int budget = (int) (VisualConfig.ELEMENTAL_PARTICLES.get() * setting * VisualConfig.ELEMENTAL_DENSITY.get());
        // Keeps only effects within ELEMENTAL_DISTANCE of the player, nearest first and at most
        // 32, so the budget is spent on the closest effects before farther ones.
        var visible = FX.values().stream().filter(e -> at(e, 0).distanceToSqr(mc.player.position()) <= Math.pow(VisualConfig.ELEMENTAL_DISTANCE.get(), 2))
                .sorted(Comparator.comparingDouble(e -> at(e, 0).distanceToSqr(mc.player.position()))).limit(32).toList();
        // Even share per effect, at least 1. For example, a budget of 100 over 3 effects gives 33
        // each.
        int each = Math.max(1, budget / Math.max(1, visible.size()));
        for (var visual : visible) {
            var view = visual.view;
            var ability = view.ability();
            Vec3 at = at(visual, 0);
            var random = world.random;
            // Each ability has a base count: 32 for snowfall and blizzard, 14 for ice wall, 16 for
            // flame pillar, 8 for toggles, 10 otherwise. That base times density is capped by the
            // share, then divided by 1 + distance/24. Example: FIREBOLT with density 1 and a share
            // of 33 gives 10; at 12 blocks that is 10/1.5, truncated to 6.
            int count = Math.min(budget, (int) (Math.min(each, (ability == Ability.SUMMON_SNOWFALL || ability == Ability.CRYO_BLIZZARD ? 32 : ability == Ability.ICE_WALL ? 14 : ability == Ability.FLAME_PILLAR ? 16 : ability.toggle() ? 8 : 10) * VisualConfig.ELEMENTAL_DENSITY.get()) / (1 + at.distanceTo(mc.player.position()) / 24)));
            for (int i = 0; i < count; i++) {
                // Stepping by about 2.399 rad scatters successive particles evenly around the
                // circle, and the whole pattern turns 0.2 rad per tick. The square root of a
                // uniform random spreads points evenly over the disc's area, and the disc radius
                // is at least 0.4.
                double angle = now * .2 + i * 2.399, radius = Math.sqrt(random.nextDouble()) * Math.max(.4, view.radius());
                // Snowfall and blizzard fill a column 7 blocks high; everything else stays within
                // 2 blocks.
                double y = random.nextDouble() * ((ability == Ability.SUMMON_SNOWFALL || ability == Ability.CRYO_BLIZZARD) ? 7 : 2);
                var position = at.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
                // Projectiles put every particle at the same point, moved from origin to end by
                // elapsed fraction. For example, with born 100, ends 120 and now 110, particles
                // sit halfway along.
                if (ability == Ability.FIREBOLT || ability == Ability.ELECTRIC || ability == Ability.ICE_SHARD || ability == Ability.LIGHTNING_SPEAR) {
                    var delta = Math.min(1, (double) (now - visual.born) / Math.max(1, visual.ends - visual.born));
                    position = view.origin().lerp(view.end(), delta);
                }
                // Beam abilities scatter particles at random points along the line, with up to 0.2
                // blocks of horizontal jitter either way.
                if (ability == Ability.ARC_LASH || ability == Ability.FLAMETHROWER)
                    position = view.origin().lerp(view.end(), random.nextDouble()).add((random.nextDouble() - .5) * .4, 0, (random.nextDouble() - .5) * .4);
                // The pillar narrows to 60% of the radius and spreads particles up to 6 blocks
                // high.
                if (ability == Ability.FLAME_PILLAR)
                    position = at.add(Math.cos(angle) * radius * .6, random.nextDouble() * 6, Math.sin(angle) * radius * .6);
                // Particle kind cycles with the loop index. Cryo uses one ice chip, one snowball
                // and one cloud, then five snowflakes in every 8. Pyro puts smoke at multiples of
                // 6, small flames at the other multiples of 3, and flames elsewhere. Other genes
                // use dust on multiples of 3 and sparks otherwise.
                ParticleOptions mode = ElementalSettings.gene(ability) == Mutation.CRYOKINESIS
                        ? (i % 8 == 0 ? new BlockParticleOption(ParticleTypes.BLOCK, Blocks.PACKED_ICE.defaultBlockState()) : i % 8 == 1 ? new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.SNOWBALL)) : i % 8 == 2 ? ParticleTypes.CLOUD : ParticleTypes.SNOWFLAKE)
                        : ElementalSettings.gene(ability) == Mutation.PYROKINESIS
                        ? (i % 6 == 0 ? ParticleTypes.SMOKE : i % 3 == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.FLAME)
                        : (i % 3 != 0 ? ParticleTypes.ELECTRIC_SPARK : new DustParticleOptions(EnergyColour.vector(0x8AD8FF), .55f));
                // Cryo particles sink and others rise, both at 0.035 per tick, on top of a 0.025
                // swirl tangent to the spawn angle.
                double rise = ElementalSettings.gene(ability) == Mutation.CRYOKINESIS ? -.035 : .035;
                var particle = mc.particleEngine.createParticle(mode, position.x, position.y, position.z,
                        -Math.sin(angle) * .025, rise, Math.cos(angle) * .025);
                if (particle != null) {
                    particle.setLifetime(12 + random.nextInt(12));
                    // The identity test matches because CLOUD is a single shared particle type
                    // instance. Clouds are shrunk to 35%, and cryo clouds are tinted pale blue.
                    if (mode == ParticleTypes.CLOUD) {
                        particle.scale(.35f);
                        if (ElementalSettings.gene(ability) == Mutation.CRYOKINESIS) particle.setColor(.70f, .87f, 1f);
                    }
                }
                particlesLastTick++;
                // The budget is shared, so once it runs out the whole tick ends and farther
                // effects get no particles.
                if (--budget <= 0) return;
            }
            if (budget <= 0) return;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires once per stage; drawing only after particles keeps each mesh to one draw
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        world();
        // Reset before the early returns, so a frame that draws nothing reports zero.
        meshesLastFrame = 0;
        if (world == null || !VisualConfig.ELEMENTAL.get()) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Every point is made relative to the camera before drawing, which keeps the float vertex
        // coordinates in quad small and matches the camera-space pose stack.
        Vec3 camera = event.getCamera().getPosition();
        // Fractional game time, so animations driven by time move smoothly between ticks.
        double time = world.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        var consumer = BUFFERS.getBuffer(WindRibbons.TYPE);
        var transform = event.getPoseStack();
        int complexity = VisualConfig.ELEMENTAL_COMPLEXITY.get();
        // The reach is widened by each effect's radius, so a large effect whose centre lies just
        // out of range still draws. At most the 32 nearest are kept.
        var visible = FX.values().stream().filter(e -> at(e, event.getPartialTick().getGameTimeDeltaPartialTick(false)).distanceToSqr(camera) < Math.pow(VisualConfig.ELEMENTAL_DISTANCE.get() + e.view.radius(), 2))
                .sorted(Comparator.comparingDouble(e -> at(e, event.getPartialTick().getGameTimeDeltaPartialTick(false)).distanceToSqr(camera))).limit(32).toList();

        for (var visual : visible) {
            var view = visual.view;
            var ability = view.ability();
            Entity follow = view.follow() ? world.getEntity(view.caster()) : null;
            // Skips effects whose followed caster is invisible, spectating or dead. Toggle
            // abilities are always skipped here, whatever the follow state, because BodyLayer
            // draws them.
            if (follow != null && (follow.isInvisible() || follow.isSpectator() || !follow.isAlive()) || ability.toggle()) continue;
            Vec3 origin = at(visual, event.getPartialTick().getGameTimeDeltaPartialTick(false)).subtract(camera);
            Vec3 target = view.end().subtract(camera);
            double age = time - visual.born;
            // Fraction of the lifetime elapsed, clamped to the range 0 to 1.
            double progress = Math.max(0, Math.min(1, age / Math.max(1, visual.ends - visual.born)));
            double radius = Math.max(.2, view.radius());
            // Alpha fades linearly over the final 6 ticks. For example, with ends 100 and time 97
            // it is 0.5.
            float alpha = (float) Math.min(1, Math.max(0, (visual.ends - time) / 6));
            int color = color(ability);
            // The complexity setting only raises segment counts above a floor of 12.
            int segments = Math.max(12, complexity);
            switch (ability) {
                // The bolt is a short segment riding the path, with its head at the progress
                // point. It trails 2.4 blocks for the spear and 1 otherwise, and leads by 0.4. The
                // spear adds a thinner pale bolt, lifted 0.15, whose shifted time makes a
                // different jag pattern.
                case ELECTRIC, LIGHTNING_SPEAR -> {
                    var d = target.subtract(origin).normalize();
                    var head = origin.lerp(target, progress);
                    lightning(transform, consumer, head.subtract(d.scale(ability == Ability.LIGHTNING_SPEAR ? 2.4 : 1)), head.add(d.scale(.4)), time, color, alpha, ability == Ability.LIGHTNING_SPEAR ? .085 : .045, 8);
                    if (ability == Ability.LIGHTNING_SPEAR) lightning(transform, consumer, head.subtract(d.scale(2.4)).add(0, .15, 0), head.add(d.scale(.4)), time + 4, 0xEAFFFF, alpha, .025, 10);
                }
                // The lash reaches out and back: sin(progress*pi)*1.6 reaches full length from
                // about progress 0.215 to 0.785, then retracts to the origin.
                case ARC_LASH -> lightning(transform, consumer, origin, origin.lerp(target, Math.min(1, Math.sin(progress * Math.PI) * 1.6)), time, color, alpha, .045 * radius, Math.max(6, segments / 3));
                case STATIC_SENSE -> {
                    // The ring widens from 0.6 to 1.1 times the radius over the lifetime.
                    ring(transform, consumer, origin, radius * (.6 + progress * .5), time, color, alpha * .5f, 16, .025);
                    lightning(transform, consumer, origin.add(-.2, 0, 0), origin.add(.2, .5, 0), time, color, alpha, .02, 5);
                }
                case STATIC_FIELD -> {
                    // Three stacked rings at 0.5, 0.75 and 1.0 times the radius, each
                    // phase-shifted by one tick.
                    for (int i = 0; i < 3; i++) ring(transform, consumer, origin.add(0, .04 + i * .035, 0), radius * (.5 + i * .25), time + i, color, alpha * (.45f), segments, .035);
                    for (int i = 0; i < 4; i++) {
                        // Four arcs turn at 0.13 rad per tick. Each runs from the rim to a point 2
                        // rad further round at 60% of the radius.
                        double a = time * .13 + i * Math.PI / 2;
                        lightning(transform, consumer, origin.add(Math.cos(a) * radius, .1, Math.sin(a) * radius), origin.add(Math.cos(a + 2) * radius * .6, .15, Math.sin(a + 2) * radius * .6), time + i, color, alpha * .8f, .022, 8);
                    }
                }
                case ELECTRO_BARRIER -> {
                    for (int i = 0; i < 6; i++) {
                        // Six arcs circle at the radius around a height of 1, bobbing up to 0.7 up
                        // or down.
                        double a = time * .17 + i * Math.PI / 3;
                        lightning(transform, consumer, origin.add(Math.cos(a) * radius, 1 + Math.sin(a * 2) * .7, Math.sin(a) * radius), origin.add(Math.cos(a + 1) * radius, 1 + Math.sin(a * 2 + 2) * .7, Math.sin(a + 1) * radius), time + i, color, alpha, .025, 8);
                    }
                }
                case THUNDERSTRIKE -> {
                    // For the first 15 ticks the ring stays at 0.5 while a bolt shows 4 to 7
                    // blocks up. The ring then grows to full radius over 8 ticks; at age 19 it is
                    // half the radius.
                    double ringRadius = age < 15 ? .5 : radius * Math.min(1, (age - 15) / 8);
                    ring(transform, consumer, origin.add(0, .06, 0), ringRadius, time, color, alpha, segments, .06);
                    if (age < 15) lightning(transform, consumer, origin.add(0, 4, 0), origin.add(0, 7, 0), time, color, alpha * .5f, .025, 8);
                }
                case THUNDER_STEP, PHOENIX_RUSH -> {
                    if (ability == Ability.THUNDER_STEP)
                        lightning(transform, consumer, origin, target, time, color, alpha, .035, 8);
                    else flame(transform, consumer, origin.add(0, .4, 0), target.subtract(origin).normalize(), 1.5, .5, time, alpha, segments);
                }
                case FIREBOLT -> flame(transform, consumer, origin.lerp(target, progress), target.subtract(origin).normalize().scale(-1), .9, .3, time, alpha, Math.max(8, segments / 2));
                case BURNING_TOUCH, FLAMETHROWER -> {
                    Vec3 delta = target.subtract(origin);
                    for (int i = 0; i < 3 && ability == Ability.BURNING_TOUCH; i++)
                        flame(transform, consumer, origin.add(Math.cos(i * 2.1) * .2, 0, Math.sin(i * 2.1) * .2), new Vec3(0, 1, 0), .7, .2, time + i, alpha, 8);
                    if (ability == Ability.FLAMETHROWER)
                        flame(transform, consumer, origin, delta.normalize(), delta.length(), radius, time, alpha, segments);
                }
                case FLAME_WAVE -> {
                    // FLAME_WAVE reads end as a horizontal direction, not a point. Flames lie on
                    // an arc from -1.1 to 1.1 rad (about 63 degrees either side) that advances to
                    // the radius as progress reaches 1.
                    Vec3 outward = new Vec3(view.end().x, 0, view.end().z).normalize();
                    Vec3 side = outward.cross(new Vec3(0, 1, 0));
                    double advance = radius * progress;
                    for (int i = 0; i < segments; i++) {
                        double a = -1.1 + 2.2 * i / segments;
                        flame(transform, consumer, origin.add(outward.scale(Math.cos(a) * advance)).add(side.scale(Math.sin(a) * advance)), new Vec3(0, 1, 0), 1.0, .14, time + i, alpha, 4);
                    }
                }
                case RING_OF_FIRE -> {
                    double expand = radius * progress;
                    for (int i = 0; i < segments; i++) {
                        double a = i * Math.PI * 2 / segments;
                        flame(transform, consumer, origin.add(Math.cos(a) * expand, 0, Math.sin(a) * expand), new Vec3(0, 1, 0), .6 + .5 * Math.sin(time * .4 + i), .2, time + i, alpha, 5);
                    }
                }
                case FIRE_CURTAIN -> {
                    // The curtain runs perpendicular to end's horizontal direction, with flames
                    // 2.6 high (give or take 0.4) spaced across twice the radius.
                    Vec3 side = new Vec3(view.end().z, 0, -view.end().x).normalize();
                    for (int i = 0; i < Math.max(8, segments / 2); i++) flame(transform, consumer, origin.add(side.scale((i / (double) Math.max(1, Math.max(8, segments / 2) - 1) - .5) * radius * 2)), new Vec3(0, 1, 0), 2.6 + .4 * Math.sin(time * .25 + i), .4, time + i, alpha, 8);
                }
                case FLAME_PILLAR -> {
                    // The flames start at age 3 and reach full height of 6 at age 9.
                    double height = Math.min(1, Math.max(0, (age - 3) / 6));
                    for (int i = 0; i < 6; i++) {
                        double a = i * Math.PI / 3 + time * .1;
                        flame(transform, consumer, origin.add(Math.cos(a) * radius * .4, 0, Math.sin(a) * radius * .4), new Vec3(0, 1, 0), 6 * height, .6, time + i, alpha, segments);
                    }
                    ring(transform, consumer, origin.add(0, .04, 0), radius, time, 0xFFB53B, alpha, segments, .08);
                }
                case FLAME_BURST -> {
                    // For 20 ticks the burst pulses near 0.8 (give or take 0.15), then grows to
                    // the full radius over 12 ticks. At age 26 it is half the radius.
                    double pulse = age < 20 ? .8 + .15 * Math.sin(age) : radius * Math.min(1, (age - 20) / 12);
                    for (int i = 0; i < 6; i++) {
                        double a = time * .08 + i * Math.PI / 3;
                        flame(transform, consumer, origin.add(0, 1, 0), new Vec3(Math.cos(a), .6 * Math.sin(i), Math.sin(a)), pulse, .45 + pulse * .12, time + i, alpha, segments);
                    }
                    ring(transform, consumer, origin.add(0, .05, 0), pulse, time, 0xFFB038, alpha, segments, .13);
                }
                // The shard moves with progress like the lightning head, and its five-sided base
                // turns at 0.3 rad per tick.
                case ICE_SHARD -> crystal(transform, consumer, origin.lerp(target, progress), target.subtract(origin).normalize(), .8, .17, time * .3, color, alpha);
                case ICE_SPIKE -> {
                    // Spikes reach full height 3 after 6 ticks. The first spike is full height and
                    // the others reach 0.62, 0.74 and 0.86 of it. All stand 0.38 from the centre
                    // and lean slightly outward.
                    double height = 3 * Math.min(1, age / 6);
                    for (int i = 0; i < 4; i++) {
                        double a = i * 2.399;
                        Vec3 direction = new Vec3(Math.cos(a) * .38, 0, Math.sin(a) * .38);
                        crystal(transform, consumer, origin.add(direction), new Vec3(direction.x * .25, 1, direction.z * .25).normalize(), height * (i == 0 ? 1 : .5 + i * .12), radius * (i == 0 ? .5 : .28), i, color, alpha);
                    }
                    ring(transform, consumer, origin.add(0, .02, 0), radius, time, color, alpha * .4f, 16, .025);
                }
                case ICE_WALL -> {
                    // ICE_WALL reads end as the wall direction. There are five columns at -2 to 2
                    // blocks along it, each doubled by a crystal shifted 0.12, all reaching full
                    // height after 7 ticks.
                    Vec3 side = view.end().normalize();
                    double height = Math.min(1, age / 7);
                    for (int i = -2; i <= 2; i++) for (int j = 0; j < 2; j++)
                        crystal(transform, consumer, origin.add(side.scale(i)).add(j == 0 ? 0 : .12, 0, j == 0 ? 0 : .12), new Vec3(side.x * .1 * Math.sin(i), 1, side.z * .1 * Math.sin(i)).normalize(), (3.1 + .2 * Math.cos(i)) * height, .78, i + j, color, alpha);
                }
                case FLASH_FREEZE -> {
                    for (int i = 0; i < 7; i++) {
                        double a = i * Math.PI * 2 / 7;
                        Vec3 direction = new Vec3(Math.cos(a) * .9, 0, Math.sin(a) * .9);
                        // Seven spikes on a 0.9 ring lean inward and grow to 2.3 over 5 ticks.
                        crystal(transform, consumer, origin.add(direction), new Vec3(-direction.x * .15, 1, -direction.z * .15).normalize(), 2.3 * Math.min(1, age / 5), .35, i, color, alpha);
                    }
                }
                case FREEZE_SURFACE, FROST_SLIDE -> {
                    // The ring grows from 40% to 100% of the radius, while six fixed spokes reach
                    // the full radius.
                    ring(transform, consumer, origin.add(0, .025, 0), radius * (.4 + .6 * progress), time, color, alpha * .6f, segments, .04);
                    for (int i = 0; i < 6; i++) {
                        double a = i * Math.PI / 3;
                        line(transform, consumer, origin, origin.add(Math.cos(a) * radius, .02, Math.sin(a) * radius), .018, color, alpha * .5f);
                    }
                }
                case FROST_NOVA -> {
                    double expand = radius * progress;
                    // A ring and twelve small crystals all sit on the same radius, which expands
                    // with progress.
                    ring(transform, consumer, origin.add(0, .12, 0), expand, time, color, alpha, segments, .12);
                    for (int i = 0; i < 12; i++) {
                        double a = i * Math.PI / 6;
                        crystal(transform, consumer, origin.add(Math.cos(a) * expand, 0, Math.sin(a) * expand), new Vec3(0, 1, 0), .6, .13, i, color, alpha);
                    }
                }
                case SUMMON_SNOWFALL, CRYO_BLIZZARD -> {
                    // Three faint, wide rings 6 blocks up form the cloud layer. The blizzard adds
                    // a WindRibbons spiral with 1000 as its final argument; plain snowfall adds a
                    // ground ring instead.
                    for (int i = 0; i < 3; i++) ring(transform, consumer, origin.add(0, 6 + i * .2, 0), radius * (.7 + i * .1), time * .3 + i, 0xE0E8ED, alpha * .17f, segments, 1.2);
                    if (ability == Ability.CRYO_BLIZZARD)
                        WindRibbons.spiral(transform, consumer, WindRibbons.Shape.RING, origin, radius, time, color, alpha * .6f, segments, 1000);
                    else ring(transform, consumer, origin.add(0, .04, 0), radius, time, color, alpha * .3f, segments, .04);
                }
                case DISCHARGE -> {
                    // Three rings 0.4 apart expand together from the centre to the full radius.
                    for (int i = 0; i < 3; i++) ring(transform, consumer, origin.add(0, i * .4, 0), radius * progress, time + i, color, alpha, segments, .05);
                }
                // Abilities with no case draw nothing but are still counted in meshesLastFrame.
                default -> {
                }
            }
            meshesLastFrame++;
        }
        // One flush sends every mesh gathered this frame to the GPU.
        BUFFERS.endBatch();
    }

    /**
     * A flat ribbon whose plane contains the segment, extending width to each side. When the
     * segment is nearly vertical, the x axis replaces up as the cross reference so the
     * perpendicular stays defined.
     */
    private static void line(PoseStack transform, VertexConsumer consumer, Vec3 a, Vec3 b, double width, int color, float alpha) {
        var direction = b.subtract(a).normalize();
        var across = direction.cross(Math.abs(direction.y) > .9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize().scale(width);
        quad(transform.last().pose(), consumer, a.subtract(across), b.subtract(across), b.add(across), a.add(across), color, alpha);
    }

    private static void lightning(PoseStack transform, VertexConsumer consumer, Vec3 a, Vec3 b, double time, int color, float alpha, double width, int steps) {
        // Builds a side and up frame around the bolt. A vertical bolt crosses to zero, so x is
        // used instead.
        Vec3 direction = b.subtract(a), side = direction.normalize().cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < .01) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = direction.normalize().cross(side);
        Vec3 previous = a;
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            // Jags change only every 2 ticks, because time is floored at half rate. The final
            // point has no sideways offset, and the up wobble is scaled by sin(t*pi), so the bolt
            // still ends exactly at b.
            double offset = (i == steps ? 0 : Math.sin(Math.floor(time / 2) * 19 + i * 13) * .18);
            Vec3 point = a.add(direction.scale(t)).add(side.scale(offset)).add(up.scale(Math.cos(i * 17 + Math.floor(time / 2)) * .09 * Math.sin(t * Math.PI)));
            line(transform, consumer, previous, point, width, color, alpha);
            // A thin white core at 30% of the width; its alpha scales with the flash setting, so a
            // setting of 0 hides it.
            line(transform, consumer, previous, point, width * .3, 0xF8FFFF, alpha * (float) (double) VisualConfig.ELEMENTAL_FLASH.get());
            // Short side branches sprout from steps 1, 4, 7 and so on, at half alpha.
            if (i % 3 == 1) line(transform, consumer, point, point.add(side.scale(.4)).add(0, .2, 0), width * .3, color, alpha * .5f);
            previous = point;
        }
    }

    /**
     * Closed polygon of line segments. The height ripples with 0.025 amplitude, three waves per
     * turn, drifting with time.
     */
    private static void ring(PoseStack transform, VertexConsumer consumer, Vec3 center, double radius, double time, int color, float alpha, int segments, double width) {
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments, b = (i + 1) * Math.PI * 2 / segments;
            line(transform, consumer, center.add(Math.cos(a) * radius, Math.sin(a * 3 + time * .1) * .025, Math.sin(a) * radius),
                    center.add(Math.cos(b) * radius, Math.sin(b * 3 + time * .1) * .025, Math.sin(b) * radius), width, color, alpha);
        }
    }

    private static void flame(PoseStack transform, VertexConsumer consumer, Vec3 origin, Vec3 direction, double length, double radius, double time, float alpha, int segments) {
        // A zero-length flame draws nothing, which lets callers grow lengths from 0.
        if (length <= .001) return;
        Vec3 side = direction.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < .01) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = direction.cross(side).normalize();
        // Three petals at 0, 60 and 120 degrees around the axis, with fixed yellow, orange and red
        // colours; the front petal has 0.65 alpha and the others 0.35.
        for (int petal = 0; petal < 3; petal++) {
            double angle = petal * Math.PI / 3;
            Vec3 lateral = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
            for (int i = 0; i < segments; i++) {
                double t0 = i / (double) segments, t1 = (i + 1) / (double) segments;
                // On a mostly horizontal axis (|y| under 0.8) the width grows from 12% at the base
                // to full at the end. Otherwise it bulges like a sine curve, for example full
                // width at mid-length.
                double flameRadius = radius * (Math.abs(direction.y) < .8 ? .12 + t0 * .88 : Math.sin(Math.PI * (t0 * .92 + .04)));
                // Each slice wavers up to 0.09 along the up axis, out of phase per petal.
                Vec3 base = origin.add(direction.scale(t0 * length)).add(up.scale(Math.sin(time * .45 + t0 * 14 + petal) * .09));
                Vec3 tip = origin.add(direction.scale(t1 * length)).add(up.scale(Math.sin(time * .45 + t1 * 14 + petal) * .09));
                Vec3 offset = lateral.scale(flameRadius * (.8 + .2 * Math.sin(time * .5 + i)));
                quad(transform.last().pose(), consumer, base.subtract(offset), tip.subtract(offset.scale(.9)), tip.add(offset.scale(.9)), base.add(offset), petal == 0 ? 0xFFDD75 : petal == 1 ? 0xFF8A19 : 0xDB3D13, alpha * (petal == 0 ? .65f : .35f));
            }
        }
    }

    /**
     * Five-sided pyramid: each face is a quad with the tip repeated, which renders as a triangle.
     * Face colours alternate, each side edge gets a pale outline, and phase turns the base.
     */
    private static void crystal(PoseStack transform, VertexConsumer consumer, Vec3 origin, Vec3 direction, double length, double radius, double phase, int color, float alpha) {
        if (length <= .001) return;
        Vec3 side = direction.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < .01) side = new Vec3(1, 0, 0);
        side = side.normalize();
        // Unlike flame, up is not normalized, so it has unit length only when direction is a unit
        // vector.
        Vec3 up = direction.cross(side), tip = origin.add(direction.scale(length));
        for (int i = 0; i < 5; i++) {
            double a = i * Math.PI * 2 / 5 + phase, b = (i + 1) * Math.PI * 2 / 5 + phase;
            Vec3 first = origin.add(side.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
            Vec3 second = origin.add(side.scale(Math.cos(b) * radius)).add(up.scale(Math.sin(b) * radius));
            quad(transform.last().pose(), consumer, first, second, tip, tip, i % 2 == 0 ? color : 0x64ADD0, alpha * .6f);
            line(transform, consumer, first, tip, .012, 0xD2F5FF, alpha * .7f);
        }
    }

    /**
     * Emits four position-and-colour vertices in the order given, so callers list the corners
     * around the perimeter. The 0xRRGGBB colour is split into 0 to 1 channels, and alpha is
     * clamped to 0 to 1.
     */
    private static void quad(Matrix4f matrix, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        for (var point : new Vec3[]{a, b, c, d})
            consumer.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z)
                    .setColor(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, Math.max(0, Math.min(1, alpha)));
    }

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class Layers {
        @SubscribeEvent
        public static void add(EntityRenderersEvent.AddLayers event) {
            // Adds the layer to every player skin renderer, so every model variant draws toggle
            // effects.
            for (var skin : event.getSkins())
                if (event.getSkin(skin) instanceof PlayerRenderer player) player.addLayer(new BodyLayer(player));
        }
    }

    /**
     * Draws toggle-ability effects attached to a player's body parts, which the world pass skips.
     */
    private static final class BodyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        BodyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack transform, MultiBufferSource source, int light, AbstractClientPlayer player, float pos, float speed, float partial, float bob, float yaw, float pitch) {
            world();
            // Nothing is drawn on invisible or spectating players.
            if (world == null || !VisualConfig.ELEMENTAL.get() || player.isInvisible() || player.isSpectator()) return;
            // Every active toggle of this player is drawn, one after another on the same parts.
            var toggles = FX.values().stream().filter(e -> e.view.owner().equals(player.getUUID()) && e.view.ability().toggle()).toList();
            if (toggles.isEmpty()) return;
            // Uses the entity renderer's buffer source rather than BUFFERS, so these meshes are
            // flushed with the player and not by render's endBatch.
            var consumer = source.getBuffer(WindRibbons.TYPE);
            for (var toggle : toggles) {
                var ability = toggle.view.ability();
                int color = color(ability);
                var model = getParentModel();
                // For each part, pushPose and translateAndRotate move drawing into the part's own
                // space, and popPose restores it before the next part.
                ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
                for (int index = 0; index < parts.length; index++) {
                    transform.pushPose();
                    parts[index].translateAndRotate(transform);
                    // Anchor inside the part: -0.2 along y for the head, and 0.25 along y with
                    // 0.02 along x for the others.
                    Vec3 local = new Vec3(index == 0 ? 0 : .02, index == 0 ? -.2 : .25, 0);
                    // Frozen form gets three small crystals per part, and living current gets two
                    // short arcs. Any other toggle gets a flame, shorter on the head; bob drives
                    // animation time.
                    if (ability == Ability.FROZEN_FORM_TOGGLE)
                        for (int i = 0; i < 3; i++) crystal(transform, consumer, local.add(Math.cos(i * 2.1) * .17, 0, Math.sin(i * 2.1) * .17), new Vec3(0, -1, 0), .2 + i * .08, .12, i, color, .65f);
                    else if (ability == Ability.LIVING_CURRENT_TOGGLE)
                        for (int i = 0; i < 2; i++) lightning(transform, consumer, local.add(-.14, i * .15, -.17), local.add(.16, .35, -.17), bob + i, color, .85f, .012, 6);
                    else flame(transform, consumer, local, new Vec3(0, -1, 0), index == 0 ? .35 : .6, .17, bob + index, .5f, 10);
                    transform.popPose();
                }
            }
        }
    }
}
