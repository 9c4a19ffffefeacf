/*
 * Decides which entities, items and blocks magnetism can act on, and pushes targets that qualify.
 * Item and block checks defer to MagneticProfiles eligibility, entity checks add xgene tags, worn
 * and carried gear and other mutations, and eligible layers caster-specific filters on top. force
 * runs eligible, then resistance, then scales and applies the velocity, so a target moves only
 * after passing both; resistance and controlPower mix entity stats with CharacterConfig values
 * under magnetism.control keys.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MagneticMaterials {
   /**
    * These constants only name tags in the xgene namespace; which items, blocks and entity types
    * belong to them comes from data packs.
    */
   public static final TagKey<Item> ITEMS = itemTag("magnetic_items");
   public static final TagKey<Item> ARMOR = itemTag("magnetic_armor");
   public static final TagKey<Item> CONDUCTIVE = itemTag("magnetic_conductive");
   public static final TagKey<Item> ADVANCED = itemTag("magnetic_advanced_items");
   public static final TagKey<Block> BLOCKS = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("xgene", "magnetic_blocks"));
   public static final TagKey<EntityType<?>> PROJECTILES = TagKey.create(
      Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "magnetic_projectiles")
   );
   /**
    * Entity types with this tag are rejected by eligible and given the full resistance of 1.0.
    */
   public static final TagKey<EntityType<?>> IMMUNE = TagKey.create(
      Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "magnetic_control_immune")
   );

   private MagneticMaterials() {
   }

   private static TagKey<Item> itemTag(String path) {
      return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("xgene", path));
   }

   public static boolean item(ItemStack stack, int level) {
      return MagneticProfiles.profile(stack, level).eligible();
   }

   /**
    * Blocks pass a fixed 1000, the upper bound of the conductiveUnlock and exoticUnlock settings,
    * instead of any caster's level.
    */
   public static boolean block(BlockState state) {
      return MagneticProfiles.profile(state, 1000).eligible();
   }

   public static boolean projectile(Projectile projectile) {
      return projectile.getType().is(PROJECTILES);
   }

   /**
    * Only a server player who is a mutant and has ORGANIC_STEEL toggled on counts; other living
    * entities never do.
    */
   public static boolean steel(LivingEntity entity) {
      return entity instanceof ServerPlayer player && MutationData.of(player).mutant() && MutationRuntime.of(player).toggled.contains(Mutation.ORGANIC_STEEL);
   }

   /**
    * Held items are not checked here: only steel, metal claws or an eligible piece in one of the
    * four armor slots.
    */
   public static boolean armored(LivingEntity entity, int level) {
      if (steel(entity)) {
         return true;
      } else if (entity instanceof ServerPlayer player && ClawPowers.metal(player)) {
         return true;
      } else {
         for(EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (item(entity.getItemBySlot(slot), level)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Dispatches on entity kind: item entities by their stack, projectiles by tag with no level
    * check, other non-living entities never, and living ones by armor first, then every stack from
    * MagneticProfiles.carried.
    */
   public static boolean metallic(Entity entity, int level) {
      if (entity instanceof ItemEntity item) {
         return item(item.getItem(), level);
      } else if (entity instanceof Projectile projectile) {
         return projectile(projectile);
      } else if (!(entity instanceof LivingEntity living)) {
         return false;
      } else if (armored(living, level)) {
         return true;
      } else if (MagneticProfiles.carried(living).stream().anyMatch(stack -> item(stack, level))) {
         return true;
      } else {
         return level >= MagneticMaterialSettings.integer("exoticUnlock") && living instanceof ServerPlayer player && ClawPowers.metal(player);
      }
   }

   public static boolean weapon(LivingEntity entity, int level) {
      return item(entity.getMainHandItem(), level) || item(entity.getOffhandItem(), level) || entity instanceof ServerPlayer player && ClawPowers.metal(player);
   }

   /**
    * Filters run from cheap to costly: self, removed, dead or spectator, the immune tag, another
    * level, then MutationEffects.eligible for living targets. With metal false the filters alone
    * decide; with metal true the entity must also be metallic at the caster's MAGNETISM level.
    */
   public static boolean eligible(ServerPlayer player, Entity entity, boolean metal) {
      if (entity == player || entity.isRemoved() || !entity.isAlive() || entity.isSpectator()) {
         return false;
      } else if (entity.getType().is(IMMUNE)) {
         return false;
      } else if (entity.level() != player.level()) {
         return false;
      } else {
         if (entity instanceof LivingEntity living && !MutationEffects.eligible(player, living)) {
            return false;
         }

         return !metal ? true : metallic(entity, MutationData.of(player).level(Mutation.MAGNETISM));
      }
   }

   /**
    * Gives 0 to 1, which force uses to weaken a push or block it outright.
    */
   public static double resistance(ServerPlayer player, Entity entity) {
      if (entity.getType().is(IMMUNE) || entity.isInvulnerable()) {
         return 1.0;
      } else {
         double value = 0.0;
         if (entity instanceof LivingEntity living) {
            value += living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) * CharacterConfig.d("magnetism.control.knockbackWeight");
            // Living entities that cannot change dimensions, as vanilla bosses report, are raised
            // to at least bossResistance.
            if (!living.canChangeDimensions(living.level(), living.level())) {
               value = Math.max(value, CharacterConfig.d("magnetism.control.bossResistance"));
            }

            if (entity instanceof ServerPlayer target) {
               MutationData targetData = MutationData.of(target);
               Mutation strength = TieredPowers.strength(targetData);
               double strengthMultiplier = strength == null ? 1.0 : TieredPowers.multiplier(strength, targetData.level(strength));
               // Strength above 1 plus 0.05 per STRENGTH rank, weighted and divided by 1 plus 0.12
               // per caster MAGNETISM level. Example: multiplier 1.5 and rank 4 give 0.7; at
               // caster level 10 the divisor is 2.2, giving about 0.32 times strengthWeight.
               value += (Math.max(0.0, strengthMultiplier - 1.0) + CharacterData.of(target).rank(CharacterData.Stat.STRENGTH) * 0.05)
                  * CharacterConfig.d("magnetism.control.strengthWeight")
                  / (1.0 + MutationData.of(player).level(Mutation.MAGNETISM) * 0.12);
               if (MutationRuntime.of(target).toggled.contains(Mutation.DIAMOND_SKIN)) {
                  value += 0.25;
               }

               // A target running its own field with control power at least the caster's ends at
               // 0.9 or more, applied after the diamond-skin bonus.
               if (MagneticField.active(target) && controlPower(target, Mutation.MAGNETISM) >= controlPower(player, Mutation.MAGNETISM)) {
                  value = Math.max(value, 0.9);
               }
            }
         }

         if (entity instanceof LivingEntity living) {
            double stableMass = 0.0;
            double efficiency = 0.0;

            for(ItemStack stack : MagneticProfiles.carried(living)) {
               MagneticProfiles.Profile profile = MagneticProfiles.profile(stack, MutationData.of(player).level(Mutation.MAGNETISM));
               if (profile.eligible()) {
                  // Each eligible stack adds at most 1: its mass times up to 16 items, capped at
                  // 4, then quartered. Example: 64 items of mass 1.0 count as 16, capped to 4,
                  // adding 1.0.
                  stableMass += Math.min(4.0, profile.mass() * Math.min(16, stack.getCount())) / 4.0;
                  efficiency = Math.max(efficiency, profile.efficiency());
               }
            }

            // Less carried metal means more resistance: none adds 0.1, stableMass of 4 or more
            // adds nothing, and any metal also adds 1 minus the best efficiency found.
            value += Math.max(0.0, 4.0 - stableMass) * 0.025;
            if (stableMass > 0.0) {
               value += 1.0 - efficiency;
            }
         }

         // Bodies whose width times height exceeds 1.8 resist more; a 0.6 by 1.8 player is 1.08
         // and adds nothing. Speed adds up to 0.2, then the sum is clamped to 0..1.
         value += Math.max(0.0, entity.getBbWidth() * entity.getBbHeight() - 1.8) * 0.08;
         value += Math.min(0.2, entity.getDeltaMovement().length() * 0.12);
         return Math.max(0.0, Math.min(1.0, value));
      }
   }

   /**
    * Compared between two magnetism users: level plus the square root of stored energy, so energy
    * 100 adds 10 times contestEnergyWeight.
    */
   public static double controlPower(ServerPlayer player, Mutation source) {
      return MutationData.of(player).level(source) + Math.sqrt((double)MutationData.of(player).energy())
         * CharacterConfig.d("magnetism.control.contestEnergyWeight");
   }

   /**
    * Requires the target to be metallic; forceBiological drops only that test and keeps every
    * other filter.
    */
   public static boolean force(ServerPlayer player, Entity entity, Vec3 velocity) {
      return force(player, entity, velocity, true);
   }

   static boolean forceBiological(ServerPlayer player, Entity entity, Vec3 velocity) {
      return force(player, entity, velocity, false);
   }

   private static boolean force(ServerPlayer player, Entity entity, Vec3 velocity, boolean metal) {
      if (!eligible(player, entity, metal)) {
         return false;
      } else {
         double resistance = resistance(player, entity);
         if (resistance >= CharacterConfig.d("magnetism.control.resistThreshold")) {
            return false;
         } else {
            // Levels above 5 add 0.4 percent each, for at most 95 levels. Example: level 30 and
            // resistance 0.2 scale the velocity by 0.8 times 1.1, or 0.88.
            Vec3 scaled = velocity.scale(
               (1.0 - resistance)
                  * (1.0 + Math.min(95, Math.max(0, MutationData.of(player).level(Mutation.MAGNETISM) - 5)) * 0.004)
            );
            double limit = CharacterConfig.d("magnetism.control.maxForce");
            if (scaled.length() > limit) {
               scaled = scaled.normalize().scale(limit);
            }

            // Keeps 35 percent of the current motion and adds the push; hurtMarked makes the
            // server send the new velocity to tracking clients.
            entity.setDeltaMovement(entity.getDeltaMovement().scale(0.35).add(scaled));
            entity.hurtMarked = true;
            if (entity instanceof ServerPlayer target) {
               // Players move themselves on their own client, so they receive the motion packet
               // directly, and movementExcludedUntil is set 12 ticks past MutationManager.now.
               target.connection.send(new ClientboundSetEntityMotionPacket(target));
               MutationRuntime.of(target).movementExcludedUntil = MutationManager.now(target) + 12L;
            }

            return true;
         }
      }
   }
}
