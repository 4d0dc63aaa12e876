package com.dalvivik.pma.components;

/**
 * Worker thread of FlashFileManagerFrame: runs one of its operations off the event thread
 * (listing the selected printer's flash files unless a subclass picks another).
 */
class FlashFileOperationThread extends Thread {
  private final FlashFileManagerFrame frame;
  private final int operation;

  FlashFileOperationThread(FlashFileManagerFrame frame) {
    this(frame, 1); // ACTION_LIST
  }

  FlashFileOperationThread(FlashFileManagerFrame frame, int operation) {
    this.frame = frame;
    this.operation = operation;
  }

  public void run() {
    FlashFileManagerFrame.runOperation(frame, operation);
  }
}
