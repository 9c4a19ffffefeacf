/*
 * Keeps per-world client state for psychic effects that arrive as server calls (pose, sense,
 * illusion, read, chat) and draws it through tick, render and GUI events. pose records arm poses
 * and casting colours per player UUID, and animate reads them back when a humanoid model is posed.
 * sense fills the sensed-entity map that render draws as silhouettes, and illusion adds player
 * copies that tick turns to face the local player and that vanish in a dust burst. Every entry
 * point compares the current level with the stored world and calls clear on a mismatch, so no
 * state outlives its world.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.xgene.mutation.DenseHelmet;
import net.mcreator.xgene.mutation.PsychicNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Vector3f;

/**
 * Client-side psychic state: remote cast poses, casting colours, mind-sensed
 * entities and their silhouettes, illusion ghosts, the screen tint, and the
 * mind-reading readout.
 */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class PsychicClient {
	/**
	 * style picks the arm pose in animate, and expires is the absolute game time after which the
	 * pose is ignored and later pruned by tick.
	 */
	private record CastPose(int style, long expires) {
	}

	/**
	 * Keyed by player UUID; pose caps it at 1024 entries by emptying it.
	 */
	private static final Map<UUID, CastPose> POSES = new HashMap<>();

	/**
	 * Holds independent colour and expiry pairs for the physical (fists) and mental (mind)
	 * channels, so refreshing one channel keeps the other.
	 */
	public record Casting(int physicalColor, int mentalColor, long physicalUntil, long mentalUntil) {
		/**
		 * Needs a loaded client level; it dereferences Minecraft's level without a null check.
		 */
		boolean fists() {
			return Minecraft.getInstance().level.getGameTime() < physicalUntil;
		}

		boolean mind() {
			return Minecraft.getInstance().level.getGameTime() < mentalUntil;
		}

		/**
		 * The entry lives as long as its later channel; casting and tick both use this to decide
		 * expiry.
		 */
		long expires() {
			return Math.max(physicalUntil, mentalUntil);
		}
	}

	private static final Map<UUID, Casting> CASTING = new HashMap<>();

	/**
	 * Returns null when there is no entry, no level, or both channels have run out, so callers get
	 * either a live state or nothing.
	 */
	static Casting casting(UUID id) {
		Casting state = CASTING.get(id);

		return state != null && Minecraft.getInstance().level != null && state.expires() > Minecraft.getInstance().level.getGameTime() ? state : null;
	}
	// Sensed entity ids mapped to the game time their sensing ends.
	private static final Map<Integer, Long> SENSED = new HashMap<>();
	private static final List<Ghost> GHOSTS = new ArrayList<>();
	/**
	 * One immediate buffer source shared by silhouettes and ghosts; render calls endBatch after
	 * each stage so vertices never carry over between stages or frames.
	 */
	private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(4096));
	/**
	 * The level that all stored state belongs to; null after clear until the next pose, sense or
	 * illusion call binds it again.
	 */
	private static ClientLevel world;
	/**
	 * Absolute game time until which the GUI tint draws; 0 turns it off.
	 */
	private static long tintUntil;

	private PsychicClient() {
	}

	public static void pose(UUID id, int style, int duration, int element, int color) {
		ClientLevel level = Minecraft.getInstance().level;

		if (level == null) {
			return;
		}
		// Purge on a world switch, then cap the maps.
		if (world != level) {
			clear();
		}

		world = level;

		// A call with no duration and no element only removes the pose and leaves any casting
		// colours alone.
		if (duration <= 0 && element == 0) {
			POSES.remove(id);

			return;
		}

		if (POSES.size() > 1024) {
			POSES.clear();
		}

		if (CASTING.size() > 1024) {
			CASTING.clear();
		}

		// A negative style updates casting colours without a pose, and a non-positive duration
		// with an element stores a pose that has already run out.
		if (style >= 0) {
			POSES.put(id, new CastPose(style, level.getGameTime() + Math.min(160, duration)));
		}

		// Element 1 refreshes the physical channel and element 2 the mental one; for example, at
		// game time 1000 with duration 200 and element 1, physicalUntil becomes 1160 and the
		// mental fields are copied unchanged.
		if (element == 1 || element == 2) {
			Casting current = CASTING.getOrDefault(id, new Casting(0, 0, 0L, 0L));
			long until = level.getGameTime() + Math.max(0, Math.min(160, duration));

			CASTING.put(id, element == 1 ? new Casting(color, current.mentalColor, until, current.mentalUntil) : new Casting(current.physicalColor, color, current.physicalUntil, until));
		}
	}

	/**
	 * Priority runs elemental, then magnetic, then the dense helmet, and only then the psychic
	 * pose; the first one that claims the model wins, so the helmet also hides the psychic pose.
	 */
	public static void animate(HumanoidModel<?> model, LivingEntity living) {
		if (!(living instanceof AbstractClientPlayer player)) {
			return;
		}

		if (ElementalRenderer.animate(model, player)) {
			return;
		}

		if (MagneticClient.animate(model, player)) {
			return;
		}

		if (DenseHelmet.equipped(player)) {
			return;
		}

		CastPose cast = POSES.get(player.getUUID());

		if (cast == null || cast.expires <= player.level().getGameTime()) {
			return;
		}

		// sign mirrors the yaw and roll offsets so a left-handed player throws with the left arm
		// and the angles point the same way on screen.
		boolean left = player.getMainArm() == HumanoidArm.LEFT;
		ModelPart arm = left ? model.leftArm : model.rightArm;
		float sign = left ? -1 : 1;

		// Styles 1 and 2 throw the main arm forward, and 2 adds the other arm mirrored; every
		// other style reaches with the main arm, and only 3 adds the second arm.
		if (cast.style == 1 || cast.style == 2) {
			// Forward-thrown.
			arm.xRot = model.head.xRot - 2.3F;
			arm.yRot = model.head.yRot - sign * 0.22F;
			arm.zRot = sign * 0.8F;

			if (cast.style == 2) {
				ModelPart other = left ? model.rightArm : model.leftArm;

				other.xRot = model.head.xRot - 2.3F;
				other.yRot = model.head.yRot + sign * 0.22F;
				other.zRot = -sign * 0.8F;
			}
		} else {
			// Forward reach.
			arm.xRot = model.head.xRot - 1.45F;
			arm.yRot = model.head.yRot;
			arm.zRot = sign * 0.08F;

			if (cast.style == 3) {
				ModelPart other = left ? model.rightArm : model.leftArm;

				other.xRot = model.head.xRot - 1.45F;
				other.yRot = model.head.yRot;
				other.zRot = -sign * 0.08F;
			}
		}
	}

	/**
	 * Each call replaces the whole sensed set instead of merging, so a call with ticks of 0 or
	 * less just ends sensing; at most 64 ids are kept and sensing lasts at most 100 ticks.
	 */
	public static void sense(List<Integer> ids, int ticks, boolean tint) {
		Minecraft minecraft = Minecraft.getInstance();

		if (minecraft.level == null) {
			return;
		}

		if (world != minecraft.level) {
			clear();
		}

		world = minecraft.level;

		SENSED.clear();

		long until = world.getGameTime() + Math.min(100, Math.max(0, ticks));

		if (ticks > 0) {
			ids.stream().limit(64).forEach(id -> SENSED.put(id, until));
		}

		if (tint) {
			// The tint runs 15 ticks whether or not any ids were sensed.
			tintUntil = world.getGameTime() + 15;
		}
	}

	public static void read(String readout) {
		Minecraft minecraft = Minecraft.getInstance();

		// The alert's callback closes the screen by setting none, which returns to the game.
		minecraft.setScreen(new AlertScreen(() -> minecraft.setScreen(null), Component.literal("Mind Reading"), Component.literal(readout)));
	}

	public static void chat(List<PsychicNetwork.Choice> choices, boolean receiving) {
		Minecraft.getInstance().setScreen(new MentalChatScreen(choices, receiving));
	}

	/**
	 * A lifetime of 0 or less removes every ghost of that caster before the level is checked, so a
	 * removal call works even when the caster is not loaded.
	 */
	public static void illusion(int caster, Vec3 spot, int lifetime) {
		Minecraft minecraft = Minecraft.getInstance();

		if (lifetime <= 0) {
			GHOSTS.removeIf(ghost -> ghost.caster == caster);

			return;
		}

		if (minecraft.level == null || !(minecraft.level.getEntity(caster) instanceof AbstractClientPlayer source)) {
			return;
		}

		if (world != minecraft.level) {
			clear();
		}

		world = minecraft.level;

		// The copy uses the caster's game profile so it renders with the caster's skin; it is
		// never added to the level and exists only in GHOSTS.
		RemotePlayer copy = new RemotePlayer(world, source.getGameProfile());

		copy.setPos(spot);

		// Copy the caster's equipment onto the illusion.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			copy.setItemSlot(slot, source.getItemBySlot(slot).copy());
		}

		// Keeps at most 16 ghosts by dropping the oldest.
		if (GHOSTS.size() >= 16) {
			GHOSTS.remove(0);
		}

		// Lifetime is capped at 120 ticks, and each illusion also flashes the tint for 10 ticks.
		GHOSTS.add(new Ghost(copy, world.getGameTime() + Math.min(120, lifetime), caster));
		tintUntil = world.getGameTime() + 10;
	}

	// World-scoped state is dropped together with the world.
	private static void clear() {
		SENSED.clear();
		GHOSTS.clear();
		POSES.clear();
		CASTING.clear();
		MindSenseRenderer.clearModel();
		// Dropping world means render and tint draw nothing until a later call binds a level
		// again.
		world = null;
		tintUntil = 0;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		clear();
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();

		// A changed or unloaded level wipes all state; returning right away means nothing runs
		// against a stale world.
		if (minecraft.level != world) {
			clear();

			return;
		}

		// While paused nothing is pruned and ghosts do not turn.
		if (world == null || minecraft.isPaused()) {
			return;
		}

		long now = world.getGameTime();

		// Poses and casting colours are kept, so arm poses and colours still show under the
		// helmet.
		if (minecraft.player != null && DenseHelmet.equipped(minecraft.player)) {
			// Wearing the helmet cancels running psychic effects.
			SENSED.clear();
			GHOSTS.clear();
			tintUntil = 0;
		}

		CASTING.values().removeIf(state -> now >= state.expires());
		POSES.values().removeIf(cast -> now >= cast.expires);
		SENSED.values().removeIf(expires -> now >= expires);

		GHOSTS.removeIf(ghost -> {
			if (now < ghost.expires) {
				return false;
			}

			// Dissolve: a burst of pink dust where the illusion stood.
			DustParticleOptions particle = new DustParticleOptions(new Vector3f(1.0F, 0.35F, 0.85F), 0.8F);

			for (int index = 0; index < 16; index++) {
				world.addParticle(particle, ghost.player.getX() + (world.random.nextDouble() - 0.5), ghost.player.getY() + world.random.nextDouble() * 1.8, ghost.player.getZ() + (world.random.nextDouble() - 0.5), 0, 0.03, 0);
			}

			return true;
		});

		// Each ghost's yaw is set toward the local player; if the player is due +Z of the ghost,
		// toward is (0, 0, 1) and atan2(-0, 1) gives yaw 0. Setting the previous-rotation fields
		// as well stops the renderer from interpolating through a turn.
		for (Ghost ghost : GHOSTS) {
			ghost.player.tickCount++;

			if (minecraft.player == null) {
				continue;
			}

			Vec3 toward = minecraft.player.position().subtract(ghost.player.position());
			float yaw = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));

			ghost.player.setYRot(yaw);
			ghost.player.setYHeadRot(yaw);
			ghost.player.setYBodyRot(yaw);
			ghost.player.yRotO = yaw;
			ghost.player.yHeadRotO = yaw;
			ghost.player.yBodyRotO = yaw;
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		Minecraft minecraft = Minecraft.getInstance();

		if (world == null || world != minecraft.level) {
			return;
		}

		// Silhouettes draw after particles. Their opacity fades over the last 8 ticks: with 4
		// ticks left and a partial tick of 0 it is 4 / 8 = 0.5, capped at 0.92. Targets that died,
		// are spectating, wear the helmet or have run out are skipped.
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && !SENSED.isEmpty()) {
			long now = world.getGameTime();

			SENSED.forEach((id, expires) -> {
				if (!(world.getEntity(id) instanceof LivingEntity target) || !target.isAlive() || target.isSpectator() || DenseHelmet.equipped(target) || expires <= now) {
					return;
				}

				float opacity = Math.min(0.92F, (expires - now - event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 8.0F);

				MindSenseRenderer.render(target, event.getCamera(), event.getPoseStack(), BUFFERS, event.getPartialTick().getGameTimeDeltaPartialTick(false), opacity);
			});

			BUFFERS.endBatch();
		}

		// Ghosts draw only in the after-entities stage, at camera-relative coordinates and full
		// brightness, so they stay lit in darkness.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}

		Vec3 camera = event.getCamera().getPosition();

		for (Ghost ghost : GHOSTS) {
			Vec3 at = ghost.player.position().subtract(camera);

			minecraft.getEntityRenderDispatcher().render(ghost.player, at.x, at.y, at.z, ghost.player.getYRot(), event.getPartialTick().getGameTimeDeltaPartialTick(false), event.getPoseStack(), BUFFERS, LightTexture.FULL_BRIGHT);
		}

		BUFFERS.endBatch();
	}

	@SubscribeEvent
	public static void tint(RenderGuiLayerEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();

		// Translucent pink screen tint, drawn after the hotbar layer.
		if (world != null && world.getGameTime() < tintUntil && event.getName().equals(VanillaGuiLayers.HOTBAR)) {
			event.getGuiGraphics().fill(0, 0, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), 0x08ED79FF);
		}
	}

	private record Ghost(RemotePlayer player, long expires, int caster) {
	}
}
