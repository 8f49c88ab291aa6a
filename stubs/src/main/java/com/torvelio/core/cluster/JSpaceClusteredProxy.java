// Stand-in for the space server's client API: the proxy of a clustered space.
package com.torvelio.core.cluster;

import com.torvelio.core.IJSpace;
import com.torvelio.core.cluster.dynamic.IMemberData;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A proxy whose operations reach every member of the space's cluster. Its getContainer gives
 * the container of the member this proxy was got from, whose getSpace gives a proxy of that
 * member alone.
 */
public interface JSpaceClusteredProxy extends IJSpace {

    /**
     * The policy of the member this proxy was got from.
     */
    ClusterPolicy getClusterPolicy();

    /**
     * The members of the cluster that run now.
     */
    List<IMemberData> getActiveSpaces();

    /**
     * The cluster's XML as the cluster runs it.
     */
    Document getClusterXML() throws Exception;
}
