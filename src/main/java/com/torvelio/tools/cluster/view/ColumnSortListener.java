package com.torvelio.tools.cluster.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Listens to clicks on a table header: sorts the rows of the table's DefaultTableModel by the
 * clicked column, as text, flipping the direction on each click.
 */
public class ColumnSortListener extends MouseAdapter {

    private boolean m_ascending;

    public void mouseClicked(MouseEvent e) {
        JTable table = ((JTableHeader) e.getSource()).getTable();
        int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
        if (column < 0 || !(table.getModel() instanceof DefaultTableModel))
            return;
        m_ascending = !m_ascending;
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        Comparator<Vector> order = Comparator.comparing(row -> String.valueOf(row.get(column)));
        model.getDataVector().sort(m_ascending ? order : order.reversed());
        model.fireTableDataChanged();
    }
}
