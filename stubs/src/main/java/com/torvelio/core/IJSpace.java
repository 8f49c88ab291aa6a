// Stand-in for the space server's client API: the proxy of one space.
package com.torvelio.core;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.StubHandler;

import java.rmi.RemoteException;

/**
 * A space as its clients see it: the proxy found in the lookup service or got from its container.
 */
public interface IJSpace {

    String getName();

    IJSpaceContainer getContainer() throws RemoteException;

    IRemoteJSpaceAdmin getAdmin() throws RemoteException;

    StubHandler getStubHandler();

    boolean isSecured();

    /**
     * The user and password that this proxy presents to a secured space.
     */
    void setSecurityContext(SecurityContext securityContext);

    /**
     * Checks that the space answers; throws when it cannot be reached.
     */
    void ping() throws RemoteException;
}
