/*
 * Shows a dialog where the user picks which toolbar entries to show: every key from the full
 * toolbar resource becomes a check box row, and each separator key becomes a JSeparator row. The
 * initial ticks come from a saved custom toolbar string in the global preferences, or from the
 * default key set when indexInPrefs is 99999. init builds listItems so that each position matches
 * the same position in keysToolbarResourcesAll, and the renderer, mouse adapter and button
 * handlers all rely on that. OK turns the ticked keys back into a space-separated string and
 * either replaces the saved entry or appends a new one.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

public class CustomizeToolbarDialog extends BaseDialog
{

    /**
     * Labels and icons are looked up through the shared ProductFrame resources when the fields are
     * initialised, before the constructor body runs.
     */
    ResourceHandler resources = ProductFrame.resources;
    JButton clearallButton = new JButton (ProductFrame.resources.getLabel ("clearall"));
    JButton setallButton =   new JButton (ProductFrame.resources.getLabel ("setall"));
    JButton restoredefButton =  new JButton (ProductFrame.resources.getLabel ("restoredef"));

    JPanel panelList = new JPanel (new BorderLayout ());
    JPanel panelSouth = new JPanel (new FlowLayout ());
    JPanel panelEast = new JPanel (new FlowLayout ());
    JPanel btnPanelEast = new JPanel (new GridLayout (10, 1));
    JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
    /**
     * Serves only as the empty starting data for jList1; init later replaces it with listItems
     * through setListData.
     */
    public Vector list = new Vector();

    private JList jList1;
    private Vector listItems;
    private String [] keysToolbarResourcesAll, keysToolbarResourcesDef, keysToolbarPrefs;

    private ProductFrame parent;
    private ProductPreferences prefs;
    private String toolbarPropsAll;
    private String toolbarPropsDef;
    /**
     * When this is 99999 the dialog starts from the defaults, and OK appends a new entry instead
     * of overwriting one.
     */
    private int indexInPrefs;
    /**
     * Set only when OK appends a new toolbar; otherwise it keeps the int default of 0.
     */
    private int newIndexInPrefs;

    public CustomizeToolbarDialog (ProductFrame parent,
                                   int indexInPrefs,
                                   String toolbarPropsAll,
                                   String toolbarPropsDef)
    {
        super (parent);

        this.parent = parent;
        this.indexInPrefs = indexInPrefs;
        this.toolbarPropsAll = toolbarPropsAll;
        this.toolbarPropsDef = toolbarPropsDef;
        this.prefs = parent.getGlobalPrefs();

        setTitle (resources.getTitle ("customtoolbar"));

        try
        {
            // An exception from init is only printed, so the dialog is still centred and can be
            // shown partly built.
            init ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        DialogManager.centerToParent (parent, this);
    }

    public void init () throws Exception
    {
        setSize (new Dimension (350, 411));

        ((GridLayout) btnPanelEast.getLayout ()).setVgap (5);
        btnPanelEast.add (clearallButton);
        btnPanelEast.add (setallButton);
        btnPanelEast.add (restoredefButton);

        panelEast.add (btnPanelEast);
        panelList.add (jScrollPane1, BorderLayout.CENTER);
        panelList.add (panelEast, BorderLayout.EAST);
        panelList.setBorder (new EtchedBorder (EtchedBorder.LOWERED));
        addControl (panelList, BorderLayout.CENTER);

        clearallButton.addActionListener (this);
        setallButton.addActionListener (this);
        restoredefButton.addActionListener (this);

        // obtain keys for toolbar (pre-defined + prefs)
        keysToolbarResourcesAll = resources.getKeys (toolbarPropsAll);
        keysToolbarResourcesDef = resources.getKeys (toolbarPropsDef);
        // The saved string is split into keys in the order they were stored by okActionPerformed.
        if (indexInPrefs != 99999)
            keysToolbarPrefs = resources.tokenize (((StringBuffer)
                                                    prefs.customToolbars.elementAt (indexInPrefs)).
                                                    toString ());
        else
            keysToolbarPrefs = keysToolbarResourcesDef;
        // The list is created early so that its background colour can be copied onto each check
        // box below.
        jList1 = new JList (list);

        listItems = new Vector (keysToolbarResourcesAll.length);
        // i walks every available key and j walks the saved keys in step, so a saved key is ticked
        // only if it keeps the same relative order. For example, with all = [open, save, -, print]
        // and prefs = [save, print], save matches at i=1 and print at i=3. With prefs = [print,
        // save], only print is ticked.
        for (int i = 0, j = 0; i < keysToolbarResourcesAll.length; i++)
        {
            if (keysToolbarResourcesAll [i].startsWith ("-"))
            {
                listItems.addElement (new JSeparator ());
                if (j < keysToolbarPrefs.length)
                {
                    // A matching separator only moves the preference cursor on, so that later keys
                    // can still line up.
                    if (keysToolbarResourcesAll [i].compareTo (keysToolbarPrefs [j]) == 0)
                        j++;
                }
            }
            else
            {
                JCheckBox cb = new JCheckBox ();
                cb.setLayout (new GridBagLayout ());
                JLabel tmpLabel1 = new JLabel (resources.getLabel (keysToolbarResourcesAll [i]),
                                               resources.getImageIcon (keysToolbarResourcesAll [i]),
                                               JLabel.LEFT);
                // The label sits in column 1 with a 15-pixel left inset, which leaves room on the
                // left of the check box.
                cb.add (tmpLabel1, new GridBagConstraintsCreator (1, 0, 1, 1, 1.0, 1.0,
                                                                  GridBagConstraints.WEST,
                                                                  GridBagConstraints.BOTH,
                                                                  new Insets (0, 15, 0,
                                                                              0), 0, 0));
                cb.setBackground (jList1.getBackground ());

                if (j < keysToolbarPrefs.length)
                {
                    if (keysToolbarResourcesAll [i].compareTo (keysToolbarPrefs [j]) == 0)
                    {
                        cb.setSelected (true);
                        j++;
                    }
                }
                listItems.addElement (cb);
            }
        }

        jList1.setCellRenderer (new CustomToolbarCellRenderer ());
        jList1.setListData (listItems);
        jList1.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        jList1.addMouseListener (new ListMouseAdapter ());
        jScrollPane1.getViewport ().add (jList1, null);
    }

    class CustomToolbarCellRenderer extends JCheckBox implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList listbox,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // Ignores value and the selection flags and returns the stored component itself. Its
            // tick state therefore shows as it is, with no selection highlight.
            return (Component)listItems.elementAt(index);
        }
    }

    class ListMouseAdapter extends MouseAdapter
    {
        int pressedIndex = -1;

        public void mousePressed(MouseEvent e)
        {
            JList list = (JList)e.getSource();
            pressedIndex = list.locationToIndex(e.getPoint());
        }

        public void mouseReleased(MouseEvent e)
        {
            JList list = (JList)e.getSource();
            int index = list.locationToIndex(e.getPoint());
            // A row is toggled only when the press and the release land on the same row, so
            // dragging across rows changes nothing.
            if (index == pressedIndex)
            {
                Object item = listItems.elementAt(index);
                if (listItems.elementAt(index) instanceof JCheckBox)
                {
                    JCheckBox jcb = (JCheckBox)item;
                    jcb.setSelected(!jcb.isSelected());
                    list.repaint();
                }
            }
        }
    }

    public void actionPerformed (ActionEvent e)
    {
        Object source = e.getSource ();
        String cmd = e.getActionCommand ();

        // The ok and cancel commands are matched by action command string, and the dialog's own
        // buttons are matched by source identity.
        if (cmd.equals ("ok"))
            okActionPerformed ();
        else if (cmd.equals ("cancel"))
            cancelActionPerformed ();
        else if (source == restoredefButton)
            restoreDefaultActionPerformed ();
        else if (source == clearallButton)
            effectAllActionPerformed (false);
        else if (source == setallButton)
            effectAllActionPerformed (true);
    }

    void okActionPerformed ()
    {
        boolean prevWasStrut = false;
        StringBuffer customToolbarString = new StringBuffer ();

        // Consecutive separators collapse into one. For example, [A ticked, -, B unticked, -, C
        // ticked] gives "A - C ": B adds nothing, so prevWasStrut stays true and the second
        // separator is skipped.
        for (int i = 0; i < listItems.size (); i++)
        {
            if (listItems.elementAt (i) instanceof JCheckBox)
            {
                if (((JCheckBox) listItems.elementAt (i)).isSelected ())
                {
                    // This relies on position i in listItems having been built from
                    // keysToolbarResourcesAll[i]. Each key is followed by a space, so the string
                    // keeps a trailing space.
                    customToolbarString.append (keysToolbarResourcesAll [i] + ' ');
                    prevWasStrut = false;
                }
            }
            else if (! prevWasStrut)
            {
                customToolbarString.append ("- ");
                prevWasStrut = true;
            }
        }

        if (indexInPrefs == 99999)
        {
            prefs.customToolbars.addElement (customToolbarString);
            newIndexInPrefs = prefs.customToolbars.size () - 1;
        } else
            prefs.customToolbars.setElementAt (customToolbarString, indexInPrefs);
        // valid becomes true only on OK, which lets the caller tell a confirmed dialog from a
        // cancelled one.
        valid = true;
        setVisible (false);
    }

    void cancelActionPerformed ()
    {
        setVisible (false);
    }

    void effectAllActionPerformed (boolean set)
    {
        // The bound is keysToolbarResourcesAll.length, which equals listItems.size() because init
        // adds one row per key.
        for (int i = 0; i < keysToolbarResourcesAll.length; i++)
            if (listItems.elementAt (i) instanceof JCheckBox)
                ((JCheckBox) listItems.elementAt (i)).setSelected (set);
        repaint ();
    }

    void restoreDefaultActionPerformed ()
    {
        effectAllActionPerformed (false);
        // This is the same in-order matching as init, but against the default keys. It stops once
        // every default key has been matched, so the remaining rows stay cleared.
        for (int i = 0, j = 0; i < keysToolbarResourcesAll.length &&
                 j < keysToolbarResourcesDef.length; i++)
        {
            if (listItems.elementAt (i) instanceof JCheckBox)
            {
                if (keysToolbarResourcesAll [i].compareTo (keysToolbarResourcesDef [j]) == 0)
                {
                    ((JCheckBox) listItems.elementAt (i)).setSelected (true);
                    j++;
                }
            }
            else
            {
                // A separator in the defaults that lines up with a separator row only moves the
                // cursor on, without ticking anything.
                if (keysToolbarResourcesAll [i].compareTo (keysToolbarResourcesDef [j]) == 0)
                    j++;
            }
        }
        repaint ();
    }

    public boolean isValid ()
    {
        // Returns the valid flag set by okActionPerformed rather than the layout validity that
        // Component.isValid normally reports.
        return valid;
    }

    public int getIndexCustomToolbarInPrefs ()
    {
        // This is meaningful after OK on a new toolbar, where it is the position of the appended
        // entry in prefs.customToolbars.
        return newIndexInPrefs;
    }
}
