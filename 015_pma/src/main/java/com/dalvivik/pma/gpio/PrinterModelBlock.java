package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a GPIO script's printer model property.
 */
public class PrinterModelBlock extends AbstractGpioBlock {
	private static final String TITLE = "Printer Model Block";

	public static final String[] MODEL_NAMES = {"Thermal", "Line Matrix", "Laser"};

	private int printerModel = 0;

	/**
	 * Constructor.
	 * @param mgr   The GpioManager this block belongs to.
	 */
	public PrinterModelBlock( GpioManager mgr ) {
		super( mgr );
		id = 0x0002;
		name = TITLE;
	}

	/**
	 * Configures this block from a setting.
	 * @param model  Printer model; an index into MODEL_NAMES. Out-of-range values are ignored.
	 */
	public void setPrinterModel( int model ) {
		// Choosing a non-default model raises the delay to 2; choosing 0 later does not lower it.
		if( model >= 0 && model <= 2 ) {
			printerModel = model;
			if( printerModel != 0 ) {
				setDelay( 2 );
			}
		}
	}

	/** @return the block's printer model setting. */
	public int getPrinterModel() {
		return printerModel;
	}

	public void reset() {
		printerModel = 0;
	}

	/* (non-Javadoc) @see com.dalvivik.pma.gpio.AbstractGpioBlock#readBody(java.io.DataInputStream) */
	public void readBody( DataInputStream in ) throws IOException {
		// A missing block leaves the model at its reset value of 0.
		printerModel = in.readInt();
	}

	/* (non-Javadoc) @see com.dalvivik.pma.gpio.AbstractGpioBlock#writeBody(java.io.DataOutputStream) */
	public void writeBody( DataOutputStream out ) throws IOException {
		// Model 0 writes an empty body, so the block is omitted from the output entirely.
		if( printerModel != 0 ) {
			out.writeInt( printerModel );
		}
	}

}
