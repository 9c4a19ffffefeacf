// Stand-in host (not a game class): the few vanilla commands a player uses to set a scene, plain:
// /summon <entity> [x y z] (with ~ relative coordinates), /give <players> <item> [count],
// /effect give <targets> <effect> [seconds] [amplifier], /kill [targets], /summon <entity> <x y z> <nbt> (e.g. an arrow's
// {Motion:[0.0,-1.0,0.0]}), /tp [targets] <x y z> [yaw pitch], /damage <target> <amount> [damage type],
// /setblock <x y z> <block>, /fill <x1 y1 z1> <x2 y2 z2> <block> (default states; the block may carry its block entity's
// data, e.g. minecraft:chest{LootTable:"minecraft:chests/simple_dungeon"}), /time set <day|noon|night|midnight|ticks>, /gamerule keepInventory [true|false],
// /item replace block <x y z> container.<n> with <item> [count]. Operators only (permission 2), as in the game.
package net.neoforged.fml.loading;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class SceneCommands {
	private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id -> Component.literal("Unknown id: " + id));
	private static final SimpleCommandExceptionType SUMMON_FAILED = new SimpleCommandExceptionType(Component.literal("Unable to summon entity"));
	private static final SimpleCommandExceptionType DAMAGE_FAILED = new SimpleCommandExceptionType(Component.literal("Target either cannot take damage or the damage was too low"));
	private static final SimpleCommandExceptionType NBT_EXPECTED = new SimpleCommandExceptionType(Component.literal("Expected value"));
	private static final DynamicCommandExceptionType UNKNOWN_ADVANCEMENT = new DynamicCommandExceptionType(id -> Component.literal("No advancement was found by the name '" + id + "'"));
	private static final Dynamic2CommandExceptionType GRANT_FAILED = new Dynamic2CommandExceptionType((advancement, players) -> Component.literal("Couldn't grant advancement " + advancement + " to " + players + " as they already have it"));
	private static final SimpleCommandExceptionType SET_FAILED = new SimpleCommandExceptionType(Component.literal("Could not set the block"));
	private static final SimpleCommandExceptionType FILL_FAILED = new SimpleCommandExceptionType(Component.literal("No blocks were filled"));
	private static final SimpleCommandExceptionType EFFECT_FAILED = new SimpleCommandExceptionType(Component.literal("Unable to apply this effect (target is either immune to effects, or has something stronger)"));

	private SceneCommands() {
	}

	static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("entity", new Id(BuiltInRegistries.ENTITY_TYPE)).suggests((context, builder) -> suggestIds(BuiltInRegistries.ENTITY_TYPE, builder))
						.executes(context -> summon(context, context.getSource().getPosition()))
						.then(Commands.argument("x", new Coordinate()).then(Commands.argument("y", new Coordinate()).then(Commands.argument("z", new Coordinate())
								.executes(context -> summon(context, position(context)))
								.then(Commands.argument("nbt", new Nbt()).executes(context -> summon(context, position(context)))))))));
		dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("location", new Coordinates()).executes(context -> teleport(context, List.of(context.getSource().getEntityOrException()))))
				.then(Commands.argument("targets", EntityArgument.entities()).then(Commands.argument("location", new Coordinates())
						.executes(context -> teleport(context, EntityArgument.getEntities(context, "targets")))
						.then(Commands.argument("yaw", new Coordinate()).then(Commands.argument("pitch", new Coordinate())
								.executes(context -> teleport(context, EntityArgument.getEntities(context, "targets"))))))));
		dispatcher.register(Commands.literal("damage").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("target", EntityArgument.entity()).then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.0))
						.executes(context -> damage(context, DamageTypes.GENERIC.location()))
						.then(Commands.argument("damageType", new Id(RegistryAccess.HostRegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE)))
								.executes(context -> damage(context, context.getArgument("damageType", ResourceLocation.class)))))));
		dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("targets", EntityArgument.players())
						.then(Commands.argument("item", new Id(BuiltInRegistries.ITEM)).suggests((context, builder) -> suggestIds(BuiltInRegistries.ITEM, builder))
								.executes(context -> give(context, 1))
								.then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
		dispatcher.register(Commands.literal("effect").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("give").then(Commands.argument("targets", EntityArgument.entities())
						.then(Commands.argument("effect", new Id(BuiltInRegistries.MOB_EFFECT)).suggests((context, builder) -> suggestIds(BuiltInRegistries.MOB_EFFECT, builder))
								.executes(context -> effect(context, 30, 0))
								.then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
										.executes(context -> effect(context, IntegerArgumentType.getInteger(context, "seconds"), 0))
										.then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
												.executes(context -> effect(context, IntegerArgumentType.getInteger(context, "seconds"), IntegerArgumentType.getInteger(context, "amplifier")))))))));
		dispatcher.register(Commands.literal("advancement").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("grant").then(Commands.argument("targets", EntityArgument.players()).then(Commands.literal("only")
						.then(Commands.argument("advancement", new Id(null)).suggests((context, builder) -> SharedSuggestionProvider.suggest(
								context.getSource().getServer().getAdvancements().getAllAdvancements().stream().map(advancement -> advancement.id().toString()), builder))
								.executes(SceneCommands::grant))))));
		dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("x", new Coordinate()).then(Commands.argument("y", new Coordinate()).then(Commands.argument("z", new Coordinate())
						.then(Commands.argument("block", new BlockArgument()).suggests((context, builder) -> suggestIds(BuiltInRegistries.BLOCK, builder))
								.executes(context -> fill(context, position(context, "x", "y", "z"), position(context, "x", "y", "z"), true)))))));
		dispatcher.register(Commands.literal("fill").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("x1", new Coordinate()).then(Commands.argument("y1", new Coordinate()).then(Commands.argument("z1", new Coordinate())
						.then(Commands.argument("x2", new Coordinate()).then(Commands.argument("y2", new Coordinate()).then(Commands.argument("z2", new Coordinate())
								.then(Commands.argument("block", new BlockArgument()).suggests((context, builder) -> suggestIds(BuiltInRegistries.BLOCK, builder))
										.executes(context -> fill(context, position(context, "x1", "y1", "z1"), position(context, "x2", "y2", "z2"), false))))))))));
		dispatcher.register(Commands.literal("gamerule").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal(GameRules.RULE_KEEPINVENTORY.getId()).executes(context -> {
					boolean value = context.getSource().getServer().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
					context.getSource().sendSuccess(() -> Component.literal("Gamerule " + GameRules.RULE_KEEPINVENTORY + " is currently set to: " + value), false);
					return value ? 1 : 0;
				}).then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> {
					boolean value = BoolArgumentType.getBool(context, "value");
					context.getSource().getServer().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(value, context.getSource().getServer());
					context.getSource().sendSuccess(() -> Component.literal("Gamerule " + GameRules.RULE_KEEPINVENTORY + " is now set to: " + value), true);
					return value ? 1 : 0;
				}))));
		dispatcher.register(Commands.literal("item").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.literal("replace").then(Commands.literal("block")
				.then(Commands.argument("x", new Coordinate()).then(Commands.argument("y", new Coordinate()).then(Commands.argument("z", new Coordinate())
						.then(Commands.argument("slot", StringArgumentType.word()).then(Commands.literal("with")
								.then(Commands.argument("item", new Id(BuiltInRegistries.ITEM)).suggests((context, builder) -> suggestIds(BuiltInRegistries.ITEM, builder))
										.executes(context -> replaceItem(context, 1))
										.then(Commands.argument("count", IntegerArgumentType.integer(1, 99)).executes(context -> replaceItem(context, IntegerArgumentType.getInteger(context, "count")))))))))))));
		dispatcher.register(Commands.literal("time").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.literal("set")
				.then(Commands.literal("day").executes(context -> setTime(context, 1000))).then(Commands.literal("noon").executes(context -> setTime(context, 6000)))
				.then(Commands.literal("night").executes(context -> setTime(context, 13000))).then(Commands.literal("midnight").executes(context -> setTime(context, 18000)))
				.then(Commands.argument("time", IntegerArgumentType.integer(0)).executes(context -> setTime(context, IntegerArgumentType.getInteger(context, "time"))))));
		dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.executes(context -> kill(context, List.of(context.getSource().getEntityOrException())))
				.then(Commands.argument("targets", EntityArgument.entities()).executes(context -> kill(context, EntityArgument.getEntities(context, "targets")))));
	}

	/** Every criterion of the advancement done for each target: those who had not earned it earn it now. */
	private static int grant(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ResourceLocation id = context.getArgument("advancement", ResourceLocation.class);
		AdvancementHolder advancement = context.getSource().getServer().getAdvancements().get(id);
		if (advancement == null) throw UNKNOWN_ADVANCEMENT.create(id);
		Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");
		int granted = 0;
		for (ServerPlayer player : players) {
			boolean any = false;
			for (List<String> group : context.getSource().getServer().getAdvancements().requirements(advancement))
				for (String criterion : group) any |= player.getAdvancements().award(advancement, criterion);
			if (any) granted++;
		}
		if (granted == 0) throw GRANT_FAILED.create("[" + id + "]", names(players));
		context.getSource().sendSuccess(() -> Component.literal("Granted the advancement [" + id + "] to " + names(players)), true);
		return granted;
	}

	/** Puts the item in a slot ("container.0") of the container block at the position, as the game's /item replace block does. */
	private static int replaceItem(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
		BlockPos pos = BlockPos.containing(position(context));
		String slotName = StringArgumentType.getString(context, "slot");
		if (!(context.getSource().getLevel().getBlockEntity(pos) instanceof Container container))
			throw new SimpleCommandExceptionType(Component.literal("Target position " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " is not a container")).create();
		int slot = slotName.matches("container\\.\\d{1,2}") ? Integer.parseInt(slotName.substring(10)) : -1;
		if (slot < 0 || slot >= container.getContainerSize()) throw new SimpleCommandExceptionType(Component.literal("Unknown slot '" + slotName + "'")).create();
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(context.getArgument("item", ResourceLocation.class)), count);
		container.setItem(slot, stack);
		context.getSource().sendSuccess(() -> Component.literal("Replaced a slot at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " with " + stack.getCount() + " [" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]"), true);
		return 1;
	}

	/** Every level's time of day (the sun's place in the sky), as the game's /time set does. */
	private static int setTime(CommandContext<CommandSourceStack> context, int time) {
		for (ServerLevel level : context.getSource().getServer().getAllLevels()) level.setDayTime(time);
		context.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
		// The result is the number as typed; the game's /time set instead returns the new time of
		// day modulo 24000, so a set to 30000 returns 6000 there.
		return time;
	}

	private static int kill(CommandContext<CommandSourceStack> context, Collection<? extends Entity> targets) {
		for (Entity target : targets) target.kill();
		context.getSource().sendSuccess(() -> Component.literal("Killed " + (targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " entities")), true);
		return targets.size();
	}

	/** Sets every block of the box to the block's default state, its block entity taking the given data; the block entities and neighbours update as a placed block's do. */
	private static int fill(CommandContext<CommandSourceStack> context, Vec3 from, Vec3 to, boolean single) throws CommandSyntaxException {
		BlockInput block = context.getArgument("block", BlockInput.class);
		// Only the block's default state is ever placed; the game's /setblock and /fill also read
		// state properties in brackets (e.g. [facing=north]), which this stub cannot take.
		BlockState state = BuiltInRegistries.BLOCK.get(block.id()).defaultBlockState();
		ServerLevel level = context.getSource().getLevel();
		int changed = 0;
		// No volume limit is checked here, unlike the game's /fill, which refuses a box larger
		// than its block limit before changing anything.
		for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(from), BlockPos.containing(to)))
			if (!level.getBlockState(pos).equals(state) && level.setBlock(pos, state, Block.UPDATE_ALL)) {
				changed++;
				if (block.data() != null && level.getBlockEntity(pos) != null) level.getBlockEntity(pos).loadWithComponents(block.data(), level.registryAccess());
			}
		if (changed == 0) throw (single ? SET_FAILED : FILL_FAILED).create();
		BlockPos at = BlockPos.containing(from);
		int count = changed;
		context.getSource().sendSuccess(() -> Component.literal(single ? "Changed the block at " + at.getX() + ", " + at.getY() + ", " + at.getZ() : "Successfully filled " + count + " block(s)"), true);
		return changed;
	}

	private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
		ResourceLocation id = context.getArgument("entity", ResourceLocation.class);
		Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(context.getSource().getLevel());
		if (entity == null) throw SUMMON_FAILED.create();
		// The given NBT is merged over the new entity's own data, as the game's summon does; the position is the command's.
		if (context.getNodes().stream().anyMatch(node -> node.getNode().getName().equals("nbt")))
			entity.load(entity.saveWithoutId(new CompoundTag()).merge(context.getArgument("nbt", CompoundTag.class)));
		entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
		// A mob summoned without NBT gets no finalizeSpawn call here, unlike the game, which runs
		// it so the new mob gets its usual spawn setup (e.g. equipment). The game also rejects a
		// position outside the world, which this stub does not check.
		if (!context.getSource().getLevel().addFreshEntity(entity)) throw SUMMON_FAILED.create();
		context.getSource().sendSuccess(() -> Component.literal("Summoned new " + id), true);
		return 1;
	}

	/** Moves each target to the position (relative to the command's source), facing the rotation when given; a fall in progress ends. */
	private static int teleport(CommandContext<CommandSourceStack> context, Collection<? extends Entity> targets) {
		Vec3 base = context.getSource().getPosition();
		Coordinates.Value location = context.getArgument("location", Coordinates.Value.class);
		boolean rotated = context.getNodes().stream().anyMatch(node -> node.getNode().getName().equals("yaw"));
		for (Entity target : targets) {
			float yaw = rotated ? (float) context.getArgument("yaw", Coordinate.Value.class).resolve(target.getYRot()) : target.getYRot();
			float pitch = rotated ? (float) context.getArgument("pitch", Coordinate.Value.class).resolve(target.getXRot()) : target.getXRot();
			target.moveTo(location.x().resolve(base.x), location.y().resolve(base.y), location.z().resolve(base.z), yaw, pitch);
			target.setYHeadRot(yaw);
			// All motion is cleared here; the game's /tp clears only the vertical part (keeping
			// horizontal motion) and marks the entity as on the ground, unless it is a gliding
			// living entity.
			target.setDeltaMovement(Vec3.ZERO);
			target.resetFallDistance();
		}
		Entity first = targets.iterator().next();
		context.getSource().sendSuccess(() -> Component.literal(String.format(java.util.Locale.ROOT, "Teleported %s to %.1f, %.1f, %.1f",
				targets.size() == 1 ? first.getName().getString() : targets.size() + " entities", first.getX(), first.getY(), first.getZ())), true);
		return targets.size();
	}

	private static int damage(CommandContext<CommandSourceStack> context, ResourceLocation type) throws CommandSyntaxException {
		Entity target = EntityArgument.getEntity(context, "target");
		float amount = (float) DoubleArgumentType.getDouble(context, "amount");
		DamageSource source = target.damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE, type));
		if (!target.hurt(source, amount)) throw DAMAGE_FAILED.create();
		context.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage to " + target.getName().getString()), true);
		return 1;
	}

	private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
		ResourceLocation id = context.getArgument("item", ResourceLocation.class);
		Item item = BuiltInRegistries.ITEM.get(id);
		Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");
		for (ServerPlayer player : players) {
			// The whole count goes into one stack, even above the item's maximum stack size; the
			// game's /give splits the count into stacks of at most that size and also caps the
			// total it will hand out.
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
		return position(context, "x", "y", "z");
	}

	private static Vec3 position(CommandContext<CommandSourceStack> context, String x, String y, String z) {
		Vec3 base = context.getSource().getPosition();
		return new Vec3(context.getArgument(x, Coordinate.Value.class).resolve(base.x),
				context.getArgument(y, Coordinate.Value.class).resolve(base.y),
				context.getArgument(z, Coordinate.Value.class).resolve(base.z));
	}

	private static String names(Collection<ServerPlayer> players) {
		return players.size() == 1 ? players.iterator().next().getScoreboardName() : players.size() + " players";
	}

	private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestIds(Registry<?> registry, com.mojang.brigadier.suggestion.SuggestionsBuilder builder) {
		return SharedSuggestionProvider.suggest(registry.keySet().stream().map(ResourceLocation::toString), builder);
	}

	/** A registry id ("zombie" or "minecraft:zombie") that must name an entry of the registry (any id when the registry is null). */
	private record Id(Registry<?> registry) implements ArgumentType<ResourceLocation> {
		@Override
		public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
			int start = reader.getCursor();
			while (reader.canRead() && (ResourceLocation.validPathChar(reader.peek()) || reader.peek() == ':')) reader.skip();
			String text = reader.getString().substring(start, reader.getCursor());
			ResourceLocation id = ResourceLocation.tryParse(text);
			if (id == null || registry != null && !registry.containsKey(id)) {
				reader.setCursor(start);
				throw UNKNOWN.createWithContext(reader, text);
			}
			return id;
		}
	}

	/** A block id with its block entity's data, as the game's block argument reads "minecraft:chest{LootTable:...}". */
	private record BlockInput(ResourceLocation id, CompoundTag data) {}

	private static final class BlockArgument implements ArgumentType<BlockInput> {
		@Override
		public BlockInput parse(StringReader reader) throws CommandSyntaxException {
			ResourceLocation id = new Id(BuiltInRegistries.BLOCK).parse(reader);
			return new BlockInput(id, reader.canRead() && reader.peek() == '{' ? new Nbt().parse(reader) : null);
		}
	}

	/** Three coordinates, each a number or "~" / "~n" relative to the source's position. */
	private static final class Coordinates implements ArgumentType<Coordinates.Value> {
		record Value(Coordinate.Value x, Coordinate.Value y, Coordinate.Value z) {}

		@Override
		public Value parse(StringReader reader) throws CommandSyntaxException {
			Coordinate coordinate = new Coordinate();
			Coordinate.Value x = coordinate.parse(reader);
			reader.expect(' ');
			Coordinate.Value y = coordinate.parse(reader);
			reader.expect(' ');
			return new Value(x, y, coordinate.parse(reader));
		}
	}

	/** An NBT compound in the game's text form: {Key:value,...} with compounds, lists [...], quoted or bare strings, numbers (suffix b s L f d; a point makes a double). */
	private static final class Nbt implements ArgumentType<CompoundTag> {
		@Override
		public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
			return (CompoundTag) value(reader);
		}

		private static Tag value(StringReader reader) throws CommandSyntaxException {
			reader.skipWhitespace();
			if (reader.canRead() && reader.peek() == '{') {
				reader.skip();
				CompoundTag compound = new CompoundTag();
				for (reader.skipWhitespace(); reader.canRead() && reader.peek() != '}'; reader.skipWhitespace()) {
					String key = reader.readString();
					reader.skipWhitespace();
					reader.expect(':');
					compound.put(key, value(reader));
					reader.skipWhitespace();
					if (reader.canRead() && reader.peek() == ',') reader.skip();
				}
				reader.expect('}');
				return compound;
			}
			if (reader.canRead() && reader.peek() == '[') {
				reader.skip();
				ListTag list = new ListTag();
				for (reader.skipWhitespace(); reader.canRead() && reader.peek() != ']'; reader.skipWhitespace()) {
					list.add(value(reader));
					reader.skipWhitespace();
					if (reader.canRead() && reader.peek() == ',') reader.skip();
				}
				reader.expect(']');
				return list;
			}
			if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) return StringTag.valueOf(reader.readQuotedString());
			String text = reader.readUnquotedString();
			if (text.isEmpty()) throw NBT_EXPECTED.createWithContext(reader);
			if (text.equals("true") || text.equals("false")) return ByteTag.valueOf(text.equals("true"));
			try {
				String number = text.substring(0, text.length() - 1);
				return switch (Character.toLowerCase(text.charAt(text.length() - 1))) {
					case 'b' -> ByteTag.valueOf(Byte.parseByte(number));
					case 's' -> ShortTag.valueOf(Short.parseShort(number));
					case 'l' -> LongTag.valueOf(Long.parseLong(number));
					case 'f' -> FloatTag.valueOf(Float.parseFloat(number));
					case 'd' -> DoubleTag.valueOf(Double.parseDouble(number));
					default -> text.contains(".") ? DoubleTag.valueOf(Double.parseDouble(text)) : IntTag.valueOf(Integer.parseInt(text));
				};
			} catch (NumberFormatException e) {
				return StringTag.valueOf(text);
			}
		}
	}

	/** One coordinate: a number, or "~" / "~n" relative to the source's position. */
	private static final class Coordinate implements ArgumentType<Coordinate.Value> {
		record Value(boolean relative, double value) {
			double resolve(double base) {
				// The game's position arguments for /summon and /tp add 0.5 to an absolute
				// whole-number x or z, so "10 64 10" lands at 10.5, 64, 10.5; this stub uses the
				// number as given and has no "^" local coordinates.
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
