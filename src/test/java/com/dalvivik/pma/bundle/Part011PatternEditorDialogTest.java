package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** CST manager's pattern editor: the name proposed for a new formatted pattern is one not in use. */
class Part011PatternEditorDialogTest {

  @Test
  void proposedFormattedNameSkipsExistingOne() {
    FormattedPattern existing = new FormattedPattern("fp0");
    existing.setId(0);
    FormattedPattern.container.add(existing);
    JFrame frame = new JFrame();
    try {
      PatternEditorDialog dialog = new PatternEditorDialog(frame);
      try {
        List<String> names = new ArrayList<>();
        collectFormattedNames(dialog.getContentPane(), names);
        assertEquals(List.of("fp1"), names);
      } finally {
        dialog.dispose();
      }
    } finally {
      frame.dispose();
      FormattedPattern.container.remove(existing);
    }
  }

  private static void collectFormattedNames(Container c, List<String> names) {
    for (Component child : c.getComponents()) {
      if (child instanceof JTextField && ((JTextField) child).getText().matches("fp\\d+")) {
        names.add(((JTextField) child).getText());
      }
      if (child instanceof Container) {
        collectFormattedNames((Container) child, names);
      }
    }
  }
}
