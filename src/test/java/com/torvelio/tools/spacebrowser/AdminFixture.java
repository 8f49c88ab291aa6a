package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.BrowserFixture.window;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the browser's windows for the administration tests: modal dialogs are opened with
 * invokeLater and found among the showing windows.
 */
final class AdminFixture {

    private AdminFixture() {
    }

    /** Clicks the button with the text in the container, later on the EDT (it may open a modal). */
    static void click(Container container, String text) throws Exception {
        AbstractButton[] button = new AbstractButton[1];
        onEDT(() -> {
            for (AbstractButton b : find(container, AbstractButton.class))
                if (text.equals(b.getText()) && b.isShowing())
                    button[0] = b;
        });
        if (button[0] == null)
            throw new AssertionError("no button " + text);
        SwingUtilities.invokeLater(button[0]::doClick);
    }

    /** Answers the option dialog with the title by clicking the button with the text. */
    static void answer(String title, String buttonText) throws Exception {
        click(window(JDialog.class, title), buttonText);
        waitFor("closed " + title, () -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
                    return false;
            return true;
        });
    }

    static Object get(Object owner, String name) throws Exception {
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static <T extends Component> T first(Container container, Class<T> type) {
        List<T> found = find(container, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The node under the root (or under a container, for a space) with the label. */
    static DefaultMutableTreeNode node(SpaceBrowser browser, String label) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser.conTree.getModel().getRoot();
        for (java.util.Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getLevel() <= 2 && label.equals(String.valueOf(node.getUserObject())))
                return node;
        }
        return null;
    }

    static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String label) {
        for (int i = 0; i < node.getChildCount(); i++)
            if (label.equals(String.valueOf(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject())))
                return (DefaultMutableTreeNode) node.getChildAt(i);
        return null;
    }

    /** Selects the node later on the EDT, since its panel may open a modal dialog. */
    static void select(SpaceBrowser browser, DefaultMutableTreeNode node) {
        SwingUtilities.invokeLater(() -> browser.conTree.setSelectionPath(new TreePath(node.getPath())));
    }

    static void setText(Object owner, String field, String text) throws Exception {
        onEDT(() -> ((JTextComponent) field(owner, field)).setText(text));
    }

    static void check(Object owner, String field) throws Exception {
        onEDT(() -> ((AbstractButton) field(owner, field)).setSelected(true));
    }

    /** Enables the button, as typing in its dialog would. */
    static void enable(Object owner, String field) throws Exception {
        onEDT(() -> ((AbstractButton) field(owner, field)).setEnabled(true));
    }

    private static Object field(Object owner, String name) {
        try {
            return get(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the button later on the EDT, since it may open a modal dialog. */
    static void clickLater(Object owner, String field) {
        SwingUtilities.invokeLater(((AbstractButton) field(owner, field))::doClick);
    }

    /** The first row whose value in the column reads as the value; -1 if none. */
    static int row(TableModel model, int column, Object value) {
        for (int i = 0; i < model.getRowCount(); i++)
            if (String.valueOf(value).equals(String.valueOf(model.getValueAt(i, column))))
                return i;
        return -1;
    }

    /** Selects the row and double-clicks it. */
    static void doubleClick(JTable table, int row) {
        table.setRowSelectionInterval(row, row);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5,
                table.getCellRect(row, 0, true).y + 2, 2, false));
    }
}
