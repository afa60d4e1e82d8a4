/*
 * Parses INI text from a class-path resource or a file into an IniConfig, writes an IniConfig back
 * to a file, and copies boolean values both ways between a config and the public ConfigEntry
 * fields of a settings object. A nested settings object maps to the section its entry names.
 * Reading and writing share one reflective walk that only decides which section each field belongs
 * to. The walk hands each boolean field to an action, which either parses the field's value from
 * the config or stores the field's value into it.
 */
package sampler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Reads and writes INI files, and moves their values into and out of {@link ConfigEntry} fields.
 */
public final class IniFiles {
    /**
     * Throws IOException rather than returning null when the class loader finds no such resource;
     * the stream is closed through the reader.
     */
    public static IniConfig loadResource(ClassLoader loader, String name) throws IOException, ConfigException {
        final InputStream in = loader.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return parse(reader, name);
        }
    }

    public static IniConfig load(Path file) throws IOException, ConfigException {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return parse(reader, file.toString());
        }
    }

    /**
     * Lines are "key = value", "[section]", blank, or comments starting with # or ;. Any other line
     * is refused.
     */
    private static IniConfig parse(BufferedReader reader, String source) throws IOException, ConfigException {
        final IniConfig config = new IniConfig();
        Map<String, String> section = config.section("");
        // The count includes blank and comment lines, so an error names the real line of the file.
        int lineNumber = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            ++lineNumber;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            final int equals = line.indexOf('=');
            // The section test comes before the key test, so "[a=b]" opens a section named "a=b".
            if (line.startsWith("[") && line.endsWith("]")) {
                section = config.section(line.substring(1, line.length() - 1).trim());
            } else if (equals > 0) {
                section.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            } else {
                throw new ConfigException(source + ":" + lineNumber + ": not a key, section or comment: " + line);
            }
        }
        return config;
    }

    /** Sets each boolean entry of the settings from its key; an absent key leaves the field as it is. */
    public static void apply(IniConfig config, Object settings) throws ConfigException {
        // Starts at the unnamed section, so top-level entries read the keys that come before any
        // header.
        forEachEntry(config, "", settings, (section, key, field, target) -> {
            final String value = section.get(key);
            // The match is exact and case-sensitive, so "TRUE" or "yes" is refused, not read as
            // false.
            if ("true".equals(value) || "false".equals(value)) {
                field.setBoolean(target, Boolean.parseBoolean(value));
            } else if (value != null) {
                throw new ConfigException("invalid value for " + key + ": " + value);
            }
        });
    }

    /** Writes the current value of each entry of the settings into the config. */
    public static void update(Object settings, IniConfig config) throws ConfigException {
        // config.section creates a missing section, so update also adds keys the file lacked; new
        // keys follow the order that getFields returns.
        forEachEntry(config, "", settings, (section, key, field, target) -> section.put(key, String.valueOf(field.getBoolean(target))));
    }

    private interface EntryAction {
        void accept(Map<String, String> section, String key, Field field, Object settings) throws ConfigException, IllegalAccessException;
    }

    /**
     * Hands each boolean {@link ConfigEntry} field to the action with its section; a field holding a
     * settings object stands for the section its entry names.
     */
    private static void forEachEntry(IniConfig config, String sectionName, Object settings, EntryAction action) throws ConfigException {
        try {
            // getFields sees only public fields, inherited ones included, so a non-public
            // annotated field is skipped.
            for (Field field : settings.getClass().getFields()) {
                final ConfigEntry entry = field.getAnnotation(ConfigEntry.class);
                if (entry == null) {
                    continue;
                }
                if (field.getType() == boolean.class) {
                    action.accept(config.section(sectionName), entry.name(), field, settings);
                } else {
                    // Any non-boolean annotated field is read as a settings object whose entries
                    // go to the section named by this entry; the walk recurses with that name.
                    forEachEntry(config, entry.name(), field.get(settings), action);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure on a public field is treated as a programming error, not as a
            // config error.
            throw new IllegalStateException(e);
        }
    }

    public static void save(IniConfig config, Path file) throws IOException {
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // The unnamed section is created first, so it is written first with no header. Each
            // named section follows after a blank line, and comments read by parse are not kept.
            for (Map.Entry<String, Map<String, String>> section : config.sections.entrySet()) {
                if (!section.getKey().isEmpty()) {
                    out.write("\n[" + section.getKey() + "]\n");
                }
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    out.write(entry.getKey() + " = " + entry.getValue() + "\n");
                }
            }
        }
    }
}
