/*
 * Modal dialog for editing one GpioAction's parameters. The caller stores a clone with
 * setGpioAction, calls init to build the parameter panel that matches the action id, then shows
 * the dialog. OK replaces the stored action with the one the panel builds, and Cancel keeps the
 * clone. After the dialog hides, getOption reports which button closed it (0 for OK, 2 for
 * Cancel), and getGpioAction returns the resulting action.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.ResourceHandler;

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

public class SetActionParameters extends JDialog {
    /**
     * Shared by all dialogs; supplies the title and the button labels.
     */
    public static ResourceHandler resources = 
      new ResourceHandler('e',"com.dalvivik.pma.resources.GpioConfigManager");

    private ParameterPanel parameterPanel = null;

    private GpioAction action = null;    

    private JPanel jpnlButtons = new JPanel(new GridBagLayout());
    private JPanel jpnlComponents = new JPanel(new GridBagLayout());

    private JButton jbtnCancel = new JButton(resources.getLabel("cancel"));
    private JButton jbtnOk = new JButton(resources.getLabel("ok"));

    private Frame parent;
    /**
     * 0 after OK, 2 after Cancel; read through getOption once the modal dialog returns.
     */
    private int optionChoice = 0;
    
	public SetActionParameters(Frame frame) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until a
		// button hides the dialog.
		super(frame,true);
		
   	    parent = frame;
		
        setTitle(resources.getTitle("setActionParameters"));
        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        // actionListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        jbtnCancel.addActionListener(actionListener);
        jbtnOk.addActionListener(actionListener);

        setResizable(false);
   }

    /**
     * Must be called before init, which reads the id of the stored action.
     */
    public void setGpioAction(GpioAction action){
        // store a copy of selected action
        this.action = (GpioAction)action.clone();
    }

    /**
     * Before OK this is the value given to setGpioAction; after OK it is the new object built by
     * the parameter panel.
     */
    public GpioAction getGpioAction(){
    	return action;
    }    
    
    /**
     *  Initialize the configuration panel for the selected action.
     */
    void init() throws Exception {
        Container c = getContentPane();
        // Removing the earlier components lets init run again for another action without stacking
        // old panels.
        c.removeAll();
        jpnlComponents.removeAll();

        // On a later call, re-adding the same buttons moves them instead of duplicating them,
        // since a Swing component has only one parent.
        jpnlButtons.add(jbtnOk,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        jpnlButtons.add(jbtnCancel,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,0,5,5),0,0));

        // create the parameter panel for this action
        switch (action.getId()){
                case 528:
                    parameterPanel = new PowerSaveParameterPanel();
                    break;
                case 18:
                    parameterPanel = new BeepParameterPanel();
                    break;
                case 19:
                    parameterPanel = new BlinkParameterPanel();
                    break;
                case 240:
                    parameterPanel = new KeyParameterPanel();
                    break;
                case 257:
                case 258:
                    parameterPanel = new IoParameterPanel();
                    break;
                case 519:
                    parameterPanel = new MovePaperParameterPanel();
                    break;
				case 768:
                    parameterPanel = new ReplyParameterPanel();
					break;
                case 1282:
                    parameterPanel = new ReportParameterPanel();
                    break;
				// Table selection also needs the parent's selected table index, so for this id the
				// frame given to the constructor must be a GpioBase.
				case 1280:
                    parameterPanel = new SelectTableParameterPanel();
					((SelectTableParameterPanel)parameterPanel).setSelectedIndex(((GpioBase)parent).getSelectedTableIndex());
					break;
                case 1281:
                    parameterPanel = new DataFieldParameterPanel();
                    break;
                case 527:
                	parameterPanel = new SensorParameterPanel();
                	break;
                case 784:
                case 785:
                    parameterPanel = new WaitParameterPanel();
                    break;
                case 1283:
                    parameterPanel = new TimerParameterPanel();
                    break;
                // Ids not listed here create no panel, so every editable action id needs a case.
                default:
                    break;
        }

        // Panels such as SensorParameterPanel cast the action to their own action type, so the
        // action id and the action class must agree.
        parameterPanel.init(action);

        // add the components to the dialog
        c.add(jpnlButtons, BorderLayout.SOUTH);
        c.add(parameterPanel, BorderLayout.NORTH);
        // pack sizes the dialog to the newly added panel; this matters because the dialog cannot
        // be resized.
        pack();
    }
	
    public int getOption(){
    	return(optionChoice);
    }

    /***************************************************************************
     * Contains the implementation for all action listeners.
     ***************************************************************************/
    private ActionListener actionListener = 
        new ActionListener(){

           public void actionPerformed(ActionEvent e){
                Object src = e.getSource();
                if (src == jbtnCancel) cancelActionPerformed(e);
				else if(src == jbtnOk) okActionPerformed(e);
           }
        };

    /**
     *  Cancel changes and close the dialog.
     */
    void cancelActionPerformed(ActionEvent e){
    	// Leaves action as the unedited clone.
    	optionChoice = 2;
    	setVisible(false);
    }

    /**
     *  Save the changes made to the action parameters.
     */
    void okActionPerformed(ActionEvent e){
        // The panel builds a new action object, and the clone passed in is dropped.
        action = parameterPanel.getAction();
        optionChoice = 0;
    	setVisible(false);
    }	
}
