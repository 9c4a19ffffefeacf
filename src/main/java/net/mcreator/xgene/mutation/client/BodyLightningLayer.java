/*
 * Draws short, jittered lightning bolts over a player's body parts, along recent movement trails,
 * on the first-person arm and as a held blade, all from one standalone baked model that is
 * stretched and tinted per segment. A client tick handler measures each player's horizontal speed
 * into the shared MOTION map and appends points to the shared TRAILS queue. The render layer, the
 * level-stage trail pass and the hand handlers read those collections together with
 * CharacterClient.AURAS. Both collections are wiped whenever the client level object changes.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.CharacterConfig;
import net.mcreator.xgene.mutation.CharacterNetwork;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;

public final class BodyLightningLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * draw looks this model up on every call, so it must have been registered through
     * BodyLightningRegistration.model.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("xgene", "item/body_lightning");
    /**
     * MOTION maps entity id to speed tracking and is filled and pruned only by the tick handler.
     * TRAILS is a FIFO capped at 384 entries, with expired entries removed each tick.
     */
    private static final Map<Integer, Motion> MOTION = new HashMap<>(); private static final ArrayDeque<Trail> TRAILS = new ArrayDeque<>();
    /**
     * Last client level seen by the tick handler, compared by identity so that a level switch
     * calls clear().
     */
    private static Object world;
    /**
     * speed is horizontal blocks moved in one tick, capped at 8. movingUntil is the game time up
     * to which body bolts keep drawing. lastSeen drives removal after 100 ticks.
     */
    private static final class Motion { Vec3 last; double speed; long movingUntil; long lastSeen; Motion(Vec3 last){this.last=last;} }
    /**
     * seed shapes the bolt and, through floorMod(seed,7), gives a lifespan of 3 to 9 ticks.
     */
    private record Trail(Vec3 point,int color,long born,int owner,long seed) {}
    BodyLightningLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent){super(parent);}
    /**
     * Weak keys let discarded renderers be collected while attach still refuses a second layer on
     * a live one.
     */
    private static final Set<PlayerRenderer> ATTACHED = Collections.newSetFromMap(new WeakHashMap<>());
    /** One layer per renderer instance, never duplicated. */
    static void attach(PlayerRenderer renderer) { if (ATTACHED.add(renderer)) renderer.addLayer(new BodyLightningLayer(renderer)); }
    /** Drops all tracked motion and trails. */
    public static void clear(){MOTION.clear();TRAILS.clear();world=null;}
    /**
     * Shared gate for every draw path. It compares squared distances, which avoids a square root.
     */
    private static boolean visible(AbstractClientPlayer player){Minecraft instance=Minecraft.getInstance();return !player.isInvisible()&&!player.isSpectator()&&player.isAlive()&&instance.player!=null&&player.distanceToSqr(instance.player)<=Math.pow(VisualConfig.DISTANCE.get(),2);}
    /**
     * A blade aura passes the first gate, but count becomes 0, so only the blade is drawn.
     * Intensity follows speed: speed 0.4 gives 0.5, so a part draws with chance 0.65 and alpha
     * 0.66. Each drawn part costs 3 segments, and skipped parts cost nothing. Count 18 allows all
     * six parts, while beyond 24 blocks it halves to 9, so at most three parts draw. The seed
     * changes every 4 game ticks, so bolt shapes hold for 4 ticks.
     */
    @Override public void render(PoseStack stack,MultiBufferSource source,int packedLight,AbstractClientPlayer player,float limbSwing,float limbSwingAmount,float partialTick,float ageInTicks,float netHeadYaw,float headPitch){if(!visible(player))return;CharacterNetwork.Aura aura=CharacterClient.AURAS.get(player.getId());Motion motion=MOTION.get(player.getId());if(aura==null||motion==null)return;boolean fast=(aura.speed().equals("super_speed")||aura.speed().equals("sonic_speed"))&&motion.speed>=CharacterConfig.d("superSpeed.lightningThreshold");if(!fast&&!aura.overloaded()&&!aura.blade()&&player.level().getGameTime()>motion.movingUntil)return;double intensity=aura.overloaded()?1.0:Math.min(1.0,motion.speed/0.8);int count=(int)Math.min(VisualConfig.SEGMENTS.get(),18*VisualConfig.DENSITY.get());if(player.distanceToSqr(Minecraft.getInstance().player)>24*24)count/=2;ModelPart[] parts={getParentModel().head,getParentModel().leftArm,getParentModel().rightArm,getParentModel().body,getParentModel().leftLeg,getParentModel().rightLeg};long timeSlot=player.level().getGameTime()/4L;if(!VisualConfig.LIGHTNING.get()||(!fast&&!aura.overloaded()&&player.level().getGameTime()>motion.movingUntil))count=0;int drawn=0;for(int partIndex=0;partIndex<parts.length&&drawn+3<=count;partIndex++){long seed=player.getUUID().getLeastSignificantBits()+timeSlot*53L+partIndex*131;Random random=new Random(seed);if(random.nextDouble()>0.30+intensity*0.70)continue;stack.pushPose();parts[partIndex].translateAndRotate(stack);stack.translate(partIndex==0?0:(partIndex<=2?0:0),partIndex==0?-0.2:(partIndex<=2?0.6:(partIndex>=4?0.7:0.35)),0);Vec3 offset=new Vec3((random.nextDouble()-0.5)*0.30,(random.nextDouble()-0.5)*0.30,0.18+random.nextDouble()*0.40);bolt(stack,source,Vec3.ZERO,offset,seed,aura.color(),0.32f+0.68f*(float)intensity,VisualConfig.EMISSIVE.get()?LightTexture.FULL_BRIGHT:packedLight);stack.popPose();drawn+=3;}if(aura.blade()){stack.pushPose();(player.getMainArm()==HumanoidArm.RIGHT?getParentModel().rightArm:getParentModel().leftArm).translateAndRotate(stack);stack.translate(0,0.65,-0.1);segment(stack,source,Vec3.ZERO,new Vec3(0,0.7,0),0.6f,aura.color(),0.8f,LightTexture.FULL_BRIGHT);stack.popPose();}}
    /**
     * Splits direction into three steps and jitters only the two inner points by up to ±0.06 per
     * axis, so the bolt always ends exactly at start+direction. The same seed yields the same
     * zigzag and widths every frame.
     */
    private static void bolt(PoseStack stack,MultiBufferSource source,Vec3 start,Vec3 direction,long seed,int color,float alpha,int light){Random random=new Random(seed);Vec3 previous=start;for(int step=1;step<=3;step++){Vec3 point=start.add(direction.scale(step/3.0));if(step<3)point=point.add((random.nextDouble()-0.5)*0.12,(random.nextDouble()-0.5)*0.12,(random.nextDouble()-0.5)*0.12);segment(stack,source,previous,point,0.30f+random.nextFloat()*0.40f,color,alpha,light);previous=point;}}
    /** Draws a glow pass and a thinner, lightened core along the segment. */
    static void segment(PoseStack stack,MultiBufferSource source,Vec3 start,Vec3 end,float width,int color,float alpha,int light){Vec3 delta=end.subtract(start);if(delta.lengthSqr()<1e-5)return;stack.pushPose();stack.translate(start.x,start.y,start.z);Vec3 direction=delta.normalize();stack.mulPose(new Quaternionf().rotationTo(0,1,0,(float)direction.x,(float)direction.y,(float)direction.z));stack.scale(width,(float)(delta.length()/1.0625),width);draw(stack,source,color,(float)(alpha*0.25*VisualConfig.GLOW.get()),light);stack.scale(0.35f,1,0.35f);int glowColor=0;for(int shift:new int[]{0,8,16}){int channel=(color>>shift)&255;glowColor|=(int)(191.25+0.25*channel)<<shift;}draw(stack,source,glowColor,alpha,light);stack.popPose();}
    /**
     * Shifts by -0.5 on x and z to centre the model, then emits its quads for all six faces plus
     * the unculled ones. Each quad is tinted with color's RGB and an alpha clamped to 0..1.
     */
    private static void draw(PoseStack stack,MultiBufferSource source,int color,float alpha,int light){BakedModel model=Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.standalone(MODEL));VertexConsumer buffer=source.getBuffer(RenderType.entityTranslucent(InventoryMenu.BLOCK_ATLAS));stack.pushPose();stack.translate(-0.5,0,-0.5);for(Direction direction:Direction.values())for(BakedQuad quad:model.getQuads(null,direction,RandomSource.create(0))){buffer.putBulkData(stack.last(),quad,new float[]{1,1,1,1},((color>>16)&255)/255f,((color>>8)&255)/255f,(color&255)/255f,Math.max(0,Math.min(1,alpha)),new int[]{light,light,light,light},OverlayTexture.NO_OVERLAY,false);}for(BakedQuad quad:model.getQuads(null,null,RandomSource.create(0))){buffer.putBulkData(stack.last(),quad,new float[]{1,1,1,1},((color>>16)&255)/255f,((color>>8)&255)/255f,(color&255)/255f,Math.max(0,Math.min(1,alpha)),new int[]{light,light,light,light},OverlayTexture.NO_OVERLAY,false);}stack.popPose();}
    @EventBusSubscriber(modid="xgene",value=Dist.CLIENT) public static final class BodyLightningEvents{
        /**
         * Speed is forced to 0 when the horizontal move is 64 or more, so a teleport never counts.
         * A first sighting starts from the current position and reads 0. Qualifying players extend
         * movingUntil by 3 ticks and add a trail every second tick, with an x offset that
         * alternates ±0.2 every 4 ticks. A trail expires after the lesser of LIFETIME×20 rounded
         * and its seed lifespan: LIFETIME 0.25 gives min(5, 3..9).
         */
        @SubscribeEvent public static void tick(ClientTickEvent.Post post){Minecraft instance=Minecraft.getInstance();if(instance.level==null||instance.isPaused())return;if(world!=instance.level){clear();world=instance.level;}long gameTime=instance.level.getGameTime();for(AbstractClientPlayer player:instance.level.players()){Motion motion=MOTION.computeIfAbsent(player.getId(),id->new Motion(player.position()));double horizontalDistance=player.position().subtract(motion.last).horizontalDistance();motion.speed=horizontalDistance<64?Math.min(8,horizontalDistance):0;motion.last=player.position();motion.lastSeen=gameTime;CharacterNetwork.Aura aura=CharacterClient.AURAS.get(player.getId());boolean fast=aura!=null&&(aura.overloaded()||((aura.speed().equals("super_speed")||aura.speed().equals("sonic_speed"))&&motion.speed>=CharacterConfig.d("superSpeed.lightningThreshold")));if(!fast||!VisualConfig.LIGHTNING.get()||!visible(player))continue;motion.movingUntil=gameTime+3;if(VisualConfig.TRAILS.get()&&gameTime%2==0&&TRAILS.size()<384)TRAILS.addLast(new Trail(player.position().add(gameTime%4==0?0.2:-0.2,0.25,0),aura.color(),gameTime,player.getId(),player.getUUID().getLeastSignificantBits()+gameTime));if(VisualConfig.DYNAMIC_LIGHTING.get())EnergyLights.pulse(player.position().add(0,1,0),12,3);}TRAILS.removeIf(trail->gameTime-trail.born>Math.min(Math.round(VisualConfig.LIFETIME.get()*20),3+Math.floorMod(trail.seed,7)));MOTION.values().removeIf(motion->gameTime-motion.lastSeen>100);}
        /**
         * Only the first 96 queued trails are considered, and skipped ones count toward that
         * limit. Each owner gets the segment budget left after body bolts, in groups of 3. For
         * example, SEGMENTS 48 with DENSITY 1 gives (48-18)/3 = 10 trails. Out-of-range trails
         * still use up the owner's share. Fade falls from 1 toward 0 over the trail's lifespan,
         * using the partial tick.
         */
        @SubscribeEvent public static void trails(RenderLevelStageEvent event){if(event.getStage()!=RenderLevelStageEvent.Stage.AFTER_ENTITIES||!VisualConfig.TRAILS.get())return;Minecraft instance=Minecraft.getInstance();if(instance.level==null)return;MultiBufferSource.BufferSource source=instance.renderBuffers().bufferSource();Vec3 position=event.getCamera().getPosition();int drawn=0;HashMap<Integer,Integer>byOwner=new HashMap<>();for(Trail trail:TRAILS){if(++drawn>96)break;int used=byOwner.getOrDefault(trail.owner,0);if(used>=Math.max(0,(VisualConfig.SEGMENTS.get()-(int)Math.min(VisualConfig.SEGMENTS.get(),18*VisualConfig.DENSITY.get()))/3))continue;byOwner.put(trail.owner,used+1);if(trail.point.distanceToSqr(position)>Math.pow(VisualConfig.DISTANCE.get(),2))continue;float fade=1-(instance.level.getGameTime()+event.getPartialTick().getGameTimeDeltaPartialTick(false)-trail.born)/(float)Math.min(VisualConfig.LIFETIME.get()*20,3+Math.floorMod(trail.seed,7));if(fade<=0)continue;event.getPoseStack().pushPose();Vec3 offset=trail.point.subtract(position);event.getPoseStack().translate(offset.x,offset.y,offset.z);bolt(event.getPoseStack(),source,Vec3.ZERO,new Vec3(0.08,0.18,0.25),trail.seed,trail.color,fade,LightTexture.FULL_BRIGHT);event.getPoseStack().popPose();}}
        /**
         * swing is sin(sqrt(progress)·π): it is 0 at rest, peaks at progress 0.25 and returns to 0
         * at 1. Mid-swing the blade therefore moves inward and tilts up to 25° in yaw and 20° in
         * pitch. side mirrors the x offset and yaw for a left main arm.
         */
        @SubscribeEvent public static void bladeHand(RenderHandEvent event){LocalPlayer player=Minecraft.getInstance().player;if(player==null||event.getHand()!=InteractionHand.MAIN_HAND||!visible(player))return;CharacterNetwork.Aura aura=CharacterClient.AURAS.get(player.getId());if(aura==null||!aura.blade())return;float side=player.getMainArm()==HumanoidArm.RIGHT?1:-1;float swing=(float)Math.sin(Math.sqrt(event.getSwingProgress())*Math.PI);PoseStack poseStack=event.getPoseStack();poseStack.pushPose();poseStack.translate(side*(0.38-0.15*swing),-0.38-event.getEquipProgress()*0.25,-0.65);poseStack.mulPose(Axis.YP.rotationDegrees(side*swing*-25));poseStack.mulPose(Axis.XP.rotationDegrees(swing*-20));segment(poseStack,event.getMultiBufferSource(),Vec3.ZERO,new Vec3(0,0.08,-0.85),0.8f,aura.color(),0.9f,LightTexture.FULL_BRIGHT);poseStack.popPose();}
        /**
         * Unlike render, a blade aura alone draws nothing here, and there is no movingUntil grace
         * period. The seed tickCount/3 reshapes the bolt every 3 ticks.
         */
        @SubscribeEvent public static void hand(RenderArmEvent event){CharacterNetwork.Aura aura=CharacterClient.AURAS.get(event.getPlayer().getId());Motion motion=MOTION.get(event.getPlayer().getId());if(aura==null||motion==null||!VisualConfig.LIGHTNING.get()||!visible(event.getPlayer()))return;if(!aura.overloaded()&&!((aura.speed().equals("super_speed")||aura.speed().equals("sonic_speed"))&&motion.speed>=CharacterConfig.d("superSpeed.lightningThreshold")))return;PoseStack poseStack=event.getPoseStack();poseStack.pushPose();poseStack.translate(event.getArm()==HumanoidArm.RIGHT?-0.32:0.32,0.5,-0.05);bolt(poseStack,event.getMultiBufferSource(),Vec3.ZERO,new Vec3(0.1,0.3,0.1),event.getPlayer().tickCount/3,aura.color(),0.75f,LightTexture.FULL_BRIGHT);poseStack.popPose();}
    }
    /**
     * Every player skin renderer gets exactly one layer through attach.
     */
    @EventBusSubscriber(modid="xgene",value=Dist.CLIENT) public static final class BodyLightningRegistration{@SubscribeEvent public static void model(ModelEvent.RegisterAdditional additional){additional.register(ModelResourceLocation.standalone(MODEL));}@SubscribeEvent public static void layers(EntityRenderersEvent.AddLayers layers){for(PlayerSkin.Model model:layers.getSkins()){PlayerRenderer skin=layers.getSkin(model);if(skin!=null)attach(skin);}}}
}
