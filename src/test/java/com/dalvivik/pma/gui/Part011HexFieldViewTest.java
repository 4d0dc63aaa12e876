package com.dalvivik.pma.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.awt.Point;

import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;

/** A click in a hex text field puts the caret before the character under the mouse. */
class Part011HexFieldViewTest {

  @Test
  void clickInFieldWithLeftInsetHitsTheCharacterUnderTheMouse() {
    CellRendererField field = new CellRendererField();
    field.setFont(new Font("Monospaced", Font.PLAIN, 12));
    field.setBorder(new EmptyBorder(0, 40, 0, 0));
    field.setText("ABCDEFGH");
    field.setSize(300, 20);
    field.getPreferredSize(); // the view takes its font metrics here

    int charWidth = field.getFontMetrics(field.getFont()).charWidth('A');
    assertEquals(2, field.viewToModel(new Point(40 + 2 * charWidth + 1, 5)));
  }
}
