package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tools > Printer > Set password: the dialog takes its title and button texts from the Maint bundle. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BundlePasswordDialogTest {

  @Test
  void dialogShowsItsTexts() throws Exception {
    PasswordDialog[] d = new PasswordDialog[1];
    SwingUtilities.invokeAndWait(() -> d[0] = new PasswordDialog(new JFrame()));
    assertEquals("Printer Password", d[0].getTitle());
    assertEquals("Set", d[0].findButton("set").getText());
    assertEquals("Delete", d[0].findButton("delete").getText());
    SwingUtilities.invokeAndWait(() -> d[0].dispose());
  }
}
