// Stand-in for the space server's client API: the proxy of a clustered space.
package com.torvelio.core.cluster;

import com.torvelio.core.IJSpace;

/**
 * A proxy whose operations reach every member of the space's cluster. Its getContainer gives
 * the container of the member this proxy was got from, whose getSpace gives a proxy of that
 * member alone.
 */
public interface JSpaceClusteredProxy extends IJSpace {
}
