/*
 * Shows a class name in a read-only field above a read-only two-column table of field names and
 * types; setBasicTypeInfo replaces the rows and clearClassPropertiesDialog empties both.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.client.BasicTypeInfo;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a class's name and the names and types of its fields.
 */
public class ClassPropertiesPanel extends JPanel
{
    private JTextField classNameField = new JTextField();
    /**
     * No cell is ever editable, so the table only shows what setBasicTypeInfo puts in.
     */
    private DefaultTableModel fieldsModel = new DefaultTableModel(new Object[] {"Field", "Type"}, 0)
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };

    public ClassPropertiesPanel()
    {
        setLayout(new BorderLayout());
        classNameField.setEditable(false);
        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.add(new JLabel("Class Name: "), BorderLayout.WEST);
        namePanel.add(classNameField, BorderLayout.CENTER);
        add(namePanel, BorderLayout.NORTH);
        // The table sits in a scroll pane so its column headers show and long field lists scroll.
        add(new JScrollPane(new JTable(fieldsModel)), BorderLayout.CENTER);
    }

    public void setClassName(String className)
    {
        classNameField.setText(className);
    }

    public String getClassName()
    {
        return classNameField.getText();
    }

    /**
     * Lists the fields; null (the type info could not be read) lists none.
     */
    public void setBasicTypeInfo(BasicTypeInfo typeInfo)
    {
        // Rows are cleared first so a later call replaces rather than appends; the loop pairs
        // names and types by index, so m_FieldsTypes must be at least as long as m_FieldsNames.
        fieldsModel.setRowCount(0);
        for (int i = 0; typeInfo != null && i < typeInfo.m_FieldsNames.length; i++)
            fieldsModel.addRow(new Object[] {typeInfo.m_FieldsNames[i], typeInfo.m_FieldsTypes[i]});
    }

    public void clearClassPropertiesDialog()
    {
        classNameField.setText("");
        fieldsModel.setRowCount(0);
    }
}
