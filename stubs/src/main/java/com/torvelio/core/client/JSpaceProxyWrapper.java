// Stand-in for the space server's client API: a tree node's wrapper of a space or container proxy.
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * Holds a space proxy or a container proxy with its name, which is the node's label.
 */
public class JSpaceProxyWrapper {

    private final Object m_proxy;
    private String m_name;

    /**
     * Reads the name once; a container that cannot be reached is labelled with the failure.
     */
    public JSpaceProxyWrapper(Object proxy) {
        m_proxy = proxy;
        try {
            m_name = proxy instanceof IJSpace ? ((IJSpace) proxy).getName() : ((IJSpaceContainer) proxy).getName();
        } catch (RemoteException e) {
            m_name = e.toString();
        }
    }

    public Object proxy() {
        return m_proxy;
    }

    /**
     * The ServiceID made from the space proxy's referent UUID, as the space is registered under.
     */
    public ServiceID getServiceID() {
        Uuid uuid = ((ReferentUuid) m_proxy).getReferentUuid();
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public String toString() {
        return m_name;
    }

    /**
     * The name of the space or container.
     */
    public String getProxyName() {
        return m_name;
    }
}
