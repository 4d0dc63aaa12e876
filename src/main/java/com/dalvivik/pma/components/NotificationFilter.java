/*
 * Decides whether a printer's status should raise a notification. It works from a string table
 * that holds a printer selection and an "enable" or "disable" value for each alert category.
 * loadSettings fills that table from a JDOM element's attributes, and saveSettings writes it back,
 * mapping attribute names to keys both ways. shouldNotify first asks matchesPrinter whether the
 * host falls under the selection: root folder, exact name, address range, or a folder or printer
 * group looked up in the shared database. It then asks isAnyFeatureEnabled whether any reported
 * alert code has its category enabled. Every category except "Power Cart" must already be in the
 * table before isAnyFeatureEnabled or saveSettings runs.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Hashtable;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base for notification filters: a printer selection ("type", "first", "last") plus one "enable"
 * or "disable" string per alert category, all kept in properties.
 */
public abstract class NotificationFilter extends ConfigRow
{
    /**
     * isEnabled returns the negation of this flag; shouldNotify does not consult it.
     */
    boolean disabled = false;
    /**
     * Raw table keyed by strings, and every read casts the value to String, so a non-String value
     * throws ClassCastException. Keys are "type", "first" and "last" plus the category names that
     * loadSettings writes.
     */
    Hashtable properties = new Hashtable();

    String name = "";

    /**
     * Compared with equals, so the type must be exactly this text for a filter to match every
     * printer.
     */
    public static String folderRootLabel = "Folder: root";
    /**
     * Found with indexOf rather than startsWith; its eight characters are what substring(8)
     * removes.
     */
    public static String folderLabelPrefix = "Folder: ";
    /**
     * Its nine characters are what substring(9) removes when a printer group is selected.
     */
    public static String printerLabelPrefix = "Printer: ";
    
    /**
     * Compared with equals; a range filter reads "first" and "last" as the two ends of an address
     * range.
     */
    public static String rangeLabel = "Range:";

    //================================================================================
    // Methods
    //================================================================================

    public boolean matchesPrinter(String printerName)
    {
        // Stays false unless the group lookup runs and answers true.
        boolean retVal = false;
        try
        {
            // If "Folder: root" is specified, then it matches everything:
            if (((String) properties.get("type")).equals(folderRootLabel))
                return (true);

            // All other cases, what do we want to check?
            // First, check for exact printer name match:
            if (((String) properties.get("first")).equals(printerName))
                return (true);

            // Reached only when the exact-name test failed. Since that test runs for every type
            // except the root folder, a printer named exactly as "first" matches a filter of any
            // type.
            if (((String) properties.get("type")).equals(rangeLabel))
            {
                // All three strings go through PpmUtils.getIp and are compared as longs, so in a
                // range filter the printer name is expected in the same address form as "first"
                // and "last".
                long addr = PpmUtils.getIp(printerName);
                long range1 = PpmUtils.getIp((String) properties.get("first"));
                long range2 = PpmUtils.getIp((String) properties.get("last"));

                // Counts down from the upper end and matches when addr equals a value in between,
                // which is the same as range1 <= addr <= range2. For example, with range1 5,
                // range2 8 and addr 6, it tests 8, 7, then 6 and returns true. If range2 is below
                // range1, the loop never runs and the result is false. The loop does one step per
                // value in the range.
                for (long t = range2; t >= range1; t--)
                {
                    if (addr == t)
                        return (true);
                }

                // A range filter never falls through to the group lookup.
                return (false);
            }

            // Find out what the folder group is:
            String whichGroup = "default.pdb";
            int groupType = 0;
            // The folder test comes first, so a type containing both prefixes is treated as a
            // folder. A prefix found later in the string still has only the first eight characters
            // removed.
            if (((String) properties.get("type")).indexOf(folderLabelPrefix) >= 0)
            {
                groupType = 1;
                // 8 is the length of "Folder: ", so "Folder: Lab" gives group "Lab" with groupType
                // 1.
                whichGroup = ((String) properties.get("type")).substring(8);
            }
            else if (((String) properties.get("type")).indexOf(printerLabelPrefix) >= 0)
            {
                groupType = 2;
                // 9 is the length of "Printer: "; any other type keeps groupType 0 and
                // "default.pdb".
                whichGroup = ((String) properties.get("type")).substring(9);
            }

            // The group kind, its name and the host go to the shared database's isIPFound, whose
            // answer becomes the result. Any exception from the lookup is caught below and gives
            // false.
            retVal = ProductFrame.getPdb().isIPFound(groupType,whichGroup,printerName);

        } catch (Exception e)
        {
            // A missing "type" or "first" property throws above and the printer does not match.
            System.out.println("Notification-findPrinter error: " + e);
            retVal = false;
        }

        return (retVal);
    }

