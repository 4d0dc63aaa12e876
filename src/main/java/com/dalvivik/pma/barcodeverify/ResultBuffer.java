/*
 * Holds result records, names and markers in vectors, plus two byte buffers and five status flags;
 * reset() returns an instance to exactly the state the constructor builds.
 */
package com.dalvivik.pma.barcodeverify;

import java.util.Vector;

class ResultBuffer {

  Vector records;

  Vector names;

  /**
   * Starts null; reset() drops it again, so users must allocate before writing.
   */
  byte[] dataBuffer;

  Vector markers;

  byte[] scratchBuffer;

  boolean dirty;

  boolean finished;

  boolean aborted;

  boolean paused;

  boolean verified;

  // -------------------------------------------

  public ResultBuffer() {

    records = new Vector();
    names = new Vector();
    dataBuffer = null;

    markers = new Vector();
    scratchBuffer = null;

    dirty = false;
    finished = false;
    aborted = false;
    paused = false;
    verified = false;
  }

  /**
   * Empties the vectors in place, so other holders of the same Vector objects see them cleared
   * too.
   */
  public void reset() {
    records.removeAllElements();
    names.removeAllElements();
    markers.removeAllElements();

    if (dataBuffer != null) {
      dataBuffer = null;
    }
    if (scratchBuffer != null) {
      scratchBuffer = null;
    }

    finished = false;
    aborted = false;
    dirty = false;
    paused = false;
    verified = false;
  }
}
