package com.dalvivik.pma.components;

/**
 * Worker thread of FlashFileManagerFrame: reads the selected flash files off the event thread.
 */
class FlashFileUploadThread extends FlashFileOperationThread {
  FlashFileUploadThread(FlashFileManagerFrame frame) {
    super(frame, 2); // ACTION_UPLOAD
  }
}
