/*
 * Runs a modal-style import picker with two lists: a bundle file chosen through "add" fills the
 * source list, and arrow buttons move tables between source and destination, with the destination
 * capped at 64. A caller seeds the destination through setDestinationElements, shows the dialog,
 * then reads getOption and getDestinationElements. Any table entering the destination through the
 * arrow buttons is passed to checkEntries. If it was not in the seeded list, its enabled entries
 * that carry PAA entities are switched off, and a warning appears once per dialog instance.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * Raw JList, Vector and DefaultListModel are used throughout, so their warnings are silenced for
 * the whole class.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ImportDialog
    extends BaseDialog {

  /**
   * Resource Handler
   */
  private ResourceHandler resources = PaaBase.resources;

  /*
   * Constants for Options
   */
  public static int OK_OPTION = 0;
  public static int CANCEL_OPTION = 1;

  // Stays OK_OPTION until an "ok" or "cancel" command arrives, so a caller reading it earlier sees
  // OK.
  private int option = OK_OPTION;
  // Set the first time checkEntries disables an entry and never reset, so the warning appears at
  // most once per dialog instance.
  private boolean messageShown = false;

  /*
   * Swing Stuff
   */
  JLabel lblSourceList = new JLabel(resources.getLabel("sourcelist"));
  JLabel lblDestList = new JLabel(resources.getLabel("destlist"));
  JList source = new JList();
  JList destination = new JList();
  JScrollPane pnlSource = new JScrollPane(source);
  JScrollPane pnlDestination = new JScrollPane(destination);
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  ImportListModel sourceModel = new ImportListModel();
  ImportListModel destinationModel = new ImportListModel();

  // Holds the vector given to setDestinationElements; checkEntries calls contains on it, so it
  // must be set before any element is added to the destination with checking on.
  Vector oldElements = null;

  JButton addOne = new JButton(">");
  JButton addAll = new JButton(">>");
  JButton removeOne = new JButton("<");
  JButton removeAll = new JButton("<<");
  JButton add = new JButton(resources.getLabel("add"));
  JButton clear = new JButton(resources.getLabel("clear"));

  // Assigned at the end of the constructor and used by the inner list model as the parent of its
  // warning dialog.
  BaseDialog parent = null;

  /**
   * constructor
   */
  public ImportDialog(Frame owner, String title) {
    // Only a JFrame owner is handed to BaseDialog; any other Frame becomes a null owner, though
    // centering below still uses the original owner.
    super(owner instanceof JFrame ? (JFrame) owner : null);
    try {
      // An empty title falls back to the localized "import" label.
      if (title.length() > 0) {
        setTitle(title);
      }
      else {
        setTitle(resources.getLabel("import"));
      }
      // Components must exist before pack computes the size, and centering needs the packed size,
      // so this order matters.
      init();
      pack();
      DialogManager.centerToParent(owner, this);
      parent = this;
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Initialize the Dialog
   */
  @Override
  public void init() throws Exception {

    source.setModel(sourceModel);
    destination.setModel(destinationModel);

    addOne.addActionListener(this);
    addAll.addActionListener(this);
    removeOne.addActionListener(this);
    removeAll.addActionListener(this);
    add.addActionListener(this);
    clear.addActionListener(this);

    pnlSource.setPreferredSize(new Dimension(200, 180));
    pnlDestination.setPreferredSize(new Dimension(200, 180));

    // Grid columns 0 to 2 hold the source label, the add and clear buttons and the source list,
    // which spans rows 1 to 4. Column 3 stacks the four arrow buttons, and column 4 holds the
    // destination label and list.
    JPanel controlPanel = new JPanel(new GridBagLayout());
    controlPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    //add SourceList Label
    controlPanel.add(lblSourceList,
                     new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(4, 12, 0, 0), 0,
                                                   0));
    //add "add table"  Button
    controlPanel.add(add,
                     new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
                                                   GridBagConstraints.EAST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(7, 0, 4, 8), 0,
                                                   0));
    //add "clear table" Button
    controlPanel.add(clear,
                     new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.EAST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(7, 0, 4, 0), 0,
                                                   0));

    //add source filelist
    controlPanel.add(pnlSource,
                     new GridBagConstraintsCreator(0, 1, 3, 4, 1.0, 1.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 12, 7, 0), 0,
                                                   0));
    //----
    //add ">" Button
    controlPanel.add(addOne,
                     new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0, 4, 4, 4),
                                                   14,
                                                   0));
    //add ">>" Button
    controlPanel.add(addAll,
                     new GridBagConstraintsCreator(3, 2, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.NONE,
                                                   new Insets(4, 4, 4, 4),
                                                   6,
                                                   0));
    //add "<" Button
    controlPanel.add(removeOne,
                     new GridBagConstraintsCreator(3, 3, 1, 1, 0.0, 1.0,
                                                   GridBagConstraints.SOUTH,
                                                   GridBagConstraints.NONE,
                                                   new Insets(4, 4, 4, 4),
                                                   14,
                                                   0));
    //add "<<" Button
    controlPanel.add(removeAll,
                     new GridBagConstraintsCreator(3, 4, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.NONE,
                                                   new Insets(4, 4, 7, 4),
                                                   6,
                                                   0));
    //----
    //add Destination Label
    controlPanel.add(lblDestList,
                     new GridBagConstraintsCreator(4, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(8, 0, 0, 0), 0,
                                                   0));
    //Add destination filelist
    controlPanel.add(pnlDestination,
                     new GridBagConstraintsCreator(4, 1, 1, 4, 1.0, 1.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 7, 12), 0,
                                                   0));

    this.addControl(controlPanel, BorderLayout.CENTER);

  }

  /**
   * Add selected elements from SourceList to DestinationList
   */
  void addSelectionActionPerformed() {

    // Selected values come back in index order, and each one is moved only if the 64-table limit
    // is not yet reached.
    Object[] elements = source.getSelectedValues();

    for (int i = 0; i < elements.length; i++) {

      // the destination bundle holds at most 64 tables
      if (destinationModel.getSize() >= 64) {
        JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
        break;
      }

      if (elements[i] != null) {
        // Passing true runs checkEntries. A non-table is beeped at and not added, but the next
        // line still removes it from the source.
        destinationModel.addElement(elements[i], true);
        sourceModel.removeElement(elements[i]);
      }

    }
  }

  /**
   * Add all elements from SourceList to DestinationList
   */
  void addAllActionPerformed() {

    int size = sourceModel.size();

    // Walks from the end so removing the element at i - 1 leaves the lower indices unchanged. The
    // destination therefore receives them reversed: source A, B, C appends C, B, A.
    for (int i = size; i > 0; i--) {

      // the destination bundle holds at most 64 tables
      if (destinationModel.getSize() >= 64) {
        JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
        break;
      }

      Object element = sourceModel.elementAt(i - 1);
      destinationModel.addElement(element, true);
      sourceModel.removeElement(element);
    }
  }

  /**
   * Remove selected elements from DestinationList to SourceList
   */
  void removeSelectionActionPerformed() {

    // Moving back has no size limit, and the single-argument addElement used here skips both the
    // type check and checkEntries.
    Object[] elements = destination.getSelectedValues();

    for (int i = 0; i < elements.length; i++) {
      if (elements[i] != null) {
        sourceModel.addElement(elements[i]);
        destinationModel.removeElement(elements[i]);
      }
    }
  }

  /**
   * Remove all elements from DestinationList to SourceList
   */
  void removeAllActionPerformed() {

    int size = destinationModel.size();

    // Copies every table back in order before clearing the destination in one step; disabled flags
    // set earlier stay on the moved tables.
    for (int i = 0; i < size; i++) {
      sourceModel.addElement(destinationModel.elementAt(i));
    }

    destinationModel.removeAllElements();
  }

  /**
   * Set option to OK and hide dialog
   */
  void okActionPerformed() {

    // Set option
    option = OK_OPTION;

    // Hide dialog
    this.setVisible(false);
  }

  /**
   * Set option to CANCEL and hide dialog
   */
  void cancelActionPerformed() {

    // Set option
    option = CANCEL_OPTION;

    // Hide dialog
    this.setVisible(false);
  }

  /**
   * Get the selected option
   *
   * @return the selected option
   */
  public int getOption() {
    return option;
  }

  void addActionPerformed() {

    FileHandler filer = new FileHandler("bnd",
                                        "CST Bundles");
    // Only one bundle file can be picked, filtered to the "bnd" extension.
    filer.setMultiSelectionEnabled(false);

    int returnVal = filer.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {

      try {

        //get File
        File file = filer.getSelectedFile();

        if (file == null) {
          return;
        }

        FlashFile ptxFlashFile = new FlashFile();
        // The read is tagged "CSTF"; any nonzero error code leaves the source list unchanged with
        // no message.
        byte[] buf = ptxFlashFile.read(file, "CSTF");

        if (ptxFlashFile.getError() != 0) {
          return;
        }

        // The first table of the bundle decides whether a password is asked for. An empty bundle
        // makes elementAt(0) throw, which the catch below prints.
        Vector tmpBundle = PaaBase.getCstBundle(buf);
        CharacterSequenceTable cst = (CharacterSequenceTable) tmpBundle.
            elementAt(0);

        if (cst.hasPassword()) {
          // A rejected password returns before anything from this file reaches the source list.
          if (!PaaBase.validatePassword( (JFrame) getOwner(), cst.password,
                                        file.getName())) {
            return;
          }

        }

        // Passing false appends, so picking several files in turn accumulates their tables in the
        // source list without a duplicate check.
        sourceModel.setElements(tmpBundle, false);

      }
      catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  // Replaces the destination contents. Storing the vector first means checkEntries will later
  // treat these tables as already present and leave their entries alone.
  public void setDestinationElements(Vector elements) {
    oldElements = elements;
    destinationModel.setElements(elements, true);
  }

  /**
   * Get destination Elements
   * @return Vector - with selected Elements
   */
  public Vector getDestinationElements() {

    // Builds a new Vector in list order, so the caller can change it without touching the list
    // model.
    Vector elements = new Vector();

    int size = destinationModel.getSize();

    for (int i = 0; i < size; i++) {
      elements.addElement(destinationModel.elementAt(i));
    }

    return elements;
  }

  // Empties only the source list; the destination keeps its tables.
  void clearActionPerformed() {
    sourceModel.removeAllElements();
  }

  /*
   * Handling for the ActionListener
   */
  @Override
  public void actionPerformed(ActionEvent evt) {

    // This local shadows the source JList field, but it is only compared against buttons.
    Object source = evt.getSource();
    String cmd = evt.getActionCommand();

    // The command strings are tested before button identity, so an "ok" or "cancel" command wins
    // whatever its source.
    if (cmd.equals("ok")) { //$NON-NLS-1$

      okActionPerformed();
    }
    else if (cmd.equals("cancel")) { //$NON-NLS-1$

      cancelActionPerformed();
    }
    else if (source == add) {
      addActionPerformed();
    }
    else if (source == clear) {
      clearActionPerformed();
    }
    else if (source == addOne) {

      addSelectionActionPerformed();
    }
    else if (source == addAll) {
      addAllActionPerformed();
    }
    else if (source == removeOne) {

      removeSelectionActionPerformed();
    }
    else if (source == removeAll) {

      removeAllActionPerformed();
    }
  }

  // Declared as an inner class so it can reach oldElements, messageShown, parent and resources of
  // the enclosing dialog.
  class ImportListModel
      extends DefaultListModel {

    /**
     * When clear is false the new elements go after the existing ones. Elements are added through
     * the single-argument addElement, so no type check or entry check runs.
     */
    public void setElements(Vector elements, boolean clear) {

      int size = elements.size();

      if (clear) {
        removeAllElements();
      }

      for (int i = 0; i < size; i++) {
        addElement(elements.elementAt(i));
      }
    }

    /**
     * Changes the entries of the given table in place, so a disabled entry stays disabled even if
     * the table is moved back to the source.
     */
    private void checkEntries(CharacterSequenceTable cst) {

      if (oldElements.contains(cst)) {
        return;
      }

      Enumeration enumList = cst.getEntries().elements();

      while (enumList.hasMoreElements()) {

        Object element = enumList.nextElement();

        if (element instanceof CstEntry) {

          CstEntry entry = (CstEntry) element;

          // Only entries that are still enabled and carry PAA entities are affected; setting
          // MODE_FLAG_DISABLE (0x4000) turns them off.
          if ( (!entry.testFlag(PaaCommonConstants.MODE_FLAG_DISABLE)) &&
              entry.hasPaaEntities()) {
            if (!messageShown) {
              JOptionPane.showMessageDialog(parent,
                                            resources.getMessage(
                  "importWarning"), "Warning", JOptionPane.WARNING_MESSAGE);
              messageShown = true;
            }
            entry.setFlag(PaaCommonConstants.MODE_FLAG_DISABLE);
          }

        }
      }

    }

    /**
     * This overload accepts only CharacterSequenceTable objects; the inherited single-argument
     * addElement stays available and accepts anything.
     */
    public void addElement(Object element, boolean checkEntries) {

      if (element instanceof CharacterSequenceTable) {

        if (checkEntries) {
          checkEntries( (CharacterSequenceTable) element);

        }
        super.addElement(element);
      }
      else {
        // A rejected element only produces a system beep; the list is left unchanged.
        Toolkit.getDefaultToolkit().beep();
      }
    }
  }

}
