// Stand-in for the space server program: a container of spaces held in memory.
package com.torvelio.server;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A container and its spaces by name. Exported over RMI; its stub is the container's proxy in the
 * lookup service.
 */
public class ContainerImpl implements IJSpaceContainer, IJSpaceContainerAdmin {

    private final String m_name;
    private final SpaceServer m_server;
    private final Uuid m_uuid = UuidFactory.generate();
    private final IJSpaceContainer m_stub;

    final Map<String, SpaceImpl> m_spaces = Collections.synchronizedMap(new LinkedHashMap<String, SpaceImpl>());

    /** The lookup service registration. */
    Lease m_lease;

    ContainerImpl(String name, SpaceServer server) throws RemoteException {
        m_name = name;
        m_server = server;
        m_stub = (IJSpaceContainer) SpaceServer.export(this);
    }

    IJSpaceContainer stub() {
        return m_stub;
    }

    SpaceServer server() {
        return m_server;
    }

    ServiceID serviceID() {
        return new ServiceID(m_uuid.getMostSignificantBits(), m_uuid.getLeastSignificantBits());
    }

    public String getName() {
        return m_name;
    }

    public ContainerConfig getConfig() throws RemoteException {
        // the container registers itself and its spaces in the server's lookup service
        return new ContainerConfig(m_name, SpaceServer.hostName(), String.join(",", m_server.lookupGroups()), true);
    }

    public IJSpace getSpace(String spaceName, boolean isEmbedded) throws RemoteException {
        SpaceImpl space = m_spaces.get(spaceName);
        if (space == null)
            throw new RemoteException("No space " + spaceName + " in container " + m_name);
        return space.proxy(isEmbedded);
    }
}
