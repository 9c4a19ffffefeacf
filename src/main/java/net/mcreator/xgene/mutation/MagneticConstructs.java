/*
 * Places short-lived magnetic construct blocks for a player ability, tracks them as sections, and
 * tears them down again. create lays out positions by mode and checks every cell. It places the
 * blocks and lets the multi-block place event veto them, then registers the sections in ACTIVE and
 * CELLS. The server tick, hits, destabilize and the block's own callbacks all end in remove. All
 * state is static and shared, and server stop empties it.
 */
package net.mcreator.xgene.mutation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "xgene")
public final class MagneticConstructs {
    /**
     * BLOCK.get() only resolves after register(bus) has attached this register to the mod bus.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "xgene");
    public static final DeferredHolder<Block, Block> BLOCK = BLOCKS.register("magnetic_construct", ConstructBlock::new);

    /**
     * Pairing dimension with position keeps equal coordinates in different dimensions from sharing
     * a section.
     */
    private record Key(ResourceKey<Level> dimension, BlockPos position){}
    /**
     * Maps every placed block back to its section, so hit, the scheduled tick and onRemove can
     * find it.
     */
    private static final Map<Key,Section> CELLS = new HashMap<>();
    /**
     * Insertion order is kept, so tick visits sections oldest first.
     */
    private static final Set<Section> ACTIVE = new LinkedHashSet<>();
    /**
     * Ids come from ++nextId, so the first section gets 2,000,001.
     */
    private static int nextId = 2_000_000;
    /**
     * One value is shared by every section from a single create call, so count treats a fortress's
     * three sections as one construct.
     */
    private static int nextGroup;

