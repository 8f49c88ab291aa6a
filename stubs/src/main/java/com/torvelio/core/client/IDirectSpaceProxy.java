// Stand-in for the space server's client API: a space proxy that talks to one space directly.
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;

/**
 * A proxy bound to one space (not to a cluster): it gives access to the space's remote object.
 */
public interface IDirectSpaceProxy extends IJSpace {

    IRemoteJSpaceAdmin getRemoteJSpace();
}
