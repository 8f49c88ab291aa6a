/*
 * Builds a Swing panel that charts the operation statistics of the space selected in a
 * SpaceBrowser and redraws them each time refresh is called. The constructor asks the space proxy
 * for a StatisticsAdmin and lays out a pie chart, a line graph of counts and a line graph of
 * per-second rates. It also adds two GraphElements control panels: a legend with checkboxes and
 * color swatches, and a scaling panel with checkboxes, scale combos and radio buttons. Each
 * refresh reads current counts, feeds the checked ones to the pie, multiplies them by the chosen
 * scale for the line graphs, and derives rates from the difference to the values kept from the
 * previous refresh. The scaling panel's radio selection then decides which line graph sits in the
 * lower half of the charts area.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements IRefreshable so a RefreshPanel can be built around it; only refresh and stopRefresh
 * have bodies here, the other interface methods do nothing and isRunning reports false.
 */
public class StatisticPanel extends JPanel implements IRefreshable{
	
	private PieGraph pie;
	private LineGraph lineGraph; //for write,read ,take,notify values
	private LineGraph tpGraph; //for TP statistics
	private JPanel chartsPanel;
	//search for the GraphElements with the space object and place them accordingly
	private Hashtable<Object,GraphElements> pieElements = new Hashtable<Object,GraphElements>();
	/**
	 * Both maps are keyed by the space object ID of the selected node; the constructor reuses an
	 * entry when one is present, otherwise it creates the legend and scaling panels together, so
	 * the two maps gain their entries at the same time.
	 */
	private Hashtable<Object,GraphElements> lineElements = new Hashtable<Object,GraphElements>();
	/**
	 * Legend panel whose checkboxes choose which operations become pie slices; it is read on every
	 * refresh.
	 */
	private GraphElements pieElementsOBJ;
	/**
	 * Scaling panel whose checkboxes, scale combos and TP radio drive both line graphs.
	 */
	private GraphElements lineElementsOBJ;
	/**
	 * Replaced by a fresh list on every refresh and handed to the pie holding one entry per
	 * checked operation.
	 */
	private ArrayList pieData;
	/**
	 * Stays null when the constructor returns before finding a StatisticsAdmin.
	 */
	private StatisticsAdmin stats;    
	
	//tp statistics
	private int readValueTP 			= 0;
	/**
	 * Together with readValueTP, these hold the scaled values written to the line graph on the
	 * previous refresh; the next refresh subtracts them to get a per-second rate, and since all
	 * start at zero the first rate is the whole scaled count divided by the interval.
	 */
	private int writeValueTP 			= 0;
	private int updateValueTP 			= 0;
	private int takeValueTP  			= 0;
	private int notifyRegistrationValueTP 		= 0;
	private int notifySentValueTP 				= 0;
	private int notifyAckValueTP 				= 0;
	
	
	public static final String RESOURCE_DIR = "/image/browser";
	public static final String START_IMG = "/startedRuntime.gif";
	public static final String STOP_IMG = "/stoppedRuntime.gif";
	private final static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

	
	/**
	 * Set after the first unexpected exception in refresh has been shown in a dialog, so later
	 * failures of the same panel are only logged.
	 */
	private boolean isExceptionShown = false;
	
