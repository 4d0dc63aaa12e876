package com.dalvivik.pma.event;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Printer properties form of the CST and GPIO managers: its input rules and what it stores in the session settings. */
class Part004PrinterPropertiesPanelTest {

  @Test
  void rejectsBadInputAndStoresCheckedValues() throws Exception {
    PrinterConfig printer = new PrinterConfig();
    PrinterPropertiesPanel panel = new PrinterPropertiesPanel(printer, null, 1);
    panel.createTabs();

    panel.nameField.setText("Bad\u00e9");
    assertEquals(2, panel.validateInput());
    assertEquals("New_Printer", printer.getPrinterName());

    panel.nameField.setText("Line1");
    panel.ipAddressField.setText("not an address");
    assertEquals(4, panel.validateInput());

    panel.ipAddressField.setText("127.0.0.1");
    panel.timeoutField.setText("2");
    panel.downloadDelayField.setText("30");
    panel.supervisorPasswordField.setText("admin");
    panel.supervisorModeCheck.setSelected(true);
    assertEquals(0, panel.validateInput());
    assertEquals("Line1", printer.getPrinterName());
    assertEquals(5, printer.getTimeOut());
    assertEquals(30, new PrinterSession(printer).getWaitSeconds());
    assertEquals("admin", printer.getRootPassword());
    assertTrue(printer.isRootPasswordEnabled());
  }
}
