/*
 * Holds a single public int constant, PRODUCT_EPC_DATA_UTILITY, equal to 5.
 */
package com.dalvivik.pma.barcodeverify;

public class EPCDataUtil{

	public static final int
		PRODUCT_EPC_DATA_UTILITY=5;
	
}
