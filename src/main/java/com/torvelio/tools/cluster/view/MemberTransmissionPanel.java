/*
 * Shows, for one chosen source member of a replication group, a read-only table with a row per
 * target: enable flag, target name, take, write and notify flags, and sync-on-commit. Rows come
 * from the member's transmission policies, and every other group member without a policy gets a
 * default row that is enabled with all operations and no sync. The panel can be built with a null
 * group and given one later through init(group); updateTransmTable needs that group set. Column
 * widths are computed once on the first paint, from the table font.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.general.GSCheckBoxCellRenderer;
import com.torvelio.tools.general.GSRegularCellRenderer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/** 
 * Panel with transmission table (based on DefaultTableModel class). 
 */
public class MemberTransmissionPanel extends JPanel
{
	/**
	 * Null until a group is supplied; updateTransmTable reads its repInfo.
	 */
	private GroupInfo m_ownerGroup;
	/**
	 * Members of the owning group; addClusterMember replaces it with a longer copy and leaves the
	 * group's own array unchanged.
	 */
	private ClusterMemberInfo[] m_membersInfo;
	private String m_lastSelectedMemberName;
	private MemberTransmissionTableModel m_transmTableModel;
	private JTextField m_sourceMember = new JTextField();
	private JTable m_table;
	private JScrollPane _transmisTableScrollPane;

	/**
	 * Column positions match the order of values in each row built by updateMemberInfo, and column
	 * 1 is the only text column; the others use checkbox renderers.
	 */
	private String[] m_columnLabels = new String[] { "Enable", "Target Member", "Take",
			"Write", "Notify", "Sync on Commit"};

	private String[] m_columnToolTips = new String[] { "Enable/Disable Transmission",
			"Where a source member will be transmit operations", "Take operation",
			"Write operation", "Notify operation", "Sync on commit"};

	/**
	 * Stays null until the first paint, which marks whether column widths have been set.
	 */
	private Font m_columnFont;

	class MemberTransmissionTableModel extends DefaultTableModel
	{

		public MemberTransmissionTableModel()
		{
			for (int i = 0; i < m_columnLabels.length; i++)
				addColumn(m_columnLabels[i]);
		}

		/** 
		* @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
		*/
		public boolean isCellEditable(int row, int column)
		{
			// Every cell is read-only, so the checkboxes only display policy state.
			return false;
		}

		/** 
		 * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
		 */
		public Class getColumnClass(int columnIndex)
		{
			// Reports the class of the first row's value in the column, so a Boolean column is
			// given Boolean.class and gets checkbox rendering from the table.
			Vector v = dataVector.elementAt(0);
			return v.elementAt(columnIndex).getClass();
		}

		public void clear()
		{
			// The count is read before clearing so the delete event covers the old rows; for
			// example 4 rows fire a delete of rows 0 to 3, and an empty table fires no event.
			int rowCount = getRowCount();
			dataVector.clear();
			if (rowCount > 0)
				fireTableRowsDeleted(0, rowCount - 1);
		}

		/**
		 * @param member
		 *            The ClusterMemberInfo to update source member info.
		 */
		public void updateMemberInfo(ClusterMemberInfo member)
		{
			Boolean operT = Boolean.FALSE;
			Boolean operW = Boolean.FALSE;
			Boolean operN = Boolean.FALSE;

			ArrayList usedMembers = new ArrayList();
			// The removed rows are reported before any new row; the new rows send insert events
			// through addRow.
			clear();

			// A mirror member gets an empty table.
			if (!member.isMirror())
			{
				if (member.m_replTransmissionPolicies != null
						&& member.m_replTransmissionPolicies.size() > 0)
				{
					Iterator iter = member.m_replTransmissionPolicies.iterator();

					while (iter.hasNext())
					{
						ReplicationTransmissionPolicy replPol = (ReplicationTransmissionPolicy)iter
								.next();

						// operation letters: T take, W write, N notify
						operT = (replPol.m_RepTransmissionOperations
								.indexOf('T') != -1 ? Boolean.TRUE
								: Boolean.FALSE);
						operW = (replPol.m_RepTransmissionOperations
								.indexOf('W') != -1 ? Boolean.TRUE
								: Boolean.FALSE);
						operN = (replPol.m_RepTransmissionOperations
								.indexOf('N') != -1 ? Boolean.TRUE
								: Boolean.FALSE);

						// The Enable column is the inverse of the policy's disable flag.
						addRow(new Object[] {Boolean.valueOf(!replPol.m_DisableTransmission),
								replPol.m_TargetSpace, operT, operW, operN,
								Boolean.valueOf(replPol.m_SyncOnCommit)});
						// Targets with an explicit policy are recorded so the loop below adds
						// default rows only for the rest; for source A with members A, B, C and D
						// and a policy to B, the rows are B from the policy, then C and D as
						// defaults.
						usedMembers.add(replPol.m_TargetSpace);
					}

					for (int i = 0; i < m_membersInfo.length; i++)
					{
						if (!usedMembers.contains(m_membersInfo[i].memberName)
								&& !m_membersInfo[i].memberName.equals(member.memberName))
							addRow(new Object[] {Boolean.TRUE, m_membersInfo[i].memberName,
									Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE});
					}
				}
				else
					for (int i = 0; i < m_membersInfo.length; i++)
					{
						if (!m_membersInfo[i].memberName.equals(member.memberName))
							addRow(new Object[] {Boolean.TRUE, m_membersInfo[i].memberName,
									Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE});
					}
			}
		}
	}

