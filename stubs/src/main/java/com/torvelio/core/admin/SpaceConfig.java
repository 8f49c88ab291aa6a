// Stand-in for the space server's admin API: a space's configuration.
package com.torvelio.core.admin;

import java.io.Serializable;

/**
 * A copy of a space's settings, as its admin returns them.
 */
public class SpaceConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_spaceName;
    private String m_schemaName;
    private boolean m_persistent;
    private boolean m_clustered;

    public SpaceConfig(String spaceName, String schemaName, boolean persistent, boolean clustered) {
        m_spaceName = spaceName;
        m_schemaName = schemaName;
        m_persistent = persistent;
        m_clustered = clustered;
    }

    public String getSpaceName() {
        return m_spaceName;
    }

    public String getSchemaName() {
        return m_schemaName;
    }

    public boolean isPersistent() {
        return m_persistent;
    }

    public boolean isClustered() {
        return m_clustered;
    }

    /** Whether the space keeps operation statistics (its statistics filter runs). */
    private boolean m_statisticsAvailable = true;

    public boolean isStatisticsAvailable() {
        return m_statisticsAvailable;
    }

    public void setStatisticsAvailable(boolean statisticsAvailable) {
        m_statisticsAvailable = statisticsAvailable;
    }
}
