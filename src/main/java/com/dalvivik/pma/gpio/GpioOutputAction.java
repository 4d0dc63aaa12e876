package com.dalvivik.pma.gpio;

/**
 **************************************************************************************************************
 * This abstract class provides basic properties for GPIO entities in mapping tables such as data fields and signals.
 * 
 **************************************************************************************************************
 */
abstract class GpioOutputAction extends GpioBaseObject implements Cloneable
{
  /**
   * NONE sets the top bits, so it cannot match any index into ACTION_NAMES (0 to 3).
   */
  public final static int NONE = 0xf0000000;

  public final static int DEACTIVATE = 0x00000000;

  public final static int ACTIVATE = 0x00000001;

  public final static int APPLY_PULSE = 0x00000002;

  public final static int APPLY_REPEATED_PULSE = 0x00000003;

  /**
   * Indexed by action type: DEACTIVATE through APPLY_REPEATED_PULSE, 0 to 3.
   */
  public final static String[] ACTION_NAMES =
  { "Deactivate", "Activate", "Apply Pulse", "Apply Repeated Pulse" };

  /**
   * Configured actionType triggered in a mapping
   */
  public int actionType = DEACTIVATE;
  
  /**
   * Repeat count for a mapping
   */
  public int repeatCount = 0;

  /**
   * Indicates activation state for an output mapping
   */
  protected boolean active = false;

  /**
   * Used as a tag for the GUI to check if entity can be edited in current mode
   */
  private boolean editable = true;

  public boolean isActive()
  {
    return active;
  }

  public void setEditable(boolean allow)
  {
    editable = allow;
  }

  public boolean isEditable()
  {
    // Mode 1 (output) entities are never editable, whatever the editable flag says.
    return (GpioProperties.getPrinterModel() == 1 ? false : editable);
  }

  public int getActionType()
  {
    return actionType;
  }

  public void setActionType(int type)
  {
    actionType = type;
  }

}
