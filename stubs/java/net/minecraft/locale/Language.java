// Stand-in for Minecraft's Language: en_us translations from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.network.chat.Component;

public final class Language {
    private static volatile Map<String, String> table;

    private Language() {
    }

    public static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            t = load();
            table = t;
        }
        return t;
    }

    public static void reload() {
        table = null;
    }

    public static boolean has(String key) {
        return table().containsKey(key);
    }

    public static String get(String key) {
        return table().getOrDefault(key, key);
    }

    public static String format(String key, Object... args) {
        String p = get(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '%' && i + 1 < p.length()) {
                char n = p.charAt(i + 1);
                if (n == '%' || n == 's') {
                    out.append(n == '%' ? "%" : arg(args, next++));
                    i++;
                    continue;
                }
                int j = i + 1;
                while (j < p.length() && Character.isDigit(p.charAt(j))) {
                    j++;
                }
                if (j > i + 1 && p.startsWith("$s", j)) {
                    out.append(arg(args, Integer.parseInt(p.substring(i + 1, j)) - 1));
                    i = j + 1;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    /**
     * Reads every namespace's en_us.json straight from the classpath and ignores the selected
     * language and resource packs, which Minecraft's client language loading uses.
     */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                read(in, map);
                            }
                        }
                    }
                } else if ("file".equals(url.getProtocol())) {
                    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Path.of(url.toURI()))) {
                        for (Path dir : dirs) {
                            Path file = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> into) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // Stores each value as written, while Minecraft rewrites %d and %f style
                // placeholders to %s while loading; format here copies such placeholders as plain
                // text.
                into.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
