// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.Items. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** Vanilla items the mod names, registered into BuiltInRegistries.ITEM when this class initialises. */
public class Items {
	/**
	 * The game's air item is an AirItem registered for the air block; here it is a plain Item.
	 */
	public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
	public static final Item COBBLESTONE = registerItem("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
	public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
	public static final Item BONE = registerItem("bone", new Item(new Item.Properties()));
	public static final Item PAPER = registerItem("paper", new Item(new Item.Properties()));
	public static final Item BOOK = registerItem("book", new Item(new Item.Properties()));
	public static final Item INK_SAC = registerItem("ink_sac", new Item(new Item.Properties()));
	public static final Item SNOWBALL = registerItem("snowball", new Item(new Item.Properties().stacksTo(16)));
	public static final Item ARROW = registerItem("arrow", new Item(new Item.Properties()));
	public static final Item SPECTRAL_ARROW = registerItem("spectral_arrow", new Item(new Item.Properties()));
	public static final Item TRIDENT = registerItem("trident", new TridentItem(new Item.Properties().rarity(Rarity.EPIC).durability(250)));
	public static final Item IRON_NUGGET = registerItem("iron_nugget", new Item(new Item.Properties()));
	public static final Item IRON_INGOT = registerItem("iron_ingot", new Item(new Item.Properties()));
	public static final Item GOLD_INGOT = registerItem("gold_ingot", new Item(new Item.Properties()));
	public static final Item BOW = registerItem("bow", new BowItem(new Item.Properties().durability(384)));
	public static final Item SHIELD = registerItem("shield", new ShieldItem(new Item.Properties().durability(336)));
	public static final Item IRON_SWORD = registerItem("iron_sword",
			new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
	public static final Item NETHERITE_SWORD = registerItem("netherite_sword",
			new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
	public static final Item LEATHER_CHESTPLATE = registerItem("leather_chestplate",
			new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(5))));
	public static final Item IRON_CHESTPLATE = registerItem("iron_chestplate",
			new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(15))));
	/**
	 * Elytra, snowball and both arrows are plain Items here, not the game's own subclasses, so
	 * they lack the elytra's chest slot and the snowball's throw.
	 */
	public static final Item ELYTRA = registerItem("elytra", new Item(new Item.Properties().durability(432).rarity(Rarity.UNCOMMON)));

	private static Item registerItem(String name, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
	}
}
