package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** The trap setup window lists only the active printers of the selection. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgTrapSetupTest {

  @Test
  void inactivePrinterGetsNoRow() throws Exception {
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
    node.setActive(false);
    pdb.setSelectionPath(new TreePath(node.getPath()));
    TrapSetupFrame[] f = new TrapSetupFrame[1];
    SwingUtilities.invokeAndWait(() -> f[0] = new TrapSetupFrame(frame, pdb));
    JTable table = findTable(f[0].getContentPane());
    assertNotNull(table);
    assertEquals(0, table.getRowCount());
    SwingUtilities.invokeAndWait(() -> f[0].dispose());
  }

  static JTable findTable(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JTable) {
        return (JTable) child;
      }
      if (child instanceof Container) {
        JTable t = findTable((Container) child);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }
}
