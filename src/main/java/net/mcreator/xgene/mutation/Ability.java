/*
 * Defines the catalogue of mutation abilities as enum constants. Each constant carries a display
 * title, a default unlock level, an energy cost, a built-in cooldown and a description. The query
 * methods sort constants by how they are triggered: toggle() goes by a name suffix, while
 * passive(), held() and sustained() go by explicit membership lists. cooldown(int) and
 * unlockLevel() ask ElementalSettings, MagneticSettings and WeatherSettings, in that fixed order,
 * before falling back to the constructor values, and cooldown(int) also applies a few level-based
 * reductions. available() combines the resolved unlock level with extra gates for Phasing and for
 * Omega classification.
 */
package net.mcreator.xgene.mutation;

/**
 * Constants are passed to the constructor as (title, unlock, energy, cooldown, description). In
 * that call the description comes last, even though the field declarations put it before cooldown.
 * Java assigns ordinal() and values() order by declaration order, so inserting a constant in the
 * middle shifts the ordinals of every later constant.
 */
public enum Ability {
    /**
     * Argument order example: RECOVERY has unlock 3, energy 30 and built-in cooldown 45. At level
     * 5 or above, cooldown(int) replaces the 45 with 35.
     */
    RECOVERY("Emergency Recovery", 3, 30, 45, "Restore missing health."),
    LUNGE("Lunge", 3, 15, 12, "Dash forward and strike on contact."),
    FRENZY("Claw Frenzy", 5, 30, 25, "Deliver a rapid three-hit combo."),
    CLAW_TOGGLE("Claw Manifestation", 1, 0, 0, "Extend or retract claws. Strikes cost 2 energy."),
    /**
     * DASH's built-in cooldown of 10 drops by 4 at level 5 or above, so cooldown(5) returns 6,
     * unless a settings class claims this constant first.
     */
    DASH("Speed Burst", 3, 15, 10, "Dash in the direction you are looking."),
    SPEED_TOGGLE("Accelerated Movement", 1, 0, 0, "Toggle your selected speed tier and Haste I–V. Drains 1 energy per second."),
    FIREBOLT("Ember Bolt", 1, 8, 2, "Launch animated fire for 4–6 HP over core mastery; 18-block range."),
    FLAME_WAVE("Flame Sweep", 2, 14, 8, "Sweep a six-block crescent of flame for 5 HP."),
    FLAME_BURST("Inferno Bloom", 5, 50, 40, "Gather heat, then bloom into an eleven-HP, seven-block firestorm without destroying terrain."),
    ICE_SHARD("Ice Shard", 1, 9, 2, "Launch a rotating crystal for 3–5 HP and three seconds of Chilled; twenty-block range."),
    FROST_NOVA("Frost Nova", 3, 26, 15, "A six-block frost wave deals 4 HP, chills and pushes enemies."),
    FLASH_FREEZE("Ice Prison", 4, 30, 22, "Deal 4 HP and briefly root a target inside a shattering crystal cage. Resistant targets escape sooner."),
    /**
     * BLINK uses a three-tier cooldown in cooldown(int). Levels 0 and 1 return the built-in 8,
     * levels 2 and 3 return 7, and level 4 and up return 5.
     */
    BLINK("Blink", 1, 15, 8, "Teleport to safe ground along your aim."),
    RETURN("Return Point", 3, 25, 25, "Mark a point and return within 30 seconds. Marking is free."),
    RAPID_BLINK("Rapid Blink", 5, 30, 20, "Pay once for two blinks within 3 seconds."),
    OPTIC("Optic Beam", 1, 10, 3, "Fire a concussive beam up to 15 blocks for 8 HP, rising to 12 from mastery four. Cracks or breaks directly struck terrain."),
    CONTINUOUS("Continuous Beam", 3, 5, 1, "Hold for 5 energy/sec. Deals 6–8 HP per half-second, chains between nearby enemies and erodes struck terrain. Tilt during lift to steer at level seven."),
    CHARGED("Charged Blast", 5, 35, 25, "Charge for two seconds for 20–30 HP through core mastery. Cracks struck terrain. At level ten, sneak to trade half the damage for a stronger floor launch."),
    DIAMOND_STRIKE("Diamond Strike", 3, 20, 12, "Empower your next melee hit for 5 seconds."),
    DIAMOND_TOGGLE("Diamond Transformation", 1, 0, 0, "Harden your body. Drains 2 energy per second."),
    /**
     * Two constants share this line. STEEL_TOGGLE is declared after SLAM and continues on the next
     * line, so it still ends in the _TOGGLE suffix that toggle() checks.
     */
    SLAM("Ground Slam", 3, 25, 15, "Release a shockwave. Cast in midair to slam on landing after a fall."), STEEL_TOGGLE("Steel Body", 1, 0, 0,
            "Transform into steel. Drains 2 energy per second."),
    /**
     * VANISH returns its built-in 30 below level 4 and a fixed 25 from level 4 on.
     */
    VANISH("Invisibility", 1, 20, 30, "Vanish until you attack. At level 3, sneak to hide footfalls or sprint and leave a trail."),
    ELECTRIC("Spark Bolt", 1, 10, 2, "A travelling jagged bolt deals 4–6 HP over core mastery. Wet targets conduct 25% more damage."),
    CHAIN("Chain Lightning", 3, 30, 16, "Jump between four enemies within six blocks, dealing 6/4/3/3 base HP."),
    DISCHARGE("Electrical Discharge", 5, 40, 30, "Release electricity around you."),
    PUSH("Telekinetic Push", 1, 10, 4, "Push a target away. Force grows with level."),
    PULL("Telekinetic Pull", 2, 10, 4, "Pull an entity or dropped item from up to 12 blocks."),
    LEVITATE("Levitation", 3, 20, 12, "Levitate the target for 2 seconds."),
    THROW("Telekinetic Throw", 3, 20, 10, "Throw your gripped target in your aim direction for 5 damage."),
    PSYCHIC_WAVE("Telekinetic Wave", 5, 40, 25, "Deal 6 damage and knock back enemies within 8 blocks."),
    ATTRACT("Magnetic Attraction", 1, 10, 5, "Attract metal drops. At level 4, gather up to six materials for Metal Rubble."),
    REPEL("Magnetic Repulsion", 2, 15, 8, "Repel nearby metal-armored creatures."),
    MAGNETIC_PULL("Magnetic Pull", 3, 20, 10, "Pull a targeted metal-armored creature."),
    METAL("Metal Rod", 4, 15, 2, "Fire a fast, precise rod. Uses its own cooldown and one unit of metal."),
    MAGNETIC_PULSE("Magnetic Pulse", 5, 40, 30, "Damage and strongly repel metal-armored targets."),
    SONIC("Sonic Pulse", 1, 10, 5, "Project a cone-shaped sonic shockwave."),
    /**
     * LEAP is declared at the end of this line, after SONIC_BURST. cooldown(int) takes 3 off its
     * built-in 8 at level 5 or above, giving 5.
     */
    SONIC_BURST("Sonic Burst", 3, 25, 15, "Create a circular sonic shockwave."), LEAP("Acrobatics", 3, 10, 8, "Leap in the direction you are looking."),
    ICE_WALL("Ice Wall", 3, 25, 20, "Raise a destructible five-by-three crystal barrier for eight seconds. Blocks movement and projectiles."),
    METAL_RUBBLE("Metal Rubble", 4, 20, 4, "Fire a slower, broader chunk. Uses its own cooldown and one unit of metal."),
    MAGNETIC_FIELD_TOGGLE("Magnetic Field", 5, 0, 0, "Keep creatures, loose items, beams and projectiles out; disrupt weaker psychic powers targeting you. Drains 8 energy per second."),
    BRACE("Diamond Brace", 3, 15, 12, "Brace for 1.5 seconds. Halve the next hit and charge Diamond Strike from the absorbed damage."),
    SPARKLES("Sparkles", 1, 8, 2, "Fire a colorful plasmoid up to 16 blocks. Deals 4 damage, or 6 at mastery."),
    TRIPLE_SPARKLES("Triple Sparkles", 2, 18, 7, "Fire three independently colliding plasmoids in rapid succession."),
    SPARKING_BOOM("Sparking Boom", 3, 35, 20, "Release a firework burst. Heal 4 HP for each unique enemy damaged."),
    SPARKLING_TOGGLE("Sparkling", 4, 15, 25, "Empower your punches with fireworks, retaliation, and blindness. Drains 4 energy/sec."),
    SUNSPOT_TOGGLE("Sunspot Form", 1, 10, 15, "Become a black solar silhouette with Strength, Resistance and flight. Double-tap Jump to fly. Drains 3 energy/sec. Sunlight restores 1 extra."),
    SOLAR_BLAST("Solar Beam", 3, 12, 4, "Fire a beam of sunlight and black solar motes up to 18 blocks for 6 damage. Stops at targets and walls. Requires Sunspot Form."),
    SOLAR_FLARE("Solar Flare", 4, 25, 18, "Release a solar shockwave within 5 blocks for 6 damage. Requires Sunspot Form."),
    SOLAR_NOVA("Solar Nova", 5, 45, 35, "Charge for 1.5 seconds, then deal 9 damage within 7 blocks. Requires Sunspot Form."),
    SOLAR_STRIKE("Solar Strike", 2, 0, 0, "Passive in Sunspot Form. Punches gain 2 solar damage, rising to 3 at mastery."),
    GRIP("Telekinetic Grip", 3, 5, 12, "Hold a target aloft and steer with your aim. Lasts 5 seconds, or 8 at mastery. Costs 5 energy/sec."),
    BARRIER("Psychic Barrier", 4, 5, 15, "Stop beams and projectiles at a physical barrier. Halves other incoming damage for 5 energy/sec."),
    FLIGHT("Telekinetic Flight", 4, 6, 0, "Toggle controlled flight. Accelerates gently and costs 6 energy/sec."),
    CRUSH("Telekinetic Crush", 5, 35, 20, "Compress a target within 12 blocks for 3 seconds. Deals 2 damage/sec and Slowness IV."),
    MIND_SENSE("Mind Sense", 1, 5, 10, "See nearby minds through walls for five seconds. Psychic resistance can hide them."),
    MIND_MESSAGE("Telepathic Communication", 1, 5, 3, "Open a private mind-message window for players within 64 blocks. Payment happens on send."),
    MIND_READING("Mind Reading", 2, 10, 8, "Read health, equipment, effects, and permitted X-Gene information from a target."),
    PSYCHIC_PAIN("Psychic Pain", 2, 15, 6, "Deal 4 psychic damage within 14 blocks and apply Weakness I for 3 seconds."),
    CONFUSION("Mental Confusion", 3, 20, 15, "Disorient an enemy. Players are briefly slowed and blinded. Mobs lose their target and wander."),
    ILLUSION("Mental Illusion", 3, 25, 20, "Show a harmless duplicate only to the affected player for 5 seconds."),
    DOMINATION("Mental Domination", 4, 35, 35, "Redirect a hostile mob for 8 seconds. Players receive Weakness II and Slowness II instead."),
    MIND_SHIELD("Psychic Shield", 4, 4, 15, "Toggle mental protection. Reduces psychic damage by 70% and blocks mind reading for 4 energy/sec."),
    OVERLOAD("Psychic Overload", 5, 45, 30, "Deal 6 psychic damage within 12 blocks, with Weakness II for 5 seconds and Blindness for 2."),
    STRENGTH_TRAIT("Mutant Strength", 1, 0, 0, "Passive melee damage multiplier. Your strongest owned strength tier applies."),
    TOUGH_TRAIT("Mutant Toughness", 1, 0, 0, "Passive Resistance. Your strongest owned toughness tier applies."),
    BULLETPROOF_TRAIT("Bulletproof Body", 1, 0, 0, "Passive immunity to arrows from bows and crossbows, including piercing and tipped arrows."),
    SONIC_FIELD("Sonic Perception", 1, 0, 0, "Toggle a 15-block bubble while Sonic Speed is active. Slows hostile players' movement and attacks for 4 energy/sec. Similar speeds resist it."),
    HEALING_FACTOR("Healing Factor", 1, 0, 0, "Passive healing. Only your strongest owned regeneration gene applies. Each level improves suppression resistance by 5%."),
    ENERGY_BOLT("Energy Bolt", 1, 8, 2, "Fire a spiraling energy sphere. 4-7 HP damage; 20-block range."),
    ENERGY_DETECTION("Energy Detection", 1, 0, 0, "Privately sense visible energy sources within 12-32 blocks."),
    ENERGY_BEAM("Energy Beam", 2, 6, 0, "Hold to project energy for 6 energy/sec. Deals 2 HP every 10 ticks."),
    ENERGY_BLADE("Energy Blade", 3, 15, 0, "Toggle a colored energy blade. Adds 4 melee damage; drains 3 energy/sec."),
    ENERGY_PLATFORM("Energy Ram", 3, 20, 15, "Dash through clear space in your aimed direction and strike an enemy with a six-base-HP energy impact. Works in the air."),
    ENERGY_BURST("Energy Burst", 3, 25, 14, "Release an expanding 5 HP radial wave in a 4-6 block radius."),
    ENERGY_BARRIER("Energy Barrier", 4, 10, 15, "Stop beams and projectiles with a protective sphere. Other eligible damage is reduced by 60-70%; 5 energy/sec."),
    ENERGY_FLIGHT("Energy Flight", 4, 10, 0, "Toggle controlled flight for 6 energy/sec. Previous flight permissions are restored."),
    ENERGY_EXPLOSION("Energy Explosion", 5, 50, 40, "Hold for two seconds to release a 10 HP, eight-block energy explosion."),
    ABSORPTION_ENERGY_SENSE("Energy Sense", 1, 0, 0, "Privately sense nearby visible energy sources."),
    ABSORB_ENERGY("Absorb Energy", 1, 2, 0, "Hold to capture eligible energy damage. Costs 2 normal energy/sec; intake limits apply."),
    ENERGY_EMPOWERMENT("Energy Empowerment", 2, 0, 15, "Toggle Strength I, Speed I, and knockback resistance: 15 stored energy, then 4/sec."),
    ENERGY_REDIRECTION("Energy Redirection", 3, 0, 5, "Spend 20 stored energy on a 6 HP blast; 9 HP during Overload."),
    ENERGY_RESISTANCE("Energy Resistance", 3, 0, 0, "Passively reduce compatible energy damage by 15% when not absorbing. Creates no stored energy."),
    ENERGY_DRAIN("Energy Drain", 4, 0, 20, "Hold up to five seconds to drain mutation energy from a mutant player in sight within ten blocks into your absorbed reserve."),
    KINETIC_ABSORPTION("Kinetic Absorption", 4, 0, 0, "While absorbing, capture 25-40% of eligible direct melee damage."),
    ENERGY_OVERLOAD("Energy Overload", 5, 0, 40, "Toggle Strength II, Speed II and Resistance I: 50 stored energy, then 8/sec."),
    OVERLOAD_DISCHARGE("Overload Discharge", 5, 0, 25, "Use its assigned key during Overload to release an 8 HP wave for 40 stored energy."),
    ENERGY_RECYCLING("Energy Recycling", 5, 0, 10, "With both energy genes mastered, convert 20 stored energy into 10 normal energy."),
    AMPLIFIED_ENERGY_BLAST("Amplified Energy Blast", 5, 25, 25, "With both energy genes mastered, spend 25 normal and 30 stored energy on a 12 HP blast."),
    WEATHER_WIND_PULSE("Wind Pulse", 1, 8, 3, "Deal 4 HP and push enemies backward with a local wind pulse."),
    WEATHER_RAZOR_GALE("Razor Gale", 1, 12, 5, "Fire a compressed-air blade for 5 HP."),
    WEATHER_RAINMAKER("Rainmaker", 1, 18, 22, "Create localized rain for 18 seconds. Exposed creatures become wet."),
    WEATHER_TAILWIND("Tailwind", 1, 10, 12, "Increase movement speed for seven seconds."),
    WEATHER_WIND_FLIGHT_TOGGLE("Wind Flight", 2, 0, 0, "Grant wind-powered flight for 4 energy/sec. Double-tap Jump to take off."),
    WEATHER_THUNDERBOLT("Thunderbolt", 2, 18, 7, "Call a targeted atmospheric lightning strike for 7 HP."),
    WEATHER_FOG_SHROUD("Fog Shroud", 2, 20, 25, "Local fog reduces visibility and disrupts distant mob targeting."),
    WEATHER_UPDRAFT("Updraft", 2, 20, 12, "Lift enemies with an upward current."),
    WEATHER_SNOW_FLURRY("Snow Flurry", 2, 18, 15, "Deal minor cold damage and apply Slowness."),
    WEATHER_CYCLONE_SHIELD("Cyclone Shield", 3, 18, 17, "Stop beams and projectiles with defensive winds."),
    WEATHER_CHAIN_LIGHTNING("Atmospheric Chain Lightning", 3, 30, 16, "Chain lightning between enemies. Wet targets extend jump range."),
    WEATHER_DOWNBURST("Downburst", 3, 27, 17, "Force airborne enemies downward and deal 8 HP."),
    WEATHER_PRESSURE_BIND("Pressure Bind", 3, 25, 18, "Hold a target in place and damage it with atmospheric pressure."),
    WEATHER_HAILSTORM("Hailstorm", 3, 33, 25, "Create a local hail zone with a bounded damage budget per enemy."),
    WEATHER_CLEAR_SKIES("Clear Skies", 3, 20, 25, "Disperse weaker nearby weather zones without changing global weather."),
    WEATHER_TORNADO("Tornado", 4, 40, 35, "Send a moving vortex that pulls and lifts enemies."),
    WEATHER_THUNDERHEAD("Thunderhead", 4, 40, 35, "Create a storm cloud that repeatedly strikes enemies."),
    WEATHER_BLIZZARD("Blizzard", 4, 38, 32, "Create a localized freezing storm with slowing effects."),
    WEATHER_FLASH_FLOOD("Flash Flood", 4, 38, 26, "Send a temporary water-like wave that pushes and wets creatures without placing water blocks."),
    WEATHER_STORM_DASH("Storm Dash", 4, 20, 10, "Dash through a wind current, striking nearby enemies with electricity."),
    WEATHER_HURRICANE_RING("Hurricane Ring", 5, 50, 55, "Surround yourself with a rotating storm that follows you."),
    WEATHER_SKYBREAKER("Skybreaker Lightning", 5, 55, 42, "Call down concentrated atmospheric lightning."),
    WEATHER_THERMAL_FRONT("Thermal Front", 5, 36, 26, "Alternate between atmospheric heating and cooling."),
    WEATHER_JETSTREAM("Jetstream Flight", 5, 35, 20, "Temporarily boost active Wind Flight; does not create a separate flight source."),
    /**
     * The "Omega only" wording in a description is display text and enforces nothing. The Omega
     * requirement in available() comes only from WeatherSettings.omegaOnly or
     * MagneticSettings.omegaOnly for the constant.
     */
    WEATHER_OMEGA_TEMPEST("Omega Tempest", 10, 85, 180, "Omega only. A 16-second local tempest with a shared base damage budget of 22 HP per enemy."),
    MAG_METAL_SENSE("Metal Sense", 1, 0, 0, "Passive. Sense nearby visible metal with a bounded scan; toggle its presentation in the menu."),
    MAG_WEAPON_TUG("Weapon Tug", 2, 15, 10, "Disrupt an eligible metal weapon: 20% slower attack recovery for two seconds. No inventory removal."),
    MAG_PARRY("Magnetic Parry", 3, 14, 12, "Briefly deflect metallic projectiles in front of you. No flight or surrounding exclusion."),
    MAG_ORBIT("Orbiting Shards", 4, 18, 18, "Use one physical metal mass for three defensive shards. Press again to launch the remaining shards."),
    MAG_SNARE("Ferrous Snare", 5, 28, 20, "Restrain a metal-armored enemy for two seconds, prevent jumping and deal 3 HP."),
    /**
     * available() rejects MAG_SCAFFOLD before any other check. It therefore returns false for
     * every mutation and level, whatever unlock value is stored here.
     */
    MAG_SCAFFOLD("Magnetic Scaffold", 5, 24, 18, "Spend one gathered material to assemble a temporary 3x3 platform or short bridge for eight seconds."),
    MAG_RAILGUN("Railgun", 10, 35, 20, "Fire a fast metal shot for 10 HP within 28 blocks, piercing up to two enemies. Requires two physical metal mass."),
    /**
     * The MAG_ constants store unlock values from 2 up to 100. When MagneticSettings.configured
     * returns false for one of them, unlockLevel() compares that raw number directly against
     * data.level(mutation).
     */
    MAG_AEGIS("Magnetic Aegis", 10, 25, 22, "Reduce eligible physical projectile damage by 60% for four seconds, without flight or exclusion."),
    MAG_IRON_GRASP("Iron Grasp", 20, 15, 18, "Hold and steer one eligible metal-armored entity or metal object for up to four seconds; costs 4 energy/sec."),
    MAG_FORGE("Magnetic Compression", 20, 30, 14, "Hold up to two seconds to compress metal into an 8–12 base HP projectile that pierces clustered enemies with falling momentum."),
    MAG_EMP("EMP Pulse", 35, 45, 50, "Disrupt compatible powered equipment in sixteen blocks for four seconds; ordinary redstone is unaffected."),
    MAG_DOMINION("Iron Dominion", 35, 45, 45, "Reposition up to three eligible armored targets and loose metal objects for four seconds."),
    MAG_FORTRESS("Iron Arsenal", 50, 50, 40, "Gather eight orbiting metal weapons for twelve seconds. Press again to launch one; remaining weapons intercept metallic projectiles."),
    MAG_POLAR_REVERSAL("Polar Reversal", 50, 35, 24, "Pull metal-bearing targets inward, then release an outward burst for 6 HP within eight blocks."),
    /**
     * MAG_EM_PERCEPTION appears in passive() by explicit membership. Its zero energy and cooldown
     * play no part in that classification.
     */
    MAG_EM_PERCEPTION("Electromagnetic Perception", 10, 0, 0, "Omega passive. Sense metallic threats and electromagnetic activity within 32 blocks, including incoming projectiles behind you."),
    MAG_FERROUS_CIRCULATION("Ferrous Circulation", 25, 35, 35, "Omega only. Hold to channel a precision biological attack for up to 6 HP over three seconds. Bosses resist it."),
    MAG_LOCKDOWN("Electromagnetic Lockdown", 50, 65, 80, "Omega only. Disrupt compatible equipment and challenge opposing magnetic constructs in 26 blocks for eight seconds."),
    MAG_MAELSTROM("Magnetic Maelstrom", 75, 70, 90, "Omega only. A twelve-second metal storm with a shared base budget of 20 HP per enemy."),
    MAG_CATACLYSM("Geomagnetic Cataclysm", 100, 90, 240, "Omega only. Hold through an interruptible three-second charge for a fifteen-second local storm, capped at 28 base HP per enemy."),
    MAG_HEMIC_INTERFERENCE("Hemic Interference", 35, 35, 30, "Disrupt one visible biological enemy within 12 blocks for 5 base HP, Weakness II and Slowness II for three seconds."),
    MAG_VASCULAR_GRASP("Vascular Grasp", 50, 45, 45, "Hold to restrain and gently steer one biological enemy within 14 blocks for three seconds, sharing an 8-base-HP damage budget."),
    MAG_CRIMSON_DOMINION("Crimson Dominion", 75, 70, 90, "Omega only. Hold concentration for up to five seconds to restrain three biological enemies in 18 blocks, with 12 base HP per target."),
    ADAMANTIUM_SKELETON_TRAIT("Adamantium Skeleton", 1, 0, 0, "Passive. Converts owned bone Claws to adamantium and makes your body magnetically targetable even without equipment."),
    SPEED_TORNADO("Speed Tornado", 3, 25, 12, "Launch a travelling spiral of wind toward your aim. Pulls, lifts and damages enemies along its path; 10 base HP total per enemy."),
    SPEED_VORTEX("Speed Vortex", 4, 35, 20, "Create a six-second trapping wind vortex at your aim. Pulls and circles enemies within five blocks, dealing 12 base HP total per enemy."),
    /**
     * SPEED_DISCHARGE stores zero energy and zero cooldown but is in none of the passive(), held()
     * or sustained() lists, and its name has no _TOGGLE suffix. Every classifier therefore returns
     * false for it.
     */
    SPEED_DISCHARGE("Running Discharge", 5, 0, 0, "Release stored running electricity in a six-block area for 7 base HP. Requires 100 running charge; only fast ground or water running refills it. No timed cooldown."),
    SPEED_CONTROL_TRAIT("Speed Control", 1, 0, 0, "Automatic slow-time focus and one-to-two-block step assist while Super or Sonic Speed is active. Speed Focus toggles controlled and full speed; sneak disables step assist."),
    WATER_RUNNING_TRAIT("Water Running", 1, 0, 0, "Active Super or Sonic Speed treats exposed water surfaces as solid ground. Sneak to dive. No water is replaced, frozen or created."),
    STATIC_SENSE("Static Sense", 1, 0, 0, "Passive. Privately sense visible powered redstone, lightning and energy users within twelve blocks."),
    ARC_LASH("Arc Lash", 2, 15, 7, "Snap a flexible nine-block electrical whip for 5 HP, brief Ionized and knockback."),
    /**
     * STATIC_FIELD's declaration starts at the end of this line, after THUNDER_STEP, and its
     * arguments continue on the next line.
     */
    THUNDER_STEP("Thunder Step", 2, 18, 12, "Physically dash up to ten blocks with lightning trails. Solid blocks stop the dash."), STATIC_FIELD(
            "Static Field", 3, 25, 24, "Create a five-block electrical field for six seconds: 2 HP every two seconds and movement disruption."),
    LIGHTNING_SPEAR("Lightning Spear", 4, 28, 14, "Throw a twisting electrical spear for 8 HP within twenty-six blocks and strong knockback."),
    ELECTRO_BARRIER("Electrostatic Barrier", 4, 12, 22, "A six-second electrical shield halves eligible projectile damage and can deflect ordinary arrows; 4 energy/sec."),
    THUNDERSTRIKE("Thunderstrike", 5, 50, 35, "Gather electricity before a targeted lightning strike: 12 HP in three blocks, within twenty-four blocks."),
    LIVING_CURRENT_TOGGLE("Living Current", 5, 15, 25, "Electrical form: Speed II, improved dodge and resistance, plus 2 HP electrical melee bursts. Drains 5 energy/sec."),
    BURNING_TOUCH("Burning Touch", 1, 10, 5, "A close-range heat strike deals 2 HP and burns for three seconds."),
    /**
     * FLAMETHROWER is listed in held() and stores zero for both energy and cooldown.
     */
    FLAMETHROWER("Flamethrower", 2, 0, 0, "Hold a layered eight-block cone of fire. Deals 2 HP each half-second; drains 6 energy/sec."),
    RING_OF_FIRE("Ring of Fire", 3, 24, 15, "An expanding five-block flame ring deals 5 HP once and knocks enemies back."),
    FIRE_CURTAIN("Fire Curtain", 3, 26, 20, "A temporary five-by-three flame sheet burns enemies crossing it for six seconds."),
    FLAME_PILLAR("Flame Pillar", 4, 28, 18, "A rising six-block flame column erupts under your aim for 8 HP in a two-block radius."),
    PHOENIX_RUSH("Phoenix Rush", 4, 24, 15, "Dash up to twelve blocks through clear space, dealing 7 HP once to each collided enemy."),
    BURNING_AVATAR_TOGGLE("Burning Avatar", 5, 15, 25, "Living flame: Strength I, Fire Resistance, fire melee and more efficient fire attacks. Drains 5 energy/sec."),
    FREEZE_SURFACE("Freeze Surface", 1, 14, 10, "Freeze safe water surfaces into traversable temporary ice. Area and duration improve with mastery."),
    SUMMON_SNOWFALL("Summon Snowfall", 1, 16, 20, "Twelve seconds of local snow within eight blocks chills exposed enemies without global weather changes."),
    /**
     * FROST_SLIDE begins at the end of this line, after ICE_SPIKE, and takes its arguments from
     * the following line.
     */
    ICE_SPIKE("Ice Spike", 2, 18, 10, "Raise a three-block jagged crystal beneath a grounded target for 6 HP and upward knockback."), FROST_SLIDE(
            "Frost Slide", 2, 12, 12, "Accelerate along the ground with a crystalline trail for five seconds."),
    /**
     * CRYO_BLIZZARD and WEATHER_BLIZZARD share the title "Blizzard". Titles are not unique, so
     * only the constant itself identifies an ability.
     */
    CRYO_BLIZZARD("Blizzard", 4, 30, 25, "An eight-second, ten-block local storm deals 2 HP every two seconds and builds Chilled."),
    GLACIER_ERUPTION("Glacier Eruption", 5, 50, 35,
            "Send a sequential, four-block-wide wave of growing crystals eighteen blocks forward; 10 HP once per enemy."),
    FROZEN_FORM_TOGGLE("Frozen Form", 5, 15, 25,
            "Crystalline armor grants Resistance I, freezing protection, stronger ice attacks and knockback resistance. Drains 4 energy/sec."),
    MAG_SENSING_PULSE("Magnetic Scan", 2, 12, 14, "Send out a wave that reveals the magnetic fields of nearby players and creatures through walls."),
    INTANGIBILITY_TOGGLE("Intangibility", 1, 10, 15, "Walk through walls and avoid physical hits. Press again to return to solid ground."),
    PHASE_TOUCH("Phase Touch", 2, 15, 15, "Invite a nearby player to phase with you, or bring your own dropped item along."),
    PHASE_DISRUPTION("Phase Disruption", 3, 20, 15, "While phased, interrupt a nearby compatible powered device."),
    ELECTRICAL_INTERFERENCE("Electrical Interference", 3, 0, 0, "Passing through compatible powered devices briefly interrupts them."),
    AIR_WALK_TOGGLE("Air Walk", 4, 10, 12, "Walk on air. Jump to rise and Sneak to descend."),
    TELEPATHIC_RESISTANCE("Telepathic Resistance", 5, 0, 0, "Resist telepathy. Phasing gives stronger protection against mind powers."),
    /**
     * The semicolon after PHASE_REFLEX closes the constant list. Any new constant must go before
     * it and be separated by a comma.
     */
    PHASE_REFLEX("Phase Reflex", 5, 15, 12, "Briefly phase to dodge a physical hit when you have enough energy and stamina.");

