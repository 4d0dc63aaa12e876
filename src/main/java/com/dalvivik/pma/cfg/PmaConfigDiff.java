package com.dalvivik.pma.cfg;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterObserver;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.paa.CstUploader;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * PmaConfigDiff displays the factory configuration and the saved configurations of a single printer, and allows the
 * user to open, print and save the differences between them using menu items specific to this frame. The comparison
 * of the configurations is done automatically within this frame; difference reports are saved as csv files.
 * 
 */
@SuppressWarnings({ "nls", "serial", "unchecked", "rawtypes" })
public class PmaConfigDiff extends JFrame implements PmaCfgTokens, PrinterObserver {

  protected PmaCfgDataModel dataModel = null;
  public ProductFrame parent = null;
  private DefaultTreeModel treeModel = null;
  public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.ConfigDiff");

  // GUI widgets/frames
  private JMenuBar cfgDiffMenuBar;
  private JToolBar toolBar;
  private JComboBox fontBox = new JComboBox();
  private JComboBox languagesBox = new JComboBox();
  private final String[] fontSizes = { "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
  private JComboBox fontSizeBox = new JComboBox(fontSizes);
  private CfgDiffTableModel tableMenusModel;
  private JTable configMenusTable;
  private static final boolean DEBUG = false;
  private ConfigUploadDialog statusDialog = null;
  static boolean uploading = false;
  private PmaConfigDiff cfgDiffFrame;

  private boolean showHidden = true;
  public static final Color LIGHT_BLUE = new Color(192, 192, 255);

  private boolean diffOnlyView = false;
  private Vector diffOnlyVector = new Vector();
  private Vector allMenusVector = new Vector();

  private File currentReportFile = null;
  private boolean differencesSaved = false;
  private boolean configsDiffed = false;
  private boolean firstTimePrinting = true;

  // Source of data depends on how user brings in info (from open, upload, etc.)
  private boolean dataFromPrinter = true;

  private Printer printer = null;

  private boolean langThreadRunning = false;
  private ConfigDiffAction language_action;

  private JOptionPane op = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);

  private JDialog printWaitDialog;

  private int paaOrSMTFiles;

  private boolean fontsChanged = false;

  // Menu Levels
  private static final int AFTER_OPEN_MENUS = 0;
  private static final int AFTER_UPLOAD_MENUS = 1;
  private static final int INITIAL_MENUS = 2;
  private int menuLevel = 1;

  /**
   * Constructor
   */
  public PmaConfigDiff(ProductFrame parentFrame) {
    parent = parentFrame;
    cfgDiffFrame = this;
  }

  /**
   * Sets the text above the progress bar during the upload of configurations and language.
   */
  void setStatus(String major, String minor) {
    if (statusDialog != null) {
      if ((major == null) && (minor != null)) {
        statusDialog.setText("", minor);
      } else if ((major != null) && (minor == null)) {
        statusDialog.setText(major, "");
      } else {
        statusDialog.setText(major, minor);
      }
    }
  }

  /**
   * This is used to hold the values and information for a particular cell in the table. It is used during rendering of the
   * table and is usually set as the cell value in the diff Vectors.
   * 
   */
  class DiffValueContainer {
    private boolean isDifferent = false;
    private Object value = null;
    private boolean highlightMenuName = false;
    private boolean topMenu = false;

    public DiffValueContainer() {
    }

    public boolean isDifferent() {
      return isDifferent;
    }

    public Object getValue() {
      return value;
    }

    public void setDifferent(boolean isDifferent) {
      this.isDifferent = isDifferent;
    }

    public void setValue(Object value) {
      this.value = value;
    }

    public void highlightMenuName(boolean b) {
      highlightMenuName = b;
    }

    public boolean isHighlighted() {
      return highlightMenuName;
    }

    public void setTopMenu(boolean b) {
      topMenu = b;
    }

    public boolean isTopMenu() {
      return topMenu;
    }
  }

  /**
   * Uploads the factory configuration and the configurations to compare from the selected printer, then builds the
   * difference table.
   */
  class UploadDifferences extends Thread {

    boolean selected[];

    public UploadDifferences(boolean selected[]) {
      this.selected = selected;
      // Clearing loadedLanguages makes LoadLanguage fetch languages from the printer again instead
      // of reusing those of an earlier upload.
      if (dataModel != null) // Try to make sure upload will reload the selected configuration
      {
        for (int i = 0; i < dataModel.loadedLanguages.length; i++) {
          dataModel.loadedLanguages[i] = false;
        }
      }
    }

