/*
 * Holds one comparison code from 0 to 6 together with its display label, which toString returns.
 */
package com.dalvivik.pma.gpio;

public class ComparisonOperator {
    private static final String[] LABELS;
    public static final int OP_NONE_CHAR = 0;
    public static final int OP_EQ = 1;
    public static final int OP_NE = 2;
    public static final int OP_LT = 3;
    public static final int OP_LE = 4;
    public static final int OP_GT = 5;
    public static final int OP_GE = 6;
    /**
     * Same value as OP_GE, so both names mean greater-or-equal.
     */
    public static final int OP_GE_ALIAS = 6;
    private int operator;
    private String label;

    public ComparisonOperator() {
        this.operator = 0;
        this.label = ComparisonOperator.LABELS[0];
    }

    /**
     * A code outside 0..6, such as 7 or -1, leaves the operator at 0 with the label NONE.
     */
    public ComparisonOperator(final int operator) {
        this.operator = 0;
        this.label = ComparisonOperator.LABELS[0];
        if (operator >= 0 && operator <= 6) {
            this.operator = operator;
            this.label = ComparisonOperator.LABELS[operator];
        }
    }

    public int getOperator() {
        return this.operator;
    }

    public String toString() {
        return this.label;
    }

    static {
        // Indexed by operator code; the symbols are padded to four characters so they line up in
        // text.
        LABELS = new String[]{"NONE", " == ", " != ", " <  ", " <= ", " >  ", " >= "};
    }
}
