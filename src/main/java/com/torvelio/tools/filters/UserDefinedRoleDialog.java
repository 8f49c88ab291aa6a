/*
 * Builds and edits a user defined role in a dialog owned by a RolesManagerDialog. The dialog holds
 * a role name, Read and Write checkboxes that become the inherited roles "R" and "W", and a table
 * of class names, each with its own name/value attribute table. Each class-name row has a
 * RoleAccessWrapper at the same index in attributesDataList. Selecting a row loads its attribute
 * rows into the lower table, and editing a class name cell stores the current attribute rows under
 * that name. Callers open the dialog with showDialogToAddNewRole or showDialogToEditRole, and OK
 * runs validateRoleDetails, then createUserDefinedRole, and hands the result to the parent dialog.
 */
package com.torvelio.tools.filters;

import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.components.ItemsControlPanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Provides handling of user defined role.
 * 
 */
public class UserDefinedRoleDialog extends JDialog {
	/**
	 * Supplies the existing role names checked in validateRoleDetails, receives the finished role
	 * when OK is pressed, and anchors the dialog's position in show.
	 */
	private RolesManagerDialog parentDialog;

	/**
	 * Holds the class-name table above and the attribute table for the selected class below; its
	 * two listeners keep attributesDataList in step with the class-name rows.
	 */
	class GrantAccessPanel extends JPanel {
		ItemsControlPanel entriesPanel = new ItemsControlPanel(new Object[] { "Class Name" });
		ItemsControlPanel attributesPanel;

