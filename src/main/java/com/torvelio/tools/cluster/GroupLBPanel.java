/*
 * Builds a Swing panel that edits a cluster group's load-balancing settings: an implementation
 * class name, an ownership flag, and for each of the write, read, take, notify and default
 * operations a policy name, a table of parameter name/value pairs and a broadcast condition. Each
 * operation has a checkbox, a policy combo box and a tab holding a LoadBalParamPanel. init resets
 * the controls, hands member names to each tab's parameter dialog, then restores a
 * LoadBalancingInfo. saveSettings reads the controls back into a new one, and an operation gets a
 * policy only when its combo box is enabled.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Load-Balancing Panel class
 */
public class GroupLBPanel extends JPanel implements ISetPanel{
    /**
     * jbInit adds tabs in the order write, read, take, notify, default, so indices 0 to 4 in
     * restoreSettings, reset and CheckBoxActionListener refer to those operations, and the last
     * tab is default.
     */
    private JTabbedPane lbTabbedPane=new JTabbedPane();
    private JPanel optionPan = new JPanel();
    private JPanel loadBalPanel=new JPanel();
    /**
     * On save, a blank or whitespace-only value is replaced by
     * GroupInfo.LoadBalancingInfo.defaultImplClass.
     */
    private JTextField implClassTF=new JTextField();
    /**
     * createLoadBalancingMainComponents and setEnableComponentsStatus both leave this disabled, so
     * it only displays the restored ownership flag.
     */
    private JCheckBox applyOwnershipCB = new JCheckBox("Apply Ownership");
    private JCheckBox defaultCB=new JCheckBox();
    private JCheckBox notifyCB=new JCheckBox();
    private JCheckBox readCB=new JCheckBox();
    private JCheckBox takeCB=new JCheckBox();
    private JCheckBox writeCB = new JCheckBox();
    /**
     * The enabled state of each policy combo box decides on save whether its operation gets a
     * policy, because createLoadBalancingPolicy returns null for a disabled box.
     */
    private JComboBox readComBox=new JComboBox();
    private JComboBox writeComBox=new JComboBox();
    private JComboBox defaultComBox=new JComboBox();
    private JComboBox notifyComBox=new JComboBox();
    private JComboBox takeComBox=new JComboBox();

    private LoadBalParamPanel writeLB = new LoadBalParamPanel(this, LoadBalParamPanel.OP_CODE_WRITE);
    private LoadBalParamPanel readLB  = new LoadBalParamPanel(this, LoadBalParamPanel.OP_CODE_READ);
    private LoadBalParamPanel takeLB  = new LoadBalParamPanel(this, LoadBalParamPanel.OP_CODE_TAKE);
    private LoadBalParamPanel notifyLB = new LoadBalParamPanel(this, LoadBalParamPanel.OP_CODE_NOTIFY);
    private LoadBalParamPanel defaultLB = new LoadBalParamPanel(this, LoadBalParamPanel.OP_CODE_DEFAULT);
    /**
     * Same order as the tabs, so loops over this array in reset and setParamDialogs reach all five
     * operations in tab order.
     */
    private LoadBalParamPanel[] loadBalPanelArr = new LoadBalParamPanel[]{writeLB, readLB, takeLB, notifyLB, defaultLB};
    private ClusterMemberInfo[] allMembers;
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
    /**
     * createLoadBalancingMainComponents reads this during jbInit, so the constructor must set it
     * before jbInit runs.
     */
    private boolean _isViewOnlyMode = false;


