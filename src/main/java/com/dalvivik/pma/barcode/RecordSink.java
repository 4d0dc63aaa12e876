package com.dalvivik.pma.barcode;

import com.dalvivik.pma.event.PrinterSession;

/**
 * Contract for a record writer that takes field arrays, reports its connection and readiness, and
 * counts written and failed records.
 */
public interface RecordSink {

   // STATES
   int MODE_ZERO  = 0;
   int MODE_ONE   = 1;
   int MODE_TWO   = 2;
   int MODE_THREE = 3;
   int MODE_FOUR  = 4;
   int MODE_FIVE  = 5;


   /**
    * Returns true while the writer is running.
    *
    * @return   true while running; otherwise false.
    */
   public boolean isRunning();


   /**
    * Closes internal resources.
    */
   public void dispose();


   /**
    * Returns true if the writer is connected to its target.
    *
    * @return true if connected otherwise false.
    */
   public boolean isConnected();


   /**
    * Returns the list of requested database fields as an array of
    * integers.
    *
    * @return     the requested fields
    */
   public int[] getFieldIndexes();


   /**
    * Returns an array of boolean flags corresponding to the field
    * indexes returned by getFieldIndexes().  Each boolean represents
    * a hash flag ('#') on the field.
    *
    * @return     the array of boolean flags.
    */
   public boolean[] getFieldFlags();


   /**
    * Returns the list of requested database fields as an array of
    * Strings.
    *
    * @return     the requested field names
    */
   public String[] getFieldNames();


   /**
    * Adds a new set of fields to the database queue.
    *
    * @param fields     to be stored
    */
   public void enqueue(Object[] fields);


   /**
    * Returns the value object for the named field.
    *
    * @param name  of property
    * @return     property value.
    */
   public PrinterSession getField(String name);


   /**
    * Sets the value of the indicated field.
    *
    * @param value object to set.
    */
   public void setField(PrinterSession value);


   /**
    * Sets the value of the indicated field.
    *
    * @param index field id of the field to set.
    * @param value value to set.
    */
   public void setValue(int index, String value);


   /**
    * Resets the recorder.
    */
   public void reset();


   /**
    * Returns true if the writer is ready to accept incoming records.
    *
    * @return     true if the writer is ready to accept incoming records.
    */
   public boolean isReady();


   /**
    * Returns the number of successfully written records.
    *
    * @return     number of successfully written records.
    */
   public int getCount();


   /**
    * Returns the number of failed record writes.
    *
    * @return     number of failed record writes.
    */
   public int getErrorCount();


   /**
    * Returns the Recorder state.
    *
    * @return     state of the Recorder
    */
   public int getStatus();

}
