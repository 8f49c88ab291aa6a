// Stand-in for the space server's kernel helpers: text and exception utilities.
package com.torvelio.kernel;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;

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
     * True for null or an empty string.
     */
    public static boolean isEmpty(String text) {
        return isEmpty(text, false);
    }

    /**
     * True for null or an empty string, or with trim for one of blanks only.
     */
    public static boolean isEmpty(String text, boolean trim) {
        return text == null || (trim ? text.trim() : text).length() == 0;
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
