/*
 * A modal dialog that lets the user type a host name, a container name and a space name, then
 * writes them back into the owning NewMember dialog. The three text fields share one key-release
 * check that enables Set only when all of them hold non-blank text. setParams fills the fields and
 * places the dialog, and is meant to be called before the dialog is shown. Set runs setURL, which
 * builds two strings from the fields, selects them in the owner's memCombo and urlCombo, and
 * closes the dialog; Cancel and the window close button only dispose it.
 */
package com.torvelio.tools.cluster;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/** a dialog for defining the cluster url as a freestyle string  */
public class AdvUrlSet extends JDialog{
    JPanel mainPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel textFieldPanel = new JPanel();
    JLabel spaceNameLabel = new JLabel();
    JLabel containerLabel = new JLabel();
    JLabel hostNameLabel = new JLabel();
    JButton cancelButton = new JButton();
    JButton setButton = new JButton();
    JTextField spaceTF = new JTextField();
    JTextField hostNameTF = new JTextField();
    JTextField containerTF = new JTextField();
    /**
     * The owner passed to the constructor; it is both the modal parent and the target that setURL
     * writes into.
     */
    NewMember m_newMember;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
    
    /**
     * Re-evaluated on every key release in any of the three fields; whitespace-only text counts as
     * empty because of trim(). Text changes that arrive without a key release, such as those made
     * by setParams, do not re-run this check.
     */
    class KeyListener extends KeyAdapter
	{
	    public void keyReleased (KeyEvent e)
		{
		    if(hostNameTF.getText().trim().length() > 0 &&
			    containerTF.getText().trim().length() > 0 &&
			    spaceTF.getText().trim().length() > 0)
			setButton.setEnabled(true);
		    else
			setButton.setEnabled(false);
		}
	}

    /**
     * Builds the components, then packs the dialog; any exception from jbInit is logged at SEVERE
     * and the dialog is still returned, possibly half built.
     */
    public AdvUrlSet(NewMember owner)
	{
	    super(owner, true);
	    m_newMember = owner;
	    try
		{
		    jbInit();
		    pack();

		    // Runs after pack(), so the fixed 340x150 size replaces the packed preferred size.
		    this.setSize(new Dimension(340,150));
		}
	    catch(Exception ex)
		{
		    if (_logger.isLoggable(Level.SEVERE))
			_logger.log(Level.SEVERE,ex.toString(),ex);
		}
	}

    void jbInit() throws Exception
	{
	    mainPanel.setLayout(new BorderLayout());
	    this.setTitle("URL Setting...");
	    spaceNameLabel.setText("Space Name: ");
	    containerLabel.setText("Container Name: ");
	    hostNameLabel.setText("Host Name: ");
	    cancelButton.setText("Cancel");
	    setButton.setText("Set");
	    textFieldPanel.setLayout(gridBagLayout1);
	    cancelButton.setRequestFocusEnabled(false);
	    setButton.setRequestFocusEnabled(false);

	    this.setModal(true);
	    textFieldPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
	    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
	    mainPanel.add(textFieldPanel, BorderLayout.NORTH);
	    textFieldPanel.add(hostNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 3));
	    textFieldPanel.add(containerLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 3));
	    textFieldPanel.add(spaceNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 3));
	    textFieldPanel.add(hostNameTF, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
		    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    textFieldPanel.add(containerTF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
		    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    textFieldPanel.add(spaceTF, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
		    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	    buttonPanel.add(setButton, null);
	    buttonPanel.add(cancelButton, null);

	    // Each label gets a top gap of 5 and the field's own left, bottom and right insets, so the
	    // label text sits level with the text inside the fields.
	    Insets insetInfo = containerTF.getInsets();
	    Border border = BorderFactory.createEmptyBorder(5,insetInfo.left,insetInfo.bottom,insetInfo.right);
	    containerLabel.setBorder(border);
	    hostNameLabel.setBorder(border);
	    spaceNameLabel.setBorder(border);

	    hostNameTF.addKeyListener(new KeyListener());
	    containerTF.addKeyListener(new KeyListener());
	    spaceTF.addKeyListener(new KeyListener());
	    cancelButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
			{
			    dispose();
			}
		});

	    setButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
			{
			    setURL();
			}
		});

	    addWindowListener(new WindowAdapter()
		{
		    public void windowClosing(WindowEvent we)
			{
			    dispose();
			}
		});
	}

    /**
     * Set is disabled here whatever the incoming values are, so even three filled fields need one
     * key release before Set becomes usable.
     */
    public void setParams(String host, String container, String space)
	{
	    setButton.setEnabled(false);
	    hostNameTF.setText(host);
	    containerTF.setText(container);
	    spaceTF.setText(space);
	    JSpaceUIUtils.setLocationRelativeTo(this, m_newMember);
	}

    /**
     * Example: host "h1", container "c1" and space "s1" select "c1:s1" in memCombo and "h1/c1/s1"
     * in urlCombo. The raw field text is used, so surrounding blanks are kept.
     */
    private void setURL()
	{
	    m_newMember.memCombo.setSelectedItem(containerTF.getText() + ":" + spaceTF.getText());
	    m_newMember.urlCombo.setSelectedItem(hostNameTF.getText() + "/" + containerTF.getText() + "/" + spaceTF.getText());
	    dispose();
	}
}
