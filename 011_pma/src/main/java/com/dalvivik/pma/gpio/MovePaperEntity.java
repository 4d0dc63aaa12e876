/*
 * Encodes a paper-move action (forward or backward, by a distance or to top of form) in one of two
 * binary layouts, chosen by manager.getCounter(). Counter 1 uses a 4-byte int holding direction
 * and TOF bits plus a 15-bit distance. Any other counter uses one short, where values above
 * BIAS_OFFSET mean backward. read and write must see the same counter to agree on the layout.
 * validateEntity compares that counter with managerRevision to flag actions whose distance may not
 * fit.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Action that moves the paper forward or backward, either by a distance
 * or to the top of form.
 */

public class MovePaperEntity extends GpioAction
{
  /**
   * In the short layout, a backward distance is stored with 2000 added; 2000 is also the largest
   * distance allowed for version 0.
   */
  private static final int BIAS_OFFSET         = 2000;
  private static final int DEFAULT_DISTANCE    = 100;
  private static final int MAX_DISTANCE_VALUE  = 0x7FFF;
  /**
   * In the int layout, bit 31 means forward and bit 30 means to TOF; the low 15 bits
   * (MAX_DISTANCE_VALUE) hold the distance.
   */
  private static final int FORWARD_BIT         = 0x80000000;
  private static final int TOF_BIT             = 0x40000000;

  private boolean toTof = false;
  private boolean forward = true;
  private int distance = DEFAULT_DISTANCE;

  public MovePaperEntity()
  {
    super("Move Paper", 519);
    latched = true;
  }

  public void setForward(boolean isForward)
  {
    forward = isForward;
  }

  public boolean isForward()
  {
    return forward;
  }

  public void setToTof(boolean value)
  {
    toTof = value;
  }

  public boolean isToTof()
  {
    return toTof;
  }

  public void setDistance(int dist)
  {
    distance = dist;
  }

  public int getDistance()
  {
    // A TOF move reports the default 100 whatever distance is stored.
    return toTof ? DEFAULT_DISTANCE : distance;
  }

  public int getMaxDistance()
  {
    return maxDistanceFor(managerRevision);
  }

  public static int maxDistanceFor(int version)
  {
    return (version == 0) ? BIAS_OFFSET : MAX_DISTANCE_VALUE;
  }

  public int getUnit()
  {
    return 1;
  }

  public String getUnitLabel()
  {
    // Used as the denominator in describe, for example "over 150/100 inch" when the counter is 0.
    return (manager.getCounter() == 0) ? "100" : "288";
  }

  public String describe()
  {
    String baseLabel = "Move paper " + 'Ā' + (forward ? "Forward" : "Backward")
                          + 'Ā';

    return toTof ? baseLabel + " to TOF " : baseLabel +
                   " over Ą" + distance + 'Ą' +
                   "/" + getUnitLabel() + " inch";
  }

  // Returns 2 if the distance exceeds the maximum of the current version,
  // 1 if only the version differs, else 0.
  public int validateEntity()
  {
    int result = 0;
    int version = manager.getCounter();

    // Only a distance move whose counter differs from managerRevision is flagged. For example, a
    // distance of 3000 checked under version 0 exceeds 2000 and gives 2, while 1500 gives 1.
    if (version != managerRevision && !toTof)
    {
      if (distance > maxDistanceFor(version))
        result = 2;
      else
        result = 1;
    }

    return result;
  }

  public GpioEntity read(DataInputStream diStream) throws IOException
  {

    MovePaperEntity movePaperNew = new MovePaperEntity();

    movePaperNew.setGpioProperties(manager);

    if (manager.getCounter() == 1)
    {
      int value = diStream.readInt();
      movePaperNew.distance = value & MAX_DISTANCE_VALUE;
      // When the TOF bit is set, the low bits are not meaningful, because write stores only the
      // flag bits in that case.
      movePaperNew.toTof = (value & TOF_BIT) == TOF_BIT;
      movePaperNew.forward = (value & FORWARD_BIT) == FORWARD_BIT;
    }
    else
    {
      short sValue = diStream.readShort();

      // Values above 2000 decode as backward: 2150 gives a backward move of 150, and 4001 gives a
      // backward move to TOF.
      if (sValue > BIAS_OFFSET)
      {
        movePaperNew.toTof = (sValue == BIAS_OFFSET * 2 + 1);
        movePaperNew.forward = false;
        movePaperNew.distance = sValue - BIAS_OFFSET;
      }
      else
      {
        // A stored 0 decodes as a forward move to TOF.
        movePaperNew.toTof = (sValue == 0);
        movePaperNew.forward = true;
        movePaperNew.distance = sValue & MAX_DISTANCE_VALUE;
      }
    }

    return movePaperNew;
  }

  public void write(DataOutputStream doStream) throws IOException
  {
    super.write(doStream);

    int value = 0;

    if (manager.getCounter() == 1)
    {
      // The 4 is the byte length of the single int that follows.
      doStream.writeShort(4);

      if (toTof)
         value |= TOF_BIT;
      else
         value = distance & MAX_DISTANCE_VALUE;

      if (forward) value |= FORWARD_BIT;
      doStream.writeInt(value);
    }
    else
    {
      doStream.writeShort(2);
      // For example, a backward move of 150 is written as 2150, a forward move of 150 as 150, and
      // a backward TOF move as 4001.
      if (toTof)
         doStream.writeShort(forward ? 0 : 2 * BIAS_OFFSET + 1);
      else
         if (forward)
            doStream.writeShort(distance);
         else
            doStream.writeShort(distance + BIAS_OFFSET);
    }
  }
}
