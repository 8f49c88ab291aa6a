// Stand-in for the space server's client API: a space's configuration attributes.
package com.torvelio.core;

import java.util.Properties;

/**
 * A space's configuration attributes; here the distributed-cache settings a cluster names.
 */
public class JSpaceAttributes {

    private final Properties dcacheProperties = new Properties();

    /**
     * The distributed-cache settings, key = the element name in the dcache config file.
     */
    public Properties getDCacheProperties() {
        return dcacheProperties;
    }
}
