/*
 * Prints the mappings of a GPIO document on a printer, or saves them as a plain text file, and
 * draws a preview. The dialog's choices (scope, destination, font and include boxes) are read when
 * output is produced. Text output runs writeHeader, writeSettings and writeTables down to
 * writeGpioItem. Printed output runs print, printHeader and printSummary, then paintRows,
 * paintMapping and paintGpioItem. The drawing methods share a mutable cursor and pageState, and
 * the start state of each page after the first is kept in pageStates so that a page can be drawn
 * again; refreshPreview clears that list whenever a setting changes. read and write store the page
 * layout and font in a GpioPrintModule XML element.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdom.Element;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.util.ElementHandler;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.ListingEntity;
import com.dalvivik.pma.util.XmlAttributeUtil;

/**
 * GPIO Print Setup dialog.
 */
public class GpioPrintSetup extends ButtonDialog implements Printable, Pageable, GpioConstants, ElementHandler {

    /**
     * Indices into includeBoxes, each one more than the last: SECTION_HEADER through SECTION_FONT
     * select boxes 0 to 3, and SECTION_PREVIEW, at 4, has no box.
     */
    public static final int SECTION_HEADER = 0;

    public static final int SECTION_PRINTER = SECTION_HEADER + 1;

    public static final int SECTION_TABLES = SECTION_PRINTER + 1;

    public static final int SECTION_FONT = SECTION_TABLES + 1;

    public static final int SECTION_PREVIEW = SECTION_FONT + 1;

    /**
     * Loaded once, when the class is initialized. fontCombo lists this same array, so a combo
     * index is also an index into systemFonts, and read relies on that.
     */
    private static Font[]   systemFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

    /**
     * The five drawing fonts start from the first system font at 8 points. updateFont replaces all
     * of them together from the combo and size field.
     */
    private Font            baseFont = systemFonts[0].deriveFont(8f);

    private Font            italicFont = baseFont.deriveFont(Font.ITALIC);

    private Font            headerFont = baseFont.deriveFont(Font.BOLD, 16f);

    private Font            smallBoldFont = baseFont.deriveFont(Font.BOLD, 10f);

    private Font            smallItalicFont = baseFont.deriveFont(Font.ITALIC, 10f);

    private SpinBox         fontSizeField = new SpinBox(10L, 6L, 20L);

    private JComboBox       fontCombo = new JComboBox(systemFonts);

    /**
     * Left null by the no-argument constructor; writeSettings and printSummary dereference it.
     */
    private GpioProperties  document = null;

    PrinterJob              printJob = PrinterJob.getPrinterJob();

    /**
     * Expected to be block 0 of the document. It supplies the tables, by index, for whole-document
     * output.
     */
    private MappingTableBlock    mappingTables = null;

    /**
     * Starts as the job's default page. It is replaced by the Page Layout dialog or by read, and
     * getPageFormat returns it for every page.
     */
    private PageFormat      pageFormat = printJob.defaultPage();

    /**
     * Shared drawing position in page coordinates. print resets it to the imageable origin, and
     * the header, summary and painting methods each move it down (y) or across (x) as they draw.
     */
    private Point           cursor = new Point(0, 0);

    /**
     * Imageable area of the page being printed, rebuilt on each print call; printHeader and
     * printSummary align text to its left and right edges.
     */
    private Rectangle       printArea = null;

    /**
     * A copy of the rows chosen in a GpioTable, built by setSelection. It stays null when nothing
     * is selected, which disables selectedMappingsRadio.
     */
    private MappingTable selectedTable = null;

    private static final int STATE_IDLE  = 0;
    private static final int STATE_BUSY  = STATE_IDLE + 1;
    private static final int STATE_DONE  = STATE_BUSY + 1;
    private static final int STATE_ERROR = STATE_DONE + 1;

    /**
     * Print options
     */
    private JRadioButton   entireDocumentRadio = new JRadioButton("Entire Document", true);

    private JRadioButton   selectedMappingsRadio = new JRadioButton("Selected Mappings");

    private JRadioButton   printerRadio = new JRadioButton("Printer", true);

    private JRadioButton   textFileRadio = new JRadioButton("Text File");

    /**
     * Boxes 1, 2 and 3 decide which mapping categories the writers and paintRows output; box 0
     * decides whether the header and settings summary appear.
     */
    private JCheckBox[]    includeBoxes = {new JCheckBox("Document Header", true),
                                           new JCheckBox("Disabled Mappings", true),
                                           new JCheckBox("Mappings with Errors", true),
                                           new JCheckBox("Valid Mappings", true)};

    /**
     * Printing progress: table is the table being drawn, row is the index of the next table to
     * fetch in whole-document mode, and column is the index of the next mapping in the table.
     */
    private TableCursor    pageState = new TableCursor();

    /**
     * Holds TableCursor snapshots: element pageIndex - 1 is the state at the start of page
     * pageIndex, so page 0 needs no entry.
     */
    private Vector         pageStates = new Vector();

    private PreviewPanel   preview = new PreviewPanel(this);

