// Stand-in for the space server's admin API: the administration of a container.
package com.torvelio.core.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The admin side of a container; the container's lookup service proxy implements it.
 */
public interface IJSpaceContainerAdmin extends Remote {

    String getName() throws RemoteException;

    ContainerConfig getConfig() throws RemoteException;
}
