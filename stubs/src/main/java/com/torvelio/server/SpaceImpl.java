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
import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordLease;
import com.sun.jini.landlord.LandlordUtil;
import com.sun.jini.landlord.LocalLandlord;
import com.torvelio.core.DropClassException;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.kernel.ClassLoaderHelper;
import com.torvelio.kernel.DesEncrypter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.transaction.CannotJoinException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionConstants;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A space: its entries and templates by class name, and its mode listeners. Exported over RMI as
 * a RemoteSpace; clients reach it through its SpaceProxy.
 */
public class SpaceImpl implements RemoteSpace, LocalLandlord {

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

    SpaceImpl(String name, ContainerImpl container) throws RemoteException {
        m_name = name;
        m_container = container;
        m_config = new SpaceConfig(name, container.getName());
        m_config.setSchemaName(DEFAULT_SCHEMA);
        m_config.setFiltersInfo(new FiltersInfo[] {defaultSecurityFilter()});
        m_stub = (RemoteSpace) UnicastRemoteObject.exportObject(this, 0, null, m_connections);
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
        put(entry, null, Lease.FOREVER);
    }

    public synchronized SpaceConfig getConfig() {
        return m_config;
    }

    public synchronized SpaceRuntimeInfo getRuntimeInfo() {
        purge();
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
            List<Field> fields = fields(type);
            List<Object[]> rows = new ArrayList<Object[]>();
            rows.add(Stream.concat(Stream.of("uid"), fields.stream().map(Field::getName)).toArray());
            count(12);
            next:
            for (Object entry : entries) {
                for (int i = 0; i < fieldNames.length; i++) {
                    if (!String.valueOf(type.getField(fieldNames[i]).get(entry)).equals(String.valueOf(fieldValues[i])))
                        continue next;
                }
                Object[] row = new Object[fields.size() + 1];
                row[0] = m_held.get(entry).m_uid.toString();
                for (int i = 0; i < fields.size(); i++)
                    row[i + 1] = fields.get(i).get(entry);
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
        SpaceServer.saveConfig(file, () -> SpaceConfigFactory.performSaveAs(file, false, m_name, m_container.getName(), config));
        m_config = config;
    }

    /**
     * A space held here runs while its server does: stopSpace only takes it out of the lookup
     * service.
     */
    public int getState() {
        return JSpaceState.STARTED;
    }

    /**
     * Starts the space again: it is held in memory, so it loses its entries and templates.
     */
    public synchronized void restart() {
        m_entries.clear();
        m_templates.clear();
        m_held.clear();
        m_leased.clear();
        m_txns.clear();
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
     * The security filter entry that a space's configuration carries by default: disabled, with no
     * users.
     */
    private static FiltersInfo defaultSecurityFilter() {
        FiltersInfo filter = new FiltersInfo();
        filter.filterName = "DefaultSecurityFilter";
        filter.filterClassName = Constants.Filter.FILTER_SECURITY_CLASSNAME_DEFAULT;
        filter.paramURL = "default-users";
        filter.enabled = false;
        return filter;
    }

    /**
     * Makes the space secured, with one user who holds the read, write and admin roles.
     */
    synchronized void secure(String userName, String password) {
        FiltersInfo filter = defaultSecurityFilter();
        filter.enabled = true;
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

    // ---- entries, templates, local transactions, leases and statistics ----

    /** The client connections to this space's endpoint. */
    final ConnectionTracker m_connections = new ConnectionTracker();

    /** The UID, lease and lock of each entry held, by the entry itself. */
    private final Map<Object, Held> m_held = new IdentityHashMap<Object, Held>();
    /** Entries, templates and transactions by their lease cookie. */
    private final Map<Uuid, Leased> m_leased = new HashMap<Uuid, Leased>();
    private final Map<Long, Txn> m_txns = new LinkedHashMap<Long, Txn>();
    private final Map<Integer, AtomicLong> m_statistics = new HashMap<Integer, AtomicLong>();
    private final ExecutorService m_notifier = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "space notify");
        thread.setDaemon(true);
        return thread;
    });
    private long m_lastId;

    /** Something held under a lease; expires is Long.MAX_VALUE for ever. */
    private static class Leased {
        final Uuid m_uid = UuidFactory.generate();
        long m_expires;
    }

