/*
 * Shows every toolbar item listed under allItemsKey as a checkable row, with a separator row for
 * each entry starting with "-", and stores the checked items back into the preferences' custom
 * toolbar list. The constructor calls buildContent, which fills cellComponents so that each row
 * has the same index as its entry in allItems. The renderer and the mouse handler both read
 * cellComponents by row index. The clear, set and restore buttons change checkbox states in place,
 * and OK passes them to saveToolbar, which writes a space-separated string either over an existing
 * toolbar entry or as a new one.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.MessageBundle;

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
 * Dialog for choosing which items appear on a custom toolbar.
 */
public class CustomToolbarDialog
	extends BaseDialog {


	MessageBundle strings = ProductFrame.resources;
		// message bundle for internationalization

	JButton clearAllButton = new JButton( ProductFrame.resources.getString( "clearall" ) );
	JButton setAllButton = new JButton( ProductFrame.resources.getString( "setall" ) );
	JButton restoreDefaultsButton = new JButton( ProductFrame.resources.getString( "restoredef" ) );

	JPanel mainPanel = new JPanel( new BorderLayout() );
	JPanel topPanel = new JPanel( new FlowLayout() );
	JPanel buttonPanel = new JPanel( new FlowLayout() );
	/**
	 * Ten fixed rows with three buttons gives one column, so the buttons take the top three rows
	 * of a panel ten button-heights tall and keep their preferred size.
	 */
	JPanel actionButtonPanel = new JPanel( new GridLayout( 10, 1 ) );
	JScrollPane scrollPane = new JScrollPane();

    public Vector listItems = new Vector();

    private ProductFrame parent;
	private ProductPreferences preferences;

	private JList toolbarList;
	/**
	 * Holds a JSeparator or JCheckBox for each entry of allItems at the same index; the renderer,
	 * mouse handler and every button action depend on this alignment.
	 */
	private Vector cellComponents;
	private String [] allItems;
	private String [] defaultItems;
	/**
	 * Matching is a single forward pass, so these must appear in the same relative order as in
	 * allItems or later ones are not checked.
	 */
	private String [] selectedItems;
	private String allItemsKey;
	private String defaultItemsKey;
	/**
	 * Returns the stored component for the row regardless of value or selection state, so the list
	 * paints the very checkbox whose state the handler toggles.
	 */
	static class ToolbarCellRenderer extends JCheckBox implements ListCellRenderer
	{

		private final CustomToolbarDialog dialog;
		ToolbarCellRenderer(CustomToolbarDialog d) {

			dialog= d;
		}

		public Component getListCellRendererComponent(
                                    JList list,
                                    Object value,
                                    int index,
                                    boolean isSelected,
                                    boolean cellHasFocus)
      	{
      		return (Component) dialog.cellComponents.elementAt( index );
      	}
	}

	static class ToolbarMouseHandler extends MouseAdapter
	{
		/**
		 * Stays -1 until the first press; mouseReleased compares against it.
		 */
		int pressedIndex;
		private final CustomToolbarDialog dialog;
		ToolbarMouseHandler(CustomToolbarDialog d) {
			dialog= d;
			pressedIndex = -1;
		}

		public void mousePressed(MouseEvent e)
		{
			pressedIndex = ((JList) e.getSource()).locationToIndex(e.getPoint());
		}

		public void mouseReleased(MouseEvent e)
		{
			JList jlist= (JList) e.getSource();
			int releasedIndex = jlist.locationToIndex(e.getPoint());
			// Toggles only when press and release fall on the same row, so a drag across rows
			// changes nothing.
			if (releasedIndex == pressedIndex)
			{
				// we have a mouse click
				Object item = dialog.cellComponents.elementAt(releasedIndex);
				if(dialog.cellComponents.elementAt(releasedIndex) instanceof JCheckBox)
				{
					JCheckBox cb = (JCheckBox) item;
					cb.setSelected(!cb.isSelected());
					jlist.repaint();
				}
			}
		}
	}

	/**
	 * An index into preferences.customToolbars, or 99999 when the dialog creates a new toolbar.
	 */
	private int toolbarIndex;
	/**
	 * Set only when a new toolbar is saved.
	 */
	private int savedIndex;

	public CustomToolbarDialog(ProductFrame parent, int toolbarIndex, String allItemsKey, String defaultItemsKey)
	{
		super(parent);
		this.parent = parent;
		this.toolbarIndex = toolbarIndex;
		this.allItemsKey = allItemsKey;
		this.defaultItemsKey = defaultItemsKey;
		preferences = parent.getPreferences();

		setTitle(strings.getTitleText("customtoolbar"));

		// Any exception while building is printed, and the dialog is still centered and returned,
		// possibly only partly built.
		try
		{
			buildContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		WindowLocator.centerOnContainer( parent, this );


	}

	public void buildContent() throws Exception
	{
		this.setSize( new Dimension( 350, 411 ) );

		((GridLayout)actionButtonPanel.getLayout()).setVgap(5);
		actionButtonPanel.add(clearAllButton);
		actionButtonPanel.add(setAllButton);
		actionButtonPanel.add(restoreDefaultsButton);
		buttonPanel.add(actionButtonPanel);
		mainPanel.add( scrollPane, BorderLayout.CENTER );
		mainPanel.add( buttonPanel, BorderLayout.EAST );
		mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		addContent( mainPanel, BorderLayout.CENTER );

		clearAllButton.addActionListener(this);
		setAllButton.addActionListener(this);
		restoreDefaultsButton.addActionListener(this);

		allItems = strings.getStringArray(allItemsKey);
		defaultItems = strings.getStringArray(defaultItemsKey);

		// 99999 means a new toolbar, which starts with the default items
		if (toolbarIndex != 99999)
		{
			// The stored entry is a StringBuffer whose text is split into item keys.
			selectedItems = strings.splitItems(((StringBuffer)preferences.customToolbars.elementAt(toolbarIndex)).toString());
		}
		else
		{
			selectedItems = defaultItems;
		}


		toolbarList = new JList(listItems);

		cellComponents = new Vector(allItems.length);
		// i walks allItems while j moves forward through selectedItems on each match; with
		// allItems {a,-x,b,c} and selected {a,c}, a matches (j becomes 1), -x and b do not, and c
		// matches, so a and c are checked.
		for (int i=0, j=0; i<allItems.length; i++) {
			if (allItems[i].startsWith("-"))
			{
				cellComponents.addElement(new JSeparator());
				// A separator present in the saved list still consumes its entry, so matching
				// continues with the next item.
				if (j< selectedItems.length && allItems[i].compareTo(selectedItems[j]) == 0)
					j++;
			}
			else
			{
				JCheckBox cb = new JCheckBox();
				cb.setLayout( new GridBagLayout() );
				cb.add(new JLabel( strings.getString(allItems[i]), strings.getIcon(allItems[i]), SwingConstants.LEFT),
					new GridBagConstraintsCreator( 1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,15,0,0), 0, 0 ) ); 
				cb.setBackground(toolbarList.getBackground());
				if (j < selectedItems.length && allItems[i].compareTo(selectedItems[j]) == 0)
				{
					cb.setSelected(true);
					j++;
				}
				cellComponents.addElement(cb);
			}
		}
		toolbarList.setCellRenderer(new ToolbarCellRenderer(this));
		// Replaces the model built from listItems with cellComponents, so the row count equals
		// allItems.length, as the renderer's index lookup requires.
		toolbarList.setListData(cellComponents);
		toolbarList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		toolbarList.addMouseListener(new ToolbarMouseHandler(this));
		scrollPane.getViewport().add(toolbarList, null);
}


	/**
	 * OK and Cancel are told apart by action command; the three list buttons by source identity.
	 */
	public void actionPerformed( ActionEvent evt )
	{
		Object source = evt.getSource();
		String command = evt.getActionCommand();
		if (command.equals( "ok" ))
		{
			saveToolbar();
		}
		else if (command.equals( "cancel" ))
		{
			cancel();
		}
		else if (source == restoreDefaultsButton)
		{
			restoreDefaults();
		}
		else if (source == clearAllButton)
		{
			setAllSelected(false);
		}
		else if (source == setAllButton)
		{
			setAllSelected(true);
		}
	}

	/**
	 * j is 1 just after a separator was written, so separators with no checked item between them
	 * collapse into one; with [a checked, sep, b unchecked, sep, c checked] the result is "a - c
	 * ". Because j starts at 0, a leading separator is written.
	 */
	void saveToolbar() {
		int j=0;
		StringBuffer newTools = new StringBuffer();
		for( int i=0; i<cellComponents.size(); i++ ) {
			if( cellComponents.elementAt(i) instanceof JCheckBox )
			{
				if( ((JCheckBox)cellComponents.elementAt(i)).isSelected() ) {
					newTools.append( allItems[i] + ' ');
					j=0;
				}
			}
			else if (j==0) {
				newTools.append("- ");
				j=1;
			}
		}
		// A new toolbar is appended and its position kept for getSavedIndex; otherwise the chosen
		// entry is replaced in place.
		if (toolbarIndex==99999)
		{
			preferences.customToolbars.addElement(newTools);
			savedIndex = preferences.customToolbars.size()-1;
		}
		else
			preferences.customToolbars.setElementAt(newTools,toolbarIndex);

		// Read by isValid so the caller can tell a saved close from a cancelled one.
		valid = true;
		setVisible(false);
	}

	void cancel() {
		setVisible(false);
	}

	void setAllSelected(boolean selected)
	{
		for (int i = 0; i < allItems.length; i++)
		{
			if( cellComponents.elementAt(i) instanceof JCheckBox )
				((JCheckBox)cellComponents.elementAt(i)).setSelected(selected);
		}
		// Repainting redraws the list, whose rows are the checkboxes just changed.
		this.repaint();
	}

	/**
	 * Set checkboxes to the default toolbar items.
	 */
	void restoreDefaults() {
		setAllSelected(false);
		// Runs the same ordered merge as buildContent against defaultItems and stops once every
		// default has been matched.
		for (int i=0,j=0; i<allItems.length & j<defaultItems.length; i++) {
			if( cellComponents.elementAt(i) instanceof JCheckBox )
			{
				if (allItems[i].compareTo(defaultItems[j]) == 0)
				{
					((JCheckBox)cellComponents.elementAt(i)).setSelected(true);
					j++;
				}
			}
			else if (allItems[i].compareTo(defaultItems[j]) == 0)
			{
				j++;
			}

		}
		this.repaint();
	}

	public boolean isValid()
	{
		return valid;
	}
	/**
	 * Only meaningful after a new toolbar (index 99999) has been saved.
	 */
	public int getSavedIndex()
	{
		return savedIndex;
	}



}
