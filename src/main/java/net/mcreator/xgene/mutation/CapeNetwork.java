/*
 * Sends three packets over a shared PayloadChannel. Open (serverbound, 15) opens the cape menu,
 * Wearing (clientbound, 16) tells clients which style a player wears, and Refresh (serverbound,
 * 17) asks for the current styles of the requester and nearby players. register must run first
 * because every send uses the static channel. sync also stores the style id in the player's
 * variables so it is saved with them.
 */
package net.mcreator.xgene.mutation;

import java.util.UUID;

import net.mcreator.xgene.mutation.client.CapeClient;
import net.mcreator.xgene.network.PayloadChannel;
import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class CapeNetwork {
    private static PayloadChannel channel;

    private record Open() {}
    /**
     * style is a CapeStyle id, or an empty string when the slot is empty. Both ends cap it at 64
     * characters.
     */
    private record Wearing(UUID player, String style) {}
    private record Refresh() {}

    private CapeNetwork() {}

    static void register(PayloadChannel registeredChannel) {
        channel = registeredChannel;
        channel.registerServerbound(Open.class, 15, (message, buffer) -> {}, buffer -> new Open(), (message, context) -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player != null) Capes.open(player);
        });
        channel.registerClientbound(Wearing.class, 16,
                (message, buffer) -> { buffer.writeUUID(message.player); buffer.writeUtf(message.style, 64); },
                buffer -> new Wearing(buffer.readUUID(), buffer.readUtf(64)),
                (message, context) -> CapeClient.wearing(message.player, message.style));
        registeredChannel.registerServerbound(Refresh.class, 17, (message, buffer) -> {}, buffer -> new Refresh(), (message, context) -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            long now = player.serverLevel().getGameTime();
            CompoundTag persisted = player.getPersistentData();
            // Ignore refresh requests arriving less than 20 ticks apart
            if (persisted.contains("xgene:cape_refresh") && now - persisted.getLong("xgene:cape_refresh") < 20L) return;
            // The time is stored before syncing, so any further request within 20 ticks is
            // dropped.
            persisted.putLong("xgene:cape_refresh", now);
            // sync(viewer, player) sends player's state to viewer. Here the requester first gets
            // its own state, then the state of each player within 64 blocks (64 squared is 4096).
            sync(player, player);
            for (ServerPlayer other : player.serverLevel().players())
                if (other != player && other.distanceToSqr(player) <= 4096D) sync(player, other);
        });
    }

    public static void open() { channel.sendToServer(new Open()); }
    /**
     * Does nothing until a channel has been registered.
     */
    public static void refresh() { if (channel != null) channel.sendToServer(new Refresh()); }

    private static Wearing state(ServerPlayer player) {
        CapeStyle style = Capes.style(Capes.inventory(player).getItem(0));
        // An empty slot or a non-cape item gives an empty style string.
        return new Wearing(player.getUUID(), style == null ? "" : style.id);
    }

    static void sync(ServerPlayer player) {
        Wearing state = state(player);
        XgeneModVariables.PlayerVariables variables = XgeneModVariables.get(player);
        CompoundTag tag = variables.serializeNBT();
        // The variables are rewritten and marked for sync only when the stored id differs, so an
        // unchanged cape triggers no variable sync.
        if (!tag.getString("xgeneCape").equals(state.style)) {
            tag.putString("xgeneCape", state.style);
            variables.deserializeNBT(tag);
            variables.markSyncDirty();
        }
        // A FakePlayer has its variables updated but is sent no packet.
        if (!(player instanceof FakePlayer)) channel.sendTrackingAndSelf(player, state);
    }

    static void sync(ServerPlayer viewer, ServerPlayer player) { channel.sendToPlayer(viewer, state(player)); }
}
