// Stand-in for the space server's admin API: the remote administration of a space.
package com.torvelio.core.admin;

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
     * The names and types of the class's entry fields.
     */
    com.torvelio.core.client.BasicTypeInfo getClassTypeInfo(String className) throws RemoteException;
}
