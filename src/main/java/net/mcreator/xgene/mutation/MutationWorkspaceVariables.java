/*
 * Copies a server player's mutation state into the player's `XgeneModVariables` record, so that
 * record mirrors `MutationData`, `CharacterData`, `MutationRuntime` and the power helpers. `sync`
 * builds a copy of the current serialized variables and overwrites one key per value, and the
 * per-stat, per-discipline and per-mutation loops add one key each. Nested compounds and id sets
 * are stored as strings: compounds as `CompoundTag` text, sets as comma-joined ids or enum names.
 * The copy is written back and marked for sync only when it differs from the serialized form, so
 * calling `sync` every tick costs no writes while nothing changes.
 */
package net.mcreator.xgene.mutation;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

final class MutationWorkspaceVariables {
    private MutationWorkspaceVariables() {}

    /**
     * Reads the stored `xgene` flag, which `sync` fills from `MutationData.mutant()`.
     */
    static boolean existingGene(ServerPlayer player) {
        return XgeneModVariables.get(player).xgene;
    }

    /**
     * Pulls from several sources in one pass: `data.tag` for raw timers and flags, and
     * `CharacterData`, `EnergyPowers`, `TieredPowers` and `MutationRuntime` for live values.
     */
    static void sync(ServerPlayer player, MutationData data) {
        XgeneModVariables.PlayerVariables variables = XgeneModVariables.get(player);
        CompoundTag before = variables.serializeNBT();
        // The edits go into a copy so that `before` stays untouched for the equality check at the
        // end.
        CompoundTag next = before.copy();
        Mutation selected = Mutation.find(data.tag.getString("selected"));
        next.putBoolean("xgene", data.mutant());
        next.putBoolean("xgeneInitialized", data.tag.getBoolean("xgeneInitialized"));
        next.putDouble("xgeneEnergy", data.energy());
        CharacterData stats = CharacterData.of(player);
        next.putDouble("xgeneCharacterLevel", stats.level());
        next.putDouble("xgeneCharacterXp", stats.xp());
        next.putDouble("xgeneAttributePoints", stats.points());
        next.putDouble("xgeneStamina", stats.stamina());
        next.putDouble("xgeneMaxStamina", stats.maxStamina());
        next.putDouble("xgeneMaxEnergy", stats.maxEnergy());
        next.putDouble("xgeneAbsorbedEnergy", EnergyPowers.stored(player));
        next.putDouble("xgeneMaxAbsorbedEnergy", EnergyPowers.capacity(player));
        // Key names are built from ids, for example `xgene_<stat id>_rank`, so adding an enum
        // constant adds a key with no other change.
        for (CharacterData.Stat stat : CharacterData.Stat.values())
            next.putDouble("xgene_" + stat.id() + "_rank", stats.saved(stat));
        for (CharacterData.Discipline discipline : CharacterData.Discipline.values())
            next.putDouble("xgene_" + discipline.id() + "_level", stats.skill(discipline));
        next.putString("energycolour", data.energycolour());
        next.putDouble("xgeneLeftClaws", data.clawLayout(true));
        next.putDouble("xgeneRightClaws", data.clawLayout(false));
        next.putDouble("xgeneMagneticAmmo", data.magneticMass());
        next.putString("xgeneSelectedMutation", selected == null ? "" : selected.id);
        // When no mutation is selected, both the mutation and classification keys become empty
        // strings, and `classification` is never called.
        next.putString("xgeneSelectedClassification", selected == null ? "" : data.classification(selected).id);
        next.putString("xgeneMutationClassifications", data.tag.getCompound("classifications").toString());
        CompoundTag caps = new CompoundTag();
        // Only owned mutations get an entry, keyed by mutation id with its `maxLevel` as the
        // value.
        for (Mutation mutation : data.owned()) caps.putInt(mutation.id, data.maxLevel(mutation));
        next.putString("xgeneMutationMasteryCaps", caps.toString());
        next.putString("xgeneOwnedMutations", ids(data.owned().stream()));
        next.putString("xgeneSustainedMutations", ids(MutationRuntime.of(player).toggled.stream()));
        next.putBoolean("xgenePsychicMessages", data.psychicMessages());
        next.putString("xgenePsychicAbilities", MutationRuntime.of(player).psychicSustained.keySet().stream()
                .map(Enum::name).collect(Collectors.joining(",")));
        LivingEntity gripped = MutationRuntime.of(player).gripTarget;
        // A value of -1 means no grip target, because a live entity's `getId()` is used otherwise.
        next.putDouble("xgeneGripTarget", gripped == null ? -1 : gripped.getId());
        // Non-mutants always get the neutral values: strength 1.0 and resistance 0.0 (resistance
        // is set below).
        next.putDouble("xgeneStrengthMultiplier", data.mutant() ? data.strengthMultiplier() : 1.0);
        Mutation speed = TieredPowers.activeSpeed(player);
        // The speed multiplier is 1.0 unless `TieredPowers` reports an active speed mutation, and
        // then that mutation's multiplier is used.
        next.putDouble("xgeneSpeedMultiplier", speed == null ? 1.0 : data.speedMultiplier(speed));
        next.putDouble("xgeneResistanceLevel", data.mutant() ? data.resistanceLevel() : 0.0);
        next.putBoolean("xgeneSonicField", TieredPowers.fieldActive(player));
        next.putString("xgeneCooldownDeadlines", data.tag.getCompound("cooldowns").toString());
        next.putString("xgeneXpAwardDeadlines", data.tag.getCompound("xpReady").toString());
        next.putString("xgeneAbilityBindings", data.tag.getCompound("slots").toString());
        // Tick timestamps stored as longs are widened to double, because the variables record
        // holds them as doubles.
        next.putDouble("xgeneEnergyResumeTick", data.tag.getLong("regenAt"));
        next.putDouble("xgeneSelectionReadyTick", data.tag.getLong("selectionReady"));
        CompoundTag masteryRolls = data.tag.getCompound("masteryRolled");
        // Checks every mutation, owned or not, and keeps those whose id is flagged true in
        // `masteryRolled`, joined in enum order.
        next.putString("xgeneMasteryRolls", ids(Arrays.stream(Mutation.values()).filter(item -> masteryRolls.getBoolean(item.id))));
        // Exactly eight slots are written, with keys numbered 1 to 8; a slot with no binding or no
        // ability gets an empty string.
        for (int index = 0; index < AbilitySlots.COUNT; index++) {
            MutationLoadouts.Binding binding = MutationLoadouts.slot(data, index);
            Ability ability = binding == null ? null : binding.ability();
            next.putString("xgeneAbilitySlot" + (index + 1), ability == null ? "" : ability.name());
        }
        for (Mutation mutation : Mutation.values()) {
            next.putDouble("xgene_" + mutation.id + "_xp", data.xp(mutation));
            next.putDouble("xgene_" + mutation.id + "_level", data.level(mutation));
        }
        // Compares whole tags, so any single changed key triggers a full `deserializeNBT` plus
        // `markSyncDirty`; an unchanged state triggers neither.
        if (!next.equals(before)) {
            variables.deserializeNBT(next);
            variables.markSyncDirty();
        }
    }

    /**
     * Joins mutation ids with commas and no spaces; an empty stream gives an empty string.
     */
    private static String ids(Stream<Mutation> mutations) {
        return mutations.map(mutation -> mutation.id).collect(Collectors.joining(","));
    }
}
