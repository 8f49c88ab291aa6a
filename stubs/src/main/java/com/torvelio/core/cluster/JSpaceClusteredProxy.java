// Stand-in for the space server's client API: the proxy of a clustered space.
package com.torvelio.core.cluster;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;

import java.rmi.RemoteException;

/**
 * A proxy whose operations reach every member of the space's cluster.
 */
public interface JSpaceClusteredProxy extends IJSpace {

    /**
     * The container of the member this proxy was got from; its getSpace gives a proxy of that
     * member alone.
     */
    IJSpaceContainer getContainer() throws RemoteException;
}
