/*
 * Controls slow-time focus for Super Speed and Sonic Speed: a per-player flag in character data
 * that caps movement speed and slows nearby entities. activated and toggleFocus write the flag and
 * sync clients; focused reads it back and also requires the config switch and an advanced active
 * speed. serverTick is asked once per entity tick: it finds any focused player within range and
 * hands the time scale to allowTick, which rations ticks through a TemporalBudget held per entity
 * in CLOCKS.
 */
package net.mcreator.xgene.mutation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * The full-speed / slow-time focus toggle of the two advanced speed powers. While focused, player movement is
 * capped and nearby mobs and projectiles tick at a reduced time scale.
 */
public final class SpeedControl {
    /**
     * Weak keys let budgets of unloaded or discarded entities be collected without explicit
     * removal.
     */
    private static final Map<Entity, TemporalBudget> CLOCKS = new WeakHashMap<>();

    private SpeedControl() {}

    public static boolean advanced(Mutation mutation) {
        return mutation == Mutation.SUPER_SPEED || mutation == Mutation.SONIC_SPEED;
    }

    public static boolean focused(ServerPlayer player) {
        return CharacterConfig.b("superSpeed.enableSpeedFocus")
                && advanced(TieredPowers.activeSpeed(player))
                && CharacterData.of(player).tag.getBoolean("speedFocus");
    }

    /** Sets focus on activation when automatic focus is enabled, refreshes step assist and syncs clients. */
    public static void activated(ServerPlayer player, boolean on) {
        boolean automatic = CharacterConfig.b("superSpeed.enableSpeedFocus")
                && CharacterConfig.b("superSpeed.automaticFocus");
        // Deactivation, or activation without automatic focus, always clears the flag.
        CharacterData.of(player).tag.putBoolean("speedFocus", on && automatic);
        updateStepAssist(player);
        CharacterNetwork.sync(player, 0);
        CharacterNetwork.aura(player);
    }

    public static void toggleFocus(ServerPlayer player) {
        if (!CharacterConfig.b("superSpeed.enableSpeedFocus") || !advanced(TieredPowers.activeSpeed(player))) return;
        CompoundTag tag = CharacterData.of(player).tag;
        tag.putBoolean("speedFocus", !tag.getBoolean("speedFocus"));
        // focused() is read after the flip, so the hint describes the new state.
        MutationManager.hint(player, focused(player)
                ? "Slow-time focus active \u00b7 Speed Focus key: full speed"
                : "Full speed active \u00b7 Speed Focus key: slow-time focus");
        CharacterNetwork.sync(player, 0);
        CharacterNetwork.aura(player);
    }

    /** Movement multiplier after focus has been applied. */
    static double movementMultiplier(ServerPlayer player, double active) {
        if (!focused(player)) return active;
        double focus = CharacterConfig.d("superSpeed.speedFocusMultiplier");
        double maximum = CharacterConfig.d("superSpeed.focusMaxMovementMultiplier");
        // The scaled value is capped at the configured maximum and never drops below 1.0. For
        // example, with a focus factor of 0.1 and a maximum of 4, an active multiplier of 25
        // becomes 2.5.
        return Math.max(1.0, Math.min(maximum, active * focus));
    }

    /** Extra step height from the speed power's level, capped by config. Sneaking cancels it. */
    public static void updateStepAssist(ServerPlayer player) {
        double step = 0.0;
        if (advanced(TieredPowers.activeSpeed(player)) && CharacterConfig.b("superSpeed.enableStepAssist") && !player.isShiftKeyDown()) {
            // The power level is clamped to 1..5 so it always names one of the five
            // stepHeightLevel keys.
            int level = Math.max(1, Math.min(5, MutationData.of(player).level(TieredPowers.activeSpeed(player))));
            double maximum = CharacterConfig.d("superSpeed.maxStepHeight");
            double configured = CharacterConfig.d("superSpeed.stepHeightLevel" + level);
            // 0.6 is subtracted because the modifier adds to the player's base step height. A
            // configured height of 2.6 under a cap of 3 therefore adds 2.0, and any height at or
            // below 0.6 adds nothing.
            step = Math.max(0.0, Math.min(maximum, configured) - 0.6);
        }
        // The modifier is written even when step is 0, which is how sneaking or deactivation
        // removes the assist.
        CharacterProgression.modifier(player, Attributes.STEP_HEIGHT, "step", step, AttributeModifier.Operation.ADD_VALUE);
    }

    /** Only living mobs and projectiles that neither ride nor carry anything are slowed. */
    public static boolean eligible(Entity entity) {
        return (entity instanceof Mob || entity instanceof Projectile) && entity.isAlive()
                && !entity.isPassenger() && !entity.isVehicle();
    }

    /** Decides whether an entity ticks at the given time scale. Full time drops the entity's budget. */
    public static boolean allowTick(Entity entity, double scale, Map<Entity, TemporalBudget> clocks) {
        // Dropping the budget here means an entity that leaves focus restarts its budget fresh the
        // next time it is slowed.
        if (scale >= 1.0 || !eligible(entity)) {
            clocks.remove(entity);
            return true;
        }
        TemporalBudget budget = clocks.computeIfAbsent(entity, ignored -> new TemporalBudget());
        boolean advance = budget.advance(entity.level().getGameTime(), scale);
        // On a skipped tick the old position is set to the current one, so interpolation shows the
        // entity standing still instead of replaying its last motion.
        if (!advance) entity.setOldPosAndRot();
        return advance;
    }

    public static boolean serverTick(Entity entity) {
        if (!eligible(entity)) return true;
        // The radius is compared squared, so a radius of 16 accepts distanceToSqr values up to
        // 256.
        double radius = CharacterConfig.d("superSpeed.focusRadius");
        double scale = 1.0;
        for (Player candidate : entity.level().players()) {
            if (candidate instanceof ServerPlayer watcher && focused(watcher)
                    && watcher.distanceToSqr(entity) <= radius * radius) {
                // The first focused player in range is enough, because every focused player
                // applies the same configured scale.
                scale = CharacterConfig.d("superSpeed.focusTimeScale");
                break;
            }
        }
        return allowTick(entity, scale, CLOCKS);
    }
}
