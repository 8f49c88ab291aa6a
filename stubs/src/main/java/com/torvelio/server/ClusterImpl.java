// Stand-in for the space server program: a cluster of its spaces, hosted from a cluster XML.
package com.torvelio.server;

import com.gigaspaces.cluster.activeelection.SpaceMode;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.jini.core.lookup.ServiceID;

import org.w3c.dom.Element;

/**
 * A cluster read from its XML: each member is a space in the container its URL names, with the
 * ClusterPolicy the XML gives it, registered in the lookup service with a ClusteredSpaceProxy.
 * <ul>
 * <li>Replication: the writes, takes and notify registrations made on a member (outside a
 * transaction) go, on the cluster's replication thread, to every running member of its
 * replication group that its transmission policy to that member lets the operation (T, W, N)
 * reach; no policy lets all through. A target is active, disconnected (stopped) or disabled.</li>
 * <li>Election: a member "prefix_K:space" beside a member "prefix:space" (or a backup named in
 * its group's default fail-over policy) is that one's backup. Of a primary and its backups one
 * running member is PRIMARY, the others BACKUP: the primary keeps its place, and when it stops its
 * first running backup takes over; with fail-back the first one takes its place back on return.</li>
 * <li>A cluster built from a schema is dynamic: members may join (and leave by stopping).</li>
 * </ul>
 */
public class ClusterImpl {

    private static final Logger _logger = Logger.getLogger("com.torvelio.server");

    private final SpaceServer m_server;
    final String m_location;
    private ClusterXML m_xml;
    private String m_name;
    /** The members' policies and spaces by member name, in the XML's order. */
    private final Map<String, ClusterPolicy> m_policies = new LinkedHashMap<String, ClusterPolicy>();
    private final Map<String, SpaceImpl> m_members = new LinkedHashMap<String, SpaceImpl>();
    private final Set<String> m_stopped = new HashSet<String>();
    private Thread m_replicationThread;
    private final ExecutorService m_replicator = Executors.newSingleThreadExecutor(runnable -> {
        m_replicationThread = new Thread(runnable, "Replication");
        m_replicationThread.setDaemon(true);
        return m_replicationThread;
    });

    /**
     * Hosts the cluster of the XML file: creates and registers its members' spaces.
     */
    ClusterImpl(SpaceServer server, String xmlPath) throws Exception {
        m_server = server;
        m_location = xmlPath;
        load(new ClusterXML(xmlPath));
    }

    /**
     * Takes the members and policies of the XML, creating the spaces of new members.
     */
    private synchronized void load(ClusterXML xml) throws Exception {
        m_xml = xml;
        Element members = (Element) xml.getXMLRootDocument().getElementsByTagName("cluster-members").item(0);
        ClusterPolicy first = xml.createClusterPolicy(ClusterXML.getNodeValueIfExists(members, "member-name"));
        m_name = first.m_ClusterName;
        for (ClusterMemberInfo member : first.m_AllClusterMemberList)
            m_policies.put(member.memberName, xml.createClusterPolicy(member.memberName));
        for (ClusterMemberInfo member : first.m_AllClusterMemberList) {
            SpaceURL url = member.memberURL;
            if (!m_members.containsKey(member.memberName)) {
                m_members.put(member.memberName, m_server.addClusterSpace(url.getContainerName(), url.getSpaceName(), this));
                m_server.addSpace(url.getContainerName(), url.getSpaceName());
            }
        }
    }

    public String getName() {
        return m_name;
    }

