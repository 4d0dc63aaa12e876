package app.net.os;

import java.io.Serializable;

/**
 * Operating system details of a discovered device, stored with it.
 */
public class OsInfo implements Serializable {
}
