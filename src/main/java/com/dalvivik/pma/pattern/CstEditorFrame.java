/*
 * Provides a window where the user edits input bytes, runs a CST test over them through a
 * CstTestRunner and views the produced bytes in a read-only pane beside the input. The constructor
 * builds the layout first, then places the frame relative to the shared PaaBase context. Every
 * button reports to the single actionPerformed, which sends open and save requests to openFile and
 * saveFile and run and stop requests to the runner. The frame also remembers which files the input
 * and output were last read from or written to, so a plain Save can reuse them.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.ByteEditorPane;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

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
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
  Frame for running a CST test on input data and showing its output.
*/
public class CstEditorFrame extends JFrame implements ActionListener {
  /**
   * Every button and label text is looked up by key from this resource bundle, so renaming a key
   * here requires the same key in the bundle.
   */
  private ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");
  private JPanel runPanel = new JPanel(new GridBagLayout());
  private JButton runButton = new JButton(messages.getLabel("run"));
  private JButton stopButton = new JButton(messages.getLabel("stop"));
  /**
   * Stays null until buildLayout runs; the constructor sets the divider only after buildLayout has
   * created the pane.
   */
  private JSplitPane splitPane = null;
  private JPanel inputPanel = new JPanel(new GridBagLayout());
  private JLabel inputLabel = new JLabel(messages.getLabel("input"));
  private ByteEditorPane inputArea = new ByteEditorPane();
  private JButton openButton = new JButton(messages.getLabel("open"));
  private JButton saveButton = new JButton(messages.getLabel("save"));
  private JButton saveAsButton = new JButton(messages.getLabel("saveas"));
  private JPanel outputPanel = new JPanel(new GridBagLayout());
  private JLabel outputLabel = new JLabel(messages.getLabel("output"));
  private ByteEditorPane outputArea = new ByteEditorPane();
  private JButton saveOutputButton = new JButton(messages.getLabel("save"));
  private JButton saveAsOutputButton = new JButton(messages.getLabel("saveas"));
  /**
   * A null file makes a plain Save behave like Save As, because saveFile then always shows the
   * chooser.
   */
  private File inputFile = null;
  private File outputFile = null;
  /**
   * A new runner replaces this one on every run; it stays null until the first run, which is why
   * stopTest checks it.
   */
  private CstTestRunner runner;
  private PaaBase context;
  private JLabel inputStatus = new JLabel();
  private JLabel outputStatus = new JLabel();

  //*** Listener Creation
  private CaretListener caretListener = new CaretListener() {
    public void caretUpdate(CaretEvent ce) {
      updateStatus();
    }
  };

  /**
   * The layout must be built and packed before placement so that getSize reflects the real frame;
   * the divider is then set to the middle, e.g. a width of 810 gives (810 - 10) / 2 = 400.
   */
  public CstEditorFrame(PaaBase context, String title) {
    super(title);
    this.context = context;
    try {
      buildLayout();
    } catch(Exception e) {
      // Layout failures are only printed, and construction goes on to placement.
      e.printStackTrace();
    }

    // place the panel in the correct position
    DialogPlacer.locate(context, this);
    // place relative to the context
    DialogPlacer.place(context, this);
    // adjust the split pane evenly
    splitPane.setDividerLocation((this.getSize().width - 10) / 2);
  }

  /**
   * Builds every panel, wires all listeners and packs the frame; it is called once, from the
   * constructor.
   */
  private void buildLayout() throws Exception {
    // create the main content pane
    Container cont = getContentPane();
    cont.setLayout(new BorderLayout());

    // Run Panel
    JPanel runButtonPanel = new JPanel(new GridLayout());
    ((GridLayout)runButtonPanel.getLayout()).setHgap(5);
    runButtonPanel.add(runButton, null);
    runButtonPanel.add(stopButton, null);
    // With weightx 1.0, fill NONE and anchor WEST, the row takes the extra width while the run and
    // stop buttons stay their natural size at the left.
    runPanel.add(runButtonPanel,
                 new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));

