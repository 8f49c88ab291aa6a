// Stand-in for the space server's client API: a transaction as a space's admin reports it.
package com.torvelio.core.client;

import java.io.Serializable;

import net.jini.core.transaction.Transaction;

/**
 * A transaction known to a space: type 1 Local, 2 Jini, 3 XA; status as the Jini transaction
 * constants (1 Active to 6 Aborted). Equal when their IDs are.
 */
public class TransactionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Transaction m_transaction;
    private final Long m_txnId;
    private final int m_type;
    private final int m_status;
    private final long m_startTime;
    private final long m_lease;
    private final int m_lockedObjects;

    public TransactionInfo(Transaction transaction, Long txnId, int type, int status, long startTime,
                           long lease, int lockedObjects) {
        m_transaction = transaction;
        m_txnId = txnId;
        m_type = type;
        m_status = status;
        m_startTime = startTime;
        m_lease = lease;
        m_lockedObjects = lockedObjects;
    }

    public Transaction getTrasaction() {
        return m_transaction;
    }

    public Object getTxnId() {
        return m_txnId;
    }

    public int getType() {
        return m_type;
    }

    public int getStatus() {
        return m_status;
    }

    public long getStartTime() {
        return m_startTime;
    }

    /** The lease duration in milliseconds; negative when the transaction has no lease. */
    public long getLease() {
        return m_lease;
    }

    public int getNumberOfLockedObjects() {
        return m_lockedObjects;
    }

    public boolean equals(Object obj) {
        return obj instanceof TransactionInfo && m_txnId.equals(((TransactionInfo) obj).m_txnId);
    }

    public int hashCode() {
        return m_txnId.hashCode();
    }
}
