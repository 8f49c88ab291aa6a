/*
 * A toolbar button whose icons are loaded from the browser image folder, with disabled images
 * named "dis_" plus the icon name.
 */
package com.torvelio.tools.spacebrowser;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * toolbar JButton with fixed tooltip.
 * 
 */

class ButtonWithFixedTooltip extends JButton
{
	public ButtonWithFixedTooltip(String iconName, String tooltipText)
	{
		setToolTipText(tooltipText);
		URL url = getClass().getResource("/image/browser/" +
												  iconName);
		// A missing image is skipped, leaving the button without that icon.
		if (url != null)
			setIcon(new ImageIcon(url));

		url = getClass().getResource("/image/browser/dis_" +
									 iconName);
		if (url != null)
			setDisabledIcon(new ImageIcon(url));

		setRequestFocusEnabled(false);
	}

}
