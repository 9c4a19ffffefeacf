/*
 * Wraps a player's persistent CompoundTag and exposes typed reads, clamped writes and one-time
 * migrations for mutation state. of() finds or creates the nested tag, then runs the skeleton,
 * ability-slot and loadout migrations before any caller reads it. All getters and setters share
 * the single tag, so writes through any package-private setter persist directly into the
 * player's data. snapshot() copies a fixed key list plus computed mastery caps, and fromSnapshot()
 * wraps such a copy for reading.
 */
package net.mcreator.xgene.mutation;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/** Per-player mutation state kept in persistent NBT. */
public final class MutationData {
  static final String KEY = "xgene:mutation_data";
  static final int MAX_ENERGY = 100;
  final CompoundTag tag;

  MutationData(CompoundTag tag) {
    this.tag = tag;
  }

  /**
   * Order matters: slot migration expects claw ids already renamed, and the colour check runs last
   * so a missing or invalid colour gets a random 24-bit RGB value (0 to 0xFFFFFF) once.
   */
  static MutationData of(ServerPlayer player) {
    CompoundTag root = child(player.getPersistentData(), "PlayerPersisted");
    MutationData data = new MutationData(child(root, KEY));
    data.migrateSkeleton();
    data.migrateAbilitySlots();
    MutationLoadouts.migrate(data);
    if (!EnergyColour.valid(data.tag.getString("energycolour")))
      data.tag.putString("energycolour", EnergyColour.hex(player.getRandom().nextInt(0x1000000)));
    return data;
  }

  static CompoundTag child(CompoundTag tag, String key) {
    CompoundTag child = tag.getCompound(key);
    // getCompound hands back a detached empty tag when the key is absent or of another type, so it
    // is stored here to make later writes on the returned tag land in the parent.
    if (!tag.contains(key, Tag.TAG_COMPOUND)) tag.put(key, child);
    return child;
  }
  void migrateSkeleton() {
    // Returns early unless the old combined id is still present, so repeat calls do nothing.
    CompoundTag owned = child(tag, "mutations"); if (!owned.contains("adamantium_claws")) return;
    int oldXp = owned.getInt("adamantium_claws"); boolean hadClaws = owned.contains("claws");
    // Old XP feeds both claws and skeleton, keeping the higher value: old 40 with existing claws
    // 70 leaves claws 70 and skeleton 40.
    owned.putInt("claws", Math.max(owned.getInt("claws"), oldXp)); owned.putInt("adamantium_skeleton", Math.max(owned.getInt("adamantium_skeleton"), oldXp)); owned.remove("adamantium_claws");
    CompoundTag classifications = child(tag, "classifications"); String oldClassification = classifications.getString("adamantium_claws");
    if (!classifications.contains("adamantium_skeleton")) classifications.putString("adamantium_skeleton", oldClassification);
    MutationClassification existing = MutationClassification.find(classifications.getString("claws")), archived = MutationClassification.find(oldClassification);
    // The old classification replaces the claws one when claws were never owned, or when it is
    // found and ranks higher by ordinal than a missing or lower existing claws classification.
    if (!hadClaws || (archived != null && (existing == null || archived.ordinal() > existing.ordinal()))) classifications.putString("claws", oldClassification);
    classifications.remove("adamantium_claws");
    CompoundTag slots = child(tag, "slots");
    for (int i = 0; i < 8; i++) {
      // An existing claws slot is kept; the old slot key is removed either way.
      String old = "adamantium_claws" + i; if (slots.contains(old) && !slots.contains("claws" + i)) slots.putString("claws" + i, slots.getString(old)); slots.remove(old);
    }
    if (tag.getString("selected").equals("adamantium_claws")) tag.putString("selected", "claws");
  }

