/*
 * Keeps a player's character progression reflected in live server state. Saved stat ranks become
 * transient attribute modifiers, which are recalculated on login, on respawn and every 20 ticks,
 * and the results are pushed to the client through CharacterNetwork. Event handlers copy the saved
 * character compound across player cloning, clear per-session flags on logout, grant one-time XP
 * for "adventure/" advancements and drive stamina, energy and aura ticking. Handlers call apply
 * before sync, so the synced health, attributes and energy maximum are already recalculated.
 * snapshot merges the saved tag with these derived values into one tag.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Event orchestration for the global character progression layer. */
@EventBusSubscriber(modid = "xgene")
public final class CharacterProgression {
    private CharacterProgression() {
    }

    /**
     * Every stat uses one fixed id, "xgene:character/<path>", so repeated calls replace that slot
     * instead of stacking modifiers. An unchanged amount returns early. Otherwise the old modifier
     * is removed, and a new one is added only when the amount is nonzero and finite, so zero, NaN
     * or infinite amounts just leave the slot empty.
     */
    static void modifier(ServerPlayer player, Holder<Attribute> attribute, String path, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        // A player without this attribute is skipped silently.
        if (instance == null) return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("xgene", "character/" + path);
        AttributeModifier existing = instance.getModifier(id);
        // Avoid re-adding the modifier when its amount is unchanged.
        if (existing != null && existing.amount() == amount) return;
        if (existing != null) instance.removeModifier(id);
        // Transient modifiers are not saved with the player, which is why apply runs again on
        // login and respawn.
        if (amount != 0.0 && Double.isFinite(amount)) instance.addTransientModifier(new AttributeModifier(id, amount, operation));
    }

    /** Recalculates stat-based attribute modifiers, then clamps energy and health to their new maximums. */
    public static void apply(ServerPlayer player) {
        CharacterData data = CharacterData.of(player);
        // Example: health rank 3 with healthPerLevel 2 adds 6 to max health.
        modifier(player, Attributes.MAX_HEALTH, "health", data.rank(CharacterData.Stat.HEALTH) * CharacterConfig.d("attributeBonuses.healthPerLevel"), AttributeModifier.Operation.ADD_VALUE);
        // ADD_MULTIPLIED_BASE expects a fraction, hence the division by 100. Rank 5 at 2 percent
        // per level gives 0.1, so speed becomes base times 1.1.
        modifier(player, Attributes.MOVEMENT_SPEED, "speed", data.rank(CharacterData.Stat.SPEED) * CharacterConfig.d("attributeBonuses.speedPercentagePerLevel") / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(player, Attributes.ATTACK_DAMAGE, "strength", data.rank(CharacterData.Stat.STRENGTH) * CharacterConfig.d("attributeBonuses.strengthDamagePerLevel"), AttributeModifier.Operation.ADD_VALUE);
        // Toughness feeds both armor and armor toughness, each with its own per-level setting.
        modifier(player, Attributes.ARMOR, "armor", data.rank(CharacterData.Stat.TOUGHNESS) * CharacterConfig.d("attributeBonuses.toughnessArmorPerLevel"), AttributeModifier.Operation.ADD_VALUE);
        modifier(player, Attributes.ARMOR_TOUGHNESS, "armor_toughness", data.rank(CharacterData.Stat.TOUGHNESS) * CharacterConfig.d("attributeBonuses.toughnessArmorToughnessPerLevel"), AttributeModifier.Operation.ADD_VALUE);
        MutationData mutation = MutationData.of(player);
        // energyMax has to be written first, because re-assigning energy on the next line is what
        // brings stored energy within the new maximum.
        mutation.tag.putInt("energyMax", data.maxEnergy());
        mutation.energy(mutation.energy());
        // A lower rank can shrink max health below current health, so health is trimmed to the new
        // maximum here.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    /** Applies energy regeneration exactly once to one data instance. */
    public static void regenerateEnergy(ServerPlayer player, MutationData mutation, boolean flatBase) {
        // Fractional regeneration carries over in the character tag's energyRemainder, so rates
        // below 1 still add up. Example: a rate of 0.4 adds 0, then 0, then 1 with 0.2 left over.
        // flatBase replaces the configured base rate with 1.0.
        CharacterData character = CharacterData.of(player);
        double rate = (flatBase ? 1.0 : CharacterConfig.d("energy.baseRegenerationPerSecond")) + character.rank(CharacterData.Stat.ENERGY) * CharacterConfig.d("attributeBonuses.energyRegenerationPerLevel");
        double total = character.tag.getDouble("energyRemainder") + rate;
        // whole is capped at one billion before the int cast, and CharacterRules.add keeps the
        // final energy between 0 and Integer.MAX_VALUE.
        int whole = (int) Math.min(1_000_000_000.0, total);
        character.tag.putDouble("energyRemainder", total - whole);
        mutation.energy(CharacterRules.add(mutation.energy(), whole));
    }

    public static void award(ServerPlayer player, long experience) {
        CharacterData.of(player).gain(experience);
        // Syncs right after gaining XP so the client sees any level change at once.
        CharacterNetwork.sync(player, 0);
    }

    /**
     * Copies the xgene:character compound from the old player's PlayerPersisted tag into the new
     * player's. Type 10 is the NBT compound type, so only a compound is carried over. copy() keeps
     * the two players from sharing one tag.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData().getCompound("PlayerPersisted");
        if (old.contains("xgene:character", Tag.TAG_COMPOUND))
            MutationData.child(event.getEntity().getPersistentData(), "PlayerPersisted").put("xgene:character", old.getCompound("xgene:character").copy());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Flight is restored before apply and the sync, so the first packet already reflects it.
        EnergyPowers.restoreFlight(player);
        apply(player);
        CharacterNetwork.sync(player, 0);
        CharacterNetwork.aura(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A respawn also refills stamina to the recalculated maximum.
        apply(player); CharacterData.of(player).stamina(CharacterData.of(player).maxStamina());
        CharacterNetwork.sync(player, 0);
    }

    /** Clears transient study and speed-focus state; progression and mutations remain saved. */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only these session flags are dropped; the rest of the character tag persists.
        CharacterData.of(player).tag.remove("studyUntil");
        CharacterData.of(player).tag.putBoolean("speedFocus", false);
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        // When one player starts tracking another, the target's aura is sent to the observer so
        // that late arrivals see it.
        if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof ServerPlayer target) CharacterNetwork.auraTo(observer, target);
    }

