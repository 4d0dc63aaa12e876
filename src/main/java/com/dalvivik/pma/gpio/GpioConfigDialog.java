/*
 * Builds a tabbed dialog for editing GPIO configuration. It has a Properties tab for printer
 * model, the hardware switch and the password, and a Power-Up Settings tab that nests GPIO
 * control, IO initial state with debounce, and timer start tabs. The constructor loads
 * configuration block 7 into settings, and populate builds the tabs and then copies settings into
 * the controls. Only after that are the model combo and hardware checkbox wired to
 * actionPerformed, which enables or hides parts of the form as controls change. The ok command
 * leads to saveSettings, which checks the password and writes every control back into settings,
 * debounce block 8, the timers and global properties before setting valid and hiding the dialog.
 */
package com.dalvivik.pma.gpio;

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

import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.util.CheckboxList;
import com.dalvivik.pma.util.ResourceUiFactory;

public class GpioConfigDialog extends BaseDialog
{
   /**
    * Resource-backed labels and titles, static so the field initializers below can already use it.
    */
   private static ResourceUiFactory messages =
      new ResourceUiFactory('e',"com.dalvivik.pma.resources.GpioConfigManager");

   /**
    * Mode pair: printer config is saved as mode 0 and predefined as mode 1, and only predefined
    * enables gpioControlPanel; in every radio pair here the default side starts selected.
    */
   private JRadioButton usePrinterConfigButton = new JRadioButton(messages.getLabel("usePrinterConfig"),true);
   private JRadioButton usePredefinedButton    = new JRadioButton(messages.getLabel("usePredefined"),false);

   private JRadioButton enableGpioButton    = new JRadioButton(messages.getLabel("enable"),false);
   private JRadioButton disableGpioButton   = new JRadioButton(messages.getLabel("disable"),true);

   private JRadioButton gpioMonitorOnButton  = new JRadioButton(messages.getLabel("on"),false);
   private JRadioButton gpioMonitorOffButton = new JRadioButton(messages.getLabel("off"),true);
   private JCheckBox ucpEnableCheckBox       = new JCheckBox(messages.getLabel("enable"),false);
   private GpioSpinBox portNumberField    = new GpioSpinBox(3007L,0L,65535L);
	
   /**
    * Created in populate before the tabs are built, because addGpioControlTab places it in the
    * power-up table panel.
    */
   private JComboBox powerUpTableCombo;
   /**
    * Stays null when there are no timers, since addTimersTab creates it only for a non-empty timer
    * container; row i stands for timer i.
    */
   private CheckboxList timerList;

   /**
    * Holds the GPIO, monitor, power-up table, UCP and PAA controls, enabled or disabled as a group
    * by the mode radio buttons.
    */
   private JPanel gpioControlPanel = new JPanel(new GridBagLayout());

   private IoStatePanel optoCouplerInBits   = new IoStatePanel(0,8);
   private IoStatePanel optoCouplerOutBits  = new IoStatePanel(0,8);
   private IoStatePanel relayBits           = new IoStatePanel(1,4);
   /**
    * Holds the range label and combo, visible only while extended IO is on; combo index 0 means
    * offset 0 and index 1 means offset 8 for the opto panels.
    */
   private JPanel       optoIoRangePanel    = new JPanel( new GridBagLayout());
   private JComboBox    optoIoRangeCombo    = new JComboBox(new String[] { "(1..8)", "9..16" });
   
   private JCheckBox extendedIoCheckBox     = new JCheckBox("Use Extended IO", false);
   private JCheckBox paaControlCheckBox     = new JCheckBox("Enable PAA control", false);

   /**
    * Mirrors the PROP_HARDWARE property and decides whether the IO tab of the power-up pane is
    * enabled.
    */
   private JCheckBox hardwareCheckBox = new JCheckBox("Hardware",true);

   /**
    * Configuration block 7, loaded in the constructor before populate reads it, and written back
    * in saveSettings.
    */
   private ConfigurationBlock settings = null;

   private JComboBox       printerModelCombo = new JComboBox(PrinterModel.MODELS);
   private JPasswordField  passwordField = new JPasswordField(16);
   private JPasswordField  verifyPasswordField = new JPasswordField(16);

   /**
    * Turn 'extended IO' support on.  (Default is "off")
    */
   private static boolean extendedIoEnabled = (System.getProperty("GPIO_EXTENDED_IO", "off").equals("on")); 
   /**
    * Static, so the extended IO warning appears at most once while this class stays loaded,
    * however many dialogs are opened.
    */
   private static boolean extendedIoWarningPending = true;
   
