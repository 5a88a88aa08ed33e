// Stand-in for FML's mod loading (host-only): finds, constructs and sets up the mod the way Forge does.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    /** Mods that are always present beside the loaded one. */
    public static final List<String> ALWAYS = List.of("minecraft", "forge", "touhou_little_maid");

    public record Subscriber(Class<?> type, Mod.EventBusSubscriber.Bus bus) {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private final Dist dist;
    private final Map<String, Object> mods = new LinkedHashMap<>();
    private final Map<String, ModLoadingContext> contexts = new LinkedHashMap<>();
    private final List<Subscriber> subscribers = new ArrayList<>();
    private final List<Path> configFiles = new ArrayList<>();

    private ModLoader(Dist dist) {
        this.dist = dist;
    }

    /**
     * Loads every mod whose META-INF/mods.toml is on the classpath as the given side, with the game
     * folder gameDir (config in gameDir/config) and the extra mods named (e.g. "sereneseasons") present.
     * The FORGE bus is emptied first, so each load starts clean.
     */
    public static ModLoader load(Dist dist, Path gameDir, String... extraMods) {
        FMLEnvironment.dist = dist;
        FMLPaths.setGameDir(gameDir);
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        ModLoader loader = new ModLoader(dist);
        try {
            loader.run(extraMods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOGGER.info("\n{}", loader.summary());
        return loader;
    }

    private void run(String... extraMods) throws IOException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Set<String> ids = new LinkedHashSet<>(ALWAYS);
        ids.addAll(Arrays.asList(extraMods));
        List<Class<?>> classes = new ArrayList<>();
        Set<String> fileIds = new LinkedHashSet<>();
        List<Config> dependencies = new ArrayList<>();
        for (URL url : Collections.list(cl.getResources("META-INF/mods.toml"))) {
            Config toml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            for (Config mod : toml.<List<Config>>getOrElse("mods", List.of())) {
                String id = mod.get("modId");
                fileIds.add(id);
                dependencies.addAll(toml.<List<Config>>getOrElse(List.of("dependencies", id), List.of()));
            }
            for (String name : classNames(url)) {
                try {
                    classes.add(Class.forName(name, false, cl));
                } catch (LinkageError | ClassNotFoundException e) {
                    LOGGER.debug("Skipping {}: {}", name, e.toString());
                }
            }
        }
        ids.addAll(fileIds);
        // Only the mandatory flag, side and presence of the id are checked here. FML also checks
        // each dependency's versionRange and ordering, which this stub ignores, and it builds the
        // mods in the order their classes were found.
        for (Config dep : dependencies) {
            String side = dep.getOrElse("side", "BOTH");
            if (dep.getOrElse("mandatory", false) && !ids.contains(dep.<String>get("modId"))
                    && (side.equals("BOTH") || side.equals(dist.isClient() ? "CLIENT" : "SERVER"))) {
                throw new IllegalStateException("Missing mandatory dependency " + dep.get("modId"));
            }
        }
        ModList.get().set(ids);

        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod == null) {
                continue;
            }
            if (!fileIds.contains(mod.value())) {
                throw new IllegalStateException("@Mod(\"" + mod.value() + "\") is not declared in mods.toml");
            }
            construct(mod.value(), cls, classes);
        }
        for (ForgeRegistry<?> registry : ForgeRegistries.ALL) {
            postAll(new RegisterEvent(registry));
        }
        for (ModLoadingContext context : contexts.values()) {
            // Every config type, SERVER included, is read from the config folder at load. FML
            // loads SERVER configs from the world's serverconfig folder when a server starts.
            for (ModConfig config : context.configs()) {
                Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
                config.getSpec().load(file);
                configFiles.add(file);
            }
        }
        postAll(new RegisterCapabilitiesEvent());
        // FML hands parallel setup events to the mods on worker threads at once. Here each mod bus
        // gets the event in turn on the calling thread, and queued work runs after all of them.
        setup(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            setup(new FMLClientSetupEvent());
        }
    }

    private void construct(String modId, Class<?> modClass, List<Class<?>> classes) {
        ModLoadingContext context = new ModLoadingContext(modId, new EventBus(modId));
        contexts.put(modId, context);
        ModLoadingContext.set(context);
        try {
            mods.put(modId, modClass.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modId + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
        for (Class<?> cls : classes) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))
                    || !Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.modBus() : MinecraftForge.EVENT_BUS;
            bus.register(cls);
            subscribers.add(new Subscriber(cls, sub.bus()));
        }
    }

    private void postAll(net.minecraftforge.eventbus.api.Event event) {
        for (ModLoadingContext context : contexts.values()) {
            ModLoadingContext.set(context);
            context.modBus().post(event);
        }
    }

    private void setup(ParallelDispatchEvent event) {
        postAll(event);
        event.runQueuedWork();
    }

    private static List<String> classNames(URL modsToml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().forEach(e -> names.add(e.getName()));
            }
        } else {
            Path root;
            try {
                root = Path.of(modsToml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        return names.stream()
                .filter(n -> n.endsWith(".class") && !n.endsWith("module-info.class") && !n.endsWith("package-info.class"))
                .map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
                .sorted()
                .toList();
    }

    public Dist dist() {
        return dist;
    }

    /** The constructed mod object for a mod id. */
    public Object mod(String modId) {
        return mods.get(modId);
    }

    /** The mod event bus of a mod id. */
    public IEventBus modBus(String modId) {
        return contexts.get(modId).modBus();
    }

    /** Every @Mod.EventBusSubscriber class registered, with the bus it went on. */
    public List<Subscriber> subscribers() {
        return subscribers;
    }

    /** The config files loaded (created if they were missing). */
    public List<Path> configFiles() {
        return configFiles;
    }

    /** A readable report of what the load did. */
    public String summary() {
        StringBuilder out = new StringBuilder("Loaded " + mods.keySet() + " as " + dist
                + "; mods present: " + ModList.get().ids() + "\n");
        for (Subscriber s : subscribers) {
            out.append("  subscriber on ").append(s.bus()).append(": ").append(s.type().getName()).append('\n');
        }
        for (ForgeRegistry<?> registry : ForgeRegistries.ALL) {
            out.append("  registry ").append(registry.getName()).append(": ").append(registry.getKeys()).append('\n');
        }
        out.append("  capabilities: ").append(CapabilityManager.registered()).append('\n');
        configFiles.forEach(f -> out.append("  config: ").append(f).append('\n'));
        return out.toString();
    }
}
