/*
 * Defines the two packets of the Vibranium shield channel: an empty client-to-server request to
 * throw and a server-to-client notice carrying the owner's UUID and the returned stack. register()
 * must run before either send method, because it creates the channel that both use; back() returns
 * early when the channel is missing. Incoming throw requests are passed to
 * VibraniumShield.throwShield on the server, and return notices go to VibraniumClient.back on each
 * receiving client.
 */
package net.mcreator.xgene.mutation;

import java.util.UUID;

import net.mcreator.xgene.mutation.client.VibraniumClient;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Network channel for throwing the Vibranium shield and announcing its return to clients.
 */
public final class ShieldNetwork {
    /**
     * Carries no data, so both its encoder and decoder are empty.
     */
    private record Throw() {}

    private record Back(UUID owner, ItemStack stack) {}

    private static PayloadChannel channel;

    private ShieldNetwork() {}

    static void register() {
        // Packet ids 0 and 1 below must stay distinct within this channel, whose protocol version
        // is "1".
        channel = new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "shield"), "1");
        channel.registerServerbound(Throw.class, 0, (packet, buffer) -> {}, buffer -> new Throw(),
            (packet, context) -> {
                // The null check skips the throw when the context supplies no player.
                ServerPlayer player = (ServerPlayer) context.player();
                if (player != null) VibraniumShield.throwShield(player);
            });
        channel.registerClientbound(Back.class, 1,
                (packet, buffer) -> {
                    buffer.writeUUID(packet.owner);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, packet.stack);
                },
                buffer -> new Back(buffer.readUUID(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)),
                (packet, context) -> VibraniumClient.back(packet.owner, packet.stack));
    }

    /** Client to server: asks to throw the shield. */
    public static void throwShield() {
        channel.sendToServer(new Throw());
    }

    /** Server to clients: the owner's shield is back. Sent to the owner and its watchers, or to one player only. */
    static void back(ServerPlayer player, ServerPlayer owner, ItemStack stack) {
        // Fake players are skipped, along with calls made before register() has set the channel.
        if (channel == null || player instanceof FakePlayer) return;
        // The stack is copied so that later changes to the server-side stack cannot alter the
        // packet.
        Back packet = new Back(owner.getUUID(), stack.copy());
        // When the recipient is the owner, every tracking client hears of the return; otherwise
        // only the single given player is told.
        if (player == owner) {
            channel.sendTrackingAndSelf(owner, packet);
        } else {
            channel.sendToPlayer(player, packet);
        }
    }
}
