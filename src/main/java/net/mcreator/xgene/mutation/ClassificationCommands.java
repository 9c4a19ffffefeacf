/*
 * Registers /xgene classification with get, set and reroll subcommands. Bare get shows the
 * caller's own mutations; every other form needs permission level 2. set and reroll both pass
 * through change, which checks ownership through owned, writes the class, clears active mutations,
 * syncs both networks and echoes the result through show.
 */
package net.mcreator.xgene.mutation;

import com.mojang.brigadier.arguments.StringArgumentType;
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

/** Commands for inspecting and changing durable mutation classes. */
@EventBusSubscriber(modid = "xgene")
public final class ClassificationCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        var root = Commands.literal("classification");
        // With a mutation argument, get validates it through owned, so an unknown or unowned
        // mutation reports an error instead of showing anything.
        var get = Commands.literal("get").executes(c -> show(c, c.getSource().getPlayerOrException(), null))
                .then(Commands.argument("player", EntityArgument.player()).requires(s -> s.hasPermission(2)).executes(c -> show(c, player(c), null))
                        .then(mutation().executes(c -> show(c, player(c), owned(c)))));
        var set = Commands.literal("set").requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(mutation().then(Commands.argument("classification", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(MutationClassification.values()).map(cl -> cl.id), b))
                                .executes(c -> {
                                    // find returns null for unknown input, which becomes a command
                                    // error instead of a crash.
                                    MutationClassification next = MutationClassification.find(StringArgumentType.getString(c, "classification"));
                                    if (next == null) throw error("Unknown classification. Use epsilon, delta, gamma, beta, alpha, or omega.");
                                    return change(c, next);
                                }))));
        var reroll = Commands.literal("reroll").requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player()).then(mutation().executes(c -> change(c, ClassificationConfig.roll()))));
        root.then(get).then(set).then(reroll);
        event.getDispatcher().register(Commands.literal("xgene").then(root));
    }

    /**
     * Suggestions list every mutation id, not just owned ones; ownership is checked later in
     * owned.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> mutation() {
        return Commands.argument("mutation", StringArgumentType.word()).suggests((c, b) ->
                SharedSuggestionProvider.suggest(Arrays.stream(Mutation.values()).map(m -> m.id), b));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return EntityArgument.getPlayer(context, "player");
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message)).create();
    }

    private static Mutation owned(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Mutation mutation = Mutation.find(StringArgumentType.getString(context, "mutation"));
        if (mutation == null) throw error("Unknown mutation.");
        // The mutation lookup comes first, so an unknown name reports "Unknown mutation." before
        // any ownership check.
        if (!MutationData.of(player(context)).owns(mutation)) throw error("The player does not own that mutation.");
        return mutation;
    }

    private static String describe(MutationData data, Mutation mutation) {
        return mutation.title + ": " + data.classification(mutation).title + " | Mastery "
                + data.level(mutation) + "/" + data.maxLevel(mutation);
    }

    /**
     * Prints one mutation, or all owned ones joined with "; ", e.g. "Steve | Claws: Beta | Mastery
     * 3/5". An empty list prints "No mutations". Always returns 1 as the success count.
     */
    private static int show(CommandContext<CommandSourceStack> context, ServerPlayer player, Mutation selected) {
        MutationData data = MutationData.of(player);
        String result = selected == null
                ? data.owned().stream().map(m -> describe(data, m)).collect(Collectors.joining("; "))
                : describe(data, selected);
        context.getSource().sendSuccess(() -> Component.literal(player.getScoreboardName() + " | "
                + (result.isEmpty() ? "No mutations" : result)), false);
        return 1;
    }

    private static int change(CommandContext<CommandSourceStack> context, MutationClassification classification)
            throws CommandSyntaxException {
        ServerPlayer player = player(context);
        Mutation mutation = owned(context);
        MutationData.of(player).classification(mutation, classification);
        // Clears active mutations before either sync, so both packets carry the state after the
        // change.
        MutationEvents.clearActive(player);
        MutationNetwork.sync(player);
        CharacterNetwork.sync(player, 0);
        return show(context, player, mutation);
    }
}
