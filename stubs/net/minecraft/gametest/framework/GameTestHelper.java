// Stand-in for Minecraft 1.21.1: net.minecraft.gametest.framework.GameTestHelper. Holds only the members this mod calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** A game test's view of its level: positions relative to the test's origin, assertions, and tasks run after a delay. */
public class GameTestHelper {
	private final ServerLevel level;
	private final BlockPos origin;
	private final List<Delayed> delayed = new ArrayList<>();

	/** Stand-in constructor (the real one takes a GameTestInfo): a test placed at origin in the level. */
	public GameTestHelper(ServerLevel level, BlockPos origin) {this.level = level; this.origin = origin.immutable();}

	public ServerLevel getLevel() {return level;}
	public Vec3 absoluteVec(Vec3 relative) {return Vec3.atLowerCornerOf(origin).add(relative);}

	public void assertTrue(boolean condition, String message) {if (!condition) throw new GameTestAssertException(message);}
	public void succeed() {}
	public void runAfterDelay(long ticks, Runnable task) {delayed.add(new Delayed(level.getGameTime() + ticks, task));}

	private record Delayed(long at, Runnable task) {}
}
