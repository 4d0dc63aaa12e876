/*
 * Tracks bit flags packed in one int, keeping a running count of set bits and the index of the
 * highest set bit so both reads are constant time. set and clear update these incrementally, and
 * reset zeroes all three.
 */
package com.dalvivik.pma.util;

public class IntBitSet
{
	// CONSTRUCTORS:
	
	public IntBitSet(int size)
	{
		this.size = size;
	}

	public IntBitSet(int size, int bits)
	{
		this.size = size > 32 ? 32 : size;
		this.bits = bits;
		{
			mask = 1;
			// Counts set bits among the low size bits; e.g. bits 0b1010 with size 4 matches bits 1
			// and 3, giving count 2 and highestIndex 3.
			for (int i2 = 0; i2 < this.size; mask <<= 1, i2++) if ((this.bits & mask) == mask)
			{
				highestIndex = i2;
				count++;
			}
		}
	}
	
	// ACCESSOR METHODS:

	public int getHighestIndex()
	{
		return highestIndex;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public boolean isSet(int bitNum)
	{
		return (bits & (mask = (1 << bitNum))) == mask;
	}
	
	// OPERATION METHODS:

	public void set(int bitNum)
	{
		if (!isSet(bitNum))
		{
			bits |= (mask = (1 << bitNum));
			count++;
			if(highestIndex < bitNum) {
				highestIndex = bitNum;
			}
		}
	}

	public void clear(int bitNum)
	{
		if (isSet(bitNum))
		{
			// Relies on the isSet call above having just stored this bit's value in mask.
			bits &= ~mask;
			if ((--count > 0))
			{
				if (highestIndex == bitNum) 
				{
					// Scans downward for the new highest bit; count still above zero means a lower
					// set bit remains.
					for (int i1 = bitNum - 1; i1 >= 0; i1--)
					{
						if (isSet(i1))
						{
							highestIndex = i1;
							return ;
						}
					}
				}
			} else highestIndex = -1 ;
		}
	}
	
	public void reset()
	{
		bits = 0 ;
		highestIndex = -1 ;
		count = 0 ;
	}
	
	// INSTANCE VARIABLES:
	
	protected int bits = 0 ;

	protected int		size ;


	protected int		mask ;

	
	protected int		highestIndex = -1 ;

	
	protected int		count = 0 ;

	
}
