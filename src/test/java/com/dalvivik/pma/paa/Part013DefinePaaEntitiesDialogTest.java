package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Formatted patterns in the PAA entities dialog. */
class Part013DefinePaaEntitiesDialogTest {

  @AfterEach
  void clearContainer() {
    FormattedPattern.container.removeAllElements();
  }

  private static Object field(DefinePaaEntitiesDialog dialog, String name) throws Exception {
    Field f = DefinePaaEntitiesDialog.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(dialog);
  }

  private static FormattedPattern storedFp0() {
    FormattedPattern fp = new FormattedPattern("fp0");
    fp.setId(0);
    fp.setDataPattern('*');
    FormattedPattern.container.add(fp);
    return fp;
  }

  /** With fp0 already defined, Add on the opened dialog adds a second pattern, not fp0 again. */
  @Test
  void addOnOpenKeepsExistingPattern() throws Exception {
    FormattedPattern fp0 = storedFp0();
    DefinePaaEntitiesDialog dialog = new DefinePaaEntitiesDialog(null);
    try {
      ((JButton) field(dialog, "jbtnAddFormattedPattern")).doClick();
      Vector list = (Vector) field(dialog, "formattedPatterns");
      assertEquals(2, list.size());
      assertEquals(0, fp0.getId());
    } finally {
      dialog.dispose();
    }
  }

  /** An update that is then cancelled leaves the stored pattern as it was. */
  @Test
  void cancelledUpdateLeavesStoredPattern() throws Exception {
    FormattedPattern fp0 = storedFp0();
    DefinePaaEntitiesDialog dialog = new DefinePaaEntitiesDialog(null);
    try {
      ((JTextField) field(dialog, "jtfFormattedPatternName")).setText("fp0");
      ((JTextField) field(dialog, "pfData")).setText("#");
      ((JButton) field(dialog, "jbtnAddFormattedPattern")).doClick();
      assertEquals('#', ((FormattedPattern) ((Vector) field(dialog, "formattedPatterns")).elementAt(0)).getDataPattern());
      dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "cancel"));
      assertEquals('*', fp0.getDataPattern());
    } finally {
      dialog.dispose();
    }
  }
}
