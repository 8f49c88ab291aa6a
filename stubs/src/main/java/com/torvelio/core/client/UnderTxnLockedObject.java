// Stand-in for the space server's client API: an entry locked by a transaction.
package com.torvelio.core.client;

import java.io.Serializable;

/**
 * The entry's UID and class, the operation that locked it (1 Write, 2 Read, 3 ReadIfExists,
 * 4 Take, 5 TakeIfExists, 6 Notify, 7 Update) and the lock (1 read, 2 write).
 */
public class UnderTxnLockedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object m_uid;
    private final String m_className;
    private final int m_operationType;
    private final int m_lockType;

    public UnderTxnLockedObject(Object uid, String className, int operationType, int lockType) {
        m_uid = uid;
        m_className = className;
        m_operationType = operationType;
        m_lockType = lockType;
    }

    public Object getUid() {
        return m_uid;
    }

    public String getClassName() {
        return m_className;
    }

    public int getOperationType() {
        return m_operationType;
    }

    public int getLockType() {
        return m_lockType;
    }
}
