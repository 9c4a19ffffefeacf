// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.GameRules. Holds only the members this mod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class GameRules {
	private static final Map<GameRules.Key<?>, Supplier<? extends GameRules.Value<?>>> GAME_RULE_TYPES = new LinkedHashMap<>();
	public static final GameRules.Key<GameRules.BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", GameRules.Category.PLAYER, () -> new BooleanValue(false));

	private final Map<GameRules.Key<?>, GameRules.Value<?>> rules = new LinkedHashMap<>();

	public GameRules() {
		GAME_RULE_TYPES.forEach((key, factory) -> rules.put(key, factory.get()));
	}

	private static <T extends GameRules.Value<T>> GameRules.Key<T> register(String name, GameRules.Category category, Supplier<T> factory) {
		GameRules.Key<T> key = new GameRules.Key<>(name, category);
		GAME_RULE_TYPES.put(key, factory);
		return key;
	}

	@SuppressWarnings("unchecked")
	public <T extends GameRules.Value<T>> T getRule(GameRules.Key<T> key) {return (T) rules.get(key);}
	public boolean getBoolean(GameRules.Key<GameRules.BooleanValue> key) {return getRule(key).get();}

	public enum Category {PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC}

	public static final class Key<T extends GameRules.Value<T>> {
		final String id;

		/**
		 * The category is dropped here; Minecraft's Key keeps it and returns it from getCategory.
		 */
		public Key(String id, GameRules.Category category) {this.id = id;}

		public String getId() {return id;}
		@Override public String toString() {return id;}
	}

	public abstract static class Value<T extends GameRules.Value<T>> {
		@Override public abstract String toString();
	}

	public static class BooleanValue extends GameRules.Value<GameRules.BooleanValue> {
		private boolean value;

		public BooleanValue(boolean value) {this.value = value;}

		public boolean get() {return value;}
		/**
		 * The server argument is ignored, so no change callback runs, unlike Minecraft's set,
		 * which calls onChanged with it.
		 */
		public void set(boolean value, MinecraftServer server) {this.value = value;}
		@Override public String toString() {return Boolean.toString(value);}
	}

	public static class IntegerValue extends GameRules.Value<GameRules.IntegerValue> {
		private int value;

		public IntegerValue(int value) {this.value = value;}

		@Override public String toString() {return Integer.toString(value);}
	}
}
