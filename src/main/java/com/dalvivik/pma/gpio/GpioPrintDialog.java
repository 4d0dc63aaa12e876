/*
 * Builds a dialog for printing the GPIO mapping tables, either to a printer or to a plain text
 * file. The user chooses whether to print every table or a table built from the selected rows,
 * which mapping kinds to include, and a font. Text output goes through writeHeader and writeTables
 * to a byte stream. Printer and preview output go through print, which is called once per page
 * index; printState holds the table and row reached so far, pageStates holds the starting state of
 * each page, and cursor and imageableArea are shared by all the draw methods as lines are laid
 * down. Page layout and font are saved to and restored from an XML element.
 */
package com.dalvivik.pma.gpio;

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

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.util.AttributeHelper;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.PropertyIO;

/**
 * The dialog is its own Pageable and Printable, so printerJob gets the page count, the format and
 * the renderer for every page from this one object.
 */
public class GpioPrintDialog extends BaseDialog implements Printable, Pageable, CommonConstants, PropertyIO {
  /**
   * These are indexes into includeBoxes: FIRST is the header box, SECOND disabled mappings, THIRD
   * mappings with errors, FOURTH valid mappings.
   */
  public static final int OPTION_FIRST  = 0;
  public static final int OPTION_SECOND = 1;
  public static final int OPTION_THIRD  = 2;
  public static final int OPTION_FOURTH = 3;
  public static final int OPTION_FIFTH  = 4;

  /**
   * Loaded once per class. The combo box lists this same array, so a combo index is also an index
   * into fonts, which extractProperties relies on.
   */
  private static Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

  /**
   * These are the starting fonts, based on the first available font at 8 points; applyFont
   * replaces all five once the user picks a font or size.
   */
  private Font baseFont = GpioPrintDialog.fonts[0].deriveFont(8.0F);
  private Font italicFont = baseFont.deriveFont(Font.ITALIC);
  private Font titleFont = baseFont.deriveFont(Font.BOLD, 16.0F);
  private Font headerFont = baseFont.deriveFont(Font.BOLD, 10.0F);
  private Font smallItalicFont = baseFont.deriveFont(Font.ITALIC, 10.0F);

  private SpinBox sizeSpinner = new SpinBox(10L, 6L, 20L);
  private JComboBox fontCombo = new JComboBox(GpioPrintDialog.fonts);

  PrinterJob printerJob = PrinterJob.getPrinterJob();

  private MappingTableBlock mappingTables = null;
  private PageFormat pageFormat = printerJob.defaultPage();
  /**
   * Shared drawing position in page coordinates. print resets it for each page and every draw
   * method moves it on; y is the baseline of the most recent line.
   */
  private Point cursor = new Point(0, 0);
  private Rectangle imageableArea = null;
  /**
   * Filled by setSelection. While it is null, setVisible disables the Selected Mappings radio.
   */
  private MappingTable selectedTable = null;

  private static final int SLOT_FIRST  = 0x00;
  private static final int SLOT_SECOND = 0x01;
  private static final int SLOT_THIRD  = 0x02;
  private static final int SLOT_FOURTH = 0x03;

  private JRadioButton printAllRadio            = new JRadioButton("Entire Document", true);
  private JRadioButton selectedMappingsRadio    = new JRadioButton("Selected Mappings");
  private JRadioButton printerRadio             = new JRadioButton("Printer", true);
  private JRadioButton textFileRadio            = new JRadioButton("Text File");

  private JCheckBox[] includeBoxes = { new JCheckBox("Document Header", true),
                                       new JCheckBox("Disabled Mappings", true),
                                       new JCheckBox("Mappings with Errors", true),
                                       new JCheckBox("Valid Mappings", true) };

  /**
   * Live position in the document: the table being drawn, the index of the next table to fetch
   * (used in Entire Document mode only) and the next row to draw.
   */
  private PageInfo printState = new PageInfo();
  /**
   * Element k is a copy of printState at the start of page k+1; page 0 always starts from the top.
   * refreshPreview clears the vector so the next rendering rebuilds it.
   */
  private Vector pageStates = new Vector();

  /**
   * Renders preview pages from this dialog, and its page count is what getNumberOfPages reports to
   * the printer job.
   */
  private PreviewPanel previewPanel = new PreviewPanel(this);

  /**
   * Caps the number of source characters read from an entry in text output. A control character
   * expands to its name, so a written line can be longer than this.
   */
  private static final int MAX_LINE_CHARS = 80;
  private static final String RULE_EQUALS = "================================================================================\n";
  private static final String RULE_DASHES = "--------------------------------------------------------------------------------\n";
  /**
   * Always a bare line feed, whatever the platform.
   */
  private static final String NEWLINE     = "\n";

