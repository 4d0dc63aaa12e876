/*
 * Keeps a set of small indices in the bits of one int, tracking the number of set bits (count) and
 * the highest set index (max, -1 when empty).
 */
package com.dalvivik.pma.util;

public class IntBitSet {
	
	protected int bits = 0;
	protected int capacity;
	protected int mask;
	protected int max = -1;
	protected int count = 0;
	
	public IntBitSet(int capacity) {
		this.capacity = capacity;	
	}
	
	public IntBitSet(int capacity, int bits) {
		// Only this constructor caps capacity at 32.
		this.capacity = (capacity > 32) ? 32 : capacity;
		setBits(bits);	
	}
	
	public int getMax() { return max; }
	public int getCount() { return count; }
	
	public void setBits(int nBits) {
		bits = nBits;
		mask = 1;
		for (int k = 0; k < capacity; k++) {
			if ((bits & mask) == mask) {
				max = k;
				count++;
			}
			mask <<= 1;
		}
	}
	
	public int getBits() {
		return bits;	
	}
	
	public boolean containsBit(int idx) {
		// The mask left here is reused by addBit and removeBit, so those methods must call this
		// first.
		mask = 1 << idx;
		return (bits & mask) == mask; 			
	}
	
	public void addBit(int idx) {
		if (!containsBit(idx)) {
			bits |= mask;
			count++;
			if (max < idx) max = idx;	
		}
		return;
	}
	
	public void removeBit(int idx) {
		if (containsBit(idx)) {
			bits &= ~mask;
			count--;
			if (count > 0) {
				if (max == idx) {
					// When the highest bit is removed, the scan goes downward for the next set
					// bit. For example, {1,4} minus 4 gives max 1.
					for (int k = idx-1; k >= 0; k--) {
						if (containsBit(k)) {
							max = k;
							break;
						}
					}
				}				
			}
			else
				max = -1;
		}
		return;			
	}
	
	public void clearAll() {
		bits = 0;
		max = -1;
		count = 0;
	}

}
