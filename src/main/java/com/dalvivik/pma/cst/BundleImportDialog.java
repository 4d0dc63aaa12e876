package com.dalvivik.pma.cst;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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

import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.BundleReader;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Dialog for choosing which character sequence tables from a bundle file go into the destination
 * list. The source list holds tables read from a file; the destination list starts with the items
 * passed to setItems.
 */
public class BundleImportDialog extends BaseDialog
{
   //== CLASS DATA
   private MessageBundle strings = CstManager.resources;
   /**
    * Mutable statics, so every dialog instance shares these two codes.
    */
   public static int RESULT_CANCEL = 0;
   public static int RESULT_OK = 1;
   private int result = RESULT_CANCEL;
   private boolean importWarningShown = false;
   //== COMPONENTS
   JLabel
      sourceLabel = new JLabel (strings.getString("sourcelist")),
      destLabel = new JLabel (strings.getString("destlist"));
   JList
      sourceList = new JList(),
      destList = new JList();
   JScrollPane
      sourceScroll = new JScrollPane (sourceList),
      destScroll = new JScrollPane (destList);
   GridBagLayout layout = new GridBagLayout();
   BundleListModel
      sourceModel = new BundleListModel (this),
      destModel = new BundleListModel (this);
   /**
    * Items given to setItems. processItem uses this Vector to tell original items apart from newly
    * imported ones, so it must be set before any item is moved into the destination list.
    */
   Vector importedItems = null;
   JButton
      addOneButton = new JButton (">"),
      addAllButton = new JButton (">>"),
      removeOneButton = new JButton ("<"),
      removeAllButton = new JButton ("<<"),
      importButton = new JButton (strings.getString("add")),
      clearButton = new JButton (strings.getString("clear"));
   /**
    * Set to this dialog after construction succeeds. processItem uses it as the owner of the
    * import warning.
    */
   BaseDialog parent = null;

