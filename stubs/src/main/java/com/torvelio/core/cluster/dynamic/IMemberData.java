// Stand-in for the space server's client API: an active member of a dynamic cluster.
package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.client.SpaceURL;

import net.jini.core.lookup.ServiceID;

/**
 * A member currently active in a dynamic cluster.
 */
public interface IMemberData {

    String getName();

    ServiceID getServiceID();

    SpaceURL getURL();

    boolean isMirror();
}
