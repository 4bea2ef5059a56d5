// Stand-in for the FML loader and the game's start-up: the host's mod loader is not available here, so this does its part.
package net.neoforged.fml.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.brewing.BrewingRecipeRegistry;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.GameData;

/**
 * Finds the @Mod class and the @EventBusSubscriber classes among the compiled classes, builds the
 * two buses, constructs the mod, posts the start-up events in the game's order, then creates the
 * server with its overworld (and the client, when asked) and runs ticks. The game's statics
 * (registries, the game bus) exist once per process, so the mod is loaded once and later calls
 * return the same launcher.
 */
public final class StandInLauncher {
    private static final String[] HOST_PACKAGES = {"net/minecraft/", "net/neoforged/", "com/mojang/"};
    private static StandInLauncher instance;

    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final RegisterSpawnPlacementsEvent spawnPlacements = new RegisterSpawnPlacementsEvent();
    public final BrewingRecipeRegistry brewing = new BrewingRecipeRegistry();
    public final Map<VillagerProfession, Map<Integer, List<VillagerTrades.ItemListing>>> trades = new LinkedHashMap<>();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
    @Nullable
    public Minecraft client;
    @Nullable
    public ServerPlayer clientPlayer;
    private final List<Class<?>> subscribers = new ArrayList<>();

