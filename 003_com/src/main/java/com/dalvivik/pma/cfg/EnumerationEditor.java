/*
 * Builds a combo-box editor for a menu entry whose children form a list of choices, one box for
 * each of nine lines. openEditor collects the usable children into two parallel arrays, builds the
 * boxes, and shows the window; enumNames gives each box its item text, and enumIndexes maps a box
 * position back to a child index. loadAll and saveAll convert between a child index stored in
 * menu.lineValues and a box position, using findEnumPosition in one direction and enumIndexes in
 * the other. Lines that configModel reports as disabled are neither edited nor saved.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class EnumerationEditor extends OptionEditor {
   /**
    * Exactly nine boxes, so every loop over them runs i from 0 to 8.
    */
   JComboBox[] enumBoxes = {
      new JComboBox(), new JComboBox(), new JComboBox(),
      new JComboBox(), new JComboBox(), new JComboBox(),
      new JComboBox(), new JComboBox(), new JComboBox()
   };

   /**
    * Parallel to enumIndexes: entry j is the text shown at box position j.
    */
   String[] enumNames = null;
   /**
    * Entry j is the menu child index stored in lineValues when box position j is chosen.
    */
   int[] enumIndexes = null;
   int enumCount = 0;

   public EnumerationEditor(ConfigEditor owner, ConfigEntry menu, int baseKey, boolean factoryEdit) {
      super(owner, menu, baseKey, factoryEdit);
   }

   public void openEditor() {
      if (isEditable()) {
         try {
            int listSize = menu.children.size();

            // The first pass only counts the children that qualify so the arrays can be sized;
            // this test must match the one in the second pass exactly, or the arrays end up too
            // short or partly empty.
            for(int i = 0; i < listSize; i ++) {
               ConfigEntry item = menu.getChild(i);
               if(item.available) {
                  if ((!item.conditional || (item.flags[0] & 0x10) == 0)
                   && (item.labels[0] != null)) {
                        enumCount ++;
                  }
               }
            }

            if (enumCount > 0) {
               enumNames = new String[enumCount];
               enumIndexes = new int[enumCount];
               // Reset so the count can serve as the write cursor; after the second pass it again
               // equals the number of choices.
               enumCount = 0;

               for(int i = 0; i < listSize; i ++) {
                   ConfigEntry item = menu.getChild(i);
                   if(item.available) {
                        if ((!item.conditional || (item.flags[0] & 0x10) == 0)
                         && (item.labels[0] != null)) {
                              // Example: children 0 to 4, with child 1 unavailable and child 3
                              // having no labels[0], give enumIndexes {0, 2, 4}.
                              enumIndexes[enumCount] = i;
                              enumNames[enumCount] = item.getDisplayName();
                              enumCount ++;
                        }
                   }
               }

               // With no qualifying child, nothing is built and the window is never shown.
               buildControls();
               setVisible(true);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         System.out.println("Enumeration Editor cannot edit " + menu);
      }
   }

   public boolean isEditable() {
      return menu.editorType == 2;
   }

   protected void saveSelection(JComboBox box, int lineNumber) {
      if(configModel.isLineEnabled(lineNumber) ) {
         // Stores the child index, not the box position: with the example above, position 1 saves
         // 2.
         menu.lineValues[lineNumber] = enumIndexes[box.getSelectedIndex()];
      }
   }

   public void saveAll() {
      for (int i = 0; i <= 8; i ++) {
         saveSelection(enumBoxes[i], i);
      }
   }

   /**
    * Linear reverse lookup of enumIndexes: child index 4 in the example gives position 2.
    */
   public int findEnumPosition(int index) {
      for(int i = 0; i < enumIndexes.length; i++) {
         if(enumIndexes[i] == index) return i;
      }
      return 0; // not found, return a legal index
   }

   private void loadBox(JComboBox box, int lineNr) {
      if (!configModel.isLineEnabled(lineNr) || (lineNr == 0) && (!factoryEdit)) {
         box.setEnabled(false);
         box.setSelectedIndex(findEnumPosition(menu.lineValues[0]));
      } else {
         box.setEnabled(true);
         box.setSelectedIndex(findEnumPosition(menu.lineValues[lineNr]));
      }
   }

   public void loadAll() {
      for (int i = 0; i <= 8; i ++) {
         loadBox(enumBoxes[i], i);
      }
   }

   public void onItemChanged(int lineNr) {
      loadBox(enumBoxes[lineNr], lineNr);
   }

   public void copySetting(int sourceLine, int destLine) {
      // Copies only the on-screen position; menu.lineValues changes only when saveAll runs.
      enumBoxes[destLine].setSelectedIndex(enumBoxes[sourceLine].getSelectedIndex());
   }

   public void buildControls() throws Exception {
      buildLayout(null);

      for (int i = 0; i <= 8; i ++) {
         panels[i].add(enumBoxes[i], BorderLayout.CENTER);
         // Every box receives the same names in the same order, so a single position-to-index
         // mapping serves all nine.
         for(int j = 0; j < enumCount; j ++) enumBoxes[i].addItem(enumNames[j]);
      }
      refreshAll();
   }

   void close() {
      for (int i = 0; i <= 8; i ++) {
         enumBoxes[i].removeAll();
      }
      // The arrays are dropped before super.close runs.
      enumNames = null;
      enumIndexes = null;
      super.close();
   }
}
