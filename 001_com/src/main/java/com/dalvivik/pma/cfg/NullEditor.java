package com.dalvivik.pma.cfg;

/**
 * Implements an editor for menu items that have no specific editing functionality.
 * It accepts every item; starting an edit only prepares the dialog and shows it.
 */
public class NullEditor extends ConfigEditor {

	/**
	 * Constructs an instance of this class from the parent and the current tree grid data.
	 * @see ConfigEditor
	 *
	 * @param parent ConfigEditFrame instance that instantiated this object
	 * @param data PmaCfgMenu object for the current menu item
	 * @param slot index of the configuration slot being edited
	 * @param internal_only flag passed on to the superclass
	 */
	public NullEditor( ConfigEditFrame parent, PmaCfgMenu data, int slot, boolean internal_only ) {
		super( parent, data, slot, internal_only );
	}

	/**
	 * Prepares the dialog and shows it, or reports that the item cannot be edited.
	 * @see ConfigEditor#startEdit
	 */
	@Override
	public void startEdit() {
		if (canEdit()) {
			try {
				initDialog(null);
				layoutDialog();
				this.setVisible( true );
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			System.out.println( "Null Editor cannot edit " + menuData );
		}
	}

	/**
	 * This editor accepts every item. Overrides the superclass call.
	 * @see ConfigEditor#canEdit
	 */
	@Override
	public boolean canEdit() {
		return (true);
	}

	/**
	 * Does nothing when the row changes.
	 * @see ConfigEditor#onRowChanged
	 */
	@Override
	public void onRowChanged( int row ) {
		return;
	}

	/**
	 * Does nothing when a value changes.
	 * @see ConfigEditor#onValueChanged
	 */
	@Override
	public void onValueChanged( int row, int col ) {
		return;
	}

	/**
	 * Does nothing on apply.
	 * @see ConfigEditor#onApply
	 */
	@Override
	public void onApply() {
		return;
	}

	/**
	 * Does nothing on cancel.
	 * @see ConfigEditor#onCancel
	 */
	@Override
	public void onCancel() {
		return;
	}
}
