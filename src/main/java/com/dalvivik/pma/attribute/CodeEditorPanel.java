package com.dalvivik.pma.attribute;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.NumericSpinner;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for one Command: the data field holds the input, the text field holds the output, and the
 * control field holds format-control data in modes 3 and 4. Mode and flags are static, so every
 * instance of this panel shares them.
 */
public class CodeEditorPanel extends JPanel implements ActionListener, AttributeListener {

   private MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
   
   public static Vector chars = new Vector();

   protected EditorField dataField    = new EditorField(0);
   protected EditorField controlField = new EditorField(2);
   protected EditorField textField    = new EditorField(1);
   public JComboBox  modeCombo   = new JComboBox();
   /**
    * Static: setCommand and setMode write these and buildCommand reads them, so each panel sees
    * the value last set by any panel.
    */
   protected        static int mode     = 0;
   protected        static int flags    = 0;
   protected NumericSpinner numberField = new NumericSpinner(1, 1, 999999);   
   
   private JCheckBox onceBox     = new JCheckBox(resources.get("once"));
   private JCheckBox ebcdicBox	 = new JCheckBox(resources.get("ebcdic"));
   private JSplitPane  splitPane = new JSplitPane();
   
   private JLabel outputLabel = new JLabel(resources.get("output")+":");
   private JLabel inputLabel = new JLabel(resources.get("input")+":");
   private JLabel modeLabel = new JLabel(resources.get("mode")+":");
   private JLabel countLabel = new JLabel(resources.get("count")+":");
   private Component lastFocused = null;
   // maps combo box positions to command modes
   private int[] modeIndices = new int[] {0, 1, 2, 3, 4, 6, 5, 7, 8, 9, 10, 11};

//  *****************************************************************************************
//  FOCUS LISTENER
//  *****************************************************************************************
    /**
     * if the code editor loses focus it needs to remember which field lost focus so it can
     * give focus back to the last code field that had focus.  Gaining focus is not important
     * in this case.  This focus listener is shared by all three code fields.
     *
     */
    
    private FocusListener focusListener = new FocusListener () {
       public void focusGained (FocusEvent e) {            
       } // end focusGained ()
       
       public void focusLost (FocusEvent e) {
          lastFocused = e.getComponent();
       } // end focusLost ()                          
   };
    
//  *****************************************************************************************
//  CLASS CONSTRUCTION
//  *****************************************************************************************
   
	 public CodeEditorPanel () {       
       attachFocusListener(focusListener);
       numberField.addListener(this);
       // Layout failures are only printed; the panel is still constructed, possibly with some
       // components missing.
       try {
          buildLayout();
       } catch (Exception e) {
          e.printStackTrace();
       } // end try-catch 
    } // end CodeEditorPanel ()

//  *****************************************************************************************
//  BUILDERS
//  *****************************************************************************************

    public void attachCaretListener (CaretListener listener) {
       dataField.addCaretListener(listener);
       textField.addCaretListener(listener);
       controlField.addCaretListener(listener);
    } // end attachCaretListener ()

    public void attachFocusListener (FocusListener listener) {
       dataField.addFocusListener(listener);
       textField.addFocusListener(listener);
       controlField.addFocusListener(listener);
    } // end attachFocusListener ()
       
    /**
     * builds the GUI of the command editor panel
     */
    private void buildLayout () throws Exception {

//  *****************************************************************************************
//  create and add components
     
       setLayout(new GridBagLayout());
       
       splitPane.setBorder(null);
       splitPane.setLeftComponent(dataField);
       splitPane.setRightComponent(controlField);
       // The data field takes 70% of any extra width. A divider size of 0 hides the divider until
       // handleControlEvent shows the control field.
       splitPane.setResizeWeight(.7);
       splitPane.setDividerSize(0);
 
       // container
       Container container = new JPanel(new GridBagLayout());      
       container.add(onceBox,       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,      GridBagConstraints.NONE,       new Insets( 0, 5, 0,  0), 0, 0));
       container.add(ebcdicBox,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,      GridBagConstraints.NONE,       new Insets( 0, 5, 0,  0), 0, 0));
       container.add(inputLabel,    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,       new Insets( 0, 0, 0,  0), 0, 0));

       container.add(modeLabel,     new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,       new Insets( 0, 5, 0,  0), 0, 0));       
       // Spans rows 1 to 3 so the code fields sit beside the mode label and the combo box.
       container.add(splitPane,     new GridBagConstraints(1, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0,  0), 0, 0));
       container.add(modeCombo,     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 12), 0, 0));
       
       container.add(outputLabel,   new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,       new Insets( 0, 0, 0,  0), 0, 0));       
       container.add(countLabel,    new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,       new Insets( 5, 5, 0,  0), 0, 0));
       container.add(numberField,   new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 12), 0, 0));
       container.add(textField,     new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,     GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0,  0), 0, 0));
       
       add(container, new GridBagConstraintsCreator(1,0, 1,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0,  0), 0, 0));
       
       modeCombo.addActionListener(this);
      
       onceBox.addActionListener(this);
       ebcdicBox.addActionListener(this);
       dataField.addAttributeListener(this);       
       textField.setInputField(false);
       numberField.setEnabled(false);
