/*
 * Counts down the owner's countdownSeconds once a second, then calls countdownFinished.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.PpmUtils;

class ZClosure4 extends Thread {

  private final PdbItem owner;

  ZClosure4(PdbItem item) {
    owner = item;
  }
    
  public void run() {
    // wait one second per remaining count
    while (owner.countdownSeconds-- > 0) {
      PpmUtils.pause(1000L);
    }
    owner.countdownFinished();
  }
}
