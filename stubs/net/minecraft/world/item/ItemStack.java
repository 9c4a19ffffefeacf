// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ItemStack. Holds only the members this mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
	/** Count, item id and the component patch (as NBT); a count of 0 stands for the empty stack. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
			(buffer, stack) -> {
				// Unlike the game's codec, which writes the item as a registry holder and each
				// patched component with its own stream codec, this one sends the item id and the
				// patch as NBT from savePatch, so it carries only the types savePatch knows.
				if (stack.isEmpty()) { buffer.writeVarInt(0); return; }
				buffer.writeVarInt(stack.getCount());
				buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
				buffer.writeNbt(stack.savePatch());
			},
			buffer -> {
				int count = buffer.readVarInt();
				if (count <= 0) return EMPTY;
				ResourceLocation id = buffer.readResourceLocation();
				CompoundTag patch = buffer.readNbt();
				ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
				if (patch != null) stack.loadPatch(patch, null);
				return stack;
			});

	private final Item item;
	private int count;
	/** Changes against the item's prototype; an empty Optional marks a removed prototype component. */
	private final Map<DataComponentType<?>, Optional<Object>> patch;

	public ItemStack(ItemLike item) { this(item, 1); }

	public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, new LinkedHashMap<>()); }

	private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<Object>> patch) {
		this.item = item;
		this.count = count;
		this.patch = patch;
	}

	public Item getItem() { return isEmpty() ? Items.AIR : item; }

	public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

	public int getCount() { return isEmpty() ? 0 : count; }

	public void setCount(int count) { this.count = count; }

	public void grow(int amount) { setCount(count + amount); }

	public void shrink(int amount) { grow(-amount); }

	public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

	public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch)); }

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) return EMPTY;
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	public ItemStack copyAndClear() {
		if (isEmpty()) return EMPTY;
		ItemStack copy = copy();
		setCount(0);
		return copy;
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public boolean is(Item item) { return getItem() == item; }

	public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

	public Stream<TagKey<Item>> getTags() { return getItem().builtInRegistryHolder().tags(); }

	// Components. get/has/getOrDefault are DataComponentHolder defaults in the real game.
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		if (patch.containsKey(type)) return (T) patch.get(type).orElse(null);
		return isEmpty() ? null : (T) item.prototype().get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
		T value = get(type);
		return value != null ? value : defaultValue;
	}

	public boolean has(DataComponentType<?> type) { return get(type) != null; }

	/** Sets (or with null removes) a component and returns the previous value. */
	public <T> T set(DataComponentType<? super T> type, T value) {
		@SuppressWarnings("unchecked") T previous = (T) get(type);
		Object base = item == null ? null : item.prototype().get(type);
		if (Objects.equals(value, base)) patch.remove(type);
		else patch.put(type, Optional.ofNullable(value));
		return previous;
	}

	// Damage
	public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE); }

	public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

	public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

	public int getDamageValue() { return Math.max(0, Math.min(getMaxDamage(), getOrDefault(DataComponents.DAMAGE, 0))); }

	public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(getMaxDamage(), damage))); }

	/** Wears the stack on the server side; creative players take no wear; a worn-out stack loses one item. */
	public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
		if (!isDamageableItem() || amount <= 0 || entity.level().isClientSide()) return;
		if (entity instanceof Player player && player.isCreative()) return;
		// Unlike the game, no enchantment such as Unbreaking lowers the amount first, and a stack
		// that wears out only shrinks by one, with no break callback on the entity.
		int damage = getDamageValue() + amount;
		setDamageValue(damage);
		if (damage >= getMaxDamage()) shrink(1);
	}

	public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

	/** The attribute modifiers the stack gives in the slot: its attribute_modifiers component, else its item's defaults. */
	public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
		// The game also adds the modifiers of the stack's enchantments after these; this stub does
		// not.
		ItemAttributeModifiers modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
		(modifiers.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers() : modifiers).forEach(slot, action);
	}

	public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

	public boolean hurtEnemy(LivingEntity target, Player attacker) { return getItem().hurtEnemy(this, target, attacker); }

	public void postHurtEnemy(LivingEntity target, Player attacker) { getItem().postHurtEnemy(this, target, attacker); }

	public boolean isEnchanted() { return !getEnchantments().isEmpty(); }

	public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

	/** Adds the enchantment at the level (keeping a higher level it has). */
	public void enchant(Holder<Enchantment> enchantment, int level) {
		ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getEnchantments());
		enchantments.upgrade(enchantment, level);
		set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
	}

	public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

	public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

	public Component getHoverName() {
		Component name = get(DataComponents.CUSTOM_NAME);
		return name != null ? name : getItem().getName(this);
	}

	// NeoForge IItemStackExtension: no item capabilities are provided in the stand-in host.
	public <T> T getCapability(ItemCapability<T, Void> capability) { return null; }

	// Comparison
	public static boolean matches(ItemStack a, ItemStack b) {
		return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (!a.is(b.getItem())) return false;
		return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
	}

	// Saving: {id, count, components}. Components are written for the types the stand-in knows.
	public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

	public Tag save(HolderLookup.Provider registries, Tag prefix) {
		if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
		CompoundTag tag = prefix instanceof CompoundTag compound ? compound : new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		tag.putInt("count", count);
		CompoundTag components = savePatch();
		if (!components.isEmpty()) tag.put("components", components);
		return tag;
	}

	public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
		if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) return Optional.empty();
		ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
		if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), compound.contains("count") ? compound.getInt("count") : 1);
		if (compound.contains("components")) stack.loadPatch(compound.getCompound("components"), registries);
		return Optional.of(stack);
	}

	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
	}

	/**
	 * Only the nine types in KEYS are written, and any other patched component, such as
	 * enchantments, is dropped, whereas the game saves every persistent component. Rarity goes out
	 * as the enum name ("EPIC") and a custom name as its plain string, not as the game's lowercase
	 * name and text-component JSON.
	 */
	private CompoundTag savePatch() {
		CompoundTag out = new CompoundTag();
		patch.forEach((type, value) -> {
			String key = key(type);
			if (key == null) return;
			if (value.isEmpty()) { out.put("!" + key, new CompoundTag()); return; }
			Object v = value.get();
			if (v instanceof Integer i) out.putInt(key, i);
			else if (v instanceof Rarity r) out.putString(key, r.name());
			else if (v instanceof Component c) out.putString(key, c.getString());
			else if (v instanceof CustomData data) out.put(key, data.copyTag());
			else if (v instanceof Unbreakable u) { CompoundTag t = new CompoundTag(); t.putBoolean("show_in_tooltip", u.showInTooltip()); out.put(key, t); }
			else if (v instanceof ArmorTrim trim) {
				CompoundTag t = new CompoundTag();
				trim.material().unwrapKey().ifPresent(k -> t.putString("material", k.location().toString()));
				trim.pattern().unwrapKey().ifPresent(k -> t.putString("pattern", k.location().toString()));
				out.put(key, t);
			} else if (v == Unit.INSTANCE) out.put(key, new CompoundTag());
		});
		return out;
	}

	/**
	 * A trim is read back only when the registries are a RegistryAccess; the stream codec passes
	 * null, so trims are lost on that path, unlike in the game.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void loadPatch(CompoundTag in, HolderLookup.Provider registries) {
		for (String key : in.getAllKeys()) {
			boolean removed = key.startsWith("!");
			DataComponentType type = type(removed ? key.substring(1) : key);
			if (type == null) continue;
			if (removed) { set(type, null); continue; }
			Object value = null;
			if (type == DataComponents.DAMAGE || type == DataComponents.MAX_DAMAGE || type == DataComponents.MAX_STACK_SIZE) value = in.getInt(key);
			else if (type == DataComponents.RARITY) value = Rarity.valueOf(in.getString(key));
			else if (type == DataComponents.CUSTOM_NAME) value = Component.literal(in.getString(key));
			else if (type == DataComponents.CUSTOM_DATA) value = CustomData.of(in.getCompound(key));
			else if (type == DataComponents.UNBREAKABLE) value = new Unbreakable(in.getCompound(key).getBoolean("show_in_tooltip"));
			else if (type == DataComponents.FIRE_RESISTANT) value = Unit.INSTANCE;
			else if (type == DataComponents.TRIM && registries instanceof RegistryAccess access) {
				CompoundTag t = in.getCompound(key);
				ResourceLocation material = ResourceLocation.tryParse(t.getString("material")), pattern = ResourceLocation.tryParse(t.getString("pattern"));
				if (material != null && pattern != null) value = new ArmorTrim(
						access.registryOrThrow(Registries.TRIM_MATERIAL).getHolderOrThrow(ResourceKey.create(Registries.TRIM_MATERIAL, material)),
						access.registryOrThrow(Registries.TRIM_PATTERN).getHolderOrThrow(ResourceKey.create(Registries.TRIM_PATTERN, pattern)));
			}
			if (value != null) set(type, value);
		}
	}

	private static final String[] KEYS = {"minecraft:damage", "minecraft:max_damage", "minecraft:max_stack_size", "minecraft:rarity",
			"minecraft:custom_name", "minecraft:custom_data", "minecraft:unbreakable", "minecraft:fire_resistant", "minecraft:trim"};

	private static DataComponentType<?>[] types() {
		return new DataComponentType<?>[] {DataComponents.DAMAGE, DataComponents.MAX_DAMAGE, DataComponents.MAX_STACK_SIZE, DataComponents.RARITY,
				DataComponents.CUSTOM_NAME, DataComponents.CUSTOM_DATA, DataComponents.UNBREAKABLE, DataComponents.FIRE_RESISTANT, DataComponents.TRIM};
	}

	private static String key(DataComponentType<?> type) {
		DataComponentType<?>[] types = types();
		for (int i = 0; i < types.length; i++) if (types[i] == type) return KEYS[i];
		return null;
	}

	private static DataComponentType<?> type(String key) {
		DataComponentType<?>[] types = types();
		for (int i = 0; i < types.length; i++) if (KEYS[i].equals(key)) return types[i];
		return null;
	}

	@Override
	public String toString() { return getCount() + " " + getItem(); }
}
