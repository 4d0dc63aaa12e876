/*
 * Builds and runs a modal-style Swing dialog that edits GPIO settings: printer model and hardware
 * flag, password, power-up control options, initial IO states, per-input debounce times and
 * start-up timers. The constructor fetches the configuration block (block 7) and calls init, which
 * builds the tabs and loads the stored values into the widgets. Tab construction stores the IO
 * sub-tab's parent and index as client properties on jcbModel, and actionPerformed later reads
 * them to enable or disable that tab. On OK, the password is checked and then every widget is
 * written back into GpioProperties, the configuration block, the debounce block (block 8) and the
 * timer flags.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.util.CheckboxList;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Powerup Set Properties dialog
 */
public class SetGpioProperties extends BaseDialog {

	/**
	 * Static, so it is ready before the instance field initializers below read their labels from
	 * it.
	 */
	private static ResourceHandler resources = new ResourceHandler('e',
			"com.dalvivik.pma.resources.GpioConfigManager");

	/**
	 * Paired in one ButtonGroup in addControlTab; "predefined" is saved as mode 1, "printer" as
	 * mode 0, and only mode 1 enables the children of jpnlControls.
	 */
	private JRadioButton   jrbUsePrinter    = new JRadioButton(resources.getLabel("usePrinterConfig"), true );
	private JRadioButton   jrbUsePredefined = new JRadioButton(resources.getLabel("usePredefined"), false );

	/**
	 * Saved as state 1 when enabled and 0 when disabled; init selects Enable only when the stored
	 * state is 1.
	 */
	private JRadioButton   jrbGpioEnable    = new JRadioButton(resources.getLabel("enable"),  false);
	private JRadioButton   jrbGpioDisable   = new JRadioButton(resources.getLabel("disable"), true );

	/**
	 * Saved as monitor state 1 for on and 0 for off.
	 */
	private JRadioButton   jrbGpioMonitorOn  = new JRadioButton(resources.getLabel("on"),  false);
	private JRadioButton   jrbGpioMonitorOff = new JRadioButton(resources.getLabel("off"), true);

	private JCheckBox      jcbEnableUcp     = new JCheckBox(resources.getLabel("enable"), false);
	/**
	 * Starts at 3007 within 0..65535, but init replaces this with the stored UCP port.
	 */
	private GpioSpinBox     gsbUcpPort       = new GpioSpinBox(3007L, 0L, 65535L);

	/**
	 * Created in init rather than here because its items come from entity container 6; its
	 * selected index is stored directly as the power-up table number.
	 */
	private JComboBox      jcbGpioTable;
	
	/**
	 * Created only by addTimerTab when the timer container is non-empty, so it stays null
	 * otherwise; okActionPerformed touches it only under that same condition.
	 */
	private CheckboxList   jcbTimers;

	/**
	 * Holds the panels that apply only to predefined mode; their components are enabled or
	 * disabled together.
	 */
	private JPanel         jpnlControls     = new JPanel (new GridBagLayout());

	/**
	 * Both opto panels get an offset of 0 or 8 from ioRangeChanged; the relay panel never changes
	 * offset.
	 */
	private IoStatePanel stateOptoIn  = new IoStatePanel (0, 8);
	private IoStatePanel stateOptoOut = new IoStatePanel (0, 8);
    private IoStatePanel stateRelay   = new IoStatePanel (1, 4);

    private JPanel  jpnlIoRange     = new JPanel(new GridBagLayout());
    /**
     * Index 0 selects offset 0 and index 1 selects offset 8 in ioRangeChanged; this combo is
     * visible only while extended IO is on.
     */
    private JComboBox jcbIoRange    = new JComboBox(new String[] { "(1..8)", "9..16" });
    /**
     * Shown only when the GPIO_EXTENDED_IO system property is "on" and option 1 is present (see
     * addIoTab).
     */
    private JCheckBox jcbExtendedIO = new JCheckBox(ResourceHandler.getLabelText("useExtendedIO"), false);
	private JCheckBox jcbPAACtrl    = new JCheckBox(ResourceHandler.getLabelText("enablePaaControl"), false );	
	private JCheckBox jcbHardware   = new JCheckBox(ResourceHandler.getLabelText("hardware"), true);
   
