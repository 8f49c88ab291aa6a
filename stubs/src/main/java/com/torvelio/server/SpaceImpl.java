// Stand-in for the space server program: a space held in memory.
package com.torvelio.server;

import com.gigaspaces.cluster.activeelection.ISpaceModeListener;
import com.gigaspaces.cluster.activeelection.SpaceMode;
import com.torvelio.core.Constants;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceConfigFactory;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.kernel.ClassLoaderHelper;
import com.torvelio.kernel.DesEncrypter;

import java.io.File;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A space: its entries and templates by class name, and its mode listeners. Exported over RMI as
 * a RemoteSpace; clients reach it through its SpaceProxy.
 */
public class SpaceImpl implements RemoteSpace {

    /** The schema of the spaces the server starts. */
    private static final String DEFAULT_SCHEMA = "default";

    private final String m_name;
    private final ContainerImpl m_container;
    private final Uuid m_uuid = UuidFactory.generate();
    private final RemoteSpace m_stub;

    private final Map<String, List<Object>> m_entries = new LinkedHashMap<String, List<Object>>();
    /** Notify templates by class name. */
    private final Map<String, List<Object>> m_templates = new LinkedHashMap<String, List<Object>>();
    private final List<ISpaceModeListener> m_modeListeners = new ArrayList<ISpaceModeListener>();
    /** A space that is not clustered is primary. */
    private SpaceMode m_mode = SpaceMode.PRIMARY;

    /** The lookup service registration; null while the space is not registered. */
    Lease m_lease;

    /** The space's configuration, with its filters; the security filter holds its users. */
    SpaceConfig m_config;

    /** True when the space checks the logins of its proxies. */
    boolean m_secured;

    private int m_state = JSpaceState.STARTED;

    SpaceImpl(String name, ContainerImpl container) throws RemoteException {
        m_name = name;
        m_container = container;
        m_config = new SpaceConfig(name, container.getName());
        m_config.setSchemaName(DEFAULT_SCHEMA);
        m_stub = (RemoteSpace) SpaceServer.export(this);
    }

    /**
     * The space's proxy; an embedded one calls this object and its container directly. The space
     * checks logins when it is secured.
     */
    SpaceProxy proxy(boolean embedded) {
        return new SpaceProxy(m_name, m_uuid, embedded ? m_container : m_container.stub(),
                embedded ? this : m_stub, m_secured);
    }

    /**
     * The ServiceID the space is registered under, made from its UUID.
     */
    ServiceID serviceID() {
        return new ServiceID(m_uuid.getMostSignificantBits(), m_uuid.getLeastSignificantBits());
    }

    /**
     * Puts an entry into the space.
     */
    public synchronized void write(Object entry) {
        m_entries.computeIfAbsent(entry.getClass().getName(), name -> new ArrayList<Object>()).add(entry);
    }

    public synchronized SpaceConfig getConfig() {
        return m_config;
    }

    public synchronized SpaceRuntimeInfo getRuntimeInfo() {
        Set<String> classNames = new LinkedHashSet<String>(m_entries.keySet());
        classNames.addAll(m_templates.keySet());
        List<Integer> entries = new ArrayList<Integer>();
        List<Integer> templates = new ArrayList<Integer>();
        for (String className : classNames) {
            entries.add(m_entries.getOrDefault(className, Collections.emptyList()).size());
            templates.add(m_templates.getOrDefault(className, Collections.emptyList()).size());
        }
        return new SpaceRuntimeInfo(new ArrayList<String>(classNames), entries, templates);
    }

    public String[] getLookupGroups() throws RemoteException {
        return m_container.server().lookupGroups();
    }

    public synchronized SpaceMode addSpaceModeListener(ISpaceModeListener listener) {
        m_modeListeners.add(listener);
        return m_mode;
    }

    public synchronized void removeSpaceModeListener(ISpaceModeListener listener) {
        m_modeListeners.remove(listener);
    }

