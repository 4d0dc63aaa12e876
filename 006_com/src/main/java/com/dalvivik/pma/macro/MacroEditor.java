/*
 * Provides the main macro window: ten MacroPanel rows, a menu to create, open, save and close
 * macro sets, and a status area that shows printing progress. Macro sets are stored as a
 * GZIP-compressed Java object stream of ten MacroProperties objects in panel order; writeMacros
 * produces that stream and loadMacros reads it back. The modified flag, which this class only
 * clears, decides through confirmSave whether new, open and close first ask to save. runMacro
 * hands one macro to the shared PrintTask, and that task reports back through update to drive the
 * progress bar, the status label and the Stop button.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrintTask;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

public class MacroEditor extends JFrame
  implements Observer, ActionListener
{
  /**
   * Shared statically so that MacroDialog and the editor read labels and messages from the same
   * bundle.
   */
  public static MessageBundle resources =
    new MessageBundle('e', "com.dalvivik.pma.resources.MacroEdit");
  /**
   * The panel count is fixed at ten, and the loops in buildUi, loadMacros, writeMacros and
   * resetMacros all use the literal 10 to match it.
   */
  private MacroPanel[] macroPanels = new MacroPanel[10];
  private JMenuBar menuBar;
  boolean modified = false;
  /**
   * A single print task serves every macro; setPrinter and runMacro configure it, and this editor
   * observes it for progress.
   */
  private PrintTask printStatus = new PrintTask();
  private Frame parent;
  private JPanel macroListPanel = new JPanel();
  private JProgressBar progressBar = new JProgressBar();
  private JButton stopButton = new JButton(resources.getLabel("stop"));
  private JLabel destinationLabel = new JLabel("LPT1");
  private JLabel printToLabel = new JLabel(resources.getLabel("printTo"));
  private JLabel statusTitleLabel = new JLabel(resources.getLabel("status"));
  private JLabel statusLabel = new JLabel(resources.getLabel("idle"));
  private JLabel macroNameLabel = new JLabel(resources.getLabel("macroName"));
  private JLabel copiesLabel = new JLabel(resources.getLabel("copies"));
  /**
   * Null until a file is opened, saved or found at the default location; saveMacros uses null to
   * decide between asking for a name and overwriting the file.
   */
  private File currentFile = null;
  private String title = resources.getTitle("Title");

  public MacroEditor (Frame parent)
  {
    this.parent = parent;
    try
    {
      this.setTitle(title);
      buildUi();
      pack();
      WindowLayout.centerOn(parent, this);
      this.setResizable(false);
      // Loads the default file only after buildUi has created the panels, because loadMacros fills
      // those panels.
      loadDefaultConfig();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void buildUi () throws Exception
  {
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    // Each name becomes the NAME value of a MenuAction, and MenuAction.actionPerformed uses that
    // same string to pick the operation, so the two lists must match.
    String[] actionNames = new String[] {"new", "open", "save", "saveas", "close"};
    for (int i = 0; i < actionNames.length; i++)
    {
      AbstractAction action = new MenuAction(this, actionNames[i]);
      resources.addMenuAction(action.getValue(Action.NAME), action);
    }
    menuBar = resources.buildMenuBar();
    this.setJMenuBar(menuBar);
    stopButton.addActionListener(this);
    progressBar.setBorder(new EtchedBorder());
    progressBar.setStringPainted(true);
    progressBar.setToolTipText(resources.getTooltip("progress"));
    stopButton.setEnabled(false);
    macroListPanel.setLayout(new BoxLayout(macroListPanel, BoxLayout.Y_AXIS));
    cp.add(macroNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 5, 0, 0), 0, 0));
    cp.add(copiesLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 25), 0, 0));
    cp.add(macroListPanel, new GridBagConstraintsCreator(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    cp.add(printToLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    cp.add(destinationLabel, new GridBagConstraintsCreator(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
    cp.add(statusTitleLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    cp.add(statusLabel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
    cp.add(progressBar, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
    cp.add(stopButton, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));
    printStatus.addObserver(this);
    // Panels are labelled 1 to 10 and are written and read in this index order.
    for (int i = 0; i < 10; i++)
    {
      macroPanels[i] = new MacroPanel(this, "" + (i + 1));
      macroListPanel.add(macroPanels[i]);
    }
  }

  /**
   * Returns true when the caller should abort its action. Nothing unsaved gives false; Yes saves
   * through saveMacrosAs and aborts only if modified is still set afterwards; No discards changes
   * and proceeds; Cancel aborts.
   */
  protected boolean confirmSave (boolean defNo)
  {
    boolean rval = false;
    if (modified)
    {
      // Passed as the option type: NO_OPTION gives Yes/No/Cancel, YES_OPTION gives Yes/No.
      int defaultBtn = defNo ?
        JOptionPane.NO_OPTION :
        JOptionPane.YES_OPTION;
      switch (JOptionPane.showConfirmDialog(
        this, 
        resources.getMessage("saveFirst"),
        resources.getString("question"),
        defaultBtn,
        JOptionPane.QUESTION_MESSAGE))
      {
      case JOptionPane.YES_OPTION:
        saveMacrosAs();
        // If the save dialog was cancelled or the write failed, modified stays true, and the
        // pending action is aborted.
        if (modified) rval = true;
        break;
      case JOptionPane.NO_OPTION:
        modified = false;
        break;
      case JOptionPane.CANCEL_OPTION:
        rval = true;
        break;
      // Closing the dialog counts as Cancel where Cancel is offered.
      case JOptionPane.CLOSED_OPTION:
        // Closing the dialog counts as Cancel when defNo offered one (abort); in the Yes/No form
        // from requestClose, closing proceeds.
        rval = defNo;
        break;
      }
    }
    return rval;
  }

  protected void closeEditor (boolean defNo)
  {
    // The parent frame must be a ProductFrame, since it is cast to one to close the window.
    if (!confirmSave(defNo))
      ((ProductFrame)parent).closeMacroWindow();
  }

  public void requestClose ()
  {
    closeEditor(false);
  }

  /**
   * Reads exactly ten objects; a file that is not GZIP data, holds fewer objects or holds another
   * class throws. Every such failure shows the same invalid-file message, and panels filled before
   * the failure keep their new values.
   */
  protected void loadMacros (String name)
  {
    try
    {
      FileInputStream fos = new FileInputStream(name);
      GZIPInputStream gzos = new GZIPInputStream(fos);
      ObjectInputStream oos = openMacroStream(gzos);
      for (int i = 0; i < 10; i++)
        macroPanels[i].setProperties(
          (MacroProperties)oos.readObject());
      oos.close();
      // Reached only when all ten objects were read, so a failed load leaves the modified flag as
      // it was.
      modified = false;
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(
        this,
        resources.getMessage("invalidMacroFile"),
        resources.getString("error"),
        JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Wraps the stream so that class descriptors resolve only to MacroProperties and proxy classes
   * are always refused. Any other class name stops reading with InvalidClassException, and
   * loadMacros reports that as an invalid file.
   */
  private ObjectInputStream openMacroStream (InputStream in) throws IOException
  {
    return new ObjectInputStream(in)
    {
      protected Class resolveClass (ObjectStreamClass desc)
        throws IOException, ClassNotFoundException
      {
        if (!desc.getName().equals(MacroProperties.class.getName()))
          throw new InvalidClassException(desc.getName(), "unexpected class in macro file");
        return super.resolveClass(desc);
      }

      protected Class resolveProxyClass (String[] interfaces)
        throws IOException, ClassNotFoundException
      {
        throw new InvalidClassException("proxy", "unexpected class in macro file");
      }
    };
  }

  /**
   * Asks with defNo true, so the save prompt offers Cancel; the chooser opens only if confirmSave
   * returns false.
   */
  void openMacros ()
  {
    if (!confirmSave(true))
    {
      FileChooser fileChooser =
        new FileChooser("mcf", resources.getLabel("mcfFiles"));
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setDialogTitle(resources.getString("loadMacroConfigs"));
      int retval = fileChooser.showOpenDialog(this);
      switch (retval)
      {
        case JFileChooser.APPROVE_OPTION:
          currentFile = fileChooser.getSelectedFile();
          if (currentFile != null)
          {
            // The title is updated even when loadMacros fails, because failures are handled inside
            // loadMacros and do not reach this code.
            loadMacros(currentFile.getPath());
            this.setTitle(title + " - " + currentFile.getName());
          }
          else
          {
            JOptionPane.showMessageDialog(
              this,
              resources.getMessage("macroFileNotFound"),
              resources.getString("error"),
              JOptionPane.ERROR_MESSAGE);
          }
          break;
      }
    }
  }

  /**
   * Load config from default file location
   */
  protected void loadDefaultConfig ()
  {
    // The default path comes from the parent's preferences; if no file exists there, the panels
    // keep their initial contents and currentFile stays null.
    String defaultFileName = ((ProductFrame)parent)
      .getPreferences().macroConfigFile;
    File f = new File(defaultFileName);
    if (f.exists())
    {
      loadMacros(defaultFileName);
      currentFile = f;
      this.setTitle(title + " - " + currentFile.getName());
    }
  }

  void saveMacros ()
  {
    if (currentFile == null)
      saveMacrosAs();
    else
      writeMacros();
  }

  void writeMacros ()
  {
    try
    {
      // Overwrites the file at currentFile, so currentFile must be non-null before this is called.
      FileOutputStream fos = new FileOutputStream(currentFile.getPath());
      GZIPOutputStream gzos = new GZIPOutputStream(fos);
      ObjectOutputStream oos = new ObjectOutputStream(gzos);
      // The write order must match the read order in loadMacros, because objects are matched to
      // panels only by position.
      for (int i = 0; i < 10; i++)
        oos.writeObject(macroPanels[i].getProperties());
      oos.flush();
      oos.close();
      // Cleared only after the stream closed without an IOException; confirmSave relies on this
      // flag to detect a failed save.
      modified = false;
    }
    catch (IOException ex)
    {
      // Shows the exception object itself as the dialog message.
      JOptionPane.showMessageDialog(this, ex, getTitle(), JOptionPane.ERROR_MESSAGE);
    }
  }

  void saveMacrosAs ()
  {
    FileChooser fileChooser =
      new FileChooser("mcf", resources.getLabel("mcfFiles"));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setDialogTitle(resources.getString("saveMacroConfigs"));
    int retval = fileChooser.showSaveDialog(this);
    switch (retval)
    {
      case JFileChooser.APPROVE_OPTION:
        // The chosen file becomes currentFile before writing, so later plain saves go to the same
        // file.
        currentFile = fileChooser.getSelectedFile();
        if (currentFile != null)
        {
          writeMacros();
          this.setTitle(title + " - " + currentFile.getName());
        }
        else
        {
          JOptionPane.showMessageDialog(
            this,
            resources.getMessage("macroFileNotFound"),
            resources.getString("error"),
            JOptionPane.ERROR_MESSAGE);
        }
        break;
    }
  }

/// OBESERVER INTERFACE ////////////////////////////////////////////////////////////
  public void update (Observable o, Object arg)
  {
    // Assumes the only observed object is the PrintTask registered in buildUi.
    PrintTask job = (PrintTask)o;
    int prog = job.getProgress();
    progressBar.setValue(prog);
    String stat = job.getStatus();
    statusLabel.setText(stat);
    // Only a progress of exactly 100 disables Stop; stopPrinting also disables it.
    if (prog == 100)
      stopButton.setEnabled(false);
  }

  public void setPrinterAddress (String address, String portName)
  {
    PrintModuleProperties lp = new PrintModuleProperties();
    // Builds settings with only type 2 and the address set, the same type value for which
    // setPrinter shows the network address.
    lp.type = 2;
    lp.networkAddress = address;
    printStatus.setSettings(lp);
    destinationLabel.setText(portName);
  }

  public void setPrinter (PrintModuleProperties props)
  {
    printStatus.setSettings(props);
    // Type 2 shows the network address; any other type shows the port name.
    if (props.type == 2)
      destinationLabel.setText(props.networkAddress);
    else
      destinationLabel.setText(props.portName);
  }

  protected void runMacro (MacroProperties props)
  {
    // Stop is enabled before the source is checked, so it stays enabled when an error message is
    // shown here.
    stopButton.setEnabled(true);
    // The copy count is set before the source, from the macro's repeat count.
    printStatus.setCopies(props.getRepeatCount());
    if (props.getUseFile())
    {
      //// use properties.getFileName as the absolute path
      if (!(printStatus.setSource(props.getFileName(), true)))
        JOptionPane.showMessageDialog(this, resources.getMessage("cannotOpenFile"),
          resources.getString("error"), JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      String macro = props.getMacroString();
      // An empty macro string prints nothing and shows an error instead.
      if (macro.length() > 0)
        printStatus.setSource(macro, false);
      else
        JOptionPane.showMessageDialog(this, resources.getMessage("noTextOrFileSet"),
          resources.getString("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  void stopPrinting ()
  {
    printStatus.cancel();
    stopButton.setEnabled(false);
  }

  /**
   * Runs only if confirmSave allows it. It forgets the current file and gives each panel fresh
   * properties named after its position; for example, index 0 gets the name 1 and index 9 gets 10.
   */
  void resetMacros ()
  {
    if (!confirmSave(true))
    {
      currentFile = null;
      for (int i = 0; i < 10; i++)
        macroPanels[i].setProperties(
          new MacroProperties((new Integer(i+1)).toString()));
    }
  }

  /**
   * Intercepts only the closing event, so the window closes only through closeEditor's save check
   * (with Cancel offered); every other window event goes on to the superclass.
   */
  protected void processWindowEvent (WindowEvent ev)
  {
    if (ev.getID() == WindowEvent.WINDOW_CLOSING)
    {
      closeEditor(true);
    }
    else super.processWindowEvent(ev);
  }

  public void actionPerformed (ActionEvent ev)
  {
    if (ev.getSource() == stopButton)
    {
      stopPrinting();
    }
  }

/// MENU ACTIONS /////////////////////////////////////////////////////////////////////
  static class MenuAction extends AbstractAction
  {
    private final MacroEditor editor;

    public MenuAction (MacroEditor menuEditor, String actionName)
    {
      super(actionName);
      editor = menuEditor;
    }

    public void actionPerformed (ActionEvent e)
    {
      // Dispatches on the NAME given in the constructor; a name that matches none of the five does
      // nothing.
      String action = getValue(Action.NAME).toString();
      if (action.equals("new"))
      {
        editor.resetMacros();
      }
      else if (action.equals("open"))
      {
        editor.openMacros();
      }
      else if (action.equals("save"))
      {
        editor.saveMacros();
      }
      else if (action.equals("saveas"))
      {
        editor.saveMacrosAs();
      }
      else if (action.equals("close"))
      {
        // Close from the menu uses defNo true, like the window close box, so its save prompt
        // offers Cancel.
        editor.closeEditor(true);
      }
    }
  }
}
