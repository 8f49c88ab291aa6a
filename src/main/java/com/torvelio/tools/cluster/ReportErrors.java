/*
 * Validates the wizard's cluster and writes it out as XML. validateClusterConfiguration collects
 * errors and warnings from the members of CreateGroups' member dialog and from the groups in its
 * group model. It then fills the report list with the errors first, then the warnings, or the
 * all-clear line when both are empty; the cell renderer depends on that order to pick each row's
 * icon. createFile builds a DOM document rooted at cluster-config, with the cluster members and
 * one group element per group holding its replication, load-balancing and fail-over policies, then
 * prints it as UTF-8.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The wizard's last page: checks the members and groups, lists the errors and warnings, and
 * writes the cluster XML (the format ClusterXML reads).
 * Texts are ResourcesInfo.reportError's labels: [0] error and [1] warning prefixes, [2] the
 * all-clear text, then the messages (MessageFormat, {0} and {1} filled in).
 */
public class ReportErrors extends JPanel {

    /**
     * Indices into the report labels, starting at 3 after the two prefixes and the all-clear text.
     * text() fills {0} with the group for FEW_GROUP_MEMBERS and NO_POLICY, and with the member for
     * NO_GROUP_FOR_MEMBER. Group and member fill {0} and {1} for NOT_A_MEMBER, group and alternate
     * for BAD_ALTERNATE, and member and first replication group for TWO_REPL_GROUPS.
     */
    static final int NO_NAME = 3, FEW_MEMBERS = 4, NO_GROUP = 5, FEW_GROUP_MEMBERS = 6, NOT_A_MEMBER = 7,
            NO_POLICY = 8, BAD_ALTERNATE = 9, NO_GROUP_FOR_MEMBER = 10, TWO_REPL_GROUPS = 11;
    /** Element names of the per-operation policies, in GroupInfo's and FailOverPolicy's order. */
    static final String[] OPERATIONS = {"write", "read", "take", "notify", "default"};

    /**
     * Both validation and file writing read from here: the members through m_createMemDialog and
     * the groups through getGroupModel.
     */
    CreateGroups createGroups;
    /**
     * Plain message texts without prefixes, kept beside reportModel so that the renderer can count
     * the rows of each kind.
     */
    List<String> errors = new ArrayList<String>();
    List<String> warnings = new ArrayList<String>();
    DefaultListModel reportModel = new DefaultListModel();
    JList reportList = new JList(reportModel);

