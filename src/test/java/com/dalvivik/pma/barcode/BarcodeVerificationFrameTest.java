package com.dalvivik.pma.barcode;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.products.TestProductFrame;

/** The barcode data window opened on an existing verifier. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BarcodeVerificationFrameTest {

  @Test
  void closeStopsRefreshTimerOfFrameOnExistingVerifier() throws Exception {
    TestProductFrame.startInNewHome();
    BarcodeVerificationFrame[] bv = new BarcodeVerificationFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      PrinterConfig config = new PrinterConfig();
      config.setPrinterName("P1");
      BarcodeVerifier verifier = new BarcodeVerifier(new BarcodeVerificationFrame(), config, "p1.dm");
      bv[0] = new BarcodeVerificationFrame(null, verifier);
      bv[0].closeWindow();
    });
    // a cancelled timer takes no more tasks; one still running does
    assertThrows(IllegalStateException.class, () -> bv[0].refreshTimer.schedule(new TimerTask() {
      public void run() {
      }
    }, 60000));
  }
}
