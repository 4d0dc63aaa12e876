/*
 * Collects data blocks delivered to onData by the capture frame and shows them in the frame's
 * HexEditorPane through dispatch. Depending on frame.getPortType() and the block's first byte, a
 * block becomes a packet object in packets, is fed to the PacketBuffer decoder, or is written to a
 * file. Once writeToFile has opened a file, capturing stays true and later blocks go to disk, with
 * output switching between two files every maxFileSize bytes. stopCapture finishes the decoder,
 * sets stopped so onData ignores further blocks, shows the result and closes any open file.
 */
package com.dalvivik.pma.components;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.FileChooserDialog;

/**
   Captures job data for the job capture frame.
 */
public class PacketCapture extends ControlCharNames
{
  /**
   * Output paths used in turn; the first is replaced by the file the user picks and the second by
   * that name with the extension jc2.
   */
  private String[] captureFiles = {"./tmpjob1.cpt", "./tmpjob2.cpt"};
  /**
   * 16384000 bytes; each time the running byte count crosses another multiple of this, writeToFile
   * switches to the other capture file.
   */
  private static long maxFileSize = 16384000;  // 16M

  protected JobCaptureFrame frame;
  protected HexEditorPane output;
  protected PacketBuffer decoder = new PacketBuffer();

  /**
   * While true, onData returns at once; reset clears it.
   */
  protected boolean stopped;
  private boolean capturing = false;
  private FileOutputStream fileStream = null;

  protected Vector packets = new Vector();
  private int mode = 1;

