// Stand-in for the space server's client API: the failure to create a space or cluster policy.
package com.torvelio.core;

/**
 * Thrown when a space, or a member's cluster policy, cannot be created.
 */
public class CreateException extends Exception {

    public CreateException(String message) {
        super(message);
    }
}
