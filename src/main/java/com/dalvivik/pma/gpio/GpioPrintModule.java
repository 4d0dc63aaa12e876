/*
 * Builds a print-setup dialog for GPIO mapping tables and produces them either as paged graphics
 * through the Java print API or as an 80-column plain-text file. The scope, destination, font and
 * include controls all feed a preview panel, and each change clears the cached page starts and
 * re-renders. Drawing shares mutable cursor state: pagePos holds the pen position, currentPageInfo
 * holds the next table and mapping, and pages holds where each page after the first begins. Page 0
 * must be rendered before later pages, since it seeds the cursor. Page layout and font choices
 * persist to an XML element.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.components.ConvertTables;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PropertyIO;
import com.dalvivik.pma.util.XmlUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdom.Element;

/**
 * The dialog is its own Printable and Pageable, so the PrinterJob asks this object for the page
 * count, page format and renderer.
 */
public class GpioPrintModule
  extends BaseDialog implements Printable, Pageable, CommonConstants, PropertyIO {

  public static final int FONT_NORMAL = 0;
  public static final int FONT_ITALIC = 1;
  public static final int FONT_HEADER_1 = 2;
  public static final int FONT_HEADER_2 = 3;
  public static final int FONT_HEADER_3 = 4;

  /**
   * Shared by every instance; the font combo box lists this same array, so a combo index is also
   * an index here, which extractProperties relies on.
   */
  private static Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
  /**
   * Starting fonts are derived from the first installed font at 8 points; handleFontChange
   * replaces all five with the chosen font and size.
   */
  private Font fontNormal = fonts[0].deriveFont(8F);
  private Font fontItalic = fontNormal.deriveFont(Font.ITALIC);
  private Font fontHeader1 = fontNormal.deriveFont(Font.BOLD, 16F);
  private Font fontHeader2 = fontNormal.deriveFont(Font.BOLD, 10F);
  private Font fontHeader3 = fontNormal.deriveFont(Font.ITALIC, 10F);

  /**
   * Font size read by handleFontChange and restored by extractProperties.
   */
  private PmaSpinBox psbFontSize = new PmaSpinBox(10L, 6L, 20L);
  private JComboBox jcbFont = new JComboBox(fonts);

  /**
   * Package-private and shared by the printer path and the Page Layout button.
   */
  PrinterJob printerJob = PrinterJob.getPrinterJob();
  private MappingTableBlock mappingTableBlock = null;
  /**
   * Starts as the job's default page, is replaced by the Page Layout dialog or saved properties,
   * and is used for every page and for the preview.
   */
  private PageFormat pageFormat = printerJob.defaultPage();
  /**
   * Pen position in page coordinates; print resets it to the imageable origin for each page and
   * every drawing helper advances it.
   */
  private Point pagePos = new Point(0, 0);
  /**
   * Null until the first print call; the header helpers read it, so they only work while print is
   * running.
   */
  private Rectangle pageBounds = null;
  /**
   * Filled by setSelection; null keeps the Selected Mappings option disabled.
   */
  private MappingTable selectedMappingTable = null;

  //- Print options
  private static final int INCLUDE_HEADER = 0;
  /**
   * INCLUDE_* values index includeOptions, so their order must match the checkbox order below.
   */
  private static final int INCLUDE_DISABLED = 1;
  private static final int INCLUDE_ERRORS = 2;
  private static final int INCLUDE_VALID = 3;
  /**
   * Scope buttons; setVisible resets the scope to Entire Document each time the dialog opens.
   */
  private JRadioButton jrbOptionDocument = new JRadioButton("Entire Document", true);
  private JRadioButton jrbOptionSelection = new JRadioButton("Selected Mappings");
  private JRadioButton jrbOptionToPrinter = new JRadioButton("Printer", true);
  private JRadioButton jrbOptionToFile = new JRadioButton("Text File");
  /**
   * Filters on mapping categories; a mapping carrying an error flag counts as an error even if it
   * is also disabled, since that test runs first.
   */
  private JCheckBox[] includeOptions = {
    new JCheckBox("Document Header", true),
    new JCheckBox("Disabled Mappings", true),
    new JCheckBox("Mappings with Errors", true),
    new JCheckBox("Valid Mappings", true)};
  /**
   * Cursor into the document: the table being drawn, the position of the next table to fetch and
   * the next row; print calls mutate it from page to page.
   */
  private PageInfo currentPageInfo = new PageInfo();
  /**
   * Element k holds the cursor at the start of page k+1; page 0 needs no entry because it always
   * starts from the beginning.
   */
  private Vector pages = new Vector();

  /**
   * The preview renders pages through this dialog, so preview and printout share one drawing path.
   */
  private PreviewPanel previewPane = new PreviewPanel(this);

  /**
   * Caps how many source characters of an entity's info reach the text file.
   */
  private static final int lineLength = 80;
  /**
   * Eighty '=' characters plus newline, separating the header and table headings in text output.
   */
  private static final String LINE_DOUBLE =
      "================================================================================\n";
  /**
   * Eighty '-' characters plus newline, written after each mapping in text output.
   */
  private static final String LINE_SINGLE =
      "--------------------------------------------------------------------------------\n";

  private static final String LF = "\n";

  /**
   * The no-argument form does not set mappingTableBlock; init failures are only printed, so the
   * dialog still gets constructed.
   */
  public GpioPrintModule() {
    try {
      init();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public GpioPrintModule(JFrame parent) {
    // These action commands come back to actionPerformed as "printSetup" and "cancel".
    super(parent, "GPIO Print Setup", new String[] {"printSetup", "cancel"});
    // Block 0 of the shared GPIO properties is taken as the list of mapping tables.
    mappingTableBlock = (MappingTableBlock)GpioProperties.getBlock(0);
    try {
      init();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Chooses the output path from the Print To radio buttons.
   */
  private void printJob() {
    if (jrbOptionToFile.isSelected()) {
      printToFile();
    }
    else {
      printToPrinter();
    }
  }

  private void printToPrinter() {
    // Registering this object as the Pageable makes the job take its page count from the last
    // preview render.
    printerJob.setPageable(this);
    if (printerJob.printDialog()) {
      setVisible(false);
      // Printing runs on its own thread, so the Swing event thread is not held while pages are
      // rendered.
      new Thread() {
        public void run() {
          try {
            printerJob.print();
          }
          catch (PrinterException e) {
          };
        };
      }.start();
    }
  }

  /**
   * The text file holds the header first and then the mappings; the dialog is hidden once a file
   * is approved.
   */
  private void printToFile() {
    FileHandler fileHandler = new FileHandler("txt", "Text Files");
    if (fileHandler.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      setVisible(false);
      File file = fileHandler.getSelectedFile();
      if (file != null) {
        //- write document to file
        try {
          // writeBytes keeps only the low eight bits of each char, so every value written here
          // must be below 256.
          DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));

          writeDocumentHeader(dos);
          writeMappingData(dos);

          dos.close();
        }
        catch (IOException e) {};
      }
    }
  }

  /**
   * Writes the title line and, through writeDocumentInfo, the configuration lines; both therefore
   * depend on the header checkbox.
   */
  private void writeDocumentHeader(DataOutputStream dos) throws IOException {
    if (!includeOptions[INCLUDE_HEADER].isSelected()) {
      return;
    }

    dos.writeBytes("EXAMPLECO(r) - GPIO " +
                   "Document Name: " + GpioProperties.getDocumentName() + LF);
    dos.writeBytes(LINE_DOUBLE);

    writeDocumentInfo(dos);
  }

  /**
   * Configuration lines are written only for whole-document output; a selection printout gets just
   * the title line.
   */
  private void writeDocumentInfo(DataOutputStream dos) throws IOException {
    if (jrbOptionSelection.isSelected()) {
      return;
    }

    // Blocks 1 and 7 are cast to the version and configuration types; configuration mode 1 is what
    // the code treats as using predefined tables.
    VersionBlock versionBlock =
        (VersionBlock)GpioProperties.getBlock(1);
    ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.
        getBlock(7);
    boolean usePredefined = configBlock.getMode() == 1 ? true : false;

    // These four parts form one line; only the last adds LF.
    dos.writeBytes("PRINTER MODEL: " +
                   PrinterModelBlock.modelTypes[GpioProperties.getPrinterModel()]);
    dos.writeBytes(", AGM MODE: " +
                   (versionBlock.hasOption(1) ? "Yes" : "No"));
    dos.writeBytes(", USE PREDEFINED: " + (usePredefined ? "Yes" : "No"));
    dos.writeBytes(", TABLE COUNT: " + mappingTableBlock.getTableCount() + LF);

    if (usePredefined) {
      dos.writeBytes("GPIO: " +
                     (configBlock.getState() == 1 ? "Enabled" : "Disabled"));
      dos.writeBytes(", Monitor: " +
                     (configBlock.getMonitorState() == 1 ? "On" : "Off"));
      dos.writeBytes(", Power-up Table: '" +
                     mappingTableBlock.getTableName(configBlock.getPowerUpTable()) + "'" +
                     LF);
    }

    // ORing in bit 8 forces a nine-digit binary string, and substring(1, 9) drops that leading 1
    // to leave eight zero-padded bits: input state 5 becomes 0x105, "100000101", then "00000101".
    // This holds for states that fit in eight bits.
    dos.writeBytes("Input State: " +
                   Integer.toBinaryString(configBlock.getInputState() | 0x100).substring(1, 9));
    dos.writeBytes(", Output State: " +
                   Integer.toBinaryString(configBlock.getOutputState() | 0x100).substring(1, 9));
    // Same padding for four bits: relay state 3 becomes 0x13, "10011", then "0011".
    dos.writeBytes(", Relay State: " +
                   Integer.toBinaryString(configBlock.getRelayState() | 0x10).substring(1, 5) + LF);
    dos.writeBytes(LINE_DOUBLE);
  }

  /**
   * Selection output writes only the copied table from setSelection; otherwise every table is
   * written in the block's order.
   */
  private void writeMappingData(DataOutputStream dos) throws IOException {
    if (jrbOptionSelection.isSelected()) {
      writeMappingTable(dos, selectedMappingTable);
    }
    else {
      Enumeration enumeration = mappingTableBlock.getMappingTables().elements();
      while (enumeration.hasMoreElements()) {
        writeMappingTable(dos, (MappingTable)enumeration.nextElement());
      }
    }
  }

  private void writeMappingTable(DataOutputStream dos, MappingTable mappingTable) throws
      IOException {
    // Rows are walked in order, and filtered ones are skipped without a line of their own.
    int mappingCount = mappingTable.getRowCount();

    dos.writeBytes(LF);
    dos.writeBytes("TABLE: '" + mappingTable.getName() + "' " +
                   "- MAPPING COUNT: " + mappingCount + LF);
    dos.writeBytes(LINE_DOUBLE);

    int index = 0;
    while (index < mappingCount) {
      // The index moves before the mapping is used, so printed numbers are 1-based table
      // positions; if mapping 1 is filtered out, the next one written is still numbered "2)".
      Mapping mapping = mappingTable.getMapping(index++);

      //- apply include options (0x10000 / 0x40000 are error flags, 1 is "off")
      if (mapping.testFlag(65536) ||
          mapping.testFlag(262144)) {
        if (!includeOptions[INCLUDE_ERRORS].isSelected()) {
          continue;
        }
      }
      else if (mapping.testFlag(1)) {
        if (!includeOptions[INCLUDE_DISABLED].isSelected()) {
          continue;
        }
      }
      else {
        if (!includeOptions[INCLUDE_VALID].isSelected()) {
          continue;
        }
      }

      dos.writeBytes(index + ")");
      writeMapping(dos, mapping);
      dos.writeBytes(LINE_SINGLE);
    }
  }

  private void writeMapping(DataOutputStream dos, Mapping mapping) throws IOException {
    // Flag bit 1 decides the On/Off label; the error flags do not change it.
    boolean isDisabled = mapping.testFlag(1);

    dos.writeBytes(" MAPPING: " +
                   (isDisabled ? "Off" : "On") +
                   ", DESCRIPTION: " + mapping.getName() + LF);

    writeEntity(dos, mapping.getGpioEvent());
    writeEntity(dos, mapping.getGpioAction());
  }

  private void writeEntity(DataOutputStream dos, GpioEntity entity) throws IOException {
    // Entity type is upper-cased, then the info text follows on the same line.
    dos.writeBytes(entity.getEntityType().toUpperCase() + ": ");
    char[] buf = entity.getInfo().toCharArray();
    // The limit counts source characters, not output width; a control code expands to a longer
    // name.
    for (int i = 0; i < buf.length && i < lineLength; i++) {
      char ch = buf[i];
      // Control codes become readable names, bytes 127 to 255 become '.', and values of 256 and
      // above index paramChars.
      if (ch < 32) {
        // ch is below 32 here, so the cast yields an index from 0 to 31.
        dos.writeBytes(ConvertTables.ctrlCodes[(byte)ch]);
      }
      else if (ch < 127) {
        dos.write(ch);
      }
      else if (ch < 256) {
        dos.write((byte)46);
      }
      else {
        // Values from 256 up map from 0: char 256 writes paramChars[0].
        dos.write((byte)GpioBaseEntity.paramChars[ch - 256]);
      }
    }
    dos.writeBytes(LF);
  }

  /**
   * Builds the four option panels and the preview into one grid, then wires listeners; listeners
   * come after layout so no callback fires during construction.
   */
  public void init() throws Exception {
    JPanel jpnlMain = new JPanel(new GridBagLayout());

    //- Print options panel
    JPanel printSelection = new JPanel(new GridBagLayout());
    printSelection.setBorder(BorderFactory.createTitledBorder("Print"));
    printSelection.add(jrbOptionDocument,
                       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 0), 0, 0));
    printSelection.add(jrbOptionSelection,
                       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 0), 0, 0));
    // Makes the two scope buttons mutually exclusive.
    ButtonGroup bg = new ButtonGroup();
    bg.add(jrbOptionDocument);
    bg.add(jrbOptionSelection);

    //- PrintTo panel
    JPanel printTo = new JPanel(new GridBagLayout());
    printTo.setBorder(BorderFactory.createTitledBorder("Print To"));
    printTo.add(jrbOptionToPrinter,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(0, 5, 0, 0), 0, 0));
    JButton layoutButton = new JButton("Page Layout...");
    printTo.add(layoutButton,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(0, 0, 0, 5), 0, 0));
    printTo.add(jrbOptionToFile,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(0, 5, 0, 0), 0, 0));
    // The variable is reused for a second, separate group for the destination buttons.
    bg = new ButtonGroup();
    bg.add(jrbOptionToPrinter);
    bg.add(jrbOptionToFile);

    //- font selection panel
    JPanel jpnlFont = new JPanel(new GridBagLayout());
    jpnlFont.setBorder(BorderFactory.createTitledBorder("Font"));
    jpnlFont.add(new JLabel("Type"),
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 5, 0, 0), 0, 0));
    jpnlFont.add(jcbFont,
                 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 5, 5, 11), 0, 0));
    jpnlFont.add(new JLabel("Size"),
                 new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 5), 0, 0));
    jpnlFont.add(psbFontSize,
                 new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 5, 5), 0, 0));
    // Insets(top left bottom right)

    //- Options selection panel
    JPanel jpnlOptions = new JPanel(new GridBagLayout());
    jpnlOptions.setBorder(BorderFactory.createTitledBorder("Include"));
    jpnlOptions.add(includeOptions[INCLUDE_HEADER],
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 5, 0, 0), 0, 0));
    jpnlOptions.add(includeOptions[INCLUDE_DISABLED],
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 5), 0, 0));
    jpnlOptions.add(includeOptions[INCLUDE_ERRORS],
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 5, 0, 0), 0, 0));
    jpnlOptions.add(includeOptions[INCLUDE_VALID],
                    new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 5), 0, 0));

    //- preview panel
    JPanel jpnlPreview = new JPanel(new GridBagLayout());
    jpnlPreview.setBorder(BorderFactory.createTitledBorder("Preview"));
    // The preview spans both grid columns.
    jpnlPreview.add(previewPane,
                    new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 5, 5, 5), 0, 0));

    //- add panels to main panel
    jpnlMain.add(printSelection,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    jpnlMain.add(printTo,
                 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    jpnlMain.add(jpnlFont,
                 new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    jpnlMain.add(jpnlOptions,
                 new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    // The preview row is the only one with vertical weight 1.0, so extra dialog height all goes to
    // the preview.
    jpnlMain.add(jpnlPreview,
                 new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));

    // Preferred size of the preview area, which pack uses.
    jpnlPreview.setPreferredSize(new Dimension(400, 300));

    //- add main panel to dialog panel
    addControl(jpnlMain, BorderLayout.CENTER);

    // Shows each Font by name instead of its toString text.
    jcbFont.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected,
                                           cellHasFocus);

        if (value instanceof Font) {
          Font font = (Font)value;
          setText(font.getName());
        }

        return this;
      }
    });

    jcbFont.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events rebuild fonts, so a selection change does not run the rebuild
        // twice.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          handleFontChange();
        }
      }
    });

    psbFontSize.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        handleFontChange();
      }
    });

    // Radio buttons and the layout button are told apart by command; the checkboxes get no
    // command, and actionPerformed recognises them by type instead.
    layoutButton.addActionListener(this);
    layoutButton.setActionCommand("layout");
    jrbOptionDocument.setActionCommand("updatePreview");
    jrbOptionDocument.addActionListener(this);
    jrbOptionSelection.setActionCommand("updatePreview");
    jrbOptionSelection.addActionListener(this);
    includeOptions[INCLUDE_HEADER].addActionListener(this);
    includeOptions[INCLUDE_VALID].addActionListener(this);
    includeOptions[INCLUDE_ERRORS].addActionListener(this);
    includeOptions[INCLUDE_DISABLED].addActionListener(this);

    pack();
  }

  /**
   * Checkbox events are handled before the command lookup because the checkboxes carry no command
   * of their own.
   */
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    if (source instanceof JCheckBox) {
      updatePreview();
    }
    else {
      String command = ae.getActionCommand();
      if (command.equals("printSetup")) {
        printJob();
      }
      else if (command.equals("updatePreview")) {
        updatePreview();
      }
      else if (command.equals("layout")) {
        // PrinterJob.pageDialog returns the format passed in when the user cancels, so a cancel
        // keeps the current layout.
        pageFormat = printerJob.pageDialog(pageFormat);
        updatePreview();
      }
      else if (command.equals("cancel")) {
        // valid is inherited from BaseDialog and is cleared before the dialog hides.
        valid = false;
        setVisible(false);
      }
    }
  }

  /**
   * Rebuilds every font from the chosen face and spin-box size and re-renders the preview.
   */
  private void handleFontChange() {
    Font font = (Font)jcbFont.getSelectedItem();
    float size = psbFontSize.getValue();

    fontNormal = font.deriveFont(size);
    fontItalic = fontNormal.deriveFont(Font.ITALIC);
    // Headers scale from the base size: at size 10 the title is 20 points and the two subheadings
    // 12.
    fontHeader1 = fontNormal.deriveFont(Font.BOLD, size * 2);
    fontHeader2 = fontNormal.deriveFont(Font.BOLD, (float)(size * 1.2));
    fontHeader3 = fontNormal.deriveFont(Font.ITALIC, (float)(size * 1.2));

    updatePreview();
  }

  /**
   * Cached page starts depend on font, format and include options, so they are cleared before each
   * re-render; failures are only printed.
   */
  private void updatePreview() {
    try {
      pages.removeAllElements();
      previewPane.renderPages(pageFormat);
    }
    catch (Exception e) {
      System.out.println(e);
    };
  }

  public void setVisible(boolean b) {
    if (b) {
      jrbOptionDocument.setSelected(true);
      // The selection scope is available only after setSelection has built a table.
      jrbOptionSelection.setEnabled(selectedMappingTable != null);
      // The preview is refreshed before the dialog appears, so the page count is current for a
      // print started from it.
      updatePreview();
    }

    super.setVisible(b);
  }

  /**
   * Called once per page by the print job and by the preview; resets the pen to the imageable
   * origin, paints the page white, clips to the imageable area, draws the content and adds a
   * page-number footer.
   */
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws
      PrinterException {
    int result = Printable.NO_SUCH_PAGE;

    pagePos = new Point((int)pageFormat.getImageableX(),
                        (int)pageFormat.getImageableY());

    pageBounds = new Rectangle(pagePos.x,
                               pagePos.y,
                               (int)pageFormat.getImageableWidth(),
                               (int)pageFormat.getImageableHeight());
    // Bottom edge of the imageable area, passed down as the page's fill limit.
    int maxY = pageBounds.y + pageBounds.height;

    graphics.setColor(Color.white);
    graphics.fillRect(0,
                      0,
                      (int)pageFormat.getWidth(),
                      (int)pageFormat.getHeight());
    graphics.setColor(Color.black);

    // printMappingTable and printEntity read the clip bounds, so this clip is how they learn the
    // printable area.
    graphics.setClip(pageBounds);

    if (jrbOptionDocument.isSelected()) {
      result = printDocument(graphics, pageIndex, maxY);
    }
    else {
      result = printSelection(graphics, pageIndex, maxY);
    }

    FontMetrics fm = graphics.getFontMetrics(fontNormal);
    // Footer baseline sits one line height above the bottom of the imageable area.
    graphics.drawString("Page: " + (pageIndex + 1),
                        pageBounds.x,
                        maxY - fm.getHeight());

    return result;
  }

  /**
   * Page 0 starts at the first table, with tableIndex 1 pointing at the next table to fetch. A
   * later page restores its saved start if one exists; otherwise the cursor left by the previous
   * call is recorded as its start. Rendering pages 0, 1 and 2 in order appends two entries;
   * printing page 1 again restores entry 0.
   */
  private int printDocument(Graphics graphics, int pageIndex, int maxY) throws PrinterException {
    int result = Printable.NO_SUCH_PAGE;

    if (pageIndex == 0) {
      currentPageInfo.table = mappingTableBlock.getMappingTableAt(0);
      currentPageInfo.tableIndex = 1;
      currentPageInfo.mappingIndex = 0;

      printDocumentHeader(graphics);
      printDocumentInfo(graphics);
    }
    else {
      if (pageIndex <= pages.size()) {
        PageInfo pageInfo = (PageInfo)pages.elementAt(pageIndex - 1);
        currentPageInfo.table = pageInfo.table;
        currentPageInfo.tableIndex = pageInfo.tableIndex;
        currentPageInfo.mappingIndex = pageInfo.mappingIndex;
      }
      else {
        PageInfo pageInfo = new PageInfo();
        pageInfo.table = currentPageInfo.table;
        pageInfo.tableIndex = currentPageInfo.tableIndex;
        pageInfo.mappingIndex = currentPageInfo.mappingIndex;
        pages.addElement(pageInfo);
      }
    }

    // Tables start in the normal font; the header helpers leave a header font set.
    graphics.setFont(fontNormal);

    // Draws tables until the page fills or no table remains; a finished table moves the cursor to
    // the next one and row 0, and once the fetched table is null this and later pages return
    // NO_SUCH_PAGE.
    while (currentPageInfo.table != null && pagePos.y < maxY) {
      result = Printable.PAGE_EXISTS;

      //- print a table
      if (printMappingTable(graphics)) {
        currentPageInfo.table = mappingTableBlock.
            getMappingTableAt(currentPageInfo.tableIndex++);
        currentPageInfo.mappingIndex = 0;
      }
    }

    return result;
  }

  /**
   * Same paging scheme as printDocument but for the one selected table; tableIndex is not used and
   * page 0 has only the title, no configuration lines.
   */
  private int printSelection(Graphics graphics, int pageIndex, int maxY) throws PrinterException {
    int result = Printable.NO_SUCH_PAGE;

    if (pageIndex == 0) {
      currentPageInfo.table = selectedMappingTable;
      currentPageInfo.mappingIndex = 0;

      printDocumentHeader(graphics);
    }
    else {
      if (pageIndex <= pages.size()) {
        PageInfo pageInfo = (PageInfo)pages.elementAt(pageIndex - 1);
        currentPageInfo.table = pageInfo.table;
        currentPageInfo.mappingIndex = pageInfo.mappingIndex;
      }
      else {
        PageInfo pageInfo = new PageInfo();
        pageInfo.table = currentPageInfo.table;
        pageInfo.mappingIndex = currentPageInfo.mappingIndex;
        pages.addElement(pageInfo);
      }
    }

    graphics.setFont(fontNormal);

    while (currentPageInfo.table != null && pagePos.y < maxY) {
      result = Printable.PAGE_EXISTS;

      //- print a table
      if (printMappingTable(graphics)) {
        // Clearing the table ends this loop and makes later pages return NO_SUCH_PAGE.
        currentPageInfo.table = null;
      }
    }

    return result;
  }

  /**
   * Draws the large title at the left, a small raised mark after it, the document name
   * right-aligned on the same baseline, and a 3-pixel rule below.
   */
  private void printDocumentHeader(Graphics graphics) {
    if (!includeOptions[INCLUDE_HEADER].isSelected()) {
      return;
    }

    graphics.setFont(fontHeader1);
    FontMetrics fm = graphics.getFontMetrics(fontHeader1);
    int descent = fm.getDescent();
    // Height minus ascent is descent plus leading; half of it raises the mark above the baseline.
    int fH = fm.getHeight() - fm.getAscent();

    // Moves the pen down one title line so the baseline sits inside the page.
    pagePos.y += fm.getHeight();
    int mX = pageBounds.x + pageBounds.width;

    String text = "EXAMPLECO";
    graphics.setColor(Color.black);
    graphics.drawString(text, pageBounds.x, pagePos.y);

    graphics.setFont(fontHeader2);
    graphics.drawString("(R)", pageBounds.x + fm.stringWidth(text),
                        pagePos.y - (fH / 2));
    fm = graphics.getFontMetrics(fontHeader2);
    text = "GPIO " +
        "Document Name: " + GpioProperties.getDocumentName();
    // Right-aligned: x is the right edge minus the text width.
    graphics.drawString(text, mX - fm.stringWidth(text), pagePos.y);

    pagePos.y += descent;
    graphics.fillRect(pageBounds.x, pagePos.y, pageBounds.width, 3);

    // Leaves room for the next line in the subheading font plus the 3-pixel rule.
    pagePos.y += fm.getHeight() + 3;
  }

  /**
   * Draws the configuration lines below the title. It uses the font printDocumentHeader left set,
   * the subheading font, which matches the metrics taken here.
   */
  private void printDocumentInfo(Graphics graphics) {
    if (!includeOptions[INCLUDE_HEADER].isSelected()) {
      return;
    }

    int mX = pageBounds.x + pageBounds.width;
    int tabSize = pageBounds.width / 3;

    FontMetrics fm = graphics.getFontMetrics(fontHeader2);

    VersionBlock versionBlock =
        (VersionBlock)GpioProperties.getBlock(1);
    ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.
        getBlock(7);
    // Mode 1 adds the predefined-table line below.
    boolean usePredefined = configBlock.getMode() == 1;

    String text =
        "Printer Model: " +
        PrinterModelBlock.modelTypes[GpioProperties.getPrinterModel()];
    text +=
        ", AGM Mode: " +
        (versionBlock.hasOption(1) ? "Yes" : "No");
    text += ", Use Predefined: " + (usePredefined ? "Yes" : "No");
    graphics.drawString(text, pageBounds.x, pagePos.y);

    text = "Table Count: " + mappingTableBlock.getTableCount() + "";
    // Table count is right-aligned on the same baseline as the model line.
    graphics.drawString(text, mX - fm.stringWidth(text), pagePos.y);
    pagePos.y += fm.getHeight();

    if (usePredefined) {
      text = "GPIO: " +
          (configBlock.getState() == 1 ? "Enabled" : "Disabled");
      text += ", Monitor: " +
          (configBlock.getMonitorState() == 1 ? "On" : "Off");
      String name = mappingTableBlock.getTableName(configBlock.
          getPowerUpTable());
      text += ", Power-up Table: '" + name + "'";
      graphics.drawString(text, pageBounds.x, pagePos.y);
      pagePos.y += fm.getHeight();
    }

    int inputState = configBlock.getInputState();
    int outputState = configBlock.getOutputState();
    int relayState = configBlock.getRelayState();
    // Same eight- and four-bit padding as the text file: output state 5 shows as "00000101".
    text = "Input State: " +
        Integer.toBinaryString(inputState | 0x100).substring(1, 9);
    text += ", Output State: " +
        Integer.toBinaryString(outputState | 0x100).substring(1, 9);
    text += ", Relay State: " +
        Integer.toBinaryString(relayState | 0x10).substring(1, 5);
    graphics.drawString(text, pageBounds.x, pagePos.y);

    pagePos.y += fm.getDescent();
    // A 2-pixel rule separates the configuration from the tables; the pen then moves past it.
    graphics.fillRect(pageBounds.x, pagePos.y, pageBounds.width, 2);
    pagePos.y += 2;
  }

  /**
   * printMappingTable
   *
   * @param g Graphics
   * @return boolean - true if entire table printed
   */
  public boolean printMappingTable(Graphics g) {
    // Page area comes from the clip set in print, and line metrics from the font the caller set.
    Rectangle bounds = g.getClipBounds();
    FontMetrics fm = g.getFontMetrics();
    Font baseFont = g.getFont();
    int maxY = bounds.y + bounds.height;

    int fontHeight = fm.getHeight();
    int decent = fm.getDescent();
    // One mapping takes three lines: its heading, its event and its action.
    int mappingHeight = fontHeight * 3;

    int mappingCount = currentPageInfo.table.getRowCount();

    g.setColor(Color.black);

    //- print heading
    String text = "Table: '" + currentPageInfo.table.getName() + "'";
    // Only the first part of a table shows the count and gets an extra blank line; a table carried
    // onto a later page repeats just its name.
    if (currentPageInfo.mappingIndex == 0) {
      text += " - Mapping Count: " + mappingCount;
      pagePos.y += fm.getHeight();
    }

    pagePos.y += fm.getHeight();
    g.setFont(baseFont.deriveFont(Font.BOLD));
    pagePos.x = bounds.x;
    g.drawString(text, pagePos.x, pagePos.y);

    pagePos.y += decent;
    g.fillRect(bounds.x, pagePos.y, bounds.width, 2);

    g.setFont(baseFont);

    //- print mappings
    while (currentPageInfo.mappingIndex < mappingCount &&
           pagePos.y < maxY) {
      // A mapping is drawn only if its three lines plus two more fit above the bottom: with
      // 10-pixel lines, y at 660 and a bottom of 700, 660 + 30 + 20 = 710, so the pen jumps to the
      // bottom and the row stays for the next page. Filtered mappings use up their index without
      // drawing.
      if (pagePos.y + mappingHeight + (2 * fontHeight) < maxY) {
        Mapping mapping =
            currentPageInfo.table.getMapping(currentPageInfo.mappingIndex++);

        //- apply include options (0x10000 / 0x40000 are error flags, 1 is "off")
        if (mapping.testFlag(65536) ||
            mapping.testFlag(262144)) {
          if (!includeOptions[INCLUDE_ERRORS].isSelected()) {
            continue;
          }
        }
        else if (mapping.testFlag(1)) {
          if (!includeOptions[INCLUDE_DISABLED].isSelected()) {
            continue;
          }
        }
        else {
          if (!includeOptions[INCLUDE_VALID].isSelected()) {
            continue;
          }
        }

        g.setColor(Color.black);
        pagePos.y += fontHeight;

        // Index has already moved past this mapping, so the number is 1-based.
        text = currentPageInfo.mappingIndex + ")";
        g.drawString(text, bounds.x, pagePos.y);
        pagePos.x = bounds.x + fm.stringWidth(text);

        printMapping(mapping, g);
        // A 1-pixel separator is drawn under the mapping's last line.
        g.fillRect(bounds.x, pagePos.y + decent, bounds.width, 1);
      }
      else {
        pagePos.y = maxY;
      }
    }

    // True once every row is consumed, including a table with no rows; false when the page filled
    // first.
    return currentPageInfo.mappingIndex >= mappingCount;
  }

  /**
   * printMapping
   * @param mapping Mapping
   * @param g Graphics
   */
  public void printMapping(Mapping mapping, Graphics g) {
    // Draws the bold On/Off label, then the mapping name on the same line, then the event and
    // action lines below.
    Font baseFont = g.getFont();
    boolean isDisabled = mapping.testFlag(1);

    g.setColor(Color.black);

    String text = " Mapping - " + (isDisabled ? "Off: " : "On: ");
    g.setFont(baseFont.deriveFont(Font.BOLD));
    g.drawString(text, pagePos.x, pagePos.y);
    // Width is measured in the bold font just set, so the name starts right after the label.
    pagePos.x += g.getFontMetrics(g.getFont()).stringWidth(text);

    g.setFont(baseFont);
    g.drawString(mapping.getName(), pagePos.x, pagePos.y);

    // Entity lines of a disabled mapping are drawn in dark gray.
    g.setColor(isDisabled ? Color.darkGray : Color.black);
    printEntity(mapping.getGpioEvent(), g);
    printEntity(mapping.getGpioAction(), g);

    // printEntity can leave the parameter font set, so the base font is restored for the next
    // mapping.
    g.setFont(baseFont);
  }

  /**
   * printEntity
   *
   * @param entity GpioEntity
   * @param g Graphics
   * @return boolean
   */
  public boolean printEntity(GpioEntity entity, Graphics g) {
    // Starts a new line at the left edge and draws the entity type, then its info text character
    // by character until the text ends or x reaches the clip width.
    Rectangle r = g.getClipBounds();
    FontMetrics metrics = g.getFontMetrics();

    pagePos.y += metrics.getHeight();
    pagePos.x = r.x;

    Font baseFont = g.getFont();
    Font paramFont = baseFont.deriveFont(Font.ITALIC);
    Font controlFont = baseFont.deriveFont(Font.BOLD);

    String text = entity.getEntityType();
    g.drawString(text, pagePos.x, pagePos.y);
    // The colon is placed at the width of "Action" whatever the type, so the colons of all entity
    // lines line up.
    pagePos.x += metrics.stringWidth("Action");

    g.drawString(":", pagePos.x, pagePos.y);
    // Width of ":W" leaves the colon plus one character's gap before the info.
    pagePos.x += metrics.stringWidth(":W");

    char[] buf = entity.getInfo().toCharArray();

    // Values of 255, 257 to 259 and above 260 match no branch and draw nothing.
    for (int i = 0; i < buf.length && pagePos.x < r.width; i++) {
      char ch = buf[i];

      if (ch < 32) {
        //- print control code
        text = ConvertTables.ctrlCodes[ch];
        g.setFont(controlFont);
        g.drawString(text, pagePos.x, pagePos.y);
        g.setFont(baseFont);
        pagePos.x += metrics.stringWidth(text);
      }
      else if (ch < 127) {
        //- print character
        g.drawChars(buf, i, 1, pagePos.x, pagePos.y);
        pagePos.x += metrics.charWidth(ch);
      }
      else if (ch < 255) {
        //- print undefined code
        g.setFont(controlFont);
        g.drawString(".", pagePos.x, pagePos.y);
        g.setFont(baseFont);
        pagePos.x += metrics.stringWidth(".");
      }
      else if (ch == 260) {
        //- print parameter character (toggles the parameter font)
        int charOffset = ch - 256;
        // Identity compare works because paramFont is the very object set below. A first marker is
        // drawn upright and then switches to italic; the next one switches back before drawing, so
        // the text between a pair is italic.
        if (g.getFont() == paramFont) {
          g.setFont(baseFont);
          g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, pagePos.x, pagePos.y);
        }
        else {
          g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, pagePos.x, pagePos.y);
          g.setFont(paramFont);
        }
        // The advance uses metrics of the font in use at entry, even when italic is now set.
        pagePos.x += metrics.charWidth(GpioBaseEntity.paramChars[charOffset]);
      }
      else if (ch == 256){
        //- print parameter character (toggles the parameter font)
        int charOffset = ch - 256;
        if (g.getFont() == paramFont) {
          g.setFont(baseFont);
          g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, pagePos.x, pagePos.y);
        }
        else {
          g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, pagePos.x, pagePos.y);
          g.setFont(paramFont);
        }
        pagePos.x += metrics.charWidth(GpioBaseEntity.paramChars[charOffset]);
      }
    }

    // Resets x so the next line starts at the left edge.
    pagePos.x = r.x;
    return true;
  }

  /**
   * Reads the saved layout and font from the child element, falling back to a fresh PageFormat's
   * values for any missing attribute. Nothing changes when the element is absent.
   */
  public void extractProperties(Element base) {
    Element node = base.getChild("GpioPrintModule");

    if (node != null) {
      PageFormat defaultFormat = new PageFormat();
      Paper paper = pageFormat.getPaper();

      pageFormat.setOrientation(XmlUtils.getIntAttribute(node, "orientation",
          defaultFormat.getOrientation()));

      int width = XmlUtils.getIntAttribute(node, "width",
                                           (int)defaultFormat.getWidth());
      int height = XmlUtils.getIntAttribute(node, "height",
                                            (int)defaultFormat.getHeight());
      // Paper size is set before the imageable area because that area is placed on the paper.
      paper.setSize((double)width, (double)height);

      int iX = XmlUtils.getIntAttribute(node, "iX",
                                        (int)defaultFormat.getImageableX());
      int iY = XmlUtils.getIntAttribute(node, "iY",
                                        (int)defaultFormat.getImageableY());
      width = XmlUtils.getIntAttribute(node, "iW",
                                       (int)defaultFormat.getImageableWidth());
      height = XmlUtils.getIntAttribute(node, "iH",
                                        (int)defaultFormat.getImageableHeight());

      String fontFamily = XmlUtils.getStringAttribute(node, "fontFamily",
          "Arial");
      String fontName = XmlUtils.getStringAttribute(node, "fontName", "Arial");
      psbFontSize.setIntValue(XmlUtils.getIntAttribute(node, "fontSize", 10));

      // When Font.getFont returns null the first font of the saved family is selected, otherwise
      // the one with the exact saved name; with no match index 0 stays selected.
      jcbFont.setSelectedIndex(0);
      Font font = Font.getFont(fontName);
      if (font == null) {
        for (int i = 0; i < fonts.length; i++) {
          if (fontFamily.equals(fonts[i].getFamily())) {
            jcbFont.setSelectedIndex(i);
            break;
          }
        }
      }
      else {
        for (int i = 0; i < fonts.length; i++) {
          if (fontName.equals(fonts[i].getName())) {
            jcbFont.setSelectedIndex(i);
            break;
          }
        }
      }
      // Called explicitly because reselecting the current index fires no SELECTED event, so the
      // saved size would not otherwise be applied.
      handleFontChange();

      paper.setImageableArea((double)iX, (double)iY, (double)width,
                             (double)height);

      // The paper is only applied to the format through setPaper.
      pageFormat.setPaper(paper);
    }
  }

  public void writeProperties(Element base) {
    Element node = new Element("GpioPrintModule");
    PageFormat defaultFormat = new PageFormat();
    // Sizes come from the paper, as extractProperties sets them on the paper; the format's own
    // sizes are turned by the orientation.
    Paper paper = pageFormat.getPaper();

    XmlUtils.setIntAttribute(node, "orientation",
                             pageFormat.getOrientation(),
                             defaultFormat.getOrientation());
    XmlUtils.setIntAttribute(node, "width", (int)paper.getWidth(),
                             (int)defaultFormat.getWidth());
    XmlUtils.setIntAttribute(node, "height", (int)paper.getHeight(),
                             (int)defaultFormat.getHeight());
    XmlUtils.setIntAttribute(node, "iX", (int)paper.getImageableX(),
                             (int)defaultFormat.getImageableX());
    XmlUtils.setIntAttribute(node, "iY", (int)paper.getImageableY(),
                             (int)defaultFormat.getImageableY());
    XmlUtils.setIntAttribute(node, "iW", (int)paper.getImageableWidth(),
                             (int)defaultFormat.getImageableWidth());
    XmlUtils.setIntAttribute(node, "iH", (int)paper.getImageableHeight(),
                             (int)defaultFormat.getImageableHeight());

    // Font settings are taken from the base font, which carries the chosen face and the spin-box
    // size.
    XmlUtils.setStringAttribute(node, "fontFamily", fontNormal.getFamily(),
                                "Arial");
    XmlUtils.setStringAttribute(node, "fontName", fontNormal.getName(),
                                "Arial");
    XmlUtils.setIntAttribute(node, "fontSize", fontNormal.getSize(), 10);

    base.addContent(node);
  }

  public int getNumberOfPages() {
    // Page count comes from the last preview render, so the preview must be current before
    // printing.
    return previewPane.getPageCount();
  }

  public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
    // Every page uses the same format.
    return pageFormat;
  }

  public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
    // This object renders every page; print chooses content by page index.
    return this;
  }

  public void setSelection(Object selection) {
    // Cleared first, so a non-table selection or one with no rows leaves the selection scope
    // disabled.
    selectedMappingTable = null;
    if (selection instanceof GpioBase.GpioTable) {
      GpioBase.GpioTable gpioTable = (GpioBase.GpioTable)selection;
      int[] selectedRows = gpioTable.getSelectedRows();

      if (selectedRows.length > 0) {
        MappingTable selectedTable = (MappingTable)gpioTable.getModel();

        // A new table holds the selected rows' mappings in selection order, named after the source
        // table with a suffix.
        selectedMappingTable = new MappingTable();
        selectedMappingTable.setName(selectedTable.getName() + "[selected mappings]");
        for (int i = 0; i < selectedRows.length; i++) {
          selectedMappingTable.addRow(selectedTable.getMapping(selectedRows[i]));
        }
      }
    }
  }
}