		public GrantAccessPanel(JDialog parentDialog) {
			attributesPanel = new ItemsControlPanel(new Object[] { "Name", "Value" },
					"Entry Attributes", parentDialog);

			// New attribute rows start with an empty name and an empty value.
			attributesPanel.setDefaultColumnValues(new Object[] { "", "" });
			entriesPanel.setEditButtonVisible(false);
			attributesPanel.setEditButtonVisible(false);

			entriesPanel.getJTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							// Intermediate events while a selection is still changing are ignored,
							// so the attribute table is reloaded once per settled selection.
							if (e.getValueIsAdjusting())
								return;

							ListSelectionModel lsm = (ListSelectionModel) e.getSource();
							if (!lsm.isSelectionEmpty()) {
								// With several rows selected, only the first one drives the
								// attribute table.
								int row = lsm.getMinSelectionIndex();

								Vector attrTableDataVector = null;

								// Case when we select row that not fill in yet (when
								// user push button AddEntry)
								if (row < attributesDataList.size())
									// any previous Attribute Name, Value data is
									// stored in attributesDataList list.
									attrTableDataVector = attributesDataList.get(row).getDataVector();
								else
									attrTableDataVector = new Vector();

								// Replaces the lower table's rows with the selected class's stored
								// attribute rows, or with no rows when that class row has no
								// wrapper yet.
								attributesPanel.getDataModel().setDataVector(attrTableDataVector,
										attributesPanel.columnIdentifiers);

								// Adding attribute rows becomes possible once a class row is
								// selected.
								attributesPanel.getButton(ItemsControlPanel.ADD_BUTTON_TEXT).setEnabled(true);
							}
						}
					});

			entriesPanel.getDataModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					// A value of -1 skips both the update and the delete handling below.
					int selRow = e.getFirstRow();

					if (e.getType() == TableModelEvent.UPDATE) {
						// no entries left: reset the attribute data
						if (((DefaultTableModel) e.getSource()).getRowCount() <= 0) {
							attributesDataList = new ArrayList();
							attributesPanel.setEnabled(false);
							attributesPanel.clean();
						}

						if (selRow != -1) {
							// the object to put on the List
							String updatedEntry = ((DefaultTableModel) e.getSource()).getValueAt(
									selRow, e.getColumn()).toString().trim();

							// skip empty class names of rows that have no wrapper yet. A cleared
							// cell blanks its row's wrapper below, and createUserDefinedRole leaves
							// blank ones out.
							if (JSpaceUtilities.isEmpty(updatedEntry) && selRow >= attributesDataList.size())
								return;

							// Stores the edited class name together with whatever rows the
							// attribute table holds at this moment.
							RoleAccessWrapper roleAccessWrapper = new RoleAccessWrapper(
									updatedEntry, attributesPanel.getDataModel().getDataVector());

							// attributesDataList must stay index-aligned with the entry table
							// rows. Rows above selRow that have no wrapper yet get blank ones, so
							// add(selRow, ...) never lands beyond the list size.
							while (attributesDataList.size() < selRow)
								attributesDataList.add(new RoleAccessWrapper("", new Vector()));
							// Example: with two wrappers and selRow 4, the loop pads indexes 2 and
							// 3 with blank wrappers and add places the new one at 4; with selRow 1
							// the existing wrapper is replaced instead.
							if (selRow < attributesDataList.size())
								attributesDataList.set(selRow, roleAccessWrapper);
							else
								attributesDataList.add(selRow, roleAccessWrapper);
						}
					}

					if (e.getType() == TableModelEvent.DELETE) {
						if (selRow > -1) {
							// Removing by the same index keeps the list aligned with the remaining
							// table rows. A row that was never named has no wrapper to remove.
							if (selRow < attributesDataList.size())
								attributesDataList.remove(selRow);
							// After a row is deleted, the attribute table is emptied and disabled,
							// whatever row was selected before.
							attributesPanel.setEnabled(false);
							attributesPanel.clean();
						}
					}

					if (e.getType() == TableModelEvent.INSERT) {
					}
				}
			});

			// The class table fills the centre and the attribute table sits below it.
			setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Grant Access"));
			setLayout(new BorderLayout());
			add(entriesPanel, BorderLayout.CENTER);
			add(attributesPanel, BorderLayout.SOUTH);
		}

		/**
		 * @return true only if there is at least one non-empty class name table
		 *         cell
		 */
		public boolean hasAtLeastOneClassName() {
			// Reads column 0 of each row; a null, non-String or whitespace-only cell does not
			// count, and an empty table returns false.
			for (Iterator iter = entriesPanel.getDataModel().getDataVector().iterator(); iter
					.hasNext();) {
				Object value = ((Vector) iter.next()).get(0);
				if (value instanceof String && ((String) value).trim().length() > 0)
					return true;
			}
			return false;
		}
	}

	private JLabel labRoleName = new JLabel("Role name:");
	private JTextField txtfRoleName = new JTextField();
	/**
	 * Its selected state becomes the inherited role "W", and the Read box becomes "R".
	 */
	private JCheckBox chboxWriteRole = new JCheckBox("Write");
	private JCheckBox chboxReadRole = new JCheckBox("Read");

	private JButton butOK = new JButton("OK");
	private JButton butCancel = new JButton("Cancel");

	private GrantAccessPanel grantPanel;
	/**
	 * The role being edited, or null when adding; createUserDefinedRole updates this object in
	 * place, and validateRoleDetails lets it keep its own name.
	 */
	private UserDefinedRole editedRole;

	// keep here entries className, its attributes and data, in case user
	// change class names Or class attributes.
	private List<RoleAccessWrapper> attributesDataList;

	public UserDefinedRoleDialog(RolesManagerDialog parent, boolean modal) {
		super(parent, modal);
		parentDialog = parent;
		// The grant panel must exist before init places it in the content pane; pack then sizes
		// the dialog to the composed layout.
		grantPanel = new GrantAccessPanel(parentDialog);
		init();
		pack();
	}

	/**
	 * shows dialog to add new role.
	 */
	public void showDialogToAddNewRole() {
		// Every field and the wrapper list are reset so nothing from an earlier add or edit
		// carries over; a null editedRole puts create and validate into add mode.
		this.setTitle("Add Role");
		txtfRoleName.setText("");
		txtfRoleName.setEditable(true);
		chboxReadRole.setSelected(false);
		chboxWriteRole.setSelected(false);

		grantPanel.entriesPanel.clean();
		grantPanel.attributesPanel.clean();

		attributesDataList = new ArrayList();
		editedRole = null;
		show();
	}

	/**
	 * shows dialog to edit existing role.
	 */
	public void showDialogToEditRole(UserDefinedRole roleObj) {
		this.editedRole = roleObj;
		this.setTitle("Edit Role");
		txtfRoleName.setText(roleObj.name);
		// The name field is read-only while editing, so an edited role keeps its name.
		txtfRoleName.setEditable(false);
		// Only "R" and "W" are reflected in the checkboxes; any other inherited roles are dropped
		// when createUserDefinedRole rebuilds the list.
		chboxReadRole.setSelected(roleObj.inheritRoles.contains("R"));
		chboxWriteRole.setSelected(roleObj.inheritRoles.contains("W"));

		grantPanel.entriesPanel.clean();
		grantPanel.attributesPanel.clean();
		attributesDataList = new ArrayList();

		// One class row per restricted-entry key, in the map's iteration order; each wrapper is
		// appended right after its row, so wrapper i matches row i.
		for (Iterator it = roleObj.restrictedEntries.keySet().iterator(); it.hasNext();) {
			Object entryType = it.next();
			grantPanel.entriesPanel.addRow(new Object[] { entryType });

			// write & collect the attribute name and value
			Vector attrData = new Vector();
			List attributes = (List) roleObj.restrictedEntries.get(entryType);
			// Each attribute becomes a two-element row vector [name, value], the layout that both
			// the attribute table and createUserDefinedRole use.
			for (int i = 0; i < attributes.size(); i++) {
				GenericPrincipal.Attribute attr = (GenericPrincipal.Attribute) attributes.get(i);
				Vector data = new Vector();
				data.add(0, attr.name);
				data.add(1, attr.value);
				attrData.add(data);
			}

			attributesDataList.add(new RoleAccessWrapper((String) entryType, attrData));
		}

		// select row on entries panel, after all entries will be collected
		// already.
		if (roleObj.restrictedEntries.size() > 0)
			grantPanel.entriesPanel.setSelectedRow(0);

		show();
	}

	/**
	 * creates role object from the panel fields.
	 */
	protected UserDefinedRole createUserDefinedRole() {
		// Read is added before Write, so a role with both boxes selected gets [R, W].
		List inheritRoles = new Vector();
		Map restrictedEntries = new HashMap();

		if (chboxReadRole.isSelected()) {
			inheritRoles.add(String.valueOf('R'));
		}

		if (chboxWriteRole.isSelected()) {
			inheritRoles.add(String.valueOf('W'));
		}

		// The map is built from the wrappers, not read back from the tables; a class name repeated
		// in several rows keeps only the attributes of the later row, because put overwrites.
		Iterator<RoleAccessWrapper> itEntries = attributesDataList.iterator();
		while (itEntries.hasNext()) {
			RoleAccessWrapper roleAccessWrapper = itEntries.next();

			Vector data = roleAccessWrapper.getDataVector();
			String className = roleAccessWrapper.getClassName();
			// a row whose class name is blank restricts nothing
			if (JSpaceUtilities.isEmpty(className))
				continue;
			List resultAttributes = new Vector();

			for (int i = 0; i < data.size(); i++) {
				Vector rowData = (Vector) data.get(i);

				// Column 0 must hold a String name; the value in column 1 is passed as it is.
				resultAttributes.add(new GenericPrincipal.Attribute((String) rowData.get(0),
						rowData.get(1)));
			}
			// Populate restrictedEntries with the class name and its attributes
			restrictedEntries.put(className, resultAttributes);
		}

		// previousName records the name the role held before this save, and the same object is
		// returned to the caller.
		if (editedRole != null) {
			// updates the edited role
			editedRole.previousName = editedRole.name;
			editedRole.name = txtfRoleName.getText().trim();
			editedRole.inheritRoles = inheritRoles;
			editedRole.restrictedEntries = restrictedEntries;

			return editedRole;
		}

		return new UserDefinedRole(txtfRoleName.getText().trim(), inheritRoles, restrictedEntries);
	}

	/** Performs validation of panel data. */
	protected boolean validateRoleDetails() {
		// Ends any open cell edit in either table before the checks below read their data.
		grantPanel.entriesPanel.stopCellEditing();
		grantPanel.attributesPanel.stopCellEditing();

		String roleName = txtfRoleName.getText().trim();
		// Single letters W, R and A are refused in any case and after trimming, e.g. " r ".
		if (roleName.equalsIgnoreCase(String.valueOf('W'))
				|| roleName.equalsIgnoreCase(String.valueOf('R'))
				|| roleName.equalsIgnoreCase(String.valueOf('A'))) {
			JOptionPane.showMessageDialog(this,
					"Role name should be different from letter W, R or A");
			return false;
		}

		boolean nameOK = false;
		// adding new role?
		if (editedRole != null) // editing old one
		{
			// Keeping the edited role's own name, compared ignoring case, skips the duplicate
			// check; otherwise the role would collide with its own entry in the parent's name
			// list.
			if (editedRole.name.equalsIgnoreCase(roleName))
				nameOK = true;
		}

		if (!nameOK && parentDialog.getRoleNamesList().contains(roleName)) {
			JOptionPane.showMessageDialog(this, "This is role name already exists");
			return false;
		}

		// At least one of the two inherited roles is required; a blank role name is not checked
		// here.
		if (!chboxReadRole.isSelected() && !chboxWriteRole.isSelected()) {
			JOptionPane
					.showMessageDialog(this, "Please, select at least one of inherited role");
			return false;
		}

		if (!grantPanel.hasAtLeastOneClassName()) {
			JOptionPane
					.showMessageDialog(this, "Please, define at least one class name");
			return false;
		}

		return true;
	}

	/**
	 * initialize listeners and compose dialog.
	 */
	private void init() {
		butCancel.setMnemonic(KeyEvent.VK_C);
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel closes without notifying the parent; an edited role stays unchanged
				// because createUserDefinedRole is never called.
				dispose();
			}
		});

		butOK.setMnemonic(KeyEvent.VK_O);
		butOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Validation runs before createUserDefinedRole, so a rejected form never changes
				// an edited role.
				if (!validateRoleDetails())
					return;

				parentDialog.fromRoleDialog_pressedOK(createUserDefinedRole());
				dispose();
			}
		});

		txtfRoleName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// OK stays disabled while the trimmed role name is empty.
				butOK.setEnabled(txtfRoleName.getText().trim().length() > 0);
			}
		});

		// compose all together
		JPanel panRoleName = new JPanel(new GridBagLayout());
		panRoleName.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Role Name"));
		panRoleName.add(txtfRoleName, new GridBagConstraints(1, 0, 1, 1, 1,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));

		JPanel panInheritRoles = new JPanel(new GridBagLayout());
		panInheritRoles.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),
				"Restrict System Roles"));
		panInheritRoles.add(chboxWriteRole, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2),
				0, 0));
		// Read carries the horizontal weight, so spare width goes to it and Write keeps its
		// preferred size.
		panInheritRoles.add(chboxReadRole, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2),
				0, 0));

		JPanel panNorth = new JPanel(new GridBagLayout());
		panNorth.add(panRoleName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panNorth.add(panInheritRoles, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel panSouth = new JPanel();
		panSouth.add(butOK);
		panSouth.add(butCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panNorth, BorderLayout.NORTH);
		getContentPane().add(grantPanel, BorderLayout.CENTER);
		getContentPane().add(panSouth, BorderLayout.SOUTH);
	}

	/** Enables OK by the role name and positions the dialog before showing it. */
	public void show() {
		// Both showDialog methods end here, so OK starts enabled for an edited role's name and
		// disabled for a blank new one.
		butOK.setEnabled(txtfRoleName.getText().trim().length() > 0);

		JSpaceUIUtils.setLocationRelativeTo(this, parentDialog);

		super.show();
	}

	/**
	 * Pairs a class name with its attribute rows, each row a Vector of [name, value]; a blank
	 * class name marks a placeholder that createUserDefinedRole skips.
	 */
	class RoleAccessWrapper {
		private String _className;
		private Vector _dataVector;

		public RoleAccessWrapper(String className, Vector dataVector) {
			_className = className;
			_dataVector = dataVector;
		}

		public Vector getDataVector() {
			return _dataVector;
		}

		public String getClassName() {
			return _className;
		}
	}

}
