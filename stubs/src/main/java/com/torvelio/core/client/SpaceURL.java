// Stand-in for the space server's client API: a parsed space URL.
package com.torvelio.core.client;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A space URL, protocol//host/container/space?attributes, split into its parts by SpaceURLParser.
 */
public class SpaceURL implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The protocols a space URL may start with: lookup service, RMI registry, embedded. */
    public static final Collection<String> AVAILABLE_PROTOCOLS = List.of("jini:", "rmi:", "java:");

    private final String m_url;
    private final String m_protocol;
    private final String m_host;
    private final String m_containerName;
    private final String m_spaceName;

    SpaceURL(String url, String protocol, String host, String containerName, String spaceName) {
        m_url = url;
        m_protocol = protocol;
        m_host = host;
        m_containerName = containerName;
        m_spaceName = spaceName;
    }

    /** The protocol with its colon, as in AVAILABLE_PROTOCOLS. */
    public String getProtocol() {
        return m_protocol;
    }

    public String getHost() {
        return m_host;
    }

    public String getContainerName() {
        return m_containerName;
    }

    /** Null when the URL names only a container. */
    public String getSpaceName() {
        return m_spaceName;
    }

    public String getURL() {
        return m_url;
    }

    public String toString() {
        return m_url;
    }
}
