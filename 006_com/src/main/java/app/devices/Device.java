/*
 * Holds everything known about one discovered device and presents it as a nine-column table row
 * keyed by its ethernet address. Column 0 is the image column: its icon comes from an IconSource
 * and its id is the transient imageId. Columns 1 to 8 are text built from the public fields, with
 * a single space standing in for a missing value. init() must run after ethernet is set, since it
 * derives shortId from the ethernet string and seeds the defaults. Deserialization restores the
 * fields by default and then recomputes imageId from ipAddress, because transient fields are not
 * read back.
 */
package app.devices;

import app.error.DiscoveryException;
import app.net.EthernetAddress;
import app.net.ip.IpAddress;
import app.net.ip.Subnet;
import app.net.status.StatusInfo;
import app.table.TableRow;
import app.table.icon.IconSource;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A device is the cumulation of all data associated with a unique
 * device discovery.
 */
public class Device extends TableRow {

    /**
     * Must agree with getColumnValue, which handles columns 0 to 8.
     */
    private static int COLUMN_COUNT = 9;
    public static final int FLAG_ENABLED = 0x01;
    public static final String DEFAULT_WORKGROUP = "WORKGROUP";

    /**
     * Transient, so it is not serialized; it stays -1 until init() sets 0 or readObject derives 0
     * or 1 from ipAddress.
     */
    public transient int imageId = -1;

    public EthernetAddress ethernet;
    public IpAddress ipAddress;
    public IpAddress subnetMask;
    public IpAddress gatewayAddress;
    public Subnet event;
    public int status;
    public StatusInfo statusInfo;
    public String shortId;
    public String workgroup;
    public FlaggedName deviceType;
    public String description;
    public String model;
    public String hostName;
    public String notes;
    public int flags;
    public String label;
    public String extra;

    /**
     * Tests only the FLAG_ENABLED bit, so other bits set in flags do not change the result.
     */
    public boolean isEnabled() {
        if ((flags & FLAG_ENABLED) == FLAG_ENABLED) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Set default values and derive the short id from the ethernet address.
     */
    public void init() {
        description = "";
        workgroup = DEFAULT_WORKGROUP;
        ipAddress = IpAddress.UNSPECIFIED;
        subnetMask = IpAddress.UNSPECIFIED;
        // ethernet must be non-null and its string at least 17 characters long, or the substring
        // calls below throw.
        String ethernetString = ethernet.toString();
        // Takes three two-character slices at offsets 9, 12 and 15, skipping the single separator
        // character between them; if the string were 00:11:22:33:44:55 the result would be
        // M_334455.
        shortId = new StringBuffer("M_")
                       .append(ethernetString.substring(9, 11))
                       .append(ethernetString.substring(12, 14))
                       .append(ethernetString.substring(15, 17))
                       .toString();
        imageId = 0;
    }

    public Image getImage(IconSource icons, int column) {
        if (column == 0) {
            return icons.getIcon(this);
        } else {
            return null;
        }
    }

    /**
     * The image id for the given column; only column 0 has one.
     */
    public int getImageId(int column) {
        if (column == 0) {
            return imageId;
        } else {
            // The exception is created only to print a stack trace; it is not thrown, and the
            // caller gets -1.
            new DiscoveryException("Invalid column id used on getColumnImageId.").printStackTrace();
            return -1;
        }
    }

    public String getColumnValue(int column) {
        String value;
        switch (column) {
            // Default shares the case 0 branch, so any column outside 0..8, negatives included,
            // renders as a single space.
            default:
            case 0:
                value = " ";
                break;
            case 1:
                if (ethernet != null) {
                    value = ethernet.toString();
                } else {
                    value = " ";
                }
                break;
            case 2:
                if (ipAddress != null) {
                    value = ipAddress.toString();
                    if (value.compareTo("0.0.0.0") == 0) {
                        value = " ";
                    }
                } else {
                    value = " ";
                }
                break;
            case 3:
                // Only the label is null-checked here, so deviceType itself must already be set.
                if (deviceType.getLabel() != null) {
                    value = deviceType.getLabel();
                } else {
                    value = " ";
                }
                break;
            case 4:
                if (hostName != null) {
                    value = hostName;
                } else {
                    value = " ";
                }
                break;
            case 5:
                if (model != null) {
                    value = model;
                } else {
                    value = " ";
                }
                break;
            case 6:
                if (description != null) {
                    value = description;
                } else {
                    value = " ";
                }
                break;
            case 7:
                if (shortId != null) {
                    value = shortId;
                } else {
                    value = " ";
                }
                break;
            case 8:
                if (workgroup != null) {
                    value = workgroup;
                } else {
                    value = " ";
                }
                break;
        }
        return value;
    }

    public boolean isImageColumn(int column) {
        if (column == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTextColumn(int column) {
        if (column != 0) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(ethernet.toString());
        buffer.append(" ")
              .append(ipAddress.toString())
              .append(" ")
              .append(deviceType.getLabel())
              .append(" ")
              .append(hostName)
              .append(" ")
              .append(model)
              .append(" ")
              .append(description)
              .append(shortId)
              .append(workgroup);
        return buffer.toString();
    }

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * Match ourselves by ethernet address.
     */
    public boolean matches(Object target) {
        // A String target must equal the ethernet text exactly; any other target is cast to
        // EthernetAddress, so other types throw ClassCastException.
        if (target instanceof String) {
            if (ethernet.toString().compareTo((String) target) == 0) {
                return true;
            } else {
                return false;
            }
        } else if (((EthernetAddress) target).matches(ethernet)) {
            return true;
        } else {
            return false;
        }
    }

    public Object getKey() {
        return ethernet;
    }

    /**
     * Custom deserialization.
     */
    private void readObject(ObjectInputStream inputStream)
        throws IOException, ClassNotFoundException {
        // defaultReadObject fills the non-transient fields; ipAddress must be non-null in the
        // stream or the test below throws.
        inputStream.defaultReadObject();
        // An unspecified address gives image id 0, any other address gives 1.
        if (ipAddress.isUnspecified()) {
            imageId = 0;
        } else {
            imageId = 1;
        }
    }
}
