package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** SNMP browser: a walk from the system group lists the stand-in's values (the program asks UDP 161). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SnmpBrowserWalkTest {

  @Test
  void walkListsTheStandInsValues() throws Exception {
    Assumptions.assumeTrue(TestStandIn.startOnSnmpPort() != null, "UDP port 161 on 127.0.0.1 not available");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    SnmpWalkFrame[] walk = new SnmpWalkFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      walk[0] = new SnmpWalkFrame(frame, "127.0.0.1");
      walk[0].oidTextField.setText("1.3.6.1.2.1.1");
      walk[0].walkButton.dispatchEvent(new MouseEvent(walk[0].walkButton, MouseEvent.MOUSE_PRESSED,
          System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    });
    for (int i = 0; i < 100 && !walk[0].display.getText().contains("1.3.6.1.2.1.1.6.0="); i++) {
      Thread.sleep(100);
    }
    String shown = walk[0].display.getText();
    assertTrue(shown.contains("1.3.6.1.2.1.1.5.0=standin"), shown);
    assertTrue(shown.contains("1.3.6.1.2.1.1.6.0="), shown);
    SwingUtilities.invokeAndWait(() -> walk[0].dispose());
  }
}
