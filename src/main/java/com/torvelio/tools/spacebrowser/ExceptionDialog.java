/*
 * A non-modal error dialog that shows a short message naming a failed step, with an icon, and a
 * collapsible panel holding the stack trace of a given throwable. The constructor builds the
 * component tree once through jbInit. showException fills both text areas, places the dialog
 * relative to the parent, packs it and shows it. The Details button toggles the stack-trace panel
 * in and out of mainPanel. Close or the window's close box disposes the dialog and takes that
 * panel out again, so the next showing starts collapsed.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.client.CacheException;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
	 * The class ExceptionDialog is an dialog box extending JDialog that notifies
	 * user about an occured exception.
	 */

public class ExceptionDialog
	extends JDialog {
	// instance variables
	private JTextArea expTextArea = new JTextArea();
	/**
	 * Holds the stack trace; it sits inside detailPanel, which is attached to mainPanel only while
	 * the details are expanded.
	 */
	private JTextPane detailTextArea = new JTextPane();
	private JButton detailButton = new JButton();
	private JButton closeButton = new JButton();
	private JPanel buttonPanel = new JPanel();
	private JPanel detailPanel = new JPanel();
	private JPanel bigExcPanel = new JPanel();
	private JPanel excepPanel = new JPanel();
	private JPanel mainPanel = new JPanel();
	private Border border1;
	private JLabel icon = new JLabel();
	private Component parent;

	/**
	 * DEFAULT_HEIGHT is the height used when the details are expanded; DEFAULT_WIDTH is the width
	 * forced at construction.
	 */
	private final int DEFAULT_HEIGHT = 400;
	private final int DEFAULT_WIDTH = 450;

	/**
	 * Constructs the Exception Dialog
	 * 
	 * @param parent
	 *            Parent frame for this dialog
	 * @throws Exception
	 */
	public ExceptionDialog(Component parent, String resourceDir)
			throws Exception {
		// The parent is cast to JFrame, so a parent of any other Component type throws
		// ClassCastException here; false makes the dialog non-modal, so showException returns as
		// soon as the dialog is shown.
		super((JFrame) parent, "Error Message", false);
		this.parent = parent;
		jbInit(resourceDir);
		// Only the width is forced to 450; the height stays as the current size has it.
		this.setSize(DEFAULT_WIDTH, getSize().height);
	}

	/**
	 * Initializes the UI components.
	 * 
	 * @throws Exception
	 */
	private void jbInit(String resourceDir) throws Exception
	{
		border1 = BorderFactory.createEmptyBorder();
		excepPanel.setLayout(new BorderLayout());
		this.getContentPane().setLayout(new BorderLayout());

		// The path is resolved by Class.getResource, so a resourceDir without a leading slash is
		// looked up relative to this class's package.
		ImageIcon expIcon =
			new ImageIcon(
				getClass().getResource(resourceDir + "/exceptionIcon.gif"));
		icon.setIcon(expIcon);

		excepPanel.setBorder(
			BorderFactory.createCompoundBorder(
				new TitledBorder("Exception Information"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		mainPanel.setLayout(new BorderLayout());
		expTextArea.setEditable(false);
		expTextArea.setBackground(SystemColor.control);
		expTextArea.setFont(new Font("Dialog", Font.BOLD, 12));
		expTextArea.setBorder(border1);
		expTextArea.setWrapStyleWord(true);
		expTextArea.setLineWrap(true);
		expTextArea.setRows(4);
		Dimension textAreaSize = new Dimension(750, 50);
		expTextArea.setPreferredSize(textAreaSize);
		expTextArea.setMaximumSize(textAreaSize);

		detailButton.setText("Details...");
		detailTextArea.setBorder(
			BorderFactory.createBevelBorder(
				BevelBorder.LOWERED,
				Color.white,
				Color.white,
				new Color(124, 124, 124),
				new Color(178, 178, 178)));
		detailTextArea.setText("Stack Trace...");
		detailTextArea.setEditable(false);
		detailPanel.setLayout(new BorderLayout());
		detailPanel.setBorder(new TitledBorder("Details Information"));
		bigExcPanel.setLayout(new BorderLayout());
		// mainPanel fills the content pane with bigExcPanel at its north; detailPanel is later
		// added at its center, so the stack trace takes the extra height.
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		buttonPanel.add(detailButton, null);
		buttonPanel.add(closeButton, null);
		detailPanel.add(new JScrollPane(detailTextArea), BorderLayout.CENTER);
		mainPanel.add(bigExcPanel, BorderLayout.NORTH);
		bigExcPanel.add(excepPanel, BorderLayout.NORTH);
		bigExcPanel.add(buttonPanel, BorderLayout.EAST);
		excepPanel.add(expTextArea, BorderLayout.CENTER);
		excepPanel.add(icon, BorderLayout.EAST);
		closeButton.setText("Close");
		this.setResizable(false);

		detailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pressDetailButton();
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pressCloseButton();
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wEvent) {
				pressCloseButton();
			}
		});
	}

	/**
	 * The method <code>showAdvancePanel</code> shows stack trace.
	 */
	private void showAdvancePanel() {
		// Toggles the details: when absent they are added, the dialog grows to 400 pixels tall and
		// becomes resizable; when present they are removed, pack shrinks the height to fit and the
		// saved width is restored, so a 450-wide dialog stays 450 wide while its height drops
		// back.
		if (!mainPanel.isAncestorOf(detailPanel)) {
			setResizable(true);
			setSize(getSize().width, DEFAULT_HEIGHT);
			mainPanel.add(detailPanel, BorderLayout.CENTER);
		} else {
			setResizable(false);
			Dimension prevSize = getSize();
			mainPanel.remove(detailPanel);
			pack();
			setSize(prevSize.width, getSize().height);
		}
		// Re-lays out the content after detailPanel has been added or removed.
		validate();
	}

	/**
	 * Shows a dialog box with error message if something occurs.
	 * 
	 * @param throwable
	 *            message for exception or error
	 */
	public void showException(final String stepName, Throwable throwable) {
		// A CacheException is replaced by its cause, and the trace shown is the cause's, prefixed
		// with "CacheException" and the cause's message.
		if (throwable instanceof CacheException) {
			throwable = throwable.getCause();

			detailTextArea.setText(
				"CacheException" + throwable.getMessage() + " "
					+ JSpaceUtilities.getStackTrace(throwable));
		} else
			detailTextArea.setText(JSpaceUtilities.getStackTrace(throwable));

		expTextArea.setText(
			" Exception occured during "
				+ stepName
				+ ".   \n "
				+ "For more information press 'Details...' button.   ");

		com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils.setLocationRelativeTo(this, parent);

		// Sizes the dialog to the new message text before it becomes visible.
		pack();
		setVisible(true);
	}

	void pressDetailButton() {
		showAdvancePanel();
	}

	void pressCloseButton() {
		// Disposing alone would leave detailPanel attached; removing it and restoring the saved
		// size makes the next showException start collapsed at the same size.
		this.setResizable(false);
		Dimension prevSize = getSize();
		dispose();
		mainPanel.remove(detailPanel);
		// Set the same dimention as was before visual changes
		this.setSize(prevSize);
	}
}
