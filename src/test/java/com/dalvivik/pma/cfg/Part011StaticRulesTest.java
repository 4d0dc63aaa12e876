package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Configuration editor: dynamic rule lines from the printer are parsed, saved as XML and read back. */
class Part011StaticRulesTest {

  @Test
  void parsesRuleLinesAndReadsSavedRulesBack(@TempDir Path dir) throws Exception {
    StaticRules rules = new StaticRules(null);
    // lines are split on \17; an unknown operation is a NOP and dropped; numeric values are hex
    rules.parseRules("MEDIA .s 1F\17SPEED .x 5\17TITLE .t Main");
    assertEquals(2, rules.getRuleCount());
    List saved = rules.toDocument().getRootElement().getChildren("Rule");
    assertEquals("MEDIA", ((Element) saved.get(0)).getAttributeValue("tag"));
    assertEquals("Set", ((Element) saved.get(0)).getAttributeValue("operation"));
    assertEquals("31", ((Element) saved.get(0)).getAttributeValue("value"));
    assertEquals("SubAllText", ((Element) saved.get(1)).getAttributeValue("operation"));
    assertEquals("Main", ((Element) saved.get(1)).getAttributeValue("strValue"));

    File file = dir.resolve("drules.xml").toFile();
    try (OutputStream out = new FileOutputStream(file)) {
      new XMLOutputter("  ", true).output(rules.toDocument(), out);
    }
    StaticRules loaded = new StaticRules(null);
    loaded.loadRules(file);
    XMLOutputter flat = new XMLOutputter();
    assertEquals(flat.outputString(rules.toDocument()), flat.outputString(loaded.toDocument()));
  }
}
