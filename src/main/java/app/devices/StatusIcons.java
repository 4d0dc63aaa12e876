/*
 * Supplies table icons for device rows. The constructor loads twelve images through ImageLoader
 * with the given parent frame, and getImage picks one of them for each row. The images form two
 * sets of six: one for device types with the counters flag and one for types with the settings
 * flag. Within a set, the choice follows the row's imageId, using the STATE_ constants. A type
 * with both flags or with neither gets no icon, and so does an imageId outside 0 to 5.
 */
package app.devices;

import app.table.TableRow;
import app.table.image.ImageProvider;
import app.device.Device;
import app.servers.icons.ImageLoader;

import java.awt.Frame;
import java.awt.Image;

/**
 * A default icon source for the device table.
 * Images are loaded through the parent frame given to the constructor.
 *
 */
public class StatusIcons implements ImageProvider {
    /**
     * Resource paths handed to ImageLoader.loadImage; the ps paths feed the counters set and the
     * fs paths feed the settings set.
     */
    private static final String PS_UNCONFIG_PATH = 
        "belrivia/awt/images/psunconfig.gif";
    private static final String PS_NET_UNKNOWN_PATH =
        "belrivia/awt/images/psconfignetunknown.gif";
    private static final String PS_NET_OK_PATH =
        "belrivia/awt/images/psconfignetok.gif";
    private static final String PS_NET_ERROR_PATH =
        "belrivia/awt/images/psconfigneterr.gif";
    private static final String PS_PRINTER_OK_PATH =
        "belrivia/awt/images/psconfigprnok.gif";
    private static final String PS_PRINTER_ERROR_PATH =
        "belrivia/awt/images/psconfigprnerr.gif";
    private static final String FS_UNCONFIG_PATH = 
        "belrivia/awt/images/fsunconfig.gif";
    private static final String FS_NET_OK_PATH =
        "belrivia/awt/images/fsconfignetok.gif";
    private static final String FS_NET_UNKNOWN_PATH =
        "belrivia/awt/images/fsconfignetunknown.gif";
    private static final String FS_NET_ERROR_PATH =
        "belrivia/awt/images/fsconfigneterr.gif";
    private static final String FS_CAM_OK_PATH =
        "belrivia/awt/images/fsconfigcamok.gif";
    private static final String FS_CAM_ERROR_PATH =
        "belrivia/awt/images/fsconfigcamerr.gif";
    
    /**
     * Values compared against device.imageId in getImage; only 0 through 5 select an image.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_UNCONFIGURED = 0;
    public static final int STATE_NET_UNKNOWN = 1;
    public static final int STATE_NET_OK = 2;
    public static final int STATE_NET_ERROR = 3;
    public static final int STATE_PRINTER_OK = 4;
    public static final int STATE_PRINTER_ERROR = 5;
    public static final int STATE_COUNT = 6;
    private Image psUnconfigIcon;
    private Image psNetOkIcon;
    private Image psNetUnknownIcon;
    private Image psNetErrorIcon;
    private Image psPrinterOkIcon;
    private Image psPrinterErrorIcon;
    private Image fsUnconfigIcon;
    private Image fsNetOkIcon;
    private Image fsNetUnknownIcon;
    private Image fsNetErrorIcon;
    private Image fsCamOkIcon;
    private Image fsCamErrorIcon;
    
    /**
     * Every image is loaded eagerly here, so getImage does no loading; each field keeps whatever
     * loadImage returns for its path.
     */
    public StatusIcons(Frame parent) {
        psUnconfigIcon = ImageLoader.loadImage(parent, PS_UNCONFIG_PATH);
        psNetOkIcon = ImageLoader.loadImage(parent, PS_NET_OK_PATH);
        psNetUnknownIcon = ImageLoader.loadImage(parent, PS_NET_UNKNOWN_PATH);
        psNetErrorIcon = ImageLoader.loadImage(parent, PS_NET_ERROR_PATH);
        psPrinterOkIcon = ImageLoader.loadImage(parent, PS_PRINTER_OK_PATH);
        psPrinterErrorIcon = ImageLoader.loadImage(parent, PS_PRINTER_ERROR_PATH);
        fsUnconfigIcon = ImageLoader.loadImage(parent, FS_UNCONFIG_PATH);
        fsNetOkIcon = ImageLoader.loadImage(parent, FS_NET_OK_PATH);
        fsNetUnknownIcon = ImageLoader.loadImage(parent, FS_NET_UNKNOWN_PATH);
        fsNetErrorIcon = ImageLoader.loadImage(parent, FS_NET_ERROR_PATH);
        fsCamOkIcon = ImageLoader.loadImage(parent, FS_CAM_OK_PATH);
        fsCamErrorIcon = ImageLoader.loadImage(parent, FS_CAM_ERROR_PATH);
    }

    /**
     * Accepts a table row, which must be a device row.
     * The icon is chosen from the device's type flags and image id;
     * devices with both or neither flag, or an unknown image id, get none.
     */
    public Image getImage(TableRow row) {
        // The cast throws ClassCastException for any row that is not this Device type.
        Device device = (Device) row;
        // Checked first so that a type carrying both flags never reaches either icon set.
        if (device.deviceType.hasCounters() && device.deviceType.hasSettings()) {
            return null;
        } else if (device.deviceType.hasCounters()) {
            // An imageId of -1, or any value above 5, falls to default and yields null.
            switch (device.imageId) {
                case STATE_UNCONFIGURED:
                    return psUnconfigIcon;
                case STATE_NET_UNKNOWN:
                    return psNetUnknownIcon;
                case STATE_NET_OK:
                    return psNetOkIcon;
                case STATE_NET_ERROR:
                    return psNetErrorIcon;
                case STATE_PRINTER_OK:
                    return psPrinterOkIcon;
                case STATE_PRINTER_ERROR:
                    return psPrinterErrorIcon;
                default:
                    return null;
            }
        } else if (device.deviceType.hasSettings()) {
            // The settings set reuses the printer state ids for its camera images:
            // STATE_PRINTER_OK (4) selects fsCamOkIcon and STATE_PRINTER_ERROR (5) selects
            // fsCamErrorIcon.
            switch (device.imageId) {
                case STATE_UNCONFIGURED:
                    return fsUnconfigIcon;
                case STATE_NET_UNKNOWN:
                    return fsNetUnknownIcon;
                case STATE_NET_OK:
                    return fsNetOkIcon;
                case STATE_NET_ERROR:
                    return fsNetErrorIcon;
                case STATE_PRINTER_OK:
                    return fsCamOkIcon;
                case STATE_PRINTER_ERROR:
                    return fsCamErrorIcon;
                default:
                    return null;
            }
        } else {
            // Neither flag is set, so the row gets no icon whatever its imageId.
            return null;
        }
    }
}
