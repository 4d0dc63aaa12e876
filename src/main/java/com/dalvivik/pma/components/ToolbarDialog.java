package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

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
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * The ToolbarDialog Component.
 */
public class ToolbarDialog extends BaseDialog {

	// The properties holding the translated labels.
	com.dalvivik.pma.util.ResourceHandler resources = ProductFrame.resources;

	// The components
	private JList itemList;
	JButton clearAllButton = new JButton(ProductFrame.resources.getLabel("clearall"));
	JButton setAllButton = new JButton(ProductFrame.resources.getLabel("setall"));
	JButton restoreDefaultButton = new JButton(ProductFrame.resources.getLabel("restoredef"));

	JPanel contentPanel = new JPanel(new BorderLayout());
	JPanel unusedPanel = new JPanel(new FlowLayout());
	JPanel buttonPanel = new JPanel(new FlowLayout());
	JPanel buttonGrid = new JPanel(new GridLayout(10, 1));
	JScrollPane scrollPane = new JScrollPane();

	public Vector items = new Vector();
	private Vector entries;

	private String[] allItems;
	private String[] defaultItems;
	private String[] selectedItems;

	// The parent.
	private ProductFrame parent;
	private ProductPreferences preferences;

	// Index of this toolbar in the custom toolbars array, 99999 for a new toolbar
	private int toolbarIndex;
	private String toolbarItemsKey;
	private String defaultItemsKey;

	// new index if toolbar was not previously in custom toolbars vector
	private int newToolbarIndex;



	/**

	 * Construct the dialog for customizing a toolbar.
	 *
	 * @param parent
	 *            The parent frame
	 * @param toolbarIndex
	 *            Index into the toolbars Vector
	 * @param toolbarItemsKey
	 *            Toolbar ResourceBundle key
	 * @param defaultItemsKey
	 *            Default items ResourceBundle key
	 */
	public ToolbarDialog(ProductFrame parent, int toolbarIndex, String toolbarItemsKey, String defaultItemsKey) {
		super(parent);

		// Save parent
		this.parent = parent;

		// Save toolbar index
		this.toolbarIndex = toolbarIndex;

		this.toolbarItemsKey = toolbarItemsKey;
		this.defaultItemsKey = defaultItemsKey;

		// Save user preferences
		preferences = parent.getPreferences();

		// Dialog panel title
		setTitle(resources.getTitle("customtoolbar"));

		// Add buttons
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Place dialog panel relative to the calling panel
		WindowLocator.centerOnFrame(parent, this);
	}


	/**

	 *
	 * Initialize the toolbar dialog.
	 *
	 */
	public void initComponents() throws Exception {

		// Set the default size of the panel.
		setSize(new Dimension(350, 411));

		// Set up the buttons panel
		((GridLayout) buttonGrid.getLayout()).setVgap(5);
		buttonGrid.add(clearAllButton);
		buttonGrid.add(setAllButton);
		buttonGrid.add(restoreDefaultButton);
		buttonPanel.add(buttonGrid);

		// Set up the content panel
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.EAST);
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

		// Add the content pane to the dialog
		addControl(contentPanel, BorderLayout.CENTER);

		// Listen for button events
		clearAllButton.addActionListener(this);
		setAllButton.addActionListener(this);
		restoreDefaultButton.addActionListener(this);

		// Set all possible items
		allItems = resources.getKeys(toolbarItemsKey);
		defaultItems = resources.getKeys(defaultItemsKey);

		// 99999 marks a new toolbar that has no stored entry in customToolbars yet.
		if (toolbarIndex != 99999) {
			// Set the items that are in this toolbar
			selectedItems = resources.tokenize((preferences.customToolbars.elementAt(toolbarIndex)).toString());
		} else {
			// New toolbar will start out with default items
			selectedItems = defaultItems;
		}

		// Set up the JList
		itemList = new JList(items);
		// Entries run parallel to allItems, one component per index, which lets saveToolbar and
		// restoreDefaults use the same index in both.
		entries = new Vector(allItems.length);
		int selIndex = 0;