    /**
     * One tab's content: a two-column table of parameter names and values with Add and Remove
     * buttons, and a broadcast condition combo box. For the write and notify operation codes, that
     * combo box is fixed to "broadcast-disabled" and disabled.
     */
    private static class LoadBalParamPanel extends JPanel implements ISetParam{
        private DefaultTableModel lbModel; // model for lbTable used by load-balancing
        private JTable lbTable;
        private JButton removeButton=new JButton();
        private JButton addButton=new JButton();
        private JPanel lbButtonPan=new JPanel();
        /**
         * The Add button opens this dialog, which is built with this panel as its ISetParam
         * target. clearPanel empties the dialog's comboModel.
         */
        private SetParamDialog setParamDialog;
        private JComboBox broadcastConditionComboBox = new JComboBox(ClusterXML.BROADCAST_CONDITIONS_ARRAY);
        /**
         * Holds one of the OP_CODE constants and decides whether the broadcast condition can be
         * edited.
         */
        private short operationCode;
        public final static short OP_CODE_WRITE   = 1;
        public final static short OP_CODE_READ    = 2;
        public final static short OP_CODE_TAKE    = 3;
        public final static short OP_CODE_NOTIFY  = 4;
        public final static short OP_CODE_DEFAULT = 5;

        private LoadBalParamPanel(Component parent, short operationCode){
            // Must be assigned before createBroadcastConditionBox runs below, because that method
            // reads operationCode to lock the combo box for write and notify.
            this.operationCode = operationCode;
            setParamDialog = new SetParamDialog(this, new JDialog());
            setLayout(new BorderLayout());
            lbModel = new DefaultTableModel();
            lbTable = new JTable(lbModel);
            lbModel.addColumn("Param Name");
            lbModel.addColumn("Param Value");
            lbButtonPan.setLayout(new VerticalFlowLayout() );
            lbButtonPan.add(addButton) ;
            lbButtonPan.add(removeButton);
            addButton.setText  ("Add...");
            removeButton.setText("Remove");
            removeButton.setRequestFocusEnabled(false);
            addButton.setRequestFocusEnabled(false);
            // Starts disabled because the table has no rows yet; setParam and setParams enable it
            // when rows arrive.
            removeButton.setEnabled(false);
            JPanel tablePanel = new JPanel(new BoxLayout2());
            tablePanel.add(new JScrollPane(lbTable));
            // A tiny preferred size keeps the table from driving the panel's preferred size, while
            // BorderLayout still stretches the CENTER region to fill the space left over.
            tablePanel.setPreferredSize(new Dimension(5,5));    
            add(tablePanel,BorderLayout.CENTER);
            add(lbButtonPan,BorderLayout.EAST);
            Box broadcastConditionBox = createBroadcastConditionBox();
            add(broadcastConditionBox, BorderLayout.SOUTH);

            removeButton.addActionListener( new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    removeParams();
                }});
            addButton.addActionListener( new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    setParamDialog.showDialog();
                }});


        }
        public void setSelectedBroadcastCondition(String broadcastCondition)
        {
         broadcastConditionComboBox.setSelectedItem(broadcastCondition);
        }

        public String getSelectedBroadcastCondition()
        {
         return (String) broadcastConditionComboBox.getSelectedItem();
        }

        private Box createBroadcastConditionBox()
        {
         Box box = new Box(BoxLayout.X_AXIS);
         JLabel label = new JLabel("Broadcast Condition:");
         broadcastConditionComboBox.setPreferredSize(new Dimension(140, 20));

         box.add(label);
         box.add(Box.createHorizontalStrut(5));
         box.add(broadcastConditionComboBox);
         box.add(Box.createHorizontalGlue());
         box.setBorder(BorderFactory.createEmptyBorder(3,3,3,2));

         // Write and notify never offer a broadcast condition: the combo box is set to
         // "broadcast-disabled" and greyed out here, and setEnabled and clearPanel keep it that
         // way.
         if (operationCode == OP_CODE_WRITE || operationCode == OP_CODE_NOTIFY)
         {
          broadcastConditionComboBox.setSelectedItem("broadcast-disabled");
          broadcastConditionComboBox.setEnabled(false);
         }
         return box;
        }
        /**
         * Overrides JPanel.setEnabled so that a blanket enable cannot unlock the broadcast combo
         * box for write or notify; for other operations the combo box is not touched here.
         */
        public void setEnabled(boolean isEnabled)
        {
         super.setEnabled(isEnabled);
         if (operationCode == OP_CODE_WRITE || operationCode == OP_CODE_NOTIFY)
          broadcastConditionComboBox.setEnabled(false);
        }

        private void removeParams(){
            int[] selectedRows = lbTable.getSelectedRows();
            // remove from the last selected row so earlier indices stay valid
            for (int i=selectedRows.length-1;i>=0;i--) {
                lbModel.removeRow(selectedRows[i]);
            }
            lbTable.clearSelection();
            // Once every row has been removed, Remove stays disabled until a row is added again.
            if (lbTable.getRowCount()<=0)
                removeButton.setEnabled(false);
        }
        /**
         * Replaces the whole table with the given rows, using ClusterMemberInfo.paramColNames as
         * the column identifiers. A null argument leaves the table unchanged.
         */
        public void setParam(Vector param) {
            if (param != null){
            lbModel.setDataVector(param, ClusterMemberInfo.paramColNames);
            removeButton.setEnabled(true);
            }
        }
        /**
         * Adds one name/value row unless a row with the same name already exists, comparing column
         * 0 with equals. For example, if "a" is already present, setParams("a","2") returns
         * without changing its value.
         */
        public void setParams(String paramName, String paramValue) {
            for (int i=0; i<lbModel.getRowCount(); i++){
                if (lbModel.getValueAt(i,0).equals(paramName))
                    return;
            }
            lbModel.addRow(new Object[]{paramName, paramValue});
            removeButton.setEnabled(true);
            lbTable.clearSelection();
            // After addRow the table has at least one row, so this check leaves Remove enabled.
            if (lbTable.getRowCount()<=0)
                removeButton.setEnabled(false);
        }
        /**
         * Returns the tab to its starting state. The dialog's name list is emptied and the table
         * keeps only its two column headers. The broadcast condition goes back to
         * "broadcast-disabled" for write and notify, or "broadcast-if-null-values" for the other
         * operations.
         */
        public void clearPanel(){
            setParamDialog.comboModel.removeAllElements();
            lbModel.setDataVector(new Object[][]{}, new Object[]{"Param Name", "Param Value"});
            removeButton.setEnabled(false);
            if (operationCode == OP_CODE_WRITE || operationCode == OP_CODE_NOTIFY)
             broadcastConditionComboBox.setSelectedItem("broadcast-disabled");
             else
             broadcastConditionComboBox.setSelectedItem("broadcast-if-null-values");
        }

    }//end LoadBalParamPanel
 
    /**
     * Constructs a <code>GroupLBPanel</code> object.
     */
    public GroupLBPanel(GroupInfo.LoadBalancingInfo lbInfo, ClusterMemberInfo[] allMembers, boolean isViewOnlyMode)
    {
        // Any exception from building or filling the panel is logged at SEVERE and not rethrown,
        // so the caller can receive a panel that is only partly set up.
        try {
            _isViewOnlyMode = isViewOnlyMode;
            jbInit();
            init(lbInfo, allMembers);
        }
        catch(Exception e) {
            if(_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    
    }

    /**
     * Initialize the panel with data from the load-balancing info and members
     * @param lbInfo
     * @param allMembers
     */
    public void init(GroupInfo.LoadBalancingInfo lbInfo, ClusterMemberInfo[] allMembers ){
        // Order matters: reset empties every dialog's name list, updateGroupMembers refills it,
        // and restoreSettings runs last so it overrides the defaults that reset chose.
        this.allMembers=allMembers;
        reset();
        updateGroupMembers(allMembers);
        restoreSettings(lbInfo);
    }
    public GroupLBPanel(boolean isViewOnlyMode)
    {
        // With null info and members, updateGroupMembers skips its loop and restoreSettings
        // returns at once, so the panel keeps the state reset gives it.
        this(null, null, isViewOnlyMode);
    }

    private  void jbInit() throws Exception {
        defaultCB.setText("Default:");
        defaultCB.setRequestFocusEnabled(false);
        // Each listener receives its operation's tab index: write 0, read 1, take 2, notify 3,
        // default 4.
        defaultCB.addActionListener(new CheckBoxActionListener(defaultComBox, 4));
        optionPan.setLayout(new BorderLayout());
        optionPan.setLayout(new GridBagLayout());
        notifyCB.setText("Notify:");
        notifyCB.setRequestFocusEnabled(false);
        notifyCB.addActionListener(new CheckBoxActionListener(notifyComBox, 3));
        loadBalPanel.setLayout(new BorderLayout());
        writeCB.setText("Write:");
        writeCB.setRequestFocusEnabled(false);
        writeCB.addActionListener(new CheckBoxActionListener(writeComBox, 0));
        readCB.setText("Read:");
        readCB.setRequestFocusEnabled(false);
        readCB.addActionListener(new CheckBoxActionListener(readComBox, 1));
        takeCB.setText("Take:");
        takeCB.setRequestFocusEnabled(false);
        takeCB.addActionListener(new CheckBoxActionListener(takeComBox, 2));
        lbTabbedPane.add(writeLB, "Write"  );
        lbTabbedPane.add(readLB , "Read"  );
        lbTabbedPane.add(takeLB , "Take"  );
        lbTabbedPane.add(notifyLB , "Notify"  );
        lbTabbedPane.add(defaultLB , "Default"  );
        // Every combo box gets the same six policy names in the same order, so index 0
        // ("local-space") is the choice reset restores.
        setLoadBalPolicy( writeComBox);
        setLoadBalPolicy(readComBox);
        setLoadBalPolicy(takeComBox);
        setLoadBalPolicy(notifyComBox);
        setLoadBalPolicy(defaultComBox);
        Box northBox = createLoadBalancingMainComponents();
        loadBalPanel.add(northBox, BorderLayout.NORTH);
        loadBalPanel.add(optionPan, BorderLayout.WEST);
        // In the GridBag grid, column 0 holds the checkboxes and column 1 the combo boxes. Rows
        // run default 0, notify 1, take 2, read 3 and write 4, so default sits on top.
        optionPan.add(writeComBox, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(readComBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(takeComBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(notifyComBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(defaultComBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(defaultCB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(notifyCB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(takeCB, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(readCB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(writeCB, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));

        loadBalPanel.add(lbTabbedPane, BorderLayout.CENTER);           
        setLayout(new BorderLayout());
        add(loadBalPanel, BorderLayout.NORTH);           
    }
    private Box createLoadBalancingMainComponents()
    {
        Box resultBox = new Box(BoxLayout.Y_AXIS);
        JLabel implClassLabel = new JLabel("Implement Class Name:");
        Box implClassBox = new Box(BoxLayout.X_AXIS);
        implClassBox.add(Box.createHorizontalStrut(5));
        implClassBox.add(implClassLabel);
        implClassBox.add(Box.createHorizontalStrut(5));
        implClassBox.add(implClassTF);
        implClassBox.add(Box.createHorizontalGlue());
        
        Box applyOwnershipBox = new Box(BoxLayout.X_AXIS);
        applyOwnershipBox.add(Box.createHorizontalStrut(5));
        applyOwnershipBox.add(applyOwnershipCB);
        applyOwnershipBox.add(Box.createHorizontalGlue());
        
        resultBox.add(Box.createVerticalStrut(5));
        resultBox.add(implClassBox);

        // the apply-ownership checkbox is shown only in view-only mode
        if (_isViewOnlyMode)
        {
            resultBox.add(Box.createVerticalStrut(3));
            resultBox.add(applyOwnershipBox);
        }
         
        resultBox.add(Box.createVerticalGlue());
        resultBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,3,5,3), BorderFactory.createTitledBorder("")));
        applyOwnershipCB.setMnemonic('A');
        applyOwnershipCB.setEnabled(false);

        return resultBox;
    }



    /**
     * Appends the six policy names in a fixed order and keeps any items the box already has.
     */
    private void setLoadBalPolicy(JComboBox comBox){
        String[] pol={
            "local-space",
            "round-robin",
            "fixed-by-hash",
            "hash-based",
            "weighted-round-robin",
            "weighted-hash"
        };
        for (int i=0; i<pol.length; i++)
            comBox.addItem(pol[i]);
    }

    /**
     * Returns null when the combo box is disabled, which leaves that operation without a policy in
     * the saved info. Otherwise it records the selected policy name, the broadcast condition and
     * the rows. An empty row vector is stored as null, so a tab whose table has no rows saves
     * m_paramTable as null.
     */
    private GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription createLoadBalancingPolicy(JComboBox lbComboBox, Vector paramData,String selectedBroadcastCondition){
        GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription operPolicy = null;
        if (lbComboBox.isEnabled()) {
            operPolicy = new GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription();
            operPolicy.m_PolicyType = (String)lbComboBox.getSelectedItem();
            operPolicy.m_paramTable = paramData!=null && paramData.size()>0 ? paramData : null;
            operPolicy.setBroadcastCondition(selectedBroadcastCondition);
        }
        return operPolicy;
    }

    /**
     * Restores the defaults: the default implementation class, only the default checkbox ticked,
     * tabs 0 to 3 disabled with the default tab selected, every combo box on "local-space", and
     * every parameter tab cleared.
     */
    public void reset(){
        implClassTF.setText(GroupInfo.LoadBalancingInfo.defaultImplClass);
        applyOwnershipCB.setSelected(false);
        writeCB.setSelected(false);
        readCB.setSelected(false);
        takeCB.setSelected(false);
        notifyCB.setSelected(false);
        defaultCB.setSelected(true);
        // The loop stops before the last tab, so the default tab keeps its enabled state.
        for(int i=0; i<lbTabbedPane.getTabCount()-1; i++)
            lbTabbedPane.setEnabledAt(i, false);
        lbTabbedPane.setSelectedIndex(lbTabbedPane.getTabCount()-1);
        writeComBox.setSelectedIndex(0);
        readComBox.setSelectedIndex(0);
        takeComBox.setSelectedIndex(0);
        notifyComBox.setSelectedIndex(0);
        defaultComBox.setSelectedIndex(0);
        for(int j=0; j<loadBalPanelArr.length; j++)
            loadBalPanelArr[j].clearPanel();
        // Because status is false, all five combo boxes end up disabled even though defaultCB is
        // ticked. Until restoreSettings or a checkbox action enables one, saveSettings creates no
        // policies.
        boolean status = false;
        writeComBox.setEnabled(status && writeCB.isSelected());
        readComBox.setEnabled(status && readCB.isSelected());
        takeComBox.setEnabled(status && takeCB.isSelected());
        notifyComBox.setEnabled(status && notifyCB.isSelected());
        defaultComBox.setEnabled(status && defaultCB.isSelected());
    }
    /**
     * Passes each member's memberName to every parameter tab's dialog through setParamDialogs; a
     * null array adds nothing.
     */
    private void updateGroupMembers(ClusterMemberInfo[] groupMembers){
        allMembers=groupMembers;
        if (allMembers !=null)
        for (int i=0; i<allMembers.length; i++){
            setParamDialogs(allMembers[i].memberName);
        }
    }

    public void setParamDialogs(String paramName){
        for (int j=0; j<loadBalPanelArr.length; j++)
            loadBalPanelArr[j].setParamDialog.setParamName(paramName);
    }

    /**
     * Copies a LoadBalancingInfo into the controls, and any other non-null object fails the cast
     * with a ClassCastException. For each operation with a non-null policy, it enables the tab and
     * combo box, ticks the checkbox, selects the policy name, and loads the rows and broadcast
     * condition.
     */
    public void restoreSettings (Object obj)
    {
        if (obj == null)
            return;
        GroupInfo.LoadBalancingInfo loadBalInfo = (GroupInfo.LoadBalancingInfo)obj;
        implClassTF.setText(loadBalInfo.m_ImplementationClassName);
        applyOwnershipCB.setSelected(loadBalInfo.isApplyOwnership());

        if (loadBalInfo.m_WriteOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(0, true);
            writeCB.setSelected(true);
            writeComBox.setEnabled(true);
            // A non-editable JComboBox ignores a selection that is not in its list, so a policy
            // type outside the six names leaves the previous choice selected.
            writeComBox.setSelectedItem(loadBalInfo.m_WriteOperationsPolicy.m_PolicyType);
            writeLB.setParam(loadBalInfo.m_WriteOperationsPolicy.m_paramTable);
            writeLB.setSelectedBroadcastCondition(loadBalInfo.m_WriteOperationsPolicy.getBroadcastCondition());
        }
        if (loadBalInfo.m_ReadOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(1, true);
            readCB.setSelected(true);
            readComBox.setEnabled(true);
            readComBox.setSelectedItem(loadBalInfo.m_ReadOperationsPolicy.m_PolicyType);
            readLB.setParam(loadBalInfo.m_ReadOperationsPolicy.m_paramTable);
            readLB.setSelectedBroadcastCondition(loadBalInfo.m_ReadOperationsPolicy.getBroadcastCondition());
       }
        if (loadBalInfo.m_TakeOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(2, true);
            takeCB.setSelected(true);
            takeComBox.setEnabled(true);
            takeComBox.setSelectedItem(loadBalInfo.m_TakeOperationsPolicy.m_PolicyType);
            takeLB.setParam(loadBalInfo.m_TakeOperationsPolicy.m_paramTable);
            takeLB.setSelectedBroadcastCondition(loadBalInfo.m_TakeOperationsPolicy.getBroadcastCondition());
       }
        if (loadBalInfo.m_NotifyOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(3, true);
            notifyCB.setSelected(true);
            notifyComBox.setEnabled(true);
            notifyComBox.setSelectedItem(loadBalInfo.m_NotifyOperationsPolicy.m_PolicyType);
            notifyLB.setParam(loadBalInfo.m_NotifyOperationsPolicy.m_paramTable);
            notifyLB.setSelectedBroadcastCondition(loadBalInfo.m_NotifyOperationsPolicy.getBroadcastCondition());
        }
        // Only the default policy has an else branch. A missing default disables its tab and combo
        // box and unticks its checkbox, while a missing write, read, take or notify policy leaves
        // those controls as they were.
        if (loadBalInfo.m_DefaultPolicy!=null){
            lbTabbedPane.setEnabledAt(4, true);
            defaultCB.setSelected(true);
            defaultComBox.setEnabled(true);
            defaultComBox.setSelectedItem(loadBalInfo.m_DefaultPolicy.m_PolicyType);
            defaultLB.setParam(loadBalInfo.m_DefaultPolicy.m_paramTable);
            defaultLB.setSelectedBroadcastCondition(loadBalInfo.m_DefaultPolicy.getBroadcastCondition());
        }else{
            lbTabbedPane.setEnabledAt(4, false);
            defaultCB.setSelected(false);
            defaultComBox.setEnabled(false);
        }
    }


    /**
     * Builds a new LoadBalancingInfo from the controls, and each operation's policy is non-null
     * only if its combo box is enabled. Every save sets the proxy broadcast thread pool sizes to
     * the fixed values 4 and 64.
     */
    public Object saveSettings()
    {
        GroupInfo.LoadBalancingInfo lbInfo = new GroupInfo.LoadBalancingInfo();
         lbInfo.m_ImplementationClassName = implClassTF.getText().trim().length()>0 ?
                                                            implClassTF.getText().trim() : GroupInfo.LoadBalancingInfo.defaultImplClass;
        lbInfo.setApplyOwnership(applyOwnershipCB.isSelected());
        lbInfo.setProxyBroadcastThreadpoolMinSize(4);
        lbInfo.setProxyBroadcastThreadpoolMaxSize(64);

        lbInfo.m_WriteOperationsPolicy = createLoadBalancingPolicy(writeComBox, writeLB.lbModel.getDataVector(),writeLB.getSelectedBroadcastCondition());
        lbInfo.m_ReadOperationsPolicy  = createLoadBalancingPolicy(readComBox,  readLB.lbModel.getDataVector(),readLB.getSelectedBroadcastCondition()) ;
        lbInfo.m_TakeOperationsPolicy  = createLoadBalancingPolicy(takeComBox,  takeLB.lbModel.getDataVector(),takeLB.getSelectedBroadcastCondition()) ;
        lbInfo.m_NotifyOperationsPolicy  = createLoadBalancingPolicy(notifyComBox,  notifyLB.lbModel.getDataVector(),notifyLB.getSelectedBroadcastCondition()) ;
        lbInfo.m_DefaultPolicy = createLoadBalancingPolicy(defaultComBox, defaultLB.lbModel.getDataVector(),defaultLB.getSelectedBroadcastCondition());

        return lbInfo;
    }

    /**
     * Enables/Disables all component in this panel
     */
    public void setEnableComponentsStatus(boolean isEnabled)
    {
        // JSpaceUIUtils.setAWTComponentsStatus runs first. The lines after it then narrow the
        // combo boxes so each is enabled only when isEnabled is true and its checkbox is ticked,
        // which keeps saveSettings in line with the checkboxes.
        JSpaceUIUtils.setAWTComponentsStatus(this, isEnabled);

        writeComBox.setEnabled(isEnabled && writeCB.isSelected());
        readComBox.setEnabled(isEnabled && readCB.isSelected());
        takeComBox.setEnabled(isEnabled && takeCB.isSelected());
        notifyComBox.setEnabled(isEnabled && notifyCB.isSelected());
        defaultComBox.setEnabled(isEnabled && defaultCB.isSelected());
        // The ownership checkbox stays read-only whatever isEnabled is.
        applyOwnershipCB.setEnabled(false);
    }
 
    /**
     * Shared by all five operation checkboxes: index is the operation's tab index and comBox its
     * policy combo box.
     */
    class CheckBoxActionListener implements ActionListener
    {
        JComboBox comBox;
        int index;
        public CheckBoxActionListener(JComboBox comBox, int index)
        {
            this.comBox = comBox;
            this.index = index;
        }

        public void actionPerformed(ActionEvent e)
        {
            // This block runs before the clicked box's own state is applied. If any of write,
            // read, take or notify is unticked, the default tab, tick and combo box are forced on.
            // For example, unticking default while write is unticked re-ticks defaultCB here, so
            // the lines below see it selected and keep the default combo box and tab enabled.
            if (!writeCB.isSelected() || !readCB.isSelected() || !takeCB.isSelected() || !notifyCB.isSelected()){
                lbTabbedPane.setEnabledAt(lbTabbedPane.getTabCount()-1, true);
                lbTabbedPane.setSelectedIndex(index);
                defaultCB.setSelected(true);
                defaultComBox.setEnabled(true);
            } 
            JCheckBox checkBox = (JCheckBox)e.getSource();
            // The combo box and tab are enabled only while the box is ticked. A ticked box's tab
            // is shown; otherwise the selection moves to the index that
            // NewGroup.getEnabledTabIndex returns.
            comBox.setEnabled(checkBox.isSelected());
            lbTabbedPane.setEnabledAt(index, checkBox.isSelected());
            if (checkBox.isSelected())
                lbTabbedPane.setSelectedIndex(index);
            else
                lbTabbedPane.setSelectedIndex(NewGroup.getEnabledTabIndex(lbTabbedPane));

        }
    }

  }   // class