	/**
	 * Null if the constructor returned early; stopRefresh checks for that.
	 */
	private RefreshPanel refreshPanel;
	
	  
	public StatisticPanel(JFrame jFrame, SpaceBrowser spaceBrowser) { 
		setBackground(Color.WHITE);
		JButton clearButton = new JButton("Clear Graph");
		chartsPanel = new JPanel();
		chartsPanel.setLayout(new java.awt.GridLayout(2,1));
		// Key used to look up or register this space's GraphElements panels.
		Object spaceObj = spaceBrowser.getSelectedSpaceNode().getSpaceObjectID();
		//search for the GraphElements with the space object and place them accordingly
		try {
			pieElementsOBJ = pieElements.get(spaceObj);
			lineElementsOBJ = lineElements.get(spaceObj);			
			
			// Only the pie entry is tested; when it is missing, both panels are created and stored
			// under the same key.
			if(pieElementsOBJ == null)
			{
				pieElementsOBJ = new GraphElements("Legend", false);
				pieElements.put(spaceObj,pieElementsOBJ);
				lineElementsOBJ = new GraphElements("Graph Scaling", true);
				lineElements.put(spaceObj,lineElementsOBJ);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		this.setPreferredSize(new Dimension(800,600));
		
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		//for write,read-take,notify values
		pie = new PieGraph(spaceObj); //will draw the aggregated pie chart.
		// lineGraph shows scaled counts per refresh and tpGraph the scaled per-second differences;
		// both receive the same series index for a given operation.
		lineGraph = new LineGraph();
		lineGraph.setBorder(new TitledBorder("Operations Statistics History"));
		//for the tp value
		tpGraph = new LineGraph();
		tpGraph.setBorder(new TitledBorder("TP Statistics History"));
		
		//set the parameters for the graph
		setBackground(Color.WHITE);
		pie.setBackground(Color.WHITE);

		chartsPanel.setBackground(Color.WHITE);
		
		
		// Right-hand control column: legend on top, scaling panel below, and the Clear Graph
		// button under both.
		JPanel chartPanel = new JPanel();
		
		chartPanel.setLayout(new java.awt.GridLayout(2,1));
		chartPanel.add(pieElementsOBJ);
		chartPanel.add(lineElementsOBJ);
		JPanel chartControlPanel = new JPanel(new BorderLayout());
		
		chartControlPanel.add(chartPanel,BorderLayout.CENTER);
		chartControlPanel.add(clearButton,BorderLayout.SOUTH);
		
		//make sure that the statistics are available
		JSpaceProxyWrapper spaceProxyWrapper = spaceBrowser.getSelectedSpaceNode();
		// The admin of this proxy must be a StatisticsAdmin with statistics turned on; otherwise
		// the constructor returns before the clear listener, the refresh panel and the charts are
		// created or added, so nothing is added to this panel.
		IJSpace space =(IJSpace) spaceProxyWrapper.proxy();
		

		try {
			Object admin = space.getAdmin();
			if (!(admin instanceof StatisticsAdmin))
			{
				return;
			}
			stats = (StatisticsAdmin) admin;
			if( !stats.isStatisticsAvailable() ){
				StringBuffer msg = new StringBuffer();
				msg.append("Statistics for Space \"").append( spaceProxyWrapper.getProxyName() ).append(
				"\" not Available. Please Start the Statistics Filter.");
				// The dialog is informational only; its return value is not used.
				JOptionPane.showConfirmDialog( jFrame, msg.toString(), "Space Statistics", JOptionPane.DEFAULT_OPTION );				
				return;
			}
		} catch (RemoteException e) {
			// A RemoteException while asking for the admin is reported and likewise leaves the
			// panel unbuilt.
			SpaceBrowser.showException(e.toString(),e);
			return;
		}
		
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt)
			{
				// Clears the history of both line graphs together, whichever one is shown; the pie
				// is left as is.
				lineGraph.clearGraph();
				tpGraph.clearGraph();
			}
		});
		
		// The refresh panel receives this panel and later supplies the sleep interval that refresh
		// turns into seconds.
		refreshPanel = new RefreshPanel(this, true); //create the refresh panel
		
