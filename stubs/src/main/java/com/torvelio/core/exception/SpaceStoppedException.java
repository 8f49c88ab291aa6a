// Stand-in for the space server's client API: the cause of a failure when the space has been stopped.
package com.torvelio.core.exception;

/**
 * Found in the cause chain of a RemoteException when the space has been stopped.
 */
public class SpaceStoppedException extends Exception {

    private static final long serialVersionUID = 1L;
}
