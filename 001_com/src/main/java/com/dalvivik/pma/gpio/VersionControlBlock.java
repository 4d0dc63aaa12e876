package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.dalvivik.pma.base.ProgramVersion;

/**
 * This class represents the version control block.
 *
 */
public class VersionControlBlock extends BlockEntity {

  /**
   * Each block holds its own version record. readData overwrites it for this block only.
   */
  private final ProgramVersion versionInfo = new ProgramVersion();

  /**
   * Constructs a new instance.
   */
  public VersionControlBlock() {
    super();
    id = 32771;
    name = "Version Control Block";
  }

  /**
   * Gets the version information held in this block.
   *
   * @return The version information.
   */
  public ProgramVersion getVersionInfo() {
    return versionInfo;
  }

  /**
   * Reads this BlockEntity's data from a stream.
   *
   * @param source data input stream to read a BlockEntity from.
   * @throws IOException if there is an error reading the BlockEntity.
   */
  @Override
  public void readData(DataInputStream source) throws IOException {

    // Skips a two-byte field, which writeData writes as zero.
    source.readShort();

    // The record is read as a fixed 44 bytes, so toRecordString must write exactly 44 single-byte
    // characters to match.
    byte[] data = new byte[44];
    source.read(data);

    versionInfo.parseRecord(new String(data));

  }

  /**
   * Writes this BlockEntity's data to a stream.
   *
   * @param destination data output stream to save a BlockEntity to.
   * @throws IOException if there is an error writting to the stream.
   */
  @Override
  public void writeData(DataOutputStream destination) throws IOException {
    destination.writeShort(0x0000);
    destination.writeBytes(versionInfo.toRecordString());
  }
}
