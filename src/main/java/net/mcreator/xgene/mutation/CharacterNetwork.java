/*
 * Defines one payload channel that carries a serverbound Input packet and three clientbound
 * packets: State, Aura and Feedback. register must run once to bind each record to its id,
 * encoder, decoder and handler, and each decoder must read the fields in the order its encoder
 * writes them. The client sends actions with send. The server's handle method limits their rate,
 * dispatches on the action string, and usually answers through sync with a full NBT snapshot. aura
 * and feedback send visual state to the player, to tracking players, or to players near a point.
 */
package net.mcreator.xgene.mutation;

import net.mcreator.xgene.mutation.client.CharacterClient;
import net.mcreator.xgene.mutation.client.CombatFeedback;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class CharacterNetwork {

    private static final PayloadChannel CHANNEL =
            new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "character"), "1");
    /**
     * action is limited to 24 characters on both encode and decode. handle reads index but never
     * amount.
     */
    public record Input(String action, int index, long amount) { }
    public record State(CompoundTag data, int open) { }
    public record Aura(int entityId, String speed, boolean focus, boolean blade,
                       boolean overloaded, int color) { }
    public record Feedback(int kind, int target, Vec3 point, int color) { }

    public static void register() {
        // An action string longer than 24 characters cannot be encoded, and the decoder rejects
        // one that is longer.
        CHANNEL.registerServerbound(Input.class, 0, (packet, buffer) -> {
            buffer.writeUtf(packet.action, 24);
            buffer.writeVarInt(packet.index);
            buffer.writeLong(packet.amount);
        }, buffer -> new Input(buffer.readUtf(24), buffer.readVarInt(), buffer.readLong()), (packet, context) -> {
            // Inputs from dead or spectating players are dropped before any state is touched.
            ServerPlayer player = (ServerPlayer) context.player();
            if (player != null && player.isAlive() && !player.isSpectator()) {
                handle(player, packet);
            }
        });
        // Sends the whole snapshot tag along with the open flag.
        CHANNEL.registerClientbound(State.class, 1, (packet, buffer) -> {
            buffer.writeNbt(packet.data);
            buffer.writeVarInt(packet.open);
        }, buffer -> new State(buffer.readNbt(), buffer.readVarInt()),
                (packet, context) -> CharacterClient.accept(packet));
        // speed is written without a length limit but read with a limit of 32, so a speed id
        // longer than 32 characters fails to decode on the client.
        CHANNEL.registerClientbound(Aura.class, 2, (packet, buffer) -> {
            buffer.writeVarInt(packet.entityId);
            buffer.writeUtf(packet.speed);
            buffer.writeBoolean(packet.focus);
            buffer.writeBoolean(packet.blade);
            buffer.writeBoolean(packet.overloaded);
            buffer.writeInt(packet.color);
        }, buffer -> new Aura(buffer.readVarInt(), buffer.readUtf(32), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readInt()),
                (packet, context) -> CharacterClient.aura(packet));
        // The point travels as three raw doubles in x, y, z order.
        CHANNEL.registerClientbound(Feedback.class, 3, (packet, buffer) -> {
            buffer.writeVarInt(packet.kind);
            buffer.writeVarInt(packet.target);
            buffer.writeDouble(packet.point.x);
            buffer.writeDouble(packet.point.y);
            buffer.writeDouble(packet.point.z);
            buffer.writeInt(packet.color);
        }, buffer -> new Feedback(buffer.readVarInt(), buffer.readVarInt(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readInt()),
                (packet, context) -> CombatFeedback.accept(packet));
    }

    public static void send(String action, int index, long amount) {
        CHANNEL.sendToServer(new Input(action, index, amount));
    }

    /**
     * Workspace variables are synced even for fake players; only the State packet is skipped for
     * them.
     */
    public static void sync(ServerPlayer player, int open) {
        MutationWorkspaceVariables.sync(player, MutationData.of(player));
        if (player instanceof FakePlayer) {
            return;
        }
        CHANNEL.sendToPlayer(player, new State(CharacterProgression.snapshot(player), open));
    }

    /**
     * An empty string stands for no active speed mutation, since the packet field cannot be null.
     */
    private static Aura state(ServerPlayer player) {
        CharacterData.of(player);
        MutationData data = MutationData.of(player);
        Mutation speed = TieredPowers.activeSpeed(player);
        return new Aura(player.getId(), speed == null ? "" : speed.id, SpeedControl.focused(player),
                EnergyPowers.active(player, "blade"), EnergyPowers.active(player, "overload"), data.energyRgb());
    }

    /**
     * Goes to the player and to everyone tracking them.
     */
    public static void aura(ServerPlayer player) {
        if (player instanceof FakePlayer) {
            return;
        }
        CHANNEL.sendTrackingAndSelf(player, state(player));
    }

    /**
     * Sends the subject's aura to a single viewer. There is no fake-player check here.
     */
    public static void auraTo(ServerPlayer player, ServerPlayer subject) {
        CHANNEL.sendToPlayer(player, state(subject));
    }

    /**
     * Reaches every player within 64 blocks of the point in the sender's dimension.
     */
    public static void feedback(ServerPlayer player, int kind, int target, Vec3 point, int color) {
        CHANNEL.sendNear(point.x, point.y, point.z, 64D, player.level().dimension(),
                new Feedback(kind, target, point, color));
    }

    /**
     * Only the given player receives this, wherever they are.
     */
    public static void privateFeedback(ServerPlayer player, int kind, int target, Vec3 point,
                                       int color) {
        CHANNEL.sendToPlayer(player, new Feedback(kind, target, point, color));
    }

    /**
     * The cooldown is stored in the persistent tag and applies to every action. An input at tick
     * 100 sets inputAt to 102; a second input at 101 is dropped and one at 102 is accepted.
     */
    private static void handle(ServerPlayer player, Input packet) {
        CharacterData data = CharacterData.of(player);
        long now = MutationManager.now(player);
        // Ignore inputs arriving within two ticks of the previous one.
        if (now < data.tag.getLong("inputAt")) {
            return;
        }
        data.tag.putLong("inputAt", now + 2L);
        switch (packet.action) {
            case "open" -> sync(player, 1);
            case "invest" -> {
                // Bounds-checks the index against Stat. Attributes are applied and mutation data
                // synced only when the investment succeeds, but the state is sent in every case so
                // the client sees the refused result too.
                if (packet.index >= 0 && packet.index < CharacterData.Stat.values().length
                        && data.invest(CharacterData.Stat.values()[packet.index])) {
                    CharacterProgression.apply(player);
                    MutationNetwork.sync(player);
                }
                sync(player, 0);
            }
            case "study" -> {
                // The bound 3 matches the three Discipline constants, so adding a discipline
                // requires changing this check.
                if (packet.index >= 0 && packet.index < 3) {
                    TrainingManual.study(player, CharacterData.Discipline.values()[packet.index]);
                }
            }
            // Removes the stored study end time; other actions and unknown strings leave the tag
            // untouched apart from the cooldown.
            case "cancelStudy" -> data.tag.remove("studyUntil");
            case "focus" -> SpeedControl.toggleFocus(player);
            default -> {
            }
        }
    }

}
