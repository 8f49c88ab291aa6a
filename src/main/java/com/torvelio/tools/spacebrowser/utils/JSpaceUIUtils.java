package com.torvelio.tools.spacebrowser.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Static helpers shared by the browser's windows and panels.
 */
public class JSpaceUIUtils {

    private JSpaceUIUtils() {
    }

    /**
     * Centres the window on its parent; a null or hidden parent centres it on the screen.
     */
    public static void setLocationRelativeTo(Window window, Component parent) {
        window.setLocationRelativeTo(parent);
    }

    /**
     * Centres the window on the screen.
     */
    public static void setCenterAWTWindow(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * Enables or disables every component inside the container, nested ones included.
     */
    public static void setAWTComponentsStatus(Container cont, boolean status) {
        if (cont == null)
            return;
        for (int i = 0; i < cont.getComponentCount(); i++) {
            Component comp = cont.getComponent(i);
            if (comp instanceof Container)
                setAWTComponentsStatus((Container) comp, status);
            comp.setEnabled(status);
            if (comp instanceof JComboBox) {
                comp.invalidate();
                comp.repaint();
            }
        }
    }

    /**
     * Clears the text of every text component inside the container and unchecks its buttons,
     * nested ones included.
     */
    public static void cleanAWTContainer(Container cont) {
        for (int i = 0; i < cont.getComponentCount(); i++) {
            Component comp = cont.getComponent(i);
            if (comp instanceof JTextComponent)
                ((JTextComponent) comp).setText("");
            else if (comp instanceof AbstractButton)
                ((AbstractButton) comp).setSelected(false);
            if (comp instanceof Container)
                cleanAWTContainer((Container) comp);
        }
    }

    private static final String CLUSTER_GUI_ID_SEPARATOR = "#";

    /**
     * The id of a member's node in the cluster views: cluster, group and member names joined.
     */
    public static String createClusterGuiId(String clusterName, String groupName, String memberName) {
        return clusterName + CLUSTER_GUI_ID_SEPARATOR + groupName + CLUSTER_GUI_ID_SEPARATOR + memberName;
    }

    /**
     * The id of the member whose tree path ends cluster, group, member.
     */
    public static String createClusterGuiId(TreePath memberPath) {
        Object[] path = memberPath.getPath();
        int n = path.length;
        return createClusterGuiId(path[n - 3].toString(), path[n - 2].toString(), path[n - 1].toString());
    }

    /**
     * The cluster, group and member names of an id made by createClusterGuiId.
     */
    public static String[] resolveClusterGuiId(String clusterGuiId) {
        return clusterGuiId.split(CLUSTER_GUI_ID_SEPARATOR, 3);
    }

    public static Icon getDockTitleIcon() {
        return new ImageIcon(JSpaceUIUtils.class.getResource("/image/browser/dockTitle.gif"));
    }
}
