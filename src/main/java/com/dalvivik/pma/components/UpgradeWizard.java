/*
 * Builds and shows a read-only window that sorts the active printers in a PrinterDataBase into
 * hardware-upgrade, software-upgrade and no-upgrade groups, using their MAC address and
 * compatibility levels. runUpgradeWizard drives the sequence. It first has the ProductFrame
 * refresh printer status, then creates the UpgradeTableModel and fills it through computeUpgrades.
 * Only when at least one printer qualified does it build the JTable and lay out the frame. The
 * model keeps four parallel column vectors, one element per printer, from which cells are read,
 * while its row count comes from the row vectors handed to setDataVector, and closing is routed
 * back through the parent frame.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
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
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * class UpgradeWizard creates an informational table about the printers currently on the user's 
 * system. This table displays whether each printer is in need of upgrades for better access
 * to current functions of the printer.
 *
 */
public class UpgradeWizard extends JFrame implements PrinterTreeConstants, ActionListener {
    
    // final variable declarations
    /** the printer database */
    private PrinterDataBase printerDatabase = null;
    /**
     * The maximum number of rows.
     */
    static final int MAX_ROWS = 10;
    
    // JComponent declarations
    
    /** the table displaying the upgrade data */
    private JTable table;
    /** JButton to close the wizard */
    private JButton closeButton;
    /** display of the number of upgrades needed */
    private JTextField upgradesRequiredField = new JTextField();
    /** display of how many devices will need a hardware upgrade */
    private JTextField hardUpgradesField = new JTextField();
    /** text area for info about ordering upgrades */
    private JTextArea orderInfoArea = new JTextArea();
    /** text area containing info on contacting the vendor about upgrades */
    private JTextArea contactInfoArea = new JTextArea();
    /** access to the resource bundles */
    protected MessageBundle resources;
    /** reference to the printer frame */
    private ProductFrame parent;
    /** table model */
    private UpgradeTableModel tableModel;
    /** number of hardware upgrades necessary */
    private int hardUpgradeCount = 0;
    /** number of devices which need software upgrades */
    private int upgradesRequiredCount = 0;
    /** number of devices which do not need any upgrades */
    private int noUpgradeCount = 0;
    /** whether the printer tree contains any upgradable devices */
    private boolean hasUpgrades = true;
    /** whether the discovery process is busy */
    private volatile boolean busy = false;
    /** whether cancelling was requested while busy */
    private volatile boolean cancelRequested = false;
    /** the wildcard address */
    private static final String EMPTY_ADDRESS = "00000000";
    /**
     * Indicates a table column which contains the printer object.
     */
    public static final int COLUMN_0 = 0;
    /**
     * Indicates a table column which contains the printer hardware level string.
     */
    public static final int COLUMN_1 = 1;
    /**
     * Indicates a table column which contains the printer status string.
     */
    public static final int COLUMN_2 = 2;
    /**
     * Indicates a table column which contains the printer upgrade available string.
     */
    public static final int COLUMN_3 = 3;
    
    // Contains the Table Column Model
    TableColumnModel columnModel = new DefaultTableColumnModel() {
        // Counts addColumn calls, so each column gets its minimum width by the order in which it
        // arrives rather than by model index; createDefaultColumnsFromModel adds columns in model
        // order.
        int columnIndex = 0;
        
        public void addColumn(TableColumn tc) {
            // Only the first four calls add a column; with five header strings, for example, the
            // fifth call falls to default and that column never appears in the view although the
            // model still counts it.
            switch(columnIndex) {
                case 0:
                    tc.setMinWidth(150);
                    super.addColumn(tc);
                    break;
                case 1:
                    tc.setMinWidth(100);
                    super.addColumn(tc);
                    break;
                case 2:
                    tc.setMinWidth(120);
                    super.addColumn(tc);
                    break;
                case 3:
                    tc.setMinWidth(375);
                    super.addColumn(tc);
                    break;
                default:
                    break;
            }
            // Incremented on every call, including ignored ones, and never reset, so the width
            // chosen depends on how many columns this model has ever received.
            columnIndex++;
        }
    };
    
