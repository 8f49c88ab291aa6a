/*
 * Lets the user move items between an available list and a selected list with two buttons.
 * setListModels loads both lists and keeps out of the available list anything already selected and
 * the excluded item. The > button moves the marked rows from available to selected, and the <
 * button moves them back only when the optional ISelectionFilter agrees. The chosen items are read
 * back with saveSettings, getSelectedItems or hasSelectedItems.
 */
package com.torvelio.tools.cluster;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Two lists, available and selected items, with buttons moving items between them. One item
 * (the owner's own name) is never offered.
 */
public class TwoSelectionListPanel extends JPanel {

    /**
     * Asked before an item leaves the selected list; false keeps it.
     */
    public interface ISelectionFilter {
        boolean process();
    }

    public DefaultListModel availableItemsModel = new DefaultListModel();
    public DefaultListModel selectedItemsModel = new DefaultListModel();
    JList availableList = new JList(availableItemsModel);
    JList selectedList = new JList(selectedItemsModel);
    JButton addButton = new JButton(">");
    JButton removeButton = new JButton("<");
    /**
     * Consulted only by the remove button; null lets every removal through.
     */
    private ISelectionFilter selectionFilter;
    /**
     * Used by setListModels when its own excludedItem argument is null.
     */
    private String excludedItem;

    /**
     * @param multipleSelection whether several items move at once
     * @param excludedItem the item never offered, or null
     */
    public TwoSelectionListPanel(boolean multipleSelection, String excludedItem) {
        this.excludedItem = excludedItem;
        // Both lists share one mode, so either one row or several rows move per click.
        int mode = multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                     : ListSelectionModel.SINGLE_SELECTION;
        availableList.setSelectionMode(mode);
        selectedList.setSelectionMode(mode);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(availableList, selectedItemsModel);
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectionFilter == null || selectionFilter.process())
                    move(selectedList, availableItemsModel);
            }
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1, 2, 2));
        buttons.add(addButton);
        buttons.add(removeButton);
        JPanel center = new JPanel(new BorderLayout());
        center.add(buttons, BorderLayout.NORTH);
        setLayout(new GridLayout(1, 3, 4, 4));
        add(new JScrollPane(availableList));
        add(center);
        add(new JScrollPane(selectedList));
    }

    private void move(JList from, DefaultListModel to) {
        // Iterates a snapshot of the selection. removeElement drops the first equal item and each
        // item is appended at the end of the target, so moved items lose their place.
        for (Object item : from.getSelectedValuesList()) {
            ((DefaultListModel) from.getModel()).removeElement(item);
            to.addElement(item);
        }
    }

    public void setSelectionFilter(ISelectionFilter selectionFilter) {
        this.selectionFilter = selectionFilter;
    }

    /**
     * A null Vector counts as an empty list.
     */
    public void setListModels(Vector available, Vector selected, String excludedItem) {
        setListModels(available == null ? null : available.toArray(), selected == null ? null : selected.toArray(),
                      excludedItem);
    }

    /**
     * Shows the selected items, and the available ones that are neither selected nor excluded
     * (excludedItem, or when null the one given on construction).
     */
    public void setListModels(Object[] available, Object[] selected, String excludedItem) {
        if (excludedItem == null)
            excludedItem = this.excludedItem;
        // Clears both lists first, so each call replaces the lists instead of adding to them.
        reset();
        if (selected != null)
            for (Object item : selected)
                selectedItemsModel.addElement(item);
        // Only the available side is filtered. The excluded item still shows if it is among the
        // selected items, and an item repeated in the available input is added once for each
        // repeat.
        if (available != null)
            for (Object item : available)
                if (!selectedItemsModel.contains(item) && !item.equals(excludedItem))
                    availableItemsModel.addElement(item);
    }

    public void reset() {
        availableItemsModel.clear();
        selectedItemsModel.clear();
    }

    /**
     * The selected items, as a Vector.
     */
    public Object saveSettings() {
        // A new Vector, so later moves do not change what was returned.
        return new Vector(java.util.Arrays.asList(selectedItemsModel.toArray()));
    }

    public boolean hasSelectedItems() {
        return selectedItemsModel.size() > 0;
    }

    public String[] getSelectedItems() {
        String[] items = new String[selectedItemsModel.size()];
        // Each item's toString, in list order.
        for (int i = 0; i < items.length; i++)
            items[i] = selectedItemsModel.get(i).toString();
        return items;
    }
}
