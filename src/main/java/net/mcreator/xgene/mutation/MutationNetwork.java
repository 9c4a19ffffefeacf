/*
 * Runs the mod's "xgene:mutations" packet channel. It defines the payload records with their byte
 * encoders, binds each payload to an id and a client or server handler in register, and offers
 * static send helpers for the rest of the mutation code. Client key input arrives as Input and
 * goes to handle, which checks the player, applies a short input cooldown and then dispatches on
 * the Action. Changes of state answer with a full State snapshot from sync, and cosmetic changes
 * send Appearance to trackers. Effect payloads go to players near their origin in the named
 * dimension.
 */
package net.mcreator.xgene.mutation;

import java.util.UUID;
import java.util.stream.Collectors;

import net.mcreator.xgene.mutation.client.MutationClient;
import net.mcreator.xgene.mutation.client.MutationModelRenderer;
import net.mcreator.xgene.mutation.client.MutationVisualRenderer;
import net.mcreator.xgene.mutation.client.OpticShakeRenderer;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class MutationNetwork
{
	/**
	 * Passed with the channel name to PayloadChannel; both sides use the byte layouts below, so
	 * any change to them alters what a peer must decode.
	 */
	private static final String PROTOCOL_VERSION = "31";
	private static final PayloadChannel CHANNEL =
			new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "mutations"), PROTOCOL_VERSION);

	/**
	 * writeEnum sends the ordinal, so reordering or inserting constants changes what existing
	 * ordinals mean on the other side.
	 */
	public enum Action
	{
		CYCLE,
		SELECT,
		BIND,
		PRESS,
		RELEASE,
		KEEP_HELD,
		CLAW_LAYOUT,
		MAGNETIC_SENSE,
		MAGNETIC_MODE,
		LOADOUT,
		FLIGHT_STYLE
	}

	/**
	 * slot goes out as one byte and is read back signed, so only -128 to 127 survive the trip, and
	 * 200 arrives as -56. value is capped at 128 characters on both ends, and writeUtf refuses
	 * longer strings.
	 */
	public record Input(Action action, int slot, String value)
	{
		void write(FriendlyByteBuf buffer)
		{
			buffer.writeEnum(action);
			buffer.writeByte(slot);
			buffer.writeUtf(value, 128);
		}

		static Input read(FriendlyByteBuf buffer)
		{
			return new Input(buffer.readEnum(Action.class), buffer.readByte(), buffer.readUtf(128));
		}
	}

	/**
	 * Carries the whole snapshot tag that sync builds.
	 */
	private record State(CompoundTag data)
	{
	}

	private record ComputerScreen(boolean creative)
	{
	}

	/**
	 * Both layouts and materialMode go out as single bytes and are read unsigned, so values from 0
	 * to 255 arrive unchanged.
	 */
	private record Appearance(UUID player, boolean claws, int leftLayout, int rightLayout,
			boolean solar, int solarGlowTicks, int materialMode,
			boolean adamantiumBonded)
	{
	}

	private record ClawStrike(UUID player, int blade)
	{
	}

	/**
	 * The seed is drawn once on the server, so every receiver of one shake gets the same value;
	 * playerId is the entity id, not a UUID.
	 */
	public record OpticShake(int playerId, float degrees, int duration, long seed)
	{
		void write(FriendlyByteBuf buffer)
		{
			buffer.writeVarInt(playerId);
			buffer.writeFloat(degrees);
			buffer.writeVarInt(duration);
			buffer.writeLong(seed);
		}

		static OpticShake read(FriendlyByteBuf buffer)
		{
			return new OpticShake(buffer.readVarInt(), buffer.readFloat(), buffer.readVarInt(), buffer.readLong());
		}
	}

	/**
	 * The byte order differs from the component order: colour is written third, after the model.
	 */
	public record ModelEffect(int id, MutationModel model, ResourceKey<Level> dimension, Vec3 origin, Vec3 velocity,
			int duration, int colour)
	{
		void write(FriendlyByteBuf buffer)
		{
			buffer.writeVarInt(id);
			buffer.writeEnum(model);
			buffer.writeInt(colour);
			buffer.writeResourceLocation(dimension.location());
			writeVector(buffer, origin);
			writeVector(buffer, velocity);
			buffer.writeVarInt(duration);
		}

		static ModelEffect read(FriendlyByteBuf buffer)
		{
			// The first three fields go into locals because Java evaluates constructor arguments
			// left to right; reading colour inline in its own argument position would read it
			// after the vectors and shift every field.
			int identity = buffer.readVarInt();
			MutationModel model = buffer.readEnum(MutationModel.class);
			int colour = buffer.readInt();
			// The remaining reads run in write order: dimension, origin, velocity, then duration.
			return new ModelEffect(identity, model,
					ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()), readVector(buffer),
					readVector(buffer), buffer.readVarInt(), colour);
		}

		/**
		 * Writes three doubles, 24 bytes; BeamEffect and VisualEffect reuse this pair of helpers.
		 */
		static void writeVector(FriendlyByteBuf buffer, Vec3 vector)
		{
			buffer.writeDouble(vector.x);
			buffer.writeDouble(vector.y);
			buffer.writeDouble(vector.z);
		}

		static Vec3 readVector(FriendlyByteBuf buffer)
		{
			return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
		}
	}

	public record BeamEffect(int casterId, ResourceKey<Level> dimension, Vec3 eyes, Vec3 end, boolean charged,
			int duration, int colour)
	{
		void write(FriendlyByteBuf buffer)
		{
			buffer.writeVarInt(casterId);
			buffer.writeResourceLocation(dimension.location());
			ModelEffect.writeVector(buffer, eyes);
			ModelEffect.writeVector(buffer, end);
			buffer.writeBoolean(charged);
			buffer.writeInt(colour);
			buffer.writeVarInt(duration);
		}

		static BeamEffect read(FriendlyByteBuf buffer)
		{
			int caster = buffer.readVarInt();
			ResourceKey<Level> level = ResourceKey.create(
					Registries.DIMENSION, buffer.readResourceLocation());
			Vec3 eyes = ModelEffect.readVector(buffer);
			Vec3 end = ModelEffect.readVector(buffer);
			boolean charged = buffer.readBoolean();
			int colour = buffer.readInt();
			// colour was already read before duration, matching write, so only duration is read
			// inline here.
			return new BeamEffect(caster, level, eyes, end, charged, buffer.readVarInt(), colour);
		}
	}

	public record VisualEffect(MutationVisuals.Kind kind, ResourceKey<Level> dimension,
			Vec3 origin, Vec3 vector, float radius, int duration, int entityId,
			int colour, long seed)
	{
		/**
		 * Leaves out the seed, which becomes 0.
		 */
		public VisualEffect(MutationVisuals.Kind kind, ResourceKey<Level> dimension,
				Vec3 origin, Vec3 vector, float radius, int duration, int entityId,
				int colour)
		{
			this(kind, dimension, origin, vector, radius, duration, entityId, colour, 0L);
		}

		void write(FriendlyByteBuf buffer)
		{
			buffer.writeEnum(kind);
			buffer.writeResourceLocation(dimension.location());
			ModelEffect.writeVector(buffer, origin);
			ModelEffect.writeVector(buffer, vector);
			buffer.writeFloat(radius);
			buffer.writeVarInt(duration);
			buffer.writeInt(entityId);
			buffer.writeInt(colour);
			buffer.writeLong(seed);
		}

		static VisualEffect read(FriendlyByteBuf buffer)
		{
			// The arguments follow the write order exactly, so inline reads are correct here.
			return new VisualEffect(buffer.readEnum(MutationVisuals.Kind.class),
					ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
					ModelEffect.readVector(buffer), ModelEffect.readVector(buffer), buffer.readFloat(),
					buffer.readVarInt(), buffer.readInt(), buffer.readInt(), buffer.readLong());
		}
	}

	/**
	 * Sends to players within 64 blocks of the origin in the effect's own dimension.
	 */
	static void visual(VisualEffect effect)
	{
		Vec3 origin = effect.origin();
		CHANNEL.sendNear(origin.x, origin.y, origin.z, 64.0, effect.dimension(), effect);
	}

	/**
	 * The cape, psychic, phasing and flight registrations share CHANNEL and run first; this method
	 * then claims ids 0 to 7 and 18.
	 */
	static void register()
	{
		CapeNetwork.register(CHANNEL);
		PsychicNetwork.register(CHANNEL);
		PhasingNetwork.register(CHANNEL);
		FlightNetwork.register(CHANNEL);
		CHANNEL.registerClientbound(ComputerScreen.class, 18, (payload, buffer) ->
				buffer.writeBoolean(payload.creative()), buffer -> new ComputerScreen(buffer.readBoolean()),
				(payload, context) -> MutationClient.openComputer(payload.creative()));
		CHANNEL.registerClientbound(VisualEffect.class, 7, VisualEffect::write, VisualEffect::read,
				(payload, context) -> MutationVisualRenderer.accept(payload));
		CHANNEL.registerServerbound(Input.class, 0, Input::write, Input::read,
				(payload, context) ->
				{
					// The player from the context is checked for null before handle runs.
					ServerPlayer player = (ServerPlayer) context.player();
					if (player != null)
					{
						handle(player, payload);
					}
				});
		CHANNEL.registerClientbound(State.class, 1, (payload, buffer) -> buffer.writeNbt(payload.data()),
				buffer -> new State(buffer.readNbt()), (payload, context) -> MutationClient.accept(payload.data()));
		CHANNEL.registerClientbound(Appearance.class, 2, (payload, buffer) ->
		{
			buffer.writeUUID(payload.player());
			buffer.writeBoolean(payload.claws());
			buffer.writeByte(payload.leftLayout());
			buffer.writeByte(payload.rightLayout());
			buffer.writeBoolean(payload.solar());
			buffer.writeVarInt(payload.solarGlowTicks());
			buffer.writeByte(payload.materialMode());
			buffer.writeBoolean(payload.adamantiumBonded());
		}, buffer -> new Appearance(buffer.readUUID(), buffer.readBoolean(),
				buffer.readUnsignedByte(), buffer.readUnsignedByte(),
				buffer.readBoolean(), buffer.readVarInt(),
				buffer.readUnsignedByte(), buffer.readBoolean()),
				(payload, context) -> MutationClient.appearance(payload.player(), payload.claws(),
						payload.leftLayout(), payload.rightLayout(),
						payload.solar(), payload.solarGlowTicks(),
						payload.materialMode(), payload.adamantiumBonded()));
		CHANNEL.registerClientbound(ModelEffect.class, 3, ModelEffect::write, ModelEffect::read,
				(payload, context) -> MutationModelRenderer.accept(payload));
		CHANNEL.registerClientbound(BeamEffect.class, 4, BeamEffect::write, BeamEffect::read,
				(payload, context) -> MutationModelRenderer.accept(payload));
		CHANNEL.registerClientbound(OpticShake.class, 5, OpticShake::write, OpticShake::read,
				(payload, context) -> OpticShakeRenderer.accept(payload));
		CHANNEL.registerClientbound(ClawStrike.class, 6, (payload, buffer) ->
		{
			buffer.writeUUID(payload.player());
			buffer.writeByte(payload.blade());
		}, buffer -> new ClawStrike(buffer.readUUID(), buffer.readUnsignedByte()),
				(payload, context) -> MutationClient.clawStrike(payload.player(), payload.blade()));
	}

	public static void send(Action action, int slot, String value)
	{
		CHANNEL.sendToServer(new Input(action, slot, value));
	}

	static void openComputer(ServerPlayer player, boolean creative)
	{
		if (!(player instanceof FakePlayer))
		{
			CHANNEL.sendToPlayer(player, new ComputerScreen(creative));
		}
	}

	/**
	 * Builds the complete client state in one tag: stored mutation data, active forms, appearance
	 * fields and the snapshots of each power group. Any change that the client shows calls this
	 * again.
	 */
	static void sync(ServerPlayer player)
	{
		// Fake players have no client connection, so nothing is sent for them.
		if (player instanceof FakePlayer)
		{
			return;
		}
		MutationData data = MutationData.of(player);
		MutationWorkspaceVariables.sync(player, data);
		CompoundTag tag = data.snapshot();
		// Ids are wrapped in commas on both sides, so toggled ids a and b give ",a,b," and an
		// empty set gives ",,".
		tag.putString("activeForms", "," + MutationRuntime.of(player).toggled.stream()
				.map(mutation -> mutation.id).collect(Collectors.joining(",")) + ",");
		Appearance appearance = appearancePacket(player);
		// Empty when no claw is out, "adamantium_claws" when bonded and "claws" otherwise.
		tag.putString("visualClaws", appearance.claws()
				? appearance.adamantiumBonded() ? "adamantium_claws" : "claws"
				: "");
		tag.putBoolean("visualSolar", appearance.solar());
		tag.putInt("visualGlowTicks", appearance.solarGlowTicks());
		tag.putInt("visualMaterial", appearance.materialMode());
		EnergyPowers.snapshot(player, tag);
		ElementalPowers.snapshot(player, tag);
		WeatherPowers.snapshot(player, tag);
		MagneticPowers.snapshot(player, tag);
		PhasingPowers.snapshot(player, tag);
		tag.putBoolean("sonicField", TieredPowers.fieldActive(player));
		Mutation speed = TieredPowers.activeSpeed(player);
		// An empty string stands for no active speed.
		tag.putString("activeSpeed", speed == null ? "" : speed.id);
		CHANNEL.sendToPlayer(player, new State(tag));
	}

	static void visualTo(ServerPlayer player, VisualEffect effect)
	{
		CHANNEL.sendToPlayer(player, effect);
	}

	static void modelEffect(ModelEffect effect)
	{
		Vec3 origin = effect.origin();
		CHANNEL.sendNear(origin.x, origin.y, origin.z, 64.0, effect.dimension(), effect);
	}

	static void opticBeam(ServerLevel level, int caster, Vec3 origin, Vec3 target,
			boolean charged, int duration, int colour)
	{
		ResourceKey<Level> dimension = level.dimension();
		CHANNEL.sendNear(origin.x, origin.y, origin.z, 64.0, dimension,
				new BeamEffect(caster, dimension, origin, target, charged, duration, colour));
	}

	static void opticShake(ServerPlayer player, float degrees, int duration)
	{
		CHANNEL.sendTrackingAndSelf(player, new OpticShake(player.getId(), degrees, duration,
				player.getRandom().nextLong()));
	}

	/**
	 * Builds the cosmetic state from live runtime data. Glow ticks are the time left until
	 * solarGlowUntil, floored at 0: with until 1050 and now 1000 it gives 50, and with now 1100 it
	 * gives 0. materialMode is 1 for diamond skin, 2 for organic steel and 0 otherwise, and
	 * diamond wins if both are toggled.
	 */
	private static Appearance appearancePacket(ServerPlayer player)
	{
		MutationData data = MutationData.of(player);
		Mutation claw = ClawPowers.active(player);
		return new Appearance(player.getUUID(), claw != null,
				data.clawLayout(true), data.clawLayout(false),
				CelestialPowers.active(player, Mutation.SUNSPOT),
				(int) Math.max(0L, MutationRuntime.of(player).solarGlowUntil - MutationManager.now(player)),
				MutationRuntime.of(player).toggled.contains(Mutation.DIAMOND_SKIN) ? 1
						: MutationRuntime.of(player).toggled.contains(Mutation.ORGANIC_STEEL) ? 2 : 0,
				ClawPowers.metal(player));
	}

	static void clawStrike(ServerPlayer player, int blade)
	{
		CHANNEL.sendTrackingAndSelf(player, new ClawStrike(player.getUUID(), blade));
	}

	static void appearance(ServerPlayer player)
	{
		// Workspace variables are synced before the broadcast, as in sync.
		MutationWorkspaceVariables.sync(player, MutationData.of(player));
		CHANNEL.sendTrackingAndSelf(player, appearancePacket(player));
	}

	static void appearance(ServerPlayer viewer, ServerPlayer subject)
	{
		// Sends only to viewer, so one player can receive another player's current look.
		CHANNEL.sendToPlayer(viewer, appearancePacket(subject));
	}

	/**
	 * The checks run in a fixed order: the player must be alive and not spectating, non-mutants
	 * may only change flight style, and hold and release skip the cooldown.
	 */
	private static void handle(ServerPlayer player, Input input)
	{
		if (!player.isAlive() || player.isSpectator())
		{
			return;
		}
		MutationData data = MutationData.of(player);
				if (!data.mutant() && input.action() != Action.FLIGHT_STYLE)
			{
				return;
			}
			MutationRuntime runtime = MutationRuntime.of(player);
		int slot = input.slot();
		long now = MutationManager.now(player);
		// KEEP_HELD and RELEASE return before the cooldown check, so a held ability never misses
		// its keep-alive or release because of the throttle.
		if (input.action() == Action.KEEP_HELD)
		{
			MagneticOffense.keep(player, slot);
			// The hold is refreshed only when the held ability sits in the slot named by the
			// packet.
			if (runtime.held != null && runtime.heldSlot == slot)
			{
				runtime.refreshHold(now);
			}
			return;
		}
		if (input.action() == Action.RELEASE)
		{
			if (AbilitySlots.valid(slot))
			{
				MutationAbilities.input(player, slot, false);
			}
			return;
		}
		// Accepts one throttled action per 3 units of MutationManager.now: an input at 100 sets
		// nextInput to 103, so inputs at 101 and 102 are dropped and one at 103 is accepted.
		if (now < runtime.nextInput)
		{
			return;
		}
		runtime.nextInput = now + 3;
		runtime.lastActivity = now;
		switch (input.action())
		{
			case CYCLE ->
				MutationLoadouts.select(player, (MutationLoadouts.active(data) + 1) % MutationLoadouts.COUNT);
			case SELECT ->
			{
				Mutation mutation = Mutation.find(input.value());
				if (mutation != null)
				{
					MutationManager.select(player, data, mutation);
				}
			}
			case BIND ->
			{
				if (!AbilitySlots.valid(slot))
				{
					return;
				}
				// Value is "<loadout>|<binding>"; an empty binding clears the slot
				String value = input.value();
				int separator = value.indexOf('|');
				// A value below 1 rejects both a missing '|' (-1) and an empty loadout number (0);
				// "2|" clears the slot in loadout 2.
				if (separator < 1)
				{
					return;
				}
				int loadout;
				try
				{
					loadout = Integer.parseInt(value.substring(0, separator));
				} catch (NumberFormatException ignored)
				{
					return;
				}
				String encoded = value.substring(separator + 1);
				MutationLoadouts.Binding binding = encoded.isEmpty() ? null : MutationLoadouts.parse(encoded);
				// A non-empty binding that fails to parse is dropped, not treated as a clear.
				if (!encoded.isEmpty() && binding == null)
				{
					return;
				}
				// Inputs are stopped and state resent only when bind reports a change.
				if (MutationLoadouts.bind(data, loadout, slot, binding))
				{
					MutationLoadouts.stopInputs(player);
					sync(player);
				}
			}
			case PRESS ->
			{
				if (AbilitySlots.valid(slot))
				{
					MutationLoadouts.press(player, slot);
				}
			}
			case CLAW_LAYOUT ->
			{
				// Slot 0 is the left hand and 1 the right; layouts stay fixed while a frenzy runs.
				if (!data.owns(Mutation.CLAWS) || slot < 0 || slot > 1 || runtime.frenzyRemaining > 0)
				{
					return;
				}
				boolean left = slot == 0;
				// Cycles layouts 1 to 7: 3 becomes 4, 7 wraps to 1, and a stored 0 becomes 1.
				data.clawLayout(left, data.clawLayout(left) % 7 + 1);
				sync(player);
				// sync updates the owner's own state, while appearance also sends the new claws to
				// trackers.
				appearance(player);
			}
			case MAGNETIC_SENSE ->
			{
				if (data.owns(Mutation.MAGNETISM))
				{
					// Flips the sense from its current shown value and stores the result.
					data.tag.putBoolean("magneticSense", !MagneticSense.shown(data));
					sync(player);
				}
			}
			case MAGNETIC_MODE ->
			{
				if (!data.owns(Mutation.MAGNETISM))
				{
					return;
				}
				String mode = data.tag.getString("magneticConstructMode");
				// Rotates wall, then cage, then bridge, then back to wall; any other stored value,
				// including an unset one, becomes wall.
				data.tag.putString("magneticConstructMode", mode.equals("wall")
						? "cage" : mode.equals("cage") ? "bridge" : "wall");
				sync(player);
			}
			// Here slot carries the loadout index, not an ability slot.
			case LOADOUT -> MutationLoadouts.select(player, slot);
			case FLIGHT_STYLE ->
			{
				FlightStyle next = FlightStyle.find(input.value());
				if (next != null)
				{
					data.flightStyle(next);
					sync(player);
					// The flight network is updated after the state sync so that it follows the
					// newly stored style.
					FlightNetwork.update(player);
				}
			}
		}
	}
}
