package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.pdb.PdbItem;

/**
* Receives barcode validation data and tracks the status of items.
*/
public interface ValidationSink
{
  // Item states.
  public final static int STATE_IDLE = 0;    
  /**
   * Item states reported through setItemStatus(); IDLE is 0 and the rest follow in order.
   */
  public final static int STATE_RUNNING = 1;
  public final static int STATE_PASSED = 2;
  public final static int STATE_FAILED = 3;
  public final static int STATE_SKIPPED = 4;
  public final static int STATE_ABORTED = 5;


  // True if this sink is active.
  public abstract boolean isActive();

  // Releases the sink.
  public abstract void dispose();

  // True when the sink has finished its work.
  public abstract boolean isFinished();

  // Records which columns should be written.
  public abstract int[] getColumnIndexes();

  // Indicates which of the columns listed above are marked.
  public abstract boolean[] getColumnHashed();

  // Queues a row of data.
  public abstract void enqueue( Object[] row );

  // Locates an item by name.
  public abstract PdbItem findItem( String name );

  // Adds a new item to the internal list.
  public abstract void addItem( PdbItem item );

  // Sets the status of an item with a given name.
  public abstract void setItemStatus( int status, String name );

  // Resets the sink.
  public abstract void reset();
        
  // Whether we're collecting verification data.
  public abstract boolean isEnabled();
  
  // Returns the first of the three result counts.
  public abstract int getCountA();

  // Returns the second of the three result counts.
  public abstract int getCountB();
  
  // Returns the third of the three result counts.
  public abstract int getCountC();
}
