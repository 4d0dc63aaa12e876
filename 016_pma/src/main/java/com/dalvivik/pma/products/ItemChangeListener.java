/*
 * Forwards each item state change event, unchanged, to the owning OemSelector's onItemStateChanged
 * handler.
 */
package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

   OemSelector owner;

   ItemChangeListener( OemSelector owner ) {
      this.owner = owner;
   }

   public void itemStateChanged( ItemEvent evt ) {
      owner.onItemStateChanged( evt );
   }
}
