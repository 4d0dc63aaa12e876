package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.dalvivik.pma.security.PasswordCodec;

/**
 * This class represents the password saved in a block.
 *
 */
public class PasswordBlock extends BlockEntity {
  private static final String DEFAULT_NAME = "Password Block";
  private String password = "";

  /**
   * Constructs a new instance.
   */
  public PasswordBlock(GpioProperties config) {
    super(config);
    id = 32769;
    name = DEFAULT_NAME;
  }

  /**
   * Sets the password.
   *
   * @param newPassword The password.
   */
  public void setPassword(String newPassword) {
    // Passing null throws a NullPointerException.
    password = newPassword.trim();
  }

  /**
   * Gets the password.
   *
   * @return The password without leading/trailing whitespace.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Erases the data in this block.
   */
  @Override
  public void refresh() {
    password = "";
  }

  /**
   * Reads this BlockEntity's data from a stream.
   *
   * @param source data input stream to read a BlockEntity from.
   * @throws IOException if there is an error reading the BlockEntity.
   */
  @Override
  public void readData(DataInputStream source) throws IOException {
    PasswordCodec.init();
    // available() is taken to be the size of the rest of the block. The stream must be limited to
    // this block, or later data is read as the password.
    int avail = source.available();
    byte[] data = new byte[avail];
    source.read(data);
    // The bytes are turned into a String with the platform default charset, and the same is done
    // on write.
    password = PasswordCodec.decode(new String(data));
  }

  /**
   * Writes this BlockEntity's data to a stream.
   *
   * @param destination data output stream to save a BlockEntity to.
   * @throws IOException if there is an error writting to the stream.
   */
  @Override
  public void writeData(DataOutputStream destination) throws IOException {
    // An empty password writes no data bytes at all.
    if (password.length() > 0) {
      PasswordCodec.init();
      destination.write(PasswordCodec.encode(password).getBytes());
    }
  }
}
