// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.DispenserBlock. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Lacks the game's rotate, mirror and placement overrides, which turn FACING and set it from the
 * placer's look.
 */
public class DispenserBlock extends BaseEntityBlock {
	public static final MapCodec<DispenserBlock> CODEC = simpleCodec(properties -> new DispenserBlock(properties));
	public static final DirectionProperty FACING = DirectionalBlock.FACING;
	public static final BooleanProperty TRIGGERED = BlockStateProperties.TRIGGERED;
	/** The behaviour each item gets when a dispenser fires it. */
	public static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new HashMap<>();

	protected DispenserBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TRIGGERED, false));
	}

	public static void registerBehavior(ItemLike item, DispenseItemBehavior behavior) {DISPENSER_REGISTRY.put(item.asItem(), behavior);}

	/** A redstone signal (here or, as the game's quasi-connectivity has it, above) arriving fires the dispenser 4 ticks later. */
	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
		if (powered && !state.getValue(TRIGGERED)) {
			level.scheduleTick(pos, this, 4);
			level.setBlock(pos, state.setValue(TRIGGERED, true), Block.UPDATE_CLIENTS);
		} else if (!powered && state.getValue(TRIGGERED)) level.setBlock(pos, state.setValue(TRIGGERED, false), Block.UPDATE_CLIENTS);
	}

	@Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {dispenseFrom(level, state, pos);}

	/** Fires one random non-empty slot through the behaviour registered for its item; the stack it returns goes back in the slot. */
	protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
		if (!(level.getBlockEntity(pos) instanceof DispenserBlockEntity dispenser)) return;
		int slot = dispenser.getRandomSlot(level.random);
		if (slot < 0) {
			level.levelEvent(LevelEvent.SOUND_DISPENSER_FAIL, pos, 0);
			return;
		}
		ItemStack stack = dispenser.getItem(slot);
		dispenser.setItem(slot, getDispenseMethod(level, stack).dispense(new BlockSource(level, pos, state, dispenser), stack));
	}

	protected DispenseItemBehavior getDispenseMethod(Level level, ItemStack stack) {return DISPENSER_REGISTRY.getOrDefault(stack.getItem(), DROP);}

	/** Items without a behaviour of their own: one is thrown out of the front face. */
	private static final DispenseItemBehavior DROP = (source, stack) -> {
		Direction facing = source.state().getValue(FACING);
		Vec3 at = Vec3.atCenterOf(source.pos()).add(Vec3.atLowerCornerOf(facing.getNormal()).scale(0.7));
		source.level().addFreshEntity(new ItemEntity(source.level(), at.x, at.y - 0.15, at.z, stack.split(1), facing.getStepX() * 0.3, 0.1, facing.getStepZ() * 0.3));
		return stack;
	};

	@Override protected MapCodec<? extends DispenserBlock> codec() {return CODEC;}
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {builder.add(FACING, TRIGGERED);}
	@Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {return new DispenserBlockEntity(pos, state);}
}
