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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.jdom.Element;

import com.dalvivik.pma.cfg.IntSpinner;
import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.NamedEntity;
import com.dalvivik.pma.util.XmlAttributes;
import com.dalvivik.pma.util.XmlSettings;
import com.dalvivik.pma.window.ButtonDialog;

/**
 * Print setup dialog for a GPIO document. Renders the document to a printer or
 * exports it as a text file.
 * 
 */
@SuppressWarnings({ "all" })
public class GpioPrintDialog extends ButtonDialog implements Printable, Pageable, GpioConstants, XmlSettings {

	public static final int MODE_NONE = 0;
	public static final int MODE_ONE4 = 1;
	public static final int MODE_TWO4 = 2;
	public static final int MODE_THREE4 = 3;
	public static final int MODE_FOUR = 4;

	private static Font[] installedFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

	// These defaults are replaced by applyFontSelection once a font or size is chosen or the
	// settings are read.
	private Font baseFont = installedFonts[0].deriveFont(8f);
	private Font italicFont = baseFont.deriveFont(Font.ITALIC);
	private Font headerFont = baseFont.deriveFont(Font.BOLD, 16f);
	private Font smallFont = baseFont.deriveFont(Font.BOLD, 10f);
	private Font smallItalicFont = baseFont.deriveFont(Font.ITALIC, 10f);
	private IntSpinner fontSizeField = new IntSpinner(10, 6, 20);
	private JComboBox fontCombo = new JComboBox<>(installedFonts);

	private GpioManager document = null;
	PrinterJob printerJob = PrinterJob.getPrinterJob();
	private MappingBlock tableSet = null;
	private PageFormat pageFormat = printerJob.defaultPage();
	private Point drawPosition = new Point(0, 0);
	private Rectangle imageableBounds = null;
	private GpioTableModel selectedTable = null;

	private static final int INCLUDE_HEADER = 0;
	private static final int INCLUDE_DISABLED = 1;
	private static final int INCLUDE_ERRORS = 2;
	private static final int INCLUDE_VALID = 3;

	private JRadioButton entireDocumentButton = new JRadioButton("Entire Document", true);
	private JRadioButton selectedMappingsButton = new JRadioButton("Selected Mappings");
	private JRadioButton printerButton = new JRadioButton("Printer", true);
	private JRadioButton textFileButton = new JRadioButton("Text File");

	private JCheckBox[] includeCheckBoxes = new JCheckBox[] { new JCheckBox("Document Header", true),
			new JCheckBox("Disabled Mappings", true), new JCheckBox("Mappings with Errors", true),
			new JCheckBox("Valid Mappings", true) };

	private PrintCursor cursor = new PrintCursor();
	private Vector cursorHistory = new Vector();
	private PreviewPanel previewPanel = new PreviewPanel(this);
	private static final int MAX_TEXT_COLUMNS = 80;

	private static final String HEADER_RULE = "================================================================================\n";
	private static final String ROW_RULE = "--------------------------------------------------------------------------------\n";
	private static final String NEWLINE = "\n";

	// ************************************************************************
	// ************************************************************************

