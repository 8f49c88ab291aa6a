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

    /**
     * The notify templates registered for the class.
     */
    java.util.List<TemplateInfo> getTemplatesInfo(String className) throws RemoteException;

    /**
     * The transactions of the type (0 all, 1 local) and status (1 active) given.
     */
    com.torvelio.core.client.TransactionInfo[] getTransactionsInfo(int type, int status) throws RemoteException;

    /**
     * The entries the transaction locks.
     */
    java.util.List<com.torvelio.core.client.UnderTxnLockedObject> getLockedObjects(
            net.jini.core.transaction.Transaction txn) throws RemoteException;

    /**
     * Each target of the space's replication with its status (0 active, 1 disconnected, 2
     * disabled); null when the space does not replicate.
     */
    java.util.Map<String, Integer> getReplicationStatus() throws RemoteException;
}
