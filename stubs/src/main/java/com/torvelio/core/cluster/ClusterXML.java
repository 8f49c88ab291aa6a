// Stand-in for the space server's cluster API: the cluster XML, read, or built from a schema.
package com.torvelio.core.cluster;

import com.torvelio.core.CreateException;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A cluster's XML: &lt;cluster-config&gt; holding cluster-name, optional cluster-schema-name
 * and members-from-schema, dcache-config-name, jms-config-name,
 * cluster-members/member/{member-name, member-url, param/{param-name, param-value}} and
 * groups/group/{group-name, group-members/member/{member-name, repl-transmission-policy...,
 * repl-filters, repl-recovery}, repl-policy, load-bal-policy, fail-over-policy}.
 * A schema is an XSL that turns the cluster's name and members into that XML, adding the groups.
 */
public class ClusterXML {

    public static final String[] CLUSTER_PREDEFINED_SCHEMAS = {"replicated", "partitioned"};
    public static final String[] BROADCAST_CONDITIONS_ARRAY =
            {"broadcast-if-null-values", "broadcast-disabled", "broadcast-always"};
    public static final String TTL_DEFAULT_VALUE = "4";
    public static final String REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE = "30000";
    public static final String REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE = "-1";
    public static final String RECOVERY_CHUNK_SIZE_DEFAULT_VALUE = "200";
    static final String[] OPERATIONS = {"write", "read", "take", "notify", "default"};

    private final Document rootDoc;
    private final String clusterFileURL;

    /**
     * Reads the cluster XML from a file path or URL.
     */
    public ClusterXML(String url) throws Exception {
        clusterFileURL = url;
        File file = new File(url);
        rootDoc = file.exists() ? newBuilder().parse(file) : newBuilder().parse(url);
    }

    public ClusterXML(Document doc, String location) {
        rootDoc = doc;
        clusterFileURL = location;
    }

    /**
     * Builds the cluster from a schema: primaries container_N:cluster, each with backups
     * container_N_K:cluster; memberHost is the URLs' host, null for any lookup ("*").
     */
    public ClusterXML(int members, int backupsPerPrimary, String schema, String clusterName,
                      String dcacheName, String jmsName, String memberHost) throws Exception {
        rootDoc = buildClusterXML(members, backupsPerPrimary, schema, clusterName, dcacheName, jmsName, memberHost);
        clusterFileURL = clusterName + "-cluster.xml";
    }

    /**
     * The member count form of the schema transform (see the constructor).
     */
    public static Document buildClusterXML(int members, int backupsPerPrimary, String schema, String clusterName,
                                           String dcacheName, String jmsName, String memberHost) throws Exception {
        List<String[]> list = new ArrayList<String[]>();
        String host = memberHost != null ? memberHost : "*";
        for (int i = 1; i <= members; i++) {
            String primary = "container_" + i;
            list.add(new String[]{primary + ":" + clusterName, "jini://" + host + "/" + primary + "/" + clusterName, null});
            for (int k = 1; k <= backupsPerPrimary; k++)
                list.add(new String[]{primary + "_" + k + ":" + clusterName,
                        "jini://" + host + "/" + primary + "_" + k + "/" + clusterName, primary + ":" + clusterName});
        }
        return transform(list, null, schema, clusterName, dcacheName, jmsName, true);
    }

    /**
     * The schema transform of given members: a member named prefix_K:space with prefix:space
     * among the members is that one's backup.
     */
    public static Document buildClusterXML(ClusterMemberInfo[] members, String schema, String clusterName,
                                           String dcacheName, String jmsName) throws Exception {
        List<String[]> list = new ArrayList<String[]>();
        List<String> names = new ArrayList<String>();
        for (ClusterMemberInfo member : members)
            names.add(member.memberName);
        for (ClusterMemberInfo member : members) {
            String primary = primaryByName(member.memberName);
            list.add(new String[]{member.memberName, member.memberURL.getURL(), names.contains(primary) ? primary : null});
        }
        return transform(list, members, schema, clusterName, dcacheName, jmsName, false);
    }

    /**
     * The primary that a member named prefix_K:space backs up by its name: prefix:space; null
     * for a name without such a suffix.
     */
    public static String primaryByName(String member) {
        int colon = member.indexOf(':') == -1 ? member.length() : member.indexOf(':');
        int last = member.lastIndexOf('_', colon);
        return last > 0 ? member.substring(0, last) + member.substring(colon) : null;
    }

