/*
 * Draws extra baked models for the suit pieces and the dense helmet over a humanoid model's head,
 * body, arms and legs, in third person and on the first-person arm. Renderers get one layer each
 * through attachOnce, whether at AddLayers time or on their first RenderLivingEvent.Pre, and a
 * weak-keyed set stops either path from adding a second one. For each equipped piece, render
 * pushes the matching model part's transform so the piece follows its animation, and drawGeometry
 * then scales, flips and shifts the piece before drawing it. Every model it looks up must first
 * have been registered by registerModels.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.DenseHelmet;
import net.mcreator.xgene.mutation.SuitStyle;
import net.mcreator.xgene.mutation.XMenSuit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Renders the X-Men suit pieces and the dense helmet as extra 3D geometry over the
 * humanoid model parts, on living entities with a humanoid model and on armour stands.
 *
 * <p>Each piece is a standalone baked model, drawn in the frame of the model part it
 * follows and then shifted, scaled and rotated into place.</p>
 */
final class XMenSuitLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

	/** One Minecraft model pixel, in metres. */
	private static final float UNIT = 1.0F / 16.0F;

	/**
	 * The suit pieces. Every value is in model pixels. {@code pivotX}/{@code pivotY}
	 * place the piece model relative to its model part, {@code centerX}/{@code centerY}
	 * is the point the piece is scaled about and {@code width} its horizontal scale.
	 */
	private enum Piece {
		/**
		 * Left and right values mirror about 8 pixels: arm pivots 3 and 13 sit 5 pixels either
		 * side of it, leg pivots 6 and 10 sit 2 pixels either side, and the arm centers flip sign.
		 * Boots reuse the leg numbers and the leg model parts.
		 */
		HEAD("head", 8, 0, 0, -4, 1.00F),
		TORSO("torso", 8, 23.5F, 0, 6, 1.08F),
		LEFT_ARM("left_arm", 3, 21.5F, 1, 4, 1.14F),
		RIGHT_ARM("right_arm", 13, 21.5F, -1, 4, 1.14F),
		LEFT_LEG("left_leg", 6, 11.5F, 0, 6, 1.09F),
		RIGHT_LEG("right_leg", 10, 11.5F, 0, 6, 1.09F),
		LEFT_BOOT("left_boot", 6, 11.5F, 0, 6, 1.09F),
		RIGHT_BOOT("right_boot", 10, 11.5F, 0, 6, 1.09F);

		/**
		 * The last path segment of the piece's model location.
		 */
		final String name;
		/** The piece model's pivot. */
		final float pivotX;
		final float pivotY;
		/** The point the piece is scaled about. */
		final float centerX;
		final float centerY;
		/**
		 * The x scale only; drawGeometry always scales y by 1.05 and z by 1.13.
		 */
		final float width;

		Piece(final String name, final float pivotX, final float pivotY, final float centerX, final float centerY, final float width) {
			this.name = name;
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			this.centerX = centerX;
			this.centerY = centerY;
			this.width = width;
		}

		/**
		 * For example, TORSO gives xgene:armor/<style.id>/torso, while HEAD gives
		 * xgene:armor/densehelmet/head whatever the style.
		 */
		ResourceLocation model(final SuitStyle style) {
			// The helmet has a single model shared by every style; the other pieces
			// follow the suit's style.
			return ResourceLocation.fromNamespaceAndPath("xgene", "armor/" + (this == HEAD ? "densehelmet" : style.id) + "/" + name);
		}
	}

	/** Slim (Alex) models need their arm pieces overlaid on the slimmed vanilla arms. */
	private final boolean slim;

	/**
	 * Instances are only created by attachOnce, which adds each one to its renderer.
	 */
	private XMenSuitLayer(final RenderLayerParent<T, M> parent, final boolean slim) {
		super(parent);
		this.slim = slim;
	}

	@Override
	public void render(final PoseStack pose, final MultiBufferSource buffers, final int light, final T entity, final float limbSwing, final float limbSwingAmount, final float partialTick, final float ageInTicks,
					   final float netHeadYaw, final float headPitch) {
		// Spectators show no suit.
		if (entity.isSpectator())
			return;
		final HumanoidModel<?> model = this.getParentModel();
		// The helmet depends on DenseHelmet alone, while each suit slot is checked on its own, so
		// any mix of pieces can be drawn.
		if (DenseHelmet.equipped(entity))
			drawPart(Piece.HEAD, model.head, entity.getItemBySlot(EquipmentSlot.HEAD), false, pose, buffers, light);
		final ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
		if (XMenSuit.isSuitPiece(chest)) {
			drawPart(Piece.TORSO, model.body, chest, false, pose, buffers, light);
			// The slim narrowing is passed only for the arms; every other piece passes false.
			drawPart(Piece.LEFT_ARM, model.leftArm, chest, this.slim, pose, buffers, light);
			drawPart(Piece.RIGHT_ARM, model.rightArm, chest, this.slim, pose, buffers, light);
		}
		final ItemStack legs = entity.getItemBySlot(EquipmentSlot.LEGS);
		if (XMenSuit.isSuitPiece(legs)) {
			drawPart(Piece.LEFT_LEG, model.leftLeg, legs, false, pose, buffers, light);
			drawPart(Piece.RIGHT_LEG, model.rightLeg, legs, false, pose, buffers, light);
		}
		final ItemStack feet = entity.getItemBySlot(EquipmentSlot.FEET);
		if (XMenSuit.isSuitPiece(feet)) {
			// Boots are drawn on the leg parts, stacked on the same frames the leggings use.
			drawPart(Piece.LEFT_BOOT, model.leftLeg, feet, false, pose, buffers, light);
			drawPart(Piece.RIGHT_BOOT, model.rightLeg, feet, false, pose, buffers, light);
		}
	}

	/** Draws a piece in the frame of the matching model part. */
	private static void drawPart(final Piece piece, final ModelPart limb, final ItemStack stack, final boolean slimArm, final PoseStack pose, final MultiBufferSource buffers, final int light) {
		// The push/pop keeps one limb's transform from leaking into the next piece drawn on the
		// same pose stack.
		pose.pushPose();
		limb.translateAndRotate(pose);
		drawGeometry(piece, stack, slimArm, pose, buffers, light);
		pose.popPose();
	}

	/**
	 * Positions and draws the piece in the current frame; the caller owns the push/pop.
	 */
	private static void drawGeometry(final Piece piece, final ItemStack stack, final boolean slimArm, final PoseStack pose, final MultiBufferSource buffers, final int light) {
		// The net x mapping is 0.75·x − 0.25·centerX (in pixels). For LEFT_ARM (centerX 1), the
		// point at x = −1 stays put and the rest of the arm closes in toward it.
		if (slimArm) {
			pose.translate(-0.25F * piece.centerX * UNIT, 0, 0);
			pose.scale(0.75F, 1, 1);
		}
		// Grow the piece about its center point.
		pose.translate(piece.centerX * UNIT, piece.centerY * UNIT, 0);
		// Each point p becomes center + scale·(p − center). For TORSO (centerY 6), a point at y =
		// 0 ends up at 6 + 1.05·(0 − 6) = −0.3 pixels.
		pose.scale(piece.width, 1.05F, 1.13F);
		pose.translate(-piece.centerX * UNIT, -piece.centerY * UNIT, 0);
		// Vanilla model parts are y-down, so turn the piece upright before moving it
		// to its pivot.
		pose.mulPose(Axis.ZP.rotationDegrees(180));
		// Because this comes after the flip, the shift runs along the flipped axes. A pivot of 8
		// leaves that axis unshifted, so HEAD (8, 0) moves only 8 pixels along flipped y.
		pose.translate((8 - piece.pivotX) * UNIT, (8 - piece.pivotY) * UNIT, 0);
		final Minecraft mc = Minecraft.getInstance();
		// The lookup uses the standalone locations registered in registerModels.
		final BakedModel baked = mc.getModelManager().getModel(ModelResourceLocation.standalone(piece.model(XMenSuit.style(stack))));
		// The explicit baked model is drawn with display context NONE and no damage overlay, so
		// only the pose stack set up above places it.
		mc.getItemRenderer().render(stack, ItemDisplayContext.NONE, false, pose, buffers, light, OverlayTexture.NO_OVERLAY, baked);
	}

	/**
	 * Attaches the layer to humanoid renderers when they first render, and draws the
	 * suit's arm piece over the first-person arm.
	 */
	@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
	public static final class SuitArmRendering {

		@SubscribeEvent
		public static void attach(final RenderLivingEvent.Pre<?, ?> event) {
			// This runs on every living render, but attachOnce makes every call after the first a
			// no-op; slim is read only from player renderers.
			if (event.getRenderer().getModel() instanceof HumanoidModel)
				XMenSuitLayer.attachOnce(event.getRenderer(), event.getRenderer() instanceof final PlayerRenderer renderer && renderer.getModel().slim);
		}

		@SubscribeEvent
		public static void arm(final RenderArmEvent event) {
			final ItemStack chest = event.getPlayer().getItemBySlot(EquipmentSlot.CHEST);
			// Invisible players and players without a suit chest piece keep the plain vanilla arm.
			if (event.getPlayer().isInvisible() || !XMenSuit.isSuitPiece(chest))
				return;
			// Only a PlayerRenderer supplies the slim flag the arm piece needs.
			if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(event.getPlayer()) instanceof final PlayerRenderer renderer))
				return;
			final PlayerModel<?> model = renderer.getModel();
			final boolean left = event.getArm() == HumanoidArm.LEFT;
			final PoseStack pose = event.getPoseStack();
			pose.pushPose();
			// The offset is 5 pixels sideways, with the sign chosen by arm, and 0.125 (2 pixels)
			// on y.
			pose.translate((left ? 5 : -5) * UNIT, 0.125F, 0);
			// A slight tilt, mirrored between the two arms.
			pose.mulPose(Axis.ZP.rotation(left ? -0.1F : 0.1F));
			// drawGeometry is called directly instead of drawPart, so no model part transform is
			// added; the push/pop around it owns the frame, as drawGeometry requires.
			drawGeometry(left ? Piece.LEFT_ARM : Piece.RIGHT_ARM, chest, model.slim, pose, event.getMultiBufferSource(), event.getPackedLight());
			pose.popPose();
		}
	}

	static void registerModels(final ModelEvent.RegisterAdditional event) {
		// Every piece is registered for every style, so HEAD's single style-independent location
		// is registered once per style.
		for (final Piece piece : Piece.values())
			for (final SuitStyle style : SuitStyle.values())
				event.register(ModelResourceLocation.standalone(piece.model(style)));
	}

	/** Weak-keyed so a layer is never added to a renderer twice (and renderers GC). */
	private static final Set<Object> ATTACHED = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * add returns false when the renderer is already present, so only the first call for a
	 * renderer adds a layer.
	 */
	private static void attachOnce(final LivingEntityRenderer renderer, final boolean slim) {
		if (ATTACHED.add(renderer))
			renderer.addLayer(new XMenSuitLayer<>((RenderLayerParent) renderer, slim));
	}

	/**
	 * Attaches one layer to each player renderer and a single unslimmed one to the
	 * armour stand. Player renderers use their own model's slim flag so the arm pieces
	 * line up on slim skins.
	 */
	static void addLayers(final EntityRenderersEvent.AddLayers event) {
		// A skin type with no renderer gives null and is skipped.
		for (final PlayerSkin.Model type : event.getSkins()) {
			final PlayerRenderer renderer = event.getSkin(type);
			if (renderer != null)
				attachOnce(renderer, renderer.getModel().slim);
		}
		// The armour stand is always given false, so its arms are never narrowed.
		final ArmorStandRenderer stand = event.getRenderer(EntityType.ARMOR_STAND);
		if (stand != null)
			attachOnce(stand, false);
	}
}
