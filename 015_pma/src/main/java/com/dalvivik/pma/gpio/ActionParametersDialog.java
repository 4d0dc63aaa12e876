/*
 * Shows a modal editor for one GPIO action. setAction stores a clone of the action bound to the
 * manager, and each call to setVisible(true) rebuilds the content around an editor panel chosen by
 * the action id, filled from that action and placed above an OK/Cancel row. OK replaces the stored
 * action with the one the panel builds and sets the result to 0, while Cancel sets it to 2.
 * setAction must come before setVisible(true), and getResult and getAction are read after that
 * call returns.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.dalvivik.pma.util.LocalizedStrings;

public class ActionParametersDialog extends JDialog
{
   public static LocalizedStrings resources = new LocalizedStrings('e',"com.dalvivik.pma.resources.GpioConfigManager");
   private EntityPanel currentPanel=null;
   private GpioAction action=null;
   private JPanel southPanel=new JPanel(new GridBagLayout());
   private JPanel northPanel=new JPanel(new GridBagLayout());

   private JButton cancelButton=new JButton(resources.getString("cancel"));
   private JButton okButton=new JButton(resources.getString("ok"));
   private GpioManager table=null;
   private Frame parent;
   private int result=0;

   private ActionListener actionListener = new ActionListener() {

         public void actionPerformed ( ActionEvent event )
         {
            Object o = event.getSource();
            if (o == cancelButton) onCancel(event);
            else if (o == okButton) onOk(event);
         }
      };
   
   public ActionParametersDialog(Frame parent,GpioManager table) 
   {
      // true makes the dialog modal, so setVisible(true) blocks until the dialog is hidden again.
      super(parent , true);
      this.parent=parent;
      this.table=table;
      setTitle(resources.getTitle("setActionParameters"));
      getContentPane().setLayout( new BorderLayout());
      cancelButton.addActionListener(actionListener);
      okButton.addActionListener(actionListener);
      setResizable(false);
   }

   public void setAction(GpioAction a)
   {
      // The dialog keeps the clone rather than the argument, and a null argument throws here.
      action=(GpioAction)a.clone();
      action.setManager(table);
   }

   public GpioAction getAction(){ return action; }
   
   
   void buildPanel() throws Exception
   {
      Container cp=getContentPane();
      cp.removeAll();
      northPanel.removeAll();
      
      // OK gets horizontal weight 1.0 with an EAST anchor, so its cell absorbs the spare width and
      // both buttons sit at the right edge. Cancel has zero weight and no left inset because OK's
      // right inset already spaces them.
      southPanel.add(okButton,new GridBagConstraints(0,0,1,1,1.0,1.0,
         GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
      
      southPanel.add(cancelButton,new GridBagConstraints(1,0,1,1,.0,.0,
         GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,0,5,5),0,0));

      // pick the editor panel for the action type
      switch (action.getId()){
         case 18:
               currentPanel = new ClearOutputPanel();
               break;
         case 19:
               currentPanel= new OutputConfigPanel();
               break;
         case 240:
               currentPanel= new TimerActionPanel();
               break;
         case 257:
         case 258:
               currentPanel= new WaitActionPanel();
               break;
         case 519:
               currentPanel= new BeepConfigPanel();
               break;
         case 768:
               currentPanel= new ReplyToHostPanel();
               break;
         case 784:
         case 785:
               currentPanel= new KeyHandlingPanel();
               break;
         // 1280 is the id that SelectMappingTableAction passes to its superclass. This case
         // requires the owner frame to be a GpioConfigFrame, and it copies that frame's selected
         // tab index into tabId before the panel reads the action.
         case 1280:
               currentPanel= new TableSelectPanel();
               ( (GpioAction) action).tabId=
                  ( (GpioConfigFrame) parent).getSelectedTabIndex();
               break;
         case 1281:
               currentPanel= new DataFieldActionPanel();
               break;
         case 1282:
               currentPanel= new SendReportSettingsPanel();
               break;
         case 1283:
               currentPanel= new MovePaperPanel();
               break;
      }

      // The owner is set before updateFrom, so the manager is already in place when the panel
      // reads the action.
      currentPanel.setOwner(table);
      currentPanel.updateFrom(action);
      
      cp.add(southPanel,BorderLayout.SOUTH);
      cp.add(currentPanel,BorderLayout.NORTH);
      pack();
   }  
   
   public int getResult(){ return result; }
   
   void onOk(ActionEvent ae){
      action=currentPanel.getAction();
      result=0;
      setVisible(false);
   }
   
   /**
    * Showing the dialog rebuilds it every time, so the panel reflects the action most recently
    * passed to setAction. If buildPanel throws, only the message is printed, the dialog stays
    * hidden and the result is unchanged.
    */
   public void setVisible(boolean v)
   {
      if ( v) {
        try {
           buildPanel();
         super.setVisible(v);
         } catch (Exception e){ System.out.println(e.getMessage()); 
         }
      } else super.setVisible(v);
   }
   
   void onCancel(ActionEvent ae){
      result=2;
      setVisible(false);
   }

}
