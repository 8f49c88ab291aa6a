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

    /**
     * Stores the configuration in the container's configuration file; it takes effect on restart.
     */
    void setConfig(ContainerConfig config) throws RemoteException;

    /**
     * Reads the container's configuration file again and restarts its spaces.
     */
    void restart() throws RemoteException;
}
