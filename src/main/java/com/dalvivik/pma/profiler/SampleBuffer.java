package com.dalvivik.pma.profiler;

import javax.swing.event.EventListenerList;

/**
 * An application-level buffer for holding sample values gathered from a profiler.
 */
public class SampleBuffer implements RulerModel
{
  /** Queue of all the listeners who are waiting for changes to this model. */
  private EventListenerList listeners = new EventListenerList();
  /** As the name suggests this is where samples are stored. */
  private int[] samples = new int[10000];
  /** The range of valid values might not be 0-255.  This field hold the range. */
  private int maxValue = 255;
  /** This is the count of samples as opposed to the number of bytes. */
  private int count = 0;
  private int offset = 0;
  private int start = 0;
  private int limit = 300;
  private int index = 0;
  private int type = 0;
  /** This determines whether each sample holds a mark value and a gap value. */
  private boolean packed = false;

  private String customTypeName = "Unknown Type";


  /**
   * Creates a new SampleBuffer.
   * The initial buffer size is 10000.  The maxValue is set to 255.
   */
  public SampleBuffer() { }
  /**
   * Creates a new SampleBuffer.
   * @param maxValue the max value expected in samples
   */
  public SampleBuffer(int maxValue) { this.maxValue = maxValue; }

  /**
   * Adds a listener to be notified of changes to this buffer.
   * @param listener the new listener to add
   */
  public void addListener(ProfilerListener listener)
  {
    listeners.add(ProfilerListener.class, listener);
  }
  /**
   * Removes the <i>listener</i> from the set of classes listening to this buffer.
   * @param listener the listener to remove
   */
  public void removeListener(ProfilerListener listener)
  {
    listeners.remove(ProfilerListener.class, listener);
  }

  /**
   * Adds the series of sample values contained in the given byte array to this buffer.
   * The byte list may be packed, meaning that the first half holds the mark
   * values and the second half the matching gap values.
   */
  public void appendBytes(byte[] bytes)
  {
    if (bytes == null)
      return;

    appendBytes(bytes, 0, bytes.length);
  }

  /**
   * Adds the series of sample values contained in the given byte array to this buffer.
   * The byte list may be packed, meaning that the first half holds the mark
   * values and the second half the matching gap values.
   */
  public void appendBytes(byte[] bytes, int off, int len)
  {
    if (bytes == null || off < 0 || off + len > bytes.length)
      return;

    if (packed)
    {
      // Each half of a packed run is len/2 long; with an odd len the last byte belongs to neither
      // half and is ignored.
      int sub = len / 2; // length of each sub array

      // Growing before the loop means the writes below never run past the end of samples.
      ensureCapacity(count+sub);

      for (int i=0; i<sub; i++)
      {
        int val = bytes[i+off] & 0xff;
        // A zero mark byte ends the run, so nothing after the first zero is stored; after the mask
        // val is never negative, so only zero stops it.
        if (val <= 0)
          break;

        samples[count] = Math.min(maxValue, val);

        val = bytes[i+sub+off] & 0xff;
        // The gap value sits in the upper halfword; for example mark 12 and gap 3 are stored as
        // 0x0003000C.
        samples[count++] |= Math.min(maxValue, val) << 16;
      }
    }
    else
    {
      ensureCapacity(count+len);
      for (int i=0; i<len; i++)
      {
        // Bytes are masked to 0-255 before clamping, so byte -1 becomes 255 rather than a negative
        // sample.
        int val = Math.min(maxValue, bytes[i+off] & 0xff);
        if (val <= 0)
          break;

        samples[count++] = Math.min(maxValue, val);
      }
    }

    // The event fires even when nothing was appended, such as when the first value is zero.
    fireEvent(BufferEvent.DATA_CHANGED);
  }

  /**
   * Appends the values in the given array to the main buffer.
   * The array may be packed, meaning that each int actually contains
   * two samples (the lower halfword holds the mark value and the
   * upper halfword the gap value).
   */
  public void appendInts(int[] values)
  {
    if (values == null)
      return;

    appendInts(values, 0, values.length);
  }

  /**
   * Appends the values in the given array to the main buffer.
   * The array may be packed, meaning that each int actually contains
   * two samples (the lower halfword holds the mark value and the
   * upper halfword the gap value).
   */
  public void appendInts(int[] values, int off, int len)
  {
    if (values == null || off < 0 || off + len > values.length)
      return;

    // Capacity is reserved for all len values, although a negative value can stop the loop early.
    ensureCapacity(count+len);
    if (packed)
    {
      for (int i = 0; i < len; i++)
      {
        // In packed mode a negative int means the gap's top bit is set, and that also ends the
        // run.
        if (values[i + off] < 0)
          break;

        int val = values[i + off];

        // clamp the lower halfword
        if ( (val & 0x000ffff) > maxValue )
          val = (val & 0xffff0000) + maxValue;
        // clamp the upper halfword
        if ( (val & 0xffff0000) > (maxValue << 16) )
          val = (val & 0x0000ffff) + (maxValue << 16);

        samples[count++] = val;
      }
    }
    else
    {
      for (int i = 0; i < len; i++)
      {
        if (values[i + off] < 0)
          break;

        samples[count++] = Math.min(maxValue, values[i + off]);
      }
    }

    fireEvent(BufferEvent.DATA_CHANGED);
  }


