/*
 * Holds a timer label action: the id of a timer entity in group 7 and whether the action starts or
 * stops it. describe looks that id up through the inherited manager and reports "not found!" when
 * the lookup does not yield a TimerEntity. usesGpioEntity adds this action's tree node only when
 * asked about group 7 and this timer's id. read builds a new instance from two shorts; write emits
 * the parent's data, a length of 4, and then the same two shorts.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This definition is used to describe operations with a user timer.
 */
public class GpioTimer extends LabelAction
{
  public static final int START       = 0;
  public static final int STOP        = 1;
  public static final int STOP_VALUE  = 1;
  public static final int START_VALUE = 0;

  private int timerId = -1;
  /**
   * Used as an index into stateNames, so it must stay 0 (Start) or 1 (Stop).
   */
  private int state = START;

  public static final String[] stateNames =
  {"Start",
   "Stop"};


  public GpioTimer()
  {
    super("Timer", 1283);
    groupId = 7;
  }

  public int getTimerId()
  {
    return timerId;
  }

  public void setTimerId(int value)
  {
    timerId = value;
  }

  public void setState(int value)
  {
    // Out-of-range input falls back to START; for example, setState(5) stores 0.
    state = (value >= START && value <= STOP) ? value : START;
  }

  public int getState()
  {
    return state;
  }

  public String describe()
  {
    // Group 7 is the same group the constructor assigns and that usesGpioEntity matches on.
    IdentifiedEntity currentTimer = manager.findEntity(timerId, 7);
    String resultString = stateNames[state] + " " ;

    if (currentTimer instanceof TimerEntity)
    {
      // The identifier is wrapped in the same marker character on both sides, matching the marker
      // used in the not-found text.
      resultString += "Ā" + currentTimer.getIdentifier() + "Ā";
    }
    else
      resultString += "Ānot found!Ā";

    return resultString + " timer.";
  }

  public boolean usesGpioEntity(int entityId, int instance, 
                                DefaultMutableTreeNode tNode)
  {

    int initalCount = tNode.getChildCount();

    // Both tests must pass: a matching instance id under any other entity group adds nothing.
    if (entityId == 7)
    if (instance == timerId)
    {
        tNode.add(createTreeNode());
    }

    // Comparing child counts tells the caller whether this call added a node.
    return (tNode.getChildCount() > initalCount);
  }



  public GpioEntity read(DataInputStream diStream) throws IOException
  {

    // The receiver only serves as a factory: a fresh instance is filled and returned, and it gets
    // the receiver's manager so its later lookups resolve.
    GpioTimer gtNew = new GpioTimer();

    gtNew.setGpioProperties(manager);
    gtNew.timerId = diStream.readShort();
    gtNew.state = diStream.readShort();
    return gtNew;
  }

  public void write(DataOutputStream doStream) throws IOException
  {
    super.write(doStream);
    // The 4 is the byte length of the two shorts written after it.
    doStream.writeShort(4);
    doStream.writeShort(timerId);
    doStream.writeShort(state);
  }


}
