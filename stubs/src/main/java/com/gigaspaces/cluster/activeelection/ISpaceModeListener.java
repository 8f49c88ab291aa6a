// Stand-in for the space server's client API: a remote listener told of space mode changes.
package com.gigaspaces.cluster.activeelection;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Registered with a space's admin; the space calls it around each change of its mode.
 */
public interface ISpaceModeListener extends Remote {

    void beforeSpaceModeChange(SpaceMode newMode) throws RemoteException;

    void afterSpaceModeChange(SpaceMode newMode) throws RemoteException;
}
