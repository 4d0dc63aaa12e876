package com.dalvivik.pma.gui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * CellRendererField is a text field used as list cell renderer. Control
 * keys on the list change the font size and the display mode of the data.
 */
public class CellRendererField extends JTextField implements ListCellRenderer {
	/** Sets the display mode of the field's views and resizes the component. */
	final void applyZoom(int mode, JComponent comp) {
		View v = getUI().getRootView(this);
		int numv = v.getViewCount();
		for (int i = 0; i < numv; i++) {
			View view = v.getView(i);
			if ( !(view instanceof HexFieldView)) {
				continue;
			}
			((HexFieldView) view).setDisplayMode(mode);
		}
		Dimension dim = getPreferredSize();
		maxPreferredWidth = dim.width;
		comp.setPreferredSize(dim);
		comp.revalidate();
		comp.repaint();
	}

	static class TextFieldUI extends BasicTextFieldUI {
		// instance ------------------------------------------------------------
		private final CellRendererField owner;

		/**  Constructs an instance. */
		TextFieldUI(CellRendererField hexField) {
			this.owner = hexField;
		}

		// BasicTextFieldUI method ---------------------------------------------
		public View create(Element elem) {
			return new HexFieldView(elem);
		}
	}

	public void updateUI() {
		setUI(new TextFieldUI(this));
		invalidate();
	}

	public KeyAdapter fontKeyListener = new FontKeyListener(this);
	// static --------------------------------------------------------------
	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
	// instance ------------------------------------------------------------
	boolean listenerAttached = false;
	int maxPreferredWidth = 0;

	/** Constructs an instance 'now' a list cell renderer. */
	public CellRendererField() {
		super();
		setOpaque(true);
		setBorder(emptyBorder);
	}

	// ListCellRenderer method(s) ------------------------------------------
	// Returns this renderer after initializing the base state.
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setText(value.toString());
		if ( !listenerAttached) {
			listenerAttached = true;
			list.addKeyListener(fontKeyListener);
		}
		Dimension dim = getPreferredSize();
		if (dim.width > maxPreferredWidth) {
			// The list then sizes itself from all its rows, also rows added later.
			list.setPreferredSize(null);
			list.revalidate();
			list.repaint();
			maxPreferredWidth = dim.width;
		}
		ComponentOrientation orient = list.getComponentOrientation();
		setComponentOrientation(orient);
		setBackground(isSelected ? list.getSelectionBackground()
				: list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground()
				: list.getForeground());
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setBorder(cellHasFocus ? UIManager.getBorder(
				"List.focusCellHighlightBorder") : emptyBorder);
		return this;
	}

}
