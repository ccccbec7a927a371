// Stand-in for the Bukkit API: a YAML section as SnakeYAML loaded it.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * deep is ignored; Bukkit with deep true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    /**
     * Paths are single keys here; Bukkit also resolves dotted paths.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        return values.get(path) instanceof Boolean value && value;
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number value ? value.intValue() : 0;
    }

    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> items ? items.stream().map(String::valueOf).toList() : List.of();
    }
}
