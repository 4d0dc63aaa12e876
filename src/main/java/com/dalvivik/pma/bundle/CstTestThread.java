/*
 * Runs one TestPaa test off the calling thread. It saves the selected entry, disables the uploader
 * and the frame's controls, and blocks in startTest. Then it re-enables the controls and reselects
 * the saved entry, while requestStop only sets TestPaa's stop flag.
 */
package com.dalvivik.pma.bundle;

/**
 * CstTestThread runs a test...
 */
class CstTestThread extends Thread {
    private TestPaa testRunner;
    private CstManagerFrame frame;
    private PaaBase uploader;

    public CstTestThread(PaaBase uploader, CstManagerFrame frame) {
        this.testRunner = new TestPaa(uploader, frame);
        this.frame = frame;
        this.uploader = uploader;
    }

    /**
     * run the test.
     */
    public void run() {
        int i = uploader.getSelectedEntryIndex();

        uploader.setEnabled(false);
        this.frame.setControlsEnabled(false);
        testRunner.startTest();
        this.frame.setControlsEnabled(true);
        uploader.selectCst(i);
        uploader.setEnabled(true);

    }

    /**
     * request a stop to the test.
     */
    public void requestStop() {
        testRunner.setStopFlag();
    }
}
