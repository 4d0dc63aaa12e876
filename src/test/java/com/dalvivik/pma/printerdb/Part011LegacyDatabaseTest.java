package com.dalvivik.pma.printerdb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** An old serialized database tree opens, and one holding a class of no database is refused. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part011LegacyDatabaseTest {

  @TempDir
  File dir;

  private boolean load(PrinterDataBase db, PrinterTree root) throws Exception {
    File file = new File(dir, "old.pdb");
    try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
      out.writeObject(root);
    }
    boolean[] loaded = new boolean[1];
    SwingUtilities.invokeAndWait(() -> loaded[0] = db.loadTree(file));
    return loaded[0];
  }

  @Test
  void oldTreeLoadsAndOtherClassIsRefused() throws Exception {
    ProductFrame frame = TestProductFrame.start(dir);
    Thread closer = TestProductFrame.hideDialogs();
    try {
      PrinterDataBase[] db = new PrinterDataBase[1];
      SwingUtilities.invokeAndWait(() -> db[0] = new PrinterDataBase(frame));
      assertTrue(load(db[0], new PrinterTree()));
      PrinterTree other = new PrinterTree();
      other.setUserObject(new Element("x"));
      assertFalse(load(db[0], other));
    } finally {
      closer.interrupt();
      SwingUtilities.invokeAndWait(() -> frame.dispose());
    }
  }
}