  public boolean mutant() { return tag.getBoolean("xgene"); }
  public String energycolour() { return EnergyColour.hex(energyRgb()); }
  /** Stored locomotion style; missing or unknown values fall back to LEVITATION. */ public FlightStyle flightStyle() { FlightStyle style = FlightStyle.find(tag.getString("flightStyle")); return style == null ? FlightStyle.LEVITATION : style; }
  void flightStyle(FlightStyle style) { tag.putString("flightStyle", style.id); }
  public int energyRgb() { return EnergyColour.rgb(tag.getString("energycolour")); }
  /** Stored energy ceiling, at least 1; defaults to MAX_ENERGY. */
  public int maxEnergy() { return tag.contains("energyMax") ? Math.max(1, tag.getInt("energyMax")) : MAX_ENERGY; }
  /**
   * A missing energy value counts as full, and every read is clamped to 0 to maxEnergy().
   */
  public int energy() { return Math.max(0, Math.min(maxEnergy(), tag.contains("energy") ? tag.getInt("energy") : maxEnergy())); }

  /** Stored XP of a mutation. */
  public int xp(Mutation m) { return tag.getCompound("mutations").getInt(m.id); }
  public boolean owns(Mutation m) { return tag.getCompound("mutations").contains(m.id); }
  public int level(Mutation m) { return owns(m) ? m.level(xp(m), maxLevel(m)) : 0; }
  /** Missing or unknown classifications fall back to the legacy one. */ public MutationClassification classification(Mutation m) { MutationClassification stored = MutationClassification.find(tag.getCompound("classifications").getString(m.id)); return stored == null ? ClassificationConfig.legacy() : stored; }
  /**
   * Caps stored under masteryCaps, which snapshot() writes, win and are clamped to 1 to 1000; live
   * data otherwise derives the cap from config and classification.
   */
  public int maxLevel(Mutation m) { CompoundTag caps = tag.getCompound("masteryCaps"); return caps.contains(m.id) ? Math.max(1, Math.min(1000, caps.getInt(m.id))) : ClassificationConfig.cap(m, classification(m)); }
  void classification(Mutation m, MutationClassification c) { child(tag, "classifications").putString(m.id, c.id); }
  void migrateClassifications() { for (Mutation m : owned()) if (MutationClassification.find(tag.getCompound("classifications").getString(m.id)) == null) classification(m, ClassificationConfig.legacy()); }
  /**
   * Order follows Mutation.values(), which remove() relies on to pick the next selection.
   */
  public List<Mutation> owned() { return Arrays.stream(Mutation.values()).filter(this::owns).toList(); }

  public List<Mutation> controllableOwned() { return owned().stream().filter(Mutation::controllable).toList(); }

  /** The active loadout's casting binding takes precedence over the stored selection. */
  public Mutation selected() { MutationLoadouts.Binding casting = MutationLoadouts.casting(tag); return casting == null ? Mutation.find(tag.getString("selected")) : casting.gene(); }
  public boolean magneticSense() { return !tag.contains("magneticSense") || tag.getBoolean("magneticSense"); }
  public String magneticMode() { String mode = tag.getString("magneticConstructMode"); return mode.isEmpty() ? "wall" : mode; }
  public boolean psychicMessages() { return !tag.contains("psychicMessages") || tag.getBoolean("psychicMessages"); }
  public boolean holding(Ability a) {
    return a != null && ((a == Ability.MAG_FORGE && tag.getBoolean("magneticCharging"))
        || tag.getString("heldAbility").equals(a.name()));
  }
  public long heldSince() { return tag.getLong("heldSince"); }
  /**
   * Sustained abilities are stored as a comma-joined string with leading and trailing commas, so
   * matching ",NAME," cannot hit a name that only contains another.
   */
  public boolean sustained(Ability a) { return a == Ability.SONIC_FIELD ? tag.getBoolean("sonicField") : tag.getString("sustainedAbilities").contains("," + a.name() + ","); }
  public double strengthMultiplier() { Mutation m = TieredPowers.strength(this); return m == null ? 1 : TieredPowers.multiplier(m, level(m)); }
  public double speedMultiplier(Mutation m) { return TieredPowers.isSpeed(m) ? TieredPowers.multiplier(m, level(m)) : 1; }
  /**
   * Active forms use the same comma-wrapped list format as sustained abilities.
   */
  public boolean formActive(Mutation m) { return m != null && tag.getString("activeForms").contains("," + m.id + ","); }
  public boolean speedActive() { return !tag.getString("activeSpeed").isEmpty(); }
  public int resistanceLevel() { return TieredPowers.resistance(this); }

