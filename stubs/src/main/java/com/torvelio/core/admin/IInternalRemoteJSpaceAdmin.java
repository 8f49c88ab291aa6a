// Stand-in for the space server's admin API: the space admin calls that consoles use.
package com.torvelio.core.admin;

import com.gigaspaces.cluster.activeelection.ISpaceModeListener;
import com.gigaspaces.cluster.activeelection.SpaceMode;

import java.rmi.RemoteException;

/**
 * Space admin calls beyond the public admin: listening to the space's primary/backup mode.
 */
public interface IInternalRemoteJSpaceAdmin extends IRemoteJSpaceAdmin {

    /**
     * Registers the listener and returns the space's current mode.
     */
    SpaceMode addSpaceModeListener(ISpaceModeListener listener) throws RemoteException;

    void removeSpaceModeListener(ISpaceModeListener listener) throws RemoteException;
}
