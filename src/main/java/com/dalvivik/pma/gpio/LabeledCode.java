/*
 * Pairs an integer code with a display label and an index, all fixed at construction, and shows
 * the label when converted to a string.
 */
package com.dalvivik.pma.gpio;

class LabeledCode {
    final String label;
    final int code;
    final int index;
    
    public LabeledCode(int code, String label, int index) {
        this.label = label;
        this.code = code;
        this.index = index;
    }
    
    /**
     * Returns the label of this code.
     */
    public String toString() { return label; }
}
