/*
 * Main Swing window of an editor that builds event-to-action mapping tables for GPIO programs.
 * Each table is a tab holding a MappingTable view over a GpioTableModel, and the models live in
 * the shared GpioProperties blocks. The user picks an event and an action from two
 * SelectorComboBox lists, edits their parameters in the two parameter dialogs, and adds or
 * replaces rows; buildMapping assembles every Mapping and runs the subroutine and UCP checks.
 * Named actions registered in clearInputsAndBuild route menu, toolbar, combo and timer events
 * through ActionHandler to this frame's methods, so that method must run before the others.
 * Loading parses a byte stream block by block into tabs, and property events raise a validate flag
 * that validateSettings later consumes to rebuild the combos and recheck every table.
 */
package com.dalvivik.pma.gpio;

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

import com.dalvivik.pma.ui.RetryPasswordDialog;
import com.dalvivik.pma.util.ResourceUiFactory;

public abstract class GpioEditorFrame extends JFrame implements StatusConstants {
   /**
    * Status-bar cell with a lowered bevel that rewrites its own text when it receives a property
    * change whose name equals propertyName. The three-argument constructor also registers the
    * tooltip and sets the property name to match; a label built with the one-argument constructor
    * only reacts to events whose name is the empty string.
    */
   private class StatusLabel extends JLabel implements PropertyChangeListener {

      String propertyName = "";

      public StatusLabel(String text, String toolTipText, String event) {
         this(text);
         ToolTipManager.sharedInstance().registerComponent(this);
         setToolTipText(toolTipText);
         this.propertyName = event;
      }

      public StatusLabel(String text) {
         super(text);
         this.setBorder(loweredBorder);
         this.setAlignmentX(0.5f);
      }

      /**
       * The displayed text prefers the event's propagation id, then its new value, then the empty
       * string, so a null new value clears the label instead of showing "null".
       */
      public void propertyChange(PropertyChangeEvent evt) {
         if (evt.getPropertyName().equals(this.propertyName)) {
            Object prop = evt.getPropagationId();
            Object newValue = evt.getNewValue();
            this.setText(prop != null ? prop.toString() : (newValue != null ? newValue.toString() : ""));
         }
      }
   }

   /**
    * Combo box over GpioOutput entries in which separator entries and entries with a cleared show
    * flag cannot be chosen. pendingOpen and popupLocation are written by the popup's mouse handler
    * and read by onEventChanged and onActionChanged, which use them to open the parameter dialog
    * at the point where the user clicked.
    */
   class SelectorComboBox extends JComboBox {
      ItemRenderer renderer = new ItemRenderer();
      private boolean pendingOpen = false;
      private Point popupLocation = new Point();

      public SelectorComboBox(Object[] items) {
         super(items);
         this.setRenderer(this.renderer);
      }

      /**
       * A hidden entry is ignored without any message and the previous selection stays. For
       * example, clearInputs asking for index 0 changes nothing when entry 0 is currently hidden.
       */
      public void setSelectedIndex(int anIndex) {

         GpioOutput item = (GpioOutput) this.getItemAt(anIndex);
         // separator entries can never be selected
         if (item.getId() == -268435456) {
            return;
         }
         if (item.isShowFlag()) {
            super.setSelectedIndex(anIndex);
         }
      }

      /**
       * Entries are never removed here; every entry whose id equals groupId only has its show flag
       * switched, and ItemRenderer greys out the hidden ones. For example, addTableTab passes
       * group 1280 with false while there is only one tab, so those entries stay visible but
       * cannot be picked.
       */
      public void setGroupEnabled(boolean flag, int groupId) {
         int size = this.getItemCount();
         GpioOutput item;
         for (int pos = 0; pos < size; pos++) {
            item = (GpioOutput) this.getItemAt(pos);
            if (item.getId() == groupId) {
               item.setShowFlag(flag);
            }
         }
      }

      /**
       * Installs a Metal UI whose popup uses its own list mouse listener, so that each click is
       * filtered and its location recorded before anything is selected.
       */
      public void updateUI() {
         this.setUI(new MetalComboBoxUI() {
            public ComboPopup createPopup() {
               BasicComboPopup popup = new BasicComboPopup(this.comboBox) {
                  protected MouseListener createListMouseListener() {
                     return new MouseAdapter() {
                        public void mouseReleased(MouseEvent e) {
                           // The clicked entry is taken from the list's current selection, which
                           // follows the mouse while the popup is open.
                           GpioOutput gEntity = (GpioOutput) comboBox.getItemAt(list.getSelectedIndex());
                           if ((gEntity.getId() != -268435456)) {
                              if (gEntity.isShowFlag()) {
                                 // Converts the click from list coordinates to screen coordinates.
                                 // For example, a list whose top-left corner is at screen (500,
                                 // 200) and a click at (10, 40) give popupLocation (510, 240).
                                 Point p = ((JComponent) e.getSource()).getLocationOnScreen();
                                 popupLocation = e.getPoint();
                                 popupLocation.translate(p.x, p.y);
                                 // pendingOpen is copied from the entry before setSelectedIndex,
                                 // so the change handler that runs for the new selection can
                                 // already see whether to open the parameter dialog.
                                 pendingOpen = gEntity.openOnSelect;
                                 comboBox.setSelectedIndex(list.getSelectedIndex());
                                 comboBox.setPopupVisible(false);
                                 // Editable combos get their editor refreshed with the new item
                                 // after the popup is hidden.
                                 if (comboBox.isEditable() && comboBox.getEditor() != null) {
                                    comboBox.configureEditor(comboBox.getEditor(), comboBox.getSelectedItem());
                                 }
                              } else {
                                 // A click on a hidden entry returns without selecting or closing
                                 // the popup, and a click on a separator does the same through the
                                 // outer condition.
                                 return;
                              }
                        }
                     }
                  };
               }
            }
         ;
            return popup;
         }
      }

         );
      }
   }

   /**
    * Renders combo entries in three styles: separators get an etched border and brightened
    * selection colours, hidden entries get greyed text plus their requirement error as tooltip,
    * and shown entries use the list's normal or selected colours.
    */
   class ItemRenderer extends JLabel implements ListCellRenderer,
                                                       Serializable {
      protected Border plainBorder = new EmptyBorder(1, 1, 1, 1);
      protected Border etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
      private String toolTipText = null;

      public ItemRenderer() {
         this.setOpaque(true);
         this.setBorder(this.plainBorder);
      }

      /**
       * A label with empty text measures with zero height, so a single space is measured in its
       * place and the empty text is restored afterwards; this keeps blank entries as tall as the
       * others.
       */
      public Dimension getPreferredSize() {
         Dimension size;
         if (this.getText() == null || this.getText().equals("")) {
            this.setText(" ");
            size = super.getPreferredSize();
            this.setText("");
         } else {
            size = super.getPreferredSize();
         }
         return size;
      }

      public Component getListCellRendererComponent(JList list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus) {

         // The tooltip is cleared on every call so text from an earlier hidden entry is not
         // carried over to the next cell.
         this.toolTipText = null;
         if (value instanceof GpioOutput) {
            GpioOutput item = (GpioOutput) value;

            if (item.getId() == -268435456) {
               this.setBorder(this.etchedBorder);
               this.setBackground(list.getSelectionBackground().brighter());
               this.setForeground(list.getSelectionForeground().brighter());
            } else if (!item.isShowFlag()) {
               this.setBorder(this.plainBorder);
               this.setBackground(list.getBackground());
               this.setForeground(SystemColor.inactiveCaption);
               this.toolTipText = item.getRequirementError();
            } else {
               this.setBorder(this.plainBorder);
               if (isSelected) {
                  this.setBackground(list.getSelectionBackground());
                  this.setForeground(list.getSelectionForeground());
               } else {
                  this.setBackground(list.getBackground());
                  this.setForeground(list.getForeground());
               }
            }
         }

         this.setFont(list.getFont());
         this.setText((value == null) ? "" : value.toString());

         // The tooltip is pushed to the list only for the highlighted row, so hovering over a
         // greyed entry in the popup shows why that entry is unavailable.
         if (isSelected) {
            this.setToolTipText(this.toolTipText);
            list.setToolTipText(this.toolTipText);
         }

         return this;
      }
   }

   ;

   /**
    * Dispatches on the action's NAME value, which must equal one of the keys registered in
    * clearInputsAndBuild; a name with no branch does nothing.
    */
   class ActionHandler extends AbstractAction {

      public ActionHandler(String name) {
         super(name);
      }

