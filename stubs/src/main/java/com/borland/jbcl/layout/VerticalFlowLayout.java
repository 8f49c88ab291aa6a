// Stand-in for the JBCL layout library: a layout that stacks components top to bottom.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out in one column, each at its preferred height and as wide as the
 * container, with a gap of 5 pixels around them.
 */
public class VerticalFlowLayout implements LayoutManager {

    private static final int GAP = 5;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = GAP;
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible())
                continue;
            Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            width = Math.max(width, d.width);
            height += d.height + GAP;
        }
        return new Dimension(width + 2 * GAP + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right - 2 * GAP;
        int y = insets.top + GAP;
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible())
                continue;
            int height = comp.getPreferredSize().height;
            comp.setBounds(insets.left + GAP, y, width, height);
            y += height + GAP;
        }
    }
}