    /**
     * Constructor for the UpgradeWizard object
     *
     * @param parent     reference back to the main window
     * @param database   access to the current devices in  printer tree
     */
    public UpgradeWizard(ProductFrame parent, PrinterDataBase database) {
        this.parent = parent;
        printerDatabase = database;
        
        try {
            // The bundle is required: when it is missing, the exception is printed and the whole
            // JVM exits with status 1 instead of returning a half-built wizard.
            resources = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
        } catch (MissingResourceException e) {
            System.out.println("Resource file not found" + e);
            System.exit(1);
        }
    }
    
    /**
     *creates the UpgradeWizard and builds a new
     * table containing its current upgrade info on the
     * printers in the system
     *
     * @return boolean true if the wizard window was shown
     */
    public boolean runUpgradeWizard() {
        // Stays false unless every step of building the table and frame completes; an exception
        // there is only printed.
        boolean  successfulRun = false;
        boolean discoverStatus = true;
        
        // The dialog is modal, so the status refresh below starts only after the user dismisses
        // it.
        JOptionPane.showMessageDialog(null, "The Upgrade Wizard needs to update the status of your printers. \n\nThis may take a few moments to complete.\n" + "Please press the OK button to continue.", "Printer Status Needs Updating", JOptionPane.INFORMATION_MESSAGE);
        parent.setWait(true);
        // Blocks on the parent's status refresh with a limit of 30 * 1000 = 30,000 ms; the wait
        // state set just before is cleared on both outcomes.
        discoverStatus = parent.UpdateStatus_actionPerformed(true, 30*1000);//30 seconds
        // A failed refresh ends the run before any model or window is created, and the caller gets
        // false.
        if(!discoverStatus) {
            JOptionPane.showMessageDialog(null, "The Upgrade Wizard could not update the status of all your printers.\n" + "You can try the Upgrade Wizard again or you can have your\n" + "System Administrator look at your network to determine\n" + "why it is responding so slowly.\n", "Printer Status Could Not Be Updated", JOptionPane.ERROR_MESSAGE);
            parent.setWait(false);
            return false;
        } else {
            parent.setWait(false);
        }
        
        try {
            // The model must exist before computeUpgrades, which appends straight into its column
            // vectors.
            tableModel = new UpgradeTableModel(this);//break printerTree into separate info for model
            computeUpgrades();
            // hasUpgrades turns false only when computeUpgrades placed no printer in any group, so
            // this early return leaves the frame unshown and guarantees the table built below has
            // at least one row, which getColumnClass relies on.
            if(hasUpgrades != true) {
                JOptionPane.showMessageDialog(null, "The Upgrade Wizard has not located any printers that \n"
                                                + " require software upgrades to access all PMU features.\n"
                                                + " If you feel that this is incorrect, we suggest that\n"
                                                + "you close the Update Wizard, highlight the top\n"
                                                + " folder and click Update Status from the Status\n"
                                                + " menu to perform a status update. Then retry\n"
                                                + " the Upgrade Wizard.", "No Upgrades Necessary", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            table = new JTable(tableModel, columnModel);
            // Giving JTable an explicit column model turns off automatic column creation, so the
            // columns are created here, each passing through the custom addColumn above.
            table.createDefaultColumnsFromModel();
            
            setTitle(resources.getTitleString("upgradeWizard"));
            
            setResizable(false);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Makes the frame displayable before its contents are laid out.
            addNotify();
            // The window's close box and the close button both go through closeWizard, so the
            // parent frame is told either way.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    closeWizard();
                }
            }
            );
            // buildLayout ends by making the frame visible, so success is recorded only once the
            // window is on screen.
            buildLayout();
            successfulRun = true; //check for run success
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return successfulRun;
    }
    
