/*
 * Loads the ClusterWizardResources bundle and, from it, the texts of each wizard step. The texts
 * are held in static fields that the dialogs read by fixed array position. The constructor must
 * run before any step object or icon is used. It loads the bundle first, because every ResInfo
 * reads the bundle while it is built, then creates the step objects and loads four message icons.
 * A missing bundle is logged and ends the process with exit status 1.
 */
package com.torvelio.tools.cluster;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class  ResourcesInfo {
	//image dir
	final static String RESOURCE_DIR = "/image/cluster-wizard";
	
	//images icons for errors messages

	public static ImageIcon WARNING_ICON;
    public static ImageIcon ERROR_ICON;
    public static ImageIcon INFO_ICON;
    public static ImageIcon QUESTION_ICON;

	/**
	 * These match the column names NewMember gives its parameter table and are used when that
	 * table is emptied.
	 */
	final static String PARAM_NAME = "Param Name";
	final static String PARAM_VALUE = "Param Value";
	
	/**
	 * Shared by every ResInfo. It is null until the ResourcesInfo constructor runs, and each new
	 * construction replaces it and all the static fields.
	 */
	private static ResourceBundle m_resource;
	
	public static NewCluster newCluster; 
	public static ModifyCluster modifyCluster;
	public static NewGroup newGroup;
	public static NewMember newMember;
	public static CreateGroup createGroup;
	public static CreateMembers createMembers;
	public static ReportError reportError;
	
	private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");

	public ResourcesInfo(){
		try{
			m_resource = ResourceBundle.getBundle("ClusterWizardResources");
		}catch(MissingResourceException e){
	        if (_logger.isLoggable(java.util.logging.Level.SEVERE))
	            _logger.log(java.util.logging.Level.SEVERE, "Can't find the ClusterWizardResources.properties file that contains all resource names.", e);
			System.exit(1);
		}
    
		newCluster = new NewCluster();
		modifyCluster = new ModifyCluster();
		newGroup = new NewGroup();
		newMember = new NewMember();
		createGroup = new CreateGroup();
		
		createMembers = new CreateMembers();
		
		reportError = new ReportError();
		
		WARNING_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR +"/warning.gif"));
		ERROR_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR +"/error.gif"));
		INFO_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR +"/info.gif"));		
		QUESTION_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR +"/question.gif"));
	}

	/**
	 * Each step reads five keys: "<step>.label", ".button", ".tooltip", ".aboutstep" and
	 * ".stepDesc". A missing key makes getString throw MissingResourceException out of the
	 * constructor.
	 */
	public static class ResInfo{
		private String stepName;
		private String[] labels;
		private String[] buttons;
		private String[] tooltip;
		private String[] aboutStep;
		private String[] stepDesc;
		
		public ResInfo(String stepName){
			this.stepName = stepName;
			labels = getResources( stepName +".label");
			buttons = getResources(stepName +".button");
			tooltip = getResources(stepName +".tooltip");
			aboutStep = getResources(stepName +".aboutstep");
			stepDesc = getResources(stepName +".stepDesc");
		}
		
		public String[] getLabels(){
			return labels;
		}
		public String[] getButtons(){
			return buttons;
		}
		public String[] getToolTips(){
			return tooltip;
		}
		/**
		 * Returns only the first comma-separated item. An empty value yields no items, so this
		 * index fails.
		 */
		public String getAboutStep(){
			return aboutStep[ 0 ];
		}
		
		public String[] getStepDescription(){
			return stepDesc;
		}
		
		/*
		 * read the resource string and tokenize the string 
		 */
		String[] getResources(String resourceName){
		    String[] resources= null;

			// Splits on commas and trims each item, so "Add , Remove,Reset" gives
			// {"Add","Remove","Reset"}. Consecutive commas produce no empty items, so the later
			// positions shift forward.
			String prop = m_resource.getString(resourceName);
			StringTokenizer st = new StringTokenizer(prop,",");
			resources = new String[st.countTokens()];
			int i=0;
			while(st.hasMoreTokens()){
				resources[i] = st.nextToken().trim();
				i++;
			}
			
			return resources;
		}
		
	}
	
	public static class NewCluster extends ResInfo{
		public NewCluster(){
			super("NewCluster");
		}
	}
	public static class ModifyCluster extends ResInfo{
		public ModifyCluster(){
			super("ModifyCluster");
		}
	}
	public static class CreateMembers extends ResInfo{
		public CreateMembers(){
			// The key prefix is "CreateMember", without the trailing "s" of the class name.
			super("CreateMember");
		}
	}
	public static class NewMember extends ResInfo{
		public NewMember(){
			super("NewMember");
		}
	}
	public static class CreateGroup extends ResInfo{
		public CreateGroup(){
			super("CreateGroup");
		}
	}
	public static class NewGroup extends ResInfo{
		public NewGroup(){
			super("NewGroup");
		}
	}
	public static class ReportError extends ResInfo{
		public ReportError(){
			super("ReportError");
		}
	}	
}
