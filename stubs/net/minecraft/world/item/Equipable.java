// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.Equipable. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
	EquipmentSlot getEquipmentSlot();

	default Holder<SoundEvent> getEquipSound() { return SoundEvents.ARMOR_EQUIP_GENERIC; }

	/** Puts the held stack into this item's slot; the stack that was worn comes back as the hand's new stack. */
	default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
		ItemStack held = player.getItemInHand(hand);
		EquipmentSlot slot = getEquipmentSlot();
		ItemStack worn = player.getItemBySlot(slot);
		if (ItemStack.matches(held, worn)) return new InteractionResultHolder<>(InteractionResult.FAIL, held);
		ItemStack back = worn.isEmpty() ? held : worn.copyAndClear();
		ItemStack equipped = player.isCreative() ? held.copy() : held.copyAndClear();
		player.setItemSlot(slot, equipped);
		return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
	}
}
