package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StatusAction extends GpioAction
{
  private static final int OFFSET = 2000;
  private static final int DEFAULT_DISTANCE = 100;
  /**
   * At resolution 1 the move is packed into one int: bits 0..14 hold the distance, bit 30 the TOF
   * flag and bit 31 the forward flag.
   */
  private static final int MAX_DISTANCE_MASK = 0x00007FFF;
  private static final int FORWARD_FLAG = 0x80000000;
  private static final int TOF_FLAG = 0x40000000;

  private boolean toTof = false;
  private boolean forward = true;
  private int distance = DEFAULT_DISTANCE;

  /**
   * Constructor method.
   */
  public StatusAction()
  {
    super("Move Paper", 519);
    hasParameters = true;
  }

  /** Resolution of a printer model: 1 (1/288 inch) for model 1, else 0 (1/100 inch). */
  private static int resolutionOf(int model)
  {
    return model == 1 ? 1 : 0;
  }

  /**
   * Setter for forward.
   */
  public void setForward(boolean value)
  {
    forward = value;
  }

  /**
   * True if paper moves forward.
   */
  public boolean isForward()
  {
    return forward;
  }

  /**
   * If true, only moves to next top of form.
   */
  public void setToTof(boolean value)
  {
    toTof = value;
  }

  /**
   * If true, only moves to next top of form.
   */
  public boolean isToTof()
  {
    return toTof;
  }

  /**
   * Sets the desired distance.
   */
  public void setDistance(int value)
  {
    distance = value;
  }

  /**
   * Gets the desired distance.
   */
  public int getDistance()
  {
    // TOF moves report DEFAULT_DISTANCE whatever distance holds.
    return toTof ? DEFAULT_DISTANCE : distance;
  }

  /**
   * Gets the maximum distance which can be set for the current resolution.
   */
  public int getMaxDistance()
  {
    return maxDistanceFor(resolutionOf(printerModel));
  }

  /**
   * Gets the maximum distance which can be set for the given resolution.
   */
  public static int maxDistanceFor(int resolution)
  {
    // At resolution 0 the limit equals OFFSET, which keeps forward values (0..2000) apart from
    // backward ones (above 2000).
    return (resolution == 0) ? 2000 : 32767;
  }

  /**
   * Getter for argument count.
   */
  public int getArgumentCount()
  {
    return 1;
  }

  /**
   * Getter for resolution text.
   */
  public String getResolutionText()
  {
    return (resolutionOf(GpioProperties.getPrinterModel()) == 0) ? "100" : "288";
  }

  /**
   * Compiles action info.
   */
  public String getInfo()
  {
    String quote = "\u0100";
    String label = "Move paper " + quote
            + (forward ? "Forward" : "Backward") + quote;
    if (toTof)
      label += " to TOF ";
    else
      label += " over \u0104" + distance + '\u0104' + '/' + getResolutionText()
              + " inch";

    return label;
  }

  /**
   * Validates entity integrity.
   */
  public int validateEntity()
  {
    int result = 0;
    int resolution = resolutionOf(GpioProperties.getPrinterModel());

    // Returns 0 if valid, 1 if the stored resolution differs from the gpio's, and 2 if it also
    // exceeds that resolution's maximum. TOF moves are never flagged.
    if ((resolution != resolutionOf(printerModel)) && !toTof)
    {
      if (distance > maxDistanceFor(resolution))
        result = 2;
      else
        result = 1;
    }

    return result;
  }

  /**
   * Loads information from the given input stream.
   */
  public GpioEntity read(DataInputStream stream) throws IOException
  {
    StatusAction Object = new StatusAction();

    int dist;
    int resolution = resolutionOf(GpioProperties.getPrinterModel());

    if (resolution == 1)
    {
      dist = stream.readInt();
      Object.distance = dist & MAX_DISTANCE_MASK;
      Object.toTof = (dist & TOF_FLAG) == TOF_FLAG;
      // For example, 0x80000064 reads as forward, not TOF, distance 100.
      Object.forward = (dist & FORWARD_FLAG) == FORWARD_FLAG;
    }
    else
    {
      dist = stream.readShort();

      if (dist > OFFSET)
      {
        // At other resolutions, a backward move of d is stored as d + 2000 (150 becomes 2150), and
        // 4001 marks a backward TOF move.
        Object.toTof = dist == 4001;
        Object.forward = false;
        Object.distance = dist - OFFSET;
      }
      else
      {
        // 0 marks a forward TOF move, so a forward distance of 0 reads back as TOF.
        Object.toTof = dist == 0;
        Object.forward = true;
        Object.distance = dist & MAX_DISTANCE_MASK;
      }
    }

    return Object;
  }

  /**
   * Writes content to the given output stream.
   */
  protected void writeParameters(DataOutputStream stream) throws IOException
  {
    int dist = 0;
    if (resolutionOf(GpioProperties.getPrinterModel()) == 1)
    {
      stream.writeShort(4);
      if (toTof)
        dist |= TOF_FLAG;
      else
        dist = distance & MAX_DISTANCE_MASK;

      if (forward)
        dist |= FORWARD_FLAG;

      stream.writeInt(dist);
    }
    else
    {
      stream.writeShort(2);
      if (toTof)
        stream.writeShort(forward ? 0 : 4001);
      else
      {
        if (forward)
          stream.writeShort(distance);
        else
          stream.writeShort(distance + OFFSET);
      }
    }
  }
}
