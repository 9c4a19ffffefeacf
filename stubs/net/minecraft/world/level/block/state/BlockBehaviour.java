// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.BlockBehaviour. Holds only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each BlockStateBase query reads its owner's Properties or calls the owner's protected hook on
 * every call, whereas Minecraft computes values such as solidity, light emission and the collision
 * shape once per state and caches them.
 */
public abstract class BlockBehaviour {
	protected final boolean hasCollision;
	protected final float explosionResistance;
	protected final SoundType soundType;
	protected final BlockBehaviour.Properties properties;

	public BlockBehaviour(BlockBehaviour.Properties properties) {
		this.properties = properties;
		this.hasCollision = properties.hasCollision;
		this.explosionResistance = properties.explosionResistance;
		this.soundType = properties.soundType;
	}

	protected abstract MapCodec<? extends Block> codec();

	/** Stand-in: blocks are never read from data here, so the codec writes nothing and reads a block with default properties. */
	public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
		return new MapCodec<>() {
			@Override public <T> DataResult<B> decode(DynamicOps<T> ops, MapLike<T> input) {return DataResult.success(factory.apply(BlockBehaviour.Properties.of()));}
			@Override public <T> RecordBuilder<T> encode(B input, DynamicOps<T> ops, RecordBuilder<T> prefix) {return prefix;}
		};
	}

	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return Shapes.block();}
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
	}
	protected RenderShape getRenderShape(BlockState state) {return RenderShape.MODEL;}
	protected FluidState getFluidState(BlockState state) {return Fluids.EMPTY.defaultFluidState();}
	protected boolean isSignalSource(BlockState state) {return false;}
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {return 0;}
	protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {return 0;}
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {return true;}
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
	}
	protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {}
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {return InteractionResult.PASS;}
	protected BlockState rotate(BlockState state, Rotation rotation) {return state;}
	protected BlockState mirror(BlockState state, Mirror mirror) {return state;}

	public static class Properties {
		boolean hasCollision = true;
		SoundType soundType = SoundType.STONE;
		ToIntFunction<BlockState> lightEmission = state -> 0;
		float explosionResistance;
		float destroyTime;
		boolean canOcclude = true;
		boolean isAir;
		boolean liquid;
		boolean replaceable;
		boolean noLootTable;

		private Properties() {}

		public static BlockBehaviour.Properties of() {return new BlockBehaviour.Properties();}

		public BlockBehaviour.Properties noCollission() {hasCollision = false; canOcclude = false; return this;}
		public BlockBehaviour.Properties noOcclusion() {canOcclude = false; return this;}
		public BlockBehaviour.Properties lightLevel(ToIntFunction<BlockState> lightEmission) {this.lightEmission = lightEmission; return this;}
		public BlockBehaviour.Properties strength(float destroyTime, float explosionResistance) {this.destroyTime = destroyTime; this.explosionResistance = Math.max(0.0F, explosionResistance); return this;}
		public BlockBehaviour.Properties strength(float strength) {return strength(strength, strength);}
		public BlockBehaviour.Properties instabreak() {return strength(0.0F);}
		public BlockBehaviour.Properties sound(SoundType soundType) {this.soundType = soundType; return this;}
		public BlockBehaviour.Properties noLootTable() {noLootTable = true; return this;}
		public BlockBehaviour.Properties air() {isAir = true; return this;}
		public BlockBehaviour.Properties liquid() {liquid = true; return this;}
		public BlockBehaviour.Properties replaceable() {replaceable = true; return this;}
		/**
		 * This stub returns the builder unchanged, unlike Minecraft, where this marks the block so
		 * that it drops loot only when mined with the correct tool.
		 */
		public BlockBehaviour.Properties requiresCorrectToolForDrops() {return this;}
	}

	public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
		protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {super(owner, values);}

		protected abstract BlockState asState();

		public Block getBlock() {return owner;}
		public boolean is(Block block) {return owner == block;}
		public boolean is(TagKey<Block> tag) {return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);}
		public boolean isAir() {return owner.properties.isAir;}
		public boolean canOcclude() {return owner.properties.canOcclude;}
		public boolean canBeReplaced() {return owner.properties.replaceable;}
		public int getLightEmission() {return owner.properties.lightEmission.applyAsInt(asState());}
		public float getDestroySpeed(BlockGetter level, BlockPos pos) {return owner.properties.destroyTime;}
		public FluidState getFluidState() {return owner.getFluidState(asState());}
		public RenderShape getRenderShape() {return owner.getRenderShape(asState());}
		public boolean hasBlockEntity() {return owner instanceof EntityBlock;}
		public boolean isSignalSource() {return owner.isSignalSource(asState());}
		public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {return owner.getSignal(asState(), level, pos, direction);}
		public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {return owner.getDirectSignal(asState(), level, pos, direction);}
		public boolean canSurvive(LevelReader level, BlockPos pos) {return owner.canSurvive(asState(), level, pos);}

		public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {return owner.getShape(asState(), level, pos, context);}
		public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {return getCollisionShape(level, pos, CollisionContext.empty());}
		public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {return owner.getCollisionShape(asState(), level, pos, context);}

		/** Solid as the game's legacy rule has it: a collision shape about as big as a block, or a full block tall. */
		public boolean isSolid() {
			VoxelShape shape = getCollisionShape(EmptyBlockGetter.INSTANCE, new BlockPos(0, 0, 0));
			if (shape.isEmpty()) return false;
			double x = shape.max(Direction.Axis.X) - shape.min(Direction.Axis.X);
			double y = shape.max(Direction.Axis.Y) - shape.min(Direction.Axis.Y);
			double z = shape.max(Direction.Axis.Z) - shape.min(Direction.Axis.Z);
			return (x + y + z) / 3.0 >= 0.7291666666666666 || y >= 1.0;
		}
		/**
		 * In this stub only isSolid decides, unlike Minecraft, where cobwebs and bamboo saplings
		 * never block motion however solid their shape.
		 */
		public boolean blocksMotion() {return isSolid();}

		/** Whether the collision shape covers the whole face on the given side. */
		public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
			// This stub tests each box alone, so a face covered only by several boxes together is
			// not sturdy, unlike Minecraft, which tests the union of the support shape on that
			// face.
			for (AABB b : getCollisionShape(level, pos).toAabbs()) {
				boolean xs = b.minX <= 1.0E-7 && b.maxX >= 1 - 1.0E-7, ys = b.minY <= 1.0E-7 && b.maxY >= 1 - 1.0E-7, zs = b.minZ <= 1.0E-7 && b.maxZ >= 1 - 1.0E-7;
				boolean covers = switch (direction) {
					case UP -> b.maxY >= 1 - 1.0E-7 && xs && zs;
					case DOWN -> b.minY <= 1.0E-7 && xs && zs;
					case NORTH -> b.minZ <= 1.0E-7 && xs && ys;
					case SOUTH -> b.maxZ >= 1 - 1.0E-7 && xs && ys;
					case WEST -> b.minX <= 1.0E-7 && ys && zs;
					case EAST -> b.maxX >= 1 - 1.0E-7 && ys && zs;
				};
				if (covers) return true;
			}
			return false;
		}

		/** 15 for an opaque full cube, 1 for blocks holding fluid, 0 for the rest (no light engine runs here). */
		public int getLightBlock(BlockGetter level, BlockPos pos) {
			if (canOcclude() && isFullCube(getCollisionShape(level, pos))) return 15;
			return getFluidState().isEmpty() ? 0 : 1;
		}

		private static boolean isFullCube(VoxelShape shape) {
			for (AABB b : shape.toAabbs())
				if (b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1) return true;
			return false;
		}

		public void tick(ServerLevel level, BlockPos pos, RandomSource random) {owner.tick(asState(), level, pos, random);}
		public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {owner.onPlace(asState(), level, pos, oldState, movedByPiston);}
		public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {owner.neighborChanged(asState(), level, pos, neighborBlock, neighborPos, movedByPiston);}
		public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {owner.onRemove(asState(), level, pos, newState, movedByPiston);}
		public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {owner.onProjectileHit(level, state, hit, projectile);}
		public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {return owner.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);}
	}
}
