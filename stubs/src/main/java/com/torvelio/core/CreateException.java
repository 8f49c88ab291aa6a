// Stand-in for the space server's client API: a space or a member's cluster policy could not be created.
package com.torvelio.core;

/**
 * Thrown by a container's createSpace; the reason is the cause.
 */
public class CreateException extends Exception {

    private static final long serialVersionUID = 1L;

    public CreateException(String message) {
        super(message);
    }

    public CreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
