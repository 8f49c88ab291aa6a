// Stand-in for the space server's client API: exports a client's callback objects over RMI.
package com.torvelio.core.client;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports a callback object so that a space can call it; returns the stub to hand to the space
 * (the object's static _Stub class when one is beside it).
 */
public class StubHandler {

    public Object exportObject(Object obj) throws RemoteException {
        return UnicastRemoteObject.exportObject((Remote) obj, 0);
    }
}
