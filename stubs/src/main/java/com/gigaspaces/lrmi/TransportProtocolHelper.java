// Stand-in for the space server's transport API: the ID of an exported remote object.
package com.gigaspaces.lrmi;

import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;

/**
 * Identifies a remote object the way the transport MBean lists its connections.
 */
public class TransportProtocolHelper {

    /**
     * A non-negative ID made from the object's RMI object ID (its stub's remote hash code); the
     * object may be the stub or the exported object itself.
     */
    public static long getRemoteObjID(Remote remote) {
        try {
            Remote stub = RemoteObject.toStub(remote);
            RemoteObject ref = stub instanceof RemoteObject ? (RemoteObject) stub
                    : (RemoteObject) Proxy.getInvocationHandler(stub);
            return ref.getRef().remoteHashCode() & 0x7fffffffL;
        } catch (java.rmi.NoSuchObjectException e) {
            return -1;
        }
    }
}
