package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.util.GlyphTable;
import com.dalvivik.pma.util.MessageBundle;

public interface GpioEntity2 extends GlyphTable {

  MessageBundle resources =
      new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
  PpmTextField sharedPanel = new PpmTextField();

  /**
   * Signal level constants.
   */
  int LEVEL_LOW = 0;

  int LEVEL_HIGH = 1;

  int LEVEL_PULSE = 2;

  /**
   * Edge constants; EDGE_BOTH is 3, which is what GpioTimer and MovePaperPanel pass to setEdge.
   */
  int EDGE_NONE = 0;

  int EDGE_RISING = 1;

  int EDGE_FALLING = 2;

  int EDGE_BOTH = 3;

  public abstract boolean usesGpioEntity(int type, int ndx,
                                         DefaultMutableTreeNode par);

  public abstract GpioProperties getConfig();

  public abstract void setConfig(GpioProperties config);

  /**
   * @return the name assigned to this entity
   */
  public abstract String getEntityName();

  /**
   * @return the priority of this entity
   */
  public abstract int getPriority();

  /**
   * @return the category to which this entity is assigned
   */
  public abstract int getCategory();

  /**
   * @return the state of this entity
   */
  public abstract int getState();

  public abstract GpioEntity2 read(DataInputStream dis) throws IOException;

  public abstract void write(DataOutputStream dos) throws IOException;
}
