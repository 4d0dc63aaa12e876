/*
 * Builds and shows a window that sorts the selected, active printers into upgrade categories and
 * lists them in a table with running totals. runWizard drives the whole flow: it asks the parent
 * frame to refresh printer status, creates the table model, fills it through loadPrinters, and
 * only when at least one printer qualified builds the table and layout and shows the window.
 * Categories and the three counters are set in a single pass over the selections, and two of the
 * counters feed the read-only count fields. Closing by button or by the window decoration goes
 * through closeWizard, which hands disposal to the parent frame.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UpgradeWizard extends JFrame implements PrinterTreeConstants, ActionListener {

    /**
     * Source of the printer selections and their active state; set once by the constructor.
     */
    private PrinterDataBase printerDb = null;

    final static int ROW_LIMIT = 10;

    private JTable table;

    private JButton closeButton;

    private JTextField upgradesField = new JTextField();

    private JTextField hardUpgradesField = new JTextField();

    private JTextArea orderText = new JTextArea();

    private JTextArea contactText = new JTextArea();

    /**
     * Loaded in the constructor and read by the model constructor for headers and by every label,
     * so it must be set before a model is built.
     */
    protected MessageBundle resources;

    private ProductFrame parent;

    private UpgradeTableModel model;

    /**
     * Count of printers whose MAC address matches the fixed prefix; displayed in
     * hardUpgradesField.
     */
    private int upgradesRequired = 0;

    /**
     * Count of printers placed in either of the last two categories of loadPrinters; displayed in
     * upgradesField.
     */
    private int upgradeCount = 0;

    /**
     * Count of printers in the not-needed category; not displayed, but it counts toward deciding
     * whether the table window appears.
     */
    private int noUpgradeCount = 0;

    /**
     * Starts true and is cleared by loadPrinters only when no printer qualified; runWizard reads
     * it to choose between the table window and the notice dialog.
     */
    private boolean hasUpgrades = true;

    private volatile boolean closePending = false;

    private volatile boolean cancelled = false;

    private static final String ZERO_MAC = "00000000";

    // Columns of the upgrade table
    public static final int COL_TREE = 0;

    public static final int COL_NEEDED = 1;

    public static final int COL_UPGRADE = 2;

    public static final int COL_SOFTWARE = 3;


    /**
     * Column model that gives each new column a minimum width by the order in which columns
     * arrive, so it relies on columns being added in model order: tree, needed, upgrade, software.
     */
    TableColumnModel columnModel = new DefaultTableColumnModel() {

        // Counts addColumn calls over the model's whole life and is never reset; any call past the
        // fourth adds nothing, so a later createDefaultColumnsFromModel, which first removes the
        // existing columns, would leave the table with none.
        int columnIndex = 0;

        public void addColumn(TableColumn tc) {
            switch (this.columnIndex) {
            case COL_TREE:
                tc.setMinWidth(150);
                super.addColumn(tc);
                break;
            case COL_NEEDED:
                tc.setMinWidth(100);
                super.addColumn(tc);
                break;
            case COL_UPGRADE:
                tc.setMinWidth(120);
                super.addColumn(tc);
                break;
            case COL_SOFTWARE:
                tc.setMinWidth(375);
                super.addColumn(tc);
                break;
            }
            // Incremented even when no case matches, so header entries beyond the fourth get no
            // view column.
            this.columnIndex += 1;
        }

    };


    /**
     * Keeps the parent frame and database and loads the message bundle; if the bundle is missing
     * the whole JVM exits, so no wizard ever exists without resources.
     */
    public UpgradeWizard(ProductFrame parent, PrinterDataBase printerDb) {

        this.parent = parent;
        this.printerDb = printerDb;

        try {
            resources = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
        } catch (MissingResourceException mre) {
            System.out.println("Resource file not found" + mre);
            System.exit(1);
        }
    }


    /**
     * Performs all necessary pre-run steps, and displays the wizard.
     * 
     * @return true if wizard is displayed.
     */
    public boolean runWizard() {
        boolean ret_status = true;

        // Shown before any work so the user is told the status refresh that follows can take time.
        JOptionPane.showMessageDialog(null, "The Upgrade Wizard needs to update the status of your printers. \n\n"
                + "This may take a few moments to complete." + '\n' + "Please press the OK button to continue.",
                "Printer Status Needs Updating", JOptionPane.INFORMATION_MESSAGE);
                                    
        // The busy cursor is cleared on both the failure and the success path after discovery.
        parent.setBusyCursor(true);

        // pre-update printer status
        if (!parent.startDiscovery(true, 30000L)) {
            // Discovery failed or did not finish: report it, restore the cursor and return false
            // without building a model or a window.
            JOptionPane.showMessageDialog(null,
                    "The Upgrade Wizard could not update the status of all your printers.\n"
                            + "You can try the Upgrade Wizard again or you can have your\n"
                            + "System Administrator look at your network to determine\n"
                            + "why it is responding so slowly.\n",
                    "Printer Status Could Not Be Updated",
                    JOptionPane.ERROR_MESSAGE);
            parent.setBusyCursor(false);
            return false;
        }
        parent.setBusyCursor(false);

        try {// initialize model
            // The model must exist before loadPrinters, which appends straight into its column
            // vectors.
            model = new UpgradeTableModel(this);
            this.loadPrinters();

            // False only when loadPrinters accepted no printer at all, so a table whose rows all
            // read not-needed still opens the window.
            if (hasUpgrades) {
                // Passing our own column model turns off JTable's automatic column creation, so
                // the next line must build the columns explicitly.
                table = new JTable(model, columnModel);
                table.createDefaultColumnsFromModel();

                this.setTitle(resources.getString("upgradeWizard"));
                this.setResizable(false);

                this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                // Makes the frame displayable before the listener and layout are attached.
                addNotify();

                // When the wizard window closes, invoke the wizard
                // closeWizard.
                addWindowListener(new WindowAdapter() {
                    // Listeners run before the default close operation, so closeWizard runs first
                    // and DISPOSE_ON_CLOSE then disposes the frame.
                    public void windowClosing(WindowEvent e) {
                        closeWizard();
                    }
                });
                buildLayout();
            } else {
                // no upgrades.
                JOptionPane.showMessageDialog(null, "The Upgrade Wizard has not located any printers that \n"
                        + " require software upgrades to access all PMU features.\n"
                        + " If you feel that this is incorrect, we suggest that\n"
                        + "you close the Update Wizard, highlight the top\n"
                        + " folder and click Update Status from the Status\n"
                        + " menu to perform a status update. Then retry\n"
                        + " the Upgrade Wizard.", "No Upgrades Necessary",
                        JOptionPane.WARNING_MESSAGE);
                // Reached only when no printer passed the filter in loadPrinters.
                ret_status = false;
            }

        }
        catch (Exception e) {
            // Any failure while loading or laying out is printed and reported to the caller as
            // false.
            e.printStackTrace();
            ret_status = false;
        }
        return ret_status;
    }


    /**
     * Creates the layout for the non-table components, and packs everything together with the table header and
     * table into a vertical Box, which is displayed inside a JScrollPane.
     */
    void buildLayout() {

        final int WINDOW_WIDTH = 400;
        final int WINDOW_HEIGHT = 550;
        // This size is temporary: pack and then centerWindow set the final size from the screen
        // dimensions.
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);

        upgradesField.setColumns(0);
        // Five digits are placed in the field, its preferred size is frozen at that width, then
        // the real count replaces them, so counts of up to five digits fit without resizing.
        upgradesField.setText("12345");
        upgradesField.setFont(new Font("Helvetica", Font.PLAIN, 12));
        upgradesField.setPreferredSize(upgradesField.getPreferredSize());
        upgradesField.setMaximumSize(new Dimension(300, 30));
        // upgradesField displays upgradeCount; hardUpgradesField below displays upgradesRequired.
        upgradesField.setText(Integer.toString(upgradeCount));
        upgradesField.setEditable(false);

        hardUpgradesField.setColumns(0);
        hardUpgradesField.setText("12345");
        hardUpgradesField.setFont(new Font("Helvetica", Font.PLAIN, 12));
        hardUpgradesField.setPreferredSize(hardUpgradesField.getPreferredSize());
        hardUpgradesField.setMaximumSize(new Dimension(300, 30));
        hardUpgradesField.setText(Integer.toString(upgradesRequired));
        hardUpgradesField.setEditable(false);

        Box upgradesBox = Box.createHorizontalBox();
        JLabel upgradesLabel = new JLabel(resources.getLabel("upgradesRequired"));
        final int LH_PADDING = 15;
        upgradesBox.add(Box.createHorizontalStrut(LH_PADDING));
        upgradesBox.add(upgradesLabel);
        upgradesBox.add(Box.createHorizontalStrut(87));
        upgradesBox.add(upgradesField);
        upgradesBox.add(Box.createHorizontalGlue());

        Box hardUpgradesBox = Box.createHorizontalBox();
        JLabel hardUpgradesLabel = new JLabel(resources.getLabel("hardUpgradesRequired"));
        hardUpgradesBox.add(Box.createHorizontalStrut(LH_PADDING));
        hardUpgradesBox.add(hardUpgradesLabel);
        hardUpgradesBox.add(Box.createHorizontalStrut(25));
        hardUpgradesBox.add(hardUpgradesField);
        hardUpgradesBox.add(Box.createHorizontalGlue());

        orderText.setColumns(0);
        orderText.setText("How to Order Upgrades: \n\n"
                + "Once you have identified the number of printers on \n"
                + "your system which could be upgraded to support the \n"
                + "new functions within the latest release of Northwind's \n"
                + "Printer Management Utility, please contact your Northwind \n"
                + "Imaging Representative, or your authorized \n"
                + "Northwind reseller for information on how to upgrade.\n");
        orderText.setFont(new Font("Helvetica", Font.PLAIN, 12));
        // Preferred size is frozen from the fixed text set just above, so it must follow setText.
        orderText.setPreferredSize(orderText.getPreferredSize());
        orderText.setMaximumSize(new Dimension(100, 150));
        orderText.setEditable(false);

        contactText.setColumns(0);
        contactText.setText("Or you may contact Northwind directly at: \n\n"
                + "Northwind Imaging \n"
                + "Information Development \n"
                + "Department 100A, Building 001B \n"
                + "P.O. Box 1000\n"
                + "Springfield, ST 00000-0000 \n\n"
                + "Fax: (555) 555-0100 ");
        contactText.setFont(new Font("Helvetica", Font.PLAIN, 12));
        contactText.setPreferredSize(contactText.getPreferredSize());
        contactText.setMaximumSize(new Dimension(200, 150));
        contactText.setEditable(false);

        final Box editPanel = Box.createHorizontalBox();
        // Matching the panel background makes the read-only text areas look like labels.
        orderText.setBackground(editPanel.getBackground());
        contactText.setBackground(editPanel.getBackground());

        editPanel.add(Box.createHorizontalStrut(15));
        editPanel.add(orderText);
        editPanel.add(Box.createHorizontalGlue());

        Box labelPanel = Box.createVerticalBox();
        labelPanel.add(upgradesBox);
        labelPanel.add(hardUpgradesBox);
        labelPanel.add(editPanel);
        labelPanel.add(Box.createVerticalGlue());

        closeButton = new JButton(resources.getLabel("close"));
        closeButton.addActionListener(this);

        Box buttonsBox = Box.createHorizontalBox();
        final int BUTTON_OFFSET = 20;
        buttonsBox.add(Box.createHorizontalStrut(BUTTON_OFFSET));
        buttonsBox.add(closeButton);
        buttonsBox.add(Box.createHorizontalGlue());

        Box upgradesScrollBox = Box.createVerticalBox();
        final int TABLE_EXTRAS = 10;
        upgradesScrollBox.add(Box.createVerticalStrut(TABLE_EXTRAS));
        Box refBox = Box.createVerticalBox();
        refBox.setSize(WINDOW_WIDTH, 500);

        refBox.add(labelPanel);
        refBox.add(Box.createVerticalGlue());
        // The header is added by hand because the table sits inside a Box rather than being the
        // scroll pane's own view, so JTable installs no header of its own.
        refBox.add(table.getTableHeader());
        refBox.add(table);
        refBox.add(Box.createVerticalGlue());
        refBox.add(buttonsBox);

        // The whole vertical box scrolls as one unit, so counts, header, table and button all move
        // together.
        JScrollPane scrollPane = new JScrollPane(refBox);
        Container contentPane = getContentPane();
        contentPane.add(scrollPane, BorderLayout.CENTER);

        // pack computes preferred sizes first; centerWindow then overrides size and position
        // before the window becomes visible.
        pack();
        centerWindow();
        setVisible(true);// display

    }


    /**
     * Sets the data for the table from the selected printers.
     */
    public void loadPrinters() {
        // One Vector per accepted printer, handed to setDataVector at the end; DefaultTableModel
        // takes its row count from these, while cells are read from the model's column vectors.
        Vector tableData = new Vector();
        try {
            // Each element is cast to PrinterTree, so an element of any other type throws and ends
            // the load.
            Enumeration e = printerDb.getSelections(2).elements();
            // fill table with initial data
            while (e.hasMoreElements()) {
                Vector aRow = new Vector();
                PrinterTree printer = (PrinterTree) e.nextElement();

                // Only active printers without flag value 3L set and with an architecture id of at
                // least 2 get a row; every other printer is skipped and counted nowhere.
                if ((printerDb.isActive(printer)) &&
                        (!printer.getPrinterProperties().isFlagSet(3L)) &&
                        (printer.getPrinterProperties().getArchId() >= 2)) {

                    // add printer to the printer column
                    model.getColumn(COL_TREE).addElement(printer);

                    // Each accepted printer must append exactly one element to every column vector
                    // and one row to tableData, or row count and cell lookups drift apart.
                    // Branches are tried in order, so the MAC-prefix test wins regardless of
                    // archId or apcst.
                    if (isIbmPrinter(printer)) {
                        model.getColumn(COL_NEEDED).addElement("");
                        model.getColumn(COL_UPGRADE).addElement(resources.getLabel("needed"));
                        model.getColumn(COL_SOFTWARE).addElement(resources.getLabel("10BaseT2"));

                        aRow.addElement(printer.getText());
                        aRow.addElement("");
                        aRow.addElement(resources.getLabel("needed"));
                        aRow.addElement(resources.getLabel("10BaseT2"));

                        upgradesRequired++;
                    } else if ((printer.getPrinterProperties().getApcst() < 3) &&
                            (printer.getPrinterProperties().getArchId() >= 3)) {
                        // no upgrades is needed.

                        model.getColumn(COL_NEEDED).addElement(resources.getLabel("notNeeded"));
                        model.getColumn(COL_UPGRADE).addElement(resources.getLabel("notNeeded"));
                        model.getColumn(COL_SOFTWARE).addElement(resources.getLabel("upSoft2"));

                        // The row vector here holds notNeeded2 where the column vector holds
                        // notNeeded; only the column vectors are displayed, because getValueAt
                        // reads them.
                        aRow.addElement(printer.getText());
                        aRow.addElement(resources.getLabel("notNeeded2"));
                        aRow.addElement(resources.getLabel("notNeeded"));
                        aRow.addElement(resources.getLabel("upSoft2"));

                        noUpgradeCount++;
                    } else if (printer.getPrinterProperties().getArchId() < 3 && printer.getPrinterProperties().getApcst() >= 3) {


                        //required upgrades
                        model.getColumn(COL_NEEDED).addElement(resources.getLabel("needed"));
                        // Since the filter requires archId of at least 2, this branch covers
                        // archId exactly 2 with apcst 3 or more; archId 2 and apcst 4, for
                        // example, lands here.
                        model.getColumn(COL_UPGRADE).addElement(resources.getLabel("notNeeded"));
                        model.getColumn(COL_SOFTWARE).addElement(resources.getLabel("upSoft"));

                        aRow.addElement(printer.getText());
                        aRow.addElement(resources.getLabel("no"));
                        aRow.addElement(resources.getLabel("notNeeded"));
                        // The row vector leaves software empty, while the column vector holds
                        // upSoft.
                        aRow.addElement("");
                        upgradeCount++;
                    } else {
                        // required upgrades
                        model.getColumn(COL_NEEDED).addElement(resources.getLabel("needed"));
                        // Covers the two remaining cases: archId 3 or more with apcst 3 or more,
                        // and archId 2 with apcst below 3. For example archId 4 with apcst 5 lands
                        // here and increments upgradeCount.
                        model.getColumn(COL_UPGRADE).addElement(resources.getLabel("notNeeded"));
                        model.getColumn(COL_SOFTWARE).addElement(resources.getLabel("upSoft"));

                        aRow.addElement(printer.getText());
                        aRow.addElement(resources.getLabel("yes"));
                        aRow.addElement(resources.getLabel("notNeeded"));
                        aRow.addElement(resources.getLabel("upSoft"));
                        upgradeCount++;
                    }

                    tableData.addElement(aRow);
                }
            }
            // Installs the row vectors with the model's headers as column identifiers; on the
            // first load no table is attached yet.
            model.setDataVector(tableData, model.getHeaders());
            // hasUpgrades turns false only when all three counters are zero, for example when
            // every selected printer is inactive. The counters are never reset, so a second call
            // adds to the first.
            if (!((upgradesRequired + upgradeCount + noUpgradeCount) > 0)) {
                hasUpgrades = false;
            }
        } catch (Exception e) {
            // An exception skips the counter check, leaving hasUpgrades at its previous value.
            e.printStackTrace();
        }
    } // loadPrinters


    /**
     * Places the dialog in the center of the screen
     */
    void centerWindow() {
        // The size is a fixed fraction of the screen: a 1920 by 1080 screen gives 1320 by 540,
        // placed at (300, 270); integer division rounds down.
        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(dm.width * 11 / 16, dm.height * 8 / 16);
        Dimension dim = getSize();
        setLocation((dm.width - dim.width) / 2, (dm.height - dim.height) / 2);
    }


    public void actionPerformed(ActionEvent e) {
        // The source check keeps events from any other source from closing the wizard.
        if (e.getSource() == closeButton) {
            closeWizard();
        }
    }


    /**
     * Determines whether the MAC address of the specified printer starts with 00:80:72:03.
     * 
     * @param printer
     *            PrinterTree
     * @return boolean <b>true</b> if the MAC address of the specified printer has that prefix
     */
    private boolean isIbmPrinter(PrinterTree printer) {
        // The match is case-sensitive and needs the colon-separated form, so differently formatted
        // addresses never match. A null address throws here, which loadPrinters catches, ending
        // that load.
        if (printer.getPrinterProperties().getMacAddress().startsWith("00:80:72:03")) {
            return true;
        } else {
            return false;
        }
    }


    public void closeWizard() {
        if (closePending) {
            cancelled = true;
        }

        // Disposal is left to the parent frame rather than done here.
        parent.disposeSoftUpgrade();
    }


    /**
     * Table model that keeps each column in its own Vector indexed by row, filled from outside
     * through getColumn; the base class's data vector supplies only the row count.
     */
    static class UpgradeTableModel extends DefaultTableModel {

        Vector headers;

        Vector trees;

        Vector softwareColumn;

        Vector neededColumn;

        Vector upgradeColumn;

        private final UpgradeWizard OWNER;

        public UpgradeTableModel(UpgradeWizard w) {
            super();
            this.OWNER = w;

            this.headers = new Vector();
            this.trees = new Vector();
            this.softwareColumn = new Vector();
            this.neededColumn = new Vector();
            this.upgradeColumn = new Vector();

            // The header array's length sets getColumnCount, so it needs at least four entries for
            // every column to appear.
            String headerNames[] = w.resources.getStrings("softupgradeTableHeaders");
            for (int i = 0; i < headerNames.length; i++) {
                headers.addElement(headerNames[i]);
            }

        }


        /**
         * Counts the tree column; JTable uses getRowCount instead, which the base class answers
         * from the vector passed to setDataVector.
         */
        public int rowCount() {
            return trees.size();
        }


        public Vector getTrees() {
            return this.trees;
        }


        /**
         * Returns the live Vector, so callers' additions go straight into the model; an unknown
         * index yields a fresh empty Vector whose additions are lost.
         */
        public Vector getColumn(int columnNumString) {
            Vector returnCol = new Vector();

            switch (columnNumString) {
            case COL_TREE:
                returnCol = this.trees;
                break;
            case COL_NEEDED:
                returnCol = this.neededColumn;
                break;
            case COL_UPGRADE:
                returnCol = this.upgradeColumn;
                break;
            case COL_SOFTWARE:
                returnCol = this.softwareColumn;
                break;
            }

            return returnCol;
        }


        public Vector getHeaders() {
            return this.headers;
        }


        public int getColumnCount() {
            return headers.size();
        }


        public String getColumnName(int pCol) {
            return ((String) headers.elementAt(pCol));
        }


        public Class getColumnClass(int c) {
            // Takes the class from row 0, so at least one row must exist; runWizard builds the
            // table only after loadPrinters accepted a printer.
            return getValueAt(0, c).getClass();
        }


        public Object getValueAt(int r, int c) {
            switch (c) {
            case COL_TREE:
                // The tree column stores PrinterTree objects but displays each one's display name.
                return ((PrinterTree) trees.elementAt(r)).getPrinterProperties().getDisplayName();

            case COL_NEEDED:
                return ((String) neededColumn.elementAt(r));
            case COL_UPGRADE:
                return ((String) upgradeColumn.elementAt(r));

            case COL_SOFTWARE:
                return ((String) softwareColumn.elementAt(r));

            // Columns beyond the four known ones read as empty strings.
            default:
                return "";
            }

        } // getValueAt


        /**
         * The tree column cannot be changed this way, yet a cell update is still fired for it.
         */
        public void setValueAt(Object value, int row, int column) {
            switch (column) {
            case COL_TREE:
                break;
            case COL_NEEDED:
                neededColumn.setElementAt((String) value, row);
                break;
            case COL_UPGRADE:
                upgradeColumn.setElementAt((String) value, row);
                break;
            case COL_SOFTWARE:
                setSoftwareAt((String) value, row);
                break;
            }
            fireTableCellUpdated(row, column);

        }


        void setSoftwareAt(String value, int row) {
            softwareColumn.setElementAt((String) value, row);
        }


        /**
         * No cell is editable, so setValueAt is reached only from code.
         */
        public boolean isCellEditable(int r, int c) {
            return false;
        }


        /**
         * Clears the headers and all column data of the model.
         */
        void clearAll() {
            // Empties the headers and column vectors but not the wizard's counters or the row
            // vectors held by the base class.
            headers.clear();
            trees.clear();
            softwareColumn.clear();
            neededColumn.clear();
            upgradeColumn.clear();
        }

    }// UpgradeTableModel

}
