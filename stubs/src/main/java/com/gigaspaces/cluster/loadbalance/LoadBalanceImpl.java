// Stand-in for the server's cluster API: the default load-balancing implementation, named by groups.
package com.gigaspaces.cluster.loadbalance;

/**
 * The default load balancer of a cluster group; the console only names its class.
 */
public class LoadBalanceImpl {
}
