package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.MenuOptions;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;

public abstract class SpeedKeysBase implements ActionListener
{

   Printer                 printer;
   
   protected static final String blankString = "                ";  // used for fitting menu names into the 16-character field needed to send to the printer

   class PPM_JButton extends JButton
   {
      String inchMenu = "";
      String mmMenu = "";
      public PPM_JButton(String Name) {
         super(Name);
      }
      public void setInchesMenu(String iM) {inchMenu = iM;}
      public void setmmMenu(String mmM) {mmMenu = mmM;}
      public String getInchesMenu(){return inchMenu;}
      public String getmmMenu(){return mmMenu;}
   }
   
   protected JTabbedPane   tpSpeedKey = new JTabbedPane();
   JRadioButton btnInches = new JRadioButton();
   JRadioButton btnMMs = new JRadioButton();
   ButtonGroup bgUnits = new ButtonGroup();
   
   protected JPanel  pnlKey     = new JPanel();
   protected JComboBox enumList = null;
   protected JLabel menuLabel = null;
   protected JLabel menuLabel2 = null;
   protected JLabel menuLabel3 = null;
   protected PmaSpinBox intList = null;
   protected String [] enumStr;
   private JPanel[]        spdKeysPanels;
   private JScrollPane[]   spdKeysScrollPanes;
   private PPM_JButton aPPMButton = null;
   private RootPaneContainer root = null;
   private int selected = 0;
   private SpeedKeysData panelData = null;
   protected Container contentPane = null;
   protected int currentMenuType = 0;
   protected String currentMenu = null;

   public SpeedKeysBase( RootPaneContainer root, SpeedKeysData panelLabels ) {
      this.root  = root;
      this.contentPane = root.getContentPane();
      panelData = panelLabels;
   }
      public SpeedKeysBase( RootPaneContainer root ) {
        this.root  = root;
        this.contentPane = root.getContentPane();
        pnlKey.setLayout( new BoxLayout( pnlKey, BoxLayout.Y_AXIS ) );
   }

     
   public void init( int units ) throws Exception
   {
      pnlKey.setLayout( new BoxLayout( pnlKey, BoxLayout.Y_AXIS ) );
      
      //Build the data for all of the panels in the SpeedKey JTabbedPane
      int numOfPanels = panelData.getNumOfPanels(); 
      spdKeysPanels  = new JPanel[numOfPanels];
   
      //Get the Text for the Inches/mm Radio Buttons
      btnInches.setText(panelData.GetButtonLabel(0, 0));
      btnMMs.setText(panelData.GetButtonLabel(0, 1));
      
      //Set action command for Radio Butons
      btnInches.setActionCommand("UnitsSelected");
      btnMMs.setActionCommand("UnitsSelected");
      if(units > 0)
         btnMMs.setSelected(true);
      else
         btnInches.setSelected(true);

      //Group the radio buttons.
      bgUnits.add(btnInches);
      bgUnits.add(btnMMs);

      btnInches.addActionListener(this);
      btnMMs.addActionListener(this);

      //set up first panel in list
      JPanel rbp = new JPanel(new GridLayout(2, 1));
      rbp.add(btnInches);
      rbp.add(btnMMs);
      //Center the radio button panel horizontally
      Box rbbox = new Box(BoxLayout.X_AXIS);
      rbbox.add(Box.createHorizontalGlue());
      rbbox.add(rbp);
      rbbox.add(Box.createHorizontalGlue());

      spdKeysPanels[0] = new JPanel();
      spdKeysPanels[0].setLayout( new BoxLayout(spdKeysPanels[0], BoxLayout.Y_AXIS) );
      spdKeysPanels[0].add(Box.createVerticalGlue());
      spdKeysPanels[0].add(rbbox);
      spdKeysPanels[0].add(Box.createVerticalGlue());
      
      for(int i=1; i<=numOfPanels-1; i++){
                  
         spdKeysPanels[i] = new JPanel();
         spdKeysPanels[i].setLayout( new BoxLayout(spdKeysPanels[i], BoxLayout.Y_AXIS) );
         
         int numOfButtons = panelData.GetNumOfButtons(i);
         
         //Add vertical glue so buttons are centered vertically in the panel
         spdKeysPanels[i].add(Box.createVerticalGlue());
         
         //Get the largest button and find its size
         int maxWidth = 0;
         int height = 0;
         
         for(int j=0; j<=numOfButtons-1; j++){
            JButton aButton = new JButton(panelData.GetButtonLabel(i, j));
            Dimension dimension = aButton.getPreferredSize();
            if(maxWidth < dimension.width){
               maxWidth = dimension.width+15;
               height = dimension.height;
            }
         }
         
         //Add all buttons to the Button Panel
         int gridRows = 0;
         if(numOfButtons % 2 == 0) gridRows = numOfButtons/2;
         else  gridRows = (numOfButtons/2) + 1;
         
         JPanel glp = new JPanel(new GridLayout(gridRows, 2, 10, 5));
         for(int j=0; j<=numOfButtons-1; j++){
            aPPMButton = new PPM_JButton(panelData.GetButtonLabel(i, j));
            aPPMButton.setInchesMenu(panelData.GetInchesMenu(i, j));
            aPPMButton.setmmMenu(panelData.GetmmMenu(i, j));
            aPPMButton.setActionCommand("PPMJButtonPressed");
            aPPMButton.addActionListener(this);
                aPPMButton.setPreferredSize(new Dimension(maxWidth,height));
            glp.add(aPPMButton);
         }
         glp.setMaximumSize(new Dimension(maxWidth*2, height*numOfButtons)); 
         spdKeysPanels[i].add(glp);

         //Add vertical glue so buttons are centered vertically in the panel
         spdKeysPanels[i].add(Box.createVerticalGlue());
      }
      
      for(int i=0; i<=numOfPanels-1; i++){
         if (printer.getModel() == 9) {	// Validator Settings tab is not shown for model 9
        	 if (!panelData.GetPanelName(i).equals("Validator Settings")) {
                 tpSpeedKey.add(spdKeysPanels[i], panelData.GetPanelName(i));
        	 }
         } else {
             tpSpeedKey.add(spdKeysPanels[i], panelData.GetPanelName(i));
         }
      }
      
      //Add the Tabbed Pane to the content pane
      contentPane.add(tpSpeedKey, "Center");
   }
   
