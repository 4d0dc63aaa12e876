package com.dalvivik.pma.cst;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import com.dalvivik.pma.util.HexUtil;

/**
 * A set of byte values from 0 to 255, stored as a 256-entry map of 0 or 1. It carries a character
 * code, a description and printable range text.
 */
public class ByteRangeSet
{
   public static final String  HEX_DIGITS = "0123456789ABCDEF";
   private int    code = (int)'A';
   /**
    * The index is the byte value; 1 marks a member.
    */
   private int[]  bitmap = new int[256];
   /**
    * Built once by buildRangeText when the set is constructed. It is never rebuilt later.
    */
   private String rangeText = "";
   private String description = "";

   //M==========================================================================
   // Constructor.  Create a ByteRangeSet with a string representation of
   // the bytes of the range.
   // @param code the character code for this ByteRangeSet.
   // @param ranges the comma-delimited list of byte values and ranges
   // @param description the description of this range.
   //M==========================================================================
   public ByteRangeSet (int code, String ranges, String description)
   {
      this.code = code;
      this.description = description;
      // A null or empty range string gives an empty set with empty range text.
      parseRanges (ranges);
   }

   //M==========================================================================
   // Constructor.  Create a ByteRangeSet from an array of member bytes.
   // @param code the character code for this ByteRangeSet.
   // @param members a byte array whose values are the members of the range.
   // @param description the description of this range.
   //M==========================================================================
   public ByteRangeSet (int code, byte[] members, String description)
   {
      this.code = code;
      this.description = description;
      markBytes (members);
   }

   //M==========================================================================
   // Get the ByteRangeSet character code.
   // @return the character code.
   //M==========================================================================
   public int getCode()
   {
      return (code);
   }

   //M==========================================================================
   // Get the ByteRangeSet range text.
   // @return a String containing the text of the range of member bytes.
   //M==========================================================================
   public String getRangeText()
   {
      return (rangeText);
   }

   //M==========================================================================
   // Get the description.
   // @return a String containing the description of the character range.
   //M==========================================================================
   public String getDescription()
   {
      return (description);
   }