	/**
	 * Loaded in the constructor before init; every load in init and addIoTab and every save in
	 * okActionPerformed goes through this one block.
	 */
	private ConfigurationBlock configurationBlock = null;      
    /**
     * Also carries the IO_PARENT and IO_TABINDEX client properties that actionPerformed reads.
     */
    private JComboBox jcbModel            = new JComboBox(ModelProperties.MODEL_PROPERTIES );
	private JPasswordField passwordField = new JPasswordField(16);
	private JPasswordField verifyField   = new JPasswordField(16);
	  
	// Custom System Property to Disable/Enable Extended IO 
	private static boolean showExtendedIO = System.getProperty("GPIO_EXTENDED_IO", "off").equals("on");;
	/**
	 * Static, so the extended-IO warning appears at most once for all dialog instances in the
	 * running JVM.
	 */
	private static boolean showIoWarning  = true;
    
	/**
	 * One spin box for each of 16 opto inputs; indexes 8..15 are visible only with extended IO,
	 * and the value 30 counts as the default and is not saved.
	 */
	private GpioSpinBox[] debounceTime = new GpioSpinBox[16];
	
    public SetGpioProperties (JFrame owner) {
        super(owner, resources.getTitle("setProperties"));
        try {        	
            // The block must be fetched before init, because init and addIoTab read it. Any
            // exception is only printed, which can leave the dialog partly built and not shown.
            this.configurationBlock = (ConfigurationBlock) GpioProperties.getBlock(7);  
        	init();
        	// Listeners are added after init, so the setSelectedItem and setSelected calls in
        	// addPropertyTab do not reach actionPerformed before addPowerUpTab has set IO_PARENT.
        	jcbModel.addActionListener(this);
        	jcbHardware.addActionListener(this);
            setResizable(false); 
            setVisible(true);           	
        }     
        catch (Exception ex) {
            ex.printStackTrace();
        } 
    }
    
    @Override
    public void init() throws Exception {

    	// Must exist before addPowerUpTab, because addControlTab places it in a panel.
    	jcbGpioTable   = new JComboBox( GpioProperties.getEntityContainer(6) );

        JTabbedPane jtpMain = new JTabbedPane();
        // Properties tab first, then the power-up tab; this order also fixes their tab indexes.
        addPropertyTab (jtpMain);
        addPowerUpTab(jtpMain);
        addControl (jtpMain, BorderLayout.CENTER);
          
        // Matches the enabled state of the predefined controls to the stored mode, in the same way
        // the radio buttons do at run time.
        setEnabled (jpnlControls.getComponents(), 
        		    configurationBlock.getMode() == 1);
        
        jrbUsePredefined.setSelected(configurationBlock.getMode() == 1);             
        jrbGpioEnable.setSelected(configurationBlock.getState() == 1);
        jrbGpioMonitorOn.setSelected(configurationBlock.getMonitorState() == 1);
        
        // The stored table number is used as a combo index, so it must lie within the size of
        // entity container 6.
        jcbGpioTable.setSelectedIndex(configurationBlock.getPowerUpTable());
        jcbEnableUcp.setSelected(configurationBlock.isUcpEnabled());
        gsbUcpPort.setValue(configurationBlock.getUcpPort());
        // Bit 16 of the block flags holds the PAA control option; okActionPerformed writes it back
        // with setFlag(16, ...).
        jcbPAACtrl.setSelected(configurationBlock.testFlag(16));
        
        // Starts the range combo at the first range (1..8), so the opto panels open on inputs 1 to
        // 8.
        jcbIoRange.setSelectedIndex(0);
        
        pack();        
    }
    
