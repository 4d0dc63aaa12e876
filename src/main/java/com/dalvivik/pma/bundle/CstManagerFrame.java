/*
 * Builds and drives a window for testing the uploader's current CST. An editable hex input pane
 * and a read-only hex output pane sit side by side in a split pane, with Run and Stop buttons
 * above them. Every button sends its click to actionPerformed, which picks the action by the event
 * source. Run starts a CstTestThread, and that thread turns the controls off until the test
 * returns. inputFile and outputFile keep the last opened or saved path, so plain Save writes
 * straight to it, and closing the window clears uploader.testDialog before disposing.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileChooserDialog;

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

import com.dalvivik.pma.components.HexEditorPane;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

/**
 * CstManagerFrame allows user to load and test CSTs against the current selected
 * CST.
 */
public class CstManagerFrame extends JFrame implements ActionListener {
    private MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
    private JPanel runButtonPanel = new JPanel(new GridBagLayout());
    private JButton runButton = new JButton(this.resources.getLabel("run"));
    private JButton stopButton = new JButton(this.resources.getLabel("stop"));
    /**
     * Stays null until buildLayout creates it; the constructor sets the divider right after
     * buildLayout, so that step relies on it being built.
     */
    private JSplitPane splitPane = null;
    // input components...
    private JPanel inputPanel = new JPanel(new GridBagLayout());
    private JLabel inputLabel = new JLabel(this.resources.getLabel("input"));
    private HexEditorPane inputArea = new HexEditorPane();
    private JButton openButton = new JButton(this.resources.getLabel("open"));
    private JButton saveButton = new JButton(this.resources.getLabel("save"));
    private JButton saveAsButton = new JButton(this.resources.getLabel("saveas"));

    // output components...
    private JPanel outputPanel = new JPanel(new GridBagLayout());
    private JLabel outputLabel = new JLabel(this.resources.getLabel("output"));
    private HexEditorPane outputArea = new HexEditorPane();
    private JButton saveOutputButton = new JButton(this.resources.getLabel("save"));
    private JButton saveAsOutputButton = new JButton(this.resources.getLabel("saveas"));

    /**
     * While null, Save behaves like Save As and prompts for a file; set by a successful open or
     * save.
     */
    private File inputFile = null;
    private File outputFile = null;

    /**
     * Replaced on each accepted Run; stopTest ignores Stop while no test has been started.
     */
    private CstTestThread testThread;
    private PaaBase uploader = null;

    /**
     * Both status labels show the toString of their hex pane and are refreshed on every caret
     * move.
     */
    private JLabel inputStatusLabel = new JLabel();
    private JLabel outputStatusLabel = new JLabel();

    /**
     * One listener is shared by both panes, so a caret move in either pane refreshes both labels.
     */
    private CaretListener caretListener = new CaretListener() {
        public void caretUpdate(CaretEvent ce) {
            updateStatusLabels();
        }
    };

