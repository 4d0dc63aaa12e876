package com.dalvivik.pma.components;

/**
 * Worker thread of FlashFileManagerFrame: reads the selected flash files off the event thread.
 */
class A1Closure3 extends FlashFileOperationThread {
  A1Closure3(FlashFileManagerFrame frame) {
    super(frame, 2); // ACTION_UPLOAD
  }
}
