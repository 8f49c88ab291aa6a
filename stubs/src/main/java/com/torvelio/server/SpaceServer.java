// Stand-in for the space server program: a Jini lookup service with containers and spaces in memory.
package com.torvelio.server;

import com.gigaspaces.lrmi.TransportProtocolHelper;
import com.gigaspaces.management.transport.ITransportConnection;
import com.gigaspaces.management.transport.TransportConstants;
import com.sun.jini.reggie.TransientRegistrarImpl;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.kernel.DesEncrypter;
import com.torvelio.kernel.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationFile;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.export.Exporter;
import net.jini.lease.LeaseRenewalManager;

/**
 * The stand-in space server. It starts a Jini lookup service (Reggie) in its JVM, creates the
 * containers and spaces named on its command line in memory, exports them over RMI (stubs on the
 * loopback host) and registers in the lookup service a proxy for each container and each space,
 * renewing the leases.
 * <p>
 * Options:
 * <pre>
 *   --port N                  unicast discovery port of the lookup service (default 4160;
 *                             0 takes 4160 when free, else any free port)
 *   --groups g1,g2            member groups of the lookup service (default: the public group)
 *   --container name          a container (may repeat; a --space creates its container too)
 *   --space container:space   a space in a container (may repeat)
 *   --secured-space container:space:user:password
 *                             a space that lets in only this user (may repeat)
 *   --admin user:password     the containers' administrator account
 *   --home folder             where containers and spaces keep their configuration files
 *                             (default: the system property com.torvelio.home, else the
 *                             working folder)
 *   --jmx-port N              serve the JVM's MBeans, the transport MBean among them, over a
 *                             JMX connector on an RMI registry on the loopback port N
 *   --cluster file.xml        host the cluster of the cluster XML (may repeat): its members are
 *                             created as spaces in their containers
 * </pre>
 * For example: {@code --port 4160 --groups g1,g2 --container c1 --space c1:mySpace --space c1:otherSpace}
 * <p>
 * Tests use it through {@link #start(String...)}, {@link #getSpace}, {@link #addSpace},
 * {@link #addSecuredSpace}, {@link #setHome}, {@link #setAdmin} and {@link #stopSpace}.
 */
public class SpaceServer {

    static final String USAGE = "Usage: SpaceServer [--port N] [--groups g1,g2] [--container name]... "
            + "[--space container:space]... [--secured-space container:space:user:password]... "
            + "[--admin user:password] [--home folder] [--jmx-port N] [--cluster file.xml]...";

    /**
     * The servers started: RMI holds exported objects weakly, so they are kept here.
     */
    private static final Set<SpaceServer> RUNNING = Collections.synchronizedSet(new HashSet<SpaceServer>());

    private final Registrar m_registrar;
    private final ServiceRegistrar m_lookup;
    private final LeaseRenewalManager m_leases = new LeaseRenewalManager();
    private final Map<String, ContainerImpl> m_containers = new LinkedHashMap<String, ContainerImpl>();

    private File m_home;

    /** The containers' administrator account; the password encrypted with DesEncrypter. */
    String m_adminName;
    String m_adminPassword;

