package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.LocalizedStrings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Shows the verification results of one printer as a table, with a status line and two check boxes
 * below it. The frame only reads the session held by the VerifyController; a RefreshTask polls it
 * every 2 seconds for new rows.
 */
public class BarcodeVerificationFrame extends JFrame implements TableModelListener, OdvWindow {
    static LocalizedStrings strings = null;
    boolean connected = false;
    boolean finished = false;
    JFrame parent = null;
    static PrinterDataBase printerDataBase = null;
    VerifyController verification;
    JMenuBar menuBar;
    BarcodeDetailsFrame detailsFrame = null;
    Timer refreshTimer = null;
    boolean refreshNeeded = false;
    /**
     * Model of the table used to display barcode information
     */
    BarcodeTableModel tableModel;
    TableColumnModel columnModel = new EClosure(this);
    JTable table;
    JLabel statusLabel = new JLabel("");
    // checkBoxes
    JCheckBox autoScrollBox;
    JCheckBox labelsOnlyBox;
    Box southPanel = Box.createHorizontalBox();
    JScrollPane scrollPane;
    private boolean epcMode = false;
    static Class barcodeDeviationClass;

    /**
     * Loads the localized strings into a static field, so every frame shares the last loaded
     * bundle. A load failure is only printed, and the first later lookup through strings would
     * then throw.
     */
    public BarcodeVerificationFrame() {
        try {
            BarcodeVerificationFrame.strings = new LocalizedStrings('e', "com.dalvivik.pma.resources.BarcodeVfy");
        }
        catch (Exception exception) {
            System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n" + exception.toString());
        }
    }

    /**
     * Live mode: picks the selected printer, starts a VerifyController on a fresh temp file and
     * connects it. Any early exit sets finished and returns before initComponents, so no window,
     * timer or session exists in that case.
     */
    public BarcodeVerificationFrame(JFrame parent) {
        this();
        this.connected = true;
        this.parent = parent;
        MainFrame mainFrame = (MainFrame) parent;
        this.printerDataBase = MainFrame.getDatabase();

        // If the user cancels printer selection, the frame is left unbuilt and isFinished()
        // reports true to the caller.
        if (!this.printerDataBase.mustBePrinterSelection(this)) {
            this.finished = true;
            return;
        }

        // Product types 3 and 4 switch the frame to EPC mode, which uses a .dm temp file and the
        // EPC viewer title instead of .odv.
        if (MainFrame.getProductType() == 3 || MainFrame.getProductType() == 4) {
            this.epcMode = true;
        }

        File file;
        if (this.epcMode) {
            file = new File("temp.dm");
        }
        else {
            file = new File("temp.odv");
        }
        final String name = file.getName();
        // Any temp file left from an earlier run is removed first, so the session starts empty.
        // closeWindow deletes the same name on exit.
        file.delete();
        file = null;
        this.verification = new VerifyController(this, printerDataBase.getSelection().getPrinterProperties(), name);
        // start() runs before initComponents because the table model reads the controller's
        // session while it builds. connect() runs last, once the table exists to show incoming
        // rows.
        if (this.verification.findConnection()) {
            this.verification.start();
            this.initComponents();
            this.verification.connect();
        }
        else {
            this.finished = true;
        }
    }

    /**
     * Viewer mode for an existing controller: connected stays false, so the status line shows the
     * file label. closeWindow then cancels the timer but does not close the session.
     */
    public BarcodeVerificationFrame(JFrame parent, VerifyController verification) {
        this();
        this.parent = parent;
        this.verification = verification;

        if (MainFrame.getProductType() == 3 || MainFrame.getProductType() == 4) {
            this.epcMode = true;
        }
        this.initComponents();
    }

