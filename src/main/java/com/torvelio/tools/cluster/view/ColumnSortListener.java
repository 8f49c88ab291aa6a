package com.torvelio.tools.cluster.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Added to a table header: a click sorts the rows of the table's DefaultTableModel by the
 * clicked column, ascending, and a click on the same column again flips the direction.
 */
public class ColumnSortListener extends MouseAdapter
{
    private int sortedColumn;
    private boolean ascending;

    public ColumnSortListener()
    {
        this(-1);
    }

    /**
     * @param sortedColumn the column the rows are already sorted by ascending, or -1
     */
    public ColumnSortListener(int sortedColumn)
    {
        this.sortedColumn = sortedColumn;
        this.ascending = true;
    }

    public void mouseClicked(MouseEvent e)
    {
        JTable table = ((JTableHeader) e.getSource()).getTable();
        int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
        if (column < 0)
            return;
        ascending = column != sortedColumn || !ascending;
        sortedColumn = column;
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        Comparator<Vector> comparator = Comparator.comparing(row -> (Comparable) row.get(column),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        model.getDataVector().sort(ascending ? comparator : comparator.reversed());
        model.fireTableDataChanged();
    }
}
