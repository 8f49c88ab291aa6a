package com.torvelio.tools.spacebrowser.utils;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * This class implements a Box that shows the number of instances of a
 * certain component in the browser.
 */
public class InstancesInfoBox extends Box {
    /*
     * Members
     */
    private JLabel countLabel1;
    private JLabel countLabel2;

    /**
     * Calls super and configures this Box
     * @param componentName The name of the component that will be displayed.
     */
    public InstancesInfoBox(String componentName) {
        // Lays children out left to right.
        super(BoxLayout.X_AXIS);

        // Set the info
        countLabel1 = init(componentName + " instance(s)");

        // Trailing glue takes up the spare width so the count and name stay packed on the left.
        add(Box.createHorizontalGlue());

        // Configure a nice border
        setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
    }

    /**
     * Calls super and configures this Box
     * @param componentName1 The name of the first component that will be displayed.
     * @param componentName2 The name of the second component that will be displayed.
     */
    public InstancesInfoBox(String componentName1, String componentName2) {
        super(BoxLayout.X_AXIS);

        // Set the info
        countLabel1 = init(componentName1 + " instance(s)");

        // add an horizontal strut to make them look nicer
        add(Box.createHorizontalStrut(5));

        // Set the info
        countLabel2 = init(componentName2 + " instance(s)");

        add(Box.createHorizontalGlue());

        // Configure a nice border
        setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
    }

    /**
     * Adds a strut, the bold count, a strut and the name to this box, and returns the count label
     * so setCount can update it later.
     */
    private JLabel init(String labelName) {
        JLabel infoLabel  = new JLabel(labelName);
        JLabel countLabel = new JLabel();

        // the initial count is 0, shown in bold
        Font curFont = countLabel.getFont();
        countLabel.setFont(new Font(curFont.getName(),
                Font.BOLD,
                curFont.getSize()));
        countLabel.setText(String.valueOf(0));

        add(Box.createHorizontalStrut(4));
        add(countLabel);
        add(Box.createHorizontalStrut(3));
        add(infoLabel);
        return countLabel;
    }

    public void setCount(int count) {
        countLabel1.setText(String.valueOf(count));
    }

    /**
     * Use this only on boxes built with two names. The one-name constructor leaves countLabel2
     * null.
     */
    public void setCount2(int count) {
        countLabel2.setText(String.valueOf(count));
    }
}
