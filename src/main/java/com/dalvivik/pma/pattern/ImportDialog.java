/*
 * Shows two bundle lists side by side: a source list filled from a bundle file the user picks, and
 * a destination list seeded by setInitialBundles. Button presses reach actionPerformed, which
 * moves bundles between the two models; moves into the destination go through
 * BundleListModel.addBundle, which accepts only CstModel objects and may flag entries. The
 * destination holds at most 64 bundles. The caller shows the dialog, then reads getResult and
 * getSelectedBundles. warnOnFlagged reads allowedBundles, which only setInitialBundles assigns.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.ResourceUiFactory;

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
 * Manages order of selected Bundles that will be available in a format.
 * 
 */
public class ImportDialog extends BaseDialog
{
  /**
   * Instance initializers run in textual order, so this field must stay above the labels and
   * buttons that read it.
   */
  private ResourceUiFactory resources = PaaBase.cstResources;

  /** Result. */
  public static int RESULT_OK = 0;

  public static int RESULT_CANCEL = 1;

  /**
   * Starts as cancel, so hiding the dialog without the "ok" command reports cancel.
   */
  private int result = RESULT_CANCEL;

  /**
   * Shared by every warnOnFlagged call on this dialog, so the import warning appears at most once
   * per dialog.
   */
  private boolean warningShown = false;

  JLabel sourceLabel = new JLabel(resources.getLabel("sourcelist"));
  JLabel destLabel = new JLabel(resources.getLabel("destlist"));

  JList sourceList = new JList();
  JList destList = new JList();
  JScrollPane sourceScroll = new JScrollPane(sourceList);
  JScrollPane destScroll = new JScrollPane(destList);

  GridBagLayout layout = new GridBagLayout();

  BundleListModel sourceModel = new BundleListModel();
  BundleListModel destModel = new BundleListModel();

  /**
   * Bundles given to setInitialBundles; warnOnFlagged skips any bundle that equals one of these.
   */
  Vector allowedBundles = null;

  JButton addOneButton = new JButton(">");
  JButton addAllButton = new JButton(">>");
  JButton removeOneButton = new JButton("<");
  JButton removeAllButton = new JButton("<<");
  JButton browseButton = new JButton(resources.getLabel("add"));
  JButton clearButton = new JButton(resources.getLabel("clear"));

  /**
   * Set to this dialog at the end of the constructor and used as the owner of the import warning.
   */
  BaseDialog parent = null;

  /**
   * Construct an instance.
   */
  public ImportDialog(Frame owner, String title)
  {
    // Only a JFrame owner is passed on; any other Frame gives the dialog a null owner.
    super(owner instanceof JFrame ? (JFrame)owner : null);
    try
    {
      // An empty title falls back to the "import" resource label.
      if (title.length() > 0)
      {
        setTitle(title);
      }
      else
      {
        setTitle(resources.getLabel("import"));
      }
      populate();
      pack();
      DialogPlacer.place(owner, this);
      parent = this;
    }
    catch (Exception e)
    {
      // A failure in populate or placement is only printed, so the dialog still exists but may be
      // incomplete.
      e.printStackTrace();
    }
  }

