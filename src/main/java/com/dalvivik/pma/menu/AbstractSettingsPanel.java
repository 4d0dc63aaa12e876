/*
 * Builds a two-value settings screen inside a host window's content pane and routes its buttons to
 * abstract hooks that subclasses implement. The constructor stores the host and a WizardStep, and
 * initialize() reads every title, label, range and starting value from that WizardStep into two
 * SpinBoxes, an apply button, ok/cancel buttons and a two-row status table. actionPerformed reads
 * both spinners on every click and dispatches to applyValues, saveSettings or a restore-and-notify
 * path. The table's second column is the shared status area that these paths write to. showMessage
 * replaces the whole content pane with a header/footer message panel.
 */
package com.dalvivik.pma.menu;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.event.PrinterSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class AbstractSettingsPanel implements ActionListener {

    /**
     * Adds only the first two columns it receives, with preferred widths 40 and 200, and drops any
     * later ones. The counter is never reset, so only the first two addColumn calls over this
     * model's lifetime add anything.
     */
    TableColumnModel columnModel = new DefaultTableColumnModel() {
        int columnIndex = 0;

        public void addColumn(TableColumn aColumn) {
            switch (columnIndex) {
                case 0:
                    aColumn.setPreferredWidth(40);
                    super.addColumn(aColumn);
                    break;
                case 1:
                    aColumn.setPreferredWidth(200);
                    super.addColumn(aColumn);
                    break;
            }
            columnIndex++;
        }

    };
    /**
     * Starting values parsed in initialize(); the cancel path restores both spinners to these.
     */
    private int firstSetting = 0;
    private int secondSetting = 0;
    private JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
    private JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
    private JPanel contentPanel = new JPanel();
    private JPanel alternatePanel = new JPanel();
    private JPanel upperPanel = new JPanel();
    private JPanel lowerPanel = new JPanel();
    // lower panel stuff
    private JLabel lowerTitleLabel = null;
    private JLabel lowerValueLabel = null;
    public SpinBox secondSelector = null;
    // upper panel stuff
    private JLabel upperTitleLabel = null;
    private JLabel upperValueLabel = null;
    public SpinBox firstSelector = null;
    protected Container contentPane = null;
    protected JLabel headerLabel = null;
    protected JLabel footerLabel = null;
    protected JLabel titleLabel = null;
    private JTable table;
    protected JButton applyButton = null;
    private WizardStep settings = null;
    private RootPaneContainer rootPane = null;
    protected PrinterSession printerInfo;
    /**
     * Fixed 2x2 model: column 0 holds the row captions and column 1 holds per-row status text.
     */
    public SettingsTableModel tableModel = new SettingsTableModel();

    /**
     * Only this constructor sets the WizardStep, and initialize() reads all of its text and
     * numbers from it.
     */
    public AbstractSettingsPanel(RootPaneContainer rootPane, WizardStep settings) {
        this.rootPane = rootPane;
        this.contentPane = rootPane.getContentPane();
        this.settings = settings;
    }

    /**
     * Leaves settings null, so initialize() would fail with a NullPointerException unless settings
     * is supplied some other way.
     */
    public AbstractSettingsPanel(RootPaneContainer rootPane) {
        this.rootPane = rootPane;
        this.contentPane = rootPane.getContentPane();
    }

    /**
     * Must run before any button can fire, because actionPerformed reads firstSelector and
     * secondSelector, which are created here. It returns true on every path that finishes.
     */
    public boolean initialize() {

        JButton okButton = null;
        JButton cancelButton = null;

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        // the value display panel
        // titles and labels
        upperTitleLabel = new JLabel(settings.getFirstTitle());
        upperTitleLabel.setAlignmentX(0.5f);
        upperValueLabel = new JLabel(settings.getFirstLabel());
        upperValueLabel.setAlignmentX(0.5f);
        // configuration
        firstSelector = new SpinBox();
        // Each WizardStep value arrives as a String, so a non-numeric or empty one throws
        // NumberFormatException here and the screen is left half built.
        firstSelector.setMinimum(Integer.parseInt(settings.getFirstMinimum()));
        firstSelector.setMaximum(Integer.parseInt(settings.getFirstMaximum()));
        firstSelector.setDecimalPlaces(Integer.parseInt(settings.getFirstDecimals()));
        firstSelector.setIncrement(Integer.parseInt(settings.getFirstIncrement()));
        // The initial value is kept in firstSetting as well as in the spinner, so cancel can
        // return to it after the user edits.
        firstSetting = Integer.parseInt(settings.getFirstValue());
        firstSelector.setIntValue(firstSetting);
        firstSelector.updateMaximumSize();
        firstSelector.setAlignmentX(0.5f);
        upperPanel.add(Box.createGlue());
        upperPanel.add(upperTitleLabel);
        upperPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        upperPanel.add(upperValueLabel);
        upperPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        upperPanel.add(firstSelector);
        upperPanel.add(Box.createGlue());
        upperPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        // the value display panel
        // titles and labels
        lowerTitleLabel = new JLabel(settings.getSecondTitle());
        lowerTitleLabel.setAlignmentX(0.5f);
        lowerValueLabel = new JLabel(settings.getSecondLabel());
        lowerValueLabel.setAlignmentX(0.5f);
        // configuration
        secondSelector = new SpinBox();
        secondSelector.setMinimum(Integer.parseInt(settings.getSecondMinimum()));
        secondSelector.setMaximum(Integer.parseInt(settings.getSecondMaximum()));
        secondSelector.setDecimalPlaces(Integer.parseInt(settings.getSecondDecimals()));
        secondSelector.setIncrement(Integer.parseInt(settings.getSecondIncrement()));
        secondSetting = Integer.parseInt(settings.getSecondValue());
        secondSelector.setIntValue(secondSetting);
        secondSelector.updateMaximumSize();
        secondSelector.setAlignmentX(0.5f);
        lowerPanel.add(Box.createGlue());
        lowerPanel.add(lowerTitleLabel);
        lowerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        lowerPanel.add(lowerValueLabel);
        lowerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        lowerPanel.add(secondSelector);
        lowerPanel.add(Box.createGlue());
        lowerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        okButton = new JButton(settings.getOkText());
        okButton.setActionCommand("ok");

        cancelButton = new JButton(settings.getCancelText());

        applyButton = new JButton();
        applyButton.setText(settings.getApplyText());
        applyButton.setAlignmentX(0.5f);

        // Only column 0 is filled here; column 1 stays empty until a button writes status into it.
        tableModel.setCellValue(settings.getFirstRowText(), 0, 0);
        tableModel.setCellValue(settings.getSecondRowText(), 1, 0);

        // Because an explicit column model is passed, JTable does not create columns from the
        // model automatically, which is why the next line is needed.
        table = new JTable(tableModel, columnModel);
        // Creates one TableColumn per model column and passes each to the overridden addColumn,
        // which applies the 40/200 widths.
        table.createDefaultColumnsFromModel();

        contentPanel.add(Box.createGlue());
        contentPanel.add(upperPanel);
        contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        contentPanel.add(lowerPanel);
        contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        contentPanel.add(applyButton);
        contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        contentPanel.add(table);
        contentPanel.add(Box.createGlue());

        // All three buttons share this listener, and actionPerformed tells them apart.
        applyButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // Row 0 gets the content area with weights 1.0 so it takes all spare space. Row 1 gets the
        // button strip with zero weight and its natural size.
        contentPane.setLayout(new GridBagLayout());
        contentPane.add(mainPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 12, 5, 12), 0, 0));

        // if the button panel only has one button
        // center it on the dialog, else position it on the east of the dialog
        int position;
        // Ok and cancel are both added above, so the count is 2 and the strip is placed at EAST.
        if (buttonPanel.getComponentCount() == 1) {
            position = GridBagConstraints.CENTER;
        } else {
            position = GridBagConstraints.EAST;
        }

        contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, position, GridBagConstraints.NONE,
                new Insets(5, 12, 5, 12), 0, 0));

        return true;
    }

    /**
     * The hooks below are called from actionPerformed with the values read from the spinners.
     */
    public abstract void onLoad();

    public abstract void applyValues(int firstValue, int secondValue);

    public abstract void saveSettings();

    public abstract void onValuesChanged(int old, int changed);

    public void setPrinterInfo(PrinterSession printerInfo) {
        this.printerInfo = printerInfo;
    }

    public void setHeaderLabel(JLabel topMessageLabel) {
        this.headerLabel = topMessageLabel;
    }

    public void setFooterLabel(JLabel bottomMessageLabel) {
        this.footerLabel = bottomMessageLabel;
    }

    public void setTitleLabel(JLabel titleLabel) {
        this.titleLabel = titleLabel;
    }

    /**
     * headerLabel and footerLabel must be set beforehand through their setters, because adding a
     * null component to a container throws.
     */
    public void showMessage() {
        alternatePanel.setLayout(new BoxLayout(alternatePanel, BoxLayout.Y_AXIS));

        alternatePanel.add(Box.createGlue());
        alternatePanel.add(headerLabel);
        alternatePanel.add(Box.createRigidArea(new Dimension(0, 5)));
        alternatePanel.add(footerLabel);
        alternatePanel.add(Box.createGlue());

        // mainPanel is assigned at construction and never cleared, so the content pane is always
        // emptied before the message panel is added.
        if (mainPanel != null) {
            mainPanel.setVisible(false);
            buttonPanel.setVisible(false);
            contentPane.removeAll();
        }

        alternatePanel.setVisible(true);
        contentPane.add(alternatePanel);

        contentPane.validate();
    }

    public void onBeforeShow() {
    }

    public void onHide() {
    }

    /**
     * Both spinner values are read before dispatching, so each branch sees the values as they are
     * at the moment of the click.
     */
    public void actionPerformed(ActionEvent event) {

        int firstValue = firstSelector.getValue();
        int secondValue = secondSelector.getValue();

        // Apply is matched by source identity, while ok is matched by its action command.
        if (event.getSource() == applyButton) { // apply the selected values
            applyValues(firstValue, secondValue);
            contentPane.validate();
        } else if (event.getActionCommand().equals("ok")) {
            String done = "Saving settings ...";
            tableModel.setCellValue(done, 0, 1);
            tableModel.setCellValue(done, 1, 1);
            contentPane.validate();
            saveSettings();
            done = "Done";
            tableModel.setCellValue(done, 0, 1);
            tableModel.setCellValue(done, 1, 1);
            contentPane.validate();
        } else {
            firstSelector.setIntValue(firstSetting);
            secondSelector.setIntValue(secondSetting);
            String done = " ";
            tableModel.setCellValue(done, 0, 1);
            tableModel.setCellValue(done, 1, 1);
            contentPane.validate();
            onValuesChanged(firstSetting, secondSetting);
        }
    }

    /**
     * Formats the 32-bit pattern as exactly eight uppercase hex digits with leading zeros, for
     * example 255 gives "000000FF" and -1 gives "FFFFFFFF".
     */
    public String toHexString(int value) {
        byte[] result = new byte[8];
        // Masking into a long keeps negative ints from sign-extending when shifted.
        long val = 0x00000000FFFFFFFFL & value;
        int i = 0;
        int sh = 4;
        int q, r;
        // k takes the values 24, 16, 8 and 0, so bytes are taken from the most significant down
        // and each yields a high and a low nibble.
        for (int k = 8 * sh - 8; k >= 0; k -= 8) {
            q = (int) ((val >> k) & 0x00FF);
            r = (q >> 4) & 0x000F;
            // Adding 48 maps 0-9 to ASCII '0'-'9', and adding 55 maps 10-15 to 'A'-'F'.
            if (r <= 9) {
                result[i++] = (byte) (r + 48);
            } else {
                result[i++] = (byte) (r + 55);
            }
            r = (q) & 0x000F;
            if (r <= 9) {
                result[i++] = (byte) (r + 48);
            } else {
                result[i++] = (byte) (r + 55);
            }
        }
        return new String(result);
    }

    protected class SettingsTableModel extends AbstractTableModel {

        String[][] cells = {{"row1", ""},
        {"row2", ""}};
        String[] headers = {"", ""};

        public int getRowCount() {
            return cells.length;
        }

        public int getColumnCount() {
            return headers.length;
        }

        public Object getValueAt(int row, int column) {
            return cells[row][column];
        }

        public String getColumnName(int column) {
            return headers[column].toString();
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Row and column must each be 0 or 1, or an ArrayIndexOutOfBoundsException is thrown.
         * fireTableCellUpdated makes the JTable repaint that cell.
         */
        public void setCellValue(String newValue, int row, int column) {
            cells[row][column] = newValue;
            fireTableCellUpdated(row, column);
        }
    } // End of SettingsTableModel class
}
