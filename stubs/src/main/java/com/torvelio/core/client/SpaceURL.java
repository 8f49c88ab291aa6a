// Stand-in for the space server's client API: a parsed space URL.
package com.torvelio.core.client;

import java.io.Serializable;

/**
 * A space URL, protocol://host/container/space[?properties], split into its parts.
 */
public class SpaceURL implements Serializable {

    private final String url;
    private final String host;
    private final String containerName;
    private final String spaceName;

    SpaceURL(String url, String host, String containerName, String spaceName) {
        this.url = url;
        this.host = host;
        this.containerName = containerName;
        this.spaceName = spaceName;
    }

    public String getURL() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public String getContainerName() {
        return containerName;
    }

    /**
     * Null when the URL names only a container.
     */
    public String getSpaceName() {
        return spaceName;
    }

    public String toString() {
        return url;
    }
}
