// Stand-in for the space server's cluster API: one member of a cluster.
package com.torvelio.core.cluster;

import com.torvelio.core.client.SpaceURL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import net.jini.core.lookup.ServiceID;

/**
 * A cluster member: its name ("container:space"), URL, URL parameters and, inside a replication
 * group, its own transmission policies, replication filters and recovery settings.
 */
public class ClusterMemberInfo implements Serializable, Cloneable {

    /** Column names of the parameter table (rows of [name, value]). */
    public static Vector paramColNames = new Vector(List.of("Param Name", "Param Value"));

    public String memberName;
    public SpaceURL memberURL;
    public Vector paramData;
    public boolean isBackup;
    /** This member's transmission policies as a source (null = the group's defaults). */
    public List m_replTransmissionPolicies;
    public ReplFilters m_replFilters;
    public ReplRecovery m_replRecovery;

    private String clusterName;
    private String groupName;
    private ServiceID spaceID;
    private boolean isMirror;

    /** Replication filter classes and their parameter URLs. */
    public static class ReplFilters implements Serializable {
        public String inputReplicationFilterClassName;
        public String inputReplicationFilterParamUrl;
        public String outputReplicationFilterClassName;
        public String outputReplicationFilterParamUrl;

        public ReplFilters() {
        }

        public ReplFilters(String inClassName, String inParamUrl, String outClassName, String outParamUrl) {
            inputReplicationFilterClassName = inClassName;
            inputReplicationFilterParamUrl = inParamUrl;
            outputReplicationFilterClassName = outClassName;
            outputReplicationFilterParamUrl = outParamUrl;
        }
    }

    /** Whether the member recovers its memory on start, and from which member. */
    public static class ReplRecovery implements Serializable {
        public boolean recoveryEnabled;
        public String sourceMemberRecovery;

        public ReplRecovery(boolean recoveryEnabled, String sourceMemberRecovery) {
            this.recoveryEnabled = recoveryEnabled;
            this.sourceMemberRecovery = sourceMemberRecovery;
        }
    }

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName,
                             Vector paramData, boolean isBackup, ServiceID spaceID, boolean isMirror) {
        this.memberName = memberName;
        this.memberURL = memberURL;
        this.clusterName = clusterName;
        this.groupName = groupName;
        this.paramData = paramData;
        this.isBackup = isBackup;
        this.spaceID = spaceID;
        this.isMirror = isMirror;
    }

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName,
                             ServiceID spaceID, boolean isMirror) {
        this(memberName, memberURL, clusterName, groupName, new Vector(), false, spaceID, isMirror);
    }

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName,
                             Vector paramData, ServiceID spaceID) {
        this(memberName, memberURL, clusterName, groupName, paramData, false, spaceID, false);
    }

    public void createClusterMemberAttributes(List replTransmissionPolicies, ReplFilters replFilters,
                                              ReplRecovery replRecovery) {
        m_replTransmissionPolicies = replTransmissionPolicies != null && replTransmissionPolicies.size() > 0
                ? replTransmissionPolicies : null;
        m_replFilters = replFilters;
        m_replRecovery = replRecovery;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ServiceID getSpaceID() {
        return spaceID;
    }

    public void setSpaceID(ServiceID spaceID) {
        this.spaceID = spaceID;
    }

    public boolean isMirror() {
        return isMirror;
    }

    /**
     * A copy whose parameter table and policy list can change without touching this member's.
     */
    public Object clone() {
        try {
            ClusterMemberInfo copy = (ClusterMemberInfo) super.clone();
            if (paramData != null)
                copy.paramData = new Vector(paramData);
            if (m_replTransmissionPolicies != null)
                copy.m_replTransmissionPolicies = new ArrayList(m_replTransmissionPolicies);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ClusterMemberInfo))
            return false;
        ClusterMemberInfo other = (ClusterMemberInfo) obj;
        return Objects.equals(memberName, other.memberName)
                && Objects.equals(memberURL == null ? null : memberURL.getURL(),
                                  other.memberURL == null ? null : other.memberURL.getURL());
    }

    public int hashCode() {
        return Objects.hashCode(memberName);
    }

    public String toString() {
        return memberName;
    }
}
