// Stand-in for the space server's client API: a client's credentials were refused.
package com.torvelio.core;

/**
 * Thrown when a secured space refuses the user name and password of a proxy's SecurityContext.
 */
public class SpaceSecurityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SpaceSecurityException(String message) {
        super(message);
    }
}