    /**
     * Order matters. The check boxes must exist before the table model, because getRowCount and
     * toDataRow read labelsOnlyBox. The table must exist before centerWindow reads its width.
     */
    void initComponents() {
        final CheckBoxListener c1 = new CheckBoxListener();
        // Checkboxes below table
        String com = strings.getString("jcAutoScroll");
        this.autoScrollBox = new JCheckBox(com, true);
        this.autoScrollBox.addItemListener(c1);
        // Both boxes start checked and are then cleared, which fires CheckBoxListener. It returns
        // early because tableModel is still null at this point.
        this.autoScrollBox.setSelected(false);
        com = strings.getString("jcLabelsOnly");
        this.labelsOnlyBox = new JCheckBox(com, true);
        this.labelsOnlyBox.addItemListener(c1);
        this.labelsOnlyBox.setSelected(false);

        this.tableModel = new BarcodeTableModel(this, this);
        this.table = new JTable(tableModel, columnModel);
        this.configureTable();

        // now configure the top-level window
        this.buildMenuAndLayout();
        this.pack();
        this.centerWindow();
        this.addWindowListener(new WindowCloser(this, this));
        if (this.epcMode) {
            this.setTitle(strings.getLabel("dvEPCViewer") + " [" + this.verification.getPrinterName() + "]");
        }
        else {
            this.setTitle(strings.getTitleText("Title") + " [" + this.verification.getPrinterName() + "]");
        }
        this.updateStatus();
        this.setVisible(true);
        // Started only after setVisible, so the first refresh comes 2 s after the window appears
        // and then every 2 s. The timer runs on its own thread and hands each table update to the
        // Swing event thread.
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(new RefreshTask(this), 2000L, 2000L);
    }

    /**
     * Width is the smaller of the table width and 70% of the screen; height is half the screen.
     * For example, on a 1920x1080 screen with a 2000-px table the window is 1344x540 at (288,
     * 270).
     */
    void centerWindow() {
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int nDesired = screenSize.width * 7 / 10;
        final int nExpected = this.table.getWidth();
        setSize((nDesired > nExpected) ? nExpected : nDesired, screenSize.height * 1 / 2);
        // Set the window to appear centered
        final Dimension dt = this.getSize();
        this.setLocation((screenSize.width - dt.width) / 2, (screenSize.height - dt.height) / 2);

    }

    /**
     * Each ActionHandler is registered under its name before createMenuBar, so menu items built
     * from the resource strings can find their action.
     */
    void buildMenuAndLayout() { // Also stashes the actions for later access
        final String[] strActions = new String[] { "save", "close", "delete", "clear", "barcodeDetails", "odvReports" };

        for (int n1 = 0; n1 < strActions.length; n1++) {
            final AbstractAction action = new ActionHandler(this, this, strActions[n1]);
            strings.putAction(action.getValue(Action.NAME), action);
        }
        this.menuBar = strings.createMenuBar();
        this.setJMenuBar(this.menuBar);
        this.scrollPane = new JScrollPane(this.table);
        // main area plus an area at the bottom
        this.getContentPane().add(this.scrollPane, BorderLayout.CENTER);
        this.getContentPane().add(this.southPanel, BorderLayout.SOUTH);
        this.southPanel.add(this.statusLabel);
        this.southPanel.add(Box.createHorizontalGlue());
        this.southPanel.add(this.labelsOnlyBox);
        this.southPanel.add(this.autoScrollBox);
    }

    /**
     * The row-click listener calls setRowSelectionAllowed(false) and this method turns it back on
     * a few lines later, so keep the calls in this order. The model listener keeps the status
     * label current on every table change.
     */
    void configureTable() {
        this.installHeaderListener(this.table);
        this.installRowClickListener(this.table);
        this.tableModel.addTableModelListener(this);
        // configure table for row selection only
        this.table.setCellSelectionEnabled(false);
        this.table.setColumnSelectionAllowed(false);
        this.table.setRowSelectionAllowed(true);
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.createDefaultColumnsFromModel();
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // render column 2 as a BarcodeDeviation
        this.table.setDefaultRenderer((barcodeDeviationClass == null) ? (barcodeDeviationClass = classForName("com.dalvivik.pma.bvfy.BarcodeDeviation"))
                : barcodeDeviationClass, new DeviationRenderer());
        // render column 1 specially so we can show error message
        // highlighted in red
        this.table.getColumnModel().getColumn(1).setCellRenderer(new ErrorHighlightRenderer(this));
    }

    /**
     * Register a mouse listener with the table header.
     *
     * @param table
     *            the widget to enhance
     */
    public void installHeaderListener(final JTable table) {
        final JTable table1 = table;
        table1.setColumnSelectionAllowed(false);
        final EClosure2 listMouseListener = new EClosure2(this, table1);
        table1.getTableHeader().addMouseListener(listMouseListener);
    }

