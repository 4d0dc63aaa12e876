package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Characters of a CST entry: the pattern editor's menu switches a character to another kind. */
class CstCharacterTest {

  @Test
  void dontCareExceptCharacterBecomesPatternCharacter() {
    CstCharacter ch = new CstCharacter('A');
    ch.setMatchMode(CstCharacter.MODE_DONT_CARE_EXEPT);
    ch.setExtendedMode(CstCharacter.MODE_PATTERN_CHARACTER, ch.getValue());
    assertEquals(CstCharacter.MODE_PATTERN_CHARACTER, ch.getExtendedMode());
    assertEquals('A', ch.getValue());
  }
}