    /**
     * Places all visual components within their specific containers
     */
    void buildLayout() {
        
        // Provisional size only: pack and then centerWindow replace it, so the final size comes
        // from the screen dimensions.
        setSize(400, 550);
        
        //creates a field containing how many printers will need updating or hardware upgrades
        upgradesRequiredField.setColumns(0);
        // The five-digit placeholder fixes the preferred width before the real count replaces it,
        // so the field keeps room for five digits even when the count is, for example, 3.
        upgradesRequiredField.setText("12345");
        upgradesRequiredField.setFont(new Font("Helvetica", Font.PLAIN, 12));
        upgradesRequiredField.setPreferredSize(upgradesRequiredField.getPreferredSize());
        upgradesRequiredField.setMaximumSize(new Dimension(300, 30));
        upgradesRequiredField.setText(Integer.toString(upgradesRequiredCount));
        upgradesRequiredField.setEditable(false);
        
        hardUpgradesField.setColumns(0);
        // Same width technique as the software count field: size for five digits, then show the
        // real hardware count.
        hardUpgradesField.setText("12345");
        hardUpgradesField.setFont(new Font("Helvetica", Font.PLAIN, 12));
        hardUpgradesField.setPreferredSize(hardUpgradesField.getPreferredSize());
        hardUpgradesField.setMaximumSize(new Dimension(300, 30));
        hardUpgradesField.setText(Integer.toString(hardUpgradeCount));
        hardUpgradesField.setEditable(false);
        
        Box titleArea = Box.createHorizontalBox();
        JLabel upgradesRequiredLabel = new JLabel(resources.getString("upgradesRequired"));
        titleArea.add(Box.createHorizontalStrut(15));
        titleArea.add(upgradesRequiredLabel);
        titleArea.add(Box.createHorizontalStrut(87));
        titleArea.add(upgradesRequiredField);
        titleArea.add(Box.createHorizontalGlue());
        
        Box titleArea2 = Box.createHorizontalBox();
        JLabel hardUpgradesLabel = new JLabel(resources.getString("hardUpgradesRequired"));
        titleArea2.add(Box.createHorizontalStrut(15));
        titleArea2.add(hardUpgradesLabel);
        titleArea2.add(Box.createHorizontalStrut(25));
        titleArea2.add(hardUpgradesField);
        titleArea2.add(Box.createHorizontalGlue());
        
        orderInfoArea.setColumns(0);
        orderInfoArea.setText("How to Order Upgrades: \n\n"
                            + "Once you have identified the number of printers on \n"
                            + "your system which could be upgraded to support the \n"
                            + "new functions within the latest release of Acme's \n"
                            + "Printer Management Utility, please contact your Acme \n"
                            + "Printing Systems Representative, or your authorized \n"
                            + "Acme reseller for information on how to upgrade.\n");

        orderInfoArea.setFont(new Font("Helvetica", Font.PLAIN, 12));
        orderInfoArea.setPreferredSize(orderInfoArea.getPreferredSize());
        orderInfoArea.setMaximumSize(new Dimension(100, 150));
        orderInfoArea.setEditable(false);
        
        contactInfoArea.setColumns(0);
        contactInfoArea.setText("Or you may contact Acme directly at: \n\n"
                            + "Acme Printing Systems \n"
                            + "Information Development \n"
                            + "Department 000A, Building 000B \n"
                            + "P.O. Box 0000\n"
                            + "Anytown, ST 00000-0000 \n\n" 
                            + "Fax: (555) 555-0100 ");
        
        contactInfoArea.setFont(new Font("Helvetica", Font.PLAIN, 12));
        contactInfoArea.setPreferredSize(contactInfoArea.getPreferredSize());
        contactInfoArea.setMaximumSize(new Dimension(200, 150));
        contactInfoArea.setEditable(false);
        
        Box titleArea3 = Box.createHorizontalBox(); //container for textAreas
        // The text areas take the box's background so they blend with the surrounding layout
        // instead of looking like input fields.
        orderInfoArea.setBackground(titleArea3.getBackground());
        contactInfoArea.setBackground(titleArea3.getBackground());
        titleArea3.add(Box.createHorizontalStrut(15));
        titleArea3.add(orderInfoArea);
        titleArea3.add(Box.createHorizontalGlue());
        
        Box titleArea5 = Box.createVerticalBox(); //collection of all text decriptions and areas
        titleArea5.add(titleArea);
        titleArea5.add(titleArea2);
        titleArea5.add(titleArea3);
        titleArea5.add(Box.createVerticalGlue());
        
        closeButton = new JButton(resources.getString("close"));
        closeButton.addActionListener(this);
        
        Box buttonArea = Box.createHorizontalBox(); //close button container
        buttonArea.add(Box.createHorizontalStrut(20));
        buttonArea.add(closeButton);
        buttonArea.add(Box.createHorizontalGlue());
        
        Box vertPad = Box.createVerticalBox();
        vertPad.add(Box.createVerticalStrut(10));
        
        Box tablesAndMessages = Box.createVerticalBox();//container for whole window
        tablesAndMessages.setSize(400, 500);
        tablesAndMessages.add(titleArea5);
        tablesAndMessages.add(Box.createVerticalGlue());
        // The table sits inside a Box rather than directly in a scroll pane viewport, so JTable
        // does not install its header itself; adding it here, just above the table, keeps the
        // column titles visible.
        tablesAndMessages.add(table.getTableHeader());
        tablesAndMessages.add(table);
        tablesAndMessages.add(Box.createVerticalGlue());
        tablesAndMessages.add(buttonArea);
        
        // One scroll pane wraps all the content, so the counts, the table and the close button
        // scroll together.
        JScrollPane contentPane = new JScrollPane(tablesAndMessages);
        
        getContentPane().add(contentPane, BorderLayout.CENTER);
        
        // Order matters: pack computes a preferred size, then centerWindow overrides it with a
        // screen-based size and position before the frame becomes visible.
        pack();
        centerWindow();
        setVisible(true);
    }
    