    /**
     * A new member of a dynamic cluster: the cluster's XML is built again from its schema with the
     * member, and the member's space created and registered.
     */
    public synchronized SpaceImpl join(String containerName, String spaceName) throws Exception {
        if (!m_xml.isGenerateMembersDynamically())
            throw new IllegalStateException("Cluster " + m_name + " is not dynamic");
        List<ClusterMemberInfo> members = new ArrayList<ClusterMemberInfo>(m_policies.values().iterator().next().m_AllClusterMemberList);
        String name = containerName + ":" + spaceName;
        members.add(new ClusterMemberInfo(name, SpaceURLParser.parseURL("jini://*/" + containerName + "/" + spaceName),
                m_name, null, new Vector(), null));
        Element root = m_xml.getXMLRootDocument().getDocumentElement();
        ClusterXML xml = new ClusterXML(ClusterXML.buildClusterXML(members.toArray(new ClusterMemberInfo[0]),
                m_xml.getClusterSchemaName(), m_name, ClusterXML.getNodeValueIfExists(root, "dcache-config-name"),
                ClusterXML.getNodeValueIfExists(root, "jms-config-name")), m_location);
        Element dynamic = xml.getXMLRootDocument().createElement("members-from-schema");
        xml.getXMLRootDocument().getDocumentElement().appendChild(dynamic).setTextContent("true");
        load(xml);
        return m_members.get(name);
    }

    private String nameOf(SpaceImpl space) {
        for (Map.Entry<String, SpaceImpl> member : m_members.entrySet()) {
            if (member.getValue() == space)
                return member.getKey();
        }
        return null;
    }

    synchronized ClusterPolicy policy(SpaceImpl space) {
        return m_policies.get(nameOf(space));
    }

    /**
     * The member (re)starts: it runs again, and its partition elects.
     */
    synchronized void started(SpaceImpl space) {
        m_stopped.remove(nameOf(space));
        elect(partitionOf(nameOf(space)));
    }

    /**
     * The member stops: it has no mode, and a backup takes over if it was primary.
     */
    synchronized void stopped(SpaceImpl space) {
        m_stopped.add(nameOf(space));
        space.setMode(SpaceMode.NONE);
        elect(partitionOf(nameOf(space)));
    }

    /**
     * The primary whose partition holds the member: the member itself unless it is a backup.
     */
    private String primaryOf(String member) {
        for (ClusterPolicy policy : m_policies.values()) {
            if (policy.m_FailOverPolicy == null || policy.m_FailOverPolicy.m_DefaultFOPolicy == null)
                continue;
            for (Map.Entry<String, List> backups : policy.m_FailOverPolicy.m_DefaultFOPolicy.m_BackupMemberNames.entrySet()) {
                if (backups.getValue().contains(member))
                    return backups.getKey();
            }
        }
        String primary = ClusterXML.primaryByName(member);
        return m_policies.containsKey(primary) ? primary : member;
    }

    /**
     * The member's primary and its backups, the primary first.
     */
    private List<String> partitionOf(String member) {
        List<String> partition = new ArrayList<String>();
        partition.add(primaryOf(member));
        for (String name : m_policies.keySet()) {
            if (!name.equals(partition.get(0)) && primaryOf(name).equals(partition.get(0)))
                partition.add(name);
        }
        return partition;
    }

    private void elect(List<String> partition) {
        String primary = null;
        for (String name : partition) {
            SpaceImpl space = m_members.get(name);
            if (primary == null && space != null && !m_stopped.contains(name) && space.getMode() == SpaceMode.PRIMARY)
                primary = name;
        }
        ClusterPolicy first = m_policies.get(partition.get(0));
        if (first.m_FailOverPolicy != null && first.m_FailOverPolicy.isFailBackEnabled() && !m_stopped.contains(partition.get(0)))
            primary = partition.get(0);
        for (String name : partition) {
            if (primary == null && !m_stopped.contains(name))
                primary = name;
        }
        for (String name : partition) {
            SpaceImpl space = m_members.get(name);
            if (space != null && !m_stopped.contains(name))
                space.setMode(name.equals(primary) ? SpaceMode.PRIMARY : SpaceMode.BACKUP);
        }
    }

    /**
     * The transmission from the source member to the target, null when none is defined.
     */
    private ReplicationTransmissionPolicy transmission(ReplicationPolicy replication, String source, String target) {
        for (ReplicationTransmissionPolicy transmission : replication.m_ReplMemberPolicyDescTable.get(source).replTransmissionPolicies) {
            if (transmission.m_TargetSpace.equals(target))
                return transmission;
        }
        return null;
    }

