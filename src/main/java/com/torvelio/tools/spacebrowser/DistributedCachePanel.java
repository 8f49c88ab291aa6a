/*
 * Edits a local cache configuration as a name field and an editable table of property names and
 * values. setConfig loads both from a SpaceConfig, and getConfig reads them back into a new
 * JSpaceAttributes.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.admin.SpaceConfig;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The "Master-Local Cache" tab: the name of the local cache configuration and its properties,
 * one name and value a row.
 */
public class DistributedCachePanel extends JPanel {

    JTextField txtfConfigName = new JTextField();
    /**
     * The model leaves cells editable, so rows are changed in place and getConfig reads whatever
     * the cells hold when it is called.
     */
    DefaultTableModel propertiesModel = new DefaultTableModel(new Object[] {"Property", "Value"}, 0);

    public DistributedCachePanel() {
        super(new BorderLayout());
        JPanel north = new JPanel(new BorderLayout());
        north.add(new JLabel("Configuration Name: "), BorderLayout.WEST);
        north.add(txtfConfigName, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        JTable table = new JTable(propertiesModel);
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * The settings as entered: the configuration name and the rows with a property name.
     */
    public JSpaceAttributes getConfig() {
        JSpaceAttributes config = new JSpaceAttributes();
        config.setDCacheConfigName(txtfConfigName.getText().trim());
        Properties properties = new Properties();
        for (int i = 0; i < propertiesModel.getRowCount(); i++) {
            Object name = propertiesModel.getValueAt(i, 0);
            Object value = propertiesModel.getValueAt(i, 1);
            // A blank or null name skips the row, a null value is stored as an empty string, and a
            // repeated trimmed name keeps the later row's value: rows "a"/"1" then " a "/"2" give
            // a=2.
            if (name != null && name.toString().trim().length() > 0)
                properties.setProperty(name.toString().trim(), value == null ? "" : value.toString());
        }
        config.setDCacheProperties(properties);
        return config;
    }

    public void setConfig(SpaceConfig config) {
        txtfConfigName.setText(config.getDCacheConfigName());
        // Old rows are removed so loading replaces rather than merges.
        propertiesModel.setRowCount(0);
        // Only string-valued properties are listed, in no set order.
        for (String name : config.getDCacheProperties().stringPropertyNames())
            propertiesModel.addRow(new Object[] {name, config.getDCacheProperties().getProperty(name)});
    }
}
