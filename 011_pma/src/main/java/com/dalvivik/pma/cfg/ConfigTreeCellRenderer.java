package com.dalvivik.pma.cfg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ConfigTreeCellRenderer extends DefaultTreeCellRenderer
		implements TreeCellRenderer, ConfigConstants {

	Color normalColor = Color.black;
	Color activeColor = Color.blue;
	Color lightBlue = new Color(127, 127, 255);
	Color selectionBackground;

	FontMetrics fontMetrics;
	int textBaseline;

	PmaCfgMenu currentMenu;

	public static Icon plusIcon = ConfigEditFrame.resources.getIcon("circlePlus");
	public static Icon starIcon = ConfigEditFrame.resources.getIcon("circleStar");
	public static Icon replacementIcon = ConfigEditFrame.resources.getIcon("replacement");
	public static Icon minusIcon = ConfigEditFrame.resources.getIcon("circleMinus");
	public static Icon crossIcon = ConfigEditFrame.resources.getIcon("circleX");
	public static Icon deltaMinusIcon = ConfigEditFrame.resources.getIcon("deltaMinus");
	public static Icon deltaPlusIcon = ConfigEditFrame.resources.getIcon("deltaPlus");
	public static Icon deltaIcon = ConfigEditFrame.resources.getIcon("delta");
	public static Icon reportIcon = ConfigEditFrame.resources.getIcon("migReport");

	public ConfigTreeCellRenderer() {
		super();
		setFont(new Font("Dialog", 0, 12));
		fontMetrics = getFontMetrics(getFont());
		textBaseline = fontMetrics.getLeading() + fontMetrics.getAscent();
		selectionBackground = getBackgroundSelectionColor();
	}

	protected void updateColors(Object value) {
		if (value instanceof ConfigTreeNode) {
			PmaCfgMenu menu;
			menu = (PmaCfgMenu) ((ConfigTreeNode) value).getUserObject();
			if (((menu.fAccess[menu.getActiveCfg()] & 0x90) == 0)
					&& ((menu.fAccess[menu.getActiveCfg()] & 0x100) == 0)) {
				normalColor = Color.black;
				activeColor = Color.blue;
				setBackgroundSelectionColor(selectionBackground);
			} else {
				normalColor = Color.gray;
				activeColor = lightBlue;
				setBackgroundSelectionColor(Color.lightGray);
			}
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		PmaCfgMenu parentPmaMenu = null;
		int stateId = 0;
		super.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);

		// Set default icon
		setIcon(null);

		updateColors(value);

		// If the node is a ConfigTreeNode
		if (value instanceof ConfigTreeNode) {
			currentMenu = (PmaCfgMenu) ((ConfigTreeNode) value).getUserObject();
			if ((ConfigTreeNode) ((ConfigTreeNode) value).getParent() != null) {
				parentPmaMenu = (PmaCfgMenu) ((ConfigTreeNode) ((ConfigTreeNode) value).getParent()).getUserObject();
			}
			if (parentPmaMenu != null) {
				// get the state relative to the parent menu
				stateId = PrinterConfig.getStateCode(parentPmaMenu,
						currentMenu);
			} else {
				// don't care, it's the root
				stateId = currentMenu.updateState;
			}

			// determine which icon to use
			if (ConfigEditFrame.migrationDone) {
				setToolTipText(PrinterConfig.getStateText(parentPmaMenu, currentMenu));
				switch (stateId) {
				case 1:
					setIcon(plusIcon);
					break;
				case 2:
					setIcon(crossIcon);
					break;
				case 3:
					setIcon(minusIcon);
					break;
				case 4:
					setIcon(deltaIcon);
					break;
				case 5:
					setIcon(replacementIcon);
					break;
				case 6:
					setIcon(reportIcon);
					break;
				case 7:
					setIcon(starIcon);
					break;
				case 8:
					setIcon(deltaMinusIcon);
					break;
				case 9:
					setIcon(deltaPlusIcon);
					break;
				case 11:
					setIcon(deltaIcon);
					break;
				default:
					break;
				}
			}
		}

		return this;
	}

	/*
	 * Code to allow portions of a node to have a different color
	 */
	private int drawSegment(String s, Graphics g, int x) {
		// Draw the chars
		g.drawString(s, x, textBaseline);

		// Return the width of the drawn text
		return fontMetrics.stringWidth(s);
	}

	public void paintComponent(Graphics g) {
		int segLen = 0;
		int x = 0;
		Icon currentI = getIcon();

		if (currentI != null) {
			// Paint the icon and offset the text
			x = currentI.getIconWidth() + getIconTextGap();
			currentI.paintIcon(this, g, 0, 0);
		}

		char[] chars = getText().toCharArray();
		char[] segment = new char[Math.max(80, chars.length)];

		// Start in the normal color
		g.setColor((selected ? getTextSelectionColor() : normalColor));

		for (int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
			// Does the current character represent an active field?
			case '\u0006':
				// Marks the beginning of an active field
				// Draw what has been accumulated thus far
				if (segLen != 0) {
					x = x + drawSegment(new String(segment, 0, segLen), g, x);
					segLen = 0; // reset
				}
				// Move the color to the active color
				g.setColor((selected ? getTextSelectionColor() : activeColor));
				break;
			case '\u0015': // Marks a return to normal color
				// Draw what has been accumulated thus far
				if (segLen != 0) {
					x = x + drawSegment(new String(segment, 0, segLen), g, x);
					segLen = 0; // reset
				}
				// Move the color to the normal color
				g.setColor((selected ? getTextSelectionColor() : normalColor));
				break;
			default:
				// Not a special character and so add it to the
				// segment
				segment[segLen++] = chars[i];
				break;
			}
		}
		// Draw the last segment that was accumulated
		if (segLen != 0) {
			x = x + drawSegment(new String(segment, 0, segLen), g, x);
		}

	}

}
