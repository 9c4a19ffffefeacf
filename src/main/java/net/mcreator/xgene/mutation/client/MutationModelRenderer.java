/*
 * Tracks model and beam effects received from the network on the client and draws them into the
 * world. The two accept methods store each effect in a static map, either with its start tick or
 * with an absolute expiry tick. Each client tick removes expired entries and entries from other
 * dimensions, then emits lights and projectile visuals for moving effects. At the AFTER_ENTITIES
 * render stage, each model is drawn at origin plus velocity times its age, then each beam, and the
 * one shared immediate buffer is flushed. The static block fills MODELS, and the nested
 * registration class registers every model from it.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.xgene.mutation.MutationModel;
import net.mcreator.xgene.mutation.MutationNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class MutationModelRenderer {

  /**
   * Holds one id per MutationModel, filled in the static block below. draw and drawBeam look
   * models up here, and registration registers every value, so each enum constant must have a
   * path.
   */
  private static final Map<MutationModel, ResourceLocation> MODELS = new EnumMap<>(MutationModel.class);

  /**
   * Keyed by effect id, so a new effect with an existing id replaces the old one and restarts its
   * age.
   */
  private static final Map<Integer, VisibleEffect> EFFECTS = new HashMap<Integer, VisibleEffect>();
  /**
   * Keyed by caster id, so each caster shows at most one beam at a time.
   */
  private static final Map<Integer, VisibleBeam> BEAMS = new HashMap<Integer, VisibleBeam>();
  /**
   * The item renderer only needs a stack to carry; the geometry comes from the baked model passed
   * with it in each render call.
   */
  private static final ItemStack RENDER_STACK = new ItemStack(Items.BONE);
  /**
   * One immediate buffer source shared by all effect and beam draws; render flushes it with
   * endBatch once everything has been queued.
   */
  private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(2048));

  private record VisibleEffect(MutationNetwork.ModelEffect effect, long startTick) {}
  private record VisibleBeam(MutationNetwork.BeamEffect effect, long expiresAt) {}



  /**
   * A duration of zero removes the effect instead of storing it. Effects for another dimension, or
   * any effect arriving while there is no level, are dropped.
   */
  public static void accept(MutationNetwork.ModelEffect effect) {
    ClientLevel level = Minecraft.getInstance().level;
    if (level == null || !level.dimension().equals(effect.dimension())) return;
    if (effect.duration() == 0) EFFECTS.remove(effect.id());
    else EFFECTS.put(effect.id(), new VisibleEffect(effect, level.getGameTime()));
  }



  /**
   * Stores an absolute expiry tick: at game time 1000 with duration 20, expiresAt is 1020, and
   * tick removes the beam once the time reaches 1020.
   */
  public static void accept(MutationNetwork.BeamEffect effect) {
    ClientLevel level = Minecraft.getInstance().level;
    if (level == null || !level.dimension().equals(effect.dimension())) return;
    if (effect.duration() == 0) BEAMS.remove(effect.casterId());
    else BEAMS.put(effect.casterId(), new VisibleBeam(effect, level.getGameTime() + effect.duration()));
  }



  static void clear() {
    EFFECTS.clear();
    BEAMS.clear();
  }



  /**
   * The pose must already be placed in camera-relative space; the standalone baked model is
   * rendered through the item renderer with no display transform.
   */
  static void draw(MutationModel model, PoseStack pose, MultiBufferSource buffers, int light) {
    Minecraft minecraft = Minecraft.getInstance();
    BakedModel baked = minecraft.getModelManager().getModel(ModelResourceLocation.standalone(MODELS.get(model)));
    minecraft.getItemRenderer().render(RENDER_STACK, ItemDisplayContext.NONE, false, pose, buffers, light,
        OverlayTexture.NO_OVERLAY, baked);
  }



  @SubscribeEvent
  public static void tick(ClientTickEvent.Post event) {
    if (EFFECTS.isEmpty() && BEAMS.isEmpty()) return;
    ClientLevel level = Minecraft.getInstance().level;
    // With no level there is nothing to draw into, so all stored effects are discarded.
    if (level == null) {
      clear();
      return;
    }
    // Removes effects whose whole-tick age has reached their duration; for example, start 100 with
    // duration 10 is removed at game time 110.
    EFFECTS.values().removeIf(
        v -> !level.dimension().equals(v.effect().dimension()) || level.getGameTime() - v.startTick() >= v.effect().duration());

    // While the game runs, emit per-tick lights and projectile visuals for each moving effect near the camera.
    if (!Minecraft.getInstance().isPaused()) {
      Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
      for (VisibleEffect visible : EFFECTS.values()) {
        MutationNetwork.ModelEffect effect = visible.effect();
        // Clusters get neither a light nor projectile visuals here; render is the only place that
        // draws them.
        if (effect.model() == MutationModel.ICE_SHARD_CLUSTER) continue;
        long age = level.getGameTime() - visible.startTick();
        // Position moves linearly with whole ticks here, while render adds the partial tick for
        // smooth motion.
        Vec3 point = effect.origin().add(effect.velocity().scale(age));
        if (effect.model() == MutationModel.ICE_SHARD || effect.model() == MutationModel.ICE_SHARD_LARGE)
          EnergyLights.pulse(point, 11, 3);
        if (point.distanceToSqr(camera) <= 48.0 * 48.0)
          MutationVisualRenderer.projectile(effect.model(), point, effect.velocity(), age, effect.colour());
      }
    }

    // Beams are pruned and emit line lights even while paused, unlike the effect loop above.
    BEAMS.values().removeIf(v -> !level.dimension().equals(v.effect().dimension()) || level.getGameTime() >= v.expiresAt());
    for (VisibleBeam beam : BEAMS.values())
      EnergyLights.line(beam.effect().eyes(), beam.effect().end(), 15, 3);
  }



  @SubscribeEvent
  public static void render(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || EFFECTS.isEmpty() && BEAMS.isEmpty()) return;
    ClientLevel level = Minecraft.getInstance().level;
    if (level == null) return;

    PoseStack pose = event.getPoseStack();
    Vec3 camera = event.getCamera().getPosition();
    for (VisibleEffect visible : EFFECTS.values()) {
      MutationNetwork.ModelEffect effect = visible.effect();
      // Checked again per frame because frames can run between ticks after a dimension change.
      if (!level.dimension().equals(effect.dimension())) continue;
      // Partial tick makes motion smooth between ticks; clamped at zero in case game time trails
      // the stored start.
      float age = Math.max(0.0f, level.getGameTime() - visible.startTick() + event.getPartialTick().getGameTimeDeltaPartialTick(false));
      if (age >= effect.duration()) continue;
      Vec3 point = effect.origin().add(effect.velocity().scale(age));
      // Skips points within about 0.47 blocks of the camera (squared 0.22) and beyond 64 blocks.
      if (point.distanceToSqr(camera) < 0.22 || point.distanceToSqr(camera) > 64.0 * 64.0) continue;

      pose.pushPose();
      pose.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
      if (effect.model() == MutationModel.ICE_SHARD_CLUSTER) {
        // Scale rises over the first 3 ticks, falls over the last 4, and is capped at 1.65. With
        // duration 20 and age 1.5: min(1, min(0.5, 4.625)) = 0.5, giving scale 0.825, and the
        // model is lifted by 0.35 times that.
        float scale = 1.65f * Math.min(1.0f, Math.min(age / 3.0f, (effect.duration() - age) / 4.0f));
        pose.translate(0.0, 0.35 * scale, 0.0);
        pose.scale(scale, scale, scale);
      } else if (effect.model() == MutationModel.METAL_RUBBLE) {
        pose.mulPose(Axis.YP.rotationDegrees(age * 48.0f));
        pose.mulPose(Axis.XP.rotationDegrees(age * 27.0f));
      } else {

        // Turns the model's +Y axis toward the velocity, then spins it about that axis at 30
        // degrees per tick.
        Vec3 direction = effect.velocity().normalize();
        pose.mulPose(new Quaternionf().rotationTo(0.0f, 1.0f, 0.0f, (float) direction.x, (float) direction.y, (float) direction.z));
        pose.mulPose(Axis.YP.rotationDegrees(age * 30.0f));
      }
      // Light is sampled at the block that contains the effect's current point.
      draw(effect.model(), pose, BUFFERS, LevelRenderer.getLightColor(level, BlockPos.containing(point)));
      pose.popPose();
    }

    for (VisibleBeam visible : BEAMS.values()) {
      MutationNetwork.BeamEffect beam = visible.effect();
      if (level.dimension().equals(beam.dimension())) drawBeam(event, beam, camera);
    }
    BUFFERS.endBatch();
  }



  /**
   * Stretches the OPTIC_BEAM model from a point just in front of the caster's eyes to the beam
   * end.
   */
  private static void drawBeam(RenderLevelStageEvent event, MutationNetwork.BeamEffect beam, Vec3 camera) {
    Vec3 delta = beam.end().subtract(beam.eyes());
    double total = delta.length();
    // Very short beams are skipped; this also keeps the division by total away from zero.
    if (total < 0.01) return;


    // True only when the camera is attached to the caster's own entity.
    boolean localFirstPerson = !event.getCamera().isDetached()
        && event.getCamera().getEntity().getId() == beam.casterId();


    // Start the beam a little in front of the eyes, capped at 40% of its length.
    double inset = Math.min(localFirstPerson ? 0.65 : (beam.casterId() < 0 ? 0.0 : 0.23), total * 0.40);
    // With total 10 in first person, inset is min(0.65, 4) = 0.65, so the start moves 6.5% along
    // the beam. A negative caster id gets no inset, and a beam of length 1 is capped at 0.4.
    Vec3 start = beam.eyes().add(delta.scale(inset / total));



    // In first person the start also drops along the screen's up vector by 0.32 × inset, which is
    // 0.208 for 0.65.
    if (localFirstPerson) {
      Vector3f screenUp = event.getCamera().getUpVector();
      start = start.add(new Vec3(screenUp.x(), screenUp.y(), screenUp.z()).scale(-inset * 0.32));
    }


    // Recomputed from the moved start so the beam still ends exactly at end.
    delta = beam.end().subtract(start);
    Vec3 direction = delta.normalize();
    Vec3 origin = start.subtract(camera);

    Minecraft minecraft = Minecraft.getInstance();
    BakedModel model = minecraft.getModelManager().getModel(ModelResourceLocation.standalone(MODELS.get(MutationModel.OPTIC_BEAM)));
    // The HEAD transform's Z translation is read so it can be cancelled below, because the model
    // is rendered in the HEAD context.
    ItemTransform headTransform = model.getTransforms().getTransform(ItemDisplayContext.HEAD);




    PoseStack pose = event.getPoseStack();
    pose.pushPose();
    pose.translate(origin.x, origin.y, origin.z);
    // Yaw comes from the horizontal direction; pitch is asin of y, clamped to [-1, 1] so rounding
    // cannot push asin out of range.
    pose.mulPose(Axis.YP.rotation((float) Math.atan2(-direction.x, -direction.z)));
    pose.mulPose(Axis.XP.rotation((float) Math.asin(Math.max(-1.0, Math.min(1.0, direction.y)))));

    // Charged beams are drawn thicker.
    float thickness = beam.charged() ? 0.78f : 0.625f;
    // Z is scaled by half the length; an 8-block beam gets a Z scale of 4.
    pose.scale(thickness, thickness, (float) (delta.length() / 2.0));
    // Cancels the HEAD translation on Z and shifts by a further half unit, in scaled units.
    pose.translate(0.0, 0.0, -headTransform.translation.z() - 0.5);
    minecraft.getItemRenderer().render(RENDER_STACK, ItemDisplayContext.HEAD, false, pose, BUFFERS, LightTexture.FULL_BRIGHT,
        OverlayTexture.NO_OVERLAY, model);
    pose.popPose();
  }



  /**
   * Registers every MODELS id as a standalone model so getModel can resolve them at render time;
   * suit layer models are registered in the same event.
   */
  @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
  public static final class MutationModelRegistration {
    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
      MODELS.values().forEach(id -> event.register(ModelResourceLocation.standalone(id)));
      XMenSuitLayer.registerModels(event);
    }
  }



  static {
    // Each id uses the xgene namespace and the constant's path field.
    for (MutationModel model : MutationModel.values())
      MODELS.put(model, ResourceLocation.fromNamespaceAndPath("xgene", model.path));
  }
}
