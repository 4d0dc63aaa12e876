package com.dalvivik.pma.cst;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.HexEditorPane;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Test window with an editable hex input pane and a read-only hex output pane side by side under a
 * Run/Stop toolbar. Runs happen on a TestRunner thread.
 */
public class CstTestFrame
    extends JFrame
    implements ActionListener {

  /** Resource bundle */
  private MessageBundle resources = CstManager.resources;
  /**
   * Field initializers run in declaration order, so resources must stay declared above every label
   * and button that reads it.
   */
  private JPanel toolbarPanel = new JPanel(new GridBagLayout());
  private JButton runButton = new JButton(resources.getLabel("run"));
  private JButton stopButton = new JButton(resources.getLabel("stop"));

  /**
   * Stays null until buildLayout reaches the split pane; if buildLayout throws earlier, the
   * divider call in the constructor fails with a NullPointerException.
   */
  private JSplitPane mainSplitPane = null;
  private JPanel inputPanel = new JPanel(new GridBagLayout());
  private JLabel inputLabel = new JLabel(resources.getLabel("input"));
  private HexEditorPane inputArea = new HexEditorPane();
  private JButton openButton = new JButton(resources.getLabel("open"));
  private JButton saveButton = new JButton(resources.getLabel("save"));
  private JButton saveAsButton = new JButton(resources.getLabel("saveas"));

  private JPanel outputPanel = new JPanel(new GridBagLayout());
  private JLabel outputLabel = new JLabel(resources.getLabel("output"));
  private HexEditorPane outputArea = new HexEditorPane();
  /**
   * Both save pairs use the same labels, so actionPerformed tells them apart only by object
   * identity.
   */
  private JButton saveOutputButton = new JButton(resources.getLabel("save"));
  private JButton saveOutputAsButton = new JButton(resources.getLabel("saveas"));

  /**
   * Null until a file is opened or saved; a null file makes Save show the chooser like Save As.
   */
  private File inputFile = null;
  private File outputFile = null;
  /**
   * Replaced on every run; Stop only reaches the most recent runner.
   */
  private TestRunner runner;
  private CstManager host;
  private JLabel inputStatusLabel = new JLabel();
  private JLabel outputStatusLabel = new JLabel();

  // Event handler, catches caret events to update the status bar
  private CaretListener caretListener = new CaretListener() {
    // Any caret move in either pane refreshes both status labels.
    public void caretUpdate(CaretEvent evt) {
      updateStatusLabels();
    }
  };

  /**
   * Constructor
   * @param host the owning CST manager
   * @param title the frame title
   */
  public CstTestFrame(CstManager host, String title) {
    super(title);
    this.host = host;
    // Layout errors are printed and swallowed, so the frame is still created, possibly half built.
    try {
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // Placement runs after buildLayout because pack() there gives the frame its size.
    WindowLocator.placeWindow(host, this);
    WindowLocator.centerOnFrame(host, this);
    // Divider halfway across the width less 10; for an 810 pixel frame it lands at 400.
    mainSplitPane.setDividerLocation( (this.getSize().width - 10) / 2);
  }

  /**
   * Builds the dialog window layout, adds listeners to components
   *
   * @throws java.lang.Exception
   */
  private void buildLayout() throws Exception {
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());

    // Create toolbar, contains run, stop, etc buttons
    Container runButtonsPanel = new JPanel(new GridLayout());
    ( (GridLayout) (runButtonsPanel.getLayout())).setHgap(5);
    runButtonsPanel.add(runButton, null);
    runButtonsPanel.add(stopButton, null);

    // Weight 1.0 with no fill and a west anchor keeps the button pair at natural size, pinned
    // left.
    toolbarPanel.add(runButtonsPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 0, 0));

    // Panel containing Open, Save, Save As Buttons
    Container fileButtonsPanel = new JPanel(new GridLayout(1, 0, 5, 0));
    fileButtonsPanel.add(openButton);
    fileButtonsPanel.add(saveButton);
    fileButtonsPanel.add(saveAsButton);

    // Input file status label
    inputStatusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

    // Build input side of layout
    inputPanel.add(inputLabel,
                   new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5), 0, 0));

    // Only the scroll pane has weight 1.0 in both directions, so it takes all spare space while
    // the label, status and button rows keep their natural height.
    inputPanel.add(new JScrollPane(inputArea),
                   new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0));

    inputPanel.add(inputStatusLabel,
                   new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0));

    inputPanel.add(fileButtonsPanel,
                   new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5), 0, 0));

    // Panel contatining Save and Save As buttons for output data
    Container outputButtonsPanel = new JPanel(new GridLayout(1, 0, 5, 0));
    outputButtonsPanel.add(saveOutputButton);
    outputButtonsPanel.add(saveOutputAsButton);

    // Output file status label
    outputStatusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

    // Build output side of layout
    outputPanel.add(outputLabel,
                    new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(5, 5, 5, 5), 0, 0));

    outputPanel.add(new JScrollPane(outputArea),
                    new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));

    outputPanel.add(outputStatusLabel,
                    new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));

    outputPanel.add(outputButtonsPanel,
                    new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(5, 5, 5, 5), 0, 0));

    mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, inputPanel,
                                   outputPanel);
    mainSplitPane.setOneTouchExpandable(true);

    // Only the test run writes the output pane; setEditingEnabled toggles the input pane alone.
    outputArea.setEditable(false);
    inputArea.setPopupEnabled(true);
    outputArea.setPopupEnabled(true);

    cp.add(toolbarPanel, BorderLayout.NORTH);
    cp.add(mainSplitPane, BorderLayout.CENTER);

    // Let's listen to some events
    this.addWindowListener(new WindowCloseHandler(this));
    runButton.addActionListener(this);
    stopButton.addActionListener(this);
    openButton.addActionListener(this);
    saveButton.addActionListener(this);
    saveAsButton.addActionListener(this);
    saveOutputButton.addActionListener(this);
    saveOutputAsButton.addActionListener(this);
    inputArea.addCaretListener(caretListener);
    outputArea.addCaretListener(caretListener);

    // Set the initial state of UI components accordingly
    setEditingEnabled(true);
    updateStatusLabels();
    // pack() must come last so the divider calculation in the constructor sees the final size.
    pack();
  }

  /**
   * Starts a test run on a background thread, or shows an error if the
   * current model has no entries.
   */
  private void startRun() {
    if (host.getCurrentModel().hasEntries() == true) {
      // A Thread can be started only once, so each run needs a fresh TestRunner.
      runner = new TestRunner(host, this);
      // Cleared on the event thread before the runner starts, so old results never mix with new
      // ones.
      outputArea.setText("");
      runner.start();
    }
    else {
      JOptionPane.showMessageDialog(this, resources.getMessage("testCstError"),
                                    resources.getLabel("testcst"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Stops a test run.
   */
  private void stopRun() {
    // Before the first run there is no runner and Stop does nothing.
    if (runner != null) {
      runner.abortSession();
    }
  }

  /**
   * <br>Method Name : saveFile
   * <br>
   * <br>Input Arg(s): file, isInputFile, forceDialog
   * <br>
   * <br>Return Type : void
   * <br>
   * <br>Description : Saves an input or output file, pops up the save dialog when the forceDialog
   * parameter is true or when the given File reference is null. If the user cancels the
   * dialog then the file wont be saved.
   * @param file
   * @param isInputFile
   * @param forceDialog
   */
  private void saveFile(File file, boolean isInputFile, boolean forceDialog) {
    boolean cancelDialog = false;
    // The chooser appears for Save As, or for Save when no file has been remembered yet.
    if (forceDialog == true || file == null) {
      FileChooser fc = new FileChooser();
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        file = fc.getSelectedFile();
      }
      else {
        // User cancelled dialog
        cancelDialog = true;
      }
    }
    // A cancelled chooser leaves the previous file and label untouched.
    if (file != null && cancelDialog == false) {
      try {
        if (isInputFile == true) {
          FileChooser.saveFile(file, inputArea.getBytes3(), false);
          // The file and label change only after the write succeeds; an IOException leaves both as
          // they were.
          inputFile = file;
          inputLabel.setText(resources.getLabel("input") + " - " +
                             inputFile.getPath());
        }
        else {
          FileChooser.saveFile(file, outputArea.getBytes3(), false);
          outputFile = file;
          outputLabel.setText(resources.getLabel("output") + " - " +
                              outputFile.getPath());
        }
      }
      catch (IOException ioe) {
        // Write errors go to standard output and are shown in an error dialog.
        System.out.println(ioe.toString());
        JOptionPane.showMessageDialog(this, ioe.toString(),
                                      resources.getLabel("save"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * <br>Method Name : openInputFile
   * <br>
   * <br>Input Arg(s): None
   * <br>
   * <br>Return Type : void
   * <br>
   * <br>Description : Opens a text file select by the user, and loads its contents into the
   * input edit area
   */
  private void openInputFile() {
    // The chooser lists files with the extensions given in the first argument.
    FileChooser fc = new FileChooser("txt;cap;pgl;vgl", "CST Input Files");
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      // A file that does not exist yet is remembered so Save later targets this path; an existing
      // file is remembered only after it has been loaded.
      File selected = fc.getSelectedFile();
      if (selected != null && selected.exists() == true) {
        try {
          inputArea.setBytes(FileChooser.loadFile(selected), 1);
          inputFile = selected;
          inputLabel.setText(resources.getLabel("input") + " - " + inputFile.getPath());
          inputArea.setCaretPosition(0);
        }
        catch (IOException ex) {
          System.out.println(ex.toString());
          JOptionPane.showMessageDialog(this, ex.toString(),
                                        resources.getLabel("open"),
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
      else {
        inputFile = selected;
      }
    }
  }

  /**
   * Returns the input text area component
   */
  public HexEditorPane getInputArea() {
    return inputArea;
  }

  /**
   * Returns the output text area component
   */
  public HexEditorPane getOutputArea() {
    return outputArea;
  }

  /**
   * Disables or enables the buttons and the input area depending on what state we are in.
   * @param enabled Set if most editing functions are enabled.
   */
  protected void setEditingEnabled(boolean enabled) {
    // Called from the TestRunner thread as well as the event thread.
    openButton.setEnabled(enabled);
    saveButton.setEnabled(enabled);
    saveAsButton.setEnabled(enabled);
    saveOutputButton.setEnabled(enabled);
    saveOutputAsButton.setEnabled(enabled);
    runButton.setEnabled(enabled);
    inputArea.setEditable(enabled);
    // Stop is always the opposite of the others, so exactly one of Run and Stop is enabled.
    stopButton.setEnabled(!enabled);
  }

  /**
   * <br>Method Name : updateStatusLabels
   * <br> Input Arg(s): None
   * <br>Return Type : void
   * <br> Description : Updates input and output status labels
   */
  private void updateStatusLabels() {
    inputStatusLabel.setText(inputArea.toString());
    outputStatusLabel.setText(outputArea.toString());
  }

  /**
   * Handles button actions
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == openButton) {
      openInputFile();
    }
    else if (source == saveButton) {
      saveFile(inputFile, true, false);
    }
    else if (source == saveAsButton) {
      saveFile(inputFile, true, true);
    }
    else if (source == saveOutputButton) {
      saveFile(outputFile, false, false);
    }
    else if (source == saveOutputAsButton) {
      saveFile(outputFile, false, true);
    }
    else if (source == runButton) {
      startRun();
    }
    else if (source == stopButton) {
      stopRun();
    }
  }

  /**
   * Handles the window close event
   */
  void handleWindowClosing(WindowEvent evt) {
    // Clears the host's reference before disposing; a run still in progress is not stopped here.
    host.testDialog = null;
    this.dispose();
  }
}
