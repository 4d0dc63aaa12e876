package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

/**
 * Shows one combo box per configuration slot, 0 to 8, with ruleset names as items.
 */
public class EnumerationEditor extends ListEditor
{
    String [] enumNames;

    public EnumerationEditor( ConfigEditor editor, PmaCfgMenu menu, int panelLevel, boolean fEditing)
    {
        super( editor, menu, panelLevel, fEditing);
        enumNames = menu.dataModel.getRuleSetNames();
    }
    //------------------------------------------------------------------------
    /** {@inheritDoc} */
    public void buildEditor()
    {
      if ( canEdit())
      {
        try
        {
          buildPanels(null);
          // are we using loadable PA Aware rulesets? If so,
          // we only want to display the different combinations.
          if ( enumNames.length <= 8)
          {
            String pa_na = PmaCfgMenu.getMenu( "paa_item0", menu.dataModel, false).getName();
            for ( int i = 0; i <= 8; ++i)
            {
              panels[i].add( comboBoxes[i], BorderLayout.CENTER);
              comboBoxes[i].addItem( pa_na);
              for ( int j = 0; j < enumNames.length; ++j)
                comboBoxes[i].addItem( enumNames[ j]);
            }
          }
          // otherwise, each box shows the group of up to 8 names
          // selected by the "paa_menu2" value for that configuration.
          else
          {
            PmaCfgMenu m = PmaCfgMenu.getMenu( "paa_menu2", menu.dataModel, false);
            for ( int i = 0; i <= 8; ++i)
            {
              // A paa_menu2 value v picks names (v-1)*8 onward; v of 0 or less picks from 0, for
              // example v=2 gives names 8 to 15.
              int startIndex = Math.max(0, (m.getValue(i) - 1) * 8);
              // This can be 0 or negative near the end, leaving the box empty.
              int cnt = Math.min(8, enumNames.length - startIndex);
              panels[i].add( comboBoxes[i], BorderLayout.CENTER);

              for ( int j = 0; j < cnt; ++j)
                  comboBoxes[i].addItem( enumNames[ startIndex + j]);
            }
          }
          configureBoxes();
          setVisible( true);
        }
        catch( Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else
      {
        System.out.println( "Enumeration Editor cannot edit " + menu);
      }
    } /* end buildEditor() */

  //------------------------------------------------------------------------
  /**
   * This method is called to save the selection made by the user.
   *
   * @param combobox JComboBox
   * @param i int
   */
  protected void storeValue( JComboBox combobox, int i)
  {
      // Slots not valid in the editor keep their old values.
      if ( editor.isConfigValid( i))
          menu.lValue[ i] = combobox.getSelectedIndex();
  }

  //------------------------------------------------------------------------
  /**
   * This method stores the selections of all combo boxes.
   */
  public void applyValues()
  {
      for ( int i = 0; i <= 8; ++i)
          storeValue( comboBoxes[ i], i);
  }

  //------------------------------------------------------------------------
  /**
   * This method is used to enable or disable a JComboBox based on validity
   * or the ruleset configuration.
   *
   * @param combobox the combobox the configure
   * @param panelLevel
   *
   */
  protected void configureBox( JComboBox combobox, int panelLevel)
  {
      // Slot 0 is disabled when firstEditable is false; a disabled box shows slot 0's value.
      if ( editor.isConfigValid( panelLevel) && !(panelLevel == 0 && !firstEditable))
      {
          combobox.setEnabled( true);
          if ( menu.lValue[ panelLevel] < combobox.getItemCount())
              combobox.setSelectedIndex( menu.lValue[ panelLevel]);
      }
      else
      {
          combobox.setEnabled( false);
          if ( menu.lValue[ 0] < combobox.getItemCount())
              combobox.setSelectedIndex( menu.lValue[ 0]);        
      }
  }  

}
