/*
 * Registers a normal and a creative computer, each as a block plus a matching single-stack block
 * item, through deferred registers that register(bus) attaches to the mod event bus.
 * Right-clicking the placed block and using the held item both go through open. On the server,
 * open checks operator permission for the creative variant and asks MutationNetwork to show the
 * terminal. The block turns to face the player when placed, and its outline is precomputed once
 * for each horizontal facing.
 */
package net.mcreator.xgene.mutation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the computer blocks and items that open the mutation terminal. */
public final class RetroComputers {
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "xgene");
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");

	public static final DeferredHolder<Block, Block> COMPUTER_BLOCK =
			BLOCKS.register("computer", () -> new ComputerBlock(false));
	public static final DeferredHolder<Block, Block> CREATIVE_COMPUTER_BLOCK =
			BLOCKS.register("creative_computer", () -> new ComputerBlock(true));
	/**
	 * The item suppliers call the block holder's get, which works because blocks are registered
	 * before items.
	 */
	public static final DeferredHolder<Item, Item> COMPUTER =
			ITEMS.register("computer", () -> new ComputerItem(COMPUTER_BLOCK.get(), false));
	public static final DeferredHolder<Item, Item> CREATIVE_COMPUTER =
			ITEMS.register("creative_computer", () -> new ComputerItem(CREATIVE_COMPUTER_BLOCK.get(), true));

	private RetroComputers() {}

	/**
	 * Must be given the mod event bus during setup, before registration runs, or none of the
	 * holders are bound.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
	}

	/**
	 * Only the server sends the open request; the client returns success so the hand swings, and
	 * FAIL comes only from a server-side permission refusal.
	 */
	private static InteractionResult open(Level level, Player player, boolean creative) {
		if (player instanceof ServerPlayer serverPlayer) {
			// The creative terminal requires operator permission.
			if (creative && !serverPlayer.hasPermissions(2)) {
				player.displayClientMessage(Component.translatable("message.xgene.computer.no_cheats"), true);
				return InteractionResult.FAIL;
			}
			MutationNetwork.openComputer(serverPlayer, creative);
		}
		return InteractionResult.sidedSuccess(level.isClientSide());
	}

	private static final class ComputerItem extends BlockItem {
		private final boolean creative;

		private ComputerItem(Block block, boolean creative) {
			super(block, new Item.Properties().stacksTo(1));
			this.creative = creative;
		}

		@Override
		public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
			// Using the held item opens the terminal and hands back the same stack; placing the
			// item against a block is left to BlockItem.
			return new InteractionResultHolder<>(open(level, player, creative), player.getItemInHand(hand));
		}

		@Override
		public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
				TooltipFlag flag) {
			tooltip.add(Component.translatable(creative
					? "tooltip.xgene.creative_computer" : "tooltip.xgene.computer"));
		}
	}

	private static final class ComputerBlock extends HorizontalDirectionalBlock {
		/**
		 * The codec stores only the creative flag and rebuilds the block from it, since that flag
		 * is the only thing the constructor takes.
		 */
		private static final MapCodec<ComputerBlock> CODEC = Codec.BOOL.fieldOf("creative")
				.xmap(ComputerBlock::new, block -> block.creative);
		@Override
		protected MapCodec<ComputerBlock> codec() {
			return CODEC;
		}

		/**
		 * Built once for the class and shared by both variants, because the outline does not
		 * depend on the creative flag.
		 */
		private static final Map<Direction, VoxelShape> SHAPES = facingShapes();
		private final boolean creative;

		private ComputerBlock(boolean creative) {
			// noOcclusion keeps neighbouring faces rendered, because the outline does not fill the
			// whole cube.
			super(BlockBehaviour.Properties.of().strength(1.2F).sound(SoundType.METAL).noOcclusion());
			this.creative = creative;
			registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
		}

		@Override
		public BlockState getStateForPlacement(BlockPlaceContext context) {
			// Facing is set opposite to the direction the player looks, so the block's front faces
			// whoever placed it.
			return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(FACING);
		}

		@Override
		public BlockState rotate(BlockState state, Rotation rotation) {
			return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
		}

		@Override
		public BlockState mirror(BlockState state, Mirror mirror) {
			// A mirror is applied as the rotation it implies for the current facing.
			return rotate(state, mirror.getRotation(state.getValue(FACING)));
		}

		@Override
		public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
			return SHAPES.get(state.getValue(FACING));
		}

		@Override
		protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position,
				Player player, BlockHitResult hit) {
			return open(level, player, creative);
		}

		/**
		 * Builds the north-facing desk shape and rotates it clockwise
		 * for each horizontal facing.
		 */
		private static Map<Direction, VoxelShape> facingShapes() {
			VoxelShape north = Shapes.or(
					Block.box(3, 0, 7.875, 13, 1.05, 15.125),
					Block.box(5, 1.05, 9.875, 11, 2.25, 13.125),
					Block.box(4, 1.5, 8.750, 12, 7, 13.750),
					Block.box(6, 0, 0.875, 15, 0.5, 4.625),
					Block.box(2.8, 0, 1.625, 4.3, 0.55, 4.225));
			EnumMap<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
			Direction facing = Direction.NORTH;
			VoxelShape shape = north;
			// Each pass maps (x, z) to (1 - z, x) in block units, a quarter turn; after four
			// facings getClockWise returns to NORTH, which is already stored, and the loop ends.
			while (!shapes.containsKey(facing)) {
				shapes.put(facing, shape);
				VoxelShape rotated = Shapes.empty();
				for (AABB box : shape.toAabbs()) {
					rotated = Shapes.or(rotated, Shapes.box(
							1 - box.maxZ, box.minY, box.minX,
							1 - box.minZ, box.maxY, box.maxX));
				}
				shape = rotated;
				facing = facing.getClockWise();
			}
			// The returned map cannot be changed and holds all four horizontal facings, so
			// getShape never gets null.
			return Map.copyOf(shapes);
		}
	}
}