    /**
     * Upper limit on characters written per event or action line in the text file; longer info is
     * cut off there.
     */
    private static final int    MAX_GPIO_CHARS = 80;

    private static final String DOUBLE_RULE =
        "================================================================================\n";

    private static final String SINGLE_RULE =
        "--------------------------------------------------------------------------------\n";

    private static final String NEWLINE = "\n";

    /**
     * Builds the widgets but leaves document and mappingTables null, so output that needs the
     * settings or tables cannot run from this form. Exceptions from buildContent are only printed.
     */
    public GpioPrintSetup() {
        try {
            buildContent();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the dialog to a document. It does not call buildContent, so the layout and listeners
     * are set up only when that is called separately.
     */
    public GpioPrintSetup(JFrame frame, GpioProperties document) {
        super(frame, "GPIO Print Setup", new String[] {"printSetup", "cancel"});
        this.document = document;
        mappingTables = (MappingTableBlock) document.getBlock(0);
    }

    /**
     * Runs for the "printSetup" command; the destination radio is read only at this moment, since
     * neither destination radio has a listener.
     */
    private void printOrSave() {
        if (textFileRadio.isSelected()) {
            saveTextFile();
        }
        else {
            printDocument();
        }
    }

    /**
     * Registers this dialog as the Pageable, so the job takes its page count from the preview and
     * uses one PageFormat for all pages. If the print dialog is cancelled, nothing else happens.
     */
    private void printDocument() {
        printJob.setPageable(this);
        if (printJob.printDialog()) {
            // The dialog is hidden before printing starts, and PrintSetupJobThread runs the job on a separate
            // thread.
            setVisible(false);
            new PrintSetupJobThread(this).start();
        }
    }

    /**
     * The dialog is hidden only after the user approves a file name. IOExceptions while writing
     * are swallowed, so a failed save gives the user no message.
     */
    private void saveTextFile() {
        FileChooserDialog chooser = new FileChooserDialog("txt", "Text Files");
        int action = chooser.showSaveDialog(this);
        if (action == JFileChooser.APPROVE_OPTION) {
            setVisible(false);
            File fileName = chooser.getSelectedFile();
            if (fileName != null) {
                try {
                    // DataOutputStream.writeBytes keeps only the low 8 bits of each char, so the
                    // text file holds one byte per character.
                    DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
                    writeHeader(out);
                    writeTables(out);
                    out.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The header box controls the title, the rule and the settings block together; if it is clear,
     * the file begins directly with the tables.
     */
    private void writeHeader(DataOutputStream out) throws IOException {
        if (!includeBoxes[SECTION_HEADER].isSelected())
            return;

        String title = "DALVIVIK(r) - GPIO Document Name: " + GpioProperties.getDocumentName() + NEWLINE;
        out.writeBytes(title);
        out.writeBytes(DOUBLE_RULE);
        writeSettings(out);
    }

    /**
     * Expects block 1 to be a VersionBlock and block 7 a ConfigurationBlock. It writes the same
     * facts that printSummary draws on the page.
     */
    private void writeSettings(DataOutputStream out) throws IOException {
        if (selectedMappingsRadio.isSelected())
            return; /* table print jobs do not include settings */

        VersionBlock version = (VersionBlock) document.getBlock(1);
        ConfigurationBlock config = (ConfigurationBlock) document.getBlock(7);
        boolean usePredefined = config.getMode() == 1;

        out.writeBytes("PRINTER MODEL: " + PrinterModelBlock.modelTypes[GpioProperties.getPrinterModel()]);
        out.writeBytes(", AGM MODE: " + (version.hasOption(1) ? "Yes" : "No"));
        out.writeBytes(", USE PREDEFINED: " + (usePredefined ? "Yes" : "No"));
        out.writeBytes(", TABLE COUNT: " + mappingTables.getTableCount() + "\n");

        // GPIO state, monitor and power-up table are written only when the configuration mode is
        // 1.
        if (usePredefined) {
            out.writeBytes("GPIO: " + (config.getState() == 1 ? "Enabled" : "Disbaled"));
            out.writeBytes(", Monitor: " + (config.getMonitorState() == 1 ? "On" : "Off"));
            out.writeBytes(", Power-up Table: '" + mappingTables.getTableName(config.getPowerUpTable()) + "'" + "\n");
        }

        // ORing in 0x100 forces a 9-digit binary string, and dropping its first digit leaves 8
        // zero-padded bits for values 0 to 255; for example, 5 becomes 100000101, then 00000101.
        out.writeBytes("Input State: " + Integer.toBinaryString(config.getInputState() | 0x100).substring(1, 9));
        out.writeBytes(", Output State: " + Integer.toBinaryString(config.getOutputState() | 0x100).substring(1, 9));
        // The same trick at 4 bits: a relay state of 3 becomes 10011 | 0x10 = 10011, then 0011.
        out.writeBytes(", Relay State: " + Integer.toBinaryString(config.getRelayState() | 0x10).substring(1, 5)
                       + NEWLINE);
        out.writeBytes(DOUBLE_RULE);
    }

    /**
     * With Selected Mappings only the copy built by setSelection is written; otherwise every table
     * of the block is written in order.
     */
    private void writeTables(DataOutputStream out) throws IOException {
        if (selectedMappingsRadio.isSelected()) {
            writeTable(out, selectedTable);
            return;
        }
        Enumeration tables = mappingTables.getMappingTables().elements();
        while (tables.hasMoreElements())
            writeTable(out, (MappingTable) tables.nextElement());
    }

    /**
     * Each table gets a title line, with its full row count, and a double rule. Each mapping that
     * passes the include boxes is then followed by a single rule.
     */
    private void writeTable(DataOutputStream out, MappingTable table) throws IOException {
        int rows = table.getRowCount();
        out.writeBytes(NEWLINE);
        out.writeBytes("TABLE: '" + table.getName() + "'" + " - MAPPING COUNT: " + rows + NEWLINE);
        out.writeBytes(DOUBLE_RULE);
        int i = 0;
        // i is incremented before the number is written, so numbers are 1-based table positions.
        // Skipped mappings still use up their number: if row 0 is skipped, the first line written
        // is "2)".
        while (i < rows) {
            Mapping mapping = table.getMapping(i++);
            /* skip mappings whose category is not included */
            if ((mapping.testFlag(65536) || mapping.testFlag(262144))) {
                if (!includeBoxes[2].isSelected())
                    continue;
            }
            else if (mapping.testFlag(1)) {
                if (!includeBoxes[1].isSelected())
                    continue;
            }
            else if (!includeBoxes[3].isSelected()) {
                continue;
            }
            out.writeBytes(i + ")");
            writeMapping(out, mapping);
            out.writeBytes(SINGLE_RULE);
        }
    }

    /**
     * Writes Off when flag 1 is set and On otherwise. The event and then the action follow, one
     * line each.
     */
    private void writeMapping(DataOutputStream out, Mapping mapping) throws IOException {
        boolean disabled = mapping.testFlag(1);
        String status = disabled ? "Off" : "On";
        out.writeBytes(" MAPPING: " + status + ", DESCRIPTION: " + mapping.getName() + NEWLINE);
        writeGpioItem(out, mapping.getGpioEvent());
        writeGpioItem(out, mapping.getGpioAction());
    }

    /**
     * The line starts with the entity type in upper case. At most MAX_GPIO_CHARS characters of
     * info follow, and control-character names can make the line longer than that.
     */
    private void writeGpioItem(DataOutputStream out, GpioEntity item) throws IOException {
        out.writeBytes(item.getEntityType().toUpperCase() + ": ");
        char[] chars = item.getInfo().toCharArray();
        for (int i = 0; i < chars.length && i < MAX_GPIO_CHARS; i++) {
            char ch = chars[i];
            // Control characters are written out by name from ControlCharNames. Printable ASCII is
            // written as it is, other characters up to 0xff become '.', and values from 256 up
            // select an entry in ListingEntity.delimiters by the offset ch - 256.
            if (ch < 0x20) {
                String name = ControlCharNames.names[ch];
                out.writeBytes(name);
            }
            else if (ch < 0x7f) {
                // write(int) emits only the low byte, which for chars 0x20 to 0x7e is the
                // character itself.
                out.write(ch);
            }
            else if (ch <= 0xff) {
                out.write('.');
            }
            else {
                out.write(ListingEntity.delimiters[ch - 256]);
            }
        }
        out.writeBytes(NEWLINE);
    }

    /**
     * Lays out the Print, Print To, Font, Include and Preview panels in a grid, then wires the
     * listeners. pack runs last, so sizes are worked out with all children present.
     */
    public void buildContent() throws Exception {
        JPanel content = new JPanel(new GridBagLayout());

        JPanel printPanel = new JPanel(new GridBagLayout());
        printPanel.setBorder(BorderFactory.createTitledBorder("Print"));
        printPanel.add(entireDocumentRadio,
                       new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 0), 0, 0));
        printPanel.add(selectedMappingsRadio,
                       new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 0), 0, 0));
        // The button groups make each pair of radios mutually exclusive; the scope pair and the
        // destination pair are independent.
        ButtonGroup printButtons = new ButtonGroup();
        printButtons.add(entireDocumentRadio);
        printButtons.add(selectedMappingsRadio);

        JPanel printToPanel = new JPanel(new GridBagLayout());
        printToPanel.setBorder(BorderFactory.createTitledBorder("Print To"));
        printToPanel.add(printerRadio,
                         new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                new Insets(0, 5, 0, 0), 0, 0));

        JButton layoutButton = new JButton("Page Layout...");

        printToPanel.add(layoutButton,
                         new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 5), 0, 0));
        printToPanel.add(textFileRadio,
                         new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                new Insets(0, 5, 0, 0), 0, 0));

        ButtonGroup printToButtons = new ButtonGroup();
        printToButtons.add(printerRadio);
        printToButtons.add(textFileRadio);

        JPanel fontPanel = new JPanel(new GridBagLayout());
        fontPanel.setBorder(BorderFactory.createTitledBorder("Font"));

        fontPanel.add(new JLabel("Type"),
                      new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                             new Insets(0, 5, 0, 0), 0, 0));
        fontPanel.add(fontCombo,
                      new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                             new Insets(0, 5, 5, 11), 0, 0));

        fontPanel.add(new JLabel("Size"),
                      new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 5), 0, 0));
        fontPanel.add(fontSizeField,
                      new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                             new Insets(0, 0, 5, 5), 0, 0));

        JPanel includePanel = new JPanel(new GridBagLayout());
        includePanel.setBorder(BorderFactory.createTitledBorder("Include"));
        includePanel.add(includeBoxes[SECTION_HEADER],
                         new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                new Insets(0, 5, 0, 0), 0, 0));
        includePanel.add(includeBoxes[SECTION_PRINTER],
                         new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                new Insets(0, 0, 0, 5), 0, 0));
        includePanel.add(includeBoxes[SECTION_TABLES],
                         new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                new Insets(0, 5, 0, 0), 0, 0));
        includePanel.add(includeBoxes[SECTION_FONT],
                         new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                new Insets(0, 0, 0, 5), 0, 0));

        JPanel previewPanel = new JPanel(new GridBagLayout());
        previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
        // The preview spans two columns and takes all the spare space, since it is the only cell
        // with a weight in both directions.
        previewPanel.add(preview,
                         new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                new Insets(0, 5, 5, 5), 0, 0));

        content.add(printPanel,
                    new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));
        content.add(printToPanel,
                    new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));
        content.add(fontPanel,
                    new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));
        content.add(includePanel,
                    new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));
        content.add(previewPanel,
                    new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));

        previewPanel.setPreferredSize(new Dimension(400, 300));
        addToMessagePanel(content, BorderLayout.CENTER);

        // The renderer receives the dialog; updateFont runs only on SELECTED events, so the
        // deselect event of the old item is ignored.
        fontCombo.setRenderer(new PrintSetupFontRenderer(this));
        fontCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED)
                    updateFont();
            }
        });
        fontSizeField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                updateFont();
            }
        });
        // Each of these controls sends its events to actionPerformed. The radios use the command
        // "updatePreview", and the check boxes are recognized by their source type.
        layoutButton.addActionListener(this);
        layoutButton.setActionCommand("layout");
        entireDocumentRadio.setActionCommand("updatePreview");
        entireDocumentRadio.addActionListener(this);
        selectedMappingsRadio.setActionCommand("updatePreview");
        selectedMappingsRadio.addActionListener(this);
        includeBoxes[SECTION_HEADER].addActionListener(this);
        includeBoxes[SECTION_FONT].addActionListener(this);
        includeBoxes[SECTION_TABLES].addActionListener(this);
        includeBoxes[SECTION_PRINTER].addActionListener(this);

        this.pack();
    }

    /**
     * Any check box event redraws the preview. "printSetup" and "cancel" are the button names
     * given to the superclass constructor.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof JCheckBox) {
            refreshPreview();
            return;
        }
        String command = evt.getActionCommand();
        if (command.equals("printSetup"))
            printOrSave();
        else if (command.equals("updatePreview"))
            refreshPreview();
        else if (command.equals("layout")) {
            // pageDialog returns the format passed in when the user cancels, so the preview is
            // then redrawn unchanged.
            pageFormat = printJob.pageDialog(pageFormat);
            refreshPreview();
        }
        else if (command.equals("cancel")) {
            valid = false;
            setVisible(false);
        }
    }

    /**
     * Rebuilds every drawing font from the combo and size field: with size 10, header is 20 bold,
     * and the small bold and small italic fonts are 12.
     */
    private void updateFont() {
        Font font = (Font) fontCombo.getSelectedItem();
        float fontSize = fontSizeField.getValue();
        baseFont = font.deriveFont(fontSize);
        italicFont = baseFont.deriveFont(Font.ITALIC);
        headerFont = baseFont.deriveFont(Font.BOLD, 2 * fontSize);
        smallBoldFont = baseFont.deriveFont(Font.BOLD, (float) (1.2 * fontSize));
        smallItalicFont = baseFont.deriveFont(Font.ITALIC, (float) (1.2 * fontSize));
        refreshPreview();
    }

    /**
     * pageStates is cleared first because the saved page starts depend on font, layout and include
     * options. A stale entry would make page N resume at the wrong row.
     */
    private void refreshPreview() {
        try {
            pageStates.removeAllElements();
            preview.renderPages(pageFormat);
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Showing the dialog always resets the scope to Entire Document. Selected Mappings can be
     * chosen only after setSelection has built a table.
     */
    public void setVisible(boolean show) {
        if (show) {
            entireDocumentRadio.setSelected(true);
            selectedMappingsRadio.setEnabled(selectedTable != null);
            refreshPreview();
        }
        super.setVisible(show);
    }

    /**
     * Renders one page; called once for each page by the print job.
     * 
     * @param pageFormat
     * @param pageIndex
     * @throws java.awt.print.PrinterException
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        int rc = Printable.PAGE_EXISTS;
        int end = 0;

        /* Compute cursor and print area relative to imageable area */
        cursor = new Point((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
        // Page coordinates are used directly; cursor begins at the top-left of the imageable area,
        // and end is its bottom edge.
        printArea = new Rectangle(cursor.x, cursor.y, (int) pageFormat.getImageableWidth(),
                                  (int) pageFormat.getImageableHeight());
        end = printArea.y + printArea.height;

        /* Erase previous page */
        g.setColor(Color.white);
        // The whole page is painted white before any drawing, so redrawing a page index does not
        // leave earlier drawing behind. The clip then keeps all drawing inside the imageable area.
        g.fillRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
        g.setColor(Color.black);
        g.setClip(printArea);

        if (entireDocumentRadio.isSelected())
            rc = printMappingPage(g, pageIndex, end);
        else
            rc = printTablePage(g, pageIndex, end);

        FontMetrics metrics = g.getFontMetrics(baseFont);
        // The page number is 1-based and sits one baseFont line above the bottom edge; it is drawn
        // even when the page method returns NO_SUCH_PAGE.
        g.drawString("Page: " + (pageIndex + 1), printArea.x, end - metrics.getHeight());

        return rc;
    }

    /**
     * Returns PAGE_EXISTS only if at least one pass of the paint loop runs. When all tables are
     * finished at the start of a page, the loop does not run and the job stops.
     */
    private int printMappingPage(Graphics g, int pageIndex, int end) throws PrinterException {
        int rc = Printable.NO_SUCH_PAGE;
        // Page 0 starts at table 0, and row is set to 1, the next table to fetch. Only page 0 gets
        // the header and the summary.
        if (pageIndex == 0) { /* initialize default page state */
            pageState.table = mappingTables.getMappingTableAt(0);
            pageState.row = 1;
            pageState.column = 0;
            printHeader(g);
            printSummary(g);
        }
        else if (pageIndex <= pageStates.size()) { /* use previous page state */
            TableCursor state = (TableCursor) pageStates.elementAt(pageIndex - 1);
            pageState.table = state.table;
            pageState.row = state.row;
            pageState.column = state.column;
        }
        else { /* push current page state */
            // A new page starts where the previous call left pageState. That state is saved as
            // this page's start; for example, the first call for page 1 stores element 0.
            TableCursor state = new TableCursor();
            state.table = pageState.table;
            state.row = pageState.row;
            state.column = pageState.column;
            pageStates.addElement(state);
        }

        g.setFont(baseFont);
        // The loop runs until the page is full or there are no tables left. A finished table is
        // replaced by the table at row, and row is then incremented.
        while (pageState.table != null && cursor.y < end) {
            rc = Printable.PAGE_EXISTS;
            if (paintRows(g)) { // return true if completed table
                pageState.table = mappingTables.getMappingTableAt(pageState.row++);
                pageState.column = 0;
            }
        }
        return rc;
    }

    /**
     * Works like printMappingPage but with the single selected table, and it prints no summary.
     * Once that table is complete, table becomes null and the next page reports NO_SUCH_PAGE.
     */
    private int printTablePage(Graphics g, int pageIndex, int end) throws PrinterException {
        int rc = Printable.NO_SUCH_PAGE;
        if (pageIndex == 0) { /* initialize default page state */
            pageState.table = selectedTable;
            pageState.column = 0;
            printHeader(g);
        }
        else if (pageIndex <= pageStates.size()) { /* use previous page state */
            TableCursor state = (TableCursor) pageStates.elementAt(pageIndex - 1);
            pageState.table = state.table;
            pageState.column = state.column;
        }
        else { /* push current page state */
            TableCursor state = new TableCursor();
            state.table = pageState.table;
            state.column = pageState.column;
            pageStates.addElement(state);
        }

        g.setFont(baseFont);
        while (pageState.table != null && cursor.y < end) {
            rc = Printable.PAGE_EXISTS;
            if (paintRows(g)) { // return true if paintRows completes table
                pageState.table = null;
            }
        }
        return rc;
    }

    /**
     * Draws the large title and a smaller document name at the right edge on one baseline. Beneath
     * them comes a 3-pixel rule, and cursor is then moved below it.
     */
    private void printHeader(Graphics g) {
        if (!includeBoxes[SECTION_HEADER].isSelected())
            return; /* user selected not to print header */

        g.setFont(headerFont);
        FontMetrics metrics = g.getFontMetrics(headerFont);
        int rightSide = 0;
        int descent = metrics.getDescent();
        // The part of the line height below the ascent, used to raise the small "(R)" by half of
        // it above the baseline.
        int fontDescent = metrics.getHeight() - metrics.getAscent();
        cursor.y += metrics.getHeight();
        rightSide = printArea.x + printArea.width;

        /* DALVIVIK print in large bold letters */
        String text = "DALVIVIK";
        g.setColor(Color.black);
        g.drawString(text, printArea.x, cursor.y);
        g.setFont(smallBoldFont);
        // The mark starts right where the title ends, measured with the header metrics.
        g.drawString("(R)", printArea.x + metrics.stringWidth(text), cursor.y - fontDescent / 2);
        FontMetrics smallMetrics = g.getFontMetrics(smallBoldFont);

        /* GPIO document name (right justified) */
        text = "GPIO Document Name: " + GpioProperties.getDocumentName();

        g.drawString(text, rightSide - smallMetrics.stringWidth(text), cursor.y);
        cursor.y += descent; /* align bottom of text for baseline */
        g.fillRect(printArea.x, cursor.y, printArea.width, 3);
        cursor.y += smallMetrics.getHeight() + 3;
    }

    /**
     * Prints the document settings summary below the header.
     * 
     * @param g
     */
    private void printSummary(Graphics g) {
        // It shares the header box with printHeader. It uses smallBoldFont metrics for spacing,
        // but draws with whatever font printHeader left set.
        if (!includeBoxes[SECTION_HEADER].isSelected())
            return; /* user selected not to print header */

        int rightSide = printArea.x + printArea.width;
        int width = printArea.width / 3;
        FontMetrics metrics = g.getFontMetrics(smallBoldFont);
        VersionBlock version = (VersionBlock) document.getBlock(1);
        ConfigurationBlock config = (ConfigurationBlock) document.getBlock(7);
        boolean usePredefined = config.getMode() == 1;
        String text = "Printer Model: " + PrinterModelBlock.modelTypes[GpioProperties.getPrinterModel()];

        text += ", AGM Mode: " + (version.hasOption(1) ? "Yes" : "No");

        text += ", Use Predefined: " + (usePredefined ? "Yes" : "No");

        g.drawString(text, printArea.x, cursor.y);
        text = "Table Count: " + mappingTables.getTableCount() + "";
        g.drawString(text, rightSide - metrics.stringWidth(text), cursor.y);
        cursor.y += metrics.getHeight();

        if (usePredefined) {
            text = "GPIO: " + (config.getState() == 1 ? "Enabled" : "Disbaled");
            text += ", Monitor: " + (config.getMonitorState() == 1 ? "On" : "Off");
            String powerUpTable = mappingTables.getTableName(config.getPowerUpTable());
            g.drawString(text + ", Power-up Table: '" + powerUpTable + "'", printArea.x, cursor.y);
            cursor.y += metrics.getHeight();
        }

        int inputState = config.getInputState();
        int outputState = config.getOutputState();
        int relayState = config.getRelayState();

        // Same 8-bit and 4-bit zero padding as writeSettings; for example, output state 5 is shown
        // as 00000101.
        text = "Input State: " + Integer.toBinaryString(inputState | 0x100).substring(1, 9);
        text += ", Output State: " + Integer.toBinaryString(outputState | 0x100).substring(1, 9);
        g.drawString(text + ", Relay State: " + Integer.toBinaryString(relayState | 0x10).substring(1, 5), printArea.x,
                     cursor.y);
        cursor.y += metrics.getDescent();
        g.fillRect(printArea.x, cursor.y, printArea.width, 2);
        cursor.y += 2;
    }

    /**
     * PaintRows fills the clip area of the graphics object with a print image
     * of the mappings of the current table. Returns true once the table is
     * complete.
     * 
     * @param g
     *        Graphics object containing clip and font data.
     */
    public boolean paintRows(Graphics g) {

        Rectangle clip = g.getClipBounds();
        FontMetrics metrics = g.getFontMetrics();
        Font font = g.getFont();
        int end = clip.y + clip.height;
        int lineHeight = metrics.getHeight();
        int descent = metrics.getDescent();
        // Reserve for a mapping: three lines, covering the title, event and action lines, plus two
        // extra lines of margin.
        int clearHeight = 3 * lineHeight;
        int rowCount = pageState.table.getRowCount();
        g.setColor(Color.black);

        String text = "Table: '" + pageState.table.getName() + "'";

        if (pageState.column == 0) { /* start of table */
            text += " - Mapping Count: " + rowCount;
            cursor.y += metrics.getHeight();
        }

        cursor.y += metrics.getHeight();
        g.setFont(font.deriveFont(Font.BOLD));
        cursor.x = clip.x;
        g.drawString(text, cursor.x, cursor.y);

        cursor.y += descent;
        g.fillRect(clip.x, cursor.y, clip.width, 2);
        g.setFont(font);

        // A mapping is started only if five line heights fit above end; for example, with
        // lineHeight 12 and end 700, cursor.y must be below 640. If they don't fit, cursor.y is
        // set to end, the page ends, and the same column is tried on the next page.
        while (pageState.column < rowCount && cursor.y < end) {
            /* is there space? If no, this eliminates truncated data */
            if (cursor.y + clearHeight + 2 * lineHeight < end) {
                Mapping mapping = pageState.table.getMapping(pageState.column++);
                /* skip mappings whose category is not included */
                if ((mapping.testFlag(65536) || mapping.testFlag(262144))) {
                    if (!includeBoxes[2].isSelected())
                        continue;
                }
                else if (mapping.testFlag(1)) {
                    if (!includeBoxes[1].isSelected())
                        continue;
                }
                else if (!includeBoxes[3].isSelected()) {
                    continue;
                }
                g.setColor(Color.black);
                cursor.y += lineHeight;
                // column has already been incremented, so the number is 1-based. Skipped mappings
                // still use up their number, as in writeTable.
                text = pageState.column + ")";
                g.drawString(text, clip.x, cursor.y);
                cursor.x = clip.x + metrics.stringWidth(text);
                paintMapping(mapping, g);
                // The 1-pixel separator sits at the descent below the action line, which
                // paintMapping left as the current baseline.
                g.fillRect(clip.x, cursor.y + descent, clip.width, 1);
            }
            else
                cursor.y = end;
        }
        // Completion is judged only by column, so a table whose remaining mappings are all
        // filtered out still counts as finished.
        return (pageState.column >= rowCount);
    }

    /**
     * Draws the bold On/Off label and the name on the line that paintRows positioned. The event
     * and action are drawn below it, in dark gray when flag 1 is set.
     */
    public void paintMapping(Mapping mapping, Graphics g) {
        Font font = g.getFont();
        boolean disabled = mapping.testFlag(1);
        g.setColor(Color.black);
        String text = " Mapping - " + (disabled ? "Off: " : "On: ");
        g.setFont(font.deriveFont(Font.BOLD));

        g.drawString(text, cursor.x, cursor.y);

        cursor.x += g.getFontMetrics(g.getFont()).stringWidth(text);
        g.setFont(font);

        g.drawString(mapping.getName(), cursor.x, cursor.y);
        g.setColor(disabled ? Color.darkGray : Color.black);
        paintGpioItem(mapping.getGpioEvent(), g);
        paintGpioItem(mapping.getGpioAction(), g);
        g.setFont(font);
    }

    /**
     * Draws the type name, then a colon indented by the width of "Action", then the info.
     * Characters are drawn until cursor.x reaches the clip's width; the method always returns true
     * and puts cursor.x back at the left edge.
     */
    public boolean paintGpioItem(GpioEntity item, Graphics g) {
        Rectangle clip = g.getClipBounds();
        FontMetrics metrics = g.getFontMetrics();
        cursor.y += metrics.getHeight();
        cursor.x = clip.x;
        Font font = g.getFont();
        Font italicFont = font.deriveFont(Font.ITALIC);
        Font boldFont = font.deriveFont(Font.BOLD);
        g.drawString(item.getEntityType(), cursor.x, cursor.y);

        /* offset text starting X by width of "Action :" string */
        cursor.x += metrics.stringWidth("Action");
        g.drawString(":", cursor.x, cursor.y);
        // Text starts after the colon plus the width of a "W", which serves as a gap.
        cursor.x += metrics.stringWidth(":W");

        char[] chars = item.getInfo().toCharArray();
        // Widths are measured with the metrics of the font in effect on entry, even while bold or
        // italic is set.
        for (int i = 0; i < chars.length && cursor.x < clip.width; i++) {
            char ch = chars[i];
            if (ch < 0x20) {
                String name = ControlCharNames.names[ch];
                g.setFont(boldFont);
                g.drawString(name, cursor.x, cursor.y);
                g.setFont(font);
                cursor.x += metrics.stringWidth(name);
            }
            else if (ch < 0x7f) {
                g.drawChars(chars, i, 1, cursor.x, cursor.y);
                cursor.x += metrics.charWidth(ch);
            }
            else if (ch < 0xff) {
                g.setFont(boldFont);
                g.drawString(".", cursor.x, cursor.y);
                g.setFont(font);
                cursor.x += metrics.stringWidth(".");
            }
            else if (ch == '\u0104') {
                int open = ch - 256;
                // Each of these two delimiters toggles italic. The test is by reference against
                // the italicFont derived on entry, so italic turns on after one delimiter and off
                // at the next.
                if (g.getFont() == italicFont) {
                    g.setFont(font);
                    g.drawChars(ListingEntity.delimiters, open, 1, cursor.x, cursor.y);
                }
                else {
                    g.drawChars(ListingEntity.delimiters, open, 1, cursor.x, cursor.y);
                    g.setFont(italicFont);
                }
                cursor.x += metrics.charWidth(ListingEntity.delimiters[open]);
            }
            else if (ch == '\u0100') {
                int close = ch - 256;
                if (g.getFont() == italicFont) {
                    g.setFont(font);
                    g.drawChars(ListingEntity.delimiters, close, 1, cursor.x, cursor.y);
                }
                else {
                    g.drawChars(ListingEntity.delimiters, close, 1, cursor.x, cursor.y);
                    g.setFont(italicFont);
                }
                cursor.x += metrics.charWidth(ListingEntity.delimiters[close]);
            }
        }
        cursor.x = clip.x;
        return true;
    }

    /**
     * Does nothing if the element is absent. Each missing attribute falls back to the value of a
     * new default PageFormat, or to Arial at size 10.
     */
    public void read(Element root) {
        Element element = root.getChild("GpioPrintModule");
        if (element != null) {
            PageFormat defaultFormat = new PageFormat();
            // getPaper returns a copy, so changes to paper take effect only through the setPaper
            // call at the end. Orientation, by contrast, is set on pageFormat directly.
            Paper paper = pageFormat.getPaper();
            pageFormat.setOrientation(XmlAttributeUtil.getIntAttribute(element, "orientation",
                                                                       defaultFormat.getOrientation()));
            paper.setSize((float) XmlAttributeUtil.getIntAttribute(element, "width", (int) defaultFormat.getWidth()),
                          (float) XmlAttributeUtil.getIntAttribute(element, "height", (int) defaultFormat.getHeight()));
            int iX = XmlAttributeUtil.getIntAttribute(element, "iX", (int) defaultFormat.getImageableX());
            int iY = XmlAttributeUtil.getIntAttribute(element, "iY", (int) defaultFormat.getImageableY());
            int iW = XmlAttributeUtil.getIntAttribute(element, "iW", (int) defaultFormat.getImageableWidth());
            int iH = XmlAttributeUtil.getIntAttribute(element, "iH", (int) defaultFormat.getImageableHeight());
            String family = XmlAttributeUtil.getStringAttribute(element, "fontFamily", "Arial");
            String name = XmlAttributeUtil.getStringAttribute(element, "fontName", "Arial");
            /* set font size */
            fontSizeField.setValue(XmlAttributeUtil.getIntAttribute(element, "fontSize", 10));

            // Index 0 is the fallback when no system font matches. Setting the index can itself
            // fire the combo's listener.
            fontCombo.setSelectedIndex(0);
            // Font.getFont looks the name up in the system properties. If that gives null, the
            // first font of the family is chosen; otherwise the first font with that exact name.
            if (Font.getFont(name) == null) { /* font not available, match family */
                for (int i = 0; i < systemFonts.length; i++)
                    if (family.equals(systemFonts[i].getFamily())) {
                        fontCombo.setSelectedIndex(i);
                        break;
                    }
            }
            else { /* font available, match name */
                for (int i = 0; i < systemFonts.length; i++)
                    if (name.equals(systemFonts[i].getName())) {
                        fontCombo.setSelectedIndex(i);
                        break;
                    }
            }
            // Rebuilds the drawing fonts from the restored combo and size, so the five fonts match
            // the loaded settings.
            updateFont();
            // The imageable area is applied after the size, so it is set against the restored
            // paper size.
            paper.setImageableArea(iX, iY, iW, iH);
            pageFormat.setPaper(paper);
        }
    }

    /**
     * Each attribute is written only when it differs from the default that read falls back to, so
     * a default setup gives an element with no attributes.
     */
    public void write(Element root) {
        Element element = new Element("GpioPrintModule");
        PageFormat defaultFormat = new PageFormat();
        /* sizes are read back onto the paper, so they are taken from it */
        Paper paper = pageFormat.getPaper();

        /* write orientation if different */
        XmlAttributeUtil
            .setIntAttributeIfDifferent(element, "orientation", pageFormat.getOrientation(), defaultFormat
                .getOrientation());
        // Width and height come from the paper, the same object read writes them back to.
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "width", (int) paper.getWidth(),
                                                    (int) defaultFormat.getWidth());
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "height", (int) paper.getHeight(),
                                                    (int) defaultFormat.getHeight());
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "iX", (int) paper.getImageableX(),
                                                    (int) defaultFormat.getImageableX());
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "iY", (int) paper.getImageableY(),
                                                    (int) defaultFormat.getImageableY());
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "iW", (int) paper.getImageableWidth(),
                                                    (int) defaultFormat.getImageableWidth());
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "iH", (int) paper.getImageableHeight(),
                                                    (int) defaultFormat.getImageableHeight());
        XmlAttributeUtil.setStringAttributeIfDifferent(element, "fontFamily", baseFont.getFamily(), "Arial");
        XmlAttributeUtil.setStringAttributeIfDifferent(element, "fontName", baseFont.getName(), "Arial");
        // Font.getSize is an integer, so a fractional size is saved truncated.
        XmlAttributeUtil.setIntAttributeIfDifferent(element, "fontSize", baseFont.getSize(), 10);

        root.addContent(element);
    }

    /**
     * The count comes from the preview's last rendering, which refreshPreview brings up to date
     * whenever the dialog is shown or a setting changes.
     */
    public int getNumberOfPages() {
        return preview.getPageCount();
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return pageFormat;
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return this;
    }

    /**
     * Builds a new table named after the source table plus "[selected mappings]", holding the
     * selected rows in selection order. For any other source, or with no rows selected,
     * selectedTable becomes null.
     */
    public void setSelection(Object source) {
        selectedTable = null;
        if (source instanceof GpioBase.GpioTable) {
            GpioBase.GpioTable mappingTable = (GpioBase.GpioTable) source;
            int[] rows = mappingTable.getSelectedRows();
            if (rows.length > 0) {
                MappingTable table = (MappingTable) mappingTable.getModel();
                selectedTable = new MappingTable();
                selectedTable.setName(table.getName() + "[selected mappings]");
                for (int i = 0; i < rows.length; i++)
                    selectedTable.addRow(table.getMapping(rows[i]));
            }
        }
    }
}
