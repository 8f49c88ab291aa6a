// Stand-in for the space server program: the client connections to one space's endpoint.
package com.torvelio.server;

import com.gigaspaces.management.transport.ITransportConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketImpl;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server socket factory a space is exported with: it keeps each accepted connection until
 * its socket closes, which RMI does when the client drops it (an idle client connection is
 * closed after RMI's connection timeout).
 */
class ConnectionTracker implements RMIServerSocketFactory {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final List<Connection> m_connections = new ArrayList<Connection>();

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port) {
            public Socket accept() throws IOException {
                Socket socket = new Socket((SocketImpl) null) {
                    public synchronized void close() throws IOException {
                        synchronized (m_connections) {
                            m_connections.removeIf(connection -> connection.m_socket == this);
                        }
                        super.close();
                    }
                };
                implAccept(socket);
                synchronized (m_connections) {
                    m_connections.add(new Connection(socket));
                }
                return socket;
            }
        };
    }

    /** The open connections, oldest first. */
    List<ITransportConnection> connections() {
        synchronized (m_connections) {
            return new ArrayList<ITransportConnection>(m_connections);
        }
    }

    private static class Connection implements ITransportConnection {

        private static final long serialVersionUID = 1L;

        private final transient Socket m_socket;
        private final long m_id = NEXT_ID.incrementAndGet();
        private final Date m_connectTime = new Date();
        private final String m_clientIP;
        private final int m_clientPort;
        private final String m_serverIP;
        private final int m_serverPort;

        Connection(Socket socket) {
            m_socket = socket;
            m_clientIP = socket.getInetAddress().getHostAddress();
            m_clientPort = socket.getPort();
            m_serverIP = socket.getLocalAddress().getHostAddress();
            m_serverPort = socket.getLocalPort();
        }

        public long getConnectionID() {
            return m_id;
        }

        public Date getConnectTime() {
            return m_connectTime;
        }

        public String getClientIPAddress() {
            return m_clientIP;
        }

        public int getClientPort() {
            return m_clientPort;
        }

        public String getServerIPAddress() {
            return m_serverIP;
        }

        public int getServerPort() {
            return m_serverPort;
        }
    }
}
