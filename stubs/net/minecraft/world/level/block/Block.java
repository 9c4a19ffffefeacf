// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.Block. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
	public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;
	// Stand-in for BLOCK_STATE_REGISTRY: every state of every block gets a numeric id in creation order.
	private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
	private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
		// Every constructed block gets state ids here, registered or not; Minecraft fills its
		// state id map only from blocks in the registry.
		synchronized (STATES_BY_ID) {
			for (BlockState state : stateDefinition.getPossibleStates()) {
				IDS.put(state, STATES_BY_ID.size());
				STATES_BY_ID.add(state);
			}
		}
		registerDefaultState(stateDefinition.any());
	}

	public static int getId(BlockState state) {
		if (state == null) return 0;
		synchronized (STATES_BY_ID) {
			Integer id = IDS.get(state);
			// An unknown state gives -1 here, unlike Minecraft, which maps it to 0 as it does
			// null.
			return id == null ? -1 : id;
		}
	}
	/** A shape from coordinates in pixels (0..16). */
	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
	}

	@Override protected MapCodec<? extends Block> codec() {return CODEC;}
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
	protected final void registerDefaultState(BlockState state) {this.defaultBlockState = state;}
	public final BlockState defaultBlockState() {return defaultBlockState;}
	public BlockState getStateForPlacement(BlockPlaceContext context) {return defaultBlockState();}

	@Override public Item asItem() {return Item.byBlock(this);}

	@Override public String toString() {return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";}
}
