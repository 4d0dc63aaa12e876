/*
 * Shows verification results from an OdvPrinter's barcode database in a table, one row per
 * database entry (or per label when "labels only" is ticked), with RFID layouts for some product
 * types. In standalone mode the frame builds and starts its own OdvPrinter from the selected
 * printer; otherwise it attaches to one passed in. The table model reads every cell from the
 * database on demand, and a 2 s timer calls databaseChanged, which announces rows added since the
 * last poll. Menu actions add or remove grading-parameter columns through modifyColumns, which
 * keeps the shared header list and the column model in step. The per-parameter show flags in
 * odvDMParams are loaded from odvparam.txt at start for model type 12 and written back on every
 * close.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BarcodeVerificationFrame extends JFrame implements TableModelListener, OdvPrinterClient {
    /**
     * Static, so every frame shares one handler and the latest constructed frame replaces it; if
     * creating it throws, it keeps its earlier value.
     */
    static ResourceHandler resources = null; //setup in constructor.
    PrinterDataBase pdb = null;
    /**
     * Set only by the one-argument constructor; it decides whether this frame owns and closes
     * odvPtr and whether the status line shows connection state or a file name.
     */
    boolean standalone = false;
    /**
     * Set when printer selection fails in the standalone constructor and at the end of
     * close_actionPerformed; reported by isClosed.
     */
    boolean closed = false;
    /**
     * Raised by every update call from the printer side.
     */
    boolean dataChanged = false;
    JFrame parent = null;
    OdvPrinter odvPtr; //If not standalone, then it is constructor parameter.
    JMenuBar menuBar1;
    BarcodeDetailsFrame detailsFrame = null;
    Timer timer = null;
    /**
     * Derived in the subframe constructor from the version in the first entry summary; these three
     * flags pick both the header set and the column mapping in getValueAt.
     */
    boolean rfidExtended = false;
    boolean rfidExtdVers4 = false;
    boolean rfidExtdVers5 = false;
    /**
     * One byte per entry of actions at the same index, 1 meaning that parameter column is shown;
     * its 18 bytes line up with the 18 action keys and are written to odvparam.txt on close.
     */
    byte[] odvDMParams = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; 
    /**
     * Menu action keys for the selectable parameter columns; index i pairs with odvDMParams[i],
     * and substring(3) drops the leading "jcb" to form a column identifier, e.g. "jcbRMin" gives
     * "RMin".
     */
    String[] actions = {"jcbOverallGrade", "jcbLetterGrade", "jcbAxialNonUniform", "jcbGridNonUniform", "jcbModulation",
							"jcbAperture", "jcbDefects", "jcbFixPatDamage", "jcbXDimen", "jcbQuietZone", 
							"jcbUnusedErrCorr", "jcbRMin", "jcbEcMin", "jcbSymbolContrast", "jcbSymbology", 
							"jcbCodewordYield", "jcbDecodeability", "jcbVerificationType"};

    /**
     * Maps each parameter action key to a constant so odvSelect_actionPerformed can switch on it.
     */
    enum Odv {
        OVERALL_GRADE("jcbOverallGrade"),
        LETTER_GRADE("jcbLetterGrade"),
        AXIAL_NON_UNIFORMITY("jcbAxialNonUniform"),
        GRID_NON_UNIFORMITY("jcbGridNonUniform"),
        MODULATION("jcbModulation"),
        APERTURE("jcbAperture"),
        DEFECTS("jcbDefects"),
        FIXED_PATTERN_DAMAGE("jcbFixPatDamage"),
        X_DIMENSION("jcbXDimen"),
        QUIET_ZONE("jcbQuietZone"),
        UNUSED_ERROR_CORRECTION("jcbUnusedErrCorr"),
        RMIN("jcbRMin"),
        ECMIN("jcbEcMin"),
        SYMBOL_CONTRAST("jcbSymbolContrast"),
        SYMBOLOGY("jcbSymbology"),
        CODEWORD_YIELD("jcbCodewordYield"),
        DECODEABILITY("jcbDecodeability"),
        VERIFICATION("jcbVerificationType");
        private final String name;

        private Odv(String n) {
            name = n;
           
        }
        
        /**
         * Linear search over all constants comparing the stored key; a key with no match returns
         * null.
         */
        public static Odv getType(String act) {
            for (Odv odv : Odv.values()) {
		        if (odv.name.equals(act)) {
		            return odv;
		        }
		    }
		    return null;
        }
    }
    
    /**
     * Sizes columns by how many addColumn calls this model has seen in its lifetime: the first six
     * get 120 px, every later one 140 px. The counter is never lowered when a column is removed,
     * so with three startup columns the first three parameter columns added also get 120 px and
     * later ones 140 px.
     */
    TableColumnModel barcodeColumnModel = new DefaultTableColumnModel() {
        int column = 0;

        @Override
        public void addColumn(TableColumn tc) {
            switch (column) {
                case 0:
                    tc.setPreferredWidth(120);
                    super.addColumn(tc);
                    break;
                case 1:
                    tc.setPreferredWidth(120);
                    super.addColumn(tc);
                    break;
                case 2:
                    tc.setPreferredWidth(120);
                    super.addColumn(tc);
                    break;
                case 3:
                    tc.setPreferredWidth(120);
                    super.addColumn(tc);
                    break;
                case 4:
                    tc.setPreferredWidth(120);
                    super.addColumn(tc);
                    break;
                case 5:
                    tc.setPreferredWidth(120);
                    super.addColumn(tc);
                    break;
                default:
                    tc.setPreferredWidth(140);
                    super.addColumn(tc);
                    break;
            }
            // Counts every addition, including columns added again after being removed.
            column++;
        }
    };
    JTable barcodeTable;
    JLabel statusLine = new JLabel("");
    JCheckBox jcAutoScroll;
    JCheckBox jcLabelsOnly;
    Box bottomBox = Box.createHorizontalBox();
    JScrollPane scrollpane;
    private boolean allowRfid = false;
    List<String> header = new ArrayList<String>();
    BarcodeTableModel barcodeModel;

    /**
     * Every other constructor starts here, so the resource handler exists before any label, menu
     * or header lookup; a load failure is only printed.
     */
    public BarcodeVerificationFrame() {
        try {
            resources = new ResourceHandler('e', "com.dalvivik.pma.resources.BarcodeVfy");
        } catch (Exception e) {
            System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n" + e.toString());
        }

    }

    /**
     * Constructor that is used in 'standalone' mode.
     *
     * @param parent
     */
    public BarcodeVerificationFrame(JFrame parent) {
        this();
        standalone = true;
        this.parent = parent;
        pdb = ProductFrame.getPdb();
        allowRfid = false;
        // If no printer is selected the frame is marked closed and returns before init, so no
        // window, table or timer is created.
        if (!pdb.mustBePrinterSelection(this)) {
            closed = true;
            return; //Something went wrong.
        }
        // Only the bare name is kept, and any leftover temp.dm is deleted before the OdvPrinter is
        // given that name.
        File file = new File("temp.dm");
        
        String tempFileName = file.getName();
        file.delete();
        file = null;
        odvPtr = new OdvPrinter(this, pdb.getSelection().getPrinterProperties(), tempFileName);
        // The printer is started before init and load runs after it, so the table model and
        // polling timer already exist when entries are loaded.
        odvPtr.startNow();
        init();
        odvPtr.load();
    }

    /**
     * Constructor that is used in 'subframe' mode.
     *
     * @param parent parent frame
     * @param odvPtr OdvPrinter handle to which this BarcodeVerificationFrame should connect to.
     */
    public BarcodeVerificationFrame(JFrame parent, OdvPrinter odvPtr) {
        this();
        this.parent = parent;
        this.odvPtr = odvPtr;
        // RFID layouts are enabled only for product types 7, 5 and 4.
        if (ProductFrame.getProductType() == 7 
                || ProductFrame.getProductType() == 5 
                || ProductFrame.getProductType() == 4) {
            allowRfid = true;
        }
        // Reads the first entry summary and takes the version from index 7: above 1 means
        // extended, and 4 or 5 also set their own flag. For example version 3 gives extended with
        // neither sub-flag, while version 1, a null summary or an IOException leaves all three
        // false.
        if (odvPtr.bdb != null) {
            try {
                Object[] data = odvPtr.bdb.getOdvEntrySummary(0);
                if (data == null) {
                    rfidExtended = false;
                    rfidExtdVers4 = false;
                    rfidExtdVers5 = false;

                } else {
                    int version = ((Integer) data[7]).intValue();
                    if (version > 1) {  // Extended version
                        rfidExtended = true;
                        if (version == 4) {
                            rfidExtdVers4 = true;
                        }
                        if (version == 5) {
                            rfidExtdVers5 = true;
                        }
                    } else { // Not extended
                        rfidExtended = false;
                        rfidExtdVers4 = false;
                        rfidExtdVers5 = false;
                    }
                }
            } catch (IOException e) {
            }
        }
        init();
    }

    /**
     * Order matters: the model is built before the JTable, the table is configured before the
     * frame adds it, and pack runs before setGeometry so the table has a laid-out width to
     * measure.
     */
    void init() {
        CheckBoxListener checkBoxListener = new CheckBoxListener();
        jcAutoScroll = new JCheckBox(resources.getLabel("jcAutoScroll"), true);
        jcAutoScroll.addItemListener(checkBoxListener);
        // Creating the box ticked and then unticking it fires the listener, but barcodeModel is
        // still null at this point, so the listener returns without touching the model.
        jcAutoScroll.setSelected(false);
        jcLabelsOnly = new JCheckBox(resources.getLabel("jcLabelsOnly"), true);
        jcLabelsOnly.addItemListener(checkBoxListener);
        jcLabelsOnly.setSelected(false);
        barcodeModel = new BarcodeTableModel(this);
        barcodeTable = new JTable(barcodeModel, barcodeColumnModel);
        barcodeTable.getTableHeader().setReorderingAllowed(false);
        buildBarcodeTable();
        buildFrame();
        pack();
        setGeometry();
        addWindowListener(new BarcodeVerificationFrame_this_windowAdapter(this));
        // Product type 5 gets its own RFID title; the window title always ends with the printer
        // name in brackets.
        if (allowRfid) {
            if (ProductFrame.getProductType() == 5) {
                setTitle(resources.getTitle("epcdUtilViewer") + " [" + odvPtr.getName() + "]");
            } else {
                setTitle(resources.getTitle("dvEPCViewer") + " [" + odvPtr.getName() + "]");
            }
        } else {
            setTitle(resources.getResourceString("Title") + " [" + odvPtr.getName() + "]");
        }
        ImageIcon img = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
	setIconImage(img.getImage());
	
        updateStatusLine();
        setVisible(true);
        
        // For model type 12, odvparam.txt is read one byte per flag into odvDMParams; when the
        // file is absent the flags stay at zero.
        if (odvPtr.printerProperties.modelType == 12) {
			try {
				File f = new File("odvparam.txt");
				if (f.exists()) {
					FileInputStream fis = new FileInputStream(f);
					int input;
					int counter = 0;
					while ((input = fis.read()) != -1) {
						odvDMParams[counter] = (byte) input;
						counter++;
					}
					fis.close();
					// Only the first 16 flags are restored. Each flag of 1 adds its column and
					// ticks its menu item directly, without toggling the flag, so the array still
					// matches the file; e.g. byte 4 set to 1 adds the column for "jcbModulation"
					// with identifier "Modulation".
					for (int i = 0; i < 16; i++) {
						if (odvDMParams[i] == 1) {
							modifyColumns(actions[i], actions[i].substring(3));
							if (resources != null) resources.getMenuItem(actions[i]).setSelected(true);
						}
					}
				}
			} catch (IOException e) {
				System.out.println(e);
			}
        }
        
        // Polls the barcode database every 2 seconds from a timer thread (the table is updated on
        // the event thread), so new rows appear without any explicit notification.
        timer = new Timer();
        // A java.util.Timer created this way runs on a non-daemon thread, and
        // close_actionPerformed cancels it.
        timer.schedule(new StatusUpdateTask(), 2000, 2000);
    }

    /**
     * The width is the smaller of the table width and 70% of the screen width, the height is half
     * the screen, and the frame is centred. For a 1920x1080 screen and a 900 px table: width 900
     * (limit 1344), height 540, location (510, 270).
     */
    void setGeometry() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int tableWidth = barcodeTable.getWidth();
        int screenWidth = (7 * screenSize.width) / 10;
        int width = (screenWidth > tableWidth) ? tableWidth : screenWidth;
        setSize(width, (1 * screenSize.height) / 2);
        Dimension frameSize = getSize();
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * One BarcodeVerifierAction is registered under each key as its command name before the menu
     * bar is built from the resources, so menu items can be tied to these actions by key.
     */
    void buildFrame() {
        String actionKeys[] = {"save", "close", "delete", "clear", "barcodeDetails", "odvReports", "odvParams", "jcbOverallGrade", "jcbLetterGrade", "jcbAxialNonUniform", "jcbGridNonUniform",
									"jcbModulation", "jcbAperture", "jcbDefects",
									"jcbFixPatDamage", "jcbXDimen", "jcbQuietZone", "jcbUnusedErrCorr", "jcbRMin", "jcbEcMin", "jcbSymbolContrast", "jcbSymbology",
									"jcbCodewordYield", "jcbDecodeability", "checkAll", "unCheckAll", "jcbLabelType", "jcbVerificationType"};
        for (int i = 0; i < actionKeys.length; i++) {
            AbstractAction action = new BarcodeVerifierAction(this, actionKeys[i]);
            resources.putCommand(action.getValue(Action.NAME), action);
        }
        
		// Only model type 13 asks the printer for its hardware type; any exception is printed and
		// leaves it at 0.
		int modelNum = odvPtr.printerProperties.modelType;  
		int hwdType = 0;
		if (modelNum == 13) {
			try {
				hwdType = odvPtr.printer.getRequiredProgramFileHardwareType();
            } catch (Exception e) {
                System.out.println("buildFrame: Exception = " + e.toString());
                hwdType = 0;
            }
        }
		
        // Model 12 uses menubar2, model 13 uses menubar4 when the hardware type is 0x54 and
        // menubar3 otherwise, and every other model uses the default menubar.
        if (modelNum == 12) {
        	menuBar1 = resources.createMenubar("menubar2");
        } else if ( modelNum == 13 && hwdType == 0x54 ) {
        	menuBar1 = resources.createMenubar("menubar4");
        } else if ( modelNum == 13 ) {
        	menuBar1 = resources.createMenubar("menubar3");
        } else {
        	menuBar1 = resources.createMenubar("menubar");
        }
        setJMenuBar(menuBar1);
        scrollpane = new JScrollPane(barcodeTable);
        getContentPane().add(scrollpane, BorderLayout.CENTER);
        getContentPane().add(bottomBox, BorderLayout.SOUTH);
        bottomBox.add(statusLine);
        bottomBox.add(Box.createHorizontalGlue());
        bottomBox.add(jcLabelsOnly);
        bottomBox.add(jcAutoScroll);
    }

    /**
     * Must run after the model exists and before the frame is built; it hooks the mouse and model
     * listeners and then sizes the data and third columns from the current rows.
     */
    void buildBarcodeTable() {
        addMouseListenerToHeaderInTable(barcodeTable);
        addDetailsSelectionListener(barcodeTable);
        barcodeModel.addTableModelListener(this);
        barcodeTable.setCellSelectionEnabled(false);
        barcodeTable.setColumnSelectionAllowed(false);
        barcodeTable.setRowSelectionAllowed(true);

        barcodeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        barcodeTable.createDefaultColumnsFromModel();
        barcodeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Create a column to display which bars are underfilled or overfilled.
        barcodeTable.setDefaultRenderer(BarcodeDeviation.class, new BarcodeDeviationRenderer());

        TableColumnModel tcm = barcodeTable.getColumnModel();
        // Column 1 holds the JLabel that getValueAt returns in every layout, which
        // FailureCellRenderer colours.
        TableColumn failureColumn = tcm.getColumn(1);
        failureColumn.setCellRenderer(new FailureCellRenderer());

        FontMetrics fm = barcodeTable.getFontMetrics(barcodeTable.getFont());
        int columnCount = barcodeModel.getColumnCount();
        int rowCount = barcodeModel.getRowCount();
        int largestWidth = 0;
        int dataColumn = 0;
        // The data column is the first whose name trimmed is "data", ignoring case; if none
        // matches, column 0 is sized instead.
        for (int i = 0; i < columnCount; i++) {
            String name = barcodeModel.getColumnName(i);
            if (name.trim().equalsIgnoreCase("data")) {
                dataColumn = i;
                break;
            }
        }
        // The data column is sized to the widest String in that column over all current rows plus
        // 10 px; with no rows it is just 10 px.
        for (int j = 0; j < rowCount; j++) {
            Object value = barcodeModel.getValueAt(j, dataColumn);
            if (value instanceof String) {
                int width = SwingUtilities.computeStringWidth(fm, (String) value);
                if (width > largestWidth) {
                    largestWidth = width;
                }
            }
        }
        largestWidth += 10;
        TableColumn column = tcm.getColumn(dataColumn);
        column.setPreferredWidth(largestWidth);
        // Column 2 gets 300 px in every case except an extended RFID layout on a product type
        // other than 5, where it keeps the width from the column model.
        if (allowRfid && ProductFrame.getProductType() != 5) {
            TableColumn tc = tcm.getColumn(2);
            if (!rfidExtended) {
                tc.setPreferredWidth(300);
            }
        } else {
                TableColumn tc = tcm.getColumn(2);
                tc.setPreferredWidth(300);
        }
    }

    // Prints the model column index on a double click in the column header
    public void addMouseListenerToHeaderInTable(JTable table) {
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = tableView.getColumnModel();
                // getColumnIndexAtX gives -1 for a click past the last column, and
                // convertColumnIndexToModel passes a negative index through, so such clicks are
                // skipped by the check below.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 2 && column != -1) {
                    System.out.println("Column = " + column);
                    int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
                    boolean ascending = (shiftPressed == 0);
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
    }

    // Opens the details frame on a double click on a row
    void addDetailsSelectionListener(JTable table) {
        final JTable tableView = table;
        // buildBarcodeTable turns row selection back on after this call, so rows stay selectable.
        tableView.setRowSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = e.getY() / tableView.getRowHeight();
                if ((row >= tableView.getRowCount()) || (row < 0)) {
                    return;
                }
                if (e.getClickCount() == 2) {
                    // The details shown are those of the selected row as JTable reports it, not of
                    // the row computed from the click position.
                    viewDetails_actionPerformed();
                }
            }
        };
        tableView.addMouseListener(listMouseListener);
    }

    /**
     * Any model event, such as the row insertions fired by databaseChanged, refreshes the status
     * text.
     */
    public void tableChanged(TableModelEvent evt) {
        updateStatusLine();
    }

    public int getSelectedRow() {
        return barcodeTable.getSelectedRow();
    }

    /**
     * Standalone mode shows the connection state label plus backlog text; subframe mode shows the
     * ODV file name. Nothing changes while odvPtr is null.
     */
    public void updateStatusLine() {
        if (odvPtr != null) {
            if (standalone) {
                statusLine.setText("Connection Status: " + resources.getLabel(odvPtr.getState()) + odvPtr.getBacklogText());
            } else {
                statusLine.setText(resources.getLabel("file") + " = " + odvPtr.getOdvFilename());
            }
        }
    }

    public Barcode getBarcode(int index) {
        return barcodeModel.getBarcode(index);
    }

    /**
     * The view row is turned into a database index with getLabelIndex, and any earlier details
     * frame is closed first, so at most one is open from this frame.
     */
    void viewDetails_actionPerformed() {
        int sequence = getSelectedRow();
        if (sequence >= 0) {
            if (detailsFrame != null) {
                detailsFrame.close();
            }
            // When no database is attached, getBarcode returns null and that null is what the
            // details frame receives.
            detailsFrame = new BarcodeDetailsFrame(allowRfid, this.getBarcode(barcodeModel.getLabelIndex(sequence)));
        }
    }

    /**
     * Implements OdvPrinterClient interface. BarcodeVerificationFrame doesn't
     * actively update a database thru these methods, so they do nothing or
     * return fixed values.
     */
    @Override
    public void addExtDbEntry(Object[] data) {
    }

    @Override
    public int[] getExtDbPropertyIndexes() {
        return new int[0];
    }

    @Override
    public String[] getPropertyTags() {
        return new String[0];
    }

    @Override
    public boolean[] getExtDbPropertyInts() {
        return new boolean[0];
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isExtDbOpen() {
        return false;
    }

    public boolean isQualityReportRequired() {
        return false;
    }

    public int getHeadDpi() {
        return 300;
    }

    public int countOdvPrinters() {
        return 1;
    }

    public int getExtDbBacklog() {
        return 0;
    }

    /**
     * The status line is refreshed here only in standalone mode, where it shows connection state;
     * both modes then mark the data as changed.
     */
    public void update(int settingRecommendation, String error) {
        if (standalone) {
            updateStatusLine();
        }
        update();
    }

    public void update() {
        dataChanged = true;
    }

    public void updateSettings() {
    }

    public Printer attachPrinter(String name) {
        return pdb.attachPrinter(name);
    }

    public void releasePrinter(Printer printer) {
        printer = null;
    }

    //////////////////////////////////////////////////////////////////
    // Menu
    //////////////////////////////////////////////////////////////////
    void this_windowClosing(WindowEvent e) {
        close_actionPerformed();
    }

    /**
     * The timer is stopped in every mode. Only standalone mode owns the printer, so only that
     * mode stops it and deletes the temp file it created.
     */
    void close_actionPerformed() {
        // Cancelling the timer first keeps polling tasks from reaching the model after the frame
        // is disposed.
        if (timer != null) {
            timer.cancel();
        }
        if (standalone) {
            odvPtr.close();
            File file;
            if (allowRfid) { //making sure the temp.dm is deleted
            	file = new File("temp.dm");
            } else { //making sure the temp.odv is deleted
            	file = new File("temp.odv");
            }
            file.delete();
            file = null;
            
        }
        
        // All 18 flags are written in every mode; FileOutputStream replaces the file's contents,
        // so the file always holds exactly this array after a successful write.
        try {
        	File f = new File("odvparam.txt");
        	if (!f.exists()) {
        		f.createNewFile();
        	}
		    FileOutputStream fos = new FileOutputStream(f.getName());
		    fos.write(odvDMParams);
		    fos.close();
        } catch (IOException e) {
        	System.out.println(e);
        }
        
        // closed is set only after dispose, so isClosed reports true once the window is gone.
        dispose();
        closed = true;
    }

    /**
     * Flips the flag at the key's position in actions and then toggles the matching column; e.g.
     * "jcbAperture" is index 5, so a 0 there becomes 1 and the column with identifier "aperture"
     * is added.
     */
    void odvSelect_actionPerformed(String act) {
        int index = Arrays.asList(actions).indexOf(act);
        if (odvDMParams[index] == 1) {
        	odvDMParams[index] = 0;
        } else {
        	odvDMParams[index] = 1;
        }
        
        Odv odv = Odv.getType(act);
        
        // The identifiers set here differ from the substring(3) ones used at startup and by
        // checkAll; modifyColumns finds existing columns by header label, not identifier, so
        // either can be removed here.
        switch (odv) {
        case OVERALL_GRADE:
        	modifyColumns(act, "overallGrade");
        	break;
        case LETTER_GRADE:
        	modifyColumns(act, "lettergrade");
        	break;
        case AXIAL_NON_UNIFORMITY:
        	modifyColumns(act, "axialNonU");
        	break;
        case GRID_NON_UNIFORMITY:
        	modifyColumns(act, "gridNonU");
        	break;
        case MODULATION:
        	modifyColumns(act, "modulation");
        	break;
        case APERTURE:
        	modifyColumns(act, "aperture");
        	break;
        case DEFECTS:
        	modifyColumns(act, "defects");
        	break;
        case FIXED_PATTERN_DAMAGE:
        	modifyColumns(act, "fixpatdamage");
        	break;
        case X_DIMENSION:
        	modifyColumns(act, "xdimenmils");
        	break;
        case QUIET_ZONE:
        	modifyColumns(act, "quietzone");
        	break;
        case UNUSED_ERROR_CORRECTION:
        	modifyColumns(act, "unusedErrCorr");
        	break;
        case RMIN:
        	modifyColumns(act, "rmin");
        	break;
        case ECMIN:
        	modifyColumns(act, "ecmin");
        	break;
        case SYMBOL_CONTRAST:
        	modifyColumns(act, "symbolcontrast");
        	break;
        case SYMBOLOGY:
        	modifyColumns(act, "symbology");
        	break;
        case CODEWORD_YIELD:
        	modifyColumns(act, "codeyield");
        	break;
        case DECODEABILITY:
        	modifyColumns(act, "decodeability");
        	break;
        case VERIFICATION:
        	modifyColumns(act, "verification");
        	break;
        default:
        	break;
        }
    }
    
    
    /**
     * Toggles the column whose header is the resource label for action: if the label is already in
     * header it is taken out of the list and the matching column is dropped from the column model;
     * otherwise the label is appended and a new column is added.
     */
    void modifyColumns(String action, String id) {
    	String act = resources.getLabel(action);
    	TableColumn tc = new TableColumn();
    	// The same enumeration is used in both branches; on the add path it has not been advanced,
    	// so the loop below visits every existing column.
    	Enumeration<TableColumn> temp = barcodeColumnModel.getColumns();
    	if (header.contains(act)) {
    		header.remove(act);
    		while (temp.hasMoreElements()) {
    			TableColumn tableColumn = temp.nextElement();
    			if (tableColumn.getHeaderValue().equals(act)) {
    				tc = tableColumn;
    				break;
    			}
    		}
    		barcodeColumnModel.removeColumn(tc);
    		return;
    	} else {
    		header.add(act);	
    	}
        // tc is the new TableColumn created above, given the label as header and id as identifier.
        tc.setHeaderValue(act);
        tc.setIdentifier(id);

        // renumber the model indexes of the existing columns to match the header list
        while(temp.hasMoreElements()) {
        	TableColumn tableColumn = temp.nextElement();
        	String columnID = String.valueOf(tableColumn.getHeaderValue());
        	for (int i = 0; i < header.size(); i++) {
        		if (header.get(i).equals(columnID)) {
        			tableColumn.setModelIndex(i); //identifies where in the group of columns should the table be
        			break;
        		}
        	}
       	}
        // The new label is last in header, so its column reads the last model index; e.g. with
        // header [Identifier, Failure, Data], adding Modulation gives model index 3 and
        // getColumnCount 4.
        tc.setModelIndex(header.size() - 1);
        barcodeColumnModel.addColumn(tc);
    	// Only a column whose label is exactly "Letter Grade" gets the grade colouring renderer.
    	if (act.equals("Letter Grade")) {
    		tc.setCellRenderer(new GradeColorCellRenderer());
    	}
    }

    //////////////////////////////////////////////////////////////////
    // Buttons
    //////////////////////////////////////////////////////////////////
    public void close() {
        close_actionPerformed();
    }

    void save_actionPerformed() {
    }

    /**
     * The selected view row is mapped to a database index before removal, so deletion works in
     * both labels-only and all-barcodes mode.
     */
    void delete_actionPerformed() {
        int sequence = getSelectedRow();
        if (sequence >= 0) {
            barcodeModel.remove(barcodeModel.getLabelIndex(sequence));
        }
    }

    /**
     * With no rows there is nothing to clear, so the database is not called.
     */
    void clear_actionPerformed() {
        if (barcodeModel.getRowCount() == 0) {
            return;
        }
        barcodeModel.removeAll();
    }

    ///////////////////////////////////////////////////////////////////
    // classes
    ///////////////////////////////////////////////////////////////////
    class StatusUpdateTask extends TimerTask {
        public void run() {
            // The table is updated on the event thread, not on this timer thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if(barcodeModel != null)
                    barcodeModel.databaseChanged();
                }
            });
        }
    }

    /**
     * Dispatches purely on the command name given at construction, which buildFrame sets to each
     * resource key.
     */
    class BarcodeVerifierAction extends AbstractAction {
        BarcodeVerificationFrame parent;

        public BarcodeVerifierAction(BarcodeVerificationFrame parent, String text) {
            super(text);

            this.parent = parent;
        }

        public void actionPerformed(ActionEvent e) {
            Object c = e.getSource();
            int  selectedItem = header.size();
            String act = getValue(Action.NAME).toString();
            TableColumn tc = new TableColumn();
            if (act.equals("close")) {
                close_actionPerformed();
            } else if (act.equals("barcodeDetails")) {
                int sequence = getSelectedRow();
                if (sequence >= 0) {
                    if (detailsFrame != null) {
                        detailsFrame.close();
                    }
                    detailsFrame = new BarcodeDetailsFrame(allowRfid, getBarcode(barcodeModel.getLabelIndex(sequence)));
                }
            } else if (act.equals("save")) {
                save_actionPerformed();
            } else if (act.equals("clear")) {
                clear_actionPerformed();
            } else if (act.equals("delete")) {
                delete_actionPerformed();
            } 
            else if (act.contains("jcb")) {
				if(act.equals("jcbLabelType")) {
					modifyColumns(act, "lblType");
				} else {
					odvSelect_actionPerformed(act);
					// Assumes the event source is a JMenuItem inside a popup opened by a JMenu;
					// clicking that menu again reopens it, so several parameters can be toggled in
					// a row.
					JPopupMenu menu = ((JPopupMenu) ((JMenuItem)e.getSource()).getParent());
					JMenu invokerMenu=(JMenu)menu.getInvoker();
					invokerMenu.doClick(); //this is used to keep the popup open
					resources.getMenuItem(act).setArmed(true);
				}
            } else if (act.contains("checkAll")) {
            	// Covers the first 17 action keys, indexes 0 to 16; each unticked item gets its
            	// column added and is ticked, while odvDMParams is left as it was.
            	for (int i = 0; i < 17; i++) {
            		if (!resources.getMenuItem(actions[i]).isSelected()) {
            			modifyColumns(actions[i], actions[i].substring(3));
                		resources.getMenuItem(actions[i]).setSelected(true);
                    }
            	}
            } else if (act.contains("unCheckAll")) {
            	// Same 17 keys: each ticked item has its column removed through modifyColumns and
            	// is unticked.
            	for (int i = 0; i < 17; i++) {
            		if (resources.getMenuItem(actions[i]).isSelected()) {
            			modifyColumns(actions[i], actions[i].substring(3));
                		resources.getMenuItem(actions[i]).setSelected(false);
                    }
            	}
            } else {
                // Registered keys with no branch above, such as odvReports and odvParams, reach
                // this message.
                JOptionPane.showMessageDialog(parent,
                        "No action defined yet for " + act, "Message", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Either checkbox changes which rows exist, so lastRow is reset and the whole row set is
     * announced again as inserted.
     */
    class CheckBoxListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();
            if (barcodeModel == null) {
                return;
            }
            if (source == jcAutoScroll || source == jcLabelsOnly) {
                // With lastRow at 0 and e.g. 5 rows, databaseChanged fires an insert for rows 0 to
                // 4 and sets lastRow to 4.
                barcodeModel.lastRow = 0;
                barcodeModel.databaseChanged();
            }
        }
    }

    class BarcodeVerificationFrame_this_windowAdapter extends WindowAdapter {

        BarcodeVerificationFrame adaptee;

        BarcodeVerificationFrame_this_windowAdapter(BarcodeVerificationFrame adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent e) {
            adaptee.this_windowClosing(e);
        }
    }

    /**
     * Holds no row data: counts and values come from the OdvPrinter's barcode database on each
     * call, and column names and count come from the frame's shared header list.
     */
    class BarcodeTableModel extends AbstractTableModel {

        String[] headers;
        BarcodeVerificationFrame parent;
        /**
         * Index of the last row already announced to the table by databaseChanged.
         */
        int lastRow = 0;
        int lastVisibleRow = 0;

        public BarcodeTableModel(BarcodeVerificationFrame parent) {
            this.parent = parent;
            // Seeds the shared header list with the fixed columns for this layout. Versions 4 and
            // 5 both use the six rfidGen4 headers, other extended RFID uses five rfidGen2 headers
            // (or epcduGen2 for product type 5), and non-extended RFID and non-RFID use three.
            if (parent.allowRfid) {
                if (rfidExtended && (rfidExtdVers4 == false) && (rfidExtdVers5 == false) && ProductFrame.getProductType() != 5) {
                    headers = resources.getArray("rfidGen2TableHeaders");
                    header.add(headers[0]);
                    header.add(headers[1]);
                    header.add(headers[2]);
                    header.add(headers[3]);
                    header.add(headers[4]);
                } else if (rfidExtended && (rfidExtdVers4 == true) && ProductFrame.getProductType() != 5) {
                    headers = resources.getArray("rfidGen4TableHeaders");
                    header.add(headers[0]);
                    header.add(headers[1]);
                    header.add(headers[2]);
                    header.add(headers[3]);
                    header.add(headers[4]);
                    header.add(headers[5]);
                } else if (rfidExtended && (rfidExtdVers5 == true) && ProductFrame.getProductType() != 5) {
                    headers = resources.getArray("rfidGen4TableHeaders");
                    header.add(headers[0]);
                    header.add(headers[1]);
                    header.add(headers[2]);
                    header.add(headers[3]);
                    header.add(headers[4]);
                    header.add(headers[5]);
                } else if (rfidExtended && ProductFrame.getProductType() == 5) {
                    headers = resources.getArray("epcduGen2TableHeaders");
                    header.add(headers[0]);
                    header.add(headers[1]);
                    header.add(headers[2]);
                    header.add(headers[3]);
                    header.add(headers[4]);
                } else {
                    headers = resources.getArray("rfidMgrTableHeaders");
                    header.add(headers[0]);
                    header.add(headers[1]);
                    header.add(headers[2]);
                }
            } else {
                headers = resources.getArray("odvMgrTableHeaders");
                header.add(headers[0]);
                header.add(headers[1]);
                header.add(headers[2]);
            }
        }

        public BarcodeDatabase getBdb() {
            return parent.odvPtr.getBarcodeDatabase();
        }

        /**
         * In labels-only mode a view row is converted through the database's label index;
         * otherwise view row and database index are the same. With no database the row is returned
         * unchanged.
         */
        int getLabelIndex(int indx) {
            boolean labels = parent.jcLabelsOnly.isSelected();
            if (labels && getBdb() != null) {
                return getBdb().getLabelIndex(indx);
            } else {
                return indx; //if 'barcode' selected, index is same
            }
        }

        /**
         * Fires an insert for lastRow through the new last index, so the previous last row is
         * announced again; e.g. lastRow 3 and 6 rows fire (3, 5) and store 5. Nothing is fired
         * when the count stays the same or shrinks.
         */
        void databaseChanged() {
            int newLastRow = getRowCount() - 1;
            if (newLastRow < 0) {
                newLastRow = 0;
            }
            if (newLastRow > lastRow) {
                fireTableRowsInserted(lastRow, newLastRow);
                if (parent.jcAutoScroll.isSelected()) {
                    // Scrolling is queued, so it runs after the table has taken the new rows.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            parent.barcodeTable.scrollRectToVisible(parent.barcodeTable.getCellRect(
                                    getRowCount() - 1, 0, true));
                        }
                    });
                }
                lastRow = newLastRow;
            }
        }

        void databaseChanged1() {
        }

        /**
         * Does nothing when no database is attached; otherwise it removes by database index and
         * then runs databaseChanged.
         */
        void remove(int indx) {
            if (getBdb() != null) {
                getBdb().remove(indx);
                databaseChanged();
            }
        }

        void removeAll() {
            if (getBdb() != null) {
                getBdb().removeAll();
                databaseChanged();
            }
        }

        /**
         * Labels-only mode counts labels, otherwise all entries; with no database the table is
         * empty.
         */
        public int getRowCount() {
            if (getBdb() == null) {
                return 0;
            }
            if (parent.jcLabelsOnly.isSelected()) {
                return getBdb().getLabelCount();
            } else {
                return getBdb().size();
            }
        }

        /**
         * Column count follows header, so a column added by modifyColumns also raises the model's
         * count.
         */
        public int getColumnCount() {
            return header.size();
        }

        public String getColumnName(int c) {
            return header.get(c);
        }

        /**
         * Fetches a fresh summary for the row's database index on every call. Column 0 is
         * summary[0], column 1 a JLabel of summary[1], and the rest of the fixed columns depend on
         * the layout; any column past them is resolved by header name in findBarcodeParameter.
         */
        public Object getValueAt(int row, int column) {
            Object[] data = getOdvEntrySummary(getLabelIndex(row));
            if (parent.allowRfid && !rfidExtended) {
                switch (column) {
                    case 0:
                        return (String) data[0];
                    case 1:
                        return new JLabel((String) data[1]);
                    case 2:
                        return (String) data[3];
                    default:
                        return findBarcodeParameter(data, column);
                }
            } else if (parent.allowRfid && rfidExtended && !rfidExtdVers4 && !rfidExtdVers5 && ProductFrame.getProductType() != 5) {
                switch (column) {
                    case 0:
                        return (String) data[0];
                    case 1:
                        return new JLabel((String) data[1]);
                    case 2:
                        return (String) data[4];
                    case 3:
                        return (String) data[5];
                    case 4:
                        return (String) data[3];
                    default:
                        return findBarcodeParameter(data, column);
                }
            } else if (parent.allowRfid && rfidExtended && (rfidExtdVers4 || rfidExtdVers5) && ProductFrame.getProductType() != 5) {
                switch (column) {
                    case 0:
                        return (String) data[0];
                    case 1:
                        return new JLabel((String) data[1]);
                    case 2:
                        return (String) data[4];
                    case 3:
                        return data[25];
                    case 4:
                        return (String) data[5];
                    case 5:
                        return (String) data[3];
                    default:
                        return findBarcodeParameter(data, column);
                }
            } else if (parent.allowRfid && rfidExtended && !rfidExtdVers4 && !rfidExtdVers5 && ProductFrame.getProductType() == 5) {
                switch (column) {
                    case 0:
                        return (String) data[0];
                    case 1:
                        return new JLabel((String) data[1]);
                    case 2:
                        return (String) data[4];
                    case 3:
                        return (String) data[5];
                    case 4:
                        return (String) data[3];
                    default:
                        return findBarcodeParameter(data, column);
                }
            } else {
                switch (column) {
                    case 0:
                        return (String) data[0];
                    case 1:
                        return new JLabel((String) data[1]);
                    case 2:
                        return (String) data[3];
                    default:
                        return findBarcodeParameter(data, column);
                }
            }
        }

        /**
         * Looks up the header name at the column's view position and compares it with the resource
         * label of each parameter action, returning the matching summary field as text. An empty
         * string comes back when no label matches or the field is null.
         */
        String findBarcodeParameter(Object[] data, int column) {
            String value = "";
            int viewIndex = barcodeTable.convertColumnIndexToView(column);
            String temp = getColumnName(viewIndex);
            if (!temp.equals("Identifier") || !temp.equals("Failure") || !temp.equals("Deviation") || !temp.equals("Data")) {
                if (temp.equals(resources.getLabel("jcbOverallGrade")) && data[8] != null) {
                    // Fields shown this way are stored in tenths and divided by 10, e.g. an
                    // Integer 35 shows as "3.5".
                    value = String.valueOf((((Integer) data[8]).intValue() / 10.0f));
                } else if (temp.equals(resources.getLabel("jcbAxialNonUniform")) && data[9] != null) {
                    value = String.valueOf(data[9]);
                } else if (temp.equals(resources.getLabel("jcbGridNonUniform")) && data[10] != null) {
                    // Grid non-uniformity and modulation are divided by 10 only when summary[21]
                    // is "DATA MATRIX" or "QR CODE"; other symbologies show the stored value as
                    // is.
                    if (!data[21].equals("DATA MATRIX") && !data[21].equals("QR CODE")) {
                        value = String.valueOf(data[10]);
                    } else {
                        value = String.valueOf((((Integer) data[10]).intValue() / 10.0f));
                    }
                } else if (temp.equals(resources.getLabel("jcbModulation")) && data[11] != null) {
                    if (!data[21].equals("DATA MATRIX") && !data[21].equals("QR CODE")) {
                        value = String.valueOf(data[11]);
                    } else {
                        value = String.valueOf((((Integer) data[11]).intValue() / 10.0f));
                    }
                } else if (temp.equals(resources.getLabel("jcbAperture")) && data[12] != null) {
                    value = String.valueOf((((Integer) data[12]).intValue() / 10.0f));
                } else if (temp.equals(resources.getLabel("jcbDefects")) && data[13] != null) {
                    value = String.valueOf(data[13]);
                } else if (temp.equals(resources.getLabel("jcbFixPatDamage")) && data[14] != null) {
                    value = String.valueOf((((Integer) data[14]).intValue() / 10.0f));
                } else if (temp.equals(resources.getLabel("jcbXDimen")) && data[15] != null) {
                    value = String.valueOf((((Integer) data[15]).intValue() / 10.0f));
                } else if (temp.equals(resources.getLabel("jcbQuietZone")) && data[16] != null) {
                    value = String.valueOf(data[16]);
                } else if (temp.equals(resources.getLabel("jcbUnusedErrCorr")) && data[17] != null) {
                    value = String.valueOf((((Integer) data[17]).intValue() / 10.0f));
                } else if (temp.equals(resources.getLabel("jcbRMin")) && data[18] != null) {
                    value = String.valueOf((Integer) data[18]);
                } else if (temp.equals(resources.getLabel("jcbEcMin")) && data[19] != null) {
                    value = String.valueOf(data[19]);
                } else if (temp.equals(resources.getLabel("jcbSymbolContrast")) && data[20] != null) {
                    value = String.valueOf(data[20]);
                } else if (temp.equals(resources.getLabel("jcbSymbology")) && data[21] != null) {
                    value = String.valueOf(data[21]);
                } else if (temp.equals(resources.getLabel("jcbCodewordYield")) && data[22] != null) {
                    value = String.valueOf(data[22]);
                } else if (temp.equals(resources.getLabel("jcbDecodeability")) && data[23] != null) {
                    value = String.valueOf(data[23]);
                } else if (temp.equals(resources.getLabel("jcbLetterGrade")) && data[24] != null) {
                    value = String.valueOf(data[24]);
                } else if (temp.equals(resources.getLabel("jcbLabelType")) && data[26] != null) {
                    value = String.valueOf(data[26]);
                } else if (temp.equals(resources.getLabel("jcbVerificationType")) && data[27] != null) {
                    value = String.valueOf(data[27]);
                }
            }
            return value;
        }

        /**
         * Returns null when no database is attached or the read throws; the IOException is
         * printed, not passed on.
         */
        public Barcode getBarcode(int indx) {
            Barcode barcode = null;
            if (getBdb() != null) {
                try {
                    barcode = getBdb().getBarcode(indx);
                } catch (IOException ioe) {
                    System.out.println("Error reading ODV barcode " + ioe);
                }
            }
            return barcode;
        }

        /**
         * Same null-on-failure rule as getBarcode, so callers get null both with no database and
         * after a read error.
         */
        public Object[] getOdvEntrySummary(int indx) {
            Object[] data = null;
            if (getBdb() != null) {
                try {
                    data = getBdb().getOdvEntrySummary(indx);
                } catch (IOException ioe) {
                    System.out.println("Error reading ODV barcode " + ioe);

                }
            }
            return data;
        }

        /**
         * The class is taken from the value in row 0, so column 1 reports JLabel and the fixed
         * string columns report String; JTable uses this to pick class-based renderers.
         */
        @Override
        public Class getColumnClass(int c) {
            Object value = getValueAt(0, c);
            if ( value == null )
                System.out.println();
            return getValueAt(0, c).getClass();
        }
    }

    // In order to have cell with failure text based on actual contents
    class FailureCellRenderer extends DefaultTableCellRenderer {
        @Override
          public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {

            // The model's own JLabel is returned instead of the renderer component, and getValueAt
            // builds a new JLabel on each call, so the red colour set here never carries over to
            // other cells.
            JLabel label = (JLabel)value;
            // indexOf(...) != 0 means the text does not start with that word, so "Pass" and "Comm
            // Error" keep the default colour while e.g. "Fail" turns red.
            if (((label.getText().indexOf("Pass")) != 0) && ((label.getText().indexOf("Comm Error")) != 0)) {
                    label.setForeground(Color.red);
            }
            return label;
    	}
    }	// In order to have cell colored for A, B, C, D and F

    /**
     * Colours the Letter Grade cell by exact text: A dark green, B light green, C yellow, D
     * orange, F red, and white for anything else, including an empty value.
     */
    class GradeColorCellRenderer extends DefaultTableCellRenderer {
        @Override
          public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus,int row, int column) {
          // The renderer's own label is returned, so the background set below applies to the cell
          // being painted.
          JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, closed, closed, row, row);
          
          Color lightGreen = new Color(102,255,102);
          Color brightOrange = new Color(-102);
          
          if (label.getText().equals("A")) {
        	  label.setBackground(Color.GREEN.darker());
        	} else if (label.getText().equals("B")) {
        	  label.setBackground(lightGreen.brighter());
        	} else if (label.getText().equals("C")) {
        	  label.setBackground(Color.YELLOW);
        	} else if (label.getText().equals("D")) {
        	  label.setBackground(Color.ORANGE);
        	} else if (label.getText().equals("F")) {
        	  label.setBackground(Color.RED);
        	} else {
        	  label.setBackground(Color.WHITE);
        	} 
          return label;
          }
      }

}
