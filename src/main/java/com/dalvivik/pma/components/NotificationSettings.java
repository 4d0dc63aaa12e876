/*
 * Holds a node's per-event notification switches as "enable"/"disable" strings and decides whether
 * a printer status should trigger a notification. loadSettings fills the settings table from XML
 * attributes, and saveSettings writes it back under the same attribute names. shouldNotify
 * combines two checks. matchesPrinter decides whether the printer address belongs to this node,
 * using the node's "type", "first" and "last" entries. isAnyEventEnabled decides whether any
 * reported status code maps to an enabled event.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Hashtable;

import org.jdom.Attribute;
import org.jdom.Element;

public abstract class NotificationSettings extends ConfigItem {

	boolean disabled = false;	// item counts as disabled if TRUE

	// event name -> "enable"/"disable", plus the node's "type", "first" and "last"
	Hashtable settings = new Hashtable();

	String name = "";

	// tells type of node for "settings" table
	public static String ROOT_FOLDER_TYPE = "Folder: root";
	/**
	 * The two prefixes are 8 and 9 characters long; matchesPrinter strips them with substring(8)
	 * and substring(9).
	 */
	public static String FOLDER_TYPE_PREFIX = "Folder: ";
	public static String PRINTER_TYPE_PREFIX = "Printer: ";
	public static String RANGE_TYPE = "Range:";

	/**
	 * Returns false when any lookup throws, including when "type" is missing, because the catch
	 * below absorbs it.
	 */
	public boolean matchesPrinter( String ip_add ) {
		boolean result = false;

		try {

			String strType = (String) settings.get("type");
			String strFirstIP = (String) settings.get("first");
			// The root folder matches every address.
			if (strType.equals(ROOT_FOLDER_TYPE)) {
				return (result = true);
			} else if (strFirstIP.equals(ip_add)) {
				return (result = true); // handle case of range of one printer
			} else if (strType.equals(RANGE_TYPE)) {
				// Addresses are converted to numbers, and the loop accepts any value from start to
				// end inclusive.
				long longIP = PpmUtils.getIp(ip_add);
				long longRangeStart = PpmUtils.getIp((String) settings.get("first"));
				long longRangeEnd = PpmUtils.getIp((String) settings.get("last"));
				for (long j = longRangeStart; j <= longRangeEnd; j++) {
					if (longIP == j) {
						return (result = true);
					}
				}
			} else {
				// Look up in PrinterDataBase
				int type = 0;
				String node_name = "default.pdb";
				// For example, "Folder: Lab" gives type 1 and node "Lab"; a type with neither
				// prefix is looked up as type 0 under "default.pdb".
				if (strType.indexOf(FOLDER_TYPE_PREFIX) >= 0) {
					type = 1;
					node_name = strType.substring(8);
				} else if (strType.indexOf(PRINTER_TYPE_PREFIX) >= 0) {
					type = 2;
					node_name = strType.substring(9);
				}

				result = ProductFrame.getPdb().isIPFound(type, node_name, ip_add);
			}
		} catch (Exception e) {
			// Errors are only printed, and result keeps whatever value it had, normally false.
			System.out.println("Notification-findPrinter error: " + e);
		}

		return result;
	}

	// tells whether notification item is enabled
	boolean isEnabled() {
		return !disabled;
	}

	// return true if user wants this printer/event notify'd
	boolean isAnyEventEnabled( int codes[] ) {
		boolean result = false;
		boolean warning = ((String) settings.get( "Warning" )).equals( "enable" );
		boolean offline = ((String) settings.get( "Offline" )).equals( "enable" );
		boolean media_input = ((String) settings.get( "Media Input" )).equals( "enable" );
		boolean media_output = ((String) settings.get( "Media Output" )).equals( "enable" );
		boolean media_path = ((String) settings.get( "Media Path" )).equals( "enable" );
		boolean marker = ((String) settings.get( "Marker" )).equals( "enable" );
		boolean cutter = ((String) settings.get( "Cutter" )).equals( "enable" );
		boolean barcode = ((String) settings.get( "Barcode" )).equals( "enable" );
		boolean scanner = ((String) settings.get( "Scanner" )).equals( "enable" );
		boolean intervent = ((String) settings.get( "Intervention Needed" )).equals( "enable" );
		boolean consumable = ((String) settings.get( "Consumables" )).equals( "enable" );
		boolean label = ((String) settings.get( "Label" )).equals( "enable" );
		// "Power Cart" is optional and counts as disabled when absent.
		boolean powercart = false;
		if (((String) settings.get( "Power Cart" )) != null)
			powercart = ((String) settings.get( "Power Cart" )).equals( "enable" );

		// Index 0 is ignored; each code from 1 to 13 selects one event flag, and the first enabled
		// match ends the scan.
		for (int i = 1; i < 14; i++) {

			if (codes[i] != 0)
			{

				if( codes[i] == 1 && warning )
				{
					result = true; break;
				}
				else if( codes[i] == 2 && offline )
				{
					result = true; break;
				}
				else if( codes[i] == 3 && media_input )
				{
					result = true; break;
				}
				else if( codes[i] == 4 && media_output )
				{
					result = true; break;
				}
				else if( codes[i] == 5 && media_path )
				{
					result = true; break;
				}
				else if( codes[i] == 6 && marker )
				{
					result = true; break;
				}
				else if( codes[i] == 7 && cutter )
				{
					result = true; break;
				}
				else if( codes[i] == 8 && barcode )
				{
					result = true; break;
				}
			    else if( codes[i] == 9 && scanner )
				{
					result = true; break;
				}
				else if( codes[i] == 10 && intervent )
				{
					result = true; break;
				}
				else if( codes[i] == 11 && consumable )
				{
					result = true; break;
				}
				else if( codes[i] == 12 && label )
				{
					result = true; break;
				}
				else if( codes[i] == 13 && powercart)
				{
					result = true; break;
				}

			}

		} // end for i

		return result;
	}

	/**
	 * Produces the strings stored in the settings table and compared by parseEnable.
	 */
	public static String toEnableString(boolean bEnable) {
		if (bEnable) {
			return "enable";
		} else {
			return "disable";
		}
	}

	/**
	 * Only attributes present in elem overwrite entries, so existing table values survive for
	 * missing ones; any value other than "enable" is stored as "disable". Note "scan" maps to
	 * "Scanner" and "intervention" to "Intervention Needed".
	 */
	public static void loadSettings(Element elem, NotificationSettings node) {
		Hashtable settings = node.settings;
		if( elem.getAttribute("warning") != null )
		{
			if (elem.getAttribute("warning").getValue().equals("enable")) {
				settings.put("Warning", "enable");
			} else {
				settings.put("Warning", "disable");
			}
		}

		if( elem.getAttribute("offline") != null )
		{
			if (elem.getAttribute("offline").getValue().equals("enable")) {
				settings.put("Offline", "enable");
			} else {
				settings.put("Offline", "disable");
			}
		}

		if( elem.getAttribute("media_input") != null )
		{
			if (elem.getAttribute("media_input").getValue().equals("enable")) {
				settings.put("Media Input", "enable");
			} else {
				settings.put("Media Input", "disable");
			}
		}

		if( elem.getAttribute("media_output") != null )
		{
			if (elem.getAttribute("media_output").getValue().equals("enable")) {
				settings.put("Media Output", "enable");
			} else {
				settings.put("Media Output", "disable");
			}
		}

		if( elem.getAttribute("media_path") != null )
		{
			if (elem.getAttribute("media_path").getValue().equals("enable")) {
				settings.put("Media Path", "enable");
			} else {
				settings.put("Media Path", "disable");
			}
		}

		if( elem.getAttribute("marker") != null )
		{
			if (elem.getAttribute("marker").getValue().equals("enable")) {
				settings.put("Marker", "enable");
			} else {
				settings.put("Marker", "disable");
			}
		}

		if( elem.getAttribute("cutter") != null )
		{
			if (elem.getAttribute("cutter").getValue().equals("enable")) {
				settings.put("Cutter", "enable");
			} else {
				settings.put("Cutter", "disable");
			}
		}

		if( elem.getAttribute("label") != null )
		{

			if (elem.getAttribute("label").getValue().equals("enable")) {
				settings.put("Label", "enable");
			} else {
				settings.put("Label", "disable");
			}
		}

		if( elem.getAttribute("barcode") != null )
		{
			if (elem.getAttribute("barcode").getValue().equals("enable")) {
				settings.put("Barcode", "enable");
			} else {
				settings.put("Barcode", "disable");
			}
		}

		if( elem.getAttribute("scan") != null )
		{
			if (elem.getAttribute("scan").getValue().equals("enable")) {
				settings.put("Scanner", "enable");
			} else {
				settings.put("Scanner", "disable");
			}
		}

		if( elem.getAttribute("intervention") != null )
		{
			if (elem.getAttribute("intervention").getValue().equals("enable")) {
				settings.put("Intervention Needed", "enable");
			} else {
				settings.put("Intervention Needed", "disable");
			}
		}

		if( elem.getAttribute("consumable") != null )
		{
			if (elem.getAttribute("consumable").getValue().equals("enable")) {
				settings.put("Consumables", "enable");
			} else {
				settings.put("Consumables", "disable");
			}
		}

		if( elem.getAttribute("powercart") != null )
		{
			if (elem.getAttribute("powercart").getValue().equals("enable")) {
				settings.put("Power Cart", "enable");
			} else {
				settings.put("Power Cart", "disable");
			}
		}
	}

	/**
	 * Writes the reverse mapping of loadSettings; all keys except "Power Cart" must be present,
	 * and "powercart" is written only when that key exists.
	 */
	public static void saveSettings(Element elem, Hashtable settings) {
		if (((String) settings.get("Warning")).equals("enable")) {
			elem.setAttribute(new Attribute("warning", "enable"));
		} else {
			elem.setAttribute(new Attribute("warning", "disable"));
		}

		if (((String) settings.get("Offline")).equals("enable")) {
			elem.setAttribute(new Attribute("offline", "enable"));
		} else {
			elem.setAttribute(new Attribute("offline", "disable"));
		}

		if (((String) settings.get("Media Input")).equals("enable")) {
			elem.setAttribute(new Attribute("media_input", "enable"));
		} else {
			elem.setAttribute(new Attribute("media_input", "disable"));
		}

		if (((String) settings.get("Media Output")).equals("enable")) {
			elem.setAttribute(new Attribute("media_output", "enable"));
		} else {
			elem.setAttribute(new Attribute("media_output", "disable"));
		}

		if (((String) settings.get("Media Path")).equals("enable")) {
			elem.setAttribute(new Attribute("media_path", "enable"));
		} else {
			elem.setAttribute(new Attribute("media_path", "disable"));
		}

		if (((String) settings.get("Marker")).equals("enable")) {
			elem.setAttribute(new Attribute("marker", "enable"));
		} else {
			elem.setAttribute(new Attribute("marker", "disable"));
		}

		if (((String) settings.get("Cutter")).equals("enable")) {
			elem.setAttribute(new Attribute("cutter", "enable"));
		} else {
			elem.setAttribute(new Attribute("cutter", "disable"));
		}

		if (((String) settings.get("Label")).equals("enable")) {
			elem.setAttribute(new Attribute("label", "enable"));
		} else {
			elem.setAttribute(new Attribute("label", "disable"));
		}

		if (((String) settings.get("Barcode")).equals("enable")) {
			elem.setAttribute(new Attribute("barcode", "enable"));
		} else {
			elem.setAttribute(new Attribute("barcode", "disable"));
		}

		if (((String) settings.get("Scanner")).equals("enable")) {
			elem.setAttribute(new Attribute("scan", "enable"));
		} else {
			elem.setAttribute(new Attribute("scan", "disable"));
		}

		if (((String) settings.get("Intervention Needed")).equals("enable")) {
			elem.setAttribute(new Attribute("intervention", "enable"));
		} else {
			elem.setAttribute(new Attribute("intervention", "disable"));
		}

		if (((String) settings.get("Consumables")).equals("enable")) {
			elem.setAttribute(new Attribute("consumable", "enable"));
		} else {
			elem.setAttribute(new Attribute("consumable", "disable"));
		}

		if (((String) settings.get("Power Cart")) != null)
		{
			if (((String) settings.get("Power Cart")).equals("enable")) {
				elem.setAttribute(new Attribute("powercart", "enable"));
			} else {
				elem.setAttribute(new Attribute("powercart", "disable"));
			}
		}
	}

	/**
	 * s must not be null; any text other than "enable" yields false.
	 */
	public static boolean parseEnable(String s) {
		if (s.equals("enable")) {
			return true;
		}
		return false;
	}

	/**
	 * && binds tighter than ||, so both cases require the address match.
	 */
	public boolean shouldNotify(PrinterStatus ps) {
		// A notifiable event exists IF:
		//
		// 1) the printer belongs to this node AND
		// 2) user wants notification on at least one event

		boolean result = false, found = false;
		found = matchesPrinter(ps.address);

		// Index 1 holds code 10, which maps to "Intervention Needed"; so a matched printer with
		// non-empty error text notifies when that event is enabled, even if its own codes enable
		// nothing.
		int NormalStatus[] = { 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		if (found && isAnyEventEnabled(ps.codes) || // case 1
			found && ps.errorText.length() != 0 && isAnyEventEnabled(NormalStatus)) // case 2
		{
			result = true;
		}

		return result;
	}

} // end NotificationSettings
