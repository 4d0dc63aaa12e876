/*
 * Pairs a name with a count, both set by the constructor and exposed through getters. The field
 * initializers are always overwritten.
 */
package com.dalvivik.pma.cst;

class NamedCount {
    String name = "LPP";
    int count  = 1;

    public NamedCount(String name, int count) {
        this.name  = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
