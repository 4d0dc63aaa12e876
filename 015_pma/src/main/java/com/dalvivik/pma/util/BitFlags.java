package com.dalvivik.pma.util;

/**
 * Tracks an int of flags with a running count and highest set bit, kept only for bits below the
 * width.
 */
public class BitFlags {
  protected int bits = 0;
  protected int width;
  protected int mask;
  protected int highestBit = -1;
  protected int bitCount = 0;

  /**
   * Helper class to manage bitflags.
   * @param width The number of bits to manage in this set.
   */
  public BitFlags(int width) {
    // This constructor does not cap the width at 32 as the other one does.
    this.width = width;
  }

  /**
   * Helper class to manage bitflags.
   * @param width The number of bits to manage in this set.
   * @param initialSetting An integer bitflag setting.
   */
  public BitFlags(int width, int initialSetting) {
    this.width = (width > 32)? 32: width;
    setBits(initialSetting);
  }

  public int getHighestBit() {
    return highestBit;
  }

  public int getBitCount() {
    return bitCount;
  }

  /** Sets the bits and updates the highest bit and the bit count */
  public void setBits(int bits) {
    this.bits = bits;
    highestBit = -1;
    bitCount = 0;
    mask = 1;
    for(int x=0; x<width; x++) {
      if( (this.bits & mask) == mask) {
        highestBit = x;
        bitCount++;
      }
      mask <<= 1;
    }
  }

  /** Returns the bit flags of this set. */
  public int getBits() {
    return this.bits;
  }

  public boolean isBitSet(int bit) {
    // Stores the mask in a field that setBit and clearBit then use.
    mask = (1 << bit);
    return ( (bits & mask) == mask);
  }

  public void setBit(int bit) {
    if(!this.isBitSet(bit)) {
      bits |= mask;
      bitCount++;
      if(highestBit < bit) highestBit = bit;
    }
  }

  public void clearBit(int bit) {
    if(this.isBitSet(bit)) {
      bits &= (~mask);
      bitCount--;
      if(bitCount > 0) {
        if(highestBit == bit) {
          // Scans down for the new highest bit when the old one is cleared.
          for(int x=bit-1; x>=0; x--) {
            if(isBitSet(x)) {
              highestBit = x;
              break;
            }
          }
        }
      } else highestBit = -1;
    }
  }

  /** Clears all the bits */
  public void clear() {
    bits = 0;
    highestBit = -1;
    bitCount = 0;
  }
}
