// Stand-in for the space server's management API: names of the transport's JMX MBean.
package com.gigaspaces.management.transport;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The name the server's transport MBean is registered under; its operations are
 * getTransportConnections(long remoteObjID) and localCurrentTime().
 */
public class TransportConstants {

    public static final ObjectName MBEAN_NAME = name("com.torvelio.transport:type=Connections");

    private static ObjectName name(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
