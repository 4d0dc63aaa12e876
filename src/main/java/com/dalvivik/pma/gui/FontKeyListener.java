/*
 * Handles control-key presses on whatever component fired the event: ^] and ^[ scale its font up
 * or down by a tenth, and ^n, ^m and ^d pass display modes 0, 1 and 2 to the owner's applyZoom.
 * Font changes reset the owner's maxPreferredWidth to 0, so the next cell rendered with a positive
 * width counts as wider and makes the list resize.
 */
package com.dalvivik.pma.gui;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 *	FontKeyListener makes fonts display bigger for ^] key, smaller ^[ key,
 *  and changes mode for ^n,^d,^m.
 */
class FontKeyListener extends KeyAdapter {
	// instance ------------------------------------------------------------
	private final CellRendererField owner;

	/** Constructs an instance. */
	FontKeyListener(CellRendererField owner) {
		this.owner = owner;
	}

	// KeyListener method --------------------------------------------------
	public void keyPressed(KeyEvent ev) {
		int code = ev.getKeyCode();
		Object target = ev.getSource();
		if (target instanceof JComponent) {
			JComponent comp = (JComponent) target;
			if (ev.isControlDown()) {
				if (code == KeyEvent.VK_CLOSE_BRACKET) { // ^]
					owner.maxPreferredWidth = 0;
					Font font = comp.getFont();
					// getSize() truncates to whole points, so 12 becomes 13.2, and the next press
					// works from 13 and gives 14.3.
					comp.setFont(
							font.deriveFont((float) (font.getSize() * 1.1)));
					comp.repaint();
				}
				else if (code == KeyEvent.VK_OPEN_BRACKET) { // ^[
					owner.maxPreferredWidth = 0;
					Font font = comp.getFont();
					comp.setFont(
							font.deriveFont((float) (font.getSize() * .9)));
					comp.repaint();
				}
				else if (code == KeyEvent.VK_N) { // ^n
					owner.applyZoom(0, comp);
				}
				else if (code == KeyEvent.VK_D) { // ^d
					owner.applyZoom(2, comp);
				}
				else if (code == KeyEvent.VK_M) { // ^m
					owner.applyZoom(1, comp);
				}
			}
		}
	}
}
