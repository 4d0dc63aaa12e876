package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ReportEntity models the execution of a GPIO REPORT.
 */
public class ReportEntity
    extends AbstractGpioEntity {

  /** The maximum number of each entity. */
  public static final int MAX_ID = 256;
  /** The names of the different types of execute. */
  public static final String TYPE_NAMES[] = new String[] {
      "Static String", "Data Field"};

  private int entityIds[] = new int[0];

  /**
   * Creates Report Entity.
   */
  public ReportEntity() {
    // New reports start with flag bit 1 set, which marks the entity as needing the Advanced GPIO
    // Manager (see getRequirementError), and with a level of 3.
    setFlag2(true, 1);
    setDelay(3);
  }

  public int getMaxId() {
    return MAX_ID;
  }

  public String getEntityType() {
    return "Report";
  }

  /** {@inheritDoc} */
  public int[] getEntityIds() {
    return entityIds;
  }

  /**
   * Sets the ids.
   *
   * @param values int[]
   */
  public void setEntityIds(int[] values) {
    // Null becomes an empty array, so entityIds is never null. A non-null array is kept as given,
    // not copied.
    entityIds = values == null ? new int[0] : values;
  }

  /** {@inheritDoc} */
  public boolean containsEntity(int entityId) {
    for (int i = 0; i < entityIds.length; i++) {
      if (entityIds[i] == entityId) {
        return true;
      }
    }
    return false;
  }

  /** {@inheritDoc} */
  public String toString() {
    return getName();
  }

  /**
   * Builds a non-HTML description for the entities configured for this REPORT
   * block.
   *
   * @param manager GpioManager
   *
   * @return the built description
   */
  public String describePlain(GpioManager manager) {
    return describe(manager, false);
  }

  /**
   * Builds a description for the entities configured for this REPORT block.
   *
   * @param manager GpioManager
   * @param htmlFormat <code>true</code> to format into HTML <code>false</code> to format into plain
   *        text
   *
   * @return the built description
   */
  public String describe(GpioManager manager, boolean htmlFormat) {
    Vector sections = manager.getEntities(1);

    return describeEntities(manager, sections, htmlFormat);
  }

  /**
   * Builds a description for the entities configured for this REPORT block.
   *
   * @param manager GpioManager
   * @param sections Vector
   * @param htmlFormat <code>true</code> to format into HTML <code>false</code> to format into plain
   *        text
   *
   * @return the built description
   */
  public String describeEntities(GpioManager manager, Vector sections, boolean htmlFormat) {
    String result = (htmlFormat ? "<HTML>" : "");
    for (int i = 0; i < entityIds.length; i++) {
      // Every id must resolve to a section in sections, or the next line throws a
      // NullPointerException.
      DataSection section = (DataSection) GpioManager.findEntity(entityIds[i], sections);

      String value = section.getPreview(0, null);
      value = (htmlFormat ? "<P>" + value + "</P>" : value);
      result += value;
    }
    result += (htmlFormat ? "</HTML>" : "");
    return result;
  }

  /** {@inheritDoc} */
  public void write(DataOutputStream out) throws IOException {
    out.writeShort(getId());
    // Uses the platform default charset. read() decodes the same way, so both ends must share that
    // charset.
    byte bytes[] = getName().getBytes();
    out.writeShort(bytes.length);
    if (bytes.length > 0) {
      out.write(bytes);
    }
    // The count and each id are written as shorts, so ids above 32767 do not come back unchanged.
    // MAX_ID of 256 keeps entity ids well inside that range.
    out.writeShort(entityIds.length);
    for (int reportEntIdx = 0; reportEntIdx < entityIds.length; reportEntIdx++) {
      out.writeShort(entityIds[reportEntIdx]);
    }
  }

  /** {@inheritDoc} */
  public GpioEntity read(DataInputStream in) throws IOException {
    ReportEntity report = new ReportEntity();
    // setId ignores ids outside 0..getMaxId()-1, so such a record keeps the default id of -1.
    int id = in.readShort();
    report.setId(id);
    int nameLength = in.readShort();
    byte buffer[] = new byte[nameLength];
    if (buffer.length > 0) {
      // The whole name is read before the id count.
      in.readFully(buffer);
      report.setName(new String(buffer));
    }
    // A negative count read from the stream throws NegativeArraySizeException.
    report.entityIds = new int[in.readShort()];
    for (int i = 0; i < report.entityIds.length; i++) {
      report.entityIds[i] = in.readShort();
    }
    return report;
  }

}
