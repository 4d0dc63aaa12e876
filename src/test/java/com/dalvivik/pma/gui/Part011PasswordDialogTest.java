package com.dalvivik.pma.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/** The password prompt also builds when it has no owner frame. */
class Part011PasswordDialogTest {

  @Test
  void dialogWithoutOwnerBuildsAndStaysOnScreen() throws Exception {
    PasswordDialog d = new PasswordDialog("secret");
    try {
      d.buildContent();
      Point at = d.getLocation();
      assertTrue(at.x >= 0 && at.y >= 0, at.toString());
    } finally {
      d.dispose();
    }
  }
}
