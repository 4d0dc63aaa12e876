/*
 * Runs the owning item's performAction on a separate thread.
 */
package com.dalvivik.pma.pdb;

class ZClosure2 extends Thread {

  private final PdbItem owner;

  ZClosure2(PdbItem item) {
    owner = item;
  }
    
  public void run() {
    owner.performAction();
  }
}