//  *****************************************************************************************
//  create modes in combo box       
       for(int i = 0; i < modeIndices.length; i++){
          // Items are added in modeIndices order, so a combo position maps to its mode through
          // modeIndices[position].
          modeCombo.addItem(Command.opNames[modeIndices[i]]);
       }
	 } // end buildLayout ()                          
    
//  *****************************************************************************************
//  METHODS
//  *****************************************************************************************

    
    /**
     * creates and returns a command based on the current state of the editor panel
     * @return the newly created command
     */
    public Command buildCommand () {
       String input  = dataField.getText();
       String output = textField.getText();
       
       // if count mode, make sure no output field
       if (mode == 1){
    	   // Count mode carries no output.
    	   output = new String("");
       } else if( mode == 10){
    	   // Mode 10 output starts with a NUL character ahead of the text.
    	   output = new StringBuffer().append('\0').append(output).toString();
       }else if( mode == 3 ||
    			 mode == 4){
    	   String t = "";
    	   
    	   // if control field is visible then data comes from the control field
    	   if( controlField.isVisible()){
    		   char [] theCount = controlField.getText().toCharArray();
    		   if( theCount.length > 0 ){
    			   // Setting 0x2000 puts bit 0x20 in the high byte of the first control cell.
    			   // After format control 1, populateFields looks for that bit to split the
    			   // control data back off the input.
    			   theCount[0] |= 0x2000;
    			   input += new String( theCount);
    		   }	   
    	   } else {
        	   if(numberField.isEnabled())
	            {
	               // The count is left-padded to six digits, so 42 becomes "000042", and
	               // populateFields reads back at most six leading characters. The count must stay
	               // at or below 999999, or substring gets a negative end and throws.
	               String count =  Integer.toString(numberField.getCount() );

	               String z = "000000";
	               String zero =z.substring(0,6 - count.length());

	               t = zero+count;
	            }
    		   output = t + output;
    	   }
       } else if (mode == 11)   {
    	   // Mode 11 output is the number as one char, so the 0..65535 range fits exactly; for
    	   // example, 300 becomes char 0x012C.
    	   output = new StringBuffer().append("").append((char)numberField.getNumber()).toString();
       }

       
       // build the command
       Command cmd = new Command(input, (short) (mode | flags), output);
       
       // if set to ebcdic
	   if(ebcdicBox.isSelected()){
		   // Bit 128 records EBCDIC and is set or cleared every time to match the check box.
		   cmd.setBit(128);
	   }else{
		   cmd.clearBit(128);
	   }
	     
       
       return cmd;
    } // end buildCommand ()
    

    /**
     * set the current command displayed by this environment for editing
     * 
     * @param command  the command specifying current mode and state of all fields
     */
    public void setCommand (Command command, boolean blank) {
//  ** work on a copy of the command
       Command copy = (Command) command.clone();

//  *****************************************************************************************
//  Populate the operation bits and operation value
       
       // store the op mode and flags                            
       mode  = command.getMode();
       // Mode and flags come from the original command, while the fields below are filled from the
       // clone. Bit 0x8000 of flags drives the once box.
       flags = command.getFlags(); 
       
       // set the flags to dictate 'once  or continuous
       onceBox.setSelected( (flags & 0x8000) > 0);
       
       // Mode must be 0..11. Going from mode to combo position through modeIndices works only
       // because the table swaps 5 and 6 and nothing else, so it is its own inverse. Since mode is
       // already stored, the action event fired here reaches setMode with an unchanged mode and
       // does nothing, which also skips the protocol check.
       modeCombo.setSelectedIndex(modeIndices[mode]);
       
       // Resets to the count range; six digits matches the padding in buildCommand.
       numberField.setCount(numberField.getInitialCount());
       numberField.setMinimum(1);
       numberField.setMaximum(999999);

       // Blank commands leave the EBCDIC box as it is.
       if(!blank) {
    	   ebcdicBox.setSelected(false);
       }
       if(!blank && command.testBit (128) ) {
    	   ebcdicBox.setSelected(true);
    	   dataField.show();
    	   
       }
       

//  *****************************************************************************************
//  Create a new input, output, and format control field based on the command
       
       if( mode == 4 || mode == 3){
          // Modes 3 and 4 first split format-control and count data out of the input and output.
          populateFields(copy);
       } else if( mode == 11){
    	   dataField.setCodeString(copy.getInputString(true), mode);
    	   textField.setCodeString(copy.getOutputString(true), mode);

           controlField.setVisible(false);
           controlField.setText("");
    	   numberField.setEnabled(true);
           // Mode 11 uses the spinner for a 0..65535 value taken from the first output cell, which
           // matches the single char that buildCommand writes.
           numberField.setMinimum(0);
           numberField.setMaximum(65535);
           numberField.setNumber(((CstAttribute)copy.getOutputCells().elementAt(0)).toShort());
           // Without a right component, the split pane shows only the data field.
           splitPane.setRightComponent(null);
	       splitPane.setDividerSize(0);
	       splitPane.revalidate(); 
    	   
       } else {
          // set the string strings of the current command
          dataField.setCodeString(copy.getInputString(true), mode);
          textField.setCodeString(copy.getOutputString(true), mode);
    
          controlField.setVisible(false);
          controlField.setText("");
          numberField.setEnabled(false);
          splitPane.setRightComponent(null);
	       splitPane.setDividerSize(0);
	       splitPane.revalidate(); 
       	   
       }
       
       // update the text field based on the mode
       updateTextFieldState();
       
       dataField.requestFocus();
    } // end setCommand ()

    /**
     * Populates the various fields within the command editor based on the command passed in to it.
     * 
     * @param command	command to pick data from to populate
     */
    private void populateFields(Command command) {
        // Scans the input cells by their high byte. Bit 2 marks format control 1, bit 0x20 after
        // it marks the start of control data, and bit 8 marks a count. Cells before format control
        // 2, including format control 1 itself, stay in the input. For example, FC1 at index 3 and
        // FC2 at index 5 give input cells 0..4 and control cells from 5 to the end.
        String mInputVector = command.getInputString (true);
        String mOutputVector= command.getOutputString(true);
        String mControlVector = "";
        char allocated [] = mInputVector.toCharArray();
        char [] outputChars = mOutputVector.toCharArray();
        
        int formControl = 0;
        
        
        for (int index = 0; index < allocated.length; index ++) {            
           int attr = (allocated[index] & 0xff00) >> 8;
           
           // if this is FC1, mark it as such and get to next cell
           if (formControl == 0 && ((attr & 2) != 0)) {
              formControl = 1;
              continue;
           } // end if
           
           // if we have already seen FC1 and this is FC2, extract control data
           // ** note: use format control 1 to know when we hit control data
           //          but need to start control data at format control 2
           if (formControl == 1 && ((attr & 0x20) != 0)) {
              mControlVector = new String(allocated, index, allocated.length - index);
              mInputVector   = new String(allocated, 0, index);
              break;
           } else if ((attr & 8) != 0) {
        	   // The count is the leading (up to six) output characters. They must be digits; an
        	   // empty or non-numeric prefix makes parseInt throw NumberFormatException.
        	   int min = (outputChars.length > 6 ? 6: outputChars.length);
           	   numberField.setCount(Integer.parseInt(mOutputVector.substring(0,min)));
           	   // The count digits are removed so the text field shows only the real output.
           	   mOutputVector = mOutputVector.substring(min,mOutputVector.length());
        	   break;
        	   
           }
        } // end for
        
        // populate the fields with the input, output, and format-control data we found       
        dataField.setCodeString(mInputVector, mode);
        textField.setCodeString(mOutputVector, mode);
        controlField.setCodeString(mControlVector, mode);
    } // end populateFields ()

    
    /**
     * changes the state of the text field and 
     * adjusts the text field/find field accordingly
     */
    private void updateTextFieldState () {
       // Modes 1, 7, 8, 9 and 11 have no editable output, so their text is cleared. In mode 11,
       // buildCommand rebuilds the output from the spinner.
       boolean textDisable = (mode == 1 ||
                              mode == 8 ||
                              mode == 7 ||
                              mode == 9 ||
                              mode == 11);
                           
       if (textDisable) {         
//     ** if disable the text field, we clear it of the text clearing defined in the calling program
          textField.setEnabled(false);
          textField.setCodeString("", mode);
       } else { 
//     ** these other fields can have text front ends
          textField.setEnabled(true);
       } // end else
    } // end updateTextFieldState ()

    protected void fireStateChanged(Object editField) {
        // The listener list holds class/listener pairs, so the loop steps by two from the end and
        // notifies the last registered listener first.
        Object listeners[] = listenerList.getListenerList();
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            // The ChangeListener class is looked up once through class$ and cached in the static
            // field.
            if(listeners[i] == (class$javax$swing$event$ChangeListener == null ? (class$javax$swing$event$ChangeListener = class$("javax.swing.event.ChangeListener")) : class$javax$swing$event$ChangeListener)) {
                ((ChangeListener)listeners[i + 1]).stateChanged(new ChangeEvent(editField));
            }
        }

    }

    /**
     * gives the focus to one of the code fields.
     * @param fieldToFocus 'I' to focus the input field (Data Field), 'O' to focus the output field
     */
    public void focusField (char fieldToFocus) {
       if (fieldToFocus == 'I') dataField.requestFocus();
       else if (fieldToFocus == 'O') textField.requestFocus();
    } // end focusField ()

    
    
