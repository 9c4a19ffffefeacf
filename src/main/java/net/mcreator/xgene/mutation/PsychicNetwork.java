/*
 * Carries every psychic payload between server and client over one shared PayloadChannel, and
 * tracks the illusions and confusion visuals that casters start on players. register stores the
 * channel and binds each payload's encoder, decoder and handler, so it must run before any send
 * helper; only sense tolerates a channel that is still null. illusion and vision record each
 * effect in MENTAL through track, and tickProtection later drops expired entries silently or, when
 * the link between caster and target breaks, removes them and sends a cancelling payload.
 * Serverbound Message and Preference payloads are routed to deliver and to the server-side
 * receiving.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.client.PsychicClient;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringUtil;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class PsychicNetwork {
	/**
	 * Weak keys let players who are no longer referenced fall out; the inner LinkedHashMap keeps
	 * first-insertion order, so the entry evicted in track is the one tracked longest.
	 */
	private static final Map<ServerPlayer, Map<String, MentalEffect>> MENTAL
			= new WeakHashMap<>();
	/**
	 * Null until register runs; every helper except sense dereferences it directly.
	 */
	private static PayloadChannel channel;

	/**
	 * Re-tracking the same caster and kind, e.g. key "7:true", overwrites that entry's end time
	 * and never evicts, because LinkedHashMap.put on an existing key keeps its slot.
	 */
	private static void track(ServerPlayer player, ServerPlayer caster,
			int duration, boolean illusion) {
		Map<String, MentalEffect> effects
				= MENTAL.computeIfAbsent(player, k -> new LinkedHashMap<>());
		// One entry per caster and kind; the oldest is dropped once 32 are tracked.
		String key = caster.getId() + ":" + illusion;
		if (effects.size() >= 32 && !effects.containsKey(key)) {
			var iterator = effects.entrySet().iterator();
			// The evicted effect is cancelled on the client before removal, so it does not stay
			// visible with no entry left to end it.
			cancel(player, iterator.next().getValue());
			iterator.remove();
		}
		effects.put(key, new MentalEffect(caster,
				MutationManager.now(caster) + duration, illusion));
	}

	/**
	 * Cancels by resending the same kind of payload for the same caster id: an Illusion at
	 * Vec3.ZERO, or a MENTAL_CONFUSION visual with zero duration and colour.
	 */
	private static void cancel(ServerPlayer player, MentalEffect effect) {
		if (effect.illusion)
			channel.sendToPlayer(player, new Illusion(effect.caster.getId(),
					Vec3.ZERO, 0));
		else
			MutationNetwork.visualTo(player,
					new MutationNetwork.VisualEffect(
							MutationVisuals.Kind.MENTAL_CONFUSION,
							player.level().dimension(),
							player.position(), Vec3.ZERO, 0, 0, player.getId(), 0,
							effect.caster.getId()));
	}

	/**
	 * now must come from the same clock as MutationManager.now, which track uses to compute ends.
	 */
	static void tickProtection(long now) {
		var containers = MENTAL.entrySet().iterator();
		while (containers.hasNext()) {
			var container = containers.next();
			ServerPlayer player = container.getKey();
			var effects = container.getValue().values().iterator();
			while (effects.hasNext()) {
				MentalEffect effect = effects.next();
				// Expired effects end on their own on the client.
				if (now >= effect.ends) {
					effects.remove();
					continue;
				}
				// Any of these breaks the link: either player dead, caster gone or in another
				// level, targeting now refused, or a mind block, which applies to confusion only
				// and not to illusions.
				if (!player.isAlive()
						|| !effect.caster.isAlive()
						|| effect.caster.hasDisconnected()
						|| player.level() != effect.caster.level()
						|| !PsychicProtection.target(effect.caster, player,
								Mutation.TELEPATHY)
						|| (!effect.illusion && PhasingPowers.blocksMind(player))) {
					effects.remove();
					cancel(player, effect);
				}
			}
			// Empty inner maps are dropped so MENTAL only holds players with live effects.
			if (container.getValue().isEmpty()) containers.remove();
		}
	}

	/**
	 * Forgets all tracking without sending any cancel payloads.
	 */
	static void clearProtection() {
		MENTAL.clear();
	}

	private PsychicNetwork() {
	}

	/**
	 * Ids 8 to 14 are fixed per payload type, and each decoder must read fields in exactly the
	 * order its encoder writes them.
	 */
	static void register(PayloadChannel channel) {
		PsychicNetwork.channel = channel;
		channel.registerClientbound(Pose.class, 14,
				(p, buf) -> {
					buf.writeUUID(p.player);
					buf.writeVarInt(p.style);
					buf.writeVarInt(p.duration);
					buf.writeVarInt(p.effect);
					buf.writeInt(p.color);
				},
				buf -> new Pose(buf.readUUID(), buf.readVarInt(),
						buf.readVarInt(), buf.readVarInt(), buf.readInt()),
				(payload, ctx) -> PsychicClient.pose(payload.player,
						payload.style, payload.duration, payload.effect,
						payload.color));
		channel.registerClientbound(Sense.class, 8,
				(payload, buf) -> {
					buf.writeCollection(payload.ids, (b, v) -> b.writeVarInt(v));
					buf.writeVarInt(payload.duration);
					buf.writeBoolean(payload.pulse);
				},
				buf -> {
					// Reads the length prefix that writeCollection writes, and bounds it to 0..64
					// before allocating the list.
					int count = buf.readVarInt();
					if (count < 0 || count > 64)
						throw new IllegalArgumentException(
								"Too many sensed minds");
					List<Integer> ids = new ArrayList<>(count);
					for (int i = 0; i < count; i++) ids.add(buf.readVarInt());
					return new Sense(ids, buf.readVarInt(),
							buf.readBoolean());
				},
				(payload, ctx) -> PsychicClient.sense(payload.ids,
						payload.duration, payload.pulse));
		channel.registerClientbound(Read.class, 9,
				(payload, buf) -> buf.writeUtf(payload.text, 4096),
				buf -> new Read(buf.readUtf(4096)),
				(payload, ctx) -> PsychicClient.read(payload.text));
		channel.registerClientbound(Illusion.class, 10,
				(payload, buf) -> {
					buf.writeVarInt(payload.caster);
					buf.writeDouble(payload.origin.x);
					buf.writeDouble(payload.origin.y);
					buf.writeDouble(payload.origin.z);
					buf.writeVarInt(payload.duration);
				},
				buf -> new Illusion(buf.readVarInt(),
						new Vec3(buf.readDouble(), buf.readDouble(),
								buf.readDouble()), buf.readVarInt()),
				(payload, ctx) -> PsychicClient.illusion(payload.caster,
						payload.origin, payload.duration));
		channel.registerClientbound(ChatOpen.class, 11,
				(payload, buf) -> {
					buf.writeCollection(payload.choices, (b, choice) -> {
						b.writeUUID(choice.id);
						b.writeUtf(choice.name, 64);
					});
					buf.writeBoolean(payload.receiving);
				},
				buf -> new ChatOpen(buf.readList(
						b -> new Choice(b.readUUID(), b.readUtf(64))),
						buf.readBoolean()),
				(payload, ctx) -> PsychicClient.chat(payload.choices,
						payload.receiving));
		// Handlers for serverbound payloads cast the context player and skip the call when it is
		// null.
		channel.registerServerbound(Message.class, 12,
				(payload, buf) -> {
					buf.writeUUID(payload.recipient);
					buf.writeUtf(payload.text, 256);
				},
				buf -> new Message(buf.readUUID(), buf.readUtf(256)),
				(payload, ctx) -> {
					ServerPlayer player
							= (ServerPlayer) ctx.player();
					if (player != null)
						deliver(player, payload.recipient, payload.text);
				});
		channel.registerServerbound(Preference.class, 13,
				(payload, buf) -> buf.writeBoolean(payload.receiving),
				buf -> new Preference(buf.readBoolean()),
				(payload, ctx) -> {
					ServerPlayer player
							= (ServerPlayer) ctx.player();
					if (player != null) receiving(player, payload.receiving);
				});
	}

	/**
	 * Skips FakePlayer instances, which have no client to receive the payload.
	 */
	static void sense(ServerPlayer player, List<Integer> ids, int duration,
			boolean pulse) {
		if (channel != null && !(player instanceof FakePlayer))
			channel.sendToPlayer(player, new Sense(ids, duration, pulse));
	}
	/**
	 * Plain poses send effect 0 and colour 0; psychicPose sends effect 1, or 2 when amplified,
	 * plus the caster's energy colour.
	 */
	static void pose(ServerPlayer player, int style, int duration) {
		channel.sendTrackingAndSelf(player,
				new Pose(player.getUUID(), style, duration, 0, 0));
	}
	static void psychicPose(ServerPlayer player, int style, int duration,
			boolean amplified) {
		channel.sendTrackingAndSelf(player, new Pose(player.getUUID(), style,
				duration, amplified ? 2 : 1, EnergyColour.of(player)));
	}
	static void read(ServerPlayer player, String text) {
		channel.sendToPlayer(player, new Read(text));
	}

	/**
	 * The targeting check runs before track, so a refused illusion is neither shown nor tracked.
	 */
	static void illusion(ServerPlayer player, ServerPlayer caster,
			Vec3 origin, int duration) {
		if (!PsychicProtection.target(caster, player, Mutation.TELEPATHY))
			return;
		track(player, caster, duration, true);
		channel.sendToPlayer(player,
				new Illusion(caster.getId(), origin, duration));
	}

	static void vision(ServerPlayer player, ServerPlayer caster,
			MutationVisuals.Kind kind, Vec3 position, int duration) {
		if (!PsychicProtection.target(caster, player, Mutation.TELEPATHY))
			return;
		// Only confusion visuals are tracked, so other kinds cannot be cancelled early by
		// tickProtection.
		if (kind == MutationVisuals.Kind.MENTAL_CONFUSION)
			track(player, caster, duration, false);
		MutationNetwork.visualTo(player, new MutationNetwork.VisualEffect(kind,
				player.level().dimension(), position, player.getLookAngle(),
				0.8f, duration, player.getId(), 0xEE79FF, caster.getId()));
	}
	static void openChat(ServerPlayer player) {
		if (!PsychicProtection.canCast(player)) return;
		// Lists other players that may be targeted and accept messages within 64 blocks (4096 is
		// 64 squared), nearest first, at most 32; the caller's own preference goes along as
		// receiving.
		List<Choice> choices = player.serverLevel().players().stream()
				.filter(other -> other != player
						&& PsychicProtection.target(player, other,
								Mutation.TELEPATHY)
						&& other.isAlive() && !other.isSpectator()
						&& player.distanceToSqr(other) <= 4096.0
						&& MutationData.of(other).psychicMessages())
				.sorted(Comparator
						.comparingDouble(player::distanceToSqr))
				.limit(32L)
				.map(other -> new Choice(other.getUUID(),
						other.getScoreboardName()))
				.toList();
		channel.sendToPlayer(player,
				new ChatOpen(choices, MutationData.of(player).psychicMessages()));
	}

	public record Choice(UUID id, String name) {
	}

	/**
	 * Client-side entry points that send to the server.
	 */
	public static void send(UUID recipient, String text) {
		channel.sendToServer(new Message(recipient, text));
	}

	public static void receiving(boolean receiving) {
		channel.sendToServer(new Preference(receiving));
	}

	/**
	 * Stores the flag in the player's tag, syncs it, and confirms the new state in chat.
	 */
	static void receiving(ServerPlayer player, boolean receiving) {
		MutationData.of(player).tag.putBoolean("psychicMessages",
				receiving);
		MutationNetwork.sync(player);
		player.sendSystemMessage(Component
				.literal("Telepathic messages "
						+ (receiving ? "enabled." : "disabled."))
				.withStyle(ChatFormatting.LIGHT_PURPLE));
	}

	/**
	 * Every refusal goes through one combined condition, so the caster gets a single generic hint
	 * whichever check failed, and false is returned.
	 */
	static boolean deliver(ServerPlayer player, UUID recipientId,
			String text) {
		if (!player.isAlive() || player.isSpectator()) return false;
		MutationData data = MutationData.of(player);
		long now = MutationManager.now(player);
		// Filtering and trimming happen before the empty and 256-length checks, so whitespace-only
		// text is refused.
		String message = StringUtil
				.filterText(text).trim();
		ServerPlayer recipient
				= player.server.getPlayerList()
						.getPlayer(recipientId);
		if (!PsychicProtection.canCast(player) || !data.mutant()
				|| data.level(Mutation.TELEPATHY) < 1 || recipient == null
				|| recipient == player
				|| !PsychicProtection.target(player, recipient,
						Mutation.TELEPATHY)
				|| !recipient.isAlive() || recipient.isSpectator()
				|| recipient.level() != player.level()
				|| player.distanceToSqr(recipient) > 4096.0
				|| !MutationData.of(recipient).psychicMessages()
				|| message.isEmpty() || message.length() > 256
				|| now < data.readyAt(Ability.MIND_MESSAGE)
				|| data.energy() < 5) {
			MutationManager.hint(player,
					"Mind message unavailable. Check range, receiving preference, energy, and cooldown.");
			return false;
		}

		// Cost and cooldown are applied only after every check has passed: 5 energy, and the next
		// message is allowed 60 units later on the MutationManager.now clock.
		MutationManager.spend(data, now, 5, true);
		data.cooldown(Ability.MIND_MESSAGE, now + 60);
		recipient.sendSystemMessage(Component
				.literal("[Mind] " + player.getScoreboardName() + " → you  "
						+ message)
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		player.sendSystemMessage(Component
				.literal("[Mind] To " + recipient.getScoreboardName()
						+ "  " + message)
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		recipient.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME,
				SoundSource.PLAYERS, 0.2f, 1.8f);
		psychicPose(player, 1, 16, true);
		MutationManager.award(player, Mutation.TELEPATHY,
				Ability.MIND_MESSAGE.name(), 2);
		MutationNetwork.sync(player);
		return true;
	}

	private record Pose(UUID player, int style, int duration,
			int effect, int color) {
	}
	private record Sense(List<Integer> ids, int duration, boolean pulse) {
	}
	private record Read(String text) {
	}
	private record Illusion(int caster, Vec3 origin, int duration) {
	}
	private record ChatOpen(List<Choice> choices, boolean receiving) {
	}
	private record Message(UUID recipient, String text) {
	}
	private record Preference(boolean receiving) {
	}

	/**
	 * ends is an absolute time on the MutationManager.now clock, not a remaining duration.
	 */
	private record MentalEffect(ServerPlayer caster, long ends,
			boolean illusion) {
	}
}
