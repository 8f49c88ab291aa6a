package com.torvelio.tools.spacebrowser;

import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Modal dialog that asks for a new schema name. After it hides, getNewSchemaName returns the
 * accepted name, or null if the user cancelled or closed the window.
 */
class NewSchemaNameDialog extends JDialog implements ActionListener {
   
    /** New Schema Name text field */
    private JTextField textField = new JTextField();

    /** OK button */
    private JButton okButton = new JButton("OK");

    /** Cancel button */
    private JButton cancelButton = new JButton("Cancel");

    private NewSpaceDialog newSpaceDialog;
    
    /** New schema name */
    private String newSchemaName;

    public NewSchemaNameDialog(NewSpaceDialog parent) {
	// Because the dialog is modal, setVisible(true) blocks the caller until the dialog hides.
	super(parent, "Schema Name Definition", true);
        newSpaceDialog = parent;
        
        init();
        // Fixed size fits the three-line explanation and the name field.
        setSize(365, 145);
        setResizable(false);
    }

    /** 
     * Initiate the Dialog 
     */
    private void init() {

	Box topBox = createTopBox();
	Box buttonsBox = createButtonsBox();

	// add content on the dialog
	getContentPane().add(topBox, BorderLayout.CENTER);
	getContentPane().add(buttonsBox, BorderLayout.SOUTH);
	    
	// Closing the window counts as Cancel, so no name is returned.
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent evt) {
		clearAndHide();
	    }
	    
	    // The previous text is selected, so typing replaces it.
	    public void windowOpened(WindowEvent evt) {
		textField.selectAll();
	    }
	});
    }

    /** 
     * Create Buttons Box (OK and Cancel) 
     * @return Box-layout with buttons
     */
    private Box createButtonsBox() {

	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	
	// Giving both buttons the same preferred and minimum size keeps them equal width.
	Dimension buttonSize = new Dimension(70, 22);
	okButton.setPreferredSize(buttonSize);
	okButton.setMinimumSize(buttonSize);
	cancelButton.setPreferredSize(buttonSize);
	cancelButton.setMinimumSize(buttonSize);
	    
	Box buttonsBox = new Box(BoxLayout.Y_AXIS);
	Box horizBox = new Box(BoxLayout.X_AXIS);
	horizBox.add(Box.createHorizontalGlue());
	horizBox.add(okButton);
	horizBox.add(Box.createHorizontalStrut(10));
	horizBox.add(cancelButton);
	horizBox.add(Box.createHorizontalGlue());
	
	buttonsBox.add(Box.createVerticalStrut(7));
	buttonsBox.add(horizBox);
	buttonsBox.add(Box.createVerticalStrut(7));
	
	return buttonsBox;
    }

    /** 
     * Create top part of dialog, which includes the explanation text and
     * schema name text field+label
     * @return Box-layout with explanation text and schema name field
     */
    private Box createTopBox() {

	Box topBox  = new Box(BoxLayout.Y_AXIS);
	Box labelBox = new Box(BoxLayout.X_AXIS);
	Box explanBox = new Box(BoxLayout.X_AXIS);
	
	// crate text area with explanation section
	JTextArea descTextArea =
	    new JTextArea("Schema configuration was changed.\n" +
			  "Please provide a different name.\n" +
			  "This schema will be used for the newly created space.");
	// set the text pane to be the same as standard Labels
	descTextArea.setFont(UIManager.getFont("Label.font"));
	descTextArea.setBackground(UIManager.getColor("Label.background"));
	// The read-only text area acts as a multi-line label.
	descTextArea.setEditable(false);

	explanBox.add(Box.createHorizontalStrut(10));
	explanBox.add(descTextArea);
	explanBox.add(Box.createHorizontalGlue());
	    
	// create schema name label and field
	Dimension editorSize = new Dimension(230, 22);
	textField.setPreferredSize(editorSize);
	textField.setMaximumSize(editorSize);
	// Pressing Enter runs the same checks as OK.
	textField.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		    if (e.getKeyCode() == KeyEvent.VK_ENTER)
			checkSchemaNameValidation();
		}
	    });
	    
	JLabel label = new JLabel("Enter schema name:");
	labelBox.add(Box.createHorizontalStrut(10));
	labelBox.add(label);
	labelBox.add(Box.createHorizontalStrut(10));
	labelBox.add(textField);
	labelBox.add(Box.createHorizontalGlue());
	    
	// add all sections to the top box
	topBox.add(Box.createVerticalStrut(5));
	topBox.add(explanBox);
	topBox.add(Box.createVerticalStrut(5));
	topBox.add(labelBox);
	topBox.add(Box.createVerticalStrut(5));
	return topBox;
    }

    /** Default action and all of its sub-actions */
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	    
	// actionPerformed is only attached to 'OK' and 'Cancel' buttons
	// so we know here for sure, that one of them is being activated
	if (source == okButton) {
	    checkSchemaNameValidation();
	} else if (source == cancelButton) {
	    clearAndHide();
	}		
    }

    /**
     * Checks that the New Schema Name field is not empty and that no schema
     * with this name is already defined; hides the dialog if valid.
     */
    private void checkSchemaNameValidation() {

	// The text is stored before it is checked. The dialog hides only after both checks pass, so a
	// hidden dialog that was not cancelled always holds an accepted name.
	newSchemaName= textField.getText();
	boolean isEmpty = JSpaceUtilities.isEmpty(newSchemaName, true);
		
	if (isEmpty) 
	    // if schema name is empty (after removing all spaces)
	    JOptionPane.showMessageDialog(this,
					  "Please enter valid schema name.",
					  "Schema Name",
					  JOptionPane.INFORMATION_MESSAGE);
	else {
            // Duplicate names are checked by the parent NewSpaceDialog.
            boolean isSchemaAlreadyExists = newSpaceDialog.isSchemaNameExists(newSchemaName);
            if (isSchemaAlreadyExists) {
                // if schema configuration already exists
                textField.selectAll();
                JOptionPane.showMessageDialog(this, 
		    "Schema with this name already defined.\nPlease provide another schema name.",
		    "Schema Name",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else {
            	// otherwise close the dialog
                setVisible(false);
            }
        }
    }
    
    /** Clear old values and hide away */
    public void clearAndHide() {
	// Null tells the caller that nothing was chosen. The field is emptied so a reopened dialog
	// starts blank.
	newSchemaName = null;
        textField.setText("");
	setVisible(false);
    }
    
    /** Get Schema configuration name */
    public String getNewSchemaName() {
	return this.newSchemaName;
    }
}
