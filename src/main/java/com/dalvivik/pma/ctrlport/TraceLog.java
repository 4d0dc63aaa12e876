package com.dalvivik.pma.ctrlport;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceLog
{

  // Whether trace is enabled or disabled
  public static boolean traceEnabled = false;
  
  // Where trace information goes to if enabled
  FileWriter traceWriter = null;
  
  public TraceLog()
  {
    // Get the trace properties
    // If trace is enabled, then the trace entries will go to the console
    String traceProperty = System.getProperty("CTRLPORT_TRACE", "off");
    
    // If property is "off", then trace is disabled
    if (!traceProperty.toLowerCase().equals("off"))
    {
      // The flag is static, so turning it on from any instance turns it on for every TraceLog.
      traceEnabled = true;
      // if property isn't "on" then the property should be a file name for the trace
      if (!traceProperty.toLowerCase().equals("on"))
      {
        try
        {
          // On failure traceWriter stays null, and tracing falls back to the console.
          traceWriter = new FileWriter(traceProperty);
        }
        catch (IOException ex)
        {
          System.out.println
            ("Cannot open PMI trace log '" + traceProperty + "'");
        }
      }
    }
  }

  /**
   * Log a trace entry based on parameters
   *
   * @param bc
   *          Communication buffer.
   * @param length
   *          Number of bytes to dump.
   * @param pre
   *          Prefix string label.
   */
  public void trace(byte[] bc, int length, String pre)
  {
    String data = "";
    String chars = "";
    // Nothing is logged for an empty buffer or while tracing is off; a negative length also writes
    // nothing.
    if (length == 0 || !traceEnabled)
      return;
    String timestamp = new SimpleDateFormat("HHmmssSSS").format(new Date());

    for (int i = 0; i < length; i++)
    {
      int value = bc[i] & 0xff;
      // Pads to two hex digits. Example: 0x0a gives "0a".
      if (value < 0x10)
        data += "0";
      data += (Integer.toHexString(value) + " ");
      // The signed byte test shows bytes 0x80 to 0xff as "." along with control codes.
      if (bc[i] >= 0x20)
        chars += (char) bc[i];
      else
        chars += ".";
      // Writes a line every 16 bytes and for the final partial line.
      if (i % 16 == 15 || (i + 1) == length)
      {
        if ((i + 1) == length)
        {
          // Pads a short final line so that the character column lines up. Example: 3 bytes get 13
          // blanks of three spaces each.
          for (int j = 0; j < 15 - (i % 16); j++)
          {
            data += "   ";
          }
        }

        if (traceWriter == null)
          System.out.println(timestamp + " " + pre + data + "(" + chars + ")");
        else
        {
          try
          {
            traceWriter.write(timestamp + " " + pre + data + "(" + chars + ")" + "\n");
            // Flushed every line so the log survives an abrupt exit.
            traceWriter.flush();
          }
          catch (IOException ex)
          {
            // Report the failure on the console
            System.out.println("Error writing PMI trace log");
          }
        }
        data = "";
        chars = "";
      }
    }
  }

  /**
   * Log a trace entry based on parameters
   *
   * @param bc
   *          Communication buffer to dump.
   * @param pre
   *          A string label as a prefix.
   */
  public void trace(byte[] bc, String pre)
  {
    trace(bc, bc.length, pre);
  }

}
