/*
 * Sends the given command bytes through the owning item's agent, with flag false, on a separate
 * thread.
 */
package com.dalvivik.pma.pdb;

class ZClosure3 extends Thread {

  private final PdbItem owner;
  private final byte[] commandBytes;

  ZClosure3(PdbItem item, byte[] commandBytes) {
    owner = item;
    this.commandBytes = commandBytes;
  }
    
  public void run() {
    owner.agent.send(commandBytes, false);
  }
}