    /**
     * Each target of the member's replication with its status: 0 active, 1 disconnected (the
     * target stopped), 2 disabled; null when the member is in no replication group.
     */
    synchronized Map<String, Integer> replicationStatus(SpaceImpl space) {
        String source = nameOf(space);
        ReplicationPolicy replication = m_policies.get(source).m_ReplicationPolicy;
        if (replication == null)
            return null;
        Map<String, Integer> status = new LinkedHashMap<String, Integer>();
        for (String target : replication.m_ReplicationGroupMembersNames) {
            ReplicationTransmissionPolicy transmission = transmission(replication, source, target);
            if (!target.equals(source))
                status.put(target, transmission != null && transmission.m_DisableTransmission ? 2 : m_stopped.contains(target) ? 1 : 0);
        }
        return status;
    }

    /**
     * An operation to apply to a target.
     */
    interface Replicated {
        void apply(SpaceImpl target) throws Exception;
    }

    /**
     * Applies the operation (T take, W write, N notify) made on the member to its active targets
     * that the operation may reach, on the replication thread; what that thread applies is not
     * replicated again.
     */
    void replicate(SpaceImpl space, char operation, Replicated replicated) {
        if (Thread.currentThread() == m_replicationThread)
            return;
        m_replicator.execute(() -> {
            for (Map.Entry<String, SpaceImpl> target : targets(space, operation).entrySet()) {
                try {
                    replicated.apply(target.getValue());
                } catch (Exception e) {
                    _logger.log(Level.WARNING, "Replication to " + target.getKey() + " failed", e);
                }
            }
        });
    }

    private synchronized Map<String, SpaceImpl> targets(SpaceImpl space, char operation) {
        String source = nameOf(space);
        Map<String, SpaceImpl> targets = new LinkedHashMap<String, SpaceImpl>();
        Map<String, Integer> status = replicationStatus(space);
        if (status == null)
            return targets;
        for (Map.Entry<String, Integer> target : status.entrySet()) {
            ReplicationTransmissionPolicy transmission = transmission(m_policies.get(source).m_ReplicationPolicy,
                    source, target.getKey());
            if (target.getValue() == 0 && (transmission == null || transmission.m_RepTransmissionOperations.indexOf(operation) != -1))
                targets.put(target.getKey(), m_members.get(target.getKey()));
        }
        return targets;
    }

    synchronized List<SpaceImpl> running() {
        List<SpaceImpl> running = new ArrayList<SpaceImpl>();
        for (Map.Entry<String, SpaceImpl> member : m_members.entrySet()) {
            if (!m_stopped.contains(member.getKey()))
                running.add(member.getValue());
        }
        return running;
    }

    /**
     * The running members.
     */
    synchronized List<IMemberData> activeSpaces() {
        List<IMemberData> active = new ArrayList<IMemberData>();
        for (SpaceImpl space : running()) {
            String name = nameOf(space);
            active.add(new MemberData(name, space.serviceID(),
                    JSpaceUtilities.getClusterMembersInfoMap(m_policies.get(name)).get(name).memberURL));
        }
        return active;
    }

    /**
     * The cluster's XML as text.
     */
    synchronized String xml() throws Exception {
        StringWriter text = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(m_xml.getXMLRootDocument()),
                new StreamResult(text));
        return text.toString();
    }

    /**
     * A running member, as the clustered proxy reports it.
     */
    static class MemberData implements IMemberData, Serializable {

        private static final long serialVersionUID = 1L;

        private final String m_name;
        private final ServiceID m_serviceID;
        private final SpaceURL m_url;

        MemberData(String name, ServiceID serviceID, SpaceURL url) {
            m_name = name;
            m_serviceID = serviceID;
            m_url = url;
        }

        public String getName() {
            return m_name;
        }

        public ServiceID getServiceID() {
            return m_serviceID;
        }

        public SpaceURL getURL() {
            return m_url;
        }

        public boolean isMirror() {
            return false;
        }
    }
}
