/*
 * Runs the owning item's agent.delay for delaySeconds on a separate thread, leaving the caller
 * free.
 */
package com.dalvivik.pma.pdb;

class ZClosure extends Thread {

  private final PdbItem owner;
  private final int delaySeconds;

  ZClosure(PdbItem item, int delaySeconds) {
    owner = item;
    this.delaySeconds = delaySeconds;
  }
    
  public void run() {
    owner.agent.delay(delaySeconds);
  }
}
