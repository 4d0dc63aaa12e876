/*
 * Moves CharacterSequenceTable bundles between a source list filled from .bnd files and a
 * destination list seeded by setBundles. A caller calls setBundles, shows the dialog, and after it
 * hides reads getResult and getBundles. Button presses reach actionPerformed, which dispatches to
 * the move, open and clear methods. Moves into the destination go through
 * BundleListModel.addEntry. addEntry rejects non-table items and marks imported entries that carry
 * entity references, and the destination is capped at 64 items for those moves.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.MessageBundle;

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
 * dialog for moving bundle entries between a source list
 * (loaded from a bundle file) and a destination list
 */
public class BundleImportDialog extends ButtonDialog {

  private MessageBundle messages = PaaBase.CST_MANAGER_RESOURCES;
  
  public static int RESULT_OK = 0;
  public static int RESULT_CANCEL = 1;
  /**
   * Starts as RESULT_CANCEL, so a dialog closed without the "ok" or "cancel" command reports
   * cancel.
   */
  private int result = RESULT_CANCEL;

  /**
   * Never reset, so each dialog instance shows the import warning at most once.
   */
  private boolean importWarningShown = false;

  JLabel sourceLabel = new JLabel(messages.getLabel("sourcelist"));
  JLabel destLabel = new JLabel(messages.getLabel("destlist"));
  
  JList sourceList = new JList();
  JList destList = new JList();
  JScrollPane sourceScroll = new JScrollPane(sourceList);
  JScrollPane destScroll = new JScrollPane(destList);
  
  GridBagLayout layout = new GridBagLayout();

  /**
   * Both models keep a reference to this dialog so that flagImports can reach importedBundles and
   * the warning state.
   */
  BundleListModel sourceModel = new BundleListModel(this);
  BundleListModel destModel = new BundleListModel(this);

  /**
   * This must be set by setBundles before any add, because flagImports calls contains on it.
   */
  Vector importedBundles = null;

  JButton addOneButton = new JButton(">");
  JButton addAllButton = new JButton(">>");
  JButton removeOneButton = new JButton("<");
  JButton removeAllButton = new JButton("<<");
  JButton openButton = new JButton(messages.getLabel("add"));
  JButton clearButton = new JButton(messages.getLabel("clear"));
  
  ButtonDialog parent = null;

