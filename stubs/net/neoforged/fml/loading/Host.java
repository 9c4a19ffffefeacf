// Stand-in host (not a game class): the running game the example and the tests drive. It boots the loader, an
// integrated server with one operator player "Dev" and a client beside it, all on the calling thread (so
// MinecraftServer.isSameThread() holds): one tick = payloads to the server, the server tick, tracking, the open menu,
// payloads to the client, the client's copy of the world, the client tick and the open screen's frame. Payloads travel through
// the mod's own codecs into a byte buffer and out again. What the player is shown (chat, action bar, screens) goes
// to the output as lines.
package net.neoforged.fml.loading;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import io.netty.buffer.Unpooled;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
	public static final String PLAYER_NAME = "Dev";
	/** Operator level of the single player with cheats on. */
	public static final int PERMISSION_LEVEL = 4;
	private static final double BLOCK_REACH = 4.5, ENTITY_REACH = 3.0, LOOK_RANGE = 32.0;
	public final File runDir;
	public final HostServer server;
	/** Dev on the server; a new entity after each respawn. */
	public ServerPlayer player;
	public final Minecraft minecraft;
	public final ClientPacketListener connection;
	public final ClientLevel clientLevel;
	/** Dev on the client; a new entity after each respawn. */
	public LocalPlayer localPlayer;
	private final Consumer<String> out;
	private final List<Delivery> toClient = new ArrayList<>(), toServer = new ArrayList<>();
	/** The server's entities Dev's client holds, each with its client copy. */
	private final Map<Entity, Entity> tracked = new HashMap<>();
	/** The keys held down (walking, sprinting and sneaking read them). */
	private final java.util.Set<Integer> movementKeys = new java.util.HashSet<>();
	private boolean clientSneaking, clientSprinting;
	private int serverMessagesSeen, clientMessagesSeen, commandsPermission;
	/** Chat lines of the other players (no client of their own) already printed. */
	private final Map<ServerPlayer, Integer> otherMessagesSeen = new HashMap<>();
	private Screen shownScreen;
	/** The screen a click was made on, printed once the next tick has brought the server's answer, and the text it showed before. */
	private Screen clicked;
	private List<String> clickedText;
	private boolean stopped;
	/** Client ticks since Dev was seen dead (the death screen's Respawn button works from the 20th). */
	private int deadTicks;
	/** The id of the server menu whose screen Dev's client shows (0: none); the hotbar slot the client was last told. */
	private int clientMenuId, clientSelected;

	/** Boots the loader and the world in runDir on this thread; out receives each line the player is shown. */
	public static Host start(File runDir, Consumer<String> out) {
		return new Host(runDir, out);
	}

	private Host(File runDir, Consumer<String> out) {
		this.runDir = runDir;
		this.out = out;
		runDir.mkdirs();
		Loader.load(runDir);
		minecraft = Minecraft.getInstance();
		server = new HostServer(Thread.currentThread(), new File(runDir, "world"));
		ServerLifecycleHooks.setCurrentServer(server);
		PacketDistributor.setTransport(new Loopback());
		CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
		SceneCommands.register(dispatcher);
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(server.registryAccess(), false, false));
		// Dev joins: the connection and the level, then the client's side, then the login event.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)), PLAYER_NAME);
		player = new ServerPlayer(server, server.overworld(), profile);
		player.setPermissionLevel(PERMISSION_LEVEL);
		server.getPlayerList().placeNewPlayer(player);
		connection = new ClientPacketListener(minecraft, profile);
		clientLevel = new ClientLevel(connection, player.level().dimension(), server.registryAccess());
		localPlayer = new LocalPlayer(minecraft, clientLevel, connection);
		localPlayer.setId(player.getId());
		minecraft.level = clientLevel;
		minecraft.player = localPlayer;
		clientLevel.addEntity(localPlayer);
		tracked.put(player, localPlayer);
		copyState(player, localPlayer);
		sendCommands();
		NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(clientLevel.registryAccess(), true, true));
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		updateTracking();
		deliver(toClient, localPlayer);
		show();
	}

	// ---- the loop ----

	/** Runs n ticks. */
	public void tick(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	public void tick() {
		checkRunning();
		clientMove();
		serverInbound();
		server.tickServer(() -> true);
		if (!player.isDeadOrDying()) deadTicks = 0;
		else if (deadTicks++ == 0) out.accept("[death] " + PLAYER_NAME + " died" + (player.getLastDamageSource() == null ? "" : " (" + player.getLastDamageSource().getMsgId() + ")"));
		if (player.getPermissionLevel() != commandsPermission) sendCommands();
		updateTracking();
		syncMenu();
		deliver(toClient, localPlayer);
		for (Map.Entry<Entity, Entity> entry : tracked.entrySet()) copyState(entry.getKey(), entry.getValue());
		clientTick();
		show();
		if (clicked != null && minecraft.screen == clicked) {
			List<String> changed = new ArrayList<>(renderScreen());
			clickedText.forEach(changed::remove);
			out.accept(describe(clicked) + (changed.isEmpty() ? "" : " (changed: " + String.join(" | ", changed) + ")"));
		}
		clicked = null;
	}

	/**
	 * The client's movement of Dev, which the server takes as reported: W A S D walk (LEFT_CONTROL with W sprints,
	 * LEFT_SHIFT sneaks), the motion the server gave him (dashes, knockback, jumps) carries him, gravity pulls him down.
	 */
	private void clientMove() {
		if (!player.isAlive() || player.isPassenger()) return;
		boolean input = minecraft.screen == null;
		float forward = input ? (movementKeys.contains(GLFW.GLFW_KEY_W) ? 1 : 0) - (movementKeys.contains(GLFW.GLFW_KEY_S) ? 1 : 0) : 0;
		float strafe = input ? (movementKeys.contains(GLFW.GLFW_KEY_A) ? 1 : 0) - (movementKeys.contains(GLFW.GLFW_KEY_D) ? 1 : 0) : 0;
		// Sneaking and sprinting reach the server as the client's commands when they change.
		boolean sneaking = input && movementKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT);
		boolean sprinting = forward > 0 && !sneaking && (clientSprinting || input && movementKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL));
		if (sneaking != clientSneaking) player.setShiftKeyDown(clientSneaking = sneaking);
		if (sprinting != clientSprinting) player.setSprinting(clientSprinting = sprinting);
		float scale = sneaking ? 0.3F * 0.98F : 0.98F;
		player.travel(new Vec3(strafe * scale, 0.0, forward * scale));
	}

	/** Packets from the client: the respawn click, typed commands, then payloads, handled on the server. */
	private void serverInbound() {
		if (deadTicks > 20) respawn();
		// A hotbar slot the client picked (keys 1-9).
		if (localPlayer.getInventory().selected != clientSelected) player.getInventory().selected = clientSelected = localPlayer.getInventory().selected;
		while (!connection.sentCommands.isEmpty()) {
			String command = connection.sentCommands.remove(0);
			server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
		}
		deliver(toServer, player);
	}

	private void clientTick() {
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
		minecraft.tick();
		clientLevel.setGameTime(server.overworld().getGameTime());
		for (Entity entity : clientLevel.entitiesForRendering()) {
			if (entity.isPassenger()) continue;
			if (entity instanceof Player clientPlayer) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(clientPlayer));
			clientLevel.tickNonPassenger(entity);
			if (entity instanceof Player clientPlayer) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(clientPlayer));
		}
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
		minecraft.gameRenderer.render(minecraft.getTimer(), true);
	}

	/** One frame of the open screen (nothing is drawn; widgets lay out and record where they are); the text it drew. */
	private List<String> renderScreen() {
		Screen screen = minecraft.screen;
		if (screen == null) return List.of();
		GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
		if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, -1, -1, 0.0F)).isCanceled()) screen.render(graphics, -1, -1, 0.0F);
		return graphics.drawnText;
	}

	// ---- what the player does ----

	/** A chat command typed by Dev ("/xgene status"), sent to the server and run there. */
	public void command(String line) {
		checkRunning();
		connection.sendCommand(line.startsWith("/") ? line.substring(1) : line);
		serverInbound();
		deliver(toClient, localPlayer);
		show();
	}

	/** Another player joins beside Dev with the given operator level (0: none). It has no client here: what it is sent stays in its receivedMessages. */
	public ServerPlayer join(String name, int permission) {
		checkRunning();
		ServerPlayer other = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
		other.setPermissionLevel(permission);
		server.getPlayerList().placeNewPlayer(other);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
		updateTracking();
		deliver(toClient, localPlayer);
		show();
		return other;
	}

	/** Presses and releases a key (GLFW name: "R", "ESCAPE", "LEFT_SHIFT"); the client handles it on its next tick. */
	public void key(String name) {
		hold(name);
		release(name);
	}

	/** The keyboard handler's key-down: to the open screen, else to the key mappings bound to the key. */
	public void hold(String name) {
		checkRunning();
		int code = keyCode(name);
		movementKeys.add(code);
		if (minecraft.screen != null) {
			minecraft.screen.keyPressed(code, 0, 0);
			show();
		} else {
			InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
			KeyMapping.set(key, true);
			KeyMapping.click(key);
		}
	}

	public void release(String name) {
		checkRunning();
		movementKeys.remove(keyCode(name));
		KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(keyCode(name)), false);
	}

	/** Clicks the widget of the open screen whose label is the text (of several, the first active one), where it was last drawn; with no screen open, Dev's chat link of that text (clickLink); false when there is none. */
	public boolean click(String label) {
		return click(label, 0);
	}

	/**
	 * Clicks the n-th visible widget (from 1) of the open screen with that label, or with n 0 the first active one. The
	 * screen is printed after the next tick, once the server's answer to the click is back, with the text the click changed.
	 */
	public boolean click(String label, int n) {
		checkRunning();
		Screen screen = minecraft.screen;
		if (screen == null) return clickLink(player, label);
		clickedText = renderScreen();
		AbstractWidget widget = null;
		int seen = 0;
		for (GuiEventListener child : screen.children())
			if (child instanceof AbstractWidget candidate && candidate.visible && candidate.getMessage().getString().equals(label)
					&& (n > 0 ? ++seen == n : widget == null || !widget.active && candidate.active)) widget = candidate;
		if (widget == null) return false;
		Vector3f at = widget.drawnCenter != null ? widget.drawnCenter : new Vector3f(widget.getX() + widget.getWidth() / 2.0F, widget.getY() + widget.getHeight() / 2.0F, 0.0F);
		screen.mouseClicked(at.x, at.y, 0);
		screen.mouseReleased(at.x, at.y, 0);
		clicked = screen;
		shownScreen = screen;
		show();
		return true;
	}

	/**
	 * Clicks the link with that text (e.g. "[Accept]") in the newest chat line of the player's that has one, as the chat
	 * screen handles it: a run-command link sends its command, Dev's through the client, another player's (no client
	 * here) on the server as that player. False when there is no such link.
	 */
	public boolean clickLink(ServerPlayer who, String label) {
		checkRunning();
		for (int i = who.receivedMessages.size() - 1; i >= 0; i--) {
			ClickEvent link = link(who.receivedMessages.get(i).text(), label);
			if (link == null) continue;
			if (link.getAction() != ClickEvent.Action.RUN_COMMAND) return false;
			if (isDev(who)) command(link.getValue());
			else server.getCommands().performPrefixedCommand(who.createCommandSourceStack(), link.getValue());
			show();
			return true;
		}
		return false;
	}

	private static ClickEvent link(Component text, String label) {
		if (text.getStyle().getClickEvent() != null && text.getString().equals(label)) return text.getStyle().getClickEvent();
		for (Component sibling : text.getSiblings()) {
			ClickEvent link = link(sibling, label);
			if (link != null) return link;
		}
		return null;
	}

	/** What another player's client sends (a player who joined has no client here): the payloads the action sends to the server arrive as that player's. */
	public void fromClientOf(ServerPlayer other, Runnable action) {
		checkRunning();
		deliver(toServer, player);
		action.run();
		deliver(toServer, other);
		deliver(toClient, localPlayer);
		show();
	}

	/** Types the text on the keyboard: each character goes to the open screen's focused widget (an edit box takes it). */
	public void type(String text) {
		checkRunning();
		if (minecraft.screen == null) return;
		for (char c : text.toCharArray()) minecraft.screen.charTyped(c, 0);
		show();
	}

	/**
	 * Clicks slot n of the open container screen (left button 0, right 1; quickMove for a shift-click), as the game's
	 * client does: its copy of the menu takes the click, the click goes to the server, whose menu takes it too, and the
	 * server's slots come back. False when no container screen is open or there is no such slot.
	 */
	public boolean clickSlot(int slot, int button, boolean quickMove) {
		checkRunning();
		if (!(minecraft.screen instanceof AbstractContainerScreen<?> screen) || slot < 0 || slot >= screen.getMenu().slots.size()) return false;
		ClickType type = quickMove ? ClickType.QUICK_MOVE : ClickType.PICKUP;
		screen.getMenu().clicked(slot, button, type, localPlayer);
		if (player.containerMenu.containerId == screen.getMenu().containerId) player.containerMenu.clicked(slot, button, type, player);
		syncMenu();
		deliver(toClient, localPlayer);
		if (minecraft.screen == screen) out.accept(describe(screen));
		show();
		return true;
	}

	/**
	 * Right click, as the game handles it for each hand in turn (main, then off hand) until one acts: on the entity Dev
	 * looks at, the entity interaction events (no stand-in entity acts on a click); else on the block in reach, the
	 * right-click-block event, (main hand, unless sneaking with an item) the block's use, then the held item's use on the
	 * block (a block item places its block); then a held item: the
	 * right-click-item event and the item's use. A cancelled event answers PASS, so the next step still runs. An item
	 * whose use starts (a shield, a bow) stays in use until releaseUse.
	 */
	public void use() {
		checkRunning();
		if (!player.isAlive() || player.isUsingItem()) return;
		Entity target = entityInReach(player);
		BlockHitResult block = blockInReach(player);
		for (InteractionHand hand : InteractionHand.values()) {
			if (target != null) {
				NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target, aimedAt(target).subtract(target.position())));
				NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
			} else if (block.getType() == HitResult.Type.BLOCK) {
				boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
				if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, block.getBlockPos(), block)).isCanceled() && (hand == InteractionHand.MAIN_HAND
						&& !(player.isShiftKeyDown() && holding) && player.level().getBlockState(block.getBlockPos()).useWithoutItem(player.level(), player, block).consumesAction()
						|| !player.getItemInHand(hand).isEmpty() && player.getItemInHand(hand).useOn(new UseOnContext(player, hand, block)).consumesAction())) {
					player.swing(hand);
					break;
				}
			}
			ItemStack stack = player.getItemInHand(hand);
			if (stack.isEmpty() || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) continue;
			InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
			if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
			if (result.getResult().consumesAction()) {
				player.swing(hand);
				break;
			}
		}
		show();
	}

	/** Letting go of the right mouse button: the item in use is released (its release action, e.g. a bow's shot). */
	public void releaseUse() {
		checkRunning();
		if (player.isUsingItem()) player.releaseUsingItem();
		show();
	}

	/** Dev jumps, from the ground only (the server learns of it from the client's movement). */
	public void jump() {
		checkRunning();
		if (player.isAlive() && player.onGround()) player.jumpFromGround();
		show();
	}

	/** Dev's left click (hit). */
	public void hit() {
		hit(player);
	}

	/**
	 * A player's left click: the entity the player looks at within reach (Dev too, for another player) is attacked (the
	 * server's attack, then the swing); else the block in reach: the left-click-block event, then the block breaks at once
	 * in creative mode, or in survival when the dig ends (the dig time is not modelled; unbreakable blocks never end) with
	 * the event again for the stop.
	 */
	public void hit(ServerPlayer who) {
		checkRunning();
		if (!who.isAlive() || who.isSpectator()) return;
		Entity target = entityInReach(who);
		BlockHitResult block = blockInReach(who);
		if (target != null) {
			who.attack(target);
			who.swing(InteractionHand.MAIN_HAND);
		} else if (block.getType() == HitResult.Type.BLOCK) {
			BlockPos pos = block.getBlockPos();
			who.swing(InteractionHand.MAIN_HAND);
			if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(who, pos, block.getDirection(), PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()
					&& (who.isCreative() || who.level().getBlockState(pos).getDestroySpeed(who.level(), pos) >= 0.0F
							&& !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(who, pos, block.getDirection(), PlayerInteractEvent.LeftClickBlock.Action.STOP)).isCanceled()))
				destroyBlock(who, pos);
		} else out.accept("[hit] nothing in reach");
		show();
	}

	/** The server's break of a block by a player: the break event (cancelled: the block stays), then the block gives way to its fluid (no loot tables: no drops). */
	private void destroyBlock(ServerPlayer player, BlockPos pos) {
		Level level = player.level();
		BlockState state = level.getBlockState(pos);
		if (state.isAir() || !level.mayInteract(player, pos) || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return;
		level.removeBlock(pos, false);
	}

	/** Dev's client clicks Respawn on the death screen: the server makes a new player entity for him, the client a new local player. */
	private void respawn() {
		show();
		tracked.remove(player);
		player = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
		localPlayer = new LocalPlayer(minecraft, clientLevel, connection);
		localPlayer.setId(player.getId());
		minecraft.player = localPlayer;
		clientLevel.addEntity(localPlayer);
		tracked.put(player, localPlayer);
		copyState(player, localPlayer);
		serverMessagesSeen = clientMessagesSeen = deadTicks = clientMenuId = 0;
		out.accept(String.format(Locale.ROOT, "[respawn] %s respawned at %.1f %.1f %.1f", PLAYER_NAME, player.getX(), player.getY(), player.getZ()));
	}

	/** Lines about Dev and the entities within 32 blocks: type, id, position, health, effects. */
	public List<String> look() {
		List<Entity> near = new ArrayList<>(player.level().getEntities(player, player.getBoundingBox().inflate(LOOK_RANGE), entity -> !entity.isRemoved()));
		near.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)));
		near.add(0, player);
		List<String> lines = new ArrayList<>();
		for (Entity entity : near) {
			StringBuilder line = new StringBuilder("[look] ").append(entity == player ? PLAYER_NAME + " (you)" : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId());
			line.append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", entity.getX(), entity.getY(), entity.getZ()));
			if (entity instanceof LivingEntity living) {
				line.append(String.format(Locale.ROOT, ", health %.1f/%.1f", living.getHealth(), living.getMaxHealth()));
				for (MobEffectInstance effect : living.getActiveEffects())
					line.append(", ").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value())).append(' ').append(effect.getAmplifier() + 1).append(" (").append(effect.getDuration() / 20).append("s)");
			}
			if (entity instanceof ItemEntity item) line.append(", ").append(stack(item.getItem()));
			if (entity == player) {
				List<String> items = new ArrayList<>();
				for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
					if (!player.getInventory().getItem(slot).isEmpty()) items.add(slot + " " + stack(player.getInventory().getItem(slot)));
				line.append(", inventory [").append(String.join(", ", items)).append(']');
			}
			lines.add(line.toString());
		}
		// The block (or fluid) Dev's look meets within 32 blocks, as the game's debug screen names it.
		Vec3 eye = player.getEyePosition();
		BlockHitResult block = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(LOOK_RANGE)), ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
		if (block.getType() == HitResult.Type.BLOCK)
			lines.add("[look] block " + player.level().getBlockState(block.getBlockPos()) + " at " + block.getBlockPos().getX() + " " + block.getBlockPos().getY() + " " + block.getBlockPos().getZ());
		return lines;
	}

	/** The open screen as "[screen] Title: [Label] [Label]", or "[screen] none". */
	public String screen() {
		if (minecraft.screen == null) return "[screen] none";
		renderScreen();
		return describe(minecraft.screen);
	}

	/** Leaves the world and stops the server: logout events, players saved, server stopping, level data saved, configs saved, server stopped. */
	public void stop() {
		if (stopped) return;
		minecraft.setScreen(null);
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
		for (ServerPlayer leaving : List.copyOf(server.getPlayerList().getPlayers())) {
			NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
			server.getPlayerList().remove(leaving);
			leaving.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		}
		NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
		server.saveWorld();
		Loader.saveConfigs();
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
		show();
		stopped = true;
		minecraft.player = null;
		minecraft.level = null;
		PacketDistributor.setTransport(new PacketDistributor.Transport() {
		});
		ServerLifecycleHooks.setCurrentServer(null);
	}

	// ---- output ----

	/** Sends the server's new chat lines to the client, then prints what the client newly shows: chat, action bar, screen changes; and the other players' new chat lines as "[Name] ...". */
	private void show() {
		while (serverMessagesSeen < player.receivedMessages.size()) {
			ServerPlayer.Message message = player.receivedMessages.get(serverMessagesSeen++);
			localPlayer.displayClientMessage(message.text(), message.actionBar());
		}
		while (clientMessagesSeen < localPlayer.shownMessages.size()) {
			LocalPlayer.Message message = localPlayer.shownMessages.get(clientMessagesSeen++);
			out.accept((message.actionBar() ? "[action bar] " : "") + message.text().getString());
		}
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			if (isDev(other)) continue;
			int seen = otherMessagesSeen.getOrDefault(other, 0);
			for (; seen < other.receivedMessages.size(); seen++) {
				ServerPlayer.Message message = other.receivedMessages.get(seen);
				out.accept("[" + other.getScoreboardName() + "] " + (message.actionBar() ? "[action bar] " : "") + message.text().getString());
			}
			otherMessagesSeen.put(other, seen);
		}
		if (minecraft.screen != shownScreen) {
			shownScreen = minecraft.screen;
			if (shownScreen == null) out.accept("[screen] closed");
			else {
				renderScreen();
				out.accept(describe(shownScreen));
			}
		}
	}

	private static String describe(Screen screen) {
		StringBuilder line = new StringBuilder("[screen] ").append(screen.getTitle().getString()).append(':');
		if (screen instanceof AlertScreen alert) line.append(' ').append(alert.messageText.getString().replace("\n", " | "));
		for (GuiEventListener child : screen.children())
			if (child instanceof AbstractWidget widget && widget.visible && !widget.getMessage().getString().isEmpty())
				line.append(" [").append(widget.getMessage().getString()).append(']');
		if (screen instanceof AbstractContainerScreen<?> container) {
			List<String> items = new ArrayList<>();
			for (int slot = 0; slot < container.getMenu().slots.size(); slot++)
				if (container.getMenu().getSlot(slot).hasItem()) items.add(slot + " " + stack(container.getMenu().getSlot(slot).getItem()));
			line.append(" slots [").append(String.join(", ", items)).append(']');
			if (!container.getMenu().getCarried().isEmpty()) line.append(" carried ").append(stack(container.getMenu().getCarried()));
		}
		return line.toString();
	}

	/** "xgene:storm_white_cape", "3 minecraft:cobblestone", with the wear of a damaged stack. */
	private static String stack(ItemStack stack) {
		return (stack.getCount() > 1 ? stack.getCount() + " " : "") + BuiltInRegistries.ITEM.getKey(stack.getItem())
				+ (stack.isDamaged() ? " (damage " + stack.getDamageValue() + "/" + stack.getMaxDamage() + ")" : "");
	}

	// ---- the client's copy of the world ----

	/** Dev's client holds the entities of Dev's level within their tracking range; start tracking fires as each comes into range. */
	private void updateTracking() {
		for (Entity entity : List.copyOf(tracked.keySet())) {
			if (entity == player || inRange(entity)) continue;
			Entity copy = tracked.remove(entity);
			clientLevel.removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
		}
		for (Entity entity : player.serverLevel().getAllEntities()) if (!tracked.containsKey(entity) && inRange(entity)) startTracking(entity);
	}

	/**
	 * Dev's open menu, as the game's container packets carry it: a menu the client closed closes on the server, one the
	 * server closed closes on the client, a menu the server opened gets its screen on the client (MenuScreens), and the
	 * server menu's slots and carried stack (the player's own inventory menu's too) are copied to the client's copy.
	 */
	private void syncMenu() {
		AbstractContainerMenu server = player.containerMenu;
		if (clientMenuId != 0 && localPlayer.containerMenu.containerId != clientMenuId) {
			if (server.containerId == clientMenuId) player.closeContainer();
			clientMenuId = 0;
		}
		server = player.containerMenu;
		if (clientMenuId != 0 && server.containerId != clientMenuId) {
			clientMenuId = 0;
			localPlayer.closeContainer();
			if (minecraft.screen instanceof AbstractContainerScreen<?>) minecraft.setScreen(null);
		}
		ServerPlayer.MenuOpening opening = player.menuOpening;
		player.menuOpening = null;
		if (opening != null && opening.containerId() == server.containerId && opening.type() != null) {
			MenuScreens.create(opening.type(), minecraft, opening.containerId(), opening.title());
			if (localPlayer.containerMenu.containerId == opening.containerId()) clientMenuId = opening.containerId();
		}
		AbstractContainerMenu client = localPlayer.containerMenu;
		if (client.containerId != server.containerId) return;
		for (int slot = 0; slot < Math.min(server.slots.size(), client.slots.size()); slot++)
			if (!ItemStack.matches(server.getSlot(slot).getItem(), client.getSlot(slot).getItem())) client.getSlot(slot).set(server.getSlot(slot).getItem().copy());
		client.setCarried(server.getCarried().copy());
	}

	private boolean inRange(Entity entity) {
		if (entity.isRemoved() || entity.level() != player.level()) return false;
		double range = Math.min(entity.getType().clientTrackingRange(), 10) * 16.0;
		double dx = entity.getX() - player.getX(), dz = entity.getZ() - player.getZ();
		return dx * dx + dz * dz <= range * range;
	}

	private void startTracking(Entity entity) {
		Entity copy = entity instanceof Player other ? new RemotePlayer(clientLevel, other.getGameProfile()) : entity.getType().create(clientLevel);
		if (copy == null) return;
		copy.setId(entity.getId());
		copy.setUUID(entity.getUUID());
		copyState(entity, copy);
		clientLevel.addEntity(copy);
		tracked.put(entity, copy);
		NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
	}

	/** What the game's entity packets carry: position, rotation, motion, flags, health; for Dev also effects, inventory and abilities. */
	private void copyState(Entity from, Entity to) {
		to.setPos(from.getX(), from.getY(), from.getZ());
		to.setYRot(from.getYRot());
		to.setXRot(from.getXRot());
		to.setYHeadRot(from.getYHeadRot());
		to.setDeltaMovement(from.getDeltaMovement());
		to.setOnGround(from.onGround());
		to.setPose(from.getPose());
		to.setShiftKeyDown(from.isShiftKeyDown());
		to.setSprinting(from.isSprinting());
		to.setNoGravity(from.isNoGravity());
		if (from instanceof LivingEntity living && to instanceof LivingEntity copy) {
			copy.setHealth(living.getHealth());
			copy.getActiveEffectsMap().clear();
			for (MobEffectInstance effect : living.getActiveEffects()) copy.getActiveEffectsMap().put(effect.getEffect(), new MobEffectInstance(effect));
		}
		if (from == player) {
			for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
				localPlayer.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
			localPlayer.getInventory().selected = clientSelected = player.getInventory().selected;
			localPlayer.getAbilities().flying = player.getAbilities().flying;
			localPlayer.getAbilities().mayfly = player.getAbilities().mayfly;
			// The game syncs the using-item flag, so the client follows the server's use of an item.
			if (player.isUsingItem() && !localPlayer.isUsingItem()) localPlayer.startUsingItem(player.getUsedItemHand());
			else if (!player.isUsingItem() && localPlayer.isUsingItem()) localPlayer.stopUsingItem();
		}
	}

	/** Sends Dev's client the command tree for Dev's permission level, as the game does at login and when the op list changes. */
	private void sendCommands() {
		commandsPermission = player.getPermissionLevel();
		connection.setCommands(clientCommands());
	}

	/** The server's command tree as Dev may use it (nodes Dev's permission allows), as the game sends it to the client. */
	private CommandDispatcher<SharedSuggestionProvider> clientCommands() {
		RootCommandNode<SharedSuggestionProvider> root = new RootCommandNode<>();
		copyCommands(server.getCommands().getDispatcher().getRoot(), root, player.createCommandSourceStack());
		return new CommandDispatcher<>(root);
	}

	private static void copyCommands(CommandNode<CommandSourceStack> from, CommandNode<SharedSuggestionProvider> to, CommandSourceStack source) {
		for (CommandNode<CommandSourceStack> child : from.getChildren()) {
			if (!child.canUse(source)) continue;
			Command<SharedSuggestionProvider> command = child.getCommand() == null ? null : context -> 0;
			CommandNode<SharedSuggestionProvider> copy;
			if (child instanceof LiteralCommandNode<CommandSourceStack> literal) copy = new LiteralCommandNode<>(literal.getLiteral(), command, s -> true);
			else if (child instanceof ArgumentCommandNode<CommandSourceStack, ?> argument) copy = new ArgumentCommandNode<>(argument.getName(), argument.getType(), command, s -> true, null);
			else continue;
			to.addChild(copy);
			copyCommands(child, copy, source);
		}
	}

	// ---- aiming ----

	private static BlockHitResult blockInReach(Player player) {
		Vec3 eye = player.getEyePosition();
		return player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(BLOCK_REACH)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
	}

	/** Where Dev's look meets the entity's (slightly inflated) box. */
	private Vec3 aimedAt(Entity entity) {
		Vec3 eye = player.getEyePosition();
		AABB box = entity.getBoundingBox().inflate(0.3);
		return box.contains(eye) ? eye : box.clip(eye, eye.add(player.getLookAngle().scale(ENTITY_REACH))).orElse(entity.position());
	}

	/** The nearest pickable entity along the player's look within reach, unless a block is in front of it. */
	private static Entity entityInReach(Player player) {
		Vec3 eye = player.getEyePosition(), end = eye.add(player.getLookAngle().scale(ENTITY_REACH));
		BlockHitResult block = blockInReach(player);
		double limit = block.getType() == HitResult.Type.MISS ? ENTITY_REACH * ENTITY_REACH : block.getLocation().distanceToSqr(eye);
		Entity nearest = null;
		for (Entity entity : player.level().getEntities(player, player.getBoundingBox().inflate(ENTITY_REACH + 1.0), Entity::isPickable)) {
			AABB box = entity.getBoundingBox().inflate(0.3);
			Vec3 hit = box.contains(eye) ? eye : box.clip(eye, end).orElse(null);
			if (hit == null || hit.distanceToSqr(eye) > limit) continue;
			limit = hit.distanceToSqr(eye);
			nearest = entity;
		}
		return nearest;
	}

	// ---- the network ----

	private record Delivery(PayloadRegistration<?> registration, RegistryFriendlyByteBuf buffer) {}

	/** Encodes the payload with its registered codec now; it is decoded and handled when its side's turn comes. */
	private void send(CustomPacketPayload payload, boolean clientbound) {
		if (stopped) return;
		ResourceLocation id = payload.type().id();
		PayloadRegistration<?> registration = NetworkRegistry.get(id);
		if (registration == null) throw new IllegalStateException("Payload " + id + " is not registered");
		if (clientbound ? !registration.direction().toClient() : !registration.direction().toServer())
			throw new IllegalStateException("Payload " + id + " cannot be sent to the " + (clientbound ? "client" : "server"));
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
		encode(registration, buffer, payload);
		(clientbound ? toClient : toServer).add(new Delivery(registration, buffer));
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void encode(PayloadRegistration<T> registration, RegistryFriendlyByteBuf buffer, CustomPacketPayload payload) {
		((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buffer, (T) payload);
	}

	private void deliver(List<Delivery> queue, Player receiver) {
		for (int rounds = 0; !queue.isEmpty(); rounds++) {
			if (rounds > 100) throw new IllegalStateException("Payloads keep answering each other");
			List<Delivery> due = List.copyOf(queue);
			queue.clear();
			for (Delivery delivery : due) handle(delivery.registration(), delivery.buffer(), receiver);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void handle(PayloadRegistration<T> registration, RegistryFriendlyByteBuf buffer, Player receiver) {
		T payload = ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).decode(buffer);
		if (buffer.unwrap().isReadable())
			throw new IllegalStateException("Payload " + registration.type().id() + " left " + buffer.unwrap().readableBytes() + " bytes unread");
		registration.handler().handle(payload, new IPayloadContext() {
			@Override public Player player() {return receiver;}
			@Override public CompletableFuture<Void> enqueueWork(Runnable task) {
				task.run();
				return CompletableFuture.completedFuture(null);
			}
		});
	}

	/** Dev is the one player with a client; payloads for anyone else (fake players, players who joined through join) go nowhere. */
	private final class Loopback implements PacketDistributor.Transport {
		@Override public void toServer(CustomPacketPayload payload) {send(payload, false);}

		@Override public void toPlayer(ServerPlayer target, CustomPacketPayload payload) {
			if (isDev(target)) send(payload, true);
		}

		@Override public void toPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload) {
			if (player != excluded && player.level() == level && player.distanceToSqr(x, y, z) < radius * radius) send(payload, true);
		}

		@Override public void toPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
			if (isDev(entity) || tracked.containsKey(entity)) send(payload, true);
			else if (inRange(entity)) {
				// The game starts tracking an entity as it is added, so a payload sent right away still arrives.
				startTracking(entity);
				if (tracked.containsKey(entity)) send(payload, true);
			}
		}
	}

	// ---- helpers ----

	/** Letters and digits by themselves; other keys by their GLFW name (the constants are read at compile time: GLFW itself is never loaded). */
	private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), Map.entry("ENTER", GLFW.GLFW_KEY_ENTER),
			Map.entry("TAB", GLFW.GLFW_KEY_TAB), Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE), Map.entry("SPACE", GLFW.GLFW_KEY_SPACE),
			Map.entry("LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT), Map.entry("LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL), Map.entry("LEFT_ALT", GLFW.GLFW_KEY_LEFT_ALT),
			Map.entry("UP", GLFW.GLFW_KEY_UP), Map.entry("DOWN", GLFW.GLFW_KEY_DOWN), Map.entry("LEFT", GLFW.GLFW_KEY_LEFT), Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT));

	private static int keyCode(String name) {
		String key = name.toUpperCase(Locale.ROOT);
		if (key.length() == 1 && (key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' || key.charAt(0) >= '0' && key.charAt(0) <= '9')) return key.charAt(0);
		if (key.matches("F([1-9]|1[0-2])")) return GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
		Integer code = KEYS.get(key);
		if (code == null) throw new IllegalArgumentException("Unknown key " + name + " (use a letter, a digit, F1-F12 or one of " + new java.util.TreeSet<>(KEYS.keySet()) + ")");
		return code;
	}

	/** Dev's server entity, the present one or the one a respawn is replacing (the game hands its connection on). */
	private boolean isDev(Entity entity) {
		return entity instanceof ServerPlayer other && other.getUUID().equals(player.getUUID());
	}

	private void checkRunning() {
		if (stopped) throw new IllegalStateException("The host has stopped");
	}
}
