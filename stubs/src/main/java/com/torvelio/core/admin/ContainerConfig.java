// Stand-in for the space server's admin API: a container's configuration.
package com.torvelio.core.admin;

import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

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

    public String homeDir;

    /** "FULL_CONTROL" or "READ_ONLY". */
    public String securityMode = "FULL_CONTROL";

    public String jndiUrl;

    public String license;

    public boolean unicastEnabled;

    public String unicastURL;

    public boolean jmsEnabled;

    public boolean jmsInternalJndiEnabled;

    public boolean jmsExtJndiEnabled;

    /** The container administrator's name and DesEncrypter-encrypted password. */
    public String adminName;

    public String adminPassword;

    public GenericPrincipal[] usersInfo;

    public UserDefinedRole[] userDefinedRoles;

    private boolean m_jndiEnabled;

    private final Map<String, SpaceConfig> m_spaceSchemasMap = new LinkedHashMap<String, SpaceConfig>();

    public boolean isJndiEnabled() {
        return m_jndiEnabled;
    }

    public void setJndiEnabled(boolean jndiEnabled) {
        m_jndiEnabled = jndiEnabled;
    }

    public void setJiniLusEnabled(boolean jiniLusEnabled) {
        m_jiniLusEnabled = jiniLusEnabled;
    }

    /**
     * The space schemas the container offers, by schema name.
     */
    public Map<String, SpaceConfig> getSpaceSchemasMap() {
        return m_spaceSchemasMap;
    }
}
