// Stand-in for the space server's admin API: a notify template registered in a space.
package com.torvelio.core.admin;

import java.io.Serializable;
import java.util.Date;

/**
 * A template's field values (in the order of its class's BasicTypeInfo), its expiry and the
 * UID of the registration waiting on it.
 */
public class TemplateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] m_values;
    private final Date m_expiresAt;
    private final boolean m_fifo;
    private final String m_waitingUID;

    public TemplateInfo(Object[] values, Date expiresAt, boolean fifo, String waitingUID) {
        m_values = values;
        m_expiresAt = expiresAt;
        m_fifo = fifo;
        m_waitingUID = waitingUID;
    }

    public Object[] getValues() {
        return m_values;
    }

    /** Null when the registration never expires. */
    public Date getExpiresAt() {
        return m_expiresAt;
    }

    public boolean isFIFO() {
        return m_fifo;
    }

    public String getWaitingUID() {
        return m_waitingUID;
    }
}
