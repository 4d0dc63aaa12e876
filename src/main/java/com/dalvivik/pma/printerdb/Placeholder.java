/*
 * Empty public class in the printerdb package, with no fields or methods.
 */
package com.dalvivik.pma.printerdb;

public class Placeholder
{
}