  boolean flag = false;
  int byteCount = 0;
  /**
   * Bytes captured so far without the two header bytes of each block; after a file is opened it
   * counts bytes written to file.
   */
  int fileBytes = 0;
  int fileIndex = 0;

/**
	Creates a new job capture.
 */
  public PacketCapture (JobCaptureFrame parent)
  {
    super();
    frame = parent;
    output = frame.editor;
  }
/**
* Adds a packet to the job capture.
* @param packet packet to add
*/
  public void addPacket (FileHeaderInfo packet)
  {
    decoder.configure (packet);
  }
/**
	Resets the job capture.
 */
  public void reset ()
  {
    // Does not clear the decoder, fileIndex, the open file stream or the capturing flag.
    packets = new Vector();
    byteCount = 0;
    fileBytes = 0;
    flag = false;
    stopped = false;
  }
/**
	Sets the capture mode.
*/
  public void setMode (int newMode)
  {
    mode = newMode;
  }
/**
	Returns a Vector of captured packets.
*/
  public java.util.Vector getPackets ()
  {
    return packets;
  }
/**
* Stops the job capture.
*/
  protected void stopCapture ()
  {
    // The decoder is finished and stopped is set before dispatch, so the shown data is the
    // decoder's final content and no new block can arrive while the file is closed.
    decoder.finish();
    stopped = true;
    dispatch();
    if (capturing)
    {
      capturing = false;

      try
      {
        if (fileStream!=null)
        {
          fileStream.close();
          fileStream = null;
          output.setModified (false);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

/**
* Shows the captured data in the output pane, depending on the port type.
*/
  public void dispatch()
  {
    // Types 1 and 64 show rendered packets when any exist, otherwise the decoder bytes; types 8
    // and 16 always show packets; 2, 4, 32 and 128 show decoder bytes; any other type shows
    // nothing.
    switch (frame.getPortType()) {
      case 1:
      case 64:
        if (packets.size() > 0)
          flushToSink();
        else
          output.setBytes (decoder.toBytes(), 1);
        break;
      case 2:
      case 4:
      case 32:
      case 128:
        output.setBytes (decoder.toBytes(), 1);
        break;
      case 8:
      case 16:
        flushToSink();
        break;
    }
  }

/**
* Handles a block of data captured from the printer port.
*/
  public void onData (byte[] buffer)
  {
    if (stopped )
      return;
    int portType = frame.getPortType();
    // Type 8 always takes this branch, while types 1 and 64 take it only when the first byte, read
    // unsigned through 0xff, is above 1; without the mask 0x90 would read as -112 and fail the
    // test.
    if (portType == 8 || ((portType == 1 || portType == 64) && (buffer[0] & 0xff) > 1)) {
        // When the decoder already holds data or the second byte is exactly 0x80, the payload
        // after the two header bytes is framed with three brackets each side: a 10-byte block
        // gives 8 payload bytes at positions 3 to 10 of a 14-byte array, with brackets at 0 to 2
        // and 11 to 13.
        if ((decoder.getPosition() > 0) || (((buffer[1] &0xff) == 0x80)) ) {
          byte[] newMessage = new byte[buffer.length + 4];
          System.arraycopy(buffer, 2, newMessage, 3, buffer.length-2);
          for(int i=0;i<3;i++) {
            newMessage[i] = '[';
            newMessage[newMessage.length - (i+1)] = ']' ;
          }
          if (capturing)
            writeToFile (newMessage, 1);
          else {
            decoder.appendBytes (newMessage, newMessage.length);
            fileBytes = decoder.getCaptured();
            byteCount = decoder.getPosition();
          }
        } else {
          // A second byte with the high bit set marks reverse data, which is added to the last
          // TwinaxBuffer; an empty one is created first if the list is empty.
          if ((buffer[1] & 0x80) > 0) { //reverse
            if (packets.size() == 0)
              packets.addElement(new TwinaxBuffer(null));
            ((TwinaxBuffer)packets.lastElement()).addReverseData(buffer);
          } else
            packets.addElement(new TwinaxBuffer(buffer));
          // Called once, when the first packet is added.
          if(packets.size() == 1)
            frame.syncModes();
          fileBytes += buffer.length - 2;
          byteCount = fileBytes;
        }
    } else if (portType == 16) {
          // A block starting with 'D' fills the last CoaxBuffer; any other block, or a 'D' block
          // with no packet yet, starts a new CoaxBuffer.
          if (buffer[0] == 'D' && packets.size() > 0)
            ((CoaxBuffer)packets.lastElement()).setData(buffer);
          else  {
            CoaxBuffer fp = new CoaxBuffer(buffer);
            packets.addElement(fp);
          }
          fileBytes += buffer.length - 2;
          byteCount = fileBytes;
    } else {
          if (capturing)
            writeToFile (buffer, mode);
          else {
            decoder.feed (buffer, mode);
            fileBytes = decoder.getCaptured();
            byteCount = decoder.getPosition();

            // Decoder state 2 ends the capture in both the frame and this object.
            if (decoder.getState() == 2)
            {
              frame.stopCapture();
              stopCapture();
            }
            // Above 1048576 bytes in memory the user is asked; answer 0 (yes) writes the whole
            // decoder buffer to a file, which sets capturing so later blocks go straight to disk,
            // and any other answer stops the capture.
            if (fileBytes > 1048576)
            {
              int n = JOptionPane.showConfirmDialog (frame,
                                                     frame.resources.getMessage
                                                     ("filetolarge"),
                                                     frame.getTitle(),
                                                     JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.QUESTION_MESSAGE);

              if (n == 0)
                writeToFile (decoder.toBytes(), 1);
              else
                frame.stopCapture();
            }
          }
    }
  }

  private void writeToFile (byte[] buffer, int mode)
  {
    try
    {
      byte[] buf = null;

      // Mode 2 keeps every second byte starting at index 1: a 6-byte block gives 3 bytes from
      // indices 1, 3 and 5, and an odd trailing byte is dropped.
      if (mode == 2)
      {
        buf = new byte [ buffer.length / mode ];
        for (int i=0, j=1; i < buf.length; i++, j+=mode)
          buf[i] = buffer[j];
      }
      else
        buf = buffer;

      // The first write asks for a file; cancelling the dialog stops the capture and the block is
      // not written.
      if (fileStream == null)
      {
        FileChooserDialog fd = new FileChooserDialog();
        fd.showSaveDialog (frame);
        File file = fd.getSelectedFile();
        if (file != null)
        {
          captureFiles[0] = file.getPath();
          captureFiles [1] = FileChooserDialog.replaceExtension(file, "jc2").getPath();
          fileIndex = 0;
          capturing = true;
          JOptionPane.showMessageDialog(frame,
                                        frame.resources.getMessage("capturetofile1") + ": " +
                                        captureFiles[0] +  frame.resources.getMessage("capturetofile2") + ": " +
                                        captureFiles[1] + ". " + frame.resources.getMessage("capturetofile3"),
                                        frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
          // An existing file at the chosen path is deleted so the new capture does not mix with
          // old content.
          if (file.exists())
            file.delete();
          fileStream = new FileOutputStream (file);
          fileStream.write (buf);
          fileBytes = buf.length;
          byteCount = fileBytes;
        }
        else
        {
          stopped = true;
          frame.stopCapture();
        }
      }
      else
      {
        fileStream.write (buf);
        fileBytes += buf.length;
        byteCount = fileBytes;
        // fileBytes keeps counting across files: at 16384001 bytes, 16384001 / 16384000 = 1 > 0,
        // so fileIndex becomes 1 and output moves to captureFiles[1]; past 32768000 it returns to
        // captureFiles[0], whose old content is deleted.
        if (fileBytes / maxFileSize > fileIndex)
        {
          fileIndex++;
          fileStream.close();
          File f = new File (captureFiles[fileIndex % 2]);
          if (f.exists())
            f.delete();
          fileStream = new FileOutputStream (captureFiles [fileIndex % 2]);
        }
      }
    }
    catch (IOException e)
    {
      // Any write or open failure stops the capture in both this object and the frame, then shows
      // the exception text.
      stopped = true;
      frame.stopCapture();
      JOptionPane.showMessageDialog(frame, e.toString(), frame.getTitle(), JOptionPane.ERROR_MESSAGE);
    }
  }

  private void flushToSink()
  {
    // Renders every packet by the frame's capture mode (0 text, 1 hex dump, 2 toCapstone); any
    // other mode appends nothing. Appending stops after the packet that takes the text past
    // 1048576 characters.
    StringBuffer buf = new StringBuffer("");
    int size = packets.size();
    int viewMode = frame.getCaptureMode();

    for(int i=0;i<size;i++) {
      switch(viewMode) {
        case 0:
          buf.append(((DisplayFormat)packets.elementAt(i)).toAscii());
          break;
        case 1:
          buf.append(((DisplayFormat)packets.elementAt(i)).toHexDump());
          break;
        case 2:
          buf.append(((DisplayFormat)packets.elementAt(i)).toCapstone(true));
          break;
      }
      if(buf.length() > 1048576)
        break;
    }
    // Saved and restored around setBytes so the editor's modified flag stays as it was before the
    // refresh.
    boolean modified = output.isModified();
    output.setBytes (buf.toString().getBytes(), 1);
    output.setModified (modified);
  }
}
