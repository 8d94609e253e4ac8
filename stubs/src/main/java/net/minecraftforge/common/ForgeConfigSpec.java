// Stand-in for net.minecraftforge.common.ForgeConfigSpec (Forge 1.20.1): plain working replacement.
// Values live in memory (no TOML file): get() gives the default until set(v). The spec counts as
// loaded once registered through ModLoadingContext.registerConfig; save() writes no file and, as
// Forge's file watcher would after a save, posts ModConfigEvent.Reloading on the mod bus.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private ModConfig config;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Called when the spec is registered (ModLoadingContext.registerConfig). */
    public void setConfig(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    /** Every value by its dotted path, e.g. "accessibility.reducedMotion". */
    public Map<String, ConfigValue<?>> getValues() {
        // Forge returns a nested UnmodifiableConfig here, not a flat map.
        return values;
    }

    public void save() {
        if (config != null) config.getBus().post(new ModConfigEvent.Reloading(config));
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment;
        private boolean worldRestart;
        private ForgeConfigSpec spec;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            // Forge stores this key for its config screen; this stub ignores it.
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String name) {
            return push(split(name));
        }

        public Builder push(List<String> names) {
            path.addAll(names);
            // Forge keeps a pending comment as the section's comment; this stub drops it here.
            comment = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " exist");
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Config builder has unpopped sections: " + path);
            spec = new ForgeConfigSpec(new LinkedHashMap<>(values));
            for (ConfigValue<?> v : values.values()) v.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(List<String> name, V value) {
            List<String> full = new ArrayList<>(path);
            full.addAll(name);
            String key = String.join(".", full);
            if (values.containsKey(key)) throw new IllegalArgumentException("Config value " + key + " is defined twice");
            ConfigValue<?> cv = value;
            cv.path = Collections.unmodifiableList(full);
            cv.comment = comment;
            cv.worldRestart = worldRestart;
            comment = null;
            worldRestart = false;
            values.put(key, value);
            return value;
        }

        private static List<String> split(String p) {
            return List.of(p.split("\\."));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(split(path), new ConfigValue<>(() -> defaultValue));
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier) {
            return add(path, new ConfigValue<>(defaultSupplier));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(split(path), new BooleanValue(() -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            // min and max are ignored: Forge corrects loaded values outside the range, but here
            // any value set is kept.
            return add(split(path), new IntValue(() -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(split(path), new DoubleValue(() -> defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(split(path), new EnumValue<>(() -> defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(path, new ListValue<T>(defaultSupplier, elementValidator, false));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(path, new ListValue<T>(defaultSupplier, elementValidator, true));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        private List<String> path;
        private String comment;
        private boolean worldRestart;
        private ForgeConfigSpec spec;
        private T value;
        private boolean set;

        ConfigValue(Supplier<T> defaultSupplier) {
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }



        @Override
        public T get() {
            // Forge throws IllegalStateException while the config is not yet loaded; this stub
            // returns the default instead.
            return set ? value : getDefault();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T newValue) {
            this.value = newValue;
            this.set = true;
        }

        /** Returns to the default value. */
        public void clearCache() {
            // In Forge the next get rereads the config, which still holds a set value; here that
            // value is discarded.
            this.value = null;
            this.set = false;
        }

        public void save() {
            if (spec != null) spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Supplier<Boolean> d) {
            super(d);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Supplier<Integer> d) {
            super(d);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Supplier<Double> d) {
            super(d);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Supplier<T> d) {
            super(d);
        }
    }

    /** A list value; the element validator and emptiness rule are kept for the host's use. */
    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;
        private final boolean allowEmpty;

        ListValue(Supplier<List<? extends T>> d, Predicate<Object> elementValidator, boolean allowEmpty) {
            super(d);
            this.elementValidator = elementValidator;
            this.allowEmpty = allowEmpty;
        }

        public boolean test(List<?> list) {
            return (allowEmpty || !list.isEmpty()) && list.stream().allMatch(elementValidator);
        }
    }
}
