/*
 * Lets the user choose how the version of a VersionControlBase changes on save: keep it, raise the
 * release level, revision or version, or start over as a new application once the name is edited.
 * Each radio button's action handler stores a code from 0 to 4 in selectedOption. The same codes
 * index the preview labels built from getVersionString and pick the change that getVersionInfo
 * applies. The constructor fills the preview labels and disables any step already at its limit. A
 * document listener on the name field enables the new-application choice only while the name
 * differs from the stored one.
 */
package com.dalvivik.pma.versionctrl;

import com.dalvivik.pma.components.JTextFieldLimit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The <code>VersionControlPanel</code> is a GUI component to work with
 * the version control objects.
 * @see VersionControlBase
 */
public class VersionControlPanel extends JPanel {

  /**
   * The version object shown here and changed in place by getVersionInfo; it is never null after
   * construction.
   */
  private VersionControlBase              vBase = null;
  /**
   * 0 current, 1 release level, 2 revision, 3 version, 4 new application; the action handlers and
   * handleNameChanged keep it in step with the radio group.
   */
  private int                             selectedOption = 0;

  /**
   * Rewords the choices with the given verb and hides the new-application row; a null or empty
   * action keeps the default text from initComponents.
   */
  public VersionControlPanel(VersionControlBase vcb,String action) {
    this(vcb);
    if ((action != null) && (action.length()>0)) {
      jrbOptCurrent.setText(action+" with current version.");
      jrbOptLevel.setText(action+" with new release level.");
      jrbOptRevision.setText(action+" with new revision.");
      jrbOptVersion.setText(action+" with new version.");
      jrbNewApplication.setVisible(false);
      jlblNew.setVisible(false);
    }

  }
  public VersionControlPanel(VersionControlBase vcb) { 
    initComponents();
    // A null argument gets a fresh VersionControlBase, so every later call can use vBase.
    if (vcb == null) {
      vBase = new VersionControlBase();
    }
    else {
      vBase = vcb;
    }
    jrbOptCurrent.setSelected(true);
    // Each label previews the version string for its option, passing the same code as
    // selectedOption, and replaces the placeholder text set in initComponents.
    jlblCurrent.setText(" "+vBase.getVersionString(0));
    if (vBase.getReleaseLevel() < VersionControlBase.MAX_LEVEL) {
      jlblLevel.setText(" "+vBase.getVersionString(1));
    }
    else {
      jrbOptLevel.setEnabled(false);
      jlblLevel.setEnabled(false);
      jlblLevel.setText(" N/A");
    }
    // A step at its ceiling can't be raised further, so its choice is disabled and shows N/A; for
    // example, revision 99 disables the revision option while the others stay available.
    if (vBase.getRevision() < 99) {
      jlblRevision.setText(" "+vBase.getVersionString(2));
    }
    else {
      jrbOptRevision.setEnabled(false);
      jlblRevision.setEnabled(false);
      jlblRevision.setText(" N/A");
    }
    if (vBase.getVersion() < 9) {
      jlblVersion.setText(" "+vBase.getVersionString(3));
    }
    else {
      jlblVersion.setEnabled(false);
      jrbOptVersion.setEnabled(false);
      jlblVersion.setText(" N/A");
    }
    // New application starts disabled because the name field still matches vBase until the user
    // edits it.
    jrbNewApplication.setEnabled(false);
    jlblNew.setEnabled(false);
    jlblNew.setText(" "+vBase.getVersionString(4));
    jtfName.setText(vBase.getApplicationName());
    // Every change, insertion or removal in the name field rechecks whether the text still equals
    // the stored name.
    jtfName.getDocument().addDocumentListener(new DocumentListener(){
      public void changedUpdate(DocumentEvent e) {handleNameChanged();}
      public void insertUpdate(DocumentEvent e) {handleNameChanged();}
      public void removeUpdate(DocumentEvent e) {handleNameChanged();}
    });

  }

  public VersionControlPanel() {
    this(new VersionControlBase());
  }

  public int getSelectedOption() {
    return selectedOption;
  }

  /**
   * Applies the chosen change to vBase, copies in the name field text and returns the same object
   * rather than a copy; each call applies the change again, so two calls with option 2 raise the
   * revision twice.
   */
  public VersionControlBase getVersionInfo() {
    switch(selectedOption) {
      case 1: vBase.increaseReleaseLevel(); break;
      case 2: vBase.increaseRevision(); break;
      case 3: vBase.increaseVersion(); break;
      case 4: vBase.reset(); break;
      default: break;
    }
    vBase.setApplicationName(jtfName.getText());
    return vBase;
  }

  /**
   * Compares the field text with vBase's stored name; typing the name back to its original value
   * disables new application and, if it was chosen, falls back to the current version.
   */
  private void handleNameChanged() {
    String s = jtfName.getText();
    if (vBase.getApplicationName().equals(s)) {
      jrbNewApplication.setEnabled(false);
      jlblNew.setEnabled(false);
      if (jrbNewApplication.isSelected()) {
        jrbOptCurrent.setSelected(true);
        // setSelected fires no action event, so keep the option in step
        selectedOption = 0;
      }
    }
    else {
      jrbNewApplication.setEnabled(true);
      jlblNew.setEnabled(true);
    }
  }

