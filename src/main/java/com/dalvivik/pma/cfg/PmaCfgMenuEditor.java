package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Base editor window for one menu across configurations 0 (factory) to 8; subclasses supply the
 * value controls.
 */
abstract public class PmaCfgMenuEditor extends JFrame implements PmaCfgTokens, ActionListener {
	private ResourceHandler resources = PmaCfgFrame.resources;

    /**	First display message Y offset */
    public static final int msgy = 0;
    /**	First column X offset */
    protected static final int msgx1 = 20;
    /**	Second column X offset */
    protected static final int msgx2 = 205;
    
    protected JButton buttonOK = new JButton(resources.getLabel("ok"));
    protected JButton buttonCancel = new JButton(resources.getLabel("cancel"));
    protected JButton buttonHide = new JButton(resources.getLabel("hideAll"));
    protected JButton buttonApply = new JButton(resources.getLabel("apply"));
    protected JButton buttonPropigate = new JButton();

    /**
     * Index matches configuration number, so arrays hold 9 slots for 0..8.
     */
    protected JRadioButton [] checkControl = new JRadioButton[9];

    protected JPanel [] groupBox = new JPanel[9];

    /**
     * Window that is parent to this window
     */
    protected PmaCfgFrame cfgWin;

    /** Menu that is located in this window */
    protected PmaCfgMenu cfgMenu;
    
    /** Menu that data retrieved is copied from */
    public int iCopyFrom;
    /** Menu that data churned out is saved in */
    public int iCopyTo;

    /** 
     * factory configuration edit flag
     */
    public boolean fFactoryEditFlag = false;
	private boolean fIsHide = true;

    protected PmaCfgMenuEditor(PmaCfgFrame configWin, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        cfgWin = configWin;
        cfgMenu = Menu;
        iCopyTo = DefaultDest;
        fFactoryEditFlag = fFactoryEdit;
    }

    /*
     * Creates and shows the editor.
     */
    public abstract void edit();

    public abstract boolean typeOk();

    /*
     * Updates all from the current menu location
     */
    public abstract void updateControls();

    /*
     * Updates one from the current menu location
     */
    public abstract void updateControl(int iControl);

    /*
     * Saves the contents of the component
     */
    public abstract void updateConfig();

    /*
     * Propogates the data from one configuration to another
     */
    public abstract void propagateValue(int iFrom, int iTo);

	/**
	 * method used to check existance of data
	 * @param iCfg		Configuration data set (0 = factory, 1-8 = defaults)
	 * @return			boolean that notes existance
	 */
	public boolean fExists(int iCfg) {
	    // Factory configuration 0 counts as present only while factory editing is on, so its
	    // controls stay disabled otherwise.
	    return cfgWin.isConfigLoaded(iCfg) && 
	    	       !(iCfg == 0 && !fFactoryEditFlag);
	}

    /*
     * fills the title bar of the edit window
     */
    @Override
	public String toString() {
        return resources.getTitle("menuEditor") + " " + cfgMenu.getName();
    }
    
