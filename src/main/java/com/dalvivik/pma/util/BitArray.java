package com.dalvivik.pma.util;

public class BitArray {
  protected int iValue = 0;

  protected int size;

  protected int mask;

  protected int lastBit = -1;

  protected int bitsSet = 0;
  
  public BitArray(int nBits) {
	  size = nBits;
  }
  
  public BitArray(int nBits, int aInt) {
    size = nBits>32 ? 32 : nBits;
    setValue(aInt);
  }
  
  public int getLastBit() { return lastBit; }
  public int getBitsSet() { return bitsSet; }

  public void setValue(int aInt) {
    iValue = aInt;
    lastBit = -1;
    bitsSet = 0;
    mask = 1;
    for(int bn=0; bn<size; bn++) {
      if ((iValue & mask) == mask) {
        // bit is set
        lastBit = bn;
        bitsSet++;
      }
      mask = mask << 1;
    }
  }
  
  public int getValue() {
    return iValue;
  }

  public boolean testBit(int bitNr) {
    // test if bit nr is set to true (1) or false (0)
    mask = 1 << bitNr;
    return ((iValue & mask) == mask);
  }

  public void setBit(int bitNr) {
	// set bit nr to true if not already set
    if (!testBit(bitNr)) {
      iValue |= mask;
      bitsSet++;
      if (lastBit < bitNr) lastBit = bitNr;
    }
  }
  
  public void clearBit(int bitNr) {
    // clear bit nr to false if set
    if (testBit(bitNr)) {
      iValue &= ~mask;
      if (--bitsSet > 0) {
        if (lastBit == bitNr) {
          for(int bn=bitNr-1; bn>=0; bn--) {
            if (testBit(bn)) {
              lastBit = bn;
              break;
            }
          }
        }
      }
      else lastBit = -1;
    }
  }

  public void clearAllBits() {
    // clear all bits
	  iValue = 0;
    lastBit = -1;
    bitsSet = 0;
  }
}
