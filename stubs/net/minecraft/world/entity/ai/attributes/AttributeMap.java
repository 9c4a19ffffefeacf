// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.attributes.AttributeMap. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
	private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

	/** The entity's instance of the attribute, or null when its type has no such attribute. */
	public AttributeInstance getInstance(Holder<Attribute> attribute) {
		// Each instance gets a change callback that does nothing, unlike the game's map, which
		// passes its own callback so changed attributes are tracked for syncing.
		return attributes.computeIfAbsent(attribute, a -> supplier.createInstance(instance -> {}, a));
	}
	public double getValue(Holder<Attribute> attribute) {
		AttributeInstance instance = attributes.get(attribute);
		return instance != null ? instance.getValue() : supplier.getValue(attribute);
	}
	public ListTag save() {
		ListTag list = new ListTag();
		for (AttributeInstance instance : attributes.values()) if (instance != null) list.add(instance.save());
		return list;
	}
	public void load(ListTag list) {
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
			if (id == null) continue;
			BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(attribute -> {
				AttributeInstance instance = getInstance(attribute);
				if (instance != null) instance.load(tag);
			});
		}
	}
}
