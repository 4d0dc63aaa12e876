package com.dalvivik.pma.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Part004PasswordDialogTest {

  @Test
  void passwordIsPaddedOrCutToThePrinterLength() throws Exception {
    PasswordDialog dialog = new PasswordDialog();
    dialog.setPassword("secret");
    assertEquals("secret    ", dialog.buildPassword(false, 10));
    assertEquals("sec", dialog.buildPassword(false, 3));
    assertEquals("secret", dialog.getPlainPassword());
    dialog.dispose();
  }
}
