/*
 * Holds a product name and version number; the field defaults never survive, since the only
 * constructor assigns both.
 */
package com.dalvivik.pma.cell;

class ProductInfo {
    String name = "LPP";
    int version = 1;
 
    public ProductInfo(String name, int version) {
        this.name = name;
        this.version = version;
    }
 
    public String getName() {
        return name;
    }
 
    public int getVersion() {
        return version;
    }
}
