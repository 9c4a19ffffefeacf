// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.decoration.ArmorStand. Holds only the members this mod calls.
package net.minecraft.world.entity.decoration;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
	private final ItemStack[] handItems = { ItemStack.EMPTY, ItemStack.EMPTY };
	private final ItemStack[] armorItems = { ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY };

	public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
	public ArmorStand(Level level, double x, double y, double z) { this(EntityType.ARMOR_STAND, level); setPos(x, y, z); }
	public static AttributeSupplier.Builder createAttributes() { return LivingEntity.createLivingAttributes().add(Attributes.STEP_HEIGHT, 0.0); }

	@Override public Iterable<ItemStack> getArmorSlots() { return List.copyOf(Arrays.asList(armorItems)); }
	@Override public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot.getType()) { case HAND -> handItems[slot.getIndex()]; case HUMANOID_ARMOR -> armorItems[slot.getIndex()]; default -> ItemStack.EMPTY; };
	}
	/**
	 * Stores the stack directly, skipping the equip handling, such as the equip sound, that the
	 * game's armor stand runs first.
	 */
	@Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		switch (slot.getType()) { case HAND -> handItems[slot.getIndex()] = stack; case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack; default -> {} }
	}
	@Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
	@Override public boolean isPickable() { return !isRemoved(); }
}
