// Stand-in for the space server's client API: the container that hosts spaces.
package com.torvelio.core;

import com.torvelio.core.admin.SpaceConfig;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A container of spaces, reached over RMI.
 */
public interface IJSpaceContainer extends Remote {

    String getName() throws RemoteException;

    /**
     * The proxy of the named space; an embedded proxy calls the space directly when it stays in
     * the container's JVM.
     */
    IJSpace getSpace(String spaceName, boolean isEmbedded) throws RemoteException;

    /**
     * Creates the space with the configuration, registers it in the lookup service and returns
     * its proxy. A name that is not allowed fails with an InvalidSpaceNameException as cause.
     */
    IJSpace createSpace(String spaceName, SpaceConfig config) throws CreateException, RemoteException;
}
