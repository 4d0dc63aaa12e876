package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A saved configuration file is read back, and one holding a class of no configuration is refused. */
class CfgSavedFileClassesTest {

  @TempDir
  File dir;

  private File write(String name, Object... objects) throws Exception {
    File file = new File(dir, name);
    try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
      for (Object o : objects) {
        out.writeObject(o);
      }
    }
    return file;
  }

  @Test
  void printerConfigReadsSavedFileAndRefusesOtherClass() throws Exception {
    // laid out as ConfigEditor.saveToFile writes it, without languages
    File saved = write("saved.cfg", new String[] {"rules.xml"}, new PrinterSettings(), new ConfigSaveObject(), "structure", "features");
    assertEquals("structure", new String(new PrinterConfig().readConfigSections(saved)[0]));

    File other = write("other.cfg", new File("x"));
    assertThrows(InvalidClassException.class, () -> new PrinterConfig().readConfigSections(other));
  }
}
