package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This Thread refreshes the current active members of a dynamic cluster
 * ,updates the UI accordingly.
 * 
 */
public class DynamicClusterRefreshThread extends Thread {
	// Space browser that receives the member updates
	private SpaceBrowser spaceBrowserInstance;
	/*
	 * Dynamic clustered space proxies, mapped by cluster name
	 **/
	private Map<String, JSpaceClusteredProxy> clusteredProxyMap = new HashMap<String, JSpaceClusteredProxy>(
			5);
	// Time interval constant of sleeping between active clustermember's
	// updates.
	private final int updateTimeInterval = 10000;
	/**
	 * The thread starts paused. The first loop pass still runs one update over the map, which may
	 * be empty, before it checks this flag.
	 */
	private boolean _isPaused = true;

	/**
	 * Setup the thread
	 * 
	 * @param spaceBrowser
	 *            The main logic istance
	 */
	public DynamicClusterRefreshThread(SpaceBrowser spaceBrowser) {
		spaceBrowserInstance = spaceBrowser;
		// The wrapper makes each put, remove and isEmpty call from other threads synchronized.
		clusteredProxyMap = Collections.synchronizedMap(clusteredProxyMap);
	}

	/**
	 * Add a new proxy, and start the the active cluster member refresh thread
	 * if it was stopped
	 * 
	 * @param clusterName
	 *            The proxies cluster name
	 * @param clusteredSpaceProxy
	 *            Cluster space proxy instance
	 */
	public synchronized void addDynamicClusteredProxy(String clusterName,
			JSpaceClusteredProxy clusteredSpaceProxy) {
		clusteredProxyMap.put(clusterName, clusteredSpaceProxy);
		// Registering any proxy resumes the loop and wakes it through setPaused's notify.
		if (isPaused())
			setPaused(false);
	}

	/**
	 * Clear a proxy by name and then pause the thread if there're no other
	 * cluster to refresh
	 * 
	 * @param clusterName
	 *            proxy name to remove
	 */
	public synchronized void clearDynamicClusteredProxy(String clusterName) {
		clusteredProxyMap.remove(clusterName);
		// The loop pauses only when the last proxy has been removed.
		if (clusteredProxyMap.isEmpty())
			setPaused(true);
	}

	/**
	 * updates the current active members of a dynamic cluster, and sent it to
	 * appopriate clustr view graphical clustr tree view.
	 *
	 */
	private void updateActiveClusterMembers() {
		// Iterate through active connected-clustered space proxies
		// thus sending the correspond active members to treenodes.

		// A copy taken under the map's lock, so proxies added or cleared meanwhile do not break
		// the round.
		Set entrySet;
		synchronized (clusteredProxyMap) {
			entrySet = new HashMap<String, JSpaceClusteredProxy>(clusteredProxyMap).entrySet();
		}

		// Each registered cluster is queried in turn and its active members are passed to the
		// browser under the same name.
		for (Iterator<Map.Entry> entryIter = entrySet.iterator(); entryIter
				.hasNext();) {
			Map.Entry entry = entryIter.next();
			// nodes to update
			String clusterName = (String) entry.getKey();
			JSpaceClusteredProxy spaceClusteredProxy = (JSpaceClusteredProxy) entry
					.getValue();

			// A proxy that fails is reported, and the other clusters are still refreshed.
			try {
				// refresh active cluster members
				List<IMemberData> membersList = spaceClusteredProxy
						.getActiveSpaces();
				// update the cluster view accordingly.
				spaceBrowserInstance.updateDynamicClusterMembers(clusterName,
						membersList);
			} catch (Exception e) {
				spaceBrowserInstance.debug(e);
			}
		}// for
	}

	/**
	 * Thread runnable implementation, it's main role is to fir a loop of
	 * updating the active cluster members every 10 sec. While no clustered
	 * proxy is registered the thread stays paused.
	 */
	public void run() {
		// Do the entire process until the thread is stopped
		while (true) {
			try {

				// Update active memebers
				updateActiveClusterMembers();

				// Wait the defined time interval constant between two updates
				synchronized (this) {
					// The 10 second wait ends early when setPaused calls notify, so resuming
					// causes a prompt update.
					this.wait(updateTimeInterval);
				}

				// wait until active clustered proxy updates will be available-
				synchronized (this) {
					// While paused, the thread waits with no time limit until setPaused notifies
					// it.
					if (_isPaused)
						this.wait();
				}

			}// try
			catch (Exception e) {
				// Every exception, including InterruptedException, is only reported, and the loop
				// carries on. The thread never leaves run.
				spaceBrowserInstance.debug(e);
			}
		}
	}// run

	/**
	 * set the pause state of the thread
	 * 
	 * @param value
	 *            True if the thread should wait until updated object i swailable
	 *            else false if should be the opposite
	 */
	public synchronized void setPaused(boolean value) {
		_isPaused = value;
		// This wakes the run loop from whichever wait it is in.
		notify();
	}

	/**
	 * Return the thread thread state
	 * 
	 * @return True of is paused, else false
	 */
	public boolean isPaused() {
		return _isPaused;
	}
}
