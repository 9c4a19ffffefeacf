// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerPlayer. Holds only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import com.mojang.authlib.GameProfile;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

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
	public void disconnect() { disconnected = true; }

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

	public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

	// --- menus and items ---
	@Override
	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) return OptionalInt.empty();
		if (containerMenu != inventoryMenu) closeContainer();
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) return OptionalInt.empty();
		containerMenu = menu;
		return OptionalInt.of(containerCounter);
	}
	@Override
	public void closeContainer() {
		if (containerMenu != inventoryMenu) containerMenu.removed(this);
		super.closeContainer();
	}
	@Override
	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		ItemEntity item = super.drop(stack, dropAround, includeThrowerName);
		if (item != null) level().addFreshEntity(item);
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
