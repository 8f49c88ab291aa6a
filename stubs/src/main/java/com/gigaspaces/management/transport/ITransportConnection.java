// Stand-in for the space server's management API: one client connection to a remote object.
package com.gigaspaces.management.transport;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's connection to a server endpoint, as the transport MBean lists it.
 */
public interface ITransportConnection extends Serializable {

    long getConnectionID();

    Date getConnectTime();

    String getClientIPAddress();

    int getClientPort();

    String getServerIPAddress();

    int getServerPort();
}
