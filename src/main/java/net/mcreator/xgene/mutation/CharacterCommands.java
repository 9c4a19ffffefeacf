/*
 * Registers the operator-only /xgene command tree when the server fires its command-registration
 * event, with branches for character level, EXP, stat points and attribute ranks, combat
 * disciplines, training manuals, energy colour and the absorption reservoir. Almost every leaf
 * resolves a target player and hands an Op lambda to run, which edits that player's CharacterData
 * or MutationData and returns a status line. run then re-applies progression and syncs both data
 * sets to the client, so individual ops only write tags. Any exception an op throws, including a
 * bad enum name or a rule violation, is reported to the sender as a command failure.
 */
package net.mcreator.xgene.mutation;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "xgene")
public final class CharacterCommands {
    /**
     * Lets an operation throw any exception, so run can turn every failure into one command error
     * instead of each lambda handling its own.
     */
    @FunctionalInterface
    interface Op {
        /**
         * Receives the resolved target and the full context, and returns the text shown to the
         * sender on success.
         */
        String run(ServerPlayer player, CommandContext<CommandSourceStack> context) throws Exception;
    }

    // Runs the operation on the target player, then re-applies progression and syncs both data sets.
    private static int run(CommandContext<CommandSourceStack> c, Op op) throws CommandSyntaxException {
        // Resolved outside the try block, so an unknown or missing player is reported by
        // Brigadier's own exception rather than being rewrapped.
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        try {
            String result = op.run(target, c);
            // Runs only after the op returns normally; a failing op skips progression and both
            // syncs.
            CharacterProgression.apply(target);
            CharacterNetwork.sync(target, 0);
            MutationNetwork.sync(target);
            // The true flag also broadcasts the result to other operators as an admin message.
            c.getSource().sendSuccess(() -> Component.literal(result), true);
            return 1;
        } catch (Exception exception) {
            // Exceptions with no message, for example a NullPointerException, fall back to a
            // generic text so the error is never blank.
            throw new SimpleCommandExceptionType(Component.literal(
                    exception.getMessage() == null ? "Invalid progression command." : exception.getMessage())).create();
        }
    }