    // Input Panel
    JPanel buttons = new JPanel(new GridLayout(1, 0, 5, 0));
    buttons.add(openButton);
    buttons.add(saveButton);
    buttons.add(saveAsButton);
    inputStatus.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    inputPanel.add(inputLabel,
                   new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5),
                                       0, 0));
    // This is the only row with weighty 1.0, so the scroll pane absorbs all extra height and the
    // label, status and buttons keep their preferred heights.
    inputPanel.add(new JScrollPane(inputArea),
                   new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0),
                                       0, 0));
    // Fill BOTH lets the bevelled status label stretch across the full column width even though
    // its own weights are zero.
    inputPanel.add(inputStatus,
                   new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0),
                                       0, 0));
    inputPanel.add(buttons,
                   new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5),
                                       0, 0));

    // Output Panel
    buttons = new JPanel(new GridLayout(1, 0, 5, 0));
    buttons.add(saveOutputButton);
    buttons.add(saveAsOutputButton);
    outputStatus.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    outputPanel.add(outputLabel,
                   new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5),
                                       0, 0));
    // Mirrors the input side so both halves of the split pane resize the same way.
    outputPanel.add(new JScrollPane(outputArea),
                   new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0),
                                       0, 0));
    outputPanel.add(outputStatus,
                   new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0),
                                       0, 0));
    outputPanel.add(buttons,
                   new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5),
                                       0, 0));

    // Split Pane
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, inputPanel, outputPanel);
    // Adds the small arrows on the divider that collapse either side with a single click.
    splitPane.setOneTouchExpandable(true);

    // disable editing on output area
    outputArea.setEditable(false);
    // enable popups
    inputArea.setPopupEnabled(true);
    // Popups are enabled on the output pane as well, even though it is never editable.
    outputArea.setPopupEnabled(true);
    // place all components
    cont.add(runPanel, BorderLayout.NORTH);
    cont.add(splitPane, BorderLayout.CENTER);

    // we now listen for the main events
    addWindowListener(new LabelStore(this));

    // add control listeners
    runButton.addActionListener(this);
    // Every button shares this frame as its listener; actionPerformed tells them apart by source
    // identity.
    stopButton.addActionListener(this);
    openButton.addActionListener(this);
    saveButton.addActionListener(this);
    saveAsButton.addActionListener(this);
    saveOutputButton.addActionListener(this);
    saveAsOutputButton.addActionListener(this);

    // add caret listeners
    inputArea.addCaretListener(caretListener);
    // Both panes use the same caret listener, so editing or moving in either one updates both
    // status lines.
    outputArea.addCaretListener(caretListener);

    // Starts in the idle state, with everything enabled except Stop.
    setControlsEnabled(true);
    // Fills the status labels once, since no caret event has fired yet.
    updateStatus();

    // now pack it
    this.pack();
  }

  /**
   * A run needs an active entry in the context's current model; otherwise only an error dialog
   * appears.
   */
  private void runTest() {
    if (context.getCurrentModel().hasActiveEntry()) {
      runner = new CstTestRunner(context, this);
      // The output is cleared before the runner starts, so results from an earlier run never mix
      // with the new ones.
      outputArea.setText("");
      runner.start();
    } else {
      JOptionPane.showMessageDialog(
        this,
        messages.getMessage("testCstError"),
        messages.getLabel("testcst"),
        JOptionPane.ERROR_MESSAGE);
    } // end of if-else
  }

  private void stopTest() {
    // Only asks the runner to stop; before the first run there is no runner, and the click does
    // nothing.
    if (runner != null)
      runner.requestStop();
  }

  /**
   * Writes one pane to disk; input picks the input pane (true) or the output pane (false), and ask
   * forces the chooser. For example, Save on the output with outputFile null still opens the
   * chooser because save is null.
   */
  private void saveFile(File save, boolean input, boolean ask) {
    boolean save_file = true;
    // if there is no active file then present dialog
    if (ask || save == null) {
      ExtensionFileChooser fc = new ExtensionFileChooser();
      // Cancelling the dialog clears save_file, so nothing is written and the remembered file and
      // label stay unchanged.
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        save = fc.getSelectedFile();
      else
        save_file = false;
    } // end of if ()
    // now commence with the save
    if (save != null && save_file) {
      try {
        if (input) {
          // The remembered file and the label path are updated only after saveBytes returns
          // without throwing.
          ExtensionFileChooser.saveBytes(save, inputArea.getBytes2(), false);
          inputFile = save;
          inputLabel.setText(messages.getLabel("input")+" - "+inputFile.getPath());
        } else {
          ExtensionFileChooser.saveBytes(save, outputArea.getBytes2(), false);
          outputFile = save;
          outputLabel.setText(messages.getLabel("output")+" - "+outputFile.getPath());
        } // end of else
      } catch (IOException e) {
        // display error condition
        System.out.println(e.toString());
        // A failed write is both printed and shown to the user, and the previously remembered file
        // is kept.
        JOptionPane.showMessageDialog(this, e.toString(), messages.getLabel("save"), JOptionPane.ERROR_MESSAGE);
      } // end of try-catch
    } // end of if-else
  }

  /**
   * Opens an input file through a chooser filtered to the txt, cap, pgl and vgl extensions; only
   * the input pane can be loaded.
   */
  private void openFile() {
    ExtensionFileChooser open = new ExtensionFileChooser("txt;cap;pgl;vgl", "CST Input Files");
    if (open.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      // open the file
      File selected = open.getSelectedFile();
      if (selected != null && selected.exists()) {
        // If the read throws, setBytes is skipped, so the pane, inputFile and label keep their old
        // values, and the error is only printed.
        try {
          inputArea.setBytes(ExtensionFileChooser.readBytes(selected),
                             1);
          inputFile = selected;
          inputLabel.setText(messages.getLabel("input")+" - "+inputFile.getPath());
          // Moves the caret back to the start so a newly loaded file is shown from its first byte.
          inputArea.setCaretPosition(0);
        } catch (IOException e) {
          // display error condition
          System.out.println(e.toString());
        } // end of try-catch
      } else {
        // A file that does not exist yet is remembered so a later plain save targets it.
        inputFile = selected;
      } // end of if ()
    } // end of if ()
  }

  /**
     Return the input buffer.
   */
  public ByteEditorPane getInputArea() {
    return inputArea;
  }

  /**
     Return the output buffer.
   */
  public ByteEditorPane getOutputArea() {
    return outputArea;
  }

  /**
     Turn all controls on or off if set to the opposite. i.e. if a control is
     disabled use will not be able to select it.
     @param ena a true value will cause all button controls to be activated
   */
  protected void setControlsEnabled(boolean ena) {
    // Passing false locks every edit and file control during a run and enables only Stop; passing
    // true reverses this.
    openButton.setEnabled(ena);
    saveButton.setEnabled(ena);
    saveAsButton.setEnabled(ena);
    saveOutputButton.setEnabled(ena);
    saveAsOutputButton.setEnabled(ena);
    runButton.setEnabled(ena);
    // Only the input pane follows this flag; the output pane stays read-only at all times.
    inputArea.setEditable(ena);
    stopButton.setEnabled(!ena); // only enabled when disabled
  }

  /**
     Update the status line.
   */
  private void updateStatus() {
    // The status text is whatever each pane's toString returns.
    inputStatus.setText(inputArea.toString());
    outputStatus.setText(outputArea.toString());
  }

  /**
   * Implementation of the java.awt.event.ActionListener interface.
   */
  public void actionPerformed(ActionEvent evt) {
    // Sources are compared by reference against the button fields, so a button not listed here is
    // silently ignored.
    Object src = evt.getSource();
    if (src == openButton) {
      openFile();
    } else if (src == saveButton) {
      // Reuses the remembered input file; saveFile falls back to the chooser when it is null.
      saveFile(inputFile, true, false);
    } else if (src == saveAsButton) {
      saveFile(inputFile, true, true);
    } else if (src == saveOutputButton) {
      saveFile(outputFile, false, false);
    } else if (src == saveAsOutputButton) {
      saveFile(outputFile, false, true);
    } else if (src == runButton) {
      runTest();
    } else if (src == stopButton) {
      stopTest();
    }
  }

  /**
     Method used by LabelStore to inform us when the window is closing;
     clears the context's reference and disposes of the frame.
   */
  void windowClosing(WindowEvent wev) {
    // Clears the context's reference to this test frame before disposing it.
    context.testFrame = null;
    // The context's reference is cleared first, so the context never points to a disposed frame.
    this.dispose();
  }
}
