package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Opens a color chooser for one operation, preset to its current color from ColorMap, and paints
 * the chosen color as the label's background. Cancelling returns null, which leaves the label as
 * it was. ColorMap itself is not changed here.
 */
public class PreferencesActionListener implements ActionListener {

	private String actionString;
	private JComponent container;
	private JLabel label;

	private static final String SET_COLOR = "Set color for";

	public PreferencesActionListener(String actionString, JComponent container,
			JLabel label) {
		this.actionString = actionString;
		this.container = container;
		this.label = label;
	}

	public void actionPerformed(ActionEvent e) {
		Color oldColor = ColorMap.instance().getColorMapping().get(
				actionString);
		Color selectedColor = JColorChooser.showDialog(container, SET_COLOR
				+ " <" + actionString + ">", oldColor);
		if (selectedColor != null)
			label.setBackground(selectedColor);
	}
}
