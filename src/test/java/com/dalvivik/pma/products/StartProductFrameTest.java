package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.pdb.PrinterTree;

/**
 * The main window and its own actions: start, printer database tree,
 * preferences and toolbar customizing.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StartProductFrameTest {

  static ProductFrame frame;
  static File home;

  @BeforeAll
  static void start() throws Exception {
    home = Files.createTempDirectory("pmhome").toFile();
    frame = TestProductFrame.start(home);
  }

  /** Runs one of the frame's actions on the event thread. */
  static void act(String key) throws Exception {
    SwingUtilities.invokeAndWait(() -> ProductFrame.resources.getAction(key)
        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, key)));
  }

  /** Runs an action that opens a modal dialog and returns the dialog. */
  static JDialog actModal(String key, Class type) throws Exception {
    SwingUtilities.invokeLater(() -> ProductFrame.resources.getAction(key)
        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, key)));
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (type.isInstance(w) && w.isShowing()) {
          return (JDialog) w;
        }
      }
      Thread.sleep(100);
    }
    fail("no " + type.getSimpleName());
    return null;
  }

  static AbstractButton find(Container c, String text) {
    for (Component comp : c.getComponents()) {
      if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
        return (AbstractButton) comp;
      }
      if (comp instanceof Container) {
        AbstractButton b = find((Container) comp, text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  static void click(AbstractButton b) throws Exception {
    SwingUtilities.invokeAndWait(b::doClick);
    Thread.sleep(300);
  }

  @Test
  void startShowsMenusToolbarTreeAndLog() {
    assertTrue(frame.isShowing());
    assertEquals(5, frame.getJMenuBar().getMenuCount() - 1);
    assertTrue(frame.getJMenuBar().getMenu(0).getItemCount() > 0);
    assertTrue(frame.tb.isShowing());
    assertNotNull(ProductFrame.pdb.getRoot());
    assertTrue(ProductFrame.errorList.getText().contains(ProductFrame.resources.getLabel("statusAndErrorLog")));
  }

  @Test
  void rfidProfileOpensOfflineWithNothingSelected() throws Exception {
    frame.offlineProfile = null;
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.treeControl.clearSelection());
    act("rfidprofile");
    assertNotNull(frame.offlineProfile);
    SwingUtilities.invokeAndWait(() -> frame.offlineProfile.dispose());
  }

  @Test
  void treeFolderAndPrintersSaveAndReopen() throws Exception {
    frame.fChanged = false;
    act("new");
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(null));
    act("newfdr");
    PrinterTree folder = (PrinterTree) ProductFrame.pdb.getRoot().getLastChild();
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(new javax.swing.tree.TreePath(folder.getPath())));
    act("newptr");
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(new javax.swing.tree.TreePath(folder.getPath())));
    act("newptr");
    assertEquals(2, folder.getChildCount());
    ((PrinterTree) folder.getChildAt(0)).getPrinterProperties().setIpAddress("127.0.0.1");

    File pdbFile = new File(home, "tree.pdb");
    ProductFrame.pdb.filename = pdbFile.getPath();
    act("save");
    assertTrue(pdbFile.length() > 0);

    int inFile = ProductFrame.pdb.getRoot().getChildCount();
    frame.fChanged = false;
    act("new");
    assertNull(ProductFrame.pdb.findFolder(folder.getText()));
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.loadTree(pdbFile));
    assertEquals(inFile, ProductFrame.pdb.getRoot().getChildCount());
    PrinterTree f = ProductFrame.pdb.findFolder(folder.getText());
    assertNotNull(f);
    assertEquals(2, f.getChildCount());
    assertEquals("127.0.0.1", ((PrinterTree) f.getChildAt(0)).getPrinterProperties().getIpAddress());

    // exclude, copy and paste, delete, line style
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(new javax.swing.tree.TreePath(((PrinterTree) f.getChildAt(1)).getPath())));
    act("exclude");
    assertFalse(ProductFrame.pdb.isActive((PrinterTree) f.getChildAt(1)));
    act("copy");
    act("append");
    assertEquals(3, f.getChildCount());
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(new javax.swing.tree.TreePath(((PrinterTree) f.getChildAt(2)).getPath())));
    ProductFrame.prefs.showDestructiveWarning = false;
    act("delete");
    assertEquals(2, f.getChildCount());
    act("horizLines");
    assertEquals("Horizontal", ProductFrame.pdb.treeControl.getClientProperty("JTree.lineStyle"));
  }

  @Test
  void preferencesAreSavedToIni() throws Exception {
    JDialog dlg = actModal("prefs", ProductPrefDialog.class);
    JCheckBox mini = (JCheckBox) find(dlg.getContentPane(), ProductFrame.resources.getLabel("minimizedMode"));
    boolean before = ProductFrame.prefs.miniModeEnabled;
    SwingUtilities.invokeAndWait(() -> mini.setSelected(!before));
    click(((ProductPrefDialog) dlg).getDefaultButton());
    assertEquals(!before, ProductFrame.prefs.miniModeEnabled);
    assertTrue(new File(home, "ppm.ini").length() > 0);
  }

  @Test
  void blankMacroNetworkPortStillSavesThePreferences() throws Exception {
    ProductPrefDialog dlg = (ProductPrefDialog) actModal("prefs", ProductPrefDialog.class);
    int port = ProductFrame.prefs.pmProps.networkPort;
    boolean before = ProductFrame.prefs.pmProps.useDatabasePrinter;
    SwingUtilities.invokeAndWait(() -> {
      dlg.txtfMacroNetworkPort.setText("");
      dlg.chkbUseSelDbPrinter.setSelected(!before);
    });
    click(dlg.getDefaultButton());
    assertEquals(!before, ProductFrame.prefs.pmProps.useDatabasePrinter);
    assertEquals(port, ProductFrame.prefs.pmProps.networkPort);
  }

  @Test
  void customizedToolbarReplacesTheToolbar() throws Exception {
    JDialog dlg = actModal("toolbar", com.dalvivik.pma.components.CustomizeToolbarDialog.class);
    click(find(dlg.getContentPane(), ProductFrame.resources.getLabel("clearall")));
    click((JButton) find(dlg.getContentPane(), ProductFrame.resources.getLabel("ok")));
    Thread.sleep(500);
    assertFalse(dlg.isShowing());
    assertTrue(frame.tb.getComponentCount() <= 1);
  }

  @Test
  void printerNameInUseIsRefused() throws Exception {
    frame.fChanged = false;
    act("new");
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(null));
    act("newptr");
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(null));
    act("newptr");
    PrinterTree first = (PrinterTree) ProductFrame.pdb.getRoot().getChildAt(0);
    PrinterTree second = (PrinterTree) ProductFrame.pdb.getRoot().getChildAt(1);
    String secondName = second.getPrinterProperties().getName();
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.setSelectionPath(new javax.swing.tree.TreePath(second.getPath())));
    JDialog editor = actModal("seledit", com.dalvivik.pma.device.PropertyEditor.class);
    javax.swing.JTextField name = findField(editor.getContentPane(), secondName);
    SwingUtilities.invokeAndWait(() -> name.setText(first.getPrinterProperties().getName()));
    SwingUtilities.invokeLater(() -> ((com.dalvivik.pma.device.PropertyEditor) editor).getDefaultButton().doClick());
    JDialog error = null;
    for (int i = 0; i < 50 && error == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog && w != editor
            && ((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
          error = (JDialog) w;
        }
      }
    }
    assertNotNull(error);
    JDialog e = error;
    SwingUtilities.invokeAndWait(e::dispose);
    Thread.sleep(300);
    assertTrue(editor.isShowing());
    click(find(editor.getContentPane(), ProductFrame.resources.getLabel("cancel")));
    assertEquals(secondName, second.getPrinterProperties().getName());
  }

  static javax.swing.JTextField findField(Container c, String text) {
    for (Component comp : c.getComponents()) {
      if (comp instanceof javax.swing.JTextField && text.equals(((javax.swing.JTextField) comp).getText())) {
        return (javax.swing.JTextField) comp;
      }
      if (comp instanceof Container) {
        javax.swing.JTextField f = findField((Container) comp, text);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }

  @Test
  void nodeAddedAndCutOnTheEventThread() throws Exception {
    PrinterTree root = ProductFrame.pdb.getRoot();
    PrinterTree[] node = new PrinterTree[1];
    SwingUtilities.invokeAndWait(() -> node[0] = ProductFrame.pdb.addChildSynchronously(root, 1, "event thread folder"));
    assertSame(root, node[0].getParent());
    SwingUtilities.invokeAndWait(() -> ProductFrame.pdb.cutTreeSynchronously(node[0]));
    assertNull(node[0].getParent());
  }

  @Test
  void aboutShowsProductText() throws Exception {
    act("about");
    SplashWindow about = null;
    for (Window w : Window.getWindows()) {
      if (w instanceof SplashWindow && w.isShowing()) {
        about = (SplashWindow) w;
      }
    }
    assertNotNull(about);
    javax.swing.JTextArea text = null;
    for (Component c : about.getContentPane().getComponents()) {
      if (c instanceof javax.swing.JTextArea) {
        text = (javax.swing.JTextArea) c;
      }
    }
    assertTrue(text.getText().contains("Version 5.06D"));
  }
}
