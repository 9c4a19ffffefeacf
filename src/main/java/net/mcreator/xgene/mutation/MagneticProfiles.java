/*
 * Sorts item stacks and block states into magnetic categories, each with a mass, a consumable flag
 * and an efficiency, gated by a mutation level, and also collects the stacks an entity carries.
 * The item lookup tries several sources in a fixed order: immunity checks, a fixed shield profile,
 * registered providers, a cached tag-based base, tool material metadata, then armor trim. It
 * returns NONE when none of them applies. The per-item base lives in a concurrent cache that is
 * emptied whenever tags reload. The block lookup reuses the item path for the block's item form
 * before falling back to block tags.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.items.IItemHandler;

@EventBusSubscriber(modid = "xgene")
public final class MagneticProfiles {

  public enum Category {
    NONE, STRONG, CONDUCTIVE, EXOTIC
  }

  /**
   * eligible needs a category other than NONE and a strictly positive mass, so a provider result
   * with zero, negative or NaN mass is passed over.
   */
  public record Profile(Category category, double mass, boolean consumable, double efficiency) {
    public boolean eligible() {
      return category != Category.NONE && mass > 0.0D;
    }
  }

  private record Base(Category category, String form, boolean consumable) {
  }

  /**
   * Shared result for every rejected case; it is never eligible because its category is NONE.
   */
  private static final Profile NONE = new Profile(Category.NONE, 0.0D, false, 0.0D);
  public static final TagKey<Item> STRONG = itemTag("strong");
  public static final TagKey<Item> CONDUCTIVE = itemTag("conductive");
  public static final TagKey<Item> EXOTIC = itemTag("exotic");
  public static final TagKey<Item> EQUIPMENT = itemTag("equipment");
  public static final TagKey<Item> IMMUNE = itemTag("immune");
  public static final TagKey<Block> EXTRACTABLE = blockTag("extractable");
  public static final TagKey<Block> TRACE = blockTag("trace_sources");
  public static final TagKey<Block> BLOCK_IMMUNE = blockTag("immune");
  /**
   * Keyed by Item rather than by stack, so stack-specific data never changes a cached base; tags()
   * empties it.
   */
  private static final Map<Item, Base> CACHE = new ConcurrentHashMap<>();
  /**
   * Consulted in registration order, and the first eligible, unlocked result wins; both provider
   * lists hold at most 16 entries.
   */
  private static final List<BiFunction<ItemStack, Integer, Profile>> PROVIDERS = new ArrayList<>();
  private static final List<Function<LivingEntity, List<ItemStack>>> ACCESSORIES = new ArrayList<>();
  private static final Set<String> STRONG_MATERIALS = Set.of(
      "iron", "steel", "nickel", "cobalt", "invar", "magnetite");
  private static final Set<String> CONDUCTIVE_MATERIALS = Set.of(
      "copper", "gold", "silver", "aluminum", "aluminium", "tin", "lead", "zinc",
      "bronze", "brass", "electrum", "constantan", "titanium", "tungsten", "platinum",
      "chromium", "osmium", "uranium", "iridium");

  private static final Set<String> EXOTIC_MATERIALS = Set.of(
      "netherite", "adamantium", "vibranium", "mithril", "orichalcum", "refined_obsidian",
      "refined_glowstone", "signalum", "lumium", "enderium", "manyullyn", "slimesteel");

  private MagneticProfiles() {
  }

  private static TagKey<Item> itemTag(String name) {
    return TagKey.create(Registries.ITEM, id(name));
  }

  private static TagKey<Block> blockTag(String name) {
    return TagKey.create(Registries.BLOCK, id(name));
  }

  private static ResourceLocation id(String name) {
    return ResourceLocation.fromNamespaceAndPath("xgene", "magnetism/" + name);
  }

  /**
   * Registrations past the sixteenth are dropped without notice, as in registerEquipmentProvider.
   */
  public static void registerMaterialProvider(BiFunction<ItemStack, Integer, Profile> provider) {
    if (PROVIDERS.size() < 16) {
      PROVIDERS.add(provider);
    }
  }

  public static void registerEquipmentProvider(Function<LivingEntity, List<ItemStack>> provider) {
    if (ACCESSORIES.size() < 16) {
      ACCESSORIES.add(provider);
    }
  }

  /**
   * base() reads item tags, so cached entries would keep stale categories and forms after a tag
   * reload unless they are cleared here.
   */
  @SubscribeEvent
  public static void tags(TagsUpdatedEvent event) {
    CACHE.clear();
  }

  /**
   * STRONG unlocks at level 1, CONDUCTIVE needs both the config flag and the configured level, and
   * EXOTIC needs only its configured level. NONE never unlocks, so a NONE base, material or trim
   * always falls through.
   */
  private static boolean unlocked(Category category, int level) {
    return switch (category) {
      case STRONG -> level >= 1;
      case CONDUCTIVE -> CharacterConfig.b(
          "magnetism.allowConductiveMetals")
          && level >= MagneticMaterialSettings.integer(
              "conductiveUnlock");

      case EXOTIC -> level >= MagneticMaterialSettings.integer("exoticUnlock");
      default -> false;
    };
  }

  /**
   * Earlier sources take precedence: a provider hit skips the cache, and the Tinkers and trim
   * paths are reached only when the cached base is NONE or locked. Immunity is by item tag or by
   * the item's full id in the configured list.
   */
  public static Profile profile(ItemStack stack, int level) {
    if (stack.isEmpty()
        || stack.is(IMMUNE)
        || CharacterConfig.strings(MagneticMaterialSettings.key("immuneItems"))
            .contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) {
      return NONE;
    }

    // The shield gets a fixed mass of 9 that skips config, providers and the cache, and it is not
    // clamped.
    if (VibraniumShield.is(stack) && level >= 1) {
      return new Profile(Category.STRONG, 9.0D, false, 1.0D);
    }

    for (BiFunction<ItemStack, Integer, Profile> provider : PROVIDERS) {
      Profile result = provider.apply(stack, level);
      // A provider result is clamped by bounded. For example, mass 100 and efficiency 1.5 come
      // back as mass 64 and efficiency 1.
      if (result != null && result.eligible() && unlocked(result.category, level)) {
        return bounded(result);
      }
    }

    // The base is computed from the first stack seen for this item, and every later stack of the
    // same item shares it.
    Base base = CACHE.computeIfAbsent(stack.getItem(), item -> base(stack));
    if (unlocked(base.category, level)) {
      // The mass is the configured value for the base form unless a per-item override exists. Only
      // CONDUCTIVE takes the configured efficiency; the others use 1.
      return bounded(new Profile(
          base.category,
          override(stack, MagneticMaterialSettings.value("mass." + base.form)),
          base.consumable,
          base.category == Category.CONDUCTIVE
              ? CharacterConfig.d("magnetism.conductiveEfficiency")
              : 1.0D));
    }

    if (MagneticMaterialSettings.enabled("tinkersMaterialMetadata")
        && stack.has(DataComponents.CUSTOM_DATA)
        && "tconstruct".equals(
            BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace())) {

      // Reads the string list under tic_materials from a copy of the custom data; a missing key
      // gives an empty list, so total stays 0.
      ListTag materials = stack.getOrDefault(
          DataComponents.CUSTOM_DATA,
          CustomData.EMPTY).copyTag().getList("tic_materials", Tag.TAG_STRING);
      double total = 0.0D;
      Category dominant = Category.NONE;
      // At most 32 entries are read, and each unlocked material adds 1/count. Unparsable or locked
      // entries still count in the divisor. With 4 entries of which 3 are unlocked, total is 0.75
      // and mass is mass.tool × 0.75. The highest ordinal wins, so EXOTIC beats CONDUCTIVE, which
      // beats STRONG.
      int count = Math.min(32, materials.size());
      for (int i = 0; i < count; i++) {
        ResourceLocation material = ResourceLocation.tryParse(materials.getString(i));
        if (material == null) {
          continue;
        }
        Category category = material(material.getPath());
        if (unlocked(category, level)) {
          total += 1.0D / Math.max(1, count);
          if (category.ordinal() > dominant.ordinal()) {
            dominant = category;
          }
        }
      }
      if (total > 0.0D) {
        // This result and the trim result below are not passed through bounded.
        return new Profile(
            dominant,
            MagneticMaterialSettings.value("mass.tool") * total,
            false,
            dominant == Category.CONDUCTIVE
                ? CharacterConfig.d("magnetism.conductiveEfficiency")
                : 1.0D);
      }
    }

    // Trim category comes from the path of the trim material's registry key, with a fixed
    // efficiency of 0.45 and the mass.part setting.
    ArmorTrim trim = stack.get(DataComponents.TRIM);
    if (trim != null) {
      Category category = trim.material().unwrapKey()
          .map(key -> material(key.location().getPath()))
          .orElse(Category.NONE);
      if (unlocked(category, level)) {
        return new Profile(category, MagneticMaterialSettings.value("mass.part"), false, 0.45D);
      }
    }

    return NONE;
  }

  /**
   * Clamps mass to 0..64, with non-finite mass becoming 0, and efficiency to 0..1; category and
   * consumable are kept.
   */
  private static Profile bounded(Profile profile) {
    return new Profile(profile.category,
        Double.isFinite(profile.mass) ? Math.max(0.0D, Math.min(64.0D, profile.mass)) : 0.0D,
        profile.consumable, Math.max(0.0D, Math.min(1.0D, profile.efficiency)));
  }

  /**
   * Matches the path exactly, checking STRONG first, then CONDUCTIVE, then EXOTIC.
   */
  private static Category material(String path) {
    return STRONG_MATERIALS.contains(path) ? Category.STRONG
        : CONDUCTIVE_MATERIALS.contains(path) ? Category.CONDUCTIVE
            : EXOTIC_MATERIALS.contains(path) ? Category.EXOTIC : Category.NONE;
  }

  /**
   * Category precedence by tag is EXOTIC, then CONDUCTIVE, then STRONG or EQUIPMENT. Form follows
   * the first matching tag family in the listed order, defaulting to part. Armor items, and after
   * them damageable items, replace the form with armor or tool.
   */
  private static Base base(ItemStack stack) {
    Category category = stack.is(EXOTIC) ? Category.EXOTIC
        : stack.is(CONDUCTIVE) ? Category.CONDUCTIVE
            : stack.is(STRONG) || stack.is(EQUIPMENT) ? Category.STRONG
                : Category.NONE;

    Set<String> paths = new HashSet<>();
    // Only the first 256 tags are read, and only their paths, so tags from different namespaces
    // with the same path merge.
    stack.getTags().limit(256).forEach(tag -> paths.add(tag.location().getPath()));
    String form = has(paths, "nuggets") ? "nugget"
        : has(paths, "storage_blocks") ? "block"
            : has(paths, "ores") ? "ore"
                : has(paths, "raw_materials") ? "raw"
                    : has(paths, "ingots") ? "ingot"
                        : has(paths, "plates") || has(paths, "sheets") ? "plate"
                            : has(paths, "dusts") || has(paths, "scraps") ? "scrap"
                                : "part";
    if (stack.getItem() instanceof ArmorItem) {
      form = "armor";
    } else if (stack.isDamageableItem()) {
      form = "tool";
    }

    // A stack is consumable only if it is not a bucket, not a block item whose default state has a
    // block entity, not damageable, not EQUIPMENT-tagged and not armor.
    boolean consumable = !(stack.getItem() instanceof BucketItem)
        && !(stack.getItem() instanceof BlockItem item
            && item.getBlock().defaultBlockState().hasBlockEntity())
        && !stack.isDamageableItem()
        && !stack.is(EQUIPMENT)
        && !(stack.getItem() instanceof ArmorItem);
    return new Base(category, form, consumable);
  }

  /**
   * Matches a path itself or any path beneath it, so ingots/iron matches ingots but ingotsx does
   * not.
   */
  private static boolean has(Set<String> paths, String prefix) {
    return paths.stream().anyMatch(path -> path.equals(prefix) || path.startsWith(prefix + "/"));
  }

  /**
   * Entries take the form id=number with whitespace trimmed. For example, "minecraft:iron_ingot =
   * 2.5" gives 2.5. Entries with no '=' or a leading '=' are skipped, an unparsable number moves
   * on to later entries, and with no match the fallback is returned.
   */
  private static double override(ItemStack stack, double fallback) {
    String item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    for (String entry : CharacterConfig.strings(MagneticMaterialSettings.key("massOverrides"))) {
      int separator = entry.indexOf('=');
      if (separator > 0 && entry.substring(0, separator).trim().equals(item)) {
        try {
          return Double.parseDouble(entry.substring(separator + 1).trim());
        } catch (NumberFormatException ignored) {
        }
      }
    }
    return fallback;
  }

  /**
   * Block immunity is checked first. The block's item form gets the full item lookup, and the
   * block tags are consulted only when that result is not eligible.
   */
  public static Profile profile(BlockState state, int level) {
    if (state.is(BLOCK_IMMUNE)
        || CharacterConfig.strings(MagneticMaterialSettings.key("immuneBlocks"))
            .contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString())) {
      return NONE;
    }
    Profile item = profile(new ItemStack(state.getBlock()), level);
    if (item.eligible()) {
      return item;
    }
    // Block tag keys are rebuilt on every call from the same names as the item tags; block-tag
    // matches are always consumable with the mass.block setting.
    Category category = state.is(TagKey.create(Registries.BLOCK, id("exotic"))) ? Category.EXOTIC
        : state.is(TagKey.create(Registries.BLOCK, id("conductive"))) ? Category.CONDUCTIVE
            : state.is(TagKey.create(Registries.BLOCK, id("strong"))) ? Category.STRONG
                : Category.NONE;
    return unlocked(category, level)
        ? new Profile(category, MagneticMaterialSettings.value("mass.block"), true, 1.0D)
        : NONE;
  }

  /**
   * The cap comes from settings. An identity set keeps the same stack object from being added
   * twice when it shows up through several sources. Equipment slots are read first, so they
   * survive when the cap is reached.
   */
  public static List<ItemStack> carried(LivingEntity entity) {
    int limit = MagneticMaterialSettings.integer("maxStacks");
    List<ItemStack> stacks = new ArrayList<>();
    Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    Consumer<ItemStack> add = stack -> {
      if (stacks.size() < limit && !stack.isEmpty() && seen.add(stack)) {
        stacks.add(stack);
      }
    };

    for (EquipmentSlot slot : EquipmentSlot.values()) {
      add.accept(entity.getItemBySlot(slot));
    }

    if (entity instanceof Player player) {
      // Player slots are walked until the cap is reached; stacks already added from equipment
      // slots are skipped by the identity set.
      for (int i = 0; i < player.getInventory().getContainerSize() && stacks.size() < limit; i++) {
        add.accept(player.getInventory().getItem(i));
      }
    } else {
      IItemHandler handler = entity.getCapability(Capabilities.ItemHandler.ENTITY);
      if (handler != null) {
        // The slot range is also bounded by the cap, so a handler with more slots than the cap is
        // only partly scanned.
        for (int i = 0; i < Math.min(handler.getSlots(), limit) && stacks.size() < limit; i++) {
          add.accept(handler.getStackInSlot(i));
        }
      }
    }

    IItemHandler accessories = accessoryHandler(entity);
    if (accessories != null) {
      for (int i = 0; i < Math.min(accessories.getSlots(), limit) && stacks.size() < limit; i++) {
        add.accept(accessories.getStackInSlot(i));
      }
    }

    // The break only leaves one provider's list, so later providers are still called once the cap
    // is reached, though they add nothing.
    for (Function<LivingEntity, List<ItemStack>> provider : ACCESSORIES) {
      for (ItemStack stack : provider.apply(entity)) {
        add.accept(stack);
        if (stacks.size() >= limit) {
          break;
        }
      }
    }

    return stacks;
  }

  /**
   * Reflection keeps Curios an optional dependency. The method returns null when the setting is
   * off, the mod is absent, the entity has no curios inventory, or any reflective call or cast
   * fails.
   */
  static IItemHandler accessoryHandler(LivingEntity entity) {
    if (!MagneticMaterialSettings.enabled(
        "curiosCompatibility")
        || !ModList.get().isLoaded("curios")) {
      return null;
    }

    try {
      Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");

      Object inventory = ((Optional<?>) api.getMethod(
          "getCuriosInventory",
          LivingEntity.class).invoke(null, entity)).orElse(null);

      if (inventory == null) {
        return null;
      }

      return (IItemHandler) inventory.getClass()
          .getMethod("getEquippedCurios")
          .invoke(inventory);
    } catch (ReflectiveOperationException | ClassCastException ignored) {
      return null;
    }
  }
}