    static final class Section {
        final int id=++nextId, group; final WeakReference<ServerPlayer> owner; final ServerLevel level; final List<BlockPos> positions;
        final long ends; final int mastery; final Ability ability; double health; boolean removing; long nextDamage, nextSync;
        /**
         * Health is the base scaled up 1% per mastery level above 5, with at most 95% extra, then
         * capped at maxHealth. At mastery 25 it is base times 1.2, and at mastery 5 or less the
         * base is used as is.
         */
        Section(ServerPlayer player, List<BlockPos> positions, Ability ability, int group){this.group=group; owner=new WeakReference<>(player); level=player.serverLevel(); this.positions=positions; this.ability=ability; mastery=MutationData.of(player).level(Mutation.MAGNETISM); ends=level.getGameTime()+MagneticSettings.ticks(ability); health=Math.min(CharacterConfig.d("magnetism.construct.maxHealth"),CharacterConfig.d("magnetism.construct.health")*(1+Math.min(95,Math.max(0,mastery-5))*.01));}
    }
    private MagneticConstructs() {}
    public static void register(IEventBus bus) { BLOCKS.register(bus); }
    /**
     * Counts distinct groups, not sections, that this exact player object owns.
     */
    static int count(ServerPlayer player) {return (int) ACTIVE.stream().filter(section -> section.owner.get() == player).map(section -> section.group).distinct().count();}
    /**
     * Only fortress has width 3, which yields three wall sections.
     */
    static boolean create(ServerPlayer player, Ability ability, Vec3 vec) {int mastery=MutationData.of(player).level(Mutation.MAGNETISM), width=ability==Ability.MAG_FORTRESS?3:1;
        // The player limit adds one construct, while the dimension limit counts sections plus
        // width. With 10 sections in the dimension, a fortress needs maxPerDimension of at least
        // 13.
        if(count(player)+1>MagneticSettings.constructs(mastery) || ACTIVE.stream().filter(section -> section.level==player.serverLevel()).count()+width>CharacterConfig.i("magnetism.construct.maxPerDimension")){MutationManager.hint(player,"Your magnetic construct limit is reached.");return false;}
        // Scaffold chooses only between bridge and platform. Other abilities use the stored mode,
        // falling back to wall, and fortress always overrides it.
        String mode=ability==Ability.MAG_SCAFFOLD?(MutationData.of(player).tag.getString("magneticConstructMode").equals("bridge")?"bridge":"platform"):MutationData.of(player).tag.getString("magneticConstructMode"); if(mode.isEmpty()) mode="wall"; if(ability==Ability.MAG_FORTRESS) mode="fortress";
        Direction direction=player.getDirection(), clockWise=direction.getClockWise(); BlockPos pos=BlockPos.containing(vec); List<List<BlockPos>> groups=new ArrayList<>();
        // Platform is a 3x3 floor one block down, starting three blocks ahead. Bridge is 5 long by
        // 3 wide, giving 15 blocks. Cage is a 5x5 ring three high with a roof at y 3, giving
        // 48+25=73 blocks. Wall is 5 wide by 3 high. Fortress is three 3-wide panels offset by -3,
        // 0 and 3, forming one 9-wide wall.
        if(mode.equals("platform")||mode.equals("bridge")){BlockPos origin=player.blockPosition().relative(direction,3).below();List<BlockPos> positions=new ArrayList<>(); int length=mode.equals("bridge")?5:3;
            for(int step=0; step<length; step++) for(int side=-1; side<=1; side++) positions.add(origin.relative(direction,step).relative(clockWise,side)); groups.add(positions);}
        else if(mode.equals("cage")) {List<BlockPos> positions=new ArrayList<>(); for(int x=-2; x<=2; x++) for(int z=-2; z<=2; z++) for(int y=0; y<=3; y++) if(y==3||Math.abs(x)==2||Math.abs(z)==2) positions.add(pos.offset(x,y,z)); groups.add(positions);}
        else {BlockPos origin=player.blockPosition().relative(direction,3); for(int c=0; c<width; c++) {List<BlockPos> positions=new ArrayList<>(); int offset=width==3?(c-1)*3:0, half=width==3?1:2; for(int k=-half; k<=half; k++) for(int h=0; h<3; h++) positions.add(origin.relative(clockWise,k+offset).above(h)); groups.add(positions);}}
        // Duplicates across groups are dropped before the size limit is checked. Exceeding
        // maxBlocks fails without a hint.
        List<BlockPos> all=groups.stream().flatMap(List::stream).distinct().toList(); if(all.size()>CharacterConfig.i("magnetism.construct.maxBlocks")) return false; List<BlockSnapshot> snapshots=new ArrayList<>();
        // Every cell must pass before anything is placed, so a failure leaves the world unchanged.
        // The snapshots record each prior state for rollback.
        for(BlockPos target:all) {if(player.level().isOutsideBuildHeight(target)||!player.serverLevel().hasChunkAt(target)||!player.serverLevel().getWorldBorder().isWithinBounds(target)||!player.serverLevel().mayInteract(player,target)||!player.level().isEmptyBlock(target)||!player.level().isUnobstructed(BLOCK.get().defaultBlockState(),target,CollisionContext.empty())){MutationManager.hint(player,"The construct needs clear, permitted space.");return false;} snapshots.add(BlockSnapshot.create(player.level().dimension(),player.level(),target));}
        // Blocks go down before the event is posted, so listeners see the placed state.
        for(BlockSnapshot snapshot:snapshots) player.level().setBlock(snapshot.getPos(),BLOCK.get().defaultBlockState(),Block.UPDATE_ALL);
        if(EventHooks.onMultiBlockPlace(player,snapshots,direction)){for(BlockSnapshot snapshot:snapshots) snapshot.restore(); return false;}
        // Sections are tracked only after the event passes. Each block gets a scheduled tick at
        // the duration as a second expiry path, and the client is synced at once.
        int group=++nextGroup; for(List<BlockPos> list:groups){Section section=new Section(player,list,ability,group);ACTIVE.add(section); for(BlockPos target:list){CELLS.put(new Key(player.level().dimension(),target),section);player.level().scheduleTick(target,BLOCK.get(),MagneticSettings.ticks(ability));} sync(section);}return true;
    }
    /**
     * The removing flag stops re-entry, since removeBlock fires onRemove for the same section.
     * Only blocks still of this type in loaded chunks are removed. A closing effect is sent to the
     * owner only if they are still referenced.
     */
    static void remove(Section section) {if(section.removing) return; section.removing=true; ACTIVE.remove(section); for(BlockPos pos:section.positions) {CELLS.remove(new Key(section.level.dimension(),pos)); if(section.level.hasChunkAt(pos)&&section.level.getBlockState(pos).is(BLOCK.get())) section.level.removeBlock(pos,false);} ServerPlayer player=section.owner.get(); if(player!=null) MagneticNetwork.effect(player,section.id,MagneticNetwork.Kind.CONSTRUCT,Vec3.atCenterOf(section.positions.get(0)),Vec3.ZERO,0,0,0,-1,0);}
    /**
     * Iterates a copy because remove edits ACTIVE.
     */
    static void clear(ServerPlayer player) {for(Section section:new ArrayList<>(ACTIVE)) if(section.owner.get()==player) remove(section);}
    /**
     * Only removes another player's section in the same level and within radius (compared
     * squared). The caller needs strictly higher mastery and control power. Every block must also
     * pass mayInteract and an uncancelled break event, or the whole section stays. Returns the
     * number removed.
     */
    static int destabilize(ServerPlayer player,double radius) {int removed=0,mastery=MutationData.of(player).level(Mutation.MAGNETISM); for(Section section:new ArrayList<>(ACTIVE)) {ServerPlayer other=section.owner.get(); if(other==player) continue; if(other!=null&&!MutationEffects.eligible(player,other)) continue; if(section.level!=player.level()||other==null||Vec3.atCenterOf(section.positions.get(0)).distanceToSqr(player.position())>radius*radius||mastery<=section.mastery||MagneticMaterials.controlPower(player,Mutation.MAGNETISM)<=MagneticMaterials.controlPower(other,Mutation.MAGNETISM)) continue; if(section.positions.stream().allMatch(pos->section.level.mayInteract(player,pos)&&!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(section.level,pos,section.level.getBlockState(pos),player)).isCanceled())){remove(section);removed++;}} return removed;}
    /**
     * Damage lands at most once per 5 ticks. A null player skips the break-event check. With
     * health 10 and hits of 4, the third spaced hit removes the section.
     */
    static void hit(ServerPlayer player,ServerLevel level,BlockPos pos,float amount) {Section section=CELLS.get(new Key(level.dimension(),pos)); if(section==null||section.removing||level.getGameTime()<section.nextDamage) return; if(player!=null&&NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level,pos,level.getBlockState(pos),player)).isCanceled()) return; section.nextDamage=level.getGameTime()+5; section.health-=amount; if(section.health<=0) remove(section);}
    /**
     * Bounds use an exclusive maximum, so one block at (0,64,0) gives (0,64,0) to (1,65,1).
     * Remaining ticks are sent, and health is rounded up.
     */
    private static void sync(Section section) {ServerPlayer player=section.owner.get(); if(player==null) return; int sx=Integer.MAX_VALUE,sy=Integer.MAX_VALUE,sz=Integer.MAX_VALUE,ex=Integer.MIN_VALUE,ey=Integer.MIN_VALUE,ez=Integer.MIN_VALUE; for(BlockPos pos:section.positions){sx=Math.min(sx,pos.getX());sy=Math.min(sy,pos.getY());sz=Math.min(sz,pos.getZ());ex=Math.max(ex,pos.getX()+1);ey=Math.max(ey,pos.getY()+1);ez=Math.max(ez,pos.getZ()+1);} MagneticNetwork.effect(player,section.id,MagneticNetwork.Kind.CONSTRUCT,new Vec3(sx,sy,sz),new Vec3(ex,ey,ez),1,(int)(section.ends-section.level.getGameTime()),0,-1,(int)Math.ceil(section.health));}
    /**
     * A section is dropped when its owner is gone, dead, disconnected, in another level, without
     * the ability or at zero energy, or when time is up. Otherwise it resyncs every 20 ticks.
     */
    @SubscribeEvent public static void tick(ServerTickEvent.Post post) {for(Section section:new ArrayList<>(ACTIVE)) {ServerPlayer player=section.owner.get(); long now=section.level.getGameTime(); if(player==null||!player.isAlive()||player.hasDisconnected()||player.level()!=section.level||!section.ability.available(MutationData.of(player),Mutation.MAGNETISM)||MutationData.of(player).energy()==0||now>=section.ends) {remove(section);} else if(now>=section.nextSync) {section.nextSync=now+20; sync(section);}}}
    /**
     * Stopping removes blocks while the levels still exist. Stopped then empties both collections
     * of whatever remains.
     */
    @SubscribeEvent public static void stopping(ServerStoppingEvent event) {for(Section section:new ArrayList<>(ACTIVE)) remove(section);} @SubscribeEvent public static void stopped(ServerStoppedEvent event) {ACTIVE.clear(); CELLS.clear();}
    /**
     * Drops no loot. The scheduled tick removes the whole section, or a lone block with no
     * section. onRemove ignores the client and replacement by the same block.
     */
    private static final class ConstructBlock extends Block {ConstructBlock() {super(Properties.of().strength(1.5f,6).sound(SoundType.METAL).noLootTable());} public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource source) {Section section=CELLS.get(new Key(level.dimension(),pos)); if(section!=null) {if(level.getGameTime()>=section.ends) remove(section);} else level.removeBlock(pos,false);} @Override public void onRemove(BlockState state,Level level,BlockPos pos,BlockState newState,boolean moving){super.onRemove(state,level,pos,newState,moving); if(!level.isClientSide&&!newState.is(this)) {Section section=CELLS.get(new Key(level.dimension(),pos)); if(section!=null) remove(section);}}}
}