    @Override
    public void run() {
      boolean isOk = true;
      // isOkToSave may show a modal dialog from this worker thread; a Cancel answer skips the
      // upload and only hides the status dialog.
      if (isOkToSave(false)) {
        try {
          dataModel = new PmaCfgDataModel(cfgDiffFrame);
          printer = parent.getSelectedPrinterConnection(cfgDiffFrame);
          if (printer == null) {
            throw new Exception("No printer selected");
          }
          cfgDiffFrame.setTitle(resources.getTitle("") + "  [" + printer.getName() + "]");
          statusDialog = new ConfigUploadDialog(cfgDiffFrame, resources.getTitle("diff"));

          // First upload CST information from printer and set it in the data model
          dataModel.setCstNames(uploadCstInfo(printer));

          // Add the SMT feature menu
          PmaCfgMenu menu = new PmaCfgMenu("paaSMTActive", dataModel);
          menu.SetEnumeration();
          // The SMT feature menu is added before the language preferences and the upload, so it is
          // part of the same data model.
          menu.lInc = 3;
          dataModel.addMenu("paaSMTActive", menu);

          if (dataModel.addLanguagePrefs(printer, selected)) {
            dataModel.staticRulesFromPtr = false;
            dataModel.setUTF8(printer.isUTF8());

            isOk = dataModel.upload(printer, selected, true, true);
            if (!isOk) {
              setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              throw new Exception("Configuration upload failure");
            }
            if (!dataModel.staticRulesFromPtr) {
              // If rules not retrieved from printer, read from XML
              dataModel.link.setPrinterPlatform(dataModel.getPrinterPlatform());
              dataModel.link.readXMLStaticRules();
            }

            // Validate values just uploaded
            PaaMenuFactory.validateUpload(dataModel);
            // Sets up menu tree, etc.
            afterLoading();

            // Table vectors and the model are rebuilt on the event dispatch thread; configsDiffed
            // and the menu state below are set on this thread without waiting for that rebuild.
            SwingUtilities.invokeLater(new Runnable() {

              @Override
              public void run() {
                dataFromPrinter = true;
                diffOnlyView = false;
                cleanTableData();
                diffFactoryWithSavedConfigs();
                createCfgDiffTable(null, null, true);
              }
            });
            configsDiffed = true; // for prompting to save
            activateMenus(AFTER_UPLOAD_MENUS);
          }

        } catch (Exception e) {
          System.out.println("Error uploading configurations for difference comparision");
          System.out.println("Error detected => " + e.getLocalizedMessage());
          configsDiffed = false;
          dataFromPrinter = true;
          diffOnlyView = false;
        }
      }
      if (statusDialog != null) {
        statusDialog.setVisible(false);
      }
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Prints the difference table to the printer the user chooses from the print dialog.
   */
  class PrintDifferences extends Thread {

    @Override
    public void run() {
      // The wait dialog is shown only for the first print in the life of this frame.
      if (firstTimePrinting) {
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            startPrintWaitMonitor();
          }
        });
        firstTimePrinting = false;
      }
      // Entry 0 is the date for every footer; entry 1 is the printer name or report file name when
      // one is known.
      Object ob[] = new Object[2];
      String footer = "";
      ob[0] = new Date();
      if (printer != null) {
        ob[1] = printer.getName();
        footer = MessageFormat.format(resources.getMessage("footer1"), ob);
      } else if (currentReportFile != null) {
        ob[1] = currentReportFile.getName();
        footer = MessageFormat.format(resources.getMessage("footer2"), ob);
      } else {
        // Neither a printer nor a report file is known
        footer = MessageFormat.format(resources.getMessage("footer3"), ob);
      }
      try {
        configMenusTable.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(resources.getMessage("printHeader")), new MessageFormat(
                        footer + resources.getMessage("page")));
      } catch (PrinterException pe) {
        System.out.println(resources.getMessage("errorPrinting") + pe.getLocalizedMessage());
      }
    }
  }

  /**
   * Opens a UTF-8 .csv difference report that the user chooses from the file dialog.
   */
  class OpenDifferences extends Thread {

    @Override
    public void run() {
      open();
    }
  }

  /**
   * Thread for loading a user selected language into the dataModel.
   */
  class LoadLanguage extends Thread {

    String language = "";
    int languageIndex = 0;

    public LoadLanguage(String lang, int index) {
      language = lang;
      languageIndex = index;
    }

    @Override
    public void run() {
      langThreadRunning = true;
      try {
        // Languages already uploaded are only switched to; otherwise the printer is first checked
        // to see that it supports the chosen language, and then the language is uploaded.
        if (dataModel.loadedLanguages[languageIndex] == false) { // Not yet loaded
          Printer printer = parent.getSelectedPrinterConnection(cfgDiffFrame);

          statusDialog = new ConfigUploadDialog(cfgDiffFrame, resources.getTitle("loadLanguages"));

          if (checkSelectedLanguage(printer, (String) languagesBox.getSelectedItem())) {
            setConfigLang(printer, (String) languagesBox.getSelectedItem());
          } else {
            if (!printer.isCancelConnect()) {
              JOptionPane.showMessageDialog(cfgDiffFrame, resources.getMessage("langUnsupported"), resources.getTitle("warning"),
                              JOptionPane.WARNING_MESSAGE);
            }
            languagesBox.setSelectedItem(PmaCfgDataModel.getLanguageNameFromTag(dataModel.langTags[dataModel.currentLanguage]));
          }
          statusDialog.dispose();
        } else { // Language already loaded
          languagesBox.setSelectedItem(language);
          dataModel.currentLanguage = languageIndex;
        }

        // Rebuild the table on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            cleanTableData();
            diffFactoryWithSavedConfigs();
            createCfgDiffTable(null, null, !diffOnlyView);
          }
        });

      } catch (Exception e) {
        // statusDialog may be an earlier dialog or null if the exception happened before it was
        // created.
        statusDialog.setText("Error uploading the selected language", e.toString());
        statusDialog.setWindowClosingOverride();
      }
      // A flag, not a lock, guards against a second load; it is cleared after the rebuild is
      // queued, not after it runs.
      langThreadRunning = false;
    }

  }

  private void activateMenus(int menusSelector) {
    switch (menusSelector) {
    case AFTER_OPEN_MENUS:
      resources.getAction("open").setEnabled(true);
      resources.getAction("save").setEnabled(false);
      resources.getAction("saveas").setEnabled(false);
      resources.getAction("print").setEnabled(true);
      resources.getAction("diff").setEnabled(true);
      ResourceHandler.getMenuItem(cfgDiffMenuBar, "view").setEnabled(false);
      resources.getAction("all").setEnabled(false);
      resources.getAction("diffonly").setEnabled(false);
      break;
    case AFTER_UPLOAD_MENUS:
      resources.getAction("open").setEnabled(true);
      resources.getAction("save").setEnabled(true);
      resources.getAction("saveas").setEnabled(true);
      resources.getAction("print").setEnabled(true);
      resources.getAction("diff").setEnabled(true);
      ResourceHandler.getMenuItem(cfgDiffMenuBar, "view").setEnabled(true);
      resources.getAction("all").setEnabled(true);
      resources.getAction("diffonly").setEnabled(true);
      break;
    case INITIAL_MENUS:
    default:
      resources.getAction("open").setEnabled(true);
      resources.getAction("save").setEnabled(false);
      resources.getAction("saveas").setEnabled(false);
      resources.getAction("print").setEnabled(false);
      resources.getAction("diff").setEnabled(true);
      ResourceHandler.getMenuItem(cfgDiffMenuBar, "view").setEnabled(false);
      resources.getAction("all").setEnabled(false);
      resources.getAction("diffonly").setEnabled(false);
      break;
    }
  }

  /**
   * Used to create table after configurations are diffed, or after a diff report is loaded from file. If tableHeader and data
   * are null, it is assumed table is being populated from data uploaded or from the dataModel.
   */
  private void createCfgDiffTable(Vector tableHeader, Vector data, boolean allMenusView) {
    if (tableHeader == null) {
      tableHeader = new Vector();
    }
    if (dataFromPrinter && (dataModel != null)) {
      tableHeader.add(resources.getLabel("menuName"));
      tableHeader.add(resources.getLabel("menuLevel"));
      tableHeader.add(resources.getLabel("factory"));
      // Header columns begin at configLoaded index 1 while getConfigName takes i - 1, so
      // configuration 1 is named by entry 0; the factory column (index 0) has a fixed label.
      for (int i = 1; i < 9; i++) {
        if (dataModel.configLoaded[i]) {
          tableHeader.add(dataModel.getConfigName(i - 1));
        }
      }
    } else {
      cleanTableData();
      diffOnlyVector = data;
    }
    tableMenusModel = new CfgDiffTableModel(tableHeader);
    // setDataVector shares these vectors with the model, so cleanTableData also empties whatever
    // the table currently shows.
    if (allMenusView) {
      tableMenusModel.setDataVector(allMenusVector, tableHeader);
    } else {
      tableMenusModel.setDataVector(diffOnlyVector, tableHeader);
    }
    configMenusTable.setModel(tableMenusModel);
    // Need to set column widths with each new model
    setTableColumnWidths();
    configMenusTable.revalidate(); // must call for table to display in scroll pane
  }

  /**
   * Expand sub-menus for the root menu table row.
   */
  private void expandSubMenus(PmaCfgNode node) {
    boolean factoryValuesDifferent = false;
    DiffValueContainer dvc = null;
    Enumeration subNodes = node.children();
    // menuLevel is a field shared across the recursion; it goes up on entry and down on exit, so a
    // child of a level 1 main menu is shown as level 2 and a grandchild as level 3.
    menuLevel++;
    while (subNodes.hasMoreElements()) {
      PmaCfgNode subNode = (PmaCfgNode) subNodes.nextElement();
      PmaCfgMenu menu = (PmaCfgMenu) subNode.getUserObject();
      Vector data = new Vector();
      dvc = new DiffValueContainer();
      dvc.setValue(menu.getName(dataModel.currentLanguage));
      data.addElement(dvc);
      dvc = new DiffValueContainer();
      dvc.setValue(new Integer(menuLevel));
      data.addElement(dvc);
      // Columns follow configLoaded order, index 0 being the factory column; cells are added only
      // for loaded configurations, so each row is as long as the header built in
      // createCfgDiffTable.
      for (int i = 0; i < 9; i++) {
        dvc = new DiffValueContainer();
        if (dataModel.configLoaded[i]) {
          switch (menu.Mt) {
          case 2: // enumerated
            int index = menu.getValue(i);
            String factoryMenuText = menu.getChild(menu.getValue(0)).toEnumString();
            String menuText = menu.getChild(index).toEnumString();
            // Index 0 is the factory configuration, so it is never marked different from itself.
            if ((i != 0) && !factoryMenuText.equals(menuText)) {
              dvc.setDifferent(true);
              factoryValuesDifferent = true;
            }
            dvc.setValue(menuText);
            data.addElement(dvc);
            break;

          case 3:
          case 6:
            // These menu types compare raw values with != on the value from getValue, while
            // enumerated menus compare the displayed enum text.
            if ((i != 0) && (menu.getValue(0) != menu.getValue(i))) {
              dvc.setDifferent(true);
              factoryValuesDifferent = true;
            }
            dvc.setValue(menu.valueToString(menu.getValue(i)));
            data.addElement(dvc);
            break;
          case 8:
          case 9:
            if ((i != 0) && (menu.getValue(0) != menu.getValue(i))) {
              dvc.setDifferent(true);
              factoryValuesDifferent = true;
            }
            dvc.setValue(menu.valueToString(menu.getValue(i)));
            data.addElement(dvc);
            break;

          default:
            // Other menu types are shown as blank cells
            dvc.setValue(" ");
            data.addElement(dvc);
            break;
          }
        }
      }
      if (!menu.isDefeated()) {
        // Only column 1 is checked here, which always holds the menu level as an Integer, so this
        // comparison with a blank string does not hold for rows built in this method.
        if (((DiffValueContainer) data.get(1)).getValue().equals(" ")) {
          DiffValueContainer prevDVC = (DiffValueContainer) data.get(0);
          prevDVC.setTopMenu(true);
          diffOnlyVector.add(data);
        }
        // A row that is both a top menu and different is added to diffOnlyVector twice, as the
        // same Vector instance.
        if (factoryValuesDifferent) {
          DiffValueContainer prevDVC = (DiffValueContainer) data.get(0);
          prevDVC.highlightMenuName(true);
          diffOnlyVector.add(data);
          factoryValuesDifferent = false;
        }
        // Defeated menus are skipped together with their whole subtree, so neither view shows
        // their sub-menus.
        allMenusVector.add(data);
        // Now determine if any sub-menus
        if (!subNode.isLeaf()) {
          expandSubMenus(subNode);
        }
      }
    }
    menuLevel--;
  }

  /**
   * Used to write the factory configuration diff data to the model.
   */
  private void diffFactoryWithSavedConfigs() {

    boolean factoryValuesDifferent = false;
    DiffValueContainer dvc = null;

    Enumeration mainMenuNodes = ((PmaCfgNode) treeModel.getRoot()).children();
    while (mainMenuNodes.hasMoreElements()) {

      // Each main menu starts again at level 1 because expandSubMenus may leave the field changed
      // if it exits early through an exception.
      menuLevel = 1;

      PmaCfgNode node = (PmaCfgNode) mainMenuNodes.nextElement();
      PmaCfgMenu menu = (PmaCfgMenu) node.getUserObject();
      Vector data = new Vector(); // Unique vector for each main menu and sub menus
      if (!menu.isDefeated()) {
        dvc = new DiffValueContainer();
        dvc.setTopMenu(true); // Highlight main menu name in row
        dvc.setValue(menu.getName(dataModel.currentLanguage));
        data.addElement(dvc);
        dvc = new DiffValueContainer();
        dvc.setValue(new Integer(menuLevel));
        data.addElement(dvc);
        // Figure out if any menus differ from the factory setting
        if (menu.Mt == 2) { // Enumerated menu
          for (int i = 0; i < 9; i++) {
            if (dataModel.configLoaded[i]) {
              dvc = new DiffValueContainer();
              int index = menu.getValue(i);
              String factoryMenuText = menu.getChild(menu.getValue(0)).toEnumString();
              String menuText = menu.getChild(index).toEnumString();
              if ((i != 0) && !factoryMenuText.equals(menuText)) {
                dvc.setDifferent(true);
                factoryValuesDifferent = true;
              }
              dvc.setValue(menuText);
              data.addElement(dvc);
            }
          }
          allMenusVector.add(data);
          if (factoryValuesDifferent) {
            // If this main menu had difference(s), then add vector to diff only vector
            DiffValueContainer prevDVC = (DiffValueContainer) data.get(0);
            prevDVC.highlightMenuName(true);
            diffOnlyVector.add(data);
            factoryValuesDifferent = false;
          } else {
            // Add a separate row of the same length with blank values for the diff only view
            Vector specialData = new Vector();
            dvc = new DiffValueContainer();
            dvc.setTopMenu(true); // Highlight main menu name in row
            dvc.setValue(menu.getName(dataModel.currentLanguage));
            specialData.addElement(dvc);
            dvc = new DiffValueContainer();
            dvc.setValue(new Integer(menuLevel));
            specialData.addElement(dvc);
            for (int i = 0; i < 9; i++) {
              if (dataModel.configLoaded[i]) {
                dvc = new DiffValueContainer();
                dvc.setValue(" ");
                specialData.addElement(dvc);
              }
            }
            diffOnlyVector.add(specialData);
          }
        } else { // Not an enumerated menu type
          for (int i = 0; i < 9; i++) {
            if (dataModel.configLoaded[i]) {
              dvc = new DiffValueContainer();
              dvc.setValue(" ");
              data.addElement(dvc);
            }
          }
          diffOnlyVector.add(data);
          allMenusVector.add(data);
        }

        // Now determine if any sub-menus
        expandSubMenus(node);
      }
    }
  }

  /**
   * ActionListener that handles all menu and button events for this frame.
   */
  class ConfigDiffAction extends AbstractAction {

    public ConfigDiffAction(String text) {
      super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      String act = (getValue(Action.NAME)).toString();
      if (act.equals("diff")) {
        // Entries 0 to 5 select configurations for upload; the remaining entries are language
        // slots that setConfigLang sets as 5 + index.
        boolean[] selected = new boolean[18];
        for (int i = 0; i < 6; i++) {
          selected[i] = true;
        }
        new UploadDifferences(selected).start();
      } else if (act.equals("print")) {
        new PrintDifferences().start();
      } else if (act.equals("open")) {
        new OpenDifferences().start();
      } else if (act.equals("save")) {
        // Only the diff only view may be saved; otherwise a warning is shown and nothing is
        // written.
        if (diffOnlyView == true) {
          if (currentReportFile == null) {
            saveAs();
          } else {
            saveDifferences(currentReportFile);
          }
        } else {
          JOptionPane.showMessageDialog(cfgDiffFrame, resources.getMessage("saveDiffsOnly"), resources.getTitle("diffsOnly"),
                          JOptionPane.WARNING_MESSAGE);
        }
      } else if (act.equals("saveas")) {
        if (diffOnlyView == true) {
          saveAs();
        } else {
          JOptionPane.showMessageDialog(cfgDiffFrame, resources.getMessage("saveDiffsOnly"), resources.getTitle("diffsOnly"),
                          JOptionPane.WARNING_MESSAGE);
        }
      } else if (act.equals("all")) {
        diffOnlyView = false;
        tableMenusModel.setDataVector(allMenusVector, tableMenusModel.getColumnNames());
        setTableColumnWidths();
        configMenusTable.revalidate(); // must call for table to display in scroll pane
      } else if (act.equals("diffonly")) {
        diffOnlyView = true;
        tableMenusModel.setDataVector(diffOnlyVector, tableMenusModel.getColumnNames());
        setTableColumnWidths();
        configMenusTable.revalidate(); // must call for table to display in scroll pane
      } else if (act.equals("choose_font")) {
        chooseFont_actionPerformed();
      } else if (act.equals("select_language")) {
        String lang = (String) languagesBox.getSelectedItem();
        int index = dataModel.getLanguageIndexFromName(lang);
        if (!langThreadRunning) {
          new LoadLanguage(lang, index).start();
        }
      } else if (act.equals("exit")) {
        close_actionPerformed();
      }
    }
  }

  /**
   * Table Model for displaying configuration menus.
   */
  class CfgDiffTableModel extends DefaultTableModel {

    // The configuration labels are overwritten within the no-argument constructor with
    // the predefinedPegasusNames text
    private String columnNames[] = { ResourceHandler.getLabelText("menuName"), ResourceHandler.getLabelText("menuLevel"),
        ResourceHandler.getLabelText("factory"), "Cfg 1", "Cfg 2", "Cfg 3", "Cfg 4", "Cfg 5", "Cfg 6", "Cfg 7", "Cfg 8" };

    /**
     * CfgDiffTableModel
     */
    public CfgDiffTableModel() {
      try {
        String cfgNames[] = ResourceHandler.getTextArray("predefinedPegasusNames");
        // At most eight names are copied into the Cfg columns (indices 3 to 10); any further names
        // are ignored.
        for (int i = 0; (i < cfgNames.length) && (i < 8); i++) {
          columnNames[3 + i] = cfgNames[i];
        }

        setColumnIdentifiers(DefaultTableModel.convertToVector(columnNames));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Clear the rows from the table model
     */
    public void clear() {
      if (dataVector != null) {
        for (int i = getRowCount() - 1; i >= 0; i--) {
          removeRow(i);
        }
      }
    }

    public CfgDiffTableModel(Vector header) {
      try {
        setColumnIdentifiers(header);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns the data object for the requested row and column of the Configuration Menus table.
     */
    @Override
    public Object getValueAt(int row, int col) {
      Vector rowVector = dataVector.elementAt(row);
      return rowVector.elementAt(col);
    }

    /**
     * Returns the class of the column (Integer, String, etc.)
     */
    @Override
    public Class getColumnClass(int c) {
      // Column class comes from row 0; with all cells being DiffValueContainer the table uses
      // ColorCellRenderer. An empty model makes getValueAt(0, c) throw.
      if (getValueAt(0, c) == null) {
        return new Object().getClass();
      }
      return getValueAt(0, c).getClass();
    }

    private Vector getColumnNames() {
      return columnIdentifiers;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    /**
     * Updates the data object in the table model.
     */
    @Override
    public void setValueAt(Object aValue, int row, int col) {
      dataVector.elementAt(row).setElementAt(aValue, col);
      fireTableCellUpdated(row, col);
    }

  }

  /**
   * Table Cell Renderer to set background color and justification of row cells.
   */
  class ColorCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      } else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        setFont(table.getFont().deriveFont(Font.PLAIN));
        if (value instanceof DiffValueContainer) {
          if (((DiffValueContainer) value).isDifferent()) {
            setFont(table.getFont().deriveFont(Font.BOLD));
            setBackground(Color.yellow);
          }
          if (((DiffValueContainer) value).getValue() instanceof Integer) {
            String intValue = ((Integer) ((DiffValueContainer) value).getValue()).toString();
            setText(intValue);
          } else if (((DiffValueContainer) value).getValue() instanceof String) {
            String strValue = (String) ((DiffValueContainer) value).getValue();
            setText(strValue.trim());
          }
          // Light blue highlighting of changed menu names is shown only in the all menus view,
          // because in the diff only view every listed row is already a difference.
          if (((DiffValueContainer) value).isHighlighted() && !diffOnlyView) {
            setBackground(LIGHT_BLUE);
          }
          if (((DiffValueContainer) value).isTopMenu()) {
            setFont(table.getFont().deriveFont(Font.BOLD));
          }
          if (column == 0) {
            setHorizontalAlignment(LEFT);
          } else if (column == 1) {
            setHorizontalAlignment(CENTER);
          } else {
            setHorizontalAlignment(RIGHT);
          }
        } else {
          setBackground(table.getBackground());
          setFont(table.getFont().deriveFont(Font.PLAIN));
        }
      }

      // Change height of row (used when user changes font for table)
      if (fontsChanged) {
        Dimension d = getPreferredSize();
        table.setRowHeight(d.height);
        fontsChanged = false;
      }

      return this;
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      FontMetrics fm = getFontMetrics(getFont());
      // The measured width of the text is added on top of the default preferred width, so cells
      // are wider than the text needs.
      char[] chars = getText().toCharArray();
      int w = 0;
      for (int i = 0; i < chars.length; i++) {
        w += fm.charWidth(chars[i]);
      }
      d.width += w;
      d.height = fm.getHeight();
      return d;
    }
  }

  /**
   * Open a configuration .csv file that contains saved comparison data.
   */
  private void open() {
    if (isOkToSave(false)) {
      FileHandler filer = new FileHandler("csv", resources.getLabel("csvFormat"));
      filer.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      int option = filer.showOpenDialog(PmaConfigDiff.this);
      File f = filer.getSelectedFile();
      if ((option == JFileChooser.APPROVE_OPTION) && (f != null && (f.getName() != null))) {
        setTitle(resources.getTitle("") + "  [" + f.getName() + "]"); // Set file name in title bar
        currentReportFile = f;
        dataFromPrinter = false; // Data now comes from the report file

        loadDiffTable(f);
        activateMenus(AFTER_OPEN_MENUS);
        configsDiffed = false; // No need to prompt user to save diffed configs
        differencesSaved = false; // No differences pending to be saved

      }
    }
  }

  /**
   * Checks if ok to continue. Figures out if diffed configurations are unsaved, and optionally prompts user to save them.
   */
  private boolean isOkToSave(boolean exiting) {
    boolean wantToSave = false;
    boolean okToSave = true;
    int option;
    String msg = "";
    // Only a printer comparison that has not been saved is prompted for; data opened from a report
    // never is. A No answer continues without saving.
    if (dataFromPrinter && configsDiffed && !differencesSaved) {
      if (exiting) {
        msg = resources.getMessage("notSavedExiting");
      } else {
        msg = resources.getMessage("notSaved");
      }
      option = JOptionPane.showConfirmDialog(cfgDiffFrame, msg, resources.getTitle("saveQuestion"), JOptionPane.YES_NO_CANCEL_OPTION);
      if (option == JOptionPane.YES_OPTION) {
        wantToSave = true;
      } else if (option == JOptionPane.CANCEL_OPTION) {
        wantToSave = false;
        okToSave = false;
      }
    }
    if (wantToSave) {
      // Saving from here works only in the diff only view; in the other view, choosing Yes cancels
      // the action that was in progress.
      if (diffOnlyView == true) {
        saveAs();
        // saveDifferences sets differencesSaved only when the file is written, so a cancelled
        // dialog or a failed write stops the action in progress.
        if (!differencesSaved) {
          okToSave = false;
        }
      } else {
        JOptionPane.showMessageDialog(cfgDiffFrame, resources.getMessage("saveDiffsOnly"), resources.getTitle("diffsOnly"),
                        JOptionPane.WARNING_MESSAGE);
        okToSave = false;
      }
    }
    return okToSave;
  }

  /**
   * Load selected config .csv file and display information on GUI.
   */
  private void loadDiffTable(File file) {
    String line = null;
    Vector data = null;
    Vector tableHeader = new Vector();
    final Vector tableData = new Vector();

    try {
      BufferedReader bufRdr = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

      boolean headerLine = true;
      while ((line = bufRdr.readLine()) != null) {
        data = new Vector();
        // StringTokenizer merges consecutive commas, so empty cells are dropped; blank cells saved
        // as " " keep their position because a space is a token.
        StringTokenizer st = new StringTokenizer(line, ",");
        if (headerLine) {
          while (st.hasMoreTokens()) {
            String str = st.nextToken();
            tableHeader.addElement(str);
          }
          headerLine = false;
        } else {
          int tokenCount = 0;
          String factoryValue = "";
          while (st.hasMoreTokens()) {
            String str = st.nextToken();
            DiffValueContainer dvc = new DiffValueContainer();
            if (tokenCount == 0) { // Column 1 (menu name)
              tokenCount++;
            } else if (tokenCount == 1) { // Column 2 (menu level)
              tokenCount++;
            } else if (tokenCount == 2) { // Column 3 (factory value for current menu)
              factoryValue = str;
              // A factory value of a single space marks a heading row, matching the blank cells
              // written for main menus when the report was saved.
              if (factoryValue.equals(" ")) {
                DiffValueContainer heading = (DiffValueContainer) data.get(0);
                heading.setTopMenu(true);
              }
              tokenCount++;
            } else {
              // Remaining columns (saved configurations)
              if (!str.trim().equals(factoryValue.trim())) {
                dvc.setDifferent(true);
              }
            }
            dvc.setValue(str);
            data.addElement(dvc);

          }
          tableData.add(data);
        }
      }

      // The last row of the diff report file holds the selected language.
      Vector lastRow = (Vector) tableData.lastElement();
      DiffValueContainer dvc = (DiffValueContainer) lastRow.lastElement();
      String lang = (String) dvc.getValue();

      // The listener is removed while the box is refilled, so adding the item does not start a
      // LoadLanguage thread.
      languagesBox.removeActionListener(language_action);
      if (languagesBox.getItemCount() > 0) {
        languagesBox.removeAllItems();
      }
      languagesBox.addItem(lang);
      // The language list is disabled because a report from file cannot load other languages.
      languagesBox.setEnabled(false);
      languagesBox.addActionListener(language_action);

      // Remove the row containing the language data before the table is built.
      tableData.removeElementAt(tableData.size() - 1);

      bufRdr.close();

      // Build the table on the event dispatch thread
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          createCfgDiffTable(tableHeader, tableData, false);
          cfgDiffFrame.repaint();
        }
      });

    } catch (Exception e) {
      JOptionPane.showMessageDialog(cfgDiffFrame, resources.getMessage("openError"), resources.getTitle("openingError"),
                      JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Allows user to change location and file name of the diff report.
   */
  private void saveAs() {
    FileHandler filer = new FileHandler("csv", resources.getLabel("csvFormat"));
    filer.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    int option = filer.showSaveDialog(PmaConfigDiff.this);
    File f = filer.getSelectedFile();
    if ((option == JFileChooser.APPROVE_OPTION) && (f != null && (f.getName() != null))) {
      currentReportFile = f;
      saveDifferences(currentReportFile);
    }
  }

  /**
   * Initialize the languages combo box with the language names of the data model.
   */
  public void initLanguages(int initialLanguage) {
    languagesBox.removeActionListener(language_action);
    if (languagesBox.getItemCount() > 0) {
      languagesBox.removeAllItems();
    }

    String[] tags = dataModel.getLanguageTagsFromMenu();
    for (int i = 0; i < tags.length; i++) {
      // A loadStatus of 2 lists only languages already loaded; otherwise every language tag from
      // the menu is listed.
      if (dataModel.loadStatus == 2) {
        if (dataModel.loadedLanguages[i]) {
          languagesBox.addItem(PmaCfgDataModel.getLanguageNameFromTag(tags[i]));
        }
      } else {
        languagesBox.addItem(PmaCfgDataModel.getLanguageNameFromTag(tags[i]));
      }
    }
    // The item chosen follows currentLanguage, not initialLanguage; initialLanguage is only used
    // as a lower bound on the item count.
    if (languagesBox.getItemCount() > initialLanguage) {
      String tag = tags[dataModel.currentLanguage];
      languagesBox.setSelectedItem(PmaCfgDataModel.getLanguageNameFromTag(tag));
    }
    languagesBox.addActionListener(language_action);
  }

  /**
   * Checks if selected language is supported for the printer configuration being viewed. This is used so that unloaded
   * languages can be detected before they are loaded.
   */
  private boolean checkSelectedLanguage(Printer printer, String lang) {
    boolean supported = false;
    // A separate data model is used so that reading the printer's language list does not overwrite
    // the loaded configurations in dataModel.
    PmaCfgDataModel dm = new PmaCfgDataModel(this);
    // uploadType 2 makes update() report progress with the "verifyLangs" label while only the
    // structure is read from the printer.
    dm.uploadType = 2;
    if (dm.uploadStructure(printer)) {
      String[] tags = dm.getLanguageTagsFromMenu();
      for (int i = 0; i < tags.length; i++) {
        if (tags[i].equals(PmaCfgDataModel.getLanguageTagFromName(lang))) {
          supported = true;
          break;
        }
      }
    }
    dm.uploadType = 0;
    return supported;
  }

  /**
   * Uploads the selected language from the printer and makes it the current language.
   */
  public void setConfigLang(Printer printer, String lang) {
    int index = dataModel.getLanguageIndexFromName(lang);
    boolean[] flags = new boolean[18];
    // The flags array shares its layout with the upload call in UploadDifferences, where entries 0
    // to 5 are set and the array length is 18; the language at index n sets entry 5 + n, so
    // language index 2 sets entry 7.
    flags[5 + index] = true;
    // uploadType selects the status label shown in update(): 1 reports language upload progress;
    // it is reset to 0 once the upload returns.
    dataModel.uploadType = 1;
    if (dataModel.upload(printer, flags, true, true)) {
      languagesBox.setSelectedItem(lang);
      dataModel.currentLanguage = index;
    } else {
      JOptionPane.showMessageDialog(cfgDiffFrame, resources.getMessage("uploadFailed"), resources.getTitle("error"),
                      JOptionPane.ERROR_MESSAGE);
      languagesBox.setSelectedItem(PmaCfgDataModel.getLanguageNameFromTag(dataModel.langTags[dataModel.currentLanguage]));
    }
    dataModel.uploadType = 0;
  }

  /**
   * Changes font and font size for the table.
   */
  void chooseFont_actionPerformed() {
    if (configMenusTable != null) {
      configMenusTable.setFont(new Font((String) fontBox.getSelectedItem(), Font.PLAIN, Integer.parseInt((String) fontSizeBox
                      .getSelectedItem())));
      fontsChanged = true;
    }
  }

  /**
   * Returns the UTF8 Byte Order Mark used to indicate the information in the saved .csv file is encoded in UTF8 format.
   */
  private byte[] getUTF8_BOM() {
    byte x[] = new byte[3];
    x[0] = (byte) Integer.parseInt("EF", 16);
    x[1] = (byte) Integer.parseInt("BB", 16);
    x[2] = (byte) Integer.parseInt("BF", 16);
    return x;
  }

  /**
   * Saves differences between selected configurations in the .csv file. Writes UTF-8 format to the file, along with the
   * UTF-8 Byte Order Mark.
   */
  private void saveDifferences(File f) {
    TableModel model = configMenusTable.getModel();
    OutputStreamWriter out = null;
    if (f != null) {
      try {
        out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");

        // The byte order mark is decoded and then written through the UTF-8 writer, so the file
        // starts with those three bytes; StringTokenizer in loadDiffTable keeps them as part of
        // the first header token.
        out.write(new String(getUTF8_BOM(), "UTF-8"));

        // Write the column headers first
        for (int i = 0; i < model.getColumnCount(); i++) {
          // Each value is followed by a comma, including the last one. Values are not quoted, so a
          // menu name or value that contains a comma moves the later cells in the file into the
          // wrong columns.
          out.write(model.getColumnName(i) + ",");
        }
        out.write("\n");

        // Now write rows of data
        for (int i = 0; i < model.getRowCount(); i++) {
          for (int j = 0; j < model.getColumnCount(); j++) {
            DiffValueContainer aValue = (DiffValueContainer) model.getValueAt(i, j);
            // Cells whose value is neither Integer nor String are left out with no placeholder,
            // which moves the later cells of that row left in the file.
            if (aValue != null) {
              if (aValue.getValue() instanceof Integer) {
                out.write(((Integer) aValue.getValue()).toString() + ",");
              } else if (aValue.getValue() instanceof String) {
                out.write(aValue.getValue().toString() + ",");
              }
            }
          }
          out.write("\n");
        }

        // Write the selected language as the last row
        out.write((String) languagesBox.getSelectedItem() + ",");
        out.write("\n");

        out.close();
        differencesSaved = true;

      } catch (IOException e) {
        JOptionPane.showMessageDialog(cfgDiffFrame, f.getName() + ": " + e.getLocalizedMessage(),
                        resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        if (out != null) {
          try {
            out.close();
          } catch (IOException e1) {
            System.out.println(resources.getMessage("errorClosingFile") + f.getName());
          }
        }
      }
    }
  }

  /**
   * Constructs the data model: Escape rules, root model, tree model
   */
  private void afterLoading() {
    checkUserModify();

    // Set dynamic escape rules for configurations loaded
    for (int i = 0; i < dataModel.configLoaded.length; i++) {
      if (dataModel.configLoaded[i]) {
        dataModel.checkAdminUserSetting(dataModel.getMenu("adv_user"), i);
        dataModel.link.init(i);
      }
    }
    // Dynamic rules are applied with true and then with false, after every loaded configuration
    // has been initialised by the loop above.
    dataModel.link.applyDynamicRules(true);
    dataModel.link.applyDynamicRules(false);

    setDataModel();
    initLanguages(0);
    languagesBox.setEnabled(true);
  }

  /**
   * Builds the data model for all but diff cell rendering purposes by constructing the tree of menu items.
   */
  private void setDataModel() { // Menu we want to display as configuration screen
    PmaCfgMenu menuRoot = getMenu("save_menu", true);
    PmaCfgNode nodeRoot = new PmaCfgNode(menuRoot);
    treeModel = new DefaultTreeModel(nodeRoot);
    buildFilteredTreeModel(nodeRoot);
  }

  // Adds only visible menus (no features or special ones) to the tree model
  private void buildFilteredTreeModel(PmaCfgNode menuParent) {
    int nodeIndex = 0;
    PmaCfgMenu parent = (PmaCfgMenu) menuParent.getUserObject();

    if ((parent != null) && (parent.children != null)) {
      for (int i = 0; i < parent.children.size(); i++) {
        PmaCfgMenu menuChild = (PmaCfgMenu) parent.children.elementAt(i);
        if ((menuChild != null) && !menuChild.fFeature && menuChild.isEditableMenu() && (menuChild.getMessage(0) != null)
                        && (showHidden || ((menuChild.fAccess[menuChild.getActiveCfg()] & 0x90) == 0))) {
          PmaCfgNode child = new PmaCfgNode(menuChild);
          parent.addNode(child);
          treeModel.insertNodeInto(child, menuParent, nodeIndex++);

          if (menuChild.hasChildren()) {
            buildFilteredTreeModel(child);
          }
        }
      }
    }
  }

  /**
   * CheckUserModify update userMenus for writing changes.
   */
  private void checkUserModify() { // make the user menus editable
    for (int iIndex = 0; iIndex < userMenus.length; iIndex++) {
      PmaCfgMenu menuRoot = getMenu(userMenus[iIndex], false);
      if (menuRoot != null) {
        menuRoot.fEditable = true; // set menu modifiable
        checkUserSubmenu(menuRoot);
      }
    }
  }

  /**
   * CheckUserSubmenu - Check children of a user menu
   */
  private void checkUserSubmenu(PmaCfgMenu menuParent) {
    int i = 0;
    while (true) {
      PmaCfgMenu menuChild = menuParent.getChild(i++);
      if (menuChild == null) {
        break;
      }
      menuChild.fEditable = true; // set menu modifiable
      if (menuChild.hasChildren()) {
        checkUserSubmenu(menuChild);
      }
    }
  }

  /**
   * Get the menu requested.
   * 
   * @param Search
   *          menu to match
   * @param create
   *          menu if not found based on this flag
   * @return found menu
   */
  public PmaCfgMenu getMenu(String Search, boolean create) {
    return PmaCfgMenu.getMenu(Search, dataModel, create);
  }

  /**
   * Initialize the UI.
   * 
   * @return success
   */
  public boolean init() {

    // Schedule a job for the event dispatch thread to create and show
    // this application's GUI.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        createAndShowGUI();
      }
    });

    return true;
  }

  /**
   * Disposes the dialog and cleans up any unfinished business.
   */
  public void disposeAndExit() {
    setVisible(false);
    cleanTableData(); // clear data in the model in case it gets reused
    configMenusTable = null; // Need to reset in case dialog reused
    if (dataModel != null) {
      dataModel.dispose();
    }
    // close stops observing the printer; it does nothing if no printer was selected.
    close(); // Need to call close regardless of being connected to a printer
    // Clearing the parent's reference makes the product frame create a new diff frame next time.
    parent.cfgDiffFrame = null; // Set the reference to this frame associated with the ProductFrame to null
  }

  /**
   * Clean up data vectors
   */
  private void cleanTableData() {
    if (allMenusVector != null) {
      for (int i = 0; i < allMenusVector.size(); i++) {
        ((Vector) allMenusVector.elementAt(i)).removeAllElements();
      }
      allMenusVector.removeAllElements();
    }
    if (diffOnlyVector != null) {
      for (int i = 0; i < diffOnlyVector.size(); i++) {
        ((Vector) diffOnlyVector.elementAt(i)).removeAllElements();
      }
      diffOnlyVector.removeAllElements();
    }
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      close_actionPerformed();
    } else {
      super.processWindowEvent(e);
    }
  }

  /**
   * Routine called when X is clicked in top right corner of titlebar.
   */
  protected void close_actionPerformed() {
    if (isOkToSave(true)) {
      disposeAndExit();
    }
  }

  @Override
  public void closingConnection() {
    close();
  }

  /**
   * Stops observing the printer.
   */
  public void close() {
    if (printer != null) {
      printer.deleteObserver(this);
    }
  }

  /**
   * Updates status bar messages.
   */
  @Override
  public void update(Observable ob, Object data) {
    if (ob instanceof PmaCfgDataModel) {
      PmaCfgDataModel dm = (PmaCfgDataModel) ob;
      // get the message and command for the state
      String state = dm.getObservedState();
      // Status states ending in "msg" show a single line; those ending in "both" use uploadType to
      // pick the heading shown above the message.
      if (state.endsWith("msg")) {
        setStatus(dm.getObservedMsg(0), null);
      } else if (state.endsWith("both")) {
        String command = dm.getObservedCommand();
        if (command.equals("received")) {
          switch (dm.uploadType) {
          case 0:
            // While a language loads, configuration progress messages are suppressed so they do
            // not replace the language status.
            if (langThreadRunning == false) {
              setStatus(resources.getLabel("uploadConfigs"), dm.getObservedMsg(0));
            }
            break;
          case 1:
            setStatus(resources.getLabel("uploadLang"), dm.getObservedMsg(0));
            break;
          case 2:
            setStatus(resources.getLabel("verifyLangs"), dm.getObservedMsg(0));
            break;
          }
        } else if (command.equals("complete")) {
          setStatus(dm.getObservedMsg(0), null);
        }
      }
    } else if (ob instanceof CstUploader) {
      updateFromCstUploader((CstUploader.UploadState) data);
    } else {
      // this one is for messages from the printer
      PrinterObservable.Message message = (PrinterObservable.Message) data;
      switch (message.id) {
      // Message ids are handled as given: 12, 15 and 66 stop observing, 23 and 64 reconnect, and
      // 27 renews the lease.
      case 12:
      case 15:
      case 66:
        printer.deleteObserver(this);
        break;
      case 23:
        if (printer.isReconnectRequired()) {
          printer.reconnect(0, false);
        }
        break;
      case 27:
        printer.renewLeaseFor(this);
        break;
      case 64:
        printer.reconnect(0, false);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Updates the status bar message.
   */
  private void updateFromCstUploader(CstUploader.UploadState state) {
    // need to update the status string on the wait dialog.
    int statusId = state.getStatus();
    // Statuses of 100 or more show the uploader's own message only for 101 to 103, and other such
    // values are ignored; below 100 a generic CST message is shown.
    if (statusId >= 100) {
      switch (statusId) {

      case 101:
      case 102:
      case 103:
        setStatus(state.getMessage(), null);
        break;

      default:
        return;
      }
    }
    setStatus(resources.getMessage("uploadingCstInfo"), null);
  }

  /**
   * Creates the GUI: menubar, toolbar and table
   */
  private void createAndShowGUI() {
    String[] actionKeys = { "open", "diff", "save", "saveas", "print", "all", "diffonly", "exit" };
    setTitle(resources.getTitle(""));

    for (int i = 0; i < actionKeys.length; i++) {
      AbstractAction a = new ConfigDiffAction(actionKeys[i]);
      resources.putCommand(a.getValue(Action.NAME), a);
    }

    AbstractAction font_action = new ConfigDiffAction("choose_font");
    resources.putCommand(font_action.getValue(Action.NAME), font_action);
    fontBox.addActionListener(font_action);
    fontSizeBox.addActionListener(font_action);

    toolBar = resources.createToolbar();
    toolBar.add(Box.createHorizontalStrut(5));

    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] all = ge.getAvailableFontFamilyNames();
    for (int i = 0; i < all.length; i++) {
      fontBox.addItem(all[i]);
    }

    for (int i = 0; i < all.length; i++) {
      // The first font family whose first three characters occur in "Dialog" is selected; a family
      // name shorter than three characters makes substring throw.
      if (Font.DIALOG.indexOf(all[i].substring(0, 3)) >= 0) {
        fontBox.setSelectedIndex(i);
        break;
      }
    }
    toolBar.add(fontBox);

    // Index 2 of fontSizes selects the 12 point size as the default.
    fontSizeBox.setSelectedIndex(2);
    toolBar.add(fontSizeBox);

    JPanel jpnlToolbar = new JPanel(new GridBagLayout());
    jpnlToolbar.add(toolBar,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
                                    0, 0, 0), 0, 0));

    cfgDiffMenuBar = resources.createMenubar();
    activateMenus(INITIAL_MENUS);
    setJMenuBar(cfgDiffMenuBar);

    // Now initialize the table model and configure some settings that allow for
    // disabling certain aspects of single and/or compound cells
    tableMenusModel = new CfgDiffTableModel();
    configMenusTable = new JTable(tableMenusModel);
    configMenusTable.setPreferredScrollableViewportSize(new Dimension(500, 500));
    // Auto resize is off so the table keeps the column widths from setTableColumnWidths and
    // scrolls horizontally.
    configMenusTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    configMenusTable.setDefaultRenderer(DiffValueContainer.class, new ColorCellRenderer());
    configMenusTable.getTableHeader().setReorderingAllowed(false);
    configMenusTable.setRowSelectionAllowed(false);
    configMenusTable.setColumnSelectionAllowed(false);

    setTableColumnWidths();
    JScrollPane scrollPane = new JScrollPane(configMenusTable);

    JPanel jpnlLangSel;
    jpnlLangSel = new JPanel(new BorderLayout());
    jpnlLangSel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), resources.getTitle("languages")));
    languagesBox.setEnabled(false);
    jpnlLangSel.setPreferredSize(new Dimension(200, 50));
    jpnlLangSel.setMinimumSize(new Dimension(200, 50));
    jpnlLangSel.setMaximumSize(new Dimension(200, 50));
    jpnlLangSel.add(languagesBox);
    language_action = new ConfigDiffAction("select_language");
    resources.putCommand(language_action.getValue(Action.NAME), language_action);
    languagesBox.addActionListener(language_action);

    JPanel pnlSouth = new JPanel();
    pnlSouth.setLayout(new BoxLayout(pnlSouth, BoxLayout.X_AXIS));
    pnlSouth.add(jpnlLangSel);
    pnlSouth.add(Box.createHorizontalGlue());

    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(jpnlToolbar, BorderLayout.NORTH);
    c.add(scrollPane, BorderLayout.CENTER);
    c.add(pnlSouth, BorderLayout.SOUTH);

    pack();
    DialogManager.setApplicationGeometry(parent, this);
    setVisible(true);
  }

  /**
   * Sets the column widths; must be called for each new table model so the table comes up with preferred sizes.
   */
  private void setTableColumnWidths() {
    // Configuration column widths are measured with the font chosen in the toolbar, adding 10
    // pixels of padding to each header text width.
    Font font = new Font((String) fontBox.getSelectedItem(), Font.PLAIN, Integer
                    .parseInt((String) fontSizeBox.getSelectedItem()));
    FontMetrics fontMetrics = getFontMetrics(font);
    configMenusTable.getColumnModel().getColumn(0).setPreferredWidth(250); // Menu name
    configMenusTable.getColumnModel().getColumn(0).setMinWidth(250);
    configMenusTable.getColumnModel().getColumn(1).setPreferredWidth(75); // Menu level
    configMenusTable.getColumnModel().getColumn(1).setMinWidth(75);
    configMenusTable.getColumnModel().getColumn(2).setPreferredWidth(100); // Factory
    configMenusTable.getColumnModel().getColumn(2).setMinWidth(100);
    for (int i = 3; i < tableMenusModel.getColumnCount(); i++) {
      int width = fontMetrics.stringWidth(tableMenusModel.getColumnName(i));
      configMenusTable.getColumnModel().getColumn(i).setPreferredWidth(width + 10);
      configMenusTable.getColumnModel().getColumn(i).setMinWidth(width + 10);
    }
  }

  ///////////////////////////// Printer Wait Dialog support ////////////////////////////////

  /**
   * Create thread to block for approximately 10 seconds while print data streams to the printer.
   */
  class PrintWaitMonitor extends Thread {

    @Override
    public void run() {
      try {
        // Ten steps of one second keep the wait dialog up for about ten seconds whatever the real
        // print time is.
        for (int progress = 0; progress < 100; progress += 10) {
          Thread.sleep(1000);
        }
        printWaitDialog.setVisible(false);
      } catch (InterruptedException e) {
        // do nothing
      }
    }
  }

  /**
   * Open wait dialog while print data is streamed to the printer.
   */
  private void startPrintWaitMonitor() {
    printWaitDialog = op.createDialog(this, resources.getTitle("printWait"));
    printWaitDialog.setModal(false);
    String msg = resources.getMessage("preparing");
    op.setMessage(msg);
    printWaitDialog.pack();
    DialogManager.centerToParent(this, printWaitDialog);
    new PrintWaitMonitor().start();
    printWaitDialog.setVisible(true);
  }

  private String[] uploadCstInfo(Printer printer) {
    CstUploader cstuploader = new CstUploader(this, printer, true);
    cstuploader.addObserver(this);
    // run is called directly, so the CST upload runs on the calling thread, and it returns before
    // the data model upload starts.
    cstuploader.run();
    // waitUntilFinished is called as well, so the CST names are read only after the uploader
    // reports that it is finished.
    cstuploader.waitUntilFinished();
    paaOrSMTFiles = cstuploader.getPaaOrSMT();
    return cstuploader.getCstNames();
  }
}