  /**
   * Builds the name field and five radio buttons in one ButtonGroup, so only one can be selected
   * at a time; the label texts set here are placeholders that the constructor overwrites.
   */
  private void initComponents() { 
    optionsGroup = new ButtonGroup();
    jlblName = new JLabel();
    jtfName = new JTextFieldLimit(16);
    jrbOptCurrent = new JRadioButton();
    jrbOptLevel = new JRadioButton();
    jrbOptRevision = new JRadioButton();
    jrbOptVersion = new JRadioButton();
    jrbNewApplication = new JRadioButton();
    jlblCurrent = new JLabel();
    jlblLevel = new JLabel();
    jlblRevision = new JLabel();
    jlblVersion = new JLabel();
    jlblNew = new JLabel();

    optionsGroup.add(jrbOptCurrent);
    jrbOptCurrent.setSelected(true);
    jrbOptCurrent.setText("Save with current version");
    jrbOptCurrent.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jrbOptCurrent.setMargin(new Insets(0, 0, 0, 0));
    jrbOptCurrent.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jrbOptCurrentActionPerformed(evt);
      }
    });

    optionsGroup.add(jrbOptLevel);
    jrbOptLevel.setText("Save with new release level");
    jrbOptLevel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jrbOptLevel.setMargin(new Insets(0, 0, 0, 0));
    jrbOptLevel.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jrbOptLevelActionPerformed(evt);
      }
    });

    optionsGroup.add(jrbOptRevision);
    jrbOptRevision.setText("Save with new revision number");
    jrbOptRevision.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jrbOptRevision.setMargin(new Insets(0, 0, 0, 0));
    jrbOptRevision.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jrbOptRevisionActionPerformed(evt);
      }
    });

    optionsGroup.add(jrbOptVersion);
    jrbOptVersion.setText("Save with new version number");
    jrbOptVersion.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jrbOptVersion.setMargin(new Insets(0, 0, 0, 0));
    jrbOptVersion.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jrbOptVersionActionPerformed(evt);
      }
    });

    optionsGroup.add(jrbNewApplication);
    jrbNewApplication.setText("Save as new application");
    jrbNewApplication.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jrbNewApplication.setEnabled(false);
    jrbNewApplication.setMargin(new Insets(0, 0, 0, 0));
    jrbNewApplication.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jrbNewApplicationActionPerformed(evt);
      }
    });

    jlblName.setText("Application Name:");

    jlblCurrent.setText(" V1.00B");

    jlblLevel.setText(" V1.00C");

    jlblRevision.setText(" V1.01A");

    jlblVersion.setText(" V2.00A");

    jlblNew.setText(" V1.00A");
    jlblNew.setEnabled(false);

    // Row 0 holds the name. Rows 1 to 5 each pair a radio button spanning columns 0 and 1 with its
    // preview label in column 2, and the last row takes all extra height so the rows stay packed
    // at the top.
    setLayout(new GridBagLayout());
    add(jlblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 15, 11), 0, 0));
    add(jtfName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 15, 5), 0, 0));

    add(jrbOptCurrent, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    add(jlblCurrent, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

    add(jrbOptLevel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    add(jlblLevel, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

    add(jrbOptRevision, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    add(jlblRevision, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

    add(jrbOptVersion, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    add(jlblVersion, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

    add(jrbNewApplication, new GridBagConstraints(0, 5, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    add(jlblNew, new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
  }

  /**
   * Each handler prints a trace line and records the code that getVersionInfo and getVersionString
   * use for its choice.
   */
  private void jrbNewApplicationActionPerformed(ActionEvent evt) {
    System.out.println("QX: jrbNewApplicationActionPerformed");
    selectedOption = 4;
  }

  private void jrbOptVersionActionPerformed(ActionEvent evt) {
    System.out.println("QX: jrbOptVersionActionPerformed");
    selectedOption = 3;
  }

  private void jrbOptRevisionActionPerformed(ActionEvent evt) {
    System.out.println("QX: jrbOptRevisionActionPerformed");
    selectedOption = 2;
  }

  private void jrbOptLevelActionPerformed(ActionEvent evt) {
    System.out.println("QX: jrbOptLevelActionPerformed");
    selectedOption = 1;
  }

  private void jrbOptCurrentActionPerformed(ActionEvent evt) {
    System.out.println("QX: jrbOptCurrentActionPerformed");
    selectedOption = 0;
  }

  private JLabel    jlblCurrent;
  private JLabel    jlblLevel;
  private JLabel    jlblName;
  private JLabel    jlblNew;
  private JLabel    jlblRevision;
  private JLabel    jlblVersion;
  private JRadioButton jrbNewApplication;
  private JRadioButton jrbOptCurrent;
  private JRadioButton jrbOptLevel;
  private JRadioButton jrbOptRevision;
  private JRadioButton jrbOptVersion;
  private JTextField    jtfName;
  private ButtonGroup   optionsGroup;
}
