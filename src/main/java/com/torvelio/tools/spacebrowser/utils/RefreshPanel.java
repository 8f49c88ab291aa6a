/*
 * Builds a toolbar row that repeatedly calls refresh() on an IRefreshable from a background
 * thread, with Start and Stop buttons, an interval combo box and a status label. Start clears the
 * volatile isStop flag, calls the listener's start() and launches a new thread running run(),
 * which loops calling refresh() and sleeping sleepInterval milliseconds until isStop is set. Stop
 * sets the flag and calls the listener's stop(); the thread finishes its current pass, leaves the
 * loop and then restores the Start button and the "Stopped" label on the event dispatch thread.
 * Labels, combo entries, tooltip, icon names and button texts come from SpaceBrowser resources.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class represents the panel that is shown under the table- it has all of
 * the buttons and information about the Status Runtime panel
 */
public class RefreshPanel extends JPanel implements Runnable {
    // Members

    private FlowLayout buttonsFlowLayout = new FlowLayout();
    private JLabel refreshLabel          = new JLabel();
    private JComboBox updateComboBox     = new JComboBox();
    private JPanel buttonPanel           = new JPanel();
    /**
     * Milliseconds slept between refreshes; written from the combo listener on the event thread
     * and read by the polling thread on each pass.
     */
    private int sleepInterval;

    /*
     * Resources keys
     */
    private static final String DIALOG_RUNTIME_LABEL   = "dialog.runtime.labels";
    private static final String DIALOG_RUNTIME_EDITBOX = "dialog.runtime.editbox";
    private static final String DIALOG_RUNTIME_TOOLTIP = "dialog.runtime.tooltip";
    private static final String DIALOG_RUNTIME_ICONS   = "dialog.runtime.icons";
    private static final String DIALOG_RUNTIME_BUTTON  = "dialog.runtime.buttons";

    private JButton stopButton = new JButton();
    private JButton startButton = new JButton();
    private JLabel statusLabel               = new JLabel();

    /**
     * Written on the event thread and read by the polling thread, hence volatile; it starts true
     * so nothing polls until started.
     */
    private volatile boolean isStop  = true;
    /**
     * Holds the most recently started polling thread; each start creates a new one.
     */
    private Thread m_runtimeThread;
    private ImageIcon stopIcon;
    private ImageIcon startIcon;
    private IRefreshable _refreshListener;

    /**
     * possible refresh rates
     */
    public static final int RR_1_SEC                = 1000;
    /**
     * These three values are the only intervals calculateSleepInterval and setSelectedRefreshRate
     * handle, mapped to combo indexes 0, 1 and 2 in that order.
     */
    public static final int RR_3_SEC                = 3000;
    public static final int RR_5_SEC                = 5000;

    /**
     * initial construction It will start immidiatly to refresh if
     * isStartRefreshImmediately flag is set to true
     */
    public RefreshPanel(IRefreshable refreshListener, boolean isStartRefreshImmediately) {
        _refreshListener = refreshListener;
        init();

        // init must run first so the buttons, icons and status label exist before
        // startStatusRuntime updates them.
        if (isStartRefreshImmediately) {
            startStatusRuntime();
        }
    }

    /**
     * initialization
     */
    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        String[] resLabel   = SpaceBrowser.getResources(DIALOG_RUNTIME_LABEL);
        String[] resEditbox = SpaceBrowser.getResources(DIALOG_RUNTIME_EDITBOX);
        String[] resTooltip = SpaceBrowser.getResources(DIALOG_RUNTIME_TOOLTIP);
        String[] resIcons   = SpaceBrowser.getResources(DIALOG_RUNTIME_ICONS);

        /** Button names from properties */
        String[] resButton = SpaceBrowser.getResources(DIALOG_RUNTIME_BUTTON);

        // Uses the second label resource, so that array needs at least two entries; the icon and
        // button arrays also need two each and the tooltip array one.
        refreshLabel.setText(" " + resLabel[1] + " ");

        for (int i = 0; i < resEditbox.length; i++) {
            updateComboBox.addItem(resEditbox[i]);
        }

        // With no resource entries the combo stays empty, its selected index is -1, and
        // calculateSleepInterval leaves the interval at its default of 0.
        if (updateComboBox.getItemCount() > 0) {
            updateComboBox.setSelectedIndex(0);
        }

        updateComboBox.setPreferredSize(new Dimension(130, 20));
        updateComboBox.setMaximumSize(new Dimension(130, 20));

        // get the icons.
        stopIcon  = new ImageIcon(getClass().getResource(
                "/image/browser/" + resIcons[0]));
        // getResource returns null for a missing file and ImageIcon then fails, so both named
        // icons must exist under /image/browser/ on the classpath.
        startIcon = new ImageIcon(getClass().getResource("/image/browser/" + resIcons[1]));

        statusLabel = new JLabel("Stopped  ", stopIcon, SwingConstants.RIGHT);