    /**
     * Register a mouse listener that detects when the user has clicked on
     * a row in a table
     *
     * @param table
     *            the widget to enhance
     */
    void installRowClickListener(final JTable table) {
        final JTable table1 = table;
        table1.setRowSelectionAllowed(false);
        final MouseAdapter listMouseListener = new TableRowClickListener(this, table1);
        table1.addMouseListener(listMouseListener);
    }

    // Table Model Listener methods
    public void tableChanged(TableModelEvent event) {
        this.updateStatus();
    }

    // The current selection is taken from the table itself. Within this
    // frame, we need only consider a singleton selection.
    public int selectedRow() { // # of selected row, or -1 if none
        return this.table.getSelectedRow();
    }

    /**
     * The connected flag picks the text: live frames show connection status and backlog, while
     * viewer frames show the database file label.
     */
    public void updateStatus() {

        if (this.connected) {
            this.statusLabel.setText("Connection Status: " + strings.getString(this.verification.getStatus()) + this.verification.getBacklogInfo());
        }
        else {
            this.statusLabel.setText(strings.getString("file") + " = " + this.verification.getDatabaseLabel());
        }
    }

    public BarcodeReport getBarcode(int n) { // returns the row as a
        // BarcodeReport object
        return this.tableModel.getBarcodeAt(n);
    }

    /**
     * The selected row is a view index and is mapped through toDataRow before the record is
     * fetched. Only one details frame is kept open; the previous one is disposed.
     */
    void openDetails() {
        final int nRow = this.selectedRow();
        if (nRow >= 0) {
            // note that nRow here is in view coordinates
            if (this.detailsFrame != null) {
                this.detailsFrame.closeDetails();
            }
            this.detailsFrame = new BarcodeDetailsFrame(nRow, this.getBarcode(this.tableModel.toDataRow(nRow)));
        }
    }

    // OdvWindow Methods
    public void onDataUpdate(Object[] type) {
    }

    public int[] getDeviationIndices() {
        return (new int[0]);
    }

    public boolean[] getRowFlags() {
        return (new boolean[0]);
    }

    public boolean isFinished() {
        return (this.finished);
    }

    public boolean isReadOnly() {
        return (false);
    }

    public boolean isBusy() {
        return (false);
    }

    /**
     * The OdvWindow methods below return fixed values: 300 samples, start index 1 and mode 0.
     */
    public int getSampleCount() {
        return (300);
    }

    public int getStartIndex() {
        return (1);
    }

    public int getMode() {
        return (0);
    }

    public void onStatusChanged(int i, String s) {
        this.markDirty();
    }

    /**
     * Only sets a flag; nothing in this frame reads it. The timer refreshes on its own schedule.
     */
    public void markDirty() {
        this.refreshNeeded = true;
    }

    public void onTick() {
    }

    public PrinterConnection attachPrinter(String s) {
        return (this.printerDataBase.attachPrinter(s));
    }

    public void onConnectionChanged(PrinterConnection connection) {
    }

    void onWindowClosing(WindowEvent event) { // Clean everything up and go away
        this.closeWindow();
    }

