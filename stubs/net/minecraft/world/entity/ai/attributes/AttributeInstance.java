// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.attributes.AttributeInstance. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
	private final Holder<Attribute> attribute;
	private final Map<AttributeModifier.Operation, Map<ResourceLocation, AttributeModifier>> modifiersByOperation = new EnumMap<>(AttributeModifier.Operation.class);
	private final Map<ResourceLocation, AttributeModifier> modifierById = new LinkedHashMap<>();
	private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
	private double baseValue;
	private boolean dirty = true;
	private double cachedValue;
	private final Consumer<AttributeInstance> onDirty;

	public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
		this.attribute = attribute;
		this.onDirty = onDirty;
		this.baseValue = attribute.value().getDefaultValue();
	}

	public double getBaseValue() { return baseValue; }
	public void setBaseValue(double baseValue) { if (baseValue != this.baseValue) { this.baseValue = baseValue; setDirty(); } }
	private Map<ResourceLocation, AttributeModifier> getModifiers(AttributeModifier.Operation operation) {
		return modifiersByOperation.computeIfAbsent(operation, op -> new HashMap<>());
	}
	public AttributeModifier getModifier(ResourceLocation id) { return modifierById.get(id); }
	private void addModifier(AttributeModifier modifier) {
		AttributeModifier old = modifierById.putIfAbsent(modifier.id(), modifier);
		if (old != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		getModifiers(modifier.operation()).put(modifier.id(), modifier);
		setDirty();
	}
	public void addOrUpdateTransientModifier(AttributeModifier modifier) {
		AttributeModifier old = modifierById.put(modifier.id(), modifier);
		if (old != null) getModifiers(old.operation()).remove(old.id());
		getModifiers(modifier.operation()).put(modifier.id(), modifier);
		setDirty();
	}
	public void addTransientModifier(AttributeModifier modifier) { addModifier(modifier); }
	public void addPermanentModifier(AttributeModifier modifier) { addModifier(modifier); permanentModifiers.put(modifier.id(), modifier); }
	public void removeModifier(AttributeModifier modifier) { removeModifier(modifier.id()); }
	public boolean removeModifier(ResourceLocation id) {
		AttributeModifier old = modifierById.remove(id);
		if (old == null) return false;
		getModifiers(old.operation()).remove(id);
		permanentModifiers.remove(id);
		setDirty();
		return true;
	}
	protected void setDirty() { dirty = true; onDirty.accept(this); }
	public double getValue() {
		if (dirty) { cachedValue = calculateValue(); dirty = false; }
		return cachedValue;
	}
	// base + every ADD_VALUE; then + base * each ADD_MULTIPLIED_BASE; then * (1 + each ADD_MULTIPLIED_TOTAL); clamped by the attribute.
	private double calculateValue() {
		double base = baseValue;
		for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_VALUE).values()) base += m.amount();
		double total = base;
		for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_BASE).values()) total += base * m.amount();
		for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL).values()) total *= 1.0 + m.amount();
		return attribute.value().sanitizeValue(total);
	}
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", attribute.getRegisteredName());
		tag.putDouble("base", baseValue);
		if (!permanentModifiers.isEmpty()) {
			ListTag modifiers = new ListTag();
			for (AttributeModifier modifier : permanentModifiers.values()) {
				CompoundTag entry = new CompoundTag();
				entry.putString("id", modifier.id().toString());
				entry.putDouble("amount", modifier.amount());
				entry.putString("operation", modifier.operation().getSerializedName());
				modifiers.add(entry);
			}
			tag.put("modifiers", modifiers);
		}
		return tag;
	}
	public void load(CompoundTag tag) {
		baseValue = tag.getDouble("base");
		ListTag modifiers = tag.getList("modifiers", Tag.TAG_COMPOUND);
		for (int i = 0; i < modifiers.size(); i++) {
			CompoundTag entry = modifiers.getCompound(i);
			ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
			if (id == null) continue;
			for (AttributeModifier.Operation operation : AttributeModifier.Operation.values()) {
				if (!operation.getSerializedName().equals(entry.getString("operation"))) continue;
				AttributeModifier modifier = new AttributeModifier(id, entry.getDouble("amount"), operation);
				removeModifier(id);
				addPermanentModifier(modifier);
			}
		}
		setDirty();
	}
	/**
	 * Copies by adding each modifier one at a time, so onDirty fires once per modifier plus once
	 * at the end, where the game fires it once.
	 */
	public void replaceFrom(AttributeInstance other) {
		baseValue = other.baseValue;
		modifierById.clear(); modifiersByOperation.clear(); permanentModifiers.clear();
		other.modifierById.values().forEach(this::addModifier);
		permanentModifiers.putAll(other.permanentModifiers);
		setDirty();
	}
}
