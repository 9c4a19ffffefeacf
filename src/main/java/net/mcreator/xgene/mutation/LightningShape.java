/*
 * Builds a repeatable zig-zag bolt from an origin to origin plus offset as a list of segments, the
 * main path first in order with short side branches mixed in. All randomness comes from one
 * RandomSource seeded with the given seed, so the same inputs give the same list as long as the
 * order of random draws stays the same. Each segment carries the index of one of five rods, whose
 * axes, from rodAxis, push the path sideways.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Deterministic three-dimensional geometry for lightning: the same seed always yields the same
 * primary path and sparse branches.
 */
public final class LightningShape {
	/**
	 * rod is an index from 0 to 4 as accepted by rodAxis; width is 0.32 for main-path segments and
	 * 0.16 for branches.
	 */
	public record Segment(int rod, Vec3 start, Vec3 end, float width) {
	}

	private LightningShape() {
	}

	// Axes of the five lightning rods: four tilted by PI/8 from vertical, one straight up.
	public static Vec3 rodAxis(int rod) {
		// Every axis is a unit vector: the tilted ones have about 0.383 on one horizontal axis and
		// about 0.924 on y.
		double tilt = Math.sin(Math.PI / 8);
		double vertical = Math.cos(Math.PI / 8);
		return switch (rod) {
			case 0 -> new Vec3(-tilt, vertical, 0);
			case 1 -> new Vec3(tilt, vertical, 0);
			case 2 -> new Vec3(0, vertical, tilt);
			case 3 -> new Vec3(0, vertical, -tilt);
			case 4 -> new Vec3(0, 1, 0);
			default -> throw new IllegalArgumentException("Unknown lightning rod " + rod);
		};
	}

	public static List<Segment> create(Vec3 origin, Vec3 offset, long seed) {
		// An offset that is nearly zero or not finite yields an empty list instead of a NaN
		// direction.
		if (offset.lengthSqr() < 0.0001 || !Double.isFinite(offset.lengthSqr())) return List.of();

		Vec3 direction = offset.normalize();
		// Crossing with the x axis when the bolt is nearly vertical avoids a near-zero cross
		// product with the y axis; horizontal and vertical end up as unit vectors perpendicular to
		// the bolt.
		Vec3 horizontal = direction.cross(Math.abs(direction.y) > 0.9
				? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
		Vec3 vertical = direction.cross(horizontal);
		// About one segment per 0.65 blocks, held to 2..32: a length of 5 gives ceil(7.69) = 8
		// segments, 0.5 gives 2, and 30 gives 32.
		int segments = Math.min(32, Math.max(2, (int) Math.ceil(offset.length() / 0.65)));
		RandomSource random = RandomSource.create(seed);
		List<Segment> bolt = new ArrayList<>();
		Vec3 previous = origin;
		int previousRod = random.nextInt(5);

		for (int index = 1; index <= segments; index++) {
			// Adding 1 to 4 modulo 5 never picks the previous rod again; for example, previous rod
			// 4 with a draw of 0 gives rod 0.
			int rod = (previousRod + 1 + random.nextInt(4)) % 5;
			Vec3 axis = rodAxis(rod);
			double progress = index / (double) segments;
			// Sideways displacement fades to zero at both ends of the bolt.
			double sway = Math.sin(progress * Math.PI);
			// The last point is set to exactly origin plus offset so that the bolt ends on the
			// target; interior points get up to ±0.23 from the rod axis plus ±0.12 of jitter,
			// scaled by sway.
			Vec3 point = index == segments ? origin.add(offset)
					: origin.add(offset.scale(progress))
					.add(horizontal.scale((axis.x * 0.6 + (random.nextDouble() - 0.5) * 0.24) * sway))
					.add(vertical.scale((axis.z * 0.6 + (random.nextDouble() - 0.5) * 0.24) * sway));
			bolt.add(new Segment(rod, previous, point, 0.32F));
			// Only interior points can branch, each with a 25% chance, and branch draws happen
			// only when one is taken, so they shift every later draw in the sequence.
			if (index > 1 && index < segments && random.nextFloat() < 0.25F) {
				double side = random.nextBoolean() ? 1 : -1;
				Vec3 branchEnd = point.add(direction.scale(0.3 + random.nextDouble() * 0.35))
						.add(horizontal.scale(side * (0.25 + random.nextDouble() * 0.4)))
						.add(vertical.scale((random.nextDouble() - 0.5) * 0.5));
				// Branches start from the main path's current point.
				bolt.add(new Segment(random.nextInt(5), point, branchEnd, 0.16F));
			}
			previous = point;
			previousRod = rod;
		}
		return bolt;
	}
}
