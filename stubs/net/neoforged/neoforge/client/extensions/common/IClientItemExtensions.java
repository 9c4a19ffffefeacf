// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.extensions.common.IClientItemExtensions. Holds only the members this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side rendering hooks an item can supply. */
public interface IClientItemExtensions {
	/** The model drawn for this armor piece; the given vanilla model by default. */
	default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
		return original;
	}
}
