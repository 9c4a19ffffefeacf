/*
 * Holds the default tuning for each elemental ability, turns it into config entries and reads the
 * live values back through the same keys. The static table fills PROFILES. define registers
 * range-checked entries for every ability field, plus shared elemental settings, into the caller's
 * map, and the readers rebuild a key to look its value up. Apart from the owning gene, profiles
 * only supply defaults: cooldown, damage, radius and the rest are read from config at runtime, so
 * editing the table changes only what a new config starts with.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ElementalSettings {
	/**
	 * Fields in table order: owning gene, cooldown in seconds, damage, radius, range, duration in
	 * seconds, upkeep.
	 */
	public record Profile(Mutation gene, int cooldown, double damage, double radius, double range, double seconds, double upkeep) {}

	/**
	 * An EnumMap iterates in Ability declaration order, which fixes the order in which config
	 * entries are defined.
	 */
	private static final EnumMap<Ability, Profile> PROFILES = new EnumMap<>(Ability.class);

	static {
		// Arguments after the ability follow Profile: cooldown, damage, radius, range, seconds,
		// upkeep. So ICE_WALL below has a radius of 2.5 and lasts 8 seconds.
		add(Mutation.ELECTROKINESIS, Ability.ELECTRIC, 2, 4, .2, 18, 1, 0);
		add(Mutation.ELECTROKINESIS, Ability.ARC_LASH, 7, 5, .3, 9, .5, 0);
		add(Mutation.ELECTROKINESIS, Ability.THUNDER_STEP, 12, 0, 1, 10, .6, 0);
		add(Mutation.ELECTROKINESIS, Ability.CHAIN, 16, 6, 6, 18, .6, 0);
		add(Mutation.ELECTROKINESIS, Ability.STATIC_FIELD, 24, 2, 5, 18, 6, 0);
		add(Mutation.ELECTROKINESIS, Ability.LIGHTNING_SPEAR, 14, 8, .3, 26, 1, 0);
		add(Mutation.ELECTROKINESIS, Ability.ELECTRO_BARRIER, 22, 0, 1.6, 0, 6, 4);
		add(Mutation.ELECTROKINESIS, Ability.THUNDERSTRIKE, 35, 12, 3, 24, 1.5, 0);
		add(Mutation.ELECTROKINESIS, Ability.LIVING_CURRENT_TOGGLE, 25, 2, .8, 0, 0, 5);
		add(Mutation.ELECTROKINESIS, Ability.STATIC_SENSE, 0, 0, 12, 12, 0, 0);
		add(Mutation.ELECTROKINESIS, Ability.DISCHARGE, 30, 8, 6, 0, 1, 0);
		add(Mutation.PYROKINESIS, Ability.FIREBOLT, 2, 4, .3, 18, 1, 0);
		add(Mutation.PYROKINESIS, Ability.BURNING_TOUCH, 5, 2, .5, 3, .6, 0);
		add(Mutation.PYROKINESIS, Ability.FLAMETHROWER, 0, 2, 2, 8, .6, 6);
		add(Mutation.PYROKINESIS, Ability.FLAME_WAVE, 8, 5, 6, 6, .7, 0);
		add(Mutation.PYROKINESIS, Ability.RING_OF_FIRE, 15, 5, 5, 0, 1, 0);
		add(Mutation.PYROKINESIS, Ability.FIRE_CURTAIN, 20, 2, 2.5, 12, 6, 0);
		add(Mutation.PYROKINESIS, Ability.FLAME_PILLAR, 18, 8, 2, 18, 1.5, 0);
		add(Mutation.PYROKINESIS, Ability.PHOENIX_RUSH, 15, 7, 1.2, 12, .7, 0);
		add(Mutation.PYROKINESIS, Ability.FLAME_BURST, 40, 11, 7, 0, 2, 0);
		add(Mutation.PYROKINESIS, Ability.BURNING_AVATAR_TOGGLE, 25, 2, .8, 0, 0, 5);
		add(Mutation.CRYOKINESIS, Ability.ICE_SHARD, 2, 3, .2, 20, 1, 0);
		add(Mutation.CRYOKINESIS, Ability.FREEZE_SURFACE, 10, 0, 2, 12, 20, 0);
		add(Mutation.CRYOKINESIS, Ability.SUMMON_SNOWFALL, 20, 0, 8, 18, 12, 0);
		add(Mutation.CRYOKINESIS, Ability.ICE_SPIKE, 10, 6, 1, 16, 2.1, 0);
		add(Mutation.CRYOKINESIS, Ability.FROST_SLIDE, 12, 0, .8, 0, 5, 0);
		add(Mutation.CRYOKINESIS, Ability.FROST_NOVA, 15, 4, 6, 0, 1, 0);
		add(Mutation.CRYOKINESIS, Ability.ICE_WALL, 20, 0, 2.5, 4, 8, 0);
		add(Mutation.CRYOKINESIS, Ability.FLASH_FREEZE, 22, 4, 1, 16, 2, 0);
		add(Mutation.CRYOKINESIS, Ability.CRYO_BLIZZARD, 25, 2, 10, 18, 8, 0);
		add(Mutation.CRYOKINESIS, Ability.GLACIER_ERUPTION, 35, 10, 2, 18, 3.5, 0);
		add(Mutation.CRYOKINESIS, Ability.FROZEN_FORM_TOGGLE, 25, 0, .8, 0, 0, 4);
	}

	private static void add(Mutation gene, Ability ability, int cooldown, double damage, double radius, double range, double seconds, double upkeep) {
		PROFILES.put(ability, new Profile(gene, cooldown, damage, radius, range, seconds, upkeep));
	}

	public static boolean elemental(Mutation mutation) {
		return mutation == Mutation.PYROKINESIS || mutation == Mutation.CRYOKINESIS || mutation == Mutation.ELECTROKINESIS;
	}

	public static boolean handles(Ability ability) {
		return ability != null && PROFILES.containsKey(ability);
	}

	public static Mutation gene(Ability ability) {
		// An ability without a profile gets null from the map and the field access throws, so this
		// holds only for abilities where handles is true.
		return PROFILES.get(ability).gene;
	}

	private static String key(Ability ability, String field) {
		// ICE_WALL with field radius becomes elemental.abilities.ice_wall.radius.
		return "elemental.abilities." + ability.name().toLowerCase(Locale.ROOT) + "." + field;
	}

	static void define(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> values) {
		for (Map.Entry<Ability, Profile> entry : PROFILES.entrySet()) {
			Ability ability = entry.getKey();
			Profile profile = entry.getValue();
			// Unlock and energy defaults come from the Ability constant and the rest from its
			// profile. Each entry is limited to the given range.
			integer(builder, values, key(ability, "unlock"), ability.unlock, 1, 5);
			integer(builder, values, key(ability, "energy"), ability.energy, 0, 100000);
			integer(builder, values, key(ability, "cooldownSeconds"), profile.cooldown, 0, 3600);
			number(builder, values, key(ability, "damage"), profile.damage, 0, 1000);
			number(builder, values, key(ability, "radius"), profile.radius, 0, 16);
			number(builder, values, key(ability, "range"), profile.range, 0, 48);
			number(builder, values, key(ability, "durationSeconds"), profile.seconds, 0, 120);
			number(builder, values, key(ability, "upkeep"), profile.upkeep, 0, 1000);
		}
		// Shared settings that are not tied to one ability.
		integer(builder, values, "elemental.maxZonesPerCaster", 8, 1, 16);
		integer(builder, values, "elemental.maxZonesPerDimension", 64, 8, 128);
		integer(builder, values, "elemental.maxTargets", 32, 1, 64);
		integer(builder, values, "elemental.maxTemporaryBlocks", 1024, 16, 4096);
		integer(builder, values, "elemental.iceDurability", 3, 1, 32);
		integer(builder, values, "elemental.chainTargets", 4, 1, 8);
		bool(builder, values, "elemental.freezeWater", true);
		bool(builder, values, "elemental.snowAccumulation", false);
		bool(builder, values, "elemental.igniteBlocks", false);
		bool(builder, values, "elemental.omegaGrowth", true);
		number(builder, values, "elemental.wetMultiplier", 1.25, 1, 2);
		number(builder, values, "elemental.underwaterFireMultiplier", .65, 0, 1);
		number(builder, values, "elemental.thermalShockBonus", 2, 0, 10);
		number(builder, values, "elemental.livingCurrentDodgeBonus", .08, 0, .25);
		number(builder, values, "elemental.electricalResistance", .5, 0, .9);
		number(builder, values, "elemental.avatarEfficiency", .8, .1, 1);
		number(builder, values, "elemental.frozenDamageMultiplier", 1.15, 1, 1.5);
		number(builder, values, "elemental.chilledSeconds", 3, 0, 30);
		number(builder, values, "elemental.ionizedSeconds", 2, 0, 10);
		number(builder, values, "elemental.burnSeconds", 3, 0, 10);
		number(builder, values, "elemental.coreProjectileGrowth", .5, 0, 2);
		number(builder, values, "elemental.freezeExtraSecondsPerLevel", 5, 0, 20);
	}

	private static void integer(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> values, String key, int def, int min, int max) {
		// Stored under the key it is defined with, so the readers below find it by rebuilding that
		// key.
		values.put(key, builder.defineInRange(key, def, min, max));
	}

	private static void number(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> values, String key, double def, double min, double max) {
		values.put(key, builder.defineInRange(key, def, min, max));
	}

	private static void bool(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> values, String key, boolean def) {
		values.put(key, builder.define(key, def));
	}

	public static int integer(Ability ability, String field) {
		return CharacterConfig.i(key(ability, field));
	}

	public static double value(Ability ability, String field) {
		return CharacterConfig.d(key(ability, field));
	}

	public static int ticks(Ability ability) {
		// Converts seconds to ticks at 20 per second, rounding and never going below 1: 0.6
		// seconds gives 12 ticks, and 0 gives 1.
		return Math.max(1, (int) Math.round(value(ability, "durationSeconds") * 20));
	}

	public static double damage(Ability ability, int level) {
		double base = value(ability, "damage");
		// Only the three basic projectiles gain a step for each level above 1, up to level 5.
		// ICE_SHARD with a base of 3 at level 4 and a step of 0.5 gives 4.5 before the growth
		// factor is applied.
		if (ability == Ability.ELECTRIC || ability == Ability.FIREBOLT || ability == Ability.ICE_SHARD)
			base += Math.max(0, Math.min(5, level) - 1) * CharacterConfig.d("elemental.coreProjectileGrowth");
		return base * CharacterRules.mutationGrowth(level, 5, CharacterConfig.d("progression.mutationScalingAboveFive"));
	}
}
