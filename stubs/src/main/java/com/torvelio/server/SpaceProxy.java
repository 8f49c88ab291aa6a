// Stand-in for the space server program: the proxy of a space that clients get.
package com.torvelio.server;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.StubHandler;

import com.torvelio.core.DropClassException;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * Registered in the lookup service for a space: carries the space's name and UUID and the stubs
 * of the space and its container. Proxies of one space are equal.
 */
public class SpaceProxy implements IJSpace, IDirectSpaceProxy, ReferentUuid, Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final Uuid m_uuid;
    private final IJSpaceContainer m_container;
    private final RemoteSpace m_space;
    private final boolean m_secured;
    private SecurityContext m_securityContext;

    SpaceProxy(String name, Uuid uuid, IJSpaceContainer container, RemoteSpace space, boolean secured) {
        m_name = name;
        m_uuid = uuid;
        m_container = container;
        m_space = space;
        m_secured = secured;
    }

    public String getName() {
        return m_name;
    }

    public IJSpaceContainer getContainer() {
        return m_container;
    }

    /**
     * The space's admin; a secured space first checks the proxy's SecurityContext.
     */
    public IRemoteJSpaceAdmin getAdmin() throws RemoteException {
        if (m_secured)
            m_space.login(m_securityContext);
        return m_space;
    }

    public void ping() throws RemoteException {
        m_space.getState();
    }

    public StubHandler getStubHandler() {
        return new StubHandler();
    }

    public boolean isSecured() {
        return m_secured;
    }

    public void setSecurityContext(SecurityContext securityContext) {
        m_securityContext = securityContext;
    }

    public RemoteSpace getRemoteJSpace() {
        return m_space;
    }

    public Uuid getReferentUuid() {
        return m_uuid;
    }

    public boolean equals(Object obj) {
        return obj instanceof SpaceProxy && m_uuid.equals(((SpaceProxy) obj).m_uuid);
    }

    public int hashCode() {
        return m_uuid.hashCode();
    }

    public boolean isEmbedded() {
        return m_space instanceof SpaceImpl;
    }

    public void dropClass(String className) throws DropClassException, RemoteException {
        m_space.dropClass(className);
    }

    public void clear(Entry template, Transaction txn) throws TransactionException, RemoteException {
        m_space.clear(template, txn);
    }

    public Lease write(Entry entry, Transaction txn, long lease) throws TransactionException, RemoteException {
        return m_space.write(entry, txn, lease);
    }

    public Entry read(Entry template, Transaction txn, long timeout) throws TransactionException, RemoteException {
        return m_space.read(template, txn, timeout);
    }

    public Entry take(Entry template, Transaction txn, long timeout) throws TransactionException, RemoteException {
        return m_space.take(template, txn, timeout);
    }

    public EventRegistration notify(Entry template, Transaction txn, RemoteEventListener listener, long lease,
                                    MarshalledObject handback) throws TransactionException, RemoteException {
        return m_space.notify(template, txn, listener, lease, handback);
    }
}