    @Override
    public void actionPerformed (ActionEvent ae) {
        
    	String command   = ae.getActionCommand();        
        Object src       = ae.getSource();
        
        // These are set in addPowerUpTab and point at the power-up tab pane and its IO tab index
        // (1).
        JTabbedPane ioParent = (JTabbedPane)jcbModel.getClientProperty("IO_PARENT");
        Number ioTabIndex    = (Number)jcbModel.getClientProperty("IO_TABINDEX");
        
        // Index 1 is the "9..16" entry, which shifts the opto panels by 8.
        if (src == jcbIoRange) {
            ioRangeChanged((jcbIoRange.getSelectedIndex() == 1));            
            return;
        }
        
        if (src == jcbModel) {
        	// Changing the model forces the hardware checkbox to match what the model supports. It
        	// then enables the IO tab to match and selects tab 0, so a disabled tab is not left
        	// selected.
        	boolean supportsHardware = ((ModelProperties)jcbModel.getSelectedItem()).isSupportingHardware();
        	jcbHardware.setSelected(supportsHardware);
        	jcbHardware.setEnabled(supportsHardware);
        	ioParent.setEnabledAt(ioTabIndex.intValue(), supportsHardware);
        	ioParent.setSelectedIndex(0);
        	return;
        }
    
        if (src == jcbHardware) {
        	// With hardware unchecked the IO tab is disabled; selecting tab 0 moves the view off
        	// that tab.
        	ioParent.setEnabledAt(ioTabIndex.intValue(), jcbHardware.isSelected());
        	ioParent.setSelectedIndex(0);
        	return;
        }
        
        if (src == jcbExtendedIO) {
        	useExtendedIoChanged();
        	return;
        }
        
        // Every radio button ends here. Only the printer/predefined pair changes what is enabled;
        // the other pairs take effect only on OK.
        if (src instanceof JRadioButton) {            
            if (src == jrbUsePredefined || src == jrbUsePrinter) {
                setEnabled(jpnlControls.getComponents(), jrbUsePredefined.isSelected());
            }
            return;
        }
       
        // Any other action command is ignored.
        if (command.equals("ok"))     {okActionPerformed(); return;}
        if (command.equals("cancel")) {setVisible(false); return;}
    }
    
    
    /**
     * An offset of 8 makes the opto-in and opto-out panels show inputs 9..16 instead of 1..8.
     */
    private void ioRangeChanged (boolean showExtendedRange) {
    	
        if (showExtendedRange) {
            stateOptoIn.setOffset (8);
            stateOptoOut.setOffset(8);
        } else {
        	stateOptoIn.setOffset (0);
            stateOptoOut.setOffset(0);        	
        }
    }
    
