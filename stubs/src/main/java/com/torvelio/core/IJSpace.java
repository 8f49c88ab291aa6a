// Stand-in for the space server's client API: the proxy of one space.
package com.torvelio.core;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.StubHandler;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * A space as its clients see it: the proxy found in the lookup service or got from its container.
 */
public interface IJSpace {

    String getName();

    IJSpaceContainer getContainer() throws RemoteException;

    IRemoteJSpaceAdmin getAdmin() throws RemoteException;

    StubHandler getStubHandler();

    boolean isSecured();

    /**
     * The user and password that this proxy presents to a secured space.
     */
    void setSecurityContext(SecurityContext securityContext);

    /**
     * True when the proxy calls a space in its own JVM directly.
     */
    boolean isEmbedded();

    /**
     * Removes the class's definition, its entries and its templates.
     */
    void dropClass(String className) throws DropClassException, RemoteException;

    /**
     * Removes every entry that matches the template (an ExternalEntry or an entry whose null
     * fields match any value).
     */
    void clear(Entry template, Transaction txn) throws TransactionException, RemoteException;

    /**
     * Writes the entry for lease milliseconds (Lease.FOREVER for ever), under the transaction
     * if one is given.
     */
    Lease write(Entry entry, Transaction txn, long lease) throws TransactionException, RemoteException;

    /**
     * A matching entry, waiting up to timeout milliseconds for one; null if none came.
     */
    Entry read(Entry template, Transaction txn, long timeout) throws TransactionException, RemoteException;

    /**
     * Like read, and removes the entry (when the transaction commits, under one).
     */
    Entry take(Entry template, Transaction txn, long timeout) throws TransactionException, RemoteException;

    /**
     * Registers the template: the listener is told of each matching entry written.
     */
    EventRegistration notify(Entry template, Transaction txn, RemoteEventListener listener, long lease,
                             MarshalledObject handback) throws TransactionException, RemoteException;
}
