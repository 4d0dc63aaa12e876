package com.dalvivik.pma.profiler;

import com.dalvivik.pma.ctrlport.CtrlPortSink;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.util.CaptureByteParser;

import java.io.ByteArrayOutputStream;

import javax.swing.event.EventListenerList;

/**
 * Reads status frames from the ****PRFI stream and sample frames from the other stream, and stores
 * both in the shared SampleBuffer.
 */
public class StatusChannel extends PrinterWaiter implements CtrlPortSink
{
  public static final char MODE_ONE = '1';
  public static final char MODE_TWO = '2';
  public static final char MODE_THREE = '3';
  public static final char MODE_FOUR = '4';


  /** This thread receives the status message frames. */
  private QueryThread inputThread = new QueryThread(this, "****PRFI");
  /** This thread receives the sample data frames. */
  private QueryThread statusThread = new QueryThread(this, "****PRFS");

  /** Temporary holding place for msg frame until the whole thing arrives. */
  private ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();

  /** Keeps track of bit sequences. */
  private CaptureByteParser parser = new CaptureByteParser();


  /** Cache of the printers sample buffer. */
  private SampleBuffer dataBuffer = null;

  /** Current status update mode, one of the MODE constants. */
  private char mode = MODE_ONE;

  /** Listener list. */
  public EventListenerList listeners = new EventListenerList();



  /**
   * Constructs a new Profiler connected to the given printer session object.
   * @param host session to a specific printer
   */
  public StatusChannel(PrinterSession host, SampleBuffer data)
  {
    super(host);
    dataBuffer = data;
  }


  /** Adds a listener who will be notified of changes to my buffer. */
  public void addListener(ProfilerListener listener)
  {
    listeners.add(ProfilerListener.class, listener);
  }
  /** Removes the <i>listener</i> from the list of objects notified of buffer changes. */
  public void removeListener(ProfilerListener listener)
  {
    listeners.remove(ProfilerListener.class, listener);
  }


  /** Sends the given status update <i>mode</i> to the printer. */
  public void setMode(char mode)
  {
    // Both threads are started the first time a mode is sent, or anew after stop; other calls
    // only send the command.
    if (!inputThread.isAlive())
    {
      inputThread = new QueryThread(this, "****PRFI");
      statusThread = new QueryThread(this, "****PRFS");
      inputThread.start();
      statusThread.start();
    }

    this.mode = mode;

    // The command is the 0x15 control byte, then P, then the mode character; stop sends mode 0.
    printer.sendCommand("\u0015P" + mode);
  }

  public void stop()
  {
    printer.sendCommand("\u0015P0");
    inputThread.finish();
    statusThread.finish();
  }


  /** Returns the buffer that this profiler is caching data into. */
  public RulerModel getDataBuffer() { return dataBuffer; }


  /**
   * Called when the printer passes data into our incoming data filter.
   * We take this opportunity to update the printer buffer.
   * @param from name of the stream that contains the received data
   * @param data all the data that was just received
   */
  public void receive(String from, byte[] data)
  {
    if (from == null || data == null)
      return;

    // Any stream other than ****PRFI is treated as sample data.
    if (from.equals("****PRFI"))
      splitFrames(data);
    else
      parseBinaryFrame(data);
  }


  /** Distills the given data into zero or more complete frames of status message frames. */
  private void splitFrames(byte[] data)
  {
    for (int i = 0; i < data.length; i++)
    {
      // Only look for an ACK which signifies the frame is complete.
      if (data[i] == 0x06)
      {
        parseFrame(frameBuffer.toByteArray());
        frameBuffer.reset();
      }
      else
      {
        frameBuffer.write(data[i]); // pull all our frames into this buffer
      }
    } // end for all the data src
  }


  /** Converts data in <i>frame</i> into settings of the associated buffer. */
  private void parseFrame(byte[] frame)
  {
    try
    {
      // Modes are compared as characters, so modes 3 and 4 use the long layout and modes 1 and 2
      // the short one.
      if (mode > MODE_TWO)
        parseLongFrame(frame);
      else
        parseShortFrame(frame);
    }
    catch(Exception e)
    {
      // just ignore, so we don't crash the input thread
    }
    finally
    {
      // Listeners are told a frame was handled even when parsing failed.
      fireEvent(BufferEvent.EVENT_NONE);
    }
  }

