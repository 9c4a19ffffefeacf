// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.BlockHitResult. Holds only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
	private final Direction direction;
	private final BlockPos blockPos;
	private final boolean miss;

	/**
	 * The inside argument is dropped and never stored, unlike the game's class, where isInside()
	 * returns it.
	 */
	public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {this(false, location, direction, blockPos);}
	private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos) {
		super(location);
		this.miss = miss; this.direction = direction; this.blockPos = blockPos;
	}

	public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {return new BlockHitResult(true, location, direction, pos);}

	public BlockPos getBlockPos() {return blockPos;}
	public Direction getDirection() {return direction;}
	@Override public HitResult.Type getType() {return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK;}
}
