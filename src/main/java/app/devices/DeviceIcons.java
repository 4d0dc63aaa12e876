/*
 * Loads a fixed set of status images for two device kinds once, then picks one per device when a
 * table cell asks for it. The constructor fills twelve image fields from resource paths using the
 * owner frame. resolve, reached from Device.getImage for column 0, reads the device's details to
 * choose the ps or fs set, then uses its imageId to choose the image within that set. Any
 * combination it does not cover yields null.
 */
package app.devices;

import app.servers.StatusIcon;
import app.servers.icons.ImageLoader;
import app.servers.icons.ImageResolver;

import java.awt.Frame;
import java.awt.Image;

public class DeviceIcons implements ImageResolver {
    
    /**
     * State codes stored in Device.imageId; resolve maps codes 0 to 5 onto images, while
     * STATE_NONE and STATE_OTHER have no case and so resolve to null.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_OTHER = 6;
    public static final int STATE_OK = 0;
    public static final int STATE_WARNING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_UNKNOWN = 3;
    public static final int STATE_ABSENT = 4;
    public static final int STATE_FAILED = 5;            

    /**
     * Resource paths handed to ImageLoader.loadImage; the ps and fs sets each hold six paths, one
     * per state code 0 to 5.
     */
    private static final String PS_UNCONFIG_IMAGE = "belrivia/awt/images/psunconfig.gif";  
    private static final String PS_NET_UNKNOWN_IMAGE = "belrivia/awt/images/psconfignetunknown.gif";
    private static final String PS_NET_OK_IMAGE = "belrivia/awt/images/psconfignetok.gif";
    private static final String PS_NET_ERR_IMAGE = "belrivia/awt/images/psconfigneterr.gif";
    private static final String PS_PRN_OK_IMAGE = "belrivia/awt/images/psconfigprnok.gif"; 
    private static final String PS_PRN_ERR_IMAGE = "belrivia/awt/images/psconfigprnerr.gif";    

    private static final String FS_UNCONFIG_IMAGE = "belrivia/awt/images/fsunconfig.gif";
    private static final String FS_NET_OK_IMAGE = "belrivia/awt/images/fsconfignetok.gif";
    private static final String FS_NET_UNKNOWN_IMAGE = "belrivia/awt/images/fsconfignetunknown.gif";
    private static final String FS_NET_ERR_IMAGE = "belrivia/awt/images/fsconfigneterr.gif";
    private static final String FS_CAM_OK_IMAGE = "belrivia/awt/images/fsconfigcamok.gif";
    private static final String FS_CAM_ERR_IMAGE = "belrivia/awt/images/fsconfigcamerr.gif";
    
    /**
     * Filled once by the constructor and afterwards only read by resolve.
     */
    private Image psUnconfigImage = null; 
    private Image psNetOkImage = null;
    private Image psNetUnknownImage = null;
    private Image psNetErrImage = null;
    private Image psPrnOkImage = null;
    private Image psPrnErrImage = null;   
    private Image fsUnconfigImage = null;
    private Image fsNetOkImage = null;
    private Image fsNetUnknownImage = null;
    private Image fsNetErrImage = null;
    private Image fsCamOkImage = null;
    private Image fsCamErrImage = null;
    
    /**
     * Loads every image up front so resolve does no loading work; the owner frame is passed to
     * each ImageLoader call.
     */
    public DeviceIcons(Frame owner) 
    {
        this.psUnconfigImage = ImageLoader.loadImage(owner, PS_UNCONFIG_IMAGE);
        this.psNetOkImage = ImageLoader.loadImage(owner, PS_NET_OK_IMAGE);
        this.psNetUnknownImage = ImageLoader.loadImage(owner, PS_NET_UNKNOWN_IMAGE);
        this.psNetErrImage = ImageLoader.loadImage(owner, PS_NET_ERR_IMAGE);
        this.psPrnOkImage = ImageLoader.loadImage(owner, PS_PRN_OK_IMAGE);
        this.psPrnErrImage = ImageLoader.loadImage(owner, PS_PRN_ERR_IMAGE);
        
        this.fsUnconfigImage = ImageLoader.loadImage(owner, FS_UNCONFIG_IMAGE);
        this.fsNetOkImage = ImageLoader.loadImage(owner, FS_NET_OK_IMAGE);
        this.fsNetUnknownImage = ImageLoader.loadImage(owner, FS_NET_UNKNOWN_IMAGE);
        this.fsNetErrImage = ImageLoader.loadImage(owner, FS_NET_ERR_IMAGE);
        this.fsCamOkImage = ImageLoader.loadImage(owner, FS_CAM_OK_IMAGE);
        this.fsCamErrImage = ImageLoader.loadImage(owner, FS_CAM_ERR_IMAGE);
    }        
    
//*******************************************************************
// ImageResolver Implementation
//*******************************************************************

    public Image resolve(StatusIcon device) {
        Device psDevice = null;
        
        // The cast assumes the caller passes a Device, as Device.getImage does; any other
        // StatusIcon throws ClassCastException, and a null details field throws on the checks
        // below.
        psDevice = (Device)device;
        // A device flagged as both kinds gets no image; this test comes first so neither
        // single-kind branch claims such a device.
        if( true == psDevice.details.isPs() && true == psDevice.details.isFs() ) {
            return null;
        }
        else if( true == psDevice.details.isPs() ) {
            // Maps imageId by position, so a device with imageId 2 (STATE_ERROR) gets
            // psNetOkImage; codes outside 0 to 5 leave the switch and reach the final null.
            switch ( psDevice.imageId) 
            {
                case DeviceIcons.STATE_OK:
                    return this.psUnconfigImage;
                case DeviceIcons.STATE_WARNING:
                    return this.psNetUnknownImage;
                case DeviceIcons.STATE_ERROR:
                    return this.psNetOkImage;
                case DeviceIcons.STATE_UNKNOWN:
                    return this.psNetErrImage;
                case DeviceIcons.STATE_ABSENT:
                    return this.psPrnOkImage;
                case DeviceIcons.STATE_FAILED:
                    return this.psPrnErrImage;
            }
        }
        else if( true == psDevice.details.isFs() ) {
            // Same positional mapping for the fs set, so STATE_ABSENT (4) gives fsCamOkImage.
            switch ( psDevice.imageId) 
            {
                case DeviceIcons.STATE_OK:
                    return this.fsUnconfigImage;
                case DeviceIcons.STATE_WARNING:
                    return this.fsNetUnknownImage;
                case DeviceIcons.STATE_ERROR:
                    return this.fsNetOkImage;
                case DeviceIcons.STATE_UNKNOWN:
                    return this.fsNetErrImage;
                case DeviceIcons.STATE_ABSENT:
                    return this.fsCamOkImage;
                case DeviceIcons.STATE_FAILED:
                    return this.fsCamErrImage;
            }
        }
        // Reached for a device with neither flag, or with an imageId its kind's switch does not
        // handle.
        return null;
    }
}
