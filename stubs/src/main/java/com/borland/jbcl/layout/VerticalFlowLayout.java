// Stand-in for the JBCL layouts: components stacked top down, each as wide as the container.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top down at their preferred heights, 5 pixels apart, each
 * filling the container's width.
 */
public class VerticalFlowLayout implements LayoutManager {

    private static final int GAP = 5;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    private Dimension size(Container parent, boolean minimum) {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component comp : parent.getComponents())
            if (comp.isVisible()) {
                Dimension d = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
                width = Math.max(width, d.width);
                height += d.height + GAP;
            }
        return new Dimension(width + insets.left + insets.right, height + GAP + insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int y = insets.top + GAP;
        int width = parent.getWidth() - insets.left - insets.right;
        for (Component comp : parent.getComponents())
            if (comp.isVisible()) {
                int height = comp.getPreferredSize().height;
                comp.setBounds(insets.left, y, width, height);
                y += height + GAP;
            }
    }
}
