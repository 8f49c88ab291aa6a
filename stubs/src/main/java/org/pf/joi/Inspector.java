// Stand-in for the JOI object inspector library: a window showing an object's fields.
package org.pf.joi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Opens a window with a table of names, types and values.
 */
public class Inspector {

    private static final String[] COLUMNS = {"Name", "Type", "Value"};

    /**
     * Shows the given values with their names and types.
     */
    public static JFrame inspect(String title, Object[] values, String[] names, String[] types, String className) {
        Object[][] rows = new Object[values.length][];
        for (int i = 0; i < values.length; i++)
            rows[i] = new Object[] {names[i], types[i], String.valueOf(values[i])};
        return show(title + " - " + className, rows);
    }

    /**
     * Shows the object's fields, those of its superclasses too; fieldNames is not used.
     */
    public static JFrame inspect(String title, Object obj, String[] fieldNames, String className) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Class type = obj.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !field.trySetAccessible())
                    continue;
                try {
                    rows.add(new Object[] {field.getName(), field.getType().getName(), String.valueOf(field.get(obj))});
                } catch (IllegalAccessException e) {
                    rows.add(new Object[] {field.getName(), field.getType().getName(), e.toString()});
                }
            }
        }
        return show(title + " - " + className, rows.toArray(new Object[0][]));
    }

    private static JFrame show(String title, Object[][] rows) {
        JFrame frame = new JFrame(title);
        frame.getContentPane().add(new JScrollPane(new JTable(rows, COLUMNS)));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }
}
