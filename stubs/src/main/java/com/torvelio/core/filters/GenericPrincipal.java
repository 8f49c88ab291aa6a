// Stand-in for the space server's filter API: a user known to a space's security filter.
package com.torvelio.core.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user name with its encrypted password, its roles ("R" read, "W" write, "A" admin, and the
 * names of user-defined roles) and the user-defined roles it holds. Users are equal by name.
 */
public class GenericPrincipal implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_userName;
    private final String m_password;
    private final List m_roles;
    private final Boolean m_hidden;

    /** The names of the user-defined roles the user holds. */
    public List userDefinedRoles = new ArrayList();

    public GenericPrincipal(String userName, String password) {
        this(userName, password, new ArrayList(), null, null);
    }

    /**
     * @param restrictedEntries not kept: the user-defined roles hold the restrictions
     * @param hidden            true for a user not shown to consoles, or null
     */
    public GenericPrincipal(String userName, String password, List roles, Map restrictedEntries, Boolean hidden) {
        m_userName = userName;
        m_password = password;
        m_roles = roles;
        m_hidden = hidden;
    }

    public String getUserName() {
        return m_userName;
    }

    /** The password, encrypted with DesEncrypter. */
    public String getPassword() {
        return m_password;
    }

    public String[] getRoles() {
        return (String[]) m_roles.toArray(new String[0]);
    }

    public boolean isHidden() {
        return Boolean.TRUE.equals(m_hidden);
    }

    public boolean equals(Object obj) {
        return obj instanceof GenericPrincipal && String.valueOf(m_userName).equals(((GenericPrincipal) obj).m_userName);
    }

    public int hashCode() {
        return String.valueOf(m_userName).hashCode();
    }

    public String toString() {
        return m_userName;
    }

    /**
     * A field name and the value an entry's field must hold for a role to reach it.
     */
    public static class Attribute implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public Object value;

        public Attribute(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }
}
