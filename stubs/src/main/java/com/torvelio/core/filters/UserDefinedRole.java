// Stand-in for the space server's filter API: a role defined by the administrator.
package com.torvelio.core.filters;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A named role that inherits the basic roles ("R", "W") and restricts classes to entries whose
 * fields hold given values (class name to a List of GenericPrincipal.Attribute).
 */
public class UserDefinedRole implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String previousName;
    public List inheritRoles;
    public Map restrictedEntries;

    public UserDefinedRole(String name, List inheritRoles, Map restrictedEntries) {
        this.name = name;
        this.inheritRoles = inheritRoles;
        this.restrictedEntries = restrictedEntries;
    }

    public String toString() {
        return name;
    }
}