  public BundleImportDialog(Frame parent, String title) {
    // A parent that is not a JFrame gives the dialog a null owner.
    super(parent instanceof JFrame ? (JFrame) parent : null);

    try {
      // A null title throws here; the catch prints the trace and the content is never built.
      if (title.length() > 0)
        setTitle(title);
      else
        setTitle(messages.getLabel("import"));
      buildContent();
      pack();
      WindowLocator.centerOnFrame(parent, this);
      // The field is set to the dialog itself, not the constructor's frame, so the import warning
      // is positioned over this dialog.
      this.parent = this;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void buildContent() throws Exception {

    sourceList.setModel(sourceModel);
    destList.setModel(destModel);

    addOneButton.addActionListener(this);
    addAllButton.addActionListener(this);
    removeOneButton.addActionListener(this);
    removeAllButton.addActionListener(this);
    openButton.addActionListener(this);
    clearButton.addActionListener(this);

    sourceScroll.setPreferredSize(new Dimension(200,180));
    destScroll.setPreferredSize(new Dimension(200,180));
    
    JPanel panel = new JPanel(new GridBagLayout());
    
    panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    
    // Columns 0 to 2 hold the source label and the open and clear buttons above the source list,
    // column 3 holds the four move buttons, and column 4 holds the destination.
    panel.add(sourceLabel, new GridBagConstraintsCreator(0,0,1,1,0,0,GridBagConstraints.WEST,
    		  GridBagConstraints.NONE,new Insets(4,12,0,0),0,0));
    // A weightx of 1 with EAST anchoring pushes the open and clear buttons to the right of the
    // source label.
    panel.add(openButton, new GridBagConstraintsCreator(1,0,1,1,1,0,GridBagConstraints.EAST,
    	      GridBagConstraints.NONE,new Insets(7,0,4,8),0,0));
    panel.add(clearButton, new GridBagConstraintsCreator(2,0,1,1,0,0,GridBagConstraints.EAST,
    	      GridBagConstraints.NONE,new Insets(7,0,4,0),0,0));

    // The source list spans three columns and rows 1 to 4, matching the four button rows.
    panel.add(sourceScroll, new GridBagConstraintsCreator(0,1,3,4,1,1,GridBagConstraints.CENTER,
    	      GridBagConstraints.BOTH, new Insets(0,12,7,0),0,0));
    
    // Single-arrow buttons get 14 px of extra internal width and double-arrow buttons get 6 px.
    panel.add(addOneButton, new GridBagConstraintsCreator(3,1,1,1,0,0,GridBagConstraints.CENTER,
  	      GridBagConstraints.NONE, new Insets(0,4,4,4),14,0));
    panel.add(addAllButton, new GridBagConstraintsCreator(3,2,1,1,0,0,GridBagConstraints.CENTER,
    	  GridBagConstraints.NONE, new Insets(4,4,4,4),6,0));
    // Row 3 is the only row with weighty, so it takes the spare height. Anchored SOUTH, it keeps
    // "<" beside "<<" at the bottom, while ">" and ">>" stay at the top.
    panel.add(removeOneButton, new GridBagConstraintsCreator(3,3,1,1,0,1,GridBagConstraints.SOUTH,
    	  GridBagConstraints.NONE, new Insets(4,4,4,4),14,0));
    panel.add(removeAllButton, new GridBagConstraintsCreator(3,4,1,1,0,0,GridBagConstraints.CENTER,
    	  GridBagConstraints.NONE, new Insets(4,4,7,4),6,0));

    panel.add(destLabel, new GridBagConstraintsCreator(4,0,1,1,0,0,GridBagConstraints.WEST,
    	      GridBagConstraints.NONE,new Insets(8,0,0,0),0,0));
    panel.add(destScroll, new GridBagConstraintsCreator(4,1,1,4,1,1,GridBagConstraints.CENTER,
    	      GridBagConstraints.BOTH, new Insets(0,0,7,12),0,0));

    addToMessagePanel(panel, "Center");

  }

  /**
   * move items from source to target list
   */
  void addSelected() {
    Object sourceObjs[] = sourceList.getSelectedValues();
    for (int i=0; i<sourceObjs.length; i++) {
      // The cap is checked before each move. With 62 items in the destination and 5 selected, two
      // items move, the message appears, and the other three stay in the source.
      if (destModel.getSize() >= 64) {
    	JOptionPane.showMessageDialog(this, messages.getMessage("bundlefull"));
    	break;
      }
      if (sourceObjs[i] != null) {
        // Passing true makes addEntry run flagImports on each newly added table.
        destModel.addEntry(sourceObjs[i], true);
        sourceModel.removeElement(sourceObjs[i]);
      }
    }
  }

  /**
   * move all items from source to target list
   */
  void addAll() {
    // Walking backwards means a removal never shifts an item still to be visited. Source A, B, C
    // arrives in the destination as C, B, A.
    for (int i=sourceModel.size(); i>0; i--) {
      if (destModel.getSize() >= 64) {
    	JOptionPane.showMessageDialog(this, messages.getMessage("bundlefull"));
    	break;
      }
      Object sourceObj = sourceModel.elementAt(i-1);
      destModel.addEntry(sourceObj, true);
      sourceModel.removeElement(sourceObj);
    }
  }

  /**
   * move selected items from set back to the source list
   */
  void removeSelected() {
    int i;
    Object destObjs[] = destList.getSelectedValues();
    for (i=0; i<destObjs.length; i++) {
      if (destObjs[i] != null) {
        // Moves back to the source go through neither a cap nor addEntry, and flags set earlier
        // stay on the entries.
        sourceModel.addElement(destObjs[i]);
        destModel.removeElement(destObjs[i]);
      }
    }
  }

  /**
   * remove all items in set
   */
  void removeAll2() {
    int i, n;
    n = destModel.size();
    for (i = 0; i < n; i++) {
      // Items are copied in order before the destination is cleared in one step.
      sourceModel.addElement(destModel.elementAt(i));
    }
    destModel.removeAllElements();
  }

  void onOk() {
    // The dialog only hides here; the caller reads the outcome through getResult.
    result = RESULT_OK;
    setVisible(false);
  }

  void onCancel() {
    result = RESULT_CANCEL;
    setVisible(false);
  }
  
  /**
   * return reason user exited dialog
   * 
   * @return int
   */
  public int getResult() {
    return result;
  }

  /**
   * when user adds a cstf file entries are inserted into source list
   */
  void openBundleFile() {
    FileChooserDialog fc = new FileChooserDialog("bnd", "CST Bundles");
    fc.setMultiSelectionEnabled(false);
    int stat = fc.showOpenDialog(this);
    if (stat == JFileChooser.APPROVE_OPTION) {
      try {
        File f = fc.getSelectedFile();
        if (f == null)
          return;

        FontFile font = new FontFile();
        byte[] fontData = font.readFontData(f, "CSTF");
        // Read errors abort silently, and so does any early return or caught exception, leaving
        // the source list unchanged.
        if (font.getErrorFlags() != 0)
          return;
        
        Vector bundles = PaaBase.parseBundle(fontData);
        // Only the first parsed table is checked for a description. An empty result throws here,
        // and the catch below handles it.
        CharacterSequenceTable bundle = (CharacterSequenceTable) bundles.elementAt(0);
        if (bundle.hasDescription() && 
           !PaaBase.showModalEditor((JFrame) this.getOwner(), bundle.prefix, f.getName())) {
        	return;
        }
        
        // false appends to the list, so opening the same file twice lists its tables twice.
        sourceModel.setItems(bundles, false);
       
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return;
  }

  /**
   * load the bundle contents into the dest
   */
  public void setBundles(Vector bundles) {
	// Kept by reference so that flagImports can tell the original tables from newly imported ones.
	importedBundles = bundles;
    // Loading through setItems skips addEntry, so these tables are neither flagged nor limited to
    // 64.
    destModel.setItems(bundles, true);
  }
  
  public Vector getBundles() {
	// A new Vector holding the same table objects, so changing the returned vector leaves the list
	// model untouched.
	Vector bnds = new Vector();
    // return all elements from destination list
    int n = destModel.getSize();
    for (int i=0; i<n; i++) {
      bnds.addElement(destModel.elementAt(i));
    }
    // and return updated collection
    return bnds;
  }

  void clearSource() {
    sourceModel.removeAllElements();
  }
  
  public void actionPerformed(ActionEvent event) {
    
    Object source = event.getSource();
    String cmd = event.getActionCommand();
    
    // The ok and cancel command strings are checked first; every other event is routed by
    // comparing its source with each button field.
    if (cmd.equals("ok"))
      onOk();
    else if (cmd.equals("cancel"))
      onCancel();
    else if (source == openButton)
      openBundleFile();
    else if (source == clearButton)
      clearSource();
    else if (source == addOneButton)
      addSelected();
    else if (source == addAllButton)
      addAll();
    else if (source == removeOneButton)
      removeSelected();
    else if (source == removeAllButton)
      removeAll2();
    
  }
  
  /**
   * custom list model derived from default to protect contents
   * 
   */
  static class BundleListModel extends DefaultListModel {
    
	private final BundleImportDialog dialog;
	
	BundleListModel(BundleImportDialog parent) {
	  dialog = parent;
	}
	
    /**
     * append items computed from some external source
     * 
     * @param collection Vector
     */
    public void setItems(Vector collection, boolean clearIt) {
      // setItems bypasses addEntry, so it does no type check, flagging or cap.
      int n = collection.size();
      if (clearIt)
        removeAllElements();
      for (int i=0; i<n; i++) {
        addElement(collection.elementAt(i));
      }
    }
    
    /**
     * bundles that were not loaded into the dialog originally are checked
     * for entries with entity references; the user is warned once
     * 
     * @param tbl CharacterSequenceTable
     */
    private void flagImports(CharacterSequenceTable tbl) {
      // Tables that appear in the vector passed to setBundles skip the scan entirely.
      if (!dialog.importedBundles.contains(tbl)) {
	    Enumeration entries = tbl.getEntries().elements();
	    while (entries.hasMoreElements()) {
	      Object imag = entries.nextElement();
	      if (imag instanceof CstEntry) {
	        CstEntry entry = (CstEntry) imag;
	        // Entries that already carry flag 16384 are skipped; every other entry with an entity
	        // reference gets the flag.
	        if (!entry.hasFlag(16384) &&
	        	(entry.hasEntityReference())) {
              // The warning is shown on the first matching entry of any table; later matches only
              // have the flag set.
              if (!dialog.importWarningShown) {
	            JOptionPane.showMessageDialog(dialog.parent, dialog.messages.getMessage("importWarning"),
	      										          "Warning",
	        										      JOptionPane.WARNING_MESSAGE);
	            dialog.importWarningShown = true;
              }
	    	  // The flag is set on the entry object itself, so it stays set even if the table is
	    	  // later moved back to the source.
	    	  entry.setFlag(16384);
	        }
	      }
	    }
      }
    }
    
    /**
     * only CharacterSequenceTable items are accepted, others beep
     *    
     * @param item Object
     */
    public void addEntry(Object item, boolean checkFlags) {
      if (item instanceof CharacterSequenceTable) {
        if (checkFlags)
          flagImports((CharacterSequenceTable) item);
        super.addElement(item);
      }
      else {
        // A rejected item is not added; the only feedback is a beep.
        Toolkit.getDefaultToolkit().beep();
      }
    }
    
  }

}
