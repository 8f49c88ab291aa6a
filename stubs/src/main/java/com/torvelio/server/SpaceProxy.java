// Stand-in for the space server program: the proxy of a space that clients get.
package com.torvelio.server;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.StubHandler;

import java.io.Serializable;
import java.rmi.RemoteException;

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
}