   /**
    * One spin box per opto input, created in addIoTab; toggleExtendedIo and saveSettings both
    * expect all sixteen to exist.
    */
   private GpioSpinBox[] debounceFields = new GpioSpinBox[16];

   public GpioConfigDialog(JFrame parent)
   {
      super(parent, messages.getTitle("setProperties") );
      
      try
      {
         settings = (ConfigurationBlock) GpioProperties.getBlock(7);

         // populate must come after settings is loaded, since it reads settings throughout.
         populate();
         // Listeners are attached only now so the initial model selection made inside populate
         // does not reach actionPerformed, which needs the IO_PARENT client property stored later
         // in populate.
         printerModelCombo.addActionListener(this);
         hardwareCheckBox.addActionListener(this);
         setResizable(false);
         setVisible(true);
      }
      catch (Exception e)
      {
         // A failure while loading or building is only printed, and the dialog is then not made
         // visible here.
         e.printStackTrace();
      }
   }

   @Override
   public void populate() throws Exception
   {
		// Created first because addPowerUpTab places this combo and the code below sets its index.
		powerUpTableCombo = new JComboBox(GpioProperties.getEntityContainer(6));
      JTabbedPane propertyTabPane = new JTabbedPane();
      // Properties comes before Power-Up Settings, so they are tabs 0 and 1 of the outer pane.
      addPropertiesTab( propertyTabPane );
      addPowerUpTab( propertyTabPane );
      super.addToCenter( propertyTabPane, "Center");
      // Runs after the builders, so this mode rule on gpioControlPanel is applied after the
      // hasOption(1) setting made in addGpioControlTab.
      setEnabledRecursive( gpioControlPanel.getComponents(),
      settings.getMode() == 1);
      // Only the "on" side of each pair is set: the other side starts selected, and selecting the
      // on side switches it off through the ButtonGroup.
      usePredefinedButton.setSelected(settings.getMode() == 1);

      enableGpioButton.setSelected( settings.getState() == 1);
      gpioMonitorOnButton.setSelected( settings.getMonitorState() == 1);
      // The stored table number is used directly as a combo index, so it must lie within the
      // entity container's size.
      powerUpTableCombo.setSelectedIndex(settings.getPowerUpTable());
      ucpEnableCheckBox.setSelected(settings.isUcpEnabled());
      portNumberField.setIntValue(settings.getUcpPort());
      
      paaControlCheckBox.setSelected( settings.testFlag(16) );
      
      optoIoRangeCombo.setSelectedIndex(0);

      pack();
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      String command = e.getActionCommand();
      Object source = e.getSource();
      // The nested power-up pane and the IO tab index come from client properties that
      // addPowerUpTab stored on the model combo.
      JTabbedPane pp    = (JTabbedPane) printerModelCombo.getClientProperty("IO_PARENT");
      Number tabIndex   = (Number) printerModelCombo.getClientProperty("IO_TABINDEX");
   
      // Events are matched by source first; only events from none of the listed controls fall
      // through to the ok and cancel commands.
      if (source == optoIoRangeCombo)
      {
         // Index 1 is the "9..16" entry.
         setOptoRange(optoIoRangeCombo.getSelectedIndex() == 1);
      }
      else if (source == printerModelCombo)
      {
         // A model that is not enabled forces the hardware switch off, locks it and disables the
         // IO tab; selecting tab 0 moves the view off the IO tab in case it was showing.
         PrinterModel selectedModel = (PrinterModel)printerModelCombo.getSelectedItem();
         boolean newState = selectedModel.isEnabled();
         hardwareCheckBox.setSelected(newState);
         hardwareCheckBox.setEnabled(newState);
         pp.setEnabledAt(tabIndex.intValue(),newState);
         pp.setSelectedIndex(0);
      }
      else if (source == hardwareCheckBox)
      {
         // The IO tab follows the hardware switch, which is clickable only for enabled models.
         pp.setEnabledAt(tabIndex.intValue(),hardwareCheckBox.isSelected());
         pp.setSelectedIndex(0);
      }
      else if (source == extendedIoCheckBox)
      {
         toggleExtendedIo();
      }
      else if (source instanceof JRadioButton)
      {
         // Only the two mode buttons have this dialog as listener; choosing predefined unlocks the
         // control panel.
         if (source == usePredefinedButton || source == usePrinterConfigButton)
            setEnabledRecursive( gpioControlPanel.getComponents(),usePredefinedButton.isSelected());
      }
      else if (command.equals("ok"))
      {
         // Saving closes the dialog only if the password check in saveSettings passes.
         saveSettings();
      }
      else if (command.equals("cancel"))
         setVisible( false );
   }

