// Stand-in for the space server's JDBC driver: SELECT over the entries a space holds.
package com.torvelio.jdbc.driver;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.server.RemoteSpace;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A JDBC driver over one space: {@code SELECT * | uid | field, ... FROM className [WHERE field =
 * value [AND field = value]...]}, where a value is a 'quoted string' or a bare word or number.
 * Each entry of the class is a row, its public fields the
 * columns; values are compared as text. The space proxy comes in the connect property SPACE.
 */
public class GDriver implements Driver {

    /** The connect property that holds the IJSpace to query. */
    public static final String SPACE = "space";

    /** The prefix of the URLs this driver accepts. */
    public static final String URL_PREFIX = "jdbc:space:";

    private static final Pattern SELECT = Pattern.compile(
            "\\s*select\\s+(.+?)\\s+from\\s+([\\w.$]+)(?:\\s+where\\s+(.+?))?\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern CONDITION = Pattern.compile("\\s*([\\w$]+)\\s*=\\s*('(?:[^']|'')*'|[^\\s']+)\\s*");

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        return (Connection) newProxy(Connection.class, new Handler((IJSpace) info.get(SPACE)));
    }

    public boolean acceptsURL(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    private static Object newProxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(GDriver.class.getClassLoader(), new Class[] {type}, handler);
    }

    /**
     * Runs the SELECT against the space's entries and returns the rows.
     */
    static ResultSet query(IJSpace space, String sql) throws SQLException {
        Matcher select = SELECT.matcher(sql);
        if (!select.matches())
            throw new SQLException("Not a supported SELECT: " + sql);
        List<String> fields = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (select.group(3) != null) {
            for (String condition : select.group(3).split("(?i)\\s+and\\s+")) {
                Matcher equality = CONDITION.matcher(condition);
                if (!equality.matches())
                    throw new SQLException("Not a supported condition: " + condition);
                String value = equality.group(2);
                fields.add(equality.group(1));
                values.add(value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'") : value);
            }
        }
        Object[][] rows;
        try {
            rows = ((RemoteSpace) ((IDirectSpaceProxy) space).getRemoteJSpace())
                    .readMultiple(select.group(2), fields.toArray(new String[0]), values.toArray());
        } catch (RemoteException e) {
            throw new SQLException(e.toString(), e);
        }
        List<Object> names = Arrays.asList(rows[0]);
        // a * stands for the class's fields; uid is the entry's UID
        List<String> columnList = new ArrayList<String>();
        for (String column : select.group(1).trim().split("\\s*,\\s*")) {
            if (column.equals("*"))
                names.subList(1, names.size()).forEach(name -> columnList.add((String) name));
            else
                columnList.add(column);
        }
        String[] columns = columnList.toArray(new String[0]);
        RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
        meta.setColumnCount(columns.length);
        int[] indexes = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            indexes[i] = names.indexOf(columns[i]);
            if (indexes[i] < 0)
                throw new SQLException("No field " + columns[i] + " in " + select.group(2));
            meta.setColumnName(i + 1, columns[i]);
            meta.setColumnLabel(i + 1, columns[i]);
            meta.setColumnType(i + 1, Types.JAVA_OBJECT);
        }
        CachedRowSet result = RowSetProvider.newFactory().createCachedRowSet();
        result.setMetaData(meta);
        for (int row = 1; row < rows.length; row++) {
            result.moveToInsertRow();
            for (int i = 0; i < columns.length; i++)
                result.updateObject(i + 1, rows[row][indexes[i]]);
            result.insertRow();
        }
        result.moveToCurrentRow();
        result.beforeFirst();
        return result;
    }

    /**
     * A Connection or Statement of the space.
     */
    private static class Handler implements InvocationHandler {

        private final IJSpace m_space;

        Handler(IJSpace space) {
            m_space = space;
        }

        /**
         * Only createStatement with no arguments and executeQuery are answered in this stub. Every
         * other Connection or Statement method throws SQLFeatureNotSupportedException, including
         * close, prepareStatement and createStatement with arguments, while the JDBC interfaces
         * define them. Of the Object methods, equals compares by identity, hashCode is the
         * identity hash, and toString gives the handler's own text.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : toString();
            if (name.equals("createStatement") && args == null)
                return newProxy(Statement.class, new Handler(m_space));
            if (name.equals("executeQuery"))
                return query(m_space, (String) args[0]);
            throw new SQLFeatureNotSupportedException(name);
        }
    }
}
