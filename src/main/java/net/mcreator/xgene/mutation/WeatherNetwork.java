/*
 * Defines the weather mod's network traffic and sends it over one payload channel. There are two
 * server-to-client views (zones and one-shot effects), a client-to-server eye-style request, and a
 * server-to-client eye-style broadcast. register() must run before anything is sent, because every
 * sender checks the shared channel for null and silently drops its message until it is set. Server
 * code builds each view from the caster's UUID, entity id, dimension and EnergyColour, then sends
 * it to players near a point. On the client, WeatherClient or WeatherEyeClient handles each
 * message.
 */
package net.mcreator.xgene.mutation;

import java.util.UUID;

import net.mcreator.xgene.mutation.client.WeatherClient;
import net.mcreator.xgene.mutation.client.WeatherEyeClient;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class WeatherNetwork {

    /**
     * Null until register() runs; every send method reads this one static field.
     */
    private static PayloadChannel channel;

    public enum FxKind {
        WIND, BLADE, LIGHTNING, COLD, FLOOD, CLEAR, HEAT, SHIELD, FLIGHT
    }

    /**
     * Carries the caster both as a UUID (owner) and as an entity id (caster); both server builders
     * clamp ticks to zero or more before sending.
     */
    public record ZoneView(int id, UUID owner, int caster, ResourceKey<Level> dimension, WeatherZones.Kind kind, Vec3 center, Vec3 direction, float radius, int ticks, int color) {
    }

    public record Fx(UUID owner, int caster, ResourceKey<Level> dimension, FxKind kind, Vec3 start, Vec3 end, int ticks, int color) {
    }

    /**
     * Only ever travels client to server, which is why it stays private along with its handler.
     */
    private record EyeInput(WeatherEyeSettings.Style style) {
    }

    private record EyeLook(UUID player, WeatherEyeSettings.Style style) {
    }

    private WeatherNetwork() {
    }

    static void register() {
        // Each encoder writes its fields in exactly the order its decoder reads them back, because
        // the buffer has no field names; reordering one side alone corrupts every later field.
        channel = new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "weather"), "3");
        channel.registerClientbound(ZoneView.class,
                0,
                (message, buffer) -> {
                    buffer.writeVarInt(message.id);
                    buffer.writeUUID(message.owner);
                    buffer.writeVarInt(message.caster);
                    // The dimension goes out as its ResourceLocation and the reader rebuilds it as
                    // a dimension ResourceKey.
                    buffer.writeResourceLocation(message.dimension.location());
                    // writeEnum sends the constant's ordinal, so reordering the constants of
                    // WeatherZones.Kind or FxKind changes what clients decode.
                    buffer.writeEnum(message.kind);
                    point(buffer, message.center);
                    // direction uses the same three-double layout as center, 24 bytes per vector.
                    point(buffer, message.direction);
                    buffer.writeFloat(message.radius);
                    buffer.writeVarInt(message.ticks);
                    buffer.writeInt(message.color);
                },
                buffer -> new ZoneView(buffer.readVarInt(),
                        buffer.readUUID(),
                        buffer.readVarInt(),
                        ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
                        buffer.readEnum(WeatherZones.Kind.class),
                        point(buffer),
                        point(buffer),
                        buffer.readFloat(),
                        buffer.readVarInt(),
                        buffer.readInt()),
                (message, context) -> WeatherClient.zone(message));
        channel.registerClientbound(Fx.class,
                1,
                (message, buffer) -> {
                    buffer.writeUUID(message.owner);
                    buffer.writeVarInt(message.caster);
                    buffer.writeResourceLocation(message.dimension.location());
                    buffer.writeEnum(message.kind);
                    point(buffer, message.start);
                    point(buffer, message.end);
                    buffer.writeVarInt(message.ticks);
                    buffer.writeInt(message.color);
                },
                buffer -> new Fx(buffer.readUUID(),
                        buffer.readVarInt(),
                        ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
                        buffer.readEnum(FxKind.class),
                        point(buffer),
                        point(buffer),
                        buffer.readVarInt(),
                        buffer.readInt()),
                (message, context) -> WeatherClient.fx(message));
        channel.registerServerbound(EyeInput.class,
                2,
                (message, buffer) -> style(buffer, message.style),
                buffer -> new EyeInput(style(buffer)),
                (message, context) -> {
                    // The handler returns before touching any data when no player is attached to
                    // the context.
                    ServerPlayer player = (ServerPlayer) context.player();
                    if (player == null) {
                        return;
                    }
                    long now = MutationManager.now(player);
                    CompoundTag data = MutationData.of(player).tag;
                    // Rate-limit style updates to one per second
                    if (now < data.getLong("eyeStyleAt")) {
                        return;
                    }
                    // For example, an accepted update at now = 100 stores 120, so requests from
                    // 101 to 119 are dropped and the one at 120 is applied.
                    data.putLong("eyeStyleAt", now + 20L);
                    // The style has already passed through WeatherEyeSettings.clean in the
                    // decoder, so only cleaned values reach update.
                    WeatherEyeSettings.update(player, message.style);
                });
        channel.registerClientbound(EyeLook.class,
                3,
                (message, buffer) -> {
                    buffer.writeUUID(message.player);
                    style(buffer, message.style);
                },
                buffer -> new EyeLook(buffer.readUUID(), style(buffer)),
                (message, context) -> WeatherEyeClient.accept(message.player, message.style));
    }

    /**
     * Client side: before register() runs, this does nothing at all.
     */
    public static void sendEyeStyle(WeatherEyeSettings.Style style) {
        if (channel != null) {
            channel.sendToServer(new EyeInput(style));
        }
    }

    /**
     * Skips fake players as the subject, then sends the player's own style to them and to everyone
     * the channel counts as tracking them.
     */
    static void eyeStyle(ServerPlayer player, WeatherEyeSettings.Style style) {
        if (player instanceof FakePlayer) {
            return;
        }

        if (channel != null) {
            channel.sendTrackingAndSelf(player, new EyeLook(player.getUUID(), style));
        }
    }

    /**
     * Sends one watched player's style to a single recipient; only the recipient is checked for
     * being a fake player.
     */
    static void eyeStyleTo(ServerPlayer recipient, ServerPlayer watched, WeatherEyeSettings.Style style) {
        if (recipient instanceof FakePlayer) {
            return;
        }

        if (channel != null) {
            channel.sendToPlayer(recipient, new EyeLook(watched.getUUID(), style));
        }
    }

    /**
     * Writes four floats in the order the reader below passes to the Style constructor.
     */
    private static void style(FriendlyByteBuf buffer, WeatherEyeSettings.Style style) {
        buffer.writeFloat(style.verticalOffset());
        buffer.writeFloat(style.width());
        buffer.writeFloat(style.height());
        buffer.writeFloat(style.spacing());
    }

    /**
     * Both the client-bound EyeLook and the server-bound EyeInput decode through here, so clean()
     * runs on every received style.
     */
    private static WeatherEyeSettings.Style style(FriendlyByteBuf buffer) {
        return WeatherEyeSettings.clean(new WeatherEyeSettings.Style(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));
    }

    private static void point(FriendlyByteBuf buffer, Vec3 value) {
        buffer.writeDouble(value.x);
        buffer.writeDouble(value.y);
        buffer.writeDouble(value.z);
    }

    private static Vec3 point(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * If zone.owner yields no player, nothing is sent. The send radius is the zone radius plus 72,
     * so a zone of radius 8 reaches 80 around its center.
     */
    static void zone(WeatherZones.Zone zone, int ticks) {
        if (channel == null) {
            return;
        }

        ServerPlayer caster = zone.owner.get();
        if (caster == null) {
            return;
        }

        ZoneView view = new ZoneView(zone.id,
                caster.getUUID(),
                caster.getId(),
                zone.level.dimension(),
                zone.kind,
                zone.center,
                zone.direction,
                (float) zone.radius,
                Math.max(0, ticks),
                EnergyColour.of(caster));
        channel.sendNear(zone.center.x, zone.center.y, zone.center.z, zone.radius + 72.0D, zone.level.dimension(), view);
    }

    /**
     * Builds the same view as zone() without a Zone object, taking the dimension from where the
     * caster is now.
     */
    static void speedZone(int id, ServerPlayer caster, WeatherZones.Kind kind, Vec3 center, Vec3 direction, double radius, int ticks) {
        if (channel == null) {
            return;
        }

        ZoneView view = new ZoneView(id,
                caster.getUUID(),
                caster.getId(),
                caster.level().dimension(),
                kind,
                center,
                direction,
                (float) radius,
                Math.max(0, ticks),
                EnergyColour.of(caster));
        channel.sendNear(center.x, center.y, center.z, radius + 72.0D, caster.level().dimension(), view);
    }

    /**
     * Unlike the zone views, ticks are not clamped here, and the send radius is a fixed 96 around
     * start rather than end.
     */
    static void effect(ServerPlayer caster, FxKind kind, Vec3 start, Vec3 end, int ticks) {
        if (channel == null) {
            return;
        }

        Fx effect = new Fx(caster.getUUID(), caster.getId(), caster.level().dimension(), kind, start, end, ticks, EnergyColour.of(caster));
        channel.sendNear(start.x, start.y, start.z, 96.0D, caster.level().dimension(), effect);
    }
}