    private void okActionPerformed() {
    	
    	// An empty password skips verification, and the empty string is still stored by
    	// setPassword below.
    	String password = new String(this.passwordField.getPassword());
    	if (password.length() > 0) {
	    	String verify = new String(this.verifyField.getPassword());
	    	// On a mismatch, focus moves to the verify field and the method returns before
	    	// anything is saved, so the dialog stays open.
	    	if (!password.equals(verify)) {
				JOptionPane.showMessageDialog(this,
						resources.getMessage("passwordDontMatach"),
						resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);		    	
		    	this.verifyField.requestFocus();
		    	return;
	    	}
    	}	
    	
    	GpioProperties.setPassword(password);
    	
        PropertyBlock.SET_PROPERTY("PROP_HARDWARE", this.jcbHardware.isSelected());
        GpioProperties.setPrinterModel (((ModelProperties)jcbModel.getSelectedItem()).getModel());
        
    	// Timer i matches checkbox i in jcbTimers; flag 2 is the same bit that addTimerTab read to
    	// set the checkbox.
    	Vector timers = GpioProperties.getEntityContainer(7);
        if (timers != null) {
            
            int maxIndex = timers.size();
            if (maxIndex > 0) {
                for (int i=0; i<maxIndex; i++) {
                    if (jcbTimers.getChecked(i)) {
                        ((GpioTimer)timers.elementAt(i)).setFlag(2);
                    } else {
                        ((GpioTimer)timers.elementAt(i)).clearFlag(2);
                    }
                }
            }
        }
        
        configurationBlock.setExtendedIO      (this.jcbExtendedIO.isSelected());
        // The radio selections are turned into 0/1 codes; for example, "predefined" gives mode 1
        // and "GPIO disable" gives state 0.
        configurationBlock.setMode            ((jrbUsePrinter.isSelected() ?
                                              0 : 1)); 
        configurationBlock.setState           ((jrbGpioDisable.isSelected() ?
                                               0 : 1));
        configurationBlock.setMonitorState   ((jrbGpioMonitorOff.isSelected() ?
                                               0 : 1));        
        configurationBlock.setPowerUpTable    (jcbGpioTable.getSelectedIndex());
        configurationBlock.setFlag            (16, jcbPAACtrl.isSelected());
        
        // Each panel returns its full state, including the bits for inputs 9..16 when extended IO
        // kept them.
        configurationBlock.setInputState      (stateOptoIn.getState());
        configurationBlock.setOutputState     (stateOptoOut.getState());
        configurationBlock.setRelayState      (stateRelay.getState());
        
        configurationBlock.setUcpEnable       (jcbEnableUcp.isSelected());
        configurationBlock.setUcpPort         (gsbUcpPort.getValue());
      
        // The block is cleared and only non-default times are added. For example, if input 3 (i=2)
        // is set to 50 and all others are left at 30, the block holds just (2, 50).
        DebounceBlock  dBlock = (DebounceBlock)GpioProperties.getBlock(8);
        dBlock.reset();
        for (int i = 0; i < debounceTime.length; i++) {
        	int dTime = debounceTime[i].getValue();        			
        	if (dTime != 30) { // 30 is the default value and is not stored 
        		dBlock.addDebounceValue(i, dTime);
        	}        	
        }

        // Marks the dialog as accepted before it is hidden; this flag is not set on cancel.
        valid = true;
        setVisible(false);
    }
    
     
    private void addPowerUpTab (JTabbedPane tp) {
    	
       JTabbedPane jtpPowerUp = new JTabbedPane();
       // Control must be added before IO, because IO_TABINDEX below assumes the IO tab sits at
       // index 1.
       addControlTab(jtpPowerUp);
       	
       addIoTab(jtpPowerUp);
       addTimerTab(jtpPowerUp);

       jcbModel.putClientProperty("IO_PARENT",   jtpPowerUp);
       jcbModel.putClientProperty("IO_TABINDEX", Integer.valueOf(1));
       // PROP_HARDWARE must hold a Boolean here, since the cast unboxes it directly.
       jtpPowerUp.setEnabledAt(1, ((Boolean)PropertyBlock.GET_PROPERTY("PROP_HARDWARE")));
       
       tp.addTab(ResourceHandler.getTitleText("powerUpSettings"), jtpPowerUp);
    } 
    
