/*
 * Renders table cells as one shared check box, centred, ticked only for Boolean.TRUE, in the
 * table's selection or normal colours.
 */
package com.torvelio.tools.general;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box.
 */
public class GSCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

    public GSCheckBoxCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Null or any non-Boolean value shows unticked.
        setSelected(Boolean.TRUE.equals(value));
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // The same component is returned for every cell, so each call must set all of its state.
        return this;
    }
}