//  *****************************************************************************************
//  Listener Interface Methods
//  *****************************************************************************************
    /**
     * Receives events fired by the fields of the editor environment.
     * 
     * @param fireEvent    the event fired from an attribute in the editor environment
     */
    public void attributesChanged (AttributeEvent fireEvent) {
       
       Object source = fireEvent.getSource();
     
       // Events 0 and 1 act only for the data field. Patterns (2) and offsets (3) reach the text
       // field only from the data field. Hotkeys (4) are taken from any source.
       switch (fireEvent.getID()) {                         
          case 0 :
         	 if( fireEvent.getSource() == dataField)
         		 handleControlEvent(fireEvent);
             break;
          case 1 :
        	  if( fireEvent.getSource() == dataField){
        		  resetCountPanel( fireEvent );
        	  }
             break;
           
          case 2 :
             // pass the patterns from the data field to the output field
        	  updatePatterns(fireEvent);
             break;
        
          case 3 :
        	  
             // pass the field offsets from the data field to the output field
        	  updateOffsets( fireEvent);
             break;
             
          case 4 :
        	 
           	 textField.setHotkeys( (Vector) fireEvent.getValue());
        	  break;

          default :
             break;
        }      
       
       // Every event, including unknown IDs, ends in a revalidate and repaint.
       revalidate();
       repaint();
         
    } // end attributesChanged ()
    
    /**
     * Hides the control field. In mode 11 it makes the spinner an event ID; otherwise it sets the
     * spinner to a disabled count of 1. The label text follows the choice.
     */
    private void resetCountPanel(AttributeEvent fireEvent) {
        controlField.setVisible(false);
        
        if( mode == 11){
        	numberField.setEnabled(true);
        	numberField.setMaximum(0);
            numberField.setMaximum(65535);
            numberField.setNumber(0);
            countLabel.setText(new StringBuffer().append(resources.get("eventID")).append(":").toString());
        } else { 
               
            numberField.setEnabled(false);
            countLabel.setText(new StringBuffer().append(resources.get("count")).append(":").toString());
            numberField.setMaximum(1);
            numberField.setNumber(1);
            numberField.setMaximum(999999);
        }
        splitPane.setRightComponent(null);
	        splitPane.setDividerSize(0);
	        splitPane.revalidate(); 
    }

    private void handleControlEvent(AttributeEvent fireEvent) {
	
    	// Only modes 3 and 4 react. The event value is the attribute of the current cell, or -1
    	// for none. Bit 2 of its high byte (format control 1) shows the control field and bit 8
    	// enables the count; the two are never on together.
    	switch( mode )
        {
           case 3:
           case 4:
	        boolean temp = controlField.isVisible();
        	int currentAttribute     = ((Integer) fireEvent.getValue()).intValue();
           	if( currentAttribute != -1) {
        		
        		int attr = (currentAttribute & 0xff00) >> 8;
        		
                if ((attr & 2) > 0 ) {
                   controlField.setVisible(true);
                   numberField.setEnabled(false);
                } else if(( attr & 8) > 0 ) {
                   controlField.setVisible(false);
                   numberField.setEnabled(true);
                } else {
                   controlField.setVisible(false);
                   numberField.setEnabled(false);                	
                }
        	} else {
                controlField.setVisible(false);
                numberField.setEnabled(false);
        	}
           	
           	// The split pane is rebuilt only when visibility changed, so moving between cells of
           	// the same kind keeps the current divider position.
           	if( temp != controlField.isVisible()) {		        	
	        	splitPane.setDividerSize( controlField.isVisible()? 2: 0);
	        	splitPane.setRightComponent( controlField.isVisible()? controlField: null);
	            splitPane.revalidate(); 
	            // The proportional location is set after the components are in place and
	            // revalidated. The 2-pixel divider appears only with the control field.
	            splitPane.setDividerLocation( .7 );
           	}
           	
			break; 

           default:
            break;
     }

    }

	private void updatePatterns(AttributeEvent fireEvent) {

	       if( fireEvent.getSource() == dataField)	  textField.setPatterns((Vector) fireEvent.getValue());  
	}

	private void updateOffsets(AttributeEvent fireEvent) {

		   if( fireEvent.getSource() == dataField) textField.setOffsets( (int []) fireEvent.getValue( ));
	    
	 }

