/*
 * Modal dialog for choosing at most eight bundles: the left list holds candidates loaded from a
 * bundle file, and the right list holds the chosen set. Because setModal(true) runs in the
 * constructor, setVisible(true) blocks until confirm or cancel hides the dialog, after which
 * getResult and getItems report the outcome. Every button reports to actionPerformed, which
 * dispatches to one method that moves entries between the two BundleListModel instances, loads or
 * clears the left list, or records the result. The two models are the state these methods share.
 */
package com.dalvivik.pma.cell;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.FirmwareFile;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;

public class BundleSelectDialog extends JDialog implements ActionListener {
    private MessageBundle resources = CstManager.resources;
    public static int RESULT_OK = 0;
    public static int RESULT_CANCEL = 1;
    /**
     * Starts as RESULT_CANCEL, so closing the window without either button reports cancel.
     */
    private int result = RESULT_CANCEL;
    JLabel sourceLabel = new JLabel(resources.getString("sourcelist"));
    JLabel destLabel = new JLabel(resources.getString("destlist"));
    JList sourceList = new JList();
    JList destList = new JList();
    JScrollPane sourceScroll = new JScrollPane(sourceList);
    JScrollPane destScroll = new JScrollPane(destList);
    GridBagLayout gridLayout = new GridBagLayout();
    /**
     * sourceModel backs the left list of loadable candidates; destModel backs the right list,
     * which setItems fills and getItems returns.
     */
    BundleListModel sourceModel = new BundleListModel(this);
    BundleListModel destModel = new BundleListModel(this);
    JButton addButton = new JButton(">");
    JButton addAllButton = new JButton(">>");
    JButton removeButton = new JButton("<");
    JButton removeAllButton = new JButton("<<");
    JButton okButton = new JButton(resources.getString("ok"));
    JButton cancelButton = new JButton(resources.getString("cancel"));
    JButton loadButton = new JButton(resources.getString("add"));
    JButton clearButton = new JButton(resources.getString("clear"));
    JPanel buttonPanel = new JPanel();

    /**
     * Builds the widgets and prints and swallows any layout exception, so the dialog is still
     * created. It then positions the dialog against frame and only after that marks it modal.
     */
    public BundleSelectDialog(Frame frame, String message) {
        super(frame, message);

        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowLayout.placeDialog(frame, this);
        this.setModal(true);
    }

