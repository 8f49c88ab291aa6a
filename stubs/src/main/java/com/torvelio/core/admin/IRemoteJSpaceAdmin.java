// Stand-in for the space server's admin API: the remote administration of a space.
package com.torvelio.core.admin;

import com.torvelio.core.filters.FiltersInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The admin of one space, reached over RMI.
 */
public interface IRemoteJSpaceAdmin extends Remote {

    SpaceConfig getConfig() throws RemoteException;

    /**
     * The classes the space holds, with their entry and template counts.
     */
    SpaceRuntimeInfo getRuntimeInfo() throws RemoteException;

    /**
     * The Jini groups the space is registered in; null means all groups.
     */
    String[] getLookupGroups() throws RemoteException;

    /**
     * Stores the configuration in the space's configuration file; it takes effect on restart.
     */
    void setConfig(SpaceConfig config) throws RemoteException;

    /**
     * One of the JSpaceState codes.
     */
    int getState() throws RemoteException;

    /**
     * Restarts the space with its stored configuration; a space held in memory starts empty.
     */
    void restart() throws RemoteException;

    /**
     * Replaces the users and roles that the running space's security filter checks.
     */
    void updateSecurityRuntime(FiltersInfo securityFilter) throws RemoteException;

    /**
     * The names and types of the class's entry fields.
     */
    com.torvelio.core.client.BasicTypeInfo getClassTypeInfo(String className) throws RemoteException;
}
