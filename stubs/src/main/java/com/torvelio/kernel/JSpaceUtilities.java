// Stand-in for the space server's kernel helpers: text and exception utilities.
package com.torvelio.kernel;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ClusterXML;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static helpers shared by the server and its consoles.
 */
public class JSpaceUtilities {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The throwable's stack trace, with its causes, as printed.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Walks the throwable and its causes; returns the message (or, lacking one, the text) of the
     * first that is an instance of the class, or null when none is.
     */
    public static String getCauseExceptionMessageFromHierarchy(Throwable throwable, Class exceptionClass) {
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            if (exceptionClass.isInstance(cause))
                return cause.getMessage() != null ? cause.getMessage() : cause.toString();
        }
        return null;
    }

    /**
     * The space's Jini groups for display: comma-separated, "public" for the public group and
     * "all" when the space joins all groups.
     */
    public static String getJiniGroupRepresentation(IRemoteJSpaceAdmin spaceAdmin) throws RemoteException {
        String[] groups = spaceAdmin.getLookupGroups();
        if (groups == null)
            return "all";
        StringBuilder text = new StringBuilder();
        for (String group : groups) {
            if (text.length() > 0)
                text.append(',');
            text.append(group.length() == 0 ? "public" : group);
        }
        return text.toString();
    }

    /**
     * The cluster XML of a schema for a member count (see ClusterXML's constructor).
     */
    public static Document buildClusterXMLDom(int members, int backupsPerPrimary, String schema, String clusterName,
                                              String dcacheName, String jmsName, String memberHost) throws Exception {
        return ClusterXML.buildClusterXML(members, backupsPerPrimary, schema, clusterName, dcacheName, jmsName, memberHost);
    }

    /**
     * The cluster XML of a schema for the given members.
     */
    public static Document buildClusterXMLDom(ClusterMemberInfo[] members, String schema, String clusterName,
                                              String dcacheName, String jmsName) throws Exception {
        return ClusterXML.buildClusterXML(members, schema, clusterName, dcacheName, jmsName);
    }

    /**
     * Writes the node as indented XML, an element holding only text on one line.
     */
    public static void domWriter(Node node, PrintStream out, String indent) {
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            domWriter(((Document) node).getDocumentElement(), out, indent);
            return;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return;
        StringBuilder start = new StringBuilder(indent).append('<').append(node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            start.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
                    .append(escape(attributes.item(i).getNodeValue())).append('"');
        boolean hasElements = false;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
        if (!hasElements) {
            out.println(start + ">" + escape(node.getTextContent().trim()) + "</" + node.getNodeName() + ">");
            return;
        }
        out.println(start + ">");
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            domWriter(child, out, indent + "    ");
        out.println(indent + "</" + node.getNodeName() + ">");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The policy's cluster members by name.
     */
    public static Map<String, ClusterMemberInfo> getClusterMembersInfoMap(ClusterPolicy clusterPolicy) {
        Map<String, ClusterMemberInfo> map = new HashMap<String, ClusterMemberInfo>();
        for (ClusterMemberInfo member : clusterPolicy.m_AllClusterMemberList)
            map.put(member.memberName, member);
        return map;
    }

    /**
     * True when both are null or they are equal.
     */
    public static boolean isObjectEquals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * True when both are null or they are equal ignoring case.
     */
    public static boolean isStringEqualsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * The entry with this UID in the space, or null when the space no longer holds it.
     */
    public static Object getObjectFromSpaceByUid(com.torvelio.core.IJSpace space, String uid)
            throws ClassNotFoundException, RemoteException {
        return ((com.torvelio.server.RemoteSpace) ((com.torvelio.core.client.IDirectSpaceProxy) space)
                .getRemoteJSpace()).readByUid(uid);
    }
}