   /**
    * Both opto panels shift together, by 8 for the upper range and back to 0 otherwise; the relay
    * panel is never shifted.
    */
   private void setOptoRange( boolean useExtended ) {
      if ( useExtended ) {
         optoCouplerInBits.setOffset(8);
         optoCouplerOutBits.setOffset(8);
      } else {
         optoCouplerInBits.setOffset(0);
         optoCouplerOutBits.setOffset(0);
      }
   }

   private void saveSettings()
   {
      // A non-empty password must equal the verify field, while an empty one is saved unchecked;
      // for example "abc" against "abd" shows the error, focuses Verify and returns before
      // anything is written.
      String pwString = new String(passwordField.getPassword());
      if (pwString.length()>0 && !pwString.equals(new String(verifyPasswordField.getPassword()))) {
         JOptionPane.showMessageDialog( this, "Passwords don't match.\n"+
               "Please revalidate the password.",
               messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
         verifyPasswordField.requestFocus();
         return;
      }
      // Past the password check, every value is written with no further validation.
      GpioProperties.setPassword(pwString);
      PropertyBlock.SET_PROPERTY("PROP_HARDWARE",hardwareCheckBox.isSelected());
      GpioProperties.setPrinterModel(((PrinterModel)printerModelCombo.getSelectedItem()).getId());
      // Checkbox i is written to timer i, which relies on the container keeping the order
      // addTimersTab listed; timerList is only used under the same non-empty condition that
      // created it.
      Vector tl = GpioProperties.getEntityContainer(7);
      if (tl!=null) {
         int el_cnt = tl.size();
         if(el_cnt > 0) {
            for (int i =0; i < el_cnt; i ++) {
               if (timerList.getChecked(i))
                  ((GpioTimer)tl.elementAt(i)).setFlag(2);
               else
                  ((GpioTimer)tl.elementAt(i)).clearFlag(2);
            }
         }
      }
      settings.setExtendedIO( extendedIoCheckBox.isSelected() );
      // Mode and the on/off states are stored as 0 or 1, the same encoding populate reads back.
      settings.setMode( usePrinterConfigButton.isSelected() ? 0 : 1 );
      settings.setState( disableGpioButton.isSelected() ? 0 : 1 );
      settings.setMonitorState( gpioMonitorOffButton.isSelected() ? 0 : 1 );
      settings.setPowerUpTable(powerUpTableCombo.getSelectedIndex());
      // The PAA checkbox is kept in flag 16 of the block, which populate reads back with
      // testFlag(16).
      settings.setFlag(16, paaControlCheckBox.isSelected());
      settings.setInputState( optoCouplerInBits.getState() );
      settings.setOutputState( optoCouplerOutBits.getState() );
      settings.setRelayState( relayBits.getState() );
      settings.setUcpEnable(ucpEnableCheckBox.isSelected());
      settings.setUcpPort(portNumberField.getValue());
      
      DebounceBlock db = (DebounceBlock) GpioProperties.getBlock(8);
      // reset is called before the loop re-adds values from all sixteen fields, hidden ones
      // included; for example field 3 at 50 adds (3, 50), while a field at 30 adds nothing.
      db.reset();
      
      // only delays differing from the default of 30 are stored
      for( int i = 0; i < debounceFields.length; i++ ) {
         int delay = debounceFields[i].getValue();
         if( delay != 30 )
            db.addDebounceValue( i, delay );
      }
      
      // valid is set only on this path, after everything has been written.
      this.valid = true;
      this.setVisible( false );
   }

   private void addPowerUpTab( JTabbedPane tabs )
   {
      JTabbedPane powerUpTabPane = new JTabbedPane();

      // The order fixes the tab indices: GPIO control is 0, IO is 1, and Timers, when present, is
      // 2; the IO_TABINDEX value and setEnabledAt below depend on IO being 1.
      addGpioControlTab( powerUpTabPane );
      addIoTab( powerUpTabPane ); 
      addTimersTab( powerUpTabPane );

      // Stores the pane and IO tab index on the model combo so actionPerformed can reach them
      // later.
      printerModelCombo.putClientProperty("IO_PARENT",powerUpTabPane);
      printerModelCombo.putClientProperty("IO_TABINDEX",1);
      // The IO tab starts enabled only when PROP_HARDWARE is true; the cast expects that property
      // to hold a Boolean.
      powerUpTabPane.setEnabledAt(1,((Boolean) PropertyBlock.GET_PROPERTY("PROP_HARDWARE")).booleanValue());
      tabs.addTab("Power-Up Settings",powerUpTabPane);
   }
	
   private void addGpioControlTab( JTabbedPane tabs )
   {
      // Each pair shares its own ButtonGroup, so exactly one of the two stays selected.
      ButtonGroup bg = new ButtonGroup();
      bg.add( usePrinterConfigButton );
      bg.add( usePredefinedButton );

      ButtonGroup gpioGroup = new ButtonGroup();
      gpioGroup.add(enableGpioButton);
      gpioGroup.add(disableGpioButton);

      JPanel gpioState = new JPanel(new GridBagLayout());
      TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"GPIO");      
      gpioState.setBorder(titledBorder);
      gpioState.add(enableGpioButton,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      gpioState.add(disableGpioButton,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
		 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      JPanel powerUpTableDef = new JPanel(new GridBagLayout());
		TitledBorder titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"Power-up Table" );
      powerUpTableDef.setBorder(titledBorder1);
      powerUpTableDef.add(powerUpTableCombo,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
   		GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),0, 0));
                                                                   
