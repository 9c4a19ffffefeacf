/*
 * Runs the Phasing mutation on the server: intangibility, Phase Touch links, device disruption,
 * Air Walk, a damage reflex and resistance to psychic effects. Player input enters through
 * input(), which checks mastery, cooldown and energy before writing per-entity State into STATES.
 * The server tick then drains energy once a second, ends phases that expired or became invalid,
 * and drops states once nothing is active. Collision and event hooks read flags() to let blocks
 * through or to cancel actions. Ending a phase moves the entity to a clear spot, and a recovery
 * position stored in MutationData lets login repeat that move after a logout.
 */
package net.mcreator.xgene.mutation;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class PhasingPowers {
    /**
     * Bit flags that flags() combines into one int. BLOCKS and ENTITIES are only set together with
     * PHASED, and VERTICAL only together with AIR_WALK. For example, a phase with both passage
     * options enabled yields 1|2|4 = 7.
     */
    static final int PHASED = 1, BLOCKS = 2, ENTITIES = 4, AIR_WALK = 8, VERTICAL = 16;
    /**
     * Key in the MutationData tag for the last clear position. It is kept while a player might
     * still be stuck inside blocks, and removed after a clear exit, on death or on a dimension
     * change.
     */
    private static final String RECOVERY = "phasingRecovery";
    /**
     * Blocks with this tag stay solid in collision() even for a phasing entity.
     */
    private static final TagKey<Block> PROTECTED = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("xgene", "phase_protected"));
    /**
     * Holds server-side state only, keyed by entity identity. Weak keys let entities that are no
     * longer referenced fall out, and the tick removes entries that have nothing active.
     */
    private static final Map<Entity, State> STATES = new WeakHashMap<>();
    /**
     * Holds at most one pending invite per invited player UUID, so a newer offer replaces an older
     * one.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    /**
     * The token is random for each invited player, so a chat link from an earlier, replaced invite
     * no longer matches in accept().
     */
    private record Invite(UUID token, Offer offer) {
    }

    private PhasingPowers() {
    }

    /**
     * One Offer is shared by every target of a single Phase Touch use, so the energy cost and
     * cooldown are charged once through paid.
     */
    private static final class Offer {
        final ServerPlayer caster;
        final long expires;
        /**
         * Set by the first link that succeeds. Later links that reuse this offer skip the charge.
         */
        boolean paid;

        Offer(ServerPlayer caster, long expires) {
            this.caster = caster;
            this.expires = expires;
        }
    }

    /**
     * Times are game ticks. phaseUntil == 0 means not phased. The *PayAt fields hold the next
     * one-second drain, passiveAt throttles passive disruption and inviteAt throttles Phase Touch.
     */
    private static final class State {
        final ResourceKey<Level> dimension;
        long phaseUntil, phasePayAt, airPayAt, passiveAt, inviteAt;
        /**
         * Non-null when the phase came from another player's Phase Touch. That caster then counts
         * as the owner for permissions, range and ending.
         */
        ServerPlayer linkedTo;
        /**
         * Last position where the entity's box fitted without block collisions, used as a fallback
         * by moveSafely().
         */
        Vec3 safe;
        /**
         * True while the entity overlaps blocks, so the trail effect fires only when this changes.
         */
        boolean airWalk, intersecting;

        /**
         * The dimension is fixed at creation. flags() and the tick treat the state as void once
         * the entity is in another dimension.
         */
        State(Entity entity) {
            dimension = entity.level().dimension();
        }
    }

    /**
     * unlock is the required Phasing mastery level. In this file it is 1 for intangibility, 2 for
     * Phase Touch, 3 for passive disruption, 4 for Air Walk and 5 for reflex and psychic
     * resistance. The global enable flag and mutant status must also hold.
     */
    private static boolean owns(ServerPlayer player, int unlock) {
        MutationData data = MutationData.of(player);
        return CharacterConfig.b("phasing.enabled") && data.mutant()
                && data.level(Mutation.PHASING) >= unlock;
    }

    /**
     * Only the server fills STATES, so the client answers from an int stored in the entity's
     * persistent data.
     */
    public static int flags(Entity entity) {
        if (entity.level().isClientSide)
            return entity.getPersistentData().getInt("xgeneClientPhase");
        State state = STATES.get(entity);
        // A state from another dimension yields 0 at once, even before the tick gets to remove it.
        if (state == null || !state.dimension.equals(entity.level().dimension()))
            return 0;
        int flags = 0;
        // The passage options are read from config on every call, so changing them affects a
        // running phase at its next query.
        if (state.phaseUntil != 0) {
            flags |= PHASED;
            if (CharacterConfig.b("phasing.intangibility.allowPassingThroughBlocks"))
                flags |= BLOCKS;
            if (CharacterConfig.b("phasing.intangibility.allowPassingThroughEntities"))
                flags |= ENTITIES;
        }
        if (state.airWalk) {
            flags |= AIR_WALK;
            if (CharacterConfig.b("phasing.airWalk.allowVerticalMovement"))
                flags |= VERTICAL;
        }
        return flags;
    }

    public static boolean phased(Entity entity) {
        return (flags(entity) & PHASED) != 0;
    }

    public static boolean passesEntities(Entity entity) {
        return (flags(entity) & ENTITIES) != 0;
    }

    public static boolean airWalking(Entity entity) {
        return (flags(entity) & AIR_WALK) != 0;
    }

    /**
     * Air travel needs Air Walk plus a player who is not riding, swimming, in lava, flying through
     * abilities or gliding. Those other movement modes take precedence.
     */
    public static boolean airTravel(Entity entity) {
        return airWalking(entity) && !entity.isPassenger() && !entity.isInWaterOrBubble() && !entity.isInLava()
                && entity instanceof Player player && !player.getAbilities().flying && !player.isFallFlying();
    }

    /**
     * Returns a signed vertical speed, and sneaking wins over jumping. With a speed of 0.3, a
     * player who sneaks while jumping gets -0.3. The client reads the speed from persistent data,
     * the server from config.
     */
    public static double verticalStep(Entity entity, boolean jumping) {
        if ((flags(entity) & VERTICAL) == 0)
            return 0;
        double speed = entity.level().isClientSide
                ? entity.getPersistentData().getFloat("xgeneClientPhaseStep")
                : CharacterConfig.d("phasing.airWalk.verticalSpeed");
        return entity.isShiftKeyDown() ? -speed : jumping ? speed : 0;
    }

    /**
     * The toggle-off checks come before the blockers and the cooldown check, so turning an ability
     * off never costs energy and always works. The checks that follow are silent blockers, then
     * cooldown, then the ability's own steps.
     */
    static void input(ServerPlayer player, Ability ability) {
        if (!owns(player, ability.unlock) || ability.passive() || !PhasingSettings.enabled(ability)) {
            MutationManager.hint(player, "This Phasing ability is unavailable at your current mastery.");
            return;
        }
        MutationData data = MutationData.of(player);
        // A state may be created here even when activation then fails. The next tick removes it,
        // because nothing is active.
        State state = STATES.computeIfAbsent(player, State::new);
        long now = MutationManager.now(player);
        // A phase received through Phase Touch cannot be ended with the toggle. That needs the
        // /xgene phaseleave command.
        if (ability == Ability.INTANGIBILITY_TOGGLE && state.phaseUntil != 0) {
            if (state.linkedTo != null)
                MutationManager.hint(player, "Your shared phase is still active.");
            else
                endPhase(player, state, now);
            return;
        }
        if (ability == Ability.AIR_WALK_TOGGLE && state.airWalk) {
            endAirWalk(player, state, now);
            return;
        }
        // These player conditions block activation silently, with no hint.
        if (player.isPassenger() || player.isSleeping() || player.isSpectator() || player.isFallFlying())
            return;
        if (now < data.readyAt(ability)) {
            MutationManager.hint(player, ability.title + " is on cooldown.");
            return;
        }
        switch (ability) {
            case INTANGIBILITY_TOGGLE -> {
                if (!safe(player, player.position())) {
                    MutationManager.hint(player, "Move into clear space to start phasing.");
                    return;
                }
                // Energy is spent before beginPhase, so a failed payment leaves the state
                // untouched. The duration is tier seconds times 20 ticks; for example, 10 s gives
                // 200 ticks.
                if (!spend(player, "intangibility.activationCost", now))
                    return;
                beginPhase(player, state,
                        now + 20L * PhasingSettings.tier(data.level(Mutation.PHASING), "durationSeconds"), null);
                // The first drain comes one second after activation, so the activation cost covers
                // the first second.
                state.phasePayAt = now + 20;
                MutationManager.hint(player, "Intangibility active.");
            }
            case PHASE_TOUCH -> offerTouch(player, state, now);
            case PHASE_DISRUPTION -> disrupt(player, now);
            case AIR_WALK_TOGGLE -> {
                if (!CharacterConfig.b("phasing.airWalk.enabled")
                        || !spend(player, "airWalk.activationCost", now))
                    return;
                state.airWalk = true;
                state.airPayAt = now + 20;
                player.resetFallDistance();
                PhasingNetwork.sync(player);
                MutationManager.hint(player, "Air Walk active. Jump to rise and Sneak to descend.");
            }
            default -> {
            }
        }
        // Mutation data is synced only when the call left a phase or Air Walk running.
        if (STATES.containsKey(player) && (state.airWalk || state.phaseUntil != 0))
            MutationNetwork.sync(player);
    }

    /**
     * Looks up the cost under "phasing." + key and charges it. On failure it hints the required
     * amount and returns false without any other change.
     */
    private static boolean spend(ServerPlayer player, String key, long now) {
        int cost = CharacterConfig.i("phasing." + key);
        if (MutationManager.spend(MutationData.of(player), now, cost, false))
            return true;
        MutationManager.hint(player, "You need " + cost + " mutation energy.");
        return false;
    }

    /**
     * Shared by self-activation (linkTo null) and Phase Touch links. The start position becomes
     * the first safe point, and for players it is also saved as the recovery position. Open
     * containers and item use are closed first.
     */
    private static void beginPhase(Entity entity, State state, long end, ServerPlayer linkTo) {
        state.phaseUntil = end;
        state.linkedTo = linkTo;
        state.safe = entity.position();
        state.intersecting = false;
        if (entity instanceof ServerPlayer player) {
            player.closeContainer();
            player.stopUsingItem();
            remember(player, state.safe);
        }
        PhasingNetwork.sync(entity);
        PhasingNetwork.effect(entity, PhasingNetwork.Fx.SHIFT, entity.position());
    }

    /**
     * The box shrinks by 1e-5 so that merely touching a surface does not count as a collision. The
     * check fails outside build height or the world border, when either corner's chunk is
     * unloaded, when there is lava at the lowest corner, or when any block collision remains.
     */
    private static boolean safe(Entity entity, Vec3 position) {
        Level level = entity.level();
        AABB box = entity.getBoundingBox().move(position.subtract(entity.position())).deflate(1E-5D);
        if (box.minY < level.getMinBuildHeight() || box.maxY >= level.getMaxBuildHeight()
                || !level.getWorldBorder().isWithinBounds(box))
            return false;
        BlockPos first = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos second = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        return level.hasChunkAt(first) && level.hasChunkAt(second)
                && !level.getBlockState(first).is(Blocks.LAVA)
                && !level.getBlockCollisions(null, box).iterator().hasNext();
    }

    /**
     * Saved in the MutationData tag so it survives logout. login() reads it back.
     */
    private static void remember(ServerPlayer player, Vec3 position) {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", player.level().dimension().location().toString());
        tag.putDouble("x", position.x);
        tag.putDouble("y", position.y);
        tag.putDouble("z", position.z);
        MutationData.of(player).tag.put(RECOVERY, tag);
    }

    // Searches outward by Manhattan distance for a free spot reachable without crossing blocks.
    private static Vec3 clearNearby(Entity entity) {
        // Offsets are whole numbers added to the exact position, not to block centres. total runs
        // from 1 to twice the radius. Vertical offsets are tried in the order 0, ±1, ±2, ±3, so
        // the same height comes first at each distance, and the horizontal part is capped at
        // radius.
        Vec3 origin = entity.position();
        int radius = CharacterConfig.i("phasing.intangibility.safeExitRadius");
        for (int total = 1; total <= radius * 2; total++) {
            for (int y : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                int horizontal = total - Math.abs(y);
                if (horizontal < 0 || horizontal > radius)
                    continue;
                for (int x = -horizontal; x <= horizontal; x++) {
                    // The z magnitude completes the horizontal distance, and both signs of z are
                    // tried. For total 1 at y 0 the candidates are (-1,0,0), (0,0,1), (0,0,-1) and
                    // (1,0,0).
                    int z = horizontal - Math.abs(x);
                    for (int side = -1; side <= 1; side += 2) {
                        Vec3 position = origin.add(x, y, side * z);
                        if (safe(entity, position) && clearPhasePath(entity, origin, position))
                            return position;
                        // When z is 0 the two signs give the same point, so the second one is
                        // skipped.
                        if (z == 0)
                            break;
                    }
                }
            }
        }
        // Returns null when no point within the radius is both clear and reachable.
        return null;
    }

    private static boolean clearPhasePath(Entity entity, Vec3 start, Vec3 end) {
        // Samples the straight line every 0.25 blocks and skips the start, where the entity may be
        // inside blocks. A distance of 1.0 gives 4 samples, at 0.25, 0.5, 0.75 and 1.0. A distance
        // of 0 gives no samples and returns true.
        int steps = (int) Math.ceil(start.distanceTo(end) / 0.25D);
        AABB box = entity.getBoundingBox().deflate(1E-5D);
        for (int step = 1; step <= steps; step++) {
            Vec3 offset = start.lerp(end, step / (double) steps).subtract(start);
            if (entity.level().getBlockCollisions(null, box.move(offset)).iterator().hasNext())
                return false;
        }
        return true;
    }

    /**
     * The fallbacks run in order: stay if already clear, a reachable nearby spot, the saved spot,
     * then the top of world spawn. If none is clear, the entity is left where it is.
     */
    private static void moveSafely(Entity entity, Vec3 saved) {
        if (safe(entity, entity.position()))
            return;
        Vec3 position = clearNearby(entity);
        if (position == null && saved != null && entity.level() instanceof ServerLevel level) {
            BlockPos target = BlockPos.containing(saved);
            AABB box = entity.getBoundingBox().move(saved.subtract(entity.position()));
            if (level.getWorldBorder().isWithinBounds(target)) {
                // Forces the chunks at two lower corners of the saved spot to load, so that
                // safe()'s hasChunkAt check can pass there.
                level.getChunkAt(BlockPos.containing(box.minX, box.minY, box.minZ));
                level.getChunkAt(BlockPos.containing(box.maxX, box.minY, box.maxZ));
                if (safe(entity, saved))
                    position = saved;
            }
        }
        if (position == null && entity.level() instanceof ServerLevel level) {
            BlockPos spawn = level.getSharedSpawnPos();
            level.getChunkAt(spawn);
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, spawn);
            // Tries the motion-blocking top at spawn and up to 8 blocks above it.
            for (int rise = 0; rise <= 8; rise++) {
                Vec3 center = Vec3.atBottomCenterOf(top.above(rise));
                if (safe(entity, center)) {
                    position = center;
                    break;
                }
            }
        }
        if (position != null) {
            // Connected real players are moved through the connection teleport so their client
            // takes the new position. Fake or disconnected players get setPos.
            if (entity instanceof ServerPlayer player
                    && !player.hasDisconnected() && !(player instanceof FakePlayer))
                player.connection.teleport(
                        position.x, position.y, position.z,
                        player.getYRot(), player.getXRot());
            else
                entity.setPos(position);
            // Motion and fall distance are reset so the entity does not keep falling or take fall
            // damage after the move.
            entity.setDeltaMovement(Vec3.ZERO);
            entity.resetFallDistance();
        }
    }

    private static void endPhase(Entity entity, State state, long now) {
        // Returns without doing anything when not phased, so repeated calls from clear(),
        // endLinked() and the tick are harmless.
        if (state.phaseUntil == 0)
            return;
        // Whether the phase was linked is read before the fields are cleared, because the cooldown
        // branch below depends on it.
        boolean linked = state.linkedTo != null;
        if (CharacterConfig.b("phasing.intangibility.requireSafeExit") && entity.isAlive())
            moveSafely(entity, state.safe);
        state.phaseUntil = 0;
        state.linkedTo = null;
        state.safe = null;
        PhasingNetwork.sync(entity);
        PhasingNetwork.effect(entity, PhasingNetwork.Fx.SHIFT, entity.position());
        if (entity instanceof ServerPlayer player) {
            MutationData data = MutationData.of(player);
            // The recovery tag stays while the player is still inside blocks and a safe exit is
            // required, so the next login tries again.
            if (safe(player, player.position()) || !CharacterConfig.b("phasing.intangibility.requireSafeExit"))
                data.tag.remove(RECOVERY);
            // Only ending one's own phase sets the cooldown and ends the phases this player
            // granted. A linked target leaving costs nothing.
            if (!linked) {
                data.cooldown(Ability.INTANGIBILITY_TOGGLE,
                        now + 20L * PhasingSettings.tier(data.level(Mutation.PHASING), "cooldownSeconds"));
                endLinked(player, now);
            }
            MutationNetwork.sync(player);
        }
    }

    /**
     * Drops pending invites from this caster, then ends every phase whose linkedTo is this player.
     * It iterates over a copy of the entries.
     */
    private static void endLinked(ServerPlayer player, long now) {
        INVITES.values().removeIf(invite -> invite.offer.caster == player);
        for (Map.Entry<Entity, State> entry : new ArrayList<>(STATES.entrySet()))
            if (entry.getKey() != null && entry.getValue().linkedTo == player)
                endPhase(entry.getKey(), entry.getValue(), now);
    }

    /**
     * The cooldown starts whenever Air Walk ends, whether through the toggle, a failed drain or a
     * lost unlock.
     */
    private static void endAirWalk(ServerPlayer player, State state, long now) {
        if (!state.airWalk)
            return;
        state.airWalk = false;
        MutationData.of(player).cooldown(Ability.AIR_WALK_TOGGLE,
                now + 20L * CharacterConfig.i("phasing.airWalk.cooldownSeconds"));
        PhasingNetwork.sync(player);
        MutationNetwork.sync(player);
    }

    private static void offerTouch(ServerPlayer player, State state, long now) {
        // Phase Touch needs the caster's own phase, not a linked one. inviteAt limits uses to one
        // every 30 ticks.
        if (state.phaseUntil == 0 || state.linkedTo != null) {
            MutationManager.hint(player, "Start your own Intangibility before using Phase Touch.");
            return;
        }
        if (now < state.inviteAt)
            return;
        double range = CharacterConfig.d("phasing.phaseTouch.contactRange");
        int remaining = remainingLinks(player);
        if (remaining <= 0) {
            MutationManager.hint(player, "Your Phase Touch is already at its limit.");
            return;
        }
        // Candidates are other players, or items this player owns, that are in contact, not
        // already phased and standing clear. The look filter keeps those whose box centre lies
        // within about 69.5° of the view direction (dot ≥ 0.35). The nearest come first, up to the
        // free link slots.
        List<Entity> targets = player.serverLevel().getEntities(player, player.getBoundingBox().inflate(range),
                entity -> (entity instanceof ServerPlayer
                        || entity instanceof ItemEntity item && item.getOwner() == player)
                        && contact(player, entity, range) && !phased(entity) && safe(entity, entity.position()))
                .stream().filter(entity -> entity.getBoundingBox().getCenter()
                        .subtract(player.getEyePosition()).normalize().dot(player.getLookAngle()) >= 0.35D)
                .sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(remaining).toList();
        if (targets.isEmpty()) {
            MutationManager.hint(player, "Look at a nearby player or an item you dropped.");
            return;
        }
        // The expiry is in ticks. inviteAt does not depend on the offer, so the throttle applies
        // even if no one accepts.
        Offer offer = new Offer(player, now + 20L * CharacterConfig.i("phasing.phaseTouch.inviteSeconds"));
        state.inviteAt = now + 30;
        // Players must accept through the clickable command. Items are linked at once.
        for (Entity target : targets)
            if (target instanceof ServerPlayer invited) {
                UUID token = UUID.randomUUID();
                INVITES.put(invited.getUUID(), new Invite(token, offer));
                invited.sendSystemMessage(Component
                        .literal(player.getScoreboardName() + " invited you to Phase Touch. ")
                        .append(Component.literal("[Accept]").withStyle(style -> style
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/xgene phaseaccept " + token))
                                .withUnderlined(true).withColor(ChatFormatting.AQUA))));
            } else
                link(player, target, offer, now);
        MutationManager.hint(player, "Phase Touch offered.");
    }

    /**
     * Contact requires a live, non-spectating, non-riding target that is not a sleeping player, on
     * the same level and within range (compared squared, so range 3 means 9). Passage must be
     * allowed at its position, and the ray from the eye to the box centre must hit no block
     * outline.
     */
    private static boolean contact(ServerPlayer player, Entity entity, double range) {
        if (!entity.isAlive() || entity.isSpectator() || entity.isPassenger()
                || entity instanceof ServerPlayer other && other.isSleeping()
                || player.level() != entity.level() || entity.distanceToSqr(player) > range * range
                || !allowed(player, entity, entity.blockPosition()))
            return false;
        Vec3 eye = player.getEyePosition();
        return player.level().clip(new ClipContext(eye, entity.getBoundingBox().getCenter(),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player)).getType()
                == HitResult.Type.MISS;
    }

    private static int remainingLinks(ServerPlayer player) {
        // Up to 2 links at mastery 5 or higher, otherwise 1, minus the states currently linked to
        // this player. The result can be 0 or negative.
        int maximum = MutationData.of(player).level(Mutation.PHASING) >= 5 ? 2 : 1;
        return maximum - (int) STATES.values().stream().filter(state -> player == state.linkedTo).count();
    }

    static boolean accept(ServerPlayer target, UUID token) {
        // The invite is removed as soon as the token matches, whatever the outcome, so each invite
        // can be tried only once.
        Invite invite = INVITES.get(target.getUUID());
        if (invite == null || !invite.token.equals(token))
            return false;
        INVITES.remove(target.getUUID());
        ServerPlayer caster = invite.offer.caster;
        long now = MutationManager.now(target);
        // Checks run in order: the caster is still online, the offer has not expired, the two are
        // still in contact, and link() succeeds.
        return !caster.hasDisconnected() && now < invite.offer.expires
                && contact(caster, target, CharacterConfig.d("phasing.phaseTouch.contactRange"))
                && link(caster, target, invite.offer, now);
    }

    private static boolean link(ServerPlayer caster, Entity target, Offer offer, long now) {
        State state = STATES.get(caster);
        // Everything is checked again, because time has passed since the offer. The caster must
        // still have their own unexpired phase and mastery 2, the target must be unphased and
        // clear, and a link slot must be free.
        if (state == null || state.phaseUntil <= now || state.linkedTo != null
                || !owns(caster, 2) || phased(target) || !safe(target, target.position())
                || remainingLinks(caster) <= 0)
            return false;
        // The first link of an offer checks the Phase Touch cooldown and pays the energy. A
        // failure here refuses the link without marking the offer as paid.
        if (!offer.paid) {
            MutationData data = MutationData.of(caster);
            if (now < data.readyAt(Ability.PHASE_TOUCH)
                    || !spend(caster, "phaseTouch.energyCost", now))
                return false;
            data.cooldown(Ability.PHASE_TOUCH,
                    now + 20L * CharacterConfig.i("phasing.phaseTouch.cooldownSeconds"));
            offer.paid = true;
        }
        // A linked phase never outlasts the caster's own. If the caster ends at tick 1000, now is
        // 900 and the duration is 10 s, the end is min(1000, 1100) = 1000.
        long end = Math.min(state.phaseUntil,
                now + 20L * CharacterConfig.i("phasing.phaseTouch.durationSeconds"));
        beginPhase(target, STATES.computeIfAbsent(target, State::new), end, caster);
        PhasingNetwork.effect(caster, PhasingNetwork.Fx.TOUCH, target.getBoundingBox().getCenter());
        MutationManager.award(caster, Mutation.PHASING, "phase_touch", 2);
        MutationNetwork.sync(caster);
        return true;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // phaseleave ends only a linked phase; one's own phase ends through the toggle.
        event.getDispatcher().register(Commands.literal("xgene")
                .then(Commands.literal("phaseleave").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    State state = STATES.get(player);
                    if (state == null || state.linkedTo == null) {
                        context.getSource().sendFailure(Component.literal("You are not in a shared phase."));
                        return 0;
                    }
                    endPhase(player, state, MutationManager.now(player));
                    return 1;
                })).then(Commands.literal("phaseaccept").then(Commands.argument("invite", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            boolean accepted;
                            // A token that is not a valid UUID throws IllegalArgumentException and
                            // is treated like a rejected invite.
                            try {
                                accepted = accept(player,
                                        UUID.fromString(StringArgumentType.getString(context, "invite")));
                            } catch (IllegalArgumentException exception) {
                                accepted = false;
                            }
                            if (!accepted)
                                context.getSource().sendFailure(
                                        Component.literal("That Phase Touch invitation is no longer available."));
                            return accepted ? 1 : 0;
                        }))));
    }

    /**
     * Returns the shape the entity should collide with at this block. Without the BLOCKS flag the
     * base shape is returned unchanged.
     */
    public static VoxelShape collision(Entity entity, BlockState state,
            BlockPos position, VoxelShape base) {
        if ((flags(entity) & BLOCKS) == 0)
            return base;
        boolean gateway = state.is(Blocks.END_PORTAL) || state.is(Blocks.END_GATEWAY)
                || state.is(Blocks.NETHER_PORTAL);
        // Portal blocks become full cubes, so a phasing entity is stopped at them instead of
        // entering them.
        if (gateway)
            return Shapes.block();
        // Shapes whose top is at or below the entity's feet stay solid, so it stands on the floor
        // instead of sinking. Standing at y 64.0 on a full block at y 63 gives 63 + 1 ≤ 64.00001,
        // so the block stays solid.
        if (base.isEmpty() || base.max(Direction.Axis.Y) + position.getY() <= entity.getY() + 1E-5D)
            return base;
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) || state.is(PROTECTED)
                || !entity.level().getWorldBorder().isWithinBounds(position)
                || entity.level().isOutsideBuildHeight(position) || !entity.level().hasChunkAt(position))
            return base;
        // The client lets the block through without the permission and config checks, which only
        // the server runs.
        if (entity.level().isClientSide)
            return Shapes.empty();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // For a linked entity the caster's permissions apply. An unlinked non-player has no owner
        // and keeps the base shape.
        ServerPlayer owner = owner(entity);
        if (id == null
                || CharacterConfig.strings("phasing.intangibility.protectedBlocks").contains(id.toString())
                || owner == null || !allowed(owner, entity, position))
            return base;
        return Shapes.empty();
    }

    /**
     * Returns null on the client and for unlinked entities that are not players.
     */
    private static ServerPlayer owner(Entity entity) {
        if (!(entity.level() instanceof ServerLevel))
            return null;
        State state = STATES.get(entity);
        if (state != null && state.linkedTo != null)
            return state.linkedTo;
        return entity instanceof ServerPlayer player ? player : null;
    }

    /**
     * The owner must be able to interact at the position, and a passenger that is another player
     * must be able to as well. A listener can still refuse passage by cancelling the posted
     * PhasingPassageEvent.
     */
    static boolean allowed(ServerPlayer owner, Entity passenger, BlockPos position) {
        ServerLevel level = owner.serverLevel();
        if (passenger.level() != level || !level.hasChunkAt(position)
                || !level.getWorldBorder().isWithinBounds(position)
                || !level.mayInteract(owner, position))
            return false;
        if (passenger instanceof ServerPlayer player && player != owner
                && !level.mayInteract(player, position))
            return false;
        return !NeoForge.EVENT_BUS.post(new PhasingPassageEvent(owner, passenger, position)).isCanceled();
    }

    private static void disrupt(ServerPlayer player, long now) {
        if (!phased(player)) {
            MutationManager.hint(player, "Activate Intangibility to disrupt a device.");
            return;
        }
        // The aimed block is tried first, up to the configured range. Only when it is not a valid
        // device does the search fall back to a device inside the player's box.
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle()
                .scale(CharacterConfig.d("phasing.disruption.range")));
        BlockHitResult hit = player.serverLevel().clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        BlockPos target = hit.getType() == HitResult.Type.BLOCK
                && MagneticDisruption.phaseDevice(player, hit.getBlockPos())
                        ? hit.getBlockPos()
                        : touchingDevice(player, false);
        if (target == null) {
            MutationManager.hint(player, "Touch or aim at a compatible powered device.");
            return;
        }
        // Energy is charged only after a target is found, and the cooldown only after payment.
        if (!spend(player, "disruption.energyCost", now))
            return;
        disruptDevice(player, target, CharacterConfig.i("phasing.disruption.durationSeconds"));
        MutationData.of(player).cooldown(Ability.PHASE_DISRUPTION,
                now + 20L * CharacterConfig.i("phasing.disruption.cooldownSeconds"));
        MutationManager.award(player, Mutation.PHASING, "phase_disruption", 2);
        MutationManager.hint(player, "Device disrupted.");
        MutationNetwork.sync(player);
    }

    private static BlockPos touchingDevice(ServerPlayer player, boolean powered) {
        // Scans every block position overlapping the slightly shrunk box. powered is true only for
        // passive disruption. The position is copied with immutable() because the iterator reuses
        // one mutable position.
        AABB box = player.getBoundingBox().deflate(0.01D);
        for (BlockPos position : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (MagneticDisruption.phaseDevice(player, position)
                    && (!powered || MagneticDisruption.phaseDevicePowered(player.serverLevel(), position)))
                return position.immutable();
        }
        return null;
    }

    private static void disruptDevice(ServerPlayer player, BlockPos position, int seconds) {
        // Converts the duration from seconds to ticks.
        MagneticDisruption.phaseDevice(player.serverLevel(), position, seconds * 20);
        PhasingNetwork.effect(player, PhasingNetwork.Fx.SPARK, Vec3.atCenterOf(position));
        player.serverLevel().playSound(null, position, SoundEvents.REDSTONE_TORCH_BURNOUT,
                SoundSource.BLOCKS, 0.55F, 1.25F);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Overworld game time serves as the shared clock. Invites are purged here, and the loop
        // runs over a copy because entries are removed while it runs.
        long now = event.getServer().overworld().getGameTime();
        INVITES.values().removeIf(invite -> now >= invite.offer.expires);
        for (Map.Entry<Entity, State> entry : new ArrayList<>(STATES.entrySet())) {
            Entity entity = entry.getKey();
            State state = entry.getValue();
            if (entity == null)
                continue;
            // An entity now in another dimension loses its state without the usual end steps, and
            // is then resynced.
            if (!state.dimension.equals(entity.level().dimension())) {
                STATES.remove(entity);
                PhasingNetwork.sync(entity);
                continue;
            }
            if (state.phaseUntil != 0)
                tickPhase(entity, state, now);
            if (entity instanceof ServerPlayer player && state.airWalk)
                tickAir(player, state, now);
            // A state with neither a phase nor Air Walk is dropped, which also removes states that
            // input() created without starting anything.
            if (state.phaseUntil == 0 && !state.airWalk)
                STATES.remove(entity);
        }
    }

    private static void tickPhase(Entity entity, State state, long now) {
        // For a linked entity the owner is the caster, so the caster's death, logout or lost
        // mastery also ends it.
        ServerPlayer player = owner(entity);
        boolean terminate = player == null || !player.isAlive() || player.hasDisconnected()
                || !owns(player, 1) || now >= state.phaseUntil || !entity.isAlive()
                || entity.isSpectator() || entity.isPassenger() || entity.isRemoved();
        // A linked phase also ends when the caster's own phase has ended, or when the caster is on
        // another level or beyond the link range.
        if (!terminate && state.linkedTo != null) {
            double range = CharacterConfig.d("phasing.phaseTouch.linkRange");
            State ownerState = STATES.get(player);
            terminate = ownerState == null || ownerState.phaseUntil == 0
                    || player.level() != entity.level()
                    || player.distanceToSqr(entity) > range * range;
        }
        if (terminate) {
            endPhase(entity, state, now);
            return;
        }
        // The drain applies only to a player's own phase, because for linked targets the entity is
        // not the owner. Failing to pay ends the phase.
        if (entity == player && now >= state.phasePayAt) {
            state.phasePayAt = now + 20;
            if (!MutationManager.spend(MutationData.of(player), now,
                    PhasingSettings.tier(MutationData.of(player).level(Mutation.PHASING), "drainPerSecond"), false)) {
                endPhase(entity, state, now);
                return;
            }
            MutationManager.award(player, Mutation.PHASING, "intangibility", 1);
            MutationNetwork.sync(player);
        }
        if (entity instanceof ItemEntity && state.linkedTo != null) {
            // A linked item is pulled toward a point 0.75 blocks ahead of the caster horizontally
            // and 0.4 up. Its velocity each tick is 30% of the remaining offset.
            Vec3 target = player.position().add(player.getLookAngle().multiply(1, 0, 1).scale(.75D))
                    .add(0, .4D, 0);
            entity.setDeltaMovement(target.subtract(entity.position()).scale(.3D));
        }
        boolean safe = safe(entity, entity.position());
        // The safe point moves only after more than 0.3 blocks of travel (0.09 squared), which
        // limits recovery-tag writes.
        if (safe && entity.position().distanceToSqr(state.safe) > .09D) {
            state.safe = entity.position();
            if (entity instanceof ServerPlayer owned)
                remember(owned, state.safe);
        }
        // The flag flips, and the trail effect plays, only when the entity enters or leaves
        // blocks.
        if (state.intersecting == safe) {
            state.intersecting = !safe;
            PhasingNetwork.effect(entity, PhasingNetwork.Fx.TRAIL, entity.position());
        }
        // Passive disruption needs the player's own phase, mastery 3 and the config switch.
        // passiveAt spaces triggers out by the passive cooldown.
        if (entity == player && now >= state.passiveAt && owns(player, 3)
                && CharacterConfig.b("phasing.disruption.passiveEnabled")) {
            BlockPos passive = touchingDevice(player, true);
            if (passive != null) {
                state.passiveAt = now + 20L * CharacterConfig.i("phasing.disruption.passiveCooldownSeconds");
                disruptDevice(player, passive, CharacterConfig.i("phasing.disruption.passiveDurationSeconds"));
            }
        }
    }

    private static void tickAir(ServerPlayer player, State state, long now) {
        // Air Walk ends if mastery 4 or the config switch is lost, or if the player dies,
        // spectates, rides or starts gliding.
        if (!owns(player, 4) || !CharacterConfig.b("phasing.airWalk.enabled") || !player.isAlive()
                || player.isSpectator() || player.isPassenger() || player.isFallFlying()) {
            endAirWalk(player, state, now);
            return;
        }
        if (now >= state.airPayAt) {
            state.airPayAt = now + 20;
            if (!spend(player, "airWalk.drainPerSecond", now)) {
                endAirWalk(player, state, now);
                return;
            }
            MutationManager.award(player, Mutation.PHASING, "air_walk", 1);
            MutationNetwork.sync(player);
        }
        // Fall distance is cleared while airborne in Air Walk, so landing deals no fall damage.
        // The step effect plays on ticks divisible by 7.
        if (!player.onGround() && airTravel(player)) {
            player.resetFallDistance();
            if (now % 7 == 0)
                PhasingNetwork.effect(player, PhasingNetwork.Fx.STEP, player.position());
        }
    }

    static void snapshot(ServerPlayer player, CompoundTag tag) {
        // Active abilities are appended to a comma-delimited list. An empty list is seeded with a
        // comma, so phasing alone gives ",INTANGIBILITY_TOGGLE,".
        String sustained = tag.getString("sustainedAbilities");
        if (sustained.isEmpty())
            sustained = ",";
        if (phased(player))
            sustained += Ability.INTANGIBILITY_TOGGLE.name() + ",";
        if (airWalking(player))
            sustained += Ability.AIR_WALK_TOGGLE.name() + ",";
        tag.putString("sustainedAbilities", sustained);
    }

    static boolean physical(DamageSource source) {
        // Counts only melee from mobs or players and projectile hits that have a projectile as the
        // direct entity. Anything that bypasses invulnerability or is psychic is excluded.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !PsychicProtection.psychic(source)
                && (source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)
                        || source.is(DamageTypes.PLAYER_ATTACK)
                        || source.getDirectEntity() instanceof Projectile
                                && source.is(DamageTypeTags.IS_PROJECTILE));
    }

    static boolean ignoresPhysical(ServerPlayer player) {
        return phased(player) && CharacterConfig.b("phasing.intangibility.allowPhysicalDamageAvoidance");
    }

    static boolean blocksAttack(ServerPlayer player) {
        return phased(player) && !CharacterConfig.b("phasing.intangibility.allowAttackingWhilePhased");
    }

    static double reflexChance(ServerPlayer player) {
        // Returns 0 without mastery 5, while phased, when disabled, on cooldown or short of the
        // energy cost. Otherwise it returns the configured chance.
        if (!owns(player, 5) || phased(player) || !CharacterConfig.b("phasing.phaseReflex.enabled"))
            return 0;
        MutationData data = MutationData.of(player);
        return MutationManager.now(player) >= data.readyAt(Ability.PHASE_REFLEX)
                && data.energy() >= CharacterConfig.i("phasing.phaseReflex.energyCost")
                        ? CharacterConfig.d("phasing.phaseReflex.triggerChance")
                        : 0;
    }

    static void reflex(ServerPlayer player) {
        long now = MutationManager.now(player);
        MutationData data = MutationData.of(player);
        // Charges the energy cost, starts the cooldown and plays the reflex effect.
        MutationManager.spend(data, now, CharacterConfig.i("phasing.phaseReflex.energyCost"), true);
        data.cooldown(Ability.PHASE_REFLEX,
                now + 20L * CharacterConfig.i("phasing.phaseReflex.cooldownSeconds"));
        PhasingNetwork.effect(player, PhasingNetwork.Fx.REFLEX, player.position());
        MutationNetwork.sync(player);
    }

    static boolean blocksMind(LivingEntity entity) {
        // Full mind blocking applies only while phased. Otherwise only mindDuration and
        // psychicDamage scale the effects.
        return entity instanceof ServerPlayer player && owns(player, 5) && phased(player)
                && CharacterConfig.b("phasing.telepathicResistance.enabled");
    }

    static int mindDuration(LivingEntity entity, int duration) {
        if (!(entity instanceof ServerPlayer player) || !owns(player, 5)
                || !CharacterConfig.b("phasing.telepathicResistance.enabled"))
            return duration;
        // The phased or tangible multiplier scales the duration, rounding up, and the result is
        // never below 1. For example, 100 × 0.25 = 25, while 3 × 0.1 = 0.3 rounds to 1.
        String key = phased(player) ? "phasedManipulationMultiplier" : "tangibleManipulationMultiplier";
        return Math.max(1, (int) Math
                .ceil(duration * CharacterConfig.d("phasing.telepathicResistance." + key)));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void psychicDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !owns(player, 5)
                || !CharacterConfig.b("phasing.telepathicResistance.enabled"))
            return;
        DamageSource source = event.getSource();
        // Telekinetic damage is excluded even though it counts as psychic.
        if (!PsychicProtection.psychic(source) || PsychicProtection.telekinetic(source))
            return;
        String key = phased(player) ? "maximumPsychicDamageReduction" : "tangibleDamageReduction";
        double reduction = CharacterConfig.d("phasing.telepathicResistance." + key);
        // Scales the damage by 1 − reduction; 10 damage with a reduction of 0.6 becomes 4.
        event.setAmount(event.getAmount() * (1F - (float) reduction));
    }

    private static boolean blocksInteraction(Player player) {
        return phased(player) && !CharacterConfig.b("phasing.intangibility.allowBlockInteractionWhilePhased");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        // The server checks blocksAttack. The client uses its synced flags so the attack is
        // cancelled locally too.
        if (event.getEntity() instanceof ServerPlayer player && blocksAttack(player)
                || event.getEntity().level().isClientSide && phased(event.getEntity())
                        && !CharacterConfig.b("phasing.intangibility.allowAttackingWhilePhased"))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useItem(LivingEntityUseItemEvent.Start event) {
        // The interaction handlers below all cancel at HIGHEST priority while blocksInteraction
        // holds.
        if (event.getEntity() instanceof Player player && blocksInteraction(player))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void clickedBlock(PlayerInteractEvent.RightClickBlock event) {
        if (blocksInteraction(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakAttempt(PlayerInteractEvent.LeftClickBlock event) {
        if (blocksInteraction(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakBlock(BlockEvent.BreakEvent event) {
        if (blocksInteraction(event.getPlayer()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useEntity(PlayerInteractEvent.EntityInteract event) {
        if (blocksInteraction(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useEntityPart(PlayerInteractEvent.EntityInteractSpecific event) {
        if (blocksInteraction(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useHand(PlayerInteractEvent.RightClickItem event) {
        if (blocksInteraction(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * Removes any invite addressed to this player, ends the phase (which also ends phases this
     * player granted) and Air Walk, then drops the state. The end steps run before the removal so
     * the safe exit and syncs still happen.
     */
    static void clear(ServerPlayer player) {
        INVITES.remove(player.getUUID());
        State state = STATES.get(player);
        if (state == null)
            return;
        long now = MutationManager.now(player);
        endPhase(player, state, now);
        endAirWalk(player, state, now);
        STATES.remove(player);
    }

    @SubscribeEvent
    public static void quit(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            clear(player);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
            // The recovery position is dropped on death so the respawned player is not moved on
            // the next login.
            MutationData.of(player).tag.remove(RECOVERY);
        }
    }

    @SubscribeEvent
    public static void changedWorld(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // The state is dropped without endPhase, so there is no safe-exit move and no cooldown.
        // Phases granted to others are still ended.
        STATES.remove(player);
        endLinked(player, MutationManager.now(player));
        MutationData.of(player).tag.remove(RECOVERY);
        PhasingNetwork.sync(player);
        MutationNetwork.sync(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        MutationData data = MutationData.of(player);
        // A player who logged out while stuck is moved using the saved position, but only in the
        // same dimension. The tag is cleared only once the player stands clear.
        if (!data.tag.contains(RECOVERY, Tag.TAG_COMPOUND))
            return;
        CompoundTag tag = data.tag.getCompound(RECOVERY);
        if (tag.getString("dimension").equals(player.level().dimension().location().toString()))
            moveSafely(player, new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")));
        if (safe(player, player.position()))
            data.tag.remove(RECOVERY);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent ignored) {
        // The static maps would otherwise keep entities and invites from a stopped server.
        STATES.clear();
        INVITES.clear();
    }
}
