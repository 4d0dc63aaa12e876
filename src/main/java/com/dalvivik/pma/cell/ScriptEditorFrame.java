/*
 * Window for editing script input on the left and viewing read-only output on the right of a split
 * pane, with Run and Stop on a toolbar. Run builds a fresh ScriptRunner thread bound to the host
 * CstManager and this frame, clears the output and starts it. The runner disables the host and
 * calls setEditing(false) for the run and setEditing(true) afterwards, so Run and Stop swap
 * enabled states. inputFile and outputFile remember the last file opened or saved for each area
 * and decide whether Save asks for a target.
 */
package com.dalvivik.pma.cell;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import com.dalvivik.pma.components.CodeEditorPane;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;

public class ScriptEditorFrame extends JFrame implements ActionListener {
    private MessageBundle resources = CstManager.resources;

    private JPanel toolPanel = new JPanel(new GridBagLayout());
    private JButton runButton = new JButton(resources.getString("run"));
    private JButton stopButton = new JButton(resources.getString("stop"));
    /**
     * Created in buildLayout. The constructor calls setDividerLocation on it, so buildLayout must
     * run first.
     */
    private JSplitPane splitPane = null;
    private JPanel inputPanel = new JPanel(new GridBagLayout());
    private JLabel inputLabel = new JLabel(resources.getString("input"));
    private CodeEditorPane inputArea = new CodeEditorPane();
    private JButton openInputButton = new JButton(resources.getString("open"));
    private JButton saveInputButton = new JButton(resources.getString("save"));
    private JButton saveAsInputButton = new JButton(
            resources.getString("saveas"));
    private JPanel outputPanel = new JPanel(new GridBagLayout());
    private JLabel outputLabel = new JLabel(resources.getString("output"));
    private CodeEditorPane outputArea = new CodeEditorPane();
    private JButton saveOutputButton = new JButton(resources.getString("save"));
    private JButton saveAsOutputButton = new JButton(
            resources.getString("saveas"));
    /**
     * Last file opened or saved for each area; while null, plain Save behaves like Save As and
     * opens a chooser.
     */
    private File inputFile = null;
    private File outputFile = null;
    /**
     * Null until the first run and replaced on every run, so Stop reaches only the most recent
     * runner.
     */
    private ScriptRunner runner;
    private CstManager host;

