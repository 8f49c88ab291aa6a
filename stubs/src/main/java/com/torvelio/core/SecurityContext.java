// Stand-in for the space server's client API: the credentials a client presents to a space.
package com.torvelio.core;

import java.io.Serializable;

/**
 * A user name and password, carried by a space proxy.
 */
public class SecurityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_userName;
    private final String m_password;

    public SecurityContext(String userName, String password) {
        m_userName = userName;
        m_password = password;
    }

    public String getUserName() {
        return m_userName;
    }

    public String getPassword() {
        return m_password;
    }
}
