/*
 * Client-side support for a throwable shield item. A key press in game, with no screen open, goes
 * to ShieldNetwork.throwShield. back() fills a per-player map of stacks, which is emptied on
 * logout. A layer is attached once to each player renderer, from both the AddLayers event and
 * per-frame living render events, and it draws the stored stack on the player's body. A separate
 * entity renderer spins the thrown item along its motion. Both drawing paths end in the shared
 * draw() helper, so the item is rendered the same way in each.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.ShieldNetwork;
import net.mcreator.xgene.mutation.VibraniumFlight;
import net.mcreator.xgene.mutation.VibraniumShield;
import net.mcreator.xgene.mutation.VibraniumThrown;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class VibraniumClient {
    /**
     * Throw key, U by default and limited to the in-game conflict context; the nested registration
     * class registers it and tick() polls it.
     */
    private static final KeyMapping THROW = new KeyMapping("key.xgene.throw", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U, "key.categories.xgene");
    /**
     * Player UUID to a copy of the stack drawn on that player's back; only back() writes it, and
     * only the back layer reads it.
     */
    private static final Map<UUID, ItemStack> BACK = new HashMap<>();
    /**
     * Renderers that already carry a BackLayer, compared by identity; weak keys let discarded
     * renderers drop out instead of being held here.
     */
    private static final Set<PlayerRenderer> ATTACHED = Collections.newSetFromMap(new WeakHashMap<>());

    private VibraniumClient() {}

    /**
     * The whole map is cleared once it holds more than 1024 entries, before this update is
     * applied; at 1024 entries a new put still succeeds, making 1025, and the next call clears it.
     * An empty stack removes the entry so nothing is drawn, and other stacks are stored as copies,
     * so later changes to the caller's stack don't change what is drawn.
     */
    public static void back(UUID uuid, ItemStack stack) {
        if (BACK.size() > 1024) BACK.clear();
        if (stack.isEmpty()) BACK.remove(uuid);
        else BACK.put(uuid, stack.copy());
    }

    /**
     * consumeClick is evaluated last, so a press is consumed only when a player exists and no
     * screen is open; each tick uses at most one queued press.
     */
    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().player != null && Minecraft.getInstance().screen == null && THROW.consumeClick())
            ShieldNetwork.throwShield();
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { BACK.clear(); }

    /**
     * Set.add returns false for a renderer already seen, so the layer is added exactly once even
     * though this is called on every player render.
     */
    static void attach(PlayerRenderer renderer) {
        if (ATTACHED.add(renderer)) renderer.addLayer(new BackLayer(renderer));
    }

    /**
     * Fires for every living entity every frame; it catches player renderers that were not in the
     * skin map when AddLayers ran.
     */
    @SubscribeEvent public static void player(RenderLivingEvent.Pre<?, ?> event) {
        if (event.getEntity() instanceof AbstractClientPlayer &&
                event.getRenderer() instanceof PlayerRenderer renderer) attach(renderer);
    }

    private static final class BackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        BackLayer(PlayerRenderer renderer) { super(renderer); }

        @Override public void render(PoseStack poseStack, MultiBufferSource buffers, int light,
                AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float age, float yaw,
                float pitch) {
            // The back copy is hidden while either hand holds a stack that VibraniumShield.is
            // accepts, and also for invisible or spectating players.
            if (player.isInvisible() || player.isSpectator() || VibraniumShield.is(player.getMainHandItem()) ||
                    VibraniumShield.is(player.getOffhandItem())) return;
            ItemStack stack = BACK.get(player.getUUID());
            if (stack == null) return;
            poseStack.pushPose();
            // Starting from the body part's transform makes the item follow body rotation, such as
            // crouching.
            getParentModel().body.translateAndRotate(poseStack);
            // Moves the item 0.45 along the body's Y axis and 0.28 along its Z axis, turns it -90°
            // about Y, then scales by 0.75 with Y and Z negated to flip it. The final 0.16, 0.5
            // nudge matches the one the thrown renderer uses.
            poseStack.translate(0.0, 0.45, 0.28);
            poseStack.mulPose(Axis.YP.rotationDegrees(-90f));
            poseStack.scale(0.75f, -0.75f, -0.75f);
            poseStack.translate(0.16, 0.5, 0.0);
            draw(stack, poseStack, buffers, light);
            poseStack.popPose();
        }
    }

    private static final class ThrownRenderer extends EntityRenderer<VibraniumThrown> {
        ThrownRenderer(EntityRendererProvider.Context context) { super(context); }

        /**
         * Returns the block atlas; the actual drawing goes through the item renderer in draw().
         */
        @Override public ResourceLocation getTextureLocation(VibraniumThrown entity) {
            return TextureAtlas.LOCATION_BLOCKS;
        }

        @Override public void render(VibraniumThrown entity, float yaw, float partialTick, PoseStack pose,
                MultiBufferSource buffers, int light) {
            pose.pushPose();
            // Turns the model to face along the entity's current velocity, then spins it 36° per
            // tick about X, one full turn every 10 ticks. partialTick smooths the spin between
            // ticks.
            pose.mulPose(VibraniumFlight.orientation(entity.getDeltaMovement()));
            pose.mulPose(Axis.XP.rotationDegrees((entity.tickCount + partialTick) * 36f));
            pose.scale(0.75f, 0.75f, 0.75f);
            pose.translate(0.16, 0.5, 0.0);
            draw(entity.getItem(), pose, buffers, light);
            pose.popPose();
            // Called after popPose so the base renderer's extras are drawn with the entity's
            // untransformed pose.
            super.render(entity, yaw, partialTick, pose, buffers, light);
        }
    }

    /**
     * Draws the stack with the NONE display context, no damage overlay, the client level and seed
     * 0; the back layer and the thrown renderer both use it.
     */
    private static void draw(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, Minecraft.getInstance().level, 0);
    }

    /**
     * Mod-bus hooks: attaches the back layer to every skin's player renderer, binds ThrownRenderer
     * to the thrown entity type and registers the throw key.
     */
    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class VibraniumRenderRegistration {
        @SubscribeEvent public static void layers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model model : event.getSkins())
                if (event.getSkin(model) instanceof PlayerRenderer renderer) attach(renderer);
        }
        @SubscribeEvent public static void renderer(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(VibraniumShield.THROWN.get(), ThrownRenderer::new);
        }
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) { event.register(THROW); }
    }
}
