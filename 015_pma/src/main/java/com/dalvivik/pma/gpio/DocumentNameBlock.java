package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * Title: The document name of this GPIO
 * </p>
 */

public class DocumentNameBlock extends AbstractGpioBlock
{

  private static final String BLOCK_NAME = "Document Name Block";

  private static final String DEFAULT_FILE_NAME = "new.gpc";

  // the name of the current document
  private String fileName = DEFAULT_FILE_NAME;

  public DocumentNameBlock(GpioManager manager)
  {
    super(manager);
    // The fixed id 32768 tells this block apart from other blocks.
    id = 32768;
    name = BLOCK_NAME;
  }

  /**
   * Sets the document file name.
   *
   * @param newFileName
   *          String
   */
  public void setFileName(String newFileName)
  {
    // Leading and trailing spaces are removed; a null name throws.
    this.fileName = newFileName.trim();
  }

  /**
   * Returns the document file name.
   *
   * @return String
   */
  public String getFileName()
  {
    return fileName;
  }

  public void reset()
  {
    fileName = DEFAULT_FILE_NAME;
  }

  public void readBody(DataInputStream input) throws IOException
  {
    // The whole rest of the stream is taken as the name, so this block has to be last, or the
    // stream has to hold only this body.
    byte[] buffer = new byte[input.available()];
    input.read(buffer);
    fileName = new String(buffer);
  }

  public void writeBody(DataOutputStream dos) throws IOException
  {
    // An empty name writes no bytes, and reading an empty body gives an empty name, not the
    // default.
    if (fileName.length() > 0)
    {
      dos.write(fileName.getBytes());
    }
  }

}
