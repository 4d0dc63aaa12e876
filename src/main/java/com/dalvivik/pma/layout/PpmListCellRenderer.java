/*
 * Renders list cells with a text field whose UI creates PpmFieldView, so list values show control
 * characters as PpmFieldView draws them. On its first render it adds a key listener to the list.
 * Ctrl+] and Ctrl+[ grow or shrink the font by ten percent, and Ctrl+N, Ctrl+D and Ctrl+M switch
 * the view mode.
 */
package com.dalvivik.pma.layout;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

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

public class PpmListCellRenderer extends JTextField implements ListCellRenderer  {

	class PpmTextUI extends BasicTextFieldUI {
		public View create(Element elem) {
			return new PpmFieldView(elem);
		}
	}

	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	/**
	 * A single renderer instance paints every cell, so changing its field view's mode changes all
	 * cells; repainting the list makes the change show.
	 */
	private void setViewType(int newViewType,JComponent source) {
		View rootView = getUI().getRootView(this);
		int viewCount = rootView.getViewCount();
		for(int i=0;i<viewCount;i++) {
			View childView = rootView.getView(i);
			if(childView instanceof PpmFieldView) {
				((PpmFieldView)childView).setViewType(newViewType);
			}
		}
		source.repaint();
	}
	public PpmListCellRenderer() {
		super();
		setOpaque(true);
		setBorder(noFocusBorder);
	}

	/**
	 * Always installs PpmTextUI, including on look-and-feel changes, so the field keeps using
	 * PpmFieldView.
	 */
	public void updateUI() {
		setUI(new PpmTextUI());
		invalidate();
	}

	/**
	 * Makes sure the listener is added once, and only to the first list this renderer draws.
	 */
	boolean isRendered = false;

	public KeyAdapter keyAdapter = new KeyAdapter() {

		public void keyPressed(KeyEvent e) {
			int keyCode = e.getKeyCode();
			Object source = e.getSource();

			if(source instanceof JComponent && e.isControlDown()) {

				JComponent comp = (JComponent)source;
				if(keyCode==KeyEvent.VK_CLOSE_BRACKET ) {
					Font f = comp.getFont();
					// The list font grows by ten percent, for example from 12 to 13.2 points.
					// getListCellRendererComponent copies it into the renderer, and PpmFieldView
					// rebuilds its metrics.
					comp.setFont(f.deriveFont((float)(f.getSize()*(1.1))));
					comp.repaint();
				}

				else if(keyCode==KeyEvent.VK_OPEN_BRACKET) {
					Font f = comp.getFont();
					comp.setFont(f.deriveFont((float)(f.getSize()*(0.9))));
					comp.repaint();
				}
				else if(keyCode == KeyEvent.VK_N) {
					setViewType(PpmFieldView.TEXT_VIEW,comp);
				}
				else if(keyCode == KeyEvent.VK_D) {
					setViewType(PpmFieldView.TDOT_VIEW,comp);
				}
				else if(keyCode == KeyEvent.VK_M) {
					setViewType(PpmFieldView.TMNM_VIEW,comp);
				}
			}
		}
	};

	public Component getListCellRendererComponent( JList list, Object value, int index,boolean isSelected, boolean cellHasFocus) {
		setText(value.toString());
		if(!isRendered) {
			isRendered = true;
			list.addKeyListener(keyAdapter);
		}
		setComponentOrientation( list.getComponentOrientation());
		setBackground( isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground( isSelected ? list.getSelectionForeground() : list.getForeground());
		setEnabled( list.isEnabled());
		setFont( list.getFont());
		setBorder(( cellHasFocus ) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
		return this;

	}
}
