/*
 * Holds four public integer ids, each starting at -1, and compares two keys field by field.
 */
package com.dalvivik.pma.pdb;

import java.io.Serializable;

public class NodeKey implements Serializable {

    public int subnetId = -1;

    public int pnlocId = -1;

    public int pnptrsId = -1;

    public int folderId = -1;

    public static final int SIZE_SMALL = 7;

    public static final int SIZE_LARGE = 17;

    public static final int SIZE_MEDIUM = 7;

    public static final int SIZE_XLARGE = 19;

    public static final int SIZE_HUGE = 13;

    public static final int SIZE_TINY = 3;

    public NodeKey() {
    }

    /**
     * Returns true only when rhs is non-null and all four ids are equal, so two fresh keys match;
     * a null rhs gives false.
     */
    public boolean matches(NodeKey rhs) {
	if (rhs != null
		&& folderId == rhs.folderId
		&& subnetId == rhs.subnetId
		&& pnlocId == rhs.pnlocId
		&& pnptrsId == rhs.pnptrsId) {
	    return true;
	}
	return false;
    }
}
