// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerPlayer. Holds only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
	/** Set when the player joins through the player list; null before that (and for fake players). */
	public ServerGamePacketListenerImpl connection;
	public final MinecraftServer server;
	/** Stand-in: every chat (false) and action-bar (true) message the player was sent, in order, for the host to print. */
	public final List<Message> receivedMessages = new ArrayList<>();
	private GameType gameMode = GameType.SURVIVAL;
	private boolean disconnected;
	private int containerCounter;
	private int permissionLevel;

	/** Stand-in constructor: the game's also takes the client's ClientInformation (language, view distance, skin parts). */
	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, level.getSharedSpawnPos(), 0.0F, profile);
		this.server = server;
	}

	public ServerLevel serverLevel() { return (ServerLevel) level(); }
	@Override public MinecraftServer getServer() { return server; }
	public boolean hasDisconnected() { return disconnected; }

	// --- game mode and permissions ---
	public GameType gameMode() { return gameMode; }
	public boolean setGameMode(GameType mode) {
		if (mode == gameMode) return false;
		gameMode = mode;
		Abilities abilities = getAbilities();
		abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
		abilities.instabuild = mode == GameType.CREATIVE;
		abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
		abilities.flying = mode == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
		abilities.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
		onUpdateAbilities();
		return true;
	}
	@Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
	@Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
	@Override public int getPermissionLevel() { return permissionLevel; }
	/** Stand-in for the server's operator list: the host sets the player's operator level. */
	public void setPermissionLevel(int level) { permissionLevel = level; }

	// --- messages ---
	@Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
	public void sendSystemMessage(Component message, boolean overlay) { receivedMessages.add(new Message(message, overlay)); }
	@Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }
	public record Message(Component text, boolean actionBar) {}

	// --- damage ---
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return false;
		Entity attacker = source.getEntity();
		if (attacker instanceof Player player && !canHarmPlayer(player)) return false;
		if (attacker instanceof AbstractArrow arrow && arrow.getOwner() instanceof Player owner && !canHarmPlayer(owner)) return false;
		return super.hurt(source, amount);
	}
	@Override public boolean canHarmPlayer(Player other) { return server.isPvpAllowed() && super.canHarmPlayer(other); }
	/** LivingDeathEvent (cancelled: the player lives on), then the drops (none for a spectator); the client then shows the death screen, and Respawn makes a new player (PlayerList.respawn). */
	@Override
	public void die(DamageSource source) {
		if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
		if (!isSpectator()) dropAllDeathLoot(serverLevel(), source);
		clearFire();
		setTicksFrozen(0);
	}
	/**
	 * Fills this new player entity from the one it replaces: game mode, operator level, main arm, the inventory (on a
	 * death only with keepInventory or from a spectator), NeoForge's PlayerPersisted data, the attachments (on a death
	 * those marked copyOnDeath), then PlayerEvent.Clone.
	 */
	public void restoreFrom(ServerPlayer that, boolean keepEverything) {
		setGameMode(that.gameMode());
		permissionLevel = that.permissionLevel;
		setMainArm(that.getMainArm());
		if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || that.isSpectator()) getInventory().replaceWith(that.getInventory());
		CompoundTag old = that.getPersistentData();
		if (old.contains("PlayerPersisted")) getPersistentData().put("PlayerPersisted", old.getCompound("PlayerPersisted").copy());
		copyAttachmentsFrom(that, !keepEverything);
		NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
	}

	public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

	public net.minecraft.server.PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

	// --- menus and items ---
	@Override
	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) return OptionalInt.empty();
		if (containerMenu != inventoryMenu) closeContainer();
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) return OptionalInt.empty();
		containerMenu = menu;
		menuOpening = new MenuOpening(containerCounter, menu.getType(), provider.getDisplayName());
		return OptionalInt.of(containerCounter);
	}
	/** Stand-in for the game's open-screen packet: the menu screen this player's client is to open, taken by the host. */
	public MenuOpening menuOpening;
	public record MenuOpening(int containerId, MenuType<?> type, Component title) {}
	@Override
	public void closeContainer() {
		if (containerMenu != inventoryMenu) containerMenu.removed(this);
		super.closeContainer();
	}
	@Override
	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		ItemEntity item = super.drop(stack, dropAround, includeThrowerName);
		if (item != null) { if (captureDrops() != null) captureDrops().add(item); else level().addFreshEntity(item); }
		return item;
	}

	// --- ticking: the level calls tick(), the connection calls doTick() which runs the player tick ---
	@Override
	public void tick() {
		if (invulnerableTime > 0) invulnerableTime--;
		if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
	}
	public void doTick() { super.tick(); }
}
