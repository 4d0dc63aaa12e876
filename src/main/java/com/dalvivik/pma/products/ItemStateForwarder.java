/*
 * Forwards every item event it receives to PrinterConfigDialog.onKeyComboChanged, so that dialog
 * can react to combo selection changes without implementing ItemListener itself.
 */
package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder implements ItemListener {
  //~ Instance fields ========================================================

  PrinterConfigDialog target;

  //~ Constructors ===========================================================

  ItemStateForwarder(PrinterConfigDialog fri) {
    target = fri;
  }

  //~ Methods ================================================================

  public void itemStateChanged(ItemEvent ie) {
    target.onKeyComboChanged(ie);
  }
}
