// Stand-in for the space server's client API: the states of a space.
package com.torvelio.core;

/**
 * The state codes a space admin's getState returns.
 */
public class JSpaceState {

    public static final int STARTED = 1;
    public static final int STOPPED = 2;

    public static String convertToString(Integer state) {
        return state == STARTED ? "started" : state == STOPPED ? "stopped" : "unknown";
    }
}
