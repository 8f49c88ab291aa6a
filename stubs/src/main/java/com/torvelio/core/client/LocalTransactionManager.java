// Stand-in for the space server's client API: the manager of a space's local transactions.
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;

import net.jini.core.transaction.server.TransactionManager;

/**
 * Local transactions are managed by the space itself: use the result with TransactionFactory.
 */
public class LocalTransactionManager {

    public static TransactionManager getInstance(IJSpace space) {
        return (TransactionManager) ((IDirectSpaceProxy) space).getRemoteJSpace();
    }
}