    /**
     * compute and populate the elements of the tableModel
     * based on the information in the printer database
     */
    public void computeUpgrades() {
        
        // Collects one row vector per included printer for setDataVector; their number sets the
        // table's row count, while the displayed cells come from the model's column vectors.
        Vector allRows = new Vector();
        
        try {
            
            //get the printerTree elements
            PrinterTree current = null;
            
            //check for upgrades for all printers currently in the system
            Vector v = printerDatabase.getSelections(COLUMN_2);
            // Walks the printers that getSelections returns when called with the COLUMN_2 value.
            Enumeration e = v.elements();
            
            while(e.hasMoreElements()) {
                // A fresh row per printer; it is simply dropped when one of the continue
                // statements below skips the printer.
                Vector row = new Vector();
                current = (PrinterTree)e.nextElement();
                
                // make sure is active
                if (printerDatabase.isActive(current)) {
                    // Filtering step: inactive printers, printers for which isCompatible(3) holds,
                    // and printers whose level 1 is below 2 are skipped. For example, level1 = 1
                    // is skipped, while level1 = 2 goes on to the grouping below.
                    if(current.getPrinterProperties().isCompatible(3)) {
                        continue;
                    } else if(current.getPrinterProperties().getCompatibilityLevel1() < 2) {
                        continue;
                    }
                } else {
                    continue;
                }
                
                // From here on, every included printer appends exactly one element to each of the
                // four column vectors and one row to allRows, which keeps the parallel vectors and
                // the row count aligned; any new branch must do the same.
                tableModel.getColumnVector(COLUMN_0).addElement(current);
                
                // The MAC check comes first, so it outranks the compatibility levels: a matching
                // printer counts only as a hardware upgrade, whatever its levels are.
                if(isUpgradeNeeded(current)) {
                    tableModel.getColumnVector(COLUMN_1).addElement("");
                    tableModel.getColumnVector(COLUMN_2).addElement(resources.getString("needed"));
                    tableModel.getColumnVector(COLUMN_3).addElement(resources.getString("10BaseT2"));
                    row.addElement(current.getText());
                    row.addElement("");
                    row.addElement(resources.getString("needed"));
                    row.addElement(resources.getString("10BaseT2"));
                    hardUpgradeCount++; //update total
                } else if((current.getPrinterProperties().getCompatibilityLevel0() < 3) && (current.getPrinterProperties().getCompatibilityLevel1() >= 3)) {
                    // Reached when level0 < 3 and level1 >= 3, for example level0 = 2 and level1 =
                    // 3; the printer is counted as needing no upgrade.
                    tableModel.getColumnVector(COLUMN_1).addElement(resources.getString("notNeeded"));
                    tableModel.getColumnVector(COLUMN_2).addElement(resources.getString("notNeeded"));
                    tableModel.getColumnVector(COLUMN_3).addElement(resources.getString("upSoft2"));
                    row.addElement(current.getText());
                    row.addElement(resources.getString("notNeeded2"));
                    row.addElement(resources.getString("notNeeded"));
                    row.addElement(resources.getString("upSoft2"));
                    noUpgradeCount++;
                } else if((current.getPrinterProperties().getCompatibilityLevel1() < 3) && (current.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
                    // Reached when level1 < 3 and level0 >= 3, for example level1 = 2 and level0 =
                    // 3; counted as a software upgrade. Here the row's last cell is empty, but the
                    // table displays the column vectors.
                    tableModel.getColumnVector(COLUMN_1).addElement(resources.getString("needed"));
                    tableModel.getColumnVector(COLUMN_2).addElement(resources.getString("notNeeded"));
                    tableModel.getColumnVector(COLUMN_3).addElement(resources.getString("upSoft"));
                    row.addElement(current.getText());
                    row.addElement(resources.getString("no"));
                    row.addElement(resources.getString("notNeeded"));
                    row.addElement("");
                    upgradesRequiredCount++;
                } else {
                    // Covers what is left after filtering: both levels at least 3, or level0 below
                    // 3 with level1 = 2. For example, level0 = 1 and level1 = 2 land here and are
                    // counted as a software upgrade.
                    tableModel.getColumnVector(COLUMN_1).addElement(resources.getString("needed"));
                    tableModel.getColumnVector(COLUMN_2).addElement(resources.getString("notNeeded"));
                    tableModel.getColumnVector(COLUMN_3).addElement(resources.getString("upSoft"));
                    row.addElement(current.getText());
                    row.addElement(resources.getString("yes"));
                    row.addElement(resources.getString("notNeeded"));
                    row.addElement(resources.getString("upSoft"));
                    upgradesRequiredCount++;
                }
                allRows.addElement(row);
            }
            
            // Installs allRows and the headers as the model's data, which sets getRowCount and
            // fires a structure change; getValueAt still reads the column vectors filled above.
            tableModel.setDataVector(allRows, tableModel.getHeaders());
            
            // hasUpgrades becomes false only when all three totals are zero, that is, when no
            // printer passed the filter.
            if(hardUpgradeCount + upgradesRequiredCount + noUpgradeCount == 0) {
                hasUpgrades = false;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /*************************************************
     *
     * Update the display window
     *
     ************************************************/
    
    /**
     * Sizes the window relative to the screen and centers it
     */
    void centerWindow() {
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is 11/16 and height half of the screen; for example, a 1920x1080 screen gives
        // 1320x540.
        setSize(screenDimension.width * 11 / 16, screenDimension.height * 8 / 16);
        Dimension ownDimension = getSize();
        // Centers the frame by halving the leftover space; for example, (1920 - 1320) / 2 = 300
        // and (1080 - 540) / 2 = 270.
        setLocation((screenDimension.width - ownDimension.width) / 2, (screenDimension.height - ownDimension.height) / 2);
    }
    
    //action responders follow
    
    /**
     * Closes the wizard when the close button is pressed.
     *
     * @param e The event generated by the action.
     */
    public void actionPerformed(ActionEvent e) {
        
        // Only the close button registers this listener; the source check keeps any other event
        // source from closing the wizard.
        if (e.getSource() == closeButton) {
            closeWizard();
        }
    }
    
    /**
     * Checks if hardware upgrade needed
     *
     * @param current The PrinterTree currently being checked for hardware upgrade availability
     * @return boolean whether the printer needs a hardware upgrade
     */
    private boolean isUpgradeNeeded(PrinterTree current) {
        
        boolean  upgrade = false;
        
        // A plain string prefix test on the MAC address text, so a match depends on the address
        // using this exact colon-separated form.
        if(current.getPrinterProperties().getMACAddress().startsWith("00:80:72:03")) {
            upgrade = true;
        }
        
        return upgrade;
    }
    
    /**
     * Close Wizard
     */
    public void closeWizard() {
        // When busy, cancelRequested is set as well; the close request to the parent is made in
        // every case.
        if (busy == true) {
            cancelRequested = true;
        }
        // Closing is handed to the parent frame rather than disposing this window directly.
        parent.closeSoftUpgradeFrame();
    }
    
    // Class below is the TableModel to provide data to the above table.
    static class UpgradeTableModel extends DefaultTableModel {
        
        /**
         * headers drives getColumnCount and getColumnName; the four column vectors hold one
         * element per included printer, all in the same order.
         */
        Vector headers;
        Vector printerColumn;
        Vector softwareColumn;
        Vector hardwareColumn;
        Vector statusColumn;
        private final UpgradeWizard wizard;
        
        public UpgradeTableModel(UpgradeWizard wiz) {
            this.wizard = wiz;
            
            headers = new Vector();
            printerColumn = new Vector();
            softwareColumn = new Vector();
            hardwareColumn = new Vector();
            statusColumn = new Vector();
            
            // The header strings come from the wizard's bundle, so the wizard's resources must
            // already be loaded, and their count sets the number of columns.
            String strHeaders[] = wiz.resources.getStringArray("softupgradeTableHeaders");
            
            for (int i = 0; i < strHeaders.length; i++) {
                headers.addElement(strHeaders[i]);
            }
        }
        
        public int getPrinterCount() {
            return printerColumn.size();
        }
        
        public Vector getPrinters() {
            return printerColumn;
        }
        
        /**
         * Returns the live vector, so callers append straight into the model; an index outside 0
         * to 3 yields a new empty vector, and anything added to it is lost.
         */
        public Vector getColumnVector(int index) {
            Vector returnVector = new Vector();
            
            switch(index){
                case COLUMN_0:
                    returnVector = printerColumn;
                    break;
                case COLUMN_1:
                    returnVector = hardwareColumn;
                    break;
                case COLUMN_2:
                    returnVector = statusColumn;
                    break;
                case COLUMN_3:
                    returnVector = softwareColumn;
                    break;
                default:
                    break;
            }
            
            return returnVector;
        }
        
        public Vector getHeaders() {
            return headers;
        }
        
        public int getColumnCount() {
            return headers.size();
        }
        
        public String getColumnName(int columnIndex) {
            return (String)headers.elementAt(columnIndex);
        }
        
        /**
         * Reads row 0 of the given column, so at least one row must exist; every column resolves
         * to String, since column 0 yields the printer's name.
         */
        public Class getColumnClass(int rowIndex) {
            return getValueAt(0, rowIndex).getClass();
        }
        
        public Object getValueAt(int row, int col) {
            Object returnValue = "";
            
            switch(col) {
                case COLUMN_0:
                    // Column 0 stores PrinterTree objects and shows the name from their printer
                    // properties, not the getText value put into the row vectors.
                    returnValue = ((PrinterTree)printerColumn.elementAt(row)).getPrinterProperties().getName();
                    break;
                case COLUMN_1:
                    returnValue = (String)hardwareColumn.elementAt(row);
                    break;
                case COLUMN_2:
                    returnValue = (String)statusColumn.elementAt(row);
                    break;
                case COLUMN_3:
                    returnValue = (String)softwareColumn.elementAt(row);
                    break;
                default:
                    break;
            }
            return returnValue;
        }
        
        public void setValueAt(Object aValue, int row, int col) {
            switch(col){
                case COLUMN_1:
                    hardwareColumn.setElementAt((String)aValue, row);
                    break;
                case COLUMN_2:
                    statusColumn.setElementAt((String)aValue, row);
                    break;
                case COLUMN_3:
                    setSoftwareValue((String)aValue, row);
                    break;
                default:
            }
            // Fires for every column, including column 0 and unknown indexes, which change
            // nothing.
            fireTableCellUpdated(row, col);
        }
        
        void setSoftwareValue(String aValue, int row) {
            softwareColumn.setElementAt(aValue, row);
        }
        
        public boolean isCellEditable(int row, int col) {
            // No cell is editable, so the table never calls setValueAt from user editing.
            return false;
        }
        
        void clearAll() {
            // Clears the headers too, so getColumnCount drops to 0 along with the data.
            headers.clear();
            printerColumn.clear();
            softwareColumn.clear();
            hardwareColumn.clear();
            statusColumn.clear();
        }
    }
}
