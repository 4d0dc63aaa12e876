/*
 * Holds the GPIO configuration as a fixed set of block entities. Nine blocks are indexed 0 to 8,
 * and three extra blocks are addressed from 32768 upward. As a PropertyChangeListener it keeps the
 * options block's combined option bits and level in step with what the other blocks report.
 * Lookups by kind map onto the entity blocks and their vectors. refresh resets every block with a
 * reentrancy guard, and writeTo serialises the blocks in a fixed order.
 */
package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class GpioProperties implements GpioEntity, PropertyChangeListener {

  private MappingBlock levelHandler  = new MappingBlock(this);
  private VersionBlock optionsHandler = new VersionBlock(this);
  private ConfigurationBlock outputHandler  = new ConfigurationBlock(this);
  private ModeBlock modeHandler = new ModeBlock(this);
  /**
   * Array positions are load-bearing. getEntities, getEntityInstance and writeTo cast indexes 3 to
   * 6 to EntityBlock and index 7 to ConfigurationBlock, so reordering breaks them.
   */
  private final BlockEntity[] entities = {
      levelHandler,
      optionsHandler,
      modeHandler,
      new EntityBlock(this, 3, EntityRegistry.NONE),
      new EntityBlock(this, 4, new CounterBlock()),
      new EntityBlock(this, 5, new SectionEntity()),
      new EntityBlock(this, 6, new GpioTimer()),
      outputHandler,
      new DebounceBlock(),
  };

  private DocumentNameBlock nameHandler = new DocumentNameBlock(this);
  private PasswordBlock descriptionHandler = new PasswordBlock(this);
  /**
   * getEntity reaches these as 32768, 32769 and 32770.
   */
  private final BlockEntity[] extraEntities = {nameHandler, descriptionHandler, levelHandler.tableNames};
  protected PanelDialog owner = null;
  private int optionFlags = 0;
  /**
   * While refresh is resetting blocks, this flag makes propertyChange ignore every event.
   */
  private boolean refreshing = false;
  private Object levelSource = null;

  public GpioProperties(final PanelDialog owner) {
    this.owner = owner;
    // Index 8 is the DebounceBlock, which is constructed without an owner and attached here.
    entities[8].attach(this);
  }

  public void propertyChange(final PropertyChangeEvent e) {
    if (!refreshing) {
      final String ev = e.getPropertyName();
      Object oldValue = e.getOldValue();
      Object newValue = e.getNewValue();
      Object src = e.getSource();
      if (ev.equals("OPTIONS_CHANGED")) {
        // Both event values are assumed to be Integer; other types throw ClassCastException.
        notifyOptionsChanged(src, ( (Integer) oldValue).intValue(),
                             ( (Integer) newValue).intValue());
      }
      else if (ev.equals("LEVEL_CHANGED")) {
        // The reporting block is remembered so that updateLevel leaves it out of the
        // recomputation.
        levelSource = src;
        updateLevel( (Integer) oldValue, (Integer) newValue);
      }

    }
  }

  private void notifyOptionsChanged(Object src, int oldValue, int newValue) {
    // This ORs every block's options, using the reported new value for the source block and
    // skipping optionsHandler's own stale aggregate. For example, a source reporting 0x4 and
    // another block holding 0x1 give 0x5.
    int options = 0;
    BlockEntity[] e = collectEntities();
    BlockEntity entity;
    int i = 0;
    for (; i < e.length; i++) {
      entity = e[i];
      if (entity == src) {
        options |= newValue;
      }
      else if (entity != optionsHandler) {
        options |= entity.getOptions();
      }
    }
    optionsHandler.setOptions(options);
  }

  private void updateLevel(int oldValue, int newValue) {
    // On a decrease, the level is recomputed as the maximum over the other blocks and the new
    // value. For example, a source dropping from 5 to 2 while another block is at 3 gives 3. On an
    // increase, the level is only raised, never lowered.
    if (newValue < oldValue) {
      int level = newValue;
      BlockEntity[] e = collectEntities();
      BlockEntity entity;
      int i = 0;
      for (; i < e.length; i++) {
        entity = e[i];
        if (entity != optionsHandler && entity != levelSource) {
          level = Math.max(entity.getLevel(), level);
        }
      }
      optionsHandler.setLevel(level);
    }
    else if (newValue > optionsHandler.getLevel()) {
      optionsHandler.setLevel(newValue);
    }
  }

  // indexes from 32768 on address the extra entities
  public BlockEntity getEntity(final int i) {
    // Negative indexes, 9 to 32767, and indexes past the extras all return null.
    if (i >= 0 && i < entities.length) {
      return entities[i];
    }
    else if (i >= 32768) {
      int j = i - 32768;
      if (j < extraEntities.length) {
        return extraEntities[j];
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
  }

  public void setMode(int mode) {
    modeHandler.setMode(mode);
  }

  public int getMode() {
    return modeHandler.getMode();
  }

  public int getLevel() {
    return optionsHandler.getLevel();
  }

  /**
   * This is an empty implementation; state changes are ignored.
   */
  public void onStateChange(final boolean flag, final int i) {
  }

  public boolean hasOption(final int i) {
    return optionsHandler.testOption(i);
  }

  public void setName(final String name) {
    nameHandler.setName(name);
  }

  public String getName() {
    return nameHandler.getName();
  }

  public void setDescription(final String desc) {
    descriptionHandler.setPassword(desc);
  }

  public String getDescription() {
    return descriptionHandler.getPassword();
  }

  /**
   * Only kinds 0, 1, 2, 6 and 7 are mapped, and any other kind returns null. Kind 1 uses
   * entities[5] and kind 2 uses entities[4].
   */
  public Vector getEntities(int kind) {
    Vector vector = null;
    switch (kind) {
      case 0:
        vector = ( (EntityBlock) entities[3]).getEntitiesVector();
        break;

      case 1:
        vector = ( (EntityBlock) entities[5]).getEntitiesVector();
        break;

      case 2:
        vector = ( (EntityBlock) entities[4]).getEntitiesVector();
        break;

      case 6:
        vector = levelHandler.getTables();
        break;

      case 7:
        vector = ( (EntityBlock) entities[6]).
            getEntitiesVector();
        break;
    } //end switch
    return vector;
  }

  private boolean isValidEntityType(int type) {
    return type >= 0 && type <= 8;
  }

  public DisplayItem getFirstEntity(final int kind) {
    final Vector vector = getEntities(kind);
    DisplayItem result = null;
    if (vector != null && vector.size() > 0) {
      result = (DisplayItem) vector.elementAt(0);
    }
    return result;
  }

  public DisplayItem findEntity(final int type, final int kind) {
    return findByType(type, getEntities(kind));
  }

  public static DisplayItem findByType(final int type, final Vector vector) {
    DisplayItem result = null;
    if (vector != null) {
      Object object;
      DisplayItem item;
      Enumeration enumeration = vector.elements();
      // The scan stops at the first DisplayItem whose type matches, and elements that are not
      // DisplayItems are skipped.
      while (enumeration.hasMoreElements() && result == null) {
        object = enumeration.nextElement();
        if (object instanceof DisplayItem) {
          item = (DisplayItem) object;
          if (item.getType() == type) {
            result = (DisplayItem) object;
          }
        }
      }
    }
    return result;
  }

  protected DisplayItem getEntityInstance(final int kind) throws
      NoSuchElementException {
    DisplayItem result = null;
    if (isValidEntityType(kind)) {
      switch (kind) {
        case 0:
          result = ( (EntityBlock) entities[3]).
              getEntityPrototype();
          break;
        case 1:
          result = ( (EntityBlock) entities[5]).
              getEntityPrototype();
          break;
        case 2:
          result = ( (EntityBlock) entities[4]).
              getEntityPrototype();
          break;
        case 7:
          result = ( (EntityBlock) entities[6]).
              getEntityPrototype();
          break;
        default:
          throw new NoSuchElementException(
              "GpioProperties.getEntityInstance() - Invalid entity type [" + kind +
              "]");

      }
    }
    return result;
  }

  private BlockEntity[] collectEntities() {
    // A new array is built on each call, with the main blocks first and then the extras, which is
    // the order refresh and the option/level loops follow.
    BlockEntity[] allEntities = new BlockEntity[entities.length +
        extraEntities.length];
    int index = 0;

    for (int i = 0; i < entities.length; i++) {
      allEntities[index++] = entities[i];
    }

    for (int i = 0; i < extraEntities.length; i++) {
      allEntities[index++] = extraEntities[i];
    }

    return allEntities;
  }

  public void refresh() {
    // The check-and-set runs under the lock, so an overlapping call returns at once. The flag is
    // cleared in finally even when a reset throws; the exception is printed and the remaining
    // blocks are not reset.
    synchronized (this) {
      if (refreshing) {
        return;
      }
      refreshing = true;
    }
    try {
      BlockEntity[] entitiesArray = collectEntities();
      for (int i = 0; i < entitiesArray.length; i++) {
        entitiesArray[i].reset();
      }
    }
    catch (Exception exception) {
      System.out.println(exception);
      return;
    }
    finally {
      refreshing = false;
    }
  }

  public void addOption(final int option) {
    // These flags are separate from optionsHandler's options. isOptionSet is true only when every
    // bit of the mask is set.
    optionFlags |= option;
  }

  public boolean isOptionSet(final int option) {
    return (optionFlags & option) == option;
  }

  // entity 1 goes straight to the output, followed by the buffered rest
  public void writeTo(final DataOutputStream dataoutputstream) throws IOException {
    BlockEntity.EMPTY.bind(this);
    ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
    DataOutputStream dataoutput = new DataOutputStream(bytearray);
    ConfigurationBlock block = (ConfigurationBlock)getEntity(7);
    // Configuration flag 1 decides whether block 7 is written at all. When it is not written, the
    // default action's status takes the block's initial input instead of 0.
    if (block.isFlagSet(1)) {
      block.write(dataoutput);
      GpioAction2.DEFAULT_ACTION.status = 0;
    }
    else {
      GpioAction2.DEFAULT_ACTION.status = block.getInitialInput();
    }
    // The buffered blocks are written in this fixed order, which differs from their index order.
    getEntity(8).write(dataoutput);
    getEntity(3).write(dataoutput);
    getEntity(5).write(dataoutput);
    getEntity(4).write(dataoutput);
    getEntity(6).write(dataoutput);
    getEntity(32768).write(dataoutput);
    getEntity(32769).write(dataoutput);
    getEntity(2).write(dataoutput);
    getEntity(0).write(dataoutput);
    getEntity(32770).write(dataoutput);
    getEntity(1).write(dataoutputstream);
    dataoutputstream.write(bytearray.toByteArray());
  }

}