  /**
   * Initialize the contents of the dialog and add them to the background panel.
   */
  @Override
  public void populate() throws Exception
  {
    sourceList.setModel(sourceModel);
    destList.setModel(destModel);

    addOneButton.addActionListener(this);
    addAllButton.addActionListener(this);
    removeOneButton.addActionListener(this);
    removeAllButton.addActionListener(this);
    browseButton.addActionListener(this);
    clearButton.addActionListener(this);

    sourceScroll.setPreferredSize(new Dimension(200, 180));
    destScroll.setPreferredSize(new Dimension(200, 180));

    JPanel main = new JPanel(new GridBagLayout());
    main.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    main.add(sourceLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(4, 12, 0, 0), 0, 0));
    main.add(browseButton, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(7, 0, 4, 8), 0, 0));
    main.add(clearButton, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(7, 0, 4, 0), 0, 0));
    main.add(sourceScroll, new GridBagConstraintsCreator(0, 1, 3, 4, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 12, 7, 0), 0, 0));

    main.add(addOneButton, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 4, 4, 4), 14, 0));
    main.add(addAllButton, new GridBagConstraintsCreator(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 6, 0));
    main.add(removeOneButton, new GridBagConstraintsCreator(3, 3, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH,
        GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 14, 0));
    main.add(removeAllButton, new GridBagConstraintsCreator(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(4, 4, 7, 4), 6, 0));

    main.add(destLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(8, 0, 0, 0), 0, 0));
    main.add(destScroll, new GridBagConstraintsCreator(4, 1, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 7, 12), 0, 0));

    addToCenter(main, BorderLayout.CENTER);

  }

  /**
   * Move selected sources to destinations.
   */
  void moveSelectedToDest()
  {
    Object[] values = sourceList.getSelectedValues();
    for (int i = 0; i < values.length; i++)
    {
      // The cap is checked before each add: with 63 bundles in the destination and 3 selected, the
      // first moves, then the message shows and the other two stay in the source.
      if (destModel.getSize() >= 64)
      {
        JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
        break;
      }
      if (values[i] != null)
      {
        destModel.addBundle(values[i], true);
        sourceModel.removeElement(values[i]);
      }
    }
  }

  /**
   * Move all bundles from source to destinations.
   */
  void moveAllToDest()
  {
    // Walks from the last index down, so removing the current element never shifts an index still
    // to be visited; bundles arrive in the destination in reverse source order.
    for (int i = sourceModel.size(); i > 0; i--)
    {
      if (destModel.getSize() >= 64)
      {
        JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
        break;
      }
      Object value = sourceModel.elementAt(i - 1);
      destModel.addBundle(value, true);
      sourceModel.removeElement(value);
    }
  }

  /**
   * Moves back with plain addElement, so no size cap, type check or flagging applies in this
   * direction.
   */
  void moveSelectedToSource()
  {
    Object[] values = destList.getSelectedValues();
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] != null)
      {
        sourceModel.addElement(values[i]);
        destModel.removeElement(values[i]);
      }
    }
  }

  void moveAllToSource()
  {
    // Copies every element first and clears the destination once at the end, so indexes stay valid
    // during the loop.
    int max = destModel.size();
    for (int i = 0; i < max; i++)
    {
      Object value = destModel.elementAt(i);
      sourceModel.addElement(value);
    }
    destModel.removeAllElements();
  }

  void accept()
  {
    result = ImportDialog.RESULT_OK;
    this.setVisible(false);
  }

  void cancel()
  {
    result = ImportDialog.RESULT_CANCEL;
    this.setVisible(false);
  }

  public int getResult()
  {
    return result;
  }

  void addBundleFile()
  {
    // Only files with the "bnd" extension are offered, one at a time.
    ExtensionFileChooser chooser = new ExtensionFileChooser("bnd", "CST Bundles");

    chooser.setMultiSelectionEnabled(false);
    int ok = chooser.showOpenDialog(this);
    if (ok == JFileChooser.APPROVE_OPTION)
    {
      try
      {
        File file = chooser.getSelectedFile();
        if (file == null)
        {
          return;
        }

        FontFile bndreader = new FontFile();

        // Reads the file's data under the "CSTF" tag; any nonzero error flag ends the method
        // without adding anything.
        byte[] fileBytes = bndreader.readFontData(file, "CSTF");

        if (bndreader.getErrorFlags() != 0)
        {
          return;
        }

        Vector bundles = PaaBase.parseBundles(fileBytes);

        // Only the first parsed bundle is checked; if it carries pattern text, askRetryPassword
        // must return true before any bundle from the file is added.
        CstModel bnd = (CstModel)bundles.elementAt(0);
        if (bnd.hasPatternText())
        {
          if (!PaaBase.askRetryPassword((JFrame)getOwner(), bnd.patternText, file.getName()))
          {
            return;
          }
        }

        // Appends without clearing, so picking several files adds up in the source list until
        // Clear is pressed.
        sourceModel.setItems(bundles, false);
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }
    }
  }

  /**
   * Keeps the caller's Vector itself as allowedBundles and replaces the destination contents with
   * its items.
   */
  public void setInitialBundles(Vector items)
  {
    allowedBundles = items;
    destModel.setItems(items, true);
  }

  /**
   * Returns a new Vector in destination order, so later changes to the list model do not change
   * it.
   */
  public Vector getSelectedBundles()
  {
    Vector selected = new Vector();
    Object item;
    for (int i = 0, max = destModel.getSize(); i < max; i++)
    {
      item = destModel.elementAt(i);
      selected.addElement(item);
    }

    return selected;
  }

  void clearSourceList()
  {
    sourceModel.removeAllElements();
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    // The "ok" and "cancel" commands are matched by action command first; all other buttons are
    // matched by source identity.
    Object _obj = evt.getSource();
    String _cmd = evt.getActionCommand();

    // basic actions.
    if (_cmd.equals("ok"))
    {
      accept();
    }
    else if (_cmd.equals("cancel"))
    {
      cancel();
    }
    else if (_obj == browseButton)
    {
      addBundleFile();
    }
    else if (_obj == clearButton)
    {
      clearSourceList();
    }
    else if (_obj == addOneButton)
    {
      moveSelectedToDest();
    }
    else if (_obj == addAllButton)
    {
      moveAllToDest();
    }
    else if (_obj == removeOneButton)
    {
      moveSelectedToSource();
    }
    else if (_obj == removeAllButton)
    {
      moveAllToSource();
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  /**
   * Support class.
   */
  class BundleListModel extends DefaultListModel
  {
    /**
     * Adds with addElement, so items skip the CstModel check and flagging that addBundle applies.
     */
    public void setItems(Vector items, boolean clearFirst)
    {
      int max = items.size();
      if (clearFirst)
      {
        removeAllElements();
      }

      for (int i = 0; i < max; i++)
      {
        addElement(items.elementAt(i));
      }
    }

    /**
     * For a bundle outside allowedBundles, every CstEntry that lacks flag 16384 and has any
     * attribute gets that flag set; the warning dialog is shown only on the first such entry.
     */
    private void warnOnFlagged(CstModel bnd)
    {
      if (!allowedBundles.contains(bnd))
      {
        // look for a flagged entry
        CstEntry entry;
        Enumeration enumeration = bnd.getEntryList().elements();
        while (enumeration.hasMoreElements())
        {
          Object entryObj = enumeration.nextElement();
          if (entryObj instanceof CstEntry)
          {
            entry = (CstEntry)entryObj;

            if (!entry.hasFlag(16384) && entry.hasAnyAttribute())
            {
              if (!warningShown)
              {
                JOptionPane.showMessageDialog(parent, resources.getMessage("importWarning"), "Warning", JOptionPane.WARNING_MESSAGE);
                warningShown = true;
              }
              entry.setFlag(16384);
            }
          }
        }
      }
    }

    /**
     * Add an single bundle to the imported bundle list. This is the appropriate method used for adding to the imported
     * list.
     * 
     * @param element an Object to be added to the imported list.
     */
    public void addBundle(Object element, boolean confirm)
    {
      // A non-CstModel element is not added and only triggers a beep.
      if (element instanceof CstModel)
      {
        if (confirm)
        {
          warnOnFlagged((CstModel)element);
        }
        super.addElement(element);
      }
      else
      {
        Toolkit.getDefaultToolkit().beep();
      }
    }

  }
}