  /**
   * Clears the sample data from this buffer.
   */
  public void clear()
  {
    // Clearing an empty buffer fires nothing; the old samples stay in the array but sit past
    // count.
    if (count > 0)
    {
      count = 0;
      fireEvent(BufferEvent.DATA_CLEARED);
    }
  }

  /** Sets the paper out level for this buffer. */
  public void setStart(int start)
  {
    if (start != this.start)
    {
      this.start = start;
      fireEvent(BufferEvent.START_CHANGED);
    }
  }
  public int getPaperOutValue() { return start; }

  /** Sets the current head position for this buffer. */
  public void setOffset(int offset)
  {
    if (offset != this.offset)
    {
      this.offset = offset;
      fireEvent(BufferEvent.OFFSET_CHANGED);
    }
  }
  public int getCurrentValue() { return offset; }

  /**
   * Sets the high end of the appropriate sample range.
   * For example, we may be dealing with 8 bit (0-255) or 4 bit
   * (0-15) samples or something else such as 10 bits (0-1023).
   */
  public void setMaxValue(int maxValue)
  {
    if (this.maxValue != maxValue)
    {
      this.maxValue = maxValue;
      fireEvent(BufferEvent.MAX_VALUE_CHANGED);
    }
  }
  public int getMaxValue() { return maxValue; }

  /** Returns the number of samples in this buffer. */
  public int getPageLength()
  {
    return count;
  }

  /**
   * Returns the sample at the given <i>index</i> within this sample buffer.
   * If the samples are packed, only the mark values are returned
   * by this method (see getGapValue, setPacked).
   * @param index the location to retrieve
   */
  public int getMarkValue(int index)
  {
    if (index < 0 || index >= count)
      return -1;

    // The mark value is the lower 16 bits; unpacked samples are returned whole.
    return packed ? samples[index] & 0xffff : samples[index];
  }
  public int getGapValue(int index)
  {
    // Outside packed mode, or for an index outside 0..count-1, the result is -1.
    if (packed && index >= 0 && index < count)
      return (samples[index] >> 16) & 0xffff;

    return -1;
  }

  public void setIndex(int index)
  {
    // Indexes outside the bounds of unitNames are ignored, so getUnitSuffix always has a valid
    // entry to read.
    if ( (this.index != index) && (index >= 0) && (index < unitNames.length) )
    {
      this.index = index;
      fireEvent(BufferEvent.INDEX_CHANGED);
    }
  }
  public int getModeIndex() { return index; }

  public String getUnitSuffix() { return unitNames[index]; }

  public void setLimit(int limit)
  {
    if (this.limit != limit)
    {
      this.limit = limit;
      fireEvent(BufferEvent.LIMIT_CHANGED);
    }
  }
  public int getResolution() { return limit; }

  public void setCustomTypeName(String typeName)
  {
    if (typeName != null)
      this.customTypeName = typeName;
  }

  public String getModeName()
  {
    // Type 5 reports the name set by setCustomTypeName instead of an entry from modeNames.
    if (type == 5)
      return customTypeName;
    else
      return (type >= 0 && type < modeNames.length) ? modeNames[type] : "Unknown Type";
  }
  /**
   * This returns the profile type and not a count of pages.
   */
  public int getPageCount() { return type; }
  public void setType(int type)
  {
    if (this.type != type)
    {
      this.type = type;
      fireEvent(BufferEvent.TYPE_CHANGED);
    }
  }

  /**
   * Sets the buffer packed mode.
   * @param packed if true each sample holds a mark value and a gap value, otherwise a single value
   */
  public void setPacked(boolean packed)
  {
    if (this.packed != packed)
    {
      this.packed = packed;
      // Packed mode only changes how stored ints are read; samples already in the buffer are not
      // converted.
      fireEvent(packed ? BufferEvent.PACKED_ON : BufferEvent.PACKED_OFF);
    }
  }
  public boolean isDynamic() { return packed; }


  /** Notifies all profiler listeners about a change to this sample list model. */
  protected void fireEvent(int eventType)
  {
    BufferEvent.fire(eventType, this, listeners);
  }

  /** Grows the sample buffer when it cannot hold <i>size</i> samples. */
  private void ensureCapacity(int size)
  {
    if (size > samples.length)
    {
      // Grows to the size needed plus 10000 spare slots, so a run of small appends does not copy
      // the array each time.
      int[] newBuf = new int[size + 10000];

      // Only the count samples in use are copied; the slots after them are zero in the new array.
      System.arraycopy(samples, 0, newBuf, 0, count);

      samples = newBuf;
      System.gc();
    }
  }
}
