package com.dalvivik.pma.paa;

/////////////////////////////////////////////////////////////////////////////
// Class RunCommand
// This class specializes java.lang.Thread to run a PAA test while the
// manager and the test dialog controls are disabled.
/////////////////////////////////////////////////////////////////////////////
//
class RunCommand
    extends Thread {
  private TestPaa testPaa;
  private CstTestDialog cstTestDialog;
  private PaaBase cstManager;
  /**
   * Constructor
   * Creates the test for the given manager and test dialog.
   * @param cstManager PaaBase
   * @param cstTestDialog CstTestDialog
   */
  public RunCommand(PaaBase cstManager, CstTestDialog cstTestDialog) {
    super();
    testPaa = new TestPaa(cstManager, cstTestDialog);
    this.cstTestDialog = cstTestDialog;
    this.cstManager = cstManager;
  }

  /**
   * Runs on this thread; the UI is re-enabled only after startTest returns, and the prior
   * selection restored.
   */
  public void run() {
    int index = cstManager.getSelectedCstIndex();
    cstManager.setEnabled(false);
    cstTestDialog.enableControls(false);
    testPaa.startTest();
    cstTestDialog.enableControls(true);
    cstManager.selectCst(index);
    cstManager.setEnabled(true);
  }

  /**
   * Only sets a flag; the test has to check it to stop.
   */
  public void requestStop() {
    testPaa.setStopFlag();
  }
}