		JPanel barPanel = new JPanel();
		barPanel.setLayout(new BorderLayout());
		barPanel.setBackground(Color.WHITE);
		barPanel.setBorder(new TitledBorder("Operations Statistics Status"));
		barPanel.add(pie,BorderLayout.CENTER);
		//add the init graphs
		chartsPanel.add(barPanel);
		// lineGraph fills the lower half first; replaceGraph swaps it with tpGraph in that same
		// slot.
		chartsPanel.add(lineGraph);
		//add panel the will presents the values for the space
		//and also the panel that will present the control elements
		add(chartsPanel,BorderLayout.CENTER);
		add(refreshPanel,BorderLayout.NORTH);
		add(chartControlPanel,BorderLayout.EAST);
	
		
	}

	
	/**
	 * True puts tpGraph in place of lineGraph and false does the reverse; the swap runs only when
	 * the graph being removed reports isValid, and validate then lays out chartsPanel again. It is
	 * called at the end of every refresh, so a radio choice takes effect on the next refresh
	 * rather than on the click.
	 */
	public void replaceGraph(boolean mode){ //true -> TP, false -> data op.
		if(mode){
			if(lineGraph.isValid()){
				chartsPanel.remove(lineGraph);
				chartsPanel.add(tpGraph);
				chartsPanel.validate();
			}
		}else{
			if(tpGraph.isValid()){
				chartsPanel.remove(tpGraph);
				chartsPanel.add(lineGraph);
				chartsPanel.validate();
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------------
	//  This inner class build and show a panel that will have the colors of each operation on the graphs
	//  it will also contain the checkboxes that the user will be able to state if he want the 
	//	values of this operation to be shown on the graphs at all.
	//--------------------------------------------------------------------------------------------------------
	private static class GraphElements extends JPanel{
		
		//we have two cases: 1)for legend 2)graph scaling
		private class ColorPane extends JPanel{		
			/**
			 * Fixed 55 by 20 color swatch; the matte border in the system control color leaves a
			 * margin on top, bottom and right around the colored area.
			 */
			public ColorPane()
			{
				setBorder(new MatteBorder(new Insets(6,0,3,6),SystemColor.control));
				Dimension cpSize = new Dimension(55,20);
				setPreferredSize(cpSize);
				setMaximumSize(cpSize);
			}
		}
				
		//data members
		private JCheckBox writeCBox = new JCheckBox("Write");
		/**
		 * Each label is the same string used as the ColorMap key for that operation.
		 */
		private JCheckBox readCBox = new JCheckBox("Read");
		private JCheckBox takeCBox = new JCheckBox("Take");
		private JCheckBox updateCBox = new JCheckBox("Update");
		private JCheckBox notifyRegistrationCBox = new JCheckBox("Notify registration");
		private JCheckBox notifySentCBox = new JCheckBox("Notify sent");		
		private JCheckBox notifyAcknowledgedCBox = new JCheckBox("Notify ack.");
		
		private ColorPane writeColor;
		private ColorPane readColor;
		private ColorPane takeColor;
		private ColorPane notifyRegistrationColor;
		private ColorPane notifySentColor;
		private ColorPane notifyAckColor;
		
		private ColorPane updateColor;
		/**
		 * Read once at construction for the combo colors and read again by updateBackgrounds,
		 * which recolors swatches and combo panels from the current map.
		 */
		private Map<String, Color> colorMapping = ColorMap.instance().getColorMapping() ; 
		private ScalingCombo writeScaling = new ScalingCombo(colorMapping.get("Write"));
		private ScalingCombo readScaling = new ScalingCombo(colorMapping.get("Read"));
		private ScalingCombo takeScaling = new ScalingCombo(colorMapping.get("Take"));
		private ScalingCombo notifyRegistrationScaling = new ScalingCombo(colorMapping.get("Notify registration"));
		private ScalingCombo notifySentScaling = new ScalingCombo(colorMapping.get("Notify sent"));
		private ScalingCombo notifyAckScaling = new ScalingCombo(colorMapping.get("Notify ack.")); 
		private ScalingCombo updateScaling = new ScalingCombo(colorMapping.get("Update"));
		
		/**
		 * Grouped so only one can be selected; only the scaling panel adds them to its layout, and
		 * it preselects tpRadio.
		 */
		protected JRadioButton operationRadio = new JRadioButton("Total Operations Count History");
		protected JRadioButton tpRadio = new JRadioButton("TP[Operations/Sec] History");
		//default state
		//we will show all the values in the graphs
		
		private GraphElements(String borderName,boolean forGraphics){
			// Builds seven rows, each a checkbox plus either a scale combo (forGraphics true) or a
			// color swatch (false), stacked as write, update, read, take, notify registration,
			// notify sent, notify ack.
			Box mainBox = new Box(BoxLayout.Y_AXIS);
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			JPanel radioPanel = new JPanel(new GridLayout(3,0));
			this.setBorder(new TitledBorder(borderName));
			writeColor = new ColorPane();
			readColor = new ColorPane();
			takeColor = new ColorPane();
			notifyRegistrationColor = new ColorPane();
			notifySentColor = new ColorPane();
			notifyAckColor = new ColorPane();
			updateColor = new ColorPane();
			// Must run after all seven swatches exist, since it sets their backgrounds.
			updateBackgrounds();
				
			ButtonGroup group = new ButtonGroup();
			group.add(operationRadio);
			group.add(tpRadio);
			
			//default state
			writeCBox.setSelected(true);
			readCBox.setSelected(true);
			updateCBox.setSelected(true);
			notifyRegistrationCBox.setSelected(true);
			notifySentCBox.setSelected(true);
			notifyAcknowledgedCBox.setSelected(true);
			takeCBox.setSelected(true);
			
			// Each row is pinned at 185 by 20 so a 125-wide checkbox and a 50- or 55-wide control
			// fit side by side.
			Dimension longDim = new Dimension(185,20);
			
			Box writeBox = new Box(BoxLayout.X_AXIS);
			Box readBox = new Box(BoxLayout.X_AXIS);
			Box notifyRegistrationBox = new Box(BoxLayout.X_AXIS);
			Box notifySentBox = new Box(BoxLayout.X_AXIS);
			Box notifyAckBox = new Box(BoxLayout.X_AXIS);
			Box takeBox = new Box(BoxLayout.X_AXIS);
			Box updateBox = new Box(BoxLayout.X_AXIS);
			
			writeBox.setPreferredSize(longDim);
			writeBox.setMaximumSize(longDim);
			readBox.setPreferredSize(longDim);
			readBox.setMaximumSize(longDim);
			notifyRegistrationBox.setPreferredSize(longDim);
			notifyRegistrationBox.setMaximumSize(longDim);
			notifySentBox.setPreferredSize(longDim);
			notifySentBox.setMaximumSize(longDim);
			notifyAckBox.setPreferredSize(longDim);
			notifyAckBox.setMaximumSize(longDim);
			takeBox.setPreferredSize(longDim);
			takeBox.setMaximumSize(longDim);
			updateBox.setPreferredSize(longDim);
			updateBox.setMaximumSize(longDim);
			
			writeBox.add(writeCBox);
			// Only the inner JComboBox is placed in the row, not the ScalingCombo panel with its
			// label.
			if(forGraphics)
				writeBox.add(writeScaling.scalingCombo);
			else
				writeBox.add(writeColor);
			
			
			readBox.add(readCBox);
			if(forGraphics)
				readBox.add(readScaling.scalingCombo);
			else
				readBox.add(readColor);
			
			takeBox.add(takeCBox);
			if(forGraphics)
				takeBox.add(takeScaling.scalingCombo);
			else
				takeBox.add(takeColor);	
			
			updateBox.add(updateCBox);
			if(forGraphics)
				updateBox.add(updateScaling.scalingCombo);
			else
				updateBox.add(updateColor);
			
			notifyRegistrationBox.add(notifyRegistrationCBox);
			if(forGraphics)
				notifyRegistrationBox.add(notifyRegistrationScaling.scalingCombo);
			else
				notifyRegistrationBox.add(notifyRegistrationColor);
			
			notifySentBox.add(notifySentCBox);		
			if(forGraphics)
				notifySentBox.add(notifySentScaling.scalingCombo);
			else
				notifySentBox.add(notifySentColor);
			
			notifyAckBox.add(notifyAcknowledgedCBox);
			if(forGraphics)
				notifyAckBox.add(notifyAckScaling.scalingCombo);
			else
				notifyAckBox.add(notifyAckColor);
			
			mainBox.add(writeBox);

			mainBox.add(updateBox);
			mainBox.add(readBox);
			mainBox.add(takeBox);
			mainBox.add(notifyRegistrationBox);
			mainBox.add(notifySentBox);
			mainBox.add(notifyAckBox);
			mainBox.add(Box.createVerticalGlue());

			Dimension radioPanelSize; 
			// The legend's radio panel stays empty and is squeezed to one pixel high; the scaling
			// panel shows a label and both radios with TP selected, so the first refresh switches
			// to tpGraph.
			if(forGraphics)
			{
				tpRadio.setSelected(true);
				radioPanel.add(new JLabel("presents:"));
				radioPanel.add(tpRadio);
				radioPanel.add(operationRadio);
				radioPanelSize = new Dimension(180,50);
			}
			else
				radioPanelSize = new Dimension(180,1);
			
				radioPanel.setPreferredSize(radioPanelSize);
				radioPanel.setMinimumSize(radioPanelSize);
				radioPanel.setMaximumSize(radioPanelSize);
				
				Dimension mainPanelSize = new Dimension(185,140);
				mainBox.setPreferredSize(mainPanelSize);
				mainBox.setMinimumSize(mainPanelSize);
				mainBox.setMaximumSize(mainPanelSize);

				this.add(mainBox);
				
				// The 40-pixel gap between rows and radios appears only in the scaling panel.
				if(forGraphics)
					this.add(Box.createVerticalStrut(40));
					
				this.add(radioPanel);
				
				setCheckBoxesSize();
				setComboBoxesSize();
				
		}//end of ctor for this panel
		
		/**
		 * Fixes every checkbox at 125 by 20 through preferred, minimum and maximum sizes, so
		 * BoxLayout neither stretches nor shrinks them.
		 */
		private void setCheckBoxesSize()
		{
			Dimension dim = new Dimension(125,20);

			writeCBox.setPreferredSize(dim);
			readCBox.setPreferredSize(dim);
			takeCBox.setPreferredSize(dim);
			notifyRegistrationCBox.setPreferredSize(dim);
			notifySentCBox.setPreferredSize(dim);
			notifyAcknowledgedCBox.setPreferredSize(dim);
			updateCBox.setPreferredSize(dim);

			writeCBox.setMinimumSize(dim);
			readCBox.setMinimumSize(dim);
			takeCBox.setMinimumSize(dim);
			notifyRegistrationCBox.setMinimumSize(dim);
			notifySentCBox.setMinimumSize(dim);
			notifyAcknowledgedCBox.setMinimumSize(dim);
			updateCBox.setMinimumSize(dim);

			writeCBox.setMaximumSize(dim);
			readCBox.setMaximumSize(dim);
			takeCBox.setMaximumSize(dim);
			notifyRegistrationCBox.setMaximumSize(dim);
			notifySentCBox.setMaximumSize(dim);
			notifyAcknowledgedCBox.setMaximumSize(dim);
			updateCBox.setMaximumSize(dim);
			
		}
		/**
		 * Sets a 50 by 20 preferred and maximum size on each ScalingCombo panel.
		 */
		private void setComboBoxesSize()
		{
			Dimension dim = new Dimension(50,20);
			writeScaling.setPreferredSize(dim);
			readScaling.setPreferredSize(dim);
			takeScaling.setPreferredSize(dim);
			notifyRegistrationScaling.setPreferredSize(dim);
			notifySentScaling.setPreferredSize(dim);
			notifyAckScaling.setPreferredSize(dim);
			updateScaling.setPreferredSize(dim);

			writeScaling.setMaximumSize(dim);
			readScaling.setMaximumSize(dim);
			takeScaling.setMaximumSize(dim);
			notifyRegistrationScaling.setMaximumSize(dim);
			notifySentScaling.setMaximumSize(dim);
			notifyAckScaling.setMaximumSize(dim);
			updateScaling.setMaximumSize(dim);		
		}
		
		/**
		 * Called from the constructor and at the start of each refresh, so a change in the shared
		 * ColorMap reaches swatches and combo panels on the next refresh; a key missing from the
		 * map gives a null background.
		 */
		public void updateBackgrounds() {
			colorMapping = ColorMap.instance().getColorMapping() ; 
			//update the panels with the currect color
			writeColor.setBackground(colorMapping.get("Write"));
			takeColor.setBackground(colorMapping.get("Take"));
			readColor.setBackground(colorMapping.get("Read"));
			updateColor.setBackground(colorMapping.get("Update"));
			notifyRegistrationColor.setBackground(colorMapping.get("Notify registration"));
			notifySentColor.setBackground(colorMapping.get("Notify sent"));
			notifyAckColor.setBackground(colorMapping.get("Notify ack."));
			//update the Combos of scaling with the correct color
			writeScaling.setBackground(colorMapping.get("Write"));
			takeScaling.setBackground(colorMapping.get("Take"));
			readScaling.setBackground(colorMapping.get("Read"));
			updateScaling.setBackground(colorMapping.get("Update"));
			notifyRegistrationScaling.setBackground(colorMapping.get("Notify registration"));
			notifySentScaling.setBackground(colorMapping.get("Notify sent"));
			notifyAckScaling.setBackground(colorMapping.get("Notify ack."));
		}
	
	}//end of GraphElements inner class
	
	private static class ScalingCombo extends JPanel
	{
		protected JComboBox scalingCombo;
		protected JLabel scal = new JLabel("Scale:");
		/**
		 * The first item, "1", is what a new combo starts with, so counts are unscaled by default.
		 */
		public ScalingCombo(Color c)
		{
			setLayout(new BorderLayout());
			setBackground(c);
			scalingCombo = new JComboBox(new Object[] {"1","0.1","0.01","0.001","10","100","1000"});
			this.add(new JLabel("Scale:"),BorderLayout.WEST);
			this.add(scalingCombo,BorderLayout.CENTER);
			Dimension dim = new Dimension(55,20);
			scalingCombo.setPreferredSize(dim);
			scalingCombo.setMaximumSize(dim);
			scalingCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
				}
			}
			);
		}
		
		/**
		 * Parses the selected string as a float; refresh multiplies a count by it and truncates to
		 * int, e.g. 37 at "0.1" gives 3.7, stored as 3, and 37 at "100" gives 3700.
		 */
		protected float getSelected(){
			return (new Float((String)scalingCombo.getSelectedItem()).floatValue());
		}
	}
	
	/**
	 * Runs one update: recolors both control panels, reads counts, fills the pie, adds scaled
	 * counts and rates to the line graphs, replaces the previous values and steps both graphs
	 * once; the radio choice then picks the shown graph even when reading failed.
	 */
	public void refresh() {
		
		pieData = new ArrayList();
		try 
		{
			// Stays zero unless statistics are available; it is set from the refresh panel before
			// any rate is computed.
			int refreshRate = 0;
			pieElementsOBJ.updateBackgrounds();
			lineElementsOBJ.updateBackgrounds();
			if( stats.isStatisticsAvailable()){
				// statistics are looked up by operation code
				StatisticsContext readStat = stats.getStatistics(Integer.valueOf(2));
				// Each call fetches one operation code; a null result counts as zero below, and
				// the two read codes and the two take codes are each added together before use.
				StatisticsContext readMStat = stats.getStatistics(Integer.valueOf(12));
	
				StatisticsContext writeStat = stats.getStatistics(Integer.valueOf(0));
				StatisticsContext updateStat = stats.getStatistics(Integer.valueOf(9));
	
				StatisticsContext notifyRegistrationStat = stats.getStatistics(Integer.valueOf(4));
				StatisticsContext notifySentStat = stats.getStatistics(Integer.valueOf(15));
				StatisticsContext notifyAcknowledgeStat = stats.getStatistics(Integer.valueOf(16));
	
				StatisticsContext takeStat = stats.getStatistics(Integer.valueOf(3));
				StatisticsContext takeMStat = stats.getStatistics(Integer.valueOf(14));
	
				int readValue = readStat == null ? 0 : (int) readStat.getCurrentCount();
				int readMValue = readMStat == null ? 0 : (int) readMStat.getCurrentCount();
				int writeValue = writeStat == null ? 0 : (int) writeStat.getCurrentCount();
				int updateValue = updateStat == null ? 0 : (int) updateStat.getCurrentCount();
				int takeValue = takeStat == null ? 0 : (int) takeStat.getCurrentCount();
				int takeMValue = takeMStat == null ? 0 : (int) takeMStat.getCurrentCount();
				int notifyRegistrationValue = notifyRegistrationStat == null ? 0 : (int) notifyRegistrationStat.getCurrentCount();
				int notifySentValue = notifySentStat == null ? 0 : (int) notifySentStat.getCurrentCount();
				int notifyAckValue = notifyAcknowledgeStat == null ? 0 : (int) notifyAcknowledgeStat.getCurrentCount();
				
				// From here on, read and take mean the sum of both codes, e.g. 40 plus 5 gives 45
				// for the pie and the graphs.
				takeValue+=takeMValue;
				readValue+=readMValue;
				
				// Slice colors come from the same shared map used for the legend swatches.
				Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
				//get State of checkBoxes for the pie
				if(pieElementsOBJ.writeCBox.isSelected())
					pieData.add(pie.getPieValue(writeValue, colorMapping.get("Write")));
				// Pie slices follow only the legend panel's checkboxes; an unchecked operation
				// adds no entry to pieData.
				if(pieElementsOBJ.updateCBox.isSelected())
					pieData.add(pie.getPieValue(updateValue, colorMapping.get("Update")));
				if(pieElementsOBJ.readCBox.isSelected())
					pieData.add(pie.getPieValue(readValue, colorMapping.get("Read")));
				if(pieElementsOBJ.takeCBox.isSelected())
					pieData.add(pie.getPieValue(takeValue, colorMapping.get("Take")));
				if(pieElementsOBJ.notifySentCBox.isSelected())
					pieData.add(pie.getPieValue(notifySentValue, colorMapping.get("Notify sent")));
				if(pieElementsOBJ.notifyAcknowledgedCBox.isSelected())
					pieData.add(pie.getPieValue(notifyAckValue, colorMapping.get("Notify ack.")));
				if(pieElementsOBJ.notifyRegistrationCBox.isSelected())
					pieData.add(pie.getPieValue(notifyRegistrationValue, colorMapping.get("Notify registration")));
	//			show the values on the pie char...
			
				refreshRate = refreshPanel.getSleepInterval()/1000; //here we get seconds..
				// refreshRate is whole seconds from integer division, e.g. a 2500 ms interval
				// gives 2; the pie receives unscaled counts.
				pie.setPie(pieData,refreshRate);
				
				//first scaling for the graphic... (will scale the ordinate)
				// the scaling will be : x= scalingCombo * x.
				readValue = (int)(lineElementsOBJ.readScaling.getSelected() * readValue);
				// Scaling uses only the scaling panel's combos and happens after the pie has taken
				// its values.
				writeValue = (int)(lineElementsOBJ.writeScaling.getSelected() * writeValue);
				updateValue = (int)(lineElementsOBJ.updateScaling.getSelected() * updateValue);
				takeValue = (int)(lineElementsOBJ.takeScaling.getSelected() * takeValue);
				notifyRegistrationValue = (int)(lineElementsOBJ.notifyRegistrationScaling.getSelected() * notifyRegistrationValue);
				notifySentValue = (int)(lineElementsOBJ.notifySentScaling.getSelected() * notifySentValue);
				notifyAckValue = (int)(lineElementsOBJ.notifyAckScaling.getSelected() * notifyAckValue);				
				//get State of checkBoxes for the line operation data
				lineGraph.addTracepoint(0, readValue,lineElementsOBJ.readCBox.isSelected());
				// Rate is the change in scaled value since the last refresh divided by whole
				// seconds, with negatives drawn as 0; e.g. 500 now, 300 before and 5 seconds give
				// 40. Every point is added whether or not its box is checked, with the checkbox
				// state passed along.
				int tp = (readValue - readValueTP) / refreshRate;
				tpGraph.addTracepoint(0, tp<0?0:tp, lineElementsOBJ.readCBox.isSelected());
				
				lineGraph.addTracepoint(1, writeValue,lineElementsOBJ.writeCBox.isSelected());
				tp = (writeValue - writeValueTP) / refreshRate;
				tpGraph.addTracepoint(1, tp<0?0:tp, lineElementsOBJ.writeCBox.isSelected());
				
				lineGraph.addTracepoint(2, updateValue,lineElementsOBJ.updateCBox.isSelected());				
				tp = (updateValue - updateValueTP) / refreshRate;
				tpGraph.addTracepoint(2, tp<0?0:tp, lineElementsOBJ.updateCBox.isSelected());
				
				// Series indices are fixed per operation and differ from the call order here: take
				// uses 4 and notify registration uses 3.
				lineGraph.addTracepoint(4, takeValue,lineElementsOBJ.takeCBox.isSelected());				
				tp = (takeValue - takeValueTP) / refreshRate;
				tpGraph.addTracepoint(4, tp<0?0:tp, lineElementsOBJ.takeCBox.isSelected());
				
				lineGraph.addTracepoint(3, notifyRegistrationValue,lineElementsOBJ.notifyRegistrationCBox.isSelected());				
				tp = (notifyRegistrationValue - notifyRegistrationValueTP) / refreshRate;
				tpGraph.addTracepoint(3, tp<0?0:tp, lineElementsOBJ.notifyRegistrationCBox.isSelected());				
				
				lineGraph.addTracepoint(5, notifySentValue,lineElementsOBJ.notifySentCBox.isSelected());				
				tp = (notifySentValue - notifySentValueTP) / refreshRate;
				tpGraph.addTracepoint(5, tp<0?0:tp, lineElementsOBJ.notifySentCBox.isSelected());				

				lineGraph.addTracepoint(6, notifyAckValue,lineElementsOBJ.notifyAcknowledgedCBox.isSelected());				
				tp = (notifyAckValue - notifyAckValueTP) / refreshRate;
				tpGraph.addTracepoint(6, tp<0?0:tp,lineElementsOBJ.notifyAcknowledgedCBox.isSelected());
				
				//now update the data each time..
				this.readValueTP = readValue;
				// The value kept is the scaled one, so the first rate after a scale change
				// compares numbers taken at different scales.
				this.writeValueTP = writeValue;
				this.updateValueTP = updateValue;
				this.takeValueTP = takeValue;
				this.notifyRegistrationValueTP = notifyRegistrationValue;
				this.notifySentValueTP = notifySentValue;
				this.notifyAckValueTP = notifyAckValue;
				lineGraph.updateColors();
				lineGraph.doStep(1); //move only one unit and repaint
				tpGraph.updateColors();
				tpGraph.doStep(1); //move only one unit and repaint

			}
		} catch (NoSuchObjectException e)
		{
			// The three RMI connection exceptions come before the general catch, so they are only
			// logged at FINE and show no dialog.
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, e.toString(), e);
		}
		catch (ConnectException e)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, e.toString(), e);
		}
		catch (ConnectIOException e)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, e.toString(), e);
		}
		catch (Exception e)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, e.toString(), e);
			// Any other failure is shown once per panel; nothing here resets the flag.
			if (!isExceptionShown)
			{
				SpaceBrowser.showException(e.toString(),e);
				isExceptionShown = true;
			}
				
		}
		//now we can see if the user wants to se the tp graph or the aggregated graph.
		if(lineElementsOBJ.tpRadio.isSelected())
			replaceGraph(true);
		else
			replaceGraph(false);
	}

	/* (non-Javadoc)
	 * @see com.torvelio.tools.IRefreshable#isRunning()
	 */
	public boolean isRunning() {
		// Always false; the panel keeps no running state of its own.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.torvelio.tools.IRefreshable#setInvokeRefresh(boolean)
	 */
	public void setInvokeRefresh(boolean invokeRefresh) {

	}

	/* (non-Javadoc)
	 * @see com.torvelio.tools.IRefreshable#start()
	 */
	public void start() {

	}

	/* (non-Javadoc)
	 * @see com.torvelio.tools.IRefreshable#stop()
	 */
	public void stop() {

	}

	/* (non-Javadoc)
	 * @see com.torvelio.tools.IRefreshable#stopRefresh()
	 */
	public void stopRefresh() {
		// refreshPanel is null when the constructor returned before creating it, so only a fully
		// built panel stops its status runtime.
		if (refreshPanel != null)
			refreshPanel.stopStatusRuntime();
		
	}

}
