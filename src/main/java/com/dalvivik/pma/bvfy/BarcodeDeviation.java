package com.dalvivik.pma.bvfy;

/**
 * BarcodeDeviation knows the value of the deviation for a barcode.
 * @hidden
 */
public class BarcodeDeviation {
	protected int value;
	/**
	 * Holds any object; the renderer casts it to a Component and draws it in place of the value
	 * when it is not null.
	 */
	protected Object alternateView = null;
	
	/**
	 * Default constructor.
	 */
	public BarcodeDeviation() {
		// A new deviation starts at zero.
		this(0);
	}
	
	/**
	 * Create a new BarcodeDeviation object.
	 * @param	value an int representing the deviation for a particular barcode.
	 */
	public BarcodeDeviation(int value) {
		this.value = value;
	}
	
	/**
	 * Set the value representing the barcode deviation.  
	 */
	public void setValue(int value) {
		this.value = value;		
	}
	
	/**
	 * Set the optional alternate object.
	 */
	public void setAlternateView(Object alternateView) {
		this.alternateView = alternateView;
	}
	
	/**
	 *  Get the value of the barcode deviation.
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 *  Get the optional alternate object.
	 */
	public Object getAlternateView() {
		return alternateView;
	}
	
	/**
	 * Returns a String representation of this object.
	 */
	@Override
	public String toString() {
		// Shows only the number; the alternate view plays no part in the text.
		return ""+value;
	}
}
