package com.dalvivik.pma.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;

import org.junit.jupiter.api.Test;

/** The graphics preview keeps the chosen text size when another font is selected. */
class Part011FontSettingsTest {

  @Test
  void selectedFontKeepsTheSizeSetBefore() {
    int size = FontSettings.fontSize;
    try {
      FontSettings.setFontSize(14);
      FontSettings.selectFont(92250, "", true, false);
      assertEquals(14, FontSettings.currentFont.getSize());
      assertEquals(Font.BOLD, FontSettings.currentFont.getStyle());
    } finally {
      FontSettings.setFontSize(size);
      FontSettings.selectFont(90993, "", false, false);
    }
  }
}
