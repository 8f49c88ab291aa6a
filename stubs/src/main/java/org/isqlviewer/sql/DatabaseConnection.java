// Stand-in for the iSQL-Viewer library: a database connection, here to a space through its driver.
package org.isqlviewer.sql;

import com.torvelio.core.IJSpace;
import com.torvelio.jdbc.driver.GDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A connection to one space through the space's JDBC driver; runs queries on it.
 */
public class DatabaseConnection {

    private final Driver m_driver;
    private final IJSpace m_space;
    private Connection m_connection;

    /**
     * @param info not used: the space is the driver's only connect property
     */
    public DatabaseConnection(Driver driver, Properties info, IJSpace space) {
        m_driver = driver;
        m_space = space;
    }

    /**
     * Connects the driver to the space.
     */
    public void gsConnect() throws SQLException {
        Properties info = new Properties();
        info.put(GDriver.SPACE, m_space);
        m_connection = m_driver.connect(GDriver.URL_PREFIX + m_space.getName(), info);
    }

    /**
     * Runs the SQL query and returns its rows.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        return m_connection.createStatement().executeQuery(sql);
    }
}
