/*
 * Represents an action that starts or stops the timer whose ID is targetId, with 7 as the target
 * type. describe looks the timer up in properties to build its text, and usesGpioEntity reports
 * references to a timer. write adds the target and the action as two shorts after the superclass
 * data.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class TimerEntity
extends LabelCommandAction
{
   public static final int START_ACTION = 0;

   public static final int STOP_ACTION = START_ACTION + 1;

   public static final int ACTION_DEFAULT = STOP_ACTION;
   public static final int ACTION_START_DEFAULT = START_ACTION;

   private int targetId = -1;
   private int action = START_ACTION;

   public static final String[] ACTION_NAMES = {
      "Start", "Stop"
   };

   public TimerEntity()
   {
      super("Timer", 1283);
      targetType = 7;
   }

   public int getTargetId()
   {
      return targetId;
   }

   public void setTargetId(int target)
   {
      targetId = target;
   }

   public void setAction(int a)
   {
      // Values other than 0 and 1 become START_ACTION, which keeps ACTION_NAMES[action] in range
      // in describe.
      action = a >= START_ACTION && a <= STOP_ACTION ? a : START_ACTION;
   }

   public int getAction()
   {
      return action;
   }

   public String describe()
   {
      DisplayItem timer = properties.findEntity(targetId, 7);
      String text = ACTION_NAMES[action] + " ";
      if (timer instanceof GpioTimer)
      {
         text += "\u0100" + timer.getEntityName() + "\u0100";
      }
      else
         text += "\u0100not found!\u0100";
      return text + " timer.";
   }

   public boolean usesGpioEntity(int entityType, int entityId, DefaultMutableTreeNode rootNode)
   {
      int preCount = rootNode.getChildCount();
      // Only timer entities (type 7) with this exact ID match. A match adds one node, so the count
      // comparison reports it.
      if ((entityType == 7) && (targetId == entityId))
         rootNode.add(createTreeNode());
      int postCount = rootNode.getChildCount();
      return (postCount > preCount);
   }

   public GpioEntity2 read(DataInputStream din)
   throws IOException
   {
      // The new instance shares this prototype's properties. Both fields are assigned without
      // setAction's range check.
      TimerEntity action = new TimerEntity();
      action.setProperties(properties);
      action.targetId = din.readShort();
      action.action = din.readShort();
      return action;
   }

   public void write(DataOutputStream dout)
   throws IOException
   {
      super.write(dout);
      // 4 is the byte length of the two shorts that follow.
      dout.writeShort(4);
      dout.writeShort(targetId);
      dout.writeShort(action);
   }

}