	/**
	 * Constructor
	 */
	public GpioPrintDialog() {
		try {
			buildContent();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}
	
	// ************************************************************************
	// ************************************************************************

	/**
	 * Constructor
	 * 
	 * @param frame
	 *          parent frame
	 * @param document
	 *          gpio document identifers
	 */
	public GpioPrintDialog(JFrame frame, GpioManager document) {
		super(frame, "GPIO Print Setup", new String[] { "printSetup", "cancel" });
		this.document = document;
		// Entity 0 of the document is taken to be the mapping block. Entities 1 and 7 are read
		// elsewhere as mode and GPIO settings.
		this.tableSet = (MappingBlock) document.getEntity(0);
		try {
			buildContent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Exports to a text file or prints, depending on the selected target.
	 */
	private void printOrExport() {
		if (textFileButton.isSelected()) {
			exportToTextFile();
		} else {
			printToPrinter();
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Initiates printing background thread.
	 */
	private void printToPrinter() {
		printerJob.setPageable(this);
		if (printerJob.printDialog()) {
			setVisible(false);
			// The dialog is hidden first, and rendering happens on a separate thread started by
			// PClosure.
			new PClosure(this).start();
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Prompts the user for a text file name and tries to export the document text
	 * to that file.
	 */
	private void exportToTextFile() {
		FileChooser fileChooser = new FileChooser("txt", "Text Files");
		if (fileChooser.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
			setVisible(false);
			File file = fileChooser.getSelectedFile();
			if (file != null) {
				try {
					// An IOException is swallowed, and the stream is left unclosed if a write
					// fails.
					DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file));
					writeDocumentHeader(outputStream);
					writeMappingTables(outputStream);
					outputStream.close();
				} catch (IOException ioe) { // empty try-catch block
				}
			}
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Writes the document header text to the export stream.
	 * 
	 * @param out
	 *          export stream
	 */
	private void writeDocumentHeader(DataOutputStream out) throws IOException {
		if (!includeCheckBoxes[INCLUDE_HEADER].isSelected()) {
			return;
		}
		out.writeBytes("ACMECORP(r)" + " " + "-" + " " + "GPIO Document Name: " + document.getHeader() + NEWLINE);
		out.writeBytes(HEADER_RULE);
		writeSystemState(out);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Writes the printer model information, gpio settings, and input/output
	 * states to the text file stream.
	 * 
	 * @param out
	 *          export stream
	 */
	private void writeSystemState(DataOutputStream out) throws IOException {
		if (selectedMappingsButton.isSelected()) {
			return;
		}
		// gather data values from the document
		ModeSettingsBase ms = (ModeSettings) document.getEntity(1);
		GpioSettings gs = (GpioSettings) document.getEntity(7);
		boolean predefined = (gs.getUsePredefined() == 1);
		// write out the data values, adding information as necessary to
		// describe them
		out.writeBytes("PRINTER MODEL");
		out.writeBytes(": " + PrinterModels.MODEL_NAMES[document.getMode()]);
		out.writeBytes(", " + "AGM MODE" + ": " + (ms.hasFlag(1) ? "Yes" : "No"));
		out.writeBytes(", " + "USE PREDEFINED" + ": " + (predefined ? "Yes" : "No"));
		out.writeBytes(", " + "TABLE COUNT" + ": " + tableSet.getTableCount() + NEWLINE);
		if (predefined) {
			out.writeBytes("GPIO: " + (gs.getGpioEnabled() == 1 ? "Enabled" : "Disbaled"));
			out.writeBytes(", Monitor: " + (gs.getMonitor() == 1 ? "On" : "Off"));
			out.writeBytes(", Power-up Table: '" + tableSet.getTableName(gs.getPowerUpTable()) + "'" + NEWLINE);
		}
		int btInput = gs.getInputState() | 0x100;
		int btOutput = gs.getOutputState() | 0x100;
		int btRelay = gs.getRelayState() | 0x10;
		out.writeBytes("Input State: " + Integer.toBinaryString(btInput).substring(1, 9));
		out.writeBytes(", Output State: " + Integer.toBinaryString(btOutput).substring(1, 9));
		out.writeBytes(", Relay State: " + Integer.toBinaryString(btRelay).substring(1, 5) + NEWLINE);
		out.writeBytes(HEADER_RULE);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Writes out the document (or selected mappings based on sapring options) to
	 * a text file.
	 * 
	 * @param out
	 *          export stream
	 */
	private void writeMappingTables(DataOutputStream out) throws IOException {
		if (!selectedMappingsButton.isSelected()) {
			Enumeration tables = tableSet.getTables().elements();
			while (tables.hasMoreElements()) {
				writeTable(out, (GpioTableModel) tables.nextElement());
			}
		} else {
			writeTable(out, selectedTable);
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Write the text for all the mappings in one table.
	 * 
	 * @param out
	 *          export stream
	 * @param table
	 *          The GpioTableModel that we are working on.
	 */
	private void writeTable(DataOutputStream out, GpioTableModel table) throws IOException {
		int rowCount = table.getRowCount();
		out.writeBytes(NEWLINE);
		out.writeBytes("TABLE" + ": '" + table.getName() + "' - MAPPING COUNT: " + rowCount + NEWLINE);
		out.writeBytes(HEADER_RULE);
		for (int i = 0; i < rowCount;) {
			Mapping mapping = table.getMapping(i++);
			// determine if mappings should be included in the text based on export
			// settings
			if (mapping.testFlag(65536) || mapping.testFlag(262144)) {
				if (!includeCheckBoxes[INCLUDE_ERRORS].isSelected()) {
					// Errors are tested first, so a mapping flagged both with an error and as
					// disabled is governed only by the "Mappings with Errors" box.
					continue;
				}
			} else if (mapping.testFlag(1)) {
				if (!includeCheckBoxes[INCLUDE_DISABLED].isSelected()) {
					continue;
				}
			} else if (!includeCheckBoxes[INCLUDE_VALID].isSelected()) {
				continue;
			}
			// write out the mapping index
			out.writeBytes(i + ")");
			// write out the mapping text
			writeMapping(out, mapping);
			// write the rule between mappings
			out.writeBytes(ROW_RULE);
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * write a mapping information including on/off, description, and the events
	 * and actions text.
	 * 
	 * @param out
	 *          export stream
	 * @param mapping
	 *          The mapping that we are going to write out.
	 */
	private void writeMapping(DataOutputStream out, Mapping mapping) throws IOException {
		boolean disabled = mapping.testFlag(1);
		out.writeBytes(" MAPPING" + ": " + (disabled ? "Off" : "On") + ", ");
		out.writeBytes("DESCRIPTION" + ": " + mapping.getName() + NEWLINE);
		writeMappingPart(out, mapping.getGpioEvent());
		writeMappingPart(out, mapping.getGpioAction());
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * A generic method to write the text for an event or action.
	 * 
	 * @param out
	 *          export stream
	 * @param mappingPart
	 *          The mappingPart to be written.
	 */
	private void writeMappingPart(DataOutputStream out, MappingPart mappingPart) throws IOException {
		out.writeBytes(mappingPart.getEntityType().toUpperCase() + ": ");
		char[] chars = mappingPart.getInfo().toCharArray();
		for (int i = 0; i < chars.length && i < MAX_TEXT_COLUMNS; i++) {
			char ch = chars[i];
			// Control characters are written as their names from ControlCharNames and Latin-1
			// characters as '.'. Characters from 0x100 upward index NamedEntity.symbols from 0.
			// Only the first 80 input characters are used, however much wider the expansion makes
			// the line.
			if (ch < 0x20) {
				out.writeBytes(ControlCharNames.names[ch]);
			} else if (ch < 0x7F) {
				out.write(ch);
			} else if (ch < 0x100) {
				out.write('.');
			} else {
				// write(int) keeps only the low byte of the symbol char.
				out.write(NamedEntity.symbols[ch - 0x100]);
			}
		}
		out.writeBytes(NEWLINE);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Sets up all the labels and buttons on the dialog
	 */
	public void buildContent() throws Exception {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		/* create the panels */
		JPanel printPanel = new JPanel(new GridBagLayout());
		printPanel.setBorder(BorderFactory.createTitledBorder("Print"));
		printPanel.add(entireDocumentButton, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		printPanel.add(selectedMappingsButton, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(entireDocumentButton);
		buttonGroup.add(selectedMappingsButton);

		JPanel printToPanel = new JPanel(new GridBagLayout());
		printToPanel.setBorder(BorderFactory.createTitledBorder("Print To"));
		printToPanel.add(printerButton, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		JButton pageLayoutButton = new JButton("Page Layout...");
		printToPanel.add(pageLayoutButton, new GridBagConstraints(1, 0, 1, 1, 0.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		printToPanel.add(textFileButton, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		buttonGroup = new ButtonGroup();
		buttonGroup.add(printerButton);
		buttonGroup.add(textFileButton);

		JPanel fontPanel = new JPanel(new GridBagLayout());
		fontPanel.setBorder(BorderFactory.createTitledBorder("Font"));
		fontPanel.add(new JLabel("Type"), new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		fontPanel.add(fontCombo, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 11), 0, 0));
		fontPanel.add(new JLabel("Size"), new GridBagConstraints(1, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		fontPanel.add(fontSizeField, new GridBagConstraints(1, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		JPanel includePanel = new JPanel(new GridBagLayout());
		includePanel.setBorder(BorderFactory.createTitledBorder("Include"));
		includePanel.add(includeCheckBoxes[INCLUDE_HEADER], new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		includePanel.add(includeCheckBoxes[INCLUDE_DISABLED], new GridBagConstraints(1, 0, 1, 1, 1.0d, 1.0d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		includePanel.add(includeCheckBoxes[INCLUDE_ERRORS], new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		includePanel.add(includeCheckBoxes[INCLUDE_VALID], new GridBagConstraints(1, 1, 1, 1, 1.0d, 1.0d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		JPanel previewGroupPanel = new JPanel(new GridBagLayout());
		previewGroupPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
		previewGroupPanel.add(previewPanel, new GridBagConstraints(0, 1, 2, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		/* add the panels to the main panel */
		mainPanel.add(printPanel, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(printToPanel, new GridBagConstraints(1, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(fontPanel, new GridBagConstraints(0, 1, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(includePanel, new GridBagConstraints(0, 2, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(previewGroupPanel, new GridBagConstraints(0, 3, 2, 1, 1.0d, 1.0d, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		previewGroupPanel.setPreferredSize(new Dimension(400, 300));

		addToContentPanel(mainPanel, BorderLayout.CENTER);

		fontCombo.setRenderer(new PClosure2(this));

		fontCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					applyFontSelection();
				}
			}
		});
		fontSizeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyFontSelection();
			}
		});

		// listen for button action events
		pageLayoutButton.addActionListener(this);
		pageLayoutButton.setActionCommand("layout");
		entireDocumentButton.setActionCommand("updatePreview");
		entireDocumentButton.addActionListener(this);
		selectedMappingsButton.setActionCommand("updatePreview");
		selectedMappingsButton.addActionListener(this);
		includeCheckBoxes[INCLUDE_HEADER].addActionListener(this);
		includeCheckBoxes[INCLUDE_VALID].addActionListener(this);
		includeCheckBoxes[INCLUDE_ERRORS].addActionListener(this);
		includeCheckBoxes[INCLUDE_DISABLED].addActionListener(this);

		pack();
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Defines what happens when the user selects or unselects any of the radio
	 * buttons.
	 * 
	 * @param evt
	 *          the interface identifier events
	 */
	public void actionPerformed(final ActionEvent evt) {
		// Every include check box refreshes the preview. No action command is set on them, so they
		// are told apart by source type.
		if (evt.getSource() instanceof JCheckBox) {
			refreshPreview();
			return;
		}
		String command = evt.getActionCommand();
		if (command.equals("printSetup")) {
			printOrExport();
		} else if (command.equals("updatePreview")) {
			refreshPreview();
		} else if (command.equals("layout")) {
			pageFormat = printerJob.pageDialog(pageFormat);
			refreshPreview();
		} else if (command.equals("cancel")) {
			valid = false;
			setVisible(false);
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Rebuilds the print fonts from the selected font type and size, then
	 * refreshes the preview.
	 */
	private void applyFontSelection() {
		Font selectFont = (Font) fontCombo.getSelectedItem();
		float size = fontSizeField.getIntValue();
		baseFont = selectFont.deriveFont(size);
		italicFont = baseFont.deriveFont(Font.ITALIC);
		// The header is drawn at twice the base size and the small fonts at 1.2 times. For
		// example, a size of 10 gives a 20-point header and 12-point small text.
		headerFont = baseFont.deriveFont(Font.BOLD, 2 * size);
		smallFont = baseFont.deriveFont(Font.BOLD, (float) (1.2 * size));
		smallItalicFont = baseFont.deriveFont(Font.ITALIC, (float) (1.2 * size));
		refreshPreview();
	}
	// ************************************************************************
	// ************************************************************************

	/**
	 * Causes the preview class to be redrawn when needed.
	 */
	private void refreshPreview() {
		try {
			// Cached page cursors become stale once the fonts, filters or layout change, so the
			// history is cleared before the preview re-renders.
			cursorHistory.removeAllElements();
			previewPanel.showPreview(pageFormat);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * This method is in charge of whether or not the client sees the screen
	 * 
	 * @param visible
	 *          true if the client is to see the table, false otherwise
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			entireDocumentButton.setSelected(true);
			// Selected Mappings can be chosen only after setSelectedMappings has built a non-empty
			// table. Opening the dialog always resets the choice to the entire document.
			selectedMappingsButton.setEnabled(selectedTable != null);
			refreshPreview();
		}
		super.setVisible(visible);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Uses the user's decisions to fill in the pages of the document to be
	 * printed. Fills in text fields with formatted text and draws system and gpio
	 * status bars.
	 * 
	 * @param g
	 *          graphic context
	 * @param format
	 *          window page format
	 * @param pageIndex
	 *          page visual identifier coded number
	 * @return int Completion status. PAGE_EXISTS or NO_SUCH_PAGE
	 * @exception PrinterException
	 *              An exception to abort the print job.
	 */
	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		int status = NO_SUCH_PAGE;
		// Drawing state is reset for every page. print may be called several times for the same
		// page index, and the cursor restore above keeps the output identical.
		drawPosition = new Point((int) format.getImageableX(), (int) format.getImageableY());
		imageableBounds = new Rectangle(drawPosition.x, drawPosition.y, (int) format.getImageableWidth(),
				(int) format.getImageableHeight());
		int iMaxY = imageableBounds.y + imageableBounds.height;
		g.setColor(Color.white);
		g.fillRect(0, 0, (int) format.getWidth(), (int) format.getHeight());
		g.setColor(Color.black);
		g.setClip(imageableBounds);
		if (entireDocumentButton.isSelected()) {
			status = printDocumentPage(g, pageIndex, iMaxY);
		} else {
			status = printSelectedTablePage(g, pageIndex, iMaxY);
		}
		FontMetrics fontMetrics = g.getFontMetrics(baseFont);
		// The page number is drawn one line height above the bottom of the imageable area. It is
		// drawn after the content and can overlap the lowest mapping line.
		g.drawString("Page: " + (pageIndex + 1), imageableBounds.x,
				iMaxY - fontMetrics.getHeight());
		return status;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Prints all the mappings in the document.
	 * 
	 * @param g
	 *          Graphics context
	 * @param pageIndex
	 *          which page of the document being printed (starting at 0)
	 * @return int Completion status. PAGE_EXISTS or NO_SUCH_PAGE
	 * @exception PrinterException
	 *              An exception to abort the print job.
	 */
	private int printDocumentPage(Graphics g, int pageIndex, int iMaxY) throws PrinterException {
		int status = NO_SUCH_PAGE;
		if (pageIndex == 0) {
			// Page 0 always restarts from the first table and draws the header and status blocks
			// only here. Later pages hold mappings only.
			cursor.table = tableSet.getTable(0);
			cursor.lastRow = 0;
			cursor.firstRow = 1;
			drawDocumentHeader(g);
			drawSystemStatus(g);
		} else if (pageIndex <= cursorHistory.size()) {
			// Page N restarts from the cursor saved when page N was first rendered. This lets the
			// print system render a page more than once and get the same output. The history must
			// be cleared whenever the layout changes, which refreshPreview does.
			PrintCursor pc = (PrintCursor) cursorHistory.elementAt(pageIndex - 1);
			cursor.table = pc.table;
			cursor.firstRow = pc.firstRow;
			cursor.lastRow = pc.lastRow;
		} else {
			// The first visit to a page records the cursor left by the previous page, so later
			// re-renders of this page can restore it. This relies on pages first being requested
			// in order.
			PrintCursor pc = new PrintCursor();
			pc.table = cursor.table;
			pc.firstRow = cursor.firstRow;
			pc.lastRow = cursor.lastRow;
			cursorHistory.addElement(pc);
		}
		g.setFont(baseFont);
		while (cursor.table != null && drawPosition.y < iMaxY) {
			status = PAGE_EXISTS;
			// cursor.firstRow doubles as the index of the next table to print in whole-document
			// mode. It starts at 1 because table 0 is loaded on page 0.
			if (drawTableRows(g)) {
				cursor.table = tableSet.getTable(cursor.firstRow++);
				cursor.lastRow = 0;
			}
		}
		return status;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Prints only the mappings that the user had selected.
	 * 
	 * @param g
	 *          Graphics context
	 * @param pageIndex
	 *          which page of the document being printed (starting at 0)
	 * @return int Completion status. PAGE_EXISTS or NO_SUCH_PAGE
	 * @exception PrinterException
	 *              An exception to abort the print job.
	 */
	private int printSelectedTablePage(Graphics g, int pageIndex, int iMaxY) throws PrinterException {
		int status = NO_SUCH_PAGE;
		if (pageIndex == 0) {
			// In selected-mappings mode there is only the one table built by setSelectedMappings.
			// Once it is finished the cursor table becomes null, which ends the page loop.
			cursor.table = selectedTable;
			cursor.lastRow = 0;
			drawDocumentHeader(g);
		} else if (pageIndex <= cursorHistory.size()) {
			PrintCursor pc = (PrintCursor) cursorHistory.elementAt(pageIndex - 1);
			cursor.table = pc.table;
			cursor.lastRow = pc.lastRow;
		} else {
			PrintCursor pc = new PrintCursor();
			pc.table = cursor.table;
			pc.lastRow = cursor.lastRow;
			cursorHistory.addElement(pc);
		}
		g.setFont(baseFont);
		while (cursor.table != null && drawPosition.y < iMaxY) {
			status = PAGE_EXISTS;
			if (drawTableRows(g)) {
				cursor.table = null;
			}
		}
		return status;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Draws the document header bar. The header includes the company name with
	 * its (R) mark and the document name.
	 * 
	 * @param g
	 *          Graphics context
	 */
	private void drawDocumentHeader(Graphics g) {
		if (!includeCheckBoxes[INCLUDE_HEADER].isSelected()) {
			return;
		}
		g.setFont(headerFont);
		FontMetrics fm = g.getFontMetrics(headerFont);
		int fontDescent = fm.getDescent();
		int rPos = fm.getHeight() - fm.getAscent();
		drawPosition.y += fm.getHeight();
		int rightEdge = imageableBounds.x + imageableBounds.width;
		String text1 = "ACMECORP";
		g.setColor(Color.black);
		g.drawString(text1, imageableBounds.x, drawPosition.y);
		g.setFont(smallFont);
		g.drawString("(R)", imageableBounds.x + fm.stringWidth(text1), drawPosition.y - rPos / 2);
		FontMetrics smallFM = g.getFontMetrics(smallFont);
		text1 = "GPIO Document Name" + ": " + document.getHeader();
		g.drawString(text1, rightEdge - smallFM.stringWidth(text1), drawPosition.y);
		drawPosition.y += fontDescent;
		g.fillRect(imageableBounds.x, drawPosition.y, imageableBounds.width, 3);
		drawPosition.y += (smallFM.getHeight() + 3);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Draws the system status bar. The system status bar includes the printer
	 * model, AGM mode, use predefined, table count, gpio, monitor, power-up
	 * table, input and output state, and relay state.
	 * 
	 * @param g
	 *          graphic context
	 */
	private void drawSystemStatus(Graphics g) {
		if (!includeCheckBoxes[INCLUDE_HEADER].isSelected()) {
			return;
		}
		int rightEdge = imageableBounds.x + imageableBounds.width;
		int columnWidth = imageableBounds.width / 3;
		FontMetrics smallFM = g.getFontMetrics(smallFont);
		ModeSettingsBase ms = (ModeSettings) document.getEntity(1);
		GpioSettings gs = (GpioSettings) document.getEntity(7);
		boolean predefined = (gs.getUsePredefined() == 1);
		String text1 = "Printer Model: " + PrinterModels.MODEL_NAMES[document.getMode()];
		String text2 = ", AGM Mode: " + (ms.hasFlag(1) ? "Yes" : "No");
		String text3 = "Use Predefined: " + (predefined ? "Yes" : "No");
		g.drawString(text1 + text2 + ", " + text3, imageableBounds.x, drawPosition.y);
		text1 = "Table Count: " + tableSet.getTableCount() + "";
		g.drawString(text1, rightEdge - smallFM.stringWidth(text1), drawPosition.y);
		drawPosition.y += smallFM.getHeight();
		if (predefined) {
			text1 = "GPIO: " + (gs.getGpioEnabled() == 1 ? "Enabled" : "Disbaled");
			text2 = ", Monitor: " + (gs.getMonitor() == 1 ? "On" : "Off");
			text3 = tableSet.getTableName(gs.getPowerUpTable());
			g.drawString(text1 + text2 + ", Power-up Table: '" + text3 + "'", imageableBounds.x, drawPosition.y);
			drawPosition.y += smallFM.getHeight();
		}
		int btInput = gs.getInputState();
		int btOutput = gs.getOutputState();
		int btRelay = gs.getRelayState();
		// Same leading-bit trick as the text export: 0x100 pads the input and output states to 8
		// binary digits and 0x10 pads the relay state to 4.
		text1 = "Input State: " + Integer.toBinaryString(btInput | 0x100).substring(1, 9);
		text2 = ", Output State: " + Integer.toBinaryString(btOutput | 0x100).substring(1, 9);
		text3 = ", Relay State: " + Integer.toBinaryString(btRelay | 0x10).substring(1, 5);
		g.drawString(text1 + text2 + text3, imageableBounds.x, drawPosition.y);
		drawPosition.y += smallFM.getDescent();
		g.fillRect(imageableBounds.x, drawPosition.y, imageableBounds.width, 2);
		drawPosition.y += 2;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Draws all of the mappings for a particular table, using the GpioTableModel
	 * for the data. Checks to see if it needs to print a mapping when the user
	 * has chosen to print a selected mapping.
	 * 
	 * @param g
	 *          Graphics context
	 * @return boolean Completion status
	 */
	public boolean drawTableRows(Graphics g) {
		Rectangle clipR = g.getClipBounds();
		FontMetrics fm = g.getFontMetrics();
		Font font = g.getFont();
		int iMaxY = clipR.y + clipR.height;
		int height = fm.getHeight();
		int fontDescent = fm.getDescent();
		int iHeights = 3 * height;
		int rowCount = cursor.table.getRowCount();
		g.setColor(Color.black);
		String printText = "Table" + ": '" + cursor.table.getName() + "'";
		if (cursor.lastRow == 0) {
			printText = printText + " - " + "Mapping Count" + ": " + rowCount;
			drawPosition.y += fm.getHeight();
		}
		drawPosition.y += fm.getHeight();
		g.setFont(font.deriveFont(Font.BOLD));
		drawPosition.x = clipR.x;
		g.drawString(printText, drawPosition.x, drawPosition.y);
		drawPosition.y += fontDescent;
		g.fillRect(clipR.x, drawPosition.y, clipR.width, 2);
		g.setFont(font);
		while (cursor.lastRow < rowCount && drawPosition.y < iMaxY) {
			// Before a mapping is drawn, there must be room for its header, event and action lines
			// plus two more line heights. Otherwise y jumps to the bottom to end the page, and the
			// mapping stays unconsumed for the next page.
			if (drawPosition.y + iHeights + 2 * height < iMaxY) {
				Mapping mapping = cursor.table.getMapping(cursor.lastRow++);
				// The filter order matches writeTable: errors take precedence over disabled, and
				// everything else counts as valid. lastRow has already advanced, so a skipped
				// mapping is consumed even though nothing is drawn.
				if (mapping.testFlag(65536) || mapping.testFlag(262144)) {
					if (!includeCheckBoxes[INCLUDE_ERRORS].isSelected()) {
						continue;
					}
				} else if (mapping.testFlag(1)) {
					if (!includeCheckBoxes[INCLUDE_DISABLED].isSelected()) {
						continue;
					}
				} else if (!includeCheckBoxes[INCLUDE_VALID].isSelected()) {
					continue;
				}
				g.setColor(Color.black);
				drawPosition.y += height;
				printText = cursor.lastRow + ")";
				g.drawString(printText, clipR.x, drawPosition.y);
				drawPosition.x = clipR.x + fm.stringWidth(printText);
				drawMapping(mapping, g);
				g.fillRect(clipR.x, drawPosition.y + fontDescent, clipR.width, 1);
			} else {
				drawPosition.y = iMaxY;
			}
		}
		// True only when every row of the table has been consumed. Callers use this to move on to
		// the next table, or to finish the job.
		return (cursor.lastRow >= rowCount);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Draws a mapping using indentation for human readability.
	 * 
	 * @param mapping
	 *          The actual map of the events/actions.
	 * @param g
	 *          Graphics context
	 */
	public void drawMapping(Mapping mapping, Graphics g) {
		Font oldPlainFont = g.getFont();
		boolean disabled = mapping.testFlag(1);
		g.setColor(Color.black);
		String printText = " Mapping - " + (disabled ? "Off: " : "On: ");
		g.setFont(oldPlainFont.deriveFont(Font.BOLD));
		g.drawString(printText, drawPosition.x, drawPosition.y);
		drawPosition.x += g.getFontMetrics(g.getFont()).stringWidth(printText);
		g.setFont(oldPlainFont);
		g.drawString(mapping.getName(), drawPosition.x, drawPosition.y);
		g.setColor(disabled ? Color.darkGray : Color.black);
		drawMappingPart(mapping.getGpioEvent(), g);
		drawMappingPart(mapping.getGpioAction(), g);
		g.setFont(oldPlainFont);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Draws one event or action line: the entity type, then its text starting
	 * at the left side. Characters below 0x20 are drawn as their bold names,
	 * other characters below 0xFF that are not plain ASCII as a bold '.', and
	 * the 0x100 and 0x104 markers as symbols that toggle italic text. Drawing
	 * stops once the text reaches the clip width.
	 * 
	 * @param mappingPart
	 *          The part of the mapping to be drawn. Mapping Part is either an
	 *          event or action.
	 * @param g
	 *          Graphics context
	 * @return boolean Completion status
	 */
	public boolean drawMappingPart(MappingPart mappingPart, Graphics g) {
		Rectangle clipR = g.getClipBounds();
		FontMetrics fm = g.getFontMetrics();
		drawPosition.y += fm.getHeight();
		drawPosition.x = clipR.x;
		Font plainFont = g.getFont();
		Font italicFont = plainFont.deriveFont(Font.ITALIC);
		Font boldFont = plainFont.deriveFont(Font.BOLD);
		g.drawString(mappingPart.getEntityType(), drawPosition.x, drawPosition.y);
		// The label column is measured as the width of "Action" whatever the entity type, so the
		// colons of event and action lines line up.
		drawPosition.x += fm.stringWidth("Action");
		g.drawString(":", drawPosition.x, drawPosition.y);
		drawPosition.x += fm.stringWidth(":W");

		char[] chars = mappingPart.getInfo().toCharArray();
		// The width limit compares an absolute x against the clip width, not the right edge of the
		// clip. On a page with a left margin, drawing stops before the true right edge.
		for (int i = 0; i < chars.length && drawPosition.x < clipR.width; i++) {
			char ch = chars[i];
			if (ch < 0x20) {
				String cc = ControlCharNames.names[ch];
				g.setFont(boldFont);
				g.drawString(cc, drawPosition.x, drawPosition.y);
				g.setFont(plainFont);
				drawPosition.x += fm.stringWidth(cc);
			} else if (ch < 0x7F) {
				g.drawChars(chars, i, 1, drawPosition.x, drawPosition.y);
				drawPosition.x += fm.charWidth(ch);
			} else if (ch < 0xFF) {
				g.setFont(boldFont);
				g.drawString(".", drawPosition.x, drawPosition.y);
				g.setFont(plainFont);
				drawPosition.x += fm.stringWidth(".");
			} else if (ch == 0x104) {
				int ix = ch - 0x100;
				if (g.getFont() == italicFont) {
					g.setFont(plainFont);
					g.drawChars(NamedEntity.symbols, ix, 1, drawPosition.x, drawPosition.y);
				} else {
					g.drawChars(NamedEntity.symbols, ix, 1, drawPosition.x, drawPosition.y);
					g.setFont(italicFont);
				}
				drawPosition.x += fm.charWidth(NamedEntity.symbols[ix]);
			} else if (ch == 0x100) {
				int ix = ch - 0x100;
				if (g.getFont() == italicFont) {
					g.setFont(plainFont);
					g.drawChars(NamedEntity.symbols, ix, 1, drawPosition.x, drawPosition.y);
				} else {
					g.drawChars(NamedEntity.symbols, ix, 1, drawPosition.x, drawPosition.y);
					g.setFont(italicFont);
				}
				drawPosition.x += fm.charWidth(NamedEntity.symbols[ix]);
			}
		}
		drawPosition.x = clipR.x;
		return true;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Load configuration settings previously saved to a an XML document.
	 * 
	 * @param rootElement
	 *          container node
	 */
	public void readSettings(Element rootElement) {
		Element element = rootElement.getChild("GpioPrintModule");
		if (element == null) {
			return;
		}
		// A new PageFormat supplies the defaults, so both reading and writing omit or fall back to
		// the same values.
		PageFormat pageFormatDefaults = new PageFormat();
		Paper paper = pageFormat.getPaper();
		pageFormat.setOrientation(XmlAttributes.readInt(element, "orientation", pageFormatDefaults.getOrientation()));
		paper.setSize((float) XmlAttributes.readInt(element, "width", (int) pageFormatDefaults.getWidth()),
				(float) XmlAttributes.readInt(element, "height", (int) pageFormatDefaults.getHeight()));
		int x = XmlAttributes.readInt(element, "iX", (int) pageFormatDefaults.getImageableX());
		int y = XmlAttributes.readInt(element, "iY", (int) pageFormatDefaults.getImageableY());
		int w = XmlAttributes.readInt(element, "iW", (int) pageFormatDefaults.getImageableWidth());
		int h = XmlAttributes.readInt(element, "iH", (int) pageFormatDefaults.getImageableHeight());
		String fontFamily = XmlAttributes.readString(element, "fontFamily", "Arial");
		String fontName = XmlAttributes.readString(element, "fontName", "Arial");
		fontSizeField.setIntValue(XmlAttributes.readInt(element, "fontSize", 10));
		// Index 0 is selected first, so a saved font that is not installed falls back to the first
		// installed font. When Font.getFont finds no system property named after the font, the
		// match is made by family instead of by exact font name.
		fontCombo.setSelectedIndex(0);
		if (Font.getFont(fontName) == null) {
			for (int ix = 0; ix < installedFonts.length; ix++) {
				if (fontFamily.equals(installedFonts[ix].getFamily())) {
					fontCombo.setSelectedIndex(ix);
					break;
				}
			}
		} else {
			for (int ix = 0; ix < installedFonts.length; ix++) {
				if (fontName.equals(installedFonts[ix].getName())) {
					fontCombo.setSelectedIndex(ix);
					break;
				}
			}
		}
		applyFontSelection();
		// The imageable area is applied after the paper size has been set, and setPaper copies the
		// paper back into the page format.
		paper.setImageableArea(x, y, w, h);
		pageFormat.setPaper(paper);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Save configuration settings to a an XML document.
	 * 
	 * @param rootElement
	 *          container node
	 */
	public void writeSettings(Element rootElement) {
		Element element = new Element("GpioPrintModule");
		PageFormat pageFormatDefaults = new PageFormat();
		// Sizes come from the paper, as readSettings sets them on the paper; the format's own
		// sizes are turned by the orientation.
		Paper paper = pageFormat.getPaper();
		XmlAttributes.writeInt(element, "orientation", pageFormat.getOrientation(),
				pageFormatDefaults.getOrientation());
		XmlAttributes.writeInt(element, "width", (int) paper.getWidth(), (int) pageFormatDefaults.getWidth());
		XmlAttributes.writeInt(element, "height", (int) paper.getHeight(), (int) pageFormatDefaults.getHeight());
		XmlAttributes.writeInt(element, "iX", (int) paper.getImageableX(),
				(int) pageFormatDefaults.getImageableX());
		XmlAttributes.writeInt(element, "iY", (int) paper.getImageableY(),
				(int) pageFormatDefaults.getImageableY());
		XmlAttributes.writeInt(element, "iW", (int) paper.getImageableWidth(),
				(int) pageFormatDefaults.getImageableWidth());
		XmlAttributes.writeInt(element, "iH", (int) paper.getImageableHeight(),
				(int) pageFormatDefaults.getImageableHeight());
		XmlAttributes.writeString(element, "fontFamily", baseFont.getFamily(), "Arial");
		XmlAttributes.writeString(element, "fontName", baseFont.getName(), "Arial");
		// Size 10 and "Arial" are the defaults read back by readSettings. They need to stay in
		// step with it.
		XmlAttributes.writeInt(element, "fontSize", baseFont.getSize(), 10);
		rootElement.addContent(element);
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Get document page total.
	 * 
	 * @return int number of pages computed from the rendering of the document
	 *         data.
	 */
	public int getNumberOfPages() {
		// The page count comes from the preview's last rendering, so the preview must be refreshed
		// with the current settings before printing.
		return previewPanel.getPageCount();
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Get the page format requested.
	 * 
	 * @param pageIndex
	 *          page identifier number
	 * @return PageFormat print page information
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return pageFormat;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Get a reference to a printable page class that performs all paper draw
	 * functions.
	 * 
	 * @param pageIndex
	 *          page identifier number
	 * @return Printable reference to an object that prints the pages
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	// ************************************************************************
	// ************************************************************************

	/**
	 * Builds the table of currently selected mappings to print from the given
	 * mapping table selection.
	 * 
	 * @param tableObject
	 *          Mapping selection object
	 */
	public void setSelectedMappings(Object tableObject) {
		selectedTable = null;
		if (tableObject instanceof GpioConfigFrame.MappingTable) {
			JTable table = (GpioConfigFrame.MappingTable) tableObject;
			int[] selectedRows = table.getSelectedRows();
			if (selectedRows.length > 0) {
				GpioTableModel tableModel = (GpioTableModel) table.getModel();
				// This builds a new table that holds the selected Mapping objects from the source
				// model, rather than a view of that model. With no selection, or with an object
				// that is not a mapping table, selectedTable stays null.
				selectedTable = new GpioTableModel(document);
				selectedTable.setName(tableModel.getName() + "[selected mappings]");
				for (int i = 0; i < selectedRows.length; i++) {
					selectedTable.addMapping(tableModel.getMapping(selectedRows[i]));
				}
			}
		}
	}
}