	private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");

	public MemberTransmissionPanel(GroupInfo group)
	{
		m_ownerGroup = group;

		if (group != null)
			m_membersInfo = group.groupMembers;

		try
		{
			init();
			if (group != null)
				init(group);
		}
		catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, ex.toString(), ex);
		}
	}

	public void init(GroupInfo group)
	{
		m_ownerGroup = group;

		if (group != null)
			m_membersInfo = group.groupMembers;
	}

	/** 
	 * @see java.awt.Container#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g)
	{
		super.paint(g);

		// Runs once: after the font is stored, later paints skip the width calculation.
		if (m_columnFont == null)
		{
			m_columnFont = m_table.getFont();
			m_table.getTableHeader().setFont(m_columnFont);

			FontMetrics fm = g.getFontMetrics(m_columnFont);

			int width = 0;
			for (int c = 0; c < m_table.getColumnCount(); c++)
			{
				TableColumn col = m_table.getColumnModel().getColumn(c);
				width = fm.stringWidth(m_columnLabels[c]);

				// The target-name column gets 30 pixels more than its header text.
				if (c == 1)
					width += 30;

				col.setPreferredWidth(width);
			}
		}
	}

	private void init() throws Exception
	{
		setLayout(new BorderLayout());

		m_sourceMember.setEditable(false);
		m_sourceMember.setFont(new Font("Arial", Font.BOLD, 12));

		m_transmTableModel = new MemberTransmissionTableModel();
		m_table = new JTable(m_transmTableModel);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_table.setAutoscrolls(true);
		// Columns were already created from the model by the constructor; with auto-creation off
		// they are not rebuilt later, so the renderers set below persist.
		m_table.setAutoCreateColumnsFromModel(false);
		m_table.setRowHeight(m_table.getRowHeight() + 2);

		add(m_sourceMember, BorderLayout.NORTH);
		add(new JScrollPane(m_table), BorderLayout.CENTER);

		JTableHeader header = m_table.getTableHeader();
		ColumnHeaderToolTips tips = new ColumnHeaderToolTips();

		for (int c = 0; c < m_table.getColumnCount(); c++)
		{
			TableColumn col = m_table.getColumnModel().getColumn(c);
			tips.setToolTip(col, m_columnToolTips[c]);

			// Column 1 holds target names and is rendered as text; every other column holds
			// Boolean flags shown as checkboxes.
			if (c != 1)
			{
				col.setCellRenderer(new GSCheckBoxCellRenderer());
			}
			else
			{
				col.setCellRenderer(new GSRegularCellRenderer());
			}
		}

		header.addMouseMotionListener(tips);
		header.addMouseListener(new ColumnSortListener());
	}

	/**
	 * Linear search by member name; returns null when no member matches.
	 */
	private ClusterMemberInfo getMemberInfo(String memberName)
	{

		for (int i = 0; i < m_membersInfo.length; i++)
		{
			if (m_membersInfo[i].memberName.equals(memberName))
				return m_membersInfo[i];
		}

		return null;
	}

	/**
	 * Updates table for specified member.
	 * 
	 * @param memberName
	 *            The member name.
	 */
	public void updateTransmTable(String memberName)
	{
		ClusterMemberInfo info = getMemberInfo(memberName);

		// Without a matching member or replication info, the table and source label keep their
		// previous content.
		if (info != null && m_ownerGroup.repInfo != null)
		{
			m_transmTableModel.updateMemberInfo(info);
			m_table.validate();
			m_table.repaint();

			// Recorded only after a successful update, so it names the member whose rows are
			// shown.
			m_lastSelectedMemberName = memberName;
			m_sourceMember.setText("Source member: " + memberName);
		}
	}

	public void clearTransmDetails()
	{
		m_transmTableModel.clear();
		m_sourceMember.setText("");
	}

	/**
	 * Add cluster member to table, based on data from <code>info</code>
	 * 
	 * @param info info about new member.
	 */
	public void addClusterMember(ClusterMemberInfo info)
	{
		// Copies the members into an array one longer and appends the new member at the end, then
		// shows its table.
		ClusterMemberInfo[] membersInfo = new ClusterMemberInfo[m_membersInfo.length + 1];

		int i;
		for (i = 0; i < m_membersInfo.length; i++)
			membersInfo[i] = m_membersInfo[i];

		membersInfo[i] = info;
		m_membersInfo = membersInfo;

		updateTransmTable(info.memberName);
		
	}

}
