/*
 * Builds the icons shown in the printer tree and picks one per node. initIcons must run before
 * getIcon or getControlIcon, because both index the icons array, which is null until then. It
 * loads the fifteen named icons through ProductFrame.messages, then derives six printer variants
 * by recoloring pixels of the exact gray to green, yellow or red with ColorReplaceFilter. getIcon
 * maps a node type, printer availability, expansion state and alarm severity to one slot of that
 * array.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class TreeIconSet implements PrinterTreeConstants{
    /**
     * Colors are ARGB with full alpha; the filter compares the whole int, so only opaque pixels of
     * exactly this value are replaced.
     */
    private static final int grayColor = 0xffC0C0C0;
    private static final int redColor = 0xFFFF0000;
    private static final int greenColor = 0xFF00FF00;
    private static final int yellowColor = 0xFFFFFF00;

	/**
	 * Sized ICON_COUNT (21): slots 0 to 14 follow iconNames order, slots 15 to 20 hold the
	 * recolored printer copies.
	 */
	private ImageIcon[] icons = null;
	private Image[] images = null;
	/**
	 * Order must match the ICON_ constants 0 to 14; inserting a name here shifts every later
	 * index.
	 */
	private String[] iconNames = {"config","noConfig","folder" ,"noFolder",  "folderOpen", "noFolderOpen",
                        "printer", "noPrinter", "download", "noDownload",
                        "subnet", "noSubnet", "blueFlg", "controlright", "controldown"};

    private final static int ICON_CONFIG=0;
    private final static int ICON_NO_CONFIG=1;
	private final static int ICON_FOLDER=2;
    private final static int ICON_NO_FOLDER=3;
    private final static int ICON_FOLDER_OPEN=4;
	private final static int ICON_NO_FOLDER_OPEN=5;
	private final static int ICON_PRINTER=6;
	private final static int ICON_NO_PRINTER=7;
	private final static int ICON_DOWNLOAD=8;
	private final static int ICON_NO_DOWNLOAD=9;
	private final static int ICON_SUBNET=10;
    private final static int ICON_NO_SUBNET=11;
    private final static int ICON_BLUE_FLAG=12;
    private final static int ICON_CONTROL_RIGHT=13;
    private final static int ICON_CONTROL_DOWN=14;
    private final static int ICON_PRINTER_GREEN=15;
    private final static int ICON_NO_PRINTER_GREEN=16;
    private final static int ICON_PRINTER_YELLOW=17;
    private final static int ICON_NO_PRINTER_YELLOW=18;
    private final static int ICON_PRINTER_RED=19;
    private final static int ICON_NO_PRINTER_RED=20;
    private final static int ICON_COUNT=21;

	public TreeIconSet(){
	}

    /**
     * Initialize all icons in the set
     *
     */
	public void initIcons(Frame parentFrame){
		icons = new ImageIcon[ICON_COUNT];

		for (int i=0; i<iconNames.length; i++){
			if (icons[i]==null){
				icons[i] = ProductFrame.messages.getIcon(iconNames[i]);
			}
		}
		// Derived from slots 6 and 7, so these lines must follow the loading loop.
		icons[ICON_PRINTER_GREEN]=new ImageIcon(recolorImage(parentFrame,icons[ICON_PRINTER].getImage(),grayColor,greenColor));
		icons[ICON_NO_PRINTER_GREEN]=new ImageIcon(recolorImage(parentFrame,icons[ICON_NO_PRINTER].getImage(),grayColor,greenColor));

		icons[ICON_PRINTER_YELLOW]=new ImageIcon(recolorImage(parentFrame,icons[ICON_PRINTER].getImage(),grayColor,yellowColor));
		icons[ICON_NO_PRINTER_YELLOW]=new ImageIcon(recolorImage(parentFrame,icons[ICON_NO_PRINTER].getImage(),grayColor,yellowColor));

		icons[ICON_PRINTER_RED]=new ImageIcon(recolorImage(parentFrame,icons[ICON_PRINTER].getImage(),grayColor,redColor));
		icons[ICON_NO_PRINTER_RED]=new ImageIcon(recolorImage(parentFrame,icons[ICON_NO_PRINTER].getImage(),grayColor,redColor));

	}

	/**
	 * Returns the right-pointing icon when on is true, the down-pointing one otherwise.
	 */
	public ImageIcon getControlIcon(boolean on){
		if (on){
			return icons[ICON_CONTROL_RIGHT];
		}else{
			return icons[ICON_CONTROL_DOWN];
		}
	}

    /**
     * Get the icon to display for the specified type of object
     *
     * @param type Type of object
     * @param printerAvail Printer availability status
     * @param nodeExpanded Whether the tree node is expanded
     * @param alarmSev Alarm severity to display
     * @return Appropriate icon
     */
    public ImageIcon getIcon(int type, boolean printerAvail, boolean nodeExpanded,
                             int alarmSev){
		ImageIcon icon = null;

		// Unlisted types, such as 7, fall to default and return null.
		switch (type){
			case 0:
				icon = icons[printerAvail? ICON_CONFIG: ICON_NO_CONFIG];
				break;
			// folder-like nodes
			case 1:
			case 5:
			case 6:
				if (nodeExpanded){
					icon = icons[printerAvail? ICON_FOLDER_OPEN: ICON_NO_FOLDER_OPEN];
				}else{
					icon = icons[printerAvail? ICON_FOLDER: ICON_NO_FOLDER];
				}
				break;
			// printer node, colored by alarm severity
			case 2:
				// A severity outside 0 to 3 leaves icon null; for example type 2, unavailable,
				// severity 2 gives slot 18 (ICON_NO_PRINTER_YELLOW).
				switch (alarmSev){
                    case 0:
                        icon =  icons[printerAvail? ICON_PRINTER: ICON_NO_PRINTER];
                        break;
                    case 1:
                        icon =  icons[printerAvail? ICON_PRINTER_GREEN: ICON_NO_PRINTER_GREEN];
                        break;
                    case 2:
                        icon =  icons[printerAvail? ICON_PRINTER_YELLOW: ICON_NO_PRINTER_YELLOW];
                        break;
                    case 3:
                        icon =  icons[printerAvail? ICON_PRINTER_RED: ICON_NO_PRINTER_RED];
                        break;
				}
				break;
			case 4:
				icon = icons[printerAvail?ICON_SUBNET:ICON_NO_SUBNET];
				break;
			case 3:
				icon = icons[printerAvail?ICON_DOWNLOAD:ICON_NO_DOWNLOAD];
				break;
			// The flag icon ignores printerAvail, unlike every other node type.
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
	 * FilteredImageSource applies the filter lazily as the image is produced; parentFrame supplies
	 * createImage, so it must not be null.
	 */
	Image recolorImage(Frame parentFrame,Image oldImage, int oldColor, int newColor) {
		ColorReplaceFilter fil = new ColorReplaceFilter(oldColor, newColor);
		return parentFrame.createImage(new FilteredImageSource(oldImage.getSource(), fil));
	}

	static class ColorReplaceFilter extends RGBImageFilter {
		int fromColor, toColor;

		public ColorReplaceFilter(int pfromColor, int ptoColor) {
			fromColor = pfromColor;
			toColor = ptoColor;
			// Lets RGBImageFilter filter only the palette of indexed images instead of each pixel,
			// which is valid because filterRGB ignores x and y.
			canFilterIndexColorModel = true;
		}
		public int filterRGB(int x, int y, int rgb) {
			// Exact match, so anti-aliased or semi-transparent gray pixels keep their original
			// color.
			if (rgb == fromColor) {
				rgb = toColor;
			}
			return rgb;
		}
	}

}
