/*
 * Builds the menu bar of the cluster view dialog and turns each menu choice into a call on the
 * owner dialog, on its service manager, or into a public static flag that other code can read. The
 * constructor takes the service manager from the owner first. jbInit then names the items, groups
 * the radio items, registers this object as the listener of each item that has one, assembles the
 * View menu, and sets the starting selections. actionPerformed compares the event source with each
 * item in turn and handles exactly one match.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.EditCluster;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 * This class creates for the ClusterViewDlg dialog a menu bar.
 */

public class ClusterViewMenuBar extends JMenuBar
                                implements ActionListener {
    /**
     * Static flags are shared by every instance and are written only by the constructor, jbInit
     * and actionPerformed, so readers see the choice made in the most recently used menu bar.
     */
    public static boolean FREEZE_ALL_MEMBERS;
    public static boolean SHOW_BACKWARD_REPLICATION;
    public static boolean PING_MODE;
    public static boolean SHOW_OBJECTS_COUNT;
    
    /**
     * The owner dialog receives the shape, zoom and refresh requests, and it also supplies the
     * service manager, the parent frame and the cluster trees.
     */
    ClusterViewDlg          m_owner;
    /**
     * Cached from the owner in the constructor, it is used by the speed items, the objects count
     * toggle and selectDefaultSpeedMenu.
     */
    ServiceManagerImpl		serviceManager;
    JMenu                   menuView                        = new JMenu();
    JMenuItem               menuItemRefresh                 = new JMenuItem();
    JMenu    				menuUpdateSpeed                 = new JMenu();
    JRadioButtonMenuItem	menuItemUpdateSpeedHigh         = new JRadioButtonMenuItem();
    JRadioButtonMenuItem	menuItemUpdateSpeedNormal       = new JRadioButtonMenuItem();
    JRadioButtonMenuItem	menuItemUpdateSpeedLow          = new JRadioButtonMenuItem();
    JRadioButtonMenuItem	menuItemUpdateSpeedPaused       = new JRadioButtonMenuItem();
    JRadioButtonMenuItem	menuItemUpdateSpeedCustom       = new JRadioButtonMenuItem();
    JMenu    				menuShapeMode                   = new JMenu();
    JRadioButtonMenuItem	menuItemShapeModeOval           = new JRadioButtonMenuItem();
    JRadioButtonMenuItem	menuItemShapeModeRect           = new JRadioButtonMenuItem();
    JCheckBoxMenuItem       chboxMenuShowLegend             = new JCheckBoxMenuItem();
    JMenu                   menuOptions                     = new JMenu();
    JCheckBoxMenuItem  		chboxMenuItemFreezeAllMembers   = new JCheckBoxMenuItem();
    JCheckBoxMenuItem       chboxMenuItemShowBackwardReplication = new JCheckBoxMenuItem();
    JCheckBoxMenuItem		chboxMenuItemShowObjectsCount 	= new JCheckBoxMenuItem();
    JCheckBoxMenuItem       chboxMenuItemPingMode 			= new JCheckBoxMenuItem();
    private JMenu zoomMenu = new JMenu( "Zoom" );
    private JRadioButtonMenuItem menuItemZoomIncrease = new JRadioButtonMenuItem("Zoom In");
    private JRadioButtonMenuItem menuItemZoomDecrease = new JRadioButtonMenuItem("Zoom Out");
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
    
    
    public ClusterViewMenuBar(ClusterViewDlg owner) {
        this.m_owner = owner;
        // Set before jbInit runs, so that resetMenuToDefault shows the ping checkbox as selected.
        PING_MODE = true;
        try {
        	// This must come before jbInit, because selectDefaultSpeedMenu, called at the end of
        	// jbInit, uses serviceManager.
        	serviceManager = m_owner.getServiceManager();
            jbInit();
        }
        catch(Exception e) {
            // Any exception, including one from getServiceManager, is logged and swallowed, so the
            // menu bar may be left only partly built.
            if(_logger.isLoggable(Level.SEVERE)) _logger.log(Level.SEVERE,e.toString(),e);
        }
    }

    private void jbInit() throws Exception {
        
        menuView.setText("View");
        
        menuItemRefresh.setText("Refresh Now");
        menuItemRefresh.addActionListener(this);
        
        menuUpdateSpeed.setText("Update Speed");

        menuItemUpdateSpeedHigh.setText("High");
        menuItemUpdateSpeedNormal.setText("Normal");
        menuItemUpdateSpeedLow.setText("Low");
        menuItemUpdateSpeedPaused.setText("Paused");
        menuItemUpdateSpeedCustom.setText("Custom...");
        
        menuShapeMode.setText("Shape Mode");
        
        menuItemShapeModeOval.setText("Oval");
        menuItemShapeModeRect.setText("Rectangle");
        
        chboxMenuShowLegend.setText("Show Legend");
        chboxMenuShowLegend.addActionListener(this);
        
        menuOptions.setText("Options");
        
        chboxMenuItemFreezeAllMembers.setText("Freeze All Members");
        chboxMenuItemFreezeAllMembers.addActionListener(this);
        
        chboxMenuItemShowBackwardReplication.setText("Backward Replication");
        chboxMenuItemShowBackwardReplication.addActionListener(this);

        chboxMenuItemShowObjectsCount.setText("Show Objects Count");
        chboxMenuItemShowObjectsCount.addActionListener(this);
        // Forced to true each time a menu bar is built, so the flag and the checkbox start out in
        // agreement.
        SHOW_OBJECTS_COUNT = true;
        chboxMenuItemShowObjectsCount.setSelected(SHOW_OBJECTS_COUNT);
        
        chboxMenuItemPingMode.setText("Ping mode");
        chboxMenuItemPingMode.addActionListener(this);

        // Within this group, selecting one speed item deselects the other four, so at most one
        // speed is ever shown as active.
        ButtonGroup updateSpeedGroup = new ButtonGroup();
        updateSpeedGroup.add(menuItemUpdateSpeedHigh);
        updateSpeedGroup.add(menuItemUpdateSpeedNormal);
        updateSpeedGroup.add(menuItemUpdateSpeedLow);
        updateSpeedGroup.add(menuItemUpdateSpeedPaused);
        updateSpeedGroup.add(menuItemUpdateSpeedCustom);
        
        // Zoom In and Zoom Out are mutually exclusive radio items, so one of them always stays
        // marked even though each click only zooms one step.
        ButtonGroup nodeSizeGroup = new ButtonGroup();
        nodeSizeGroup.add(this.menuItemZoomIncrease);
        nodeSizeGroup.add(this.menuItemZoomDecrease);
        this.menuItemZoomIncrease.addActionListener(this);
        this.menuItemZoomDecrease.addActionListener(this);

        
        // The listener is added through the group's elements, so an item added to the group above
        // also gets its action routed to actionPerformed.
        for(Enumeration e = updateSpeedGroup.getElements(); e.hasMoreElements();) {
            JRadioButtonMenuItem btn = (JRadioButtonMenuItem) e.nextElement();
            btn.addActionListener(this);
        }
        
        ButtonGroup shapeModeGroup = new ButtonGroup();
        shapeModeGroup.add(menuItemShapeModeOval);
        shapeModeGroup.add(menuItemShapeModeRect);
        
        for(Enumeration e = shapeModeGroup.getElements(); e.hasMoreElements();) {
            JRadioButtonMenuItem btn = (JRadioButtonMenuItem) e.nextElement();
            btn.addActionListener(this);
        }
        
        
        menuView.add(menuItemRefresh);
        menuView.add(menuUpdateSpeed);
        menuUpdateSpeed.add(menuItemUpdateSpeedHigh);
        menuUpdateSpeed.add(menuItemUpdateSpeedNormal);
        menuUpdateSpeed.add(menuItemUpdateSpeedLow);
        menuUpdateSpeed.add(menuItemUpdateSpeedPaused);
        menuUpdateSpeed.add(menuItemUpdateSpeedCustom);
        menuView.add(new JSeparator());
        menuView.add(menuShapeMode);
        menuShapeMode.add(menuItemShapeModeOval);
        menuShapeMode.add(menuItemShapeModeRect);
        menuView.add(zoomMenu);
        zoomMenu.add(menuItemZoomIncrease);
        zoomMenu.add(menuItemZoomDecrease);
        menuView.add(menuOptions);
        menuOptions.add(chboxMenuItemFreezeAllMembers);
        menuOptions.add(chboxMenuItemShowBackwardReplication);
        menuOptions.add(chboxMenuItemShowObjectsCount);
        
        this.add(menuView);
        // resetMenuToDefault marks Normal speed first, and selectDefaultSpeedMenu then replaces
        // that with the speed the manager actually uses, so this order matters.
        resetMenuToDefault();
        
        selectDefaultSpeedMenu();
        
    }

    public JMenu getMenu() {
        return menuView;
    }
    
    /**
     * setSelected fires no ActionEvent, so this restores only what the items show; the static
     * flags and the manager's speed keep their values.
     */
    public void resetMenuToDefault() {
        menuItemUpdateSpeedNormal.setSelected(true);
        menuItemShapeModeOval.setSelected(true);
        chboxMenuShowLegend.setSelected(true);
        this.chboxMenuItemFreezeAllMembers.setSelected(false);
        this.chboxMenuItemShowBackwardReplication.setSelected(false);
        chboxMenuItemPingMode.setSelected(PING_MODE);
        menuItemZoomIncrease.setSelected( true );
    }
    
    /**
     * Marks or clears Zoom In without calling zoomIn on the owner, because setSelected fires no
     * action event.
     */
    public void setSelectedZoomIncreaseOption( boolean isSelected ) {
        menuItemZoomIncrease.setSelected( isSelected );
    }

    
    /**
     * Set the default speed menu according to the current active mode
     */
    public void selectDefaultSpeedMenu() {
        // A paused manager takes priority over its stored speed, so Paused is shown whatever the
        // speed value is.
        if (serviceManager.isPaused()) {
            menuItemUpdateSpeedPaused.setSelected(true);
            return;
        }
        // The speed is in milliseconds and matches the values the speed items set. For example,
        // 5000 selects Normal, while 3000, set through Custom as 3 seconds, falls to the default
        // branch and selects Custom.
        switch (serviceManager.getUpdateSpeed()) {
            case 1000:
                menuItemUpdateSpeedHigh.setSelected(true);
                break;
            case 5000:
                menuItemUpdateSpeedNormal.setSelected(true);
                break;
            case 10000:
                menuItemUpdateSpeedLow.setSelected(true);
                break;
            default:
                menuItemUpdateSpeedCustom.setSelected(true);
        }
    }

    /** menu action event */
    public void actionPerformed(ActionEvent e) {
        // Each branch returns, so one event is handled by at most one branch.
        Object source = e.getSource();
        if (source.equals(menuItemRefresh)) {
            // The refresh remembers the pause state, resumes the manager, waits 100 ms on the
            // thread that delivered the event, and then restores the remembered state, so a paused
            // view stays paused after the refresh.
            boolean wasPaused = m_owner.getServiceManager().isPaused();
            // send pause & resume to kick the service manager
            m_owner.getServiceManager().paused(false,false);
            try{Thread.sleep(100);} catch(Exception ex){}
            m_owner.getServiceManager().paused(wasPaused,false);
            return;
        }//menuItemRefresh -----------------------------------
        
        if (source.equals(this.chboxMenuItemFreezeAllMembers)) {
        	// The checkbox has already toggled when the action fires, so isSelected gives the new
        	// value.
        	FREEZE_ALL_MEMBERS = this.chboxMenuItemFreezeAllMembers.isSelected();
            return;
        }//chboxMenuItemFreezeAllMembers -------------------------------------------------
        
        if (source.equals(this.chboxMenuItemShowObjectsCount)) {
        	SHOW_OBJECTS_COUNT = this.chboxMenuItemShowObjectsCount.isSelected();
        	// Unlike the other flags, this one also wakes the service manager's thread after it
        	// changes.
        	serviceManager.awakeThread();
            return;
        }//chboxMenuItemShowObjectsCount -------------------------------------------------
        
        if (source.equals(this.chboxMenuItemShowBackwardReplication)) {
        	SHOW_BACKWARD_REPLICATION = this.chboxMenuItemShowBackwardReplication.isSelected();
        	// Re-runs the selected node's action in the current cluster's tree so the view picks
        	// up the new flag; nothing more is done when no cluster is being edited.
        	EditCluster curEditCluster = m_owner.getCurEditCluster();
        	if (curEditCluster != null){
            	String clusterName = curEditCluster.getClusterName();
        		m_owner.getClusterTree(clusterName).performSelectedNodeAction();
        	}
            return;
        }//chboxMenuItemShowBackwardReplication -------------------------------------------------
        
        if (source.equals(this.chboxMenuItemPingMode)) {
        	PING_MODE = this.chboxMenuItemPingMode.isSelected();
            return;
        }//chboxMenuItemPingMode -------------------------------------------------
        
        if (source.equals(menuItemUpdateSpeedHigh)) {
            // Speeds are given in milliseconds: High is 1 s, Normal 5 s and Low 10 s.
            serviceManager.setUpdateSpeed(1000);
            return;
        }
        if (source.equals(menuItemUpdateSpeedNormal)) {
            serviceManager.setUpdateSpeed(5000);
            return;
        }
        if (source.equals(menuItemUpdateSpeedLow)) {
            serviceManager.setUpdateSpeed(10000);
            return;
        }
        
        if (source.equals(menuItemUpdateSpeedPaused)) {
            // Paused changes only the pause state; the stored update speed is left as it was.
            serviceManager.paused(true,false);
            return;
        }
        
        if (source.equals(menuItemUpdateSpeedCustom)) {
            String errorMessage = "Try to input only integer number, not negative.";
            // The answer is read in seconds and stored in milliseconds, so "3" becomes 3000.
            // Cancel returns null, and the else branch then reselects the item that matches the
            // manager, so Custom does not stay marked.
            String answer = JOptionPane.showInputDialog(m_owner.getParentFrame(),
                    "Update speed in seconds: ");
            if (answer != null) {
                try {
                    int speed = Integer.parseInt(answer);
                    // This is true only for negative input; for example, -2 gives abs 2, which
                    // differs from -2. Text that is not an integer, such as "2.5", throws and is
                    // reported by the catch below.
                    if ( speed != Math.abs(speed) ) {
						JOptionPane.showMessageDialog(m_owner.getParentFrame(),errorMessage);
						// Reselecting from the manager's real state undoes the Custom mark left by
						// the rejected choice.
						selectDefaultSpeedMenu();
                    }
                    else {
                    	serviceManager.setUpdateSpeed(speed*1000);
                    }
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(m_owner.getParentFrame(),errorMessage);
                    selectDefaultSpeedMenu();
                }
            }
            else selectDefaultSpeedMenu();
            return;
        }//menuItemUpdateSpeedCustom -------------------------------
        
        if (source.equals(menuItemShapeModeOval)) {
            // true selects the oval shape and false the rectangle, matching the two radio items.
            m_owner.setOvalShapeMode(true);
            return;
        }
        if (source.equals(menuItemShapeModeRect)) {
            m_owner.setOvalShapeMode(false);
            return;
        }//menuItemShapeModeOval or menuItemShapeModeRect---------------------------------
        if( source.equals( menuItemZoomIncrease ) ) {
            // Each click zooms one step through the owner; the radio mark only records the last
            // direction chosen.
            m_owner.zoomIn();
            return;
        }
        if( source.equals( menuItemZoomDecrease ) ) {
            m_owner.zoomOut();
            return;
        }
    }//actionPerformed(ActionEvent e)
}