		// This is a single forward merge that assumes selectedItems keeps the order of allItems;
		// an item listed out of order is skipped and left unchecked.
		for (int i = 0; i < allItems.length; i++) {
			if (allItems[i].startsWith("-")) {
				// Separator
				entries.addElement(new JSeparator());

				// Increment the selIndex if this is in the selectedItems array
				if (selIndex < selectedItems.length && allItems[i].compareTo(selectedItems[selIndex]) == 0) {
					selIndex++;
				}
			} else {
				// Non separator
				JCheckBox entry = new JCheckBox();
				entry.setLayout(new GridBagLayout());
				entry.add(new JLabel(resources.getLabel(allItems[i]),
						resources.getImageIcon(allItems[i]),
						SwingConstants.LEFT),
						new GridBagConstraintsCreator(
								1, 0,
								1, 1,
								1.0, 1.0,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH,
								new Insets(0, 15, 0, 0),
								0, 0)
						);

				entry.setBackground(itemList.getBackground());

				// Determine if this element of allItems[] is checked
				if (selIndex < selectedItems.length && allItems[i].compareTo(selectedItems[selIndex]) == 0) {
					entry.setSelected(true);
					selIndex++;
				}

				entries.addElement(entry);
			}
		}

		// The renderer returns the stored components themselves, so their checked state is what
		// the list shows.
		itemList.setCellRenderer(new ToolbarCellRenderer(this));
		itemList.setListData(entries);
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addMouseListener(new ItemClickListener(this));
		scrollPane.getViewport().add(itemList, null);

	}			// public void initComponents () throws Exception

	// ------------
	// ActionListener Interface Methods
	// ------------
	/**
	 * Invoked when an action occurs.
	 *
	 * @param event
	 *            the action event
	 */
	public void actionPerformed(ActionEvent event) {
		Object comp = event.getSource();
		String actionCommand = event.getActionCommand();

		if (actionCommand.equals("ok")) {
			saveToolbar();
		} else if (actionCommand.equals("cancel")) {
			cancel();
		} else if (comp == restoreDefaultButton) {
			restoreDefaults();
		} else if (comp == clearAllButton) {
			setAllChecked(false);
		} else if (comp == setAllButton) {
			setAllChecked(true);
		}
	}					// public void actionPerformed ( ActionEvent event

	/**
	 * Set the toolbar to the selected items. Close the dialog.
	 */
	void saveToolbar() {
		// Last item was a separator
		boolean prevWasSep = false;

		// Create the string of selected toolbar items
		StringBuffer s = new StringBuffer();

		// Loop arrays sequentially adding selected entries to string
		for (int i = 0; i < entries.size(); i++) {
			if (entries.elementAt(i) instanceof JCheckBox) {
				// Use the array instead of the parallel components
				if (((JCheckBox) entries.elementAt(i)).isSelected()) {
					// The name is read from allItems at the same index, which depends on entries
					// and allItems having the same length and order.
					s.append(allItems[i] + " ");
					prevWasSep = false;
				}
			} else {
				// Runs of separators collapse to one, so two adjacent separator rows with nothing
				// checked between them save as a single "-".
				if (!prevWasSep) {
					s.append("- ");
					prevWasSep = true;
				}
			}
		}
		// A new toolbar is appended and its position is stored for getNewToolbarIndex; an existing
		// one is replaced in place.
		if (toolbarIndex == 99999) {
			preferences.customToolbars.addElement(s);
			newToolbarIndex = preferences.customToolbars.size() - 1;
		} else
			preferences.customToolbars.setElementAt(s, toolbarIndex);

		valid = true;
		setVisible(false);

	}			// void saveToolbar ( )

	/**
	 *
	 * Cancel the dialog.
	 *
	 */
	void cancel() {
		setVisible(false);
	}					// void cancel ( )

	/**
	 *
	 * Set all entries in the list to the supplied state.
	 *
	 * @param setting
	 *            true or false.
	 *
	 */
	void setAllChecked(boolean setting) {

		for (int i = 0; i < allItems.length; i++) {
			if (entries.elementAt(i) instanceof JCheckBox) {
				((JCheckBox) entries.elementAt(i)).setSelected(setting);
			}
		}

		repaint();
	}					// void setAllChecked ( boolean )

	/**
	 *
	 * Restore the menu items back to the default selection
	 *
	 */
	void restoreDefaults() {
		// Uncheck all items
		setAllChecked(false);

		// Like the merge in initComponents, this assumes defaultItems follows the order of
		// allItems, and it stops once every default has been matched.
		for (int i = 0, s = 0; i < allItems.length && s < defaultItems.length; i++) {
			if (entries.elementAt(i) instanceof JCheckBox) {
				if (allItems[i].compareTo(defaultItems[s]) == 0) {
					((JCheckBox) entries.elementAt(i)).setSelected(true);
					s++;
				}
			} else {
				if (allItems[i].compareTo(defaultItems[s]) == 0) {
					s++;
				}
			}
		}

		repaint();
	}					// void restoreDefaults ( )

	/**
	 *
	 * Method to return whether the panel closed with ok, apply & close, or
	 * cancel.
	 *
	 * @return boolean true: ok or apply & close false: cancel
	 *
	 */
	public boolean isValid() { return valid; }			// public boolean isValid ( )

	public int getNewToolbarIndex() { return newToolbarIndex; }			// public int getNewToolbarIndex ( )

	static class ToolbarCellRenderer extends JCheckBox implements
			ListCellRenderer {

		private final ToolbarDialog owner;

		ToolbarCellRenderer(ToolbarDialog owner) {

			this.owner = owner;
		}

		/**

		 * Return the renderer component for the given cell.
		 *
		 * @param list
		 *            the list
		 * @param value
		 *            the value
		 * @param index
		 *            the index
		 * @param isSelected
		 *            true if selected
		 * @param cellHasFocus
		 *            true if the cell has focus
		 *
		 * @return the JCheckBox or separator at the index given
		 *
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			return (Component) owner.entries.elementAt(index);
		}			// public Component getListCellRendererComponent ( JList,
		// Object, int, boolean, boolean )
	}

	// When the mouse is pressed set the click index and if the mouse was
	// released on the same list entry, toggle the checkbox
	static class ItemClickListener extends MouseAdapter {

		int pressed;
		private final ToolbarDialog owner;

		ItemClickListener(ToolbarDialog owner) {

			this.owner = owner;
			pressed = -1;
		}

		/**

		 * Invoked when a mouse button has been pressed on a list item.
		 *
		 * @param event
		 *            the mouse event
		 *
		 */
		public void mousePressed(MouseEvent event) {

			JList list = (JList) event.getSource();
			// locationToIndex gives -1 only for an empty list; otherwise a click below the last
			// row maps to the nearest row.
			pressed = list.locationToIndex(event.getPoint());
		}					// public void mousePressed ( MouseEvent )

		/**

		 * Invoked when a mouse button has been released on a list item.
		 *
		 * @param event
		 *            the mouse event
		 *
		 */
		public void mouseReleased(MouseEvent event) {

			JList list = (JList) event.getSource();
			int index = list.locationToIndex(event.getPoint());

			// A toggle happens only when press and release land on the same row, so dragging
			// across rows changes nothing.
			if ( index == pressed ) {
				Object entry = owner.entries.elementAt(index);
				if ( owner.entries.elementAt(index) instanceof JCheckBox ) {
					JCheckBox item = (JCheckBox) entry;
					item.setSelected(!item.isSelected());	// Toggle the state.
					list.repaint();
				}
			}
		}					// public void mouseReleased ( MouseEvent )
	}			// static class ItemClickListener extends
	// MouseAdapter
}			// public class ToolbarDialog extends ButtonDialog
