/*
 * Runs the server side of mutations. It registers configs and network channels, decides once per
 * player whether they carry the gene and which mutations they start with, awards throttled
 * experience, and handles level-ups, secondary mutations, selection, hints and energy spending.
 * initialize feeds generate, which draws from weighted. award feeds progress, which may call
 * weighted again for a secondary mutation. Cooldowns are absolute game times taken from now and
 * stored in the mutation tag.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public final class MutationManager {
	/**
	 * Ten ticks, used both as the per-event experience cooldown and as the delay written after a
	 * selection.
	 */
	private static final int XP_INTERVAL = 10;

	public static void register(ModContainer container) {
		container.registerConfig(ModConfig.Type.SERVER, MutationConfig.SPEC);
		container.registerConfig(ModConfig.Type.SERVER, CharacterConfig.SPEC, "xgene-character-server.toml");
		container.registerConfig(ModConfig.Type.SERVER, ClassificationConfig.SPEC, "xgene-classification-server.toml");
		container.registerConfig(ModConfig.Type.CLIENT, VisualConfig.SPEC, "xgene-visual-client.toml");
		CharacterNetwork.register();
		MutationNetwork.register();
		WeatherNetwork.register();
		ElementalNetwork.register();
		MagneticNetwork.register();
		ShieldNetwork.register();
	}

	public static long now(ServerPlayer player) {
		// Overworld time is one clock for every dimension, so stored deadlines stay comparable
		// when a player changes dimension.
		return player.server.overworld().getGameTime();
	}

	static void initialize(ServerPlayer player) {
		MutationData data = MutationData.of(player);
		// Classification migration runs on every call, before the one-time check.
		data.migrateClassifications();
		if (data.tag.getBoolean("xgeneInitialized")) return;
		// Players who already show any sign of the gene keep it, and everyone else rolls
		// GENE_CHANCE once. The initialized flag prevents any later roll.
		boolean existing = data.mutant()
				|| !data.owned().isEmpty()
				|| MutationWorkspaceVariables.existingGene(player)
				|| player.getPersistentData().getBoolean("xgene")
				|| player.getPersistentData().getCompound("PlayerPersisted").getBoolean("xgene");
		data.tag.putBoolean("xgeneInitialized", true);
		data.tag.putBoolean("xgene", existing || player.getRandom().nextDouble() < MutationConfig.GENE_CHANCE.get());
		if (data.mutant() && data.owned().isEmpty()) generate(player, data);
	}

	static void generate(ServerPlayer player, MutationData data) {
		// roll is 1..100: 1–70 grants one mutation, 71–93 two, 94–99 three and 100 four, which is
		// 70%, 23%, 6% and 1%. Granting stops early when weighted finds nothing left.
		int roll = player.getRandom().nextInt(100) + 1;
		int count = roll <= 70 ? 1 : roll <= 93 ? 2 : roll <= 99 ? 3 : 4;
		for (int granted = 0; granted < count; granted++) {
			Mutation mutation = weighted(player, data);
			if (mutation == null) return;
			data.grant(mutation);
		}
	}

	/**
	 * Roulette pick over unowned mutations with positive weight, skipping PHASING while it is
	 * disabled. Example: weights 3 and 1 give a total of 4, and a pick of 3.5 minus 3 leaves 0.5,
	 * then minus 1 goes below zero, so the second mutation wins. Returns null when nothing
	 * qualifies.
	 */
	private static Mutation weighted(ServerPlayer player, MutationData data) {
		List<Mutation> choices = new ArrayList<>();
		double total = 0;
		for (Mutation mutation : Mutation.values()) {
			if (mutation == Mutation.PHASING && !CharacterConfig.b("phasing.enabled")) continue;
			double weight = MutationConfig.WEIGHTS.get(mutation).get();
			if (weight <= 0 || data.owns(mutation)) continue;
			choices.add(mutation);
			total += weight;
		}
		if (total == 0) return null;
		double pick = player.getRandom().nextDouble() * total;
		for (Mutation mutation : choices) {
			pick -= MutationConfig.WEIGHTS.get(mutation).get();
			if (pick < 0) return mutation;
		}
		return null;
	}

	static void award(ServerPlayer player, Mutation mutation, String event, int xp) {
		MutationData data = MutationData.of(player);
		if (!data.mutant() || !data.owns(mutation) || data.level(mutation) >= data.maxLevel(mutation)) return;
		CompoundTagAccess cooldowns = new CompoundTagAccess(data, "xpReady");
		// The cooldown is keyed by mutation id and event name, so different events for the same
		// mutation throttle independently.
		String key = mutation.id + "." + event;
		long time = now(player);
		if (time < cooldowns.get(key)) return;
		cooldowns.set(key, time + XP_INTERVAL);
		progress(player, data, mutation, CharacterRules.add(data.xp(mutation), xp));
	}
	private record CompoundTagAccess(MutationData data, String name) {
		long get(String key) {
			return data.tag.getCompound(name).getLong(key);
		}

		void set(String key, long value) {
			MutationData.child(data.tag, name).putLong(key, value);
		}
	}

	/**
	 * Level-up feedback fires only when the level rises. The secondary roll happens once per
	 * mutation on reaching the milestone, and the flag is set before the chance roll, so a failed
	 * roll is never retried. The player is synced on every call.
	 */
	static void progress(ServerPlayer player, MutationData data, Mutation mutation, int nextXp) {
		int before = data.level(mutation);
		data.setXp(mutation, nextXp);
		int level = data.level(mutation);
		if (level > before) {
			player.sendSystemMessage(Component.literal(mutation.title + " reached level " + level + ".").withStyle(ChatFormatting.AQUA));
			player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, 1.2F);
			player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY(0.55), player.getZ(), 18, 0.45, 0.5, 0.45, 0.035);
		}
		CompoundTag mastery = MutationData.child(data.tag, "masteryRolled");
		if (level >= CharacterConfig.i("progression.secondaryMutationMilestone") && !mastery.getBoolean(mutation.id)) {
			mastery.putBoolean(mutation.id, true);
			if (player.getRandom().nextDouble() < MutationConfig.SECONDARY_CHANCE.get()) {
				Mutation secondary = weighted(player, data);
				if (secondary != null && data.grant(secondary)) player.sendSystemMessage(Component.literal("Secondary mutation manifested: " + secondary.title + " [" + data.classification(secondary).title + "]").withStyle(ChatFormatting.LIGHT_PURPLE));
			}
		}
		MutationNetwork.sync(player);
	}

	static void select(ServerPlayer player, MutationData data, Mutation mutation) {
		if (!data.mutant() || !data.owns(mutation) || data.selected() == mutation) return;
		data.selected(mutation);
		data.tag.putLong("selectionReady", now(player) + XP_INTERVAL);
		MutationRuntime.of(player).stopHolding();
		MutationNetwork.sync(player);
		hint(player, "Selected " + mutation.title);
	}

	static void hint(ServerPlayer player, String message) {
		// The true flag shows the text above the hotbar rather than in chat.
		player.displayClientMessage(Component.literal(message), true);
	}

	/**
	 * Fails without any change when energy is short. Only a positive cost with delayRegeneration
	 * pushes regeneration to 40 ticks after time.
	 */
	static boolean spend(MutationData data, long time, int amount, boolean delayRegeneration) {
		if (data.energy() < amount) return false;
		data.energy(data.energy() - amount);
		if (amount > 0 && delayRegeneration) data.tag.putLong("regenAt", time + 40);
		return true;
	}
}
