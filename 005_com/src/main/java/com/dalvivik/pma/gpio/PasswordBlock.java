package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.dalvivik.pma.messages.ChallengeCodec;

/**
 * The <code>PasswordBlock</code> class represents a password definition block.
 */
public class PasswordBlock extends BlockEntity {

  static private final String DEFAULT_NAME = "Password Block";
  
  private String password = "";

  /**
   * Constructs a <code>PasswordBlock</code> instance.
   * 
   * @param props the <code>GpioProperties</code> object.
   */
  public PasswordBlock(GpioProperties props) {
    super(props);
    blockType = 32769;
    title = DEFAULT_NAME;
  }

  /**
   * Sets the password.
   */
  public void setPassword(String password2) {
    // Throws NullPointerException on null input.
    this.password = password2.trim();  // no leading or trailing spaces
  }
  
  /**
   * Returns the password.
   */
  public String getPassword() {
    return password;
  }
  
  public void clearPassword() {
    password = "";
  }
  
  public void read2(DataInputStream input2) throws IOException {
    // The codec is initialized before every decode and encode call.
    ChallengeCodec.initialize();
    // Everything still available in the stream is taken as the scrambled password, so the stream
    // must hold only this block's payload.
    byte[] buffer2 = new byte[input2.available()];
    input2.read(buffer2);

    // The bytes are turned into a String with the platform default charset, which must match the
    // one getBytes used on write.
    String scrambled = new String(buffer2);  // scrambled
    password = ChallengeCodec.decode(scrambled);
  }
  
  public void write2(DataOutputStream output2) throws IOException {
    // An empty password writes no payload at all; read2 then decodes an empty string.
    if (password.length() > 0) {
      ChallengeCodec.initialize();
      String scrambled = ChallengeCodec.encode(password);
      output2.write(scrambled.getBytes());
    }
  }
}
