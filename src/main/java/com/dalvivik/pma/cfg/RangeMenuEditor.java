/*
 * Edits one numeric menu value for each configuration slot, using one spinner per slot bounded by
 * that slot's lMin and lMax. The header label shows slot 0's range, with replacement-string labels
 * substituted where the menu defines them for those values. Each spinner's text accepts either a
 * number, which is clamped to the range, or the start of a label, and it displays labels where
 * they exist. onValueChanged enables a spinner only for a loaded slot, and slot 0 only in factory
 * edit; collectValues copies every spinner back into lValue.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;

/**
 * This object is used to display and edit in range (up to 9 sub-editors),
 * non-specific menu components.
 *
 */
public class RangeMenuEditor extends MenuEditorFrame {
  /**
   * refreshExtras indexes slots 0 to 8 directly, so this array must hold at least nine spinners.
   */
  private JSpinner[] spinners = new JSpinner[CONFIG_SLOT_NAMES.length -1];
  /**
   * Maps a value to its display label. The spinner formatter uses it in both directions.
   */
  private Hashtable valueLabels = null;

  /**
   * This is the constructor for a range-type editor.
   *
   * @param config the parent frame object 
   * @param theMenu the menu to be edited
   */
  public RangeMenuEditor(PmaCfgFrame config,
                    PmaCfgMenu theMenu,
                    int self,
                    boolean previouslySaved) {
    super(config, theMenu, self, previouslySaved);
    // A menu without replacement strings yields null, so an empty table is used instead.
    valueLabels = 
    	ReplacementStringFormatter.parseReplacements(theMenu, config.dataModel.currentLanguage);
    if (valueLabels == null)
      valueLabels = new Hashtable();
    String enumTitle = PmaCfgFrame.resources.getString("minValue") + ' ';
    // The int is autoboxed to an Integer key. For example, if lMin[0] is 0 and 0 is labelled
    // "Off", the title reads "min Off" instead of "min 0".
    if (valueLabels.containsKey(theMenu.lMin[0]))
      enumTitle +=
        (String) valueLabels.get(Integer.valueOf(theMenu.lMin[0]));
    else
      enumTitle += theMenu.lMin[0];
    enumTitle += " - " + PmaCfgFrame.resources.getString("maxValue") + ' ';
    if (valueLabels.containsKey(theMenu.lMax[0]))
      enumTitle +=
        (String) valueLabels.get(Integer.valueOf(theMenu.lMax[0]));
    else
      enumTitle += theMenu.lMax[0];
    buildLayout(new JLabel(enumTitle));

    for (int i = 0; i < spinners.length; i++) {
      // SpinnerNumberModel throws IllegalArgumentException unless lMin[i] <= lValue[i] <= lMax[i],
      // so the menu's values must already be in range.
      SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
                                               theMenu.lValue[i],
                                               theMenu.lMin[i],
                                               theMenu.lMax[i],
                                               1);
      spinners[i] = new JSpinner(spinnerModel);
      // Replaces the default editor so that typed text passes through SpinnerRangeFormatter.
      spinners[i].setEditor(new SpinnerTextEditor(spinners[i], spinnerModel));
      menuPanels[i].add(spinners[i], BorderLayout.CENTER);
    }
    refreshAll();
  }


  @Override
  public void refreshFields() {
    setVisible(true);
  }


  @Override
  public void refreshExtras()  {
     for (int i = 0; i <= 8; i++) {
       onValueChanged(i);
     }
  }

  @Override
  public void onValueChanged(int i) {
    // A slot that is not loaded, or slot 0 outside factory edit, is disabled and shows slot 0's
    // value.
    boolean valuesEnabled =
         configSet.isConfigLoaded(i) && !((i == 0) && !factoryEdit);
    if (valuesEnabled) {
      spinners[i].setValue(menu.lValue[i]);
      spinners[i].setEnabled(true);
    } else {
      spinners[i].setValue(menu.lValue[0]);
      spinners[i].setEnabled(false); 
    }
  }

  @Override
  public void collectValues() {
    for (int i = 0; i < spinners.length; i++) {
      // Writes back every slot, including disabled ones, which hold lValue[0] after
      // onValueChanged.
      menu.lValue[i] = ((SpinnerNumberModel)spinners[i].getModel()).getNumber().intValue();
    }
  }

  @Override
  public void copyValue(int from, int to) {
    // Changes only the displayed value; the menu is updated later by collectValues.
    spinners[to].setValue(spinners[from].getValue());
  }


  class SpinnerTextEditor extends JSpinner.DefaultEditor {
    public SpinnerTextEditor(JSpinner spinner, SpinnerNumberModel model) {
      super(spinner);
      JFormattedTextField ftf = getTextField();
      ftf.setEditable(true);
      ftf.setFormatterFactory(
        new DefaultFormatterFactory(new SpinnerRangeFormatter(model)));
    }
  }
   
  class SpinnerRangeFormatter extends JFormattedTextField.AbstractFormatter {
    private SpinnerNumberModel spModel;
    int maxValue;
    int minValue;
    
    private SpinnerRangeFormatter(SpinnerNumberModel model) {
      spModel = model;
      // The bounds are read once here, so later changes to the model's bounds are not seen by this
      // formatter.
      minValue = ((Number)model.getMinimum()).intValue();
      maxValue = ((Number)model.getMaximum()).intValue();
    }
    
    @Override
    public Object stringToValue(String text) throws ParseException {
      Number startingValue = spModel.getNumber();
      try  {
        // Out-of-range numbers are clamped rather than rejected. With a range of 1 to 10, "25"
        // gives 10 and "-3" gives 1.
        int testValue = Integer.parseInt(text);
        if (testValue > maxValue)
          startingValue = maxValue;
        else if (testValue < minValue)
          startingValue = minValue;
        else
          startingValue = testValue;
      } catch (NumberFormatException ignored) {
        /* not a number: look for a value whose label starts with the text */
        for (Enumeration e = valueLabels.keys(); e.hasMoreElements();) {
          // Text that is not a number matches labels by prefix. The last match in the Hashtable's
          // unspecified order wins, and with no match the current value is kept, so no
          // ParseException is thrown.
          Number testValue = (Number) e.nextElement();
          String testString = (String) valueLabels.get(testValue);
          if (testString.startsWith(text))
            startingValue = testValue;
        }
      }
      return(startingValue);
    }

    @Override
    public String valueToString(Object value) throws ParseException {
      // Shows a label when the value has one, and the plain number otherwise.
      if (valueLabels.containsKey((Number)value))
        return((String) valueLabels.get((Number)value));
      else
        return(value.toString());
    }
  };

  @Override
  public boolean hasChanges() {
  	// Reports changes only for menus whose Mt is 3 or 6.
  	return (menu.Mt == 3 || menu.Mt == 6);
  }
  
}
