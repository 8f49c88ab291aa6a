// Stand-in for the space server's client API: the cause of a failure when a space's configuration is invalid.
package com.torvelio.core.exception;

/**
 * Found in the cause chain of a RemoteException when a space's configuration is invalid.
 */
public class SpaceConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;
}