   public abstract void closeSpeed();
   public abstract void sendSelections( String command, int value );
   
    public abstract void displayMenuDialog( String menu );

   public void setPrinter( Printer printer )
   {
      this.printer = printer;
   }
   
   public void setEnumList( JComboBox theList) {
      enumList = theList;
   }
   
   public void setMenuLine1( JLabel label1 ) {
      menuLabel = label1;
   }
   public void setMenuLine2( JLabel label2 ) {
      menuLabel2 = label2;
   }
   public void setMenuLine3( JLabel label3 ) {
      menuLabel3 = label3;
   }

   public void setintList(PmaSpinBox spin){
      intList = spin;
   }

   public void buildDialogBox(int menuType){
     currentMenuType = menuType;
      switch(menuType){
       case 0: // enumerated choice
       pnlKey.add(Box.createGlue());
       pnlKey.add(menuLabel);
       pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
       pnlKey.add(enumList);
       pnlKey.add(Box.createGlue());
       pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
             break;
       case 1: // integer value
       pnlKey.add(Box.createGlue());
       pnlKey.add(menuLabel);
       pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
       pnlKey.add(menuLabel2);
       pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
       pnlKey.add(intList);
       pnlKey.add(Box.createGlue());
       pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
       break;
       case 2: // prompt only
       pnlKey.add(Box.createGlue());
       pnlKey.add(menuLabel);
       pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
       pnlKey.add(menuLabel2);
       pnlKey.add(Box.createRigidArea(new Dimension(0, 40)));
       pnlKey.add(menuLabel3);
       pnlKey.add(Box.createGlue());
       pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
       break;
       default :
          System.out.println("Menu type not supported");
          break;
      }

      JPanel OKPanel = new JPanel();
      OKPanel.setLayout( new BoxLayout( OKPanel, BoxLayout.X_AXIS ) );
      JButton ok = new JButton(ResourceHandler.getLabelText("ok"));
      ok.setActionCommand("ok");
      ok.addActionListener(this);
      JButton cancel = new JButton(ResourceHandler.getLabelText("cancel"));
      cancel.addActionListener(this);
      OKPanel.add(ok);
      OKPanel.add(cancel);
      pnlKey.add(OKPanel);
      tpSpeedKey.setVisible(false);
      contentPane.remove(tpSpeedKey);
      pnlKey.setVisible(true);
      contentPane.add(pnlKey);
      contentPane.validate();
   }
   
