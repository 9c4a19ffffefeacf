/*
 * Keeps one set of mod-specific values on every player, saves it with the player, carries it
 * across death, and mirrors it from the server to clients. PlayerVariables holds the fields and
 * converts them to and from a CompoundTag. The event handlers below decide when to send that tag,
 * and PlayerVariablesSyncMessage carries it together with the entity id of its owner. A full
 * snapshot is sent on login, respawn and dimension change, and on the first server tick after
 * markSyncDirty; a player who starts tracking another player receives that player's snapshot
 * alone. register must run during mod loading, before get or any send is used, and a receiver
 * always replaces its whole copy with what arrives rather than merging it.
 */
package net.mcreator.xgene.network;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@EventBusSubscriber(modid = "xgene")
public final class XgeneModVariables {
	/**
	 * Attachment types here are only declared. They become real registry entries once
	 * register(bus) hands this DeferredRegister the mod event bus.
	 */
	private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "xgene");
	/**
	 * serializable makes the attachment save and load through PlayerVariables' NBT methods, and
	 * PlayerVariables::new supplies the default instance the first time a player without data is
	 * read. copyOnDeath copies the values onto the new player entity made on respawn after death,
	 * so progress is not reset by dying.
	 */
	private static final Supplier<AttachmentType<PlayerVariables>> PLAYER_VARIABLES = ATTACHMENTS.register("player_variables", () -> AttachmentType.serializable(PlayerVariables::new).copyOnDeath().build());
	/**
	 * All sync messages of this class go out through this single channel object, and their handler
	 * is registered on it in register.
	 */
	private static final PayloadChannel CHANNEL = new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "variables"), "1");
	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private XgeneModVariables() {
	}

	/**
	 * Must be called once with the mod event bus during loading. If the attachment registration is
	 * skipped, resolving PLAYER_VARIABLES in get fails; if the message registration is skipped,
	 * the sync sends below have no registered payload.
	 */
	public static void register(IEventBus bus) {
		ATTACHMENTS.register(bus);
		// The encoder writes the tag and then the id, and the decoding constructor reads them in
		// that same order; changing one without the other corrupts every message. handleData runs
		// on the receiving side.
		CHANNEL.registerClientbound(PlayerVariablesSyncMessage.class, 0, PlayerVariablesSyncMessage::buffer, PlayerVariablesSyncMessage::new, PlayerVariablesSyncMessage::handleData);
	}

	/**
	 * Returns the live instance attached to the player, not a copy, creating the default one on
	 * first access. Writing its fields changes the stored data at once, but clients only see the
	 * change after markSyncDirty or one of the sync events.
	 */
	public static PlayerVariables get(Player player) {
		return player.getData(PLAYER_VARIABLES);
	}

	/**
	 * Loads a tag into a player only while no attachment exists yet. Once the player has data,
	 * later calls do nothing, so a repeated import never overwrites current values. get attaches a
	 * default instance first, and deserializeNBT then overwrites every field from the tag. No sync
	 * is requested here.
	 */
	public static void importForgeData(Player player, CompoundTag tag) {
		if (!player.hasData(PLAYER_VARIABLES)) {
			get(player).deserializeNBT(tag);
		}
	}

	/**
	 * Fires when getEntity begins tracking getTarget. Only the watcher receives the target's
	 * snapshot, so a player coming into view shows current values immediately instead of after the
	 * target's next sync.
	 */
	@SubscribeEvent public static void startTracking(PlayerEvent.StartTracking event) {
		// Both sides must be real server players. Fake players, and targets that are not players,
		// are skipped, since only players carry this attachment.
		if (event.getEntity() instanceof ServerPlayer serverPlayer && !(serverPlayer instanceof FakePlayer) && event.getTarget() instanceof ServerPlayer target && !(target instanceof FakePlayer)) {
			CHANNEL.sendToPlayer(serverPlayer, snapshot(target));
		}
	}

	/**
	 * The client starts with no copy of its own values, so the whole stored set is sent as soon as
	 * the player joins.
	 */
	@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer serverPlayer)
			sync(serverPlayer);
	}

	/**
	 * Respawn produces a new player entity with a new entity id; resending lets clients attach the
	 * copied values to that entity.
	 */
	@SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer serverPlayer)
			sync(serverPlayer);
	}

	/**
	 * After a dimension change the client looks players up in a different level, so the snapshot
	 * is sent again for the entity there.
	 */
	@SubscribeEvent public static void dimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer serverPlayer)
			sync(serverPlayer);
	}

	/**
	 * Runs after every player tick. This is where markSyncDirty takes effect: any number of marks
	 * made during one tick cause a single send.
	 */
	@SubscribeEvent public static void tick(PlayerTickEvent.Post event) {
		// The ServerPlayer check limits this to the server side, and fake players are excluded
		// because they have no client to receive anything.
		if (event.getEntity() instanceof ServerPlayer serverPlayer && !(serverPlayer instanceof FakePlayer)) {
			PlayerVariables data = get(serverPlayer);
			// Example: three fields changed in one tick, each followed by markSyncDirty, leave the
			// flag true once, so one message carries all three changes and sync then clears the
			// flag.
			if (data._syncDirty)
				sync(serverPlayer);
		}
	}

	/**
	 * Every path that pushes a player's own values to clients goes through here. A fake player
	 * returns before anything is sent, so its flag is never cleared.
	 */
	private static void sync(ServerPlayer serverPlayer) {
		if (serverPlayer instanceof FakePlayer)
			return;
		// The send comes before the flag is cleared, so the values that go out are the ones the
		// flag was raised for.
		CHANNEL.sendTrackingAndSelf(serverPlayer, snapshot(serverPlayer));
		get(serverPlayer)._syncDirty = false;
	}

	/**
	 * Builds a fresh tag of every field on each call and pairs it with the player's entity id,
	 * which the receiver uses to find whose values these are.
	 */
	private static PlayerVariablesSyncMessage snapshot(ServerPlayer serverPlayer) {
		// Example: a player whose entity id is 42 yields a message holding the full tag and the
		// number 42. A receiver then updates whichever Player has id 42 in its own level.
		return new PlayerVariablesSyncMessage(get(serverPlayer).serializeNBT(), serverPlayer.getId());
	}

	/**
	 * The wire form of one player's values: the complete tag plus the owner's entity id. There is
	 * no partial update, so each message replaces everything.
	 */
	private record PlayerVariablesSyncMessage(CompoundTag data, int player) {
		/**
		 * The decoding path reads the tag and then the VarInt, mirroring buffer.
		 */
		private PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			this(buffer.readNbt(), buffer.readVarInt());
		}

		/**
		 * The encoding path writes the tag and then the id as a VarInt; the order must match the
		 * decoding constructor above.
		 */
		private static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			buffer.writeNbt(message.data());
			buffer.writeVarInt(message.player());
		}

		/**
		 * Runs where the message arrives and applies the snapshot to the matching local player
		 * entity.
		 */
		private static void handleData(PlayerVariablesSyncMessage message, IPayloadContext context) {
			// A null tag leaves the receiver's current values untouched.
			if (message.data() == null)
				return;
			// The id is resolved in the receiving player's current level. If no entity has that
			// id, or it is not a Player, the message is dropped without retry, and only a later
			// snapshot brings that player up to date.
			if (context.player().level().getEntity(message.player()) instanceof Player player)
				get(player).deserializeNBT(message.data());
		}
	}

	/**
	 * All values are public mutable fields. Each one must be written in serializeNBT and read in
	 * deserializeNBT under the same key, or it is neither saved nor synced.
	 */
	public static class PlayerVariables implements INBTSerializable<CompoundTag> {
		/**
		 * Set by markSyncDirty, read by the tick handler and cleared by sync. It is never
		 * serialized, so a freshly loaded or received instance always starts clean.
		 */
		boolean _syncDirty = false;
		public boolean started = false;
		public boolean xgene = false;
		public boolean mgene = false;
		public boolean cgene = false;
		public boolean magic = false;
		public boolean sorcery = false;
		public boolean xgeneInitialized = false;
		/**
		 * A new instance starts with 100 here. deserializeNBT replaces it with 0 whenever the tag
		 * has no such key.
		 */
		public double xgeneEnergy = 100;
		public String xgeneSelectedMutation = "";
		public String xgeneOwnedMutations = "";
		public String xgeneSustainedMutations = "";
		public String xgeneMasteryRolls = "";
		public String xgeneAbilitySlot1 = "";
		public String xgeneAbilitySlot2 = "";
		public String xgeneAbilitySlot3 = "";
		public String xgeneAbilityBindings = "";
		public String xgeneCooldownDeadlines = "";
		public String xgeneXpAwardDeadlines = "";
		public double xgeneEnergyResumeTick = 0;
		public double xgeneSelectionReadyTick = 0;
		public double xgene_accelerated_regeneration_xp = 0;
		public double xgene_accelerated_regeneration_level = 0;
		public double xgene_cellular_regeneration_xp = 0;
		public double xgene_cellular_regeneration_level = 0;
		public double xgene_molecular_regeneration_xp = 0;
		public double xgene_molecular_regeneration_level = 0;
		public double xgene_energy_manipulation_xp = 0;
		public double xgene_energy_manipulation_level = 0;
		public double xgene_energy_absorption_xp = 0;
		public double xgene_energy_absorption_level = 0;
		// Character progression
		public double xgeneCharacterLevel = 0;
		public double xgeneCharacterXp = 0;
		public double xgeneAttributePoints = 0;
		// Mechanics tracked on the player
		public double xgeneStamina = 0;
		public double xgeneMaxStamina = 0;
		public double xgeneMaxEnergy = 0;
		public double xgeneAbsorbedEnergy = 0;
		public double xgeneMaxAbsorbedEnergy = 0;
		// Attribute ranks
		public double xgene_health_rank = 0;
		public double xgene_strength_rank = 0;
		public double xgene_speed_rank = 0;
		public double xgene_toughness_rank = 0;
		public double xgene_stamina_rank = 0;
		public double xgene_energy_rank = 0;
		public double xgene_hand_to_hand_level = 0;
		// Weapon skills
		public double xgene_swordsmanship_level = 0;
		public double xgene_archery_level = 0;
		public double xgene_regeneration_xp = 0;
		public double xgene_regeneration_level = 0;
		public double xgene_claws_xp = 0;
		public double xgene_claws_level = 0;
		public double xgene_super_speed_xp = 0;
		public double xgene_super_speed_level = 0;
		public double xgene_pyrokinesis_xp = 0;
		public double xgene_pyrokinesis_level = 0;
		public double xgene_cryokinesis_xp = 0;
		public double xgene_cryokinesis_level = 0;
		public double xgene_teleportation_xp = 0;
		public double xgene_teleportation_level = 0;
		public double xgene_optic_blasts_xp = 0;
		public double xgene_optic_blasts_level = 0;
		public double xgene_diamond_skin_xp = 0;
		public double xgene_diamond_skin_level = 0;
		public double xgene_organic_steel_xp = 0;
		public double xgene_organic_steel_level = 0;
		public double xgene_invisibility_xp = 0;
		public double xgene_invisibility_level = 0;
		public double xgene_electrokinesis_xp = 0;
		public double xgene_electrokinesis_level = 0;
		public double xgene_telekinesis_xp = 0;
		public double xgene_telekinesis_level = 0;
		public double xgene_magnetism_xp = 0;
		public double xgene_magnetism_level = 0;
		public double xgene_sonic_scream_xp = 0;
		public double xgene_sonic_scream_level = 0;
		public double xgene_enhanced_agility_xp = 0;
		public double xgene_enhanced_agility_level = 0;
		public String energycolour = "";
		public double xgeneLeftClaws = 0;
		public double xgeneRightClaws = 0;
		public double xgeneMagneticAmmo = 0;
		/**
		 * Starts true on a new instance. A tag without this key makes it false after loading,
		 * because a missing boolean reads as false.
		 */
		public boolean xgenePsychicMessages = true;
		public String xgenePsychicAbilities = "";
		/**
		 * Starts at -1 on a new instance. Loading a tag that lacks the key sets it to 0 instead.
		 */
		public double xgeneGripTarget = -1;
		// Active effect multipliers
		public double xgeneStrengthMultiplier = 1;
		public double xgeneSpeedMultiplier = 1;
		public double xgeneResistanceLevel = 0;
		public boolean xgeneSonicField = false;
		// Ability hotbar slot (persisted)
		public String xgeneAbilitySlot = "";
		// Jubilee
		public double xgene_ = 0;
		public double xgene_jubilee_xp = 0;
		public double xgene_jubilee_level = 0;
		// Sunspot
		public double xgene_sunspot_xp = 0;
		public double xgene_sunspot_level = 0;
		// Psychic stats
		public double xgene_telepathy_xp = 0;
		public double xgene_telepathy_level = 0;
		// X-Gene strength skills
		public double xgene_strength_xp = 0;
		public double xgene_strength_level = 0;
		public double xgene_enhanced_strength_xp = 0;
		public double xgene_enhanced_strength_level = 0;
		public double xgene_super_strength_xp = 0;
		public double xgene_super_strength_level = 0;
		// X-Gene speed skills
		public double xgene_speed_xp = 0;
		public double xgene_speed_level = 0;
		public double xgene_sonic_speed_xp = 0;
		public double xgene_sonic_speed_level = 0;
		// X-Gene toughness skills
		public double xgene_tough_xp = 0;
		public double xgene_tough_level = 0;
		public double xgene_super_tough_xp = 0;
		public double xgene_super_tough_level = 0;
		public double xgene_bulletproof_xp = 0;
		public double xgene_bulletproof_level = 0;
		// Cape
		public String xgeneCape = "";
		// Mutation classifications & mastery caps (persisted per player)
		public String xgeneSelectedClassification = "";
		/** Per-mutation classifications. */
		public String xgeneMutationClassifications = "";
		/** Per-mutation mastery ceilings. */
		public String xgeneMutationMasteryCaps = "";
		public double xgene_adamantium_skeleton_xp = 0;
		public double xgene_adamantium_skeleton_level = 0;
		public String xgeneAbilitySlot4 = "\"\"";
		public String xgeneAbilitySlot5 = "\"\"";
		public String xgeneAbilitySlot6 = "\"\"";
		public String xgeneAbilitySlot7 = "\"\"";
		public String xgeneAbilitySlot8 = "\"\"";
		public double xgene_weather_manipulation_xp = 0;
		public double xgene_weather_manipulation_level = 0;
		public double xgene_phasing_xp = 0;
		public double xgene_phasing_level = 0;

		/**
		 * The attachment system saves through this overload. The lookup provider is not needed
		 * because every field is a primitive or a string.
		 */
		@Override
		public CompoundTag serializeNBT(HolderLookup.Provider lookupProvider) {
			return serializeNBT();
		}

		/**
		 * Writes every field under a key equal to the field name. The same tag is used both for
		 * saving and for every network snapshot. Renaming a key leaves data saved under the old
		 * name unread, and each added field enlarges every sync message.
		 */
		public CompoundTag serializeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.putBoolean("started", started);
			nbt.putBoolean("xgene", xgene);
			nbt.putBoolean("mgene", mgene);
			nbt.putBoolean("cgene", cgene);
			nbt.putBoolean("magic", magic);
			nbt.putBoolean("sorcery", sorcery);
			nbt.putBoolean("xgeneInitialized", xgeneInitialized);
			nbt.putDouble("xgeneEnergy", xgeneEnergy);
			nbt.putString("xgeneSelectedMutation", xgeneSelectedMutation);
			nbt.putString("xgeneOwnedMutations", xgeneOwnedMutations);
			nbt.putString("xgeneSustainedMutations", xgeneSustainedMutations);
			nbt.putString("xgeneMasteryRolls", xgeneMasteryRolls);
			nbt.putString("xgeneAbilitySlot1", xgeneAbilitySlot1);
			nbt.putString("xgeneAbilitySlot2", xgeneAbilitySlot2);
			nbt.putString("xgeneAbilitySlot3", xgeneAbilitySlot3);
			nbt.putString("xgeneAbilityBindings", xgeneAbilityBindings);
			nbt.putString("xgeneCooldownDeadlines", xgeneCooldownDeadlines);
			nbt.putString("xgeneXpAwardDeadlines", xgeneXpAwardDeadlines);
			nbt.putDouble("xgeneEnergyResumeTick", xgeneEnergyResumeTick);
			nbt.putDouble("xgeneSelectionReadyTick", xgeneSelectionReadyTick);
			nbt.putDouble("xgene_accelerated_regeneration_xp", xgene_accelerated_regeneration_xp);
			nbt.putDouble("xgene_accelerated_regeneration_level", xgene_accelerated_regeneration_level);
			nbt.putDouble("xgene_cellular_regeneration_xp", xgene_cellular_regeneration_xp);
			nbt.putDouble("xgene_cellular_regeneration_level", xgene_cellular_regeneration_level);
			nbt.putDouble("xgene_molecular_regeneration_xp", xgene_molecular_regeneration_xp);
			nbt.putDouble("xgene_molecular_regeneration_level", xgene_molecular_regeneration_level);
			nbt.putDouble("xgene_energy_manipulation_xp", xgene_energy_manipulation_xp);
			nbt.putDouble("xgene_energy_manipulation_level", xgene_energy_manipulation_level);
			nbt.putDouble("xgene_energy_absorption_xp", xgene_energy_absorption_xp);
			nbt.putDouble("xgene_energy_absorption_level", xgene_energy_absorption_level);
			nbt.putDouble("xgeneCharacterLevel", xgeneCharacterLevel);
			nbt.putDouble("xgeneCharacterXp", xgeneCharacterXp);
			nbt.putDouble("xgeneAttributePoints", xgeneAttributePoints);
			nbt.putDouble("xgeneStamina", xgeneStamina);
			nbt.putDouble("xgeneMaxStamina", xgeneMaxStamina);
			nbt.putDouble("xgeneMaxEnergy", xgeneMaxEnergy);
			nbt.putDouble("xgeneAbsorbedEnergy", xgeneAbsorbedEnergy);
			nbt.putDouble("xgeneMaxAbsorbedEnergy", xgeneMaxAbsorbedEnergy);
			nbt.putDouble("xgene_health_rank", xgene_health_rank);
			nbt.putDouble("xgene_strength_rank", xgene_strength_rank);
			nbt.putDouble("xgene_speed_rank", xgene_speed_rank);
			nbt.putDouble("xgene_toughness_rank", xgene_toughness_rank);
			nbt.putDouble("xgene_stamina_rank", xgene_stamina_rank);
			nbt.putDouble("xgene_energy_rank", xgene_energy_rank);
			nbt.putDouble("xgene_hand_to_hand_level", xgene_hand_to_hand_level);
			nbt.putDouble("xgene_swordsmanship_level", xgene_swordsmanship_level);
			nbt.putDouble("xgene_archery_level", xgene_archery_level);
			nbt.putDouble("xgene_regeneration_xp", xgene_regeneration_xp);
			nbt.putDouble("xgene_regeneration_level", xgene_regeneration_level);
			nbt.putDouble("xgene_claws_xp", xgene_claws_xp);
			nbt.putDouble("xgene_claws_level", xgene_claws_level);
			nbt.putDouble("xgene_super_speed_xp", xgene_super_speed_xp);
			nbt.putDouble("xgene_super_speed_level", xgene_super_speed_level);
			nbt.putDouble("xgene_pyrokinesis_xp", xgene_pyrokinesis_xp);
			nbt.putDouble("xgene_pyrokinesis_level", xgene_pyrokinesis_level);
			nbt.putDouble("xgene_cryokinesis_xp", xgene_cryokinesis_xp);
			nbt.putDouble("xgene_cryokinesis_level", xgene_cryokinesis_level);
			nbt.putDouble("xgene_teleportation_xp", xgene_teleportation_xp);
			nbt.putDouble("xgene_teleportation_level", xgene_teleportation_level);
			nbt.putDouble("xgene_optic_blasts_xp", xgene_optic_blasts_xp);
			nbt.putDouble("xgene_optic_blasts_level", xgene_optic_blasts_level);
			nbt.putDouble("xgene_diamond_skin_xp", xgene_diamond_skin_xp);
			nbt.putDouble("xgene_diamond_skin_level", xgene_diamond_skin_level);
			nbt.putDouble("xgene_organic_steel_xp", xgene_organic_steel_xp);
			nbt.putDouble("xgene_organic_steel_level", xgene_organic_steel_level);
			nbt.putDouble("xgene_invisibility_xp", xgene_invisibility_xp);
			nbt.putDouble("xgene_invisibility_level", xgene_invisibility_level);
			nbt.putDouble("xgene_electrokinesis_xp", xgene_electrokinesis_xp);
			nbt.putDouble("xgene_electrokinesis_level", xgene_electrokinesis_level);
			nbt.putDouble("xgene_telekinesis_xp", xgene_telekinesis_xp);
			nbt.putDouble("xgene_telekinesis_level", xgene_telekinesis_level);
			nbt.putDouble("xgene_magnetism_xp", xgene_magnetism_xp);
			nbt.putDouble("xgene_magnetism_level", xgene_magnetism_level);
			nbt.putDouble("xgene_sonic_scream_xp", xgene_sonic_scream_xp);
			nbt.putDouble("xgene_sonic_scream_level", xgene_sonic_scream_level);
			nbt.putDouble("xgene_enhanced_agility_xp", xgene_enhanced_agility_xp);
			nbt.putDouble("xgene_enhanced_agility_level", xgene_enhanced_agility_level);
			nbt.putString("energycolour", energycolour);
			nbt.putDouble("xgeneLeftClaws", xgeneLeftClaws);
			nbt.putDouble("xgeneRightClaws", xgeneRightClaws);
			nbt.putDouble("xgeneMagneticAmmo", xgeneMagneticAmmo);
			nbt.putBoolean("xgenePsychicMessages", xgenePsychicMessages);
			nbt.putString("xgenePsychicAbilities", xgenePsychicAbilities);
			nbt.putDouble("xgeneGripTarget", xgeneGripTarget);
			nbt.putDouble("xgeneStrengthMultiplier", xgeneStrengthMultiplier);
			nbt.putDouble("xgeneSpeedMultiplier", xgeneSpeedMultiplier);
			nbt.putDouble("xgeneResistanceLevel", xgeneResistanceLevel);
			nbt.putBoolean("xgeneSonicField", xgeneSonicField);
			nbt.putString("xgeneAbilitySlot", xgeneAbilitySlot);
			nbt.putDouble("xgene_", xgene_);
			nbt.putDouble("xgene_jubilee_xp", xgene_jubilee_xp);
			nbt.putDouble("xgene_jubilee_level", xgene_jubilee_level);
			nbt.putDouble("xgene_sunspot_xp", xgene_sunspot_xp);
			nbt.putDouble("xgene_sunspot_level", xgene_sunspot_level);
			nbt.putDouble("xgene_telepathy_xp", xgene_telepathy_xp);
			nbt.putDouble("xgene_telepathy_level", xgene_telepathy_level);
			nbt.putDouble("xgene_strength_xp", xgene_strength_xp);
			nbt.putDouble("xgene_strength_level", xgene_strength_level);
			nbt.putDouble("xgene_enhanced_strength_xp", xgene_enhanced_strength_xp);
			nbt.putDouble("xgene_enhanced_strength_level", xgene_enhanced_strength_level);
			nbt.putDouble("xgene_super_strength_xp", xgene_super_strength_xp);
			nbt.putDouble("xgene_super_strength_level", xgene_super_strength_level);
			nbt.putDouble("xgene_speed_xp", xgene_speed_xp);
			nbt.putDouble("xgene_speed_level", xgene_speed_level);
			nbt.putDouble("xgene_sonic_speed_xp", xgene_sonic_speed_xp);
			nbt.putDouble("xgene_sonic_speed_level", xgene_sonic_speed_level);
			nbt.putDouble("xgene_tough_xp", xgene_tough_xp);
			nbt.putDouble("xgene_tough_level", xgene_tough_level);
			nbt.putDouble("xgene_super_tough_xp", xgene_super_tough_xp);
			nbt.putDouble("xgene_super_tough_level", xgene_super_tough_level);
			nbt.putDouble("xgene_bulletproof_xp", xgene_bulletproof_xp);
			nbt.putDouble("xgene_bulletproof_level", xgene_bulletproof_level);
			nbt.putString("xgeneCape", xgeneCape);
			nbt.putString("xgeneSelectedClassification", xgeneSelectedClassification);
			nbt.putString("xgeneMutationClassifications", xgeneMutationClassifications);
			nbt.putString("xgeneMutationMasteryCaps", xgeneMutationMasteryCaps);
			nbt.putDouble("xgene_adamantium_skeleton_xp", xgene_adamantium_skeleton_xp);
			nbt.putDouble("xgene_adamantium_skeleton_level", xgene_adamantium_skeleton_level);
			nbt.putString("xgeneAbilitySlot4", xgeneAbilitySlot4);
			nbt.putString("xgeneAbilitySlot5", xgeneAbilitySlot5);
			nbt.putString("xgeneAbilitySlot6", xgeneAbilitySlot6);
			nbt.putString("xgeneAbilitySlot7", xgeneAbilitySlot7);
			nbt.putString("xgeneAbilitySlot8", xgeneAbilitySlot8);
			nbt.putDouble("xgene_weather_manipulation_xp", xgene_weather_manipulation_xp);
			nbt.putDouble("xgene_weather_manipulation_level", xgene_weather_manipulation_level);
			nbt.putDouble("xgene_phasing_xp", xgene_phasing_xp);
			nbt.putDouble("xgene_phasing_level", xgene_phasing_level);
			return nbt;
		}

		/**
		 * The attachment system loads through this overload and delegates to the single-argument
		 * version; the provider goes unused.
		 */
		@Override
		public void deserializeNBT(HolderLookup.Provider lookupProvider, CompoundTag nbt) {
			deserializeNBT(nbt);
		}

		/**
		 * Overwrites every field from the tag, with no merging. A missing key does not keep the
		 * field's initial value: booleans read as false, doubles as 0 and strings as empty.
		 * Example: a tag holding only started=true yields started true, xgeneEnergy 0 and
		 * xgeneStrengthMultiplier 0.
		 */
		public void deserializeNBT(CompoundTag nbt) {
			started = nbt.getBoolean("started");
			xgene = nbt.getBoolean("xgene");
			mgene = nbt.getBoolean("mgene");
			cgene = nbt.getBoolean("cgene");
			magic = nbt.getBoolean("magic");
			sorcery = nbt.getBoolean("sorcery");
			xgeneInitialized = nbt.getBoolean("xgeneInitialized");
			xgeneEnergy = nbt.getDouble("xgeneEnergy");
			xgeneSelectedMutation = nbt.getString("xgeneSelectedMutation");
			xgeneOwnedMutations = nbt.getString("xgeneOwnedMutations");
			xgeneSustainedMutations = nbt.getString("xgeneSustainedMutations");
			xgeneMasteryRolls = nbt.getString("xgeneMasteryRolls");
			xgeneAbilitySlot1 = nbt.getString("xgeneAbilitySlot1");
			xgeneAbilitySlot2 = nbt.getString("xgeneAbilitySlot2");
			xgeneAbilitySlot3 = nbt.getString("xgeneAbilitySlot3");
			xgeneAbilityBindings = nbt.getString("xgeneAbilityBindings");
			xgeneCooldownDeadlines = nbt.getString("xgeneCooldownDeadlines");
			xgeneXpAwardDeadlines = nbt.getString("xgeneXpAwardDeadlines");
			xgeneEnergyResumeTick = nbt.getDouble("xgeneEnergyResumeTick");
			xgeneSelectionReadyTick = nbt.getDouble("xgeneSelectionReadyTick");
			xgene_accelerated_regeneration_xp = nbt.getDouble("xgene_accelerated_regeneration_xp");
			xgene_accelerated_regeneration_level = nbt.getDouble("xgene_accelerated_regeneration_level");
			xgene_cellular_regeneration_xp = nbt.getDouble("xgene_cellular_regeneration_xp");
			xgene_cellular_regeneration_level = nbt.getDouble("xgene_cellular_regeneration_level");
			xgene_molecular_regeneration_xp = nbt.getDouble("xgene_molecular_regeneration_xp");
			xgene_molecular_regeneration_level = nbt.getDouble("xgene_molecular_regeneration_level");
			xgene_energy_manipulation_xp = nbt.getDouble("xgene_energy_manipulation_xp");
			xgene_energy_manipulation_level = nbt.getDouble("xgene_energy_manipulation_level");
			xgene_energy_absorption_xp = nbt.getDouble("xgene_energy_absorption_xp");
			xgene_energy_absorption_level = nbt.getDouble("xgene_energy_absorption_level");
			xgeneCharacterLevel = nbt.getDouble("xgeneCharacterLevel");
			xgeneCharacterXp = nbt.getDouble("xgeneCharacterXp");
			xgeneAttributePoints = nbt.getDouble("xgeneAttributePoints");
			xgeneStamina = nbt.getDouble("xgeneStamina");
			xgeneMaxStamina = nbt.getDouble("xgeneMaxStamina");
			xgeneMaxEnergy = nbt.getDouble("xgeneMaxEnergy");
			xgeneAbsorbedEnergy = nbt.getDouble("xgeneAbsorbedEnergy");
			xgeneMaxAbsorbedEnergy = nbt.getDouble("xgeneMaxAbsorbedEnergy");
			xgene_health_rank = nbt.getDouble("xgene_health_rank");
			xgene_strength_rank = nbt.getDouble("xgene_strength_rank");
			xgene_speed_rank = nbt.getDouble("xgene_speed_rank");
			xgene_toughness_rank = nbt.getDouble("xgene_toughness_rank");
			xgene_stamina_rank = nbt.getDouble("xgene_stamina_rank");
			xgene_energy_rank = nbt.getDouble("xgene_energy_rank");
			xgene_hand_to_hand_level = nbt.getDouble("xgene_hand_to_hand_level");
			xgene_swordsmanship_level = nbt.getDouble("xgene_swordsmanship_level");
			xgene_archery_level = nbt.getDouble("xgene_archery_level");
			xgene_regeneration_xp = nbt.getDouble("xgene_regeneration_xp");
			xgene_regeneration_level = nbt.getDouble("xgene_regeneration_level");
			xgene_claws_xp = nbt.getDouble("xgene_claws_xp");
			xgene_claws_level = nbt.getDouble("xgene_claws_level");
			xgene_super_speed_xp = nbt.getDouble("xgene_super_speed_xp");
			xgene_super_speed_level = nbt.getDouble("xgene_super_speed_level");
			xgene_pyrokinesis_xp = nbt.getDouble("xgene_pyrokinesis_xp");
			xgene_pyrokinesis_level = nbt.getDouble("xgene_pyrokinesis_level");
			xgene_cryokinesis_xp = nbt.getDouble("xgene_cryokinesis_xp");
			xgene_cryokinesis_level = nbt.getDouble("xgene_cryokinesis_level");
			xgene_teleportation_xp = nbt.getDouble("xgene_teleportation_xp");
			xgene_teleportation_level = nbt.getDouble("xgene_teleportation_level");
			xgene_optic_blasts_xp = nbt.getDouble("xgene_optic_blasts_xp");
			xgene_optic_blasts_level = nbt.getDouble("xgene_optic_blasts_level");
			xgene_diamond_skin_xp = nbt.getDouble("xgene_diamond_skin_xp");
			xgene_diamond_skin_level = nbt.getDouble("xgene_diamond_skin_level");
			xgene_organic_steel_xp = nbt.getDouble("xgene_organic_steel_xp");
			xgene_organic_steel_level = nbt.getDouble("xgene_organic_steel_level");
			xgene_invisibility_xp = nbt.getDouble("xgene_invisibility_xp");
			xgene_invisibility_level = nbt.getDouble("xgene_invisibility_level");
			xgene_electrokinesis_xp = nbt.getDouble("xgene_electrokinesis_xp");
			xgene_electrokinesis_level = nbt.getDouble("xgene_electrokinesis_level");
			xgene_telekinesis_xp = nbt.getDouble("xgene_telekinesis_xp");
			xgene_telekinesis_level = nbt.getDouble("xgene_telekinesis_level");
			xgene_magnetism_xp = nbt.getDouble("xgene_magnetism_xp");
			xgene_magnetism_level = nbt.getDouble("xgene_magnetism_level");
			xgene_sonic_scream_xp = nbt.getDouble("xgene_sonic_scream_xp");
			xgene_sonic_scream_level = nbt.getDouble("xgene_sonic_scream_level");
			xgene_enhanced_agility_xp = nbt.getDouble("xgene_enhanced_agility_xp");
			xgene_enhanced_agility_level = nbt.getDouble("xgene_enhanced_agility_level");
			energycolour = nbt.getString("energycolour");
			xgeneLeftClaws = nbt.getDouble("xgeneLeftClaws");
			xgeneRightClaws = nbt.getDouble("xgeneRightClaws");
			xgeneMagneticAmmo = nbt.getDouble("xgeneMagneticAmmo");
			xgenePsychicMessages = nbt.getBoolean("xgenePsychicMessages");
			xgenePsychicAbilities = nbt.getString("xgenePsychicAbilities");
			xgeneGripTarget = nbt.getDouble("xgeneGripTarget");
			xgeneStrengthMultiplier = nbt.getDouble("xgeneStrengthMultiplier");
			xgeneSpeedMultiplier = nbt.getDouble("xgeneSpeedMultiplier");
			xgeneResistanceLevel = nbt.getDouble("xgeneResistanceLevel");
			xgeneSonicField = nbt.getBoolean("xgeneSonicField");
			xgeneAbilitySlot = nbt.getString("xgeneAbilitySlot");
			xgene_ = nbt.getDouble("xgene_");
			xgene_jubilee_xp = nbt.getDouble("xgene_jubilee_xp");
			xgene_jubilee_level = nbt.getDouble("xgene_jubilee_level");
			xgene_sunspot_xp = nbt.getDouble("xgene_sunspot_xp");
			xgene_sunspot_level = nbt.getDouble("xgene_sunspot_level");
			xgene_telepathy_xp = nbt.getDouble("xgene_telepathy_xp");
			xgene_telepathy_level = nbt.getDouble("xgene_telepathy_level");
			xgene_strength_xp = nbt.getDouble("xgene_strength_xp");
			xgene_strength_level = nbt.getDouble("xgene_strength_level");
			xgene_enhanced_strength_xp = nbt.getDouble("xgene_enhanced_strength_xp");
			xgene_enhanced_strength_level = nbt.getDouble("xgene_enhanced_strength_level");
			xgene_super_strength_xp = nbt.getDouble("xgene_super_strength_xp");
			xgene_super_strength_level = nbt.getDouble("xgene_super_strength_level");
			xgene_speed_xp = nbt.getDouble("xgene_speed_xp");
			xgene_speed_level = nbt.getDouble("xgene_speed_level");
			xgene_sonic_speed_xp = nbt.getDouble("xgene_sonic_speed_xp");
			xgene_sonic_speed_level = nbt.getDouble("xgene_sonic_speed_level");
			xgene_tough_xp = nbt.getDouble("xgene_tough_xp");
			xgene_tough_level = nbt.getDouble("xgene_tough_level");
			xgene_super_tough_xp = nbt.getDouble("xgene_super_tough_xp");
			xgene_super_tough_level = nbt.getDouble("xgene_super_tough_level");
			xgene_bulletproof_xp = nbt.getDouble("xgene_bulletproof_xp");
			xgene_bulletproof_level = nbt.getDouble("xgene_bulletproof_level");
			xgeneCape = nbt.getString("xgeneCape");
			xgeneSelectedClassification = nbt.getString("xgeneSelectedClassification");
			xgeneMutationClassifications = nbt.getString("xgeneMutationClassifications");
			xgeneMutationMasteryCaps = nbt.getString("xgeneMutationMasteryCaps");
			xgene_adamantium_skeleton_xp = nbt.getDouble("xgene_adamantium_skeleton_xp");
			xgene_adamantium_skeleton_level = nbt.getDouble("xgene_adamantium_skeleton_level");
			xgeneAbilitySlot4 = nbt.getString("xgeneAbilitySlot4");
			xgeneAbilitySlot5 = nbt.getString("xgeneAbilitySlot5");
			xgeneAbilitySlot6 = nbt.getString("xgeneAbilitySlot6");
			xgeneAbilitySlot7 = nbt.getString("xgeneAbilitySlot7");
			xgeneAbilitySlot8 = nbt.getString("xgeneAbilitySlot8");
			xgene_weather_manipulation_xp = nbt.getDouble("xgene_weather_manipulation_xp");
			xgene_weather_manipulation_level = nbt.getDouble("xgene_weather_manipulation_level");
			xgene_phasing_xp = nbt.getDouble("xgene_phasing_xp");
			xgene_phasing_level = nbt.getDouble("xgene_phasing_level");
		}

		/**
		 * Callers change fields through get and then call this. The actual send happens on the
		 * player's next post-tick, not here, so several changes in one tick go out together.
		 */
		public void markSyncDirty() {
			_syncDirty = true;
		}
	}
}
