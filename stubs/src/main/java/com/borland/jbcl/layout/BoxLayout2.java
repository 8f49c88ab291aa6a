// Stand-in for the JBCL layout library: a box layout that needs no target at construction.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

/**
 * A horizontal javax.swing.BoxLayout made for the container it is first asked to lay out.
 */
public class BoxLayout2 implements LayoutManager2 {

    private BoxLayout m_layout;

    private BoxLayout layout(Container target) {
        if (m_layout == null)
            m_layout = new BoxLayout(target, BoxLayout.X_AXIS);
        return m_layout;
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