  /** Each hand's layout uses the low three bits, one per blade; an empty layout counts as all three. */
  public int clawLayout(boolean offhand) { String key = offhand ? "leftClaws" : "rightClaws"; int v = tag.contains(key) ? tag.getInt(key) & 7 : 7; return v == 0 ? 7 : v; }
  void clawLayout(boolean offhand, int value) { if (value >= 1 && value <= 7) tag.putInt(offhand ? "leftClaws" : "rightClaws", value); }
  /** Maps an index, wrapped around the blade count, onto the present blades of both hands. */
  int clawBlade(int selected) { int present = Integer.bitCount(clawLayout(false)) + Integer.bitCount(clawLayout(true)); int ordinal = Math.floorMod(selected, present); for (int blade = 0; blade < 6; blade++) if ((clawLayout(blade >= 3) & (1 << blade % 3)) != 0 && ordinal-- == 0) return blade; throw new IllegalStateException("Claw layout has no blades"); }
  public double magneticMass() {
    // Falls back to the integer ammo count when no mass is stored.
    double mass = tag.contains("magneticMass") ? tag.getDouble("magneticMass") : tag.getInt("magneticAmmo");
    // Non-finite stored values read as 0; others are clamped to the configured reserve capacity.
    return Double.isFinite(mass) ? Math.max(0, Math.min(MagneticMaterialSettings.value("reserveCapacity"), mass)) : 0;
  }
  /**
   * The integer ammo copy is kept in step with the mass; the 1.0E-7 term stops values like
   * 2.9999999 from flooring to 2.
   */
  void magneticMass(double mass) { double clamped = Double.isFinite(mass) ? Math.max(0, Math.min(MagneticMaterialSettings.value("reserveCapacity"), mass)) : 0; tag.putDouble("magneticMass", clamped); tag.putInt("magneticAmmo", (int)Math.floor(clamped + 1.0E-7)); }
  public int magneticAmmo() { return (int)Math.floor(magneticMass() + 1.0E-7); }
  /**
   * Ammo is written as whole mass units, which also refreshes the integer copy.
   */
  void magneticAmmo(int value) { magneticMass(value); }

  void energy(int value) { tag.putInt("energy", Math.max(0, Math.min(maxEnergy(), value))); }
  void selected(Mutation m) { if (m == null) tag.remove("selected"); else tag.putString("selected", m.id); }
  void setXp(Mutation m, int amount) { child(tag, "mutations").putInt(m.id, Math.max(0, amount)); }
  /** Grants a mutation once with zero XP and a rolled classification; selects it when nothing is selected. */
  boolean grant(Mutation m) { if (owns(m)) return false; tag.putBoolean("xgene", true); setXp(m, 0); classification(m, ClassificationConfig.roll()); if (selected() == null) selected(m); return true; }
  /** Removes progression and classification for a mutation. */ void remove(Mutation m) { child(tag, "mutations").remove(m.id); child(tag, "classifications").remove(m.id); if (selected() == m) selected(owned().stream().findFirst().orElse(null)); }

  /** Magnetism and Weather use their own bindings; others read the stored slot, then fall back to the default index. */
  public Ability slot(Mutation m, int slot) {
    if (m == null || !AbilitySlots.valid(slot)) return null;
    if (m == Mutation.MAGNETISM) return MagneticBindings.slot(this, slot);
    if (m == Mutation.WEATHER_MANIPULATION) return WeatherBindings.slot(this, slot);
    List<Ability> abilities = m.active();
    // Slot keys are the mutation id with the slot number appended, for example id + "3".
    String name = tag.getCompound("slots").getString(m.id + slot);
    // "NONE" marks an explicitly emptied slot, which gets no fallback.
    if (name.equals("NONE")) return null;
    for (Ability a : abilities) if (a.name().equals(name)) return a;
    int fallback = AbilitySlots.defaultIndex(slot);
    // An unknown or missing name uses the default index for the slot, or null when the mutation
    // has fewer active abilities.
    return fallback < abilities.size() ? abilities.get(fallback) : null;
  }

