package sampler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content of an INI file: the keys before any section stand in the section named "", then the
 * named sections, each an ordered map of key to value. Equality compares content only, so order and
 * comments do not count.
 */
public final class IniConfig {
    final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    IniConfig() {
        section("");
    }

    Map<String, String> section(String name) {
        return sections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IniConfig && sections.equals(((IniConfig) o).sections);
    }

    @Override
    public int hashCode() {
        return sections.hashCode();
    }
}
