// Stand-in host (not a game class): the mod loader. Constructs the @Mod class as NeoForge does, routes the
// @EventBusSubscriber listeners to the mod bus or the game bus, and fires the loading events in the host's order.
// The mod loads once per process (its registries and static state stay); each later start with another run
// folder only reads that folder's configs and builds a new client there.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
	public static final String MOD_ID = "xgene";
	/** Where the mod's classes live (scanned for @Mod and @EventBusSubscriber). */
	private static final String MOD_PACKAGE = "net/mcreator/xgene/";
	private static IEventBus modBus;
	private static ModContainer container;
	private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
	private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
	private static final Set<ModelResourceLocation> ADDITIONAL_MODELS = new LinkedHashSet<>();

	private Loader() {
	}

	/** Loads the mod (first call) with its configs and client in runDir; a later call re-reads configs and builds a new client in its runDir. */
	public static synchronized void load(File runDir) {
		if (modBus != null) {
			Configs.load(container, runDir);
			startClient(runDir, false);
			return;
		}
		bootstrap();
		modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
		container = new ModContainer(MOD_ID);
		ModList.get().addLoaded(MOD_ID);
		List<Class<?>> classes = modClasses();
		construct(classes);
		for (Class<?> type : classes) {
			EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
			if (subscriber != null && subscriber.modid().equals(MOD_ID)) subscribe(type);
		}
		// Registration: one event per registry, the built-in ones in their order, then NeoForge's.
		List<Registry<?>> registries = new ArrayList<>();
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) registries.add(registry);
		for (Registry<?> registry : List.of(NeoForgeRegistries.ATTACHMENT_TYPES, NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS))
			if (!registries.contains(registry)) registries.add(registry);
		for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry.key(), registry));
		DataLoader.load();
		modBus.post(new RegisterPayloadHandlersEvent());
		Configs.load(container, runDir);
		FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
		setup.runEnqueuedWork();
		buildCreativeTabs();
		startClient(runDir, true);
	}

	/** Each creative tab's contents: the tab's own items, then what the contents event added. */
	public static Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents() {
		return Collections.unmodifiableMap(TAB_CONTENTS);
	}

	/** Writes every config of the mod to its file. */
	public static void saveConfigs() {
		if (container != null) Configs.save(container);
	}

	/** The game's bootstrap: the vanilla registries fill as the classes holding their constants initialise. */
	private static void bootstrap() {
		for (Class<?> type : List.of(SoundEvents.class, ParticleTypes.class, GameEvent.class, DataComponents.class, Fluids.class, Blocks.class, Items.class,
				ArmorMaterials.class, EntityType.class, Attributes.class, MobEffects.class, EnchantmentEffectComponents.class)) {
			try {
				MethodHandles.lookup().ensureInitialized(type);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void construct(List<Class<?>> classes) {
		for (Class<?> type : classes) {
			Mod mod = type.getAnnotation(Mod.class);
			if (mod == null || !mod.value().equals(MOD_ID)) continue;
			try {
				Constructor<?> constructor = type.getConstructor(IEventBus.class, ModContainer.class);
				constructor.newInstance(modBus, container);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot construct mod " + type.getName(), e.getCause() != null ? e.getCause() : e);
			}
		}
	}

	/** Each static @SubscribeEvent method goes to the bus of its event type (both sides: one process holds both). */
	private static void subscribe(Class<?> type) {
		for (Method method : type.getDeclaredMethods()) {
			SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
			if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
			Class<?>[] parameters = method.getParameterTypes();
			if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0]))
				throw new IllegalStateException("Listener " + method + " must take one event");
			@SuppressWarnings("unchecked")
			Class<Event> eventType = (Class<Event>) parameters[0];
			IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
			bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, invoker(method));
		}
	}

	private static Consumer<Event> invoker(Method method) {
		MethodHandle handle;
		try {
			method.setAccessible(true);
			handle = MethodHandles.lookup().unreflect(method);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return event -> {
			try {
				handle.invoke(event);
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		};
	}

	private static void buildCreativeTabs() {
		CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, RegistryAccess.HostRegistryAccess.INSTANCE);
		Map<ResourceKey<CreativeModeTab>, CreativeModeTab> tabs = new LinkedHashMap<>();
		for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) tabs.put(entry.getKey(), entry.getValue());
		// Vanilla tabs the stand-in knows only by key get an empty tab of their own.
		tabs.computeIfAbsent(CreativeModeTabs.COMBAT, key -> CreativeModeTab.builder().title(Component.translatable("itemGroup.combat")).build());
		tabs.forEach((key, tab) -> {
			tab.buildContents(parameters);
			BuildCreativeModeTabContentsEvent event = modBus.post(new BuildCreativeModeTabContentsEvent(tab, key));
			List<ItemStack> contents = new ArrayList<>(tab.getDisplayItems());
			contents.addAll(event.getEntries());
			TAB_CONTENTS.put(key, contents);
		});
	}

	/** The client's start: a Minecraft in runDir, language, key mappings (then options), menu screens, renderers and layers, models. */
	private static void startClient(File runDir, boolean firstLoad) {
		Minecraft minecraft = new Minecraft(runDir);
		KeyMapping.releaseAll();
		if (firstLoad) {
			Language.inject(language());
			modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
		}
		minecraft.options.keyMappings = KEY_MAPPINGS.toArray(new KeyMapping[0]);
		minecraft.options.load();
		if (firstLoad) {
			modBus.post(new RegisterMenuScreensEvent(MenuScreens.screens()));
			Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
			modBus.post(new EntityRenderersEvent.RegisterRenderers(renderers));
			renderers.forEach(Loader::registerRenderer);
		}
		// Renderers are rebuilt for each client (a resource reload in the game), and the layers added again.
		minecraft.getEntityRenderDispatcher().reloadRenderers();
		modBus.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().renderers, minecraft.getEntityRenderDispatcher().getSkinMap()));
		if (firstLoad) modBus.post(new ModelEvent.RegisterAdditional(ADDITIONAL_MODELS));
		// "Baking": a registered model whose JSON ships is available; one without stays the missing model.
		for (ModelResourceLocation model : ADDITIONAL_MODELS)
			if (Loader.class.getClassLoader().getResource("assets/" + model.id().getNamespace() + "/models/" + model.id().getPath() + ".json") != null)
				minecraft.getModelManager().putModel(model, new SimpleBakedModel(List.of(), Map.of(), true, true, false, ItemTransforms.NO_TRANSFORMS));
	}

	/** The English texts of every assets/<namespace>/lang/en_us.json on the classpath. */
	private static Language language() {
		Map<String, String> texts = new HashMap<>();
		forEachResource("assets", path -> {
			if (!path.matches("assets/[^/]+/lang/en_us\\.json")) return;
			try (InputStream in = Loader.class.getClassLoader().getResourceAsStream(path)) {
				JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				json.entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + path, e);
			}
		});
		return new Language() {
			@Override public String getOrDefault(String key, String defaultValue) {return texts.getOrDefault(key, defaultValue);}
			@Override public boolean has(String key) {return texts.containsKey(key);}
		};
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void registerRenderer(EntityType<?> type, EntityRendererProvider<?> provider) {
		EntityRenderers.register((EntityType) type, (EntityRendererProvider) provider);
	}

	/** The mod's classes (not initialised), from every classpath root holding its package. */
	private static List<Class<?>> modClasses() {
		Set<String> names = new TreeSet<>();
		forEachResource(MOD_PACKAGE, path -> {
			if (path.endsWith(".class") && !path.endsWith("package-info.class")) names.add(path.substring(0, path.length() - 6).replace('/', '.'));
		});
		List<Class<?>> classes = new ArrayList<>();
		ClassLoader loader = Loader.class.getClassLoader();
		for (String name : names) {
			try {
				classes.add(Class.forName(name, false, loader));
			} catch (ClassNotFoundException | LinkageError e) {
				throw new IllegalStateException("Cannot load mod class " + name, e);
			}
		}
		return classes;
	}

	/** Calls the consumer with the path (e.g. "assets/xgene/lang/en_us.json") of every classpath resource under the directory. */
	public static void forEachResource(String directory, Consumer<String> consumer) {
		String dir = directory.endsWith("/") ? directory : directory + "/";
		try {
			for (URL url : Collections.list(Loader.class.getClassLoader().getResources(dir))) {
				URI uri = url.toURI();
				Path root;
				if (uri.getScheme().equals("jar")) {
					FileSystem fs;
					try {
						fs = FileSystems.getFileSystem(uri);
					} catch (FileSystemNotFoundException e) {
						fs = FileSystems.newFileSystem(uri, Map.of());
					}
					root = fs.getPath("/" + dir);
				} else root = Path.of(uri);
				try (Stream<Path> walk = Files.walk(root)) {
					for (Path file : walk.filter(Files::isRegularFile).toList())
						consumer.accept(dir + root.relativize(file).toString().replace('\\', '/'));
				}
			}
		} catch (IOException | java.net.URISyntaxException e) {
			throw new IllegalStateException("Cannot scan the classpath under " + dir, e);
		}
	}
}
