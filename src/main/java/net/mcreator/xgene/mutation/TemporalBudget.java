/*
 * Turns a per-tick fraction into whole allowed ticks and carries the leftover between consecutive
 * ticks.
 */
package net.mcreator.xgene.mutation;

/** Carries fractional temporal effects across server ticks as whole ticks. */
public final class TemporalBudget {
	private long last = Long.MIN_VALUE;
	private double remainder;
	private boolean allowed;

	public boolean advance(long currentTick, double fraction) {
		// Repeat calls within the same tick return that tick's result without adding to the
		// remainder again.
		if (currentTick == last) return allowed;
		// A skipped tick discards the carried remainder.
		remainder = last == currentTick - 1 ? remainder : 0;
		last = currentTick;
		remainder += Math.max(0.01, Math.min(1, fraction));
		// The tolerance lets ten additions of 0.1, which sum slightly below 1 in floating point,
		// still allow a tick; with 0.4 the ticks give 0.4, 0.8, then 1.2 (allowed, 0.2 kept).
		allowed = remainder >= 0.999999999;
		if (allowed) remainder = Math.max(0, remainder - 1);
		return allowed;
	}
}