      public void actionPerformed(ActionEvent e) {
         Object source = e.getSource();
         String actionName = this.getValue(Action.NAME).toString();

         if (actionName.equals("new")) {
            newDocument();
         } else if (actionName.equals("newMapping")) {
            clearInputs();
         } else if (actionName.equals("addMapping")) {
            addMapping();
         } else if (actionName.equals("updateMapping")) {
            updateMapping();
         } else if (actionName.equals("eventChanged")) {
            onEventChanged();
         } else if (actionName.equals("actionChanged")) {
            onActionChanged();
         } else if (actionName.equals("newMappingTable")) {
            newTable(true);
         } else if (actionName.equals("deleteMappingTable")) {
            removeTable();
         } else if (actionName.equals("renameMappingTable")) {
            renameTable();
         } else if (actionName.equals("cut")) {

         } else if (actionName.equals("copy")) {

         } else if (actionName.equals("paste")) {

         } else if (actionName.equals("delete")) {

         } else if (actionName.equals("configuration")) {
            openConfiguration();
         } else if (actionName.equals("defineDataFields")) {
            openDataFields();
         } else if (actionName.equals("defineReports")) {
            openReports();
         } else if (actionName.equals("defineTimers")) {
            openTimers();
         } else if (actionName.equals("selectall")) {

         } else if (actionName.equals("eventParameters")) {
            // The event source is cast to JButton, so these two actions must be fired from a
            // button; the dialog is then centred on the button's top-left screen corner.
            showEventParameters(((JButton) source).getLocationOnScreen());
         } else if (actionName.equals("parameters")) {
            showActionParameters(((JButton) source).getLocationOnScreen());
         } else if (actionName.equals("statusTimer")) {
            // Each tick of statusTimer replaces the status text with the current date and time, so
            // a message from setStatus stays only until the first tick.
            setStatusText("" + new Date(System.currentTimeMillis()));
         } else if (actionName.equals("manual")) {
            showManual();
         } else if (actionName.equals("quit")) {
            quit();
         }
      }
   }

   ;

   /**
    * Returns false when any table fails its own isValid check or carries the validation error
    * flag. The loop stops at the first invalid table, so tables after it are neither checked nor
    * counted for the sub-routine warning.
    */
   public boolean checkTables() {
      boolean isValid = true;
      boolean foundSub = false;
      GpioTableModel table;
      for (Enumeration it = this.getTables().elements();
           it.hasMoreElements() && isValid; ) {
         table = (GpioTableModel) it.nextElement();

         // A table's enabled flag is the sub-routine mark written by subroutineBox through
         // setEnabledAll; a marked table without a limit action only produces the warning below.
         if (table.isEnabledFlag() && !table.hasLimitAction()) {
            foundSub = true;
         }

         if (!table.isValid()) {
            isValid = false;
         }

         // validation error flag
         if (table.hasFlags(65536)) {
            isValid = false;
         }
      }

      // The sub-routine warning is informational and does not change the returned result.
      if (foundSub == true) {
         String msg = "Some tables marked as '" + "Sub" + "-routine' do not have\n" +
                      "a return to previous table action. This may\n" +
                      "result in erratic behavior.\n";

         JOptionPane.showMessageDialog(this, msg, messages.
                                       getTitle("warning"), JOptionPane.WARNING_MESSAGE);
      }

      return isValid;
   }

   public static final String MAP_FILE_NAME = "_gpiomap.dat";
   public static final String INT_FILE_NAME = "_gpioint.dat";
   public static Runtime runtime = Runtime.getRuntime();

   private static final String VALIDATE_KEY = "VALIDATE";
   /**
    * Mode codes compared with GpioProperties.getCounter() in refreshAll; THERMAL_MODE also selects
    * the initial contents of both combo boxes.
    */
   private static final int THERMAL_MODE = 0;
   private static final int IMPACT_MODE = 1;
   private static final int T4M_MODE = 2;

   /**
    * One border instance is shared by every StatusLabel and the sub-routine panel.
    */
   private static Border loweredBorder = BorderFactory.
      createLoweredBevelBorder();

   /**
    * Static factory supplying labels, titles and messages from the resource bundle; it also holds
    * the named actions that getAction looks up throughout this class.
    */
   protected static ResourceUiFactory messages =
      new ResourceUiFactory('e', "com.dalvivik.pma.resources.GpioConfigManager");
   /**
    * Message used by checkVersion when a file needs AGM support that is not enabled here.
    */
   protected static String requiredVersion = messages.getMessage("agmVersionRequired");
   protected JMenuBar menuBar;
   protected JToolBar toolBar;

   private String title = messages.getTitle("application");

   private JTextField descriptionField = new JTextField();
   /**
    * Both combos start with the thermal-mode lists; refreshAll clears and refills them for the
    * current mode.
    */
   private SelectorComboBox eventCombo = new SelectorComboBox(GpioEvent.
      filterEvents(THERMAL_MODE));
   private SelectorComboBox actionCombo = new SelectorComboBox(GpioAction.
      filterActions(THERMAL_MODE));
   private JCheckBox uninterruptedBox = new JCheckBox("Uninterrupted");
   private JLabel statusLabel = new StatusLabel("Status:");
   private JButton parametersButton = new JButton();
   private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
   private JCheckBox subroutineBox = new JCheckBox("Sub");
   /**
    * Initial input, output and relay states shown in the status bar; each label updates itself
    * when configuration block 7 fires its INITIAL_* property.
    */
   private StatusLabel inputState = new StatusLabel("00000000",
      "Initial Opto-Input state.",
      "INITIAL_INPUT");
   private StatusLabel outputState = new StatusLabel("00000000",
      "Initial Opto-Output state.",
      "INITIAL_OUTPUT");
   private StatusLabel relayState = new StatusLabel("0000",
      "Initial relay state.",
      "INITIAL_RELAY");
   /**
    * Fires every second; setStatus moves its first firing to hold a message for a given number of
    * seconds.
    */
   private Timer statusTimer;
   /**
    * Title of the editor panel; loadData and refreshAll rewrite it with the current mode.
    */
   private TitledBorder titledBorder = new TitledBorder(BorderFactory.
      createEtchedBorder(Color.white, new Color(134, 134, 134)),
      messages.getTitle("event2Action") + " - " + messages.getLabel("thermal"));

   /**
    * The two parameter dialogs hold the event and action that buildMapping reads, so the change
    * handlers keep them in step with the combo selections.
    */
   private ActionParametersDialog actionEditor = new ActionParametersDialog(this);
   private EventParameterDialog eventEditor = new EventParameterDialog(this);
   /**
    * Highest file version category that checkVersion accepts.
    */
   public static final int MAX_VERSION = 16;
   /**
    * Static, so it is shared by every frame: it stays true until a mapping needs the UCP check,
    * and reset() sets it back to true.
    */
   private static boolean validationPending = true;
   /**
    * Cleared when the user ticks "Don't show this message again" in warnAgmFeature; it lives only
    * as long as the class is loaded.
    */
   protected static boolean showAgmWarning = true;

   /**
    * Stub block with empty payload methods; readDescription and loadData call its read method to
    * pull each block from a stream.
    */
   private static ConfigBlock recordReader = new ConfigBlock() {
      public void readPayload(DataInputStream in) throws IOException {}

      public void writePayload(DataOutputStream out) throws IOException {}
   };

