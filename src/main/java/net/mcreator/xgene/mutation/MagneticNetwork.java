/*
 * Sends magnetism visuals and sensing results from server to client over one versioned payload
 * channel. register builds the channel and binds three clientbound messages, Effect, Sense and
 * Scan, each with an encoder, a decoder that mirrors it field for field, and a MagneticClient
 * handler. The effect, sense and scan senders build those records from a server player and do
 * nothing while the channel is null, so register must run first or every send is dropped.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.xgene.mutation.client.MagneticClient;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class MagneticNetwork {
   public static final int SCAN_TRAVEL_TICKS = 20;
   /**
    * Equals the literal 32 the Scan decoder enforces; longer contact lists make the client reject
    * the packet.
    */
   static final int MAX_SCAN_CONTACTS = 32;
   private static PayloadChannel channel;

   private MagneticNetwork() {
   }

   static void register() {
      // The version string, the message ids 0 to 2 and the field order below together define the
      // wire format both sides must share.
      channel = new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "magnetism"), "5");
      channel.registerClientbound(
         MagneticNetwork.Effect.class,
         0,
         (message, buffer) -> {
            // Must match the decoder's order exactly; caster and target go out as fixed ints,
            // while ticks, age and detail are varints.
            buffer.writeInt(message.id);
            buffer.writeUUID(message.owner);
            buffer.writeInt(message.caster);
            buffer.writeInt(message.target);
            buffer.writeResourceLocation(message.dimension.location());
            buffer.writeEnum(message.kind);
            point(buffer, message.start);
            point(buffer, message.end);
            buffer.writeFloat(message.radius);
            buffer.writeVarInt(message.ticks);
            buffer.writeVarInt(message.age);
            buffer.writeVarInt(message.detail);
            buffer.writeInt(message.color);
         },
         buffer -> new MagneticNetwork.Effect(
            buffer.readInt(),
            buffer.readUUID(),
            buffer.readInt(),
            buffer.readInt(),
            ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
            buffer.readEnum(MagneticNetwork.Kind.class),
            point(buffer),
            point(buffer),
            buffer.readFloat(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readInt()
         ),
         (message, context) -> MagneticClient.effect(message)
      );
      channel.registerClientbound(
         MagneticNetwork.Sense.class,
         1,
         (message, buffer) -> {
            buffer.writeResourceLocation(message.dimension.location());
            // The decoder refuses more than 128 entries in either int list or more than 96
            // positions, so senders have to stay within those sizes.
            buffer.writeCollection(message.entities, (target, item) -> target.writeInt(item));
            buffer.writeCollection(message.blocks, (target, item) -> target.writeBlockPos(item));
            buffer.writeCollection(message.threats, (target, item) -> target.writeInt(item));
            buffer.writeVarInt(message.ticks);
         },
         buffer -> new MagneticNetwork.Sense(
            ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
            integers(buffer),
            positions(buffer),
            integers(buffer),
            buffer.readVarInt()
         ),
         (message, context) -> MagneticClient.sense(message)
      );
      channel.registerClientbound(
         MagneticNetwork.Scan.class,
         2,
         (message, buffer) -> {
            buffer.writeResourceLocation(message.dimension.location());
            buffer.writeInt(message.colour);
            buffer.writeVarInt(message.duration);
            buffer.writeCollection(
               message.contacts,
               (target, item) -> {
                  // arrival and strength are written as single bytes and read unsigned, so only 0
                  // to 255 survive; 300 would arrive as 44.
                  target.writeVarInt(item.entity);
                  target.writeByte(item.arrival);
                  target.writeByte(item.strength);
               }
            );
         },
         buffer -> {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation());
            int colour = buffer.readInt();
            int duration = buffer.readVarInt();
            int count = buffer.readVarInt();
            // The count is checked before the list is allocated, so a bad count never sizes an
            // array.
            if (count < 0 || count > MAX_SCAN_CONTACTS) {
               throw new IllegalArgumentException("Too many magnetic scan contacts");
            } else {
               List<MagneticNetwork.Contact> contacts = new ArrayList<>(count);

               for(int index = 0; index < count; ++index) {
                  contacts.add(new MagneticNetwork.Contact(buffer.readVarInt(), buffer.readUnsignedByte(), buffer.readUnsignedByte()));
               }

               return new MagneticNetwork.Scan(dimension, colour, duration, contacts);
            }
         },
         (message, context) -> MagneticClient.scan(message)
      );
   }

   private static List<Integer> integers(FriendlyByteBuf buffer) {
      int count = buffer.readVarInt();
      // Serves both the entities and threats lists of Sense.
      if (count >= 0 && count <= 128) {
         List<Integer> values = new ArrayList<>();

         for(int index = 0; index < count; ++index) {
            values.add(buffer.readInt());
         }

         return values;
      } else {
         throw new IllegalArgumentException("Magnetic sense list too large");
      }
   }

   private static List<BlockPos> positions(FriendlyByteBuf buffer) {
      int count = buffer.readVarInt();
      if (count >= 0 && count <= 96) {
         List<BlockPos> values = new ArrayList<>();

         for(int index = 0; index < count; ++index) {
            values.add(buffer.readBlockPos());
         }

         return values;
      } else {
         throw new IllegalArgumentException("Magnetic block list too large");
      }
   }

   /**
    * The reading overload below consumes the three doubles in the same x, y, z order.
    */
   private static void point(FriendlyByteBuf buffer, Vec3 point) {
      buffer.writeDouble(point.x);
      buffer.writeDouble(point.y);
      buffer.writeDouble(point.z);
   }

   private static Vec3 point(FriendlyByteBuf buffer) {
      return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
   }

   static void effect(ServerPlayer player, MagneticNetwork.Kind kind, Vec3 start, Vec3 end, double radius, int ticks, int target, int detail) {
      // Each player gets one id per kind. Example: entity 7 with RAILGUN, ordinal 12, gives 7
      // times 32 plus 12, or 236. Ids stay distinct only while Kind has at most 32 constants.
      effect(player, player.getId() * 32 + kind.ordinal(), kind, start, end, radius, ticks, 0, target, detail);
   }

   /**
    * Negative ticks and age become 0, radius is narrowed to float and the colour comes from
    * EnergyColour for this player.
    */
   static void effect(ServerPlayer player, int id, MagneticNetwork.Kind kind, Vec3 start, Vec3 end, double radius, int ticks, int age, int target, int detail) {
      if (channel != null) {
         MagneticNetwork.Effect message = new MagneticNetwork.Effect(
            id,
            player.getUUID(),
            player.getId(),
            target,
            player.level().dimension(),
            kind,
            start,
            end,
            (float)radius,
            Math.max(0, ticks),
            Math.max(0, age),
            detail,
            EnergyColour.of(player)
         );
         // Reaches players near the start point within radius plus 80, capped at 128: radius 10
         // reaches 90, radius 60 reaches 128.
         channel.sendNear(start.x, start.y, start.z, Math.min(128.0, radius + 80.0), player.level().dimension(), message);
      }
   }

   static void sense(ServerPlayer player, List<Integer> entities, List<BlockPos> blocks, List<Integer> threats) {
      // Fake players have no real client connection, so these direct sends skip them; effect
      // broadcasts do not check this.
      if (channel != null && !(player instanceof FakePlayer)) {
         channel.sendToPlayer(player, new MagneticNetwork.Sense(player.level().dimension(), entities, blocks, threats, 40));
      }
   }

   static void scan(ServerPlayer player, List<MagneticNetwork.Contact> contacts, int duration) {
      if (channel != null && !(player instanceof FakePlayer)) {
         channel.sendToPlayer(player, new MagneticNetwork.Scan(player.level().dimension(), EnergyColour.of(player), duration, contacts));
      }
   }

   /**
    * Sent by ordinal through writeEnum and used in effect ids, so reordering or inserting
    * constants changes both the wire format and those ids.
    */
   public static enum Kind {
      FIELD,
      PARRY,
      ORBIT,
      TETHER,
      SNARE,
      CONSTRUCT,
      EMP,
      AEGIS,
      DOMINION,
      CIRCULATION,
      MAELSTROM,
      CATACLYSM,
      RAILGUN,
      EXTRACTION,
      BIOLOGICAL,
      COMPRESSION,
      ARSENAL,
      SCAN_PULSE;
   }

   /**
    * entity holds an entity id; arrival and strength must fit in 0..255 to survive encoding.
    */
   public record Contact(int entity, int arrival, int strength) {
   }

   public record Effect(
      int id,
      UUID owner,
      int caster,
      int target,
      ResourceKey<Level> dimension,
      MagneticNetwork.Kind kind,
      Vec3 start,
      Vec3 end,
      float radius,
      int ticks,
      int age,
      int detail,
      int color
   ) {
   }

   public record Scan(ResourceKey<Level> dimension, int colour, int duration, List<MagneticNetwork.Contact> contacts) {
   }

   public record Sense(ResourceKey<Level> dimension, List<Integer> entities, List<BlockPos> blocks, List<Integer> threats, int ticks) {
   }
}