    /**
     * Builds the layout, printing any exception, then positions the packed frame against the host
     * with centerOn followed by placeDialog.
     */
    public ScriptEditorFrame(CstManager parent, String message) {
        super(message);
        this.host = parent;

        try {
            // set up all components
            buildLayout();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        WindowLayout.centerOn(host, this);
        WindowLayout.placeDialog(host, this);
        // Integer split of the width less 10: a packed width of 810 puts the divider at 400.
        splitPane.setDividerLocation((getSize().width - 10) / 2);
    }

    private void buildLayout() throws Exception {
        Container pane = this.getContentPane();
        JPanel panel = null;

        pane.setLayout(new BorderLayout());

        // tool bar
        panel = new JPanel(new GridLayout());
        ((GridLayout) panel.getLayout()).setHgap(5);
        panel.add(runButton, null);
        panel.add(stopButton, null);
        // Weight 1.0 with a WEST anchor keeps the Run and Stop pair at the left of the toolbar.
        toolPanel.add(panel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        // input panel
        inputPanel.add(inputLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        // The editor is the only component of the input panel with weighty 1.0 and BOTH fill, so
        // it takes the extra space while the label and button rows keep their height.
        inputPanel.add(new JScrollPane(inputArea), new GridBagConstraintsCreator(0, 1, 4,
                1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        panel = new JPanel(new GridLayout());
        ((GridLayout) panel.getLayout()).setHgap(5);
        panel.add(openInputButton, null);
        panel.add(saveInputButton, null);
        panel.add(saveAsInputButton, null);
        inputPanel.add(panel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        // output panel
        outputPanel.add(outputLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        outputPanel.add(new JScrollPane(outputArea), new GridBagConstraintsCreator(0, 1,
                4, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel = new JPanel(new GridLayout());
        ((GridLayout) panel.getLayout()).setHgap(5);
        panel.add(saveOutputButton, null);
        panel.add(saveAsOutputButton, null);
        outputPanel.add(panel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        // split pane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, inputPanel,
                outputPanel);
        splitPane.setOneTouchExpandable(true);

        // setup text areas
        outputArea.setEditable(false);
        inputArea.setPopupEnabled(true);
        outputArea.setPopupEnabled(true);

        // lay out user interface
        pane.add(toolPanel, BorderLayout.NORTH);
        pane.add(splitPane, BorderLayout.CENTER);

        // activate event listeners
        this.addWindowListener(new CloseListener(this));
        runButton.addActionListener(this);
        stopButton.addActionListener(this);
        openInputButton.addActionListener(this);
        saveInputButton.addActionListener(this);
        saveAsInputButton.addActionListener(this);
        saveOutputButton.addActionListener(this);
        saveAsOutputButton.addActionListener(this);

        // Starts in editing mode: the file buttons, Run and input editing are enabled, and Stop is
        // disabled.
        setEditing(true);
        pack();
    }

    private void runScript() {
        // A Thread can be started only once, so each run needs a new ScriptRunner. The output is
        // cleared before the thread starts, so each run begins with empty output.
        runner = new ScriptRunner(host, this);
        outputArea.setText("");
        runner.start();
    }

    private void stopScript() {
        // Before the first run there is no runner and Stop does nothing; otherwise the request
        // goes through requestStop to the runner's engine.
        if (runner != null) {
            runner.requestStop();
        }
    }

    /**
     * Shows a chooser when askUser is set or no file is known; cancelling it saves nothing. On
     * success it writes the area's text, encoded with the platform default charset. It then
     * remembers the file for later plain saves and shows its path in the label. isInput picks the
     * input or output side.
     */
    private void saveFile(File file, boolean isInput, boolean askUser) {
        boolean cancel = false;
        File targetFile = file;

        if (askUser || (file == null)) {
            FileChooser fc = new FileChooser();
            int returnVal;

            returnVal = fc.showSaveDialog(this);

            if (returnVal == FileChooser.APPROVE_OPTION) {
                targetFile = fc.getSelectedFile();
            } else {
                cancel = true;
            }
        }

        // Also covers a chooser that approves without returning a file.
        if (targetFile != null && !cancel) {
            try {
                if (isInput) {
                    FileChooser.saveFile(targetFile, inputArea.getText().getBytes(),
                            false);
                    inputFile = targetFile;
                    inputLabel.setText(resources.getString("input") + " - "
                            + inputFile.getPath());
                } else {
                    FileChooser.saveFile(targetFile,
                            outputArea.getText().getBytes(), false);
                    outputFile = targetFile;
                    outputLabel.setText(resources.getString("output") + " - "
                            + outputFile.getPath());
                }
            } catch (IOException e) {
                // Write errors are printed to the console and shown to the user.
                System.out.println(e.toString());
                JOptionPane.showMessageDialog(this, e.toString(),
                        resources.getString("save"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Lists four extensions in one filter. inputFile takes the chosen file before it is read, so
     * if the file does not exist or loading fails, a later Save targets it while the editor keeps
     * its old text. On IOException the label already shows the new path and the error is only
     * printed.
     */
    private void openInput() {
        FileChooser fc = new FileChooser("txt;job;pgl;vgl",
                "CST Input Files");
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == FileChooser.APPROVE_OPTION) {
            inputFile = fc.getSelectedFile();
            if ((inputFile != null) && (inputFile.exists())) {
                try {
                    inputLabel.setText(resources.getString("input") + " - "
                            + inputFile.getPath());
                    // Decodes the bytes with the platform default charset. The caret goes to 0 so
                    // the view starts at the top.
                    inputArea.setText(new String(FileChooser.loadFile(
                            inputFile)));
                    inputArea.setCaretPosition(0);
                } catch (IOException e) {
                    System.out.println(e.toString());
                }
            }
        }
    }

    // return input area
    public CodeEditorPane getInputArea() {
        return inputArea;
    }

    // return output area
    public CodeEditorPane getOutputArea() {
        return outputArea;
    }

    // set editing mode
    protected void setEditing(boolean mode) {
        openInputButton.setEnabled(mode);
        saveInputButton.setEnabled(mode);
        saveAsInputButton.setEnabled(mode);
        saveOutputButton.setEnabled(mode);
        saveAsOutputButton.setEnabled(mode);
        runButton.setEnabled(mode);
        inputArea.setEditable(mode);
        stopButton.setEnabled(!mode);
    }

    /**
     * Save passes askUser false and reuses the remembered file; Save As passes true to always ask.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source == openInputButton) {
            openInput();
        } else if (source == saveInputButton) {
            saveFile(inputFile, true, false);
        } else if (source == saveAsInputButton) {
            saveFile(inputFile, true, true);
        } else if (source == saveOutputButton) {
            saveFile(outputFile, false, false);
        } else if (source == saveAsOutputButton) {
            saveFile(outputFile, false, true);
        } else if (source == runButton) {
            runScript();
        } else if (source == stopButton) {
            stopScript();
        }
    }

     /**
      * Clears the host's testDialog field before releasing this window with dispose.
      */
     void onClose(WindowEvent e) {
        host.testDialog = null;
        dispose();
    }
}
