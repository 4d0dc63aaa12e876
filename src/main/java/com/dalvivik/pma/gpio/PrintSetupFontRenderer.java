/*
 * Swing list renderer that shows each Font entry by its font name. Every other value keeps the
 * default renderer's text, colours and selection look, because the superclass call runs first.
 */
package com.dalvivik.pma.gpio;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class PrintSetupFontRenderer extends DefaultListCellRenderer
{
   private final GpioPrintSetup owner;

   PrintSetupFontRenderer(GpioPrintSetup owner)
   {
      this.owner = owner;
   }

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof Font) {
         setText(((Font) value).getName());
      }

      return this;
   }
}