    public ReportErrors(CreateGroups createGroups) {
        this.createGroups = createGroups;
        reportList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean selected, boolean focus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
                // The model holds errors, then warnings, then anything else, so the row index
                // alone picks the icon. With 2 errors and 1 warning, rows 0 and 1 get the error
                // icon and row 2 the warning icon; the all-clear row at index 0, with both lists
                // empty, gets the info icon.
                label.setIcon(index < errors.size() ? ResourcesInfo.ERROR_ICON
                        : index < errors.size() + warnings.size() ? ResourcesInfo.WARNING_ICON : ResourcesInfo.INFO_ICON);
                return label;
            }
        });
        reportList.setToolTipText(ResourcesInfo.reportError.getToolTips()[0]);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(ResourcesInfo.reportError.getButtons()[0]));
        add(new JScrollPane(reportList), BorderLayout.CENTER);
    }

    public void reset() {
        errors.clear();
        warnings.clear();
        reportModel.clear();
    }

    /**
     * Checks the cluster and shows the report.
     * @return true when there are errors (NewCluster offers Finish only on false)
     */
    public boolean validateClusterConfiguration() throws Exception {
        // Clears the previous run so that messages do not pile up when the page is validated
        // again.
        reset();
        NewCluster newCluster = createGroups.m_createMemDialog.m_newCluster;
        ClusterMemberInfo[] members = createGroups.m_createMemDialog.getMembers();
        GroupInfo[] groups = getGroups();
        // Because this is a set, duplicate member names collapse to one entry, both here and in
        // the missing-group warnings.
        Set<String> memberNames = new HashSet<String>();
        for (ClusterMemberInfo member : members)
            memberNames.add(member.memberName);
        // Only groups that have a fail-over policy count as valid alternates below.
        Set<String> foGroups = new HashSet<String>();
        for (GroupInfo group : groups)
            if (group.failOverInfo != null)
                foGroups.add(group.groupName);

        // Only an empty name is reported; a name made of blanks passes.
        if (newCluster.getClusterName().length() == 0)
            errors.add(text(NO_NAME));
        // Fewer than two cluster members is an error, as is a group with fewer than two members
        // below.
        if (members.length < 2)
            errors.add(text(FEW_MEMBERS));
        if (groups.length == 0)
            errors.add(text(NO_GROUP));
        // Maps each member to the first replication group that listed it, in group model order. A
        // later replication group listing the same member gives a warning naming that first group,
        // and the map keeps the first.
        Map<String, String> replGroupOf = new HashMap<String, String>();
        // Every name that appears in some group, even one that is not a cluster member; used for
        // the no-group warnings below.
        Set<String> grouped = new HashSet<String>();
        for (GroupInfo group : groups) {
            if (group.groupMembers.length < 2)
                errors.add(text(FEW_GROUP_MEMBERS, group.groupName));
            if (group.repInfo == null && group.loadBalInfo == null && group.failOverInfo == null)
                errors.add(text(NO_POLICY, group.groupName));
            for (ClusterMemberInfo member : group.groupMembers) {
                grouped.add(member.memberName);
                // A member unknown to the cluster gets only this error and is left out of the
                // replication-group check.
                if (!memberNames.contains(member.memberName))
                    errors.add(text(NOT_A_MEMBER, group.groupName, member.memberName));
                else if (group.repInfo != null && replGroupOf.containsKey(member.memberName))
                    warnings.add(text(TWO_REPL_GROUPS, member.memberName, replGroupOf.get(member.memberName)));
                else if (group.repInfo != null)
                    replGroupOf.put(member.memberName, group.groupName);
            }
            // An alternate is rejected when it names no group with a fail-over policy or names the
            // group itself. For example, group A naming A is an error even though A has fail-over.
            if (group.failOverInfo != null)
                for (String alternate : group.failOverInfo.alterGroup)
                    if (!foGroups.contains(alternate) || alternate.equals(group.groupName))
                        errors.add(text(BAD_ALTERNATE, group.groupName, alternate));
        }
        // Follows HashSet iteration order, so these warnings do not come in the members' order.
        for (String name : memberNames)
            if (!grouped.contains(name))
                warnings.add(text(NO_GROUP_FOR_MEMBER, name));

        // Prefixes 0 and 1 are joined to each message with a space; label 2 appears only when
        // there is nothing to report.
        String[] labels = ResourcesInfo.reportError.getLabels();
        for (String error : errors)
            reportModel.addElement(labels[0] + " " + error);
        for (String warning : warnings)
            reportModel.addElement(labels[1] + " " + warning);
        if (reportModel.isEmpty())
            reportModel.addElement(labels[2]);
        // Warnings alone still return false.
        return !errors.isEmpty();
    }

    /**
     * MessageFormat treats apostrophes in a label as quotes, so a label needs a doubled apostrophe
     * to show one.
     */
    private String text(int index, Object... args) {
        return MessageFormat.format(ResourcesInfo.reportError.getLabels()[index], args);
    }

    /**
     * Copies the group model into an array sized from the model at call time; copyInto needs every
     * element to be a GroupInfo.
     */
    private GroupInfo[] getGroups() {
        GroupInfo[] groups = new GroupInfo[createGroups.getGroupModel().size()];
        createGroups.getGroupModel().copyInto(groups);
        return groups;
    }

    /**
     * Writes the cluster XML to the path.
     * @return true when the file is new, false when an existing file was replaced
     */
    public boolean createFile(String path) throws IOException {
        File file = new File(path);
        // Checked before the file is opened for writing, which creates it, so the result tells
        // whether an existing file was replaced.
        boolean isNew = !file.exists();
        Document doc;
        // Parser configuration errors are rethrown as IOException, so callers handle a single
        // exception type.
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception ex) {
            throw new IOException(ex.toString(), ex);
        }
        NewCluster newCluster = createGroups.m_createMemDialog.m_newCluster;
        // All content is built in memory before the file is opened, so a failure while building
        // leaves an existing file untouched.
        Element root = (Element) doc.appendChild(doc.createElement("cluster-config"));
        add(root, "cluster-name", newCluster.getClusterName());
        add(root, "dcache-config-name", newCluster.getDCacheConfigName());
        Element membersElem = add(root, "cluster-members", null);
        for (ClusterMemberInfo member : createGroups.m_createMemDialog.getMembers()) {
            Element memberElem = add(membersElem, "member", null);
            add(memberElem, "member-name", member.memberName);
            // A blank URL leaves member-url out, since add drops blank text.
            add(memberElem, "member-url", member.memberURL.getURL());
            addParams(memberElem, member.paramData);
        }
        Element groupsElem = add(root, "groups", null);
        for (GroupInfo group : getGroups())
            writeGroup(add(groupsElem, "group", null), group);

        // Opening the stream truncates an existing file. The XML header declares UTF-8 to match
        // the stream's encoding.
        PrintStream out = new PrintStream(new FileOutputStream(file), false, "UTF-8");
        try {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            JSpaceUtilities.domWriter(root, out, "");
        } finally {
            out.close();
        }
        // PrintStream records write failures instead of throwing them, so its error state is
        // checked after close and turned into an IOException.
        if (out.checkError())
            throw new IOException("Failed to write " + path);
        return isNew;
    }

    /**
     * Writes one group: its name, its members, then each policy it has; a null policy writes no
     * element at all.
     */
    private void writeGroup(Element groupElem, GroupInfo group) {
        add(groupElem, "group-name", group.groupName);
        Element membersElem = add(groupElem, "group-members", null);
        for (ClusterMemberInfo member : group.groupMembers) {
            Element memberElem = add(membersElem, "member", null);
            add(memberElem, "member-name", member.memberName);
            // Per-member transmission policies, filters and recovery are written only for groups
            // that have replication.
            if (group.repInfo != null)
                writeMemberReplication(memberElem, member);
        }
        GroupInfo.ReplicationInfo repl = group.repInfo;
        if (repl != null) {
            Element elem = add(groupElem, "repl-policy", null);
            // Element name and value pairs, written in this order. Null or blank values, such as
            // an empty multicast IP group, are dropped by add, while the booleans and the policy
            // type always appear.
            String[][] values = {{"replication-mode", repl.m_ReplicationMode},
                {"communication-mode", repl.m_CommunicationMode}, {"policy-type", String.valueOf(repl.m_PolicyType)},
                {"recovery", String.valueOf(repl.m_MemoryRecovery)},
                {"replicate-notify-templates", String.valueOf(repl.m_ReplicateNotifyTemplates)},
                {"trigger-notify-templates", String.valueOf(repl.m_TriggerNotifyTemplates)},
                {"repl-find-timeout", repl.m_SpaceFinderTimeout}, {"sync-on-commit", String.valueOf(repl.m_SyncOnCommit)},
                {"sync-on-commit-timeout", repl.m_SyncOnCommitTimeOut},
                {"replicate-original-state", String.valueOf(repl.m_ReplicateOriginalState)},
                {"repl-chunk-size", repl.m_ReplicationChunkSize}, {"repl-interval-millis", repl.m_ReplicationIntervalMillis},
                {"repl-interval-opers", repl.m_ReplicationIntervalOperations},
                {"reliable-async-repl", String.valueOf(repl.m_ReliableAsyncReplication)},
                {"todo-queue-timeout", repl.m_TodoQueueTimeout}, {"unicast-min-threads", repl.m_MinUnicastWorkingThreads},
                {"unicast-max-threads", repl.m_MaxUnicastWorkingThreads},
                {"multicast-min-threads", repl.m_MinMulticastWorkingThreads},
                {"multicast-max-threads", repl.m_MaxMulticastWorkingThreads}, {"multicast-ip-group", repl.m_IpGroup},
                {"multicast-port", repl.m_Port}, {"multicast-ttl", repl.m_TTL},
                {"repl-find-report-interval", repl.m_ReplFindReportInterval},
                {"redo-log-capacity", repl.m_RedoLogCapacity}, {"recovery-chunk-size", repl.m_RecoveryChunkSize}};
            for (String[] value : values)
                add(elem, value[0], value[1]);
        }
        GroupInfo.LoadBalancingInfo lb = group.loadBalInfo;
        if (lb != null) {
            Element elem = add(groupElem, "load-bal-policy", null);
            add(elem, "load-bal-impl-class", lb.m_ImplementationClassName);
            add(elem, "apply-ownership", String.valueOf(lb.isApplyOwnership()));
            add(elem, "disable-parallel-scattering", String.valueOf(lb.isDisableParallelScattering()));
            add(elem, "proxy-broadcast-threadpool-min-size", String.valueOf(lb.getProxyBroadcastThreadpoolMinSize()));
            add(elem, "proxy-broadcast-threadpool-max-size", String.valueOf(lb.getProxyBroadcastThreadpoolMaxSize()));
            // Same order as OPERATIONS, which names each element. A null entry writes nothing, so
            // a policy with only a write rule writes just a write element.
            GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription[] ops = {lb.m_WriteOperationsPolicy,
                lb.m_ReadOperationsPolicy, lb.m_TakeOperationsPolicy, lb.m_NotifyOperationsPolicy, lb.m_DefaultPolicy};
            for (int i = 0; i < ops.length; i++)
                if (ops[i] != null) {
                    Element op = add(elem, OPERATIONS[i], null);
                    add(op, "policy-type", ops[i].m_PolicyType);
                    add(op, "broadcast-condition", ops[i].getBroadcastCondition());
                    addParams(op, ops[i].m_paramTable);
                }
        }
        FailOverPolicy fo = group.failOverInfo;
        if (fo != null) {
            Element elem = add(groupElem, "fail-over-policy", null);
            add(elem, "fail-back", String.valueOf(fo.isFailBackEnabled()));
            add(elem, "fail-over-find-timeout", String.valueOf(fo.spaceFinderTimeout));
            for (String alternate : fo.alterGroup)
                add(elem, "alternate-group", alternate);
            FailOverPolicy.FailOverPolicyDescription[] ops = {fo.m_WriteFOPolicy, fo.m_ReadFOPolicy,
                fo.m_TakeFOPolicy, fo.m_NotifyFOPolicy, fo.m_DefaultFOPolicy};
            for (int i = 0; i < ops.length; i++)
                if (ops[i] != null) {
                    Element op = add(elem, OPERATIONS[i], null);
                    // m_PolicyType is an index into FailOverPolicy.POLICY_TYPES, and the name
                    // found there is what gets written.
                    add(op, "policy-type", FailOverPolicy.POLICY_TYPES[ops[i].m_PolicyType]);
                    add(op, "disable-alternate-groups", String.valueOf(ops[i].m_DisableAlternateGroups));
                    if (ops[i].m_BackupMemberNames != null)
                        for (Map.Entry<String, List> backups : ops[i].m_BackupMemberNames.entrySet()) {
                            Element backupsElem = add(op, "backup-members", null);
                            add(backupsElem, "source", backups.getKey());
                            for (Object backup : backups.getValue())
                                add(backupsElem, "backup", String.valueOf(backup));
                        }
                    if (ops[i].m_BackupOnly != null)
                        for (Object backup : ops[i].m_BackupOnly)
                            add(op, "backup-only", String.valueOf(backup));
                }
        }
    }

    private void writeMemberReplication(Element memberElem, ClusterMemberInfo member) {
        if (member.m_replTransmissionPolicies != null)
            for (Object obj : member.m_replTransmissionPolicies) {
                ReplicationTransmissionPolicy policy = (ReplicationTransmissionPolicy) obj;
                Element elem = add(memberElem, "repl-transmission-policy", null);
                add(elem, "target-member", policy.m_TargetSpace);
                add(elem, "transmission-operations", policy.m_RepTransmissionOperations);
                add(elem, "sync-on-commit", String.valueOf(policy.m_SyncOnCommit));
                // The mode string is not stored on the policy; ClusterXML derives it from the
                // policy's sync and one-way flags.
                add(elem, "replication-mode",
                    ClusterXML.calculateReplicationMode(policy.isSyncReplication(), policy.isOneWayReplication()));
                add(elem, "communication-mode", policy.getCommunicationMode());
                add(elem, "disable-transmission", String.valueOf(policy.m_DisableTransmission));
            }
        // A repl-filters element is written whenever filters are set, and it stays empty if all
        // four of its values are null or blank.
        if (member.m_replFilters != null) {
            Element elem = add(memberElem, "repl-filters", null);
            add(elem, "input-filter-class", member.m_replFilters.inputReplicationFilterClassName);
            add(elem, "input-filter-param-url", member.m_replFilters.inputReplicationFilterParamUrl);
            add(elem, "output-filter-class", member.m_replFilters.outputReplicationFilterClassName);
            add(elem, "output-filter-param-url", member.m_replFilters.outputReplicationFilterParamUrl);
        }
        if (member.m_replRecovery != null) {
            Element elem = add(memberElem, "repl-recovery", null);
            add(elem, "recovery-enabled", String.valueOf(member.m_replRecovery.recoveryEnabled));
            add(elem, "source-member", member.m_replRecovery.sourceMemberRecovery);
        }
    }

    /**
     * Each row is a Vector holding the name and then the value. String.valueOf turns a null cell
     * into the text null, which is then written.
     */
    private void addParams(Element parent, Vector params) {
        if (params != null)
            for (Object row : params) {
                Element param = add(parent, "param", null);
                add(param, "param-name", String.valueOf(((Vector) row).get(0)));
                add(param, "param-value", String.valueOf(((Vector) row).get(1)));
            }
    }

    /**
     * Appends an element holding the text (none when null); a null or blank text for a text
     * element leaves the element out.
     */
    private static Element add(Element parent, String tag, String text) {
        Document doc = parent.getOwnerDocument();
        Element elem = doc.createElement(tag);
        // Container elements, with null text, are always attached even when they get no children,
        // such as a groups element with no groups.
        if (text != null) {
            // The dropped element is still returned, though detached, so a caller that ignores the
            // return value sees no difference.
            if (text.trim().length() == 0)
                return elem;
            elem.appendChild(doc.createTextNode(text));
        }
        parent.appendChild(elem);
        return elem;
    }
}
