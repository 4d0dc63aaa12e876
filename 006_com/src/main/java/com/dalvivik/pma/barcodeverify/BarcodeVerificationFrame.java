package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.pdb.PrinterController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is the main Frame (windows) of the "Barcode Verify" dialog in the pdb gui. 
 *  Barcode verify data is received from the printer and placed in a table for display.
 */

public class BarcodeVerificationFrame
        extends JFrame
        implements TableModelListener {
    /**
     * Static and reassigned by every constructor, so all frames share the bundle loaded most
     * recently; the table model reads it during construction.
     */
    static MessageBundle resources = null;

    // keep an interface to the printer object that started this dialog
    PrinterController session;
    // JMenuBar object
    protected JMenuBar menuBar;

    // a database to store use data
    private BarcodeDatabase dataFile = null;

    // thread for collecting data from the message log
    PollThread reader;

    // buffer for accumulating a single line from comm bytes
    byte[] lineBuffer = new byte[200];
    // track where to insert the next byte in the line buffer
    int lineLength = 0;

    // table model for encapsulating interface to the barcode records
    BarcodeTableModel tableModel;
    // table column model
    TableColumnModel columnModel = new BarcodeColumnModel(this);
    // data displayed in a table
    JTable table;
    // panel for displaying messages to user about default table scrolling
    JLabel statusLabel = new JLabel("");
    // user control for default jtable scrolling
    JCheckBox autoScrollBox;
    // panel for checkbox and status label
    Box buttonPanel = Box.createHorizontalBox();
    // scrollpane for containing the table
    JScrollPane scrollPane;

    /**
     * constructor used when invoking a test program
     */
    public BarcodeVerificationFrame() {
        try {
            // A failed load is only printed, leaving resources null, so the session constructor
            // would then fail on its first resource lookup.
            resources = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");
        } catch (Exception te) {
            System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n" + te.toString());
        }
    }

    /**
     * constructor for using the Barcode Verification as part of the PDB application.
     *
     * @param session PrinterController Printer Controller instance
     */
    public BarcodeVerificationFrame(PrinterController session) {
        // Runs the no-argument constructor first so resources is loaded before the table model and
        // checkbox read it.
        this();

        this.session = session;

        // initialize the data repository
        dataFile = new BarcodeDatabase(getDataFileName(), "T5000", session.getName2());
        // Records must be loaded before the table model is built, because the model wraps this
        // same vector and does not copy it.
        dataFile.load();

        // create the table model from the loaded records
        tableModel = new BarcodeTableModel(dataFile.records);

        // create the component that will display the data
        table = new JTable(tableModel, columnModel);

        // create the checkbox
        autoScrollBox = new JCheckBox(resources.getString("autoScroll"), true);

        // configure the table
        configureTable();

        // build the graphical user interface layout
        buildLayout();
        // Packing first gives the table a real width that sizeToScreen reads.
        pack();
        sizeToScreen();

        // add the close button listener
        addWindowListener(new CloseListener(this));

        // set the title of the frame
        setTitle(resources.getTitle("Title") + " [" + session.getName2() + "]");

        // build the bottom status line
        updateStatus();

        // pop up the window
        setVisible(true);

        // launch the poller thread
        reader = new PollThread(this);
        // The poller starts last so incoming bytes never reach a table, checkbox or status label
        // that is not built yet.
        reader.start();
    }

    /**
     * name of the file to save the data in
     */
    String getDataFileName() {
        // One data file per printer name, so two printers never share a file.
        return "ppm_dv_" + session.getName2() + ".xml";
    }

    /**
     * Sets the width of the frame to the width of the inner table, but never
     * more than 70% of the screen width, and centers it on the screen.
     */
    void sizeToScreen() {
        // find the available size of the entire screen
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();

        // find the width of the table to see if it is smaller than
        // the allowed frame width
        int frameWidth = table.getWidth();
        // For example, a 1920-pixel-wide screen caps the frame at 1344 pixels.
        int maxFrameWidth = scr.width * 7 / 10;
        // The width is the smaller of the table width and the cap; the height is always half the
        // screen.
        setSize(((maxFrameWidth > frameWidth) ? frameWidth : maxFrameWidth), scr.height * 1 / 2);

        // figure out the top left coordinate to make it centered
        Dimension frm = getSize();
        setLocation((scr.width - frm.width) / 2, (scr.height - frm.height) / 2);
    }

    /**
     * builds the layout for this frame
     */
    void buildLayout() {

        // add a listener to the toolbar
        // for each button, create an OnClick listener
        String[] buttonCmds = {
                "save",
                "close",
                "delete",
                "clear",
                "barcodeDetails"
        };

        // the iterator for creating the buttons and menus
        AbstractAction action;

        // program the action listener
        for (int i = 0; i < buttonCmds.length; i++) {
            // Each command name becomes the action name, which actionPerformed compares against to
            // pick the behavior.
            action = new ToolbarAction(this, this, buttonCmds[i]);

            // register both the menu and the actual button behind each action with a
            // common action instance
            resources.registerAction(action.getValue(Action.NAME), action);
        }

        // The menu bar is built only after every action is registered, so its items can be bound
        // to them.
        menuBar = resources.createMenuBar();
        setJMenuBar(menuBar);

        // add the component that will contain the table
        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // finish laying out button panel
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(statusLabel);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(autoScrollBox);
    }

    /**
     * configures a table's appearance and behavior
     */
    void configureTable() {
        // make the table header clickable
        addHeaderClickListener(table);

        // register back end objects for events generated by the GUI
        tableModel.addTableModelListener(this);

        // cell selection
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // create the columns from the table model
        table.createDefaultColumnsFromModel();

        // select the type of resizing
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // select the renderer for the graded values
        table.setDefaultRenderer((barcodeDeviationClass == null) ? (barcodeDeviationClass = classForName("com.dalvivik.pma.bvfy.BarcodeDeviation")) : barcodeDeviationClass, new BarcodeCellRenderer());
    }

    /**
     * process the incoming raw byte stream
     */
    public void processBytes(byte[] bytes, Date date) {
        // parse the data into records
        // send each record to the table model for adding
        for (int i = 0; i < bytes.length; i++) {
            // if it's a soh or etx, drop the line in progress
            if ((bytes[i] == 1) || (bytes[i] == 3)) {
                // Bytes 1 and 3 throw away a partial line, so a record never spans two frames.
                lineLength = 0;
            } else {
                // accumulate data bytes until we get a LF
                // then create a new record; bytes beyond the buffer capacity
                // are dropped, but the terminating LF is always kept
                if (lineLength < lineBuffer.length) {
                    // Only the first 200 bytes of a long line are stored; the rest up to the line
                    // feed are dropped.
                    lineBuffer[lineLength++] = bytes[i];
                } else if (bytes[i] == 0xA) {
                    // On an overflowing line the last stored byte is replaced by the line feed, so
                    // a record always ends with it; lineLength stays 200.
                    lineBuffer[lineBuffer.length - 1] = bytes[i];
                }
                if (bytes[i] == 0xA) {
                    // create a new record to hold the line data
                    byte[] line = new byte[lineLength];
                    // Copies the line out so the buffer can be reused for the next one.
                    System.arraycopy(lineBuffer, 0, line, 0, lineLength);

                    // add to the table
                    tableModel.addBarcode(new BarcodeRecord(line, date));

                    // scroll the table so the last row added is visible 
                    if (autoScrollBox.isSelected()) {
                        // Scrolls to the last model row, which is the newest row only while new
                        // rows are appended at the end.
                        table.scrollRectToVisible(table.getCellRect(tableModel.getRowCount() - 1, 0, true));
                    }
                    // reset the counter and continue to accumulate
                    lineLength = 0;
                }
            }
        }
    }

    /**
     * Sets up a mouse listener for the header, to detect clicks within a column.
     */
    public void addHeaderClickListener(JTable table) {
        table.setColumnSelectionAllowed(false);
        HeaderClickListener listener = new HeaderClickListener(this, table);
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(listener);
    }

    /**
     * listener for events generated by the JTable GUI component
     */
    public void tableChanged(TableModelEvent e) {
        // update bottom row status line of dialog
        updateStatus();
    }

    /**
     * updates the user notification in the status line at the bottom of the frame
     */
    public void updateStatus() {
        // Built from the model's own counters, so it is refreshed on every model event through
        // tableChanged.
        statusLabel.setText(resources.getString("barcodes") + " = " + tableModel.getRowCount() + ", " +
                resources.getString("passed") + " = " + tableModel.passedCount + ", " +
                resources.getString("file") + " = " + getDataFileName());
    }

    /**
     * returns the barcode object stored at the given row
     */
    public BarcodeRecord getBarcode(int row) {
        return tableModel.getBarcode(row);
    }

    /**
     * parses a string in long date-time format, returning the epoch if it can't be parsed
     */
    public Date parseDate(String str) {
        // Uses the default locale, so strings must come from formatDate in the same locale to
        // parse back.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        try {
            return format.parse(str);
        } catch (ParseException pe) {
        }
        // Unparseable text yields the epoch rather than null, so callers never get null here.
        return new Date(0);
    }

    /**
     * converts a date to a string in long date-time format
     */
    public String formatDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(date);
    }

    /**
     * Returns the row number that was selected, or -1 if none selected
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    /**
     * called when the close button is pressed
     */
    void onWindowClosing(WindowEvent evt) {
        shutdown();
    }

    /**
     * shuts down the program
     */
    void shutdown() {
        // Stopping the poller before saving keeps new records from arriving while the file is
        // written.
        reader.requestStop();
        saveData();
        // exit the frame
        session.runDeferred(this, 7);
    }

    /**
     * saves all data to the data file
     */
    void saveData() {
        dataFile.save();
    }

    /**
     * deletes the currently selected row
     */
    void deleteSelected() {
        int row = getSelectedRow();
        // -1 means nothing selected, in which case nothing is removed.
        if (row >= 0) {
            // remove the selected row from the table
            tableModel.removeBarcode(row);
        }
    }

    /**
     * removes all rows from the table after logging the backup file name
     */
    void backupAndClear() {
        // if there are no rows, don't do anything
        if (tableModel.getRowCount() == 0) {
            return;
        }

        // The backup name is only logged before the rows are cleared.
        String filename = dataFile.backupFileName();

        // add a message to the log about the backup file
        session.connection.log.write(13, " as validation backup file " + filename, 0);

        // clear out all rows in table
        tableModel.clearRows();
    }

    // cached class object for the graded value column
    static Class barcodeDeviationClass;
    
    // looks up a class by name
    static Class classForName(String clname) {
        // A missing class surfaces as an error rather than a checked exception, so callers need no
        // try block.
        try {return Class.forName(clname);}
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());}
    }

    /**
     * Column model for the jtable component
     */
    class BarcodeColumnModel
            extends DefaultTableColumnModel {
        /**
         * Counts every column offered, including dropped ones, so column position decides width
         * and whether it is kept.
         */
        int addedColumns;

        /**
         * constructor for a column model that sets the preferred widths of the first four columns
         */
        BarcodeColumnModel(BarcodeVerificationFrame register) {
            super();
            addedColumns = 0;
        }

        /**
         * invoked when adding a column; only the first four columns are kept
         */
        public void addColumn(TableColumn tar) {
            // Only the first four model columns are shown; a fifth (the raw message) is counted
            // but never added.
            switch (addedColumns) {
                case 0:
                    tar.setPreferredWidth(40);
                    super.addColumn(tar);
                    break;
                case 1:
                    tar.setPreferredWidth(120);
                    super.addColumn(tar);
                    break;
                case 2:
                    tar.setPreferredWidth(120);
                    super.addColumn(tar);
                    break;
                case 3:
                    tar.setPreferredWidth(300);
                    super.addColumn(tar);
                    break;
                default:
                    break;
            }

            // keep track
            addedColumns++;
        }
    }

    class HeaderClickListener
            extends MouseAdapter {
        private final JTable tableView;

        HeaderClickListener(BarcodeVerificationFrame tmodel, JTable tableView) {
            // remember the JTable instance
            this.tableView = tableView;
        }

        public void mouseClicked(MouseEvent me) {
            TableColumnModel colModel = tableView.getColumnModel();
            int vColIndex = colModel.getColumnIndexAtX(me.getX());
            int mColIndex = tableView.convertColumnIndexToModel(vColIndex);

            if (me.getClickCount() == 2) {
                if (mColIndex != -1) {
                    System.out.println("Column = " + mColIndex);

                    // The sort direction is computed but not yet passed on to anything.
                    boolean ascending = ((me.getModifiers() & InputEvent.SHIFT_MASK) == 0);
                }
            }
        }
    }

    /**
     * action for processing mouse click events on toolbar
     */
    static class ToolbarAction
            extends AbstractAction {
        // frame object whose data the actions work on
        private final BarcodeVerificationFrame owner;
        // frame used as parent for message dialogs
        JFrame frame;

        public ToolbarAction(BarcodeVerificationFrame win,
                JFrame fr,
                String text) {
            super(text);

            owner = win;
            // store the frame object so it can be referenced
            frame = fr;
        }

        public void actionPerformed(ActionEvent evt) {
            // get the source of the action
            Object source = evt.getSource();

            // get the type of action
            String str = getValue(Action.NAME).toString();

            if (str.equals("close")) {
                owner.shutdown();
            } else if (str.equals("barcodeDetails")) {
                int row = owner.getSelectedRow();
                if (row >= 0) {
                    new BarcodeDetailsFrame(row, owner.getBarcode(row));
                }
            } else if (str.equals("save")) {
                owner.saveData();
            } else if (str.equals("clear")) {
                owner.backupAndClear();
            } else if (str.equals("delete")) {
                owner.deleteSelected();
            } else {
                // Reached only for a command name not listed above.
                JOptionPane.showMessageDialog(frame, "No action defined yet for " + str, "Message", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
