/*
 * Provides the main editing window for GPIO configurations: tables of named event-to-action
 * mappings, each shown as a tab that holds a GpioTable whose model is a MappingTable kept in
 * GpioProperties. The user picks an event and an action in two GpioComboBox lists, and their
 * details live in the SetEventParameters and SetActionParameters dialogs; the add and update
 * actions build a Mapping from those dialogs and write it into the model of the selected tab.
 * parseData rebuilds the tabs from a byte stream of GpioBlocks, checking password and version
 * blocks on the way, and getDownloadData serializes GpioProperties back to bytes. Property changes
 * from the blocks only raise the shared VALIDATE flag, and checkChanges later consumes it to
 * rebuild the combo lists and revalidate all tables. init must run first, since it registers the
 * named actions the handlers look up and creates the status timer.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.layout.PasswordValidator;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Subclasses supply newGpioConfigActionPerformed and isSaveNeeded, and may override
 * closeActionPerformed, whose base version ends the process with System.exit(0).
 */
public abstract class GpioBase extends JFrame implements CommonConstants
{
    public static final String GPIO_FLASH_FILE_NAME = "_gpiomap.dat";
    public static final String GPIO_INTERNAL_FILE_NAME = "_gpioint.dat";

    static public Runtime runtime = Runtime.getRuntime();
    
    /**
     * Key of the shared boolean flag that the property listener raises on model or hardware
     * changes and that checkChanges tests and clears.
     */
    private static final String PROP_VALIDATE = "VALIDATE";
    /**
     * Ids carried by GpioFileException; parseData shows only the message, and the wrong-password
     * case has none, so it shows no dialog.
     */
    private static final int GFE_VERSION_TO_OLD = 0;
    private static final int GFE_AGM_REQUIRED = 1;
    private static final int GFE_WRONG_PASSWORD = 2;
    
    private static Border statusBorder = BorderFactory.createLoweredBevelBorder();

    protected static final ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.GpioConfigManager");
    /**
     * Message for a file whose version block requires product option 1 when GpioProperties does
     * not have it; used by handleVersionBlock.
     */
    protected static String VERSION_MESSAGE = GpioBase.resources.getMessage("agmVersionRequired");
    protected JMenuBar menuBar1;
    protected JToolBar jToolBar1;

    private String title = resources.getTitle("application");
    private JTextField jtfName = new JTextField();
    /**
     * Both lists start with the entries for printer model 0 and are rebuilt for the current model
     * by checkPrinterModelChanges.
     */
    private GpioComboBox jcbEvent = new GpioComboBox(GpioEvent.getAvailableEvents(0));
    private GpioComboBox jcbAction = new GpioComboBox(GpioAction.getAvailableActions(0));
    private JCheckBox jcbUninterrupted = new JCheckBox(resources.getLabel("uninterrupted"));
    private JLabel jlblStatus = new StatusLabel("");

    private JButton jbtnParameters = new JButton();

    private JTabbedPane jtpTablePane = new JTabbedPane(SwingConstants.BOTTOM);
    
    private JCheckBox jcbSubroutine = new JCheckBox(ResourceHandler.getLabelText("sub"));
    /**
     * The three I/O labels are registered in init as listeners on the configuration block and show
     * the value of INITIAL_INPUT, INITIAL_OUTPUT or INITIAL_RELAY as it changes.
     */
    private StatusLabel jlblStatusOptoIn = new StatusLabel("00000000", ResourceHandler.getTooltipText("initialOIState"), "INITIAL_INPUT");
    private StatusLabel jlblStatusOptoOut = new StatusLabel("00000000", ResourceHandler.getTooltipText("initialOOState"), "INITIAL_OUTPUT");
    private StatusLabel jlblStatusRelay = new StatusLabel("0000", ResourceHandler.getTooltipText("initialRelayState"), "INITIAL_RELAY");