    /**
     * Display name shown to players. It is not unique across constants, as the two "Blizzard"
     * entries show.
     */
    public final String title;
    /**
     * Default unlock level. Callers should use unlockLevel() rather than this field, because the
     * settings classes can override it there.
     */
    public final int unlock;
    /**
     * Energy cost stored per constant. Several held, passive and toggle abilities store 0 here.
     */
    public final int energy;
    public final String description;
    /**
     * Built-in cooldown, kept private so it can only be read through cooldown(int). That way the
     * settings overrides and the level-based reductions always apply.
     */
    private final int cooldown;

    /**
     * Assigns the five values in the order given. Mixing up the unlock, energy and cooldown
     * integers compiles without error, because all three are int.
     */
    Ability(String title, int unlock, int energy, int cooldown, String description) {
        this.title = title;
        this.unlock = unlock;
        this.energy = energy;
        this.cooldown = cooldown;
        this.description = description;
    }

    /**
     * Goes only by the constant's name ending in _TOGGLE; the description plays no part. Renaming
     * a constant to add or drop the suffix changes the result. ENERGY_BLADE, whose description
     * mentions toggling, still returns false.
     */
    public boolean toggle() {
        return name().endsWith("_TOGGLE");
    }

    /**
     * Membership is explicit. Zero energy and cooldown do not make a constant passive, and a new
     * passive ability must be added to this chain by hand.
     */
    public boolean passive() {
        return this == ELECTRICAL_INTERFERENCE || this == TELEPATHIC_RESISTANCE || this == PHASE_REFLEX
                || this == STATIC_SENSE || this == SPEED_CONTROL_TRAIT || this == WATER_RUNNING_TRAIT || this == ADAMANTIUM_SKELETON_TRAIT
                || this == MAG_METAL_SENSE || this == MAG_EM_PERCEPTION || this == SOLAR_STRIKE
                || this == STRENGTH_TRAIT || this == TOUGH_TRAIT || this == BULLETPROOF_TRAIT
                || this == HEALING_FACTOR || this == ENERGY_DETECTION || this == ABSORPTION_ENERGY_SENSE
                || this == ENERGY_RESISTANCE || this == KINETIC_ABSORPTION;
    }

