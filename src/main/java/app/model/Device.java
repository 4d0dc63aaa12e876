package app.model;

import app.error.AppException;
import app.net.DeviceFilter; // the subnet entry (Unit)
import app.net.MacAddress;
import app.net.address.IpAddress;
import app.net.os.OsInfo;
import app.table.TableRow;
import app.table.image.ImageProvider;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A network device, which can be stored in a DeviceList and rendered as a
 * row in a table.
 */
public class Device extends TableRow {

  // Flag bitmaks
  public final static int FLAG_ENABLED = 1;

  /**
   * initDefaults uses this as the workgroup.
   */
  public final static String DEFAULT_WORKGROUP = "WORKGROUP";

  // Number of columns in row.
  private static int COLUMN_COUNT = 9;

  // Attributes

  /**
   * Transient attribute used to store the index of the image currently being
   * used to render the device represented by this row.
   */
  public transient int imageId = -1;

  // Hardware address
  public MacAddress address = null;

  // IP address information
  public IpAddress ipAddress = null,
        ipMode = null,
        ipSource = null;

  /** Basic subnet information. */
  public DeviceFilter info = null;

  /** Port used in communication. */
  public int portNumber = 0;

  /** Information retrieved from the device. */
  public OsInfo details = null;

  /** Generated model name, built from digits of the ethernet address. */
  public String modelName = null;

  /** Workgroup of the device. */
  public String workgroup = null;

  // association to a model or model entry
  public ModelEntry model = null;

  /** Description of the device. */
  public String description = null;

  /** Name of the device. */
  public String name = null;

  /** Host name of device. */
  public String host = null;

  // Device label chosen by the user.
  public String label = null;

  // Flags used by various classes
  public int flags = 0;

  // Admin and general user notes and comments.
  public String comment = null;
  public String note = null;

  /** Returns true if the enabled flag is set. */
  public boolean isEnabled() {
    if ((flags & FLAG_ENABLED) == FLAG_ENABLED) {
      return true;
    }
    return false;
  }

  /** Inits and null references. */
  public void initDefaults() {
    description = "";
    workgroup = DEFAULT_WORKGROUP;

    // A zero address marks a device with no IP; readObject and getVisibleDevices both rely on it.
    ipAddress = IpAddress.EMPTY;
    ipMode = ipAddress;

    // Model is a few digits from ethernet address.
    String address = this.address.toString();
    // Needs address set beforehand, and a string at least 17 characters long. Characters 9-10,
    // 12-13 and 15-16 are taken, so "00:11:22:33:44:55" gives "M_334455".
    modelName = "M_"
        + address.substring(9, 11)
        + address.substring(12, 14)
        + address.substring(15, 17);

    // Current image index being used in Row when inserted.
    imageId = 0;
  }

  // AbstractRow implementation.

  public Image getColumnImage(ImageProvider renderer, int column) {
    if (column == 0) {
      return renderer.getImage(this);
    }
    return null;
  }

  /**
   * Used to track whether to update the image returned by getColumnImage or not
   * based on info image modification.
   * 
   * @return the index of the image used for this row column, or -1 for an
   *         invalid column.
   */
  public int getColumnImageId(int column) {
    if (column == 0) {
      return imageId;
    }
    // The exception is only printed, not thrown, so callers go on with -1.
    new AppException("Invalid column id used on getColumnImageId.")
        .printStackTrace();
    return -1;
  }

  public String getColumnText(int column) {
    switch (column) {
      case 0:
        break; // Handled by getColumnImage

      case 1:
        if (address != null) {
          return address.toString();
        }
        return " ";

      case 2:
        // Do not show default "0.0.0.0" IP address, show blank instead.
        if (ipAddress != null) {
          String digitsText = ipAddress.toString();

          // The all-zero default address shows as blank, so unset devices do not show a
          // placeholder IP.
          if (digitsText.compareTo("0.0.0.0") == 0) {
            return " ";
          }
          return digitsText;
        }
        return " ";

      case 3:
        // The model must be non-null here, or NullPointerException is thrown.
        if (model.getModelName() != null) {
          return model.getModelName();
        }
        return " ";

      case 4:
        if (host != null) {
          return host;
        }
        return " ";

      case 5:
        if (name != null) {
          return name;
        }
        return " ";

      case 6:
        if (description != null) {
          return description;
        }
        return " ";
        
      case 7:
        if (modelName != null) {
          return modelName;
        }
        return " ";
        
      case 8:
        if (workgroup != null) {
          return workgroup;
        }
        return " ";
        
    }
    // Column 0 and columns out of range all give a single space, not null.
    return " ";
  }

  public boolean isImageColumn(int column) {
    if (column == 0) {
      return true;
    }
    return false;
  }

  public boolean isTextColumn(int column) {
    if (column != 0) {
      return true;
    }
    return false;
  }

  /**
   * Used for searching.
   */
  public String toString() {
    // Create searchable string.
    StringBuffer rowInfo = new StringBuffer(address.toString());
    // Null host, name or description are appended as the text "null"; address, ipAddress and model
    // must be non-null.
    rowInfo.append(" ");
    rowInfo.append(ipAddress.toString());
    rowInfo.append(" ");
    rowInfo.append(model.getModelName());
    rowInfo.append(" ");
    rowInfo.append(host);
    rowInfo.append(" ");
    rowInfo.append(name);
    rowInfo.append(" ");
    rowInfo.append(description);
    // No separators come before modelName or workgroup, so they run into the description in the
    // search text.
    rowInfo.append(modelName);
    rowInfo.append(workgroup);

    return rowInfo.toString();
  }

  public int getColumnCount() {
    return COLUMN_COUNT;
  }

  // AbstractListItem implementation.

  /**
   * Compares two values by type and value.
   * 
   * @param key EthernetAddress or String to compare.
   * @return true if matches current device
   */
  public boolean matches(Object key) {
    // String keys are compared to the address text; any other key is cast to EthernetAddress, so
    // other types throw ClassCastException.
    if (key instanceof String) {
      if (address.toString().compareTo((String) key) == 0) {
        return true;
      } else {
        return false;
      }
    } else {
      if (((MacAddress) key).matches(address)) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * The primary key for the device is its ethernet address.
   */
  public Object key() {
    // getKey returns an EthernetAddress, so removeItem matches through the EthernetAddress branch.
    return address;
  }

  // ***********************************************************************
  // Object serialziation
  // ***********************************************************************

  /**
   * Serialization callback method - used here to restore the transient image
   * index from the loaded IP address.
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    // Read all of the data normally
    in.defaultReadObject();

    // imageId is transient, so it is rebuilt here: 0 for a device with no IP, 1 otherwise.
    // ipAddress must not be null.
    if (ipAddress.isEmpty()) {
      imageId = 0;
    } else {
      imageId = 1;
    }
  }
}