        /** Re-name buttons */
        startButton.setText(resButton[0]);
        stopButton.setText(resButton[1]);

        /** Set Button panel layout  configuration */
        buttonPanel.setLayout(buttonsFlowLayout);

        buttonPanel.add(startButton, null);
        buttonPanel.add(stopButton, null);

        add(Box.createHorizontalStrut(1));
        add(refreshLabel);
        add(Box.createHorizontalStrut(2));
        add(updateComboBox);
        add(Box.createHorizontalGlue());
        add(buttonPanel);
        add(Box.createHorizontalGlue());
        add(statusLabel);
        add(Box.createHorizontalStrut(1));

        // Reads the index selected above; the item listener then keeps the interval in step with
        // later selections.
        sleepInterval = calculateSleepInterval();
        updateComboBox.setToolTipText(resTooltip[0]);
        updateComboBox.setPreferredSize(new Dimension(130, 20));

        updateComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events count, because JComboBox also fires DESELECTED for the old
                // item on each change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    sleepInterval = calculateSleepInterval();
                }
            }
        });

        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startStatusRuntime();
            }
        });

        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopStatusRuntime();
            }
        });

        // Stop starts disabled because nothing polls until Start is pressed or the constructor
        // starts polling.
        stopButton.setEnabled(false);
    }

    /**
     * refresh on a separate thread
     */
    public void run() {
        int i = 0;

        // The flag is checked once per pass, so after Stop the thread may still finish the current
        // refresh plus one full sleep; with 5000 ms that is over 5 seconds before it exits.
        while (!this.isStop) {
            if (i >= 100) {
                i = 0;
            }

            _refreshListener.refresh();

            try {
                // Any exception from sleep, an interrupt included, is swallowed and the loop goes
                // on, so only isStop ends polling.
                Thread.sleep(sleepInterval);
            } catch (Exception ex) {}

            i++;
        }

        // Swing components are updated through invokeLater because this runs on the polling
        // thread; Start is re-enabled only here, after the loop ends, so the button cannot launch
        // a second thread while this one still loops.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                startButton.setEnabled(true);

                statusLabel.setIcon(stopIcon);
                statusLabel.setText("Stopped  ");
            }
        });
    }

    /**
     * start thread run
     */
    private void startStatusRuntime() {
        // The flag is cleared before the thread starts so its first loop check passes.
        isStop = false;

        // Replaces the Stop text loaded from resources with a fixed string.
        stopButton.setText("Stop");
        startButton.setEnabled(false);

        statusLabel.setIcon(startIcon);
        statusLabel.setText("Started  ");

        // The listener's start() runs before the thread is created, so refresh() is first called
        // after start().
        _refreshListener.start();

        m_runtimeThread = new Thread(this);
        m_runtimeThread.start();

        stopButton.setEnabled(true);
    }

    /**
     * stop thread run
     */
    public void stopStatusRuntime() {
        // Shows "Stopping..." only while polling is active, so stopping an idle panel keeps the
        // "Stopped" text; the listener's stop() is called either way.
        if (!isStop) {
            statusLabel.setText("Stopping...");
        }

        isStop = true;

        stopButton.setEnabled(false);

        _refreshListener.stop();
    }

    /**
     * calculate sleep interval depending on selected indx
     */
    private int calculateSleepInterval() {
        int index = updateComboBox.getSelectedIndex();

        // Indexes outside 0 to 2 match no case and the interval keeps its previous value; the
        // method assigns the field itself as well as returning it.
        switch (index) {
        case 0: {
            sleepInterval = RR_1_SEC;
            break;
        }

        case 1: {
            sleepInterval = RR_3_SEC;
            break;
        }

        case 2: {
            sleepInterval = RR_5_SEC;
            break;
        }
        }

        return sleepInterval;
    }

    /**
     * set initial refresh rate
     * @param refreshRate refresh rate
     */
    public void setSelectedRefreshRate(int refreshRate) {
        // Other values are ignored. A changed selection fires the item listener, which sets the
        // interval: 3000 selects index 1 and the interval becomes 3000 ms. setSelectedIndex throws
        // if the combo has no item at that index.
        switch (refreshRate) {
        case RR_1_SEC:
            updateComboBox.setSelectedIndex(0);

            break;

        case RR_3_SEC:
            updateComboBox.setSelectedIndex(1);

            break;

        case RR_5_SEC:
            updateComboBox.setSelectedIndex(2);

            break;
        }
    }

    public boolean isStop() {
        return isStop;
    }

    public ImageIcon getStopIcon() {
        return stopIcon;
    }

    public ImageIcon getStartIcon() {
        return startIcon;
    }

    /**
     * Lets outside code override the Start button state, which run() otherwise restores when
     * polling ends.
     */
    public void setStartButtonEnabled(boolean enabled) {
        startButton.setEnabled(enabled);
    }

    public int getSleepInterval() {
        return sleepInterval;
    }
}