  /** Parses short status message fields (single line of output mode). */
  private void parseShortFrame(byte[] frame)
  {
    dataBuffer.setMaxValue(255);

    // Fields are fixed-width ASCII decimal; the offsets add up to a frame of at least 17 bytes.
    int nibble = Integer.parseInt(new String(frame, 0, 3));
    dataBuffer.setOffset(nibble); // current position at 3-bytes

    nibble = Integer.parseInt(new String(frame, 3, 3));
    dataBuffer.setStart(nibble); // paper out at 3-bytes

    /* Number of dots printed which is unused at the moment. */
    nibble = Integer.parseInt(new String(frame, 6, 4));

    nibble = Integer.parseInt(new String(frame, 10, 4));
    dataBuffer.setLimit(nibble); // buffer limit at 4 bytes

    nibble = Integer.parseInt(new String(frame, 14, 2));
    dataBuffer.setType(nibble); // profile type at 2 bytes

    nibble = Integer.parseInt(new String(frame, 16, 1));
    dataBuffer.setPacked( (nibble != 0)); // packed flag at 1 byte
  }

  /** Parses long status message fields. */
  public void parseLongFrame(byte[] frame)
  {
    // Long layout: 5+5+5+4+4+2 digits, then the name of the given length, then the packed flag.
    int byteCount = Integer.parseInt(new String(frame, 0, 5));
    dataBuffer.setMaxValue(byteCount); // max sample value at 5 bytes

    byteCount = Integer.parseInt(new String(frame, 5, 5));
    dataBuffer.setOffset(byteCount); // current position at 5 bytes

    byteCount = Integer.parseInt(new String(frame, 10, 5));
    dataBuffer.setStart(byteCount); // paper out value at 5 bytes

    /* Number of dots printed which is unused at the moment. */
    byteCount = Integer.parseInt(new String(frame, 15, 4));

    byteCount = Integer.parseInt(new String(frame, 19, 4));
    dataBuffer.setLimit(byteCount); // buffer length limit at 4 bytes

    // length of the custom type name at 2 bytes, followed by the name
    byteCount = Integer.parseInt(new String(frame, 23, 2));
    // The flag position depends on the name length; with a name length of 7 it is at byte 32.
    String custom = new String(frame, 25, byteCount);
    dataBuffer.setCustomTypeName(custom);
    dataBuffer.setType(5); // type 5 reports the custom type name

    byteCount = Integer.parseInt(new String(frame, 25+byteCount, 1));
    dataBuffer.setPacked( (byteCount != 0)); // packed flag at 1 byte
  }

  /**
   * Filters incoming data into meaningful sample frames.
   * These sample frames are passed along to interested listeners.
   * @param data all the data that was just received
   */
  private void parseBinaryFrame(byte[] data)
  {
    for (int i = 0; i < data.length; i++)
    {
      // The accumulator returns 2 once a whole frame is ready; every other result keeps
      // collecting.
      if (parser.decode(data[i]) != 2)
        continue;

      byte[] bytes = parser.getResult();

      if (mode > MODE_TWO) // ints
      {
        int[] store = null;
        if (dataBuffer.isDynamic()) // packed: the second half of the frame holds the gap values
        {
          // Packed frames hold big-endian 16-bit marks in the first half and gaps in the second,
          // with 4 bytes per sample.
          int offset = bytes.length / 2;
          store = new int[bytes.length / 4];

          for (int j = 0; j < store.length; j++)
          {
            // Bytes 0x01 0x2C give mark 300.
            store[j] = (bytes[j*2] & 0xff) << 8; // high byte
            store[j] |= bytes[j*2+1] & 0xff; // low byte, masked to 8 bits to avoid sign

            // gap value goes into the upper halfword
            store[j] |= (bytes[offset+j*2] & 0xff) << 24; // high byte
            store[j] |= (bytes[offset+j*2+1] & 0xff) << 16; // low byte, masked to 8 bits to avoid sign

          }
        }
        else // one 16 bit sample per pair of bytes
        {
          store = new int[bytes.length / 2];

          for (int j = 0; j < store.length; j++)
          {
            store[j] = (bytes[j*2] & 0xff) << 8; // high byte
            store[j] |= bytes[j*2+1] & 0xff; // low byte, masked to 8 bits to avoid sign

          }
        }

        dataBuffer.appendInts(store);
      }
      else // bytes
        dataBuffer.appendBytes(bytes);

      // The accumulator is reset only after a complete frame, so a frame can span several receive
      // calls.
      parser.reset();
      // This goes to the channel's own listeners; the buffer sends its own DATA_CHANGED event.
      fireEvent(BufferEvent.DATA_APPENDED);  // sample frame now ready for interpretation
    }
  }

  /**
   * Creates an event used to communicate on the buffers event channel.
   * @param eventType code describing the type of event wanted
   */
  private void fireEvent(int eventType)
  {
    BufferEvent.fire(eventType, this, listeners);
  }


  public void markDone(String maker) { }


  public PrinterSession getHost() { return printer; }
}
