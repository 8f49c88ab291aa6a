/*
 * Keeps a tooltip for each table column and, as the mouse moves over a header, sets the header's
 * tooltip to that of the column beneath it.
 */
package com.torvelio.tools.cluster.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Added to a table header: shows the tooltip of the column under the mouse.
 */
public class ColumnHeaderToolTips extends MouseMotionAdapter {

    private final Map<TableColumn, String> m_tips = new HashMap<TableColumn, String>();

    public void setToolTip(TableColumn column, String tip) {
        m_tips.put(column, tip);
    }

    public void mouseMoved(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        int index = header.columnAtPoint(e.getPoint());
        // Outside every column the index is -1 and the tooltip is cleared; a column with no stored
        // tip also clears it.
        header.setToolTipText(index < 0 ? null : m_tips.get(header.getColumnModel().getColumn(index)));
    }
}
