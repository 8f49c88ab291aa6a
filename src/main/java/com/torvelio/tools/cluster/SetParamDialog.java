/*
 * Asks for one parameter's name and value in a modal dialog and passes them to an ISetParam
 * target. The name combo offers the names added with setParamName and also accepts typed text. OK
 * trims both entries, hands them to the target and disposes the dialog, while Cancel disposes it
 * without calling the target.
 */
package com.torvelio.tools.cluster;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a parameter's name (offered names, or typed) and value; OK hands them
 * to the target.
 */
public class SetParamDialog extends JDialog {

    /** The names offered in the name combo. */
    public DefaultComboBoxModel comboModel = new DefaultComboBoxModel();

    JComboBox nameCombo = new JComboBox(comboModel);
    JTextField valueField = new JTextField();
    private final ISetParam target;

    public SetParamDialog(NewMember newMember) {
        // NewMember serves both as the target and as the owner dialog.
        this(newMember, newMember);
    }

    public SetParamDialog(ISetParam target, JDialog owner) {
        super(owner, "Set Parameter", true);
        this.target = target;
        nameCombo.setEditable(true);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel(ResourcesInfo.PARAM_NAME));
        fields.add(nameCombo);
        fields.add(new JLabel(ResourcesInfo.PARAM_VALUE));
        fields.add(valueField);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setParam();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Adds a name to those offered.
     */
    public void setParamName(String name) {
        comboModel.addElement(name);
    }

    /**
     * Hands the entered name and value to the target and closes; a blank name is refused.
     */
    void setParam() {
        // Reads the editor's text, so a name that is typed but not yet committed to the combo
        // still counts.
        Object name = nameCombo.getEditor().getItem();
        // A blank name keeps the dialog open and calls nothing, while a blank value is passed on
        // as an empty string.
        if (name == null || name.toString().trim().length() == 0)
            return;
        target.setParams(name.toString().trim(), valueField.getText().trim());
        dispose();
    }

    public void showDialog() {
        // Only the value is cleared between uses; the name keeps its last entry.
        valueField.setText("");
        JSpaceUIUtils.setLocationRelativeTo(this, getOwner());
        // The dialog is modal, so this call returns only after the dialog is closed.
        setVisible(true);
    }
}
