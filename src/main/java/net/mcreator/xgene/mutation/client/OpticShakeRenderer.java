/*
 * Shakes the camera and the rendered player head for optic shake effects received by the client.
 * accept records one shake per player id, with its level and start tick, and tick removes shakes
 * that have expired or whose level has changed. rotation turns a shake into a decaying oscillation
 * of yaw, pitch and roll. camera adds that rotation to the view angles, and the
 * beforePlayer/afterPlayer pair temporarily offsets the head angles and restores them after the
 * player is drawn, so every Pre offset must be matched by a Post.
 */
package net.mcreator.xgene.mutation.client;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.mcreator.xgene.mutation.MutationNetwork;
import net.mcreator.xgene.mutation.OpticVisors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class OpticShakeRenderer {
  /**
   * Keyed by player id; a new shake replaces an unfinished one for the same player.
   */
  private static final Map<Integer, Shake> SHAKES = new HashMap<Integer, Shake>();
  /**
   * Identity keyed, holding each player's head angles from before the offset, between
   * RenderPlayerEvent.Pre and Post.
   */
  private static final Map<Player, HeadPose> ORIGINAL_POSES = new IdentityHashMap<Player, HeadPose>();

  /**
   * The level instance is kept so a shake stops applying once the client level changes.
   */
  private record Shake(ClientLevel level, long start, MutationNetwork.OpticShake effect) {}

  private record Rotation(float yaw, float pitch, float roll) {}

  private record HeadPose(float yaw, float previousYaw, float pitch, float previousPitch) {}

  private OpticShakeRenderer() {
  }

  public static void accept(MutationNetwork.OpticShake effect) {
    ClientLevel level = Minecraft.getInstance().level;
    if (level != null)
      SHAKES.put(effect.playerId(), new Shake(level, level.getGameTime(), effect));
  }

  static void clear() {
    SHAKES.clear();
  }

  @SubscribeEvent
  public static void tick(ClientTickEvent.Post event) {
    if (SHAKES.isEmpty()) return;
    ClientLevel level = Minecraft.getInstance().level;
    // When the level is null it never equals a stored level, so every shake is removed.
    SHAKES.values().removeIf(shake -> level != shake.level()
        || level.getGameTime() - shake.start() >= shake.effect().duration());
  }

  private static Rotation rotation(Player player, double partialTick) {
    Shake shake = SHAKES.get(player.getId());
    // Null means no shake applies: none was recorded, the player is in another level, or
    // OpticVisors.isEquipped reports true.
    if (shake == null || player.level() != shake.level() || OpticVisors.isEquipped(player)) return null;
    double age = shake.level().getGameTime() - shake.start() + partialTick;
    // Decay falls linearly from 1 to 0 and is squared, so halfway through the amplitude is a
    // quarter. With 8 degrees, duration 20 and age 10, the peak is 8 × 0.25 = 2.
    double decay = Mth.clamp(1.0 - age / shake.effect().duration(), 0.0, 1.0);
    double peak = shake.effect().degrees() * decay * decay;
    // The low 8 bits of the seed pick one of 256 phase steps around the circle, so separate shakes
    // start out of step.
    double phase = (shake.effect().seed() & 0xffL) / 256.0 * Math.PI * 2.0;
    // Three sine waves at different rates; pitch is scaled to 0.70 and roll to 0.35 of the peak.
    return new Rotation(
        (float) (Math.cos(age * 1.70 + phase) * peak),
        (float) (Math.sin(age * 1.24 + phase) * peak * 0.70),
        (float) (Math.sin(age * 1.54 + phase) * peak * 0.35));
  }

  @SubscribeEvent
  public static void camera(ViewportEvent.ComputeCameraAngles event) {
    if (!(event.getCamera().getEntity() instanceof Player player)) return;
    Rotation shake = rotation(player, event.getPartialTick());
    if (shake == null) return;
    // A detached (third-person) camera gets 35% of the shake.
    float strength = event.getCamera().isDetached() ? 0.35f : 1.00f;
    event.setYaw(event.getYaw() + shake.yaw() * strength);
    event.setPitch(event.getPitch() + shake.pitch() * strength);
    event.setRoll(event.getRoll() + shake.roll() * strength);
  }

  /**
   * Lowest priority runs this after other Pre listeners; the containsKey check stops a second Pre
   * from saving already-offset angles.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void beforePlayer(RenderPlayerEvent.Pre event) {
    Player player = event.getEntity();
    Rotation shake = rotation(player, event.getPartialTick());
    if (shake == null || ORIGINAL_POSES.containsKey(player)) return;
    ORIGINAL_POSES.put(player, new HeadPose(player.yHeadRot, player.yHeadRotO, player.getXRot(), player.xRotO));
    player.yHeadRot += shake.yaw();
    player.yHeadRotO += shake.yaw();
    // Pitch stays within [-90, 90] degrees.
    player.setXRot(Mth.clamp(player.getXRot() + shake.pitch(), -90.0f, 90.0f));
    player.xRotO = Mth.clamp(player.xRotO + shake.pitch(), -90.0f, 90.0f);
  }

  /**
   * Highest priority restores the angles before other Post listeners; remove makes each saved pose
   * restore once only.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void afterPlayer(RenderPlayerEvent.Post event) {
    Player player = event.getEntity();
    HeadPose original = ORIGINAL_POSES.remove(player);
    if (original == null) return;
    player.yHeadRot = original.yaw();
    player.yHeadRotO = original.previousYaw();
    player.setXRot(original.pitch());
    player.xRotO = original.previousPitch();
  }
}
