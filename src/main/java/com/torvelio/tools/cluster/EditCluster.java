package com.torvelio.tools.cluster;

import com.torvelio.core.CreateException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.kernel.JSpaceUtilities;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditCluster {
	private Document rootDoc;
	private String clusterConfigFile;
	private String clusterName;
	private ClusterMemberInfo[] clusterMembers;
	//primary members of the cluster
	private ClusterMemberInfo[] primaryMembers;
	private ClusterMemberInfo[] backupsMembers;
	private int backupsPerMember;
	private GroupInfo[] clusterGroups;
	private ClusterXML clusterXML;
	private long creationTime;
	//replication mirror service config if exist
	private ReplicationPolicy.MirrorServiceConfig _mirrorServiceConfig;
	private ClusterMemberInfo _mirrorMemInfo;
	
	private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
	
	/**
	 * Initializes the EditCluster model with a given cluster configuration file/URL.
	 * @param clusterConfigURL represents the cluster configuration file location ("c:/jini/cluster.xml")
	 */
	public EditCluster(String clusterConfigURL) throws Exception{
		this(clusterConfigURL, null, null);
	}
	
	/**
	 * Initializes the EditCluster model with a given cluster configuration file/URL.
	 * @param clusterConfigURL represents the cluster configuration file location ("c:/jini/cluster.xml")
	 */
	public EditCluster(String clusterConfigURL, Document doc, ClusterPolicy clusterPolicy) throws Exception{
		// With no document, the configuration is loaded from the given file or URL. Otherwise the
		// given document is used and the URL argument is ignored.
		if(doc == null)
			clusterXML = new ClusterXML(clusterConfigURL);
		else
			clusterXML = new ClusterXML(doc, "remote location");
		
		// The mirror config must be set before init, because createClusterMemberProperties reads
		// _mirrorServiceConfig to decide whether to add a mirror member.
		if(clusterPolicy != null && clusterPolicy.m_ReplicationPolicy != null)
			_mirrorServiceConfig = clusterPolicy.m_ReplicationPolicy.getMirrorServiceConfig();
		
		init(clusterPolicy);
	}
	
	/**
	 * Creates default cluster model
	 * @param totalMembers The total number of the members to create
	 * @param backupMembers The total number of the backup members
	 * @param clusterSchemaName The clustered topology schema (partitioned/replicated)
	 * @param clusterName The cluster name.
	 * @param distCacheConfigName The name of the distributed cache to connect to.
	 * @throws Exception
	 */
	public EditCluster(int totalMembers, int backupMembers, String clusterSchemaName, String clusterName, String distCacheConfigName, String jmsConfigName) throws Exception{
		clusterXML = new ClusterXML(totalMembers, backupMembers, clusterSchemaName, clusterName,
				distCacheConfigName, jmsConfigName, null);

		// With no ClusterPolicy, member URLs come from the XML and no mirror member is added.
		init(null);
	}

	private void init(ClusterPolicy clusterPolicy) throws Exception {
		clusterConfigFile = clusterXML.getClusterFileURL();
		rootDoc = clusterXML.getXMLRootDocument();
		// The cluster name is read from the root document's first child, so that node must be an
		// Element. It stays null if no <cluster-name> value exists.
		clusterName = ClusterXML.getNodeValueIfExists((Element) rootDoc.getFirstChild(), "cluster-name");

		// Members must be built before groups: createClusterGroups copies clusterMembers and reads
		// _mirrorMemInfo, which is set here.
		clusterMembers = createClusterMemberProperties(clusterName, clusterPolicy);
		clusterGroups = createClusterGroups(clusterName);
		
		// The creation time is taken after parsing succeeds, so a failed load never sets it.
		creationTime = System.currentTimeMillis();
	}
	
	/**
	 * @return the cluster schema name of this cluster
	 */
	public String getClusterSchemaName(){
		return clusterXML != null ?  clusterXML.getClusterSchemaName() : null;
	}
	
	/**
	 * @return true if this cluster schema is a standard schema
	 */
	public boolean useClusterSchema(){
		return clusterXML != null ? clusterXML.useClusterSchema() : false;
	}
	
	/**
	 * @return true if this cluster schema should generate its members dynamically
	 */
	public boolean isGenerateMembersDynamically(){
		return clusterXML != null ? clusterXML.isGenerateMembersDynamically() : false;
	}
	
    public String toString() {
		return clusterName;
	}

	/**
	 * Returns cluster members if any.
	 */
	public ClusterMemberInfo[] getClusterMembers() {
		return clusterMembers;
	}
	
	/**
	 * Returns primary members of the cluster if any.
	 */
	public ClusterMemberInfo[] getPrimaryMembers() {
		return primaryMembers;
	}
	
	/**
	 * Returns backups members of the cluster if any.
	 */
	public ClusterMemberInfo[] getBackupsMembers() {
		return backupsMembers;
	}
	
	/**
	 * @return 0 if there is no backup member.
	 */
	public int getBackupsPerMember(){
		return backupsPerMember;
	}

	/**
	 * Returns cluster grups if any.
	 */
	public GroupInfo[] getClusterGroups() {
		return clusterGroups;
	}
	
	public String getClusterName() {
		return clusterName;
	}
	
	/**
	 * Returns the cluster file/URL if any.
	 */
	public String getClusterFile() {
		return clusterConfigFile;
	}

	/**
	 * creates ClusterMemberInfo objects display in the UI
	 */
	private ClusterMemberInfo[] createClusterMemberProperties(String clusterName, ClusterPolicy clusterPolicy) throws CreateException {
		Vector<ClusterMemberInfo> membersVec = new Vector<ClusterMemberInfo>();
		Vector<ClusterMemberInfo> primaryVec = new Vector<ClusterMemberInfo>();
		Vector<ClusterMemberInfo> backupsVec = new Vector<ClusterMemberInfo>();
		String firstBackupMemberPrefix = null;
		backupsPerMember = 0;
		
		Map<String, ClusterMemberInfo> clusterMemberInfoMap = null;
		if(clusterPolicy != null)
			clusterMemberInfoMap = JSpaceUtilities.getClusterMembersInfoMap(clusterPolicy);

		NodeList cml = rootDoc.getElementsByTagName("cluster-members");
		if (cml.getLength() == 0)
			throw new CreateException("<cluster-members> tag not found in "+clusterConfigFile+" cluster config file.");

		// Only the first <cluster-members> element is read. Its <member> elements are taken in
		// document order.
		Element clusMemElem = (Element) cml.item(0);
		NodeList memberNodeList = clusMemElem.getElementsByTagName("member");

		for (int i = 0; i < memberNodeList.getLength(); i++) {
			Vector<Vector<String>> paramTable = new Vector<Vector<String>>();
			String memberName = ClusterXML.getNodeValueIfExists((Element) memberNodeList.item(i), "member-name");
			
			//get url from config file if not cluster policy is avaliable
			String memberURL = clusterMemberInfoMap == null ? ClusterXML.getNodeValueIfExists((Element) memberNodeList.item(i), "member-url") 
							   : clusterMemberInfoMap.get(memberName).memberURL.getURL();
			SpaceURL spaceURL = null;
			try {
				// On a malformed URL the error is logged and the member is still created, with a
				// null SpaceURL.
				spaceURL = SpaceURLParser.parseURL(memberURL);
			} catch (MalformedURLException ex1) {
				_logger.log(Level.SEVERE,ex1.toString(), ex1);
			}
			
			NodeList paramNL = ((Element) memberNodeList.item(i)).getElementsByTagName("param");
			for (int z = 0; z < paramNL.getLength(); z++) {
				String paramName = ClusterXML.getNodeValueIfExists((Element) paramNL.item(z), "param-name");
				String paramValue = ClusterXML.getNodeValueIfExists((Element) paramNL.item(z), "param-value");
				// Every <param> must have both a name and a value, otherwise the whole load fails.
				if (paramName == null)
					throw new CreateException("\"param-name\" tag or value not exists for "+ memberName +" member name. Check "+clusterConfigFile+" cluster config file.");

				if (paramValue == null)
					throw new CreateException("\"param-value\" tag or value not exists for "+ memberName +" member name. Check "+clusterConfigFile+" cluster config file.");
				
				Vector<String> pt = new Vector<String>();
				pt.add(paramName);
				pt.add(paramValue);
				paramTable.add(pt);
			}	
			
			boolean isBackup = false;
			//assume that member prefix is the String before the second '_'
			int fromIndex = memberName.indexOf('_');
			if(fromIndex != -1 && memberName.indexOf('_',fromIndex + 1) != -1){
				isBackup = true;
				
				String backupMemberPrefix = memberName.substring(0, memberName.indexOf('_', fromIndex + 1));
				if(firstBackupMemberPrefix == null){
					firstBackupMemberPrefix = backupMemberPrefix;
					backupsPerMember++;
				}
				else if(firstBackupMemberPrefix.equals(backupMemberPrefix))
					backupsPerMember++;
			}
			
			//TODO    put cluster-schema name and groupName 
			ClusterMemberInfo memInfo = new ClusterMemberInfo(memberName, spaceURL, clusterName, null, paramTable, isBackup, null, false /*is Mirror*/);

			membersVec.add(memInfo);
			if(memInfo.isBackup)
				backupsVec.add(memInfo);
			else
				primaryVec.add(memInfo);
		}//for
		
		//if mirror is defined - add mirror member to the cluster members
		if(_mirrorServiceConfig != null){
			_mirrorMemInfo = createMirrorClusterMember();
			membersVec.add(_mirrorMemInfo);
			primaryVec.add(_mirrorMemInfo);
		}
		
		primaryMembers = primaryVec.toArray(new ClusterMemberInfo[primaryVec.size()]);
        backupsMembers = backupsVec.toArray(new ClusterMemberInfo[backupsVec.size()]);
        return membersVec.toArray(new ClusterMemberInfo[membersVec.size()]);
	}
	
	private ClusterMemberInfo createMirrorClusterMember(){
		SpaceURL memberURL = _mirrorServiceConfig.serviceURL;
		String mirrorMemberName = memberURL.getURL();
		// The mirror member is named "container:space", or just the space name when the URL has no
		// container.
		if (memberURL != null) {
			String mirrorContainerName = memberURL.getContainerName();
			String mirrorSpaceName = memberURL.getSpaceName();
			
			mirrorMemberName = mirrorSpaceName;
			if (mirrorContainerName != null)
				mirrorMemberName = mirrorContainerName +":"+mirrorSpaceName;
		}
		return new ClusterMemberInfo(mirrorMemberName, memberURL, clusterName, null, new Vector(1), false, null, true); 
	}
	
	/** 
	 * creates ClusterGroupInfo objects display in the UI
	 */
	private GroupInfo[] createClusterGroups(String clusterName) throws CreateException {
		Vector<GroupInfo> groupsVec = new Vector<GroupInfo>();
		NodeList gl = rootDoc.getElementsByTagName("group");
		if (gl.getLength() == 0)
			throw new CreateException("<group> tag not found in "+clusterConfigFile+" cluster config file.");

		for (int i = 0; i < gl.getLength(); i++) {
			Element groupElem = (Element) gl.item(i);
			NodeList ml = groupElem.getElementsByTagName("member-name");
			// Groups with no <member-name> are skipped silently, so clusterGroups can be shorter
			// than the number of <group> tags.
			if (ml.getLength() > 0) {
				String groupName = ClusterXML.getNodeValueIfExists(groupElem, "group-name");
				// get all members associated with this group
				ClusterMemberInfo[] memGroup = createGroupMembers(groupElem, groupName);
				
				// Replication and fail-over settings for the whole group are taken from the first
				// member's cluster policy. Each is null when that policy names a different group.
				GroupInfo.ReplicationInfo repGroup = createReplicationGroup(groupName, memGroup[0].memberName);
				GroupInfo.LoadBalancingInfo lbGroup = createLoadBalancingGroup(groupElem);
				FailOverPolicy failOverGroup = createFailOverGroup(groupName, memGroup[0].memberName);
				GroupInfo grInfo = new GroupInfo(repGroup, lbGroup, failOverGroup, groupName, clusterName);
				grInfo.groupMembers = memGroup;
				groupsVec.add(grInfo);
				
				//determine whether m_TransmissionMatrix = true or false for group-repl-policy
				if(repGroup != null){
					for(int z = 0; z < memGroup.length; z++){
						if((memGroup[z].m_replTransmissionPolicies != null && memGroup[z].m_replTransmissionPolicies.size() > 0) ||
						   memGroup[z].m_replFilters != null || memGroup[z].m_replRecovery != null){
							repGroup.m_TransmissionMatrix = true;
							break;
						}
					}
				}
			}
		}
		return groupsVec.toArray(new GroupInfo[groupsVec.size()]);
	}

	/**
	 * Create the proper group member.
	 * adds MirrorCluster member for the group if _mirrorMemInfo != null
	 */
	private ClusterMemberInfo[] createGroupMembers(Element groupElem, String groupName) throws CreateException {
		Vector<ClusterMemberInfo> groupMem = new Vector<ClusterMemberInfo>();
		List<String> groupMemNames = new ArrayList<String>();
		List<Node> groupMemNodes = new ArrayList<Node>();
		Map<String, ClusterMemberInfo> clusMemInfoCloneMap = new HashMap<String, ClusterMemberInfo>(clusterMembers.length);
		for (int i = 0; i < clusterMembers.length; i++){
			ClusterMemberInfo cmi = clusterMembers[i];
			// Each group call overwrites the group name on the shared clusterMembers entries, so
			// they keep the last group's name. The clones carry this group's name.
			cmi.setGroupName(groupName);
			// Each group works on its own clones, so the attributes set below land on the
			// clones rather than on the entries in clusterMembers.
			clusMemInfoCloneMap.put(cmi.memberName, (ClusterMemberInfo) cmi.clone());
		}
			
		NodeList memList = groupElem.getElementsByTagName("member-name");
		//replication policy description can not be created for groups with 
		//only one member 
		if(memList.getLength() <= 1)
			throw new CreateException("The group: "+groupName+" should contain at least 2 cluster members.");
			
	    int listSize = memList.getLength();
		for (int i = 0; i < listSize; i++) {
			// Each <member-name> element must have a text child.
			String memName = memList.item(i).getFirstChild().getNodeValue();

		    ClusterMemberInfo groupMember = clusMemInfoCloneMap.get(memName);
			//"groupMember" can be null if the name is not a cluster member
			if(groupMember != null){
				groupMem.add(groupMember);
				groupMemNames.add(groupMember.memberName);
				groupMemNodes.add(memList.item(i).getParentNode());
			}
		}
		
	    //add mirror member if exists to each group
		if(_mirrorMemInfo != null){
			ClusterMemberInfo clonedMirrorMember = clusMemInfoCloneMap.get(_mirrorMemInfo.memberName);
			if(clonedMirrorMember != null){
				groupMem.add(clonedMirrorMember);
				groupMemNames.add(clonedMirrorMember.memberName);
				// The mirror has no element of its own in the group, so the first listed member's
				// element is used as its replication policy element.
				groupMemNodes.add(memList.item(0).getParentNode());
			}
		}
		
		int groupMembersCount = groupMem.size();
		for (int i = 0; i < groupMembersCount; i++) {
			ClusterMemberInfo memInfo = groupMem.get(i);
            //replication policy descriptions
  		    ReplicationPolicy.ReplicationPolicyDescription polDesc = clusterXML.createReplDescPolicy(memInfo.memberName, (Element) groupMemNodes.get(i), groupMemNames);
            //create replication filter
  		    ClusterMemberInfo.ReplFilters replFilter = null;
  		    // A filter object is created only when an input or output class name exists. Param
  		    // URLs are copied only when present.
  		    if (polDesc.inputReplicationFilterClassName != null) {
  		    	replFilter = new ClusterMemberInfo.ReplFilters();
  		    	replFilter.inputReplicationFilterClassName = polDesc.inputReplicationFilterClassName;
  		    	if (polDesc.inputReplicationFilterParamUrl != null) {
  		    		replFilter.inputReplicationFilterParamUrl = polDesc.inputReplicationFilterParamUrl;
  		    	}
  		    }
  		    if (polDesc.outputReplicationFilterClassName != null) {
  		    	if (replFilter == null) {
  		    		replFilter = new ClusterMemberInfo.ReplFilters();
  		    	}
		    	replFilter.outputReplicationFilterClassName = polDesc.outputReplicationFilterClassName;
		    	if (polDesc.outputReplicationFilterParamUrl != null) {
		    		replFilter.outputReplicationFilterParamUrl = polDesc.outputReplicationFilterParamUrl;
		    	}
  		    }
  		    
  		    //create replication recovery attributes
  		    ClusterMemberInfo.ReplRecovery replRecovery = null;
  		    // A recovery object exists when recovery is enabled or a source member for recovery is
  		    // given; with no source member, the first available member is the source.
  		    if (polDesc.memberRecovery || polDesc.sourceMemberRecovery != null) {
  		    	String sourceRecovery = (polDesc.sourceMemberRecovery == null) ? "First available member" : polDesc.sourceMemberRecovery;
  		    	replRecovery = new ClusterMemberInfo.ReplRecovery(polDesc.memberRecovery, sourceRecovery);
  		    }

			memInfo.createClusterMemberAttributes(polDesc.replTransmissionPolicies, replFilter, replRecovery);
		}
		return groupMem.toArray(new ClusterMemberInfo[groupMem.size()]);
	}
	 
	/**
	 * Creates the load balancing policy.
	 */
	private GroupInfo.LoadBalancingInfo createLoadBalancingGroup(Element groupElem) throws CreateException {
		GroupInfo.LoadBalancingInfo lbInfo = null;
		
		NodeList loadBalNodeList = groupElem.getElementsByTagName("load-bal-policy");
		if (loadBalNodeList.getLength() > 0){
			lbInfo = new GroupInfo.LoadBalancingInfo();
			
			// Only the first <load-bal-policy> in the group is read.
			Element lbElem = (Element) loadBalNodeList.item(0);
			lbInfo.m_ImplementationClassName = ClusterXML.getNodeValueIfExists(lbElem, "load-bal-impl-class");
			
			String applyOwnershipStr = ClusterXML.getNodeValueIfExists(lbElem, "apply-ownership");
			// A missing apply-ownership or disable-parallel-scattering value defaults to false.
			lbInfo.setApplyOwnership(applyOwnershipStr != null ? Boolean.parseBoolean(applyOwnershipStr) : false);
			
			String disableParallelScatteringStr = ClusterXML.getNodeValueIfExists(lbElem, "disable-parallel-scattering");
			lbInfo.setDisableParallelScattering(disableParallelScatteringStr != null ? Boolean.parseBoolean(disableParallelScatteringStr) : false);
			
			String threadPoolMinSizeStr = ClusterXML.getNodeValueIfExists(lbElem, "proxy-broadcast-threadpool-min-size");
			// A missing or empty thread pool size becomes 0. A non-numeric value throws
			// NumberFormatException.
			lbInfo.setProxyBroadcastThreadpoolMinSize(threadPoolMinSizeStr != null && threadPoolMinSizeStr.length() != 0 ? Integer.parseInt(threadPoolMinSizeStr) : 0);
			String threadPoolMaxSizeStr = ClusterXML.getNodeValueIfExists(lbElem, "proxy-broadcast-threadpool-max-size");
			lbInfo.setProxyBroadcastThreadpoolMaxSize(threadPoolMaxSizeStr != null && threadPoolMaxSizeStr.length() != 0 ? Integer.parseInt(threadPoolMaxSizeStr) : 0);
			
		    lbInfo.m_WriteOperationsPolicy  = createLoadBalancingDescPolicy(lbElem, "write");
		    lbInfo.m_ReadOperationsPolicy   = createLoadBalancingDescPolicy(lbElem, "read");
		    lbInfo.m_TakeOperationsPolicy   = createLoadBalancingDescPolicy(lbElem, "take");
		    lbInfo.m_NotifyOperationsPolicy = createLoadBalancingDescPolicy(lbElem, "notify");
		    lbInfo.m_DefaultPolicy 		    = createLoadBalancingDescPolicy(lbElem, "default");
		}
		
		return lbInfo;
	}

	private GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription createLoadBalancingDescPolicy(Element loadBalanceElem,String operationName) throws CreateException{
	    GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription loadBalanceDesc = null;
	    
		// An operation with no element under the policy yields a null description for that
		// operation.
		NodeList operTypeNL = loadBalanceElem.getElementsByTagName(operationName);
		if(operTypeNL.getLength() > 0){
			Vector<Vector<String>> paramTable = new Vector<Vector<String>>();
			Element operElem = (Element) operTypeNL.item(0);
			String policyType = ClusterXML.getNodeValueIfExists(operElem, "policy-type");
			String broadcastCondition = ClusterXML.getNodeValueIfExists(operElem, "broadcast-condition");
			if (policyType == null)
				throw new CreateException("\"policy-type\" tag or value not exists for ["+ operationName +"] operation under "+"load-bal-policy"+" tag.");

			NodeList paramNL = operElem.getElementsByTagName("param");
			for (int z = 0; z < paramNL.getLength(); z++) {
				String paramName = ClusterXML.getNodeValueIfExists((Element) paramNL.item(z), "param-name");
				String paramValue = ClusterXML.getNodeValueIfExists((Element) paramNL.item(z), "param-value");
				if (paramName == null)
					throw new CreateException("\"param-name\" tag or value not exists for "+ operationName +" operation name under "+"load-bal-policy"+" tag. Check "+clusterConfigFile+" cluster config file.");

				if (paramValue == null)
					throw new CreateException("\"param-value\" tag or value not exists for "+ operationName +" operation name under "+"load-bal-policy"+" tag. Check "+clusterConfigFile+" cluster config file.");
				
				Vector<String> pt = new Vector<String>();
				pt.add(paramName);
				pt.add(paramValue);
				paramTable.add(pt);
			}
			
			loadBalanceDesc = new GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription();
			loadBalanceDesc.m_PolicyType = policyType;
			// An empty parameter list is stored as null rather than as an empty table.
			loadBalanceDesc.m_paramTable = paramTable.size() > 0 ? paramTable : null;
			// Defaults when no broadcast condition is given: write and notify get
			// "broadcast-disabled", while read, take and default get "broadcast-if-null-values".
			if(broadcastCondition == null){
				if(operationName.equals("write") || operationName.equals("notify"))
					broadcastCondition = "broadcast-disabled";
				else
					broadcastCondition = "broadcast-if-null-values";
			}
			
			loadBalanceDesc.setBroadcastCondition(broadcastCondition);
		}		
		return loadBalanceDesc;
	}
	
	/**
	 * Creates the replication info of the given group, or null if the member's
	 * replication policy does not belong to that group.
	 */
	private GroupInfo.ReplicationInfo createReplicationGroup(String groupName, String memberName) throws CreateException {
		ReplicationPolicy replPolicy = null;
		// A NullPointerException from the policy lookup is logged and treated as "no replication"
		// for the group, so group loading continues.
		try{
			replPolicy = clusterXML.createClusterPolicy(memberName).m_ReplicationPolicy;
		}catch(NullPointerException ex){
			_logger.log(Level.SEVERE,ex.toString(), ex);
			return null;
		}

		if (replPolicy != null && replPolicy.m_ReplicationGroupName.equals(groupName)){
			GroupInfo.ReplicationInfo repInfo = new GroupInfo.ReplicationInfo();
			repInfo.m_PolicyType = replPolicy.m_PolicyType;
			repInfo.m_MemoryRecovery = replPolicy.m_Recovery;
			repInfo.m_ReplicateNotifyTemplates = replPolicy.m_ReplicateNotifyTemplates;
			repInfo.m_TriggerNotifyTemplates = replPolicy.m_TriggerNotifyTemplates;
			// Numeric settings are stored as strings in the UI model, e.g. a timeout of 5000
			// becomes "5000".
			repInfo.m_SpaceFinderTimeout = String.valueOf(replPolicy.m_SpaceFinderTimeout);
			repInfo.m_SyncOnCommit = replPolicy.m_SyncOnCommit;
			repInfo.m_ReplicateOriginalState = replPolicy.isReplicateOriginalState();
			repInfo.m_SyncOnCommitTimeOut = String.valueOf(replPolicy.m_SyncOnCommitTimeout);
			repInfo.m_ReplicationChunkSize = String.valueOf(replPolicy.m_ReplicationChunkSize);
			repInfo.m_ReplicationIntervalMillis = String.valueOf(replPolicy.m_ReplicationIntervalMillis);
			repInfo.m_ReplicationIntervalOperations = String.valueOf(replPolicy.m_ReplicationIntervalOperations);
			repInfo.m_ReliableAsyncReplication = replPolicy.isReliableAsyncRepl();
			repInfo.m_ReplicationMode = replPolicy.m_ReplicationMode;
			repInfo.m_CommunicationMode = replPolicy.getCommunicationMode();
			repInfo.m_TodoQueueTimeout = String.valueOf(replPolicy.m_SyncReplPolicy.getTodoQueueTimeout());
			repInfo.m_MinUnicastWorkingThreads = String.valueOf(replPolicy.m_SyncReplPolicy.getUnicastMinThreadPoolSize());
			repInfo.m_MaxUnicastWorkingThreads = String.valueOf(replPolicy.m_SyncReplPolicy.getUnicastMaxThreadPoolSize());
			repInfo.m_MinMulticastWorkingThreads = String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastMinThreadPoolSize());
			repInfo.m_MaxMulticastWorkingThreads = String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastMaxThreadPoolSize());
			repInfo.m_IpGroup = String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastIpGroup());
			repInfo.m_Port = String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastPort());
			// These four fields are always set to the ClusterXML defaults, not read from the
			// member's policy.
			repInfo.m_TTL = ClusterXML.TTL_DEFAULT_VALUE;
			repInfo.m_ReplFindReportInterval = ClusterXML.REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE;
			repInfo.m_RedoLogCapacity = ClusterXML.REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE;
			repInfo.m_RecoveryChunkSize = ClusterXML.RECOVERY_CHUNK_SIZE_DEFAULT_VALUE;
			
			return repInfo;
		}
		else
			return null;
	}

	private FailOverPolicy createFailOverGroup(String groupName, String memberName) throws CreateException {
		FailOverPolicy failOverGroup = null;
		try{
			// A NullPointerException here means no fail-over for the group, and unlike replication
			// it is not logged.
			failOverGroup = clusterXML.createClusterPolicy(memberName).m_FailOverPolicy;
		}catch(NullPointerException ex){
			return null;
		}

		if (failOverGroup != null && failOverGroup.failOverGroupName.equals(groupName)) 			
			return failOverGroup;
		else
			return null;
	}
	
	///////////////////////////
	// interface methods 
	///////////////////////////
	
	/**
	 * Returns the cluster policy  for a given cluster member.
	 */
	public ClusterPolicy createClusterPolicy(
			String clusterMemberName) throws CreateException {
		return clusterXML.createClusterPolicy(clusterMemberName);
	}
	
	/**
	 * Sets the SpaceID of a specific member
	 * 
	 * @param spaceID
	 * @param memberName
	 */
	public void setSpaceIDToMember(ServiceID spaceID, String memberName) {
		//loop over all cluster members
		setSpaceIDToMember(primaryMembers, spaceID, memberName);
		setSpaceIDToMember(clusterMembers, spaceID, memberName);
		setSpaceIDToMember(backupsMembers, spaceID, memberName);
		//loop over all groups
		for (GroupInfo groupInfo : clusterGroups )
			setSpaceIDToMember(groupInfo.groupMembers, spaceID, memberName);
	}
	/**
	 * Sets the SpaceID of  a member from a members array.
	 * 
	 * @param members
	 * @param spaceID
	 * @param memberName
	 */
	private void setSpaceIDToMember(ClusterMemberInfo members[], ServiceID spaceID, String memberName){
		// Arrays that were never built are skipped.
		if (members == null)
			return;

		for (ClusterMemberInfo member : members)
			if (member.memberName.equals(memberName)){
				member.setSpaceID(spaceID);
				// Only the first member with a matching name in each array is updated.
				break;
			}
	}	
	
	/**
	 * update cluster members according to the given active members.
	 */
	public void updateClusterActiveMembers(List<IMemberData> activeMembers){
		Map<String, IMemberData> activeMembersMap = new HashMap<String, IMemberData>(activeMembers.size());
        boolean isClusterMembersChanged = false;
        
		//create a map with active members.
        for(IMemberData memberData : activeMembers)
        	activeMembersMap.put(memberData.getName(), memberData);
        
		// Members missing from activeMembers are dropped from the model, and any drop counts as a
		// membership change.
		Map<String, ClusterMemberInfo> clusterMembersInfoMap = new HashMap<String, ClusterMemberInfo>(clusterMembers.length);
		for (ClusterMemberInfo clusterMember : clusterMembers){
			//check if the active members contain that member
			if (activeMembersMap.get(clusterMember.memberName) != null)
				clusterMembersInfoMap.put(clusterMember.memberName, clusterMember);
		    else 
		    	//cluster member is down, this is considered a membership change
		    	isClusterMembersChanged = true;   
		}
		
		for (IMemberData memberData : activeMembers){
			String memberName = memberData.getName();
			ServiceID serviceID = memberData.getServiceID();
			ClusterMemberInfo clusterMemberInfo = null;
			//in the active members list but not in the cluster model -> new member is added 
			if(clusterMembersInfoMap.get(memberName) == null){
				// This relies on clusterGroups having at least one entry.
				clusterMemberInfo = createClusterMemberInfo(memberName, memberData.getURL(), clusterName, clusterGroups[0].groupName, serviceID, memberData.isMirror());
				clusterMembersInfoMap.put(memberName, clusterMemberInfo);
				isClusterMembersChanged = true;
			}
		}
		// if cluster membership changed
		if (isClusterMembersChanged){
			//create a new cluster members array
			clusterMembers = clusterMembersInfoMap.values().toArray(new ClusterMemberInfo[clusterMembersInfoMap.size()]);
			// Only the first group gets the new member list. Any other groups keep their old
			// members.
			clusterGroups[0].groupMembers = clusterMembers;//assume single space group
		}
	}
	
	/*
	 * create cluster member Info.
	 */
	private ClusterMemberInfo createClusterMemberInfo(String memberName, SpaceURL url, String clusterName, 
			String groupName, ServiceID spaceServiceID, boolean isMirror){
		return new ClusterMemberInfo(memberName, url, clusterName, 
			groupName, spaceServiceID, isMirror);
	}

    
    public long getCreationTime() {
		return creationTime;
	}
}
