/*
 * Extracts a segment from a byte stream by scanning for a start marker, keeping a configured
 * number of characters before it, and stopping after an end marker, a minimum tail or a maximum
 * length. configure must run first: it loads every setting from a FileHeaderInfo and chooses the
 * starting state. feed appends sampled bytes to a string buffer and steps the state machine one
 * character at a time. finish cuts the buffer to captured, and toBytes returns the result. Each
 * byte is held as a char from 0 to 255, so it round-trips unchanged.
 */
package com.dalvivik.pma.components;

public class PacketBuffer
{
  private String buffer;
  private String startMarker;
  private String endMarker;
  private boolean capturing;
  private boolean ignoreCase;
  private boolean ignoreCaseEnd;
  private int startLength;
  private int endLength;
  private int startCount;
  private int endCount;
  private int lookBehind;
  private int minLength;
  private int pendingLength;
  private int state;
  private int matchCount;
  private int position;
  private int scanPos;
  private int markerStart;
  private int endMatchPos;
  private int maxLength;
  private int captured;
  private final int TRIM_SIZE = 100;
  protected final int STATE_SEARCH = 0;
  protected final int STATE_CAPTURE = 1;
  protected final int STATE_DONE = 2;
  protected final int STATE_PASS = 3;

  public void configure(FileHeaderInfo header)
  {
    this.buffer = "";
    this.capturing = false;
    this.matchCount = 0;
    this.position = 0;
    this.scanPos = 0;
    this.markerStart = 0;
    this.endMatchPos = 0;
    this.captured = 0;
    this.startMarker = header.getFileName();
    this.startLength = this.startMarker.length();
    this.startCount = header.getPageCount();
    this.lookBehind = header.getFileSize();
    this.ignoreCase = header.isSelected();
    this.endMarker = header.getDescription();
    this.endLength = this.endMarker.length();
    this.endCount = header.getCopyCount();
    this.minLength = header.getRowCount();
    this.ignoreCaseEnd = header.isReadOnly();
    if (header.isHidden())
    {
      this.maxLength = header.getVersion();
    }
    else
    {
      this.maxLength = 0;
    }
    
    // With no start marker, capture begins at once; with neither marker, the whole input passes
    // through.
    if(startMarker.equals(""))
    {
      if(endMarker.equals(""))
      {
        this.state = STATE_PASS;
      }
      else
      {
        this.state = STATE_CAPTURE;
      }
    }
    else
    {
      this.state = STATE_SEARCH;
    }
  }

  public int getCaptured()
  {
    return this.captured;
  }
  
  public int getPosition()
  {
    return this.position;
  }

  public byte[] toBytes()
  {
    byte[] bytes = new byte[this.buffer.length()];

    for (int i = 0; i < this.buffer.length(); i++)
    {
      // Keeps only the low byte, reversing the widening done when the bytes were appended.
      bytes[i] = (byte) (this.buffer.charAt(i) & 0xFF);
    }
    return bytes;
  }
  
  public int getState()
  {
    return this.state;
  }
  
  protected void finish()
  {
    this.state = STATE_DONE;
    this.buffer = this.buffer.substring(0, Math.min(this.captured, this.buffer.length()));
  }

  /**
   * Adds raw bytes without any marker scanning and counts them as both read and captured.
   */
  protected void appendBytes(byte[] bytes, int length)
  {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++)
    {
      chars[i] = ((char) (bytes[i] & 0xFF));
    }
    this.buffer = this.buffer.concat(new String(chars));
    this.position += length;
    this.captured += length;
  }
  
  /** Takes every offset-th byte of data and scans it for the start and end markers */
  protected void feed(byte[] data, int offset)
  {
    // offset must be at least 1, since zero makes the division throw. Example: 10 bytes with
    // offset 2 give 5 chars, taken from indices 1, 3, 5, 7 and 9.
    char[] chars = new char[data.length / offset];
    int pos = offset - 1;

    for (int i = 0; i < chars.length; i++)
    {
      chars[i] = ((char) (data[pos] & 0xFF));

      pos += offset;
    }
    this.buffer = this.buffer.concat(new String(chars));
    if (this.state == STATE_PASS)
    {
      // In pass mode, everything buffered counts as captured.
      this.captured = this.buffer.length();
      this.position = this.captured;
    }
    else
    {
      for (int i = 0; (i < chars.length) && (this.state != STATE_DONE); i++)
      {
        this.position += 1;
        this.scanPos += 1;

        if (this.state == STATE_SEARCH)
        {
          int newPos;
          // Once the window passes lookBehind plus the marker length plus 100 spare chars, the
          // oldest 100 are dropped. This bounds memory while still leaving lookBehind chars before
          // any later match.
          if (this.scanPos > this.lookBehind + this.startLength + 100)
          {
            this.buffer = this.buffer.substring(100);
            this.scanPos -= 100;
          }
          
          // Tests whether the startLength chars ending at scanPos equal the marker; only the
          // startCount-th such match starts capture.
          if ((this.scanPos >= this.startLength) && 
            (this.buffer.regionMatches(this.ignoreCase, this.scanPos - this.startLength, this.startMarker, 0, this.startLength)))
          {
            this.matchCount += 1;
            if (this.matchCount == this.startCount)
            {
              // Example: with lookBehind 4, marker length 3 and scanPos 20, newPos is 13. The
              // buffer drops 13 chars, scanPos becomes 7, markerStart becomes 4 and captured
              // becomes 7.
              newPos = this.scanPos - this.startLength - this.lookBehind;
              if (newPos > 0)
              {
                this.buffer = this.buffer.substring(newPos);
                this.scanPos -= newPos;
              }

              this.markerStart = (this.scanPos - this.startLength);
              this.state = STATE_CAPTURE;
              this.captured = (this.lookBehind + this.startLength);
              this.matchCount = 0;
            }
          }
        }
        else {
          this.captured += 1;
          if (this.capturing)
          {
            // After the end marker is found, capture continues for minLength more chars.
            if (this.scanPos - this.endMatchPos >= this.minLength)
            {
              finish();
            }
          }
          else
          {
            // The end marker is only matched when it lies entirely after the start marker
            // position, and only the endCount-th match counts.
            if ((this.endLength > 0) && 
              (this.scanPos - this.markerStart > this.endLength) && 
              (this.buffer.regionMatches(this.ignoreCaseEnd, this.scanPos - this.endLength, this.endMarker, 0, this.endLength)))
            {
              this.matchCount += 1;
              if (this.matchCount == this.endCount)
              {
                this.endMatchPos = this.scanPos;
                this.capturing = true;
                if (this.minLength == 0)
                {
                  finish();
                }
              }
            }
          }
          
          // A maxLength of zero means there is no length limit.
          if ((this.maxLength > 0) && (this.scanPos >= this.maxLength))
          {
            finish();
          }
        }
      }
    }
  }

}
