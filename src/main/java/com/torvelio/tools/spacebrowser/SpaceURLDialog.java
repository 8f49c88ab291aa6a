/*
 * Builds a space URL from a protocol combo, host, container and space fields, plus a query string
 * of name=value attributes. Attributes come from a fixed list model: selecting one reloads the
 * value combo from that attribute's predefined values, or from the browser's schema model for
 * "schema", and Add appends the pair to the query text field. setUrl and setSpaceUrl fill the
 * fields from an existing URL, getUrl joins them back into a string, and getSpaceUrl parses that
 * string. Apply closes the dialog only when a space name is given and the built string parses, and
 * it records that in isPressedOK for the caller to read afterwards.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.MalformedURLException;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpaceURLDialog
    extends JDialog
{
    // Data members
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Card layout for panOptions, keyed by the names of String and the primitive boolean type in
     * jbInit; only the combo card is ever placed in the visible dialog.
     */
    private CardLayout cardLayout = new CardLayout();
    private JButton butAdd = new JButton();
    private JButton butCancel = new JButton();
    private JButton butOK = new JButton();
    private JComboBox cmboxProtocol = new JComboBox();
    /**
     * Value editor for the selected attribute; its model, editability and the Add button state are
     * all reset from the list selection listener.
     */
    private JComboBox cmboxAttributeValue = new JComboBox();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JLabel labContainer = new JLabel();
    private JLabel labEqual = new JLabel();
    private JLabel labHost = new JLabel();
    private JLabel labProtocol = new JLabel();
    private JLabel labSpace = new JLabel();
    private JPanel panAttributes = new JPanel();
    private JPanel panBuilder = new JPanel();
    private JPanel panCenter = new JPanel();
    private JPanel panel1 = new JPanel();
    private JPanel panOptions = new JPanel();
    private JPanel panSouth = new JPanel();
    private JPanel panOptionsTextField = new JPanel();
    private JPanel panOptionsRadioButtons = new JPanel();
    private JScrollPane scrollPaneAttributes = new JScrollPane();
    /**
     * Holds the query part of the URL as free text, for example "fifo=true&timeout=5"; getUrl
     * appends it after '?' and setSpaceUrl refills it.
     */
    private JTextField txtfAttributesSet = new JTextField();
    private JTextField txtfContainer = new JTextField();
    private JTextField txtfHost = new JTextField();
    private JTextField txtfSpace = new JTextField();
    private JRadioButton rbutOptionsTrue = new JRadioButton();
    private JRadioButton rbutOptionsFalse = new JRadioButton();
    private ButtonGroup radioButtonGroup = new ButtonGroup();
    private JList listAttributes = new JList();


    /**
     * Source of the schema combo model used when the "schema" attribute is selected or the dialog
     * is shown.
     */
    private SpaceBrowser spaceBrowserInstance;
    /**
     * Set to true only after Apply builds a URL that parses, and reset to false by Cancel; it
     * stays false if the user closes the dialog another way before ever applying.
     */
    private boolean isPressedOK;

    public SpaceURLDialog(JFrame parent, SpaceBrowser spaceBrowser, String title, boolean modal)
    {
        // The superclass constructor must run first, so the browser reference is stored before any
        // listener can need it.
        super(parent, title, modal);
        spaceBrowserInstance = spaceBrowser;


        try
        {
            // Components are laid out before listeners are attached, because initListeners reaches
            // the combo's editor component created in the UI set-up. Any exception is printed and
            // swallowed, so the dialog is still returned, possibly half built.
            jbInit();
            initListeners();
            //Set size and center window.
            this.setSize(500, 377);
            // Centering runs after setSize so the computed position uses the final 500 by 377
            // size.
            JSpaceUIUtils.setCenterAWTWindow(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void initListeners()
        throws Exception
    {
        butAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Decides whether '&' is needed: with an empty field, picking fifo and true gives
                // "fifo=true"; with "fifo=true" already there, adding timeout and 5 gives
                // "fifo=true&timeout=5". The existing text is trimmed before joining, and nothing
                // stops the same name from being added twice.
                final boolean needsSeparator = txtfAttributesSet.getText().trim().length() > 0;

                txtfAttributesSet.setText(txtfAttributesSet.getText().trim() +
                    (needsSeparator ? "&" : "") + listAttributes.getSelectedValue() + '=' + cmboxAttributeValue.getSelectedItem());
            }
        });

        butOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // An empty space name is rejected up front, because getUrl drops the attribute
                    // query when the space is empty and the URL would be incomplete.
                    if (JSpaceUtilities.isEmpty(txtfSpace.getText(), true))
                    {
                        JOptionPane.showMessageDialog(SpaceURLDialog.this,
                            "Unable to create valid space URL. Please provide space name.",
                            "Invalid Space URL",
                            JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                    // The parsed result is discarded; the call only validates the built string,
                    // and a parse failure jumps to the error dialog and leaves the dialog open
                    // with isPressedOK unchanged.
                    getSpaceUrl();
                    isPressedOK = true;
                    SpaceURLDialog.this.dispose();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(SpaceURLDialog.this,
                        "Not allowed input arguments",
                        "Error message",
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        butCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                isPressedOK = false;
                SpaceURLDialog.this.dispose();
            }
        });

        listAttributes.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                Attribute attribute = (Attribute) listAttributes.getSelectedValue();

                // "schema" values come from the browser, not from the attribute, so the combo
                // takes the browser's model instead of a copy of the predefined array.
                if (attribute.getName().equals("schema"))
                {
                    updateSchemasCombo();
                }
                else
                    cmboxAttributeValue.setModel(new DefaultComboBoxModel(attribute.getPredefinedValues()));

                // Attributes built without a values array are editable and start with Add
                // disabled, so the user must type a value before the key listener enables Add.
                // Boolean attributes and updateMode are fixed choices with Add enabled at once.
                cmboxAttributeValue.setEditable(attribute.isEditable());
                butAdd.setEnabled(attribute.hasPredefinedValues());
            }
        });

        // Key events are caught on the editor component itself because typing into an editable
        // combo does not fire the combo's action listener for each key.
        cmboxAttributeValue.getEditor().getEditorComponent().addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent e)
            {
                updateAddButtonMode(e);
            }

            public void keyPressed(KeyEvent e)
            {
            }

            public void keyTyped(KeyEvent e)
            {
                updateAddButtonMode(e);
            }
        });

        cmboxAttributeValue.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateAddButtonMode(e);
            }
        });

    }

    /**
     * Re-reading the schema model on each showing keeps the combo in step with whatever the
     * browser holds at that moment, when the dialog is reused with "schema" still selected.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            final Attribute selAttr = (Attribute) listAttributes.getSelectedValue();

            if (selAttr != null && selAttr.getName().equals("schema"))
                updateSchemasCombo();
        }
        super.setVisible(visible);
    }

    private void updateSchemasCombo()
    {
        cmboxAttributeValue.setModel(spaceBrowserInstance.getSchemasComboBoxModel());
    }

    /**
     * Key events read the editor's current text and action events read the selected item; any
     * other event type leaves the value null and disables Add.
     */
    private void updateAddButtonMode(EventObject event)
    {
        Object value = null;
        if (event instanceof KeyEvent)
        {
            value = cmboxAttributeValue.getEditor().getItem();
        }
        else if (event instanceof ActionEvent)
        {
            value = cmboxAttributeValue.getSelectedItem();
        }

        // Add is enabled for any value whose text is non-empty, such as the Integer values of
        // updateMode chosen by an action event. No value disables it.
        if (value != null && value.toString().length() > 0)
            butAdd.setEnabled(true);
        else
            butAdd.setEnabled(false);
    }

    private void jbInit()
        throws Exception
    {
        // The list model fixes the attribute names and their value rules; single selection is
        // required because the listeners read only getSelectedValue.
        listAttributes.setModel(new SpaceURLDialog.AttributesListModel());
        listAttributes.setVisibleRowCount(7);
        listAttributes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rbutOptionsTrue.setText("true");
        rbutOptionsFalse.setText("false");
        radioButtonGroup.add(rbutOptionsFalse);
        radioButtonGroup.add(rbutOptionsTrue);
        panOptionsRadioButtons.add(rbutOptionsTrue);
        panOptionsRadioButtons.add(rbutOptionsFalse);
        panOptionsTextField.add(cmboxAttributeValue);
        panOptions.setLayout(cardLayout);
        // Cards are keyed by class names, "java.lang.String" for the combo panel and "boolean" for
        // the radio-button panel.
        panOptions.add(String.class.getName(), panOptionsTextField);
        panOptions.add(Boolean.TYPE.getName(), panOptionsRadioButtons);

        // The protocol choices are the entries of SpaceURL.AVAILABLE_PROTOCOLS in their collection
        // order.
        cmboxProtocol.setModel(new DefaultComboBoxModel(SpaceURL.AVAILABLE_PROTOCOLS.toArray()));

        // set combo box internal dimension
        final Dimension comboSize = new Dimension(60, 21);
        // Preferred and minimum sizes are both set to 60 by 21 so GridBagLayout keeps the combos
        // at that size even when space is short.
        cmboxProtocol.setPreferredSize(comboSize);
        cmboxProtocol.setMinimumSize(comboSize);
        cmboxAttributeValue.setPreferredSize(comboSize);
        cmboxAttributeValue.setMinimumSize(comboSize);

        panel1.setLayout(borderLayout1);
        butCancel.setText("Cancel");
        butOK.setText("Apply");
        panCenter.setLayout(gridBagLayout1);
        panBuilder.setBorder(
            new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), "Builder")
        );
        panBuilder.setLayout(gridBagLayout2);
        labProtocol.setText("Protocol:");
        labHost.setText("Host:");
        labContainer.setText("Container:");
        labSpace.setText("Space:");
        panAttributes.setBorder(
            new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), "Attributes Set")
        );

        panAttributes.setLayout(gridBagLayout3);
        labEqual.setText("equals");

        butAdd.setText("Add");
        butAdd.setEnabled(false);
        getContentPane().add(panel1);
        panel1.add(panSouth, BorderLayout.SOUTH);
        panSouth.add(butOK, null);
        panSouth.add(butCancel, null);
        panel1.add(panCenter, BorderLayout.CENTER);
        // Builder grid: labels in column 0 and editors in column 1 for rows 0 to 3, then the
        // attributes panel in row 4 spanning both columns and taking all spare space.
        panCenter.add(panBuilder, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.panBuilder.add(labProtocol, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(cmboxProtocol, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(labHost, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(txtfHost, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(labContainer, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(txtfContainer, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(labSpace, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(txtfSpace, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.panBuilder.add(panAttributes, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        scrollPaneAttributes.getViewport().add(listAttributes, null);
        // Attributes grid: list, "equals" label, value combo and Add sit in columns 0 to 3 of row
        // 0, and the query text field spans all four columns in row 1.
        panAttributes.add(
            scrollPaneAttributes, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panAttributes.add(labEqual, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panAttributes.add(cmboxAttributeValue, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panAttributes.add(txtfAttributesSet, new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panAttributes.add(butAdd, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * A string that fails to parse is ignored and every field keeps its previous contents.
     */
    public void setUrl(String spaceUrl)
    {
        try
        {
            setSpaceUrl(SpaceURLParser.parseURL(spaceUrl));
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    public void setSpaceUrl(SpaceURL spaceURL)
    {
        cmboxProtocol.setSelectedItem(spaceURL.getProtocol());
        txtfHost.setText(spaceURL.getHost());
        txtfContainer.setText(spaceURL.getContainerName());
        txtfSpace.setText(spaceURL.getSpaceName());

        // Everything after the first '?' of the full URL becomes the query text, so
        // ".../s?fifo=true&timeout=5" yields "fifo=true&timeout=5"; with no '?' the field is
        // cleared rather than kept.
        final int index = spaceURL.getURL().indexOf('?');
        if (index != -1) // Such character exists.
            txtfAttributesSet.setText(spaceURL.getURL().substring(index + 1));
        else
            txtfAttributesSet.setText("");
    }

    public String getUrl()
    {
        String protocol = cmboxProtocol.getSelectedItem().toString();
        final StringBuffer builder = new StringBuffer();

        builder.append(protocol);
        builder.append(protocol.indexOf(':') != -1 ? "//" : "://");
        builder.append(txtfHost.getText().trim()).append('/');
        builder.append(txtfContainer.getText().trim()).append('/');
        builder.append(txtfSpace.getText().trim());

        if (txtfSpace.getText().trim().length() > 0
            && txtfAttributesSet.getText().trim().length() > 0)
            builder.append('?').append(txtfAttributesSet.getText().trim());

        return builder.toString();
    }

    /**
     * Throws MalformedURLException when the joined string cannot be parsed, which is how the Apply
     * handler detects bad input.
     */
    public SpaceURL getSpaceUrl()
        throws MalformedURLException
    {
        return SpaceURLParser.parseURL(getUrl());
    }

    /**
     * Meant to be read after the dialog closes; Apply and Cancel both dispose the dialog after
     * setting the flag.
     */
    public boolean isPressedOK()
    {
        return this.isPressedOK;
    }


    // ///////////////////////////////////////////////////////////////////////
    //
    //                      INNER CLASSES
    //
    // //////////////////////////////////////////////////////////////////////

    final static String[] BOOLEAN_VALUES = {"true", "false"};

    /**
     * Pairs an attribute name with its value choices and whether the combo may be typed into. The
     * name-only constructor gives no choices and an editable combo, while the array and boolean
     * constructors give fixed, non-editable choices.
     */
    class Attribute
    {

        String name;
        Object[] predefinedValues;
        boolean isEditable;

        public Attribute(String name)
        {
            this(name, null, true);
        }

        public Attribute(String name, Object[] predefinedValues)
        {
            this(name, predefinedValues, false);
        }

        public Attribute(String name, boolean isBoolean)
        {
            // A false flag yields no predefined values and, unlike the name-only constructor, a
            // non-editable combo.
            this(name, isBoolean ? BOOLEAN_VALUES : null);
        }

        public Attribute(String name, Object[] predefinedValues, boolean isEditable)
        {
            this.name = name;
            this.predefinedValues = predefinedValues;
            this.isEditable = isEditable;
        }


        public String getName()
        {
            return name;
        }


        public boolean isEditable()
        {
            return isEditable;
        }

        public boolean hasPredefinedValues()
        {
            // An array holding only an empty string still counts, so "schema" enables Add as soon
            // as it is selected.
            return predefinedValues != null && predefinedValues.length > 0;
        }


        public Object[] getPredefinedValues()
        {
            // An empty array stands in for null so DefaultComboBoxModel can always be built from
            // the result.
            return predefinedValues != null ? predefinedValues : new Object[0];
        }

        /**
         * The list renders each entry by this name, and Add writes the same name before '='.
         */
        public String toString()
        {
            return name;
        }
    }


    /**
     * The order of the addElement calls is the display order in the attribute list.
     */
    class AttributesListModel
        extends DefaultListModel
    {

        public AttributesListModel()
        {
            super();

            addElement(new Attribute("groups"));
            addElement(new Attribute("locators"));
            addElement(new Attribute("clustername"));
            addElement(new Attribute("clustergroup"));
            addElement(new Attribute("timeout"));
            addElement(new Attribute("fifo", true));
            addElement(new Attribute("destroy", true));
            addElement(new Attribute("create", true));
            addElement(new Attribute("useLocalCache", true));
            // updateMode offers the Integer values 1 and 2, which Add writes as "updateMode=1" or
            // "updateMode=2" through string concatenation.
            addElement(new Attribute("updateMode",
                new Object[]{Integer.valueOf(1), Integer.valueOf(2)}));
            addElement(new Attribute("versioned", true));
            addElement(new Attribute("securityManager", true));
            addElement(new Attribute("NOWriteLease", true));
            addElement(new Attribute("mirror", true));
            // "schema" is editable with one empty placeholder value; its real choices replace this
            // model from the browser when it is selected.
            addElement(new Attribute("schema", new Object[]{""}, true));
            // cluster_schema choices are loaded once, when the list model is built, and stay fixed
            // for the dialog's life.
            addElement(new Attribute("cluster_schema", ResourceLoader.getClusterSchemas()));
            addElement(new Attribute("total_members"));
            addElement(new Attribute("backup_id"));
            addElement(new Attribute("id"));
            addElement(new Attribute("properties"));
        }

    }

}
