/*
 * Lets the user choose which items appear on one custom toolbar, then writes that choice back to
 * the shared preferences. buildContent turns the item-name list into a parallel vector of
 * separators and checkboxes, ticking the names found in the stored toolbar, or in the defaults for
 * a new one. The list renderer paints those stored components directly, and the mouse listener
 * toggles them. On OK, saveToolbar reads the ticks back into a space-separated name string and
 * replaces or appends the entry in preferences.customToolbars. isValid and getSavedIndex report
 * the outcome once the dialog hides.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.border.EtchedBorder;

public class CustomToolbarDialog extends ButtonDialog {
    MessageBundle messages3 = ProductFrame.resources;
    JButton clearAllButton = new JButton(ProductFrame.resources.getString("clearall"));
    JButton setAllButton = new JButton(ProductFrame.resources.getString("setall"));
    JButton restoreDefaultsButton = new JButton(ProductFrame.resources.getString("restoredef"));
    JPanel contentPanel = new JPanel(new BorderLayout());
    JPanel buttonPanel1 = new JPanel(new FlowLayout());
    JPanel buttonPanel2 = new JPanel(new FlowLayout());
    JPanel buttonGrid = new JPanel(new GridLayout(10, 1));
    JScrollPane listScroll = new JScrollPane();
    /**
     * Used only as the JList's initial data; setListData in buildContent replaces it with
     * listEntries.
     */
    public Vector items = new Vector();
    private JList itemList;
    /**
     * Holds one entry for each itemNames element, at the same index: a JSeparator for names
     * starting with "-" and a JCheckBox otherwise. saveToolbar, setAllSelected and restoreDefaults
     * depend on this index alignment.
     */
    private Vector listEntries;
    private String[] itemNames;
    private String[] defaultNames;
    private String[] savedNames;
    private ProductFrame parent;
    private ProductPreferences preferences;
    private String itemsKey;
    private String defaultsKey;
    private int toolbarIndex;
    /**
     * Set only by saveToolbar when a new toolbar is appended (toolbarIndex 99999); otherwise it
     * stays 0.
     */
    private int savedIndex;

    /**
     * num picks the preferences.customToolbars entry to edit, or 99999 to create a new one.
     * itemsMsg and defMsg are resource keys, split into the full item list and the default
     * selection. Exceptions from buildContent are printed, not rethrown, so the dialog still
     * opens.
     */
    public CustomToolbarDialog(ProductFrame frame, int num, String itemsMsg, String defMsg) {
        super(frame);
        this.parent = frame;
        this.toolbarIndex = num;
        this.itemsKey = itemsMsg;
        this.defaultsKey = defMsg;
        this.preferences = ProductFrame.getPreferences();
        setTitle(this.messages3.getTitle("customtoolbar"));
        try {
            buildContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowLocator.positionOver(frame, this);
    }

    public void buildContent() throws Exception {
        setSize(new Dimension(350, 411));
        ((GridLayout) this.buttonGrid.getLayout()).setVgap(5);
        this.buttonGrid.add(this.clearAllButton);
        this.buttonGrid.add(this.setAllButton);
        this.buttonGrid.add(this.restoreDefaultsButton);
        this.buttonPanel2.add(this.buttonGrid);
        this.contentPanel.add(this.listScroll, "Center");
        this.contentPanel.add(this.buttonPanel2, "East");
        this.contentPanel.setBorder(new EtchedBorder(1));
        addToMessagePanel(this.contentPanel, "Center");
        this.clearAllButton.addActionListener(this);
        this.setAllButton.addActionListener(this);
        this.restoreDefaultsButton.addActionListener(this);
        this.itemNames = this.messages3.splitItems(this.itemsKey);
        this.defaultNames = this.messages3.splitItems(this.defaultsKey);
        // An existing toolbar is parsed from its stored StringBuffer; with 99999 nothing is read
        // and the default names are used as the saved selection.
        if (this.toolbarIndex != 99999) {
            this.savedNames = this.messages3.parseToolbar(((StringBuffer) this.preferences.customToolbars.elementAt(this.toolbarIndex)).toString());
        } else {
            this.savedNames = this.defaultNames;
        }
        this.itemList = new JList(this.items);
        this.listEntries = new Vector(this.itemNames.length);
        // Matching is ordered: savedPos moves on only when the current item equals the next saved
        // name. With items [a, -, b, c] and saved [a, c], both a and c get ticked. With saved [c,
        // a], only c is ticked, because a is passed before c matches.
        int savedPos = 0;
        for (int index = 0; index < this.itemNames.length; index++) {
            if (this.itemNames[index].startsWith("-")) {
                this.listEntries.addElement(new JSeparator());
                // A separator also consumes an equal saved entry, which keeps later names in step.
                if (savedPos < this.savedNames.length && this.itemNames[index].compareTo(this.savedNames[savedPos]) == 0) {
                    savedPos++;
                }
            } else {
                JCheckBox box = new JCheckBox();
                box.setLayout(new GridBagLayout());
                box.add(new JLabel(this.messages3.getString(this.itemNames[index]), this.messages3.getIcon(this.itemNames[index]), 2), new GridBagConstraintsCreator(1, 0, 1, 1, 1.0d, 1.0d, 17, 1, new Insets(0, 15, 0, 0), 0, 0));
                box.setBackground(this.itemList.getBackground());
                if (savedPos < this.savedNames.length && this.itemNames[index].compareTo(this.savedNames[savedPos]) == 0) {
                    box.setSelected(true);
                    savedPos++;
                }
                this.listEntries.addElement(box);
            }
        }
        // The renderer hands back the stored checkbox or separator itself, so changing a
        // checkbox's state changes what the list paints.
        this.itemList.setCellRenderer(new ToolbarCellRenderer(this));
        this.itemList.setListData(this.listEntries);
        this.itemList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        this.itemList.addMouseListener(new ToolbarClickListener(this));
        this.listScroll.getViewport().add(this.itemList, null);
    }

    /**
     * Records the row under the press so that mouseReleased can tell a click from a drag.
     */
    static class ToolbarClickListener extends MouseAdapter {
        int pressedIndex = -1;
        private final CustomToolbarDialog dialog;

        ToolbarClickListener(CustomToolbarDialog customToolbarDialog) {
            this.dialog = customToolbarDialog;
        }

        public void mousePressed(MouseEvent mouseEvent) {
            this.pressedIndex = ((JList) mouseEvent.getSource()).locationToIndex(mouseEvent.getPoint());
        }

        public void mouseReleased(MouseEvent mouseEvent) {
            final JList source = (JList) mouseEvent.getSource();
            int index = source.locationToIndex(mouseEvent.getPoint());
            // A toggle happens only when press and release land on the same row, so dragging off a
            // row cancels it. Separator rows never toggle.
            if (index == this.pressedIndex) {
                Object entry = this.dialog.listEntries.elementAt(index);
                if (this.dialog.listEntries.elementAt(index) instanceof JCheckBox) {
                    JCheckBox cb = (JCheckBox) entry;
                    cb.setSelected(!cb.isSelected());
                    source.repaint();
                }
            }
        }
    }

    static class ToolbarCellRenderer extends JCheckBox implements ListCellRenderer {
        private final CustomToolbarDialog dialog;

        ToolbarCellRenderer(CustomToolbarDialog customToolbarDialog) {
            this.dialog = customToolbarDialog;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // isSelected and cellHasFocus are ignored, so the list's own selection highlight never
            // shows; only the component's checked state is visible.
            return (Component) this.dialog.listEntries.elementAt(index);
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String actionCommand = event.getActionCommand();
        // "ok" and "cancel" are matched by action command, while the three side buttons are
        // matched by source object.
        if (actionCommand.equals("ok")) {
            saveToolbar();
        } else if (actionCommand.equals("cancel")) {
            cancel();
        } else if (source == this.restoreDefaultsButton) {
            restoreDefaults();
        } else if (source == this.clearAllButton) {
            setAllSelected(false);
        } else if (source == this.setAllButton) {
            setAllSelected(true);
        }
    }

    /**
     * A separator is written as "- " only when no separator is already pending since the last
     * ticked item, so a run of separators with nothing ticked between them collapses into one.
     * Example: items [a, -, b, -, c] with a and c ticked gives "a - c ".
     */
    void saveToolbar() {
        boolean separatorOpen = false;
        StringBuffer tb = new StringBuffer();
        for (int index = 0; index < this.listEntries.size(); index++) {
            if (this.listEntries.elementAt(index) instanceof JCheckBox) {
                if (((JCheckBox) this.listEntries.elementAt(index)).isSelected()) {
                    tb.append(new StringBuffer().append(this.itemNames[index]).append(' ').toString());
                    separatorOpen = false;
                }
            } else if (!separatorOpen) {
                tb.append("- ");
                separatorOpen = true;
            }
        }
        // A new toolbar is appended and its position is kept for getSavedIndex; an existing one is
        // overwritten in place.
        if (this.toolbarIndex == 99999) {
            this.preferences.customToolbars.addElement(tb);
            this.savedIndex = this.preferences.customToolbars.size() - 1;
        } else {
            this.preferences.customToolbars.setElementAt(tb, this.toolbarIndex);
        }
        // Only this path sets valid, so cancelling leaves isValid reporting no save.
        this.valid = true;
        setVisible(false);
    }

    void cancel() {
        setVisible(false);
    }

    void setAllSelected(boolean value) {
        // itemNames.length equals listEntries.size(), so this loop covers every row.
        for (int i = 0; i < this.itemNames.length; i++) {
            if (this.listEntries.elementAt(i) instanceof JCheckBox) {
                ((JCheckBox) this.listEntries.elementAt(i)).setSelected(value);
            }
        }
        repaint();
    }

    /**
     * Clears every tick, then re-ticks using the same ordered matching as buildContent, against
     * defaultNames. The loop stops once every default has been matched.
     */
    void restoreDefaults() {
        setAllSelected(false);
        int defaultIndex = 0;
        for (int index = 0; index < this.itemNames.length && defaultIndex < this.defaultNames.length; index++) {
            if (this.listEntries.elementAt(index) instanceof JCheckBox) {
                if (this.itemNames[index].compareTo(this.defaultNames[defaultIndex]) == 0) {
                    ((JCheckBox) this.listEntries.elementAt(index)).setSelected(true);
                    defaultIndex++;
                }
            } else if (this.itemNames[index].compareTo(this.defaultNames[defaultIndex]) == 0) {
                defaultIndex++;
            }
        }
        repaint();
    }

    /**
     * Returns the flag set by saveToolbar instead of Swing's layout validity.
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Meaningful only after a new toolbar has been saved; for an edited toolbar it returns 0.
     */
    public int getSavedIndex() {
        return this.savedIndex;
    }
}
