/*
 * Holds a description, a location and two string values that are picked by index, all starting as
 * empty strings; getProtocol derives its result from the location.
 */
package com.dalvivik.pma.util;

import java.util.Observable;

public class SettingsModel
    extends Observable {
  String description = "";
  String primary = "";
  String secondary = "";
  String location = "";

  /**
   * Returns the primary or the secondary value.
   * @param item Value position, PRIMARY_INDEX=0, SECONDARY_INDEX=1
   * @return The value at that position
   */
  public String getValue2(int item) {
    // Every index other than PRIMARY_INDEX reads secondary, so 1, -1 and 7 all return the
    // secondary value.
    if (item == PRIMARY_INDEX) {
      return primary;
    } else {
      return secondary;
    }
  }

  public void setValue(int item, String val) {
    // Uses the same rule as getValue2: any index except 0 writes secondary.
    if (item == PRIMARY_INDEX) {
      primary = val;
    }
    else {
      secondary = val;
    }
  }

  public String getProtocol() {
    String eNode = "";
    if (location.indexOf(":") != -1) {
      eNode = location.substring(0, location.indexOf(":"));
    }
    return eNode;
  }

  public String getLocation() {
    return location;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String desc) {
    description = desc;
  }

  public void setLocation(String loc) {
    location = loc;
  }

  public static final int PRIMARY_INDEX = 0;
  public static final int SECONDARY_INDEX = 1;

}