//  *****************************************************************************************
//  Set Command Mode 
//  *****************************************************************************************
    /**
     * sets and changes the mode of the code editor.  Different modes have different 
     * requirements for each field leading to each field having to be set individually,
     * not all at once. 
     *  
     *  @param mode  new mode of the code editor. 
     *               Note:  No error checking is done to verify the integrity of the mode   
     */
    
    int previousModeIndex = 0;
    
    /**
     * The parameter shadows the static field, hence CodeEditorPanel.mode. Mode 10 needs at least
     * one protocol in PaaMainFrame.protocols; otherwise the combo returns to the last accepted
     * position. The action event this fires reaches this method with the current mode and does
     * nothing.
     */
    private void setMode (int mode) {

       if(mode != CodeEditorPanel.mode) {
          if ((mode == 10) && (PaaMainFrame.protocols.size() == 0)) {
             JOptionPane.showMessageDialog(
                this.getParent(),
                resources.getMessage("noProtocolDefined"),
                resources.getTitle("error"),
                JOptionPane.ERROR_MESSAGE);
             modeCombo.setSelectedIndex(previousModeIndex);
             return;
          }
          // Stored only after the check passes, so it holds the position last accepted.
          previousModeIndex = modeCombo.getSelectedIndex();
          CodeEditorPanel.mode = mode;
          
          dataField.setCodeMode(CodeEditorPanel.mode);
          textField.setCodeMode(CodeEditorPanel.mode);
          controlField.setCodeMode(CodeEditorPanel.mode);


          updateTextFieldState();
       }
    } // end setMode ()
    
