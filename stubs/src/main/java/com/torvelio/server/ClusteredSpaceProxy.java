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

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.id.Uuid;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A member's space proxy that also reaches the member's cluster through the member: the member's
 * ClusterPolicy, the running members and the cluster's XML, as the cluster runs now.
 */
public class ClusteredSpaceProxy extends SpaceProxy implements JSpaceClusteredProxy {

    private static final long serialVersionUID = 1L;

    ClusteredSpaceProxy(String name, Uuid uuid, IJSpaceContainer container, RemoteSpace member) {
        super(name, uuid, container, member, false);
    }

    public ClusterPolicy getClusterPolicy() {
        try {
            return getRemoteJSpace().getClusterPolicy();
        } catch (RemoteException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    public List<IMemberData> getActiveSpaces() {
        try {
            return getRemoteJSpace().getActiveSpaces();
        } catch (RemoteException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Outside a transaction, clears the matching entries from every running member.
     */
    public void clear(Entry template, Transaction txn) throws TransactionException, RemoteException {
        if (txn == null)
            getRemoteJSpace().clearCluster(template);
        else
            super.clear(template, txn);
    }

    public Document getClusterXML() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(getRemoteJSpace().getClusterXML())));
    }
}