   /**
    * A single listener instance is attached to every MappingTable created in this frame.
    */
   private KeyListener keyListener = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
         onKeyPressed(e);
      }
   };

   private MouseListener mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
         MappingTable table = getCurrentTable();

         // Comparing the source with the current table makes a double click only load a mapping
         // from the visible tab and only when a row is selected.
         if (e.getSource() == table && //sanity check
             e.getClickCount() == 2 && table.getSelectedRowCount() > 0) {
            editMapping();
         }
      }
   };

   /**
    * MODEL_CHANGED and PROP_HARDWARE only raise the VALIDATE flag; the rebuild happens later, when
    * validateSettings is called.
    */
   private PropertyChangeListener propertyListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
         String event = evt.getPropertyName();

         if (event.equals("PRODUCT_OPTIONS_CHANGED")) {
            // The old value must be a Number and the new value a Boolean, or the casts fail.
            warnAgmFeature((Number) evt.getOldValue(), (Boolean) evt.getNewValue());
         } else if (event.equals("MODEL_CHANGED")) {
            ResourceUiFactory.setSystemFlag(VALIDATE_KEY, Boolean.
                                            valueOf(true));
         } else if (event.equals("PROP_HARDWARE")) {
            ResourceUiFactory.setSystemFlag(VALIDATE_KEY, Boolean.
                                            valueOf(true));
         }
      }
   };

   abstract boolean confirmDiscard();
   abstract void newDocument();

   /**
    * Wraps the model in a new MappingTable inside a scroll pane; getCurrentTable relies on that
    * exact nesting.
    */
   private void addTableTab(GpioTableModel model) {
      MappingTable view = new MappingTable(model);
      tabbedPane.addTab(model.getEntityName(), model.getIcon(), new JScrollPane(view));
      // table selection actions only make sense with more than one table
      actionCombo.setGroupEnabled(tabbedPane.getTabCount() > 1, 1280);
   }

   /**
    * Creates a table, adds it to mapping block 0 and selects its tab; with ask true a cancelled
    * name prompt discards the model and leaves the block unchanged.
    */
   private void newTable(boolean ask) {
      MappingBlock mappingBlock = (MappingBlock) GpioProperties.getBlock(0);
      GpioTableModel newModel = new GpioTableModel();

      // The default name is based on the block's current table count, so with two tables the new
      // one is called "Table-3".
      newModel.setEntityName("Table-" + (mappingBlock.getTableCount() + 1));

      if (ask == false || promptTableName(newModel)) {
         mappingBlock.addTable(newModel);
         addTableTab(newModel);
         tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
      }
   }

   /**
    * Removes the selected table from mapping block 0 and from the tabs, then keeps the power-up
    * table index in configuration block 7 pointing at the same table where possible.
    */
   private void removeTable() {
      int pos = tabbedPane.getSelectedIndex();
      MappingBlock mappingBlock = (MappingBlock) GpioProperties.getBlock(0);
      GpioTableModel model = mappingBlock.getTable(pos);
      StringBuffer msg = new StringBuffer();
      ConfigBlock2 configBlock = (ConfigBlock2) GpioProperties.getBlock(7);
      int powerUpTable = configBlock.getPowerUpTable();

      // Warns only when the removed table is the power-up table and another table remains. The
      // table it names is the one that will have index 0 after removal: index 1 when table 0 is
      // removed, otherwise index 0.
      if (powerUpTable >= 0 && powerUpTable == pos && mappingBlock.getTableCount() > 1) {
         msg.append("Removing power-up table!!\n");
         msg.append("If removed, power-up table wil be set to table [");
         msg.append(mappingBlock.getTable(powerUpTable == 0 ? 1 : 0).getEntityName());
         msg.append("].\n\n");
      }

      msg.append("Are you sure to remove the [");
      msg.append(model.getEntityName());
      msg.append("] table?");

      int opt = JOptionPane.showConfirmDialog(this,
                                              msg.toString(),
                                              messages.getTitle("warning"),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE);
      if (opt == JOptionPane.NO_OPTION) {
         return;
      }

      // 3: mappings referencing the removed table were disabled
      if (mappingBlock.removeTable(pos) == 3) {
       JOptionPane.showMessageDialog(this,
                                     "One or more mappings were disabled because they\n" +
                                     "referenced the removed table. Please verify the\n"
                                     + "affected mappings.",
                                     messages.getTitle("warning"),
                                     JOptionPane.WARNING_MESSAGE);
      }
      tabbedPane.removeTabAt(pos);

      // A replacement table is created without asking, so at least one tab always exists, which
      // getCurrentTable needs.
      if (tabbedPane.getTabCount() == 0) {
         newTable(false);
      }

      // The power-up index shifts with the removal. For example, power-up table 3 with table 1
      // removed becomes 2, and removing the power-up table itself resets it to 0.
      if (powerUpTable == pos) {
         configBlock.setPowerUpTable(0);
      } else if (powerUpTable > pos) {
         configBlock.setPowerUpTable(powerUpTable - 1);
      }
   }

   /**
    * Shows an input dialog prefilled with the current name and returns true when the user pressed
    * OK, even if the name did not change; a null model or Cancel returns false.
    */
   private boolean promptTableName(GpioTableModel model) {
      Object result = null;

      if (model != null) {
         String defaultName = model.getEntityName();
         result = JOptionPane.showInputDialog(this,
                                              "Enter name of mapping table (max "
                                              + 15 +
                                              " ch).",
                                              "Change Mapping Table Name",
                                              JOptionPane.QUESTION_MESSAGE,
                                              null, null,
                                              defaultName);
         if (result instanceof String) {
            String inputName = (String) result;
            // Input is cut to 15 characters before trimming, so "Conveyor-Main-Line-A" becomes
            // "Conveyor-Main-L".
            int length = Math.min(15,
                                  inputName.length());
            String newName = inputName.substring(0, length);

            // The model is only written when the truncated text differs from the old name; leading
            // and trailing spaces are removed only when writing.
            if (!defaultName.equals(newName)) {
               model.setEntityName(newName.trim());
            }
         }
      }
      return result instanceof String;
   }

   private void renameTable() {
      int pos = tabbedPane.getSelectedIndex();
      MappingBlock mappingBlock = (MappingBlock) GpioProperties.getBlock(0);
      GpioTableModel model = mappingBlock.getTable(pos);

      // The tab title is only updated when the user confirmed the dialog.
      if (promptTableName(model)) {
         tabbedPane.setTitleAt(pos, model.getEntityName());
      }
   }

   protected Vector getTables() {
      // Table models are read from entity list 6 of GpioProperties, not from the tabs.
      return GpioProperties.getEntityList(6);
   }

   /**
    * Builds the whole window: registers the named actions, creates menu bar and toolbar, lays out
    * the editor, button, tab and status panels, wires the listeners and starts the status timer.
    */
   protected void clearInputsAndBuild() throws Exception {
      // When flag 1 is not set, the uninterrupted box, the sub-routine panel and the output and
      // relay labels are hidden.
      boolean agmEnabled = GpioProperties.isFlagSet(1);

      String[] keys = {
         "new",
         "quit",
         "parameters",
         "eventParameters",
         "newMapping",
         "addMapping",
         "updateMapping",
         "configuration",
         "eventChanged",
         "actionChanged",
         "statusTimer",
         "about",
         "manual",
         "deleteMappingTable",
         "newMappingTable",
         "renameMappingTable",
         "defineDataFields",
         "defineReports",
         "defineTimers",
         "definePowerUpConfig"
      };
      Action action;
      // Actions are registered before anything else, so every later messages.getAction call in
      // this method finds them.
      for (int pos = 0; pos < keys.length; pos++) {
         action = new ActionHandler(keys[pos]);
         messages.putAction(action.getValue(Action.NAME), action);
      }

      menuBar = messages.createMenuBar("menubar");
      this.setJMenuBar(menuBar);
      toolBar = messages.createToolBar("toolbar");
      toolBar.setFloatable(false);

      // The event parameter button is bound to the registered action, so enabling or disabling
      // that action also enables or disables the button.
      JButton eventParameters = new JButton(messages.getAction("eventParameters"));
      eventParameters.setText(messages.getLabel("parameters") + "...");

      JPanel editorPanel = new JPanel(new GridBagLayout());
      editorPanel.setBorder(titledBorder);

      JLabel descriptionLabel = new JLabel(messages.getLabel("desrciption") + ":");
      editorPanel.add(descriptionLabel,
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 11), 0, 0));
      editorPanel.add(descriptionField,
                      new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 0, 5, 5), 0, 0));
      uninterruptedBox.setVisible(agmEnabled);
      editorPanel.add(uninterruptedBox,
                      new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));

      editorPanel.add(new JLabel(messages.getLabel("event") + ":"),
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 11), 0, 0));

      editorPanel.add(eventCombo,
                      new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 0, 5, 5), 0, 0));
      editorPanel.add(new JLabel(messages.getLabel("action") + ":"),
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 11), 0, 0));

      editorPanel.add(actionCombo,
                      new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
                                             GridBagConstraints.NORTH,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 0, 0, 5), 0, 0));
      editorPanel.add(eventParameters,
                      new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0
                                             , GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 0, 0));
      editorPanel.add(parametersButton,
                      new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0
                                             , GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 0, 0));
      JButton newButton = new JButton(messages.getAction("newMapping"));
      JButton addButton = new JButton(messages.getAction("addMapping"));
      JButton updateMapping = new JButton(messages.getAction("updateMapping"));

      addButton.setText(messages.getLabel("add"));
      newButton.setText(messages.getLabel("new"));
      updateMapping.setText(messages.getLabel("update"));

      JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
      buttonPanel.setBorder(BorderFactory.
                            createCompoundBorder(BorderFactory.
                                                 createEtchedBorder(Color.white,
            new Color(148, 145, 140)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      buttonPanel.add(newButton, null);
      buttonPanel.add(addButton, null);
      buttonPanel.add(updateMapping, null);

      JPanel northPanel = new JPanel(new GridBagLayout());
      northPanel.add(editorPanel,
                     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(5, 0, 5, 5), 0, 0));
      northPanel.add(buttonPanel,
                     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER
                                            , GridBagConstraints.BOTH,
                                            new Insets(13, 0, 7, 0), 0, 0));

      JPanel mappingPanel = new JPanel(new BorderLayout());
      mappingPanel.add(tabbedPane, BorderLayout.CENTER);

      // Keeps the sub-routine check box in step with the table shown in the selected tab.
      this.tabbedPane.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            // The index is -1 while the tab pane is empty, for example after removeAll in reset or
            // loadData.
            if (tabbedPane.getSelectedIndex() == -1) {
               return;
            }

            GpioTableModel choice = getCurrentModel();

            if (choice != null) {
               subroutineBox.setSelected(choice.isEnabledFlag());
            }
         }
      });

      subroutineBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            GpioTableModel model = getCurrentModel();
            if (model != null) {
               // Ticking the box marks or unmarks the whole current table as a sub-routine;
               // checkTables and buildMapping read this flag.
               model.setEnabledAll(subroutineBox.isSelected());
            }
         }
      });

      subroutineBox.setToolTipText("Mark this table as " + "sub" +
                                  "-routine.");

      JPanel subroutinePanel = new JPanel(new GridBagLayout());
      subroutinePanel.setVisible(agmEnabled);
      subroutinePanel.setBorder(loweredBorder);
      subroutinePanel.add(subroutineBox,
                          new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                 , GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(0, 0, 0, 0), 0, 0));
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(northPanel, BorderLayout.NORTH);
      mainPanel.add(mappingPanel, BorderLayout.CENTER);

      ConfigBlock2 configBlock = (ConfigBlock2) GpioProperties.getBlock(7);

      // The three state labels listen to configuration block 7 and show its INITIAL_* values.
      configBlock.addListener(inputState);
      configBlock.addListener(outputState);
      configBlock.addListener(relayState);

      // Starts hidden; the Ctrl+Alt+L binding below toggles it.
      final StatusLabel gpioLevelLabel = new StatusLabel("0",
         "GPIO firmware level required.",
         "REQUIRED_LEVEL_CHANGED");

      final StatusLabel printerFirmwareLabel = new StatusLabel("B",
         "Printer firmware required: A = AGM Enabled, B = Basic.",
         "PRODUCT_OPTIONS_CHANGED");

      // The printer firmware label is listened to but kept hidden.
      printerFirmwareLabel.setVisible(false);
      outputState.setVisible(agmEnabled);
      relayState.setVisible(agmEnabled);
      VersionBlock versionBlock = (VersionBlock) GpioProperties.getBlock(1);

      versionBlock.addListener(gpioLevelLabel);
      versionBlock.addListener(printerFirmwareLabel);
      gpioLevelLabel.setVisible(false);

      JPanel statusBar = new JPanel(new GridBagLayout());

      // Only the status text has horizontal weight, so it takes all spare width and the other
      // cells keep their preferred size.
      statusBar.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
         , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets(0, 0, 0, 0), 0, 0));

      statusBar.add(printerFirmwareLabel,
                    new GridBagConstraints(1,
                                           0,
                                           1,
                                           1,
                                           0.0,
                                           0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0),
                                           0,
                                           0));

      statusBar.add(gpioLevelLabel,
                    new GridBagConstraints(2,
                                           0,
                                           1,
                                           1,
                                           0.0,
                                           0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0),
                                           0,
                                           0));

      statusBar.add(inputState, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
         , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets(0, 0, 0, 0), 0, 0));

      statusBar.add(outputState, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
         , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets(0, 0, 0, 0), 0, 0));

      statusBar.add(relayState,
                    new GridBagConstraints(5,
                                           0,
                                           1,
                                           1,
                                           0.0,
                                           0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0),
                                           0,
                                           0));

      statusBar.add(subroutinePanel,
                    new GridBagConstraints(6,
                                           0,
                                           1,
                                           1,
                                           0.0,
                                           0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.VERTICAL,
                                           new Insets(0,
                                                      0,
                                                      0,
                                                      0),
                                           0,
                                           0));
      Container cp = this.getContentPane();
      cp.setLayout(new BorderLayout());
      cp.add(toolBar, BorderLayout.NORTH);
      cp.add(mainPanel, BorderLayout.CENTER);
      cp.add(statusBar, BorderLayout.SOUTH);

      final String hidePopup = "showLevelInfo";

      // Ctrl+Alt+L toggles the required firmware level label
      mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L,
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), hidePopup);
      Action hideActionListener = new AbstractAction() {
         public void actionPerformed(ActionEvent actionEvent) {
            gpioLevelLabel.setVisible(!gpioLevelLabel.isVisible());
         }
      };

      hideActionListener.putValue(Action.SHORT_DESCRIPTION,
                                  "Required level for printer firmware.");
      mainPanel.getActionMap().put(hidePopup, hideActionListener);

      // The combo actions are attached after the layout, from the registered actions, so that
      // selections run onEventChanged and onActionChanged.
      eventCombo.setAction(messages.getAction("eventChanged"));
      actionCombo.setAction(messages.getAction("actionChanged"));
      parametersButton.setAction(messages.getAction("parameters"));
      parametersButton.setText(messages.getLabel("parameters") + "...");
      // Update starts disabled; MappingTable.valueChanged enables it only while exactly one row is
      // selected.
      messages.getAction("updateMapping").setEnabled(false);

      ConfigBlock.addGlobalListener(this.propertyListener, "DocumentNameChanged");
      ConfigBlock.addGlobalListener(this.propertyListener, "MODEL_CHANGED");
      ConfigBlock.addGlobalListener(this.propertyListener, "PROP_HARDWARE");
      // The timer repeats every 1000 ms and runs the statusTimer action, which shows the clock.
      statusTimer = new Timer(1000, messages.getAction("statusTimer"));
      statusTimer.start();
   }

   protected void processWindowEvent(WindowEvent e) {
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
         // When quit() returns false, the closing event is not passed on and the window stays
         // open.
         if (!this.quit()) {
            return;
         }
      }
      super.processWindowEvent(e);
   }

   protected boolean quit() {
      // The process ends here, so the return value is never reached.
      System.exit(0);
      return false;
   }

   /**
    * Enter loads the selected row into the editor, and Delete removes all selected rows of the
    * current table.
    */
   private void onKeyPressed(KeyEvent e) {
      switch (e.getKeyCode()) {
         case KeyEvent.VK_ENTER:
            if (this.getCurrentTable().getSelectedRowCount() > 0) {
               editMapping();
            }
            // Consuming the event stops JTable's own key bindings, so Enter does not also move the
            // selection to the next row.
            e.consume();
            break;

         case KeyEvent.VK_DELETE:
            deleteSelected();
            e.consume();
            break;
         default:
            break;
      }
   }

   /**
    * Removes the selected rows, then selects the row now at the first removed index, limited to
    * the last row.
    */
   private void deleteSelected() {
      MappingTable table = getCurrentTable();

      if (table.getSelectedRowCount() > 0) {
         GpioTableModel model = (GpioTableModel) table.getModel();
         int[] indexes = table.getSelectedRows();
         model.removeRows(indexes);
         int count = table.getRowCount();
         if (count > 0) {
            // For example, with rows 0–5 and rows 2 and 4 deleted, four rows remain and row min(2,
            // 3) = 2 is selected.
            int nextRow = Math.min(indexes[0], count - 1);
            table.getSelectionModel().setSelectionInterval(nextRow, nextRow);
         } else {
            // With an empty table there is no row left to update, so the Update action is
            // disabled.
            messages.getAction("updateMapping").setEnabled(false);
         }
      }
   }

   /**
    * Starts a new document: tabs are removed first, all property blocks are reinitialised, then
    * one unprompted table is added to the fresh mapping block and the inputs and UCP check are
    * reset.
    */
   protected void reset() {
      tabbedPane.removeAll();
      // Increments the shared program counter on each new document.
      DocumentNameBlock.programIndex++;
      GpioProperties.initializeAll();
      newTable(false);
      clearInputs();
      validationPending = true;
   }

   /**
    * Resets the editor fields; the combo resets go through SelectorComboBox.setSelectedIndex, so
    * they only take effect when entry 0 can be selected.
    */
   private void clearInputs() {
      descriptionField.setText("");
      eventCombo.setSelectedIndex(0);
      actionCombo.setSelectedIndex(0);
      descriptionField.requestFocus();
      uninterruptedBox.setSelected(false);
   }

   private void addMapping() {
      // buildMapping returns null when the user declines the sub-routine prompt, and then nothing
      // is added.
      Mapping m = buildMapping();
      if (m != null) {
         GpioTableModel model = (GpioTableModel) this.getCurrentTable().
            getModel();
         // MappingTable.tableChanged selects the inserted row, which also enables Update.
         model.addMapping(m);
      }
   }

   /**
    * Assembles a Mapping from the description field and the event and action held by the parameter
    * dialogs. It returns null only when a previous-table action is used in an unmarked table and
    * the user refuses to mark it.
    */
   private Mapping buildMapping() {
      GpioEvent event = eventEditor.getEvent();
      GpioAction action = actionEditor.getAction();
      Mapping result = new Mapping(descriptionField.getText(), event, action);
      // Flag 2 marks the mapping as uninterrupted; selectMapping reads the same flag back.
      if (uninterruptedBox.isSelected()) {
         // uninterrupted flag
         result.setFlag(2);
      }

      if (action instanceof MappingTableSelector) {
         // A return-to-previous-table action only works in a sub-routine table, so the user may
         // mark the current table here instead of cancelling.
         if (((MappingTableSelector) action).isPrevious()) {
            GpioTableModel model = (GpioTableModel) this.getCurrentTable().getModel();
            if (model.isEnabledFlag() == false) {
               String eventName = "Sub";
               String msg = "This mapping requires that the current table is marked\n" +
                           "as a subroutine. Use the check box labeled '" +
                           eventName + "', located\n" +
                           "on the status bar, to mark a table as sub-routine.\n"
                           +
                           "\nWould you like this to this now?";

               int opt = JOptionPane.showConfirmDialog(this,
                  msg, messages.getTitle("warning"), JOptionPane.YES_NO_OPTION,
                       JOptionPane.QUESTION_MESSAGE);

               if (opt != JOptionPane.YES_OPTION) {
                  return null;
               }

               // The check box and the model are both updated, because setSelected does not fire
               // its action listener.
               subroutineBox.setSelected(true);
               model.setEnabledAll(true);
            }
         }
      }

      // The whole block runs only while validationPending is true, so after the first mapping that
      // needs the UCP port the prompt is never offered again until reset(), whether or not the
      // user accepted it.
      if (validationPending) {
         if (event instanceof UcpDataIn) {
            validationPending = false;
         }

         if (action instanceof SendReportEvent) {
            // Besides UCP data-in events, only a send-report action whose third mode is 6 clears
            // the flag.
            if (((SendReportEvent) action).getMode3() == 6) {
               validationPending = false;
            }
         }

         ConfigBlock2 configBlock = (ConfigBlock2) GpioProperties.getBlock(7);

         // mode 1 with the flag set means the UCP port is enabled
         if (!validationPending && (configBlock.getMode4() != 1 ||
                                    configBlock.isFlagBit65536() == false)) {

            String msg = "This mapping requires that the UCP port is enabled in the printer.\n" +
                        "This can either be done using the appropiate menu on the printer, or\n" +
                        "use the 'Enable UCP' option on the 'GPIO Configuration' dialog.\n" +
                        "Note that by selecting this option, the PXML port will be disabled.\n" +
                        "\nWould you like this option to be selected now?";

            int opt = JOptionPane.showConfirmDialog(this,
               msg, messages.getTitle("warning"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            // Accepting sets mode 1 and flag bit 65536 on configuration block 7, which is exactly
            // the condition tested above.
            if (opt == JOptionPane.YES_OPTION) {
               configBlock.setMode(1);
               configBlock.setFlagBit65536(true);
            }
         }
      }
      return result;
   }

   /**
    * Replaces the first selected row only; does nothing when the current table has no selection,
    * since Update can stay enabled after a switch to another table.
    */
   private void updateMapping() {
      // Returning here also skips buildMapping, so no dialog is shown when nothing is selected.
      if (this.getCurrentTable().getSelectedRowCount() == 0) {
         return;
      }
      Mapping m = buildMapping();
      if (m != null) {
         MappingTable table = this.getCurrentTable();
         int[] indexes = table.getSelectedRows();

         ( (GpioTableModel) table.getModel()).replaceMapping(m, indexes[0]);
         // The replaced row is selected again so it stays highlighted and Update stays enabled.
         table.setRowSelectionInterval(indexes[0], indexes[0]);
      }
   }

   /**
    * Loads the lowest selected row of the current table into the editor; callers check that a row
    * is selected.
    */
   private void editMapping() {
      MappingTable table = this.getCurrentTable();
      GpioTableModel model = (GpioTableModel) table.getModel();
      selectMapping(model.getMapping(table.getSelectedRow()));
   }

   /**
    * Points both combos at entries matching the mapping and loads the mapping's own event and
    * action, with their parameters, into the dialogs; if no entry matches, index 0 is used
    * instead.
    */
   private void selectMapping(Mapping m) {
      boolean found = false;
      GpioEvent inEvent = m.getGpioEvent();
      GpioAction outAction = m.getGpioAction();

      int size = eventCombo.getItemCount();
      GpioEvent item;

      // For these three event types, four event classes are matched by class, because one combo
      // entry stands for every instance of that class, and the rest are matched by encoded id.
      if (inEvent.eventType == Integer.MIN_VALUE ||
          inEvent.eventType == -2147483136 ||
          inEvent.eventType == -2147352576) {
         for (int pos = 0; pos < size && !found; pos++) {
            item = (GpioEvent) eventCombo.getItemAt(pos);

            if (item instanceof LabelPrintingAction) {
               found = inEvent instanceof LabelPrintingAction;
            } else if (item instanceof PrintEvent) {
               found = inEvent instanceof PrintEvent;
            } else if (item instanceof OverstrikePending) {
               found = inEvent instanceof OverstrikePending;
            } else if (item instanceof SensorEvent) {
               found = inEvent instanceof SensorEvent;
            } else {
               found = inEvent.getEncodedId() == item.getEncodedId();
            }

            if (found) {
               eventCombo.setSelectedIndex(pos);
            }
         }
      } else {
         // All other events are matched by eventType, except sensor events, which are matched by
         // class.
         for (int pos = 0; pos < size && found == false; pos++) {
            item = (GpioEvent) eventCombo.getItemAt(pos);
            if (item instanceof SensorEvent) {
               found = inEvent instanceof SensorEvent;
            } else {
               found = inEvent.eventType == item.eventType;
            }

            if (found) {
               eventCombo.setSelectedIndex(pos);
            }
         }
      }

      if (!found) {
         // When no entry matches, the event dialog is not loaded with the mapping's event.
         eventCombo.setSelectedIndex(0);
      } else {
         eventEditor.setEvent(inEvent);
      }

      // The parameter button follows the mapping's event, not the selected combo entry.
      this.messages.getAction("eventParameters").setEnabled(inEvent.isEnabled());

      found = false;
      size = actionCombo.getItemCount();
      GpioAction gAction;

      // The loop stops at the first matching action entry.
      for (int pos = 0; pos < size && found == false; pos++) {
         gAction = (GpioAction) actionCombo.getItemAt(pos);
         switch (outAction.id) {
            case 785:
               // shown under the entry with id 784
               if (gAction.id == 784) {
                  actionCombo.setSelectedIndex(pos);
                  found = true;
               }
               break;
            default:
               if (gAction.id == outAction.id) {
                  actionCombo.setSelectedIndex(pos);
                  found = true;
               }
         }
      }

      if (!found) {
         actionCombo.setSelectedIndex(0);
         // With no matching entry, onActionChanged loads the action dialog from entry 0, so the
         // dialog and combo still agree.
         onActionChanged();
      } else {
         actionEditor.setAction(outAction);
      }

      // The parameter button follows the mapping's action, and the mapping's name and
      // uninterrupted flag fill the remaining fields.
      parametersButton.setEnabled(outAction.isEnabled());
      descriptionField.setText(m.getEntityName());
      uninterruptedBox.setSelected(m.testFlag(2));
   }

   /**
    * Runs for each new event selection. An entry that is not yet defined either gets defined
    * through defineMissing or is replaced by entry 0. The action group 240 follows the chosen
    * event, and the event dialog opens when the popup asked for it.
    */
   private void onEventChanged() {
      GpioEvent event = (GpioEvent) eventCombo.getSelectedItem();
      eventCombo.setPopupVisible(false);
      switch (event.getState()) {
         case 1:
            // not defined yet: offer to define it, else fall back to the first entry
            if (defineMissing(event)) {
               break;
            }
         case 2:
            // pendingOpen is cleared before reselecting, so the replaced entry does not open a
            // dialog.
            eventCombo.pendingOpen = false;
            eventCombo.setSelectedIndex(0);
            event = (GpioEvent) eventCombo.getSelectedItem();
            break;
         default:
            break;
      }

      // Action group 240 is selectable only after this one event type; otherwise the group is
      // hidden, and a selected action of that group is replaced by entry 0.
      if (event.eventType == -2147482624) {
         actionCombo.setGroupEnabled(true, 240);
      } else {
         actionCombo.setGroupEnabled(false, 240);
         if (((GpioEntity) actionCombo.getSelectedItem()).getId() == 240) {
            actionCombo.setSelectedIndex(0);
         }
      }

      // The dialog is loaded even when the event has no parameters, so buildMapping always reads
      // the chosen event.
      this.eventEditor.setEvent(event);
      if (event.isEnabled()) {
         this.messages.getAction("eventParameters").setEnabled(true);
         // Opens the dialog only for selections made by a popup click on an entry marked
         // openOnSelect, centred on the click point, and clears the request so it opens only once.
         if (eventCombo.pendingOpen) {
            eventCombo.pendingOpen = false;
            showEventParameters(eventCombo.popupLocation);
         }
      } else {
         this.messages.getAction("eventParameters").setEnabled(false);
      }
   }

   /**
    * Handles action selections the same way as onEventChanged: undefined or state-2 entries fall
    * back to entry 0, then the action dialog and parameter button follow the new action.
    */
   private void onActionChanged() {
      GpioAction action = (GpioAction) actionCombo.getSelectedItem();
      actionCombo.setPopupVisible(false);
      switch (action.getState()) {
         case 1:
            if (defineMissing(action)) {
               break;
            }
         case 2:
            actionCombo.pendingOpen = false;
            actionCombo.setSelectedIndex(0);
            action = (GpioAction) actionCombo.getSelectedItem();
            break;
         default:
            break;
      }

      actionEditor.setAction(action);

      if (action.isEnabled()) {
         parametersButton.setEnabled(true);

         if (actionCombo.pendingOpen) {
            actionCombo.pendingOpen = false;
            showActionParameters(actionCombo.popupLocation);
         }
      } else {
         parametersButton.setEnabled(false);
      }
   }

   /**
    * Asks whether to define the missing entity and, on Yes, runs the registered action named by
    * the entity's define key. It returns true only if the entity's state is 0 afterwards, even
    * when the user said No.
    */
   private boolean defineMissing(GpioEntity2 missing) {
      String message = messages.getMessage("entityNotDefined");
      String title = messages.getTitle("warning");

      if (JOptionPane.showConfirmDialog(this, message, title,
         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
         Action action = messages.getAction(missing.getDefineKey());
         if (action != null) {
            action.actionPerformed(new ActionEvent(this,
               0, "defineEntity"));
         }
      }
      return missing.getState() == 0;
   }

   /**
    * Reads blocks from the byte array until the first PasswordBlock and returns its password. It
    * returns null when there is no such block or when reading throws.
    */
   public static String readDescription(byte[] contents) {
      ConfigBlock block;
      try {
         ByteArrayInputStream inBuffer = new ByteArrayInputStream(contents);
         DataInputStream in = new DataInputStream(inBuffer);

         while (in.available() > 0) {
            block = (ConfigBlock) recordReader.read(in);
            if (block instanceof PasswordBlock) {
               return ((PasswordBlock) block).getPassword();
            }
         }
      } catch (Exception e) {}

      return null;
   }

   /**
    * Replaces the document with the blocks read from contents and returns true only if every block
    * was read without error. On failure it shows a message and leaves whatever was loaded before
    * the error.
    */
   protected boolean loadData(byte[] contents) {
      ConfigBlock block = null;
      try {
         // Tabs and properties are cleared first so the loaded blocks are not mixed with the
         // previous document.
         tabbedPane.removeAll();
         GpioProperties.initializeAll();

         ByteArrayInputStream inBuffer = new ByteArrayInputStream(contents);
         DataInputStream in = new DataInputStream(inBuffer);
         VersionBlock version = null;

         // Blocks are read in file order; names from a table-name block only reach tabs that
         // already exist, since setTabTitle ignores indexes outside the tab range.
         while (in.available() > 0) {
            block = (ConfigBlock) recordReader.read(in);

            if (block instanceof MappingBlock) {
               addTables((MappingBlock) block);
            } else if (block instanceof VersionBlock) {
               version = (VersionBlock) block;
            } else if (block instanceof PasswordBlock) {
               showValidationDialog((PasswordBlock) block);
            } else if (block instanceof MappingBlock.TableNameBlock) {
               applyTabTitles( ( (MappingBlock.TableNameBlock) block));
            } else if (block.id == 65535) {
            }

            // Once a version block has been seen, it is checked again after every later block; a
            // failing check ends the load through LoadException.
            if (version != null) {
               checkVersion(version);
            }
         }

         // The message stays for 10 seconds before the clock replaces it.
         this.setStatus("INFO: File loaded.", 10);
         return true;

      } catch (LoadException e) {
         // A LoadException without a message, as thrown by a failed password dialog, ends the load
         // silently.
         if (e.getMessage() != null) {
            JOptionPane.showMessageDialog(this,
                                          e.getMessage(),
                                          messages.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
         }
         return false;
      } catch (EOFException e) {
         // Running out of data in the middle of a block is reported as a possibly corrupt file.
         String message = "Warning, read beyond end of file.\n" +
                          "The file may be corrupt.";
         JOptionPane.showMessageDialog(this, message, messages.
                                       getTitle("warning"),
                                       JOptionPane.WARNING_MESSAGE);
         return false;
      } catch (NullPointerException e) {
         // The last block read is named to help locate the bad data.
         String message = "Error: NullPointerException while reading data.\r\n" +
                          "REF: " + (block == null ? "Bad Data Block" : block.
                                     getEntityName());

         JOptionPane.showMessageDialog(this, message, messages.
                                       getTitle("error"),
                                       JOptionPane.ERROR_MESSAGE);
         return false;
      } catch (Exception e) {
         String message = "Error: reading data - " + e.getMessage() + "\r\n" +
                          "REF: " + (block == null ? "Bad Data Block" : block.
                                     getEntityName());

         JOptionPane.showMessageDialog(this, message, messages.
                                       getTitle("error"),
                                       JOptionPane.ERROR_MESSAGE);
         return false;
      } finally {
         // Runs on success and on every failure; counter 1 gives the impact label and any other
         // value the thermal label.
         titledBorder.setTitle(messages.getTitle("event2Action") + " - "
                               + (GpioProperties.getCounter() == 1 ?
                                  messages.
                                  getLabel("impact") :
                                  messages.getLabel("thermal")));
         this.repaint();
      }
   }

   private void checkVersion(VersionBlock vBlock) throws LoadException {
      String message;
      // Categories above MAX_VERSION are rejected with code 0: 17 fails, 16 passes.
      if (vBlock.getCategory() > MAX_VERSION) {
         message = messages.getMessage("versionToOld");
         throw new LoadException(message, 0);
      }

      // AGM features in the file need AGM support here
      if (vBlock.hasFlag(1) &&
          !GpioProperties.isFlagSet(1)) {
         throw new LoadException(requiredVersion, 1);
      }
   }

   private void showValidationDialog(PasswordBlock password) throws LoadException {
      // The dialog is built with the stored password, and its result is read right after
      // setVisible returns.
      RetryPasswordDialog dlg = new RetryPasswordDialog(this, password.getPassword());
      dlg.setSubtitle(GpioProperties.getStoredName());
      dlg.setVisible(true);

      if (dlg.isValid() == false) {
         // Code 2 with no message makes loadData return false without showing another dialog.
         throw new LoadException(null, 2);
      }
   }

   /**
    * Adds one tab per table of the block in order and selects the first one.
    */
   private void addTables(MappingBlock tables) {
      int tableCount = tables.getTableCount();
      for (int pos = 0; pos < tableCount; pos++) {
         addTableTab(tables.getTable(pos));
      }
      tabbedPane.setSelectedIndex(0);
   }

   private void applyTabTitles(MappingBlock.TableNameBlock b) {
      int size = b.getCount();
      for (int pos = 0; pos < size; pos++) {
         setTabTitle(pos, b.getNameAt(pos));
      }
   }

   /**
    * Shows the message, then delays the next clock tick by duration seconds; for example, 10 holds
    * the text for 10 seconds before the clock takes over again.
    */
   protected void setStatus(String message, int duration) {
      setStatusText(message);
      statusTimer.setInitialDelay(duration * 1000);
      statusTimer.restart();
   }

   private void setStatusText(String message) {
      statusLabel.setText(message);
   }

   /**
    * Adds tree nodes for places that use the entity of the given type and id, and returns true if
    * any were added. A null root is replaced by a new local root holding this frame.
    */
   public boolean collectUsages(int type, int id, DefaultMutableTreeNode root) {
      int size;

      if (root == null) {
         root = new DefaultMutableTreeNode(this, true);
      }

      size = root.getChildCount();
      switch (type) {
         case 0:
            // Type 0 first scans entity directory 1 and then falls through to also scan every
            // table; types 2 and 7 scan tables only; other types add nothing.
            collectEntityUsages(1, type, id, root);

         case 2:
         case 7:
            collectTableUsages(type, id, root);
            break;

         default:
            break;
      }
      return root.getChildCount() > size;
   }

   /**
    * Lets each table model add its own usage nodes, and reports whether the root gained children.
    */
   private boolean collectTableUsages(int type, int id,
                                      DefaultMutableTreeNode root) {
      int size = root.getChildCount();
      Object[] tables = this.getTables().toArray();
      for (int pos = 0; pos < tables.length; pos++) {
         ( (GpioTableModel) tables[pos]).usesGpioEntity(type, id, root);
      }

      return root.getChildCount() > size;
   }

   /**
    * Does the same for every entity in the given GpioProperties directory; a missing directory
    * adds nothing.
    */
   private boolean collectEntityUsages(int dirid, int type, int id,
                                       DefaultMutableTreeNode root) {
      int size = root.getChildCount();
      Vector entities = GpioProperties.getEntityList(dirid);

      if (entities != null) {
         for (Enumeration it = entities.elements(); it.hasMoreElements(); ) {
            ( (GpioEntity2) it.nextElement()).usesGpioEntity(type, id, root);
         }
      }

      return root.getChildCount() > size;
   }

   /**
    * Returns the trimmed tab title, or "Not found." for an index outside the tabs.
    */
   protected String getTabTitle(int tableIndex) {
      String result = "Not found.";
      int tabCount = tabbedPane.getTabCount();
      if (tabCount > 0 && tableIndex >= 0 && tableIndex < tabCount) {
         result = tabbedPane.getTitleAt(tableIndex);
      }
      return result.trim();
   }

   private void setTabTitle(int tableIndex, String tableName) {
      int tabCount = tabbedPane.getTabCount();
      if (tabCount > 0 && tableIndex >= 0 && tableIndex < tabCount) {
         tabbedPane.setTitleAt(tableIndex, tableName);
      }
   }

   protected int getSelectedTableIndex() {
      return this.tabbedPane.getSelectedIndex();
   }

   /**
    * Requires at least one tab: with none, getSelectedComponent returns null and this call fails.
    */
   protected MappingTable getCurrentTable() {
      return (MappingTable) ( (JScrollPane) tabbedPane.getSelectedComponent()).
         getViewport().getView();
   }

   public GpioTableModel getCurrentModel() {
      return (GpioTableModel) this.getCurrentTable().getModel();
   }

   protected byte[] serialize() throws IOException {
      // The 10 KB buffer is only an initial size; the stream grows as saveAll writes.
      ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(10 * 1024);
      DataOutputStream out = new DataOutputStream(outBuffer);
      GpioProperties.saveAll(out);
      return outBuffer.toByteArray();
   }

   /**
    * Builds the event dialog and places it so that it is centred on location. For example, a point
    * at (400, 300) and a 200×100 dialog give a top-left corner of (300, 250). The given Point is
    * changed in place.
    */
   private void showEventParameters(Point location) {
      try {
         eventEditor.buildPanel();
         Dimension dim = eventEditor.getSize();
         location.translate( ( -1 * (int) (dim.getWidth() / 2.00)),
                             ( -1 * (int) (dim.getHeight() / 2.00)));
         eventEditor.setLocation(location);
         eventEditor.setVisible(true);
      } catch (Exception e) {
         // Any failure while building or showing the dialog is only printed to standard output.
         System.out.println(e.getMessage());
      }
   }

   /**
    * Same centring as showEventParameters, for the action dialog.
    */
   private void showActionParameters(Point location) {
      try {
         actionEditor.buildContent();
         Dimension dim = actionEditor.getSize();
         location.translate( ( -1 * (int) (dim.getWidth() / 2.00)),
                             ( -1 * (int) (dim.getHeight() / 2.00)));
         actionEditor.setLocation(location);
         actionEditor.setVisible(true);
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   private void openConfiguration() {
      GpioConfigDialog dlg = new GpioConfigDialog(this);
      // After a valid result, validateSettings rebuilds only if a model or hardware change has
      // raised the VALIDATE flag.
      if (dlg.isValid()) {
         this.validateSettings();
      }
   }

   /**
    * After a valid result, the event or action dialog is reloaded when the current selection is
    * the entry whose parameters depend on data fields (event 131072, action 1281).
    */
   private void openDataFields() {
      DataFieldDialog gf = new DataFieldDialog(this);

      if (gf.isValid()) {
         GpioEvent guiEvent = (GpioEvent) this.eventCombo.getSelectedItem();
         if (guiEvent.getId() == 131072) {
            eventEditor.setEvent(guiEvent);
         }

         GpioAction guiAction = (GpioAction) this.actionCombo.getSelectedItem();
         if (guiAction.getId() == 1281) {
            actionEditor.setAction(guiAction);
         }
      }
   }

   /**
    * Reloads the action dialog when the selected action has id 1282, whose parameters depend on
    * the report definitions.
    */
   private void openReports() {
      GpioReportsDialog dlg = new GpioReportsDialog(this);
      if (dlg.isValid()) {
         GpioAction guiAction = (GpioAction) this.actionCombo.getSelectedItem();
         if (guiAction.getId() == 1282) {
            actionEditor.setAction(guiAction);
         }
      }
   }

   /**
    * Reloads the event dialog for event 131073 and the action dialog for action 1283 when these
    * are selected.
    */
   private void openTimers() {
      GpioTimersDialog dlg = new GpioTimersDialog(this);
      if (dlg.isValid()) {
         GpioEvent guiEvent = (GpioEvent) this.eventCombo.getSelectedItem();
         if (guiEvent.getId() == 131073) {
            eventEditor.setEvent(guiEvent);
         }

         GpioAction guiAction = (GpioAction) this.actionCombo.getSelectedItem();
         if (guiAction.getId() == 1283) {
            actionEditor.setAction(guiAction);
         }
      }
   }

   /**
    * Rebuilds both combos for the current mode from getCounter(), selects the first non-separator
    * entry of each and loads it into the dialogs, then updates the panel title and the visibility
    * of the state labels.
    */
   private void refreshAll() {
      boolean found = false;
      int size;
      int amode = GpioProperties.getCounter();

      // The combo actions are detached while the lists are cleared and refilled, so the change
      // handlers do not run for intermediate selections; they are attached again afterwards.
      eventCombo.setAction(null);
      eventCombo.removeAllItems();
      actionCombo.setAction(null);
      actionCombo.removeAllItems();

      GpioEvent[] events = GpioEvent.filterEvents(amode);

      size = events.length;

      for (int pos = 0; pos < size; pos++) {
         eventCombo.addItem(events[pos]);

         // Each entry is stamped with the mode it was listed for.
         events[pos].uniqueId = amode;

         // Separators are skipped, so the first real entry of each list becomes the selection.
         if (!found && events[pos].getId() != -268435456) {
            eventCombo.setSelectedIndex(eventCombo.getItemCount() - 1);
            eventEditor.setEvent(events[pos]);
            found = true;
         }
      }

      GpioAction[] actions = GpioAction.filterActions(amode);

      found = false;
      size = actions.length;
      for (int pos = 0; pos < size; pos++) {
         actionCombo.addItem(actions[pos]);

         actions[pos].uniqueId = amode;

         if (!found && actions[pos].getId() != -268435456) {
            actionCombo.setSelectedIndex(actionCombo.getItemCount() - 1);
            actionEditor.setAction(actions[pos]);
            found = true;
         }
      }

      eventCombo.setAction(messages.getAction("eventChanged"));
      actionCombo.setAction(messages.getAction("actionChanged"));

      StringBuffer title = new StringBuffer(messages.getTitle("event2Action") +
                                            " - ");

      // Mode 1 shows impact, mode 0 thermal, and any other value T4M.
      title.append(amode == IMPACT_MODE ? messages.getLabel("impact") : (amode ==
         THERMAL_MODE ? messages.getLabel("thermal") : "T4M"));

      // Without hardware, all three state labels are hidden; with hardware, all three are shown,
      // including those hidden for non-AGM setups in clearInputsAndBuild.
      if (!((Boolean) HardwareProperties.get("PROP_HARDWARE")).
          booleanValue()) {
         title.append(", No Hardware");

         inputState.setVisible(false);
         outputState.setVisible(false);
         relayState.setVisible(false);
      } else {
         inputState.setVisible(true);
         outputState.setVisible(true);
         relayState.setVisible(true);
      }

      titledBorder.setTitle(title.toString());
      this.repaint();
   }

   /**
    * Revalidates every table and ORs their flags together, then shows one warning listing errors
    * and/or warnings if any of the upper flag bits are set.
    */
   private void checkErrors() {
      GpioTableModel table;
      int state = 0;
      for (Enumeration it = this.getTables().elements(); it.hasMoreElements(); ) {
         table = (GpioTableModel) it.nextElement();
         table.validateAll();
         state = state | table.getFlags();
      }

      // only the upper bits carry error and warning flags
      if ( (state & ~0xffff) > 0) {
         String msg = "";

         // For example, one table with 0x10000 and another with 0x20000 give a state of 0x30000,
         // so both the error and the warning text are shown, followed by the action text.
         if ( (state & 0x10000) > 0) {
            msg = messages.getMessage("tableHasErrors");
         }
         if ( (state & 0x20000) > 0) {
            msg += messages.getMessage("tableHasWarning");
         }
         msg += messages.getMessage("tableErrorWarningAction");
         JOptionPane.showMessageDialog(this, msg, messages.
                                       getTitle("warning"),
                                       JOptionPane.WARNING_MESSAGE);
      }
   }

   protected void updateTitle() {
      DocumentNameBlock block = (DocumentNameBlock) GpioProperties.getBlock(32768);
      // Adds "*" to the title while the SAVE_NEEDED system flag is set.
      super.setTitle(title + " - " + block.getDocumentName() +
                     (ResourceUiFactory.getSystemFlag("SAVE_NEEDED") ? "*" : ""));
   }

   /**
    * Points the user to the docs folder under the current working directory.
    */
   void showManual() {
      JOptionPane.showMessageDialog(null, "The user's manual is provided as a Word document and\n" +
         "as a htm file. You either need to have Microsoft Word\n" +
         "installed or a viewer that can display htm pages, e.g.\n" +
         "Internet Explorer.\n\n" +
         "The manual file is at the following location:\n\n" +

         System.getProperty("user.dir") + File.separatorChar + "docs" +
         File.separatorChar, "User's Manual Location", JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Runs at most once per raising of the VALIDATE flag; the flag is cleared before the rebuild,
    * so a new change event during the rebuild raises it again.
    */
   public void validateSettings() {
      if (ResourceUiFactory.getSystemFlag(VALIDATE_KEY)) {
         ResourceUiFactory.setSystemFlag(VALIDATE_KEY, Boolean.valueOf(false));
         refreshAll();
         this.checkErrors();
      }
   }

   private void warnAgmFeature(Number oldValue, Boolean newValue) {
      // oldValue.equals(1) compares against an Integer, so the warning shows only for an Integer
      // old value of 1, a new value of true, and while showAgmWarning is set.
      if (oldValue.equals(1) && newValue.equals(true) && showAgmWarning) {
         JLabel theLabel = new JLabel("<HTML>An AGM feature was selected.<br><br>" +
                                      "Please note that the printer requires a <b>special" +
                                      "<br>security key</b> in order to accept a GPIO program" +
                                      "<br>file with AGM features." +
                                      "<br><br></HTML>");

         JCheckBox notShowCb = new JCheckBox("Don't show this message again.",
            false);
         JPanel msgPanel = new JPanel(new BorderLayout());
         msgPanel.add(theLabel, BorderLayout.CENTER);
         msgPanel.add(notShowCb, BorderLayout.SOUTH);
         JOptionPane.showMessageDialog(this,
                                       msgPanel,
                                       messages.getTitle("warning") +
                                       " - AGM Feature Selected",
                                       JOptionPane.WARNING_MESSAGE);

         // Ticking the check box suppresses this warning for every frame until the class is loaded
         // again.
         showAgmWarning = !notShowCb.isSelected();
      }
   }

   /**
    * Ends loadData with a message to show; the codes used in this class are 0 for a version that
    * is too new, 1 for missing AGM support and 2 for a failed password dialog.
    */
   private class LoadException extends Exception {
      public final int errorCode;

      public LoadException(String e, int errorCode) {
         super(e);
         this.errorCode = errorCode;
      }
   }

   /**
    * Table view of one mapping table. It adds icon headers, a fixed narrow first column,
    * drag-to-reorder rows and automatic enabling of the Update action.
    */
   class MappingTable extends JTable {
      boolean editing = false;
      private int dragRow = -1;
      /**
       * Header renderer that copies the header's colours and font and puts the mapping, event or
       * action icon in columns 1 to 3; column 0 has no icon.
       */
      DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
         Icon mappingIcon = new Mapping().getIcon();
         Icon eventIcon = new GpioEvent().getIcon();
         Icon actionIcon = new GpioAction().getIcon();

         public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            if (table != null) {
               JTableHeader header = table.getTableHeader();
               if (header != null) {
                  this.setForeground(header.getForeground());
                  this.setBackground(header.getBackground());
                  this.setFont(header.getFont());
               }
            }

            switch (column) {
               case 0:
                  this.setIcon(null);
                  break;
               case 1:
                  this.setIcon(mappingIcon);

                  break;
               case 2:
                  this.setIcon(eventIcon);

                  break;
               case 3:
                  this.setIcon(actionIcon);
                  break;
            }
            this.setText( (value == null) ? "" : value.toString());

            return this;
         }
      };

      public MappingTable(GpioTableModel model) {
         super(model);
         // Cells holding Mapping values are drawn by GpioCellRenderer.
         this.setDefaultRenderer(Mapping.class, new GpioCellRenderer());

         TableColumn column = this.getColumn(model.getColumnName(0));

         // Column 0 is fixed at 20 pixels wide.
         column.setMaxWidth(20);
         column.setMinWidth(20);

         column = this.getColumn(model.getColumnName(1));

         // The frame's shared key and mouse listeners give every table the same Enter, Delete and
         // double-click handling.
         addKeyListener(keyListener);
         addMouseListener(mouseListener);
         tableHeader.setDefaultRenderer(this.cellRenderer);
         cellRenderer.setBorder(UIManager.getBorder(
            "TableHeader.cellBorder"));
         // Column dragging is disabled.
         tableHeader.setReorderingAllowed(false);
         setBackground(Color.white);

         Icon mappingIcon = new Mapping().getIcon();
         // Rows are as tall as the mapping icon, or 15 pixels when it has none.
         this.setRowHeight(mappingIcon != null ? mappingIcon.getIconHeight() :
                           15);
      }

      public void tableChanged(TableModelEvent evt) {
         super.tableChanged(evt);
         // After rows are inserted the first new row is selected, so a freshly added mapping is
         // highlighted.
         if (evt.getType() == TableModelEvent.INSERT) {
            changeSelection(evt.getFirstRow(), evt.getColumn(), false, false);
         }
      }

      /**
       * Records the row under a left-button press as the start of a drag and clears it on release.
       */
      protected void processMouseEvent(MouseEvent e) {
         int id = e.getID();

         if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
            int row = rowAtPoint(e.getPoint());
            if (id == MouseEvent.MOUSE_PRESSED) {
               dragRow = row;
            } else if (id == MouseEvent.MOUSE_RELEASED) {
               dragRow = -1;
            }
         }

         super.processMouseEvent(e);
      }

      /**
       * While the left button drags over a different row, the row being dragged is moved one step
       * to it and stays selected.
       */
      protected void processMouseMotionEvent(MouseEvent e) {
         int id = e.getID();

         if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
            if (id == MouseEvent.MOUSE_DRAGGED) {
               int row = rowAtPoint(e.getPoint());
               // For example, pressing on row 1 and dragging down over rows 2 and 3 calls
               // moveRow(1, 2) and then moveRow(2, 3); positions outside any row give -1 and are
               // ignored.
               if (row != -1 && row != dragRow) {
                  ( (GpioTableModel) this.getModel()).moveRow(dragRow, row);
                  dragRow = row;
                  setRowSelectionInterval(dragRow, dragRow);
               }
            }
         }

         super.processMouseMotionEvent(e);
      }

      /**
       * Enables Update only while exactly one row is selected.
       */
      public void valueChanged(ListSelectionEvent evt) {
         super.valueChanged(evt);

         Action action = messages.getAction("updateMapping");
         if (action != null) {
            ListSelectionModel model = (ListSelectionModel) evt.getSource();
            // For example, rows 2 to 4 selected give minimum 2 and maximum 4, so Update is
            // disabled.
            if (model.isSelectionEmpty() ||
                model.getMinSelectionIndex() != model.getMaxSelectionIndex()) {
               action.setEnabled(false);
            } else {
               action.setEnabled(true);
            }
         }

      }
   }
}