    public static void main(String[] args) throws Exception {
        SpaceServer server;
        try {
            server = start(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
            return;
        }
        System.out.println("Space server: lookup service at jini://" + hostName() + ":" + server.getPort()
                + ", groups " + String.join(",", server.lookupGroups()));
        for (ContainerImpl container : server.m_containers.values())
            System.out.println("  container " + container.getName() + ", spaces " + container.m_spaces.keySet());
        server.readCommands(new java.io.BufferedReader(new java.io.InputStreamReader(System.in)));
        // serve until the process is stopped: exec:java ends the JVM once main returns
        Thread.currentThread().join();
    }

    /**
     * Starts a server with the given options; throws IllegalArgumentException with the usage on
     * a bad option.
     */
    public static SpaceServer start(String... args) throws Exception {
        int port = 4160;
        String groups = null;
        List<String> containers = new ArrayList<String>();
        List<String[]> spaces = new ArrayList<String[]>();
        String[] admin = {null, null};
        String home = Environment.getHomeDirectory();
        int jmxPort = 0;
        List<String> clusters = new ArrayList<String>();
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            String[] names = value == null ? null : value.split(":");
            if (args[i].equals("--port") && value != null && value.matches("\\d+"))
                port = Integer.parseInt(value);
            else if (args[i].equals("--groups") && value != null)
                groups = value;
            else if (args[i].equals("--container") && value != null)
                containers.add(value);
            else if ((args[i].equals("--space") && value != null && names.length == 2)
                    || (args[i].equals("--secured-space") && value != null && names.length == 4))
                spaces.add(names);
            else if (args[i].equals("--admin") && value != null && names.length == 2)
                admin = names;
            else if (args[i].equals("--home") && value != null)
                home = value;
            else if (args[i].equals("--jmx-port") && value != null && value.matches("\\d+"))
                jmxPort = Integer.parseInt(value);
            else if (args[i].equals("--cluster") && value != null)
                clusters.add(value);
            else
                throw new IllegalArgumentException("Bad option " + args[i] + System.lineSeparator() + USAGE);
        }
        // every stub the server and its clients export points at the loopback host
        if (System.getProperty("java.rmi.server.hostname") == null)
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostName());
        SpaceServer server = new SpaceServer(port, groups);
        RUNNING.add(server);
        server.setHome(new File(home));
        if (admin[0] != null)
            server.setAdmin(admin[0], admin[1]);
        for (String container : containers)
            server.container(container);
        for (String[] space : spaces) {
            if (space.length == 4)
                server.addSecuredSpace(space[0], space[1], space[2], space[3]);
            else
                server.addSpace(space[0], space[1]);
        }
        if (jmxPort > 0)
            startJmx(jmxPort);
        for (String cluster : clusters)
            server.addCluster(cluster);
        return server;
    }

    private SpaceServer(int port, String groups) throws Exception {
        StringBuilder config = new StringBuilder("com.sun.jini.reggie {\n")
                .append("    initialUnicastDiscoveryPort = ").append(port).append(";\n")
                .append("    unicastDiscoveryHost = \"").append(hostName()).append("\";\n")
                .append("    serverExporter = new ").append(RegistrarExporter.class.getName()).append("();\n");
        if (groups != null)
            config.append("    initialMemberGroups = new String[] {\"").append(String.join("\", \"", groups.split(",")))
                    .append("\"};\n");
        config.append("}\n");
        m_registrar = new Registrar(new ConfigurationFile(new StringReader(config.toString()), null));
        m_lookup = (ServiceRegistrar) m_registrar.getServiceProxy();
    }

    /**
     * The host name that the server's stubs carry.
     */
    static String hostName() {
        return System.getProperty("java.rmi.server.hostname");
    }

    /**
     * The lookup service's unicast discovery port.
     */
    public int getPort() throws NoSuchObjectException {
        return m_registrar.getUnicastPort();
    }

    String[] lookupGroups() throws NoSuchObjectException {
        return m_registrar.getMemberGroups();
    }

    /**
     * The named container, created and registered in the lookup service if new.
     */
    private synchronized ContainerImpl container(String name) throws RemoteException {
        ContainerImpl container = m_containers.get(name);
        if (container == null) {
            container = new ContainerImpl(name, this);
            register(container.serviceID(), container.stub());
            m_containers.put(name, container);
        }
        return container;
    }

    private Lease register(ServiceID serviceID, Object proxy) throws RemoteException {
        Lease lease = m_lookup.register(new ServiceItem(serviceID, proxy, new Entry[0]), Lease.FOREVER).getLease();
        m_leases.renewUntil(lease, Lease.FOREVER, null);
        return lease;
    }

    /**
     * The named space, to write entries into; null if there is none.
     */
    public synchronized SpaceImpl getSpace(String containerName, String spaceName) {
        ContainerImpl container = m_containers.get(containerName);
        return container == null ? null : container.m_spaces.get(spaceName);
    }

    /**
     * Registers the space in the lookup service again after stopSpace, or creates it (and its
     * container) and registers it.
     */
    public synchronized SpaceImpl addSpace(String containerName, String spaceName) throws RemoteException {
        return addSpace(containerName, spaceName, null);
    }

    /**
     * Creates a secured space (and its container) that lets in only the user, and registers it.
     */
    public synchronized SpaceImpl addSecuredSpace(String containerName, String spaceName, String userName,
                                                  String password) throws RemoteException {
        ContainerImpl container = container(containerName);
        if (!container.m_spaces.containsKey(spaceName)) {
            SpaceImpl space = new SpaceImpl(spaceName, container);
            space.secure(userName, password);
            container.m_spaces.put(spaceName, space);
        }
        return addSpace(containerName, spaceName);
    }

    /**
     * As addSpace; a new space takes the configuration when it is not null.
     */
    synchronized SpaceImpl addSpace(String containerName, String spaceName, SpaceConfig config) throws RemoteException {
        ContainerImpl container = container(containerName);
        SpaceImpl space = container.m_spaces.get(spaceName);
        if (space == null) {
            space = new SpaceImpl(spaceName, container);
            if (config != null)
                space.m_config = config;
            container.m_spaces.put(spaceName, space);
        }
        if (space.m_lease == null) {
            if (space.m_cluster != null)
                space.m_cluster.started(space);
            space.m_lease = register(space.serviceID(), space.lookupProxy());
        }
        return space;
    }

    /**
     * Takes the space out of the lookup service; it keeps its entries.
     */
    public synchronized void stopSpace(String containerName, String spaceName)
            throws UnknownLeaseException, RemoteException {
        SpaceImpl space = getSpace(containerName, spaceName);
        m_leases.cancel(space.m_lease);
        space.m_lease = null;
        if (space.m_cluster != null)
            space.m_cluster.stopped(space);
    }

    /**
     * Reggie, started in this JVM with a configuration built in code.
     */
    private static class Registrar extends TransientRegistrarImpl {

        Registrar(Configuration config) throws Exception {
            super(config, null);
        }
    }

    /**
     * Reggie's exporter: a plain RMI export whose stub is wrapped in a proxy that forwards every
     * call through the stub's RemoteRef, since the RMI stub refuses calls to methods of Reggie's
     * admin interfaces, which do not extend Remote.
     */
    public static class RegistrarExporter implements Exporter {

        private Remote m_impl;

        public Remote export(Remote impl) throws ExportException {
            m_impl = impl;
            try {
                Remote stub = UnicastRemoteObject.exportObject(impl, 0);
                return (Remote) Proxy.newProxyInstance(impl.getClass().getClassLoader(),
                        stub.getClass().getInterfaces(), new RefForwarder(stub));
            } catch (RemoteException e) {
                throw new ExportException("Cannot export the lookup service", e);
            }
        }

        public boolean unexport(boolean force) {
            try {
                return UnicastRemoteObject.unexportObject(m_impl, force);
            } catch (NoSuchObjectException e) {
                return true;
            }
        }
    }

    /**
     * Forwards calls to the stub's RemoteRef with the RMI method hash; equality, hash code and
     * text are the stub's.
     */
    private static class RefForwarder implements InvocationHandler, Serializable {

        private static final long serialVersionUID = 1L;

        private final Remote m_stub;

        RefForwarder(Remote stub) {
            m_stub = stub;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if (!method.getName().equals("equals"))
                    return method.invoke(m_stub, args);
                Object other = args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        ? Proxy.getInvocationHandler(args[0]) : null;
                return other instanceof RefForwarder && m_stub.equals(((RefForwarder) other).m_stub);
            }
            return ((RemoteObject) Proxy.getInvocationHandler(m_stub)).getRef()
                    .invoke((Remote) proxy, method, args, methodHash(method));
        }

        /**
         * The first 8 bytes, little-endian, of the SHA-1 of the method's name and descriptor.
         */
        private static long methodHash(Method method) throws Exception {
            StringBuilder descriptor = new StringBuilder(method.getName()).append('(');
            for (Class<?> type : method.getParameterTypes())
                descriptor.append(type.descriptorString());
            descriptor.append(')').append(method.getReturnType().descriptorString());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(descriptor.toString());
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(bytes.toByteArray());
            long hash = 0;
            for (int i = 0; i < 8; i++)
                hash |= (long) (sha[i] & 0xFF) << (i * 8);
            return hash;
        }
    }

    /**
     * The folder where containers and spaces keep their configuration files.
     */
    File home() {
        return m_home;
    }

    /**
     * As the option --home.
     */
    public void setHome(File home) {
        m_home = home;
    }

    /**
     * As the option --admin: the containers' administrator account.
     */
    public void setAdmin(String userName, String password) {
        m_adminName = userName;
        m_adminPassword = DesEncrypter.getInstance().encrypt(password);
    }

    /**
     * Runs the write of a configuration file, making its folder first; a failure is reported to
     * consoles as access denied.
     */
    static void saveConfig(File file, Runnable write) throws RemoteException {
        file.getParentFile().mkdirs();
        try {
            write.run();
        } catch (java.io.UncheckedIOException e) {
            throw new RemoteException("Cannot write " + file, new java.io.IOException("Access is denied: " + file, e));
        }
    }

    /** The JMX connector servers by port, with their registries; RMI holds them weakly. */
    private static final Map<Integer, Object[]> JMX = new HashMap<Integer, Object[]>();

    /**
     * Registers the transport MBean in the JVM's MBean server, if not yet, and serves that MBean
     * server over a JMX connector at service:jmx:rmi:///jndi/rmi://HOST:port/jmxrmi, with the
     * RMI registry and the connector on the loopback host.
     */
    public static synchronized void startJmx(int port) throws Exception {
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        if (!mbeanServer.isRegistered(TransportConstants.MBEAN_NAME))
            mbeanServer.registerMBean(new StandardMBean(new Transport(), TransportMBean.class), TransportConstants.MBEAN_NAME);
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        Registry registry = LocateRegistry.createRegistry(port, null, loopback);
        Map<String, Object> environment = new HashMap<String, Object>();
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + hostName() + ":" + port + "/jmxrmi"),
                environment, mbeanServer);
        connector.start();
        JMX.put(port, new Object[] {registry, connector});
    }

    /**
     * The transport MBean: the client connections of the spaces of the running servers.
     */
    private static class Transport implements TransportMBean {

        public List<ITransportConnection> getTransportConnections(long remoteObjID) {
            synchronized (RUNNING) {
                for (SpaceServer server : RUNNING) {
                    for (ContainerImpl container : server.m_containers.values()) {
                        for (SpaceImpl space : container.m_spaces.values()) {
                            if (TransportProtocolHelper.getRemoteObjID(space) == remoteObjID)
                                return space.m_connections.connections();
                        }
                    }
                }
            }
            return new ArrayList<ITransportConnection>();
        }

        public Date localCurrentTime() {
            return new Date();
        }
    }

    // ---- clusters ----

    /** The hosted clusters by name. */
    private final Map<String, ClusterImpl> m_clusters = new LinkedHashMap<String, ClusterImpl>();

    /**
     * Hosts the cluster of the cluster XML file: creates its members' spaces in their containers
     * and registers them.
     */
    public synchronized ClusterImpl addCluster(String xmlPath) throws Exception {
        ClusterImpl cluster = new ClusterImpl(this, xmlPath);
        m_clusters.put(cluster.getName(), cluster);
        return cluster;
    }

    public synchronized ClusterImpl getCluster(String clusterName) {
        return m_clusters.get(clusterName);
    }

    /**
     * Creates a member's space in its container, not registered yet.
     */
    synchronized SpaceImpl addClusterSpace(String containerName, String spaceName, ClusterImpl cluster)
            throws RemoteException {
        ContainerImpl container = container(containerName);
        SpaceImpl space = new SpaceImpl(spaceName, container);
        space.m_cluster = cluster;
        space.m_config.setClustered(true);
        space.m_config.setClusterConfigURL(cluster.m_location);
        container.m_spaces.put(spaceName, space);
        return space;
    }

    /**
     * Runs the commands read, one a line, until the input ends: "stop container:space",
     * "start container:space" and "join cluster container:space" (a new member of a dynamic
     * cluster).
     */
    void readCommands(java.io.BufferedReader in) throws java.io.IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                String[] names = words[words.length - 1].split(":");
                if (words[0].equals("stop") && words.length == 2)
                    stopSpace(names[0], names[1]);
                else if (words[0].equals("start") && words.length == 2)
                    addSpace(names[0], names[1]);
                else if (words[0].equals("join") && words.length == 3)
                    m_clusters.get(words[1]).join(names[0], names[1]);
                else
                    System.out.println("Commands: stop container:space, start container:space, join cluster container:space");
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
