// Stand-in for the space server's client API: a failure of a client-side cache, wrapping its cause.
package com.torvelio.core.client;

/**
 * Thrown by a client-side cache of a space; the failure itself is its cause.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;
}
