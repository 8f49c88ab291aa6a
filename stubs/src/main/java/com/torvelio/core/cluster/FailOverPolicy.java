// Stand-in for the space server's cluster API: a fail-over group's policy.
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Fail-over of a group: where each operation goes when its member fails (per operation, or
 * the default), the alternate groups, the find timeout and fail-back.
 */
public class FailOverPolicy implements Serializable {

    /** Policy types, indexed by FailOverPolicyDescription.m_PolicyType. */
    public static final String[] POLICY_TYPES = {"fail-to-available", "fail-to-backup", "fail-to-alternate"};

    public String failOverGroupName;
    public String[] alterGroup = new String[0];
    public long spaceFinderTimeout = 2000;
    public FailOverPolicyDescription m_DefaultFOPolicy;
    public FailOverPolicyDescription m_WriteFOPolicy;
    public FailOverPolicyDescription m_ReadFOPolicy;
    public FailOverPolicyDescription m_TakeFOPolicy;
    public FailOverPolicyDescription m_NotifyFOPolicy;
    private boolean failBackEnabled;

    /** One operation's fail-over. */
    public static class FailOverPolicyDescription implements Serializable {
        /** 0 fail to an available member, 1 fail to a backup, 2 fail to an alternate group. */
        public int m_PolicyType;
        public boolean m_DisableAlternateGroups;
        /** Member name to its backup member names. */
        public HashMap<String, List> m_BackupMemberNames = new HashMap<String, List>();
        /** Members that serve only as backups. */
        public List m_BackupOnly;
    }

    public boolean isFailBackEnabled() {
        return failBackEnabled;
    }

    public void setFailBackEnabled(boolean failBackEnabled) {
        this.failBackEnabled = failBackEnabled;
    }
}
