package com.dalvivik.pma.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** WEP key state read from the printer's stored wireless settings (list stored ifc). */
class Part011PrinterSettingsTest {

  private static PrinterSettings withWireless(String[][] rows) {
    PrinterSettings settings = new PrinterSettings();
    settings.wirelessConfig.settings = rows;
    return settings;
  }

  @Test
  void defaultKeyReportedAsDisabledIsNotActive() {
    PrinterSettings settings = withWireless(new String[][] {{"defkey", "disabled"}});
    assertFalse(settings.isDefaultKeyActive());
  }

  @Test
  void keyFlagsWithoutDefaultKeyEntry() {
    PrinterSettings settings = withWireless(new String[][] {{"key1", "xx,40"}});
    assertEquals(5, settings.getKeyFlags(1)); // 40 bit, type xx, not the default key
  }
}
