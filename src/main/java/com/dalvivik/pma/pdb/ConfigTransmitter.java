/*
 * Declares an empty public class in the pdb package, with no members.
 */
package com.dalvivik.pma.pdb;

public class ConfigTransmitter
{
	
}