  /** Binds an ability to a slot, moving the slot's previous ability to where the new one was. */ void bind(Mutation m, int slot, Ability ability) { if (m == null || !AbilitySlots.valid(slot) || !m.active().contains(ability)) return; CompoundTag slots = child(tag, "slots"); Ability current = slot(m, slot); for (int other = 0; other < 8; other++) if (other != slot && slot(m, other) == ability) { slots.putString(m.id + other, current == null ? "NONE" : current.name()); break; } slots.putString(m.id + slot, ability.name()); }

  void migrateAbilitySlots() {
    // Version 2 marks the eight-slot layout, so this rewrite runs at most once per player.
    if (tag.getInt("abilitySlotsVersion") >= 2) return;
    CompoundTag slots = child(tag, "slots");
    for (Mutation m : Mutation.values()) {
      List<Ability> abilities = m.active(); boolean old = false;
      // Only mutations with at least one of the old three slot keys are rewritten.
      for (int i = 0; i < 3; i++) old |= slots.contains(m.id + i);
      if (!old) continue;
      Ability[] migrated = new Ability[8]; EnumSet<Ability> seen = EnumSet.noneOf(Ability.class);
      // Each old slot keeps its named ability if valid, else the ability at the same index; the
      // seen set drops duplicates so one ability never fills two slots.
      for (int i = 0; i < 3; i++) { String savedName = slots.getString(m.id + i); Ability a = abilities.stream().filter(ability -> ability.name().equals(savedName)).findFirst().orElse(i < abilities.size() ? abilities.get(i) : null); if (a != null && seen.add(a)) migrated[AbilitySlots.orderedSlot(i)] = a; }
      Iterator<Ability> extras = abilities.stream().filter(ability -> !seen.contains(ability)).iterator();
      // Unused abilities then fill old positions 3 to 7 in list order, mapped through orderedSlot.
      for (int slot = 3; slot < 8 && extras.hasNext(); slot++) migrated[AbilitySlots.orderedSlot(slot)] = extras.next();
      // All eight slots are written, with "NONE" for empty ones so slot() applies no default
      // fallback to them.
      for (int slot = 0; slot < 8; slot++) slots.putString(m.id + slot, migrated[slot] == null ? "NONE" : migrated[slot].name());
    }
    tag.putInt("abilitySlotsVersion", 2);
  }

  /** Cooldowns are keyed by ability name. */ public long readyAt(Ability ability) { return tag.getCompound("cooldowns").getLong(cooldownKey(ability)); }
  /**
   * readyAt is an absolute value stored per ability name; an ability never put on cooldown reads
   * 0.
   */
  void cooldown(Ability ability, long readyAt) { child(tag, "cooldowns").putLong(cooldownKey(ability), readyAt); }
  private static String cooldownKey(Ability ability) {
    return ability.name();
  }

  /** Copies the listed state keys and records the effective mastery cap of each owned mutation. */
  CompoundTag snapshot() {
    CompoundTag out = new CompoundTag();
    // Only listed keys that exist are copied, each as a deep copy, so later changes to the live
    // tag do not alter the snapshot.
    for (String k : List.of("xgene", "energy", "energyMax", "absorbedEnergy", "absorptionCapacity", "mutations", "selected", "slots", "cooldowns", "speedCharge", "combatLoadouts", "activeLoadout", "magneticMass", "magneticSense", "magneticConstructMode", "leftClaws", "rightClaws", "magneticAmmo", "energycolour", "psychicMessages", "classifications", "flightStyle")) if (tag.contains(k)) out.put(k, tag.get(k).copy());
    // Caps are computed per owned mutation so readers of the snapshot get fixed caps through
    // maxLevel().
    CompoundTag caps = new CompoundTag(); for (Mutation m : owned()) caps.putInt(m.id, maxLevel(m)); out.put("masteryCaps", caps);
    return out;
  }

  public static MutationData fromSnapshot(CompoundTag s) {
    // No migrations or colour check run here, and the given tag itself is wrapped, so setters on
    // the result write into it.
    return new MutationData(s);
  }
}
