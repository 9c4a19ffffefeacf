/*
 * Wraps a player's persistent compound tag found under PlayerPersisted and xgene:character, and
 * exposes level, XP, stat points, stat ranks, combat skills and stamina as clamped reads and
 * writes. Reads raise missing or negative entries to sane minimums, and effective values are also
 * limited by caps read from CharacterConfig on each call, so changing a cap takes effect without
 * rewriting the tag. gain turns XP into levels and points, and invest spends one point on one
 * stat; both write straight into the tag, so every wrapper over the same tag sees the change.
 */
package net.mcreator.xgene.mutation;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class CharacterData {

    /**
     * Package-private so CharacterNetwork can store its own keys, such as inputAt and studyUntil,
     * in the same tag.
     */
    final CompoundTag tag;

    CharacterData(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Each call builds a new wrapper around the tag returned by MutationData.child, so there is no
     * cached state between calls.
     */
    public static CharacterData of(ServerPlayer player) {
        CompoundTag root = MutationData.child(player.getPersistentData(), "PlayerPersisted");
        return new CharacterData(MutationData.child(root, "xgene:character"));
    }

    /**
     * An absent key reads as 0, so a new player starts at level 1.
     */
    public int savedLevel() {
        return Math.max(1, tag.getInt("level"));
    }

    /**
     * Caps the saved level at the configured maximum without changing the tag: a saved level of
     * 600 with a cap of 500 reads as 500.
     */
    public int level() {
        return Math.min(savedLevel(), CharacterConfig.i("progression.maxGlobalLevel"));
    }

    public int points() {
        return Math.max(0, tag.getInt("points"));
    }

    public long xp() {
        return Math.max(0L, tag.getLong("xp"));
    }

    public int saved(Stat stat) {
        return Math.max(0, tag.getInt("rank_" + stat.id()));
    }

    /**
     * Passes the raw saved rank and the current cap to CharacterRules.effective, which decides the
     * rank that applies.
     */
    public int rank(Stat stat) {
        return CharacterRules.effective(saved(stat), stat.cap());
    }

    public int skill(Discipline discipline) {
        return Math.min(savedSkill(discipline), discipline.cap());
    }

    public int savedSkill(Discipline discipline) {
        return Math.max(1, tag.getInt("skill_" + discipline.id()));
    }

    /**
     * Clamps the value into 1..cap before storing it, so the saved skill never exceeds the current
     * cap.
     */
    public void skill(Discipline discipline, int value) {
        tag.putInt("skill_" + discipline.id(), Math.max(1, Math.min(discipline.cap(), value)));
    }

    /**
     * The refusal check uses the saved rank, not the effective one. The rank is written before the
     * point is deducted.
     */
    public boolean invest(Stat stat) {
        if (points() == 0 || saved(stat) >= stat.cap()) {
            return false;
        }
        tag.putInt("rank_" + stat.id(), saved(stat) + 1);
        tag.putInt("points", points() - 1);
        return true;
    }

    /**
     * The result is base plus rank times the per-level bonus, capped at 1E9. With the defaults and
     * a stamina rank of 10, this is 100 + 10 * 5 = 150.
     */
    public double maxStamina() {
        return Math.min(1E9D, CharacterConfig.d("stamina.baseMaxStamina")
                + rank(Stat.STAMINA) * CharacterConfig.d("attributeBonuses.staminaPerLevel"));
    }

    /**
     * A missing stamina key means full stamina. The stored value is clamped to 0..max, so lowering
     * the maximum trims the current stamina.
     */
    public double stamina() {
        return Math.max(0D, Math.min(maxStamina(), tag.contains("stamina")
                ? tag.getDouble("stamina") : maxStamina()));
    }

    public void stamina(double value) {
        tag.putDouble("stamina", Math.max(0D, Math.min(maxStamina(), value)));
    }

    /**
     * Capping at 1E9 before the cast keeps the value inside int range.
     */
    public int maxEnergy() {
        return (int) Math.min(1E9D, CharacterConfig.d("energy.baseMaxEnergy")
                + rank(Stat.ENERGY) * CharacterConfig.d("attributeBonuses.energyPerLevel"));
    }

    /**
     * The XP cost of the current effective level, using the same formula inputs as gain.
     */
    public long required() {
        return CharacterRules.xpRequired(level(), CharacterConfig.d("progression.xpBase"),
                CharacterConfig.d("progression.xpLinear"), CharacterConfig.d("progression.xpQuadratic"));
    }

    /**
     * Starts from the saved level and pays each level's cost from the pooled XP until the pool
     * runs short or the cap is reached. For example, with 250 XP and costs of 100 then 120, the
     * player gains two levels and keeps 30. XP left over at the cap stays stored.
     */
    public void gain(long experience) {
        if (experience <= 0L || savedLevel() >= CharacterConfig.i("progression.maxGlobalLevel")) {
            return;
        }
        // Both the stored and the gained amount are capped so the sum cannot overflow.
        long remaining = Math.min((1L << 62) - 1,
                Math.min((1L << 62) - 1, xp()) + Math.min(experience, 1_000_000_000_000L));
        int level = savedLevel();
        int points = points();
        while (level < CharacterConfig.i("progression.maxGlobalLevel")) {
            long cost = CharacterRules.xpRequired(level, CharacterConfig.d("progression.xpBase"),
                    CharacterConfig.d("progression.xpLinear"), CharacterConfig.d("progression.xpQuadratic"));
            if (remaining < cost) {
                break;
            }
            remaining -= cost;
            level++;
            points = CharacterRules.add(points, CharacterConfig.i("progression.statPointsPerLevel"));
        }
        tag.putInt("level", level);
        tag.putLong("xp", remaining);
        tag.putInt("points", points);
    }

    /**
     * id serves both as the tag key suffix and as the config path suffix, so renaming a constant
     * changes both the saved data key and the cap it reads.
     */
    public enum Stat {
        HEALTH, STRENGTH, SPEED, TOUGHNESS, STAMINA, ENERGY;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public int cap() {
            return CharacterConfig.i("attributeCaps." + id());
        }
    }

    /**
     * The tag key uses the lowercase constant name, such as hand_to_hand, while the cap is read
     * from the camel-case config name.
     */
    public enum Discipline {
        HAND_TO_HAND("handToHand"), SWORDSMANSHIP("swordsmanship"), ARCHERY("archery");

        final String config;

        Discipline(String config) {
            this.config = config;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public int cap() {
            return CharacterConfig.i("combatSkillCaps." + config);
        }
    }
}