   //M==========================================================================
   // Get a byte array containing the set members.
   // @return a byte array whose values are the member bytes.  If the list is
   // empty, this method returns an empty array.
   //M==========================================================================
   public byte[] toByteArray()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream (256);
      // Members are written in ascending byte order. For example, the range text "C,A" gives the
      // bytes 0x41 and 0x43.
      if (bitmap != null)
         for (int i=0; i < bitmap.length; i++)
            if (bitmap[i] == 1) baos.write ((byte)i);
      return (baos.toByteArray());
   }

   //M==========================================================================
   // Parse string representing byte ranges, and store as binary map.
   // @param ranges the comma-delimeted string of byte values and ranges.
   //M==========================================================================
   private void parseRanges (String ranges)
   {
      // Returns before buildRangeText, so rangeText keeps its initial empty value.
      if (ranges == null || ranges.length() == 0) return;

      // Commas and spaces both separate tokens, so "A B,C" gives three tokens.
      StringTokenizer st = new StringTokenizer (ranges, ", ", false);
      int fromByte=0;
      int toByte=0;

      while (st.hasMoreTokens())
      {
         String token = st.nextToken();
         try
         {
         // The token length selects the form: 1 is a single char, 4 is "0xHH" or "a..b", 7 is a
         // hex..char or char..hex range, and 10 is "0xHH..0xHH". Any other length is ignored.
         switch (token.length())
         {
         // 1 character simple byte value, e.g., "A"
         case 1:  bitmap[( ((int)token.charAt(0)) & 0x000000ff)] = 1; break;
         case 4:
              // hex definition (single hex byte)
              // e.g., "0X22"
              if (token.toUpperCase().startsWith ("0X"))
              {
                // An invalid hex pair gives -1. The index then throws, and the catch below skips
                // the token.
                bitmap[hexPairToByte(token.charAt(2),token.charAt(3))] = 1;
              }
              // Simple char range, e.g., "A..F"
              else
              {
                 // "." itself can be a range end, so ".../" is read as the range from "." to "/".
                 if (token.substring(1,3).equals (".."))
                 {
                    // valid e.g., "F..m"
                    fromByte = token.charAt(0) & 0x000000FF;
                    toByte = token.charAt(3) & 0x000000FF;
                    markRange (fromByte,toByte);
                 }
              }
            break;
         case 7:
              // hex byte followed by '..' followed by single-char value
              // e.g., "0x45..Z"
              if (token.toUpperCase().startsWith ("0X") &&
                token.substring(4,6).equals(".."))
              {
                fromByte = hexPairToByte(token.charAt(2),token.charAt(3));
                // continue skips the rest of this token and goes to the next one. It does not
                // leave the loop.
                if (fromByte == -1) continue;
                toByte = token.charAt(6) & 0x000000FF;
                // The ends may come in either order, because markRange sorts them. "0x45..A" marks
                // 0x41 to 0x45.
                markRange (fromByte,toByte);
              }
              // char to hex representation
              // e.g., "M..0xcC"
              else
              {
                 if (token.substring(1,3).equals (".."))
                 {
                    if (token.substring(3,5).toUpperCase().startsWith ("0X"))
                    {
                       fromByte = token.charAt(0) & 0x000000FF;
                       toByte = hexPairToByte(token.charAt(5),token.charAt(6));
                       if (toByte == -1) continue;
                       markRange (fromByte,toByte);
                    }
                 }
              }
            break;
         case 10:
              // hex to hex representation
              // e.g., "0x41..0x5a"
              if (token.toUpperCase().startsWith ("0X") &&
                  token.substring(4,6).equals("..") &&
                  token.substring(6,8).toUpperCase().startsWith ("0X"))
              {
                fromByte = hexPairToByte(token.charAt(2),token.charAt(3));
                toByte = hexPairToByte(token.charAt(8),token.charAt(9));
                // Here break only leaves the switch, which has the same effect as skipping the
                // token.
                if (fromByte == -1 || toByte == -1) break;
                markRange (fromByte,toByte);
              }
            break;
         default:
            break;
         }
         }
         catch (Exception e)
         {
         }
      }
      buildRangeText();
   }

   //M==========================================================================
   // Convert two hex characters to a byte value.
   // @param hi the MSB hex character
   // @param lo the LSN hex character
   // @return returns a byte value corresponding to the hex character pair,
   // or -1 if an invalid hex pair was input.
   //M==========================================================================
   private int hexPairToByte (int hi, int lo)
   {
      int msb; int lsb;
      msb = (HEX_DIGITS.indexOf (Character.toUpperCase ((char)hi)));
      lsb = (HEX_DIGITS.indexOf (Character.toUpperCase ((char)lo)));
      if (msb == -1 || lsb == -1) return (-1); // invalid hex digit
      return ( (msb * 16) + lsb);
   }

   //M==========================================================================
   // Mark a range of bytes in the map.
   // @param fromByte the byte value (0..255) marking the beginning of the range.
   // @param toByte the byte value (0..255) marking the end of the range.
   //M==========================================================================
   private void markRange (int fromByte, int toByte)
   {
      // Both ends are included. Inputs must lie between 0 and 255, or the map index throws.
      int min = Math.min (fromByte,toByte);
      int max = Math.max (fromByte,toByte);
      int i;
      for (i=min; i <= max; i++) bitmap[i] = 1;
   }

   //M==========================================================================
   // Mark a list of bytes in the bitmap member array.
   // @param members the array of byte values to be marked in the map.
   //M==========================================================================
   private void markBytes (byte[] members)
   {
      if (members == null) return;
      for (int i=0; i < members.length; i++)
         bitmap[(((int)members[i]) & 0x000000ff)] = 1;
     buildRangeText();
   }

   //M==========================================================================
   // Build a String from the binary map that is a string representation of this
   // byte value range.
   //M==========================================================================
   private void buildRangeText()
   {
      int min=0;
      int max=0;
      int next=-1;
      int i;
      for (i=0; i < bitmap.length; i++)
      {
         if (bitmap[i] == 0)
         {
            // min always points one past the last clear byte, which is the start of the next run.
            min = i+1;
         } else
         {
            // next is -1 when the run ends at this byte, either because the next byte is clear or
            // because this is the end of the map.
            next = ( i+1 < bitmap.length )? ( (bitmap[i+1] == 1)? i+1 : -1 ) : -1;
            if (next == -1)
            {
               max = i;
               int range = max - min;
               if (range >= 1)
               {
                    rangeText += ((rangeText.length() > 0)? "," : "");
		    appendChar(min);
                    // Two-member runs use a comma, because "A..B" would say no more than "A,B".
                    rangeText += ( (range >= 2)? ".." : "," );
                    appendChar(max);
               }
               else
               {
                    rangeText += ((rangeText.length() > 0)? "," : "");
		    appendChar(max);
               }
            }
         }
      }
   }

   //M==========================================================================
   // Get the serialized length, in bytes, for this table member.
   // @return an integer indicating the size of the serialized member,
   // in bytes.
   //M==========================================================================
   public int serializedLength()
   {
      // Six fixed bytes, plus two bytes for each description char, plus one byte for each member.
      // For example, a 3-char description with 5 members gives 6 + 6 + 5 = 17.
      return (
         (6 +
         this.description.length() * 2 +
         this.toByteArray().length)
      );
  }

   //M==========================================================================
   // Test this member for equality with another object.
   // @param other the object to test for equality.
   // @return true if the given object is the same ByteRangeSet.
   // The comparison is made by comparing the code values of the member with the 
   // character code.
   //M==========================================================================
   public boolean equals (Object other)
   {
      // Equality depends only on the code, so sets with different members are equal when their
      // codes match. Since hashCode is not overridden, hash-based collections will not treat such
      // sets as equal.
      if (other instanceof ByteRangeSet)
         return (this.code == ((ByteRangeSet)other).code);
      return (false);
   }

   //PM==========================================================================
   // Add the character associated with the specified code to the printable
   // representation of this byte range.
   // @param ch the integer character code to be added.
   //M==========================================================================
   private void appendChar(int ch)
   {
     // Control chars, values from 127 up, and whitespace such as the space are shown as hex. This
     // keeps "," and " " from being mistaken for separators, since the text is parsed by splitting
     // on those characters.
     if(ch < 32 || ch >= 127|| Character.isWhitespace((char)ch))
        rangeText += ("0x" + HexUtil.toHexString(ch));
     else
        rangeText += ((char)ch);
   }

   //M==========================================================================
   // Get a printable representation of the code, description and range text.
   // @return a String with the hex code and character, followed by the
   // description and the range text.
   //M==========================================================================
   public String toString()
   {
      return (
         "0x" + HexUtil.toHexString(this.code) +
         ((Character.isISOControl ((char)this.code))?
          ": ." : ": " + (char)this.code) +
         " - " + this.description +
         " - (" + this.rangeText + ")"
      );
   }
}
