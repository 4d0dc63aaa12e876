/*
 * Builds and hands out the icons for a printer tree panel. loadIcons must run before either
 * getter, since the icons array stays null until then. It loads the fifteen named icons from the
 * product resources into a 21-slot array. It then fills the six remaining slots with tinted copies
 * of the printer and no-printer images. getIcon maps a node's type, visibility, selection and
 * health to one slot, and getControlIcon returns one of two arrow icons.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class TreeIconSet implements PrinterTreeConstants {
	private static final int BACKGROUND_COLOR = 0xffc0c0c0;
	private static final int RED = 0xffff0000;
	private static final int GREEN = 0xff00ff00;
	private static final int YELLOW = 0xffffff00;

	private ImageIcon[] icons = null; /* tree panel icons */
	private Image[] images = null;
	/**
	 * The order must match the ICON_ constants: entry i is stored in slot i, so slots 0 to 14 come
	 * from these names.
	 */
	private String iconNames[] = { "config", "noConfig", "folder", "noFolder",
			"folderOpen", "noFolderOpen", "printer", "noPrinter", "download",
			"noDownload", "subnet", "noSubnet", "blueFlg", "controlright",
			"controldown" };

	private static final int ICON_CONFIG = 0;
	private static final int ICON_NO_CONFIG = 1;
	private static final int ICON_FOLDER = 2;
	private static final int ICON_NO_FOLDER = 3;
	private static final int ICON_FOLDER_OPEN = 4;
	private static final int ICON_NO_FOLDER_OPEN = 5;
	private static final int ICON_PRINTER = 6;
	private static final int ICON_NO_PRINTER = 7;
	private static final int ICON_DOWNLOAD = 8;
	private static final int ICON_NO_DOWNLOAD = 9;
	private static final int ICON_SUBNET = 10;
	private static final int ICON_NO_SUBNET = 11;
	private static final int ICON_BLUE_FLAG = 12;
	private static final int ICON_CONTROL_RIGHT = 13;
	private static final int ICON_CONTROL_DOWN = 14;
	/**
	 * Slots 15 to 20 have no resource name and are only filled by tinting in loadIcons.
	 */
	private static final int ICON_PRINTER_GREEN = 15;
	private static final int ICON_NO_PRINTER_GREEN = 16;
	private static final int ICON_PRINTER_YELLOW = 17;
	private static final int ICON_NO_PRINTER_YELLOW = 18;
	private static final int ICON_PRINTER_RED = 19;
	private static final int ICON_NO_PRINTER_RED = 20;
	private static final int ICON_COUNT = 21;

	public void loadIcons(Frame frame) {
		icons = new ImageIcon[ICON_COUNT];
		for (int i = 0; i < iconNames.length; i++) {
			if (icons[i] == null) {
				icons[i] = ProductFrame.resources.getIconResource(iconNames[i]);
			}
		}
		// Each variant is a new image filtered from the loaded printer or no-printer image, so
		// those two slots must already hold icons when these lines run.
		icons[ICON_PRINTER_GREEN] = new ImageIcon(tintImage(frame, icons[ICON_PRINTER].getImage(), BACKGROUND_COLOR, GREEN));
		icons[ICON_NO_PRINTER_GREEN] = new ImageIcon(tintImage(frame, icons[ICON_NO_PRINTER].getImage(), BACKGROUND_COLOR, GREEN));
		icons[ICON_PRINTER_YELLOW] = new ImageIcon(tintImage(frame, icons[ICON_PRINTER].getImage(), BACKGROUND_COLOR, YELLOW));
		icons[ICON_NO_PRINTER_YELLOW] = new ImageIcon(tintImage(frame, icons[ICON_NO_PRINTER].getImage(), BACKGROUND_COLOR, YELLOW));
		icons[ICON_PRINTER_RED] = new ImageIcon(tintImage(frame, icons[ICON_PRINTER].getImage(), BACKGROUND_COLOR, RED));
		icons[ICON_NO_PRINTER_RED] = new ImageIcon(tintImage(frame, icons[ICON_NO_PRINTER].getImage(), BACKGROUND_COLOR, RED));
	}

	public ImageIcon getControlIcon(boolean right) {
		if (right) {
			return icons[ICON_CONTROL_RIGHT];
		} else {
			return icons[ICON_CONTROL_DOWN];
		}
	}

	/**
	 * Type 0 gives config, types 1, 5 and 6 give folders (open when selected), 2 gives a printer
	 * chosen by health 0 to 3, 3 gives download, 4 gives subnet, and 8 gives the blue flag
	 * regardless of visible. Any other type, or a printer health outside 0 to 3, yields null. For
	 * example, type 2, visible false and health 2 selects slot 18, ICON_NO_PRINTER_YELLOW.
	 */
	public ImageIcon getIcon(int type, boolean visible, boolean selected, int health) {
		ImageIcon icon = null;

		switch (type) {
		case 0:
			icon = icons[(visible) ? ICON_CONFIG : ICON_NO_CONFIG];
			break;
		case 1:
		case 5:
		case 6:
			if (selected) {
				icon = icons[(visible) ? ICON_FOLDER_OPEN : ICON_NO_FOLDER_OPEN];
			} else {
				icon = icons[(visible) ? ICON_FOLDER : ICON_NO_FOLDER];
			}
			break;
		case 2:
			switch (health) {
			case 0:
				icon = icons[(visible) ? ICON_PRINTER : ICON_NO_PRINTER];
				break;
			case 1:
				icon = icons[(visible) ? ICON_PRINTER_GREEN : ICON_NO_PRINTER_GREEN];
				break;
			case 2:
				icon = icons[(visible) ? ICON_PRINTER_YELLOW : ICON_NO_PRINTER_YELLOW];
				break;
			case 3:
				icon = icons[(visible) ? ICON_PRINTER_RED : ICON_NO_PRINTER_RED];
				break;
			default:
				break;
			}
			break;
		case 3:
			icon = icons[(visible) ? ICON_DOWNLOAD : ICON_NO_DOWNLOAD];
			break;
		case 4:
			icon = icons[(visible) ? ICON_SUBNET : ICON_NO_SUBNET];
			break;
		case 8:
			icon = icons[ICON_BLUE_FLAG];
			break;
		default:
			icon = null;
			break;
		}

		return icon;
	}

	/**
	 * Builds a new image by passing the source image's pixels through the replace filter; the
	 * source image object itself is not changed.
	 */
	Image tintImage(Frame frame, Image image, int backgroundRGB, int newRGB) {
		ImageFilter colorFilter = new ColorReplaceFilter(this, backgroundRGB,
				newRGB);
		return frame.createImage(new FilteredImageSource(image.getSource(),
				colorFilter));
	}

	/**
	 * Replaces one exact ARGB value with another and passes all other pixels through unchanged.
	 */
	static class ColorReplaceFilter extends RGBImageFilter {
		int fromColor;
		int toColor;
		private final TreeIconSet owner;

		// Copies a single RGB value to the output array, and only
		// changes values that match a test value.
		public ColorReplaceFilter(TreeIconSet owner, int fromColor, int toColor) {
			this.owner = owner;
			this.fromColor = fromColor;
			this.toColor = toColor;
			// The filter's operation does not depend on the
			// pixel's location, so IndexColorModels can be
			// filtered directly.
			canFilterIndexColorModel = true;
		}

		/**
		 * The comparison covers all 32 bits, alpha included. With fromColor 0xffc0c0c0 and toColor
		 * GREEN, a pixel 0xffc0c0c0 becomes 0xff00ff00, while 0x80c0c0c0 is kept because its alpha
		 * differs.
		 */
		public int filterRGB(int x, int y, int rgb) {
			int currentColor = rgb;
			if (currentColor == fromColor) {
				rgb = toColor;
			}
			return rgb;
		}
	}

}
