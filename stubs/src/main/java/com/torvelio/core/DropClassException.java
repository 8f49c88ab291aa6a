// Stand-in for the space server's client API: a class that a space cannot drop.
package com.torvelio.core;

/**
 * Thrown by dropClass when the space does not know the class.
 */
public class DropClassException extends Exception {

    private static final long serialVersionUID = 1L;

    public DropClassException(String message) {
        super(message);
    }
}