    boolean isEnabled()
    {
        return (!disabled);
    }

    /**
     * featuresArray holds alert codes from 1 to 14, with 0 for an empty slot; index 0 is never
     * read and the array needs at least 15 entries.
     */
    boolean isAnyFeatureEnabled(int[] featuresArray)
    {
        boolean returnValue = false;
        
        // Every category except "Power Cart" must be present; a missing one throws, and this
        // method does not catch it.
        boolean warning = ((String) properties.get("Warning")).equals("enable");
        boolean offline = ((String) properties.get("Offline")).equals("enable");
        boolean media_input = ((String) properties.get("Media Input")).equals("enable");
        boolean media_output = ((String) properties.get("Media Output")).equals("enable");
        boolean media_path = ((String) properties.get("Media Path")).equals("enable");
        boolean marker = ((String) properties.get("Marker")).equals("enable");
        boolean cutter = ((String) properties.get("Cutter")).equals("enable");
        boolean barcode = ((String) properties.get("Barcode")).equals("enable");
        boolean rfid = ((String) properties.get("RFID")).equals("enable");
        boolean scanner = ((String) properties.get("Scanner")).equals("enable");
        boolean intervention = ((String) properties.get("Intervention Needed")).equals("enable");
        boolean consumables = ((String) properties.get("Consumables")).equals("enable");
        // Only the exact text "enable" turns a category on; "Enable" or any other value counts as
        // off.
        boolean label = ((String) properties.get("Label")).equals("enable");
        // "Power Cart" is optional and counts as disabled when absent.
        boolean powercart = false;
        // Looked up twice; a null here leaves powercart false instead of throwing as the other
        // categories do.
        if (((String) properties.get("Power Cart"))!=null) {
        	powercart = ((String) properties.get("Power Cart")).equals("enable");
        } 
        
        boolean found_one = false;
        // Codes: 1 Warning, 2 Offline, 3 Media Input, 4 Media Output, 5 Media Path, 6 Marker, 7
        // Cutter, 8 Barcode, 9 Scanner, 10 Intervention Needed, 11 Consumables, 12 Label, 13 Power
        // Cart, 14 RFID. Other codes are ignored.
        for (int i = 1; i < 15; i++)
        {
            // Zero slots are skipped, and the loop stops at the first enabled code. For example,
            // with slots 1 to 3 holding 0, 3 and 2, Offline on and Media Input off, slot 1 is
            // skipped, code 3 fails and code 2 returns true.
            if (featuresArray[i] == 0)
                continue;

            // Each branch compares a different code, so putting RFID ahead of Barcode does not
            // change any result.
            if ((featuresArray[i] == 1) && (warning))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 2) && (offline))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 3) && (media_input))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 4) && (media_output))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 5) && (media_path))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 6) && (marker))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 7) && (cutter))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 14) && (rfid))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 8) && (barcode))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 9) && (scanner))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 10) && (intervention))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 11) && (consumables))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 12) && (label))
            {
                found_one = true;
                break;
            }
            else if ((featuresArray[i] == 13) && (powercart))
            {
                found_one = true;
                break;
            }

        } // for loop

        // False when every slot is zero or no code's category is enabled.
        return (found_one);
    }

    /**
     * Inverse of parseEnable.
     */
    public static String toEnableString(boolean onOrOff)
    {
        // Only true gives "enable", matching the exact text the category reads compare against.
        if (onOrOff)
            return ("enable");
        else
            return ("disable");
    }
    
    /**
     * Hook for subclasses; the base keeps no per-printer state to clear.
     */
    void clearStatus(String printer)
    {
        // shouldNotify does not call this, so subclasses that keep per-printer state must call it
        // themselves.
        return; // default behavior is to do nothing.
    }
    
    /**
     * An absent attribute leaves the existing property unchanged, and any value other than
     * "enable" is stored as "disable". Some XML names differ from the keys: "scan" is "Scanner",
     * "consumable" is "Consumables", "intervention" is "Intervention Needed".
     */
    public static void loadSettings(Element filterNode, NotificationFilter filter)
    {
        // Writes go into the filter's own table, so the filter sees them at once with no copy
        // back.
        Hashtable props = filter.properties;
 
        // The same pattern repeats for each category, with the XML attribute name on the left and
        // the table key on the right.
        if (filterNode.getAttribute("warning") != null)
        {
            if (filterNode.getAttribute("warning").getValue().equals("enable"))
                props.put("Warning", "enable");
            else
                props.put("Warning", "disable");
        }

        if (filterNode.getAttribute("offline") != null)
        {
            if (filterNode.getAttribute("offline").getValue().equals("enable"))
                props.put("Offline", "enable");
            else
                props.put("Offline", "disable");
        }

        if (filterNode.getAttribute("media_input") != null)
        {
            if (filterNode.getAttribute("media_input").getValue().equals("enable"))
                props.put("Media Input", "enable");
            else
                props.put("Media Input", "disable");
        }

        if (filterNode.getAttribute("media_output") != null)
        {
            if (filterNode.getAttribute("media_output").getValue().equals("enable"))
                props.put("Media Output", "enable");
            else
                props.put("Media Output", "disable");
        }

        if (filterNode.getAttribute("media_path") != null)
        {
            if (filterNode.getAttribute("media_path").getValue().equals("enable"))
                props.put("Media Path", "enable");
            else
                props.put("Media Path", "disable");
        }

        if (filterNode.getAttribute("marker") != null)
        {
            if (filterNode.getAttribute("marker").getValue().equals("enable"))
                props.put("Marker", "enable");
            else
                props.put("Marker", "disable");
        }

        if (filterNode.getAttribute("cutter") != null)
        {
            if (filterNode.getAttribute("cutter").getValue().equals("enable"))
                props.put("Cutter", "enable");
            else
                props.put("Cutter", "disable");
        }

        if (filterNode.getAttribute("label") != null)
        {
            if (filterNode.getAttribute("label").getValue().equals("enable"))
                props.put("Label", "enable");
            else
                props.put("Label", "disable");
        }

        if (filterNode.getAttribute("barcode") != null)
        {
            if (filterNode.getAttribute("barcode").getValue().equals("enable"))
                props.put("Barcode", "enable");
            else
                props.put("Barcode", "disable");
        }

        if (filterNode.getAttribute("rfid") != null)
        {
            if (filterNode.getAttribute("rfid").getValue().equals("enable"))
                props.put("RFID", "enable");
            else
                props.put("RFID", "disable");
        }

        if (filterNode.getAttribute("scan") != null)
        {
            if (filterNode.getAttribute("scan").getValue().equals("enable"))
                props.put("Scanner", "enable");
            else
                props.put("Scanner", "disable");
        }

        if (filterNode.getAttribute("intervention") != null)
        {
            if (filterNode.getAttribute("intervention").getValue().equals("enable"))
                props.put("Intervention Needed", "enable");
            else
                props.put("Intervention Needed", "disable");
        }

        if (filterNode.getAttribute("consumable") != null)
        {
            if (filterNode.getAttribute("consumable").getValue().equals("enable"))
                props.put("Consumables", "enable");
            else
                props.put("Consumables", "disable");
        }
        
        // Loading this attribute is what lets isAnyFeatureEnabled and saveSettings see "Power
        // Cart" at all.
        if (filterNode.getAttribute("powercart") != null)
        {
            if (filterNode.getAttribute("powercart").getValue().equals("enable"))
                props.put("Power Cart", "enable");
            else
                props.put("Power Cart", "disable");
        }
        
    }    
    
    /**
     * Needs every key except "Power Cart", which is written only when present, so a filter loaded
     * without it is saved without it.
     */
    public static void saveSettings(Element filterNode, Hashtable props)
    {
        // Attributes are written one category at a time. If a key is missing, the
        // NullPointerException stops the method partway and leaves the earlier attributes already
        // set on the element.
        if (((String) props.get("Warning")).equals("enable"))
            filterNode.setAttribute(new Attribute("warning", "enable"));
        else
            filterNode.setAttribute(new Attribute("warning", "disable"));

        if (((String) props.get("Offline")).equals("enable"))
            filterNode.setAttribute(new Attribute("offline", "enable"));
        else
            filterNode.setAttribute(new Attribute("offline", "disable"));

        if (((String) props.get("Media Input")).equals("enable"))
            filterNode.setAttribute(new Attribute("media_input", "enable"));
        else
            filterNode.setAttribute(new Attribute("media_input", "disable"));

        if (((String) props.get("Media Output")).equals("enable"))
            filterNode.setAttribute(new Attribute("media_output", "enable"));
        else
            filterNode.setAttribute(new Attribute("media_output", "disable"));

        if (((String) props.get("Media Path")).equals("enable"))
            filterNode.setAttribute(new Attribute("media_path", "enable"));
        else
            filterNode.setAttribute(new Attribute("media_path", "disable"));

        if (((String) props.get("Marker")).equals("enable"))
            filterNode.setAttribute(new Attribute("marker", "enable"));
        else
            filterNode.setAttribute(new Attribute("marker", "disable"));

        if (((String) props.get("Cutter")).equals("enable"))
            filterNode.setAttribute(new Attribute("cutter", "enable"));
        else
            filterNode.setAttribute(new Attribute("cutter", "disable"));

        if (((String) props.get("Label")).equals("enable"))
            filterNode.setAttribute(new Attribute("label", "enable"));
        else
            filterNode.setAttribute(new Attribute("label", "disable"));

        if (((String) props.get("Barcode")).equals("enable"))
            filterNode.setAttribute(new Attribute("barcode", "enable"));
        else
            filterNode.setAttribute(new Attribute("barcode", "disable"));

        if (((String) props.get("RFID")).equals("enable"))
            filterNode.setAttribute(new Attribute("rfid", "enable"));
        else
            filterNode.setAttribute(new Attribute("rfid", "disable"));

        // Written back under "scan", the same name loadSettings reads, so a save and load round
        // trip keeps the value.
        if (((String) props.get("Scanner")).equals("enable"))
            filterNode.setAttribute(new Attribute("scan", "enable"));
        else
            filterNode.setAttribute(new Attribute("scan", "disable"));

        if (((String) props.get("Intervention Needed")).equals("enable"))
            filterNode.setAttribute(new Attribute("intervention", "enable"));
        else
            filterNode.setAttribute(new Attribute("intervention", "disable"));

        if (((String) props.get("Consumables")).equals("enable"))
            filterNode.setAttribute(new Attribute("consumable", "enable"));
        else
            filterNode.setAttribute(new Attribute("consumable", "disable"));

        // A null check here stops the save from failing for filters loaded from XML without a
        // powercart attribute.
        if (((String) props.get("Power Cart"))!=null) {
            if (((String) props.get("Power Cart")).equals("enable"))
                filterNode.setAttribute(new Attribute("powercart", "enable"));
            else
                filterNode.setAttribute(new Attribute("powercart", "disable"));
        }
        
    }    
    
    
    /**
     * Unlike toEnableString, this takes a string and gives a boolean, using the same exact-match
     * rule as the category reads.
     */
    public static boolean parseEnable(String text)
    {
        // Case-sensitive: "Enable" gives false, and null throws.
        if (text.equals("enable"))
        {
            return true;
        }
        else
        {
            return false;
        }

    }    
    
    // This returns true if the notification should be performed.
    public boolean shouldNotify(PrinterSnmpData printerData)
    {
    	 // Slot 1 holds code 10, so a printer reporting error text triggers a notification when
    	 // "Intervention Needed" is enabled, even if its own alert codes match nothing.
    	 int[] status = {0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // Both conditions require the printer to match; errorText must not be null.
        boolean goodPrinter = matchesPrinter(printerData.host);

        // Short-circuiting means errorText is read only when the printer matches and no reported
        // alert code is enabled. For example, a matching printer with all-zero alertTypes,
        // errorText "Paper jam" and Intervention Needed on fails the first clause and passes the
        // second through code 10. Exceptions from a missing category are not caught here.
        if ((goodPrinter && isAnyFeatureEnabled(printerData.alertTypes)) || (goodPrinter && printerData.errorText.length()!=0 && isAnyFeatureEnabled(status)) ){
            return (true);
        } else {
            return (false);
        }
    }

}
