/*
 * Swing panel that edits one Command. setEntry spreads the command's cells over three list panels
 * and sets the mode box, once box and count spinner; getEntry builds a new Command from them. mode
 * and flags are static, so every editor instance shares them. One 500 ms timer, made by the first
 * instance, toggles the selected cell's cursor. Change listeners sit in the inherited listener
 * list under the ChangeListener class, and fireChange calls them.
 */
package com.dalvivik.pma.cell;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.NumericSpinner;
import com.dalvivik.pma.file.MessageBundle;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor panel for a command's mode, flags, input and output cells.
 *
 */

public class EntryEditor extends JPanel implements ActionListener
{

  private MessageBundle messages = new MessageBundle('e',"com.dalvivik.pma.resources.CstManager");
  protected CommandListPanel inputList   = new CommandListPanel(this,true,false),
                      outputList  = new CommandListPanel(this,true,true),
                      excludeList = new CommandListPanel(false);
  public JComboBox  modeBox    = new JComboBox();
  /**
   * Holds an opcode, not a mode box position; modeIndexMap converts between the two.
   */
  protected static  int       mode;
  /**
   * Bit 0x8000 is the "once" flag; getEntry ORs the flags with mode to form the command's opcode
   * word.
   */
  protected static int flags = 0;
  /**
   * Its maximum of 999999 fits the six digit cells that getEntry writes.
   */
  protected NumericSpinner  countSpinner = new NumericSpinner(1,1,999999);
  private JCheckBox onceBox     = new JCheckBox(messages.getLabel("once"));
  private JLabel    outputLabel = new JLabel(messages.getLabel("output")+":"),
                    inputLabel  = new JLabel(messages.getLabel("input")+":"),
                    modeLabel   = new JLabel(messages.getLabel("mode")+":"),
                    countLabel  = new JLabel(messages.getLabel("count")+":");
  private javax.swing.JPanel formPanel = new javax.swing.JPanel(new java.awt.GridBagLayout()),
                             listPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());

  private static Timer refreshTimer;

  /**
   * Maps box position to opcode; only positions 5 and 6 are swapped, so the map is its own inverse
   * and setEntry can also use it opcode to position (opcode 6 -> position 5). It has ten entries,
   * so an opcode above 9 throws in setEntry.
   */
  private int[] modeIndexMap = {
    0, 1, 2, 3,
    4, 6, 5, 7,
    8, 9,
  };



  //
  // CONSTRUCTOR METHODS:
  //

  public EntryEditor(ChangeListener listener)
  {

    addConfigListener(listener);
    // The timer is static, so it is built once, with the first editor as its listener; the toggle
    // acts on the static selected cell, so one listener is enough.
    if(refreshTimer == null)
    {
      refreshTimer = new Timer(500,this);
      refreshTimer.start();
    }

    try
    {
      buildLayout();
    }
    catch(Exception e) { e.printStackTrace(); }

  }



  //
  // EVENT HANDLING:
  //

  public void addConfigListener(ChangeListener l)
  {

    // Caches the ChangeListener class on first use and stores the listener under it as a
    // class/listener pair.
    listenerList.add((changeListenerClass == null ?
    (changeListenerClass = classForName("javax.swing.event.ChangeListener")) :
    changeListenerClass), l);

  }

  private void buildLayout() throws Exception
  {

    this.setLayout(new java.awt.GridBagLayout());
    formPanel.add(onceBox,
         new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(11, 12, 0, 12), 0, 0));
    formPanel.add(inputLabel,
         new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 1.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
    formPanel.add(modeLabel,
         new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 5, 0, 0), 0, 0));
    formPanel.add(modeBox,
         new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
    formPanel.add(outputLabel,
         new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0
        ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
    formPanel.add(countLabel,
         new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 1.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 5, 0, 0), 0, 0));
    formPanel.add(countSpinner,
        new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 1.0,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 0, 12), 0, 0));
    listPanel.add(inputList,
         new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 50));
    listPanel.add(outputList,
         new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 50));
    listPanel.add(excludeList,
         new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 50));
    this.add(formPanel,
         new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(listPanel,
         new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    modeBox.addActionListener(this);
    onceBox.addActionListener(this);
    // The output list always uses mode 3, whatever the command's mode.
    outputList.setMode(3);
    for(int i = 0; i < modeIndexMap.length; i++)
      modeBox.addItem(Command.operationNames[modeIndexMap[i]]);
  }



  //
  // GENERAL ACCESS METHODS:
  //

  public void forwardValue(String value, Object sender)
  {
    // Only a CommandRow sender gets the text; any other sender is ignored.
    if(sender instanceof CommandListPanel.CommandRow)
      ((CommandListPanel.CommandRow)sender).insertText(value);
  }

  public Command getEntry()
  {
    Vector _input = inputList.copyEntries();
    // The exclude list holds the command's outputs.
    Vector _output = excludeList.copyEntries();

    // Mode 1 carries no outputs, which matches the exclude list being disabled in that mode.
    if(mode == 1)
      _output.removeAllElements();
    else if(mode == 3 || mode == 4)
    {
      if(outputList.isVisible())
      {
        Vector out = outputList.copyEntries();
        int count = out.size();
        if(count > 0) // mark the first output cell and append the output cells to the input
        {
          ByteCell cell = ((ByteCell)out.elementAt(0));
          // Bit 0x20 marks where the output cells start once they are appended to the inputs;
          // applySettings searches for it to split them apart again.
          cell.setAttributes(cell.getAttributes() | 0x20);
          for(int i = 0; i < count; i++)
            _input.addElement(out.elementAt(i));
        }
      }
      else if(countSpinner.isEnabled())
      {
        // store the count as six decimal digit cells
        int count = countSpinner.getValue();
        // Writes the least significant digit first, each at the front, so the result reads most
        // significant first. Example: 42 gives cells 2, 4, 0, 0, 0, 0 in turn, ending as "000042"
        // ahead of the exclude cells.
        for (int i=0;i<6;i++) {

          short digit = (short) ((count % 10) + '0');
          count /= 10;
          _output.insertElementAt(new ByteCell(digit,(short) -1), 0);

        }
      }
    }

    return new Command(_input, (short)(mode | flags), _output);
  }

  public void setEntry(Command com)
  {

    // The lists are filled from a clone, while mode and flags are read from the original command.
    Command c = (Command)com.clone();
    mode = com.getOpcode();
    flags = com.getFlags();
    onceBox.setSelected((flags & 0x8000) > 0);
    // Uses the map in reverse, which works because it is its own inverse.
    modeBox.setSelectedIndex(modeIndexMap[mode]);
    // Resets the spinner so a count from an earlier entry does not carry over; applySettings may
    // set it again.
    countSpinner.setScrollValue(countSpinner.getMinimum());

    if(mode == 3 || mode == 4)
    {
      applySettings(c);
    }
    else
    {
      inputList.setEntries(c.getInputs());
      excludeList.setEntries(c.getOutputs());
      outputList.setEntries(new Vector());
    }
    updateControls();
    inputList.requestFocus();
  }

  private void applySettings(Command c)
  {

    Vector input = c.getInputs();
    Vector output = c.getOutputs();
    Vector out = new Vector();
    int count = input.size();

    // Cells are scanned in order: the first cell with bit 2 starts waiting, and a later cell with
    // 0x20 starts the output part. A cell with bit 8 means the count is read from the outputs.
    // Since the branches are else-ifs, the cell that sets wait is not tested for the other bits.
    boolean wait = false;
    for(int i = 0; i < count; i++)
    {
      ByteCell b = (ByteCell)input.elementAt(i);
      short attr = b.getAttributes();

      //determine which flags are set.
      if(!wait && (attr & 2) != 0)
        wait = true;
      else if(wait && (attr & 0x20) != 0)
      {
        // Always removes index i, because each removal shifts the next cell into it; e.g. with 5
        // inputs and the marker at 3, cells 3 and 4 move to out.
        for(int j = i; j < count; j++)
        {
          out.addElement(input.elementAt(i));
          input.removeElementAt(i);
        }
        // Setting i to count ends the outer scan after the split.
        i = count;
      }
      else if((attr & 8) != 0)
      {
        // read the count back from up to six decimal digit cells
        int length = output.size();
        // At most six leading output cells are read as decimal digits, most significant first
        // ("000042" gives 42); any output cells after them stay for the exclude list.
        if(length > 6)
          length = 6;
        int l = 0;
        for(int j = 0; j < length; j++)
        {
          ByteCell rc = (ByteCell)output.elementAt(0);
          output.removeElementAt(0);
          l = l * 10 + (rc.getValue() - '0');
        }
        countSpinner.setScrollValue(l);
        i = count;
      }
    }
    inputList.setEntries(input);
    excludeList.setEntries(output);
    outputList.setEntries(out);
  }

  private void updateControls()
  {

    // The exclude list is disabled in mode 1, since getEntry drops outputs in that mode.
    excludeList.setEnabled(mode != 1);
    inputList.setMode(mode);
  }

  protected void fireChange(ModeSelection m)
  {

    Object[] src = listenerList.getListenerList();
    // The list holds class/listener pairs; stepping back by two from the end calls listeners in
    // reverse order of adding.
    for(int i = src.length - 2; i >= 0; i -= 2)
    {
      if(src[i] == (changeListenerClass == null ?
      (changeListenerClass = classForName("javax.swing.event.ChangeListener")) :
      changeListenerClass))
        ((ChangeListener)src[i + 1]).stateChanged(new ChangeEvent(m));
    }
  }

  public void focusField(char type)
  {
    
    // 'O' focuses the exclude list, which holds the outputs, not outputList.
    if(type == 'I')
      inputList.requestFocus();
    else if(type == 'O')
      excludeList.requestFocus();
  }



  //
  // EVENT METHODS:
  //

  // ActionListener interface:

  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    if(src == modeBox)
    {
      // Turns the box position into an opcode; state changes only when the opcode really changes,
      // and then the input selection is cleared.
      int m = modeIndexMap[modeBox.getSelectedIndex()];
      if(m != mode)
      {
        mode = m;
        inputList.clearSelection();
        updateControls();
      }
    }
    else if(src == onceBox)
    {
      // Sets or clears only bit 0x8000, leaving the other flag bits as they were.
      flags = ((JCheckBox)src).isSelected() ? flags | 0x8000 : flags & (~0x8000);
    }
    else if(src == refreshTimer)
    {
      // toggles the cursor of the selected cell
      ByteCell.getSelectedCell().toggleCursor();
    }
  }



  //
  // UTILITY METHODS:
  //

  // cached class of ChangeListener
  static Class changeListenerClass;

  static Class classForName(String clsName)
  {
    // A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception.
    try { return Class.forName(clsName);}
    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());}
  }
}