    private void addControlTab (JTabbedPane tp) {
    	
       // One variable is reused for three separate ButtonGroups, which makes each radio pair
       // mutually exclusive.
       ButtonGroup btnGroup = new ButtonGroup();
       btnGroup.add (jrbUsePrinter);
       btnGroup.add (jrbUsePredefined);

       btnGroup = new ButtonGroup();
       btnGroup.add(jrbGpioEnable);
       btnGroup.add(jrbGpioDisable);
       
       JPanel jpnlGpioPort = new JPanel(new GridBagLayout());
       jpnlGpioPort.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"GPIO"));
       jpnlGpioPort.add(jrbGpioEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
       jpnlGpioPort.add(jrbGpioDisable, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

       JPanel jpnlSelectTable = new JPanel(new GridBagLayout());
       jpnlSelectTable.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getLabelText("powerUpTable")));
       jpnlSelectTable.add(jcbGpioTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  new Insets(5, 5, 5, 5), 0, 0));
       
       btnGroup = new ButtonGroup();
       btnGroup.add(jrbGpioMonitorOn);
       btnGroup.add(jrbGpioMonitorOff);
       
       JPanel jpnlGpioMonitor = new JPanel(new GridBagLayout());
       jpnlGpioMonitor.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getLabelText("gpioMonitor")));       
       jpnlGpioMonitor.add(jrbGpioMonitorOn, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
       jpnlGpioMonitor.add(jrbGpioMonitorOff, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
       
       JPanel jpnlUcp = new JPanel(new GridBagLayout());
       jpnlUcp.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "UCP"));
       jpnlUcp.add(jcbEnableUcp, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
       jpnlUcp.add(new JLabel(ResourceHandler.getLabelText("portNumber")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
       jpnlUcp.add(gsbUcpPort, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 5, 5), 0, 13));

      // The controls form a two-column grid: GPIO and monitor on row 0, the table on row 1, and
      // PAA control on row 2, with UCP spanning rows 1 and 2 in column 1.
      jpnlControls.add (jpnlGpioPort,       new GridBagConstraints (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      jpnlControls.add (jpnlGpioMonitor,    new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      jpnlControls.add (jpnlSelectTable,    new GridBagConstraints (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));      
      jpnlControls.add (jpnlUcp, 		    new GridBagConstraints (1, 1, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      jpnlControls.add (jcbPAACtrl,         new GridBagConstraints (0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      
       jrbUsePrinter.addActionListener(this);
       jrbUsePredefined.addActionListener(this);
       
       JPanel jpnlGpioControl = new JPanel(new GridBagLayout());

       jpnlGpioControl.add(jrbUsePrinter, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
       jpnlGpioControl.add(jrbUsePredefined, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
       jpnlGpioControl.add(jpnlControls, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

       tp.addTab(ResourceHandler.getTitleText("gpioControl"), jpnlGpioControl);
       // Without option 1, the whole control tab, including the mode radio buttons, is disabled.
       setEnabled(jpnlGpioControl, GpioProperties.hasOption(1));
    }

    private void addIoTab(JTabbedPane parent) {
    	 
    	boolean useExtendedIo = configurationBlock.isExtendedIOEnabled();
    		                
        getRootPane().getActionMap();
        
        final DebounceBlock  dBlock = (DebounceBlock)GpioProperties.getBlock(8);
        JPanel jpnlInputDebounce = new JPanel(new GridBagLayout());
        for (int i = 0; i < debounceTime.length; i++) {
        	int dTime = dBlock.getDebounceTime(i);
        	// A negative time means nothing is stored for this input, so the default 30 is shown.
        	debounceTime[i] = new GpioSpinBox((dTime >= 0 ? dTime : 30L), 0L, 65535L);
        	
        	Integer port = new Integer(i);
        	JLabel jcb = new JLabel(
        		ResourceHandler.getLabelText("optoIn") + " - " + (i+1));

        	debounceTime[i].setToolTipText(ResourceHandler.getTooltipText("gpioProp1"));
        	// Stores the label on the spin box so that useExtendedIoChanged can find it later and
        	// show or hide both together.
        	debounceTime[i].putClientProperty("LABEL", jcb);

        	// Inputs 1 to 8 go in columns 0 and 1 and inputs 9 to 16 in columns 2 and 3. For
        	// example, i=10 gives xOffset 2 and yOffset 2.
        	int xOffset = (i / 8 * 2);
        	int yOffset = i % 8;
        	
        	jpnlInputDebounce.add(jcb, new GridBagConstraints(xOffset, yOffset, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        	jpnlInputDebounce.add(debounceTime[i], new GridBagConstraints(xOffset+1, yOffset, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 5), 0, 0));
        	  
        	
        	// These widgets are hidden rather than left out, so turning extended IO on later can
        	// show them.
        	if (!useExtendedIo && i > 7) {
        		jcb.setVisible(false);
        		debounceTime[i].setVisible(false);
        	}                	
        }        
        
    	JPanel jpnlOptoIn = new JPanel(new GridBagLayout());
        jpnlOptoIn.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getTitleText("optocouplerIn")));
        jpnlOptoIn.add(stateOptoIn, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        		                                            GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        
        JPanel jpnlOptoOut = new JPanel(new GridBagLayout());
        jpnlOptoOut.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getTitleText("optocouplerOut")));
        jpnlOptoOut.add(stateOptoOut, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        							                          GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        JPanel jpnlRelay = new JPanel(new GridBagLayout());
        jpnlRelay.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getTitleText("relays")));
        jpnlRelay.add (stateRelay, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 
        	                                               GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        
        
        this.jpnlIoRange.add(new JLabel(ResourceHandler.getLabelText("optoIoRange")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.jpnlIoRange.add(this.jcbIoRange, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
  
        JPanel jpnlInitialState = new JPanel (new GridBagLayout());
        jpnlInitialState.add(jpnlOptoIn,  new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jpnlInitialState.add(jpnlOptoOut, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jpnlInitialState.add(jpnlRelay,   new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jpnlInitialState.add(this.jpnlIoRange,  new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        
        // Stored states are loaded only after the panels are placed.
        this.stateOptoIn.setState(configurationBlock.getInputState());
        this.stateOptoOut.setState(configurationBlock.getOutputState());
        this.stateRelay.setState(configurationBlock.getRelayState());    
        
        // Both the checkbox and the range selector follow the stored extended-IO setting.
        this.jcbExtendedIO.setSelected(configurationBlock.isExtendedIOEnabled());
        this.jpnlIoRange.setVisible    (configurationBlock.isExtendedIOEnabled());

        jcbIoRange.addActionListener(this);
        jcbExtendedIO.addActionListener(this);
        
        JTabbedPane ioPane = new JTabbedPane();
        ioPane.addTab(ResourceHandler.getTitleText("initialState"), jpnlInitialState);
        ioPane.addTab(ResourceHandler.getTitleText("inputDebounce"), jpnlInputDebounce);
        
        // Enable / Disable
        if (!GpioProperties.hasOption(1)) {
        	setEnabled (jpnlRelay, false);
            setEnabled (jpnlOptoOut, false);
        }
        
        JPanel jpnlOptions = new JPanel (new GridBagLayout());
        jpnlOptions.add(jcbExtendedIO, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jpnlOptions.add(ioPane, new GridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));
        
        // Non-short-circuit &, so hasOption(1) is always called; the checkbox is visible only when
        // both conditions are true.
        jcbExtendedIO.setVisible(showExtendedIO & GpioProperties.hasOption(1));
        parent.addTab("IO", jpnlOptions);
     
    }
    
    
    private void useExtendedIoChanged() {
    	
    	boolean isSelected = jcbExtendedIO.isSelected();
    	// The range selector is visible exactly while extended IO is selected.
    	jpnlIoRange.setVisible(isSelected);
    	
        getRootPane().getActionMap();    	
    	// Only debounce inputs 9..16 (indexes 8..15) depend on extended IO.
    	for (int i = 8; i < debounceTime.length; i++) {
            JLabel label = (JLabel)debounceTime[i].getClientProperty("LABEL");
            label.setVisible(isSelected);        
            debounceTime[i].setVisible(isSelected);
    	}
        
    	if (!isSelected) {
    		// Turning extended IO off returns the range combo to 1..8 and keeps only the low 8
    		// state bits. For example, 0x1A3 & 0xFF gives 0xA3, which drops the states of inputs
    		// 9..16.
    		jcbIoRange.setSelectedIndex(0);
    		
            stateOptoIn.setState (stateOptoIn.getState() & 0xFF);
            stateOptoOut.setState(stateOptoOut.getState() & 0xFF);
    	} else {
    		if (showIoWarning) {
    			// The warning appears only on the first switch to extended IO, since
    			// showIoWarningMessage clears the static flag.
    			showIoWarningMessage();
    		}
    	}
    	
    }
 
    private void showIoWarningMessage() {
    	// The flag is cleared before the message is shown, so the warning is not repeated for any
    	// later dialog.
    	showIoWarning = false;
        JOptionPane.showMessageDialog(this, resources.getMessage("extendedIoWarning"),
        		                      resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);	
    }
    
    private void addTimerTab (JTabbedPane tp) {

        // With no timers, no tab is added and jcbTimers stays null.
        Vector timers = GpioProperties.getEntityContainer(7);
        if (timers != null && timers.size() > 0) {
            jcbTimers = new CheckboxList(timers);
            for (int i=0; i<timers.size(); i++) {
                GpioTimer timer = (GpioTimer)timers.elementAt(i);
                // Each checkbox starts from flag 2 of its timer, the same bit that
                // okActionPerformed sets or clears.
                jcbTimers.setChecked(timer.testFlag(2), i);
            }
 
            JPanel jpnlStartUpTimers = new JPanel (new GridBagLayout());

            JScrollPane jsp = new JScrollPane(jcbTimers);
            jsp.setBorder(new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getTitleText("startTimers")));

            jpnlStartUpTimers.add (jsp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets (5, 5, 5, 5), 0, 0));

            JPanel jpnlOptions = new JPanel (new GridBagLayout());
            jpnlOptions.add (jpnlStartUpTimers, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.VERTICAL, new Insets (0, 0, 0, 0), 120, 0));

            tp.addTab(ResourceHandler.getTitleText("timers"), jpnlOptions);
            return;
        }
    }    

    private void addPropertyTab (JTabbedPane tp) {
    	
    	// These values are set before listeners are attached, so no events fire here.
    	jcbModel.setSelectedItem(ModelProperties.GET_MODELPROPERTIES());
    	jcbHardware.setSelected((Boolean)PropertyBlock.GET_PROPERTY("PROP_HARDWARE"));
    	// Hardware is enabled only when the current model supports it, while the checked state
    	// comes from PROP_HARDWARE.
    	jcbHardware.setEnabled(ModelProperties.GET_MODELPROPERTIES().isSupportingHardware());
        
        TitledBorder tbPrinterModel = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), resources.getLabel("printerModel"));
        JPanel jpnlPrinterModel = new JPanel(new GridBagLayout());
        jpnlPrinterModel.setBorder(tbPrinterModel);
        jpnlPrinterModel.add(jcbModel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 100, 0));
        jpnlPrinterModel.add(jcbHardware, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 100, 0));
        
        TitledBorder tbPassword = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), ResourceHandler.getTitleText("security"));
        JPanel jpnlPassword = new JPanel(new GridBagLayout());
        jpnlPassword.setBorder(tbPassword);
        jpnlPassword.add(new JLabel(ResourceHandler.getLabelText("password")+":"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jpnlPassword.add(passwordField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        jpnlPassword.add(new JLabel(ResourceHandler.getLabelText("verify")+":"), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jpnlPassword.add(verifyField, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        JPanel jpnlProperties = new JPanel(new GridBagLayout());
        jpnlProperties.add(jpnlPrinterModel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        jpnlProperties.add(jpnlPassword, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        // Both fields are filled with the stored password, so pressing OK without editing them
        // passes the match check.
        this.passwordField.setText(GpioProperties.getPassword());
        this.verifyField.setText(GpioProperties.getPassword());
        
        tp.addTab(ResourceHandler.getTitleText("properties"), jpnlProperties);
                
    }
}
