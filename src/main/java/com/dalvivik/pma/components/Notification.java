/*
 * Decides whether an SNMP poll result should raise a notification, based on settings kept in a
 * shared string table. The table holds a target ("type", "first", "last") and one
 * "enable"/"disable" entry per alert category. ifNotify first matches the polled address against
 * the target with findPrinter, then checks the result's alert codes against the enabled categories
 * with ifAlertIncluded. readAlertEnables fills the category entries from XML attributes, and
 * setAlerts writes them back out. ifAlertIncluded and setAlerts expect every category key except
 * "Power Cart" to be present already.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Hashtable;

import org.jdom.Attribute;
import org.jdom.Element;

public abstract class Notification extends StatusJob {

    /**
     * When false (the default), ifLongMsg reports true, so the long message format is chosen.
     */
    boolean shortFormat = false;
    /**
     * Maps setting names to String values: "type", "first" and "last" describe the target, and
     * each alert category name maps to "enable" or "disable".
     */
    Hashtable notificationTable = new Hashtable();
    String message = "";
    /**
     * Exact "type" value meaning every printer; findPrinter tests it before the folder prefix, so
     * the root folder never reaches the folder lookup.
     */
    public static String ALL_PRINTERS_TYPE = "Folder: root";
    /**
     * Prefix whose 8 characters findPrinter strips to get the folder name.
     */
    public static String FOLDER_NAME_TYPE = "Folder: ";
    /**
     * Prefix whose 9 characters findPrinter strips to get the printer name.
     */
    public static String PRINTER_NAME_TYPE = "Printer: ";
    public static String RANGE_TYPE = "Range:";

    /**
     * Checks in a fixed order: all-printers type, then an exact match on "first" (which accepts
     * the address whatever the type), then a numeric range, then a folder or printer lookup. Any
     * exception, such as a missing "type" or "first" entry, is printed and yields false.
     */
    public boolean findPrinter(String address) {
        boolean found = false;
        try {
            if (((String) notificationTable.get("type")).equals(ALL_PRINTERS_TYPE)) {
                found = true;
            } else if (((String) notificationTable.get("first")).equals(address)) {
                found = true;
            } else if (((String) notificationTable.get("type")).equals(RANGE_TYPE)) {
                // Addresses are compared as the numbers PpmUtils.getIp returns, so the range test
                // works on numeric order rather than text.
                long addr = PpmUtils.getIp(address);
                long firstAdd = PpmUtils.getIp(((String) notificationTable.get("first")));
                long lastAdd = PpmUtils.getIp(((String) notificationTable.get("last")));
                // Walks from first up to last, one value at a time; for example, with first 100,
                // last 102 and address 101, the match comes on the second pass. If last is below
                // first the loop never runs and the result stays false.
                while (lastAdd >= firstAdd) {
                    if (addr == firstAdd) {
                        found = true;
                        break;
                    }
                    firstAdd++;
                }
            } else {
                // A type that fits neither prefix falls through with code 0 and node
                // "default.pdb".
                int ptcType = 0;
                String node = "default.pdb";
                // The match uses indexOf, but substring assumes the prefix starts the string; for
                // example, "Folder: Lab" gives node "Lab" with code 1.
                if (((String) notificationTable.get("type")).indexOf(FOLDER_NAME_TYPE) >= 0) {
                    ptcType = 1;
                    node = ((String) notificationTable.get("type")).substring(8);
                } else if (((String) notificationTable.get("type")).indexOf(PRINTER_NAME_TYPE) >= 0) {
                    ptcType = 2;
                    node = ((String) notificationTable.get("type")).substring(9);
                }
                // Delegates the membership test for code 1 (folder) or 2 (printer) to the shared
                // pdb object.
                found = ProductFrame.getPdb().isIPFound(ptcType, node, address);
            }
        } catch (Exception e) {
            System.out.println("Notification-findPrinter error: " + e);
        }

        return found;
    }

    boolean ifLongMsg() {
        return !shortFormat;
    }

    /**
     * Category keys other than "Power Cart" must be in the table, or a NullPointerException is
     * thrown here; it is not caught. Power Cart is optional and counts as disabled when absent.
     */
    boolean ifAlertIncluded(int[] alertType) {
        boolean included = false;
        boolean warningEnable = ((String) notificationTable.get("Warning")).equals("enable");
        boolean offlineEnable = ((String) notificationTable.get("Offline")).equals("enable");
        boolean mediaInputEnable = ((String) notificationTable.get("Media Input")).equals("enable");
        boolean mediaOutputEnable = ((String) notificationTable.get("Media Output")).equals("enable");
        boolean mediaPathEnable = ((String) notificationTable.get("Media Path")).equals("enable");
        boolean markerEnable = ((String) notificationTable.get("Marker")).equals("enable");
        boolean cutterEnable = ((String) notificationTable.get("Cutter")).equals("enable");
        boolean barcodeEnable = ((String) notificationTable.get("Barcode")).equals("enable");
        boolean rfidEnable = ((String) notificationTable.get("RFID")).equals("enable");
        boolean scanEnable = ((String) notificationTable.get("Scanner")).equals("enable");
        boolean interventionEnable = ((String) notificationTable.get("Intervention Needed")).equals("enable");
        boolean consumableEnable = ((String) notificationTable.get("Consumables")).equals("enable");
        boolean labelEnable = ((String) notificationTable.get("Label")).equals("enable");
        boolean powerCartEnable = false;
        if ((String) notificationTable.get("Power Cart") != null) {
            powerCartEnable = ((String) notificationTable.get("Power Cart")).equals("enable");
        }

        // alert type entries are at indexes 1 to 14
        for (int i = 1; i < 15; i++) {
            // Index 0 is skipped and zero means no alert. Codes 1 to 14 each map to one category,
            // and any other code is ignored; for example, alertType[3] == 2 with Offline enabled
            // returns true.
            if (alertType[i] != 0) {
                if ((alertType[i] == 1) && warningEnable) {
                    included = true;
                    // The first enabled match ends the scan, since one match is enough to include
                    // the alert.
                    break;
                }
                if ((alertType[i] == 2) && offlineEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 3) && mediaInputEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 4) && mediaOutputEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 5) && mediaPathEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 6) && markerEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 7) && cutterEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 14) && rfidEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 8) && barcodeEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 9) && scanEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 10) && interventionEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 11) && consumableEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 12) && labelEnable) {
                    included = true;
                    break;
                }
                if ((alertType[i] == 13) && powerCartEnable) {
                    included = true;
                    break;
                }
            }
        }
        return included;
    }

    /**
     * Converts a boolean into the "enable"/"disable" string form stored in the table.
     */
    public static String setAlertValue(boolean enable) {
        if (enable) {
            return "enable";
        } else {
            return "disable";
        }
    }

    /**
     * Does nothing in this class; message text is not collected here.
     */
    void addMsg(String msg) {
    }

    /**
     * Writes straight into base's shared table. Only attributes present on the element overwrite
     * an entry, so missing ones keep their previous value. Any attribute value other than "enable"
     * is stored as "disable".
     */
    public static void readAlertEnables(Element element, Notification base) {
        Hashtable recipient = base.notificationTable;
        if (element.getAttribute("warning") != null) {
            if (element.getAttribute("warning").getValue().equals("enable")) {
                recipient.put("Warning", "enable");
            } else {
                recipient.put("Warning", "disable");
            }
        }
        if (element.getAttribute("offline") != null) {
            if (element.getAttribute("offline").getValue().equals("enable")) {
                recipient.put("Offline", "enable");
            } else {
                recipient.put("Offline", "disable");
            }
        }
        if (element.getAttribute("media_input") != null) {
            if (element.getAttribute("media_input").getValue().equals("enable")) {
                recipient.put("Media Input", "enable");
            } else {
                recipient.put("Media Input", "disable");
            }
        }
        if (element.getAttribute("media_output") != null) {
            if (element.getAttribute("media_output").getValue().equals("enable")) {
                recipient.put("Media Output", "enable");
            } else {
                recipient.put("Media Output", "disable");
            }
        }
        if (element.getAttribute("media_path") != null) {
            if (element.getAttribute("media_path").getValue().equals("enable")) {
                recipient.put("Media Path", "enable");
            } else {
                recipient.put("Media Path", "disable");
            }
        }
        if (element.getAttribute("marker") != null) {
            if (element.getAttribute("marker").getValue().equals("enable")) {
                recipient.put("Marker", "enable");
            } else {
                recipient.put("Marker", "disable");
            }
        }
        if (element.getAttribute("cutter") != null) {
            if (element.getAttribute("cutter").getValue().equals("enable")) {
                recipient.put("Cutter", "enable");
            } else {
                recipient.put("Cutter", "disable");
            }
        }
        if (element.getAttribute("label") != null) {
            if (element.getAttribute("label").getValue().equals("enable")) {
                recipient.put("Label", "enable");
            } else {
                recipient.put("Label", "disable");
            }
        }
        if (element.getAttribute("barcode") != null) {
            if (element.getAttribute("barcode").getValue().equals("enable")) {
                recipient.put("Barcode", "enable");
            } else {
                recipient.put("Barcode", "disable");
            }
        }
        if (element.getAttribute("rfid") != null) {
            if (element.getAttribute("rfid").getValue().equals("enable")) {
                recipient.put("RFID", "enable");
            } else {
                recipient.put("RFID", "disable");
            }
        }
        // The XML attribute name differs from the table key: "scan" maps to "Scanner", as
        // "intervention" maps to "Intervention Needed".
        if (element.getAttribute("scan") != null) {
            if (element.getAttribute("scan").getValue().equals("enable")) {
                recipient.put("Scanner", "enable");
            } else {
                recipient.put("Scanner", "disable");
            }
        }
        if (element.getAttribute("intervention") != null) {
            if (element.getAttribute("intervention").getValue().equals("enable")) {
                recipient.put("Intervention Needed", "enable");
            } else {
                recipient.put("Intervention Needed", "disable");
            }
        }
        if (element.getAttribute("consumable") != null) {
            if (element.getAttribute("consumable").getValue().equals("enable")) {
                recipient.put("Consumables", "enable");
            } else {
                recipient.put("Consumables", "disable");
            }
        }
        // Power Cart is read only when its attribute exists, which keeps the table without that
        // key for elements that lack it.
        if (element.getAttribute("powercart") != null) {
            if (element.getAttribute("powercart").getValue().equals("enable")) {
                recipient.put("Power Cart", "enable");
            } else {
                recipient.put("Power Cart", "disable");
            }
        }
    }

    /**
     * Reverse of readAlertEnables: each table entry becomes an attribute, with any value other
     * than "enable" written as "disable". A missing category key other than "Power Cart" throws a
     * NullPointerException.
     */
    public static void setAlerts(Element element, Hashtable recipient) {
        if (((String) recipient.get("Warning")).equals("enable")) {
            element.setAttribute(new Attribute("warning", "enable"));
        } else {
            element.setAttribute(new Attribute("warning", "disable"));
        }
        if (((String) recipient.get("Offline")).equals("enable")) {
            element.setAttribute(new Attribute("offline", "enable"));
        } else {
            element.setAttribute(new Attribute("offline", "disable"));
        }
        if (((String) recipient.get("Media Input")).equals("enable")) {
            element.setAttribute(new Attribute("media_input", "enable"));
        } else {
            element.setAttribute(new Attribute("media_input", "disable"));
        }
        if (((String) recipient.get("Media Output")).equals("enable")) {
            element.setAttribute(new Attribute("media_output", "enable"));
        } else {
            element.setAttribute(new Attribute("media_output", "disable"));
        }
        if (((String) recipient.get("Media Path")).equals("enable")) {
            element.setAttribute(new Attribute("media_path", "enable"));
        } else {
            element.setAttribute(new Attribute("media_path", "disable"));
        }
        if (((String) recipient.get("Marker")).equals("enable")) {
            element.setAttribute(new Attribute("marker", "enable"));
        } else {
            element.setAttribute(new Attribute("marker", "disable"));
        }
        if (((String) recipient.get("Cutter")).equals("enable")) {
            element.setAttribute(new Attribute("cutter", "enable"));
        } else {
            element.setAttribute(new Attribute("cutter", "disable"));
        }
        if (((String) recipient.get("Label")).equals("enable")) {
            element.setAttribute(new Attribute("label", "enable"));
        } else {
            element.setAttribute(new Attribute("label", "disable"));
        }
         if (((String) recipient.get("Barcode")).equals("enable")) {
            element.setAttribute(new Attribute("barcode", "enable"));
        } else {
            element.setAttribute(new Attribute("barcode", "disable"));
        }
        if (((String) recipient.get("RFID")).equals("enable")) {
            element.setAttribute(new Attribute("rfid", "enable"));
        } else {
            element.setAttribute(new Attribute("rfid", "disable"));
        }
        if (((String) recipient.get("Scanner")).equals("enable")) {
            element.setAttribute(new Attribute("scan", "enable"));
        } else {
            element.setAttribute(new Attribute("scan", "disable"));
        }
        if (((String) recipient.get("Intervention Needed")).equals("enable")) {
            element.setAttribute(new Attribute("intervention", "enable"));
        } else {
            element.setAttribute(new Attribute("intervention", "disable"));
        }
        if (((String) recipient.get("Consumables")).equals("enable")) {
            element.setAttribute(new Attribute("consumable", "enable"));
        } else {
            element.setAttribute(new Attribute("consumable", "disable"));
        }
        // The powercart attribute is written only when the table has the key, so a table read from
        // an element without it writes back without it.
        if ((String) recipient.get("Power Cart") != null) {
            if (((String) recipient.get("Power Cart")).equals("enable")) {
                element.setAttribute(new Attribute("powercart", "enable"));
            } else {
                element.setAttribute(new Attribute("powercart", "disable"));
            }
        }

    }
    /**
     * Exact, case-sensitive comparison; a null argument throws a NullPointerException instead of
     * returning false.
     */
    public static boolean ifAlertEnable(String enable) {
        if (enable.equals("enable")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Code 10 at index 1 makes a poll error count as an Intervention Needed alert, since
     * ifAlertIncluded reads indexes 1 to 14. data.error must not be null, because its length is
     * read.
     */
    public boolean ifNotify(SnmpPollResults data) {
        // a poll error is treated as an "intervention needed" alert
        int alertType[] = {0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The address lookup runs once, and both conditions below reuse its result.
        boolean printerFound = findPrinter(data.ip);

        // Notifies only for a matching printer, when either its reported alert codes hit an
        // enabled category or the poll failed and Intervention Needed is enabled.
        if ((printerFound && ifAlertIncluded(data.PtxAlertType)) || (printerFound && (data.error.length() != 0) && ifAlertIncluded(alertType))) {
            return true;
        } else {
            return false;
        }
    }
}
