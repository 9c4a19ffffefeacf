// Stand-in host (not a game class): the few vanilla commands a player uses to set a scene, plain:
// /summon <entity> [x y z] (with ~ relative coordinates), /give <players> <item> [count],
// /effect give <targets> <effect> [seconds] [amplifier], /kill [targets]. Operators only (permission 2), as in the game.
package net.neoforged.fml.loading;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class SceneCommands {
	private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id -> Component.literal("Unknown id: " + id));
	private static final SimpleCommandExceptionType SUMMON_FAILED = new SimpleCommandExceptionType(Component.literal("Unable to summon entity"));
	private static final SimpleCommandExceptionType EFFECT_FAILED = new SimpleCommandExceptionType(Component.literal("Unable to apply this effect (target is either immune to effects, or has something stronger)"));

	private SceneCommands() {
	}

	static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
				.then(Commands.argument("entity", new Id(BuiltInRegistries.ENTITY_TYPE)).suggests((context, builder) -> suggestIds(BuiltInRegistries.ENTITY_TYPE, builder))
						.executes(context -> summon(context, context.getSource().getPosition()))
						.then(Commands.argument("x", new Coordinate()).then(Commands.argument("y", new Coordinate()).then(Commands.argument("z", new Coordinate())
								.executes(context -> summon(context, position(context))))))));
		dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
				.then(Commands.argument("targets", EntityArgument.players())
						.then(Commands.argument("item", new Id(BuiltInRegistries.ITEM)).suggests((context, builder) -> suggestIds(BuiltInRegistries.ITEM, builder))
								.executes(context -> give(context, 1))
								.then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
		dispatcher.register(Commands.literal("effect").requires(source -> source.hasPermission(2))
				.then(Commands.literal("give").then(Commands.argument("targets", EntityArgument.entities())
						.then(Commands.argument("effect", new Id(BuiltInRegistries.MOB_EFFECT)).suggests((context, builder) -> suggestIds(BuiltInRegistries.MOB_EFFECT, builder))
								.executes(context -> effect(context, 30, 0))
								.then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
										.executes(context -> effect(context, IntegerArgumentType.getInteger(context, "seconds"), 0))
										.then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
												.executes(context -> effect(context, IntegerArgumentType.getInteger(context, "seconds"), IntegerArgumentType.getInteger(context, "amplifier")))))))));
		dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(2))
				.executes(context -> kill(context, List.of(context.getSource().getEntityOrException())))
				.then(Commands.argument("targets", EntityArgument.entities()).executes(context -> kill(context, EntityArgument.getEntities(context, "targets")))));
	}

	private static int kill(CommandContext<CommandSourceStack> context, Collection<? extends Entity> targets) {
		for (Entity target : targets) target.kill();
		context.getSource().sendSuccess(() -> Component.literal("Killed " + (targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " entities")), true);
		return targets.size();
	}

	private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
		ResourceLocation id = context.getArgument("entity", ResourceLocation.class);
		Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(context.getSource().getLevel());
		if (entity == null) throw SUMMON_FAILED.create();
		entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
		if (!context.getSource().getLevel().addFreshEntity(entity)) throw SUMMON_FAILED.create();
		context.getSource().sendSuccess(() -> Component.literal("Summoned new " + id), true);
		return 1;
	}

	private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
		ResourceLocation id = context.getArgument("item", ResourceLocation.class);
		Item item = BuiltInRegistries.ITEM.get(id);
		Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");
		for (ServerPlayer player : players) {
			ItemStack stack = new ItemStack(item, count);
			player.getInventory().add(stack);
			if (!stack.isEmpty()) player.drop(stack, false, false);
		}
		context.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + id + "] to " + names(players)), true);
		return players.size();
	}

	private static int effect(CommandContext<CommandSourceStack> context, int seconds, int amplifier) throws CommandSyntaxException {
		ResourceLocation id = context.getArgument("effect", ResourceLocation.class);
		Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow();
		int applied = 0;
		for (Entity target : EntityArgument.getEntities(context, "targets"))
			if (target instanceof LivingEntity living && living.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier, false, true), context.getSource().getEntity())) applied++;
		if (applied == 0) throw EFFECT_FAILED.create();
		int count = applied;
		context.getSource().sendSuccess(() -> Component.literal("Applied effect " + id + " to " + count + (count == 1 ? " target" : " targets")), true);
		return applied;
	}

	private static Vec3 position(CommandContext<CommandSourceStack> context) {
		Vec3 base = context.getSource().getPosition();
		return new Vec3(context.getArgument("x", Coordinate.Value.class).resolve(base.x),
				context.getArgument("y", Coordinate.Value.class).resolve(base.y),
				context.getArgument("z", Coordinate.Value.class).resolve(base.z));
	}

	private static String names(Collection<ServerPlayer> players) {
		return players.size() == 1 ? players.iterator().next().getScoreboardName() : players.size() + " players";
	}

	private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestIds(Registry<?> registry, com.mojang.brigadier.suggestion.SuggestionsBuilder builder) {
		return SharedSuggestionProvider.suggest(registry.keySet().stream().map(ResourceLocation::toString), builder);
	}

	/** A registry id ("zombie" or "minecraft:zombie") that must name an entry of the registry. */
	private record Id(Registry<?> registry) implements ArgumentType<ResourceLocation> {
		@Override
		public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
			int start = reader.getCursor();
			while (reader.canRead() && (ResourceLocation.validPathChar(reader.peek()) || reader.peek() == ':')) reader.skip();
			String text = reader.getString().substring(start, reader.getCursor());
			ResourceLocation id = ResourceLocation.tryParse(text);
			if (id == null || !registry.containsKey(id)) {
				reader.setCursor(start);
				throw UNKNOWN.createWithContext(reader, text);
			}
			return id;
		}
	}

	/** One coordinate: a number, or "~" / "~n" relative to the source's position. */
	private static final class Coordinate implements ArgumentType<Coordinate.Value> {
		record Value(boolean relative, double value) {
			double resolve(double base) {
				return relative ? base + value : value;
			}
		}

		@Override
		public Value parse(StringReader reader) throws CommandSyntaxException {
			boolean relative = reader.canRead() && reader.peek() == '~';
			if (relative) reader.skip();
			double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
			return new Value(relative, value);
		}
	}
}
