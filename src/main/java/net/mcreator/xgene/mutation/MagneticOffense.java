/*
 * Runs two server-side magnetism attacks: a charged shot that fires when released or once fully
 * charged, and a timed arsenal of eight weapons that are fired one by one or spent on
 * interceptions. Charges and arsenals are kept per player in weak maps, while every shot in flight
 * sits in one shared list. The server tick moves each shot, traces it against entities and
 * shields, and retires it. A charge survives only while keep keeps renewing its 30-tick lease, and
 * clear or server shutdown drops all state and tells clients to remove each shot.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticOffense {
    /**
     * The tick cancels the charge once the current tick reaches lease. The slot ties keep,
     * cancelCharge and release to the slot that began the charge.
     */
    private static final class Charge { final long born; final int slot; long lease; Charge(long born,int slot){this.born=born;this.slot=slot;this.lease=born+30L;} }
    /**
     * Each arsenal starts with eight weapons and ends at the creation tick plus the MAG_FORTRESS
     * duration.
     */
    private static final class Arsenal { int weapons=8; final long ends; Arsenal(long now){ends=now+MagneticSettings.ticks(Ability.MAG_FORTRESS);} }
    private static final Map<ServerPlayer,Charge> CHARGES=new WeakHashMap<>();
    private static final Map<ServerPlayer,Arsenal> ARSENALS=new WeakHashMap<>();
    /**
     * For each owner, HITS maps a target UUID to the tick before which arsenal shots cannot damage
     * it again. nextId is decremented for every shot, so the first shot gets -6,000,001.
     */
    private static final Map<ServerPlayer,Map<UUID,Long>> HITS=new WeakHashMap<>(); private static final List<Shot> SHOTS=new ArrayList<>(); private static int nextId=-6_000_000;
    /**
     * The constructor overwrites the 28.0 default with the configured range. The speed is 1.8 for
     * arsenal shots and 1.4 for charged shots, and the hit set stops one shot from striking the
     * same entity twice.
     */
    private static final class Shot { final ServerPlayer owner; final ResourceKey<Level> dimension; final int id=--nextId; final boolean arsenal; final Set<UUID> hit=new HashSet<>(); Vec3 at; Vec3 velocity; float damage; double remaining=28.0; int pierces; Shot(ServerPlayer owner,float damage,boolean arsenal){this.owner=owner;this.dimension=owner.level().dimension();this.at=owner.getEyePosition();this.velocity=owner.getLookAngle().scale(arsenal?1.8:1.4);this.damage=damage;this.arsenal=arsenal;this.remaining=MagneticSettings.range(arsenal?Ability.MAG_FORTRESS:Ability.MAG_FORGE);this.pierces=arsenal?1:3;} }
    private MagneticOffense() {}
    /**
     * Both begin methods replace any existing entry, so a new charge restarts from now and a new
     * arsenal gets a fresh eight weapons.
     */
    static boolean charging(ServerPlayer player){return CHARGES.containsKey(player);} static boolean beginCharge(ServerPlayer player,int slot){CHARGES.put(player,new Charge(MutationManager.now(player),slot));fxCharge(player);return true;} static boolean beginArsenal(ServerPlayer player){ARSENALS.put(player,new Arsenal(MutationManager.now(player)));fxArsenal(player);return true;}
    /**
     * The weapon is spent only when the ability is MAG_FORTRESS, the player is valid, weapons
     * remain and the arsenal has not ended.
     */
    static boolean recast(ServerPlayer player,Ability ability){var arsenal=ARSENALS.get(player);if(!valid(player,ability)||ability!=Ability.MAG_FORTRESS||arsenal==null||arsenal.weapons<=0||MutationManager.now(player)>=arsenal.ends)return false;arsenal.weapons--;launch(player,(float)MagneticSettings.damage(Ability.MAG_FORTRESS,MutationData.of(player).level(Mutation.MAGNETISM)),true);fxArsenal(player);MutationNetwork.sync(player);return true;}
    /**
     * keep pushes the lease to now+30, so a caller must call it more often than every 30 ticks to
     * hold the charge.
     */
    static void cancelCharge(ServerPlayer player,int slot){var charge=CHARGES.get(player);if(charge!=null&&charge.slot==slot)clearCharge(player);} static void keep(ServerPlayer player,int slot){var charge=CHARGES.get(player);if(charge!=null&&charge.slot==slot)charge.lease=MutationManager.now(player)+30L;}
    static boolean release(ServerPlayer player,int slot){Charge charge=CHARGES.get(player);if(charge==null||charge.slot!=slot)return false;fire(player,charge);return true;}
    /**
     * power is the elapsed time over the forge duration, clamped to 0..1. For example, with a
     * budget of 4, a charged damage of 10 and 20 of 40 ticks elapsed, power is 0.5 and damage is
     * 4+6×0.5=7 before level growth. The charge is removed first so the tick cannot fire it again.
     */
    private static void fire(ServerPlayer player,Charge charge){CHARGES.remove(player);double power=Math.max(0,Math.min(1,(MutationManager.now(player)-charge.born)/(double)Math.max(1,MagneticSettings.ticks(Ability.MAG_FORGE))));launch(player,(float)((MagneticSettings.value(Ability.MAG_FORGE,"damageBudget")+Math.max(0,CharacterConfig.d("magnetism.combat.compressionChargedDamage")-MagneticSettings.value(Ability.MAG_FORGE,"damageBudget"))*power)*MagneticSettings.growth(MutationData.of(player).level(Mutation.MAGNETISM))),false);MagneticNetwork.effect(player,MagneticNetwork.Kind.COMPRESSION,player.position(),player.position(),1,0,-1,0);MutationNetwork.sync(player);}
    /**
     * At most 256 shots can be in flight across all players, and further launches are dropped.
     * Damage is capped at the configured maximum.
     */
    private static void launch(ServerPlayer player,float damage,boolean arsenal){if(SHOTS.size()>=256)return;Shot shot=new Shot(player,Math.min((float)CharacterConfig.d("magnetism.maxDamageBudget"),damage),arsenal);SHOTS.add(shot);show(shot);}
    /**
     * The client lifetime is ceil(remaining/speed)+1, with speed floored at 0.1. A range of 28 at
     * speed 1.4 gives 21 ticks.
     */
    private static void show(Shot shot){MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(shot.id,shot.arsenal?MutationModel.METAL_ROD:MutationModel.METAL_RUBBLE,shot.dimension,shot.at,shot.velocity,(int)Math.ceil(shot.remaining/Math.max(0.1,shot.velocity.length()))+1,EnergyColour.of(shot.owner)));}
    /**
     * defensive repeats recast's checks, but intercept only needs a weapon left.
     */
    static boolean defensive(ServerPlayer player){var arsenal=ARSENALS.get(player);return valid(player,Ability.MAG_FORTRESS)&&arsenal!=null&&arsenal.weapons>0&&MutationManager.now(player)<arsenal.ends;} static void intercept(ServerPlayer player){var arsenal=ARSENALS.get(player);if(arsenal!=null&&arsenal.weapons>0){arsenal.weapons--;fxArsenal(player);}}
    /**
     * The effect id is player id×32 plus the kind's ordinal, and the elapsed charge ticks are
     * passed as progress.
     */
    private static void fxCharge(ServerPlayer player){var charge=CHARGES.get(player);if(charge!=null)MagneticNetwork.effect(player,player.getId()*32+MagneticNetwork.Kind.COMPRESSION.ordinal(),MagneticNetwork.Kind.COMPRESSION,player.getEyePosition(),player.getLookAngle(),.65,16,(int)(MutationManager.now(player)-charge.born),-1,0);} 
    /**
     * An arsenal that is missing or empty sends zero remaining time, and the tick relies on this
     * to clear the client display.
     */
    private static void fxArsenal(ServerPlayer player){var arsenal=ARSENALS.get(player);MagneticNetwork.effect(player,MagneticNetwork.Kind.ARSENAL,player.position(),player.position(),2,arsenal==null||arsenal.weapons==0?0:(int)(arsenal.ends-MutationManager.now(player)),-1,arsenal==null?0:arsenal.weapons);}
    @SubscribeEvent public static void tick(ServerTickEvent.Post event){
        // Copies are iterated because clearCharge and fire remove entries. A lapsed lease or
        // invalid player cancels the charge, full charge fires it, and otherwise the effect
        // refreshes every 8 ticks.
        for(var entry: new ArrayList<>(CHARGES.entrySet())){ServerPlayer player=entry.getKey();Charge charge=entry.getValue();long now=MutationManager.now(player);if(!valid(player,Ability.MAG_FORGE)||now>=charge.lease)clearCharge(player);else if(now-charge.born>=Math.max(1,MagneticSettings.ticks(Ability.MAG_FORGE)))fire(player,charge);else if(now%8==0)fxCharge(player);}
        // An arsenal is removed when the player becomes invalid, it expires or it runs empty.
        // Otherwise its effect refreshes every 10 ticks.
        for(var entry: new ArrayList<>(ARSENALS.entrySet())){ServerPlayer player=entry.getKey();Arsenal arsenal=entry.getValue();if(!valid(player,Ability.MAG_FORTRESS)||MutationManager.now(player)>=arsenal.ends||arsenal.weapons==0){ARSENALS.remove(player);fxArsenal(player);}else if(MutationManager.now(player)%10L==0)fxArsenal(player);}
        // A shot advances by at most its speed and stops if its owner becomes invalid, changes
        // dimension, or its end point lies in an unloaded chunk. A shield met before the traced
        // end point takes the impact and ends the shot. Arsenal shots respect a 10-tick cooldown
        // per target, and the map is wiped once it holds more than 64 entries. Every entity hit
        // costs a pierce and scales damage by 0.65 (10 becomes 6.5, then 4.225) and speed by 0.72.
        Iterator<Shot> shots=SHOTS.iterator(); while(shots.hasNext()){Shot shot=shots.next(); if(!valid(shot.owner,shot.arsenal?Ability.MAG_FORTRESS:Ability.MAG_FORGE)||shot.owner.level().dimension()!=shot.dimension){stop(shot);shots.remove();continue;} Vec3 end=shot.at.add(shot.velocity.normalize().scale(Math.min(shot.remaining,shot.velocity.length())));if(!shot.owner.serverLevel().hasChunkAt(BlockPos.containing(end))){stop(shot);shots.remove();continue;} var hit=MutationEffects.trace(shot.owner,shot.at,end,entity->!shot.hit.contains(entity.getUUID()),.3f); var contact=ShieldCombat.intercept(shot.owner.serverLevel(),shot.owner,shot.at,hit.end(),.3f,false,true);if(contact!=null){ShieldCombat.impact(contact);stop(shot);shots.remove();continue;} if(hit.target()!=null){LivingEntity target=hit.target();shot.hit.add(target.getUUID());long now=MutationManager.now(shot.owner);var hits=HITS.computeIfAbsent(shot.owner,key->new HashMap<>());if((!shot.arsenal||now>=hits.getOrDefault(target.getUUID(),0L))&&MagneticPowers.damage(shot.owner,target,shot.damage,false)){if(shot.arsenal){if(hits.size()>64)hits.clear();hits.put(target.getUUID(),now+10L);}} shot.pierces--;shot.damage*=0.65f;shot.velocity=shot.velocity.scale(.72);}
            // A block hit, running out of pierces or running out of range ends the shot. After an
            // entity hit the model is sent again because the velocity changed.
            shot.remaining-=shot.at.distanceTo(hit.end());shot.at=hit.end();if(hit.block()!=null||shot.pierces<=0||shot.remaining<=0){stop(shot);shots.remove();}else if(hit.target()!=null)show(shot);}        
    }
    /**
     * Shots get stop effects before all maps are emptied.
     */
    @SubscribeEvent public static void stopping(ServerStoppingEvent event){for(Shot shot:SHOTS)stop(shot);SHOTS.clear();CHARGES.clear();ARSENALS.clear();HITS.clear();}
    /**
     * The player must be alive, not a spectator, still connected, a mutant, and have the ability
     * available.
     */
    private static boolean valid(ServerPlayer player,Ability ability){return player.isAlive()&&!player.isSpectator()&&!player.hasDisconnected()&&MutationData.of(player).mutant()&&ability.available(MutationData.of(player),Mutation.MAGNETISM);}
    /**
     * Stopping resends the shot's model at its current position with zero velocity and lifetime.
     */
    private static void stop(Shot shot){MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(shot.id,shot.arsenal?MutationModel.METAL_ROD:MutationModel.METAL_RUBBLE,shot.dimension,shot.at,Vec3.ZERO,0,EnergyColour.of(shot.owner)));}
    private static void clearCharge(ServerPlayer player){CHARGES.remove(player);MagneticNetwork.effect(player,MagneticNetwork.Kind.COMPRESSION,player.position(),player.position(),0,0,-1,0);}
    /**
     * This removes everything one player owns, including their shots in flight.
     */
    static void clear(ServerPlayer player){clearCharge(player);ARSENALS.remove(player);fxArsenal(player);HITS.remove(player);SHOTS.removeIf(shot->{if(shot.owner!=player)return false;stop(shot);return true;});}
    /**
     * When weapons remain, ",MAG_FORTRESS," is appended to any existing sustainedAbilities string.
     */
    static void snapshot(ServerPlayer player,CompoundTag tag){tag.putBoolean("magneticCharging",CHARGES.containsKey(player));var arsenal=ARSENALS.get(player);if(arsenal!=null&&arsenal.weapons>0)tag.putString("sustainedAbilities",tag.getString("sustainedAbilities")+","+Ability.MAG_FORTRESS.name()+",");}
}