    /**
     * Grid columns 0 to 2 hold the source label, the load and clear buttons, and the source list.
     * Column 3 holds the four move buttons, column 4 the destination list, and row 5 the OK and
     * Cancel panel.
     */
    private void buildLayout() throws Exception {
        // set up all components
        Container pane = this.getContentPane();
        pane.setLayout(gridLayout);
        sourceList.setModel(sourceModel);
        destList.setModel(destModel);
        addButton.addActionListener(this);
        addAllButton.addActionListener(this);
        removeButton.addActionListener(this);
        removeAllButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        loadButton.addActionListener(this);
        clearButton.addActionListener(this);
        GridLayout bottomLayout = new GridLayout();
        bottomLayout.setHgap(5);
        buttonPanel.setLayout(bottomLayout);
        sourceScroll.setPreferredSize(new Dimension(200, 150));
        destScroll.setPreferredSize(new Dimension(200, 150));

        // lay out widgets
        pane.add(sourceLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(8, 12, 0, 0), 0, 0));
        pane.add(loadButton, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(4, 0, 4, 0), 0, 0));
        pane.add(clearButton, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(4, 0, 4, 0), 0, 0));
        // Spans rows 1 to 4 so the list is as tall as the four stacked move buttons. Weights of
        // 1.0 on both axes let it share extra space with the destination list.
        pane.add(sourceScroll, new GridBagConstraintsCreator(0, 1, 3, 4, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 12, 0, 0), 0, 0));

        pane.add(addButton, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(8, 4, 4, 4), 14, 0));
        pane.add(addAllButton, new GridBagConstraintsCreator(3, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(8, 4, 4, 4), 6, 0));
        // weighty 1.0 with a SOUTH anchor keeps this button at the bottom of row 3, so extra
        // height in that row appears above it rather than between it and the << button.
        pane.add(removeButton, new GridBagConstraintsCreator(3, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                new Insets(8, 4, 4, 4), 14, 0));
        pane.add(removeAllButton, new GridBagConstraintsCreator(3, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(8, 4, 4, 4), 6, 0));

        pane.add(destLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(8, 0, 0, 0), 0, 0));
        pane.add(destScroll, new GridBagConstraintsCreator(4, 1, 1, 4, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 12), 0, 0));

        // Spans the columns from 0 with an EAST anchor and no fill, so OK and Cancel stay together
        // at the right edge.
        pane.add(buttonPanel, new GridBagConstraintsCreator(0, 5, 7, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(8, 12, 12, 12), 0, 0));
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);

        // Sizes the dialog from preferred sizes, including the 200 by 150 list areas, before the
        // constructor positions it.
        pack();
    }

    // move the selected item from the source list to the destination list
    void addSelected() {
        // The destination holds at most 8 entries. At 8, nothing moves and the bundlefull message
        // is shown; with room but no selection, nothing happens.
        if (destModel.getSize() < 8) {
            Object selected = sourceList.getSelectedValue();

            if (selected != null) {
                // The entry is appended to the end of the destination, then the first source entry
                // equal to it is removed.
                destModel.addElement(selected);
                sourceModel.removeElement(selected);
            }
        } else {
            JOptionPane.showConfirmDialog(this,
                    resources.getMessage("bundlefull"));
        }
    }

    // move all items from the source list to the destination list
    void moveAllToDest() {
        // Walks the source from its last entry down, so removing elementAt(i - 1) never shifts
        // unvisited indexes, and stops without a message once the destination reaches 8. Example:
        // 10 candidates and 5 chosen moves source entries 9, 8 and 7, appended in that reversed
        // order.
        for (int i = sourceModel.size(); i > 0
                && destModel.getSize() < 8; i--) {
            Object next = sourceModel.elementAt(i - 1);
            destModel.addElement(next);
            sourceModel.removeElement(next);
        }
    }

    // move the selected item from the destination list to the source list
    void removeSelected() {
        // No size cap applies in this direction; a null selection leaves both lists unchanged.
        Object selected = destList.getSelectedValue();

        if (selected != null) {
            sourceModel.addElement(selected);
            destModel.removeElement(selected);
        }
    }

    // move all items from the destination list to the source list
    void moveAllToSource() {
        // Copies every destination entry in order onto the end of the source, then clears the
        // destination in one call rather than removing entries inside the loop.
        int i = 0;
        int max = destModel.size();

        for (i = 0; i < max; i++) {
            sourceModel.addElement(destModel.elementAt(i));
        }

        destModel.removeAllElements();
    }

    // confirm data selection
    void confirm() {
        // Hiding the modal dialog returns control to the caller blocked in setVisible(true), which
        // can then read getResult and getItems.
        result = RESULT_OK;
        setVisible(false);
    }

    // cancel data selection
    void cancel() {
        result = RESULT_CANCEL;
        setVisible(false);
    }

    // get user choice
    public int getResult() {
        return result;
    }

    // load bundles from a file into the source list
    void loadBundle() {
        // Offers only files with the bnd extension, one at a time.
        FileChooser fc = new FileChooser("bnd", "CST Bundles");

        fc.setMultiSelectionEnabled(false);

        int returnVal = fc.showOpenDialog(this);

        if (returnVal == FileChooser.APPROVE_OPTION) {
            try {
                File in = fc.getSelectedFile();

                if (in != null) {
                    FirmwareFile ff = new FirmwareFile();
                    byte[] bundles = ff.readFile(in, "CSTF");

                    // Entries are added only when the reader reports no error flags; otherwise the
                    // source list is left as is and no message appears. The false argument
                    // appends, so loading several files accumulates candidates. Any exception is
                    // printed and ignored.
                    if (ff.getErrorFlags() == 0) {
                        sourceModel.replaceItems(
                                CstManager.parseBundleBytes(bundles), false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the destination and fills it with every element of bundles in order. The 8-entry
     * limit of the move buttons is not checked here, and the source list is untouched.
     */
    public void setItems(Vector bundles) {
        destModel.replaceItems(bundles, true);
    }

    // return the items of the destination list
    public Vector getItems() {
        // Builds a new Vector holding the destination entries in list order, so changing that
        // Vector does not change the dialog's list.
        Vector rv = new Vector();
        int max = destModel.getSize();

        for (int i = 0; i < max; i++) {
            rv.addElement(destModel.elementAt(i));
        }

        return rv;
    }

    // clear source list
    void clearItems() {
        // Only the candidates are cleared; chosen entries in the destination remain.
        sourceModel.removeAllElements();
    }

    /**
     * Dispatches on the identity of the event source; each of the eight buttons registered in
     * buildLayout maps to one method, and other sources are ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();

        if (src == okButton) {
            confirm();
        } else if (src == cancelButton) {
            cancel();
        } else if (src == loadButton) {
            loadBundle();
        } else if (src == clearButton) {
            clearItems();
        } else if (src == addButton) {
            addSelected();
        } else if (src == addAllButton) {
            moveAllToDest();
        } else if (src == removeButton) {
            removeSelected();
        } else if (src == removeAllButton) {
            moveAllToSource();
        }
    }

    static class BundleListModel extends DefaultListModel {
        private final BundleSelectDialog dialog;

        BundleListModel(BundleSelectDialog dialog) {
            this.dialog = dialog;
        }

        // append the given items, clearing the list first when requested
        public void replaceItems(Vector bundles, boolean add) {
            // bundles must not be null. With add true the existing entries go first, so setItems
            // replaces the destination, while loadBundle passes false to keep earlier candidates.
            int max = bundles.size();

            if (add) {
                removeAllElements();
            }

            for (int i = 0; i < max; i++) {
                addElement(bundles.elementAt(i));
            }
        }
    }
}
