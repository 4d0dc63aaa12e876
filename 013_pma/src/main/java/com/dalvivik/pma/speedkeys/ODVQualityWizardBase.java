package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A basic ODV Quality Wizard panel class.
 */
public abstract class ODVQualityWizardBase implements ActionListener {

  /* Two-row table showing the barcode settings and barcode status results. */

  protected class ODVBarcodeTableModel extends AbstractTableModel {
    /**
     * Rows are indexed 0 and 1 by callers; column 0 holds the label text, column 1 the status text
     * written by actionPerformed.
     */
    String[][] data = { { "row1", "" }, { "row2", "" } };

    String header[] = { "", "" };

    public int getRowCount() {
      return data.length;
    }

    public int getColumnCount() {
      return header.length;
    }

    public Object getValueAt(int r, int c) {
      return data[r][c];
    }

    public String getColumnName(int col) {
      return header[col].toString();
    }

    public boolean isCellEditable(int row, int col) {
      return true;
    }

    /**
     * This takes a String, so it overloads the Object version of setValueAt rather than overriding
     * it; edits made through the JTable editor go to the inherited method.
     */
    public void setValueAt(String value, int row, int col) {
      data[row][col] = value;
      fireTableCellUpdated(row, col);
    }
  }

  /**
   * Column widths are assigned by insertion order: the first column added gets 40, the second 200,
   * and any further column is silently dropped.
   */
  TableColumnModel odvColumnModel = new DefaultTableColumnModel() {
    // The counter never resets, so rebuilding columns from the model a second time adds no columns
    // at all.
    int column = 0;

    public void addColumn(TableColumn tc) {

      switch (column) {
      case 0:
        tc.setPreferredWidth(40);
        super.addColumn(tc);
        break;
      case 1:
        tc.setPreferredWidth(200);
        super.addColumn(tc);
        break;
      default:
        break;
      }
      column++;
    }
  };

  /**
   * Kept so that Cancel can put the spin boxes back and pass these values to restoreSettings.
   */
  private int initialPtrIntensity = 0; // Initial Intensity value of the Scrollbar before being changed.
  private int initialPtrSpeed = 0; // Initial Speed value of the Scrollbar before being changed.

  private JPanel controlPanel = new JPanel(new BorderLayout(5, 5)); // Container of the message and button panels.

