package com.dalvivik.pma.widget;

import com.dalvivik.pma.ctrlport.ByteCapture;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Downloads one of the printer's panel fonts (MFNT 0..3, VT P) and adds it to the font
 * repository.
 */
class MfntRequest {

  static void requestSetting(PrinterSession session, int number) {
    if (session == null || number < 0 || number > 3) {
      return;
    }
    if (number == 3 && !session.supportsUtf8()) {
      return; // font 3 only on printers with UTF-8
    }
    ByteCapture sink = new ByteCapture(session, 16384);
    QueryThread query = new QueryThread(sink, "INITMFNT", 5000L);
    query.start();
    session.sendCommand("\u000bP" + number);
    while (!sink.isDone()) {
      PpmUtils.pause(10);
    }
    query.finish();
    byte[] data = sink.takeBytes();
    if (data != null && data.length > 0) {
      FontRepository.addFont(session, number, data);
    }
  }
}
