// Stand-in for the space server's cluster API: one member's view of its cluster.
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.List;

/**
 * What a clustered space needs to know: its cluster and member name, all members, and the
 * replication and fail-over of the groups it belongs to (null when none).
 */
public class ClusterPolicy implements Serializable {

    public String m_ClusterName;
    public String m_ClusterGroupMember;
    public String m_DCacheConfigName;
    public List<ClusterMemberInfo> m_AllClusterMemberList;
    public ReplicationPolicy m_ReplicationPolicy;
    public FailOverPolicy m_FailOverPolicy;
}
