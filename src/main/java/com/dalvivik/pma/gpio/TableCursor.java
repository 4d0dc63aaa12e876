/*
 * Mutable holder for a mapping table and a row and column position in it, starting with no table
 * at row 0, column 0.
 */
package com.dalvivik.pma.gpio;

class TableCursor
{
    MappingTable   table;
    int     row;
    int     column;


    public TableCursor ()
    {
        table = null;
        row = 0;
        column = 0;
    }
}