    public CstManagerFrame(PaaBase uploader, String title) {
        super(title);
        this.uploader = uploader;

        // init the components...
        try {
            // Layout failures are printed and swallowed, so the frame is still placed and shown.
            buildLayout();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        WindowLocator.placeWindow(uploader, this);
        // After placement, the divider is set to half the packed width less 10 pixels, e.g. width
        // 810 gives (810 - 10) / 2 = 400.
        WindowLocator.centerOnFrame(uploader, this);

        // reset divider locations
        this.splitPane.setDividerLocation((this.getSize().width - 10) / 2);
    }

    /**
     * setup components...
     */
    private void buildLayout() throws Exception {
        // Run and Stop go to NORTH and the split pane to CENTER, so the editors take all the extra
        // space.
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        // place run buttons at top....
        JPanel subPanel = new JPanel(new GridLayout());
        ((GridLayout) subPanel.getLayout()).setHgap(5);
        // A default GridLayout with a 5 pixel horizontal gap makes the two buttons equal in width.
        subPanel.add(this.runButton, null);
        subPanel.add(this.stopButton, null);
        // weightx 1.0 with fill NONE and anchor WEST keeps the buttons at their natural size at
        // the left edge.
        this.runButtonPanel.add(subPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // load in the input panel...
        JPanel panel = new JPanel(new GridLayout(1, 0, 5, 0));
        panel.add(this.openButton);
        panel.add(this.saveButton);
        panel.add(this.saveAsButton);
        this.inputStatusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        this.inputPanel.add(this.inputLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Only the scroll pane row has weights of 1.0 and fill BOTH, so it absorbs all resizing
        // while the label, status and button rows keep their preferred heights.
        this.inputPanel.add(new JScrollPane(this.inputArea), new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.inputPanel.add(this.inputStatusLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.inputPanel.add(panel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // load in the output panel...
        panel = new JPanel(new GridLayout(1, 0, 5, 0));
        panel.add(this.saveOutputButton);
        panel.add(this.saveAsOutputButton);
        this.outputStatusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        this.outputPanel.add(this.outputLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.outputPanel.add(new JScrollPane(this.outputArea), new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.outputPanel.add(this.outputStatusLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.outputPanel.add(panel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // put panels into split pane...
        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.inputPanel, this.outputPanel);
        // The one-touch arrows let the user collapse either side completely.
        this.splitPane.setOneTouchExpandable(true);

        // setControlsEnabled only toggles the input pane's editability, so the output pane stays
        // read-only for the life of the frame.
        this.outputArea.setEditable(false);

        this.inputArea.setPopupEnabled(true);
        this.outputArea.setPopupEnabled(true);

        // add components to frame...
        content.add(this.runButtonPanel, BorderLayout.NORTH);
        content.add(this.splitPane, BorderLayout.CENTER);

        // register for events...
        addWindowListener(new WindowCloseAdapter(this));
        // Every button shares this frame as its listener; actionPerformed tells them apart by
        // source.
        this.runButton.addActionListener(this);
        this.stopButton.addActionListener(this);
        this.openButton.addActionListener(this);
        this.saveButton.addActionListener(this);
        this.saveAsButton.addActionListener(this);
        this.saveOutputButton.addActionListener(this);
        this.saveAsOutputButton.addActionListener(this);

        this.inputArea.addCaretListener(this.caretListener);
        this.outputArea.addCaretListener(this.caretListener);
        // Starts in the idle layout, with everything enabled except Stop.
        setControlsEnabled(true);

        // update labels
        updateStatusLabels();

        // pack fixes the frame size that the constructor then reads to place the divider.
        pack();
    }

    /**
     * start the test...
     */
    private void runTest() {
        // The test starts only when the current CST has unmarked entries; otherwise an error
        // dialog appears and nothing runs. Each accepted run gets a new thread, and the output
        // pane is cleared before that thread starts.
        if (uploader.getCurrentCst().hasUnmarkedEntries()) {
            testThread = new CstTestThread(uploader, this);
            outputArea.setText("");
            testThread.start();
        }
        else {
            JOptionPane.showMessageDialog(this, this.resources.getMessage("testCstError"), this.resources.getLabel("testcst"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * stop the test...
     */
    private void stopTest() {
        if (testThread != null) {
            // This only sets TestPaa's stop flag; the thread finishes once startTest returns, and
            // then it turns the controls back on.
            testThread.requestStop();
        }
    }

    /**
     * if force then show save dialog, otherwise save file normally and always
     * prompt for file if none is argued.
     */
    private void saveFile(File outfile, boolean forInput, boolean forceDialog) {
        // Example: Save with no remembered file, or any Save As, opens the dialog. Save with a
        // remembered file writes to it directly. Cancelling leaves the file, label and remembered
        // path unchanged.
        FileChooserDialog fileDlg = null;
        boolean canceled = false;

        if (forceDialog || outfile == null) {
            fileDlg = new FileChooserDialog();
            if (fileDlg.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                outfile = fileDlg.getSelectedFile();
            }
            else {
                canceled = true;
            }
        }

        // write file if one is selected.
        if (outfile != null && !canceled) {
            try {
                if (forInput) {
                    // Only after a successful write does the path become the remembered file and
                    // show in the label, so a failed write keeps the old target.
                    FileChooserDialog.writeFile(outfile, this.inputArea.getBytes3(), false);
                    this.inputFile = outfile;
                    this.inputLabel.setText(this.resources.getLabel("input") + " - " + this.inputFile.getPath());
                }
                else {
                    FileChooserDialog.writeFile(outfile, this.outputArea.getBytes3(), false);
                    this.outputFile = outfile;
                    this.outputLabel.setText(this.resources.getLabel("output") + " - " + this.outputFile.getPath());
                }
            }
            catch (IOException ex) {
                // Write errors go both to the console and to an error dialog titled with the save
                // label.
                System.out.println(ex.toString());
                JOptionPane.showMessageDialog(this, ex.toString(), this.resources.getLabel("save"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * open a new input file.
     */
    private void openInputFile() {
        // The dialog is filtered to the txt, cap, pgl and vgl extensions.
        FileChooserDialog fileDlg = new FileChooserDialog("txt;cap;pgl;vgl", "CST Input Files");
        if (fileDlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The chosen file becomes the save target before it is read, so even if the read
            // fails, Save still points at it.
            this.inputFile = fileDlg.getSelectedFile();

            // read and display file...
            if (this.inputFile != null && this.inputFile.exists()) {
                try {
                    this.inputLabel.setText(this.resources.getLabel("input") + " - " + this.inputFile.getPath());
                    this.inputArea.setBytes(FileChooserDialog.readFile(this.inputFile), 1);
                    // Moves the caret back to the start so the view shows the beginning of the
                    // loaded data.
                    this.inputArea.setCaretPosition(0);
                }
                catch (IOException ex) {
                    // Read failures are only printed; the label already shows the new path, while
                    // the pane keeps its old bytes.
                    System.out.println(ex.toString());
                }
            }
        }
    }

    public HexEditorPane getInputArea() {
        return (this.inputArea);
    }

    public HexEditorPane getOutputArea() {
        return (this.outputArea);
    }

    /**
     * Called with false while a test runs, which disables all file buttons, Run and input editing,
     * and enables only Stop; true restores the idle layout.
     */
    protected void setControlsEnabled(boolean b) {
        this.openButton.setEnabled(b);
        this.saveButton.setEnabled(b);
        this.saveAsButton.setEnabled(b);
        this.saveOutputButton.setEnabled(b);
        this.saveAsOutputButton.setEnabled(b);
        this.runButton.setEnabled(b);
        this.inputArea.setEditable(b);
        this.stopButton.setEnabled(!b);
    }

    private void updateStatusLabels() {
        this.inputStatusLabel.setText(this.inputArea.toString());
        this.outputStatusLabel.setText(this.outputArea.toString());
    }

    /**
     * handle buttons for this frame.
     */
    public void actionPerformed(ActionEvent ae) {
        // Sources are compared by reference. Save and Save As differ only in forceDialog, and the
        // input and output variants differ in the file and the forInput flag.
        Object source = ae.getSource();

        if (source == this.openButton) {
            openInputFile();
        }
        else if (source == this.saveButton) {
            saveFile(this.inputFile, true, false);
        }
        else if (source == this.saveAsButton) {
            saveFile(this.inputFile, true, true);
        }
        else if (source == this.saveOutputButton) {
            saveFile(this.outputFile, false, false);
        }
        else if (source == this.saveAsOutputButton) {
            saveFile(this.outputFile, false, true);
        }
        else if (source == this.runButton) {
            runTest();
        }
        else if (source == this.stopButton) {
            stopTest();
        }
    }

    /**
     * Called by WindowCloseAdapter; it clears the uploader's testDialog reference before releasing
     * the window.
     */
    void onWindowClosing(WindowEvent e) {
        this.uploader.testDialog = null;
        dispose();
    }
}
