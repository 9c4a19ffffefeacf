// Stand-in for Minecraft 1.21.1: net.minecraft.commands.CommandSourceStack. Holds only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
	/**
	 * These messages are literal English text here; the game's are translatable components.
	 */
	public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
	public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
	private final CommandSource source;
	private final Vec3 worldPosition;
	private final ServerLevel level;
	private final int permissionLevel;
	private final String textName;
	private final Component displayName;
	private final MinecraftServer server;
	private final boolean silent;
	private final Entity entity;

	// The real constructor also takes the rotation (a Vec2); the stand-in keeps no rotation.
	public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName, Component displayName,
			MinecraftServer server, Entity entity) {
		this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
	}

	protected CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName, Component displayName,
			MinecraftServer server, Entity entity, boolean silent) {
		this.source = source;
		this.worldPosition = worldPosition;
		this.level = level;
		this.permissionLevel = permissionLevel;
		this.textName = textName;
		this.displayName = displayName;
		this.server = server;
		this.entity = entity;
		this.silent = silent;
	}

	public CommandSourceStack withPermission(int permissionLevel) {
		return this.permissionLevel == permissionLevel ? this
				: new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent);
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public Vec3 getPosition() { return worldPosition; }
	public ServerLevel getLevel() { return level; }
	public MinecraftServer getServer() { return server; }
	public Entity getEntity() { return entity; }

	public Entity getEntityOrException() throws CommandSyntaxException {
		if (entity == null)
			throw ERROR_NOT_ENTITY.create();
		return entity;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (entity instanceof ServerPlayer player)
			return player;
		throw ERROR_NOT_PLAYER.create();
	}

	// allowLogging: the real game also echoes the line to other operators; the stand-in does not.
	public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
		if (silent)
			return;
		if (source.acceptsSuccess())
			source.sendSystemMessage(messageSupplier.get());
		else if (source == CommandSource.NULL)
			deliver(messageSupplier.get());
	}

	public void sendFailure(Component message) {
		if (silent)
			return;
		// The game styles the failure message red, but here it goes out unstyled.
		if (source.acceptsFailure())
			source.sendSystemMessage(message);
		else if (source == CommandSource.NULL)
			deliver(message);
	}

	// Without a CommandSource of its own, feedback goes to the player behind the stack, else to stdout.
	private void deliver(Component message) {
		if (entity instanceof ServerPlayer player)
			player.sendSystemMessage(message);
		else
			System.out.println(message.getString());
	}
}
