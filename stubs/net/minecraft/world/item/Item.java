// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.Item. Holds only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
	/** Block -> its item; BlockItem fills it (the real game does so when the item registers). */
	public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
	public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "base_attack_damage");
	public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "base_attack_speed");

	/** Prototype components every stack of this item starts from. */
	private final Map<DataComponentType<?>, Object> components;
	private String descriptionId;

	public Item(Item.Properties properties) {
		this.components = new LinkedHashMap<>(properties.components);
	}

	public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

	public Item asItem() { return this; }

	@SuppressWarnings("unchecked")
	public Holder.Reference<Item> builtInRegistryHolder() { return (Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(this); }

	/** Stand-in view of the prototype components (the real game exposes them as a DataComponentMap). */
	Map<DataComponentType<?>, Object> prototype() { return components; }

	public ItemStack getDefaultInstance() { return new ItemStack(this); }

	/** The modifiers a stack without its own attribute_modifiers component gives (armour's defence); none for a plain item. */
	public ItemAttributeModifiers getDefaultAttributeModifiers() { return ItemAttributeModifiers.EMPTY; }

	/** Using the item on a block; a plain item does nothing there. */
	public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		return new InteractionResultHolder<>(InteractionResult.PASS, player.getItemInHand(hand));
	}

	public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

	/** Each tick while the item is in use. */
	public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}

	/** The user lets go before the use time is up. */
	public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

	/** The use time is up; returns what the hand holds afterwards. */
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

	public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

	public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}

	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

	public String getDescriptionId() {
		if (descriptionId == null) {
			ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
			descriptionId = key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
		}
		return descriptionId;
	}

	public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

	// NeoForge declares this on IItemExtension, which Item implements.
	public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

	// NeoForge patch: lets an item supply client rendering hooks; the stand-in never draws.
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

	@Override
	public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

	public interface TooltipContext {
	}

	public static class Properties {
		final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

		public Properties() {
			components.put(DataComponents.MAX_STACK_SIZE, 64);
			components.put(DataComponents.RARITY, Rarity.COMMON);
		}

		public <T> Item.Properties component(DataComponentType<T> type, T value) {
			if (value == null) components.remove(type); else components.put(type, value);
			return this;
		}

		public Item.Properties stacksTo(int size) { return component(DataComponents.MAX_STACK_SIZE, size); }

		public Item.Properties durability(int damage) {
			component(DataComponents.MAX_DAMAGE, damage);
			component(DataComponents.MAX_STACK_SIZE, 1);
			return component(DataComponents.DAMAGE, 0);
		}

		public Item.Properties fireResistant() { return component(DataComponents.FIRE_RESISTANT, Unit.INSTANCE); }

		public Item.Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

		public Item.Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
	}
}
