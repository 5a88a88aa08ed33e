// Stand-in for Forge's ForgeConfigSpec: a TOML config (night-config) with comments, defaults and ranges.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    /**
     * Host-only: opens the TOML file, creating it with comments and defaults when missing, keeps the
     * valid values it holds, puts defaults in place of missing or invalid ones and writes it back if
     * anything changed.
     */
    public void load(Path file) {
        if (config != null) {
            config.close();
        }
        CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        cfg.load();
        boolean changed = false;
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            changed |= comment(cfg, e.getKey(), e.getValue());
        }
        for (ConfigValue<?> v : values) {
            if (!v.valid.test(cfg.get(v.path))) {
                cfg.set(v.path, v.defaultValue);
                changed = true;
            }
            changed |= comment(cfg, v.path, v.comment);
        }
        config = cfg;
        if (changed) {
            save();
        }
    }

    private static boolean comment(CommentedFileConfig cfg, List<String> path, String comment) {
        if (comment == null || comment.equals(cfg.getComment(path))) {
            return false;
        }
        cfg.setComment(path, comment);
        return true;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public void save() {
        loaded().save();
    }

    /** Host-only: the file this spec was loaded from. */
    public Path file() {
        return loaded().getNioPath();
    }

    private CommentedFileConfig loaded() {
        if (config == null) {
            throw new IllegalStateException("Cannot use a config before it is loaded");
        }
        return config;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            // The name is added as one level even if it holds dots, while Forge's push and define
            // split a dotted name into nested levels.
            current.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(current), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            return List.copyOf(path);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            String text = (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
            return add(new IntValue(path(name), defaultValue, text, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            Predicate<Object> valid = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(path(name), defaultValue, comment, valid, o -> {
                @SuppressWarnings("unchecked")
                List<? extends T> list = (List<? extends T>) o;
                return list;
            }));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> valid;
        private final Function<Object, T> convert;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> valid,
                Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
            this.convert = convert;
        }

        /**
         * This checks and reads the file on every call, while Forge's ConfigValue caches the value
         * after its first read and does not validate it there, relying on the correction done at
         * load.
         */
        public T get() {
            Object raw = spec.loaded().get(path);
            return valid.test(raw) ? convert.apply(raw) : defaultValue;
        }

        public void set(T value) {
            spec.loaded().set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, o -> o instanceof Boolean, o -> (Boolean) o);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment,
                    o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max
                            && n.doubleValue() == n.longValue(),
                    o -> ((Number) o).intValue());
        }
    }
}
