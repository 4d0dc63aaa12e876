package com.dalvivik.pma.compress;

import com.dalvivik.pma.compression.LzHuffDefine;

/**
 * Fixed tables of the LZH position code under this package's names: for the first byte read of
 * an encoded position, the upper six bits of the position and the total number of bits the code
 * takes.
 */
public interface LzhTables extends LzHuffDefine {
	int positionPrefix[] = d_code;

	int positionBitLengths[] = d_len;
}
