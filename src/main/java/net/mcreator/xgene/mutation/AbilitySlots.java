/*
 * Defines the fixed set of eight hotkey slots, their key letters, the toggle sentinel and the
 * order in which keys are filled by default.
 */
package net.mcreator.xgene.mutation;

/** Persistent hotkey slots. TOGGLE is a sentinel index past the last slot for the main-power toggle. */
public final class AbilitySlots {
	public static final int COUNT = 8;
	public static final int TOGGLE = 8;
	public static final int G = 4, V = 3, B = 5;
	public static final String[] KEYS = {"Z", "X", "C", "V", "G", "B", "N", "M"};
	/// Default fill order: G, V, B, Z, X, C, N, M.
	private static final int[] DEFAULT_ORDER = {G, V, B, 0, 1, 2, 6, 7};

	private AbilitySlots() {}

	public static boolean valid(int slot) {
		return slot >= 0 && slot < COUNT;
	}

	/**
	 * Returns where a slot sits in the default order, or -1 if it is not in it. For example,
	 * defaultIndex(4) is 0 and defaultIndex(7) is 7.
	 */
	static int defaultIndex(int hotkey) {
		for (int i = 0; i < COUNT; i++) if (DEFAULT_ORDER[i] == hotkey) return i;
		return -1;
	}

	/**
	 * Takes a position from 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
	 */
	static int orderedSlot(int index) {
		return DEFAULT_ORDER[index];
	}
}