    /**
     * Returns true only for the fourteen constants listed. Adding a hold-to-use ability requires
     * extending this list.
     */
    public boolean held() {
        return this == FLAMETHROWER || this == MAG_FORGE || this == MAG_VASCULAR_GRASP || this == MAG_CRIMSON_DOMINION
                || this == MAG_IRON_GRASP || this == MAG_FERROUS_CIRCULATION || this == MAG_CATACLYSM
                || this == CONTINUOUS || this == CHARGED || this == GRIP
                || this == ENERGY_BEAM || this == ABSORB_ENERGY || this == ENERGY_DRAIN || this == ENERGY_EXPLOSION;
    }

    /**
     * Only BARRIER, FLIGHT and MIND_SHIELD return true. None of the three ends in _TOGGLE, so
     * toggle() is false for them.
     */
    public boolean sustained() {
        return this == BARRIER || this == FLIGHT || this == MIND_SHIELD;
    }

    /**
     * Resolves the cooldown in two stages. The first settings class that claims the constant
     * returns its "cooldownSeconds" value without looking at level. Otherwise the switch applies
     * per-ability level thresholds to the built-in value. The level argument is therefore ignored
     * whenever a settings class handles the constant.
     */
    public int cooldown(int level) {
        // Configured settings take precedence over the built-in cooldown values.
        if (ElementalSettings.handles(this)) return ElementalSettings.integer(this, "cooldownSeconds");
        // The checks run in the same order as in unlockLevel(): Elemental, then Magnetic, then
        // Weather. If two of them claimed the same constant, the earlier one would supply both the
        // cooldown and the unlock level.
        if (MagneticSettings.configured(this)) return MagneticSettings.integer(this, "cooldownSeconds");
        if (WeatherSettings.handles(this)) return WeatherSettings.integer(this, "cooldownSeconds");
        // The thresholds use >=, so any level above a threshold gets the reduced value. Levels
        // below every threshold, including 0 and negative values, return the built-in cooldown
        // unchanged.
        return switch (this) {
            case RECOVERY -> level >= 5 ? 35 : cooldown;
            // Takes 4 off for DASH (10 to 6) and 3 off for LEAP (8 to 5), but only at level 5 or
            // higher.
            case DASH, LEAP -> level >= 5 ? cooldown - (this == DASH ? 4 : 3) : cooldown;
            // The higher threshold is tested first, so level 4 returns 5 rather than 7.
            case BLINK -> level >= 4 ? 5 : level >= 2 ? 7 : cooldown;
            case VANISH -> level >= 4 ? 25 : cooldown;
            default -> cooldown;
        };
    }

