// Stand-in for the space server's client API: the container that hosts spaces.
package com.torvelio.core;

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
}
