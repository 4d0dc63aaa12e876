/*
 * Models an event tied to one timer, which is identified by timerId and looked up as entity type
 * 7. The id is the only state: equals compares it, getInfo and usesGpioEntity resolve or match it,
 * and readFrom and write carry it as two bytes.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class TimerExpired extends FlaggedEntity {
  
  private int timerId = -1;

  public TimerExpired() {
    super("Timer Expired", 131073);
    setOptions(-2147352576);
    setEnabled(true);
    defineEntity = 7;
  }

  public void setTimerId(int id) { timerId = id; }

  public int getTimerId() { return timerId; }

  @Override
  public boolean equals(Object ze) {
    return(ze instanceof TimerExpired && ((TimerExpired)ze).timerId == timerId);
  }

  /**
   * Return a label for display that describes this flagged entity.
   * 
   * @return a display label.
   */
  @Override
  public String getInfo() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Timer ");
    // A null result from this lookup takes the not-found branch.
    final GpioEntity timer = GpioProperties.getEntity(timerId, 7);
    if(timer == null) {
      sb.append("not found").append("'.");
    } else {
      sb.append('\u0100').append(timer.getName()).append('\u0100').append(" expired.");
    }

    return sb.toString();
  }

  /**
   * @return true if the entity (or one of its event / actions) uses the given entity.
   */
  @Override
  public boolean usesGpioEntity(final int type, final int id, final DefaultMutableTreeNode idNode) {
    boolean usesit = false;
    // Only a type-7 reference with this same id counts, and idNode is touched only on a match.
    if(type == 7 && id == timerId) {
      usesit = true;
      idNode.add(createInfoNode());
    }
    return usesit;
  }
  
  /**
   * Read state of TimerExpired event.
   */
  @Override
  public void readFrom(byte[] b) throws IOException {
    final ByteArrayInputStream bis = new ByteArrayInputStream(b);
    final DataInputStream dis = new DataInputStream(bis);
    
    // The short is sign-extended, so bytes 0x80 0x00 give -32768, and any later bytes are ignored.
    timerId = dis.readShort();
  }

  /**
   * Write TimerExpired event data to the given stream.
   */
  @Override
  public void write(final DataOutputStream outStream) throws IOException {
    // The payload is buffered first so that its length (2 here) can precede it.
    final ByteArrayOutputStream dbaos = new ByteArrayOutputStream();
    final DataOutputStream dos = new DataOutputStream(dbaos);

    dos.writeShort((short)timerId);

    final byte[] extraBytes = dbaos.toByteArray();
    outStream.writeShort(extraBytes.length);
    outStream.write(extraBytes);
    // The constructor's event code follows the payload.
    outStream.writeInt(131073);
  }
}
