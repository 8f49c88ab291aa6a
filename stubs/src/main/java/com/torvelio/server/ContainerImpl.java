// Stand-in for the space server program: a container of spaces held in memory.
package com.torvelio.server;

import com.torvelio.core.IJSpace;
import com.torvelio.core.ContainerConfigFactory;
import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.exception.InvalidSpaceNameException;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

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

    ContainerImpl(String name, SpaceServer server) throws RemoteException {
        m_name = name;
        m_server = server;
        m_stub = (IJSpaceContainer) UnicastRemoteObject.exportObject(this, 0);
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

    /**
     * The configuration from the container's file in the server's home folder, when it has one,
     * with the schemas of the spaces it holds.
     */
    public ContainerConfig getConfig() throws RemoteException {
        // the container registers itself and its spaces in the server's lookup service
        ContainerConfig config = new ContainerConfig(m_name, SpaceServer.hostName(), String.join(",", m_server.lookupGroups()), true);
        config.homeDir = m_server.home().getPath();
        config.adminName = m_server.m_adminName;
        config.adminPassword = m_server.m_adminPassword;
        try {
            if (configFile().exists())
                ContainerConfigFactory.read(configFile(), config);
        } catch (IOException e) {
            throw new RemoteException("Cannot read " + configFile(), e);
        }
        synchronized (m_spaces) {
            for (SpaceImpl space : m_spaces.values()) {
                SpaceConfig spaceConfig = space.getConfig();
                if (spaceConfig.getSchemaName() != null)
                    config.getSpaceSchemasMap().putIfAbsent(spaceConfig.getSchemaName(), spaceConfig);
            }
        }
        config.getSpaceSchemasMap().putIfAbsent("default", new SpaceConfig(null, m_name));
        config.getSpaceSchemasMap().get("default").setSchemaName("default");
        return config;
    }

    private File configFile() {
        return new File(m_server.home(), "config" + File.separator + m_name + "-config.xml");
    }

    public void setConfig(ContainerConfig config) throws RemoteException {
        SpaceServer.saveConfig(configFile(), () -> ContainerConfigFactory.performSaveAs(m_name, configFile().getPath(), config));
    }

    public void restart() {
        synchronized (m_spaces) {
            for (SpaceImpl space : m_spaces.values())
                space.restart();
        }
    }

    /**
     * Creates the space with the configuration and registers it in the lookup service. A name is
     * letters, digits, '_' and '-', and new in the container.
     */
    public IJSpace createSpace(String spaceName, SpaceConfig config) throws CreateException, RemoteException {
        if (spaceName == null || !spaceName.matches("[\\w-]+")) {
            String message = "Invalid space name '" + spaceName + "': use letters, digits, '_' and '-' only.";
            throw new CreateException(message, new InvalidSpaceNameException(message));
        }
        if (m_spaces.containsKey(spaceName))
            throw new CreateException("Space " + spaceName + " already exists in container " + m_name, null);
        config.setSpaceName(spaceName);
        return m_server.addSpace(m_name, spaceName, config).proxy(false);
    }

    public IJSpace getSpace(String spaceName, boolean isEmbedded) throws RemoteException {
        SpaceImpl space = m_spaces.get(spaceName);
        if (space == null)
            throw new RemoteException("No space " + spaceName + " in container " + m_name);
        return space.proxy(isEmbedded);
    }
}