    /**
     * The timer is cancelled before the session closes so that no refresh runs against a closed
     * session. The temp file name must match the one chosen in the constructor.
     */
    void closeWindow() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        if (this.connected) {
            this.verification.closeSession();
            File tempFile;
            if (this.epcMode) {
                tempFile = new File("temp.dm");
            }
            else {
                tempFile = new File("temp.odv");
            }
            tempFile.delete();
            tempFile = null;
        }
        this.dispose();
        this.finished = true;
    }

    void requestClose() {
        this.closeWindow();
    }

    void saveData() {

    }

    void deleteSelected() {
        final int nRow = this.selectedRow();
        if (nRow >= 0) {
            this.tableModel.deleteRow(this.tableModel.toDataRow(nRow));
        }
    }

    /**
     * Skips the reset when the table is already empty.
     */
    void clearResults() {
        if (this.tableModel.getRowCount() == 0) {
            return;
        }
        this.tableModel.clearRows();
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can be used inside an
     * expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cell renderer used to display Error Msg in a table column. Displays
     * msg in red.
     */
    static class ErrorHighlightRenderer extends DefaultTableCellRenderer {
        private final BarcodeVerificationFrame outer;

        ErrorHighlightRenderer(BarcodeVerificationFrame outer) {
            super();
            this.outer = outer;
        }

        /**
         * The value must be the JLabel made by getValueAt, or the cast fails. Text starting with
         * "Pass" or "Comm Error" keeps its colour and any other text turns red. The label is
         * returned as is, so selection and focus are not drawn.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            final JLabel jLabel = (JLabel) value;
            if (jLabel.getText().indexOf("Pass") != 0 && jLabel.getText().indexOf("Comm Error") != 0) {
                jLabel.setForeground(Color.red);
            }
            return jLabel;
        }
    }

    /**
     * Data model of table that shows barcode info.
     */
    static class BarcodeTableModel extends AbstractTableModel {
        String[] columnNames;
        BarcodeVerificationFrame frame; // container needed for possible
        // related actions
        int knownRowCount;
        int baseRow;
        private final BarcodeVerificationFrame outer;

        /**
         * Create empty table model.
         */
        public BarcodeTableModel(BarcodeVerificationFrame outer, BarcodeVerificationFrame f) {
            this.outer = outer;
            this.knownRowCount = 0;
            this.baseRow = 0;
            this.frame = f;
            this.columnNames = BarcodeVerificationFrame.strings.getArray("odvMgrTableHeaders");
        }

        public BarcodeDatabase getResults() {
            return (this.frame.verification.getSession());
        }

        /**
         * When "labels only" is checked, view rows are mapped to session record indexes; otherwise
         * view and data indexes are the same.
         */
        int toDataRow(int n) {
            if (this.frame.labelsOnlyBox.isSelected() && (this.getResults() != null)) {
                return (this.getResults().getRecordIndex(n));
            }
            return (n);
        }

        /**
         * Function notifies the table model that new rows have arrived from
         * the printer. If there were any new results, they will be added to
         * the end of the table.
         *
         */
        void notifyNewRows() {
            int last = this.getRowCount() - 1;
            if (last < 0) {
                last = 0;
            }
            if (last > this.knownRowCount) { // We might have one or more
                // new results from the printer
                this.fireTableRowsInserted(this.knownRowCount, last);
                if (this.frame.autoScrollBox.isSelected()) { // This should go to
                    // the end of the event queue
                    SwingUtilities.invokeLater(new ScrollToLastRowTask(this));
                }
                this.knownRowCount = last;
            }
        }

        void refresh() {
        }

        /**
         * Method is called when the specified row of the imported results is
         * to be deleted from the table.
         *
         */
        void deleteRow(int n) {
            if (this.getResults() != null) {
                this.getResults().onRecordAdded(n);
                this.notifyNewRows();
            }
        }

        void clearRows() {
            if (this.getResults() != null) {
                this.getResults().onRecordsReset();
                this.notifyNewRows();
            }
        }

        /*
         * Returns the number of rows for display.
         */
        public int getRowCount() {
            if (this.getResults() == null) {
                return (0);
            }
            if (this.frame.labelsOnlyBox.isSelected()) {
                return (this.getResults().getRecordTotal());
            }
            else {
                return (this.getResults().getRecordCount());
            }
        }

        public int getColumnCount() {
            return (this.columnNames.length);
        }

        public String getColumnName(int n) {
            return (this.columnNames[n]);
        }

        /**
         * The row arrives in view coordinates and is mapped here. Column 2 holds an Integer code:
         * null shows as blank, 131072 shows as "Comm Error", and any other value is rendered as a
         * deviation.
         */
        public Object getValueAt(int rowView, int col) {
            final int row = this.toDataRow(rowView);
            final Object[] rowData = this.getRowData(row);
            switch (col) {
                case 0:
                    return ((String) rowData[0]);

                case 1:
                    return (new JLabel((String) rowData[1]));
                case 2:
                    final BarcodeDeviation dev = new BarcodeDeviation();
                    final Integer value = (Integer) rowData[2];
                    if (value == null) {
                        dev.setAlternateView(new JLabel(""));
                    }
                    else if (value.intValue() == 131072) {
                        dev.setAlternateView(new JLabel("Comm Error"));
                    }
                    else {
                        dev.setValue(value);
                    }
                    return (dev);
                case 3:
                    return ((String) rowData[3]);
                default:
                    return ("");
            }
        }

        public BarcodeReport getBarcodeAt(int nRow) {
            // get the row as a
            // BarcodeReport object
            BarcodeReport barcode = null;
            if (this.getResults() != null) {
                try {
                    barcode = this.getResults().getEntry(nRow);
                }
                catch (IOException exception) {
                    System.out.println("Error reading ODV barcode " + exception);
                }
            }
            return (barcode);
        }

        /**
         * Returns values of the ith row, in the order of the associated
         * column names.
         *
         */
        public Object[] getRowData(int nRow) {
            Object[] rowData = null;
            if (this.getResults() != null) {
                try {
                    rowData = this.getResults().getRowValues(nRow);
                }
                catch (IOException exception) {
                    System.out.println("Error reading ODV barcode " + exception);
                }
            }
            return (rowData);
        }

        /**
         * Determine the appropriate Renderer to use, based on column
         * class.
         *
         */
        public Class getColumnClass(int n) {
            return (this.getValueAt(0, n).getClass());
        }

    }

    /**
     * Used to detect close window event
     */
    static class WindowCloser extends WindowAdapter {
        BarcodeVerificationFrame frame;
        private final BarcodeVerificationFrame outer;

        WindowCloser(BarcodeVerificationFrame outer, BarcodeVerificationFrame f) {
            this.outer = outer;
            this.frame = f;
        }

        public void windowClosing(WindowEvent event) {
            this.frame.onWindowClosing(event);
        }
    }

    /**
     * ItemListener for managing clicks on the check boxes underneath the
     * table.
     */
    class CheckBoxListener implements ItemListener {
        /**
         * Either box resets knownRowCount to 0, so the next notifyNewRows re-announces every row
         * under the new row mapping.
         */
        public void itemStateChanged(ItemEvent event) {
            final ItemSelectable itemSelectable = event.getItemSelectable();

            if (BarcodeVerificationFrame.this.tableModel == null) {
                return;
            }
            if (itemSelectable == BarcodeVerificationFrame.this.autoScrollBox || itemSelectable == BarcodeVerificationFrame.this.labelsOnlyBox) {
                BarcodeVerificationFrame.this.tableModel.knownRowCount = 0;
                BarcodeVerificationFrame.this.tableModel.notifyNewRows();
            }
        }
    }

    /**
     * Action Listener to handle menu activations and button presses.
     */
    static class ActionHandler extends AbstractAction {
        BarcodeVerificationFrame frame;
        private final BarcodeVerificationFrame outer;

        public ActionHandler(BarcodeVerificationFrame outer, BarcodeVerificationFrame f, String strName) {
            super(strName);
            this.outer = outer;
            this.frame = f;
        }

        /**
         * Dispatches on the action name given at construction. Names with no branch here, such as
         * "odvReports", show a placeholder message.
         */
        public void actionPerformed(ActionEvent event) {
            event.getSource();
            final String strAction = this.getValue(Action.NAME).toString();

            if (strAction.equals("close")) {
                this.outer.closeWindow();
            }
            else {
                if (strAction.equals("barcodeDetails")) { // Show additional details on any
                    // selected barcode
                    final int nRow = this.outer.selectedRow();
                    if (nRow >= 0) {
                        // note that nRow here is in view coordinates
                        if (this.outer.detailsFrame != null) {
                            this.outer.detailsFrame.closeDetails();
                        }
                        this.outer.detailsFrame = new BarcodeDetailsFrame(nRow, this.outer.getBarcode(this.outer.tableModel.toDataRow(nRow)));
                    }
                }
                else {
                    if (strAction.equals("save")) {
                        this.outer.saveData();
                    }
                    else {
                        if (strAction.equals("clear")) { // Remove all barcodes
                            this.outer.clearResults();
                        }
                        else {
                            if (strAction.equals("delete")) {
                                this.outer.deleteSelected();
                            }
                            else {
                                JOptionPane
                                        .showMessageDialog(this.frame,
                                                "No action defined yet for " + strAction,
                                                "Message", JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Task run by timer tells table that new data may be available to
     * show.
     */
    static class RefreshTask extends TimerTask {
        private final BarcodeVerificationFrame outer;

        public RefreshTask(BarcodeVerificationFrame outer) {
            super();
            this.outer = outer;
        }

        /**
         * Runs on the Timer thread, not the Swing event thread. It hands notifyNewRows, which
         * calls fireTableRowsInserted, to the event thread.
         */
        public void run() { // check for new data now
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (outer.tableModel != null) {
                        outer.tableModel.notifyNewRows();
                    }
                }
            });
        }
    }
}
