// Stand-in for the space server's admin API: a container's configuration.
package com.torvelio.core.admin;

import java.io.Serializable;

/**
 * A copy of a container's settings, as its admin returns them.
 */
public class ContainerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public String containerName;

    public String containerHostName;

    /**
     * The lookup groups the container joins, comma-separated.
     */
    public String lookupGroups;

    private boolean m_jiniLusEnabled;

    public ContainerConfig(String containerName, String containerHostName, String lookupGroups,
                           boolean jiniLusEnabled) {
        this.containerName = containerName;
        this.containerHostName = containerHostName;
        this.lookupGroups = lookupGroups;
        m_jiniLusEnabled = jiniLusEnabled;
    }

    /**
     * True when the container registers itself and its spaces in Jini lookup services.
     */
    public boolean isJiniLusEnabled() {
        return m_jiniLusEnabled;
    }
}
