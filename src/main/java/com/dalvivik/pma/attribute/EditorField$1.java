/*
 * Popup menu item that, when chosen, inserts one pattern character into the enclosing editor's
 * document at the position fixed when the item was built.
 */
package com.dalvivik.pma.attribute;

import java.awt.event.ActionEvent;
import java.util.Vector;

class EditorField$1 extends EditorField.PopupItem 
{

   private final Vector       patterns;
   private final boolean      isOutputField;
   private final int          position;
   private final EditorField  outer;

   EditorField$1( final EditorField outer, final Vector patterns, final boolean isOutputField, final int position, String text ) 
   {
      outer.super(text);

      this.outer = outer;
      this.patterns  = patterns;
      this.isOutputField = isOutputField;
      this.position  = position;
      
   } // end inner class constructor


   public void actionPerformed (ActionEvent event) 
   {
      try 
      {
         // The action command must hold the decimal index of the entry in patterns; a non-numeric
         // command or out-of-range index throws, the empty catch swallows it, and nothing is
         // inserted.
         int nIndex = (new Integer(event.getActionCommand())).intValue();
         PatternEntry pattern   = (PatternEntry) patterns.elementAt(nIndex);
         
         if( isOutputField)
         { 
            // Adds a high byte of 1 plus the index's low four bits to the code: index 3 with code
            // 0x41 gives 0x441.
            outer.codeDocument.insertString( position, (new StringBuffer()).append("").append((char)(pattern.getCode()+((1+(nIndex&0xf))<<8))).toString() );
         }
         else
         {
            // Keeps only the code's low byte under a high byte of 1: code 0x241 gives 0x141.
            outer.codeDocument.insertString( position, (new StringBuffer()).append("").append((char)(0x100+(pattern.getCode()&0xff))).toString() );
         }
 
      } 
      catch(Exception e){}
      
   } // end actionPerformed ()
   
} // end class EditorField$1
