package com.dalvivik.pma.util;

/**
 * To manipulate bitset flags with bit numbers from 0 to 31.
 * Class BitFlags encapsulates convenience functions involving bitset flags. 
 */
public class BitFlags {
   protected int flags = 0;
   protected int size = 0; // # of bits/ flags
   protected int mask = 0;
   protected int highestSet = -1;
   protected int count = 0; 

   /**
    * Constructor for BitFlags.
    * Constructs BitFlags().
    * 
    * @param size number of bits.
    */   
   public BitFlags(int size) {
      this.size = size;
   }
  
   /**
    * Constructor for BitFlags.
    * Constructs BitFlags().
    * 
    * @param size number of bits.
    * @param flags flags 
    */
   public BitFlags(int size, int flags) {
      // Only this constructor caps size at 32; BitFlags(int) keeps any size and sets no flags.
      this.size = size > 32 ? 32 : size;
      setFlags(flags);
   }

   /**
    * Returns the highest set vaule.
    * 
    * @return the highest set value.
    */
   public int getHighestSet() {
      return highestSet;
   }
   
   /**
    * Returns a count for specified flags.
    * 
    * @return a count for specified flags 
    */
   public int getCount() {
      return count;
   } 
   
   /**
    * Sets specified flags.
    * 
    * @param f flags 
    */   
   public void setFlags(int f) {
      
      this.flags = f;
      mask = 1;
      count = 0;
      highestSet = -1;
      
      // Counts set bits within the first size bits; count and highestSet are reset first, so a
      // second call replaces earlier totals.
      for (int i=0;i<size;i++) {
         if ((flags & mask) == mask) {
            highestSet = i;
            count++;         
         }
         mask <<= 1;
      }
   }   
   
   /**
    * Returns specified flags.
    * 
    * @return flags .
    */   
   public int getFlags() {
      return flags;
   }
   
   /**
    * Chcek for set flags.
    * 
    * @param bit flag to make a decision.
    * 
    * @return true if the specified flag is set else false
    */  
   public boolean isSet(int bit) {
      // isSet leaves mask holding the bit's mask, which set() and clear() then reuse to change the
      // flag.
      mask = 1;
     
      // A shift of 32 or more wraps around in Java, so bit 32 tests bit 0.
      mask <<= bit;
      return ((flags & mask) == mask);
   }

   /**
    * Sets specified flags.
    * 
    * @param bit specified flag to be set.
    */     
   public void set(int bit) {
      
      if (!isSet(bit)) {
         flags |= mask;
         count++;
         if (highestSet < bit)
            highestSet = bit;
      }
   }
 
   /**
    * Clear a flag.
    * 
    * @param bit a specified flag to be cleared.
    */     
   public void clear(int bit) {

      if (isSet(bit)) {
         flags &= ~mask;
         count--;
         if (count > 0) {
            if (highestSet == bit) { 
               // Searches downward for the next set bit only when the highest one was cleared.
               for (int i = bit-1; i >= 0; i--) {
                  if (isSet(i)) {
                     highestSet = i; 
                     break;
                  }
               }
            }
         } else {
            highestSet = -1;
         }
      }
   }

   /**
    * Clears all flags.
    */     
   public void reset() {
      flags = 0;
      highestSet = -1;
      count = 0;
   }
}
