/*
 * Tries each listed OEM class in order, creating each one that loads and initializing it with the
 * kind code. currentOem ends as the last instance created, and the getters delegate to it,
 * returning null or 0 when none loaded. Fallback ids are then appended based on the first recorded
 * status.
 */
package com.dalvivik.pma.products;

import java.util.Vector;

class OemRegistry {

  private OemIdentityBase currentOem = null;
  private Vector loadedIds = new Vector();

  private String[] oemClassNames = {
    "com.dalvivik.pma.products.OEMIDSymbol",
    "com.dalvivik.pma.products.OEMIDHP",
    "com.dalvivik.pma.products.OEMIDVector",
    "com.dalvivik.pma.products.OEMIDDalvivik"};

  private Class oemClass = null;

  public OemRegistry(int oem) {
    for( int i=0; i < oemClassNames.length; i++ ) {
      try {
        oemClass = Class.forName(oemClassNames[i]);
        currentOem = (OemIdentityBase)oemClass.newInstance();
        currentOem.init(oem);
        // A status is added only when loading, creation and init all succeed. Any exception
        // silently moves on to the next name.
        loadedIds.addElement(new Integer(currentOem.getInitStatus()));
      } catch (Exception e) {
      }
    }

    addFallbackIds();
  }

  /**
   * Adds the ids that go along with the first recognized loaded id.
   */
  void addFallbackIds() {
    // Example: statuses [1, 1] stop at the first element and become [1, 1, 0]. A first status of 0
    // appends 3, then 1. Statuses other than 0 or 1 add nothing.
    for( int i=0; i < loadedIds.size(); i++ ) {
      if( ((Integer)loadedIds.elementAt(i)).intValue() == 0 ) {
        loadedIds.addElement(new Integer(3));
        loadedIds.addElement(new Integer(1));
        break;
      } else
      if( ((Integer)loadedIds.elementAt(i)).intValue() == 1 ) {
        loadedIds.addElement(new Integer(0));
        break;
      }
    }
  }

  public Vector getLoadedIds() {
    return loadedIds;
  }

   /**
    * Get the info lines
    */
  public String []getInfoLines() {
    return (currentOem != null ? currentOem.getInfoLines() : null);
  }

    /**
     * Get the image path.
     */
  public String getImagePath() {
    return (currentOem != null ? currentOem.getImagePath() : null);
  }

    /**
     * Get the icon path.
     */
  public String getIconPath() {
    return (currentOem != null ? currentOem.getIconPath() : null);
  }

  public int getInitStatus() {
    return (currentOem != null ? currentOem.initStatus : 0);
  }

   /**
    * Read special string data from the OEM object.
    */
  public String getOemString( int type ) {

    // Types 3 and any unlisted value return the empty string. Case 4 returns whatever label is
    // set, which may be null.
    String outData = "";

    switch( type ) {
      case 0:  //standard toolkit
        outData = currentOem.getStandardSuffix();
        break;
      case 1:  //advanced toolkit
        outData = currentOem.getAdvancedSuffix();
        break;
      case 2:  //odv
        outData = currentOem.getOdvSuffix();
        break;
      case 4:  //product label
        outData = currentOem.getProductLabel();
        break;
      default:
        break;
    }

    return outData;
  }
}