  /**
   * This constructor leaves mappingTables null; only the frame constructor loads the table block,
   * which the summary and the whole-document output read. If populate fails, the error is printed
   * and construction goes on.
   */
  public GpioPrintDialog() {
    try {
      populate();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return;
  }

  public GpioPrintDialog(JFrame frame) {
    // The two strings are the action commands that actionPerformed handles for printing and for
    // cancelling.
    super(frame, "GPIO Print Setup", new String[]{ "printSetup", "cancel" });
    this.mappingTables = (MappingTableBlock)GpioProperties.getBlock(0);
    try {
      populate();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return;
  }

  /**
   * The Print To radio group decides the destination; printing to a printer is the default.
   */
  private void doPrint() {
    if (this.textFileRadio.isSelected()) {
      saveToTextFile();
    } else {
      printToPrinter();
    }
    return;
  }

  private void printToPrinter() {
    // Must be set before printDialog so the dialog and the job both see this document's page
    // count.
    this.printerJob.setPageable(this);

    // printDialog returns false when the user cancels, and then nothing is printed. The dialog
    // hides first, and the job runs on its own thread so the event thread is not held while print
    // is called page by page.
    if (this.printerJob.printDialog()) {
      setVisible(false);

      Thread printerThread = new Thread() {
        @Override
        public void run() {
          try {
            GpioPrintDialog.this.printerJob.print();
          } catch (PrinterException pex) {}

          return;
        }
      };

      printerThread.start();
    }

    return;
  }

  private void saveToTextFile() {
    ExtensionFileChooser fileChooser = new ExtensionFileChooser("txt", "Text Files");
    int chooserStatus = fileChooser.showSaveDialog(this);
    // Only an approved choice writes anything. The header, which includes the summary, is written
    // before the tables.
    if (chooserStatus == JFileChooser.APPROVE_OPTION) {
      setVisible(false);

      File selectedFile = fileChooser.getSelectedFile();

      if (selectedFile != null) {
        try {
          // writeBytes keeps only the low byte of each char, so writeEntry turns non-ASCII
          // characters into single bytes itself.
          DataOutputStream dataStream = new DataOutputStream(new FileOutputStream(selectedFile));
          writeHeader(dataStream);
          writeTables(dataStream);
          dataStream.close();
        } catch (IOException ex) {}
      }
    }

    return;
  }

  private void writeHeader(DataOutputStream dataStream) throws IOException {
    // With Document Header unchecked, the summary is skipped too, because writeSummary is only
    // reached from here.
    if (!this.includeBoxes[OPTION_FIRST].isSelected()) return;

    dataStream.writeBytes("ACME(r) - GPIO Document Name: " + GpioProperties.getDocumentName() + NEWLINE);
    dataStream.writeBytes(RULE_EQUALS);

    writeSummary(dataStream);
    return;
  }

  private void writeSummary(DataOutputStream dataStream) throws IOException {
    // Selected Mappings mode leaves out the document-wide summary, as printSelectedPages does on
    // paper.
    if (this.selectedMappingsRadio.isSelected()) return;

    VersionBlock options = (VersionBlock)GpioProperties.getBlock(1);
    ConfigurationBlock configBV = (ConfigurationBlock)GpioProperties.getBlock(7);

    // The GPIO, monitor and power-up table line is written only in mode 1.
    boolean hasPredefined = (configBV.getMode() == 1);

    dataStream.writeBytes("PRINTER MODEL: " + PrinterModelBlock.modelTypes[GpioProperties.getPrinterModel()]);
    dataStream.writeBytes(", AGM MODE: " + (options.hasOption(1) ? "Yes" : "No"));
    dataStream.writeBytes(", USE PREDEFINED: " + (hasPredefined ? "Yes" : "No"));
    dataStream.writeBytes(", TABLE COUNT: " + this.mappingTables.getTableCount() + NEWLINE);

    if (hasPredefined) {
      dataStream.writeBytes("GPIO: " + (configBV.getState() == 0x01 ? "Enabled" : "Disbaled"));
      dataStream.writeBytes(", Monitor: " + (configBV.getMonitorState() == 0x01 ? "On" : "Off"));
      dataStream.writeBytes(", Power-up Table: '" + this.mappingTables.getTableName(configBV.getPowerUpTable()) + "'" + NEWLINE);
    }

    // ORing in 0x0100 forces a 9-digit binary string, so substring(1, 9) gives exactly 8 digits
    // with leading zeros: input 5 becomes 100000101, then 00000101. The relay value uses 0x0010
    // and substring(1, 5) for 4 digits: 3 becomes 10011, then 0011. Values are expected to fit
    // those widths; a wider value would give its highest digits instead.
    dataStream.writeBytes("Input State: " + Integer.toBinaryString(configBV.getInputState() | 0x0100).substring(1, 9));
    dataStream.writeBytes(", Output State: " + Integer.toBinaryString(configBV.getOutputState() | 0x0100).substring(1, 9));
    dataStream.writeBytes(", Relay State: " + Integer.toBinaryString(configBV.getRelayState() | 0x0010).substring(1, 5) + NEWLINE);
    dataStream.writeBytes(RULE_EQUALS);

    return;
  }

  private void writeTables(DataOutputStream dataStream) throws IOException {
    // Selected Mappings can only be chosen when selectedTable exists, because setVisible disables
    // that radio otherwise.
    if (this.selectedMappingsRadio.isSelected()) {
      writeTable(dataStream, this.selectedTable);
    } else {
      Enumeration tableEnum = this.mappingTables.getMappingTables().elements();
      MappingTable table   = null;

      while (tableEnum.hasMoreElements()) {
        table = (MappingTable)tableEnum.nextElement();
        writeTable(dataStream, table);
      }
    }

    return;
  }

  private void writeTable(DataOutputStream dataStream, MappingTable table) throws IOException {
    // Every row is checked, and numbers come from the row position, so skipped mappings leave
    // gaps: if row 2 is filtered out, the output goes 1) then 3).
    int counter = table.getRowCount();
    Mapping mapping = null;

    dataStream.writeBytes(NEWLINE);
    dataStream.writeBytes("TABLE: '" + table.getName() + "' - MAPPING COUNT: " + counter + NEWLINE);
    dataStream.writeBytes(RULE_EQUALS);

    for (int i = 0; i < counter; i++) {
      mapping = table.getMapping(i);

      // flags 65536 and 262144 mark mappings with errors, flag 1 a disabled mapping
      if (mapping.testFlag(65536) || mapping.testFlag(262144)) {
        // Errors are tested first, so a disabled mapping that has errors is governed by the errors
        // checkbox, not the disabled one.
        if (!this.includeBoxes[OPTION_THIRD].isSelected()) continue;
      } else if (mapping.testFlag(1)) {
        if (!this.includeBoxes[OPTION_SECOND].isSelected()) continue;
      } else {
          if (!this.includeBoxes[OPTION_FOURTH].isSelected()) continue;
      }

      dataStream.writeBytes((i + 1) + ")");

      writeMapping(dataStream, mapping);
      dataStream.writeBytes(RULE_DASHES);
    }

    return;
  }

  private void writeMapping(DataOutputStream dataStream, Mapping mapping) throws IOException {
    // Flag 1 both classes a mapping as disabled and gives its Off/On text.
    boolean isDisabled = mapping.testFlag(1);

    dataStream.writeBytes(" MAPPING: " + (isDisabled ? "Off" : "On") +
                          ", DESCRIPTION: " + mapping.getName() + NEWLINE);

    writeEntry(dataStream, mapping.getGpioEvent());
    writeEntry(dataStream, mapping.getGpioAction());

    return;
  }

  private void writeEntry(DataOutputStream dataStream, GpioEntity entry) throws IOException {
    String label = entry.getInfo();
    char[] chars = label.toCharArray();
    char c = 0;

    dataStream.writeBytes(entry.getEntityType().toUpperCase() + ": ");

    // A 100-character info text writes only its first 80 characters.
    for (int i = 0; (i < chars.length) && (i < GpioPrintDialog.MAX_LINE_CHARS); i++) {
      c = chars[i];

      if (c < 0x20) {
        dataStream.writeBytes(ControlCharNames.CONTROL_NAMES[c]);
      } else if (c < 0x7F) {
        // write(int) keeps the low 8 bits, and for this range that is the character itself.
        dataStream.write(c);
      } else if (c <= 0xFF) {
        dataStream.write('.');
      } else {
        dataStream.write(GpioBaseEntity.paramChars[c - 0x100]);
      }
    }

    dataStream.writeBytes(NEWLINE);
    return;
  }

  @Override
  public void populate() throws Exception {
    JPanel mainPanel = new JPanel(new GridBagLayout());

    JPanel printPanel = new JPanel(new GridBagLayout());
    printPanel.setBorder(BorderFactory.createTitledBorder("Print"));
    printPanel.add(this.printAllRadio, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,0),0,0));
    printPanel.add(this.selectedMappingsRadio, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,0),0,0));

    // The groups make each pair of radios exclusive; Entire Document and Printer start selected.
    ButtonGroup printGroup = new ButtonGroup();
    printGroup.add(this.printAllRadio);
    printGroup.add(this.selectedMappingsRadio);

    JPanel printToPanel = new JPanel(new GridBagLayout());
    printToPanel.setBorder(BorderFactory.createTitledBorder("Print To"));
    printToPanel.add(this.printerRadio, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,0),0,0));

    JButton layoutButton = new JButton("Page Layout...");
    printToPanel.add(layoutButton, new GridBagConstraints(1,0,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,5),0,0));

    printToPanel.add(this.textFileRadio, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,0),0,0));

    ButtonGroup printToGroup = new ButtonGroup();
    printToGroup.add(this.printerRadio);
    printToGroup.add(this.textFileRadio);

    JPanel fontPanel = new JPanel(new GridBagLayout());
    fontPanel.setBorder(BorderFactory.createTitledBorder("Font"));
    fontPanel.add(new JLabel("Type"), new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,5,0,0),0,0));
    fontPanel.add(this.fontCombo,     new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,5,5,11),0,0));
    fontPanel.add(new JLabel("Size"), new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,5),0,0));
    fontPanel.add(this.sizeSpinner,   new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,5,5),0,0));

    JPanel optionsPanel = new JPanel(new GridBagLayout());
    optionsPanel.setBorder(BorderFactory.createTitledBorder("Include"));
    optionsPanel.add(this.includeBoxes[OPTION_FIRST],  new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,5,0,0),0,0));
    optionsPanel.add(this.includeBoxes[OPTION_SECOND], new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,5),0,0));
    optionsPanel.add(this.includeBoxes[OPTION_THIRD],  new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,5,0,0),0,0));
    optionsPanel.add(this.includeBoxes[OPTION_FOURTH], new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,5),0,0));

    JPanel previewScroller = new JPanel(new GridBagLayout());
    previewScroller.setBorder(BorderFactory.createTitledBorder("Preview"));
    previewScroller.add(this.previewPanel, new GridBagConstraints(0,1,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,5,5,5),0,0));

    mainPanel.add(printPanel,   new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
    mainPanel.add(printToPanel, new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
    mainPanel.add(fontPanel,    new GridBagConstraints(0,1,2,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
    mainPanel.add(optionsPanel, new GridBagConstraints(0,2,2,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
    mainPanel.add(previewScroller, new GridBagConstraints(0,3,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));

    previewScroller.setPreferredSize(new Dimension(400, 300));
    addToCenter(mainPanel, "Center");

    // Shows the font name in the list rather than the Font object's toString text.
    this.fontCombo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof Font) {
          setText(((Font)value).getName());
        }

        return this;
      }
    });

    this.fontCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        // A combo change also fires DESELECTED for the old item, so testing for SELECTED makes
        // applyFont run once per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
          GpioPrintDialog.this.applyFont();
        }

        return;
      }
    });

    this.sizeSpinner.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        GpioPrintDialog.this.applyFont();
        return;
      }
    });

    // The layout button and both Print radios send commands that actionPerformed dispatches by
    // string. The Print To radios get no listener because the destination does not change the
    // preview.
    layoutButton.addActionListener(this);
    layoutButton.setActionCommand("layout");
    this.printAllRadio.setActionCommand("updatePreview");
    this.printAllRadio.addActionListener(this);
    this.selectedMappingsRadio.setActionCommand("updatePreview");
    this.selectedMappingsRadio.addActionListener(this);

    // The checkboxes get no command here; actionPerformed recognises them by their source type.
    this.includeBoxes[OPTION_FIRST].addActionListener(this);
    this.includeBoxes[OPTION_FOURTH].addActionListener(this);
    this.includeBoxes[OPTION_THIRD].addActionListener(this);
    this.includeBoxes[OPTION_SECOND].addActionListener(this);

    // pack must come after all panels are added so the window is sized around them, including the
    // preview's 400 by 300 size.
    this.pack();
    return;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Checkboxes are tested first because their default action command is their label, which would
    // match none of the strings below.
    if (evt.getSource() instanceof JCheckBox) {
      refreshPreview();

    } else {
      String command = evt.getActionCommand();

      if (command.equals("printSetup")) {
        doPrint();

      } else if (command.equals("updatePreview")) {
        refreshPreview();

      } else if (command.equals("layout")) {
        // If the user cancels the page dialog, PrinterJob.pageDialog returns the format it was
        // given, so the layout stays as it was.
        this.pageFormat = this.printerJob.pageDialog(this.pageFormat);
        refreshPreview();

      } else if (command.equals("cancel")) {
        // Clears the inherited valid flag before hiding, so no output is produced.
        this.valid = false;
        setVisible(false);
      }
    }

    return;
  }

  /**
   * Every font is derived from the chosen face and the spinner size: the title is twice the size,
   * and the header and small italic fonts are 1.2 times. At size 10 that gives a title of 20 and a
   * header of 12.
   */
  private void applyFont() {
    Font font = (Font)this.fontCombo.getSelectedItem();
    float size = this.sizeSpinner.getValue();

    this.baseFont = font.deriveFont(size);
    this.italicFont = this.baseFont.deriveFont(Font.ITALIC);
    this.titleFont = this.baseFont.deriveFont(Font.BOLD, size * 2);
    this.headerFont = this.baseFont.deriveFont(Font.BOLD, (float)(size * 1.2));
    this.smallItalicFont = this.baseFont.deriveFont(Font.ITALIC, (float)(size * 1.2));

    refreshPreview();
    return;
  }

  private void refreshPreview() {
    try {
      // The saved page starts depend on font, layout and include options, so they must be
      // discarded before previewPanel renders again.
      this.pageStates.removeAllElements();
      this.previewPanel.renderPages(this.pageFormat);
    } catch (Exception exception) {
      System.out.println(exception);
    }

    return;
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      this.printAllRadio.setSelected(true);
      this.selectedMappingsRadio.setEnabled(this.selectedTable != null);
      refreshPreview();
    }

    super.setVisible(visible);
    return;
  }

  /**
   * Each call starts the cursor at the top-left of the imageable area, paints the whole page
   * white, clips drawing to the imageable area and hands off by mode. Whatever status comes back,
   * a page number is then drawn one baseFont line above the bottom of the imageable area.
   */
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    int status = Printable.NO_SUCH_PAGE;

    this.cursor = new Point((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
    this.imageableArea = new Rectangle(this.cursor.x, this.cursor.y, (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight());
    int bottomLimit = this.imageableArea.y + this.imageableArea.height;

    graphics.setColor(Color.white);
    graphics.fillRect(0, 0, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());

    graphics.setColor(Color.black);
    graphics.setClip(this.imageableArea);

    if (this.printAllRadio.isSelected()) {
      status = printAllPages(graphics, pageIndex, bottomLimit);
    } else {
      status = printSelectedPages(graphics, pageIndex, bottomLimit);
    }

    FontMetrics metrics = graphics.getFontMetrics(this.baseFont);
    int lineHeight = metrics.getHeight();
    graphics.drawString("Page: " + (pageIndex + 1), this.imageableArea.x, bottomLimit - lineHeight);


    return status;
  }

  /**
   * There are three cases. Page 0 starts at table 0 with tableIndex 1 as the next table to fetch.
   * A page that was already laid out restores its saved start, so a preview or a second pass draws
   * the same rows. A new page saves the state the previous call left behind. The first pass must
   * therefore ask for pages in order; after pages 0, 1 and 2, pageStates holds the starts of pages
   * 1 and 2, and asking for page 1 again reads element 0.
   */
  private int printAllPages(Graphics graphics, int pageIndex, int bottomLimit) throws PrinterException {
    int status = Printable.NO_SUCH_PAGE;

    if (pageIndex == 0) {
      this.printState.table = this.mappingTables.getMappingTableAt(0);
      this.printState.tableIndex = 1;
      this.printState.mappingIndex = 0;

      drawHeader(graphics);
      drawSummary(graphics);

    } else if (pageIndex <= this.pageStates.size()) {
      PageInfo selState = (PageInfo)this.pageStates.elementAt(pageIndex - 1);

      this.printState.tableIndex = selState.tableIndex;
      this.printState.mappingIndex = selState.mappingIndex;
      this.printState.table = selState.table;

    } else {
      PageInfo selState = new PageInfo();

      selState.table = this.printState.table;
      selState.tableIndex = this.printState.tableIndex;
      selState.mappingIndex = this.printState.mappingIndex;

      this.pageStates.addElement(selState);
    }

    graphics.setFont(this.baseFont);

    // render table rows
    while (this.printState.table != null && this.cursor.y < bottomLimit) {
      status = Printable.PAGE_EXISTS;

      if (drawTableRows(graphics)) {
        // A finished table moves on to the next one, and tableIndex is post-incremented so it
        // again names the table after that. A table that fills the page ends the loop instead and
        // carries on from mappingIndex on the next page.
        this.printState.table = this.mappingTables.getMappingTableAt(this.printState.tableIndex++);
        this.printState.mappingIndex = 0;
      }
    }

    return status;
  }

  /**
   * Works like printAllPages but for the single selected table: tableIndex is not used, no summary
   * is drawn, and setting table to null when the rows run out makes the next page return
   * NO_SUCH_PAGE.
   */
  private int printSelectedPages(Graphics graphics, int pageIndex, int bottomLimit) throws PrinterException {
    int status = Printable.NO_SUCH_PAGE;

    if (pageIndex == 0) {
      this.printState.table = this.selectedTable;
      this.printState.mappingIndex = 0;

      drawHeader(graphics);

    } else if (pageIndex <= this.pageStates.size()) {
      PageInfo selState = (PageInfo)this.pageStates.elementAt(pageIndex - 1);

      this.printState.mappingIndex = selState.mappingIndex;
      this.printState.table = selState.table;

    } else {
      PageInfo selState = new PageInfo();
      selState.table = this.printState.table;
      selState.mappingIndex = this.printState.mappingIndex;

      this.pageStates.addElement(selState);
    }

    graphics.setFont(this.baseFont);

    // render table rows
    while (this.printState.table != null && this.cursor.y < bottomLimit) {
      status = Printable.PAGE_EXISTS;

      if (drawTableRows(graphics)) {
        this.printState.table = null;
      }
    }

    return status;
  }

  /**
   * The title goes one title line below the top. A "(R)" in the header font sits after it, raised
   * by half of the title's leading plus descent. The document name is right-aligned on the same
   * baseline, with x equal to rightEdge minus the text width. A 3-pixel rule follows, and the
   * cursor moves past the rule and one header line.
   */
  private void drawHeader(Graphics graphics) {
    if (!this.includeBoxes[OPTION_FIRST].isSelected()) return;

    graphics.setFont(this.titleFont);
    FontMetrics metrics = graphics.getFontMetrics(this.titleFont);
    int lineHeight = metrics.getHeight();
    int descent = lineHeight - metrics.getAscent();

    int ruleHeight = metrics.getDescent();
    this.cursor.y += lineHeight;
    int rightEdge = this.imageableArea.x + this.imageableArea.width;

    String text = "ACME";
    graphics.setColor(Color.black);
    graphics.drawString(text, this.imageableArea.x, this.cursor.y);
    graphics.setFont(this.headerFont);
    graphics.drawString("(R)", this.imageableArea.x + metrics.stringWidth(text), this.cursor.y - (descent / 2));

    metrics = graphics.getFontMetrics(this.headerFont);
    lineHeight = metrics.getHeight();

    text = "GPIO Document Name: " + GpioProperties.getDocumentName();
    // Leaves headerFont set on graphics, and drawSummary draws with it because both methods run
    // under the same checkbox test.
    graphics.drawString(text, rightEdge - metrics.stringWidth(text), this.cursor.y);

    this.cursor.y += ruleHeight;
    graphics.fillRect(this.imageableArea.x, this.cursor.y, this.imageableArea.width, 3);
    this.cursor.y += lineHeight + 3;

    return;
  }

  /**
   * The first line carries model, AGM mode and predefined flag, with the table count right-aligned
   * on the same baseline. The optional GPIO line and the binary state line are formatted as in
   * writeSummary, and a 2-pixel rule closes the block.
   */
  private void drawSummary(Graphics graphics) {
    if (!this.includeBoxes[OPTION_FIRST].isSelected()) return;

    int rightEdge = this.imageableArea.x + this.imageableArea.width;
    int inset = this.imageableArea.width / 3;
    FontMetrics metrics = graphics.getFontMetrics(this.headerFont);

    VersionBlock options = (VersionBlock)GpioProperties.getBlock(1);
    ConfigurationBlock configBV = (ConfigurationBlock)GpioProperties.getBlock(7);
    boolean hasPredefined = (configBV.getMode() == 1);

    String text1 = "Printer Model: " + PrinterModelBlock.modelTypes[GpioProperties.getPrinterModel()];
    String text2 = text1 + ", AGM Mode: " + (options.hasOption(1) ? "Yes" : "No");
    text1 = text2 + ", Use Predefined: " + (hasPredefined ? "Yes" : "No");
    graphics.drawString(text1, this.imageableArea.x, this.cursor.y);

    text1 = "Table Count: " + this.mappingTables.getTableCount() + "";
    graphics.drawString(text1, rightEdge - metrics.stringWidth(text1), this.cursor.y);
    this.cursor.y += metrics.getHeight();

    if (hasPredefined) {
      text1 = "GPIO: " + (configBV.getState() == 0x01 ? "Enabled" : "Disbaled");
      text2 = text1 + ", Monitor: " + (configBV.getMonitorState() == 0x01 ? "On" : "Off");

      text1 = this.mappingTables.getTableName(configBV.getPowerUpTable());
      graphics.drawString(text2 + ", Power-up Table: '" + text1 + "'", this.imageableArea.x, this.cursor.y);
      this.cursor.y += metrics.getHeight();
    }

    int inputState = configBV.getInputState();
    int outputState = configBV.getOutputState();
    int relayState = configBV.getRelayState();

    text1 = "Input State: " + Integer.toBinaryString(inputState | 0x0100).substring(1, 9);
    text2 = text1 + ", Output State: " + Integer.toBinaryString(outputState | 0x0100).substring(1, 9);
    graphics.drawString(text2 + ", Relay State: " + Integer.toBinaryString(relayState | 0x0010).substring(1, 5), this.imageableArea.x, this.cursor.y);
    this.cursor.y += metrics.getDescent();

    graphics.fillRect(this.imageableArea.x, this.cursor.y, this.imageableArea.width, 2);
    this.cursor.y += 2;

    return;
  }

  /**
   * Draws rows of printState.table until they run out or the page fills, and returns true only
   * when all rows are used. At row 0 the title adds the mapping count and an extra blank line; a
   * table carried on from an earlier page repeats its title without the count.
   */
  public boolean drawTableRows(Graphics graphics) {
    Rectangle clip    = graphics.getClipBounds();
    FontMetrics header_metrics = graphics.getFontMetrics();
    Font currentFont  = graphics.getFont();
    int bottom_border = clip.y + clip.height;
    int head_height   = header_metrics.getHeight();
    int head_descent  = header_metrics.getDescent();
    int head_margin   = head_height * 3;
    int mapping_count = this.printState.table.getRowCount();
    Mapping mapping   = null;

    String mapping_text = null;

    graphics.setColor(Color.black);
    mapping_text = "Table: '" + this.printState.table.getName() + "'";

    if (this.printState.mappingIndex == 0) {
      mapping_text = mapping_text + " - Mapping Count: " + mapping_count;
      this.cursor.y += header_metrics.getHeight();
    }

    this.cursor.y += header_metrics.getHeight();
    graphics.setFont(currentFont.deriveFont(Font.BOLD));
    this.cursor.x = clip.x;
    graphics.drawString(mapping_text, this.cursor.x, this.cursor.y);
    this.cursor.y += head_descent;
    graphics.fillRect(clip.x, this.cursor.y, clip.width, 2);
    graphics.setFont(currentFont);

    // A mapping is taken only if five lines fit below the cursor (head_margin is three lines plus
    // two more). With a line height of 12, cursor.y + 36 + 24 must be less than the bottom.
    // Otherwise the cursor jumps to the bottom to end the page, and the row index is left alone so
    // that mapping starts the next page.
    while ((this.printState.mappingIndex < mapping_count) && (this.cursor.y < bottom_border)) {
      if ((this.cursor.y + head_margin + (head_height * 2)) < bottom_border) {
        mapping = this.printState.table.getMapping(this.printState.mappingIndex++);

        // flags 65536 and 262144 mark mappings with errors, flag 1 a disabled mapping
        if (mapping.testFlag(65536) || mapping.testFlag(262144)) {
          // Filtered rows still advance mappingIndex, so they are skipped on every later pass too.
          if (!this.includeBoxes[OPTION_THIRD].isSelected()) continue;
        } else if (mapping.testFlag(1)) {
          if (!this.includeBoxes[OPTION_SECOND].isSelected()) continue;
        } else {
            if (!this.includeBoxes[OPTION_FOURTH].isSelected()) continue;
        }

        graphics.setColor(Color.black);
        this.cursor.y += head_height;
        // mappingIndex has already been incremented, so this is the 1-based row number, the same
        // as in text output.
        mapping_text = this.printState.mappingIndex + ")";
        graphics.drawString(mapping_text, clip.x, this.cursor.y);
        this.cursor.x = clip.x + header_metrics.stringWidth(mapping_text);
        drawMapping(mapping, graphics);
        // A 1-pixel rule sits one descent below the last entry line of the mapping.
        graphics.fillRect(clip.x, this.cursor.y + head_descent, clip.width, 1);

      } else {
        this.cursor.y = bottom_border;
      }
    }

    return (this.printState.mappingIndex >= mapping_count);
  }

  /**
   * Draws the bold On/Off label after the row number, then the name in the current font, then the
   * event and action lines. Disabled mappings draw their entry lines in dark gray; drawTableRows
   * sets black again before the next mapping.
   */
  public void drawMapping(Mapping mapping, Graphics graphics) {
    Font currentFont = graphics.getFont();
    FontMetrics metrics;
    boolean isDisabled = mapping.testFlag(1);
    String text = null;

    graphics.setColor(Color.black);
    text = " Mapping - " + (isDisabled ? "Off: " : "On: ");
    graphics.setFont(currentFont.deriveFont(Font.BOLD));
    graphics.drawString(text, this.cursor.x, this.cursor.y);

    metrics = graphics.getFontMetrics(graphics.getFont());
    this.cursor.x += metrics.stringWidth(text);
    graphics.setFont(currentFont);
    graphics.drawString(mapping.getName(), this.cursor.x, this.cursor.y);
    graphics.setColor(isDisabled ? Color.darkGray : Color.black);

    drawEntry(mapping.getGpioEvent(), graphics);
    drawEntry(mapping.getGpioAction(), graphics);

    // Restores the caller's font in case an entry ended while italic was still on.
    graphics.setFont(currentFont);
    return;
  }

  /**
   * Each entry takes a new line at the clip's left edge. After the type name and colon, the text
   * starts one "W" width past the colon. Characters are drawn until cursor.x reaches clip.width.
   * All widths are measured with the font that was current on entry, and the method always returns
   * true.
   */
  public boolean drawEntry(GpioEntity entity, Graphics graphics) {
    Rectangle clip = graphics.getClipBounds();
    FontMetrics metrics = graphics.getFontMetrics();
    String name = null;
    char[] label = null;
    char quoteChar = 0;
    int quoteOffset = 0;

    this.cursor.y += metrics.getHeight();
    this.cursor.x = clip.x;

    Font currentFont = graphics.getFont();
    Font italicFont = currentFont.deriveFont(Font.ITALIC);
    Font boldFont = currentFont.deriveFont(Font.BOLD);

    graphics.drawString(entity.getEntityType(), this.cursor.x, this.cursor.y);
    // the colon is aligned to the width of the longer type name
    this.cursor.x += metrics.stringWidth("Action");
    graphics.drawString(":", this.cursor.x, this.cursor.y);
    this.cursor.x += metrics.stringWidth(":W");

    label = entity.getInfo().toCharArray();

    for (int i = 0; (i < label.length) && (this.cursor.x < clip.width); i++) {
      quoteChar = label[i];

      if (quoteChar < 0x20) {
        name = ControlCharNames.CONTROL_NAMES[quoteChar];
        graphics.setFont(boldFont);
        graphics.drawString(name, this.cursor.x, this.cursor.y);
        graphics.setFont(currentFont);

        this.cursor.x += metrics.stringWidth(name);

      } else if (quoteChar < 0x7F) {
          graphics.drawChars(label, i, 1, this.cursor.x, this.cursor.y);
          this.cursor.x += metrics.charWidth(quoteChar);

      } else if (quoteChar < 0xFF) {
        graphics.setFont(boldFont);
        graphics.drawString(".", this.cursor.x, this.cursor.y);
        graphics.setFont(currentFont);
        this.cursor.x += metrics.stringWidth(".");

      } else if (quoteChar == '\u0104') {
        quoteOffset = quoteChar - 0x100;

        if (graphics.getFont() == italicFont) {
          graphics.setFont(currentFont);
          graphics.drawChars(GpioBaseEntity.paramChars, quoteOffset, 1, this.cursor.x, this.cursor.y);
        } else {
            graphics.drawChars(GpioBaseEntity.paramChars, quoteOffset, 1, this.cursor.x, this.cursor.y);
            graphics.setFont(italicFont);
        }

        this.cursor.x += metrics.charWidth(GpioBaseEntity.paramChars[quoteOffset]);
      } else if (quoteChar == '\u0100') {
        quoteOffset = quoteChar - 0x100;

        if (graphics.getFont() == italicFont) {
          graphics.setFont(currentFont);
          graphics.drawChars(GpioBaseEntity.paramChars, quoteOffset, 1, this.cursor.x, this.cursor.y);
        } else {
            graphics.drawChars(GpioBaseEntity.paramChars, quoteOffset, 1, this.cursor.x, this.cursor.y);
            graphics.setFont(italicFont);
        }

        this.cursor.x += metrics.charWidth(GpioBaseEntity.paramChars[quoteOffset]);
      }
    }

    this.cursor.x = clip.x;
    return true;
  }

  /**
   * Does nothing if there is no GpioPrintModule child. Missing attributes fall back to a new
   * PageFormat's values, to Arial and to size 10. getPaper returns a copy, so the size and
   * imageable area take effect only through setPaper at the end.
   */
  public void extractProperties(Element statesElem) {
    Element stateElem = statesElem.getChild("GpioPrintModule");

    if (stateElem != null) {
      PageFormat defaultFormat = new PageFormat();
      Paper paper = this.pageFormat.getPaper();
      String fontFamily = null;
      String fontName = null;
      int imageableX = 0;
      int imageableY = 0;
      int imageableW = 0;
      int imageableH = 0;

      this.pageFormat.setOrientation(AttributeHelper.getInt(stateElem, "orientation", defaultFormat.getOrientation()));

      paper.setSize((float)AttributeHelper.getInt(stateElem, "width", (int)defaultFormat.getWidth()),
                    (float)AttributeHelper.getInt(stateElem, "height", (int)defaultFormat.getHeight()));

      imageableX = AttributeHelper.getInt(stateElem, "iX", (int)defaultFormat.getImageableX());
      imageableY = AttributeHelper.getInt(stateElem, "iY", (int)defaultFormat.getImageableY());
      imageableW = AttributeHelper.getInt(stateElem, "iW", (int)defaultFormat.getImageableWidth());
      imageableH = AttributeHelper.getInt(stateElem, "iH", (int)defaultFormat.getImageableHeight());

      fontFamily = AttributeHelper.getJdomString(stateElem, "fontFamily", "Arial");
      fontName = AttributeHelper.getJdomString(stateElem, "fontName", "Arial");
      // The size is set before the font is chosen, so an applyFont set off by the combo listener
      // already uses the restored size.
      this.sizeSpinner.setIntValue(AttributeHelper.getInt(stateElem, "fontSize", 10));

      this.fontCombo.setSelectedIndex(0);
      // Font.getFont looks the name up among system properties, so it is normally null and the
      // first font whose family matches is selected. Only when such a property exists is the exact
      // font name matched.
      if (Font.getFont(fontName) == null) {
        for (int i = 0; i < GpioPrintDialog.fonts.length; i++) {
          if (fontFamily.equals(GpioPrintDialog.fonts[i].getFamily())) {
            this.fontCombo.setSelectedIndex(i);
            break;
          }
        }
      } else {
          for (int i = 0; i < GpioPrintDialog.fonts.length; i++) {
            if (fontName.equals(GpioPrintDialog.fonts[i].getName())) {
              this.fontCombo.setSelectedIndex(i);
              break;
            }
          }
        }

      // Called directly because selecting the index that is already selected fires no SELECTED
      // event, and the fonts would then stay as they were.
      applyFont();
      paper.setImageableArea(imageableX, imageableY, imageableW, imageableH);
      this.pageFormat.setPaper(paper);
    }

    return;
  }

  /**
   * Each value goes to the helper together with its default (a new PageFormat's value, or Arial
   * and 10) so the helper can compare them. Values are cut to int, so 595.5 is stored as 595. The
   * element is added even if it ends up with no attributes.
   */
  public void writeProperties(Element statesElem) {
    Element stateElem = new Element("GpioPrintModule");
    PageFormat defaultFormat = new PageFormat();
    Paper paper = this.pageFormat.getPaper();

    AttributeHelper.setIntIfChanged(stateElem, "orientation", this.pageFormat.getOrientation(), defaultFormat.getOrientation());
    AttributeHelper.setIntIfChanged(stateElem, "width", (int)paper.getWidth(), (int)defaultFormat.getWidth());
    AttributeHelper.setIntIfChanged(stateElem, "height", (int)paper.getHeight(), (int)defaultFormat.getHeight());
    AttributeHelper.setIntIfChanged(stateElem, "iX", (int)paper.getImageableX(), (int)defaultFormat.getImageableX());
    AttributeHelper.setIntIfChanged(stateElem, "iY", (int)paper.getImageableY(), (int)defaultFormat.getImageableY());
    AttributeHelper.setIntIfChanged(stateElem, "iW", (int)paper.getImageableWidth(), (int)defaultFormat.getImageableWidth());
    AttributeHelper.setIntIfChanged(stateElem, "iH", (int)paper.getImageableHeight(), (int)defaultFormat.getImageableHeight());

    AttributeHelper.setStringIfChanged(stateElem, "fontFamily", this.baseFont.getFamily(), "Arial");
    AttributeHelper.setStringIfChanged(stateElem, "fontName", this.baseFont.getName(), "Arial");
    AttributeHelper.setIntIfChanged(stateElem, "fontSize", this.baseFont.getSize(), 10);

    statesElem.addContent(stateElem);
    return;
  }

  /**
   * The count comes from the preview panel's last rendering, which setVisible and every option
   * change refresh.
   */
  public int getNumberOfPages() {
    return this.previewPanel.getPageCount();
  }

  /**
   * Every page uses the same format, the one last set by the page dialog or by extractProperties.
   */
  public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
    return this.pageFormat;
  }

  public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
    return this;
  }

  /**
   * Builds a new table from the selected rows of a GpioTable, in the order getSelectedRows returns
   * them, with a suffix added to the name. Printed numbers are then positions in this new table:
   * selecting rows 4 and 9 prints 1) and 2). Any other selection, or no selected rows, leaves
   * selectedTable null.
   */
  public void setSelection(Object selection) {
    this.selectedTable = null;

    if (selection instanceof GpioBase.GpioTable) {
      GpioBase.GpioTable table = (GpioBase.GpioTable)selection;
      int[] selectedRows = table.getSelectedRows();

      if (selectedRows.length > 0) {
        MappingTable srcModel = (MappingTable)table.getModel();
        this.selectedTable = new MappingTable();
        this.selectedTable.setName(srcModel.getName() + "[selected mappings]");

        for (int i=0; i < selectedRows.length; i++) {
          this.selectedTable.addRow(srcModel.getMapping(selectedRows[i]));
        }
      }
    }

    return;
  }
}
