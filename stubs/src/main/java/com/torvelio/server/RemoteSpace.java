// Stand-in for the space server program: the remote interface of one space.
package com.torvelio.server;

import com.torvelio.core.SecurityContext;

import com.sun.jini.landlord.Landlord;
import com.torvelio.core.DropClassException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.StatisticsAdmin;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.TransactionManager;

/**
 * A space's remote object: its admin and statistics, the entries it holds, the manager of its
 * local transactions and the landlord of its leases. The proxy's entry calls come here.
 */
public interface RemoteSpace extends IInternalRemoteJSpaceAdmin, StatisticsAdmin, TransactionManager, Landlord {

    /**
     * The entries of the class whose named fields equal the given values (compared as text), one
     * row of field values each; row 0 holds the names of the class's public fields.
     */
    Object[][] readMultiple(String className, String[] fieldNames, Object[] fieldValues) throws RemoteException;

    /**
     * Returns when the space is open or knows the context's user with that password; throws
     * SpaceSecurityException otherwise.
     */
    void login(SecurityContext securityContext) throws RemoteException;

    Lease write(Entry entry, Transaction txn, long lease) throws TransactionException, RemoteException;

    Entry read(Entry template, Transaction txn, long timeout) throws TransactionException, RemoteException;

    Entry take(Entry template, Transaction txn, long timeout) throws TransactionException, RemoteException;

    void clear(Entry template, Transaction txn) throws TransactionException, RemoteException;

    EventRegistration notify(Entry template, Transaction txn, RemoteEventListener listener, long lease,
                             MarshalledObject handback) throws TransactionException, RemoteException;

    void dropClass(String className) throws DropClassException, RemoteException;

    /**
     * The entry with this UID; null when the space no longer holds it.
     */
    Object readByUid(String uid) throws RemoteException;

    /**
     * The space's policy in its cluster.
     */
    com.torvelio.core.cluster.ClusterPolicy getClusterPolicy() throws RemoteException;

    /**
     * The running members of the space's cluster.
     */
    java.util.List<com.torvelio.core.cluster.dynamic.IMemberData> getActiveSpaces() throws RemoteException;

    /**
     * The XML of the space's cluster, as text.
     */
    String getClusterXML() throws RemoteException;

    /**
     * Clears the matching entries from every running member of the space's cluster.
     */
    void clearCluster(Entry template) throws TransactionException, RemoteException;
}
