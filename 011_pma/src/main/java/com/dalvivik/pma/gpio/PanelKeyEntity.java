/*
 * Event for panel key presses, stored as a keyMask whose bits match key entries from one of two
 * tables. managerRevision picks the seven-entry BASIC_KEYS table when it is 0 and the twelve-entry
 * table otherwise. A single key is written as its key code; several keys, or a non-zero modifier,
 * use a longer record that carries the mask. setKeyMask keeps the option bit and length in step
 * with the number of selected keys. validateEntity compares the stored revision with the manager's
 * counter to tell whether the key set needs remapping.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * PanelKeyEntity .
 *
 */
public class PanelKeyEntity extends GpioEvent
  implements GpioRawEntity {

  public static final int MODE_NONE2 = 0;
  public static final int MODE_ANY = 1;
  public static final int MODE_ALL = 2;

  // keys for manager revision 0
  public static final ChoiceItem[] BASIC_KEYS = {
    new ChoiceItem(0x01, GpioEntity.resources.getString("keyPause"), 0x0400),
    new ChoiceItem(0x02, GpioEntity.resources.getString("keyMenu"), 0x0401),
    new ChoiceItem(0x04, GpioEntity.resources.getString("keyEnter"), 0x0402),
    new ChoiceItem(0x08, GpioEntity.resources.getString("keyLeft"), 0x0403),
    new ChoiceItem(0x10, GpioEntity.resources.getString("keyRight"), 0x0404),
    new ChoiceItem(0x20, GpioEntity.resources.getString("keyUp"), 0x0405),
    new ChoiceItem(0x40, GpioEntity.resources.getString("keyDown"), 0x0406)
  };

  // keys for later manager revisions
  public static final ChoiceItem[] EXTENDED_KEYS = {
    new ChoiceItem(0x01, GpioEntity.resources.getString("keyOnlineClear"), 0x0400),
    new ChoiceItem(0x02, GpioEntity.resources.getString("keyPaperAdvance"), 0x0401),
    new ChoiceItem(0x04, GpioEntity.resources.getString("keyViewEject"), 0x0402),
    new ChoiceItem(0x08, GpioEntity.resources.getString("keyCancel"), 0x0403),
    new ChoiceItem(0x10, GpioEntity.resources.getString("keySetTof"), 0x0404),
    new ChoiceItem(0x20, GpioEntity.resources.getString("keyPrtConfig"), 0x0405),
    new ChoiceItem(0x40, GpioEntity.resources.getString("keyJobSelect"), 0x0406),
    new ChoiceItem(0x80, GpioEntity.resources.getString("keyEnter"), 0x0407),
    new ChoiceItem(0x100, GpioEntity.resources.getString("keyUpImp"), 0x0408),
    new ChoiceItem(0x200, GpioEntity.resources.getString("keyNext"), 0x0409),
    new ChoiceItem(0x400, GpioEntity.resources.getString("keyDownImp"), 0x040A),
    new ChoiceItem(0x800, GpioEntity.resources.getString("keyPrev"), 0x040B),
  };

  /**
   * One bit per key, using the item codes of the active table: bits 0x01 to 0x40 for revision 0,
   * or 0x01 to 0x800 later, each paired with a key code counting up from 0x0400.
   */
  private int keyMask = 1;
  private int modifier = 0;

  public PanelKeyEntity() {
    super();
    category = -2147482624;
    latched = true;
    name = "Panel Key";
    id = 131074;
    setOptionBits(true, 458752);
  }

  public PanelKeyEntity(GpioProperties properties, int code) {
    this();
    setGpioProperties(properties);
    // The given key code is matched against each item's key code to find its mask bit; with no
    // match the default mask 1 stays.
    ChoiceItem[] array = managerRevision == 0 ? BASIC_KEYS : EXTENDED_KEYS;
    for (int i = 0; i < array.length; i++) {
      if (array[i].extra == code) {
        keyMask = array[i].code;
        break;
      }
    }
  }

  //--------------
  // accessors
  //--------------

  public void setKeyMask(int value) {
    keyMask = value;
    Object[] keys = selectedKeys();
    // Whether more than one key is selected becomes the state passed for option bit 1, and the
    // length is 3 in that case, otherwise 0.
    setOptionBits(keys.length > 1, 1);
    setLength(keys.length > 1 ? 3 : 0);
  }

  public int getKeyMask() {
    return keyMask;
  }

  //-------------
  // operations
  //-------------

  public boolean equals(Object object) {
    if (object instanceof PanelKeyEntity) {
      // Only keyMask is compared; modifier and revision do not affect equality.
      return ( (PanelKeyEntity) object).keyMask == keyMask;
    }
    return false;
  }

  public String describe() {
    Object[] keys = selectedKeys();
    String summary = "Key ";
    for (int i = 0; i < keys.length; i++) {
      ChoiceItem key = (ChoiceItem) keys[i];
      summary += i == 0 ? "" : " + ";
      summary += ("Ā" + key.label + "Ā");
    }
    summary += " pressed.";
    return summary;
  }

  private Object[] selectedKeys() {
    Vector keys = new Vector();
    ChoiceItem[] array = managerRevision == 0 ? BASIC_KEYS : EXTENDED_KEYS;
    for (int i = 0; i < array.length; i++) {
      // A key counts only when all bits of its code are set. Mask bits with no entry in the active
      // table are dropped, so 0x80 under revision 0 selects no keys.
      if ( (keyMask & array[i].code) == array[i].code) {
        keys.addElement(array[i]);
      }
    }
    return keys.toArray();
  }

  private int highestKeyBit() {
    // Scans from bit 31 down; an empty mask and a mask holding only bit 0 both return 0.
    for (int i = 31; i >= 0; i--) {
      int thisBit = 1 << i;
      if ( (keyMask & thisBit) == thisBit) {
        return i;
      }
    }
    return 0;
  }

  public int validateEntity() {
    int fixThis = 0;
    int newRevision = manager.getCounter();
    if (newRevision != managerRevision) {
      // Going back to revision 0 returns 2 when any key bit is at index 7 or above, beyond the
      // seven basic keys; for example mask 0x80 gives bit 7. Any other revision change returns 1,
      // and an unchanged revision returns 0.
      if (newRevision == 0 && highestKeyBit() >= BASIC_KEYS.length) {
        fixThis = 2; //can't map keys down
      }
      else {
        fixThis = 1;
      }
    }
    return fixThis;
  }

  public void loadBytes(byte[] data) throws IOException {
    ByteArrayInputStream pack = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(pack);
    // Going through setKeyMask also refreshes the option bit and length.
    setKeyMask(in.readInt());
    modifier = in.readShort();
  }

  public void write(DataOutputStream stream) throws IOException {
    Object[] keys = selectedKeys();
    // Long form: tag 0x0006, the 32-bit mask, the 16-bit modifier, then the same constant the
    // constructor uses as the id.
    if (keys.length > 1 || modifier != 0) {

      stream.writeShort(0x0006);
      stream.writeInt(keyMask);
      stream.writeShort(modifier);
      stream.writeInt(131074);
    }
    else if (keys.length == 1) {

      // A single key with no modifier writes 0 and then that key's code. With no keys and no
      // modifier, nothing is written.
      stream.writeShort(0);
      stream.writeInt( ( (ChoiceItem) keys[0]).extra);

    }
  }
}