    private StandInLauncher(boolean withClient) throws ReflectiveOperationException, IOException {
        Path classes = classRoot();
        List<Class<?>> modClasses = modClasses(classes);
        Class<?> modClass = modClasses.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class under " + classes));
        modId = modClass.getAnnotation(Mod.class).value();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(modId, modBus);
        Dist dist = withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (Class<?> type : modClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)
                    && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                registerSubscriber(type, subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS);
            }
        }
        mod = construct(modClass);

        // Start-up, in the game's order.
        GameData.postRegisterEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(spawnPlacements);
        modBus.post(new RegisterPayloadHandlersEvent());
        // The tab's own items are copied and the event's entries appended after them, kept only in
        // tabContents; in NeoForge the event's entries become part of the tab's display items.
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab.getValue(), tab.getKey());
            tab.getValue().buildContents(new CreativeModeTab.ItemDisplayParameters(true));
            modBus.post(event);
            List<ItemStack> contents = new ArrayList<>(tab.getValue().getDisplayItems());
            contents.addAll(event.getEntries());
            tabContents.put(tab.getKey(), contents);
        }
        if (withClient) {
            client = new Minecraft();
            client.registerClientEvents(modBus);
        }
        // One Loading event per registered config, with no file read first; FML posts it after
        // loading the config's file.
        for (ModConfig config : container.getConfigs()) {
            modBus.post(new ModConfigEvent.Loading(config));
        }
        loadDataRegistries(classes);
        modBus.post(new FMLLoadCompleteEvent());

        // The server starting: its level, then the events it posts while it starts.
        level = new ServerLevel(server, Level.OVERWORLD, 0L);
        server.addLevel(level);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(brewing));
        // Only the butcher and cleric get a VillagerTradesEvent, and each level's list starts
        // empty; NeoForge posts one for every profession, filled with that profession's vanilla
        // trades.
        for (VillagerProfession profession : List.of(VillagerProfession.BUTCHER, VillagerProfession.CLERIC)) {
            Map<Integer, List<VillagerTrades.ItemListing>> levels = new LinkedHashMap<>();
            for (int tradeLevel = 1; tradeLevel <= 5; tradeLevel++) {
                levels.put(tradeLevel, new ArrayList<>());
            }
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(levels, profession));
            trades.put(profession, levels);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        if (client != null) {
            clientPlayer = addPlayer("Dev");
            client.connect(server, level, clientPlayer);
        }
    }

    /** Loads the mod, once per process; a later call that asks for a client starts one if none runs. */
    public static synchronized StandInLauncher boot(boolean withClient) {
        try {
            if (instance == null) {
                instance = new StandInLauncher(withClient);
            } else if (withClient && instance.client == null) {
                throw new IllegalStateException("The mod was already loaded without a client");
            }
            return instance;
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException("Loading the mod failed", exception);
        }
    }

    /** A player joining the server, standing on the ground at the world origin. */
    public ServerPlayer addPlayer(String name) {
        // The UUID comes from the name's bytes alone; the game's offline players hash
        // "OfflinePlayer:" plus the name, so the two differ for the same name.
        ServerPlayer player = new ServerPlayer(server, level, UUID.nameUUIDFromBytes(name.getBytes()), name);
        player.setPos(0.5D, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5D);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs game ticks: the server, then the client's tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
            if (client != null) {
                client.tick();
            }
        }
    }

    private static Path classRoot() {
        try {
            return Path.of(StandInLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (!name.endsWith(".class") || Arrays.stream(HOST_PACKAGES).anyMatch(name::startsWith)) {
                    continue;
                }
                String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                found.add(Class.forName(className, false, StandInLauncher.class.getClassLoader()));
            }
        }
        return found;
    }

    /** Each static @SubscribeEvent method goes to the bus that the class's annotation names. */
    @SuppressWarnings("unchecked")
    private void registerSubscriber(Class<?> type, IEventBus bus) {
        subscribers.add(type);
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException exception) {
                    Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
                    if (cause instanceof RuntimeException runtime) {
                        throw runtime;
                    }
                    throw new IllegalStateException(cause);
                }
            });
        }
    }

    private Object construct(Class<?> modClass) throws ReflectiveOperationException {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            boolean fits = true;
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == IEventBus.class) {
                    arguments[i] = modBus;
                } else if (parameters[i] == ModContainer.class) {
                    arguments[i] = container;
                } else if (parameters[i] == Dist.class) {
                    arguments[i] = client != null ? Dist.CLIENT : Dist.DEDICATED_SERVER;
                } else {
                    fits = false;
                }
            }
            if (fits) {
                return constructor.newInstance(arguments);
            }
        }
        throw new IllegalStateException(modClass + " has no constructor the loader can call");
    }

    /** The data-driven registries the mod ships entries for: painting variants, biomes, tree features and features without settings. */
    @SuppressWarnings("unchecked")
    private void loadDataRegistries(Path classes) throws IOException {
        // Only these four kinds are read from the mod's data folder, each field picked by name;
        // the game decodes every data-pack registry through its codecs.
        Path data = classes.resolve("data").resolve(modId);
        for (Path file : jsonFiles(data.resolve("painting_variant"))) {
            JsonObject json = readJson(file);
            Registry.register((Registry<PaintingVariant>) BuiltInRegistries.REGISTRY.get(net.minecraft.core.registries.Registries.PAINTING_VARIANT.location()),
                    id(file), new PaintingVariant(json.get("width").getAsInt(), json.get("height").getAsInt(),
                            ResourceLocation.parse(json.get("asset_id").getAsString())));
        }
        for (Path file : jsonFiles(data.resolve("worldgen").resolve("biome"))) {
            JsonObject json = readJson(file);
            Registry.register((Registry<Biome>) BuiltInRegistries.REGISTRY.get(net.minecraft.core.registries.Registries.BIOME.location()),
                    id(file), new Biome(json.get("temperature").getAsFloat(), json.get("downfall").getAsFloat()));
        }
        Registry<ConfiguredFeature<?, ?>> configuredFeatures = (Registry<ConfiguredFeature<?, ?>>) BuiltInRegistries.REGISTRY.get(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE.location());
        for (Path file : jsonFiles(data.resolve("worldgen").resolve("configured_feature"))) {
            JsonObject json = readJson(file);
            JsonObject config = json.getAsJsonObject("config");
            if (!"minecraft:tree".equals(json.get("type").getAsString())) {
                // A registered feature that takes no settings, such as the mod's own.
                Feature<NoneFeatureConfiguration> feature = (Feature<NoneFeatureConfiguration>) BuiltInRegistries.FEATURE.get(ResourceLocation.parse(json.get("type").getAsString()));
                // A type that gives no feature, or a config with any field, is skipped without
                // error; the game decodes such entries with the feature's codec or fails loading.
                if (feature != null && config.size() == 0) {
                    Registry.register(configuredFeatures, id(file), new ConfiguredFeature<>(feature, NoneFeatureConfiguration.INSTANCE));
                }
                continue;
            }
            // Only the base heights and the foliage radius and height are read; the placer types
            // and any other placer fields are ignored, unlike the game's codec.
            JsonObject trunk = config.getAsJsonObject("trunk_placer");
            JsonObject foliage = config.getAsJsonObject("foliage_placer");
            Registry.register(configuredFeatures,
                    id(file), new ConfiguredFeature<>(Feature.TREE, new TreeConfiguration(
                            providedState(config, "trunk_provider"), providedState(config, "foliage_provider"), providedState(config, "dirt_provider"),
                            trunk.get("base_height").getAsInt(), trunk.get("height_rand_a").getAsInt(), trunk.get("height_rand_b").getAsInt(),
                            foliage.get("radius").getAsInt(), foliage.get("height").getAsInt())));
        }
    }

    /** The state of a simple_state_provider: its block with the properties that block has. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState providedState(JsonObject config, String provider) {
        JsonObject json = config.getAsJsonObject(provider).getAsJsonObject("state");
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(json.get("Name").getAsString())).defaultBlockState();
        JsonObject properties = json.has("Properties") ? json.getAsJsonObject("Properties") : new JsonObject();
        for (Property property : state.getValues().keySet()) {
            if (properties.has(property.getName())) {
                state = state.setValue(property, (Comparable) property.getValue(properties.get(property.getName()).getAsString()).orElseThrow());
            }
        }
        return state;
    }

    private ResourceLocation id(Path file) {
        String name = file.getFileName().toString();
        return ResourceLocation.fromNamespaceAndPath(modId, name.substring(0, name.length() - ".json".length()));
    }

    private static List<Path> jsonFiles(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(file -> file.toString().endsWith(".json")).sorted().toList();
        }
    }

    private static JsonObject readJson(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * The start command: loads the mod with a client, spawns a few of its animals on the flat
     * ground, runs some ticks and prints what was registered and what the animals are doing.
     */
    public static void main(String[] args) throws ReflectiveOperationException {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 300;
        StandInLauncher game = boot(true);
        String ns = game.modId;
        System.out.println("Loaded " + ns + " (" + game.subscribers.size() + " event subscribers)");
        System.out.println("  blocks: " + count(BuiltInRegistries.BLOCK, ns) + ", items: " + count(BuiltInRegistries.ITEM, ns)
                + ", entity types: " + count(BuiltInRegistries.ENTITY_TYPE, ns) + ", sounds: " + count(BuiltInRegistries.SOUND_EVENT, ns));
        System.out.println("  payloads: " + NetworkRegistry.getPayloads().keySet().stream().filter(id -> id.getNamespace().equals(ns)).toList());
        System.out.println("  commands: " + game.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(node -> node.getName()).toList());
        List<Mob> animals = new ArrayList<>();
        int x = 6;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (animals.size() < 5 && BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(ns)
                    && game.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, 0) > 0) {
                Entity entity = type.spawn(game.level, new BlockPos(x, 64, x % 12), MobSpawnType.SPAWN_EGG);
                if (entity instanceof Mob mob) {
                    animals.add(mob);
                    x += 12;
                }
            }
        }
        game.tick(ticks);
        Method currentAction = Class.forName(game.mod.getClass().getPackageName() + ".entity.ai.DinosaurDecisionSystem")
                .getMethod("currentAction", Mob.class);
        System.out.println("After " + ticks + " ticks:");
        for (Mob animal : animals) {
            System.out.printf("  %s at (%.1f, %.1f, %.1f): %s%n", BuiltInRegistries.ENTITY_TYPE.getKey(animal.getType()),
                    animal.getX(), animal.getY(), animal.getZ(), currentAction.invoke(null, animal));
        }
    }

    private static int count(Registry<?> registry, String namespace) {
        return (int) registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }
}
