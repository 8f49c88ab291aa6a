// Stand-in for the server's cluster API: the default load-balancing implementation.
package com.gigaspaces.cluster.loadbalance;

import java.util.List;

/**
 * The default load balancer: picks a member of a load-balancing group by policy type.
 */
public class LoadBalanceImpl {

    private int next;

    /**
     * The member an operation goes to: "round-robin" cycles through the members, "hash-based"
     * and "fixed-by-hash" pick by the key's hash, "local-space" the local member (first given).
     */
    public String select(String policyType, List<String> members, Object key) {
        if (policyType.equals("round-robin") || policyType.equals("weighted-round-robin"))
            return members.get(next++ % members.size());
        if (key != null && policyType.indexOf("hash") != -1)
            return members.get(Math.abs(key.hashCode() % members.size()));
        return members.get(0);
    }
}
