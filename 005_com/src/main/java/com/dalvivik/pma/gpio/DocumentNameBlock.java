package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A {@link BlockEntity Block Entity} that stores the document
 * name for a GPIO program. Default names use the following template:
 *<blockquote><code>GPIOProgram</code><i>#</i>
 * ".gpf"</blockquote>
 */
public class DocumentNameBlock
extends BlockEntity
{

   public static final String DOCUMENT_NAME_CHANGED = "DocumentNameChanged";

   private static final String DEFAULT_BLOCK_NAME = "Document Name Block";

   /**
    * Default template for generating GPIO Program names.
    */
   private static final String PROGRAM_PREFIX = "GPIOProgram";

   /**
    * Constant file extension for GPIO Program file names.
    */
   private static final String PROGRAM_EXTENSION = ".gpf";

   /**
    * The counter used for GPIO Program names.
    */
   public static int programCounter = 0;

   /**
    * The document name for this GPIO Program.
    */
   private String name = "";

   /**
    * Creates an empty Document Name Block (named block of type 0x8000)
    * with the the specified {@link GpioProperties GPIO Properties}.
    */
   public DocumentNameBlock(GpioProperties properties)
   {
      super(properties);
      // 0x8000 is the block type that marks this as the document-name block.
      blockType = 0x8000;
      blockName = DEFAULT_BLOCK_NAME;
   }

   /**
    * Sets the name of this Document Block.
    */
   public void setName(String n)
   {
      // Names are trimmed first, so whitespace-only changes fire no event; a null name throws.
      n = n.trim();
      if (!n.equals(name))
      {
         String temp = name;
         name = n;
         // Listeners get the old and the new name, and only when the name really changes.
         notifyChange(DOCUMENT_NAME_CHANGED, temp, name);
      }
   }

   /**
    * Returns the name of this block.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Generates a default name for this block, using the template
    *<blockquote><code>GPIOProgram</code><i>#</i>
    * ".gpf"</blockquote>
    */
   public void reset()
   {
      // For example, a counter of 3 gives "GPIOProgram3.gpf". The counter is not incremented here.
      setName(new StringBuffer().append(PROGRAM_PREFIX).append(programCounter).append(PROGRAM_EXTENSION).toString());
   }

   public void readData(DataInputStream din)
   throws IOException
   {
      // The name takes up everything left in the stream, so this stream must hold only this
      // block's data.
      byte[] nm = new byte[din.available()];
      din.read(nm);
      setName(new String(nm));
   }

   public void writeData(DataOutputStream dout)
   throws IOException
   {
      // An empty name writes nothing, which readData reads back as an empty name.
      if (name.length() > 0)
         dout.write(name.getBytes());
   }
}
