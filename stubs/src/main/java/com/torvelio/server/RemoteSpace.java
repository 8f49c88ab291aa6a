// Stand-in for the space server program: the remote interface of one space.
package com.torvelio.server;

import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;

import java.rmi.RemoteException;

/**
 * A space's remote object: its admin, and reads of the entries it holds.
 */
public interface RemoteSpace extends IInternalRemoteJSpaceAdmin {

    /**
     * The entries of the class whose named fields equal the given values (compared as text), one
     * row of field values each; row 0 holds the names of the class's public fields.
     */
    Object[][] readMultiple(String className, String[] fieldNames, Object[] fieldValues) throws RemoteException;

    /**
     * Returns when the space is open or knows the context's user with that password; throws
     * SpaceSecurityException otherwise.
     */
    void login(SecurityContext securityContext) throws RemoteException;
}
