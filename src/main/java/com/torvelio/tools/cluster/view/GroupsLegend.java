/*
 * Builds a static legend panel from the data table in a GridBagLayout. Each row with a label shows
 * label, a dash and an abbreviation in three columns; a row with a null label is an empty spacer
 * whose number sets its vertical insets.
 */
package com.torvelio.tools.cluster.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class GroupsLegend extends JPanel
{
	/**
	 * Rows are {label, value}; a null label means the value is the spacer inset in pixels, so
	 * {null,"30"} adds 30 pixels above and below an empty label.
	 */
	protected String[][] data = {{null,"30"}, {"Group:", null}, {"Replication", "R"},
			{"Load Balancing", "LB"}, {"Fail Over", "FO"}, {null,"25"}};

	private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
	
	public GroupsLegend()
	{

		try
		{
			init();
		}
		catch (Exception ex)
		{
		    if (_logger.isLoggable(Level.SEVERE))
		        _logger.log(Level.SEVERE, ex.toString(), ex);
		}

	}

	private void init() throws Exception
	{
		setBorder(new TitledBorder("Legend"));
		setLayout(new GridBagLayout());

		int gridx = 0;
		int gridy = 0;
		int anchor = GridBagConstraints.WEST;
		int fill = GridBagConstraints.NONE;
		Insets       insets           = new Insets(2, 2, 2, 2);

		for (int i = 0; i < data.length; i++)
		{
			String label = data[i][0];
			String value = null;
			
			// a null label marks a spacer row whose value is the vertical distance
			if (label == null)
			{
				int distance = Integer.parseInt(data[i][1]);
				label = "";
				// Spacer insets persist only for this row; the else branch resets them to 2 for
				// normal rows.
				insets = new Insets(distance, 2, distance, 2);
			}
			else
			{
				insets = new Insets(2, 2, 2, 2);
				value = data[i][1];
			}

			add(new JLabel(label), new GridBagConstraints(gridx++, gridy, 1, 1, 1, 0,
					anchor, fill, insets, 0, 0));

			if (value != null)
			{
    			// gridx advances after each add, so label, dash and value land in columns 0, 1 and
    			// 2.
    			add(new JLabel("-"), new GridBagConstraints(gridx++, gridy, 1, 1, 1, 0,
    					anchor, fill, insets, 0, 0));
    
    			add(new JLabel(value), new GridBagConstraints(gridx, gridy, 1, 1, 1, 0,
    					anchor, fill, insets, 0, 0));
			}
			// Each data entry starts a new grid row at column 0.
			gridx = 0;
			gridy++;
		}
	}
}