    private static Document transform(List<String[]> members, ClusterMemberInfo[] infos, String schema,
                                      String clusterName, String dcacheName, String jmsName,
                                      boolean fromSchema) throws Exception {
        Document input = newBuilder().newDocument();
        Element root = (Element) input.appendChild(input.createElement("cluster-config"));
        addText(root, "cluster-name", clusterName);
        addText(root, "cluster-schema-name", schema);
        if (fromSchema)
            addText(root, "members-from-schema", "true");
        addText(root, "dcache-config-name", dcacheName);
        addText(root, "jms-config-name", jmsName);
        Element list = (Element) root.appendChild(input.createElement("cluster-members"));
        for (int i = 0; i < members.size(); i++) {
            String[] member = members.get(i);
            Element elem = (Element) list.appendChild(input.createElement("member"));
            addText(elem, "member-name", member[0]);
            addText(elem, "member-url", member[1]);
            if (member[2] != null)
                elem.setAttribute("backup-of", member[2]);
            if (infos != null && infos[i].paramData != null)
                for (Object row : infos[i].paramData) {
                    Element param = (Element) elem.appendChild(input.createElement("param"));
                    addText(param, "param-name", String.valueOf(((Vector) row).get(0)));
                    addText(param, "param-value", String.valueOf(((Vector) row).get(1)));
                }
        }
        InputStream xsl = ResourceLoader.findClusterXSLSchema(schema);
        if (xsl == null)
            throw new CreateException("No cluster schema named " + schema);
        DOMResult result = new DOMResult(newBuilder().newDocument());
        try {
            TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
                    .transform(new DOMSource(input), result);
        } finally {
            xsl.close();
        }
        return (Document) result.getNode();
    }

    private static void addText(Element parent, String tag, String value) {
        if (value != null)
            parent.appendChild(parent.getOwnerDocument().createElement(tag))
                    .appendChild(parent.getOwnerDocument().createTextNode(value));
    }

    private static javax.xml.parsers.DocumentBuilder newBuilder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    public String getClusterFileURL() {
        return clusterFileURL;
    }

    public Document getXMLRootDocument() {
        return rootDoc;
    }

    public String getClusterSchemaName() {
        return getNodeValueIfExists(rootDoc.getDocumentElement(), "cluster-schema-name");
    }

    public boolean useClusterSchema() {
        return getClusterSchemaName() != null;
    }

    public boolean isGenerateMembersDynamically() {
        return "true".equals(getNodeValueIfExists(rootDoc.getDocumentElement(), "members-from-schema"));
    }

