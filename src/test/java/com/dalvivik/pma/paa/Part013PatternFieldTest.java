package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The pattern field of the PAA entities dialog. */
class Part013PatternFieldTest {

  /** Typing a pattern character over a selection made left to right converts the typed one. */
  @Test
  void typedPatternCharacterOverSelectionIsConverted() {
    Vector characters = new Vector();
    characters.add(new PatternCharacter('X', "", ""));
    PatternField field = new PatternField("ABCD");
    field.setPatternCharacters(characters);
    field.select(0, 2);
    field.replaceSelection("X");

    CstCharacter pattern = new CstCharacter('X');
    pattern.setExtendedMode(1);
    assertEquals("" + (char) pattern.getProperties() + "CD", field.getText());
  }
}
