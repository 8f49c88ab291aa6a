// Stand-in for the space server's client API: the cause of a failure when the space cannot be reached, e.g. while it shuts down.
package com.torvelio.core.exception;

/**
 * Found in the cause chain of a RemoteException when the space cannot be reached, e.g. while it shuts down.
 */
public class SpaceUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;
}
