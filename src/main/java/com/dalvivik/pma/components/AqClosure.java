package com.dalvivik.pma.components;

/**
 * Runs the wireless batch of a ScanPanel on its own thread.
 */
class AqClosure extends Thread {
  private final ScanPanel owner;

  AqClosure(ScanPanel owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.sendProperties();
  }
}
