// Stand-in for the space server's cluster API: a replication group's policy.
package com.torvelio.core.cluster;

import com.torvelio.core.client.SpaceURL;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replication in a group, as one member sees it: the group, its members, the group-wide modes
 * and settings, and each member's own transmission policies, filters and recovery.
 */
public class ReplicationPolicy implements Serializable {

    public String m_ReplicationGroupName;
    public List<String> m_ReplicationGroupMembersNames;
    /** Each group member's description, by member name. */
    public Map<String, ReplicationPolicyDescription> m_ReplMemberPolicyDescTable =
            new HashMap<String, ReplicationPolicyDescription>();
    public int m_PolicyType;
    /** "sync", "async", "sync-rec-ack" or "async-rec-ack". */
    public String m_ReplicationMode;
    public boolean m_Recovery;
    public boolean m_ReplicateNotifyTemplates;
    public boolean m_TriggerNotifyTemplates;
    public boolean m_SyncOnCommit;
    public long m_SpaceFinderTimeout;
    public long m_SyncOnCommitTimeout;
    public int m_ReplicationChunkSize;
    public long m_ReplicationIntervalMillis;
    public int m_ReplicationIntervalOperations;
    public SyncReplPolicy m_SyncReplPolicy = new SyncReplPolicy();
    private boolean replicateOriginalState;
    private boolean reliableAsyncRepl;
    private String communicationMode;
    private MirrorServiceConfig mirrorServiceConfig;

    /** Settings of synchronous replication. */
    public static class SyncReplPolicy implements Serializable {
        long todoQueueTimeout;
        int unicastMinThreadPoolSize;
        int unicastMaxThreadPoolSize;
        int multicastMinThreadPoolSize;
        int multicastMaxThreadPoolSize;
        String multicastIpGroup;
        int multicastPort;

        public long getTodoQueueTimeout() {
            return todoQueueTimeout;
        }

        public int getUnicastMinThreadPoolSize() {
            return unicastMinThreadPoolSize;
        }

        public int getUnicastMaxThreadPoolSize() {
            return unicastMaxThreadPoolSize;
        }

        public int getMulticastMinThreadPoolSize() {
            return multicastMinThreadPoolSize;
        }

        public int getMulticastMaxThreadPoolSize() {
            return multicastMaxThreadPoolSize;
        }

        public String getMulticastIpGroup() {
            return multicastIpGroup;
        }

        public int getMulticastPort() {
            return multicastPort;
        }
    }

    /** The mirror service a group replicates to. */
    public static class MirrorServiceConfig implements Serializable {
        public SpaceURL serviceURL;
    }

    /** One member's part of the group: transmissions as a source, filters and recovery. */
    public static class ReplicationPolicyDescription implements Serializable {
        public List<ReplicationTransmissionPolicy> replTransmissionPolicies;
        public String inputReplicationFilterClassName;
        public String inputReplicationFilterParamUrl;
        public String outputReplicationFilterClassName;
        public String outputReplicationFilterParamUrl;
        public boolean memberRecovery;
        public String sourceMemberRecovery;
    }

    public boolean isReplicateOriginalState() {
        return replicateOriginalState;
    }

    public boolean isReliableAsyncRepl() {
        return reliableAsyncRepl;
    }

    public String getCommunicationMode() {
        return communicationMode;
    }

    /**
     * Null when the group has no mirror service.
     */
    public MirrorServiceConfig getMirrorServiceConfig() {
        return mirrorServiceConfig;
    }

    void setFlags(boolean replicateOriginalState, boolean reliableAsyncRepl, String communicationMode) {
        this.replicateOriginalState = replicateOriginalState;
        this.reliableAsyncRepl = reliableAsyncRepl;
        this.communicationMode = communicationMode;
    }
}
