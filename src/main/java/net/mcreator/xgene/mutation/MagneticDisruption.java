/*
 * Applies short-lived disruption in two forms: living entities whose powered equipment stops
 * working, and block positions of machines, core-loaded dispensers and redstone diodes that are
 * switched off. pulse and phaseDevice write expiry game times into two static maps shared across
 * all dimensions. The query methods and the highest-priority event handlers read those maps to
 * cancel item use, attacks and block clicks, and other code asks through suppressTicker or
 * phaseRedstoneDisabled. The server tick handler drops expired entries and refreshes diodes as
 * they expire, and server shutdown clears both maps.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticDisruption {
	public static final TagKey<Item> EQUIPMENT = TagKey.create(Registries.ITEM,
			ResourceLocation.fromNamespaceAndPath("xgene", "emp_affected_equipment"));
	public static final TagKey<Block> MACHINES = TagKey.create(Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath("xgene", "emp_affected_machines"));
	private static final TagKey<Block> PHASE_REDSTONE = TagKey.create(Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath("xgene", "phase_disruptable_redstone"));

	/**
	 * Entity disruption record: the dimension it was applied in and the game time at which it
	 * ends, exclusive.
	 */
	private record Stamp(ResourceKey<Level> dimension, long until) {
	}

	private record Position(ResourceKey<Level> dimension, BlockPos pos) {
	}

	/**
	 * Weak keys let removed entities drop out once unreferenced, and the tick handler also prunes
	 * dead or expired entries.
	 */
	private static final Map<LivingEntity, Stamp> AFFECTED = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Expiry game time per dimension and block position; entries stay until the tick handler sees
	 * them expire or the server stops.
	 */
	private static final Map<Position, Long> MACHINERY = new HashMap<>();

	private MagneticDisruption() {
	}

	/**
	 * Empty stacks never count; otherwise the item tag, or any item with an item energy capability
	 * while the energy integration option is on.
	 */
	public static boolean equipment(ItemStack stack) {
		return !stack.isEmpty() && (stack.is(EQUIPMENT) || CharacterConfig.b("magnetism.integration.forgeEnergyEquipment")
				&& stack.getCapability(Capabilities.EnergyStorage.ITEM) != null);
	}

	/**
	 * The stamp must match the entity's current dimension, so disruption does not follow it
	 * elsewhere; with until 1200, game time 1199 is disabled and 1200 is not.
	 */
	public static boolean disabled(LivingEntity entity, ItemStack stack) {
		Stamp stamp = AFFECTED.get(entity);
		return stamp != null && entity.level().dimension().equals(stamp.dimension)
				&& entity.level().getGameTime() < stamp.until && equipment(stack);
	}

	/**
	 * Always false on the client; a missing entry defaults to 0, which no game time is below.
	 */
	public static boolean machineDisabled(Level level, BlockPos pos) {
		return !level.isClientSide && level.getGameTime() < MACHINERY.getOrDefault(new Position(level.dimension(), pos), 0L);
	}

	/**
	 * True only for MACHINES-tagged block entities at a disabled position, and only while the tick
	 * suppression option is on.
	 */
	public static boolean suppressTicker(BlockEntity entity) {
		return entity.getLevel() != null && CharacterConfig.b("magnetism.integration.machineTickSuppression")
				&& entity.getBlockState().is(MACHINES) && machineDisabled(entity.getLevel(), entity.getBlockPos());
	}

	/**
	 * The permission check comes first; after that a block qualifies as a PHASE_REDSTONE diode, a
	 * dispenser with a concussive core in any slot, or a MACHINES block entity while tick
	 * suppression is enabled.
	 */
	static boolean phaseDevice(ServerPlayer player, BlockPos pos) {
		if (!PhasingPowers.allowed(player, player, pos))
			return false;
		ServerLevel level = player.serverLevel();
		BlockState blockState = level.getBlockState(pos);
		if (blockState.is(PHASE_REDSTONE) && blockState.getBlock() instanceof DiodeBlock)
			return true;
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity instanceof DispenserBlockEntity dispenser)
			for (int i = 0; i < dispenser.getContainerSize(); i++)
				if (ConcussiveCore.isCore(dispenser.getItem(i)))
					return true;
		return blockEntity != null && blockState.is(MACHINES)
				&& CharacterConfig.b("magnetism.integration.machineTickSuppression");
	}

	/**
	 * A position that is already disabled reports unpowered; otherwise the POWERED property, a
	 * neighbour signal or any MACHINES block entity counts, since && binds tighter than ||.
	 */
	static boolean phaseDevicePowered(ServerLevel level, BlockPos pos) {
		if (machineDisabled(level, pos))
			return false;
		BlockState blockState = level.getBlockState(pos);
		BooleanProperty property = BlockStateProperties.POWERED;
		return blockState.hasProperty(property) && blockState.getValue(property) || level.hasNeighborSignal(pos)
				|| level.getBlockEntity(pos) != null && blockState.is(MACHINES);
	}

	static void phaseDevice(ServerLevel level, BlockPos pos, int ticks) {
		// immutable() keeps a mutable BlockPos from changing after it becomes a map key and
		// breaking lookups.
		Position position = new Position(level.dimension(), pos.immutable());
		// Merging with max only ever extends an existing expiry and never shortens it.
		MACHINERY.merge(position, level.getGameTime() + ticks, Math::max);
		refreshRedstone(level, pos);
	}

	/**
	 * Any getter other than a server level always gets false.
	 */
	public static boolean phaseRedstoneDisabled(BlockGetter getter, BlockPos pos) {
		return getter instanceof ServerLevel level && level.getBlockState(pos).is(PHASE_REDSTONE)
				&& machineDisabled(level, pos);
	}

	// Notifies the diode's neighbours and its output side so the disabled state takes effect
	private static void refreshRedstone(ServerLevel level, BlockPos pos) {
		// Unloaded chunks are skipped, so a refresh never loads them.
		if (!level.hasChunkAt(pos))
			return;
		BlockState blockState = level.getBlockState(pos);
		if (!blockState.is(PHASE_REDSTONE) || !(blockState.getBlock() instanceof DiodeBlock))
			return;
		level.updateNeighborsAt(pos, blockState.getBlock());
		// Also wakes the neighbours of the block next to the diode, opposite its FACING.
		level.updateNeighborsAt(pos.relative(blockState.getValue(DiodeBlock.FACING).getOpposite()), blockState.getBlock());
	}

	/**
	 * Returns how many entities and block entities were disrupted; both share the same expiry
	 * time.
	 */
	static int pulse(ServerPlayer player, double radius, int delay) {
		ServerLevel level = player.serverLevel();
		long until = level.getGameTime() + delay;
		int affected = 0;
		// The inflated box is a cube, so the filter also enforces a true sphere; the nearest
		// candidates are taken first, up to magnetism.maxTargets.
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius),
				candidate -> MutationEffects.eligible(player, candidate) && candidate.distanceToSqr(player) <= radius * radius).stream()
				.sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(CharacterConfig.i("magnetism.maxTargets")).toList()) {
			// Only entities with equipment in at least one slot get stamped.
			boolean powered = false;
			for (EquipmentSlot slot : EquipmentSlot.values())
				powered |= equipment(entity.getItemBySlot(slot));
			if (!powered)
				continue;
			Stamp stamp = AFFECTED.get(entity);
			// Keeps the later expiry if the entity is already affected, but the stored dimension
			// becomes the current one.
			AFFECTED.put(entity, new Stamp(level.dimension(), Math.max(until, stamp == null ? 0L : stamp.until)));
			// Interrupts an item already in use right away instead of waiting for the next use
			// tick event.
			if (entity.isUsingItem() && equipment(entity.getUseItem()))
				entity.stopUsingItem();
			affected++;
		}
		// Scan loaded chunks nearest first, stopping once the block entity budget is used up
		int
				minChunkX = (int) Math.floor((player.getX() - radius) / 16),
				maxChunkX = (int) Math.floor((player.getX() + radius) / 16),
				minChunkZ = (int) Math.floor((player.getZ() - radius) / 16),
				maxChunkZ = (int) Math.floor((player.getZ() + radius) / 16);
		// Example: player at x 20 with radius 10 spans floor(10/16)=0 to floor(30/16)=1, giving
		// chunk columns 0 and 1.
		List<ChunkPos> chunks = new ArrayList<>();
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++)
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++)
				chunks.add(new ChunkPos(chunkX, chunkZ));
		// Orders chunks by the horizontal distance from their middle to the player, ignoring
		// height.
		chunks.sort(Comparator.comparingDouble(chunk -> Vec3.atCenterOf(chunk.getMiddleBlockPosition(0))
				.distanceToSqr(new Vec3(player.getX(), 0, player.getZ()))));
		int scanned = 0;
		int maxMachines = CharacterConfig.i("magnetism.integration.maxMachinesPerPulse");
		for (ChunkPos pos : chunks) {
			// getChunkNow returns null for chunks that are not loaded, and those are skipped
			// without loading them.
			LevelChunk chunkNow = level.getChunkSource().getChunkNow(pos.x, pos.z);
			if (chunkNow == null)
				continue;
			for (BlockEntity entity : chunkNow.getBlockEntities().values()) {
				// Every block entity seen uses up budget, even those later skipped for distance or
				// permission, so the cap bounds scan work; once it runs out the count so far is
				// returned.
				if (++scanned > maxMachines)
					return affected;
				if (Vec3.atCenterOf(entity.getBlockPos()).distanceToSqr(player.position()) > radius * radius
						|| !level.mayInteract(player, entity.getBlockPos()))
					continue;
				boolean core = false;
				if (entity instanceof DispenserBlockEntity dispenser)
					for (int slot = 0; slot < dispenser.getContainerSize(); slot++)
						core |= ConcussiveCore.isCore(dispenser.getItem(slot));
				// A dispenser holding a core is disrupted whatever the option says; other block
				// entities need tick suppression on and the MACHINES tag.
				if (!core && (!CharacterConfig.b("magnetism.integration.machineTickSuppression")
						|| !entity.getBlockState().is(MACHINES)))
					continue;
				// Unlike phaseDevice, this path does not refresh redstone neighbours.
				MACHINERY.merge(new Position(level.dimension(), entity.getBlockPos().immutable()), until, Math::max);
				affected++;
			}
		}
		return affected;
	}

	/**
	 * Highest priority lets the cancellation happen before normal-priority listeners see the
	 * event.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void start(LivingEntityUseItemEvent.Start start) {
		if (disabled(start.getEntity(), start.getItem()))
			start.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void useTick(LivingEntityUseItemEvent.Tick tick) {
		if (disabled(tick.getEntity(), tick.getItem())) {
			tick.setCanceled(true);
			// Besides cancelling this tick, ends the use outright so it does not carry on.
			tick.getEntity().stopUsingItem();
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void stop(LivingEntityUseItemEvent.Stop stop) {
		if (disabled(stop.getEntity(), stop.getItem()))
			stop.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interact(PlayerInteractEvent.RightClickItem item) {
		if (disabled(item.getEntity(), item.getItemStack()))
			item.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(AttackEntityEvent event) {
		// Only the attacker's main-hand item is checked.
		if (disabled(event.getEntity(), event.getEntity().getMainHandItem()))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void block(PlayerInteractEvent.RightClickBlock block) {
		// machineDisabled is false on the client, so only server-side clicks on tagged machines
		// are cancelled.
		if (machineDisabled(block.getLevel(), block.getPos()) && block.getLevel().getBlockState(block.getPos()).is(MACHINES))
			block.setCanceled(true);
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post post) {
		// Entity expiries are compared against overworld time, while machine entries below use
		// each level's own time.
		long gameTime = post.getServer().overworld().getGameTime();
		AFFECTED.entrySet().removeIf(entry -> !entry.getKey().isAlive() || entry.getValue().until <= gameTime);
		Iterator<Map.Entry<Position, Long>> iterator = MACHINERY.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Position, Long> entry = iterator.next();
			Position key = entry.getKey();
			ServerLevel level = post.getServer().getLevel(key.dimension);
			// Entries whose dimension no longer resolves are dropped. Expired ones trigger a diode
			// refresh so redstone re-reads its input.
			if (level == null || entry.getValue() <= level.getGameTime()) {
				iterator.remove();
				if (level != null)
					refreshRedstone(level, key.pos);
			}
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		AFFECTED.clear();
		MACHINERY.clear();
	}
}
