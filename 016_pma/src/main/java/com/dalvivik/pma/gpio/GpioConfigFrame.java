/*
 * Provides a Swing window for editing a table of GPIO mappings, each pairing a trigger event with
 * an action, together with an eight-bit initial input state, and loads and saves them as tagged
 * binary data through GpioFileIO. The editor fields at the top work on a private copy held in
 * currentMapping. Add and Update copy that into the MappingTableModel, and pressing Enter on a
 * selected row loads a copy back into the editor. Every change sets the modified flag, which puts
 * an asterisk in the title and makes new, open and exit offer to save first. The static access
 * methods at the end forward to private methods so code outside the class can call them.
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
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

import com.dalvivik.pma.products.ProductInfo;
import com.dalvivik.pma.products.SplashWindow2;
import com.dalvivik.pma.security.PasswordCodec;
import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.hexview.PasswordCheckDialog;
import com.dalvivik.pma.hexview.PasswordDialog;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.GpioFileIO;
import com.dalvivik.pma.util.MessageBundle;

public class GpioConfigFrame extends JFrame
{
  /**
   * Shared Runtime used by openManual to launch the manual on Windows.
   */
  public static Runtime runtime = Runtime.getRuntime();

  /**
   * Static bundle that supplies titles, labels, messages and icons, and also serves as the
   * registry for named actions, so every frame instance shares one action table.
   */
  public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");

  private ProductInfo product = null;

  /**
   * Tag values of the saved format; parseFile and serializeFile use the same numbers as literals,
   * so changing a constant here does not change the file format.
   */
  public static final int MAPPING_TAG = 0x00;
  public static final int FILE_NAME_TAG = 0x8000;
  public static final int FILE_NAME_ID = 32768;
  public static final int PASSWORD_TAG = 0x8001;

  protected JMenuBar menuBar;

  protected JToolBar toolBar;

  /**
   * Null until a file has been opened or saved; while it is null, saveFile always asks for a
   * target file.
   */
  protected File currentFile = null;

  protected String fileName = "new.gpc";
  /**
   * An empty or blank password means serializeFile writes no password tag and parseFile asks for
   * nothing on load.
   */
  protected String password = "";
  protected MappingTable mappingTable = new MappingTable(this, new MappingTableModel());

  /**
   * Drives the asterisk in the title and decides whether confirmDiscardChanges prompts at all.
   */
  private boolean modified = false;

  private String title = resources.getTitle("application");

  private JTextField nameField = new JTextField();
  private EventComboBox eventCombo = new EventComboBox(this, GpioEvent2.VALUES);
  private EventComboBox actionCombo = new EventComboBox(this, GpioEvent.VALUES);
  private JLabel statusLabel = new JLabel("Status: Ok");
  private JButton parametersButton = new JButton();

  /**
   * Table row chosen by a single-row selection, kept in sync by MappingTable.valueChanged; it is
   * null whenever zero or several rows are selected.
   */
  private Mapping selectedMapping = null;
  /**
   * Scratch mapping bound to the editor fields; it is always a clone, so edits never reach a table
   * row until Add or Update copies them.
   */
  private Mapping currentMapping = new Mapping();

  private InputStatePanel inputPanel = new InputStatePanel(this);

  private Timer statusTimer;
  private KeyListener keyListener = new DClosure3(this);
  private MouseListener mouseListener = new DClosure4(this);

  public GpioConfigFrame()
  {
    this(null);
  }

  public GpioConfigFrame(ProductInfo pi)
  {
    try
    {
      product = pi;
      // The title is set here and reset by setModified, which appends the file name and an
      // asterisk when modified.
      setTitle(title + " - " + fileName);

      buildUi();
      setSize(640, 480);
      ConfigSupport.install(this);
      // setVisible(true) calls newFile, so the table and file state start empty; clearEditor then
      // blanks the editor fields and focuses the name field.
      showSplash(true);
      setVisible(true);
      clearEditor();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void buildUi()
    throws Exception
  {
    Container cc = getContentPane();
    cc.setLayout(new BorderLayout());

    // Each name is wrapped in an action and registered under its Name value. Registration has to
    // come first because every later getAction call in this method, and the menu and tool bar
    // lookups, find actions by these same names.
    String[] actions = { "new", "open", "save", "saveas", "password", "quit", "parameters", "eventParameters", "newMapping", "addMapping", "updateMapping", "eventChanged", "actionChanged", "statusTimer", "about", "manual" };
    for (int i = 0; i < actions.length; i++)
    {
      AbstractAction a = new MainFrame.BaseGpioManagerAction(this, actions[i]);
      resources.register(a.getValue("Name"), a);
    }

    // Update starts disabled and is enabled only while exactly one table row is selected (see
    // MappingTable.valueChanged).
    resources.getAction("updateMapping").setEnabled(false);

    // The timer fires the statusTimer action; showStatus restarts it with a longer initial delay
    // whenever a message is posted.
    statusTimer = new Timer(1000, resources.getAction("statusTimer"));
    statusTimer.start();

    menuBar = resources.getMenuBar("menubar");
    setJMenuBar(menuBar);

    // The combo boxes report selection changes through these actions. loadMapping detaches them
    // temporarily so that programmatic selection does not overwrite the mapping being loaded.
    eventCombo.setAction(resources.getAction("eventChanged"));
    actionCombo.setAction(resources.getAction("actionChanged"));

    toolBar = resources.getToolBar("toolbar");
    toolBar.setFloatable(false);

    JPanel middlePanel = new JPanel(new BorderLayout());

    Border emborder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
    TitledBorder borderTitle = new TitledBorder(emborder, resources.getTitle("event2Action") + " - (T5000)");

    JPanel mapperPanel = new JPanel(new GridBagLayout());

    parametersButton.setAction(resources.getAction("parameters"));
    parametersButton.setText(resources.getLabel("parameters") + "...");

    JButton eventParametersButton = new JButton(resources.getAction("eventParameters"));
    eventParametersButton.setText(resources.getLabel("parameters") + "...");

    JPanel eventPanel = new JPanel(new GridBagLayout());
    eventPanel.setBorder(borderTitle);

    JButton button1 = new JButton(resources.getAction("newMapping"));
    button1.setText(resources.getLabel("new"));

    JButton button2 = new JButton(resources.getAction("addMapping"));
    button2.setText(resources.getLabel("add"));

    JButton button3 = new JButton(resources.getAction("updateMapping"));
    button3.setText(resources.getLabel("update"));

    CompoundBorder cborder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
    buttonPanel.setBorder(cborder);

    this.mappingTable.setDefaultRenderer(Mapping.class, new MappingCellRenderer());

    cc.add(this.toolBar, "North");
    cc.add(middlePanel, "Center");

    JPanel p5 = new JPanel(new GridBagLayout());
    CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), BorderFactory.createEmptyBorder(0, 0, 0, 0));
    p5.setBorder(compoundBorder);

    JLabel inputLabel = new JLabel("Initial GPIO Input State:");
    p5.add(inputLabel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 14, 0, new Insets(0, 0, 9, 11), 0, 0));

    p5.add(this.inputPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 1.0D, 10, 2, new Insets(0, 0, 0, 0), 0, 0));

    JPanel p6 = new JPanel(new BorderLayout());
    p6.add(new JScrollPane(this.mappingTable), "Center");
    p6.add(p5, "South");

    // The value 3 is JTabbedPane.BOTTOM, so the map tabs sit below their content.
    JTabbedPane p2 = new JTabbedPane(3);
    p2.addTab("Map 1", p6);
    p2.addTab("Map 2", new JScrollPane(new JTable(1, 10)));

    p2.setEnabledAt(1, false);

    middlePanel.add(p2, "Center");
    middlePanel.add(mapperPanel, "North");

    mapperPanel.add(eventPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 2, new Insets(5, 0, 5, 5), 0, 0));

    eventPanel.add(this.nameField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, 10, 2, new Insets(5, 0, 5, 5), 0, 0));

    eventPanel.add(new JLabel(resources.getLabel("action") + ":"), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 11), 0, 0));

    eventPanel.add(new JLabel(resources.getLabel("event") + ":"), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 11, 0, new Insets(5, 5, 5, 11), 0, 0));

    eventPanel.add(this.eventCombo, new GridBagConstraints(1, 1, 1, 1, 0.0D, 1.0D, 10, 2, new Insets(5, 0, 5, 5), 0, 0));

    eventPanel.add(this.actionCombo, new GridBagConstraints(1, 2, 1, 1, 0.0D, 1.0D, 11, 2, new Insets(5, 0, 0, 5), 0, 0));

    eventPanel.add(new JLabel(resources.getLabel("name") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 11), 0, 0));

    eventPanel.add(eventParametersButton, new GridBagConstraints(2, 1, 1, 1, 0.0D, 1.0D, 13, 0, new Insets(5, 5, 5, 5), 0, 0));

    eventPanel.add(this.parametersButton, new GridBagConstraints(2, 2, 1, 1, 0.0D, 1.0D, 13, 0, new Insets(5, 5, 5, 5), 0, 0));

    mapperPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(13, 0, 7, 0), 0, 0));

    buttonPanel.add(button1, null);
    buttonPanel.add(button2, null);
    buttonPanel.add(button3, null);

    this.statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
    JPanel statusPanel = new JPanel(new GridLayout());
    statusPanel.add(this.statusLabel, null);
    cc.add(statusPanel, "South");
    // Key and mouse listeners give the table its Enter and Delete handling (handleKey) and its
    // mouse behaviour.
    this.mappingTable.addKeyListener(this.keyListener);
    this.mappingTable.addMouseListener(this.mouseListener);

    // The "On" column is pinned to 20 pixels by setting the same minimum and maximum width.
    TableColumn column = this.mappingTable.getColumn("On");
    column.setMaxWidth(20);
    column.setMinWidth(20);

    // Column reordering is turned off so the view columns keep the model's order.
    this.mappingTable.getTableHeader().setReorderingAllowed(false);
    this.mappingTable.setBackground(Color.white);
  }

  protected void processWindowEvent(WindowEvent we)
  {
    // ID 201 is WindowEvent.WINDOW_CLOSING. When confirmExit returns false the event is swallowed
    // and the window stays open.
    if ((we.getID() == 201) && (!confirmExit()))
    {
      return;
    }
    super.processWindowEvent(we);
  }

  /**
   * Either ends the JVM or returns false. Any answer other than Cancel (2), including a successful
   * save, calls System.exit, so the method never returns true.
   */
  protected boolean confirmExit()
  {
    if (confirmDiscardChanges() != 2)
    {
      System.exit(0);
    }
    return false;
  }

  private void handleKey(KeyEvent ke)
  {
    int key = ke.getKeyCode();
    // Key code 10 is Enter and 127 is Delete. Both are consumed so JTable's own Enter handling,
    // which moves the selection down a row, does not run as well.
    if (key == 10)
    {
      if (this.mappingTable.getSelectedRowCount() > 0)
      {
        editSelectedMapping();
      }
      ke.consume();
    }
    else if (key == 127)
    {
      deleteSelectedRows();
      ke.consume();
    }
  }

  /**
   * Removes every selected row and then reselects one row so that repeated Delete presses keep
   * working. For example, with rows 4 and 5 selected out of 6, four rows remain and row min(4, 3)
   * = 3, the new last row, is selected.
   */
  private void deleteSelectedRows()
  {
    if (this.mappingTable.getSelectedRowCount() <= 0)
    {
      return;
    }
    MappingTableModel model = (MappingTableModel)this.mappingTable.getModel();
    int[] indices = this.mappingTable.getSelectedRows();
    model.removeMappings(indices);
    setModified(true);

    int count = this.mappingTable.getRowCount();
    if (count > 0)
    {
      int row = Math.min(indices[0], count - 1);
      this.mappingTable.getSelectionModel().setSelectionInterval(row, row);
    }
  }

  /**
   * Aborts if the user cancels the save prompt (2). Otherwise it empties the table, resets the
   * editor to a blank mapping, clears all eight input states and resets the file name and
   * password. Passing false to setFileName also clears the modified flag.
   */
  protected void newFile()
  {
    if (confirmDiscardChanges() == 2)
    {
      return;
    }
    this.currentFile = null;
    ((MappingTableModel)this.mappingTable.getModel()).clearMappings();

    loadMapping(new Mapping());
    this.inputPanel.setState(0);

    setFileName("new.gpc", false);
    this.password = "";
  }

  /**
   * Resets the modified flag before newFile so that showing the frame never triggers a save prompt
   * for data that was never edited.
   */
  public void setVisible(boolean b)
  {
    super.setVisible(b);
    if (!b)
    {
      this.modified = false;
    }
    else
    {
      this.modified = false;
      newFile();
    }
  }

  /**
   * Updates the name first, because setModified builds the title from fileName.
   */
  protected void setFileName(String s, boolean modified)
  {
    this.fileName = s;
    setModified(modified);
  }

  /**
   * Clears the editor fields but leaves the table untouched. The combo selections go back to the
   * first item, and this passes through the attached change actions.
   */
  private void clearEditor()
  {
    this.currentMapping = new Mapping();

    this.nameField.setText("");
    this.eventCombo.setSelectedIndex(0);
    this.actionCombo.setSelectedIndex(0);

    this.nameField.requestFocus();
  }

  /**
   * Adds a clone so that later edits in the editor do not change the row just added. The editor
   * keeps its contents, so pressing Add again creates another copy.
   */
  private void addMapping()
  {
    MappingTableModel model = (MappingTableModel)this.mappingTable.getModel();
    this.currentMapping.setName(this.nameField.getText());
    model.addMapping((Mapping)this.currentMapping.clone());
    setModified(true);
  }

  /**
   * Relies on selectedMapping being non-null, which holds while the Update action is enabled (a
   * single row is selected). The event and action are cloned so the table row and the editor never
   * share objects.
   */
  private void updateMapping()
  {
    this.selectedMapping.setName(this.nameField.getText());
    this.selectedMapping.setGpioEvent((GpioEvent2)this.currentMapping.getGpioEvent().clone());
    this.selectedMapping.setGpioAction((GpioEvent)this.currentMapping.getGpioAction().clone());

    int row = this.mappingTable.getSelectedRow();
    ((MappingTableModel)this.mappingTable.getModel()).fireTableRowsUpdated(row, row);
    setModified(true);
  }

  /**
   * Package-visible so the table's key and mouse handlers can load the selected row into the
   * editor.
   */
  final void editSelectedMapping()
  {
    MappingTableModel model = (MappingTableModel)this.mappingTable.getModel();
    loadMapping(model.getMapping(this.mappingTable.getSelectedRow()));
  }

  private void loadMapping(Mapping mapping)
  {
    // A null mapping becomes a blank one; anything else is cloned, so editing never touches the
    // table row it came from.
    this.currentMapping = (mapping == null ? new Mapping() : (Mapping)mapping.clone());

    this.nameField.setText(this.currentMapping.getName());

    int count = this.eventCombo.getItemCount();
    GpioEvent2 event = this.currentMapping.getGpioEvent();

    // The change action is detached while the index is set, because applyEventChange would
    // otherwise rewrite the loaded event's parameter and name from the combo item.
    this.eventCombo.setAction(null);
    for (int i = 0; i < count; i++)
    {
      GpioEvent2 e = (GpioEvent2)this.eventCombo.getItemAt(i);
      // events without a usable category are matched by their type instead
      if ((event.category != Integer.MIN_VALUE) && (event.category != -2147483136))
      {
        if (event.category == e.category)
        {
          this.eventCombo.setSelectedIndex(i);
          break;
        }
      }
      else if (event.type == e.type)
      {
        this.eventCombo.setSelectedIndex(i);
        break;
      }
    }
    this.eventCombo.setAction(resources.getAction("eventChanged"));

    // The event Parameters button follows whether the loaded event reports itself as enabled.
    resources.getAction("eventParameters").setEnabled(event.isEnabled());

    count = this.actionCombo.getItemCount();
    GpioEvent action = this.currentMapping.getGpioAction();

    this.actionCombo.setAction(null);
    // Actions are matched only by type, unlike events, and the first matching item wins. If
    // nothing matches, the previous selection stays.
    for (int i = 0; i < count; i++)
    {
      GpioEvent e = (GpioEvent)this.actionCombo.getItemAt(i);
      if (e.type == action.type)
      {
        this.actionCombo.setSelectedIndex(i);
        break;
      }
    }
    this.actionCombo.setAction(resources.getAction("actionChanged"));

    this.parametersButton.setEnabled(action.isEnabled());
  }

  /**
   * Copies the chosen combo item's type and name into the editor's event, then updates whether its
   * Parameters button is enabled. The other event settings stay as they were.
   */
  private void applyEventChange()
  {
    GpioItem label = (GpioEvent2)this.eventCombo.getSelectedItem();
    GpioEvent2 event = this.currentMapping.getGpioEvent();
    event.setParameter(label.getType());
    event.setName(label.getName());
    resources.getAction("eventParameters").setEnabled(event.isEnabled());
  }

  /**
   * Same as applyEventChange, but for the action combo and the action Parameters button.
   */
  private void applyActionChange()
  {
    GpioEvent e = (GpioEvent)this.actionCombo.getSelectedItem();
    GpioEvent action = this.currentMapping.getGpioAction();
    action.setParameter(e.getType());
    action.setName(e.getName());
    this.parametersButton.setEnabled(action.isEnabled());
  }

  /**
   * Returns 1 without prompting when nothing is modified. Otherwise it shows a Yes/No/Cancel
   * question: closing the dialog (-1) counts as Cancel (2), Yes returns saveFile's result (0 on
   * success, 2 on cancel or failure), and No clears the modified flag. Callers treat 2 as "abort
   * the operation".
   */
  protected int confirmDiscardChanges()
  {
    int retCode = 1;
    if (this.modified)
    {
      retCode = JOptionPane.showConfirmDialog(this, resources.getMessage("datachanged"), getTitle(), 1, 3);
      if (retCode == -1)
      {
        retCode = 2;
      }

      switch (retCode)
      {
      case 0:
        retCode = saveFile(false);
        break;
      case 1:
        setModified(false);
      }

    }

    return retCode;
  }

  /**
   * File name, current file and table contents are replaced only when GpioFileIO reports status 0.
   * On failure the program beeps and shows the reader's error for four seconds.
   */
  private void openFile()
  {
    if (confirmDiscardChanges() == 2)
    {
      return;
    }

    FileChooser fc = new FileChooser("pca;map;gpc", "PCA Configuration File");

    fc.showOpenDialog(this);

    File file = fc.getSelectedFile();

    if (file != null)
    {
      GpioFileIO gpioIO = new GpioFileIO();

      byte[] configData = gpioIO.read(file, "GPIO");

      if (gpioIO.getStatus() == 0)
      {
        showStatus("File loaded", 4);
        setFileName(file.getName(), false);

        this.currentFile = file;

        parseFile(configData);
      }
      else
      {
        Toolkit.getDefaultToolkit().beep();
        showStatus(gpioIO.getErrorMessage(), 4);
      }
    }
  }

  /**
   * Reads tags until the stream is empty. Each tag begins with an unsigned 16-bit ID; tag 0 is
   * followed by a short and the model data, and any other tag by a 32-bit length and that many
   * payload bytes. Any exception is printed and ends the parse, leaving whatever was already
   * applied.
   */
  protected void parseFile(byte[] data)
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream ds = new DataInputStream(bais);

      while (ds.available() > 0)
      {
        int tagID = ds.readShort() & 0xFFFF;
        byte[] tagData;
        // tag 0 holds the mapping table, all other tags carry a length-prefixed payload
        if (tagID == 0)
        {
          // Skips the short that serializeFile writes after tag 0.
          ds.readShort();

          MappingTableModel model = (MappingTableModel)this.mappingTable.getModel();
          model.readFrom(ds);
          // The eight input buttons are set from the state the model read from the file.
          this.inputPanel.setState(model.getDefaultInputState());
        }
        else
        {
          // Only the low 16 bits of the stored length are used, so the payload is at most 65535
          // bytes.
          int size = ds.readInt() & 0xFFFF;

          tagData = new byte[size];

          ds.read(tagData);
          switch (tagID)
          {
          case 32768:
            this.fileName = new String(tagData);
            break;
          case 32769:
            PasswordCodec.init();
            this.password = PasswordCodec.decode(new String(tagData));
            // The file name tag comes before the password tag in serializeFile, so the dialog can
            // show the loaded name. If the check fails, the editor is reset and parsing stops.
            if (!checkPassword(this.password, this.fileName))
            {
              newFile();
              return;
            }

            break;
          default:
            // Tags other than 0, 0x8000 and 0x8001 are skipped after their payload is read, and a
            // version message is shown for ten seconds.
            showStatus(resources.getMessage("versionToOld"), 10);
          }
        }
      }
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
  }

  /**
   * The timeout is in seconds. For example, a timeout of 4 fires the statusTimer action after 4000
   * ms and then every 1000 ms, since the timer repeats at its one-second delay.
   */
  protected void showStatus(String s, int timeout)
  {
    this.statusLabel.setText(s);
    this.statusTimer.setInitialDelay(timeout * 1000);
    this.statusTimer.restart();
  }

  /**
   * Returns 0 on success and 2 when the user declines or writing fails. Passing true for force
   * always shows the file chooser (Save As), while false reuses currentFile when there is one.
   */
  private int saveFile(boolean force)
  {
    boolean save = true;

    MappingTableModel model = (MappingTableModel)this.mappingTable.getModel();
    if (!model.hasEnabledMappings())
    {
      // The question offers Yes or No. No aborts with a status message. Yes continues, but passes
      // false to commit instead of true.
      int res = JOptionPane.showConfirmDialog(this, resources.getMessage("noActiveMappings") + "\n" + resources.getMessage("saveAnyway"), resources.getTitle("question"), 0, 3);

      if (res == 1)
      {
        showStatus(resources.getMessage("statusNoActiveMappings"), 6);

        return 2;
      }

      save = false;
    }

    Object area = null;
    File file;
    if ((this.currentFile == null) || (force))
    {
      FileChooser fc = new FileChooser("pca;map;gpc", "PCA Configuration File");

      if (fc.showSaveDialog(this) != 0)
      {
        return 2;
      }

      file = fc.getSelectedFile();
    }
    else
    {
      file = this.currentFile;
    }

    if (file != null)
      try
      {
        GpioFileIO gpioIO = new GpioFileIO();
        // The target is opened with a fixed entry name, type byte and "GPIO" marker. The content
        // is then set from serializeFile and written by commit.
        gpioIO.write(file, "_gpiomap.dat", (byte)65, new String("GPIO").getBytes());

        // The title and file name are updated before serializing, because serializeFile stores
        // fileName as its first tag.
        setFileName(file.getName(), false);

        gpioIO.setContent(serializeFile());
        gpioIO.commit(save);

        this.currentFile = file;
      }
      catch (Exception ex)
      {
        System.out.println(ex);
        // On failure the modified flag is set again so the unsaved data is still flagged.
        setModified(true);
        return 2;
      }
    return 0;
  }

  /**
   * Writes an optional file name tag (0x8000), an optional encoded password tag (0x8001), both as
   * short ID, int length and bytes, and then tag 0 with a short 1 followed by the model. This
   * matches the layout parseFile expects, and tag 0 comes last.
   */
  protected byte[] serializeFile()
    throws IOException
  {
    MappingTableModel model = (MappingTableModel)this.mappingTable.getModel();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10240);
    DataOutputStream ds = new DataOutputStream(outStream);

    if ((this.fileName != null) && (this.fileName.length() > 0))
    {
      ds.writeShort(32768);

      ds.writeInt(this.fileName.length());
      // writeBytes keeps only the low byte of each character, so the length written above equals
      // the byte count.
      ds.writeBytes(this.fileName);
    }

    // The password is trimmed before saving, so a password made only of spaces is treated as no
    // password.
    this.password = this.password.trim();

    if (this.password.length() > 0)
    {
      PasswordCodec.init();
      String qp = PasswordCodec.encode(this.password);
      ds.writeShort(32769);

      ds.writeInt(qp.length());
      ds.writeBytes(qp);
    }

    ds.writeShort(0);
    ds.writeShort(1);

    // The input buttons' state is copied into the model just before writing, because the model
    // holds it only for the file.
    model.setDefaultInputState(this.inputPanel.getState());

    model.writeTo(ds);
    return outStream.toByteArray();
  }

  private void showEventDialog(Point location)
  {
    Component configDialog = new GpioSettingsDialog(this, this.currentMapping.getGpioEvent());
    // Centers the dialog horizontally on the given point, with its top edge at the point's y.
    configDialog.setLocation(location.x - configDialog.getSize().width / 2, location.y);
    configDialog.setVisible(true);
  }

  private void showActionDialog(Point location)
  {
    Component configDialog = new GpioEditDialog(this, this.currentMapping.getGpioAction());
    configDialog.setLocation(location.x - configDialog.getSize().width / 2, location.y);
    configDialog.setVisible(true);
  }

  private void createModelCombo()
  {
    JComboBox s = new JComboBox(new String[] { "Thermal T5000" });
  }

  /**
   * Rebuilds the title each time. For example, a modified file named map.gpc gives "<title> -
   * map.gpc*".
   */
  private void setModified(boolean flag)
  {
    this.modified = flag;
    setTitle(this.title + " - " + this.fileName + (flag ? "*" : ""));
  }

  /**
   * The stored password changes only if the dialog ends valid. Entries longer than 12 characters
   * trigger a warning before readPassword is called with a limit of 12.
   */
  private void editPassword()
  {
    PasswordDialog pd = new PasswordDialog(this, resources.getMessage("setPassword"), "Password", "OptionPane.questionIcon");
    pd.setPlainPassword(this.password.trim());
    pd.setVisible(true);
    if (pd.isValid())
    {
      if (pd.getPassword(false).trim().length() > 12)
      {
        JOptionPane.showMessageDialog(this, resources.getMessage("passwordsLengthWarning"), resources.getTitle("warning"), 2);
      }

      this.password = pd.readPassword(false, 12);
    }
  }

  /**
   * Shows a dialog against the stored password and returns whether the user's entry was accepted.
   */
  protected boolean checkPassword(String password, String fileName)
  {
    PasswordCheckDialog pcd = new PasswordCheckDialog(this, password);
    pcd.setFileName(fileName);
    pcd.setVisible(true);
    return pcd.isValid();
  }

  /**
   * Looks for gpioguide.doc in the docs folder under the working directory. On Windows it opens
   * the file through CMD START; on other systems it only shows a message naming the folder. Errors
   * are printed and otherwise ignored.
   */
  void openManual()
  {
    try
    {
      String fileSep = System.getProperty("file.separator");
      String docPath = System.getProperty("user.dir") + fileSep + "docs";
      String manualPath = docPath + fileSep + "gpioguide.doc";
      String osName = System.getProperty("os.name").trim().toLowerCase();

      File f = new File(manualPath);
      if (f.exists())
      {
        if (osName.startsWith("win"))
        {
          Process p = runtime.exec("CMD /X /Q /C START " + manualPath);
        }
        else
        {
          JOptionPane.showMessageDialog(this, resources.getMessage("manual") + " '" + docPath + "'.", resources.getTitle("information"), 1);
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this, resources.getMessage("manualNotFound1") + " 'gpioguide.doc' " + resources.getMessage("manualNotFound2") + " '" + docPath + "' .", resources.getTitle("warning"), 2);
      }
    }
    catch (Exception ex)
    {
      System.out.println(ex);
    }
  }

  void showSplash(boolean useDelay)
  {
    // When useDelay is true, setting the NOSPLASH system property to "true" (any case) suppresses
    // the splash. A splash is shown only when product information was supplied.
    if ((useDelay) && (System.getProperty("NOSPLASH", "false").toLowerCase().equals("true")))
    {
      return;
    }

    if (this.product != null)
    {
      SplashWindow2 splash = new SplashWindow2(this, this.product);
      splash.show();
    }
  }

  /**
   * Static forwarding methods that let code outside this class run the frame's private methods and
   * read its status label.
   */
  static void access$100(GpioConfigFrame frame, KeyEvent event)
  {
    frame.handleKey(event);
  }

  static void access$300(GpioConfigFrame frame)
  {
    frame.openFile();
  }

  static int access$400(GpioConfigFrame frame, boolean force)
  {
    return frame.saveFile(force);
  }

  static void access$500(GpioConfigFrame frame)
  {
    frame.clearEditor();
  }

  static void access$600(GpioConfigFrame frame)
  {
    frame.addMapping();
  }

  static void access$700(GpioConfigFrame frame)
  {
    frame.updateMapping();
  }

  static void access$800(GpioConfigFrame frame)
  {
    frame.applyEventChange();
  }

  static void access$900(GpioConfigFrame frame)
  {
    frame.applyActionChange();
  }

  static void access$1000(GpioConfigFrame frame)
  {
    frame.createModelCombo();
  }

  static void access$1100(GpioConfigFrame frame)
  {
    frame.editPassword();
  }

  static void access$1200(GpioConfigFrame frame, Point location)
  {
    frame.showEventDialog(location);
  }

  static void access$1300(GpioConfigFrame frame, Point location)
  {
    frame.showActionDialog(location);
  }

  static JLabel access$1400(GpioConfigFrame frame)
  {
    return frame.statusLabel;
  }

  /**
   * Renders combo box items. Items of the marker type get an etched border and brightened
   * selection colours, whether or not they are selected.
   */
  static class ListItemRenderer extends JLabel
    implements ListCellRenderer, Serializable
  {
    protected Border normalBorder;
    protected Border selectedBorder;
    private final GpioConfigFrame frame;

    public ListItemRenderer(GpioConfigFrame gpioconfigframe)
    {
      frame = gpioconfigframe;

      normalBorder = new EmptyBorder(1, 1, 1, 1);
      selectedBorder = new EtchedBorder(1);
      setOpaque(true);
      setBorder(normalBorder);
    }

    /**
     * An empty label would measure zero height, so a single space is measured instead and the text
     * restored. Empty items then keep a normal row height.
     */
    public Dimension getPreferredSize()
    {
      if ((getText() == null) || (getText().equals("")))
      {
        setText(" ");
        Dimension d = super.getPreferredSize();
        setText("");
        return d;
      }
      return super.getPreferredSize();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // separator items are drawn with an etched border and cannot be selected
      if ((value instanceof GpioItem) && (((GpioItem)value).getType() == -268435456))
      {
        setBorder(selectedBorder);
        setBackground(list.getSelectionBackground().brighter());
        setForeground(list.getSelectionForeground().brighter());
      }
      else
      {
        setBorder(normalBorder);
        if (isSelected)
        {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground()); } else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }
      }
      setFont(list.getFont());
      setText(value == null ? "" : value.toString());

      return this;
    }
  }

  /**
   * Eight LED-style toggles, one per input, packed into an int where bit i holds input i+1.
   */
  static class InputStatePanel extends JPanel
  {
    private JRadioButton[] buttons;

    private final GpioConfigFrame frame;

    public InputStatePanel(GpioConfigFrame gpioconfigframe)
    {
      frame = gpioconfigframe;

      this.buttons = new JRadioButton[8];

      setLayout(new GridBagLayout());
      for (int i = 0; i < this.buttons.length; i++)
      {
        this.buttons[i] = new GpioConfigFrame.OptoCouplerButton(gpioconfigframe, i + 1);
        add(this.buttons[i], new GridBagConstraints(i, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(5, 0, 5, 0), 0, 0));
      }
    }

    /**
     * Sets bit i for each selected button. For example, inputs 1 and 3 selected give 1 | 4 = 5.
     */
    public int getState()
    {
      int state = 0;
      for (int i = 0; i < this.buttons.length; i++)
      {
        if (this.buttons[i].isSelected())
        {
          state |= 1 << i;
        }
      }
      return state;
    }

    /**
     * Selects button i when bit i is set, so setState(5) selects inputs 1 and 3. Bits above the
     * eighth are ignored.
     */
    public void setState(int state)
    {
      for (int i = 0; i < this.buttons.length; i++)
        this.buttons[i].setSelected((state & 1 << i) > 0);
    }
  }

  /**
   * Radio button for one numbered input that shows its state as LED icons and a detailed HTML
   * tooltip.
   */
  static class OptoCouplerButton extends JRadioButton
  {
    int inputNumber = 0;
    ToolTipManager toolTipManager;
    int dismissDelay;
    public static final int DISMISS_DELAY_MS = 10000;
    private final GpioConfigFrame frame;

    public OptoCouplerButton(GpioConfigFrame gpioconfigframe, int number)
    {
      super("" + number, GpioConfigFrame.resources.getIcon("ledIcon"), false);

      frame = gpioconfigframe;
      toolTipManager = ToolTipManager.sharedInstance();
      // The shared ToolTipManager's dismiss delay is read once here, so processMouseEvent can
      // restore it when the mouse leaves.
      dismissDelay = toolTipManager.getDismissDelay();

      this.inputNumber = number;
      // Values 1 and 0 are SwingConstants.TOP and CENTER, which put the number centered above the
      // icon.
      setVerticalTextPosition(1);
      setHorizontalTextPosition(0);
      setSelectedIcon(GpioConfigFrame.resources.getIcon("ledSelec"));

      setFocusPainted(false);

      setPressedIcon(GpioConfigFrame.resources.getIcon("ledPress"));
      setRolloverIcon(GpioConfigFrame.resources.getIcon("ledRoll"));
      setRolloverSelectedIcon(GpioConfigFrame.resources.getIcon("ledSRoll"));

      this.toolTipManager.registerComponent(this);
    }

    public void processMouseEvent(MouseEvent me)
    {
      int id = me.getID();

      // keep the tooltip visible longer while the mouse is over the button
      if (id == 504)
      {
        // IDs 504 and 505 are MOUSE_ENTERED and MOUSE_EXITED. The shared manager is global, so the
        // longer delay applies to every tooltip until the mouse leaves this button.
        this.toolTipManager.setDismissDelay(10000);
      }
      else if (id == 505)
      {
        this.toolTipManager.setDismissDelay(this.dismissDelay);
      }
      super.processMouseEvent(me);
    }

    /**
     * Built on every request, so the embedded image follows the current selected state.
     */
    public String getToolTipText()
    {
      String result = "<html>Input Opto-coupler <b>" + this.inputNumber + "</b> - <i>initial state =</i> ";
      if (isSelected())
      {
        result = result + "<IMG src=" + GpioConfigFrame.resources.getImagePath("optosel") + " alt=Image Not found!><P>";
      }
      else
      {
        result = result + "<IMG src=" + GpioConfigFrame.resources.getImagePath("optoicon") + " alt=Image Not found!><P>";
      }

      result = result + "<P><b>Explanation:</b><P><P>";
      result = result + "If an event is assigned to above Opto-coupler and the event's state<P>";
      result = result + "does not match it's initial state, de action mapped to the event<P>";
      result = result + "will be performed at power up.";

      result = result + "</html>";

      return result;
    }
  }

  /**
   * Table of mappings that supports drag reordering and keeps the frame's selectedMapping and
   * Update action in step with the selection.
   */
  static class MappingTable extends JTable
  {
    private final GpioConfigFrame frame;

    public MappingTable(GpioConfigFrame gpioconfigframe, MappingTableModel model)
    {
      super(model);

      frame = gpioconfigframe;
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
      int id = e.getID();
      // dragging with the left button moves the selected mapping to the row under the mouse
      int modifiers = e.getModifiers(); int row;
      // ID 506 is MOUSE_DRAGGED and 0x10 is the first-button mask. For example, selecting row 2
      // and dragging over rows 3 and 4 moves the mapping one step at a time, and the selection
      // follows so the next step starts from the new row.
      if ((id == 506) && ((modifiers & 0x10) > 0) && (
        ((row = rowAtPoint(e.getPoint())) != -1) && (row != getSelectedRow())))
      {
        MappingTableModel model = (MappingTableModel)getModel();
        model.moveMapping(getSelectedRow(), row);
        setRowSelectionInterval(row, row);
      }

      super.processMouseMotionEvent(e);
    }

    public void valueChanged(ListSelectionEvent e)
    {
      // The superclass runs first so the table's own selection repaint still happens.
      super.valueChanged(e);

      Action updateAction = GpioConfigFrame.resources.getAction("updateMapping");
      // Guards against getAction returning null, as can happen when selection events arrive before
      // buildUi has registered the actions.
      if (updateAction == null)
      {
        return;
      }
      ListSelectionModel lsm = (ListSelectionModel)e.getSource();

      // Update is possible only when the first and last selected indices are equal, meaning
      // exactly one row is selected.
      if ((lsm.isSelectionEmpty()) || (lsm.getMinSelectionIndex() != lsm.getMaxSelectionIndex()))
      {
        this.frame.selectedMapping = null;
        updateAction.setEnabled(false);
      }
      else
      {
        MappingTableModel model = (MappingTableModel)this.frame.mappingTable.getModel();
        this.frame.selectedMapping = model.getMapping(getSelectedRow());
        updateAction.setEnabled(true);
      }
    }
  }

  /**
   * Combo box whose items cannot be selected if they have the marker type drawn specially by
   * ListItemRenderer.
   */
  static class EventComboBox extends JComboBox
  {
    private final GpioConfigFrame frame;

    public EventComboBox(GpioConfigFrame gpioconfigframe, Object[] values)
    {
      super(values);

      frame = gpioconfigframe;
      setRenderer(new ListItemRenderer(gpioconfigframe));
    }

    public void setSelectedIndex(int index)
    {
      Object value = getItemAt(index);

      // Selecting a marker item is ignored, so the previous selection stays; the same marker is
      // checked in ListItemRenderer.
      if (((value instanceof GpioItem)) && (((GpioItem)value).getType() == -268435456))
      {
        return;
      }
      super.setSelectedIndex(index);
    }

    /**
     * Installs its own UI delegate in place of the look-and-feel default. Because JComboBox calls
     * updateUI during construction and on look-and-feel changes, the custom delegate is always in
     * use.
     */
    public void updateUI()
    {
      setUI(new DClosure(this));
    }
  }
}
