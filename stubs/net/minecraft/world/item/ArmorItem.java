// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ArmorItem. Holds only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.AABB;

public class ArmorItem extends Item implements Equipable {
	/** Puts one item of the dispensed stack on a living entity standing in front of the dispenser. */
	public static final DispenseItemBehavior DISPENSE_ITEM_BEHAVIOR = (source, stack) -> {
		// When no entity takes the armor, this stub returns the stack untouched; the game's
		// behavior then dispenses it as an ordinary item.
		dispenseArmor(source, stack);
		return stack;
	};

	protected final ArmorItem.Type type;
	protected final Holder<ArmorMaterial> material;

	public ArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
		super(properties);
		this.material = material;
		this.type = type;
	}

	public static boolean dispenseArmor(BlockSource source, ItemStack stack) {
		EquipmentSlot slot = stack.getItem() instanceof Equipable equipable ? equipable.getEquipmentSlot() : stack.getItem().getEquipmentSlot(stack);
		if (slot == null || stack.isEmpty()) return false;
		BlockPos front = source.pos().relative(source.level().getBlockState(source.pos()).getValue(DispenserBlock.FACING));
		List<LivingEntity> targets = source.level().getEntitiesOfClass(LivingEntity.class, new AABB(front),
				entity -> entity.isAlive() && entity.getItemBySlot(slot).isEmpty());
		if (targets.isEmpty()) return false;
		// The game also gives a mob that receives the armor a sure drop chance for that slot and
		// keeps it from despawning; this stub only sets the item.
		targets.get(0).setItemSlot(slot, stack.split(1));
		return true;
	}

	/** The material's defence, toughness and knockback resistance for the piece's slot. */
	@Override
	public ItemAttributeModifiers getDefaultAttributeModifiers() {
		ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
		EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
		ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
				.add(Attributes.ARMOR, new AttributeModifier(id, getDefense(), AttributeModifier.Operation.ADD_VALUE), group)
				.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, getToughness(), AttributeModifier.Operation.ADD_VALUE), group);
		if (material.value().knockbackResistance() > 0.0F)
			builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, material.value().knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), group);
		return builder.build();
	}

	public int getDefense() { return material.value().getDefense(type); }

	public float getToughness() { return material.value().toughness(); }

	@Override
	public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		return swapWithEquipmentSlot(this, level, player, hand);
	}

	public enum Type {
		HELMET(EquipmentSlot.HEAD, 11, "helmet"),
		CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
		LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
		BOOTS(EquipmentSlot.FEET, 13, "boots");

		private final EquipmentSlot slot;
		private final int unitDurability;
		private final String name;

		Type(EquipmentSlot slot, int unitDurability, String name) {
			this.slot = slot;
			this.unitDurability = unitDurability;
			this.name = name;
		}

		public EquipmentSlot getSlot() { return slot; }

		public int getDurability(int multiplier) { return unitDurability * multiplier; }

		public String getName() { return name; }
	}
}
