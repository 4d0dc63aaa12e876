/*
 * Parses one key definition: a type letter, a hex key id of four digits for type K or two
 * otherwise, an optional '@' shifted id of the same length, and then label text split by '<', '>',
 * '%' and '#' markers. The key code's bit mask yields textWidth, which the key classes use to
 * index the panel's lamps and bars.
 */
package com.dalvivik.pma.display;

import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.file.HexDigits;

/** Parses a key definition string into its codes and labels */
class KeySpec {
   public char type;
   public int keyCode = 0;
   public int shiftCode = 0;
   public String keyId;
   public String shiftId;
   public int textHeight;
   public int textWidth;
   public String labels[] = new String[4];
   public String labelDirections[] = new String[4];
   public boolean shifted = false;

   protected int keyLength;
   protected int position;
//--------------------------------------------------
   public KeySpec(String text) {
      type = text.charAt(0);
      keyLength = (type == 'K') ? 4 : 2;
      keyId = text.substring(1, 1 + keyLength);
      keyCode = new HexDigits(keyId).intValue();
      position = 1 + keyLength;
      int length = text.length();
      if (position < length) {
         // For example, "K0012@0034" gives keyId 0012 and shiftId 0034 and leaves position at 10.
         if (text.charAt(position) == '@') {
            position++;
            shiftId = text.substring(position, position + keyLength);
            shiftCode = new HexDigits(shiftId).intValue();
            position += keyLength;
         }
      }
      int priority = 1;
      int start = position;
      while (position < length) {
         switch (text.charAt(position)) {
            // A '%' ends parsing: the text before it becomes the current label, marked up when the
            // next character is U and down otherwise. Start is pushed past the end, so the final
            // check adds nothing.
            case '%':
              if (text.charAt(position+1) == 'U') {
                labels[priority] = text.substring(start, position);
                labelDirections[priority] = "up";
              }
              else {
                labels[priority] = text.substring(start, position);
                labelDirections[priority] = "down";
              }
              position = length;
              start = position + 1;
              break;
            case '<':
               if (start < position)
                  labels[priority] = text.substring(start, position);
               priority = 2;
               start = ++position;
               break;
            case '>':
               if (start < position) {
                  // A '>' that closes text while still at the default slot 1 stores it in slot 0
                  // instead, and every '>' then advances the slot.
                  if (priority == 1)
                     priority = 0;
                  labels[priority] = text.substring(start, position);
               }
               start = ++position;
               priority++;
               break;
            case '#':
               shifted = true;
               start = ++position;
               break;
         }
         position++;
      }
      if (start < position)
         labels[priority] = text.substring(start, position);
      BitMask mask = new BitMask(4 * keyLength, keyCode);
      textWidth = mask.getHighest();
      textHeight = mask.getCount();
   }
}