   //M==========================================================================
   // Constructor.
   // @param frame the parent's Frame.
   // @param title the title for the dialog.
   //M==========================================================================
   public BundleImportDialog (Frame frame, String title)
   {
      // The base dialog needs a JFrame owner. Any other Frame gives a null owner, and importFile
      // later casts getOwner() to JFrame.
      super (frame instanceof JFrame? (JFrame)frame : null);
      try
      {
         setTitle (strings.getString("import"));
         buildContent();
         pack();
         // Centre only after pack(), so that the final size is known.
         WindowLocator.centerOnFrame (frame, this);
         parent = this;
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   //M==========================================================================
   // Build the dialog's content area.
   //M==========================================================================
   public void buildContent() throws Exception
   {
      // The models must be installed before any load or move, because the moves read selections
      // from these lists.
      sourceList.setModel (sourceModel);
      destList.setModel (destModel);

      addOneButton.addActionListener (this);
      addAllButton.addActionListener (this);
      removeOneButton.addActionListener (this);
      removeAllButton.addActionListener (this);
      importButton.addActionListener (this);
      clearButton.addActionListener (this);
      sourceScroll.setPreferredSize (new Dimension (200,180));
      destScroll.setPreferredSize (new Dimension (200,180));

      JPanel content = new JPanel (new GridBagLayout());
      content.setBorder (new EtchedBorder (EtchedBorder.LOWERED));

      content.add (sourceLabel, new GridBagConstraintsCreator (
         0,0,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets (4, 12, 0, 0), 0,0));
      content.add (importButton, new GridBagConstraintsCreator (
         1,0,1,1,1,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets (7, 0, 4, 8), 0,0));
      content.add (clearButton, new GridBagConstraintsCreator (
         2,0,1,1,0,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets (7, 0, 4, 0), 0,0));
      // The source list spans three columns and four rows and takes all spare space (weights 1,1).
      // The arrow buttons sit in column 3 beside it.
      content.add (sourceScroll, new GridBagConstraintsCreator (
         0,1,3,4,1,1,
         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets (0, 12, 7, 0), 0,0));
      content.add (addOneButton, new GridBagConstraintsCreator (
         3,1,1,1,0,0,
         GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets (0, 4, 4, 4), 14,0));
      content.add (addAllButton, new GridBagConstraintsCreator (
         3,2,1,1,0,0,
         GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets (4, 4, 4, 4), 6,0));
      // A vertical weight of 1 on this button takes up the spare height in the button column,
      // which keeps the arrow buttons grouped.
      content.add (removeOneButton, new GridBagConstraintsCreator (
         3,3,1,1,0,1,
         GridBagConstraints.SOUTH, GridBagConstraints.NONE,
         new Insets (4, 4, 4, 4), 14,0));
      content.add (removeAllButton, new GridBagConstraintsCreator (
         3,4,1,1,0,0,
         GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets (4, 4, 7, 4), 6,0));
      content.add (destLabel, new GridBagConstraintsCreator (
         4,0,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets (8, 0, 0, 0), 0,0));
      content.add (destScroll, new GridBagConstraintsCreator (
         4,1,1,4,1,1,
         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets (0, 0, 7, 12), 0,0));
      addContent (content, BorderLayout.CENTER);
   }

   //M==========================================================================
   // Handle selected items in source list.
   //M==========================================================================
   void addSelected()
   {
      Object item;
      Object[] objs = sourceList.getSelectedValues();
      for (int i=0; i < objs.length; i++)
      {
         // Checked before each add, so the destination never grows past 64. For example, with 62
         // present and 5 selected, 2 move and the rest stay in the source.
         if (destModel.getSize() >= 64)
         {
            JOptionPane.showMessageDialog (this,strings.getMessage("bundlefull"));
            break;
         }
         item = objs[i];
         if (item != null)
         {
            // With check set to true, addItem may disable control sequences in a newly imported
            // table before it is listed. Objects that are not tables only cause a beep and are
            // still removed from the source.
            destModel.addItem (item, true);
            sourceModel.removeElement (item);
         }
      }
   }

   //M==========================================================================
   // Handle add-all button.
   //M==========================================================================
   void addAll()
   {
      Object item;
      for (int i=sourceModel.size(); i > 0; i--)
      {
         if (destModel.getSize() >= 64)
         {
            JOptionPane.showMessageDialog (this,strings.getMessage("bundlefull"));
            break;
         }
         item = sourceModel.elementAt (i-1);
         destModel.addItem (item, true);
         sourceModel.removeElement (item);
      }
   }

   //M==========================================================================
   // Handle selected items in destination list.
   //M==========================================================================
   void removeSelected()
   {
      Object item;
      Object[] objs = destList.getSelectedValues();
      for (int i=0; i < objs.length; i++)
      {
         item = objs[i];
         if (item != null)
         {
            sourceModel.addElement (item);
            destModel.removeElement (item);
         }
      }
   }

   //M==========================================================================
   // Handle remove all button.
   //M==========================================================================
   void removeAll2()
   {
      int size = destModel.size();
      for (int i=0; i < size; i++)
      {
         sourceModel.addElement (destModel.elementAt (i));
      }
      destModel.removeAllElements();
   }

   //M==========================================================================
   // Handle OK button.
   //M==========================================================================
   void onOk()
   {
            result = RESULT_CANCEL;
            setVisible (false);
   }

   //M==========================================================================
   // Handle cancel button.
   //M==========================================================================
   void onCancel()
   {
            result = RESULT_OK;
            setVisible (false);
   }

   //M==========================================================================
   // Get a value indicating how the dialog was closed.
   // @return the result code set when the dialog was closed.
   //M==========================================================================
   public int getResult()
   {
      return (result);
   }

   //M==========================================================================
   // Handle import button.
   //M==========================================================================
   void importFile()
   {
      FileChooser fc = new FileChooser ("bnd","CST Bundles");
      fc.setMultiSelectionEnabled (false);
      if (fc.showOpenDialog (this) == JFileChooser.APPROVE_OPTION)
      {
         try
         {
            File f = fc.getSelectedFile();
            Vector records = null;
            if (f != null)
            {
               byte[] data;
               BundleReader br = new BundleReader();
               // A non-zero status from the reader means the file was not accepted, and nothing is
               // loaded.
               data = br.readFile(f, "CSTF");
               if(br.getErrorFlags() == 0)
               {
                  records = CstManager.parseBundle (data);
                  CharacterSequenceTable cst =
                     (CharacterSequenceTable) records.elementAt(0);
                  if (cst.hasComment())
                  {
                     boolean leave =
                        (CstManager.showEditDialog((JFrame)getOwner(),
                        cst.comment, f.getName()));
                     // When the comment dialog returns false, the import is abandoned before
                     // anything is added.
                     if (! leave) return;
                  }
                  // Appends to the source list without clearing it, so several files can be
                  // imported in turn. Duplicates are not filtered.
                  sourceModel.loadItems (records, false);
               }
            }
         } catch (Exception e)
         {
            e.printStackTrace();
         }
      }

   }

   //M==========================================================================
   // Load the source list with a Table of CharacterSequenceTables.  The
   // table is the controlling table, and will be a part of the destination
   // list.  When the dialog is closed, a call to getResult() will return
   // an appropriate result code indicating whether the user clicked OK
   // or the Cancel button.  In either case, the items remaining in the
   // destination list are the items that should be installed / merged into
   // the controlling table.
   // @param items the items to load into the dialog's source list.
   //M==========================================================================
   public void setItems (Vector items)
   {
      // Keep the original Vector so that processItem can skip these items by contains(). This uses
      // equals on the tables.
      importedItems = items;
      // Replaces any current destination contents with the given items. They are added without the
      // addItem type check or processing.
      destModel.loadItems (items, true);
   }

   //M==========================================================================
   // Get the items in the destination list.  This will have all items that
   // were originally in the source list, except those that were removed.
   // @return a Vector of CharacterSequenceTables in the destination list.
   //M==========================================================================
   public Vector getItems()
   {
      // Returns a new Vector, so the caller can change it without affecting the list model.
      Vector items = new Vector();
      int size = destModel.getSize();
      for (int i=0; i < size; i++) items.addElement (destModel.elementAt (i));
      return (items);
   }

   //M==========================================================================
   // Remove all items from source list.
   //M==========================================================================
   void clearSourceList()
   {
      sourceModel.removeAllElements();
   }

   //M==========================================================================
   // Handle button events.
   //M==========================================================================
   public void actionPerformed (ActionEvent event)
   {
      Object source = event.getSource();
      String cmd = event.getActionCommand();
      // OK and cancel are matched by action command, because their buttons belong to the base
      // dialog. The other buttons are matched by object identity.
      if (cmd.equals ("ok")) onOk();
      else
      if (cmd.equals ("cancel")) onCancel();
      else
      if (source == importButton) importFile();
      else
      if (source == clearButton) clearSourceList();
      else
      if (source == addOneButton) addSelected();
      else
      if (source == addAllButton) addAll();
      else
      if (source == removeOneButton) removeSelected();
      else
      if (source == removeAllButton) removeAll2();
   }

   //M=========================================================================
   // A class to provide base functionality for a custom ListModel.
   //M==========================================================================
   static class BundleListModel extends DefaultListModel
   {
      private final BundleImportDialog dialog;

      BundleListModel(BundleImportDialog dialog)
      {
         this.dialog = dialog;
      }

      //M-----------------------------------------------------------------------
      // loadItems - load items into the dialog list
      //  @param items - the items to load into the dialog's source list
      //M-----------------------------------------------------------------------
      public void loadItems (Vector items, boolean clear)
      {
         // Adds every element, whatever its type, unlike addItem. A null Vector throws here.
         int num = items.size();
         if (clear) removeAllElements();
         for (int i = 0; i < num; i++)
         {
            addElement (items.elementAt (i));
         }
      }

      //M-----------------------------------------------------------------------
      // processItem - Disable enabled control sequences of an imported CST
      // that have extra outputs or extended input, warning the user once.
      //M-----------------------------------------------------------------------
      private void processItem (CharacterSequenceTable cst)
      {
        Enumeration e = null;
        ControlSequence cs = null;

        // Tables that were in the original setItems Vector are left untouched. Only tables brought
        // in from a file are processed.
        if (!dialog.importedItems.contains(cst))
        {
            e = cst.getEntries().elements();
            while (e.hasMoreElements() == true)
            {
                Object entry = e.nextElement();
                // Entries that are not control sequences are skipped.
                if (!(entry instanceof ControlSequence)) continue;
                cs = (ControlSequence)entry;
                if (cs.isEnabled() == true &&
                    (cs.hasExtraOutputs() == true ||
                     cs.hasExtendedInput() == true))
                {
                    // Warn the user only once, however many CSTs have
                    // these sections.
                    if (dialog.importWarningShown == false)
                    {
                        JOptionPane.showMessageDialog(dialog.parent,
                                                      dialog.strings.getMessage("importWarning"),
                                                      "Warning", JOptionPane.WARNING_MESSAGE);
                        // The flag lives on the dialog, not on the model, so both lists share one
                        // warning for each dialog.
                        dialog.importWarningShown = true;
                    }
                    // A matching sequence is disabled even after the warning has already been
                    // shown once.
                    cs.setEnabled(false);
                }
            }
        }
        else return;
      }

      //M-----------------------------------------------------------------------
      // Call superclass' addElement(), but only if the given object is a
      // CharacterSequenceTable.
      //  @param item - the object to add to the list
      //  @param check - when "true" item is checked;
      //M-----------------------------------------------------------------------
      public void addItem (Object item, boolean check)
      {
         // Non-table objects are refused with a beep and are not added.
         if (item instanceof CharacterSequenceTable)
         {
            if (check) processItem((CharacterSequenceTable)item);
            addElement(item);
         }
         else Toolkit.getDefaultToolkit().beep();
      }

   }
}
