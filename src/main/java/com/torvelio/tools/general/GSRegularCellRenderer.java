package com.torvelio.tools.general;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell's value as plain text.
 */
public class GSRegularCellRenderer extends DefaultTableCellRenderer {
}
