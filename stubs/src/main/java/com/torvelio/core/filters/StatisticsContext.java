// Stand-in for the space server's filters API: one operation's statistics.
package com.torvelio.core.filters;

import java.io.Serializable;

/**
 * The number of times an operation ran in a space, as read.
 */
public class StatisticsContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long m_currentCount;

    public StatisticsContext(long currentCount) {
        m_currentCount = currentCount;
    }

    public long getCurrentCount() {
        return m_currentCount;
    }
}