    /**
     * Created and started in init with a 1000 ms repeat; each tick runs the statusTimer action,
     * which overwrites the status text with the current date, so showStatus needs init to have run
     * first.
     */
    private Timer statusTimer;
    /**
     * Titles the mapping editor panel; parseData and checkPrinterModelChanges rewrite its title to
     * name the printer model.
     */
    private TitledBorder mappingBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), resources.getTitle("event2Action") + " - " + resources.getLabel("thermal"));
    /**
     * These dialogs hold the event and action being edited: the combo handlers load them with the
     * chosen entry and getMapping reads them back.
     */
    private SetActionParameters setActionParameters = new SetActionParameters(this);
    private SetEventParameters setEventParameters = new SetEventParameters(this);

    /**
     * Highest required level a loaded file may ask for: a version block with a required level
     * above 0x13 (19) is rejected by handleVersionBlock.
     */
    public static final int VERSION = 0x13;
    /**
     * Static, so shared by every window: getMapping clears it the first time a UCP data event or a
     * report action with destination 6 is used, and only resetGpioConfig sets it again.
     */
    private static boolean showUcpMessage = true;
    protected static boolean showAgmMessage = true;
    
    /**
     * Its property methods do nothing; the instance exists only so parseData and getPassword can
     * call read to pull each next block from a stream.
     */
    private static GpioBlock blockReader = new GpioBlock() {
        public void readProperties(DataInputStream dis) throws IOException {/* no work to be done */}
        public void writeProperties(DataOutputStream dos) throws IOException {/* no work to be done */}
    };
    
    /**
     * One listener instance is added to every GpioTable by its constructor, passing Enter and
     * Delete on to proccesTableKeyPressedEvent.
     */
    private KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            GpioBase.this.proccesTableKeyPressedEvent(e);
        }
    };

    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            GpioTable gpioTable = getSelectedTable();
            // Acts only on clicks from the tab currently shown; a double click with at least one
            // row selected loads the first selected mapping into the editor fields.
            if (e.getSource() == gpioTable) {
                if (e.getClickCount() == 2 && gpioTable.getSelectedRowCount() > 0) {
                    GpioBase.this.editSelectedMapping();
                }
            }
        }
    }; 

    /**
     * Model and hardware changes rebuild nothing here: they only raise the VALIDATE flag, and the
     * work is done once when checkChanges next runs. A PRODUCT_OPTIONS_CHANGED event must carry a
     * Number as old value and a Boolean as new value, or the casts throw.
     */
    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            String property = evt.getPropertyName();
            if (property.equals("PRODUCT_OPTIONS_CHANGED"))
                GpioBase.this.handleProductOptionsChanged((Number)evt.getOldValue(), (Boolean) evt.getNewValue());
            else if (property.equals("MODEL_CHANGED"))
                ResourceHandler.SET_BOOLEAN_PROPERTY(PROP_VALIDATE, true);
            else if(property.equals("PROP_HARDWARE"))
                ResourceHandler.SET_BOOLEAN_PROPERTY(PROP_VALIDATE, true);
        }
    };
    
    /**
     * Walks the mapping tables while every one so far passes; a table fails if it has no active
     * mappings or carries flag 0x10000, the flag validateEntity reports with the tableHasErrors
     * message. A subroutine table without a return only raises a warning dialog and does not
     * change the result.
     */
    public boolean isDownloadable() {
        boolean downloadble = true;
        boolean foundReturnWarning = false;
        Enumeration enumeration = getMappingTables().elements();
        while (enumeration.hasMoreElements() && downloadble) {
            MappingTable mt = (MappingTable) enumeration.nextElement();
            if (mt.isSubroutineTable() && !mt.hasReturn())
                foundReturnWarning = true;
            if (!mt.hasActiveMappings())
                downloadble = false;
            if (mt.testTableFlag(0x10000))
                downloadble = false;
        }
        if (foundReturnWarning) {
            JOptionPane.showMessageDialog(this, resources.getMessage("subReturnWarning"), resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
        }
        return downloadble;
    }

    /**
     * Test-and-clear: the flag is cleared before the rebuild, so several property events since the
     * last call lead to a single rebuild of the combo lists and a single validation pass.
     */
    public void checkChanges() {
        if (ResourceHandler.GET_BOOLEAN_PROPERTY(PROP_VALIDATE)) {
            ResourceHandler.SET_BOOLEAN_PROPERTY(PROP_VALIDATE, false);
            
            this.checkPrinterModelChanges();
            this.validateEntity();
        }
    }

    /**
     * Appends a table to block 0 and a matching tab, then selects the new tab. The default name
     * counts the existing tables, so with 2 tables the new one is Table-3. With rename true the
     * user can cancel the naming dialog, and then nothing is added.
     */
    private void newMappingTableActionPerformed(boolean rename) {
        MappingTableBlock mtb = (MappingTableBlock) GpioProperties.getBlock(0);
        MappingTable table = new MappingTable();
        table.setName("Table-" + (mtb.getTableCount() + 1));
        if (rename)
            if (!renameMappingTable(table))
                return;
        mtb.addMappingTable(table);
        addMappingTab(table);

        // addMappingTab appends, so the new tab is the last one and selecting count minus one
        // shows it.
        jtpTablePane.setSelectedIndex(jtpTablePane.getTabCount() - 1);
    }
    
    /**
     * Deletes the selected table after confirmation and keeps the power-up table index in block 7
     * pointing at the same table or at a valid one.
     */
    private void deleteMappingTableActionPerformed() {
        int tableIndex = jtpTablePane.getSelectedIndex();
        MappingTableBlock mtb = (MappingTableBlock) GpioProperties.getBlock(0);
        MappingTable table = mtb.getMappingTableAt(tableIndex);
        ConfigurationBlock cfgb = (ConfigurationBlock) GpioProperties.getBlock(7);
        int puTable = cfgb.getPowerUpTable();
        
        String dialogMsg = "";
        // When the power-up table is the one removed, index 0 takes its place, so the dialog names
        // that future table: the one now at index 1 when index 0 is deleted, otherwise the one at
        // index 0.
        if (puTable >= 0 && puTable == tableIndex && mtb.getTableCount() > 1) {
            dialogMsg += resources.getMessage("removingPowerupTable") + " [";
            MappingTable nput = mtb.getMappingTableAt(puTable == 0 ? 1 : 0);
            dialogMsg += nput.getName() + "].\n\n";
        }
        
        dialogMsg += resources.getMessage("removeTableWarning") + " [" + table.getName() + "]?";
        int result = JOptionPane.showConfirmDialog(this, dialogMsg, resources.getTitle("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.YES_OPTION)
            return;
        
        // A result of 3 from removeMappingTableAt makes it show the reference warning; the tab is
        // removed either way.
        if (mtb.removeMappingTableAt(tableIndex) == 3) {
            JOptionPane.showMessageDialog(this, resources.getMessage("referenceWarning"), resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
        }
        jtpTablePane.removeTabAt(tableIndex);
        // getSelectedTable needs a selected tab, so an emptied pane gets a fresh default-named
        // table at once, without the naming dialog.
        if (jtpTablePane.getTabCount() == 0)
            newMappingTableActionPerformed(false);
        
        // Example: power-up table 3 and table 1 deleted: the tables after the deleted one shift
        // down, so the index becomes 2. Deleting table 3 itself resets it to 0; deleting table 4
        // leaves 3 as it is.
        if(puTable == tableIndex) {
            cfgb.setPowerUpTable(0);
        } else if (puTable > tableIndex) {
            cfgb.setPowerUpTable(puTable - 1);
        }
    }
    
    /**
     * Returns true whenever the dialog returns a String, that is, the user did not cancel, even if
     * the name ends up unchanged or empty.
     */
    private boolean renameMappingTable(MappingTable table) {
        Object result = null;
        if (table != null) {
            String oldName = table.getName();
            
            result = JOptionPane.showInputDialog(this,
                                            resources.getMessage("enterTableName"),
                                            resources.getTitle("changeTableName"),
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            null,
                                            oldName);
            if (result instanceof String) {
                String newName = (String) result;
                // Names are cut to 15 characters before trimming: Packaging line main becomes
                // Packaging line with a trailing space and is stored without it. The comparison
                // uses the cut but untrimmed text, so a name equal to the old one is not set
                // again.
                newName = newName.substring(0, Math.min(15, newName.length()));
                if (!oldName.equals(newName))
                    table.setName(newName.trim());
            }
        }
        return result instanceof String;
    }
    
    /**
     * Renames the selected table and copies the new name onto the tab title only when the dialog
     * was accepted.
     */
    private void renameMappingTableActionPerformed() {
        int index = jtpTablePane.getSelectedIndex();
        MappingTableBlock mtb = (MappingTableBlock) GpioProperties.getBlock(0);
        MappingTable table = mtb.getMappingTableAt(index);
        if (renameMappingTable(table))
            jtpTablePane.setTitleAt(index, table.getName());
    }
        
    /**
     * Wraps the model in a GpioTable inside a scroll pane; getSelectedTable relies on exactly this
     * nesting to get the table back from the tab.
     */
    private void addMappingTab(MappingTable table) {
        GpioTable activeTable = new GpioTable(table);
        jtpTablePane.addTab(table.getName(), table.getIcon(), new JScrollPane(activeTable));
        // action 1280 is only offered once more than one table exists
        jcbAction.setEnabled(jtpTablePane.getTabCount() > 1, 1280);
    }
    
    /**
     * Entity container 6 of GpioProperties holds the MappingTable objects that isDownloadable,
     * validateEntity and usedInEntries iterate over.
     */
    protected Vector getMappingTables() {
        return GpioProperties.getEntityContainer(6);
    }

    /**
     * Routes each registered command to its handler by the action's NAME value, not by the event's
     * command string; the two parameter commands need the event source to be a JButton, whose
     * screen location places the dialog.
     */
    class BaseGpioManagerAction extends AbstractAction {
        public BaseGpioManagerAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String act = getValue(Action.NAME).toString();
            if (act.equals("new")) {
                GpioBase.this.newGpioConfigActionPerformed();
            } else if (act.equals("newMapping")) {
                GpioBase.this.newMappingdActionPerformed();
            } else if (act.equals("addMapping")) {
                GpioBase.this.addMappingActionPerformed();
            } else if (act.equals("updateMapping")) {
                GpioBase.this.updateMappingActionPerformed();
            } else if (act.equals("eventChanged")) {
                GpioBase.this.eventChangedActionPerformed();
            } else if (act.equals("actionChanged")) {
                GpioBase.this.actionChangedActionPerformed();
            } else if (act.equals("newMappingTable")) {
                GpioBase.this.newMappingTableActionPerformed(true);
            } else if (act.equals("deleteMappingTable")) {
                GpioBase.this.deleteMappingTableActionPerformed();
            } else if (act.equals("renameMappingTable")) {
                GpioBase.this.renameMappingTableActionPerformed();
            } else if ((act.equals("cut")) || (act.equals("copy")) || (act.equals("paste")) || (act.equals("delete"))) {
                /* not handled here */
            } else if (act.equals("configuration")) {
                GpioBase.this.configurationActionPerformed();
            } else if (act.equals("defineDataFields")) {
                GpioBase.this.defineDataFieldsActionPerformed();
            } else if (act.equals("defineReports")) {
                GpioBase.this.defineReportsActionPerformed();
            } else if (act.equals("defineTimers")) {
                GpioBase.this.defineTimersActionPerformed();
            } else if (act.equals("selectall")) {
                /* not handled here */
            } else if (act.equals("eventParameters")) {
                GpioBase.this.eventParametersActionPerformed(((JButton) source).getLocationOnScreen());
            } else if (act.equals("parameters")) {
                GpioBase.this.parametersActionPerformed(((JButton) source).getLocationOnScreen());
            } else if (act.equals("statusTimer")) {
                // Each status timer tick replaces whatever message is shown with the current date
                // and time.
                GpioBase.this.showStatus("" + new Date(System.currentTimeMillis()));
            } else if (act.equals("manual")) {
                GpioBase.this.manualActionPerformed();
            } else if (act.equals("quit")) {
                GpioBase.this.closeActionPerformed();
            }

        }
    }

    /**
     * Shows where the manual is expected: a docs folder under the working directory given by the
     * user.dir system property.
     */
    void manualActionPerformed() {
        JOptionPane.showMessageDialog(null , resources.getMessage("manualLocation")
                                                  + System.getProperty("user.dir")
                                                  + File.separatorChar
                                                  + "docs"
                                                  + File.separatorChar
                , resources.getTitle("manualLocation")
                , JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Lets closeActionPerformed veto a window-closing event before the
     * default processing takes place.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {        
            if (!closeActionPerformed())
                return;
        }
        super.processWindowEvent(e);
    }

    /**
     * The base version exits the JVM and so never returns; an override can return false to keep
     * the window open, since processWindowEvent then drops the closing event.
     */
    protected boolean closeActionPerformed() {
        System.exit(0);
        return false;
    }

    abstract void newGpioConfigActionPerformed();
    
    /**
     * Enter loads the first selected mapping into the editor when rows are selected; Delete
     * removes all selected rows. Both keys are consumed so the table's own key bindings, such as
     * moving the selection on Enter, do not also run.
     */
    void proccesTableKeyPressedEvent(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_ENTER) {
            if (getSelectedTable().getSelectedRowCount() > 0)
                editSelectedMapping();
            e.consume();
        } else if (keyCode == KeyEvent.VK_DELETE) {
            deleteSelectedMappings();
            e.consume();
        }
    }

    /**
     * After removal the selection moves to the row now at the first removed index, or to the last
     * row when that index is past the end. Example: 5 rows, rows 3 and 4 removed, 3 rows left, so
     * row min(3, 2) = 2 is selected. With no rows left nothing can be updated, so the update
     * action is disabled.
     */
    private void deleteSelectedMappings() {
        GpioTable gpioTable = getSelectedTable();
        if (gpioTable.getSelectedRowCount() > 0) {
            MappingTable mappingTable = (MappingTable) gpioTable.getModel();
            int[] indexes = gpioTable.getSelectedRows();
            mappingTable.removeRows(indexes);
            int rowCount = gpioTable.getRowCount();
            if (rowCount > 0) {
                int index = Math.min(indexes[0], rowCount - 1);
                gpioTable.getSelectionModel().setSelectionInterval(index, index);
            } else {
                resources.getAction("updateMapping").setEnabled(false);
            }
        }
    }

    /**
     * Starts a new configuration: clears the tabs and GpioProperties, counts one more document,
     * adds a single default table, clears the editor fields and lets getMapping ask the UCP port
     * question again.
     */
    protected void resetGpioConfig() {
        jtpTablePane.removeAll();
        DocumentNameBlock.docCount++;
        GpioProperties.reset();
        newMappingTableActionPerformed(false);
        newMappingdActionPerformed();
        showUcpMessage = true;        
    }
    
    /**
     * Clears the editor fields; GpioComboBox ignores setSelectedIndex(0) when item 0 is a
     * separator or disabled, and then the previous choice stays.
     */
    private void newMappingdActionPerformed() {
        jtfName.setText("");
        jcbEvent.setSelectedIndex(0);
        jcbAction.setSelectedIndex(0);
        jtfName.requestFocus();
        jcbUninterrupted.setSelected(false);
    }

    /**
     * Appends the mapping built from the editor to the selected tab's model; getMapping returns
     * null when the user declines to mark the table as a subroutine, and then nothing is added.
     * GpioTable.tableChanged then selects the inserted row.
     */
    private void addMappingActionPerformed() {
        Mapping mapping = getMapping();
        if (mapping == null)
            return;
        MappingTable mappingTable = (MappingTable) getSelectedTable().getModel();
        mappingTable.addRow(mapping);
    }

    /**
     * Builds a Mapping from the name field and the event and action held by the two parameter
     * dialogs. Flag 2 stores the uninterrupted check box; editMappingActionPerformed reads the
     * same flag back.
     */
    private Mapping getMapping() {
        GpioEvent gpioEvent = setEventParameters.getGpioEvent();
        GpioAction gpioAction = setActionParameters.getGpioAction();
        Mapping mapping = new Mapping(jtfName.getText(), gpioEvent, gpioAction);
        if (jcbUninterrupted.isSelected())
            mapping.setFlag(2);

        // A return action is accepted only in a subroutine table: the user is asked to mark the
        // current table as one, and refusing aborts the whole add or update by returning null.
        if (gpioAction instanceof SelectTableAction)
            if (((SelectTableAction)gpioAction).isReturnAction()) {
                MappingTable mappingTable = (MappingTable)getSelectedTable().getModel();
                if (!mappingTable.isSubroutineTable()) {
                    int result = JOptionPane.showConfirmDialog(this, resources.getMessage("subRoutine"), resources.getTitle("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (result != JOptionPane.YES_OPTION)
                        return null;
                    jcbSubroutine.setSelected(true);
                    mappingTable.setSubroutineTable(true);
                }
            }
        
        // Checked until the first mapping that uses a UCP data event or a report to destination 6;
        // from then on the flag stays false, so the port question below is asked at most once per
        // configuration, whatever the answer.
        if (showUcpMessage) {
            if  (gpioEvent instanceof UcpDataEvent)
                showUcpMessage = false;
            if (gpioAction instanceof ReportAction)
                if (((ReportAction)gpioAction).getDestinationID() == 6)
                    showUcpMessage = false;
            
            ConfigurationBlock cfgBlock = (ConfigurationBlock)GpioProperties.getBlock(7);
            // The port question appears only if block 7 is not already in mode 1 with UCP enabled;
            // a yes sets both.
            if (!showUcpMessage && (cfgBlock.getMode() != 1 || !cfgBlock.isUcpEnabled())) {
                int result = JOptionPane.showConfirmDialog(this, resources.getMessage("ucpPort"), resources.getTitle("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    cfgBlock.setMode(1);
                    cfgBlock.setUcpEnable(true);
                }
            }
        }
        
        return mapping;
    }

    private void updateMappingActionPerformed() {
        // The update action stays enabled after a switch to a tab with no selection.
        if (getSelectedTable().getSelectedRowCount() == 0)
            return;
        Mapping mapping = getMapping();
        if (mapping != null) {
            GpioTable gpioTable = getSelectedTable();
            int[] selectedRows = gpioTable.getSelectedRows();
            MappingTable mappingTable = (MappingTable) gpioTable.getModel();
            // Only the first selected row is replaced.
            mappingTable.replaceRow(mapping, selectedRows[0]);
            gpioTable.setRowSelectionInterval(selectedRows[0], selectedRows[0]);
        }
    }

    /**
     * Precondition: a row is selected, which both callers check first. getSelectedRow gives the
     * first selected row.
     */
    void editSelectedMapping()
    {
        GpioTable gpioTable = getSelectedTable();
        MappingTable mappingTable = (MappingTable) gpioTable.getModel();
        editMappingActionPerformed(mappingTable.getMapping(gpioTable.getSelectedRow()));
    }
    
    /**
     * Loads a stored mapping back into the editor. Selecting a combo item fires the eventChanged
     * or actionChanged action attached in init, which loads that list entry's default parameters;
     * setProperties and setGpioAction must therefore come after the selection so the mapping's own
     * parameters replace those defaults.
     */
    private void editMappingActionPerformed(Mapping mapping) {

        boolean found = false;
        GpioEvent gpioEvent = mapping.getGpioEvent();
        GpioAction gpioAction = mapping.getGpioAction();

        int itemCount = jcbEvent.getItemCount();
        // For these three group ids an entry matches by class for the four listed event classes
        // and by event id otherwise; for any other group it matches by class for sensor events and
        // by group id otherwise. Each loop stops at the first match.
        if (gpioEvent.groupID == Integer.MIN_VALUE || gpioEvent.groupID == -2147483136 || gpioEvent.groupID == -2147352576) {
            for (int i = 0; i < itemCount && !found; i++) {
                GpioEvent listEvent = (GpioEvent) jcbEvent.getItemAt(i);
                if (listEvent instanceof LabelPrintingEvent)
                    found = gpioEvent instanceof LabelPrintingEvent;
                else if (listEvent instanceof LabelPrintedEvent)
                    found = gpioEvent instanceof LabelPrintedEvent;
                else if (listEvent instanceof OverstrikePendingEvent)
                    found = gpioEvent instanceof OverstrikePendingEvent;
                else if (listEvent instanceof SensorEvent)
                    found = gpioEvent instanceof SensorEvent;
                else
                    found = gpioEvent.getEventId() == listEvent.getEventId();
                if (found)
                    jcbEvent.setSelectedIndex(i);
            }
        } else {
            for (int i = 0; i < itemCount && !found; i++) {
                GpioEvent listEvent = (GpioEvent) jcbEvent.getItemAt(i);
                if (listEvent instanceof SensorEvent)
                    found = gpioEvent instanceof SensorEvent;
                else
                    found = gpioEvent.groupID == listEvent.groupID;
                if (found)
                    jcbEvent.setSelectedIndex(i);
            }
        }
        // With no match the first entry is selected and the parameter dialog keeps whatever the
        // selection handler loaded.
        if (!found) {
            jcbEvent.setSelectedIndex(0);
        } else {
            setEventParameters.setProperties(gpioEvent);
        }
        resources.getAction("eventParameters").setEnabled(gpioEvent.hasParameters());

        itemCount = jcbAction.getItemCount();
        found = false;
        GpioAction listAction;
        for (int i = 0; i < itemCount && !found; i++) {
            listAction = (GpioAction) jcbAction.getItemAt(i);
            // A stored action id 785 is shown as list entry 784; every other id needs an entry
            // with the same id.
            switch(gpioAction.id)
            {
                case 785:
                    if (listAction.id == 784) {
                        jcbAction.setSelectedIndex(i);
                        found = true;
                    }
                    break;
                default:
                    if (listAction.id == gpioAction.id) {
                        jcbAction.setSelectedIndex(i);
                        found = true;
                    }
                    break;
            }
        }
        // Without a match the first entry is selected and actionChangedActionPerformed is run
        // directly to load the parameters of the entry now shown.
        if (!found) {
            jcbAction.setSelectedIndex(0);
            actionChangedActionPerformed();
        }
        else {
            setActionParameters.setGpioAction(gpioAction);
        }
        // The parameter buttons follow the stored event and action, not the list entries they were
        // matched to.
        jbtnParameters.setEnabled(gpioAction.hasParameters());
        jtfName.setText(mapping.getName());
        jcbUninterrupted.setSelected(mapping.testFlag(2));
    }

    /**
     * Runs on every selection in the event list. State 1 asks to define the missing entity; if the
     * entity then reports state 0 the choice stays, otherwise the switch falls through to state 2,
     * which drops the choice and selects the first entry without opening a parameter dialog.
     */
    private void eventChangedActionPerformed() {
        GpioEvent event = (GpioEvent) jcbEvent.getSelectedItem();
        
        jcbEvent.setPopupVisible(false);

        switch (event.getState()) {
            case 1:
                if (handleEntityNotDefined(event))
                    break;
            case 2:
                jcbEvent.showParameterDialog = false;
                jcbEvent.setSelectedIndex(0);
                event = (GpioEvent) jcbEvent.getSelectedItem();
                break;
        }
        // Action 240 is offered only with events of group -2147482624; with any other event it is
        // disabled, and if it was the selected action the action list falls back to its first
        // entry.
        if (event.groupID == -2147482624) {
            jcbAction.setEnabled(true, 240);
        } else {
            jcbAction.setEnabled(false, 240);
            if (((GpioEntity) jcbAction.getSelectedItem()).getId() == 240) {
                jcbAction.setSelectedIndex(0);
            }
        }
        // The parameter dialog is loaded even when it is not opened, so getMapping always sees the
        // event now shown.
        setEventParameters.setProperties(event);
        if (event.hasParameters()) {
            resources.getAction("eventParameters").setEnabled(true);
            // showParameterDialog is set only by a mouse release in the popup on an entry with
            // parameters; it is cleared before opening so a later programmatic selection does not
            // reopen the dialog.
            if (jcbEvent.showParameterDialog) {
                jcbEvent.showParameterDialog = false;
                eventParametersActionPerformed(jcbEvent.mouseLocation);
            }
        } else
            resources.getAction("eventParameters").setEnabled(false);
    }

    /**
     * Same flow as eventChangedActionPerformed for the action list: a state 1 action stays only if
     * defining it gives state 0, state 2 falls back to the first entry, and the parameters dialog
     * opens at the mouse position only after a popup click.
     */
    private void actionChangedActionPerformed() {
        GpioAction gpioAction = (GpioAction) jcbAction.getSelectedItem();
        
        jcbAction.setPopupVisible(false);

        switch (gpioAction.getState()) {
            case 1:
                if (handleEntityNotDefined(gpioAction)) {
                    break;
                }
            case 2:
                jcbAction.showParameterDialog = false;
                jcbAction.setSelectedIndex(0);
                gpioAction = (GpioAction) jcbAction.getSelectedItem();
                break;
        }
        setActionParameters.setGpioAction(gpioAction);
        if (gpioAction.hasParameters()) {
            jbtnParameters.setEnabled(true);
            if (jcbAction.showParameterDialog) {
                jcbAction.showParameterDialog = false;
                parametersActionPerformed(jcbAction.mouseLocation);
            }
        } else {
            jbtnParameters.setEnabled(false);
        }
    }
    
    /**
     * Asks whether to define the missing entity and, on yes, runs the define action named by the
     * entity's getDefineCommand if one is registered. The result is whether the entity reports
     * state 0 afterwards, checked the same way whatever the answer.
     */
    private boolean handleEntityNotDefined(GpioBaseEntity entity) {
        int result = JOptionPane.showConfirmDialog(this, resources.getMessage("entityNotDefined"), resources.getTitle("warning"), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            Action defineAction = resources.getAction(entity.getDefineCommand());
            if (defineAction != null)
                defineAction.actionPerformed(new ActionEvent(this, 0, "defineEntity"));
        }
        return entity.getState() == 0;
    }
    
    /**
     * Scans the data for the first PasswordBlock and returns its password. Returns null when there
     * is none and also when reading fails for any reason, so null does not tell the two cases
     * apart.
     */
    public static String getPassword(byte[] gpioData) {
        try {
            ByteArrayInputStream fileBis = new ByteArrayInputStream(gpioData);
            DataInputStream fileDis = new DataInputStream(fileBis);
            GpioBlock gpioBlock;
            while (fileDis.available() > 0)
            {
                gpioBlock = (GpioBlock) blockReader.read(fileDis);
                if (gpioBlock instanceof PasswordBlock)
                    return ((PasswordBlock)gpioBlock).getPassword();
            }
        } catch (Exception e) { /* do not report exception */ }
        return null;
    }
    
    /**
     * Replaces the current configuration with the blocks in gpioData: tabs and GpioProperties are
     * cleared first, then blocks are read until the stream is empty. Returns true on success; on a
     * failure it shows a dialog, except for a wrong password, and returns false, keeping whatever
     * was loaded up to that point.
     */
    protected boolean parseData(byte[] gpioData) {
        
        GpioBlock gpioBlock = null;
        try {
            jtpTablePane.removeAll();
            GpioProperties.reset();
            
            ByteArrayInputStream fileBis = new ByteArrayInputStream(gpioData);
            DataInputStream fileDis = new DataInputStream(fileBis);
            VersionBlock versionInfo = null;
            while (fileDis.available() > 0)
            {
                // gpioBlock keeps the last block read so the error dialogs below can name where
                // reading stopped.
                gpioBlock = (GpioBlock) blockReader.read(fileDis);

                if (gpioBlock instanceof MappingTableBlock) {
                    handleMappingTableBlock((MappingTableBlock)gpioBlock);
                } else if (gpioBlock instanceof VersionBlock) {
                    versionInfo = (VersionBlock) gpioBlock;
                } else if (gpioBlock instanceof PasswordBlock) {
                    handlePasswordBlock((PasswordBlock)gpioBlock);
                } else if (gpioBlock instanceof MappingTableBlock.TablePropertyBlock) {
                    handleTableNameBlock((MappingTableBlock.TablePropertyBlock)gpioBlock);
                } else if (gpioBlock.id == 65535) {
                    /* do nothing */
                }
                // Once a version block has been seen it is checked again after every later block,
                // so a required level above VERSION or a missing option 1 stops loading through
                // GpioFileException.
                if (versionInfo != null)
                    handleVersionBlock(versionInfo);
            }
            showStatus("INFO: File loaded.", 10);
            return true;
        } catch (GpioFileException gfe) {
            String msg = gfe.getMessage();
            if (msg != null) {
                JOptionPane.showMessageDialog(this, gfe.getMessage(), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            }
            return false;
        } catch(EOFException ex) {
            JOptionPane.showMessageDialog(this, resources.getTitle("warning") + " - " + resources.getMessage("eofWarning"), resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
            return false;
        } catch (NullPointerException npex) {
            JOptionPane.showMessageDialog(this,
                                          resources.getTitle("error") + " - "
                                          + resources.getMessage("nullReadingError") + "\n"
                                          + "REF: " + (gpioBlock == null ? resources.getMessage("badDataBlock") : gpioBlock.getName()),
                                          resources.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, resources.getTitle("error") + " - " + resources.getMessage("readingData") + " - " + ex.getMessage()
                                                              + "\r\nREF: " + (gpioBlock == null ? resources.getMessage("badDataBlock") : gpioBlock.getName()), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } finally	 {
            mappingBorder.setTitle(resources.getTitle("event2Action")
                                   + " - " + 
                                   (GpioProperties.getPrinterModel() == 1
                                    ? resources.getLabel("impact")
                                    : resources.getLabel("thermal")));
            repaint();
        }
    }
    
    /**
     * Example: a required level of 20 exceeds VERSION (19) and is rejected, while 19 passes. The
     * option check comes second, so a too-high level is reported first.
     */
    private void handleVersionBlock(VersionBlock versionInfo) throws GpioFileException {
        if (versionInfo.getRequiredLevel() > VERSION) {
            throw new GpioFileException(resources.getMessage("versionToOld"), GFE_VERSION_TO_OLD);
        } else if (versionInfo.hasProductOption(1) && !GpioProperties.hasOption(1)) {
            throw new GpioFileException(VERSION_MESSAGE, GFE_AGM_REQUIRED);
        }
    }
    
    /**
     * Waits on the password dialog; if the entry is not valid, loading stops with a
     * GpioFileException that has no message.
     */
    private void handlePasswordBlock(PasswordBlock passwordBlock) throws GpioFileException {
            PasswordValidator pwDlg = new PasswordValidator(this, passwordBlock.getPassword());
            pwDlg.setIdentifier(GpioProperties.getDocumentName());
            pwDlg.setVisible(true);
            if (!pwDlg.isValid())
                throw new GpioFileException(null, GFE_WRONG_PASSWORD);
    }
    
    /**
     * Adds one tab per table in block order and shows the first; needs at least one table, since
     * selecting index 0 of an empty tab pane throws.
     */
    private void handleMappingTableBlock(MappingTableBlock mappingTableBlock) {
        int tableCount = mappingTableBlock.getTableCount();
        for (int i = 0; i < tableCount; i++)
            addMappingTab(mappingTableBlock.getMappingTableAt(i));
        jtpTablePane.setSelectedIndex(0);
    }
    
    
    /**
     * Copies stored names onto tab titles by index; setTableName skips indexes without a tab, so
     * this block only takes effect after the mapping table block has created the tabs.
     */
    private void handleTableNameBlock(MappingTableBlock.TablePropertyBlock tableNameBlock) {
        int count = tableNameBlock.getCount();
        for (int i = 0; i < count; i++)
            setTableName(i, tableNameBlock.getName(i));
    }
    
    /**
     * Shows msg and restarts the status timer with an initial delay of timeInSeconds seconds: with
     * 10 the text stays 10 s before the first tick replaces it with the date, after which the
     * timer keeps its 1000 ms period.
     */
    protected void showStatus(String msg, int timeInSeconds) {
        showStatus(msg);
        statusTimer.setInitialDelay(timeInSeconds * 1000);
        statusTimer.restart();
        
    }

    private void showStatus(String msg) {
        jlblStatus.setText(msg);
    }

    /**
     * Adds to parentNode one child per use of the entity and returns true if any child was added.
     * Type 0 first checks the entities of container 1 and then falls through to the mapping
     * tables; types 2 and 7 check only the tables; other types add nothing. With a null parentNode
     * a new root is made, so only the boolean result is usable.
     */
    public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
        if (parentNode == null)
            parentNode = new DefaultMutableTreeNode(this, true);
        int childCount = parentNode.getChildCount();
        switch (entityType) {
            case 0:
                usedByEntity(1, entityType, id, parentNode);
            case 2:
            case 7:
                usedInEntries(entityType, id, parentNode);
                break;
        }
        return parentNode.getChildCount() > childCount;
    }
    
    /**
     * Delegates to each MappingTable; the result compares child counts before and after, so nodes
     * already in parentNode are not counted.
     */
    private boolean usedInEntries(int entityType, int id, DefaultMutableTreeNode parentNode) {
        int childCount = parentNode.getChildCount();
        Object[] tables = getMappingTables().toArray();
        
        for(int index = 0; index < tables.length; index++) {
            ((MappingTable)tables[index]).usesGpioEntity(entityType, id, parentNode);
        }
        return parentNode.getChildCount() > childCount;
    }
    
    /**
     * Same count comparison for the entities of container sourceType; a missing container adds
     * nothing.
     */
    private boolean usedByEntity(int sourceType, int entityType, int id, DefaultMutableTreeNode parentNode) {
        int childCount = parentNode.getChildCount();
        GpioBaseEntity entity;
        Vector v = GpioProperties.getEntityContainer(sourceType);
        if (v != null) {
            Enumeration enumeration = v.elements();
            while (enumeration.hasMoreElements()) {
                entity = (GpioBaseEntity) enumeration.nextElement();
                entity.usesGpioEntity(entityType, id, parentNode);
            }
        }
        return parentNode.getChildCount() > childCount;
    }
    
    /**
     * Returns the trimmed tab title, or the text Not found. for an index outside the tabs.
     */
    protected String getTableName(int indexId) {
        String tableName = "Not found.";
        int tableCount = jtpTablePane.getTabCount();
        if (tableCount > 0)
            if (indexId >= 0 && indexId < tableCount)
                tableName = jtpTablePane.getTitleAt(indexId);
        return tableName.trim();
    }
   
    private void setTableName(int indexId, String tableName) {
        int tableCount = jtpTablePane.getTabCount();
        if (tableCount > 0)
            if (indexId >= 0 && indexId < tableCount)
                jtpTablePane.setTitleAt(indexId, tableName);
    }
    
    protected int getSelectedTableIndex() {
        return jtpTablePane.getSelectedIndex();
    }
    
    /**
     * Precondition: a tab is selected, otherwise getSelectedComponent gives null and this throws.
     * Each tab holds a scroll pane whose viewport view is the table, as built by addMappingTab.
     */
    protected GpioTable getSelectedTable() {
        JScrollPane component =(JScrollPane)jtpTablePane.getSelectedComponent();
        return (GpioTable) component.getViewport().getView();
    }

    public MappingTable getSelectedMappingTable() {
        return (MappingTable) getSelectedTable().getModel();
    }

    /**
     * Serializes all blocks of GpioProperties; the 10240-byte buffer is only a starting size and
     * grows as needed.
     */
    protected byte[] getDownloadData() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10240);
        GpioProperties.write(new DataOutputStream(bos));
        return bos.toByteArray();
    }        

    /**
     * Title format: application title, a dash, the document name from block 32768, and a trailing
     * asterisk while the SAVE_NEEDED property is set.
     */
    protected void updateTitle() {
        DocumentNameBlock dnB = (DocumentNameBlock) GpioProperties.getBlock(32768);
        super.setTitle(title + " - " + dnB.getDocumentName() + (ResourceHandler.GET_BOOLEAN_PROPERTY("SAVE_NEEDED") ? "*" : ""));
    }
    
    abstract boolean isSaveNeeded();
    
    /**
     * Centres the dialog on location by shifting it left and up by half the dialog size; the Point
     * is changed in place. Example: a 400 by 300 dialog at (800, 600) is placed at (600, 450).
     * Failures are only printed to standard output.
     */
    private void eventParametersActionPerformed(Point location) {
        try {
            setEventParameters.init();
            Dimension d = setEventParameters.getSize();
            location.translate((int) -(d.getWidth() / 2), (int) -(d.getHeight() / 2));
            setEventParameters.setLocation(location);
            setEventParameters.setVisible(true);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Same placement as eventParametersActionPerformed, for the action parameters dialog.
     */
    private void parametersActionPerformed(Point location) {
        try {
            setActionParameters.init();
            Dimension d = setActionParameters.getSize();
            location.translate((int) -(d.getWidth() / 2), (int) -(d.getHeight() / 2));
            setActionParameters.setLocation(location);
            setActionParameters.setVisible(true);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * When the dialog reports valid, checkChanges rebuilds the lists if a listened property
     * changed meanwhile.
     */
    private void configurationActionPerformed() {
        SetGpioProperties setPropsDialog = new SetGpioProperties(this);
        if (setPropsDialog.isValid())
            checkChanges();
    }

    /**
     * After a valid dialog, the selected event or action is loaded into its parameter dialog again
     * when its id is 131072 or 1281, so those dialogs are rebuilt against the new definitions.
     */
    private void defineDataFieldsActionPerformed() {
        DefineDataFieldsDialog diag = new DefineDataFieldsDialog(this);
        if (diag.isValid()) {
            
            GpioEvent event = (GpioEvent) jcbEvent.getSelectedItem();
            if (event.getId() == 131072)
                setEventParameters.setProperties(event);
            
            GpioAction action = (GpioAction) jcbAction.getSelectedItem();
            if (action.getId() == 1281)
                setActionParameters.setGpioAction(action);
        }    
    }

    /**
     * Same reload for the selected action when its id is 1282.
     */
    private void defineReportsActionPerformed() {
        DefineReportsDialog diag = new DefineReportsDialog(this);
        if (diag.isValid()) {
            GpioAction action = (GpioAction) jcbAction.getSelectedItem();
            if (action.getId() == 1282)
                setActionParameters.setGpioAction(action);
        }
    }
    
    /**
     * Same reload for event id 131073 and action id 1283.
     */
    private void defineTimersActionPerformed(){
        DefineTimersDialog diag = new DefineTimersDialog(this);
        if (diag.isValid()) {
            GpioEvent event = (GpioEvent) jcbEvent.getSelectedItem();
            if (event.getId() == 131073)
                setEventParameters.setProperties(event);
            
            GpioAction action = (GpioAction) jcbAction.getSelectedItem();
            if (action.getId() == 1283)
                setActionParameters.setGpioAction(action);
        }
    }
    
    /**
     * Rebuilds both combo lists for the current printer model. The combo actions are detached
     * first because removing, adding and selecting items fire them, which would run the change
     * handlers on a half-built list; they are attached again at the end. In each list the first
     * entry that is not a separator is selected and loaded into its parameter dialog.
     */
    private void checkPrinterModelChanges() {
        int printerModel = GpioProperties.getPrinterModel();
        jcbEvent.setAction(null);
        jcbEvent.removeAllItems();
        jcbAction.setAction(null);
        jcbAction.removeAllItems();

        GpioEvent[] events = GpioEvent.getAvailableEvents(printerModel);
        boolean selected = false;
        for (int i = 0; i < events.length; i++) {
            jcbEvent.addItem(events[i]);
            events[i].printerModel = printerModel;
            if (selected == false && events[i].getId() != -268435456) {
                jcbEvent.setSelectedIndex(jcbEvent.getItemCount() - 1);
                setEventParameters.setProperties(events[i]);
                selected = true;
            }
        }

        GpioAction[] actions = GpioAction.getAvailableActions(printerModel);
        selected = false;
        for (int i = 0; i < actions.length; i++) {
            jcbAction.addItem(actions[i]);
            actions[i].printerModel = printerModel;
            if (selected == false && actions[i].getId() != -268435456) {
                jcbAction.setSelectedIndex(jcbAction.getItemCount() - 1);
                setActionParameters.setGpioAction(actions[i]);
                selected = true;
            }
        }

        jcbEvent.setAction(resources.getAction("eventChanged"));
        jcbAction.setAction(resources.getAction("actionChanged"));

        // Model 1 is shown as impact, 0 as thermal and any other value as T4M.
        String nTitle = resources.getTitle("event2Action") + " - ";
        nTitle += (printerModel == 1
                    ? resources.getLabel("impact")
                    : (printerModel == 0 ? resources.getLabel("thermal") : "T4M"));

        
        // PROP_HARDWARE must hold a Boolean; when false the title gains No Hardware and the three
        // I/O labels are hidden, when true all three are shown, even the two that init hid without
        // option 1.
        if (!((Boolean)PropertyBlock.GET_PROPERTY("PROP_HARDWARE")).booleanValue()) {
            nTitle += ", No Hardware";
            jlblStatusOptoIn.setVisible(false);
            jlblStatusOptoOut.setVisible(false);
            jlblStatusRelay.setVisible(false);
        }
        else {
            jlblStatusOptoIn.setVisible(true);
            jlblStatusOptoOut.setVisible(true);
            jlblStatusRelay.setVisible(true); 
        }
        
        mappingBorder.setTitle(nTitle);
        repaint();
    }

    /**
     * Validates every table and ORs their flags; any bit above the low 16 triggers one summary
     * warning. Example: flags 0x10001 and 0x20000 give 0x30001, so both the error and the warning
     * messages are shown, followed by the closing advice.
     */
    private void validateEntity() {
        int tableFlags = 0;
        Enumeration enumeration = getMappingTables().elements();
        while (enumeration.hasMoreElements()) {
            MappingTable mappingTable = (MappingTable) enumeration.nextElement();
            mappingTable.validateEntity();
            tableFlags |= mappingTable.getTableFlags();
        }
        if ((tableFlags & (~0xffff)) > 0) {
            String msg = "";
            if ((tableFlags & 0x10000) > 0 )
                msg = resources.getMessage("tableHasErrors");
            if ((tableFlags & 0x20000) > 0)
                msg += resources.getMessage("tableHasWarning");
            msg += resources.getMessage("tableErrorWarningAction");
            
            JOptionPane.showMessageDialog(this, msg, resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Must run once before the window is used: the rest of the class looks up these actions by
     * name and needs the status timer created here. Option 1 of GpioProperties decides whether the
     * uninterrupted check box, the subroutine panel and two of the I/O labels are shown.
     */
    protected void init() throws java.lang.Exception
    {
        boolean isAgm = GpioProperties.hasOption(1);
        //Setup of the action listeners
        String[] actionKeys = { "new", "quit", "parameters", "eventParameters", "newMapping", "addMapping",
                                "updateMapping", "configuration", "eventChanged", "actionChanged", "statusTimer", "about", "manual", "deleteMappingTable", "newMappingTable", "renameMappingTable", "defineDataFields", "defineReports", "defineTimers", "definePowerUpConfig"};
        // Each key gets a BaseGpioManagerAction whose NAME is the key, registered in the resource
        // handler before the menu bar and toolbar are built from that same handler.
        for (int i = 0; i < actionKeys.length; i++) {
            AbstractAction action = new BaseGpioManagerAction(actionKeys[i]);
            resources.putCommand(action.getValue(Action.NAME), action);
        }
        menuBar1 = resources.createMenubar("menubar");
        setJMenuBar(menuBar1);

        JButton jbtnNew;
        JButton jbtnAdd;
        JButton jbtnUpdate;
        JPanel jpnlMain;
        JPanel jpnlDefineMapping;
        JPanel jpnlButtons;
        JPanel jpnlStatus;
        JPanel jpnlEdit;
        JPanel jpnlTablePanel;
        JButton jbtnEventParameters;
        JPanel jpnlSubRoutine;

        jToolBar1 = resources.createToolbar("toolbar");
        jToolBar1.setFloatable(false);

        jbtnEventParameters = new JButton(resources.getAction("eventParameters"));
        jbtnEventParameters.setText(resources.getLabel("parameters") + "...");

        jpnlDefineMapping = new JPanel(new GridBagLayout());
        jpnlDefineMapping.setBorder(mappingBorder);
        jpnlDefineMapping.add(new JLabel(resources.getLabel("desrciption") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlDefineMapping.add(jtfName, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        jcbUninterrupted.setVisible(isAgm);
        jpnlDefineMapping.add(jcbUninterrupted, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        jpnlDefineMapping.add(new JLabel(resources.getLabel("event") + ":"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlDefineMapping.add(jcbEvent, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        jpnlDefineMapping.add(new JLabel(resources.getLabel("action") + ":"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlDefineMapping.add(jcbAction, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        jpnlDefineMapping.add(jbtnEventParameters, new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jpnlDefineMapping.add(jbtnParameters, new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        jbtnNew = new JButton(resources.getAction("newMapping"));
        jbtnAdd = new JButton(resources.getAction("addMapping"));
        jbtnUpdate = new JButton(resources.getAction("updateMapping"));
        jbtnAdd.setText(resources.getLabel("add"));
        jbtnNew.setText(resources.getLabel("new"));
        jbtnUpdate.setText(resources.getLabel("update"));
        jpnlButtons = new JPanel(new GridLayout(3, 1, 5, 5));
        Border buttonsBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jpnlButtons.setBorder(buttonsBorder);
        jpnlButtons.add(jbtnNew, null);
        jpnlButtons.add(jbtnAdd, null);
        jpnlButtons.add(jbtnUpdate, null);

        jpnlEdit = new JPanel(new GridBagLayout());
        jpnlEdit.add(jpnlDefineMapping, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        jpnlEdit.add(jpnlButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(13, 0, 7, 0), 0, 0));

        jpnlTablePanel = new JPanel(new BorderLayout());
        jpnlTablePanel.add(jtpTablePane, BorderLayout.CENTER);
        
        // Keeps the subroutine check box in step with the tab shown; the index is -1 while no tab
        // is selected, where getSelectedMappingTable would throw.
        jtpTablePane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (jtpTablePane.getSelectedIndex() == -1)
                        return;
                    MappingTable mt = getSelectedMappingTable();
                    if (mt != null)
                        jcbSubroutine.setSelected(mt.isSubroutineTable());
                }
            });
        // Writes the check box back to the tab shown, so marking a subroutine applies only to the
        // current table.
        jcbSubroutine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MappingTable mt = getSelectedMappingTable();
                    if (mt != null)
                        mt.setSubroutineTable(jcbSubroutine.isSelected());
                }
            });
        jcbSubroutine.setToolTipText(resources.getTooltip("marksub"));
        jpnlSubRoutine = new JPanel(new GridBagLayout());
        jpnlSubRoutine.setVisible(isAgm);
        jpnlSubRoutine.setBorder(statusBorder);
        jpnlSubRoutine.add(jcbSubroutine, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        jpnlMain = new JPanel(new BorderLayout());
        jpnlMain.add(jpnlEdit, BorderLayout.NORTH);
        jpnlMain.add(jpnlTablePanel, BorderLayout.CENTER);

        ConfigurationBlock configurationBlock = (ConfigurationBlock) GpioProperties.getBlock(7);
        configurationBlock.addPropertyChangeListener(jlblStatusOptoIn);
        configurationBlock.addPropertyChangeListener(jlblStatusOptoOut);
        configurationBlock.addPropertyChangeListener(jlblStatusRelay);

        // These two labels follow the version block; the level label stays hidden until Ctrl+Alt+L
        // toggles it, and the product label stays hidden.
        final StatusLabel jlblRequiredLevel = new StatusLabel("0", "GPIO firmware level required.", "REQUIRED_LEVEL_CHANGED");
        final StatusLabel jlblRequiredProduct = new StatusLabel("B", "Printer firmware required: A = AGM Enabled, B = Basic.", "PRODUCT_OPTIONS_CHANGED");
        jlblRequiredProduct.setVisible(false);
        jlblStatusOptoOut.setVisible(isAgm);
        jlblStatusRelay.setVisible(isAgm);
        
        VersionBlock versionBlock = (VersionBlock)GpioProperties.getBlock(1);
        versionBlock.addPropertyChangeListener(jlblRequiredLevel);
        versionBlock.addPropertyChangeListener(jlblRequiredProduct);
        
        jlblRequiredLevel.setVisible(false);

        jpnlStatus = new JPanel(new GridBagLayout());
        jpnlStatus.add(jlblStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlStatus.add(jlblRequiredProduct, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlStatus.add(jlblRequiredLevel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlStatus.add(jlblStatusOptoIn, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlStatus.add(jlblStatusOptoOut, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlStatus.add(jlblStatusRelay, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlStatus.add(jpnlSubRoutine, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(jToolBar1, BorderLayout.NORTH);
        contentPane.add(jpnlMain, BorderLayout.CENTER);
        contentPane.add(jpnlStatus, BorderLayout.SOUTH);

        // Adds an action - showLevelInfo - that toggles the level info when ctrl+alt+L is pressed
        InputMap inputMap = jpnlMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "showLevelInfo");
        Action levelInfoAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent evt)
                    {
                        jlblRequiredLevel.setVisible(!jlblRequiredLevel.isVisible());
                    }
            };
        levelInfoAction.putValue ("ShortDescription", "Required level for printer firmware.");        
        jpnlMain.getActionMap().put("showLevelInfo", levelInfoAction);
        
        // From here on each selection in the lists runs eventChanged or actionChanged.
        jcbEvent.setAction(resources.getAction("eventChanged"));
        jcbAction.setAction(resources.getAction("actionChanged"));
        jbtnParameters.setAction(resources.getAction("parameters"));
        jbtnParameters.setText(resources.getLabel("parameters") + "...");
        
        // Nothing is selected yet, so update starts disabled; GpioTable.valueChanged enables it
        // for a single-row selection.
        resources.getAction("updateMapping").setEnabled(false);
        
        // The listener raises VALIDATE for model and hardware changes, and checkChanges acts on it
        // later.
        GpioBlock.ADD_ChangeListener(propertyChangeListener, "DocumentNameChanged");
        GpioBlock.ADD_ChangeListener(propertyChangeListener, "MODEL_CHANGED");
        GpioBlock.ADD_ChangeListener(propertyChangeListener, "PROP_HARDWARE");

        statusTimer = new javax.swing.Timer(1000, resources.getAction("statusTimer"));
        statusTimer.start();
    }

    /**
     * Combo box for GpioBaseObject entries that refuses to select separators, id -268435456, and
     * disabled entries, and remembers where a popup entry was clicked so the change handler can
     * open its parameter dialog there.
     */
    class GpioComboBox extends JComboBox {

        GpioComboBoxRenderer gpioComboBoxRenderer = new GpioComboBoxRenderer();
        /**
         * Set by the popup mouse listener from the entry's hasParameters and cleared by the change
         * handler once used.
         */
        boolean showParameterDialog = false;
        /**
         * Screen position of the last accepted popup click; the parameter dialog is centred on it.
         */
        Point mouseLocation = new Point();

        public GpioComboBox(Object[] items) {
            super(items);
            this.setRenderer(gpioComboBoxRenderer);
        }

        /**
         * Sets the selected item index in this combo box. Separators and
         * <code>GpioBaseObject</code>s that are not enabled are NOT allowed
         * to be selected; the call is then ignored.
         * 
         * @param anIndex an integer specifying the index of the item to select, where 0 specifies
         *               the first item in the list
         */
        public void setSelectedIndex(int anIndex)
        {
            GpioBaseObject gpioObject = (GpioBaseObject)getItemAt(anIndex);
            if (gpioObject.getId() == -268435456 || !gpioObject.getEnabled())
                return;
            super.setSelectedIndex(anIndex);
        }
        
        /**
         * Enables or disables every entry with the given id; this overload does not touch the
         * enabled state of the combo box itself.
         */
        public void setEnabled(boolean enable, int objectId) 
        {
            GpioBaseObject gpioObject;
            int itemCount = getItemCount();
            for (int index = 0; index < itemCount; index++) 
            {
                gpioObject = (GpioBaseObject)getItemAt(index);
                if (gpioObject.getId() == objectId) 
                    gpioObject.setEnabled(enable);
            }
        }
        
        /*
         * Installs a popup whose list ignores mouse releases on separators
         * and disabled items.
         */
        public void updateUI()
        {
            setUI( new MetalComboBoxUI()
            {
                public ComboPopup createPopup()
                {
                    return new BasicComboPopup( comboBox )
                    {
                        protected MouseListener createListMouseListener()
                        {
                            return new MouseAdapter()
                            {
                                public void mouseReleased( MouseEvent me )
                                {
                                    // The popup list's selection follows the mouse, so it names
                                    // the entry under the release. Returning early leaves the
                                    // popup open on a separator or disabled entry.
                                    GpioBaseObject gpioObject = (GpioBaseObject)comboBox.getItemAt(list.getSelectedIndex());
                                    if (gpioObject.getId() == -268435456 || !gpioObject.getEnabled())
                                        return;
                                    Point p = ((JComponent)me.getSource()).getLocationOnScreen();
                                    // The release point is relative to the list; adding the list's
                                    // screen origin gives screen coordinates, so point (10, 40) in
                                    // a list at (300, 200) becomes (310, 240).
                                    mouseLocation = me.getPoint();
                                    mouseLocation.translate(p.x, p.y);
                                    showParameterDialog = gpioObject.hasParameters;
                                    comboBox.setSelectedIndex(list.getSelectedIndex());
                                    comboBox.setPopupVisible(false);
                                    if (comboBox.isEditable() && comboBox.getEditor() != null)
                                        comboBox.configureEditor(comboBox.getEditor(), comboBox.getSelectedItem());
                                    
                                }
                            };
                        }
                    };
                }
            });
        }
    }

    /**
     * Table view for one MappingTable: header cells carry icons, Enter, Delete and double clicks
     * edit or remove rows, rows can be reordered by dragging, and the update action follows the
     * selection.
     */
    class GpioTable extends JTable {

        boolean intitialized = false;
        private int moveIndex = -1;

        /**
         * Header renderer: copies the header's colours and font and puts an icon on columns 1 to
         * 3, none on column 0.
         */
        DefaultTableCellRenderer label = new DefaultTableCellRenderer() {

            Icon mappingIcon = new Mapping().getIcon();
            Icon eventIcon = new GpioEvent().getIcon(); 
            Icon actionIcon = new GpioAction().getIcon();
            
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (table != null) {
                    JTableHeader header = table.getTableHeader();
                    if (header != null) {
                        setForeground(header.getForeground());
                        setBackground(header.getBackground());
                        setFont(header.getFont());
                    }
    
                }
                switch (column) {
                    case 0:
                        setIcon(null);
                        break;
                    case 1:
                        setIcon(mappingIcon);
                        break;
                    case 2:
                        setIcon(eventIcon);
                        break;
                    case 3:
                        setIcon(actionIcon);
                        break;
                }
                setText((value == null) ? "" : value.toString());
                return this;
            }
        };

        /**
         * Column 0 is kept between 20 and 30 pixels wide; the row height is the mapping icon's
         * height, or 15 when there is no icon.
         */
        public GpioTable(MappingTable model) {
            super(model);
            setDefaultRenderer(Mapping.class, new MappingCellRenderer());
            TableColumn col = getColumn(model.getColumnName(0));
            col.setMaxWidth(30);
            col.setMinWidth(20);

            col = getColumn(model.getColumnName(1));
            addKeyListener(keyListener);
            addMouseListener(mouseListener);
            tableHeader.setDefaultRenderer(label);
            label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            tableHeader.setReorderingAllowed(false);
            setBackground(Color.white);
            Icon icon = new Mapping().getIcon();
            setRowHeight(icon != null ? icon.getIconHeight() : 15);
        }

        /**
         * After an insert the first inserted row is selected, so a newly added mapping is shown
         * selected.
         */
        public void tableChanged(TableModelEvent tme) {
            super.tableChanged(tme);
            if (tme.getType() == TableModelEvent.INSERT) {
                changeSelection(tme.getFirstRow(), tme.getColumn(), false, false);
            }
        }

        /**
         * With button 1, a press records the row under the mouse as the drag start and a release
         * ends the drag.
         */
        protected void processMouseEvent(MouseEvent e) {
            int id = e.getID();
            int modifier = e.getModifiers();
            if ((modifier & InputEvent.BUTTON1_MASK) > 0) {
                int index = rowAtPoint(e.getPoint());
                if (id == MouseEvent.MOUSE_PRESSED)
                    this.moveIndex = index;
                else if (id == MouseEvent.MOUSE_RELEASED)
                    moveIndex = -1;
            }
            super.processMouseEvent(e);
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            int id = e.getID();
            int modifier = e.getModifiers();

            // Each drag into another row moves the dragged mapping one step along: pressing on row
            // 2 and dragging to row 4 moves it 2 to 3, then 3 to 4, keeping it selected. Drags
            // outside any row, index -1, do nothing.
            if ((modifier & InputEvent.BUTTON1_MASK) > 0) {
                if (id == MouseEvent.MOUSE_DRAGGED) {
                    int newIndex = rowAtPoint(e.getPoint());
                    if (newIndex != -1 && moveIndex != -1 && newIndex != moveIndex) {
                        ((MappingTable) getModel()).moveRow(moveIndex, newIndex);
                        moveIndex = newIndex;
                        setRowSelectionInterval(moveIndex, moveIndex);
                    }
                }
            }
            super.processMouseMotionEvent(e);
        }

        /**
         * Update is enabled only for exactly one selected row, where the minimum and maximum
         * selection index are equal; multi-row and empty selections disable it.
         */
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            Action action = resources.getAction("updateMapping");
            if (action != null) {
                ListSelectionModel tSelectionModel = (ListSelectionModel) e.getSource();
                if (!tSelectionModel.isSelectionEmpty()) {
                    if (tSelectionModel.getMinSelectionIndex() == tSelectionModel.getMaxSelectionIndex())
                        action.setEnabled(true);
                    else
                        action.setEnabled(false);
                } else {
                    action.setEnabled(false);
                }
            }
        }
    }

    /**
     * Renders list entries: separators with an etched border and brightened selection colours,
     * disabled entries greyed with their tooltip, and other entries in normal list colours.
     */
    class GpioComboBoxRenderer extends JLabel implements ListCellRenderer, Serializable {

        protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        protected Border etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);

        private String toolTipText = null;

        public GpioComboBoxRenderer() {
            setOpaque(true);
            setBorder(noFocusBorder);
        }

        /**
         * An empty text would measure zero height, so a single space is measured instead and the
         * empty text restored.
         */
        public Dimension getPreferredSize() {
            Dimension size;
            if (getText() == null || getText().equals("")) {
                setText(" ");
                size = super.getPreferredSize();
                setText("");
            } else {
                size = super.getPreferredSize();
            }
            return size;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Reset for each cell so only disabled entries carry a tooltip.
            toolTipText = null;
            if (value instanceof GpioBaseObject) {
                GpioBaseObject gpioObject = (GpioBaseObject)value;
                if (gpioObject.getId() == -268435456) {
                    setBorder(etchedBorder);
                    // the popup list of this Metal combo has no selection colours under another look
                    setBackground((list.getSelectionBackground() != null ? list.getSelectionBackground() : SystemColor.textHighlight).brighter());
                    setForeground((list.getSelectionForeground() != null ? list.getSelectionForeground() : SystemColor.textHighlightText).brighter());
                } else if (!gpioObject.getEnabled()) {
                    setBorder(noFocusBorder);
                    setBackground(list.getBackground());
                    setForeground(SystemColor.inactiveCaption);
                    toolTipText = gpioObject.getTooltipText();
                } else {
                    setBorder(noFocusBorder);
                    if (isSelected) {

                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                    } else {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                    }
                }
            }
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());
            // The tooltip is copied to the list only for the selected row, which in the popup is
            // the entry under the mouse, so enabled entries clear it.
            if (isSelected) {
                this.setToolTipText(toolTipText);
                list.setToolTipText(toolTipText);
            }
            return this;

        }
    }

    private void handleProductOptionsChanged(Number option, Boolean set)   {
    }
    
    /**
     * Bordered status label; with a property name it listens for that property and shows its
     * value.
     */
    class StatusLabel extends JLabel implements PropertyChangeListener {
        
        String property = "";
        
        public StatusLabel(String text, String toolTip, String property) {
            this(text);
            ToolTipManager.sharedInstance().registerComponent(this);
            setToolTipText(toolTip);
            this.property = property;
        }
        
        public StatusLabel(String text) {
            super(text);
            setBorder(statusBorder);
            setAlignmentX(.5f);
        }
        
        /**
         * The text comes from the event's propagation id when present, else from the new value,
         * else it is empty.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(property)) {
                Object propId = evt.getPropagationId();
                Object newValue = evt.getNewValue();
                setText(propId != null ? propId.toString() : (newValue != null ? newValue.toString() : ""));
            }
        }
    }
    
    /**
     * Stops parseData; id holds one of the GFE_ constants, and a null message means no dialog is
     * shown.
     */
    private class GpioFileException extends Exception {
        
        public final int id;
        
        public GpioFileException(String msg, int id) {
            super(msg);
            this.id = id;
        }
    }
}
