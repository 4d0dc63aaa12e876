/*
 * Configuration made of blocks at addresses 0-8 and extra blocks at 32768-32771; it maps addresses
 * to blocks for reading and writes the blocks out in a fixed order. As a listener to block events,
 * it merges option changes from all blocks into the version block's product options with a bitwise
 * OR. Level changes raise the version block's index or recompute it. While refreshAll runs, the
 * busy flag makes propertyChange return at once, so these recalculations are skipped during
 * refresh. It also gives shortcuts to the name, text and counter blocks and to the entity lists of
 * certain blocks.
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

public class GpioProperties implements GpioConstants, PropertyChangeListener
{
  private MappingTableList optionsBlock = new MappingTableList(this);
  private VersionBlock levelBlock = new VersionBlock(this);
  private ConfigBlock bulkBlock = new ConfigBlock(this);
  private CounterBlock counterBlock = new CounterBlock(this);
  /**
   * Each array position is the block address used by getBlock and writeConfig, and getEntities and
   * getEntityInstance cast fixed positions 3-6 to EntityBlock, so reordering breaks both.
   */
  private final BlockEntity blocks[] =
  {
    optionsBlock,
    levelBlock,
    counterBlock,
    new EntityBlock(this, 3, EntityFactory.EMPTY_ENTITY),  // Data Fields
    new EntityBlock(this, 4, new GroupEntity()),
    new EntityBlock(this, 5, new SectionEntity()),  // Sections
    new EntityBlock(this, 6, new GpioTimer()),   // Timers
    bulkBlock,
    new DebounceBlock()
  };
  private DocumentNameBlock nameBlock = new DocumentNameBlock(this);
  private PasswordBlock textBlock = new PasswordBlock(this);
  /**
   * Entry i has address 32768 + i; for example, textBlock is 32769.
   */
  private final BlockEntity extraBlocks[] =
  {
    nameBlock,
    textBlock,
    optionsBlock.mappingBlock,
    new VersionControlBlock()
  };

  protected GpioConfigFrame2 owner = null;
  private int flags = 0;
  private boolean busy = false;

  public GpioProperties(GpioConfigFrame2 owner)
  {
      // Block 8 is built without this configuration, so it is registered as a listener explicitly.
      this.owner = owner;
      ((BlockEntity)blocks[8]).addListener(this);
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    if (busy) return;

    String eventName = evt.getPropertyName();
    Object prevObj = evt.getOldValue();
    Object nextObj = evt.getNewValue();
    Object eventObj = evt.getSource();

    if (eventName.equals(BlockEntity.optionsChangedEvent))
    {
      // The casts rely on fireChange sending Integer old and new values for both event names.
      updateOptions(eventObj, ((Integer)prevObj).intValue(), ((Integer)nextObj).intValue());
    }
    else if (eventName.equals(BlockEntity.levelChangedEvent))
    {
      updateLevel((Integer)prevObj, (Integer)nextObj);
    }
  }

  /**
   * The block that fired adds the new value from the event and every other block adds its current
   * kind; the version block is left out so that its own product options are not fed back. Kinds
   * 0x1 and 0x4 plus an event value of 0x2 give 0x7.
   */
  private void updateOptions(Object blockObj, int prevOpt, int nextOpt)
  {
    int options = 0;
    BlockEntity[] blks = allBlocks();
    for (int i=0; i < blks.length; i++)
    {
      BlockEntity blk = blks[i];
      if (blk == blockObj)
        options |= nextOpt;
      else if (blk != levelBlock) // ignore level block options
        options |= blk.getKind();
    }
    levelBlock.setProductOptions(options);
  }

  /**
   * On a decrease the version block gets the highest index among the other blocks, but not less
   * than the new value; a block dropping from 5 to 2 while another sits at 3 gives 3. On an
   * increase the index only moves up.
   */
  private void updateLevel(int prevLev, int nextLev)
  {
    if (nextLev < prevLev)
    {
      int minLevel = nextLev;
      BlockEntity[] blks = allBlocks();
      for (int i=0; i < blks.length; i++)
      {
        BlockEntity blk = blks[i];
        if (blk != levelBlock) // ignore level block
          minLevel = Math.max(blk.getIndex(), minLevel);
      }
      levelBlock.setIndex(minLevel);
    }
    else if (nextLev > levelBlock.getIndex())
      levelBlock.setIndex(nextLev);
  }

  /**
   * Addresses 0-8 map directly and 32768-32771 map into extraBlocks; for example, 32770 resolves
   * to optionsBlock.mappingBlock. Negative addresses, 9-32767 and addresses above 32771 return
   * null.
   */
  public BlockEntity getBlock(int blockAddr)
  {
    BlockEntity block = null;
    if (blockAddr >= 0 && blockAddr < blocks.length)
      block = blocks[blockAddr];
    else if (blockAddr >= 32768)
    {
      int index = blockAddr-32768;
      if (index < extraBlocks.length)
        block = extraBlocks[index];
    }

    return block;
  }

  public void setCounter(int count)
  {
    counterBlock.setCount(count);
  }

  public int getCounter()
  {
    return counterBlock.getCount();
  }

  public int getLevel()
  {
    return levelBlock.getIndex();
  }

  public void applyOptions(boolean set, int options)
  {
  }

  public boolean hasOption(int option)
  {
    return levelBlock.hasOption(option);
  }

  public void setName(String name)
  {
    nameBlock.setDocumentName(name);
  }

  public String getName()
  {
    return nameBlock.getDocumentName();
  }

  public void setText(String text)
  {
    textBlock.setPassword(text);
  }

  public String getText()
  {
    return textBlock.getPassword();
  }

  /**
   * Type 0 maps to block 3, 1 to block 5, 2 to block 4, 6 to the options table list and 7 to block
   * 6; any other type gives null.
   */
  public Vector getEntities(int type)
  {
    Vector list = null;
    switch (type)
    {
      case 0:
        list = ((EntityBlock)blocks[3]).getEntityList();
        break;
      case 1:
        list = ((EntityBlock)blocks[5]).getEntityList();
        break;
      case 2:
        list = ((EntityBlock)blocks[4]).getEntityList();
        break;
      case 6:
         list = optionsBlock.getTableList();
         break;
      case 7:
        list = ((EntityBlock)blocks[6]).getEntityList();
        break;
    }

    return list;
  }

  public GpioEntity2 findEntity(int id, int type)
  {
    return findById(id, getEntities(type));
  }

  private boolean isValidType(int type)
  {
    return type >= 0 && type <= 8;
  }

  public GpioEntity2 getFirstEntity(int type)
  {
      Vector list = getEntities(type);
      return list!=null&&list.size()>0?(GpioEntity2)list.elementAt(0):null;
  }

  public static GpioEntity2 findById(int id, Vector list)
  {
      // find existing
      GpioEntity2 resp = null;
      if (list != null)
      {
        Enumeration en = list.elements();
        // Stops at the first element whose id matches and skips elements that are not GpioEntity2;
        // a null list gives null.
        while (en.hasMoreElements() && resp == null)
        {
          Object obj = en.nextElement();
          if (obj instanceof GpioEntity2 && ((GpioEntity2)obj).getId() == id)
          {
            resp = (GpioEntity2)obj;
          }
        }
      }

      return resp;
  }

  protected GpioEntity2 getEntityInstance(int type) throws NoSuchElementException
  {
    GpioEntity2 entity=null;
    // A type outside 0-8 returns null without throwing, while 3, 4, 5, 6 and 8 reach the default
    // and throw.
    if (isValidType(type))
    {
      switch (type)
      {
	    case 0:      entity = ((EntityBlock)blocks[3]).getPrototype(); break;
	    case 1:      entity = ((EntityBlock)blocks[5]).getPrototype(); break;
	    case 2:      entity = ((EntityBlock)blocks[4]).getPrototype(); break;
	    case 7:      entity = ((EntityBlock)blocks[6]).getPrototype(); break;
	    default:
	      throw new NoSuchElementException("GpioProperties.getEntityInstance() - Invalid entity type ["+type+"]");
      }
    }
	return(entity);
  }

  private BlockEntity[] allBlocks()
  {
    // Builds a fresh array of the 9 fixed blocks followed by the 4 extra blocks, which is the
    // order in which updateOptions and updateLevel scan them.
    BlockEntity[] blks = new BlockEntity[blocks.length + extraBlocks.length];
    int idx = 0;
    for (int i=0; i < blocks.length; i++)
      blks[idx++] = blocks[i];
    for (int i=0; i < extraBlocks.length; i++)
      blks[idx++] = extraBlocks[i];
    return blks;
  }

  public void refreshAll()
  {
    // The test and the set of busy happen under the monitor, so a second caller returns
    // immediately; finally clears the flag even if a refresh throws, and an exception ends the
    // loop at the failing block.
    synchronized(this)
    {
      if (busy) return;
      busy = true;
    }

    try
    {
      BlockEntity[] blks = allBlocks();
      for (int i=0; i < blks.length ; i++)
        blks[i].refresh();
    }
    catch (Exception ex)
    {
      System.out.println(ex);
    }
    finally
    {
      busy = false;
    }
  }

  public void addFlags(int flag) { flags |= flag; }
  /**
   * True only when every bit in flags2 is set, so hasFlags(0) is always true.
   */
  public boolean hasFlags(int flags2) { return (flags&flags2) == flags2; }

  /**
   * The version block (address 1) is written directly to out before all other blocks, which are
   * buffered in this order: block 7 if option 1 is set, then 8, 3, 5, 4, 6, 32768, 32769, 2, 0,
   * 32770, 32771.
   */
  public void writeConfig(DataOutputStream out) throws IOException
  {
    // give the shared empty block a reference to this configuration
    BlockEntity.EMPTY.setConfig(this);

    // get buffered data stream
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream buff = new DataOutputStream(buffer);

    // with option 1 the bulk block is embedded, otherwise its initial input replaces the default action's key code
    ConfigBlock cfgBlock = (ConfigBlock)getBlock(7);
    // Changes the static DEFAULT_ACTION, so its key code after the write depends on the last
    // configuration written.
    if (cfgBlock.hasOption(1))
    {
        cfgBlock.write(buff); // create embedded config
        GpioAction.DEFAULT_ACTION.keyCode = 0;
    }
    else
        GpioAction.DEFAULT_ACTION.keyCode = cfgBlock.getInitialInput(); // replace default action

    getBlock(8).write(buff);
    getBlock(3).write(buff);
    getBlock(5).write(buff);
    getBlock(4).write(buff);
    getBlock(6).write(buff);
    getBlock(32768).write(buff);
    getBlock(32769).write(buff);

    getBlock(2).write(buff);
    getBlock(0).write(buff);
    getBlock(32770).write(buff);
    getBlock(32771).write(buff);
    getBlock(1).write(out);

    // write buffered data after the version block
    out.write(buffer.toByteArray());
  }
}
