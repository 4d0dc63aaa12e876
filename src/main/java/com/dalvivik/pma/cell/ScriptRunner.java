package com.dalvivik.pma.cell;

/**
 * Thread that runs one script and restores the UI afterwards.
 */
class ScriptRunner extends Thread {
    private TestPaa engine;
    private ScriptEditorFrame frame;
    private CstManager host;

    // constructor
    public ScriptRunner(CstManager parent, ScriptEditorFrame frame) {
        engine = new TestPaa(parent, frame);
        this.frame = frame;
        host = parent;
    }

    // run program
    public void run() {
        // The selected entry is saved so it is reselected after the script runs.
        int index = host.getSelectedCstIndex();

        // The manager window stays disabled while the script runs and is re-enabled even if
        // execute throws.
        host.setEnabled(false);
        frame.setEditing(false);
        try {
            engine.runTest();
        } finally {
            frame.setEditing(true);
            host.selectCst(index);
            host.setEnabled(true);
        }
    }

    // request stop program
    public void requestStop() {
        engine.stop();
    }

}
