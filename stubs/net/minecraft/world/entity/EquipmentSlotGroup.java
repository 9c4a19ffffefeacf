// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.EquipmentSlotGroup. Holds only the members this mod calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public enum EquipmentSlotGroup {
	ANY(slot -> true),
	MAINHAND(EquipmentSlot.MAINHAND),
	OFFHAND(EquipmentSlot.OFFHAND),
	HAND(slot -> slot.getType() == EquipmentSlot.Type.HAND),
	FEET(EquipmentSlot.FEET),
	LEGS(EquipmentSlot.LEGS),
	CHEST(EquipmentSlot.CHEST),
	HEAD(EquipmentSlot.HEAD),
	ARMOR(EquipmentSlot::isArmor),
	BODY(EquipmentSlot.BODY);

	private final Predicate<EquipmentSlot> predicate;

	EquipmentSlotGroup(Predicate<EquipmentSlot> predicate) { this.predicate = predicate; }
	EquipmentSlotGroup(EquipmentSlot slot) { this(other -> other == slot); }

	public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
		return switch (slot) {
			case MAINHAND -> MAINHAND; case OFFHAND -> OFFHAND; case FEET -> FEET; case LEGS -> LEGS;
			case CHEST -> CHEST; case HEAD -> HEAD; case BODY -> BODY;
		};
	}
	public boolean test(EquipmentSlot slot) { return predicate.test(slot); }
}
