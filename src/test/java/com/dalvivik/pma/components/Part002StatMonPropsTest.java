package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.products.ProductFrame;

/** Status monitor settings in status.pro (StatMonProps): the e-mail server reads back as written, with no recipients yet. */
class Part002StatMonPropsTest {

  @Test
  void emailServerReadsBackWithoutRecipients(@TempDir File home) throws Exception {
    String before = ProductFrame.ppmHome;
    ProductFrame.ppmHome = home.getPath();
    try {
      StatMonProps written = new StatMonProps();
      written.emailServerAdd = "smtp.plant.lan";
      written.emailport = 2525;
      written.save();

      StatMonProps read = new StatMonProps();
      read.load();
      assertEquals("smtp.plant.lan", read.emailServerAdd);
      assertEquals(2525, read.emailport);
    } finally {
      ProductFrame.ppmHome = before;
    }
  }
}