    /**
     * Uses the same precedence as cooldown(int), reading each settings class's "unlock" key. It
     * returns the constant's own unlock field only when none of the three classes claims it.
     */
    public int unlockLevel() {
        return ElementalSettings.handles(this) ? ElementalSettings.integer(this, "unlock")
                : MagneticSettings.configured(this) ? MagneticSettings.integer(this, "unlock")
                : WeatherSettings.handles(this) ? WeatherSettings.integer(this, "unlock") : unlock;
    }

    /**
     * Gates are evaluated left to right with short-circuiting. MAG_SCAFFOLD fails first. A null
     * mutation returns false before data.level is ever called. The PhasingSettings check applies
     * only when the mutation is PHASING, and it looks at the mutation passed in, not at which
     * group the ability belongs to. The level must reach unlockLevel(), for example level 1 for
     * BLINK without an override. In the last clause, && binds tighter than ||. An ability that
     * neither settings class marks as Omega-only passes at any classification, while one that
     * either class marks needs MutationClassification.OMEGA.
     */
    public boolean available(MutationData data, Mutation mutation) {
        // Omega-only abilities additionally require the mutation to be classified as Omega.
        return this != MAG_SCAFFOLD && mutation != null
                && (mutation != Mutation.PHASING || PhasingSettings.enabled(this))
                && data.level(mutation) >= unlockLevel()
                && (!WeatherSettings.omegaOnly(this) && !MagneticSettings.omegaOnly(this)
                || data.classification(mutation) == MutationClassification.OMEGA);
    }
}
