// Stand-in for the space server's admin API: the operation statistics a space keeps.
package com.torvelio.core.admin;

import com.torvelio.core.filters.StatisticsContext;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The counters of a space's operations, by operation code (0 write, 2 read, 3 take, 4 notify
 * registration, 9 update, 12 read multiple, 14 take multiple, 15 notify sent, 16 notify ack).
 */
public interface StatisticsAdmin extends Remote {

    boolean isStatisticsAvailable() throws RemoteException;

    /** Null when the space has not counted that operation. */
    StatisticsContext getStatistics(Integer operationCode) throws RemoteException;
}
