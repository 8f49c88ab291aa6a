package com.torvelio.tools.cluster;

/**
 * Thrown when a list already holds an item of the given name.
 */
public class ListItemAlreadyExistsException extends Exception {

    public ListItemAlreadyExistsException(String message) {
        super(message);
    }
}
