// Stand-in for the space server's filter API: the definition of one space filter.
package com.torvelio.core.filters;

import com.torvelio.core.Constants;

import java.io.Serializable;
import java.util.Vector;

/**
 * A filter in a space's configuration: its class, the operations it runs on and, for the
 * security filter, the users and roles it checks.
 */
public class FiltersInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** The column of the users table: each row holds one GenericPrincipal. */
    public static final Vector<String> tableColNames = new Vector<String>(java.util.List.of("User Name"));

    public String filterName;
    public String filterClassName;
    public String paramURL;
    public boolean enabled = true;
    public boolean secured;
    public boolean beforeWrite;
    public boolean beforeRead;
    public boolean beforeTake;
    public boolean beforeNotify;
    public boolean beforeClean;
    public boolean beforeUpdate;
    public boolean afterWrite;
    public boolean afterRemove;
    public boolean afterUpdate;
    public boolean beforeGetAdmin;
    public GenericPrincipal[] usersInfo;
    public UserDefinedRole[] userDefinedRoles;

    /**
     * True for the space's built-in security filter.
     */
    public boolean isDefaultSecurityFilter() {
        return Constants.Filter.FILTER_SECURITY_CLASSNAME_DEFAULT.equals(filterClassName);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public String toString() {
        return filterName;
    }
}
