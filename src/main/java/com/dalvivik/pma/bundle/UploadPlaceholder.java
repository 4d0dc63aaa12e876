/*
 * An empty public class with only a no-argument constructor and no state or behavior.
 */
package com.dalvivik.pma.bundle;

public class UploadPlaceholder {

    public UploadPlaceholder() {
    }
}
