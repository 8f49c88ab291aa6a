package com.torvelio.tools.spacebrowser;

import java.awt.BorderLayout;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * The Query node's panel: SQL text run on the space through the space node's JDBC connection,
 * the rows shown in a table.
 */
public class QueryPanel extends JPanel
{
    private JTextArea sqlArea = new JTextArea(4, 60);
    private DefaultTableModel rowsModel = new DefaultTableModel()
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private SpaceTreeNode spaceNode;

    public QueryPanel()
    {
        setLayout(new BorderLayout());
        JButton runButton = new JButton("Execute");
        runButton.addActionListener(e -> runQuery());
        JPanel sqlPanel = new JPanel(new BorderLayout());
        sqlPanel.setBorder(new TitledBorder("SQL Query"));
        sqlPanel.add(new JScrollPane(sqlArea), BorderLayout.CENTER);
        sqlPanel.add(runButton, BorderLayout.EAST);
        JScrollPane rowsPane = new JScrollPane(new JTable(rowsModel));
        rowsPane.setBorder(new TitledBorder("Result"));
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, sqlPanel, rowsPane), BorderLayout.CENTER);
    }

    /**
     * Sets the space the queries run on, and the SQL text; runs the text when there is one.
     */
    public void setQuery(String sql, SpaceTreeNode spaceNode)
    {
        if (spaceNode != this.spaceNode)
            rowsModel.setDataVector(new Vector(), new Vector());
        this.spaceNode = spaceNode;
        if (sql != null)
        {
            sqlArea.setText(sql);
            runQuery();
        }
    }

    /**
     * Runs the SQL text and shows its rows, with the columns it names.
     */
    private void runQuery()
    {
        try
        {
            ResultSet result = spaceNode.getConnection().executeQuery(sqlArea.getText());
            ResultSetMetaData meta = result.getMetaData();
            Vector<String> columns = new Vector<String>();
            for (int i = 1; i <= meta.getColumnCount(); i++)
                columns.add(meta.getColumnLabel(i));
            Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
            while (result.next())
            {
                Vector<Object> row = new Vector<Object>();
                for (int i = 1; i <= columns.size(); i++)
                    row.add(result.getObject(i));
                rows.add(row);
            }
            rowsModel.setDataVector(rows, columns);
        } catch (Exception e)
        {
            SpaceBrowser.showException("Query", e);
        }
    }
}
