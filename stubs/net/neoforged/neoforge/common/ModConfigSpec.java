// Stand-in for NeoForge's ModConfigSpec: the values a mod defines, read from its TOML file through night-config.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Builder gives each defined value a path from the pushed section names and attaches any pending
 * comment to it. load reads the TOML file and passes each value through its corrector. When any
 * value was replaced, it writes the corrections back, adds the section comments and saves the
 * file; when nothing changed, it saves nothing.
 */
public class ModConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Reads every value from the file, which is created when missing. A missing or invalid value is
     * replaced by its default, and then the file is saved with the spec's comments.
     */
    public void load(Path file) {
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            config.load();
            boolean corrected = false;
            for (ConfigValue<?> value : values) {
                corrected |= value.read(config);
            }
            if (corrected) {
                sectionComments.forEach(config::setComment);
                config.save();
            }
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {

        private final List<String> path;
        private final String comment;
        /** Returns the file's value when valid, else the value to put in its place. */
        private final UnaryOperator<Object> corrector;
        private T value;

        ConfigValue(List<String> path, String comment, UnaryOperator<Object> corrector) {
            this.path = path;
            this.comment = comment;
            this.corrector = corrector;
        }

        @Override
        public T get() {
            // Before the first load this stub returns null, whereas NeoForge's ConfigValue.get
            // throws an IllegalStateException if the config is not loaded yet.
            return value;
        }

        /** Takes the value from the config, correcting it there; true when it was corrected. */
        @SuppressWarnings("unchecked")
        private boolean read(CommentedConfig config) {
            Object raw = config.get(path);
            value = (T) corrector.apply(raw);
            if (comment != null) config.setComment(path, comment);
            if (value.equals(raw)) return false;
            config.set(path, value);
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, UnaryOperator<Object> corrector) {
            super(path, comment, corrector);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, UnaryOperator<Object> corrector) {
            super(path, comment, corrector);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, UnaryOperator<Object> corrector) {
            super(path, comment, corrector);
        }
    }

    public static class Builder {

        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        /** Comments the next value or section, one line each. */
        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), comment, v -> v instanceof Boolean ? v : defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), comment,
                    v -> v instanceof Integer i && i >= min && i <= max ? v : defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), comment,
                    v -> v instanceof Double d && d >= min && d <= max ? v : defaultValue));
        }

        /** A list whose elements failing the validator are dropped; a value that is no list gets the default. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), comment,
                    v -> v instanceof List<?> list ? list.stream().filter(elementValidator).toList() : defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }
}
