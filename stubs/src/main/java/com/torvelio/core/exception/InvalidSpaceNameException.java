// Stand-in for the space server's client API: the cause of a failure when a space name is not allowed.
package com.torvelio.core.exception;

/**
 * Found as the cause of a CreateException when the space's name is not allowed.
 */
public class InvalidSpaceNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidSpaceNameException(String message) {
        super(message);
    }
}