      ButtonGroup monitorGroup = new ButtonGroup();
      monitorGroup.add( gpioMonitorOnButton );
      monitorGroup.add( gpioMonitorOffButton );
      
      JPanel gpioMonitor = new JPanel(new GridBagLayout());
      TitledBorder titledBorder2 = new TitledBorder( BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"GPIO Monitor");      
      gpioMonitor.setBorder(titledBorder2);
      gpioMonitor.add(gpioMonitorOnButton,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      gpioMonitor.add(gpioMonitorOffButton,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      JPanel portNumberPanel = new JPanel(new GridBagLayout());                  
      TitledBorder titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"UCP");      
      portNumberPanel.setBorder(titledBorder3);
      portNumberPanel.add(ucpEnableCheckBox,new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));                        
                                                                      
      portNumberPanel.add(new JLabel("Port Number"),new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
      		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      portNumberPanel.add(portNumberField,new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, 
      		GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 5, 5), 0, 13));                          

      gpioControlPanel.add(gpioState,new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                                                                   
      gpioControlPanel.add(gpioMonitor,new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      gpioControlPanel.add(powerUpTableDef,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                                                                   
      // The UCP panel spans two rows of the right column, beside the power-up table and the PAA
      // checkbox.
      gpioControlPanel.add(portNumberPanel,new GridBagConstraints(1, 1, 1, 2, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                                                                    
      gpioControlPanel.add(paaControlCheckBox,new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
   		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));                                                         

      // Only the mode buttons get this listener; the other radio pairs are read directly in
      // saveSettings.
      usePrinterConfigButton.addActionListener(this);
      usePredefinedButton.addActionListener(this);

      JPanel portaGeneral = new JPanel(new GridBagLayout());
      portaGeneral.add(usePrinterConfigButton,
         new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
         GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      portaGeneral.add(usePredefinedButton,
         new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      portaGeneral.add(gpioControlPanel,
         new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
         0, 0));

      tabs.addTab("GPIO Control", portaGeneral);
      // Without option 1 the whole tab starts disabled, mode buttons included.
      setEnabledRecursive( portaGeneral, GpioProperties.hasOption(1));
   }
	
   private void addIoTab( JTabbedPane tabs )
   {
      // The stored extended IO state decides which debounce rows start visible.
      boolean extendedIo = settings.isExtendedIOEnabled();
      
      getRootPane().getActionMap();
         
      DebounceBlock db = (DebounceBlock) GpioProperties.getBlock(8);
      JPanel debouncePanel = new JPanel(new GridBagLayout());
      
      for( int i = 0; i < debounceFields.length; i++ ) {
         int delay = db.getDebounceTime(i);
         // A negative stored time counts as unset and is shown as 30.
         debounceFields[i] = new GpioSpinBox( delay >= 0 ? delay : 30L, 0L, 65535L);
         
         Integer idx = new Integer(i);
         JLabel optoLabel = new JLabel( "Opto In - " + ( i + 1) );
      
         debounceFields[i].setToolTipText("Use a value of '0' to disable debouncing.");
         // The label is kept on its field so toggleExtendedIo can hide or show both together.
         debounceFields[i].putClientProperty("LABEL", optoLabel);
         
         // two label/field column pairs of eight rows each
         int col = ( i / 8 ) * 2;
         // For example i = 11 gives col 2 and row 3, so its label goes in column 2 and its field
         // in column 3.
         int row = i % 8;
         
         debouncePanel.add( optoLabel, new GridBagConstraints(col,row, 1,1,0,0, 
               GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
               new Insets( 5,5,5,11 ), 0,0 ) );
         
         debouncePanel.add( debounceFields[i], new GridBagConstraints(col+1,row, 1,1,1,1, 
               GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
               new Insets( 5,0,5,5 ), 0,0 ) );
         
         // Inputs 9 to 16 are always laid out but stay hidden without extended IO.
         if( !extendedIo && i > 7 ) {
            optoLabel.setVisible(false);
            debounceFields[i].setVisible(false);
         }
      }
      
      JPanel optoInPanel = new JPanel(new GridBagLayout());      
      TitledBorder titledBorder0 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"Opto-coupler In");      
      optoInPanel.setBorder(titledBorder0);
      optoInPanel.add(optoCouplerInBits,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
      		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      
      JPanel optoOutPanel = new JPanel(new GridBagLayout());      
      TitledBorder titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "Opto-coupler Out");
      optoOutPanel.setBorder(titledBorder1);
      optoOutPanel.add(optoCouplerOutBits,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
      		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      
      JPanel relayPanel = new JPanel(new GridBagLayout());      
      TitledBorder titledBorder2 =  new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"Relays");      
      relayPanel.setBorder(titledBorder2);
      relayPanel.add(relayBits,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ));

      optoIoRangePanel.add( new JLabel("Opto IO Range" ), new GridBagConstraints( 0,0, 1,1,0,0,
      		GridBagConstraints.WEST, GridBagConstraints.NONE,
      		new Insets(5,5,0,5),0,0));
      optoIoRangePanel.add( optoIoRangeCombo, 
            new GridBagConstraints( 0,1, 1,1,1,0,
               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
               new Insets(0,5,5,5),0,0));
      
      JPanel portbInitState = new JPanel(new GridBagLayout());
      portbInitState.add( optoInPanel, 
                          new GridBagConstraints(0,0, 2,1, 1,0, 
                          		GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                          		new Insets(0,0,0,0), 0,0));
      portbInitState.add( optoOutPanel, 
            new GridBagConstraints(0,1, 2,1, 1,0, 
            		GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
            		new Insets(0,0,0,0), 0,0));
      portbInitState.add( relayPanel,         
            new GridBagConstraints(0,2, 1,1, 1,1, 
         		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
         		new Insets(0,0,0,0), 0,0 ) );
      portbInitState.add( optoIoRangePanel,
            new GridBagConstraints(1,2, 1,1, 0,1, 
            		GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
            		new Insets(0,5,0,5),0,0 ) );
      
      // Initial bit states are copied from settings into the panels built above.
      optoCouplerInBits.setState( settings.getInputState());
      optoCouplerOutBits.setState( settings.getOutputState());
      relayBits.setState( settings.getRelayState());

      extendedIoCheckBox.setSelected( settings.isExtendedIOEnabled() );
      optoIoRangePanel.setVisible( settings.isExtendedIOEnabled() );

      optoIoRangeCombo.addActionListener( this );
      extendedIoCheckBox.addActionListener( this );
      
      JTabbedPane ioTabs = new JTabbedPane();
      ioTabs.addTab("Initial State",portbInitState);
      ioTabs.addTab("Input Debounce",debouncePanel);
 
      // Without option 1, only the relay and opto-out panels are locked; opto-in and debounce stay
      // editable.
      if( !GpioProperties.hasOption(1) ) {
         setEnabledRecursive( relayPanel, false );
         setEnabledRecursive( optoOutPanel, false );
      }
      
      JPanel ioPanel = new JPanel( new GridBagLayout() );
      ioPanel.add( extendedIoCheckBox, new GridBagConstraints(0,0,1,1,0,0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
      ioPanel.add( ioTabs, new GridBagConstraints(0,1,1,1,1,1,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));

      // The checkbox shows only when the GPIO_EXTENDED_IO property is "on" and option 1 exists;
      // while hidden, its loaded state is still saved unchanged.
      extendedIoCheckBox.setVisible(extendedIoEnabled & GpioProperties.hasOption(1));     
      
      tabs.addTab("IO", ioPanel);
   }

   private void toggleExtendedIo() {
      boolean extIoState = extendedIoCheckBox.isSelected();
      
      optoIoRangePanel.setVisible(extIoState);
      
      getRootPane().getActionMap();
      
      // Only inputs 9 to 16 change visibility; inputs 1 to 8 always show.
      for( int i = 8; i < debounceFields.length; i++ ) {
         JLabel optoLabel = (JLabel) debounceFields[i].getClientProperty("LABEL");         
         optoLabel.setVisible(extIoState);
         debounceFields[i].setVisible(extIoState);
      }

      // Turning extended IO off returns the range combo to the first entry and keeps only the low
      // eight bits of both opto states, for example 0x1A5 becomes 0xA5.
      if( !extIoState ) {
         optoIoRangeCombo.setSelectedIndex(0);
         optoCouplerInBits.setState(optoCouplerInBits.getState() & 0xff );
         optoCouplerOutBits.setState(optoCouplerOutBits.getState() & 0xff );
      } else if( extendedIoWarningPending )
         showExtendedIoWarning();
   }
   
   private void showExtendedIoWarning() {
      // Cleared before the message is shown, so later toggles skip the warning.
      extendedIoWarningPending = false;
      JOptionPane.showMessageDialog( this, "Extended IO is not a standard printer feature.\n" +
            "Only use this option if you can access the extended IO.\n",
            messages.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
   }
   
	private void addTimersTab( JTabbedPane tabs )
	{
		// The Timers tab is only added when timer container 7 has entries.
		Vector tl = GpioProperties.getEntityContainer(7);
		if (tl != null && tl.size()>0) {
			timerList = new CheckboxList(tl);
			for (int i =0; i < tl.size(); i ++) {
				GpioTimer timer = (GpioTimer)tl.elementAt(i);
				// Each checkbox starts from flag 2 of its timer, the flag saveSettings writes
				// back.
				timerList.setChecked(timer.testFlag(2),i);
			}
			JPanel timerPanel = new JPanel(new GridBagLayout());
			JScrollPane scrollPane = new JScrollPane(timerList);
			TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),"Start Timer(s) on Power-up");
			scrollPane.setBorder(titledBorder);
			timerPanel.add(scrollPane,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
         			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			JPanel outterPanel = new JPanel(new GridBagLayout());
			outterPanel.add(timerPanel,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 120, 0));
			tabs.addTab("Timers", outterPanel);
		}
	}

   private void addPropertiesTab( JTabbedPane tabs )
   {
      printerModelCombo.setSelectedItem(PrinterModel.fromCurrentDevice());
      hardwareCheckBox.setSelected(((Boolean) PropertyBlock.GET_PROPERTY("PROP_HARDWARE")).booleanValue());
      // The hardware switch is enabled only for enabled models, the same rule actionPerformed
      // applies on a model change.
      hardwareCheckBox.setEnabled(PrinterModel.fromCurrentDevice().isEnabled());

      TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), messages.getLabel("printerModel"));
      JPanel printerModel = new JPanel(new GridBagLayout());
      printerModel.setBorder(titledBorder);
      printerModel.add(printerModelCombo,
         new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 100, 0));
      printerModel.add(hardwareCheckBox,
         new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 100, 0));

      TitledBorder titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "Security");
      JPanel security = new JPanel(new GridBagLayout());
      security.setBorder(titledBorder2);
      security.add(new JLabel("Password:"),new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
      		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      security.add(passwordField,new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
      		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      security.add(new JLabel("Verify:"),new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
      		GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      security.add(verifyPasswordField,new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, 
      		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      JPanel propertiesPanel = new JPanel(new GridBagLayout());
      propertiesPanel.add(printerModel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
      		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      propertiesPanel.add(security,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
      		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // Both fields start with the stored password, so an unchanged password passes the match
      // check in saveSettings.
      passwordField.setText(GpioProperties.getPassword());
      verifyPasswordField.setText(GpioProperties.getPassword());
      tabs.addTab("Properties", propertiesPanel);
   }
}
