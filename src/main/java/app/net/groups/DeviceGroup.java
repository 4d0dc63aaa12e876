package app.net.groups;

import java.io.Serializable;

/**
 * The group (location) a device is placed in; saved with the device.
 */
public class DeviceGroup implements Serializable {
}
