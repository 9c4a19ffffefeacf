/*
 * Draws the client-side visuals for magnetic powers from MagneticNetwork records handed to
 * effect(), sense() and scan(), which store timed entries tied to the current client level. Each
 * client tick drops expired or dead-caster effects and spawns dust particles under a per-tick
 * budget. Each frame, after particles, every effect in range is drawn as camera-facing line quads,
 * rings, discs and spinning metal, followed by metal-sense outlines and scan contacts; all of it
 * goes into one shared buffer that is flushed at the end. Fog tinting, a hotbar threat warning and
 * raised-arm poses read the same effect map. Every entry point first calls world(), which wipes
 * all state when the level changes.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.Map;

import net.mcreator.xgene.mutation.EnergyColour;
import net.mcreator.xgene.mutation.MagneticFieldPaths;
import net.mcreator.xgene.mutation.MagneticNetwork;
import net.mcreator.xgene.mutation.MutationModel;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * All state is static and shared between the tick, render, fog, GUI and animation handlers, so
 * each handler has to call world() before trusting it.
 */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class MagneticClient {
	/**
	 * born and ends are absolute game ticks; born drives growth animations and ends drives expiry
	 * and the fade-out.
	 */
	private record Visible(MagneticNetwork.Effect packet,long born,long ends){}
	/**
	 * Keyed by effect id, so a repeated packet replaces its entry; insertion order keeps the draw
	 * order stable between frames.
	 */
	private static final Map<Integer,Visible> EFFECTS=new LinkedHashMap<>();
	/**
	 * One immediate buffer source is shared by every draw helper, and it is flushed only once per
	 * frame at the end of render().
	 */
	private static final MultiBufferSource.BufferSource BUFFERS=MultiBufferSource.immediate(new ByteBufferBuilder(8192));
	private static ClientLevel world;
	/**
	 * Only one sense result is held at a time; senseEnds is the game tick at which tick() drops
	 * it.
	 */
	private static MagneticNetwork.Sense sense; private static long senseEnds;
	private record ActiveScan(MagneticNetwork.Scan packet,long started){}
	private static ActiveScan scan;
	/**
	 * segments and debris count line quads and metal blocks drawn this frame, and render() resets
	 * them; particleBudget is what remains of the current tick's particle allowance.
	 */
	private static int segments,debris,particleBudget;
	/**
	 * Starting at -1 means the first takeParticle() call always refills the budget, because game
	 * time is never -1.
	 */
	private static long particleTick=-1;

	private MagneticClient(){}
	/**
	 * Compares the level by reference; a new or null level clears effects, sense and scan so
	 * entries from an old world are never drawn in the next one.
	 */
	private static void world(){ClientLevel current=Minecraft.getInstance().level;if(world!=current){world=current;EFFECTS.clear();sense=null;scan=null;}}

	/**
	 * Stores or refreshes one effect, ignoring packets for another dimension; a non-positive tick
	 * count removes the effect with that id instead.
	 */
	public static void effect(MagneticNetwork.Effect p){
		world();
		if(world==null||!world.dimension().equals(p.dimension()))return;
		if(p.ticks()<=0){EFFECTS.remove(p.id());return;}
		// Caps the map at 128 effects, but packets for an id already present are still accepted so
		// live effects keep updating.
		if(EFFECTS.size()>=128&&!EFFECTS.containsKey(p.id()))return;
		long now=world.getGameTime();
		Visible old=EFFECTS.get(p.id());
		// A positive age back-dates the start (now 1000, age 15 gives born 985); otherwise a
		// refresh keeps the old start so animations don't restart, except SCAN_PULSE, which
		// restarts its expanding discs on every packet.
		long born=p.age()>0?now-p.age():old!=null&&p.kind()!=MagneticNetwork.Kind.SCAN_PULSE?old.born:now;
		// Lifetime is capped at 1200 ticks no matter what the packet asks for.
		EFFECTS.put(p.id(),new Visible(p,born,now+Math.min(1200,p.ticks())));
	}

	/**
	 * Replaces the current sense result; its display time is capped at 60 ticks.
	 */
	public static void sense(MagneticNetwork.Sense packet){
		world();
		if(world==null||!world.dimension().equals(packet.dimension()))return;
		sense=packet;
		senseEnds=world.getGameTime()+Math.min(60,packet.ticks());
	}

	/**
	 * A new scan replaces any running one and is timed from the current game tick; renderScan()
	 * clears it once its duration runs out.
	 */
	public static void scan(MagneticNetwork.Scan packet){
		world();
		if(world==null||!world.dimension().equals(packet.dimension()))return;
		scan=new ActiveScan(packet,world.getGameTime());
	}

	/**
	 * Clears everything on logout so a later login starts with no leftover visuals.
	 */
	@SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event){world=null;EFFECTS.clear();sense=null;scan=null;}

	/**
	 * Expiry runs before the config check, so entries still time out while magnetic visuals are
	 * switched off.
	 */
	@SubscribeEvent public static void tick(ClientTickEvent.Post event){
		world();
		Minecraft minecraft=Minecraft.getInstance();if(world==null||minecraft.player==null)return;
		long now=world.getGameTime();
		// An effect is removed early only when its caster is loaded and dead; an unloaded caster
		// (null) keeps the effect until it expires.
		EFFECTS.values().removeIf(e->now>=e.ends||world.getEntity(e.packet.caster())!=null&&!world.getEntity(e.packet.caster()).isAlive());
		if(now>=senseEnds)sense=null;
		if(!VisualConfig.MAGNETIC.get()||minecraft.isPaused())return;
		// This local budget limits how many particles this loop spawns, and takeParticle() also
		// enforces the shared per-tick budget that projectile() draws from, so both must allow a
		// spawn.
		int budget=VisualConfig.MAGNETIC_PARTICLES.get();
		for(Visible entry:EFFECTS.values()){
			if(budget<=0)break;
			MagneticNetwork.Effect effect=entry.packet;
			Vec3 center=center(effect,0);
			// Squared-distance cull against (view distance + effect radius)²; for example,
			// distance 48 and radius 8 compare against 3136.
			if(minecraft.player.distanceToSqr(center)>Math.pow(VisualConfig.MAGNETIC_DISTANCE.get()+effect.radius(),2))continue;
			if(effect.kind()==MagneticNetwork.Kind.BIOLOGICAL||effect.kind()==MagneticNetwork.Kind.EXTRACTION){
				// At most three particles per effect, stopping as soon as the shared budget is
				// empty.
				for(int i=0;i<3&&takeParticle();i++){
					Vec3 pos;
					if(effect.kind()==MagneticNetwork.Kind.BIOLOGICAL){
						// Three points 2.094 radians (a third of a turn) apart circle the target
						// at radius 0.5 with a slower vertical wobble.
						double angle=now*0.2+i*2.094;pos=center.add(Math.cos(angle)*0.5,Math.sin(angle*0.7)*0.5,Math.sin(angle)*0.5);
					} else {
						// Fraction of the effect's duration that has passed, clamped to 1; the
						// max(1, …) guards a zero tick count. For example, born 100, now 150 and
						// 100 ticks give 0.5.
						double progress=Math.min(1,(now-entry.born)/(double)Math.max(1,effect.ticks()));
						Vec3 end=position(world.getEntity(effect.target()),effect.end(),0).add(0,1.3,0);pos=effect.start().lerp(end,progress).add(Math.sin(now*0.4+i)*0.08,0.03*i,Math.cos(now*0.4+i)*0.08);
					}
					// The first particle uses the full colour and the others are dimmed to 72%;
					// the short lifetime keeps the trail close to the moving point.
					Particle particle=minecraft.particleEngine.createParticle(new DustParticleOptions(EnergyColour.vector(effect.color()).mul(i==0?1:0.72F),0.6F),pos.x,pos.y,pos.z,0,0.01,0);
					if(particle!=null)particle.setLifetime(4);
					budget--;
				}
				continue;
			}
			if(effect.kind()==MagneticNetwork.Kind.FIELD||effect.kind()==MagneticNetwork.Kind.AEGIS){
				// fieldDust returns how many particles it actually spawned, and that number is
				// taken off the local budget.
				budget-=fieldDust(center.add(0,1,0),effect.radius(),now,budget,effect.color());
				continue;
			}
			double angle=now*0.23+effect.id();
			double radius=Math.min(4,effect.radius());
			// Any other kind gets up to three dust motes orbiting the centre, with the orbit
			// radius capped at 4 blocks.
			for(int i=0,cap=Math.min(3,budget);i<cap&&takeParticle();i++,budget--){
				double theta=angle+i*2.094;
				world.addParticle(new DustParticleOptions(EnergyColour.vector(effect.color()),0.75F),center.x+Math.cos(theta)*radius,center.y+0.8+Math.sin(theta*0.7)*0.6,center.z+Math.sin(theta)*radius,0,0.012,0);
			}
		}
	}

	/**
	 * Picks the anchor point: caster-bound kinds follow the caster, BIOLOGICAL follows the target
	 * at chest height, SNARE follows its target only when the target id is non-negative, and
	 * anything else uses the packet start. Missing entities fall back to the packet's stored
	 * points.
	 */
	private static Vec3 center(MagneticNetwork.Effect effect,float partial){return switch(effect.kind()){case FIELD,PARRY,ORBIT,AEGIS,TETHER,CIRCULATION->position(world.getEntity(effect.caster()),effect.start(),partial);case BIOLOGICAL->position(world.getEntity(effect.target()),effect.end(),partial).add(0,0.7,0);case SNARE->effect.target()>=0?position(world.getEntity(effect.target()),effect.end(),partial):effect.start();default->effect.start();};}

	/**
	 * Uses the interpolated entity position when the entity is loaded, and the packet's stored
	 * point otherwise.
	 */
	private static Vec3 position(Entity entity,Vec3 fallback,float partial){return entity==null?fallback:entity.getPosition(partial);}

	/**
	 * Runs only at the after-particles stage, so these overlays are drawn over the world and its
	 * particles.
	 */
	@SubscribeEvent public static void render(RenderLevelStageEvent event){
		if(event.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES)return;
		world();
		Minecraft minecraft=Minecraft.getInstance();if(world==null||minecraft.player==null||!VisualConfig.MAGNETIC.get())return;
		// Translating by minus the camera position lets every helper work in world coordinates;
		// the per-frame line and metal caps reset here.
		PoseStack pose=event.getPoseStack();Vec3 camera=event.getCamera().getPosition();pose.pushPose();pose.translate(-camera.x,-camera.y,-camera.z);segments=0;debris=0;
		// Fractional game time keeps the animations smooth between ticks.
		double time=world.getGameTime()+event.getPartialTick().getGameTimeDeltaPartialTick(false);
		for(Visible active:EFFECTS.values()){
			MagneticNetwork.Effect effect=active.packet;int rgb=effect.color();Vector3f colour=EnergyColour.vector(rgb);
			Vec3 center=center(effect,event.getPartialTick().getGameTimeDeltaPartialTick(false));
			if(minecraft.player.distanceToSqr(center)>Math.pow(VisualConfig.MAGNETIC_DISTANCE.get()+effect.radius(),2))continue;
			// fade is 1 until the last 5 ticks and then falls linearly (2.5 ticks left gives 0.5);
			// it can go negative, which line() clamps to zero alpha.
			double age=time-active.born;float fade=(float)Math.min(1,(active.ends-time)/5.0);
			switch(effect.kind()){
				case FIELD,AEGIS->dipole(pose,center.add(0,1,0),effect.radius(),time,fade,rgb);
				case PARRY->{
					Entity caster=world.getEntity(effect.caster());Vec3 normal=caster==null?effect.end():caster.getLookAngle();
					disc(pose,center.add(0,1.2,0).add(normal.scale(1.6)),normal,effect.radius()*0.65,time,fade,rgb);
				}
				case ORBIT->{
					for(int i=0;i<Math.min(3,effect.detail());i++){double angle=time*0.12+i*Math.PI*2/3;Vec3 end=center.add(Math.cos(angle)*1.55,1+Math.sin(angle*1.7)*0.45,Math.sin(angle)*1.55);ring(pose,center.add(0,1,0),1.55,angle,false,new Vec3(0,1,0),fade*0.3F,rgb);metal(pose,end,time+i*27,0.19F);}
				}
				case TETHER,CIRCULATION->{
					Entity target=world.getEntity(effect.target());Vec3 end=target==null?effect.end():target.getPosition(event.getPartialTick().getGameTimeDeltaPartialTick(false)).add(0,target.getBbHeight()*0.55,0);
					line(pose,center.add(0,1.3,0),end,0.018,fade,rgb);
					if(effect.kind()==MagneticNetwork.Kind.CIRCULATION)for(int i=0;i<3;i++){ring(pose,end.add(0,(i-1)*0.45,0),0.55,time*0.1+i,false,new Vec3(0,1,0),fade,rgb);}
				}
				case BIOLOGICAL->{
					Vec3 end=position(world.getEntity(effect.target()),effect.end(),event.getPartialTick().getGameTimeDeltaPartialTick(false)).add(0,0.7,0);
					line(pose,position(world.getEntity(effect.caster()),effect.start(),event.getPartialTick().getGameTimeDeltaPartialTick(false)).add(0,1.3,0),end,0.009,fade*0.6F,rgb);
					for(int i=0;i<3;i++)ring(pose,end.add(0,(i-1)*0.4,0),0.5,time*0.11+i,false,new Vec3(0,1,0),fade*0.65F,rgb);
				}
				// A target-less snare widens its rings to full radius over 20 ticks, a snare with
				// a target stays at 60% of its radius, and 0.6 blocks is the minimum either way.
				case SNARE->{for(int i=0;i<3;i++)ring(pose,center.add(0,0.2+i*0.5,0),Math.max(0.6,effect.radius()*(effect.target()<0?Math.min(1,age/20):0.6)),time*0.08+i,false,new Vec3(0,1,0),fade,rgb);}
				case ARSENAL->{
					for(int i=0;i<Math.min(8,effect.detail());i++){
						double angle=time*0.055+i*Math.PI/4,base=1+Math.sin(angle*1.7)*0.55;
						Vec3 end=center.add(Math.cos(angle)*1.6,base,Math.sin(angle)*1.6);
						pose.pushPose();pose.translate(end.x,end.y,end.z);pose.mulPose(Axis.YP.rotation((float)-angle));pose.scale(0.65F,0.65F,0.65F);
						// Indices 0, 3 and 6 draw an iron sword; the rest alternate by parity
						// between rod and rubble models, all at full packed light.
						if(i%3==0)Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(Items.IRON_SWORD),ItemDisplayContext.NONE,0xF000F0,OverlayTexture.NO_OVERLAY,pose,BUFFERS,world,0);else MutationModelRenderer.draw(i%2==0?MutationModel.METAL_ROD:MutationModel.METAL_RUBBLE,pose,BUFFERS,0xF000F0);
						pose.popPose();
						line(pose,center.add(0,1.2,0),end,0.008,fade*0.15F,rgb);
					}
				}
				case COMPRESSION->{
					Entity caster=world.getEntity(effect.caster());Vec3 centre=position(caster,effect.start(),event.getPartialTick().getGameTimeDeltaPartialTick(false)).add(0,1.3,0).add(effect.end().scale(0.9));
					// The six fragments start 0.63 blocks out and pull in to 0.18 over the first
					// 40 ticks, sitting 0.9 along the packet's end vector from the caster's chest.
					for(int i=0;i<6;i++){double angle=time*0.2+i*Math.PI/3;double spread=0.18+0.45*(1-Math.min(1,age/40));metal(pose,centre.add(Math.cos(angle)*spread,Math.sin(angle*2)*spread*0.5,Math.sin(angle)*spread),time+i*20,0.13F);line(pose,centre,centre.add(Math.cos(angle)*spread,0,Math.sin(angle)*spread),0.012,fade,rgb);}
				}
				case EXTRACTION->{
					// The marker moves from start to the target over the effect's full tick count,
					// using the same progress rule as the tick particles.
					Vec3 end=position(world.getEntity(effect.target()),effect.end(),event.getPartialTick().getGameTimeDeltaPartialTick(false)).add(0,1.3,0);double progress=Math.min(1,age/Math.max(1,effect.ticks()));Vec3 point=effect.start().lerp(end,progress);
					disc(pose,end,effect.end().subtract(effect.start()).normalize(),0.24+Math.sin(age*0.3)*0.035,time,fade*0.65F,rgb);
					line(pose,point,point.add(0,0.08,0),0.025,fade,rgb);
					// A detail value of 1 hides the faint start-to-end guide line.
					if(effect.detail()!=1)line(pose,effect.start(),end,0.008,fade*0.25F,rgb);
				}
				case CONSTRUCT->LevelRenderer.renderLineBox(pose,BUFFERS.getBuffer(RenderType.lines()),new AABB(effect.start(),effect.end()).inflate(0.01),colour.x(),colour.y(),colour.z(),0.65F*fade);
				// The rings grow to the full radius over 25 ticks; at age 0 the radius is 0, and
				// ring() skips it.
				case EMP->{double progress=Math.min(1,age/25.0);double radius=effect.radius()*progress;for(int i=0;i<3;i++){ring(pose,center.add(0,0.3+i*0.7,0),radius,time*0.02+i,i==1,new Vec3(0,1,0),fade*0.7F,rgb);}}
				// Three orthogonal discs grow over 20 ticks, and the negative ages a restarted
				// pulse can have are clamped to 0.
				case SCAN_PULSE->{double live=Math.max(0,age/20.0);double radius=effect.radius()*Math.min(1,live);disc(pose,center,new Vec3(0,1,0),radius,0,fade,rgb);disc(pose,center,new Vec3(0,0,1),radius,0,fade*0.55F,rgb);disc(pose,center,new Vec3(1,0,0),radius,0,fade*0.55F,rgb);}
				case RAILGUN->{line(pose,effect.start(),effect.end(),0.04,fade,rgb);WindRibbons.gust(pose,BUFFERS.getBuffer(WindRibbons.TYPE),effect.start(),effect.end(),time,rgb,fade,24,128);}
				case DOMINION,MAELSTROM,CATACLYSM->{
					for(int i=0;i<3;i++)ring(pose,center.add(0,0.5+i*0.65,0),1.4+i*0.45,time*0.06+i,i==1,new Vec3(0,1,0),fade*0.55F,rgb);
					// Cataclysm stays at 5% size until age 60 and then grows to full size by age
					// 120; for example, age 90 gives 0.5.
					double growth=effect.kind()==MagneticNetwork.Kind.CATACLYSM?Math.min(1,Math.max(0.05,(age-60)/60)):1,radius=effect.radius()*growth;
					// From age 240 it shrinks back to 5% at 300; for example, age 270 multiplies
					// the radius by 0.5.
					if(effect.kind()==MagneticNetwork.Kind.CATACLYSM&&age>240)radius*=Math.max(0.05,(300-age)/60);
					for(int i=0;i<4;i++)ring(pose,center.add(0,0.25+i*0.4,0),radius,time*0.025+i,i%2==1,new Vec3(0,1,0),fade*0.5F,rgb);
					if(effect.kind()==MagneticNetwork.Kind.CATACLYSM)for(int i=0;i<5;i++)ring(pose,center,radius,i*Math.PI/5,true,new Vec3(0,1,0),fade*0.22F,rgb);
					// Twelve metal chunks orbit with a span capped at 12 blocks, scaled 0.35,
					// 0.675 or 1 by i%3; every third one gets a tether line.
					for(int i=0;i<12;i++){double angle=time*0.035+i*Math.PI/6,span=Math.min(12,radius*0.8)*(0.35+0.65*(i%3/2.0));Vec3 end=center.add(Math.cos(angle)*span,0.7+(i%4)*0.7,Math.sin(angle)*span);metal(pose,end,time+i*13,0.3F+(i%3)*0.075F);if(i%3==0)line(pose,center.add(0,1.4,0),end,0.012,fade*0.28F,rgb);}
				}
			}
		}
		// Sense outlines and scan contacts are drawn after the effects, inside the same
		// camera-translated pose.
		if(sense!=null)renderMetalSense(pose,camera,time,event.getPartialTick().getGameTimeDeltaPartialTick(false));
		if(scan!=null&&minecraft.player.isAlive()&&!minecraft.player.isSpectator())renderScan(pose,camera,time,event.getPartialTick().getGameTimeDeltaPartialTick(false));
		// Flushes everything queued this frame in one batch before restoring the pose stack.
		BUFFERS.endBatch();pose.popPose();
	}

	/**
	 * Item entities get a ribbon marker (only the first 20 are drawn), other living metal-bearing
	 * entities get an outlined box, and sensed blocks get a thinner, fainter box.
	 */
	private static void renderMetalSense(PoseStack pose,Vec3 eye,double time,float partial){
		Vector3f rgb=EnergyColour.vector(MutationClient.data().energyRgb());int drops=0;
		for(int id:sense.entities()){
			Entity entity=world.getEntity(id);if(entity==null||!entity.isAlive())continue;
			if(entity instanceof ItemEntity){
				if(drops++<20)MagneticSenseRenderer.dropped(pose,BUFFERS.getBuffer(WindRibbons.TYPE),entity.getPosition(partial).add(0,0.15,0),eye,time+id*0.37,rgb);
				continue;
			}
			LevelRenderer.renderLineBox(pose,BUFFERS.getBuffer(RenderType.lines()),entity.getBoundingBox().inflate(0.035),rgb.x(),rgb.y(),rgb.z(),0.42F);
		}
		for(BlockPos position:sense.blocks())LevelRenderer.renderLineBox(pose,BUFFERS.getBuffer(RenderType.lines()),new AABB(position).inflate(0.008),rgb.x(),rgb.y(),rgb.z(),0.30F);
	}

	private static void renderScan(PoseStack pose,Vec3 eye,double time,float partial){
		// A finished scan is cleared here at render time rather than in tick().
		double age=time-scan.started(),left=scan.packet().duration()-age;if(left<=0){scan=null;return;}
		Vector3f rgb=EnergyColour.vector(scan.packet().colour());
		for(MagneticNetwork.Contact contact:scan.packet().contacts()){
			if(age<contact.arrival()||!(world.getEntity(contact.entity()) instanceof LivingEntity entity)||!entity.isAlive()||entity.isSpectator())continue;
			// Alpha fades in over about three ticks after the contact's arrival ((since+1)/4: 0.25
			// at arrival, 1 at three ticks) and fades out over the last 12 ticks of the scan.
			double since=age-contact.arrival();float alpha=(float)Math.min(1,Math.min((since+1)/4,left/12));
			Vec3 head=entity.getPosition(partial).add(0,entity.getBbHeight()*0.52,0);
			MagneticSenseRenderer.contact(pose,BUFFERS.getBuffer(SenseRenderTypes.FIELD),head,eye,entity.getBbWidth(),entity.getBbHeight(),contact.strength(),since,rgb,alpha);
		}
	}

	/**
	 * Tints fog toward the colour of the strongest nearby cataclysm.
	 */
	@SubscribeEvent public static void tint(ViewportEvent.ComputeFogColor event){
		world();
		if(world==null||!VisualConfig.MAGNETIC.get())return;
		double amount=0;int colour=0;Vec3 camera=Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
		for(Visible active:EFFECTS.values())if(active.packet.kind()==MagneticNetwork.Kind.CATACLYSM){
			double age=world.getGameTime()-active.born;
			// The tint applies only between ages 60 and 300; for example, radius 40, camera 10
			// blocks away and age 120 give (1−0.25)·0.2·1 = 0.15.
			if(age>=60&&age<300){double value=Math.max(0,1-camera.distanceTo(active.packet.start())/Math.max(1,active.packet.radius()))*0.2*Math.min(1,(age-60)/60.0);if(value>amount){amount=value;colour=active.packet.color();}}
		}
		// Linear blend toward the unpacked 0xRRGGBB colour; an amount of 0 leaves the fog
		// unchanged.
		event.setRed((float)(event.getRed()*(1-amount)+((colour>>16)&255)/255.0*amount));
		event.setGreen((float)(event.getGreen()*(1-amount)+((colour>>8)&255)/255.0*amount));
		event.setBlue((float)(event.getBlue()*(1-amount)+(colour&255)/255.0*amount));
	}

	/**
	 * Returns true when it has overwritten the arm rotations for a player casting a live effect,
	 * and false to leave the model untouched.
	 */
	public static boolean animate(HumanoidModel<?> model,AbstractClientPlayer player){
		world();
		if(world==null)return false;
		boolean left=false,right=false;
		// One-handed kinds raise only the right arm and two-handed kinds raise both; other kinds
		// leave the pose as it is.
		for(Visible entry:EFFECTS.values())if(entry.packet.caster()==player.getId()&&entry.ends>world.getGameTime())switch(entry.packet.kind()){
			case FIELD,PARRY,AEGIS,EXTRACTION->right=true;
			case TETHER,CIRCULATION,BIOLOGICAL,COMPRESSION,DOMINION,MAELSTROM,CATACLYSM->{right=true;left=true;}
			default->{}
		}
		if(!left&&!right)return false;
		// The arm pitch follows the head pitch minus 1.4 radians, so the arm points where the
		// player is looking, and is splayed slightly outward.
		model.rightArm.xRot=model.head.xRot-1.4F;model.rightArm.zRot=0.18F;
		if(left){model.leftArm.xRot=model.head.xRot-1.4F;model.leftArm.zRot=-0.18F;}
		return true;
	}

	/**
	 * A per-tick particle allowance shared by tick() and projectile(); it refills from config
	 * whenever the game tick changes and returns false once it is used up or visuals are off.
	 */
	private static boolean takeParticle(){
		world();
		if(world==null||!VisualConfig.MAGNETIC.get())return false;
		long now=world.getGameTime();
		if(particleTick!=now){particleTick=now;particleBudget=VisualConfig.MAGNETIC_PARTICLES.get();}
		if(particleBudget<=0)return false;
		particleBudget--;return true;
	}

	/**
	 * Spawns a spinning ring of dust at a projectile's position, each particle stepped 0.06
	 * further back along the path and drifting against the direction of travel.
	 */
	static void projectile(MutationModel model,Vec3 from,Vec3 direction,double phase,int colour){
		world();
		if(world==null||!VisualConfig.MAGNETIC.get())return;
		// Builds a perpendicular right/up basis, switching the helper axis when the direction is
		// near vertical so the cross product does not collapse to zero.
		Vec3 forward=direction.normalize(),right=forward.cross(Math.abs(forward.y)>0.9?new Vec3(1,0,0):new Vec3(0,1,0)).normalize(),up=forward.cross(right).normalize();
		// Rubble gets a wider ring of six particles and other models get four.
		int count=model==MutationModel.METAL_RUBBLE?6:4;double radius=model==MutationModel.METAL_RUBBLE?0.19:0.085;
		for(int i=0;i<count&&takeParticle();i++){
			double angle=phase*1.5+i*Math.PI*2/count;
			Vec3 point=from.add(right.scale(Math.cos(angle)*radius)).add(up.scale(Math.sin(angle)*radius)).subtract(forward.scale(i*0.06));
			boolean grey=model==MutationModel.METAL_RUBBLE&&i%2==0;
			DustParticleOptions options=new DustParticleOptions(grey?new Vector3f(0.4F,0.4F,0.43F):EnergyColour.vector(colour),grey?0.6F:0.55F);
			Particle particle=Minecraft.getInstance().particleEngine.createParticle(options,point.x,point.y,point.z,-direction.x*0.035,-direction.y*0.035,-direction.z*0.035);
			if(particle!=null)particle.setLifetime(7);
		}
	}

	private static void metal(PoseStack pose,Vec3 point,double spin,float scale){
		// At most 48 metal blocks per frame; the counter still rises on calls that are skipped.
		if(debris++>=48)return;
		pose.pushPose();pose.translate(point.x,point.y,point.z);
		pose.mulPose(Axis.YP.rotationDegrees((float)(spin*3)));
		// Shifting by −0.5 centres the unit block model on the point so it spins about its middle.
		pose.scale(scale,scale,scale);pose.translate(-0.5,-0.5,-0.5);
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(Blocks.IRON_BLOCK.defaultBlockState(),pose,BUFFERS,0xF000F0,OverlayTexture.NO_OVERLAY);
		pose.popPose();
	}

	/**
	 * Converts a MagneticFieldPaths offset for a branch and path phase into a world point relative
	 * to source.
	 */
	private static Vec3 fieldPoint(Vec3 source,double radius,int branch,int branches,double phase){
		MagneticFieldPaths.Point p=MagneticFieldPaths.point(radius,branch,branches,phase);
		return source.add(p.x(),p.y(),p.z());
	}

	private static Vec3 helixPoint(Vec3 source,double radius,int strand,double phase,double time){
		MagneticFieldPaths.Point p=MagneticFieldPaths.helix(radius,strand,3,phase,time);
		return source.add(p.x(),p.y(),p.z());
	}

	/** Field lines with travelling pulses, plus an optional vortex helix. */
	private static void dipole(PoseStack pose,Vec3 source,double radius,double time,float fade,int colour){
		// A non-positive radius draws nothing.
		if(radius<=0)return;
		int branches=VisualConfig.MAGNETIC_POLE_LINES.get(),samples=64,pulses=VisualConfig.MAGNETIC_PULSES.get();
		for(int branch=0;branch<branches;branch++){
			// Each field branch is drawn as 64 short segments joining consecutive phase samples
			// from 0 to 1.
			for(int i=0;i<samples;i++)line(pose,fieldPoint(source,radius,branch,branches,i/(double)samples),fieldPoint(source,radius,branch,branches,(i+1d)/samples),0.010,fade*0.32F,colour);
			for(int pulse=0;pulse<pulses;pulse++){
				double pos=MagneticFieldPaths.pulse(time,branch,pulse,pulses);
				for(int tail=0;tail<8;tail++){
					// Each pulse leaves an eight-segment tail stepping back 0.007 in phase and
					// fading as 1−tail/9; tail pieces that would fall before the start of the path
					// are skipped.
					double old=pos-tail*0.007;if(old<0)continue;
					line(pose,fieldPoint(source,radius,branch,branches,old),fieldPoint(source,radius,branch,branches,Math.min(1,old+0.009)),0.034,fade*(1F-tail/9F),colour);
				}
			}
		}
		if(VisualConfig.MAGNETIC_VORTEX.get())for(int strand=0;strand<3;strand++){
			for(int i=0;i<96;i++)line(pose,helixPoint(source,radius,strand,i/96.0,time),helixPoint(source,radius,strand,(i+1)/96.0,time),0.009,fade*0.16F,colour);
			for(int pulse=0;pulse<8;pulse++){
				// Eight pulses per strand travel the whole helix once every 64 ticks, and each
				// strand is offset by 0.13.
				double old=(time/64+pulse/8.0+strand*0.13)%1;
				line(pose,helixPoint(source,radius,strand,old,time),helixPoint(source,radius,strand,Math.min(1,old+0.012),time),0.023,fade*0.65F,colour);
			}
		}
	}

	/**
	 * Returns the number of particles actually spawned so the caller can reduce its budget, and
	 * stops early once the shared budget is empty.
	 */
	private static int fieldDust(Vec3 source,double radius,long time,int budget,int colour){
		int used=0,branches=VisualConfig.MAGNETIC_POLE_LINES.get();
		int count=Math.min(12,budget);
		for(int i=0;i<count;i++){
			if(!takeParticle())return used;
			// The emitting branch moves on every 3 ticks; the velocity is the step to a point 1/42
			// further along, so the dust drifts along the field line.
			int branch=(i+(int)(time/3))%branches;double phase=MagneticFieldPaths.pulse(time,branch,0,1);
			Vec3 start=fieldPoint(source,radius,branch,branches,phase),velocity=fieldPoint(source,radius,branch,branches,Math.min(1,phase+1/42.0)).subtract(start);
			// Lightens the colour toward white: 0.85·c + 0.15.
			flowDust(start,velocity,EnergyColour.vector(colour).mul(0.85F).add(0.15F,0.15F,0.15F),0.7F,4);
			used++;
		}
		// Up to twelve more vortex particles, still limited by both the caller's budget and the
		// shared budget.
		if(VisualConfig.MAGNETIC_VORTEX.get())for(int i=0;i<12&&used<budget&&takeParticle();used++,i++){
			// i/3 is integer division, so each strand gets four particles spaced a quarter of the
			// helix apart.
			int strand=i%3;double phase=(time/64.0+(i/3)/4.0+strand*0.13)%1;
			Vec3 start=helixPoint(source,radius,strand,phase,time),velocity=helixPoint(source,radius,strand,Math.min(1,phase+1/64.0),time+1).subtract(start);
			flowDust(start,velocity,EnergyColour.vector(colour).mul(i%2==0?0.55F:1),0.6F,4);
		}
		return used;
	}

	private static void flowDust(Vec3 pos,Vec3 velocity,Vector3f rgb,float size,int life){
		Particle particle=Minecraft.getInstance().particleEngine.createParticle(new DustParticleOptions(rgb,size),pos.x,pos.y,pos.z,velocity.x,velocity.y,velocity.z);
		if(particle!=null)particle.setLifetime(life);
	}

	/**
	 * Draws a full circle of 48 segments in the plane perpendicular to normal, turning slowly with
	 * time.
	 */
	private static void disc(PoseStack pose,Vec3 center,Vec3 normal,double radius,double time,float fade,int colour){
		// a and b form a perpendicular basis in the disc's plane, using a fallback axis when the
		// normal is near vertical.
		Vec3 a=normal.cross(Math.abs(normal.y)>0.9?new Vec3(1,0,0):new Vec3(0,1,0)).normalize(),b=normal.cross(a).normalize();
		for(int i=0;i<48;i++){double p=i*Math.PI/24+time*0.02,q=(i+1)*Math.PI/24+time*0.02;line(pose,center.add(a.scale(Math.cos(p)*radius)).add(b.scale(Math.sin(p)*radius)),center.add(a.scale(Math.cos(q)*radius)).add(b.scale(Math.sin(q)*radius)),0.025,fade,colour);}
	}

	/**
	 * time here is an angle; flat rings ripple by 0.04 vertically, and thirdAxis rings tilt around
	 * the x axis.
	 */
	private static void ring(PoseStack pose,Vec3 center,double radius,double time,boolean thirdAxis,Vec3 normal,float fade,int colour){
		// Rings under 0.01 blocks are skipped, which hides growth animations at age zero.
		if(radius<0.01)return;
		for(int i=0;i<48;i++){
			double p=i*Math.PI/24+time,q=(i+1)*Math.PI/24+time;Vec3 a,b;
			// tilted rings lean around the x axis by the phase angle
			if(thirdAxis){a=new Vec3(Math.cos(p)*radius,Math.sin(p)*radius*Math.cos(time),Math.sin(p)*radius*Math.sin(time));b=new Vec3(Math.cos(q)*radius,Math.sin(q)*radius*Math.cos(time),Math.sin(q)*radius*Math.sin(time));}
			else{a=new Vec3(Math.cos(p)*radius,Math.sin(p*3+time)*0.04,Math.sin(p)*radius);b=new Vec3(Math.cos(q)*radius,Math.sin(q*3+time)*0.04,Math.sin(q)*radius);}
			line(pose,center.add(a),center.add(b),0.022,fade,colour);
		}
	}

	/** Draws a camera-facing quad between two points. */
	private static void line(PoseStack pose,Vec3 a,Vec3 b,double width,float fade,int colour){
		// Hard cap of 4096 quads per frame, reset at the start of render(); further calls are
		// dropped.
		if(segments>=4096)return;segments++;
		// The side vector is perpendicular to both the segment and the direction toward the
		// camera, so the quad faces the viewer; width is its half-thickness.
		Vec3 camera=Minecraft.getInstance().gameRenderer.getMainCamera().getPosition(),side=b.subtract(a).cross(camera.subtract(a)).normalize().scale(width);
		Matrix4f matrix=pose.last().pose();VertexConsumer lines=BUFFERS.getBuffer(WindRibbons.TYPE);
		// The colour is unpacked from 0xRRGGBB, and alpha is the fade clamped at zero then scaled
		// by 0.7.
		for(Vec3 point:new Vec3[]{a.subtract(side),b.subtract(side),b.add(side),a.add(side)})lines.addVertex(matrix,(float)point.x,(float)point.y,(float)point.z).setColor(((colour>>16)&255)/255F,((colour>>8)&255)/255F,(colour&255)/255F,Math.max(0,fade)*0.7F);
	}

	/**
	 * Draws only after the hotbar layer, and only for the first listed threat.
	 */
	@SubscribeEvent public static void warning(RenderGuiLayerEvent.Post event){
		if(!event.getName().getPath().equals("hotbar")||sense==null||sense.threats().isEmpty()||!VisualConfig.MAGNETIC.get())return;
		Minecraft minecraft=Minecraft.getInstance();if(minecraft.player==null)return;
		// world is not null here because every level change or logout also clears sense.
		Entity threat=world.getEntity(sense.threats().get(0));if(threat==null)return;
		// The sign of the y component of look × direction-to-threat picks "left" or "right";
		// values within 0.3 of zero give "ahead" or "behind" by the sign of look · direction.
		Vec3 delta=threat.position().subtract(minecraft.player.position()).normalize();double side=minecraft.player.getLookAngle().cross(delta).y;
		String direction=Math.abs(side)<0.3?(minecraft.player.getLookAngle().dot(delta)>0?"ahead":"behind"):side>0?"left":"right";
		event.getGuiGraphics().drawCenteredString(minecraft.font,"Metal threat: "+direction,minecraft.getWindow().getGuiScaledWidth()/2,minecraft.getWindow().getGuiScaledHeight()/2+28,0xFF000000|MutationClient.data().energyRgb());
	}
}