    /**
     * Creates the widgets and the subframes...
     */
	protected void jbInit(JLabel allowedRange) {
	    Container c = getContentPane();
	    c.setLayout(new GridBagLayout());

	    // Window close runs the same close() cleanup as Cancel.
	    addWindowListener(new PmaCfgMenuEditor_windowAdapter(this));
	    // Size is still the default here since pack() comes later.
	    setLocation(cfgWin.getNewMenuLocation(getSize()));

	    setTitle(toString());
	    String strHidden = resources.getLabel("hidden");

        String strConfig = resources.getTitle("configuration") + " ";
	    for (int i = 0; i <= 8; i++) {
	        groupBox[i] = new JPanel();
	        checkControl[i] = new JRadioButton();

	        // only enable controls if group exists. otherwise it can't be edited.
	        groupBox[i].setEnabled(fExists(i));

	        if (i == 0)
	            if (fFactoryEditFlag)
	                groupBox[0].setBorder(new TitledBorder(new EtchedBorder(
	                        EtchedBorder.LOWERED), resources.getTitle("factoryEditOn")));
	            else
	                groupBox[0].setBorder(new TitledBorder(new EtchedBorder(
	                        EtchedBorder.LOWERED), resources.getTitle("factoryEditOff")));
	        else
	            groupBox[i].setBorder(new TitledBorder(new EtchedBorder(
	                    EtchedBorder.LOWERED), strConfig + i));
	        
	        checkControl[i].setEnabled(fExists(i));
	        checkControl[i].setText(strHidden);

	        // control goes at the bottom of the box, free form controls in the center
	        groupBox[i].setLayout(new BorderLayout());
	        groupBox[i].add(checkControl[i], BorderLayout.SOUTH);
	    }

	    // group box holder
	    JPanel controlPanel = new JPanel(new GridBagLayout());
	    controlPanel.setBorder(new EtchedBorder());
	    controlPanel.add(groupBox[0], new GridBagConstraintsCreator(0, 0, 1, 1, 
	            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 0, 0), 70, 25));
	    controlPanel.add(groupBox[1], new GridBagConstraintsCreator(1, 0, 1, 1, 
	            1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 0, 0), 70, 0));
	    controlPanel.add(groupBox[2], new GridBagConstraintsCreator(2, 0, 1, 1, 
	            1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 0, 12), 70, 0));
	    controlPanel.add(groupBox[3], new GridBagConstraintsCreator(0, 1, 1, 1, 
	            0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 0, 0), 0, 25));
	    controlPanel.add(groupBox[4], new GridBagConstraintsCreator(1, 1, 1, 1, 
	            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 0, 0), 0, 0));
	    controlPanel.add(groupBox[5], new GridBagConstraintsCreator(2, 1, 1, 1, 
	            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 0, 12), 0, 0));
	    controlPanel.add(groupBox[6], new GridBagConstraintsCreator(0, 2, 1, 1, 
	            0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 11, 0), 0, 25));
	    controlPanel.add(groupBox[7], new GridBagConstraintsCreator(1, 2, 1, 1, 
	            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 11, 0), 0, 0));
	    controlPanel.add(groupBox[8], new GridBagConstraintsCreator(2, 2, 1, 1, 
	            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(11, 12, 11, 12), 0, 0));

	    JPanel buttonPanel = new JPanel(new GridLayout());
	    ((GridLayout)buttonPanel.getLayout()).setHgap(5);
	    buttonPanel.add(buttonHide, null);
	    buttonPanel.add(buttonPropigate, null);
	    buttonPanel.add(buttonOK, null);
	    buttonPanel.add(buttonCancel, null);
	    buttonPanel.add(buttonApply, null);

	    // allowed range label on top
	    if (allowedRange != null)
	        c.add(allowedRange, new GridBagConstraintsCreator(0, 0, 1, 1, 
	                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	                new Insets(5, 12, 0, 12), 0, 0));

	    c.add(controlPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 
	            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	            new Insets(5, 12, 0, 12), 0, 0));
	    c.add(buttonPanel,  new GridBagConstraintsCreator(0, 2, 1, 1, 
	            0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
	            new Insets(5, 12, 5, 12), 0, 0));
	    
	    pack();

	    buttonOK.addActionListener(this);
	    buttonCancel.addActionListener(this);
	    buttonHide.addActionListener(this);
	    buttonApply.addActionListener(this);
	    buttonPropigate.addActionListener(this);

	    // Needs buttonPropigate already built; labels the copy button from the frame's current
	    // source.
	    setSource(cfgWin.copyFrom);

	    setResizable(false);
	}

	/**
	 * called by ok, cancel and window close
	 */
	void close() {
	    // Release edit state before the references are cleared; the editor must not be used after
	    // close.
	    cfgMenu.endEdit();
	    cfgMenu = null;
	    cfgWin = null;
	    setVisible(false);
	    for (int i = 0; i <= 8; i++)
	        groupBox[i].removeAll();
	    removeAll();
	    dispose();
	}

	/**
	 * called by apply and ok
	 */
	void apply() {
		// Values are saved first so the database update below includes them.
		updateConfig();
	    for (int i = 0; i <= 8; i++)
	        if (fExists(i))
	        {
	            // 0x90: hidden access bits
	            if(checkControl[i].isSelected())
	                cfgMenu.fAccess[i] |=  0x90;
	            else
	            	cfgMenu.fAccess[i] &= ~0x90;
	            
	            // update database
	            cfgWin.dataModel.checkAdminUserSetting(cfgMenu, i);
	            cfgWin.dataModel.link.update(cfgMenu, i);
	        }
	    cfgWin.refresh();
	}


	/**
	 * called by propigate button
	 */
	void propigate() {
	    for (int i = 0; i <= 8; i++)
	        if (i != cfgWin.copyFrom && fExists(i)) {
	            if (cfgWin.copyFrom < checkControl.length) {
	                checkControl[i].setSelected(checkControl[cfgWin.copyFrom].isSelected());
	                propagateValue(cfgWin.copyFrom, i);
	            } else {
	                // The base configuration (9) has no control here: its stored value and hidden
	                // flag are shown in control i, and the menu keeps its value until OK or Apply.
	                checkControl[i].setSelected(cfgMenu.isHidden(cfgWin.copyFrom));
	                int kept = cfgMenu.lValue[i];
	                cfgMenu.lValue[i] = cfgMenu.lValue[cfgWin.copyFrom];
	                updateControl(i);
	                cfgMenu.lValue[i] = kept;
	            }
	        }
	}

	/**
	 * Implements the widget click actions
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

	    // everything has an origin
	    Object o = e.getSource();
	    if (o instanceof JButton) {
	        JButton button = (JButton)o;

	        // simplest one first
	        if (button == buttonCancel)
	            close();
	        else if (button == buttonOK) {
	            apply();
	            close();
	        // simple apply
	        } else if (button == buttonApply)
	            apply();
	        // process propigate
	        else if (button == buttonPropigate)
	            propigate();
	        // toggle hidden state on all existing configurations
	        else if (button == buttonHide) {
	            // fIsHide tracks what the button does next; the label and flag flip together.
	            if (fIsHide) {
	                for (int iCfg = 0; iCfg <= 8; iCfg++)
	                    if (fExists(iCfg))
	                        checkControl[iCfg].setSelected(true);
	                buttonHide.setText(resources.getLabel("unhideAll"));
	                fIsHide = false;
	            } else {
	                for (int iCfg = 0; iCfg <= 8; iCfg++)
	                    if (fExists(iCfg))
	                        checkControl[iCfg].setSelected(false);
	                buttonHide.setText(resources.getLabel("hideAll"));
	                fIsHide = true;
	            }
	        }
	    }
	}

	/*
	 * updates one of the lines, INCLUDING the factory config. editors
	 * manipulate the whole array if they need to access the factory
	 * editor
	 */
	private void updateBox(int config) {
	    boolean fEnable = fExists(config);
	    
		checkControl[config].setEnabled(fEnable);
	    groupBox[config].setEnabled(fEnable);

	    // set configuration bulean
		if ((cfgMenu.fAccess[config] & 0x90) != 0) 
		    checkControl[config].setSelected(true);
		else 
		    checkControl[config].setSelected(false);
	}

	/*
	 * updates menu data edit screen and the lines
	 */
	public void update() {
	    for (int i = 0; i <= 8; i++)
	        updateBox(i);
	    updateControls();
	}

	public void update(int i) {
	    updateBox(i);
	    updateControl(i);
	}

	/*
	 * sets the source for the propigation
	 */
	public void setSource(int i) {
	    iCopyFrom = i;
	    if (i==0) 
	    	buttonPropigate.setText(resources.getLabel("copyFact"));
	    else if (i > 8) 
	    	buttonPropigate.setText(resources.getLabel("copyBase"));
	    else 
	    	buttonPropigate.setText(resources.getLabel("copyNum") + i);
	}
}
