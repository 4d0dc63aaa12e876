package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.HexTextField;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ModelEntity;

/**
 *************************************************************************************************
 * This interface provides basic methods for GPIO entities such as data fields, timers, signals, and
 * conditions.
 * 
 * @see com.dalvivik.pma.components.HexTextField
 ************************************************************************************************* 
 */
public abstract interface GpioEntity extends ModelEntity
{
  /**
   * Holds all message bundle resources for this class and allows sub-classes to share
   */
  public final static MessageBundle resources = new MessageBundle('e',
      "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Holds text fields that can be shared between sub-classes
   */
  public final static HexTextField sharedComponents = new HexTextField();

  /**
   * Input mode
   */
  public final static int MODE_INPUT = 0;

  /**
   * Output mode
   */
  public final static int MODE_OUTPUT = 1;

  /**
   * Bi-directional mode
   */
  public final static int MODE_BIDIRECTIONAL = 2;

  /**
   * Signal states
   */
  public final static int STATE_OFF = 0;
  public final static int STATE_ON = 1;
  public final static int STATE_TOGGLE = 2;
  public final static int STATE_PULSE = 3;

  /**
   * Tells whether this entity refers to the entity of the given kind and index, searching from
   * root.
   */
  public abstract boolean usesGpioEntity(int kind, int index, DefaultMutableTreeNode root);

  public abstract GpioProperties getConfig();

  public abstract void setConfig(GpioProperties config);

  public abstract String getDescription();

  public abstract int getKind();

  public abstract int getIndex();

  public abstract int getMode();

  /**
   * Returns a new entity decoded from the stream; the receiver is not changed. It must read fields
   * in the same order write emits them.
   */
  public abstract GpioEntity read(DataInputStream in) throws IOException;

  public abstract void write(DataOutputStream out) throws IOException;

}
