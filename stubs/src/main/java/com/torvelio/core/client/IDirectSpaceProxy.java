// Stand-in for the space server's client API: a space proxy that talks to one space directly.
package com.torvelio.core.client;

import java.rmi.Remote;

/**
 * A proxy bound to one space (not to a cluster): it gives access to the space's remote object.
 */
public interface IDirectSpaceProxy {

    Remote getRemoteJSpace();
}
