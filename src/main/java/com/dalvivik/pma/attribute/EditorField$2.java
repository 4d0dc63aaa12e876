/*
 * Popup menu item that inserts one protocol marker character into the enclosing editor's document
 * at a fixed position and moves the caret past it.
 */
package com.dalvivik.pma.attribute;

import java.awt.event.ActionEvent;
import java.util.Vector;

class EditorField$2 extends EditorField.PopupItem 
{

   private final Vector       protocols;
   private final int          position;
   private final EditorField  outer;

   EditorField$2( final EditorField outer, final Vector protocols, final int position, String text ) 
   {
      outer.super(text);

      this.outer   = outer;
      this.protocols = protocols;
      this.position  = position;
      
   } // end inner class constructor


   public void actionPerformed (ActionEvent event) 
   {
      try 
      {
         int nIndex = (new Integer(event.getActionCommand())).intValue();
         ProtocolEntry p = (ProtocolEntry) protocols.elementAt(nIndex);
         
         // Sets the top bit above the id's low byte: id 0x105 gives 0x8005.
         int m = 0x8000 | (p.getId() & 0xff);

         
         outer.codeDocument.insertString( position, (new StringBuffer()).append("").append((char)m).toString() );
 
         // The caret moves after the single inserted character; a failure in parsing, lookup or
         // insertion skips this and the repaint.
         outer.setCaretPosition(position + 1);

         repaint();
            
      } 
      catch(Exception e){}
      
   } // end actionPerformed ()
   
} // end class EditorField$2
