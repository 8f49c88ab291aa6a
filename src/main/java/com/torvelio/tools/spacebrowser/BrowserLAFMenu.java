package com.torvelio.tools.spacebrowser;

import com.torvelio.kernel.ClassLoaderHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * LAFMenu is top-level menu for the LookAndFeel selection
 * It contains a radio item for each of the supported application look and
 * feels.
 * 
 */
public class BrowserLAFMenu extends JMenu
    implements ActionListener
{
    // LookAndFeel general definition
    private static final String lafMetal    = "Metal";
    private static final String lafMac      = "Mac";
    private static final String lafMotif    = "Motif";
    private static final String lafWindows  = "Windows";

    private static final String lafMetalClassName   = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String lafMacClassName     = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
    private static final String lafMotifClassName   = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    private static final String lafWindowsClassName = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    // default name of the current LookAndFeel class
    String lafCurrentName   = lafMetalClassName;

    // look and feel menu items
    JRadioButtonMenuItem lafMetalMenuItem;
    JRadioButtonMenuItem lafMacMenuItem;
    JRadioButtonMenuItem lafMotifMenuItem;
    JRadioButtonMenuItem lafWindowsMenuItem;

    // main component whose tree is updated on LookAndFeel change
    Component owner;

    // If we need to update the list of components during LookAndFeel loading
    Vector members;

    public BrowserLAFMenu()
    {
        this( null, "Look & Feel", null );
    }

    public BrowserLAFMenu( Component owner, String name )
    {
        this( owner, name, null );
    }

    /**
     * Owner and members may both be null. Each one is only used for tree updates after a
     * successful switch.
     */
    public BrowserLAFMenu( Component owner, String name, Vector members )
    {
        this.owner = owner;
        this.members = members;

        setText( name );

        lafMetalMenuItem    = new JRadioButtonMenuItem( lafMetal );
        lafMetalMenuItem.setMnemonic( 'M' );
        // The action command holds the class name that actionPerformed compares and passes to
        // UIManager.
        lafMetalMenuItem.setActionCommand( lafMetalClassName );
        lafMetalMenuItem.setEnabled( isAvailableLookAndFeel( lafMetalClassName ) );
        // Metal starts selected to match the default lafCurrentName. setSelected fires no
        // ActionEvent, so no look and feel is loaded here.
        lafMetalMenuItem.setSelected( true );

        lafMacMenuItem      = new JRadioButtonMenuItem( lafMac );
        lafMacMenuItem.setMnemonic( 'C' );
        lafMacMenuItem.setActionCommand( lafMacClassName );
        lafMacMenuItem.setEnabled( isAvailableLookAndFeel( lafMacClassName ) );

        lafMotifMenuItem    = new JRadioButtonMenuItem( lafMotif );
        lafMotifMenuItem.setMnemonic( 'O' );
        lafMotifMenuItem.setActionCommand( lafMotifClassName );
        lafMotifMenuItem.setEnabled( isAvailableLookAndFeel( lafMotifClassName ) );

        lafWindowsMenuItem  = new JRadioButtonMenuItem( lafWindows );
        lafWindowsMenuItem.setMnemonic( 'W' );
        lafWindowsMenuItem.setActionCommand( lafWindowsClassName );
        lafWindowsMenuItem.setEnabled( isAvailableLookAndFeel( lafWindowsClassName ) );

        // Create radio group for the look and feel items
        ButtonGroup group = new ButtonGroup();
        // The group keeps exactly one look and feel item selected at a time.
        group.add( lafMetalMenuItem );
        group.add( lafMacMenuItem );
        group.add( lafMotifMenuItem );
        group.add( lafWindowsMenuItem );

        // set up the look and feel menu
        add( lafMetalMenuItem );
        add( lafMacMenuItem );
        add( lafMotifMenuItem );
        add( lafWindowsMenuItem );

        lafMetalMenuItem.addActionListener( this );
        lafMacMenuItem.addActionListener( this );
        lafMotifMenuItem.addActionListener( this );
        lafWindowsMenuItem.addActionListener( this );
    }

    // Return true if requested look and feel class can be loaded and is supported on this platform
    protected boolean isAvailableLookAndFeel( String laf )
    {
        try
        {
            Class lnfClass = ClassLoaderHelper.loadClass(laf);
            // The class has to be instantiated because isSupportedLookAndFeel is an instance
            // method. Any failure (class not found, not a LookAndFeel, no usable no-arg
            // constructor) returns false, so the menu item is disabled.
            LookAndFeel newLAF = (LookAndFeel) lnfClass.newInstance();
            return newLAF.isSupportedLookAndFeel();
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
    * Process JRadioButtonMenuItem selections and change look and feel
    * for the whole desktop
    */
    public void actionPerformed( ActionEvent e )
    {
        // Return if look and feel is the same
        if( e.getActionCommand().equals( lafCurrentName) ) return;
        // The new name is recorded before loading is tried. If setLookAndFeel then fails, choosing
        // the same item again returns early at the check above.
        lafCurrentName = e.getActionCommand();

        try
        {
            // This throws if the class cannot be loaded or is unsupported. The error is caught
            // below.
            UIManager.setLookAndFeel( lafCurrentName ); // set the whole desktop look and feel
            // Components that already exist keep their old UI delegates until the tree is updated.
            // A null owner means only components created later get the new look.
            if( owner != null ) SwingUtilities.updateComponentTreeUI( owner );

            // Update other members if required
            if( members != null )
            {
                 for( int i = 0; i < members.size(); i++ )
                {
                    // Every non-null element must be a Component. A ClassCastException is caught
                    // below and skips the remaining members. Null entries are ignored.
                    Component c = (Component) members.elementAt(i);
                    if( c != null ) SwingUtilities.updateComponentTreeUI( c );
                }
            }
        }
        catch ( Exception ex )
        {
            System.out.println( "Failed loading LoolAndFeel: "+ lafCurrentName );
            ex.printStackTrace();
        }
    }
}
