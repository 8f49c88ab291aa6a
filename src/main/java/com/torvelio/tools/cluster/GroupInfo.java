package com.torvelio.tools.cluster;

import com.gigaspaces.cluster.loadbalance.LoadBalanceImpl;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.FailOverPolicy;

import java.util.Vector;

/**
 * This class represents a single cluster group. 
 *
 */
public class GroupInfo
{
    /* replication mechanism params */ 
    static public class ReplicationInfo
    {
        /**
         * Numeric settings such as timeouts, ports, intervals and chunk sizes are kept here as
         * Strings, with no range checks.
         */
        String m_ReplicationMode;
        int m_PolicyType;
    
        boolean m_MemoryRecovery;
        boolean m_ReplicateNotifyTemplates;
        boolean m_TriggerNotifyTemplates;
        boolean m_TransmissionMatrix;
        String  m_SpaceFinderTimeout;
        boolean m_SyncOnCommit;
        boolean m_ReplicateOriginalState;
        String  m_SyncOnCommitTimeOut;
        String  m_ReplicationChunkSize;
        String  m_ReplicationIntervalMillis;
        String  m_ReplicationIntervalOperations;
        boolean m_ReliableAsyncReplication;
    
        String  m_CommunicationMode;
        String  m_TodoQueueTimeout;
        String  m_MinUnicastWorkingThreads;
        String  m_MaxUnicastWorkingThreads;
        String  m_MinMulticastWorkingThreads;
        String  m_MaxMulticastWorkingThreads;
    
        String  m_IpGroup;
        String  m_Port;
        String  m_TTL;
        String  m_ReplFindReportInterval;
        String  m_RedoLogCapacity;
        String  m_RecoveryChunkSize;
    }


    /**
     * Load balancing params of a cluster group.<p>
     * <code>defaultImplClass</code> holds the name of <code>LoadBalanceImpl</code>;
     * a policy description is kept per operation type (write, read, take, notify)
     * along with a default policy.
     */
    static public class LoadBalancingInfo
    {
      /**
       * Taken from the class literal, so this name follows LoadBalanceImpl if that class is
       * renamed or moved.
       */
      final static String defaultImplClass = LoadBalanceImpl.class.getName();
      
      private boolean isApplyOwnership;
      private boolean isDisableParallelScattering;
      /**
       * Minimum and maximum are set independently; nothing here checks that min does not exceed
       * max.
       */
      private int _proxyBroadcastThreadpoolMinSize;
      private int _proxyBroadcastThreadpoolMaxSize;
      String  m_ImplementationClassName;
      LoadBalancingPolicyDescription m_WriteOperationsPolicy;
      LoadBalancingPolicyDescription m_ReadOperationsPolicy;
      LoadBalancingPolicyDescription m_TakeOperationsPolicy;
      LoadBalancingPolicyDescription m_NotifyOperationsPolicy;
      LoadBalancingPolicyDescription m_DefaultPolicy;
    
      /**
       *  This class represents a single Cluster Policy
       *    
       */
      static public class LoadBalancingPolicyDescription
      {
        public String m_PolicyType;
        /**
         * This holds the policy's parameter rows as a raw Vector, in the same form the table
         * models take.
         */
        public Vector m_paramTable;
        private String broadcastCondition;
		public String getBroadcastCondition() {
			return broadcastCondition;
		}
		public void setBroadcastCondition(String broadcastCondition) {
			this.broadcastCondition = broadcastCondition;
		}
      }
      /**
       * @return Returns the isApplyOwnership.
       */
      public boolean isApplyOwnership() {
        return this.isApplyOwnership;
      }
      /**
       * @param isApplyOwnership The isApplyOwnership to set.
       */
      public void setApplyOwnership(boolean isApplyOwnership) {
        this.isApplyOwnership = isApplyOwnership;
      }
      /**
       * @return Returns the isDisableParallelScattering.
       */
      public boolean isDisableParallelScattering() {
        return this.isDisableParallelScattering;
      }
      /**
       * @param isDisableParallelScattering The isDisableParallelScattering to set.
       */
      public void setDisableParallelScattering(boolean isDisableParallelScattering) {
        this.isDisableParallelScattering = isDisableParallelScattering;
      }
      /**
       * @return the broadcastThreadpoolMinSize
       */
      public int getProxyBroadcastThreadpoolMinSize() {
          return _proxyBroadcastThreadpoolMinSize;
      }
      /**
       * @param broadcastThreadpoolMinSize the broadcastThreadpoolMinSize to set
       */
      public void setProxyBroadcastThreadpoolMinSize(int broadcastThreadpoolMinSize) {
          _proxyBroadcastThreadpoolMinSize = broadcastThreadpoolMinSize;
      }
      /**
       * @return the broadcastThreadpoolMaxSize
       */
      public int getProxyBroadcastThreadpoolMaxSize() {
          return _proxyBroadcastThreadpoolMaxSize;
      }
      /**
       * @param broadcastThreadpoolMaxSize the broadcastThreadpoolMaxSize to set
       */
      public void setProxyBroadcastThreadpoolMaxSize(int broadcastThreadpoolMaxSize) {
          _proxyBroadcastThreadpoolMaxSize = broadcastThreadpoolMaxSize;
      }
    }
    
    
    public ReplicationInfo repInfo;
    public LoadBalancingInfo loadBalInfo;
    public FailOverPolicy failOverInfo;
    public String groupName;
    /**
     * The constructor does not set this, so it stays null until it is assigned directly.
     */
    public ClusterMemberInfo [] groupMembers;
    private String clusterName;
    
    /**
     * Public Constructor. Creates a group with the given replication, load balancing
     * and fail over settings.
     */
    
    public GroupInfo(ReplicationInfo repInfo, LoadBalancingInfo loadBalInfo,
                   FailOverPolicy failOverInfo, String groupName, String clusterName)
    {
      // The arguments are stored by reference, so later changes to these objects are seen through
      // this group.
      this.repInfo = repInfo;
      this.loadBalInfo = loadBalInfo;
      this.failOverInfo = failOverInfo;
      this.groupName = groupName;
      this.clusterName = clusterName;
    }

    /**
     * Default list and combo renderers show a GroupInfo by its group name.
     */
    public String toString()
    {
        return groupName;
    }

    public String getClusterName()
    {
        return clusterName;
    }

}
