package com.zerog.ia.customcode.util.miscutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Label;
import org.junit.jupiter.api.Test;

/** The installer's message label: a backslash followed by 'n' in the text breaks the line. */
class MultilineLabelTest {

  private static String lines(MultilineLabel l) {
    StringBuilder sb = new StringBuilder();
    for (Component c : l.getComponents()) {
      sb.append('[').append(((Label) c).getText()).append(']');
    }
    return sb.toString();
  }

  @Test
  void backslashNBreaksTheLine() {
    assertEquals("[Hello][World.][Bye]", lines(new MultilineLabel("Hello\\nWorld.\nBye")));
    assertEquals("[Hi]", lines(new MultilineLabel("Hi\\n")));
  }
}
