package com.dalvivik.pma.cstupload;

import com.dalvivik.pma.bundle.PaaBase;

/**
 * The CST tables a manager edits and tests (PaaBase), with the test window it opened.
 */
public abstract class CstFileDecoder extends PaaBase {

	/** The open CST test window; the window clears it when it closes. */
	CstManagerFrame managerFrame = null;

	public CstFileDecoder(String menuName, String toolbarName) {
		super(menuName, toolbarName);
	}
}
