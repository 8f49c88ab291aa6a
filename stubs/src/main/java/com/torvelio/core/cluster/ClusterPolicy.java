// Stand-in for the space server's cluster API: one member's view of its cluster.
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What a clustered space needs to know: its cluster and member name, all members, and the
 * replication, load-balancing and fail-over of the groups it belongs to (null when none).
 */
public class ClusterPolicy implements Serializable {

    public String m_ClusterName;
    public String m_ClusterGroupMember;
    public String m_DCacheConfigName;
    public List<ClusterMemberInfo> m_AllClusterMemberList;
    public ReplicationPolicy m_ReplicationPolicy;
    public FailOverPolicy m_FailOverPolicy;
    public String m_LoadBalancingGroupName;
    public List<String> m_LoadBalancingGroupMembers;
    /** Load-balancing policy type by operation (write, read, take, notify, default). */
    public Map<String, String> m_LoadBalancingPolicyTypes;
}
