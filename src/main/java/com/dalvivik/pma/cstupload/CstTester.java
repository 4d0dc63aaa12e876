package com.dalvivik.pma.cstupload;

import com.dalvivik.pma.bundle.TestPaa;

/**
 * Runs a CST test of the manager's tables over the test window's input, writing to its output.
 */
class CstTester extends Thread {

	private TestPaa runner;
	private CstFileDecoder model;
	private CstManagerFrame frame;

	CstTester(CstFileDecoder model, CstManagerFrame frame) {
		this.runner = new TestPaa(model, frame.getInputArea(), frame.getOutputArea());
		this.model = model;
		this.frame = frame;
	}

	public void run() {
		// the test may change the selected table: restore it afterwards
		int selected = model.getSelectedEntryIndex();
		model.setEnabled(false);
		frame.setControlsEnabled(false);
		runner.startTest();
		frame.setControlsEnabled(true);
		model.selectCst(selected);
		model.setEnabled(true);
	}

	/** Asks the running test to stop. */
	public void halt() {
		runner.setStopFlag();
	}
}