   public void buildErrorMessage(){
      pnlKey.add(Box.createGlue());
      pnlKey.add(menuLabel);
      pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
      pnlKey.add(menuLabel2);
      pnlKey.add(Box.createGlue());
      pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));

      if (tpSpeedKey != null){
        tpSpeedKey.setVisible(false);
        contentPane.remove(tpSpeedKey);
      }
      pnlKey.setVisible(true);
      contentPane.add(pnlKey);
      contentPane.validate();
   }
   // Close the main dialog.
   public void close() { }

   // Destroy the main dialog.
   public void dispose() { }
   
   public void actionPerformed( ActionEvent e )
   {
      if(e.getActionCommand().equals("PPMJButtonPressed")){
         aPPMButton = (PPM_JButton)e.getSource();
         if(btnInches.isSelected()){
           
           currentMenu = aPPMButton.getInchesMenu();
           displayMenuDialog(aPPMButton.getInchesMenu());
         }
         else{
            
            currentMenu = aPPMButton.getmmMenu();
            displayMenuDialog(aPPMButton.getmmMenu());
         }
      }
      else if(e.getActionCommand().equals("UnitsSelected")){
         //Units Selected
         if(btnInches.isSelected()){
            
            // send 0 for Inches
            sendSelections("eFormSizeUnit", 0);
         }
            else{
            // send 1 for mm
            sendSelections("eFormSizeUnit", 1);
         }
      }
      else if(e.getActionCommand().equals("ok")){
         switch(currentMenuType){
            case 0: MenuOptions.MenuOption option = (MenuOptions.MenuOption)enumList.getSelectedItem();
                    sendSelections(currentMenu, option.getIndex());
                    break;
                    
            case 1: selected = intList.getValue();
                    sendSelections(currentMenu, selected);
                    break;

            case 2: selected = 0;
                    sendSelections(currentMenu, selected);
                    break;
            default: System.out.println("Button Action Error:Unknown menu type received.");
         }
                 pnlKey.setVisible(false);
                 contentPane.remove(pnlKey);
                 pnlKey.removeAll();
                 tpSpeedKey.setVisible(true);
                 contentPane.add(tpSpeedKey, "Center");
                 contentPane.validate();
      }
             else if(e.getSource() != enumList){
                 //Cancel
                 pnlKey.setVisible(false);
                 contentPane.remove(pnlKey);
         pnlKey.removeAll();
         tpSpeedKey.setVisible(true);
                 contentPane.add(tpSpeedKey, "Center");
         contentPane.validate();
      }
   }


  

   /**
    * convert number to hex string
    *
    * @param  idata  number to be converted
    * @return the hex string
    */
   public static String converthex(int idata)
   {
      int  bytes = 4;
      long data = 0;
      byte[] output = new byte[8];
      int iShift;
      int iUpper;
      int iPos = 0;
      int iValue = 0;

      // widen the 4 byte value to a long
      data = (long) idata;
      // Output the high order byte first and then shift down.
      // Each byte is split into two 4 bit values with mask 0x0f
      iShift = (bytes << 3) - 8;
      while (iShift >= 0)
      {
         // shift and mask for the current byte
         iValue = (int) ((data >> iShift) & 0x00FF);
         iUpper = (iValue >> 4) & 0x0F;
         iValue = iValue & 0x000F;
         if (iUpper <= 9)
            output[iPos++] = (byte)(iUpper + 0x30);
         else
            output[iPos++] = (byte)(iUpper + 0x37);
         if (iValue <= 9)
            output[iPos++] = (byte)(iValue + 0x30);
         else
            output[iPos++] = (byte)(iValue + 0x37);
         iShift = iShift - 8;
      }
      return ( new String(output) );
   }



   protected int getMenuValue (String menuString)
   {  
      byte[]      bfr = new byte[1024];
     
      byte[]      tbuf = null;
      int         bfrcnt = 0;
      String      adjustedString = "";
      
      // adjust the menu name as needed for sending it to the printer
      adjustedString = menuString + blankString.substring(0,16-menuString.length());
      
      // send command and get response
      printer.addStreamReader(this, "INITMNUI");
      printer.sendCommand( new String( "\u000bI" + adjustedString ), true );
      do {
         tbuf = printer.getBytes(this, "INITMNUI");
         System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
         bfrcnt += tbuf.length;
      } while(tbuf[tbuf.length-1] != 0x06);
      bfrcnt--;
      printer.removeStreamReader(this, "INITMNUI");
      
      // extract the menu value from the response
      byte[] value = new byte[bfrcnt];
      System.arraycopy(bfr, 0, value, 0, bfrcnt);
      String menuValue = new String(value);
      int intValue = Integer.parseInt(menuValue, 16);
      
      return intValue;
   }

}