    /**
     * Returns a new builder on each call; Brigadier builders collect children through then(), so
     * one shared builder would merge every branch under a single node.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ?> target() {
        return Commands.argument("player", EntityArgument.player());
    }

    private static String word(CommandContext<CommandSourceStack> c, String name) {
        return StringArgumentType.getString(c, name);
    }

    /**
     * Every numeric integer argument that goes through this helper must be declared under the name
     * "amount".
     */
    private static int amount(CommandContext<CommandSourceStack> c) {
        return IntegerArgumentType.getInteger(c, "amount");
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("xgene");

        LiteralArgumentBuilder<CommandSourceStack> level = Commands.literal("level")
                .requires(source -> source.hasPermission(2));
        // Builds two sibling branches from one lambda; the enhanced-for variable is effectively
        // final per iteration, so each branch keeps its own mode.
        for (String mode : List.of("set", "add")) {
            level.then(Commands.literal(mode).then(target().then(Commands.argument("amount", IntegerArgumentType.integer(0, 10000))
                    .executes(c -> run(c, (p, command) -> {
                        CharacterData data = CharacterData.of(p);
                        int old = data.savedLevel();
                        // Example: saved level 5 with add 3 gives 8, and set 3 gives 3 whatever
                        // the old level was.
                        int target = mode.equals("set") ? amount(command) : CharacterRules.add(old, amount(command));
                        // The argument allows 0, but a result below 1 is rejected here, and the
                        // upper bound comes from configuration rather than the argument range.
                        if (target < 1 || target > CharacterConfig.i("progression.maxGlobalLevel")) throw new IllegalArgumentException("Level exceeds the configured character cap.");
                        data.tag.putInt("level", target);
                        // Any EXP toward the next level is discarded whenever the level is changed
                        // through this command.
                        data.tag.putLong("xp", 0L);
                        // Points are granted only when the level rises: going from 5 to 8 adds 3
                        // times statPointsPerLevel, while lowering the level leaves existing
                        // points untouched.
                        if (target > old) data.tag.putInt("points", CharacterRules.add(data.points(),
                                (target - old) * CharacterConfig.i("progression.statPointsPerLevel")));
                        return "Character level: " + target;
                    })))));
        }
        root.then(level);

        root.then(Commands.literal("xp").requires(source -> source.hasPermission(2))
                .then(Commands.literal("add").then(target().then(Commands.argument("amount", LongArgumentType.longArg(0, 1_000_000_000_000L))
                        .executes(c -> run(c, (p, command) -> {
                            // Leveling from the added EXP is left to gain and to the progression
                            // pass run makes afterwards.
                            CharacterData.of(p).gain(LongArgumentType.getLong(command, "amount"));
                            return "Character EXP added.";
                        }))))));

        LiteralArgumentBuilder<CommandSourceStack> stats = Commands.literal("stats")
                .requires(source -> source.hasPermission(2));
        stats.then(Commands.literal("grantpoints").then(target().then(Commands.argument("amount", IntegerArgumentType.integer(0, 1_000_000_000))
                .executes(c -> run(c, (p, command) -> {
                    CharacterData data = CharacterData.of(p);
                    data.tag.putInt("points", CharacterRules.add(data.points(), amount(command)));
                    return "Available points: " + data.points();
                })))));

        stats.then(Commands.literal("set").then(target()
                .then(Commands.argument("attribute", StringArgumentType.word())
                        .suggests((c, builder) -> SharedSuggestionProvider.suggest(
                                Arrays.stream(CharacterData.Stat.values()).map(CharacterData.Stat::id), builder))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100000))
                                .executes(c -> run(c, (p, command) -> {
                                    // The word is upper-cased to match the enum constant; an
                                    // unknown name makes valueOf throw, and run reports that as a
                                    // command error.
                                    CharacterData.Stat stat = CharacterData.Stat.valueOf(word(command, "attribute").toUpperCase(Locale.ROOT));
                                    // The argument range caps ranks at 100000, but each
                                    // attribute's configured cap is usually the tighter bound.
                                    if (amount(command) > stat.cap()) throw new IllegalArgumentException("Rank exceeds this attribute's configured cap.");
                                    // Writes the rank directly without spending or refunding
                                    // points, unlike reset, which refunds.
                                    CharacterData.of(p).tag.putInt("rank_" + stat.id(), amount(command));
                                    return stat.id() + " rank: " + amount(command);
                                }))))));

        stats.then(Commands.literal("reset").then(target().executes(c -> run(c, (p, command) -> {
            CharacterData data = CharacterData.of(p);
            int returned = 0;
            // Sums each attribute's saved rank before removing its tag, so the refund equals what
            // was invested; for example ranks 3 and 4 return 7 points.
            for (CharacterData.Stat stat : CharacterData.Stat.values()) {
                returned = CharacterRules.add(returned, data.saved(stat));
                data.tag.remove("rank_" + stat.id());
            }
            data.tag.putInt("points", CharacterRules.add(data.points(), returned));
            return "Attribute ranks reset; invested points returned.";
        }))));

        stats.then(Commands.literal("info").then(target().executes(c -> run(c, (p, command) -> {
            CharacterData data = CharacterData.of(p);
            // Reports level, EXP progress and points, then each attribute as saved rank over its
            // cap.
            StringBuilder text = new StringBuilder("Character " + data.level() + " | " + data.xp() + "/"
                    + data.required() + " EXP | Points " + data.points());
            for (CharacterData.Stat stat : CharacterData.Stat.values()) text.append(" | ").append(stat.id())
                    .append(" ").append(data.saved(stat)).append("/").append(stat.cap());
            return text.toString();
        }))));

        // Needs no target player and skips run, so nothing is re-applied or synced; the false flag
        // keeps the message to the sender only.
        stats.then(Commands.literal("caps").executes(c -> {
            StringBuilder text = new StringBuilder("Character cap " + CharacterConfig.i("progression.maxGlobalLevel")
                    + " | Mutation cap " + CharacterConfig.i("progression.maxMutationLevel"));
            for (CharacterData.Stat stat : CharacterData.Stat.values()) text.append(" | ").append(stat.id())
                    .append(": ").append(stat.cap());
            for (CharacterData.Discipline discipline : CharacterData.Discipline.values()) text.append(" | ")
                    .append(discipline.id()).append(": ").append(discipline.cap());
            c.getSource().sendSuccess(() -> Component.literal(text.toString()), false);
            return 1;
        }));
        root.then(stats);

        LiteralArgumentBuilder<CommandSourceStack> combat = Commands.literal("combat")
                .requires(source -> source.hasPermission(2));
        for (String mode : List.of("set", "add")) {
            combat.then(Commands.literal(mode).then(target()
                    .then(Commands.argument("discipline", StringArgumentType.word())
                            .suggests((c, builder) -> SharedSuggestionProvider.suggest(
                                    Arrays.stream(CharacterData.Discipline.values()).map(CharacterData.Discipline::id), builder))
                            .then(Commands.argument("amount", IntegerArgumentType.integer(0, 10000))
                                    .executes(c -> run(c, (p, command) -> {
                                        CharacterData.Discipline discipline = CharacterData.Discipline.valueOf(
                                                word(command, "discipline").toUpperCase(Locale.ROOT));
                                        CharacterData data = CharacterData.of(p);
                                        // In add mode the increase is applied to the current
                                        // skill; for example skill 4 plus 3 gives 7, which must
                                        // still fall between 1 and the discipline's cap.
                                        int target = mode.equals("set") ? amount(command)
                                                : CharacterRules.add(data.skill(discipline), amount(command));
                                        if (target < 1 || target > discipline.cap()) throw new IllegalArgumentException(
                                                "Discipline level exceeds its configured cap.");
                                        data.skill(discipline, target);
                                        return discipline.id() + ": " + target;
                                    }))))));
        }
        combat.then(Commands.literal("reset").then(target().executes(c -> run(c, (p, command) -> {
            // Resets to 1, the lowest value the set and add branches accept.
            for (CharacterData.Discipline discipline : CharacterData.Discipline.values())
                CharacterData.of(p).skill(discipline, 1);
            return "Combat training reset.";
        }))));
        combat.then(Commands.literal("info").then(target().executes(c -> run(c, (p, command) -> {
            CharacterData data = CharacterData.of(p);
            // Lists every discipline as current level over its cap, separated by bars.
            return Arrays.stream(CharacterData.Discipline.values()).map(discipline ->
                    discipline.id() + " " + data.skill(discipline) + "/" + discipline.cap())
                    .collect(Collectors.joining(" | "));
        }))));
        root.then(combat);

        root.then(Commands.literal("book").requires(source -> source.hasPermission(2))
                .then(Commands.literal("give").then(target().then(Commands.argument("amount", IntegerArgumentType.integer(1, 640))
                        .executes(c -> run(c, (p, command) -> {
                            // Hand out in stacks of at most 16; whatever does not fit is dropped.
                            int remaining = amount(command);
                            // Example: 40 manuals become stacks of 16, 16 and 8; each stack that
                            // the inventory rejects is dropped at the player instead.
                            while (remaining > 0) {
                                ItemStack stack = new ItemStack(TrainingManual.ITEM.get(), Math.min(16, remaining));
                                if (!p.getInventory().add(stack)) p.drop(stack, false);
                                remaining -= Math.min(16, remaining);
                            }
                            return "Training manuals delivered.";
                        }))))));

        LiteralArgumentBuilder<CommandSourceStack> colour = Commands.literal("color")
                .requires(source -> source.hasPermission(2));
        colour.then(Commands.literal("get").then(target().executes(c -> run(c, (p, command)
                -> MutationData.of(p).energycolour()))));
        colour.then(Commands.literal("randomize").then(target().executes(c -> run(c, (p, command) -> {
            // The random bound keeps the colour within six hex digits, the same range the set
            // branch accepts.
            MutationData.of(p).tag.putString("energycolour", EnergyColour.hex(p.getRandom().nextInt(0x1000000)));
            // The aura refresh is sent right away, alongside the regular MutationNetwork sync that
            // run performs afterwards.
            CharacterNetwork.aura(p);
            return "Energy color randomized.";
        }))));
        colour.then(Commands.literal("set").then(target().then(Commands.argument("hex", StringArgumentType.greedyString())
                .executes(c -> run(c, (p, command) -> {
                    // A leading "#" is optional; after it is stripped, exactly six hex digits must
                    // remain, which parseInt with radix 16 always fits into an int.
                    String hex = word(command, "hex").replace("#", "");
                    if (!hex.matches("[0-9A-Fa-f]{6}")) throw new IllegalArgumentException("Use six hexadecimal digits.");
                    MutationData.of(p).tag.putString("energycolour", EnergyColour.hex(Integer.parseInt(hex, 16)));
                    CharacterNetwork.aura(p);
                    return "Energy color: #" + hex;
                })))));
        root.then(colour);

        LiteralArgumentBuilder<CommandSourceStack> absorb = Commands.literal("absorption")
                .requires(source -> source.hasPermission(2));
        for (String mode : List.of("set", "add")) {
            absorb.then(Commands.literal(mode).then(target()
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0, 1_000_000_000))
                            .executes(c -> run(c, (p, command) -> {
                                // Only set and add check ownership; clear and info act on the
                                // reservoir whether or not the mutation is owned.
                                if (!MutationData.of(p).owns(Mutation.ENERGY_ABSORPTION))
                                    throw new IllegalArgumentException("Player does not own Energy Absorption.");
                                // Add mode offsets the requested amount by what is stored now; set
                                // mode ignores the current value.
                                double targetAmount = DoubleArgumentType.getDouble(command, "amount")
                                        + (mode.equals("add") ? EnergyPowers.stored(p) : 0.0);
                                // The status line reads the stored value back afterwards, so it
                                // shows whatever EnergyPowers kept after the write.
                                EnergyPowers.stored(p, targetAmount);
                                // Stamps the absorb time only on set and add; clearing leaves the
                                // previous timestamp in place.
                                MutationData.of(p).tag.putLong("lastAbsorb", MutationManager.now(p));
                                return "Absorbed energy: " + EnergyPowers.stored(p) + "/" + EnergyPowers.capacity(p);
                            })))));
        }
        absorb.then(Commands.literal("clear").then(target().executes(c -> run(c, (p, command) -> {
            EnergyPowers.stored(p, 0.0);
            return "Absorbed reservoir cleared.";
        }))));
        absorb.then(Commands.literal("info").then(target().executes(c -> run(c, (p, command)
                -> "Absorbed energy: " + EnergyPowers.stored(p) + "/" + EnergyPowers.capacity(p)))));
        root.then(absorb);

        // The whole tree is registered once under the root literal, and each branch applies its
        // own permission-level-2 check.
        event.getDispatcher().register(root);
    }
}
