// Stand-in for Minecraft 1.21.1: net.minecraft.server.MinecraftServer. Holds only the members this mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.crafting.RecipeManager;

/** Stand-in server: an overworld, nether and end, a player list, game rules and commands. */
public abstract class MinecraftServer {
	private final Thread serverThread;
	private final RegistryAccess.Frozen registryAccess;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final GameRules gameRules = new GameRules();
	private final PlayerList playerList;
	private final Commands commands;
	private boolean pvp = true;
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final RecipeManager recipes = new RecipeManager();
	private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

	/** Stand-in constructor: serverThread is the thread that runs the server (isSameThread tests against it). */
	protected MinecraftServer(Thread serverThread, RegistryAccess.Frozen registryAccess) {
		this.serverThread = serverThread;
		this.registryAccess = registryAccess;
		// Only these three levels exist here; the game makes one level for each dimension in its
		// registry.
		for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
		this.playerList = new PlayerList(this);
		this.commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {
			@Override public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {return registryAccess.listRegistries();}
			@Override public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {return registryAccess.lookup(key);}
		});
	}

	public RegistryAccess.Frozen registryAccess() {return registryAccess;}
	public PlayerList getPlayerList() {return playerList;}
	public Commands getCommands() {return commands;}
	public GameRules getGameRules() {return gameRules;}
	public ServerAdvancementManager getAdvancements() {return advancements;}
	public RecipeManager getRecipeManager() {return recipes;}
	public ReloadableServerRegistries.Holder reloadableRegistries() {return reloadableRegistries;}
	public ServerLevel overworld() {return levels.get(Level.OVERWORLD);}
	public ServerLevel getLevel(ResourceKey<Level> key) {return levels.get(key);}
	public Iterable<ServerLevel> getAllLevels() {return levels.values();}
	public boolean isSameThread() {return Thread.currentThread() == serverThread;}
	/**
	 * Always true here, since nothing changes the field; in the game this value comes from the
	 * server settings and can be changed.
	 */
	public boolean isPvpAllowed() {return pvp;}
	/** Single player has no spawn protection. */
	public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {return false;}

	/** One server tick: ticks every level. */
	public void tickServer(BooleanSupplier hasTimeLeft) {
		// Only the levels tick here; the game's server tick also handles autosave and timing, and
		// its tickChildren also ticks functions, connections and the player list.
		tickChildren(hasTimeLeft);
	}
	public void tickChildren(BooleanSupplier hasTimeLeft) {
		for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
	}
}