    /**
     * The trimmed text of the first descendant element of that tag ("" when it has none), or
     * null when there is no such element.
     */
    public static String getNodeValueIfExists(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    /**
     * "sync" and "async" wait for no acknowledgement; the "-rec-ack" modes do.
     */
    public static boolean calculateOneWayReplicationValue(String mode) {
        return !mode.endsWith("-rec-ack");
    }

    public static boolean calculateSyncReplicationValue(String mode) {
        return mode.startsWith("sync");
    }

    public static String calculateReplicationMode(boolean sync, boolean oneWay) {
        return (sync ? "sync" : "async") + (oneWay ? "" : "-rec-ack");
    }

    /**
     * The member's view of the cluster: the first of its groups with replication or fail-over
     * gives that policy.
     */
    public ClusterPolicy createClusterPolicy(String member) throws CreateException {
        Element root = rootDoc.getDocumentElement();
        ClusterPolicy policy = new ClusterPolicy();
        policy.m_ClusterName = getNodeValueIfExists(root, "cluster-name");
        policy.m_ClusterGroupMember = member;
        policy.m_DCacheConfigName = getNodeValueIfExists(root, "dcache-config-name");
        policy.m_AllClusterMemberList = new ArrayList<ClusterMemberInfo>();
        NodeList members = ((Element) root.getElementsByTagName("cluster-members").item(0)).getElementsByTagName("member");
        for (int i = 0; i < members.getLength(); i++) {
            Element elem = (Element) members.item(i);
            try {
                policy.m_AllClusterMemberList.add(new ClusterMemberInfo(getNodeValueIfExists(elem, "member-name"),
                        SpaceURLParser.parseURL(getNodeValueIfExists(elem, "member-url")), policy.m_ClusterName,
                        null, new Vector(), false, null, false));
            } catch (MalformedURLException e) {
                throw new CreateException(e.getMessage());
            }
        }
        if (findMember(policy.m_AllClusterMemberList, member) == null)
            throw new CreateException("No member " + member + " in cluster " + policy.m_ClusterName);
        NodeList groups = root.getElementsByTagName("group");
        for (int i = 0; i < groups.getLength(); i++) {
            Element group = (Element) groups.item(i);
            String groupName = getNodeValueIfExists(group, "group-name");
            List<String> names = new ArrayList<String>();
            List<Element> memberElems = new ArrayList<Element>();
            NodeList nameList = group.getElementsByTagName("member-name");
            for (int k = 0; k < nameList.getLength(); k++) {
                names.add(nameList.item(k).getTextContent().trim());
                memberElems.add((Element) nameList.item(k).getParentNode());
            }
            if (!names.contains(member))
                continue;
            Element repl = child(group, "repl-policy");
            if (repl != null && policy.m_ReplicationPolicy == null)
                policy.m_ReplicationPolicy = createReplicationPolicy(repl, groupName, names, memberElems);
            Element fo = child(group, "fail-over-policy");
            if (fo != null && policy.m_FailOverPolicy == null)
                policy.m_FailOverPolicy = createFailOverPolicy(fo, groupName);
        }
        return policy;
    }

    private static ClusterMemberInfo findMember(List<ClusterMemberInfo> members, String name) {
        for (ClusterMemberInfo member : members)
            if (member.memberName.equals(name))
                return member;
        return null;
    }

    private ReplicationPolicy createReplicationPolicy(Element repl, String groupName, List<String> names,
                                                      List<Element> memberElems) {
        ReplicationPolicy policy = new ReplicationPolicy();
        policy.m_ReplicationGroupName = groupName;
        policy.m_ReplicationGroupMembersNames = names;
        for (int i = 0; i < names.size(); i++)
            policy.m_ReplMemberPolicyDescTable.put(names.get(i), createReplDescPolicy(names.get(i), memberElems.get(i), names));
        policy.m_ReplicationMode = value(repl, "replication-mode", "sync-rec-ack");
        policy.m_PolicyType = Integer.parseInt(value(repl, "policy-type", "0"));
        policy.m_Recovery = Boolean.parseBoolean(value(repl, "recovery", "true"));
        policy.m_ReplicateNotifyTemplates = Boolean.parseBoolean(value(repl, "replicate-notify-templates", "false"));
        policy.m_TriggerNotifyTemplates = Boolean.parseBoolean(value(repl, "trigger-notify-templates", "false"));
        policy.m_SyncOnCommit = Boolean.parseBoolean(value(repl, "sync-on-commit", "false"));
        policy.m_SpaceFinderTimeout = Long.parseLong(value(repl, "repl-find-timeout", "5000"));
        policy.m_SyncOnCommitTimeout = Long.parseLong(value(repl, "sync-on-commit-timeout", "5000"));
        policy.m_ReplicationChunkSize = Integer.parseInt(value(repl, "repl-chunk-size", "500"));
        policy.m_ReplicationIntervalMillis = Long.parseLong(value(repl, "repl-interval-millis", "3000"));
        policy.m_ReplicationIntervalOperations = Integer.parseInt(value(repl, "repl-interval-opers", "500"));
        policy.setFlags(Boolean.parseBoolean(value(repl, "replicate-original-state", "false")),
                Boolean.parseBoolean(value(repl, "reliable-async-repl", "false")),
                value(repl, "communication-mode", "unicast"));
        ReplicationPolicy.SyncReplPolicy sync = policy.m_SyncReplPolicy;
        sync.todoQueueTimeout = Long.parseLong(value(repl, "todo-queue-timeout", "1500"));
        sync.unicastMinThreadPoolSize = Integer.parseInt(value(repl, "unicast-min-threads", "4"));
        sync.unicastMaxThreadPoolSize = Integer.parseInt(value(repl, "unicast-max-threads", "16"));
        sync.multicastMinThreadPoolSize = Integer.parseInt(value(repl, "multicast-min-threads", "4"));
        sync.multicastMaxThreadPoolSize = Integer.parseInt(value(repl, "multicast-max-threads", "16"));
        sync.multicastIpGroup = value(repl, "multicast-ip-group", "");
        sync.multicastPort = Integer.parseInt(value(repl, "multicast-port", "0"));
        return policy;
    }

    /**
     * A group member's transmissions (to members of the group only), filters and recovery, read
     * from its element in the group.
     */
    public ReplicationPolicy.ReplicationPolicyDescription createReplDescPolicy(String member, Element memberElem,
                                                                              List<String> groupMemberNames) {
        ReplicationPolicy.ReplicationPolicyDescription desc = new ReplicationPolicy.ReplicationPolicyDescription();
        desc.replTransmissionPolicies = new ArrayList<ReplicationTransmissionPolicy>();
        NodeList list = memberElem.getElementsByTagName("repl-transmission-policy");
        for (int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            String target = getNodeValueIfExists(elem, "target-member");
            if (!groupMemberNames.contains(target))
                continue;
            ReplicationTransmissionPolicy transmission = new ReplicationTransmissionPolicy(member, target,
                    value(elem, "transmission-operations", ""), Boolean.parseBoolean(value(elem, "sync-on-commit", "false")),
                    value(elem, "communication-mode", "unicast"), Boolean.parseBoolean(value(elem, "disable-transmission", "false")));
            String mode = value(elem, "replication-mode", "sync-rec-ack");
            transmission.setOneWayReplication(calculateOneWayReplicationValue(mode));
            transmission.setSyncReplication(calculateSyncReplicationValue(mode));
            desc.replTransmissionPolicies.add(transmission);
        }
        desc.inputReplicationFilterClassName = getNodeValueIfExists(memberElem, "input-filter-class");
        desc.inputReplicationFilterParamUrl = getNodeValueIfExists(memberElem, "input-filter-param-url");
        desc.outputReplicationFilterClassName = getNodeValueIfExists(memberElem, "output-filter-class");
        desc.outputReplicationFilterParamUrl = getNodeValueIfExists(memberElem, "output-filter-param-url");
        desc.sourceMemberRecovery = getNodeValueIfExists(memberElem, "source-member");
        desc.memberRecovery = Boolean.parseBoolean(getNodeValueIfExists(memberElem, "recovery-enabled"));
        return desc;
    }

    private FailOverPolicy createFailOverPolicy(Element fo, String groupName) {
        FailOverPolicy policy = new FailOverPolicy();
        policy.failOverGroupName = groupName;
        policy.spaceFinderTimeout = Long.parseLong(value(fo, "fail-over-find-timeout", "2000"));
        policy.setFailBackEnabled(Boolean.parseBoolean(value(fo, "fail-back", "false")));
        NodeList alternates = fo.getElementsByTagName("alternate-group");
        policy.alterGroup = new String[alternates.getLength()];
        for (int i = 0; i < alternates.getLength(); i++)
            policy.alterGroup[i] = alternates.item(i).getTextContent().trim();
        FailOverPolicy.FailOverPolicyDescription[] descs = new FailOverPolicy.FailOverPolicyDescription[OPERATIONS.length];
        for (int i = 0; i < OPERATIONS.length; i++) {
            Element op = child(fo, OPERATIONS[i]);
            if (op == null)
                continue;
            FailOverPolicy.FailOverPolicyDescription desc = descs[i] = new FailOverPolicy.FailOverPolicyDescription();
            desc.m_PolicyType = java.util.Arrays.asList(FailOverPolicy.POLICY_TYPES)
                    .indexOf(value(op, "policy-type", FailOverPolicy.POLICY_TYPES[0]));
            desc.m_DisableAlternateGroups = Boolean.parseBoolean(value(op, "disable-alternate-groups", "false"));
            NodeList backups = op.getElementsByTagName("backup-members");
            for (int k = 0; k < backups.getLength(); k++) {
                Element elem = (Element) backups.item(k);
                List<String> list = texts(elem, "backup");
                desc.m_BackupMemberNames.put(getNodeValueIfExists(elem, "source"), new Vector<String>(list));
            }
            desc.m_BackupOnly = new Vector<String>(texts(op, "backup-only"));
        }
        policy.m_WriteFOPolicy = descs[0];
        policy.m_ReadFOPolicy = descs[1];
        policy.m_TakeFOPolicy = descs[2];
        policy.m_NotifyFOPolicy = descs[3];
        policy.m_DefaultFOPolicy = descs[4];
        return policy;
    }

    private static List<String> texts(Element parent, String tag) {
        List<String> result = new ArrayList<String>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
            result.add(list.item(i).getTextContent().trim());
        return result;
    }

    private static String value(Element parent, String tag, String defaultValue) {
        String value = getNodeValueIfExists(parent, tag);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /**
     * The first direct child element of that tag, or null.
     */
    private static Element child(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && node.getNodeName().equals(tag))
                return (Element) node;
        return null;
    }
}
