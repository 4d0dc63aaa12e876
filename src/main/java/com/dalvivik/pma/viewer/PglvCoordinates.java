/*
 * Holds shared static state that converts label units to screen pixels. The setScale overloads set
 * how many units make an inch on each axis, and setHeight reads the screen's pixels per inch.
 * getRow, getCol, addPixels, fromInches and toPixels then turn units or inches into pixels from
 * those values. Errors are written to PGLViewer's message list, which must already exist.
 */
package com.dalvivik.pma.viewer;

import java.awt.Toolkit;

public class PglvCoordinates {

	public static final int DOT = 45;

	public static final int CHAR = 46;

	public static final int VDPI = 101;

	public static final int HDPI = 102;

	public static final int LPI = 103;

	public static final int CPI = 104;

	public static final int WIDTH = 48;

	public static final int HEIGHT = 105;

	private static int vertScale;

	private static int horzScale;

	private static int scaling, Hppi, Vppi, height, width;

	static void setWidth(final int w) {
		width = w;
	}

	/**
	 * Only this call loads the screen resolution; until it runs, both ppi values stay 0, and row,
	 * column and inch conversions give 0.
	 */
	static void setHeight(final int h) {
		SetResolution();
		height = h;
	}

	static void setRotation(final int r) {
		rotation = r;
	}

	/**
	 * CHAR means 10 columns and 6 lines per inch; any other type means 60 and 72 dots per inch.
	 */
	static void setScale(final int scaleType) {
		scaling = scaleType;
		if (scaleType == CHAR) {
			horzScale = 10;
			vertScale = 6;
		} else {
			horzScale = 60;
			vertScale = 72;
		}
	}

	static void setScale(final int scaleType, final int dim1) {
		scaling = scaleType;
		horzScale = 10;
		vertScale = dim1;
	}

	/**
	 * For CHAR the first number is vertical and the second horizontal; for other types the order
	 * is reversed.
	 */
	static void setScale(final int scaleType, final int dim1, final int dim2) {
		scaling = scaleType;
		if (scaleType == CHAR) {
			vertScale = dim1;
			horzScale = dim2;
		} else {
			horzScale = dim1;
			vertScale = dim2;
		}
	}

	static int getScaleType() {
		return scaling;
	}

	static int getVScale() {
		return vertScale;
	}

	static int getHScale() {
		return horzScale;
	}

	static int getWidth() {
		return width + 300;
	}

	static int getRotation() {
		return rotation;
	}

	/**
	 * Rows are one-based: at scale 72 and 96 ppi, row 73 gives (72/72)*96 = 96 pixels.
	 */
	static int getRow(final double r) {
		double temp = r - 1;
		if (vertScale == 0) {
			CoordinatesError(new String("Vertical Scaling has not been set"));
			return 0;
		}
		temp = (temp / vertScale) * Vppi;
		return (int) temp;
	}

	static int getRow(final double r, final int add) {
		double temp = (r + add) - 1;
		if (vertScale == 0) {
			CoordinatesError(new String("Vertical Scaling has not been set"));
			return 0;
		}
		temp = (temp / vertScale) * Vppi;
		return (int) temp;
	}

	static int getCol(final double c) {
		double temp = c - 1;
		if (horzScale == 0) {
			CoordinatesError(new String("Horizontal Scaling has not been set"));
			return 0;
		}
		temp = (temp / horzScale) * Hppi;
		return (int) temp;
	}

	static int getCol(final double c, final int add) {
		double temp = (c + add) - 1;
		if (horzScale == 0) {
			CoordinatesError(new String("Horizontal Scaling has not been set"));
			return 0;
		}
		temp = (temp / horzScale) * Hppi;
		return (int) temp;
	}

	static int addPixels(final int sc, final int perInch, final int units) {
		if (perInch == 0) {
			CoordinatesError(new String("Invalid Second parameter to addPixels"));
			return 0;
		}
		// Example: 144 units at 72 per inch with VDPI at 96 ppi gives 192; a type in neither group
		// returns bare inches, truncated.
		double temp = (double) units / perInch;
		if ((sc == VDPI) || (sc == LPI) || (sc == HEIGHT)) {
			temp *= Vppi;
		} else if ((sc == HDPI) || (sc == CPI) || (sc == WIDTH)) {
			temp *= Hppi;
		}
		return (int) temp;
	}

	static int fromInches(final double numInches, final int dim) {
		if (dim == HEIGHT) {
			return (int) (numInches * Vppi);
		} else if (dim == WIDTH) {
			return (int) (numInches * Hppi);
		} else {
			CoordinatesError(new String("Invalid parameter to fromInches()"));
			return 0;
		}
	}

	static int toPixels(final int dim, final int units) {
		// Units are 1/72 inch; an unknown dim reports an error but still returns units/72,
		// truncated.
		double temp = units / 72.0;
		if (dim == HEIGHT) {
			temp *= Vppi;
		} else if (dim == WIDTH) {
			temp *= Hppi;
		} else {
			CoordinatesError(new String("Invalid parameter to toPixels()"));
		}
		return (int) temp;
	}

	private static int rotation = 0;

	static {
		scaling = 0;
		horzScale = 0;
		// Zero scales make row and column lookups report an error and return 0 until setScale
		// runs.
		vertScale = 0;
		height = 1;
		width = 1;
	}

	private static void SetResolution() {
		Hppi = Toolkit.getDefaultToolkit().getScreenResolution();
		Vppi = Toolkit.getDefaultToolkit().getScreenResolution();
	}

	private static void CoordinatesError(final String err) {
		PGLViewer.sysMsgs.insertItemAt(err, 0);
		PGLViewer.sysMsgs.setSelectedIndex(0);
	}

}
