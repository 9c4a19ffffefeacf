/*
 * Runs magnetic sensing for server players in two parts. A one-off pulse reports nearby living
 * entities, each with an arrival delay and a kind. A per-tick metal sense ray-scans blocks a
 * little at a time and, at a throttled rate, sends the visible metallic or emitting entities, the
 * remembered blocks and the incoming projectiles. Per-player scan state sits in a weakly keyed map
 * and can also be dropped through the clear methods. tick expects a rising game time; block checks
 * are budgeted per tick and sends happen at most once every 20 ticks.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class MagneticSense {

  private static final Map<ServerPlayer, Scan> SCANS = new WeakHashMap<>();

  /**
   * blocks maps each position to its expiry tick in insertion order, so eviction removes the
   * oldest; ray is a running counter and nextSend is the earliest tick for the next update.
   */
  private static final class Scan {
    final Map<BlockPos, Long> blocks = new LinkedHashMap<>();
    Vec3 origin;
    int ray;
    long nextSend;
  }

  private MagneticSense() {
  }

  static void clear(ServerPlayer player) {
    SCANS.remove(player);
  }

  static void clear() {
    SCANS.clear();
  }

  /**
   * Sensing shows by default; only an explicit false under magneticSense hides it.
   */
  static boolean shown(MutationData data) {
    return !data.tag.contains("magneticSense") || data.tag.getBoolean("magneticSense");
  }

  /**
   * Range is at least 1. The scan is sent to last 20 ticks plus the configured ticks, and the
   * return value is the number of contacts reported.
   */
  static int pulse(ServerPlayer player) {
    Ability ability = Ability.MAG_SENSING_PULSE;

    double range = Math.max(
        1.0D,
        MagneticSettings.range(ability));

    Vec3 center = player.getBoundingBox().getCenter();

    List<MagneticNetwork.Contact> contacts = contacts(
        player,
        center,
        range,
        MutationData.of(player).level(Mutation.MAGNETISM));

    MagneticNetwork.effect(
        player,
        MagneticNetwork.Kind.SCAN_PULSE,
        center,
        center,
        range,
        20,
        -1,
        0);

    MagneticNetwork.scan(
        player,
        contacts,
        20 + MagneticSettings.ticks(ability));

    return contacts.size();
  }

  static List<MagneticNetwork.Contact> contacts(
      ServerPlayer player,
      Vec3 center,
      double range,
      int level) {
    // Distance is measured centre to centre against the squared range; the nearest 32 are kept.
    return player.serverLevel().getEntitiesOfClass(
        LivingEntity.class,
        player.getBoundingBox().inflate(range),
        entity -> entity != player
            && entity.isAlive()
            && !entity.isSpectator()
            && !(entity instanceof ArmorStand)
            && center.distanceToSqr(entity.getBoundingBox().getCenter())
                <= range * range)

        .stream()
        .sorted(Comparator.comparingDouble(
            entity -> center.distanceToSqr(entity.getBoundingBox().getCenter())))
        .limit(MagneticNetwork.MAX_SCAN_CONTACTS)

        .map(entity -> {
          // The delay grows linearly from 0 to 20 ticks across the range. For example, an entity 5
          // blocks away with range 10 gets ceil(10) = 10.
          int delay = (int) Math.ceil(
              center.distanceTo(entity.getBoundingBox().getCenter())
                  / range * MagneticNetwork.SCAN_TRAVEL_TICKS);

          // Kind 3 is an iron golem or a player with an active field, 2 is an armored or armed
          // entity, and 1 is anything else.
          int kind = 1;
          if (entity instanceof IronGolem
              || (entity instanceof ServerPlayer target
                  && MagneticField.active(target))) {
            kind = 3;
          } else if (MagneticMaterials.armored(entity, level)
              || MagneticMaterials.weapon(entity, level)) {
            kind = 2;
          }

          return new MagneticNetwork.Contact(
              entity.getId(),
              delay,
              kind);
        })

        .toList();
  }

  static void tick(ServerPlayer player, long gameTime) {
    MutationData data = MutationData.of(player);

    if (!Ability.MAG_METAL_SENSE.available(
        data,
        Mutation.MAGNETISM)
        || !shown(data)) {
      // A single empty update is sent only when state existed, so the client is cleared once
      // rather than on every tick.
      if (SCANS.remove(player) != null) {
        MagneticNetwork.sense(
            player,
            List.of(),
            List.of(),
            List.of());
      }
      return;
    }

    Scan scan = SCANS.computeIfAbsent(
        player,
        ignored -> new Scan());

    // Moving more than 4 blocks from the origin (16 when squared) restarts the scan and forgets
    // every remembered block.
    if (scan.origin == null
        || scan.origin.distanceToSqr(player.position()) > 16.0D) {
      scan.origin = player.position();
      scan.blocks.clear();
      scan.ray = 0;
    }

    double sense = MagneticSettings.senseRange(
        data.level(Mutation.MAGNETISM));

    boolean perception = Ability.MAG_EM_PERCEPTION.available(
        data,
        Mutation.MAGNETISM);

    // Entities are gathered over the larger of the sense range and the perception radius, but
    // blocks only within the sense range.
    double range = Math.max(
        sense,
        perception
            ? MagneticSettings.radius(Ability.MAG_EM_PERCEPTION)
            : 0.0D);

    int checks = 0;
    int attempts = 0;
    int perTick = CharacterConfig.i(
        "magnetism.sense.blockChecksPerTick");

    // Rays are spread around the player by a golden-angle spiral over 128 directions
    while (checks < perTick && attempts++ < perTick) {
      int ray = scan.ray++ % 128;
      double angle = ray * 2.399963D;
      // The vertical component cycles from -0.4 to 0.4 in steps of 0.1 as ray % 9 goes from 0 to
      // 8.
      double y = (ray % 9 - 4) * 0.1D;

      Vec3 direction = new Vec3(
          Math.cos(angle),
          y,
          Math.sin(angle)).normalize();

      // Each ray steps 0.75 from the eye and stops at an unloaded chunk or after an occluding
      // block. An occluding metal block is still recorded, but nothing behind it is.
      for (double distance = 0.75D;
          distance <= sense && checks < perTick;
          distance += 0.75D) {
        BlockPos position = BlockPos.containing(
            player.getEyePosition().add(direction.scale(distance)));

        if (!player.serverLevel().hasChunkAt(position)) {
          break;
        }

        BlockState state = player.level().getBlockState(position);
        checks++;

        if (MagneticMaterials.block(state)) {
          // Each sighting sets expiry 60 ticks ahead. Putting an existing key keeps its original
          // insertion position, so eviction order follows first sighting.
          scan.blocks.put(
              position.immutable(),
              gameTime + 60L);

          while (scan.blocks.size()
              > CharacterConfig.i("magnetism.sense.maxBlocks")) {
            scan.blocks.remove(scan.blocks.keySet().iterator().next());
          }
        }

        if (state.canOcclude()) {
          break;
        }
      }
    }

    // Expired blocks are pruned on every tick, including ticks that send nothing.
    scan.blocks.values().removeIf(expires -> expires <= gameTime);
    if (gameTime < scan.nextSend) {
      return;
    }

    scan.nextSend = gameTime + 20L;

    List<Entity> nearby = player.serverLevel().getEntities(
        player,
        player.getBoundingBox().inflate(range),
        entity -> entity.isAlive()
            && !entity.isSpectator()
            && entity.distanceToSqr(player) <= range * range)

        .stream()
        .sorted(Comparator.comparingDouble(player::distanceToSqr))
        .limit(256)
        .toList();

    List<Integer> entities = new ArrayList<>();
    List<Integer> projectiles = new ArrayList<>();

    for (Entity entity : nearby) {
      // Metal counts only within the sense range, even when perception widens the entity search.
      boolean metal = entity.distanceToSqr(player) <= sense * sense
          && MagneticMaterials.metallic(
              entity,
              data.level(Mutation.MAGNETISM));

      // Emitters are players within the perception radius with an active field or sustained
      // energy, or with electrokinesis selected and activity in the last 30 ticks.
      boolean emitter = perception
          && entity.distanceToSqr(player)
              <= Math.pow(MagneticSettings.radius(Ability.MAG_EM_PERCEPTION), 2.0D)
          && entity instanceof ServerPlayer source
          && (MagneticField.active(source)
              || EnergyPowers.sustained(source)
              || MutationData.of(source).selected() == Mutation.ELECTROKINESIS
                  && gameTime - MutationRuntime.of(source).lastActivity < 30L);

      if ((metal || emitter)
          && player.hasLineOfSight(entity)
          && entities.size() < CharacterConfig.i("magnetism.sense.maxEntities")) {
        entities.add(entity.getId());
      }

      // A projectile is reported when it is not the player's own and is magnetic. It must also be
      // moving toward the eye (positive dot product) and lie outside the forward view (look dot
      // direction below 0.25). At most 16 are sent.
      if (perception
          && entity.distanceToSqr(player)
              <= Math.pow(MagneticSettings.radius(Ability.MAG_EM_PERCEPTION), 2.0D)
          && entity instanceof Projectile projectile
          && projectile.getOwner() != player
          && MagneticMaterials.projectile(projectile)
          && projectile.getDeltaMovement().dot(
              player.getEyePosition().subtract(projectile.position())) > 0.0D
          && player.getLookAngle().dot(
              projectile.position().subtract(player.getEyePosition())
                  .normalize()) < 0.25D
          && projectiles.size() < 16) {
        projectiles.add(projectile.getId());
      }
    }

    // Blocks are sent as a fresh list of the positions still remembered.
    MagneticNetwork.sense(
        player,
        entities,
        new ArrayList<>(scan.blocks.keySet()),
        projectiles);
  }
}
