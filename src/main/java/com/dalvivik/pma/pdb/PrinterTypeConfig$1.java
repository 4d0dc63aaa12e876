package com.dalvivik.pma.pdb;

/**
 * Declares an empty package-private class that has no members at all.
 */
class PrinterTypeConfig$1 {}
