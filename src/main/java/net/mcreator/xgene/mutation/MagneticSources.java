/*
 * Gathers the metal mass a magnetism ability needs before it fires, then commits or undoes that
 * gathering. cast asks plan for sources in a fixed order (stored mass, nearby ground items,
 * inventory, accessory slots, then world blocks tracked in MagneticSourceLedger), checks energy,
 * revalidates with valid, applies the changes and calls the release callback, undoing everything
 * through rollback if any step fails. Plans that use trace blocks are not consumed at once: they
 * are parked in PENDING, and the tick handler calls MagneticPowers.input again when the charge
 * time ends, with the player in COMPLETING so that pass commits instead of queueing. Damage,
 * moving away or server shutdown discard a parked charge.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

@EventBusSubscriber(modid = "xgene")
public final class MagneticSources {
	enum Result {
		SUCCESS, FAILED, QUEUED
	}

	/**
	 * A parked trace charge: the ability and slot, the game time it ends, the dimension and
	 * position it started from, and how many source effects were opened for it.
	 */
	private record Pending(Ability ability, int slot, long ends, ResourceKey<Level> dimension, Vec3 origin, int sources) {
	}

	/**
	 * get and set reach the slot or drop the stack came from; before and after are snapshots used
	 * to detect outside changes; drop is non-null only for ground items.
	 */
	private record StackSource(Supplier<ItemStack> get, Consumer<ItemStack> set, ItemStack before, ItemStack after, double mass, ItemEntity drop) {
	}

	/**
	 * previousExhaustion is the ledger value read while planning, so rollback can put it back
	 * exactly.
	 */
	private record BlockSource(BlockPos pos, BlockState state, double mass, boolean trace, long previousExhaustion) {
	}

	/**
	 * Sources chosen for one cast; mass starts at the player's stored mass and trace is set once
	 * any trace block is taken.
	 */
	private static final class Plan {
		final List<StackSource> stacks = new ArrayList<>();
		final List<BlockSource> blocks = new ArrayList<>();
		double mass;
		boolean trace;
	}

	/**
	 * Weak keys mean a player object no longer referenced elsewhere does not stay pinned here.
	 */
	private static final Map<ServerPlayer, Pending> PENDING = new WeakHashMap<>();
	/**
	 * Holds players whose charge has finished and whose cast is being re-run, letting that pass
	 * skip both the queued-charge refusal and the queueing step.
	 */
	private static final Set<ServerPlayer> COMPLETING = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Custom-data key holding the game time before which an item cannot be stripped again.
	 */
	private static final String STRIPPED = "xgeneMagneticStripAt";

	private MagneticSources() {
	}

	/**
	 * Five abilities read a shared costs entry; any other uses its own material setting when
	 * configured, otherwise 0, which cast treats as needing no material.
	 */
	public static double required(Ability ability) {
		var key = switch (ability) {
			case METAL -> "rod";
			case METAL_RUBBLE -> "rubble";
			case MAG_RAILGUN -> "railgun";
			case MAG_ORBIT -> "orbit";
			case MAG_FORTRESS -> "fortress";
			default -> null;
		};
		return key == null ? MagneticSettings.configured(ability) ? MagneticSettings.integer(ability, "material") : 0
				: MagneticMaterialSettings.value("costs." + key);
	}

	static boolean pending(ServerPlayer player) {
		return PENDING.containsKey(player);
	}

	/**
	 * Only a parked MAG_FORGE charge bound to the same slot is cancelled.
	 */
	static void release(ServerPlayer player, int slot) {
		var pending = PENDING.get(player);
		if (pending != null && pending.ability == Ability.MAG_FORGE && pending.slot == slot)
			clear(player);
	}

	/**
	 * One EXTRACTION effect is sent per counted source, using the same id formula as when the
	 * charge was queued, at the player's position with zeroed values.
	 */
	static void clear(ServerPlayer player) {
		var pending = PENDING.remove(player);
		if (pending != null)
			for (int i = 0; i < pending.sources; i++)
				MagneticNetwork.effect(player, -3_000_000 - player.getId() * 64 - i, MagneticNetwork.Kind.EXTRACTION, player.position(), player.position(), 0,
						0, 0, -1, 0);
	}

	/**
	 * Returns SUCCESS once release has run with material committed, QUEUED while a trace charge
	 * runs, and FAILED after hinting the reason.
	 */
	static Result cast(ServerPlayer player, Ability ability, int slot, BooleanSupplier release) {
		double required = required(ability);
		if (required <= 0)
			return release.getAsBoolean() ? Result.SUCCESS : Result.FAILED;
		var pending = PENDING.get(player);
		// A cast during a running charge is refused unless it is the completion pass.
		if (pending != null && !COMPLETING.contains(player)) {
			MutationManager.hint(player, "Trace metal is still forming. Wait for the charge or change mutation to cancel.");
			return Result.QUEUED;
		}
		var plan = plan(player, required);
		// The 1e-7 tolerance absorbs rounding in summed masses, used the same way throughout
		// planning.
		if (plan.mass + 1.0E-7 < required) {
			MutationManager.hint(player, String.format(Locale.ROOT,
					"%s needs %.2f metal mass. Carry metal, approach a metal source, or stand near unexhausted soil/sand.", ability.title, required));
			return Result.FAILED;
		}
		int traceEnergy = plan.trace ? MagneticMaterialSettings.integer("traceExtraEnergy") : 0;
		var data = MutationData.of(player);
		int energy = MagneticSettings.integer(ability, "energy");
		// The check includes the trace surcharge, but only that surcharge is spent in this method.
		if (data.energy() < energy + traceEnergy) {
			MutationManager.hint(player, "This source needs " + (energy + traceEnergy) + " energy including trace extraction.");
			return Result.FAILED;
		}
		// Trace plans are parked here without touching any source; the completion pass re-plans
		// from scratch.
		if (plan.trace && !COMPLETING.contains(player)) {
			int ticks = MagneticMaterialSettings.integer("traceChargeTicks");
			PENDING.put(player,
					new Pending(ability, slot, MutationManager.now(player) + ticks, player.level().dimension(), player.position(), plan.blocks.size()));
			for (var block : plan.blocks)
				MagneticNetwork.effect(player, -3_000_000 - player.getId() * 64 - plan.blocks.indexOf(block), MagneticNetwork.Kind.EXTRACTION,
						Vec3.atCenterOf(block.pos), player.getEyePosition(), 0.35, ticks, 0, player.getId(), 1);
			MutationManager.hint(player, "Extracting trace metal: " + String.format(Locale.ROOT, "%.1f", ticks / 20.0) + " seconds. Moving away or taking damage interrupts it.");
			return Result.QUEUED;
		}
		// Events fire first, then a second event-free check catches anything a listener changed
		// during them.
		if (!valid(player, plan, true) || !valid(player, plan, false))
			return Result.FAILED;
		double oldMass = data.magneticMass();
		var ledger = MagneticSourceLedger.of(player.serverLevel());
		try {
			for (var stack : plan.stacks)
				stack.set.accept(stack.after.copy());
			for (var block : plan.blocks) {
				if (!block.trace && MagneticMaterialSettings.enabled("destructiveExtraction")
						&& !player.level().removeBlock(block.pos, false)) {
					rollback(player, plan, oldMass);
					return Result.FAILED;
				}
				// Every source block, destroyed or not, is exhausted for the cooldown.
				ledger.mark(block.pos, MutationManager.now(player) + MagneticMaterialSettings.integer("sourceCooldownTicks"));
			}
			// plan.mass already includes the stored mass, so the surplus is kept: stored 0.5 plus
			// 2.0 from items against a cost of 2.0 leaves 0.5.
			data.magneticMass(plan.mass - required);
			if (!release.getAsBoolean()) {
				rollback(player, plan, oldMass);
				return Result.FAILED;
			}
			if (traceEnergy > 0)
				MutationManager.spend(data, MutationManager.now(player), traceEnergy, false);
			// Emptied drop entities are discarded only after success, so rollback could still
			// write back into them.
			for (var stack : plan.stacks)
				if (stack.drop != null && stack.drop.getItem().isEmpty())
					stack.drop.discard();
			for (var block : plan.blocks)
				MagneticNetwork.effect(player, MagneticNetwork.Kind.EXTRACTION, Vec3.atCenterOf(block.pos), player.getEyePosition(), 0.35, 16,
						player.getId(), block.trace ? 1 : 0);
			player.getInventory().setChanged();
			return Result.SUCCESS;
		} catch (RuntimeException e) {
			rollback(player, plan, oldMass);
			throw e;
		}
	}

	private static void rollback(ServerPlayer player, Plan plan, double oldMass) {
		double credited = 0;
		// A slot is restored only if it still holds exactly the after stack; otherwise something
		// else changed it, and its mass is credited to stored mass instead.
		for (var stack : plan.stacks)
			if (ItemStack.matches(stack.get.get(), stack.after))
				stack.set.accept(stack.before.copy());
			else
				credited += stack.mass;
		var ledger = MagneticSourceLedger.of(player.serverLevel());
		for (var block : plan.blocks) {
			// A removed block is put back only if its position is still empty.
			if (!block.trace && MagneticMaterialSettings.enabled("destructiveExtraction") && player.level().isEmptyBlock(block.pos))
				player.level().setBlockAndUpdate(block.pos, block.state);
			ledger.mark(block.pos, block.previousExhaustion);
		}
		MutationData.of(player).magneticMass(oldMass + credited);
		player.getInventory().setChanged();
	}

	/**
	 * Stops as soon as the running mass reaches required, so earlier sources are always preferred
	 * to later ones.
	 */
	private static Plan plan(ServerPlayer player, double required) {
		var plan = new Plan();
		var data = MutationData.of(player);
		plan.mass = data.magneticMass();
		// Stored mass alone covers the cost, so the plan has no sources.
		if (plan.mass + 1.0E-7 >= required)
			return plan;
		int magnetism = data.level(Mutation.MAGNETISM);
		int maxStacks = MagneticMaterialSettings.integer("maxStacks");
		// The set holds stack instances by identity, so repeated instances count once toward
		// maxStacks and accessory stacks already seen in the inventory are skipped.
		var consumed = Collections.newSetFromMap(new IdentityHashMap<ItemStack, Boolean>());
		// Up to maxStacks ground items within 8 blocks and in sight, nearest first; only
		// consumable items the player could pick up are used.
		for (var drop : player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(8.0),
				drop -> drop.isAlive() && drop.distanceToSqr(player) <= 64.0 && player.hasLineOfSight(drop)).stream()
				.sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(maxStacks).toList()) {
			var stack = drop.getItem();
			if (!dropAllowed(player, drop) || !MagneticProfiles.profile(stack, magnetism).consumable())
				continue;
			addStack(player, plan, required, drop::getItem, drop::setItem, drop, false);
			if (plan.mass + 1.0E-7 >= required)
				return plan;
		}
		for (int i = 0; i < player.getInventory().getContainerSize() && consumed.size() < maxStacks; i++) {
			int slot = i;
			consumed.add(player.getInventory().getItem(slot));
			addStack(player, plan, required, () -> player.getInventory().getItem(slot), stack -> player.getInventory().setItem(slot, stack), null, true);
			if (plan.mass + 1.0E-7 >= required)
				return plan;
		}
		var accessories = MagneticProfiles.accessoryHandler(player);
		if (accessories instanceof IItemHandlerModifiable modifiable)
			for (int i = 0; i < Math.min(modifiable.getSlots(), maxStacks) && consumed.size() < maxStacks; i++) {
				int slot = i;
				if (!consumed.add(modifiable.getStackInSlot(slot)))
					continue;
				addStack(player, plan, required, () -> modifiable.getStackInSlot(slot), stack -> modifiable.setStackInSlot(slot, stack), null, true);
				if (plan.mass + 1.0E-7 >= required)
					return plan;
			}
		if (!MagneticMaterialSettings.enabled("environmentalExtraction"))
			return plan;
		var ledger = MagneticSourceLedger.of(player.serverLevel());
		// No block sources are planned when the ledger lacks room for a full maxSourceBlocks
		// batch.
		if (!ledger.room(MutationManager.now(player), MagneticMaterialSettings.integer("maxSourceBlocks")))
			return plan;
		// With a base range of 4.0 and magnetism 25, the bonus is min(95, 20) * 0.07 = 1.4, giving
		// 5.4 unless extractionMaxRange is lower.
		double range = Math.min(MagneticMaterialSettings.value("extractionMaxRange"),
				MagneticMaterialSettings.value("extractionBaseRange") + Math.min(95, Math.max(0, magnetism - 5)) * 0.07);
		var positions = positions(player, (int) Math.ceil(range));
		int inspected = 0;
		var cached = new HashMap<BlockPos, BlockState>();
		// Regular extractable blocks are tried at every position before any trace block is
		// considered.
		for (boolean trace : new boolean[] { false, true }) {
			if (trace && !MagneticMaterialSettings.enabled("traceExtraction"))
				continue;
			for (var pos : positions) {
				if (plan.blocks.size() >= MagneticMaterialSettings.integer("maxSourceBlocks"))
					break;
				if (!player.getAbilities().mayBuild || !player.serverLevel().hasChunkAt(pos) || Vec3.atCenterOf(pos).distanceToSqr(player.getEyePosition()) > range * range
						|| !ledger.available(pos, MutationManager.now(player)))
					continue;
				var state = cached.get(pos);
				if (state == null) {
					// Only uncached reads spend the blockChecksPerCast budget, so the trace pass
					// re-reads positions for free.
					if (inspected++ >= MagneticMaterialSettings.integer("blockChecksPerCast"))
						break;
					state = player.level().getBlockState(pos);
					cached.put(pos, state);
				}
				if (plan.blocks.stream().anyMatch(source -> source.pos.equals(pos)) || state.is(MagneticProfiles.BLOCK_IMMUNE)
						|| state.getDestroySpeed(player.level(), pos) < 0 || state.hasBlockEntity())
					continue;
				var profile = MagneticProfiles.profile(state, magnetism);
				boolean eligible = trace ? state.is(MagneticProfiles.TRACE) : state.is(MagneticProfiles.EXTRACTABLE) && profile.eligible();
				if (!eligible || !visible(player, pos) || !player.serverLevel().mayInteract(player, pos) || !player.level().getWorldBorder().isWithinBounds(pos))
					continue;
				double mass = trace ? MagneticMaterialSettings.value("mass.trace") : profile.mass();
				// A source is skipped if taking it would overshoot required by more than
				// reserveCapacity.
				if (mass <= 0 || plan.mass + mass - required > MagneticMaterialSettings.value("reserveCapacity") + 1.0E-7)
					continue;
				plan.blocks.add(new BlockSource(pos.immutable(), state, mass, trace, ledger.until(pos)));
				plan.mass += mass;
				plan.trace = plan.trace || trace;
				if (plan.mass + 1.0E-7 >= required)
					return plan;
			}
		}
		return plan;
	}

	/**
	 * owned marks the player's own slots, the only ones whose equipment may be stripped of
	 * durability.
	 */
	private static void addStack(ServerPlayer player, Plan plan, double required, Supplier<ItemStack> get, Consumer<ItemStack> set, ItemEntity drop, boolean owned) {
		var before = get.get();
		var profile = MagneticProfiles.profile(before, MutationData.of(player).level(Mutation.MAGNETISM));
		if (!profile.eligible() || MagneticMaterialSettings.enabled("skipNamedSources") && (before.has(DataComponents.CUSTOM_NAME) || before.isEnchanted()))
			return;
		var after = before.copy();
		double mass;
		if (profile.consumable()) {
			// The 1e-8 keeps an exact remainder from rounding up: 3.0 still needed at mass 1.0
			// takes 3 items, while 3.5 takes 4, limited by the stack count.
			int count = Math.min(before.getCount(), (int) Math.ceil((required - plan.mass - 1.0E-8) / profile.mass()));
			if (count <= 0)
				return;
			mass = count * profile.mass();
			after.shrink(count);
		} else if (owned && before.isDamageableItem() && MagneticMaterialSettings.enabled("useOwnEquipmentDurability")
				&& MagneticMaterialSettings.enabled("allowEquipmentStripping") && !before.has(DataComponents.UNBREAKABLE)
				&& before.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLong(STRIPPED) <= MutationManager.now(player)) {
			// Non-consumable equipment gives up durability instead of items
			mass = Math.min(Math.min(1.0, profile.mass()), required - plan.mass);
			// For example, mass 0.5 with stripDurabilityPerUnit 20 costs 10 durability.
			int durability = (int) Math.ceil(mass * MagneticMaterialSettings.integer("stripDurabilityPerUnit"));
			// Stripping is refused if it would leave the item with no durability left.
			if (durability <= 0 || before.getMaxDamage() - before.getDamageValue() <= durability)
				return;
			after.setDamageValue(after.getDamageValue() + durability);
			// The cooldown stamp goes on the copy, so it only exists once the plan commits.
			CustomData.update(DataComponents.CUSTOM_DATA, after, tag -> tag.putLong(STRIPPED,
					MutationManager.now(player) + MagneticMaterialSettings.integer("stripCooldownTicks")));
		} else
			return;
		// Same overshoot limit as for blocks.
		if (plan.mass + mass - required > MagneticMaterialSettings.value("reserveCapacity") + 1.0E-7)
			return;
		plan.stacks.add(new StackSource(get, set, before.copy(), after, mass, drop));
		plan.mass += mass;
	}

	private static List<BlockPos> positions(ServerPlayer player, int range) {
		var positions = new LinkedHashSet<BlockPos>();
		// Points along the look ray every half block come first, then square rings around the feet
		// spanning y -1 to 2, growing outward; the linked set keeps first-seen order and drops
		// repeats.
		for (double distance = 0.5; distance <= range; distance += 0.5)
			positions.add(BlockPos.containing(player.getEyePosition().add(player.getLookAngle().scale(distance))));
		var origin = player.blockPosition();
		for (int r = 0; r <= range; r++)
			for (int y = -1; y <= 2; y++)
				for (int x = -r; x <= r; x++)
					for (int z = -r; z <= r; z++) {
						// Only the ring's outer edge is kept: r = 2 adds 16 of the 25 columns.
						if (Math.max(Math.abs(x), Math.abs(z)) != r)
							continue;
						positions.add(origin.offset(x, y, z));
						if (positions.size() >= MagneticMaterialSettings.integer("blockChecksPerCast"))
							return List.copyOf(positions);
					}
		return List.copyOf(positions);
	}

	private static boolean visible(ServerPlayer player, BlockPos pos) {
		var eye = player.getEyePosition();
		var delta = Vec3.atCenterOf(pos).subtract(eye);
		// Points along the line are sampled every half block, and it counts as not visible if any
		// of them lies in an unloaded chunk, before the ray is cast.
		int samples = Math.max(1, (int) Math.ceil(delta.length() * 2.0));
		for (int i = 0; i <= samples; i++)
			if (!player.serverLevel().hasChunkAt(BlockPos.containing(eye.add(delta.scale(i / (double) samples)))))
				return false;
		BlockHitResult hit = player.level().clip(new ClipContext(player.getEyePosition(), Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		// Visible when the ray hits nothing or hits the target block itself.
		return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos);
	}

	static boolean dropAllowed(ServerPlayer player, ItemEntity drop) {
		// The owner is read from the entity's saved data; ownerless drops are open to anyone, and
		// a pickup delay always blocks use.
		var data = drop.saveWithoutId(new CompoundTag());
		return (!data.hasUUID("Owner") || data.getUUID("Owner").equals(player.getUUID())) && !drop.hasPickUpDelay();
	}

	/**
	 * Rechecks that the plan still matches the world: each slot still holds its before stack,
	 * drops are alive and allowed, and blocks are unchanged, unexhausted, visible and allowed;
	 * with commitEvents a cancelled pickup or break event also vetoes it.
	 */
	private static boolean valid(ServerPlayer player, Plan plan, boolean commitEvents) {
		for (var stack : plan.stacks)
			if (!ItemStack.matches(stack.get.get(), stack.before) || stack.drop != null && (!stack.drop.isAlive() || !dropAllowed(player, stack.drop)
					|| commitEvents && EventHooks.fireItemPickupPre(stack.drop, player).canPickup().isFalse()))
				return false;
		var ledger = MagneticSourceLedger.of(player.serverLevel());
		for (var block : plan.blocks)
			if (!player.getAbilities().mayBuild || !player.serverLevel().hasChunkAt(block.pos) || player.level().getBlockState(block.pos) != block.state
					|| !ledger.available(block.pos, MutationManager.now(player)) || !visible(player, block.pos)
					|| !player.serverLevel().mayInteract(player, block.pos)
					|| commitEvents && NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), block.pos, block.state, player)).isCanceled())
				return false;
		return true;
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		var pending = PENDING.get(player);
		if (pending == null)
			return;
		var data = MutationData.of(player);
		// The charge is cancelled on death, spectating, a dimension change, losing the mutation or
		// ability, or moving more than 2 blocks from the start.
		if (!player.isAlive() || player.isSpectator() || player.level().dimension() != pending.dimension || !data.owns(Mutation.MAGNETISM)
				|| !data.mutant() || !pending.ability.available(data, Mutation.MAGNETISM) || player.position().distanceToSqr(pending.origin) > 4.0) {
			clear(player);
			return;
		}
		if (MutationManager.now(player) < pending.ends)
			return;
		// Clearing first lets the re-run plan afresh, and finally keeps the COMPLETING flag from
		// outliving the call even if it throws.
		clear(player);
		COMPLETING.add(player);
		try {
			MutationLoadouts.withBinding(player, new MutationLoadouts.Binding(Mutation.MAGNETISM, pending.ability),
					() -> MagneticPowers.input(player, pending.ability, pending.slot));
		} finally {
			COMPLETING.remove(player);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void interrupted(LivingDamageEvent.Post event) {
		if (event.getNewDamage() > 0 && event.getEntity() instanceof ServerPlayer player && PENDING.containsKey(player)) {
			clear(player);
			MutationManager.hint(player, "Trace extraction interrupted. No material was consumed.");
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		PENDING.clear();
		COMPLETING.clear();
	}
}
