package com.torvelio.tools.cluster.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Sorts a table by the column whose header is clicked, ascending then descending. Only the view
 * is sorted: the model keeps its row order, which callers read by index.
 */
public class ColumnSortListener extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
        JTable table = ((JTableHeader) e.getSource()).getTable();
        int column = table.columnAtPoint(e.getPoint());
        if (column == -1)
            return;
        if (!(table.getRowSorter() instanceof TableRowSorter))
            table.setRowSorter(new TableRowSorter<TableModel>(table.getModel()));
        table.getRowSorter().toggleSortOrder(table.convertColumnIndexToModel(column));
    }
}
