/*
 * Pure geometry for field visuals: point places markers on sphere meridians and helix on a
 * spinning spiral, while flow and pulse give looping phases in [0, 1) from a time value.
 */
package net.mcreator.xgene.mutation;

public final class MagneticFieldPaths {
	public record Point(double x, double y, double z) {
	}

	private MagneticFieldPaths() {
	}

	public static Point point(double radius, int index, int count, double t) {
		// t 0 maps to the top pole (y = radius) and t 1 to the bottom; a count below 1 is treated
		// as 1 to avoid dividing by zero.
		double polar = Math.max(0, Math.min(1, t)) * Math.PI;
		double azimuth = Math.PI * 2.0 * index / Math.max(1, count);
		double ringRadius = radius * Math.sin(polar);
		return new Point(Math.cos(azimuth) * ringRadius, Math.cos(polar) * radius, Math.sin(azimuth) * ringRadius);
	}

	public static double flow(double time, int offset) {
		// Repeats every 52 time units, and each offset step shifts the phase by 0.173.
		double phase = time / 52.0 + offset * .173;
		return phase - Math.floor(phase);
	}

	public static double pulse(double time, int offset, int index, int count) {
		double phase = time / 42.0 + offset * .037 + (double) index / Math.max(1, count);
		return phase - Math.floor(phase);
	}

	public static Point helix(double height, int index, int count, double t, double time) {
		double clampedT = Math.max(0, Math.min(1, t));
		double scale = Math.max(0.01, Math.min(4.0, height));
		double angle = clampedT * Math.PI * 5.5 + time * 0.065 + index * Math.PI * 2.0 / Math.max(1, count);
		// The ring is widest at mid-path: scale × 0.43 at t 0.5 and scale × 0.18 at either end,
		// while y falls from +0.82 scale to −0.82 scale.
		double ringRadius = scale * (0.18 + 0.25 * Math.sin(clampedT * Math.PI));
		return new Point(Math.cos(angle) * ringRadius, scale * 0.82 * (1.0 - 2.0 * clampedT), Math.sin(angle) * ringRadius);
	}
}