//  ------------------------------------------------------------------------------
//  interface listener for check box and combo box
    public void actionPerformed (ActionEvent event) {
       Object source = event.getSource();
       
       // Combo positions go through modeIndices to get the mode. The once box only toggles bit
       // 0x8000 and leaves the mode bits alone.
       if (source == modeCombo  ) {            
          setMode(modeIndices[modeCombo.getSelectedIndex()]);
       } else if (source == onceBox) {       
          // ** extract the flags and the mode from the current operation bits
          flags = (((JCheckBox) source).isSelected() ? flags |  0x8000 :
                                                       flags & ~0x8000);
       }
                                       
       // Focus goes back to the code field that last lost focus, or to the data field if that one
       // is now hidden or disabled. Nothing happens before any field has lost focus.
       if (lastFocused == null) return;
       
       if ((lastFocused.isVisible()) &&
           (lastFocused.isEnabled())) {
          lastFocused.requestFocus();
       } else {
          dataField.requestFocus();
       } // end else
    } // end actionPerformed ()    
    
  // cached class looked up by class$
  static Class class$javax$swing$event$ChangeListener;

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
   * checked handler.
   */
  static Class class$(String c) {
         try
         {
              return Class.forName(c);
         }
         catch(ClassNotFoundException x) 
         {
              throw new NoClassDefFoundError(x.getMessage()); 
         }
  }

} // end class CodeEditorPanel
