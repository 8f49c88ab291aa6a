// Stand-in for the space server program: the management interface of its transport.
package com.torvelio.server;

import com.gigaspaces.management.transport.ITransportConnection;

import java.util.Date;
import java.util.List;

/**
 * Registered under TransportConstants.MBEAN_NAME in the server's JVM.
 */
public interface TransportMBean {

    /**
     * The open client connections of the remote object with this ID
     * (TransportProtocolHelper.getRemoteObjID); empty for an unknown ID.
     */
    List<ITransportConnection> getTransportConnections(long remoteObjID);

    /** The server's clock. */
    Date localCurrentTime();
}