    public synchronized Object[][] readMultiple(String className, String[] fieldNames, Object[] fieldValues)
            throws RemoteException {
        List<Object> entries = m_entries.getOrDefault(className, Collections.emptyList());
        try {
            Class type = entries.isEmpty() ? ClassLoaderHelper.loadClass(className) : entries.get(0).getClass();
            Field[] fields = Arrays.stream(type.getFields()).filter(field -> !Modifier.isStatic(field.getModifiers()))
                    .toArray(Field[]::new);
            List<Object[]> rows = new ArrayList<Object[]>();
            rows.add(Arrays.stream(fields).map(Field::getName).toArray());
            next:
            for (Object entry : entries) {
                for (int i = 0; i < fieldNames.length; i++) {
                    if (!String.valueOf(type.getField(fieldNames[i]).get(entry)).equals(String.valueOf(fieldValues[i])))
                        continue next;
                }
                Object[] row = new Object[fields.length];
                for (int i = 0; i < fields.length; i++)
                    row[i] = fields[i].get(entry);
                rows.add(row);
            }
            return rows.toArray(new Object[0][]);
        } catch (ReflectiveOperationException e) {
            throw new RemoteException(e.toString());
        }
    }

    /**
     * Writes the configuration to the space's file in the server's home folder and keeps it.
     */
    public synchronized void setConfig(SpaceConfig config) throws RemoteException {
        File file = new File(m_container.server().home(), "config" + File.separator + m_container.getName()
                + File.separator + m_name + ".xml");
        file.getParentFile().mkdirs();
        try {
            SpaceConfigFactory.performSaveAs(file, false, m_name, m_container.getName(), config);
        } catch (UncheckedIOException e) {
            throw SpaceServer.accessDenied(file, e);
        }
        m_config = config;
    }

    public synchronized int getState() {
        return m_state;
    }

    /**
     * Starts the space again: it is held in memory, so it loses its entries and templates.
     */
    public synchronized void restart() {
        m_entries.clear();
        m_templates.clear();
        m_state = JSpaceState.STARTED;
    }

    public synchronized void updateSecurityRuntime(FiltersInfo securityFilter) {
        FiltersInfo[] filters = m_config.getFiltersInfo() == null ? new FiltersInfo[0] : m_config.getFiltersInfo();
        List<FiltersInfo> updated = new ArrayList<FiltersInfo>();
        for (FiltersInfo filter : filters) {
            if (!filter.isDefaultSecurityFilter())
                updated.add(filter);
        }
        updated.add(securityFilter);
        m_config.setFiltersInfo(updated.toArray(new FiltersInfo[0]));
    }

    /**
     * Makes the space secured, with one user who holds the read, write and admin roles.
     */
    synchronized void secure(String userName, String password) {
        FiltersInfo filter = new FiltersInfo();
        filter.filterName = "DefaultSecurityFilter";
        filter.filterClassName = Constants.Filter.FILTER_SECURITY_CLASSNAME_DEFAULT;
        filter.paramURL = "default-users";
        filter.secured = true;
        filter.usersInfo = new GenericPrincipal[] {new GenericPrincipal(userName, DesEncrypter.getInstance().encrypt(password),
                new ArrayList<String>(Arrays.asList("R", "W", "A")), null, null)};
        updateSecurityRuntime(filter);
        m_secured = true;
    }

    public synchronized void login(SecurityContext context) {
        if (!m_secured)
            return;
        for (FiltersInfo filter : m_config.getFiltersInfo()) {
            if (!filter.isDefaultSecurityFilter() || filter.usersInfo == null)
                continue;
            for (GenericPrincipal user : filter.usersInfo) {
                if (context != null && user.getUserName().equals(context.getUserName())
                        && DesEncrypter.getInstance().decrypt(user.getPassword()).equals(context.getPassword()))
                    return;
            }
        }
        throw new SpaceSecurityException("Login to space " + m_name + " refused: wrong user name or password");
    }
}