    /** An entry (operation: 1 written, 2 read, 4 taken under its transaction) or a template. */
    private static class Held extends Leased {
        Object m_value;
        Txn m_txn;
        int m_operation;
        RemoteEventListener m_listener;
        MarshalledObject m_handback;
        long m_eventID;
        long m_sequence;
    }

    /** A local transaction and the entries it locks. */
    private static class Txn extends Leased {
        long m_id;
        long m_start;
        long m_lease;
        final List<Held> m_locked = new ArrayList<Held>();
    }

    private static long expiration(long lease) {
        long now = System.currentTimeMillis();
        return lease < 0 || lease > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + lease;
    }

    private void count(int operation) {
        synchronized (m_statistics) {
            m_statistics.computeIfAbsent(operation, code -> new AtomicLong()).incrementAndGet();
        }
    }

    private static List<Field> fields(Class type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()))
                fields.add(field);
        }
        return fields;
    }

    /**
     * Jini matching: the entry is of the template's class, and the template's non-null fields
     * equal the entry's; an ExternalEntry names the class instead.
     */
    private static boolean matches(Object template, Object entry) {
        try {
            if (template instanceof ExternalEntry) {
                ExternalEntry external = (ExternalEntry) template;
                Class type = entry.getClass();
                while (type != null && !type.getName().equals(external.m_ClassName))
                    type = type.getSuperclass();
                return type != null;
            }
            if (!template.getClass().isInstance(entry))
                return false;
            for (Field field : fields(template.getClass())) {
                Object value = field.get(template);
                if (value != null && !value.equals(field.get(entry)))
                    return false;
            }
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private Txn txn(Transaction transaction) throws TransactionException {
        if (transaction == null)
            return null;
        Txn txn = m_txns.get(((ServerTransaction) transaction).id);
        if (txn == null)
            throw new UnknownTransactionException("No active transaction " + ((ServerTransaction) transaction).id);
        return txn;
    }

    private Lease lease(Leased leased) {
        return new LandlordLease(leased.m_uid, m_stub, m_uuid, leased.m_expires);
    }

    /**
     * Keeps the entry; one written outside a transaction is shown to the notify templates.
     */
    private Held put(Object entry, Txn txn, long lease) {
        Held held = new Held();
        held.m_value = entry;
        held.m_expires = expiration(lease);
        m_entries.computeIfAbsent(entry.getClass().getName(), name -> new ArrayList<Object>()).add(entry);
        m_held.put(entry, held);
        m_leased.put(held.m_uid, held);
        if (txn != null)
            lock(held, txn, 1);
        else
            written(entry);
        notifyAll();
        return held;
    }

    private void lock(Held held, Txn txn, int operation) {
        held.m_txn = txn;
        held.m_operation = operation;
        txn.m_locked.add(held);
    }

    private void remove(Held held) {
        List<Object> entries = m_entries.get(held.m_value.getClass().getName());
        if (entries != null)
            entries.remove(held.m_value);
        m_held.remove(held.m_value);
        m_leased.remove(held.m_uid);
    }

    /**
     * Sends an event, on the notify thread, to each live template the entry matches.
     */
    private void written(Object entry) {
        long now = System.currentTimeMillis();
        for (List<Object> templates : m_templates.values()) {
            for (Object object : templates) {
                final Held template = (Held) object;
                if (template.m_expires < now || !matches(template.m_value, entry))
                    continue;
                final RemoteEvent event = new RemoteEvent(m_name, template.m_eventID, ++template.m_sequence,
                        template.m_handback);
                m_notifier.execute(() -> {
                    try {
                        count(15);
                        template.m_listener.notify(event);
                        count(16);
                    } catch (Exception e) {
                        cancelQuietly(template.m_uid);
                    }
                });
            }
        }
    }

    private void cancelQuietly(Uuid uid) {
        try {
            cancel(uid);
        } catch (UnknownLeaseException e) {
            // already gone
        }
    }

    /**
     * Drops expired entries and templates and aborts expired transactions.
     */
    private synchronized void purge() {
        long now = System.currentTimeMillis();
        for (Leased leased : new ArrayList<Leased>(m_leased.values())) {
            if (leased.m_expires < now)
                cancelQuietly(leased.m_uid);
        }
    }

    /**
     * The first entry that matches and that the transaction may see (or take), waiting up to
     * timeout for one; read locks it, take removes it or locks it for the transaction.
     */
    private synchronized Entry find(Entry template, Transaction transaction, long timeout, boolean take)
            throws TransactionException, RemoteException {
        Txn txn = txn(transaction);
        long end = expiration(timeout);
        while (true) {
            long now = System.currentTimeMillis();
            for (List<Object> entries : m_entries.values()) {
                for (Object entry : entries) {
                    Held held = m_held.get(entry);
                    boolean visible = held.m_txn == null || held.m_txn == txn ? held.m_operation != 4
                            : held.m_operation == 2 && !take;
                    if (held.m_expires < now || !visible || !matches(template, entry))
                        continue;
                    count(take ? 3 : 2);
                    if (take && txn == null)
                        remove(held);
                    else if (take && held.m_txn == txn && held.m_operation == 1)
                        remove(held);
                    else if (txn != null && held.m_txn == null)
                        lock(held, txn, take ? 4 : 2);
                    else if (take)
                        held.m_operation = 4;
                    return (Entry) entry;
                }
            }
            if (end <= now)
                return null;
            try {
                wait(end - now);
            } catch (InterruptedException e) {
                throw new RemoteException("Interrupted", e);
            }
        }
    }

    public synchronized Lease write(Entry entry, Transaction transaction, long lease) throws TransactionException {
        Held held = put(entry, txn(transaction), lease);
        count(0);
        if (m_cluster != null && transaction == null)
            m_cluster.replicate(this, 'W', target -> target.write(entry, null, lease));
        return lease(held);
    }

    public Entry read(Entry template, Transaction transaction, long timeout) throws TransactionException, RemoteException {
        return find(template, transaction, timeout, false);
    }

    public Entry take(Entry template, Transaction transaction, long timeout) throws TransactionException, RemoteException {
        Entry taken = find(template, transaction, timeout, true);
        if (m_cluster != null && transaction == null && taken != null)
            m_cluster.replicate(this, 'T', target -> target.take(taken, null, 0));
        return taken;
    }

    public synchronized void clear(Entry template, Transaction transaction) throws TransactionException {
        Txn txn = txn(transaction);
        for (Held held : new ArrayList<Held>(m_held.values())) {
            if (!matches(template, held.m_value) || held.m_txn != null && held.m_txn != txn)
                continue;
            if (txn == null || held.m_operation == 1)
                remove(held);
            else
                lock(held, txn, 4);
        }
    }

    public synchronized EventRegistration notify(Entry template, Transaction transaction, RemoteEventListener listener,
                                                 long lease, MarshalledObject handback) throws TransactionException {
        txn(transaction);
        Held held = new Held();
        held.m_value = template;
        held.m_expires = expiration(lease);
        held.m_listener = listener;
        held.m_handback = handback;
        held.m_eventID = ++m_lastId;
        m_templates.computeIfAbsent(template.getClass().getName(), name -> new ArrayList<Object>()).add(held);
        m_leased.put(held.m_uid, held);
        count(4);
        if (m_cluster != null && transaction == null)
            m_cluster.replicate(this, 'N', target -> target.notify(template, null, listener, lease, handback));
        return new EventRegistration(held.m_eventID, m_name, lease(held), 0);
    }

    public synchronized void dropClass(String className) throws DropClassException {
        if (!m_entries.containsKey(className) && !m_templates.containsKey(className))
            throw new DropClassException("Space " + m_name + " holds no class " + className);
        for (Object entry : new ArrayList<Object>(m_entries.getOrDefault(className, Collections.emptyList())))
            remove(m_held.get(entry));
        for (Object template : m_templates.getOrDefault(className, Collections.emptyList()))
            m_leased.remove(((Held) template).m_uid);
        m_entries.remove(className);
        m_templates.remove(className);
    }

    public synchronized Object readByUid(String uid) {
        for (Held held : m_held.values()) {
            if (held.m_uid.toString().equals(uid))
                return held.m_value;
        }
        return null;
    }

    public BasicTypeInfo getClassTypeInfo(String className) throws RemoteException {
        try {
            List<Field> fields = fields(ClassLoaderHelper.loadClass(className));
            return new BasicTypeInfo(fields.stream().map(Field::getName).toArray(String[]::new),
                    fields.stream().map(field -> field.getType().getName()).toArray(String[]::new));
        } catch (ClassNotFoundException e) {
            throw new RemoteException(e.toString(), e);
        }
    }

    public synchronized List<TemplateInfo> getTemplatesInfo(String className) throws RemoteException {
        purge();
        List<TemplateInfo> infos = new ArrayList<TemplateInfo>();
        try {
            for (Object object : m_templates.getOrDefault(className, Collections.emptyList())) {
                Held template = (Held) object;
                List<Field> fields = fields(template.m_value.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++)
                    values[i] = fields.get(i).get(template.m_value);
                infos.add(new TemplateInfo(values, template.m_expires == Long.MAX_VALUE ? null
                        : new Date(template.m_expires), false, template.m_uid.toString()));
            }
        } catch (IllegalAccessException e) {
            throw new RemoteException(e.toString(), e);
        }
        return infos;
    }

    public synchronized TransactionInfo[] getTransactionsInfo(int type, int status) {
        purge();
        List<TransactionInfo> infos = new ArrayList<TransactionInfo>();
        for (Txn txn : m_txns.values()) {
            if ((type == 0 || type == 1) && status == TransactionConstants.ACTIVE)
                infos.add(new TransactionInfo(new ServerTransaction(m_stub, txn.m_id), txn.m_id, 1,
                        TransactionConstants.ACTIVE, txn.m_start, txn.m_lease, txn.m_locked.size()));
        }
        return infos.toArray(new TransactionInfo[0]);
    }

    public synchronized List<UnderTxnLockedObject> getLockedObjects(Transaction transaction) {
        List<UnderTxnLockedObject> locked = new ArrayList<UnderTxnLockedObject>();
        Txn txn = m_txns.get(((ServerTransaction) transaction).id);
        for (Held held : txn == null ? Collections.<Held>emptyList() : txn.m_locked)
            locked.add(new UnderTxnLockedObject(held.m_uid.toString(), held.m_value.getClass().getName(),
                    held.m_operation, held.m_operation == 2 ? 1 : 2));
        return locked;
    }

    /**
     * The space counts every operation (see count); its configuration turns the statistics off
     * with a disabled filter named Statistics.
     */
    public synchronized boolean isStatisticsAvailable() {
        for (FiltersInfo filter : m_config.getFiltersInfo() == null ? new FiltersInfo[0] : m_config.getFiltersInfo()) {
            if ("Statistics".equalsIgnoreCase(filter.filterName) && !filter.enabled)
                return false;
        }
        return true;
    }

    public StatisticsContext getStatistics(Integer operationCode) {
        synchronized (m_statistics) {
            AtomicLong count = m_statistics.get(operationCode);
            return count == null ? null : new StatisticsContext(count.get());
        }
    }

    // ---- the space as the manager of its local transactions ----

    public synchronized TransactionManager.Created create(long lease) {
        Txn txn = new Txn();
        txn.m_id = ++m_lastId;
        txn.m_start = System.currentTimeMillis();
        txn.m_lease = lease;
        txn.m_expires = expiration(lease);
        m_txns.put(txn.m_id, txn);
        m_leased.put(txn.m_uid, txn);
        return new TransactionManager.Created(txn.m_id, lease(txn));
    }

    /**
     * Every join fails in this stub, unlike the Jini TransactionManager contract, under which a
     * participant may join an active transaction; a transaction made by create therefore covers
     * only work done on this space itself.
     */
    public void join(long id, TransactionParticipant participant, long crashCount) throws CannotJoinException {
        throw new CannotJoinException("Transaction " + id + " is local to space " + m_name);
    }

    public synchronized int getState(long id) throws UnknownTransactionException {
        if (!m_txns.containsKey(id))
            throw new UnknownTransactionException("No active transaction " + id);
        return TransactionConstants.ACTIVE;
    }

    /**
     * Ends the transaction: its writes and reads are released (writes shown to the templates),
     * its takes removed; or, aborting, its writes removed and the rest released.
     */
    private synchronized void end(long id, boolean commit) throws UnknownTransactionException {
        Txn txn = m_txns.remove(id);
        if (txn == null)
            throw new UnknownTransactionException("No active transaction " + id);
        m_leased.remove(txn.m_uid);
        for (Held held : txn.m_locked) {
            if (held.m_operation == (commit ? 4 : 1)) {
                remove(held);
                continue;
            }
            if (commit && held.m_operation == 1 && m_held.containsKey(held.m_value))
                written(held.m_value);
            held.m_txn = null;
            held.m_operation = 0;
        }
        notifyAll();
    }

    public void commit(long id) throws UnknownTransactionException {
        end(id, true);
    }

    /**
     * waitFor is ignored in this stub: the transaction ends at once. In the Jini
     * TransactionManager contract, waitFor bounds how long commit waits for the participants to be
     * told of the outcome.
     */
    public void commit(long id, long waitFor) throws UnknownTransactionException {
        end(id, true);
    }

    public void abort(long id) throws UnknownTransactionException {
        end(id, false);
    }

    /**
     * Here too waitFor is ignored and the abort happens at once. In the Jini contract it bounds
     * the wait for participants to learn of the abort.
     */
    public void abort(long id, long waitFor) throws UnknownTransactionException {
        end(id, false);
    }

    // ---- the landlord of its leases ----

    public synchronized long renew(Uuid cookie, long duration) throws UnknownLeaseException {
        Leased leased = m_leased.get(cookie);
        if (leased == null || leased.m_expires < System.currentTimeMillis())
            throw new UnknownLeaseException("No lease " + cookie);
        leased.m_expires = expiration(duration);
        return duration;
    }

    /**
     * Ends the lease: an entry or template is removed, a transaction aborted.
     */
    public synchronized void cancel(Uuid cookie) throws UnknownLeaseException {
        Leased leased = m_leased.get(cookie);
        if (leased == null)
            throw new UnknownLeaseException("No lease " + cookie);
        if (leased instanceof Txn) {
            try {
                end(((Txn) leased).m_id, false);
            } catch (UnknownTransactionException e) {
                throw new UnknownLeaseException(e.getMessage());
            }
        } else if (((Held) leased).m_listener != null) {
            m_leased.remove(cookie);
            m_templates.get(((Held) leased).m_value.getClass().getName()).remove(leased);
        } else {
            remove((Held) leased);
        }
    }

    public Landlord.RenewResults renewAll(Uuid[] cookies, long[] durations) {
        return LandlordUtil.renewAll(this, cookies, durations);
    }

    public Map cancelAll(Uuid[] cookies) {
        return LandlordUtil.cancelAll(this, cookies);
    }

    // ---- the space as a member of a cluster ----

    /** The cluster the space is a member of; null when it is not clustered. */
    ClusterImpl m_cluster;

    /**
     * The proxy to register in the lookup service: a member's also reaches its cluster.
     */
    SpaceProxy lookupProxy() {
        return m_cluster == null ? proxy(false)
                : new ClusteredSpaceProxy(m_name, m_uuid, m_container.stub(), m_stub);
    }

    synchronized SpaceMode getMode() {
        return m_mode;
    }

    /**
     * Changes the space's mode in its cluster, telling its mode listeners; one that fails is
     * dropped.
     */
    void setMode(SpaceMode mode) {
        List<ISpaceModeListener> listeners;
        synchronized (this) {
            if (m_mode == mode)
                return;
            m_mode = mode;
            listeners = new ArrayList<ISpaceModeListener>(m_modeListeners);
        }
        // a space that stops (NONE) tells no one
        for (int i = 0; mode != SpaceMode.NONE && i < listeners.size(); i++) {
            try {
                listeners.get(i).beforeSpaceModeChange(mode);
                listeners.get(i).afterSpaceModeChange(mode);
            } catch (Exception e) {
                removeSpaceModeListener(listeners.get(i));
            }
        }
    }

    public Map<String, Integer> getReplicationStatus() {
        return m_cluster == null ? null : m_cluster.replicationStatus(this);
    }

    public com.torvelio.core.cluster.ClusterPolicy getClusterPolicy() {
        return m_cluster.policy(this);
    }

    public List<com.torvelio.core.cluster.dynamic.IMemberData> getActiveSpaces() {
        return m_cluster.activeSpaces();
    }

    public String getClusterXML() throws RemoteException {
        try {
            return m_cluster.xml();
        } catch (Exception e) {
            throw new RemoteException(e.toString(), e);
        }
    }

    public void clearCluster(Entry template) throws TransactionException {
        for (SpaceImpl member : m_cluster.running())
            member.clear(template, null);
    }
}
