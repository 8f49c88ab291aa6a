package com.torvelio.tools.cluster.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The legend panel and the colour table used to paint nodes and edges. The table is static, so
 * colours are shared by every graph and legend.
 */
public class MembersLegend extends JPanel 
{
	/**
	 * cluster member not reachable (background color);
	 */
    public final static String MEMBER_UNREACHABLE         = "Unreachable";
    /**
     * cluster member alive (background color); 
     */
    public final static String MEMBER_ALIVE               = "Alive";
    /**
     * source cluster member (border color); mark on cluster graph that this
     * is the current selected cluster member
     */
    public final static String MEMBER_SOURCE              = "Source";
    /**
     * cluster member replication target (border color); mark on cluster graph that this 
     * cluster member is target for the selected cluster member
     */
    public final static String MEMBER_TARGET              = "Target";
    /**
     * cluster mirror member alive (background color);
     */
    public final static String MEMBER_MIRROR_ALIVE        = "MirrorAlive";
    /**
     * cluster mirror member not reachable (background color);
     */
    public final static String MEMBER_MIRROR_UNREACHABLE  = "MirrorUnreachable";
    
	/**
	 * replication status active (mark for active replication)
	 */
    public final static String REPLICATION_STATUS_ACTIVE      = "Active";
	/**
	 * replication status disconnected (mark for disconnected replication)
	 */
    public final static String REPLICATION_STATUS_DISCONNECTED = "Disconnected";
	/**
	 * replication status disabled (mark for disabled replication)
	 */
    public final static String REPLICATION_STATUS_DISABLED     = "Disabled";
    
    /**
     * background color 
     */
    public final static String BACKGROUND_COLOR = "Background"; 
    
    /** mapping between property to color */
    protected static Map<String, Color> dataHash = new HashMap<>(); 
    
    /** Legend legend colors table data. */
    protected static Object data[][] = 
        { { null, "5" },
	      { "Member:", null },
	      { MEMBER_UNREACHABLE, Color.gray },
	      { MEMBER_ALIVE, Color.green },
	      { MEMBER_SOURCE, Color.white },
	      { MEMBER_TARGET, Color.black },
	      { null, "5" }, // space length
	      { "Replication:", null },
	      { REPLICATION_STATUS_ACTIVE, Color.green },
	      { REPLICATION_STATUS_DISCONNECTED, Color.red },
	      { REPLICATION_STATUS_DISABLED, Color.white },
	      { null, "10" }, // space length
	      { BACKGROUND_COLOR, SystemColor.control },
	      { MEMBER_MIRROR_ALIVE, Color.yellow },
	      { MEMBER_MIRROR_UNREACHABLE, new Color(0, 153, 153) },
        };

    /**
     * Used to repaint the graph after a custom colour is chosen.
     */
    private GroupPanel owner;

    /**
     * add all the color widgets with mouse-click action of change color to the panel.
     */
    public MembersLegend(GroupPanel owner) 
    {
    	this.owner = owner;
    	
        setBorder(new TitledBorder("Legend"));

        setLayout(new GridBagLayout());
        
        int i = 0, j = 0;
        int anchor = GridBagConstraints.WEST;
        int fill = GridBagConstraints.NONE;
        Insets insets = null;
        Font font = new Font("Tahoma", Font.PLAIN, 10);
        Font fontBold = new Font("Tahoma", Font.BOLD, 10);
        Border lineBorder = BorderFactory.createLineBorder(Color.black);

        for (i = 0; i < data.length; i++) 
        {
            // A row with a null label is a spacer whose second cell is a pixel count. A row with a
            // null colour is a bold heading. Every other row gets a label, a dash and a clickable
            // swatch.
            String str = (String) data[i][0];
            Color color = null;
            if (str == null) 
            {
            	// A spacer of "5" gives 5 px top and bottom insets.
            	int distance = Integer.parseInt((String) data[i][1]);
            	str = "";
            	insets = new Insets(distance, 2, distance, 2);
            }
            else // insert color and label with mouse-click action
            {
            	insets = new Insets(2, 2, 2, 2);
            	color = (Color) data[i][1];
            }
            JLabel lbl = new JLabel();
            lbl.setFont(color == null ? fontBold : font);
            lbl.setText(str);
            // Columns per row: label 0, dash 1, swatch 2; j is reset after each row.
            add(lbl, new GridBagConstraints(j++, i, 1, 1, 1.0, 0.0, anchor, fill, insets, 0, 0));
            
            if (color != null)
            {
	            // Building a legend writes the defaults from data back into the shared map,
	            // replacing any custom colours chosen before. getColor returns null until a legend
	            // has been built.
	            dataHash.put(str, color);
	            add(new JLabel("-"), new GridBagConstraints(j++, i, 1, 1, 1.0, 0.0, anchor, fill, insets, 0, 0));
	            JPanel col = new JPanel(); 
	            col.setBackground(color);
	            col.setBorder(lineBorder);
	            col.setToolTipText("Set custom color");
	            col.addMouseListener(
	            		new MouseAdapter() 
			            {
			                public void mouseClicked(MouseEvent e) 
			                {
			                     setCustomColor(e);
			                }
			            });
	            // for changing colors for a special label
	            col.setName(str);
	            add(col,
		            new GridBagConstraints(j, i, 1, 1, 0.0, 0.0, anchor, fill, insets, 0, 0));
            }
            // reset counter
            j = 0;
        }
    }

    /**
     * @param status
     * @return The status color.
     */
    public static Color getColor(String status) 
    {
        return dataHash.get(status);
    }    
    
    /**
     * Maps a replication status code to its colour; any code other than 0, 1 or 2 gives null.
     */
    public static Color getColor(int status) 
    {
    	Color res = null;
    	switch (status)
        {
    	case 0:  
    		res = getColor(MembersLegend.REPLICATION_STATUS_ACTIVE);
    		break;
        case 1:  
        	res = getColor(MembersLegend.REPLICATION_STATUS_DISCONNECTED);
        	break;
        case 2:  
        	res = getColor(MembersLegend.REPLICATION_STATUS_DISABLED);
        	break;
        }
    	
        return res;
    }    

    /**Free color changing of the visual components */
    private void setCustomColor(MouseEvent e)
    {
        JPanel panel = (JPanel)e.getSource();
        Color selectedColor = JColorChooser.showDialog(panel,"Set color for <"+panel.getName()+">", panel.getBackground())	;
        // null means the dialog was cancelled, so the old colour is kept.
        if (selectedColor != null)
        {
            panel.setBackground(selectedColor);
	        dataHash.put(panel.getName(), selectedColor);
	        ((JComponent) owner.getGraphPanel()).repaint();
        }
    }
    
    /**
     * Redraws the screen (backgroung color of the components).
     */
	public void repaint() 
	{
		super.repaint();
	
		// Syncs every swatch with the shared map, so a colour changed from another legend shows up
		// here too.
		for (int i=0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c != null && c instanceof JPanel && dataHash.containsKey(c.getName()))
				c.setBackground(dataHash.get(c.getName()));
		}
	}    
}
