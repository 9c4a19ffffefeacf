/*
 * Registers the /xgene command tree on the server and backs each subcommand with a handler that
 * loads the target's MutationData, changes or reads it, and replies. Every handler that changes
 * data ends in finish, which syncs the player through MutationNetwork and sends the reply with the
 * broadcast flag set. The read-only status and colour replies skip the sync and are not broadcast.
 * Shared builders supply the "player" and "mutation" arguments, so every branch uses the names the
 * handlers look up. Most branches need permission level 2; telepathy receive, status and
 * energycolour get may be run on oneself without it.
 */
package net.mcreator.xgene.mutation;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "xgene")
public final class MutationCommands {
	private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.literal("Unknown mutation."));
	private static final SimpleCommandExceptionType NOT_OWNED = new SimpleCommandExceptionType(
			Component.literal("The player does not own that mutation."));
	private static final SimpleCommandExceptionType INVALID_COLOUR = new SimpleCommandExceptionType(
			Component.literal("Use a six-digit hex colour, such as #FF3399 or FF3399."));

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("xgene")
				.then(Commands.literal("telepathy").then(Commands.literal("receive").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
					PsychicNetwork.receiving(context.getSource().getPlayerOrException(), BoolArgumentType.getBool(context, "enabled"));
					return 1;
				}))))
				.then(Commands.literal("status")
						.executes(context -> status(context, context.getSource().getPlayerOrException())).then(target().requires(source -> source.hasPermission(2))
								.executes(context -> status(context, player(context)))))
				.then(admin("set").then(target().then(Commands.argument("value", BoolArgumentType.bool()).executes(MutationCommands::set))))
				.then(admin("roll").then(target().executes(MutationCommands::roll)))
				.then(admin("grant").then(target().then(mutation().executes(MutationCommands::grant))))
				.then(admin("remove").then(target().then(mutation().executes(MutationCommands::remove))))
				.then(admin("level")
						.then(target().then(mutation().then(Commands.argument("level", IntegerArgumentType.integer()).executes(MutationCommands::level)))))
				.then(admin("xp").then(target().then(mutation().then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(MutationCommands::xp)))))
				.then(admin("energy").then(target().then(Commands.argument("amount", IntegerArgumentType.integer()).executes(MutationCommands::energy))))
				.then(Commands.literal("energycolour")
						.then(Commands.literal("get").executes(context -> colour(context, context.getSource().getPlayerOrException()))
								.then(target().requires(source -> source.hasPermission(2)).executes(context -> colour(context, player(context)))))
						.then(admin("set")
								.then(target().then(Commands.argument("hex", StringArgumentType.greedyString())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(new String[] { "#FF3399", "#3388FF", "#808080", "#000000" }, builder))
										.executes(MutationCommands::setColour))))
						.then(admin("reroll").then(target().executes(MutationCommands::rerollColour))))
				.then(admin("reset").then(target().executes(MutationCommands::reset))));
	}

	/**
	 * Every admin literal needs permission level 2, so a whole branch is hidden and refused for
	 * other sources.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> admin(String name) {
		return Commands.literal(name).requires(source -> source.hasPermission(2));
	}

	/**
	 * The argument name "player" must match the one read back in player(context).
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, ?> target() {
		return Commands.argument("player", EntityArgument.player());
	}

	/**
	 * Suggestions list each Mutation id, but any word is accepted here; the value is only checked
	 * when the command runs.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, String> mutation() {
		return Commands.argument("mutation", StringArgumentType.word())
				.suggests((context, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(Mutation.values()).map(mutation -> mutation.id), builder));
	}

	private static ServerPlayer player(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return EntityArgument.getPlayer(context, "player");
	}

	private static Mutation mutation(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		// Mutation.find gives null for text that matches no mutation, which becomes the "Unknown
		// mutation." error.
		Mutation mutation = Mutation.find(StringArgumentType.getString(context, "mutation"));
		if (mutation == null)
			throw UNKNOWN.create();
		return mutation;
	}

	/**
	 * Builds a one-line summary, with each owned mutation shown as title, classification, level
	 * over max level, and XP.
	 */
	private static int status(CommandContext<CommandSourceStack> context, ServerPlayer player) {
		MutationData data = MutationData.of(player);
		String selected = data.selected() == null ? "none" : data.selected().title;
		String owned = data.owned().stream()
				.map(mutation -> mutation.title + " [" + data.classification(mutation).title + "] Lv. " + data.level(mutation) + "/" + data.maxLevel(mutation) + " ("
						+ data.xp(mutation) + " XP)")
				.collect(Collectors.joining(", "));
		context.getSource().sendSuccess(() -> Component.literal(player.getScoreboardName() + " | X-Gene " + (data.mutant() ? "present" : "absent") + " | Energy "
				+ data.energy() + "/" + data.maxEnergy() + " | Energycolour " + data.energycolour() + " | Selected " + selected + " | "
				+ (owned.isEmpty() ? "No mutations" : owned)), false);
		return 1;
	}

	/**
	 * Turning the gene off clears active mutations but keeps the owned ones and their progress.
	 */
	private static int set(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		MutationData data = MutationData.of(player);
		setGene(data, BoolArgumentType.getBool(context, "value"));
		if (!data.mutant())
			MutationEvents.clearActive(player);
		return finish(context, player, "Set X-Gene to " + data.mutant());
	}

	private static void setGene(MutationData data, boolean enabled) {
		// Writes the flags straight into the data tag; every command that changes the gene state
		// goes through here.
		data.tag.putBoolean("xgene", enabled);
		data.tag.putBoolean("xgeneInitialized", true);
	}

	private static int roll(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		MutationData data = MutationData.of(player);
		// Active mutations are cleared before the owned ones are removed, so nothing stays active
		// once its mutation is gone.
		MutationEvents.clearActive(player);
		for (Mutation mutation : data.owned())
			data.remove(mutation);
		setGene(data, true);
		MutationManager.generate(player, data);
		// The count is read after generate, so it reports the newly rolled set.
		return finish(context, player, "Rolled " + data.owned().size() + " unique mutations");
	}

	private static int grant(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		Mutation mutation = mutation(context);
		MutationData data = MutationData.of(player);
		// Granting also turns the gene on, even if it was off before.
		setGene(data, true);
		// grant returns false when the mutation is already owned; the command still succeeds, only
		// the wording changes.
		return finish(context, player, (data.grant(mutation) ? "Granted " : "Already owns ") + mutation.title + " [" + data.classification(mutation).title + "]");
	}

	private static int remove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		Mutation mutation = mutation(context);
		MutationData data = MutationData.of(player);
		if (!data.owns(mutation))
			throw NOT_OWNED.create();
		data.remove(mutation);
		return finish(context, player, "Removed " + mutation.title);
	}

	private static int level(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		Mutation mutation = mutation(context);
		MutationData data = MutationData.of(player);
		if (!data.owns(mutation))
			throw NOT_OWNED.create();
		// Clamps the level to 1..maxLevel; with a max of 5, an input of 9 gives 5 and an input of
		// 0 or less gives 1. The level is then applied by moving the XP to that level's threshold.
		int level = Math.max(1, Math.min(data.maxLevel(mutation), IntegerArgumentType.getInteger(context, "level")));
		MutationManager.progress(player, data, mutation, mutation.threshold(level));
		return finish(context, player, "Set " + mutation.title + " to level " + level);
	}

	private static int xp(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		Mutation mutation = mutation(context);
		MutationData data = MutationData.of(player);
		if (!data.owns(mutation))
			throw NOT_OWNED.create();
		// Caps the added amount at the max level's threshold; if that threshold is 1000, an amount
		// of 5000 adds only 1000 to the current XP.
		int amount = Math.min(mutation.threshold(data.maxLevel(mutation)), IntegerArgumentType.getInteger(context, "amount"));
		MutationManager.progress(player, data, mutation, CharacterRules.add(data.xp(mutation), amount));
		return finish(context, player, mutation.title + " now has " + data.xp(mutation) + " XP");
	}

	private static int energy(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		MutationData data = MutationData.of(player);
		// The reply reads the energy back from the data, so it shows the stored value rather than
		// the raw argument.
		data.energy(IntegerArgumentType.getInteger(context, "amount"));
		return finish(context, player, "Set mutation energy to " + data.energy());
	}

	private static int reset(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		// The energy colour survives a reset.
		String colour = MutationData.of(player).energycolour();
		MutationEvents.clearActive(player);
		// Drops the whole mutation data compound, and MutationData.of is then called again to get
		// fresh data.
		player.getPersistentData().getCompound("PlayerPersisted").remove(MutationData.KEY);
		MutationData data = MutationData.of(player);
		// Restores the colour saved before the removal and marks the gene as absent.
		data.tag.putString("energycolour", colour);
		setGene(data, false);
		return finish(context, player, "Cleared X-Gene data");
	}

	/**
	 * Reads only; the reply goes to the caller and is not broadcast.
	 */
	private static int colour(CommandContext<CommandSourceStack> context, ServerPlayer player) {
		String colour = MutationData.of(player).energycolour();
		context.getSource().sendSuccess(() -> Component.literal(player.getScoreboardName() + " | Energycolour " + colour), false);
		return 1;
	}

	private static int setColour(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		String value = StringArgumentType.getString(context, "hex").trim();
		// The leading # is optional, so "FF3399" is checked as "#FF3399".
		if (!value.startsWith("#"))
			value = "#" + value;
		if (!EnergyColour.valid(value))
			throw INVALID_COLOUR.create();
		ServerPlayer player = player(context);
		MutationData data = MutationData.of(player);
		// The colour is stored after the round trip through rgb and hex, so the stored text takes
		// EnergyColour.hex's form, not the exact text typed.
		data.tag.putString("energycolour", EnergyColour.hex(EnergyColour.rgb(value)));
		return finish(context, player, "Set energycolour to " + data.energycolour());
	}

	private static int rerollColour(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = player(context);
		MutationData data = MutationData.of(player);
		// Draw from one fewer value and skip the current colour, so the result always differs.
		int rgb = player.getRandom().nextInt(0xFFFFFF);
		// With current colour 0x000010, a draw of 0x000010 or higher moves up by one, so 0x000010
		// becomes 0x000011 and 0xFFFFFE becomes 0xFFFFFF.
		if (rgb >= data.energyRgb())
			rgb++;
		data.tag.putString("energycolour", EnergyColour.hex(rgb));
		return finish(context, player, "Rerolled energycolour to " + data.energycolour());
	}

	private static int finish(CommandContext<CommandSourceStack> context, ServerPlayer player, String message) {
		// Sync comes first, so the player's client has the new state when admins see the message.
		MutationNetwork.sync(player);
		context.getSource().sendSuccess(() -> Component.literal(player.getScoreboardName() + " | " + message), true);
		return 1;
	}
}
