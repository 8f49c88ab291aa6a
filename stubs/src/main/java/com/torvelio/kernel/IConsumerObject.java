// Stand-in for the space server's kernel helpers: the consumer a WorkingGroup feeds.
package com.torvelio.kernel;

/**
 * Handles the objects queued to a WorkingGroup, on the group's threads.
 */
public interface IConsumerObject<T> {

    void dispatch(T obj);

    /**
     * Called on a worker thread when it ends.
     */
    void cleanUp();
}