  private JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5)); // Holds the OK and Cancel buttons.

  private JPanel panelBase = new JPanel(); // Used to place the user elements.
  private JPanel errorBase = new JPanel(); // Used to display a possible error message.

  /* ODV Quality Wizard division */
  private JPanel pnlIntensity = new JPanel();
  private JPanel pnlSpeed = new JPanel();

  /* Speed part of the ODV Quality Wizard */
  private JLabel speedLabel = null;
  private JLabel speedLabel2 = null;
  public PmaSpinBox speedList = null;

  /* Intensity part of the ODV Quality Wizard */
  private JLabel intensityLabel = null;
  private JLabel intensityLabel2 = null;
  public PmaSpinBox intensityList = null;

  protected java.awt.Container contentPane = null; // Container taken from a RootPaneContainer.

  /* Labels holding the menu lines */
  protected JLabel menuLabel = null;
  protected JLabel menuLabel2 = null;
  protected JLabel menuLabel3 = null;

  private JTable pnlODVResults;
  protected JButton btnTestPrint = null;

  private ODVQualityWizardData panelData = null;
  private javax.swing.RootPaneContainer root = null; // The container that holds the contentPane.
  public ODVBarcodeTableModel ODVWizardModel = new ODVBarcodeTableModel();

  protected Printer printer;

  /**
   * Create an instance for the menu. init() must be called afterwards to build the panel.
   * 
   * @param root
   *          - the container providing the content pane
   * @param panelElements
   *          - reference to menu attributes, maybe an inheriting class if the menu is complicated.
   */
  public ODVQualityWizardBase(javax.swing.RootPaneContainer root, ODVQualityWizardData panelElements) {
    this.root = root;
    contentPane = root.getContentPane();
    panelData = panelElements;
  }

  /**
   * panelData stays null with this constructor, so the base init() would fail on its first getter
   * call; a subclass using it has to override init().
   */
  public ODVQualityWizardBase(javax.swing.RootPaneContainer root) {
    // Constructor for subclasses that don't supply panel elements.
    this.root = root;
    contentPane = root.getContentPane();
  }

  /**
   * This implementation populates the contents panel. Override if you need different panel layouts.
   * 
   * @return true - always
   */
  public boolean init() {

    panelBase.setLayout(new BoxLayout(panelBase, BoxLayout.Y_AXIS));

    /* initialize all componenets for intensity */
    intensityLabel = new JLabel(panelData.getIntensityLine1());
    intensityLabel.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
    intensityLabel2 = new JLabel(panelData.getIntensityLine2());
    intensityLabel2.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

    /* Initialize and set the attributes for the Custom Scrollbar to be used for the Intensity. */
    intensityList = new com.dalvivik.pma.cfg.PmaSpinBox();
    // Every numeric field in the data object is parsed here, so a value left at its empty default
    // makes parseInt throw and init() stops part way.
    intensityList.setMinimum(Integer.parseInt(panelData.getIntensityMinimum()));
    intensityList.setMaximum(Integer.parseInt(panelData.getIntensityMaximum()));
    intensityList.setDecimalPlaces(Integer.parseInt(panelData.getIntensityDecPlaces()));
    intensityList.setIncrement(Integer.parseInt(panelData.getIntensityIncrement()));
    // Saved before the user can change the spin box, as the value to fall back to on Cancel.
    initialPtrIntensity = Integer.parseInt(panelData.getIntensityCurrent());
    intensityList.setIntValue(initialPtrIntensity);
    intensityList.setMaxSize();
    intensityList.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

    /* attach all Intensity components to its intensity sub panel */
    pnlIntensity.add(Box.createGlue());
    pnlIntensity.add(intensityLabel);
    pnlIntensity.add(Box.createRigidArea(new Dimension(0, 5)));
    pnlIntensity.add(intensityLabel2);
    pnlIntensity.add(Box.createRigidArea(new Dimension(0, 5)));
    pnlIntensity.add(intensityList);
    pnlIntensity.add(Box.createGlue());
    pnlIntensity.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black));

    /* initialize all componenets for Speed */
    speedLabel = new JLabel(panelData.getSpeedLine1());
    speedLabel.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
    speedLabel2 = new JLabel(panelData.getSpeedLine2());
    speedLabel2.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

    /* Initialize and set the attributes for the Custom Scrollbar to be used for the Speed. */
    speedList = new com.dalvivik.pma.cfg.PmaSpinBox();
    speedList.setMinimum(Integer.parseInt(panelData.getSpeedMinimum()));
    speedList.setMaximum(Integer.parseInt(panelData.getSpeedMaximum()));
    speedList.setDecimalPlaces(Integer.parseInt(panelData.getSpeedDecPlaces()));
    speedList.setIncrement(Integer.parseInt(panelData.getSpeedIncrement()));
    initialPtrSpeed = Integer.parseInt(panelData.getSpeedCurrent());
    speedList.setIntValue(initialPtrSpeed);
    speedList.setMaxSize();
    speedList.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

    /* attach all ODV quality components to its speed sub panel */
    pnlSpeed.add(Box.createGlue());
    pnlSpeed.add(speedLabel);
    pnlSpeed.add(Box.createRigidArea(new Dimension(0, 5)));
    pnlSpeed.add(speedLabel2);
    pnlSpeed.add(Box.createRigidArea(new Dimension(0, 5)));
    pnlSpeed.add(speedList);
    pnlSpeed.add(Box.createGlue());
    pnlSpeed.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black));

    JButton btnOk = new JButton(panelData.getOkText());
    // actionPerformed checks this command string for "ok"; Cancel has no command set, so its label
    // text becomes the command and it falls into the restore branch.
    btnOk.setActionCommand("ok");
    JButton btnCancel = new JButton(panelData.getCancelText());

    btnTestPrint = new JButton();
    btnTestPrint.setText(panelData.getTestPrint());
    btnTestPrint.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

    // The row labels are written before the table is built, so the first render already shows
    // them.
    ODVWizardModel.setValueAt(panelData.getBarcodeSettings(), 0, 0);
    ODVWizardModel.setValueAt(panelData.getBarcodeStatus(), 1, 0);

    // The column model is passed in and then filled from the model, which triggers the width rules
    // of odvColumnModel.
    pnlODVResults = new JTable(ODVWizardModel, odvColumnModel);
    // Two model columns give widths 40 and 200 in that order.
    pnlODVResults.createDefaultColumnsFromModel();

    panelBase.add(Box.createGlue());
    panelBase.add(pnlIntensity);
    panelBase.add(Box.createRigidArea(new Dimension(0, 5)));
    panelBase.add(pnlSpeed);
    panelBase.add(Box.createRigidArea(new Dimension(0, 5)));
    panelBase.add(btnTestPrint);
    panelBase.add(Box.createRigidArea(new Dimension(0, 5)));
    panelBase.add(pnlODVResults);
    panelBase.add(Box.createGlue());

    btnTestPrint.addActionListener(this);
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);

    buttonPanel.add(btnOk);
    buttonPanel.add(btnCancel);

    controlPanel.add(panelBase, BorderLayout.CENTER);

    // lay out the control panel in the content pane
    contentPane.setLayout(new GridBagLayout());
    contentPane.add(controlPanel, new GridBagConstraintsCreator(0, 0, // Location
        1, 1, // Size
        1.0, 1.0, // Weight, how much available space it should scale into
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, // Anchor, fill
        new Insets(5, 12, 5, 12), // Padding within grid
        0, 0)); // Padding around comp

    // create the button panel, if we have one button then center else right align
    int align = (buttonPanel.getComponentCount() == 1) ? GridBagConstraints.CENTER : GridBagConstraints.EAST;
    contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, // Location
        1, 1, // Size
        0, 0, // Weight, how much available space it should scale into
        align, GridBagConstraints.NONE, // Anchor, fill
        new Insets(5, 12, 5, 12), // Padding within grid
        0, 0)); // Padding around comp
    return true;
  }

  public abstract void closeODVWizard();

  public abstract void applySettings(int intensity, int speed);

  public abstract void saveSettings();

  public abstract void restoreSettings(int intensity, int speed);

  /**
   * @param printer
   *          - reference to the printer.
   */
  public void setPrinter(Printer printer) {
    this.printer = printer;
  }

  /**
   * Sets the component associated with this line on the GUI. This class needs direct access to it to show error (if
   * any) without having to rebuild the whole GUI.
   * 
   * @param label1
   *          - reference to the message label component for line 1.
   */
  public void setMenuLine1(JLabel label1) {
    menuLabel = label1;
  }

  /**
   * Sets the component associated with this line on the GUI. This class needs direct access to it to show error (if
   * any) without having to rebuild the whole GUI.
   * 
   * @param label2
   *          - reference to the message label component for line 2.
   */
  public void setMenuLine2(JLabel label2) {
    menuLabel2 = label2;
  }

  /**
   * Sets the component associated with this line on the GUI. This class needs direct access to it to show error (if
   * any) without having to rebuild the whole GUI.
   * 
   * @param label3
   *          - reference to the message label component for line 3.
   */
  public void setMenuLine3(JLabel label3) {
    menuLabel3 = label3;
  }

  /**
   * Replaces the panel contents with an error message built from the first two menu lines.
   */
  public void buildErrorMessage() {
    errorBase.setLayout(new BoxLayout(errorBase, BoxLayout.Y_AXIS));
    // Just create it with menu error.
    errorBase.add(Box.createGlue());
    // Menu lines 1 and 2 must have been set through setMenuLine1 and setMenuLine2 before this
    // call; line 3 is not shown.
    errorBase.add(menuLabel);
    errorBase.add(Box.createRigidArea(new Dimension(0, 5)));
    errorBase.add(menuLabel2);
    errorBase.add(Box.createGlue());

    // Make these fields inaccessible to the user.
    if (controlPanel != null) {
      controlPanel.setVisible(false);
      buttonPanel.setVisible(false);
      contentPane.removeAll();
    }
    errorBase.setVisible(true);

    // Add the error to screen.
    contentPane.add(errorBase);
    contentPane.validate();
  }

  /**
   * Hook for the component to do its cleanup. Does nothing here.
   */
  public void close() {
  }

  /**
   * Hook for the component to finalize cleanup. Does nothing here.
   */
  public void dispose() {
  }

  /**
   * Handles the buttons: test print applies the current values, OK saves the settings and anything else restores the
   * initial values.
   * 
   * @param e
   *          - the event.
   */

  public void actionPerformed(ActionEvent e) {

    // Both values are read before any branch, so the test print and OK paths use what is shown in
    // the spin boxes at that moment.
    int ptrIntensity = intensityList.getValue();

    int ptrSpeed = speedList.getValue();

    // Test print is matched by the source object, because its action command is its label text and
    // not a fixed string.
    if (e.getSource() == btnTestPrint) {
      applySettings(ptrIntensity, ptrSpeed);
      contentPane.validate();
    } else if (e.getActionCommand().equals("ok")) {
      String saving = ("Saving settings ...");

      // Both status cells show the saving text while saveSettings runs, and both switch to the
      // done text afterwards.
      ODVWizardModel.setValueAt(saving, 0, 1);
      ODVWizardModel.setValueAt(saving, 1, 1);

      contentPane.validate();
      saveSettings();
      String done = ("Done");
      ODVWizardModel.setValueAt(done, 0, 1);
      ODVWizardModel.setValueAt(done, 1, 1);

      contentPane.validate();
    }

    else {
      // The spin boxes are reset before restoreSettings is called, so the dialog and the printer
      // end up at the same initial values.
      intensityList.setIntValue(initialPtrIntensity);
      speedList.setIntValue(initialPtrSpeed);

      String clear = (" ");
      ODVWizardModel.setValueAt(clear, 0, 1);
      ODVWizardModel.setValueAt(clear, 1, 1);
      contentPane.validate();
      restoreSettings(initialPtrIntensity, initialPtrSpeed);
    }
  }

  /**
   * Gives 8 uppercase hex digits, most significant first, for the 32 bits of the value; for
   * example 255 gives "000000FF" and -1 gives "FFFFFFFF".
   */
  public String converthex(int idata) {

    final int bytes = 4;
    long data = 0;

    byte[] output = new byte[8];
    int iPos = 0;
    // Sign extension to long does not matter, because only the low 32 bits are shifted out.
    data = (long) idata;

    // The shift starts at 24 and goes down by 8 to 0, covering the 4 bytes.
    for (int iShift = (bytes << 3) - 8; iShift >= 0; iShift -= 8) {
      int iValue = (int) ((data >> iShift) & 0xff);
      int iUpper = (iValue >> 4) & 0xf;
      iValue = iValue & 0xf;
      if (iUpper <= 9) {
        output[iPos++] = (byte) (iUpper + (byte) '0');
      } else {
        // Adding 'A' minus 10 maps the nibbles 10 to 15 to the letters A to F.
        output[iPos++] = (byte) (iUpper + ((byte) 'A' - 10));
      }
      if (iValue <= 9) {
        output[iPos++] = (byte) (iValue + (byte) '0');
      } else {
        output[iPos++] = (byte) (iValue + ((byte) 'A' - 10));
      }
    }
    return new String(output);
  } // !converthex //

}
