// Stand-in for Minecraft's ServerAdvancementManager: reads data/*/advancements/**.json from the classpath.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("advancements");
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Collection<Advancement> all() {
        return advancements.values();
    }

    public Advancement get(ResourceLocation id) {
        return advancements.get(id);
    }

    /**
     * Reads data folders straight from the classpath instead of from reloaded datapacks, and any
     * file that fails to read or parse throws IllegalStateException and stops the whole load,
     * whereas Minecraft's manager logs that file's parsing error and skips it.
     */
    public void loadFromClasspath() {
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    scan(fs.getPath("/data"));
                } else {
                    scan(Path.of(uri));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read advancements", e);
        }
        LOGGER.info("Loaded {} advancements", advancements.size());
    }

    private void scan(Path data) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path rel = data.relativize(file);
                if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("advancements")
                        || !file.toString().endsWith(".json")) {
                    continue;
                }
                String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = new ResourceLocation(rel.getName(0).toString(),
                        path.substring(0, path.length() - 5));
                try (Reader reader = Files.newBufferedReader(file)) {
                    Advancement a = parse(id, JsonParser.parseReader(reader).getAsJsonObject());
                    if (a != null) {
                        advancements.put(id, a);
                    }
                }
            }
        }
    }

    private static Advancement parse(ResourceLocation id, JsonObject json) {
        Map<String, Advancement.Criterion> criteria = new LinkedHashMap<>();
        DeserializationContext context = new DeserializationContext(id);
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            CriterionTrigger<?> trigger = CriteriaTriggers.get(new ResourceLocation(c.get("trigger").getAsString()));
            if (trigger == null) {
                LOGGER.warn("Advancement {}: unknown trigger {}", id, c.get("trigger"));
                return null;
            }
            JsonObject conditions = c.has("conditions") ? c.getAsJsonObject("conditions") : new JsonObject();
            criteria.put(e.getKey(), new Advancement.Criterion(trigger, trigger.createInstance(conditions, context)));
        }
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement any : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                any.getAsJsonArray().forEach(n -> names.add(n.getAsString()));
                requirements.add(names);
            }
        } else {
            criteria.keySet().forEach(name -> requirements.add(List.of(name)));
        }
        ResourceLocation parent = json.has("parent") ? new ResourceLocation(json.get("parent").getAsString()) : null;
        JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
        // The parent stays an unresolved id and display stays raw JSON, whereas Minecraft links
        // advancements into a tree by parent, drops those whose parent is missing, and parses
        // display into DisplayInfo.
        return new Advancement(id, parent, display, criteria, requirements);
    }
}
