package com.torvelio.tools.cluster;

/**
 * Thrown when an item (a member, its URL, a group) is already in its list.
 */
public class ListItemAlreadyExistsException extends Exception {

    public ListItemAlreadyExistsException(String message) {
        super(message);
    }
}
