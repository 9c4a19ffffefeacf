/*
 * Lists every mutation with its display title, category, description and fixed ability list.
 * Helper methods sort that list into active, passive and castable subsets using each ability's
 * toggle and passive flags. find maps a stored id back to a constant. Progress points turn into a
 * level by stepping through a cumulative threshold table, which OPTIC_BLASTS replaces with a
 * longer one. Levels past the end of the table are handled by CharacterRules.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.mutation.Ability.*;

import java.util.List;
import java.util.Locale;

public enum Mutation {
	REGENERATION("Regeneration", "Biological", "Recover missing health.", RECOVERY, HEALING_FACTOR),
	CLAWS("Claws", "Biological", "Extend blades for stronger melee attacks.", LUNGE, FRENZY, CLAW_TOGGLE),
	SUPER_SPEED("Super Speed", "Mobility", "Run at 20–25 times normal speed with focus, step assist, water running and wind/electrical attacks.", DASH, SPEED_TOGGLE,
			ELECTRIC, SPEED_TORNADO, SPEED_VORTEX, SPEED_DISCHARGE, SPEED_CONTROL_TRAIT, WATER_RUNNING_TRAIT),
	PYROKINESIS("Pyrokinesis", "Elemental", "Shape living flames, rush through enemies and become a Burning Avatar without destroying terrain.", FIREBOLT, BURNING_TOUCH,
			FLAMETHROWER, FLAME_WAVE, RING_OF_FIRE, FIRE_CURTAIN, FLAME_PILLAR, PHOENIX_RUSH, FLAME_BURST, BURNING_AVATAR_TOGGLE),
	CRYOKINESIS("Cryokinesis", "Elemental", "Freeze water, grow crystal barriers and spikes, trap enemies and summon local snowstorms.", ICE_SHARD, FREEZE_SURFACE,
			SUMMON_SNOWFALL, ICE_SPIKE, FROST_SLIDE, FROST_NOVA, ICE_WALL, FLASH_FREEZE, CRYO_BLIZZARD, GLACIER_ERUPTION, FROZEN_FORM_TOGGLE),
	TELEPORTATION("Teleportation", "Spatial", "Blink through open space and mark a return point.", BLINK, RETURN, RAPID_BLINK), OPTIC_BLASTS("Optic Blasts", "Energy",
			"Project concussive beams from your eyes.", OPTIC, CONTINUOUS, CHARGED), DIAMOND_SKIN("Diamond Skin", "Transformation", "Harden your skin and brace against attacks.",
					DIAMOND_STRIKE, BRACE, DIAMOND_TOGGLE), ORGANIC_STEEL("Organic Steel", "Transformation", "Become living steel.", SLAM, STEEL_TOGGLE),
	INVISIBILITY("Invisibility", "Stealth", "Vanish and gain a stronger opening hit.", VANISH), ELECTROKINESIS("Electrokinesis", "Elemental",
			"Wield jagged lightning, electrical mobility, fields and Living Current.", ELECTRIC, ARC_LASH, THUNDER_STEP, CHAIN, STATIC_FIELD, LIGHTNING_SPEAR,
			ELECTRO_BARRIER, THUNDERSTRIKE, LIVING_CURRENT_TOGGLE, STATIC_SENSE, DISCHARGE), TELEKINESIS("Telekinesis", "Psychic",
					"Manipulate physical forces, creatures, items, and your own flight.", PUSH, PULL, LEVITATE, THROW, PSYCHIC_WAVE, GRIP, BARRIER, FLIGHT, CRUSH),
	MAGNETISM("Magnetism", "Magnetic", "Move metal and generate a protective field.", ATTRACT, REPEL, MAGNETIC_PULL, METAL, MAGNETIC_PULSE, METAL_RUBBLE,
			MAGNETIC_FIELD_TOGGLE, MAG_METAL_SENSE, MAG_WEAPON_TUG, MAG_PARRY, MAG_ORBIT, MAG_SNARE, MAG_RAILGUN, MAG_AEGIS, MAG_IRON_GRASP, MAG_FORGE, MAG_EMP,
			MAG_DOMINION, MAG_FORTRESS, MAG_POLAR_REVERSAL, MAG_EM_PERCEPTION, MAG_FERROUS_CIRCULATION, MAG_LOCKDOWN, MAG_MAELSTROM, MAG_CATACLYSM, MAG_HEMIC_INTERFERENCE,
			MAG_VASCULAR_GRASP, MAG_CRIMSON_DOMINION, MAG_SENSING_PULSE), SONIC_SCREAM("Sonic Scream", "Sonic", "Emit damaging waves of sound.", SONIC, SONIC_BURST),
	ENHANCED_AGILITY("Enhanced Agility", "Mobility", "Jump higher, land safely, and leap forward.", LEAP), JUBILEE("Jubilee", "Pyrotechnic Energy",
			"Project colorful plasmoids and empower your body with fireworks.", SPARKLES, TRIPLE_SPARKLES, SPARKING_BOOM, SPARKLING_TOGGLE),
	SUNSPOT("Sunspot", "Solar Energy", "Absorb sunlight, take a black solar form, and fly surrounded by sunlight and dark solar motes.", SOLAR_BLAST, SOLAR_FLARE, SOLAR_NOVA,
			SUNSPOT_TOGGLE, SOLAR_STRIKE), TELEPATHY("Telepathy", "Mental Psychic", "Sense minds, communicate privately, and manipulate perception.", MIND_SENSE,
					MIND_MESSAGE, MIND_READING, PSYCHIC_PAIN, CONFUSION, ILLUSION, DOMINATION, MIND_SHIELD, OVERLOAD),
	STRENGTH("Strength", "Physical", "Multiply melee attack damage by 1–5 as this mutation levels up.", STRENGTH_TRAIT),
	ENHANCED_STRENGTH("Enhanced Strength", "Physical", "Multiply melee attack damage by 5–10.", STRENGTH_TRAIT),
	SUPER_STRENGTH("Super Strength", "Physical", "Multiply melee attack damage by 10–15.", STRENGTH_TRAIT),
	SPEED("Speed", "Mobility", "Run at 5–10 times normal speed with Haste I–V.", DASH, SPEED_TOGGLE),
	SONIC_SPEED("Sonic Speed", "Mobility", "Run at 30–35 times normal speed with focus, step assist, water running, wind/electrical attacks and Sonic Perception.", DASH, SONIC_FIELD,
			SPEED_TOGGLE, ELECTRIC, SPEED_TORNADO, SPEED_VORTEX, SPEED_DISCHARGE, SPEED_CONTROL_TRAIT, WATER_RUNNING_TRAIT),
	TOUGH("Tough", "Physical", "Passive Resistance grows from I to III over five levels.", TOUGH_TRAIT),
	SUPER_TOUGH("Super Tough", "Physical", "Passive Resistance grows from II to IV over five levels.", TOUGH_TRAIT),
	BULLETPROOF("Bulletproof", "Physical", "Bow and crossbow arrows cannot hurt you. Special future ammunition can bypass this.", BULLETPROOF_TRAIT),
	ACCELERATED_REGENERATION("Accelerated Regeneration", "Biological",
			"Passively heal exactly twice as often as ordinary Regeneration at the same level, even while taking damage.", HEALING_FACTOR),
	CELLULAR_REGENERATION("Cellular Regeneration", "Biological",
			"Passively restore 10% maximum HP/sec in combat, or 25% after two seconds without damage.", HEALING_FACTOR),
	MOLECULAR_REGENERATION("Molecular Regeneration", "Biological",
			"Passively restore 30% maximum HP/sec in combat, or 50% after two seconds without damage. Lethal damage still kills.", HEALING_FACTOR),
	ENERGY_MANIPULATION("Energy Manipulation", "Energy",
			"Generate controlled energy, shape constructs, shield yourself, and fly.", ENERGY_BOLT, ENERGY_BEAM, ENERGY_BURST, ENERGY_BLADE, ENERGY_PLATFORM,
			ENERGY_BARRIER, ENERGY_FLIGHT, ENERGY_EXPLOSION, ENERGY_DETECTION, ENERGY_RECYCLING, AMPLIFIED_ENERGY_BLAST), ENERGY_ABSORPTION("Energy Absorption",
					"Energy",
					"Capture external energy in a separate reservoir, empower your body, and redirect it.", ABSORB_ENERGY, ENERGY_EMPOWERMENT, ENERGY_REDIRECTION,
					ENERGY_DRAIN, ENERGY_OVERLOAD, OVERLOAD_DISCHARGE, ENERGY_RESISTANCE, KINETIC_ABSORPTION, ABSORPTION_ENERGY_SENSE),
	ADAMANTIUM_SKELETON("Adamantium Skeleton", "Physical",
			"A passive metal skeleton. Existing Claws become adamantium; Magnetism can target your body without metal equipment.", ADAMANTIUM_SKELETON_TRAIT),
	WEATHER_MANIPULATION("Weather Manipulation", "Elemental",
			"Control local wind, rain, lightning, cold and atmospheric pressure. Omega Tempest requires Omega classification and earned mastery.", WEATHER_WIND_PULSE,
			WEATHER_RAZOR_GALE, WEATHER_RAINMAKER, WEATHER_TAILWIND, WEATHER_WIND_FLIGHT_TOGGLE, WEATHER_THUNDERBOLT, WEATHER_FOG_SHROUD, WEATHER_UPDRAFT,
			WEATHER_SNOW_FLURRY, WEATHER_CYCLONE_SHIELD, WEATHER_CHAIN_LIGHTNING, WEATHER_DOWNBURST, WEATHER_PRESSURE_BIND, WEATHER_HAILSTORM, WEATHER_CLEAR_SKIES,
			WEATHER_TORNADO, WEATHER_THUNDERHEAD, WEATHER_BLIZZARD, WEATHER_FLASH_FLOOD, WEATHER_STORM_DASH, WEATHER_HURRICANE_RING, WEATHER_SKYBREAKER,
			WEATHER_THERMAL_FRONT, WEATHER_JETSTREAM, WEATHER_OMEGA_TEMPEST),
	PHASING("Phasing & Intangibility", "Mobility",
			"Walk through walls, share your phase, and resist physical and psychic attacks.", INTANGIBILITY_TOGGLE, PHASE_TOUCH, PHASE_DISRUPTION,
			ELECTRICAL_INTERFERENCE, AIR_WALK_TOGGLE, TELEPATHIC_RESISTANCE, PHASE_REFLEX);

	/**
	 * Each id is the constant name lowercased with Locale.ROOT, so SUPER_SPEED becomes
	 * "super_speed" under any default locale, and find compares against this exact string.
	 */
	public final String id = name().toLowerCase(Locale.ROOT), title, category, description;
	public final List<Ability> abilities;

	Mutation(String title, String category, String description, Ability... abilities) {
		this.title = title;
		this.category = category;
		this.description = description;
		// List.of makes the list unmodifiable and throws NullPointerException if any ability is
		// null, so every constant must pass real abilities. The declaration order is kept and
		// matters to toggle().
		this.abilities = List.of(abilities);
	}

	/**
	 * Toggles are left out here but kept in castable(), so the two lists differ only by toggle
	 * abilities. An ability flagged as both toggle and passive appears in neither.
	 */
	public List<Ability> active() {
		return abilities.stream().filter(a -> !a.toggle() && !a.passive()).toList();
	}

	public List<Ability> passives() {
		return abilities.stream().filter(Ability::passive).toList();
	}

	public List<Ability> castable() {
		return abilities.stream().filter(a -> !a.passive()).toList();
	}

	/**
	 * True exactly when castable() would be non-empty. Mutations whose abilities are all passive
	 * return false.
	 */
	public boolean controllable() {
		return abilities.stream().anyMatch(a -> !a.passive());
	}

	/**
	 * Returns the first toggle in declaration order. Any later toggles are ignored, and null comes
	 * back when there is none, so callers must check for it.
	 */
	public Ability toggle() {
		return abilities.stream().filter(Ability::toggle).findFirst().orElse(null);
	}

	public boolean regeneration() {
		return this == REGENERATION || this == ACCELERATED_REGENERATION || this == CELLULAR_REGENERATION || this == MOLECULAR_REGENERATION;
	}

	/**
	 * Every mutation outside the four regeneration constants gets an empty string, matching
	 * regeneration() returning false.
	 */
	public String regenerationRarity() {
		return switch (this) {
		case REGENERATION -> "Common";
		case ACCELERATED_REGENERATION -> "Uncommon";
		case CELLULAR_REGENERATION -> "Rare";
		case MOLECULAR_REGENERATION -> "Legendary";
		default -> "";
		};
	}

	/**
	 * The match is case-sensitive, unlike MutationClassification.find. A null id matches nothing
	 * and returns null, because the literal's equals and m.id.equals both return false for null.
	 */
	public static Mutation find(String id) {
		// "adamantium_claws" resolves to the adamantium skeleton
		if ("adamantium_claws".equals(id))
			return ADAMANTIUM_SKELETON;
		for (Mutation m : values())
			if (m.id.equals(id))
				return m;
		return null;
	}

	/**
	 * Each entry is the total point count needed for a level, indexed by level minus one. For
	 * example, normal mutations need 650 points for level 4, and OPTIC_BLASTS needs 5900 for level
	 * 10.
	 */
	private static final int[] THRESHOLDS = {0, 100, 300, 650, 1150}, OPTIC_THRESHOLDS = {0, 100, 300, 650, 1150, 1800, 2600, 3550, 4650, 5900};

	public int maxLevel() {
		// The value the call returns for the key wins only when it is larger. Otherwise the floor
		// is 10, the optic table's length, for OPTIC_BLASTS and 1 for every other mutation.
		return Math.max(this == OPTIC_BLASTS ? OPTIC_THRESHOLDS.length : 1, CharacterConfig.i("progression.maxMutationLevel"));
	}

	/**
	 * Levels of zero or below are treated as level 1 and give 0. For a normal mutation, level 3
	 * gives 300, while level 6 goes to CharacterRules.extendedThreshold(6, 5, 1150).
	 */
	public int threshold(int level) {
		int[] t = this == OPTIC_BLASTS ? OPTIC_THRESHOLDS : THRESHOLDS;
		// Levels past the table are extrapolated from its last entry
		return level <= t.length ? t[Math.max(1, level) - 1] : CharacterRules.extendedThreshold(level, t.length, t[t.length - 1]);
	}

	/**
	 * The cap comes from maxLevel(), so the config can move it.
	 */
	public int level(int points) {
		return level(points, maxLevel());
	}

	/**
	 * The cap is clamped to 1 through 1000 and the level never drops below 1. With 400 points:
	 * threshold(2)=100 gives 2, threshold(3)=300 gives 3, and threshold(4)=650 stops the loop, so
	 * the result is 3. Points below 100, including negative ones, stay at 1. Each step calls
	 * threshold once, so high caps cost one call per level.
	 */
	public int level(int points, int cap) {
		int level = 1;
		while (level < Math.max(1, Math.min(1000, cap)) && points >= threshold(level + 1))
			level++;
		return level;
	}
}
