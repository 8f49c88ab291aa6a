package com.torvelio.tools.cluster.view;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.LookupServiceListener;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.discovery.DiscoveryManagement;

/**
 * Watches the members of one cluster for a cluster view: a LookupServiceListener attached to the
 * lookup discovery tells it which members are registered, and its thread asks each of them, every
 * update period unless paused, for its replication status, then has the view refresh. A member
 * that answers is alive. The statuses are kept statically, by member name, for the graphs and
 * tables to read.
 */
public class ServiceManagerImpl implements IServiceManager, Runnable {

    private static final Set<String> s_alive = ConcurrentHashMap.newKeySet();
    private static final Map<String, ReplicationStatus> s_replicationStatus =
            new ConcurrentHashMap<String, ReplicationStatus>();

    private final ClusterViewDlg m_owner;
    private final String m_clusterName;
    private final DiscoveryManagement m_discovery;
    private final LookupServiceListener m_listener;
    /** This cluster's members found in the lookup service. */
    private final Map<String, ClusterMember> m_members = new ConcurrentHashMap<String, ClusterMember>();
    private int m_updateSpeed = 5000;
    private boolean m_paused;
    private boolean m_stopped;

    public ServiceManagerImpl(ClusterViewDlg owner, String clusterName, DiscoveryManagement discovery)
            throws RemoteException {
        m_owner = owner;
        m_clusterName = clusterName;
        m_discovery = discovery;
        m_listener = new LookupServiceListener(this);
        Thread thread = new Thread(this, "Cluster view " + clusterName);
        thread.setDaemon(true);
        thread.start();
        discovery.addDiscoveryListener(m_listener);
    }

    /**
     * Keeps a space of this cluster, by its member name.
     */
    public void addService(ServiceItem item) {
        if (!(item.service instanceof JSpaceClusteredProxy))
            return;
        JSpaceClusteredProxy proxy = (JSpaceClusteredProxy) item.service;
        ClusterPolicy policy = proxy.getClusterPolicy();
        if (!m_clusterName.equals(policy.m_ClusterName))
            return;
        ClusterMember member = new ClusterMember(policy.m_ClusterGroupMember, item.serviceID, proxy);
        m_members.put(member.m_name, member);
        m_owner.setSpaceID(item.serviceID, member.m_name);
        awakeThread();
    }

    public void removeService(ServiceID serviceID) {
        for (ClusterMember member : m_members.values()) {
            if (member.m_serviceID.equals(serviceID))
                forget(member.m_name);
        }
        awakeThread();
    }

    private void forget(String memberName) {
        m_members.remove(memberName);
        s_alive.remove(memberName);
        s_replicationStatus.remove(memberName);
    }

    public void run() {
        while (true) {
            boolean update;
            synchronized (this) {
                if (m_stopped)
                    return;
                update = !m_paused;
            }
            if (update) {
                for (ClusterMember member : m_members.values())
                    member.check();
                m_owner.refresh();
            }
            synchronized (this) {
                try {
                    // a speed of 0 updates without pause
                    wait(m_paused ? 0 : Math.max(1, m_updateSpeed));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public synchronized boolean isPaused() {
        return m_paused;
    }

    /**
     * Pauses or resumes the updates; resuming updates at once.
     */
    public synchronized void paused(boolean pause, boolean notifyOwner) {
        m_paused = pause;
        notifyAll();
    }

    public synchronized int getUpdateSpeed() {
        return m_updateSpeed;
    }

    /**
     * Updates every speed milliseconds from now on, resuming when paused.
     */
    public synchronized void setUpdateSpeed(int speed) {
        m_updateSpeed = speed;
        m_paused = false;
        notifyAll();
    }

    /**
     * Runs an update now.
     */
    public synchronized void awakeThread() {
        notifyAll();
    }

    /**
     * Stops the updates and leaves the lookup discovery.
     */
    public void stop() throws RemoteException {
        synchronized (this) {
            m_stopped = true;
            notifyAll();
        }
        m_discovery.removeDiscoveryListener(m_listener);
        m_listener.removeServiceManager(this);
        UnicastRemoteObject.unexportObject(m_listener, true);
        for (String memberName : m_members.keySet())
            forget(memberName);
    }

    public ClusterMember getClusterMember(String memberName) {
        return m_members.get(memberName);
    }

    /**
     * The member's status as the legend names it: alive when it answered the last update.
     */
    public static String getMemberStatus(String memberName, boolean isMirror) {
        if (s_alive.contains(memberName))
            return isMirror ? MembersLegend.MEMBER_MIRROR_ALIVE : MembersLegend.MEMBER_ALIVE;
        return isMirror ? MembersLegend.MEMBER_MIRROR_UNREACHABLE : MembersLegend.MEMBER_UNREACHABLE;
    }

    /**
     * The status of the member's replication to each of its targets; null when the member does
     * not replicate or did not answer.
     */
    public static ReplicationStatus getReplicationStatus(String memberName) {
        return s_replicationStatus.get(memberName);
    }

    public static int getAliveClusterMembersCount() {
        return s_alive.size();
    }

    /**
     * A member found in the lookup service: its proxy, admin and ServiceID.
     */
    public static class ClusterMember {

        private final String m_name;
        private final ServiceID m_serviceID;
        private final IJSpace m_proxy;

        ClusterMember(String name, ServiceID serviceID, IJSpace proxy) {
            m_name = name;
            m_serviceID = serviceID;
            m_proxy = proxy;
        }

        public IRemoteJSpaceAdmin getSpaceRemoteRef() {
            try {
                return m_proxy.getAdmin();
            } catch (RemoteException e) {
                return null;
            }
        }

        public ServiceID getServiceID() {
            return m_serviceID;
        }

        /**
         * Asks the member for its replication status; alive when it answers.
         */
        void check() {
            try {
                Map<String, Integer> status = ((IInternalRemoteJSpaceAdmin) m_proxy.getAdmin()).getReplicationStatus();
                if (status == null)
                    s_replicationStatus.remove(m_name);
                else
                    s_replicationStatus.put(m_name, new ReplicationStatus(status));
                s_alive.add(m_name);
            } catch (RemoteException e) {
                s_alive.remove(m_name);
                s_replicationStatus.remove(m_name);
            }
        }
    }

    /**
     * A member's replication targets, each with its status: 0 active, 1 disconnected, 2 disabled.
     */
    public static class ReplicationStatus {

        public String[] targets;
        public int[] tstatus;

        ReplicationStatus(Map<String, Integer> status) {
            targets = status.keySet().toArray(new String[0]);
            tstatus = status.values().stream().mapToInt(Integer::intValue).toArray();
        }
    }
}
