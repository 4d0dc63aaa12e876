package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.Geometry;

/** GridCell is a source of positioning information for
panel components, adding column and row indices to the base cell.
*/

public class GridCell extends Geometry {
	int columnIndex;
	int rowIndex;
	boolean fullSpan = false;

	public GridCell(int x, int y, int w, int h, int col, int row,
		int ascent, int kerning, int descent) {
		super(x, y, w, h, ascent, kerning, descent);
		columnIndex = col;
		rowIndex = row;
	}

	public GridCell(int x, int y, int w, int h, int col, int row,
		int descent, int align) {
		// Passes descent and align on as the base cell's ascent and kerning, with descent 0.
		this(x, y, w, h, col, row, descent, align, 0);
	}

	public GridCell(int x, int y, int w, int h, int col, int row,
		int descent, int align, boolean fullSpan ) {
		// Same mapping as the constructor above, then records whether the cell spans the full
		// width.
		this(x, y, w, h, col, row, descent, align, 0);
		this.fullSpan = fullSpan;
	}

}
