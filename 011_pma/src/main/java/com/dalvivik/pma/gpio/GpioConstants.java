/*
 * Shared int constants for the GPIO classes: option bits tested on entities, validation results
 * ordered from VALID (0) through ADJUSTABLE (1) to INVALID (2), entity group and mode numbers,
 * extended id values, and the port indices that select an entry of portNames.
 */
package com.dalvivik.pma.gpio;

public 
interface GpioConstants 
{
    // option bits
    int noOptions  = 0;
    int hasLatch   = 1;
    int toState    = 65536;
    int toDefaults = 131072;
    int toExtended = 262144;
    int toAll      = 458752;   // toState | toDefaults | toExtended

    int typeDefault   = 0;
    int typeAlternate = 1;

    int noIndex = 0;

    // validation results
    int VALID        = 0;
    int ADJUSTABLE   = 1;
    int INVALID      = 2;
    /**
     * Equal to INVALID, the highest validation result.
     */
    int MAX_VALIDITY = 2;

    // entity groups
    int firstGroup     = 0;
    int dataFieldGroup = 0;
    int secondGroup    = 1;
    int thirdGroup     = 2;
    int fourthGroup    = 3;
    int fifthGroup     = 4;
    int sixthGroup     = 5;
    int seventhGroup   = 6;
    int timerGroup     = 7;
    int groupCount     = 8;
    int maxGroup       = 8;

    int noMode      = -1;
    int firstMode   = 0;
    int secondMode  = 1;
    int thirdMode   = 2;
    int fourthMode  = 3;
    int fifthMode   = 4;
    int sixthMode   = 5;
    int seventhMode = 6;
    int eighthMode  = 7;
    int lastMode    = 7;

    int extendedIdBase    = 32768;
    int firstExtendedId   = 32768;
    int secondExtendedId  = 32769;
    int thirdExtendedId   = 32770;
    int lastExtendedId    = 32770;
    /**
     * idMask keeps the low 16 bits of an id; the extended ids start at 32768.
     */
    int idMask            = 65535;

    // port indices into portNames
    int activePort   = 0;
    int serialPort   = 1;
    int parallelPort = 2;
    int networkPort  = 3;

    /**
     * Indexed by the port constants above; for example, networkPort 3 gives "Network", which is
     * also GpioAction's default sourceIndex.
     */
    String[] portNames = { "Active","Serial","Parallel","Network" };
}
