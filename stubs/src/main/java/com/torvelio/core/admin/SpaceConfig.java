// Stand-in for the space server's admin API: a space's configuration.
package com.torvelio.core.admin;

import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.filters.FiltersInfo;

import java.util.Map;

/**
 * A copy of a space's settings, as its admin returns them: the space's name, its container, the
 * schema it was made from and its filters, beside the settings of JSpaceAttributes.
 */
public class SpaceConfig extends JSpaceAttributes {

    private static final long serialVersionUID = 1L;

    /** Properties that name the space rather than define it. */
    private static final String[] NAMING = {"space-config.space-name", "space-config.container-name",
            "space-config.schema", "space-config.schema-path", "space-config.load-on-startup"};

    private FiltersInfo[] m_filtersInfo;

    public SpaceConfig(String spaceName, String containerName) {
        setSpaceName(spaceName);
        set("space-config.container-name", containerName);
        setPrivate(false);
        setPersistent(false);
        setClustered(false);
    }

    public String getSpaceName() { return getProperty("space-config.space-name"); }
    public void setSpaceName(String value) { set("space-config.space-name", value); }

    public String getContainerName() { return getProperty("space-config.container-name"); }

    /** The file the schema was read from, or null. */
    public String getSchemaPath() { return getProperty("space-config.schema-path"); }

    public boolean isPrivate() { return Boolean.parseBoolean(getProperty("space-config.private")); }
    public void setPrivate(boolean value) { set("space-config.private", String.valueOf(value)); }

    public boolean isPersistent() { return Boolean.parseBoolean(getProperty("space-config.persistent")); }
    public void setPersistent(boolean value) { set("space-config.persistent", String.valueOf(value)); }

    public boolean isClustered() { return Boolean.parseBoolean(getProperty("space-config.clustered")); }
    public void setClustered(boolean value) { set("space-config.clustered", String.valueOf(value)); }

    public boolean isLoadOnStartup() { return Boolean.parseBoolean(getProperty("space-config.load-on-startup")); }
    public void setLoadOnStartup(boolean value) { set("space-config.load-on-startup", String.valueOf(value)); }

    public FiltersInfo[] getFiltersInfo() { return m_filtersInfo; }
    public void setFiltersInfo(FiltersInfo[] filtersInfo) { m_filtersInfo = filtersInfo; }

    /**
     * True when both configurations define the same space: every text setting equal, apart from
     * the space's name, container, schema and load-on-startup flag.
     */
    public boolean isSpaceDefinitionEqual(SpaceConfig other) {
        if (other == null)
            return false;
        return definition(this).equals(definition(other));
    }

    private static Map<String, String> definition(SpaceConfig config) {
        Map<String, String> settings = new java.util.HashMap<String, String>();
        for (String key : config.stringPropertyNames())
            settings.put(key, config.getProperty(key));
        for (String key : NAMING)
            settings.remove(key);
        return settings;
    }

    public Object clone() {
        SpaceConfig copy = (SpaceConfig) super.clone();
        copy.m_filtersInfo = m_filtersInfo == null ? null : m_filtersInfo.clone();
        return copy;
    }
}
