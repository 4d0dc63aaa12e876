package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A GPIO action that moves paper forward or backward by a distance, or to top of form. Its stored
 * form depends on GpioProperties.getPrinterModel().
 */
public class MovePaperEntity extends GpioAction
   {
   private static final int RELATIVE_OFFSET     = 2000;
   private static final int DEFAULT_DISTANCE    = 100;
   /**
    * Distance keeps 15 bits, so the largest distance that can be stored is 32767.
    */
   private static final int DISTANCE_MASK       = 0x7FFF;
   /**
    * In the int form, bit 31 marks forward and bit 30 marks top of form, above the distance bits.
    */
   private static final int FORWARD_BIT         = 1<<31;
   private static final int TOF_BIT             = 1<<30;

   private boolean          topOfForm           = false;
   private boolean          forward             = true;
   private int              distance            = DEFAULT_DISTANCE;

   public MovePaperEntity()
      {
      super("Move Paper", 519);
      hasParameters = true;
      }

   public void setForward(final boolean bool)
      {
      forward = bool;
      }

   public boolean isForward()
      {
      return (forward);
      }

   public void setTopOfForm(final boolean bool)
      {
      topOfForm = bool;
      }

   public boolean isTopOfForm()
      {
      return (topOfForm);
      }

   public void setDistance(final int dis)
      {
      distance = dis;
      }

   public int getDistance()
      {
      // Top of form ignores the stored distance and reports the default 100.
      return (topOfForm ? DEFAULT_DISTANCE : distance);
      }

   public int getMaxDistance()
      {
      return (maxDistanceFor(printerModel));
      }

   public static int maxDistanceFor(final int id)
      {
      // Id 3 caps distance at 100; id 1 allows the full 15-bit range, and every other id is
      // limited to the 2000 offset of the short form.
      return (id == 3 ? 100 : (id == 1 ? DISTANCE_MASK : RELATIVE_OFFSET));
      }

   public int getParamCount()
      {
      return (1);
      }

   public String getResolutionLabel()
      {
      // This is the denominator of the inch unit shown in getInfo.
      return (GpioProperties.getPrinterModel() == 1 ? "288" : "100");
      }

   @Override
   public String getInfo()
      {
      String buf = "Move paper " + '\u0100' + (forward? "Forward" : "Backward") + '\u0100';
      if (topOfForm)
         {
         buf += " to TOF ";
         }
      else
         {
         buf += " over " + '\u0104' + distance + '\u0104' + "/" + getResolutionLabel() + " inch";
         }
      return (buf);
      }

   @Override
   public int validateEntity()
      {
      int status = 0;
      final int ctr = GpioProperties.getPrinterModel();
      // No checks apply when the counter equals this action's printerModel, so status stays 0.
      if (ctr != printerModel)
         {
         // Status is 2 for a backward move under counter 3 or a distance above that counter's cap.
         // Top of form skips the distance check. Otherwise status is 1 when either the counter or
         // printerModel is 1.
         if (ctr == 3 && !forward)
            {
            status = 2;
            }
         else if (topOfForm)
            {
            // ok
            }
         else if (distance > maxDistanceFor(ctr))
            {
            status = 2;
            }
         else if (ctr == 1 || printerModel == 1)
            {
            status = 1;
            }
         }
      return (status);
      }

   @Override
   public GpioEntity read(DataInputStream in) throws IOException
      {
      // Reads into a new instance and leaves this object unchanged.
      MovePaperEntity gpio = new MovePaperEntity();
      final int ctr = GpioProperties.getPrinterModel();
      if (ctr == 1)
         {
         final int ivalue = in.readInt();
         gpio.distance = ivalue & DISTANCE_MASK;

         if ((ivalue & TOF_BIT) == TOF_BIT)
            {
            gpio.topOfForm = true;
            }
         
         if ((ivalue & FORWARD_BIT) == FORWARD_BIT)
            {
            gpio.forward = true;
            }
         else
            {
            gpio.forward = false;
            }
         }
      else
         {
         final short value = in.readShort();
         // Values above 2000 are backward moves offset by 2000, and 4001 is backward to top of
         // form. For example, 2150 reads as backward 150.
         if (value > RELATIVE_OFFSET)
            {
            gpio.topOfForm = (value == 0xFA1);
            gpio.distance = value - RELATIVE_OFFSET;
            gpio.forward = false;
            }
         else
            {
            // Zero means forward to top of form.
            gpio.topOfForm = (value == 0);
            gpio.distance = value & DISTANCE_MASK;
            gpio.forward = true;
            }
         }
      return (gpio);
      }

   @Override
   public void write(DataOutputStream out) throws IOException
      {
      // The parent's data goes first, then the payload size in bytes, then the payload.
      super.write(out);
      
      final int ctr = GpioProperties.getPrinterModel();

      int buf = 0;
      if (ctr == 1)
         {
         out.writeShort(4);
         // Top of form leaves the distance bits zero.
         if (topOfForm)
            {
            buf |= TOF_BIT;
            }
         else
            {
            buf |= (distance & DISTANCE_MASK);
            }
         if (forward)
            {
            buf |= FORWARD_BIT;
            }
         out.writeInt(buf);
         }
      else
         {
         out.writeShort(2);

         if (topOfForm)
            {
            // top of form
            short value;
            if (forward)
               {
               value = (short) 0;
               }
            else
               {
               // This gives 4001, which read turns back into backward top of form.
               value = (short) ((RELATIVE_OFFSET * 2) + 1);
               }
            out.writeShort(value);
            }
         else
            {
            if (forward)
               {
               buf = distance;
               }
            else
               {
               // Backward distances are shifted up by 2000, so 150 becomes 2150.
               buf = distance + RELATIVE_OFFSET;
               }
            out.writeShort((short)buf);
            }
         }
      }
   }