    @SubscribeEvent
    public static void advancement(AdvancementEvent.AdvancementEarnEvent event) {
        // Only advancements whose path starts with "adventure/" grant exploration XP.
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getAdvancement().id().getPath().startsWith("adventure/")) return;
        CharacterData data = CharacterData.of(player); String key = "adv_" + event.getAdvancement().id();
        // The per-advancement flag "adv_<id>" ensures the XP is granted once per advancement. The
        // config value is truncated to a long.
        if (!data.tag.getBoolean(key)) { data.tag.putBoolean(key, true); award(player, (long) CharacterConfig.d("progression.explorationXp")); }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tick(PlayerTickEvent.Post event) {
        // Runs at HIGH priority after each player tick. Dead players are skipped entirely.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;
        long now = MutationManager.now(player); CharacterData data = CharacterData.of(player);
        // Once every 20 ticks the modifiers are reapplied, stamina gains its per-second amount
        // unless staminaAt lies in the future, attack speed is refreshed and state is synced.
        if (now % 20L == 0L) {
            apply(player);
            if (now >= data.tag.getLong("staminaAt")) data.stamina(data.stamina() + CharacterConfig.d("stamina.baseRegenerationPerSecond"));
            CombatTraining.attackSpeed(player); CharacterNetwork.sync(player, 0);
        }
        // Checked every tick, so speed focus is switched off as soon as the active speed is no
        // longer advanced.
        if (!SpeedControl.advanced(TieredPowers.activeSpeed(player))) data.tag.putBoolean("speedFocus", false);
        // Step assist and energy powers update every tick, while the aura is rebroadcast every 10
        // ticks.
        SpeedControl.updateStepAssist(player); EnergyPowers.tick(player, now); if (now % 10L == 0L) CharacterNetwork.aura(player);
    }

    /**
     * Returns a copy, so adding derived fields never changes the saved tag. rank_ holds the saved
     * rank, not the capped one. Health and attribute values are live and include the modifiers
     * from apply.
     */
    public static CompoundTag snapshot(ServerPlayer player) {
        CharacterData data = CharacterData.of(player); CompoundTag tag = data.tag.copy();
        tag.putInt("level", data.level()); tag.putLong("requiredXp", data.required()); tag.putInt("globalCap", CharacterConfig.i("progression.maxGlobalLevel"));
        tag.putDouble("stamina", data.stamina()); tag.putDouble("maxStamina", data.maxStamina()); tag.putInt("maxEnergy", data.maxEnergy()); tag.putInt("energy", MutationData.of(player).energy());
        for (CharacterData.Stat stat : CharacterData.Stat.values()) { tag.putInt("rank_" + stat.id(), data.saved(stat)); tag.putInt("cap_" + stat.id(), stat.cap()); }
        for (CharacterData.Discipline skill : CharacterData.Discipline.values()) { tag.putInt("skill_" + skill.id(), data.skill(skill)); tag.putInt("skillcap_" + skill.id(), skill.cap()); }
        tag.putDouble("health", player.getHealth()); tag.putDouble("maxHealth", player.getMaxHealth());
        tag.putDouble("speed", player.getAttributeValue(Attributes.MOVEMENT_SPEED)); tag.putDouble("strength", player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        tag.putDouble("armor", player.getAttributeValue(Attributes.ARMOR)); tag.putDouble("toughness", player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        tag.putBoolean("absorbing", MutationRuntime.of(player).held == Ability.ABSORB_ENERGY); tag.putDouble("absorbedEnergy", EnergyPowers.stored(player)); tag.putDouble("absorptionMax", EnergyPowers.capacity(player));
        return tag;
    }
}
