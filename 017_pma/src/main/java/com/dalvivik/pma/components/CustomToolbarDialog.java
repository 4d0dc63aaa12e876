/*
 * Lets the user choose which entries of an ordered key list appear on a custom toolbar, shown as a
 * scrolling list of check boxes with separators between groups. The constructor reads the full key
 * list, the default keys and the current selection, then builds one row component per key. Mouse
 * clicks and the three side buttons only change check box states. Pressing OK turns the checked
 * rows back into a space-separated key string and stores it in the frame's preferences object.
 * Callers then read isValid and getSavedIndex to learn whether and where it was saved.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.DialogHelper;
import com.dalvivik.pma.gui.OkCancelDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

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
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

public class CustomToolbarDialog extends OkCancelDialog {
	com.dalvivik.pma.util.MessageBundle resources = ProductFrame.messages;

	JButton clearAllButton = new JButton(ProductFrame.messages.getLabel("clearall"));
	JButton setAllButton = new JButton(ProductFrame.messages.getLabel("setall"));
	JButton restoreDefaultsButton = new JButton(ProductFrame.messages.getLabel("restoredef"));
	JPanel mainPanel = new JPanel(new BorderLayout());
	JPanel spacerPanel = new JPanel(new FlowLayout());
	JPanel sidePanel = new JPanel(new FlowLayout());
	/**
	 * Ten rows for three buttons leaves the lower rows empty, so the buttons stay at the top of
	 * the side column.
	 */
	JPanel buttonColumn = new JPanel(new GridLayout(10, 1));
	JScrollPane scrollPane = new JScrollPane();
	public Vector items = new Vector();
	private JList itemList;
	/**
	 * Holds one entry per toolbarKeys entry at the same index, either a JSeparator or a JCheckBox;
	 * rendering, saving and the set-all and default buttons all rely on this matching index.
	 */
	private Vector rowComponents;
	private String[] toolbarKeys;
	private String[] defaultKeys;
	private String[] selectedKeys;
	private ProductFrame parent;
	private ProductPreferences preferences;
	private String allKeysText;
	private String defaultKeysText;
	/**
	 * Index into preferences.customToolbars, or 99999 to mean a new toolbar.
	 */
	private int toolbarIndex;
	private int savedIndex;

	public CustomToolbarDialog(ProductFrame frame, int whichToolbar, String listOfAllKeys, String listOfDefaultKeys) {
		super(frame);
		parent = frame;
		toolbarIndex = whichToolbar;
		allKeysText = listOfAllKeys;
		defaultKeysText = listOfDefaultKeys;
		preferences = frame.getPreferencesCopy();
		setTitle(resources.getTitle("customtoolbar"));

		// A layout failure is only printed, and the dialog is still placed.
		try {
			buildLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DialogHelper.placeDialog(frame, this);
	}

	public void buildLayout() throws Exception {
		setSize(new Dimension(350, 411));
		((GridLayout)buttonColumn.getLayout()).setVgap(5);
		buttonColumn.add(clearAllButton);
		buttonColumn.add(setAllButton);
		buttonColumn.add(restoreDefaultsButton);
		sidePanel.add(buttonColumn);
		mainPanel.add(scrollPane, "Center");
		mainPanel.add(sidePanel, "East");
		mainPanel.setBorder(new EtchedBorder(1));
		this.addContent(mainPanel, "Center");
		clearAllButton.addActionListener(this);
		setAllButton.addActionListener(this);
		restoreDefaultsButton.addActionListener(this);
		toolbarKeys = resources.getList(allKeysText);
		defaultKeys = resources.getList(defaultKeysText);

		// An existing toolbar's stored string is split back into keys.
		if (toolbarIndex != 99999)  // Toolbar already exists
			selectedKeys = resources.split(((StringBuffer)preferences.customToolbars.elementAt(toolbarIndex)).toString());
		else                        // new toolbar, select default keys
			selectedKeys = defaultKeys;

		itemList = new JList(items);
		rowComponents = new Vector(toolbarKeys.length);
		// Pointer into selectedKeys; selected keys must follow the order of toolbarKeys. For keys
		// [open, save, -, print] and selection [save, print], open fails against save, save
		// matches and moves on to print, and print matches at the end.
		int selKeyIndex = 0;

		for (int i = 0; i < toolbarKeys.length; i++)
			if (toolbarKeys[i].startsWith("-")) {
				rowComponents.addElement(new JSeparator());
				// A selected separator only advances the pointer, because separators have no
				// checked state.
				if (selKeyIndex < selectedKeys.length)
					if (toolbarKeys[i].compareTo(selectedKeys[selKeyIndex]) == 0) // match, so we also advance
						selKeyIndex++;                                     // through selected keys.
			} else {
				JCheckBox cbox = new JCheckBox();
				cbox.setLayout(new GridBagLayout());
				cbox.add(new JLabel(resources.getLabel(toolbarKeys[i]), resources.getIcon(toolbarKeys[i]), JLabel.LEFT),
				         new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, 17, 1, new Insets(0, 15, 0, 0), 0, 0));
				// Rows are drawn as these components themselves, so they take the list's
				// background.
				cbox.setBackground(itemList.getBackground());
				if (selKeyIndex < selectedKeys.length)
					if (toolbarKeys[i].compareTo(selectedKeys[selKeyIndex]) == 0) {
						cbox.setSelected(true);
						selKeyIndex++;
					}
				rowComponents.addElement(cbox);
			}

		// The renderer hands back the stored row components, so their check states are what the
		// list shows.
		itemList.setCellRenderer(new RowRenderer(this));
		itemList.setListData(rowComponents);
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addMouseListener(new ClickListener(this));
		scrollPane.getViewport().add(itemList, null);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		String cmd = e.getActionCommand();

		if (cmd.equals("ok")) {
			saveToolbar();
		} else if (cmd.equals("cancel")) {
			cancelEdit();
		} else if (src == restoreDefaultsButton) {
			restoreDefaults();
		} else if (src == clearAllButton) {
			setAllSelected(false);
		} else if (src == setAllButton) {
			setAllSelected(true);
		}
	}

	void saveToolbar() {
		boolean sepAdded = false;
		StringBuffer newToolbarString = new StringBuffer();

		// Checked keys are written in list order, and any run of separators with no checked key
		// between them collapses to one. Rows [open checked, -, save unchecked, -, print checked]
		// give "open - print ".
		for (int i = 0; i < rowComponents.size(); i++) {
			if (rowComponents.elementAt(i) instanceof JCheckBox) {
				if (((JCheckBox)rowComponents.elementAt(i)).isSelected()) {
					newToolbarString.append(toolbarKeys[i] + ' ');
					sepAdded = false;
				}
			} else if (!sepAdded) {
				newToolbarString.append("- ");
				sepAdded = true;
			}
		}                             // for a check box, add to string if selected

		// A new toolbar is appended, and its position is kept for getSavedIndex.
		if (toolbarIndex == 99999) {  // Create a new toolbar
			preferences.customToolbars.addElement(newToolbarString);
			savedIndex = preferences.customToolbars.size() - 1;
		} else {                      // Modify an existing toolbar
			preferences.customToolbars.setElementAt(newToolbarString, toolbarIndex);
		}
		// This flag, reported by isValid, tells the caller that OK stored a toolbar.
		valid = true;
		setVisible(false);
	}

	void cancelEdit() {
		setVisible(false);
	}

	void setAllSelected(boolean value) {
		// Counts by toolbarKeys, which works because rowComponents has one entry per key.
		for (int i = 0; i < toolbarKeys.length; i++)
			if (rowComponents.elementAt(i) instanceof JCheckBox)
				((JCheckBox)rowComponents.elementAt(i)).setSelected(value);

		// Needed because the list draws the live check boxes and has no other notice of their
		// change.
		repaint();
	}

	void restoreDefaults() {
		setAllSelected(false);
		int defKeyIndex = 0;

		// Same ordered walk as in buildLayout, but against defaultKeys; once the defaults run out,
		// the remaining rows stay cleared.
		for (int i = 0; i < toolbarKeys.length; i++)
			if (defKeyIndex < defaultKeys.length)
				if (rowComponents.elementAt(i) instanceof JCheckBox) {
					if (toolbarKeys[i].compareTo(defaultKeys[defKeyIndex]) == 0) {
						((JCheckBox)rowComponents.elementAt(i)).setSelected(true);
						defKeyIndex++;
					}
				} else {                             // separator found
					if (toolbarKeys[i].compareTo(defaultKeys[defKeyIndex]) == 0)
						defKeyIndex++;
				}

		repaint();
	}

	static class RowRenderer extends JCheckBox implements ListCellRenderer {
		private final CustomToolbarDialog dialog;

		RowRenderer(CustomToolbarDialog dialog) {
			this.dialog = dialog;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index,
		        boolean isSelected, boolean cellHasFocus) {
			// Ignores isSelected and cellHasFocus, so the list never draws its own selection
			// highlight.
			return (Component)dialog.rowComponents.elementAt(index);
		}
	}

	static class ClickListener extends MouseAdapter {
		int pressedIndex;
		private final CustomToolbarDialog dialog;

		ClickListener(CustomToolbarDialog dialog) {
			this.dialog = dialog;
			// Stays at -1 until the first press.
			pressedIndex = -1;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			JList list = (JList)e.getSource();
			// Recorded so that mouseReleased can require press and release on the same row.
			pressedIndex = list.locationToIndex(e.getPoint());
		}

		public void mouseReleased(MouseEvent e) {
			JList list = (JList)e.getSource();
			int releasedIndex = list.locationToIndex(e.getPoint());

			// toggle only when press and release hit the same row
			if (releasedIndex == pressedIndex) {
				Object o = dialog.rowComponents.elementAt(releasedIndex);

				// Separator rows are ignored.
				if (dialog.rowComponents.elementAt(releasedIndex) instanceof JCheckBox) {
					JCheckBox cb = (JCheckBox)o;
					cb.setSelected(! cb.isSelected());
					list.repaint();
				}
			}
		}
	}


	public boolean isValid() {
		return valid;
	}

	/**
	 * Set only when a new toolbar is saved; after editing an existing one it keeps its default of
	 * 0.
	 */
	public int getSavedIndex() {
		return savedIndex;
	}

}
