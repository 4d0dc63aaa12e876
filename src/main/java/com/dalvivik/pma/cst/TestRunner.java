package com.dalvivik.pma.cst;

/**
 * Provides a means of running a CST test session upon a separate thread. As a thread, it is
 * responsible for starting the test and setting the state of the visual components
 * employed to interact with the CST from the PMA interface.
 */
class TestRunner
    extends Thread {

  /** Handles the actual running of the test */
  private PaaTester session;

  /** CST test frame this runner belongs to */
  private CstTestFrame owner;

  /** Owning CST manager */
  private CstManager host;

  /**
   * Creates a new runner.
   * @param host    the owning CST manager
   * @param owner   the CST test frame to operate upon
   */
  public TestRunner(CstManager host, CstTestFrame owner) {
    super();
    this.session = new PaaTester(host, owner);
    this.owner = owner;
    this.host = host;
  }

  /**
   * Runs the test on a separate thread.
   */
  public void run() {
    // The selected CST index is saved before the run and reselected after it.
    int cstIndex =host.getSelectedCstIndex();
    // These calls run on this thread, not the Swing event thread.
    host.setEnabled(false);
    owner.setEditingEnabled(false);
    session.runTest();
    // Reached only when runTest returns normally; an exception leaves host and frame disabled.
    owner.setEditingEnabled(true);
    host.selectCst(cstIndex);
    host.setEnabled(true);
  }

  /**
   * Signals an abort of the current session.
   */
  public void abortSession() {
    session.stop();
  }
}
