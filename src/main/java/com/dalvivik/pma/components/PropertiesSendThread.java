package com.dalvivik.pma.components;

/**
 * Runs the wireless batch of a ScanPanel on its own thread.
 */
class PropertiesSendThread extends Thread {
  private final ScanPanel owner;

  PropertiesSendThread(ScanPanel owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.sendProperties();
  }
}
