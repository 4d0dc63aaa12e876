package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Block holding the printer model of the GPIO configuration.
 */
public class PrinterModelBlock extends BlockEntity
{

  //== Change event constants.
  public static final String MODEL_CHANGED_PROPERTY = "MODEL_CHANGED";

  private static final String BLOCK_NAME = "Printer Model Block";


  //== Names of the model values.
  public static final String[] MODEL_NAMES =
  {"Thermal",
   "Impact",
   "Laser"};

  //== Private members

  private int model = 0;

  public PrinterModelBlock(GpioProperties manager)
  {
    super(manager);
    id = 2;
    name = BLOCK_NAME;

  }

  //== Methods for accessing the printer model

  //----------------------------------------------------------------------
  // Method..: setModel
  //----------------------------------------------------------------------
  // Purpose.: Mutator method for the model member. Values out of range
  //           are ignored.
  // Input...: int value -- Model to change to.
  //----------------------------------------------------------------------
  public void setModel(int value)
  {
    // Setting the current model again fires no change event.
    if (value == model) return;

    // Values outside 0..2 are ignored silently, matching the three MODEL_NAMES.
    if (value >= 0 && value <= 2)
    {
      int oldValue = model;
      model = value;

      firePropertyChange(MODEL_CHANGED_PROPERTY, new Integer(oldValue),
                         new Integer(value));

      // A nonzero model occupies one int in the payload, while model 0 writes nothing; returning
      // to 0 resets the length to an empty payload.
      setLength(model != 0 ? 2 : 0);
    }
  }

  //----------------------------------------------------------------------
  // Method..: getModel
  //----------------------------------------------------------------------
  // Purpose.: Accessor method for the model member.
  // Output..: int value -- Printer model.
  //----------------------------------------------------------------------
  public int getModel()
  {
    return model;
  }

  //== Methods for reading and writing the block.

  //----------------------------------------------------------------------
  // Method..: afterLoad
  //----------------------------------------------------------------------
  // Purpose.: Set the model to the default value.
  //----------------------------------------------------------------------
  public void afterLoad()
  {
    // Reset before loading, so a stream without this block leaves the model at 0.
    setModel(0);
  }

  //----------------------------------------------------------------------
  // Method..: readPayload
  //----------------------------------------------------------------------
  // Purpose.: Method to read the payload portion of the block from the
  //           specified input stream.
  // Input...: DataInputStream diStream -- Open stream to use.
  // Except..: IOException -- Thrown if the block could not be read.
  //----------------------------------------------------------------------
  public void readPayload(DataInputStream diStream) throws IOException
  {
    setModel(diStream.readInt());
  }

  //----------------------------------------------------------------------
  // Method..: writePayload
  //----------------------------------------------------------------------
  // Purpose.: Method to write the payload portion of the block to the
  //           specified output stream.
  //----------------------------------------------------------------------
  public void writePayload(DataOutputStream doStream) throws IOException
  {
    // Model 0 is written as an empty payload, which pairs with the length set in setModel.
    if (model != 0) doStream.writeInt(model);
  }
}
