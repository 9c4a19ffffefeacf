/*
 * Stateless arithmetic for progression. Each helper clamps its inputs or results, so stray config
 * or saved values cannot produce negative or overflowing numbers.
 */
package net.mcreator.xgene.mutation;

/** Pure numeric rules used by character progression. */
public final class CharacterRules {
    private CharacterRules() {
    }

    /**
     * Levels below 1 count as 1, and the result stays between 1 and 1e12. Example: base 100,
     * linear 50 and quadratic 10 at level 3 give 100+150+90 = 340.
     */
    public static long xpRequired(int currentLevel, double base, double linear, double quadratic) {
        double level = Math.max(1, currentLevel);
        return (long) Math.min(1_000_000_000_000.0, Math.max(1.0, base + linear * level + quadratic * level * level));
    }

    public static int effective(int saved, int cap) {
        return Math.max(0, Math.min(saved, cap));
    }

    /**
     * Adds in long, so an overflow clamps to Integer.MAX_VALUE and a negative sum becomes 0.
     */
    public static int add(int energy, int delta) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (long) energy + delta));
    }

    public static double dodge(int attackerSkill, int defenderSkill, double speed, double mutation, double base, double shared, double difference, double low, double high) {
        double value = base + shared * Math.min(attackerSkill, defenderSkill) + difference * (defenderSkill - attackerSkill) + speed + mutation;
        // The result is bounded to [min(low, high), high], even if low and high are swapped.
        return Math.max(Math.min(low, high), Math.min(high, value));
    }

    /**
     * Percentage is clamped to at most 0.99, and the result is the smaller of that share and the
     * flat cap. Example: incoming 10, percentage 0.5 and flat 3 give 3.
     */
    public static double prevent(double incoming, double percentage, double flat) {
        double percent = Math.max(0.0, Math.min(0.99, percentage));
        return Math.max(0.0, Math.min(incoming * percent, Math.max(0.0, flat)));
    }

    public static int extendedThreshold(int level, int base, int first) {
        int extra = Math.max(0, level - base);
        // Example: two levels past base with first 1000 give 1000+1000+500 = 2500.
        return (int) Math.min(Integer.MAX_VALUE, first + 500L * extra + 125L * extra * extra);
    }

    public static double mutationGrowth(int current, int initial, double perLevel) {
        return 1.0 + Math.max(0, current - Math.max(1, initial)) * Math.max(0.0, perLevel);
    }
}
