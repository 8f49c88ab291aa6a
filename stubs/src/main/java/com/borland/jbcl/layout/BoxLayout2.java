// Stand-in for the JBCL layouts: a box layout made without its container.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

/**
 * A left-to-right BoxLayout, bound to its container when first used.
 */
public class BoxLayout2 implements LayoutManager2 {

    private BoxLayout layout;

    private BoxLayout layout(Container target) {
        if (layout == null)
            layout = new BoxLayout(target, BoxLayout.X_AXIS);
        return layout;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension maximumLayoutSize(Container target) {
        return layout(target).maximumLayoutSize(target);
    }

    public float getLayoutAlignmentX(Container target) {
        return layout(target).getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(Container target) {
        return layout(target).getLayoutAlignmentY(target);
    }

    public void invalidateLayout(Container target) {
        layout(target).invalidateLayout(target);
    }

    public Dimension preferredLayoutSize(Container target) {
        return layout(target).preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layout(target).minimumLayoutSize(target);
    }

    public void layoutContainer(Container target) {
        layout(target).layoutContainer(target);
    }
}
