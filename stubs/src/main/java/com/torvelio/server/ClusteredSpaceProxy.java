// Stand-in for the space server program: the proxy registered for a member of a cluster.
package com.torvelio.server;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.IMemberData;

import java.io.StringReader;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.jini.id.Uuid;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A member's space proxy that also carries the member's ClusterPolicy and reaches its cluster
 * through the member: the running members and the cluster's XML.
 */
public class ClusteredSpaceProxy extends SpaceProxy implements JSpaceClusteredProxy {

    private static final long serialVersionUID = 1L;

    private final RemoteSpace m_member;
    private final ClusterPolicy m_policy;

    ClusteredSpaceProxy(String name, Uuid uuid, IJSpaceContainer container, RemoteSpace member, ClusterPolicy policy) {
        super(name, uuid, container, member, false);
        m_member = member;
        m_policy = policy;
    }

    public ClusterPolicy getClusterPolicy() {
        return m_policy;
    }

    public List<IMemberData> getActiveSpaces() {
        try {
            return m_member.getActiveSpaces();
        } catch (RemoteException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    public Document getClusterXML() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(m_member.getClusterXML())));
    }
}
