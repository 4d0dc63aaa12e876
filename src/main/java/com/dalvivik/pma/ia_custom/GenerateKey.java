package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Generates the PPM key and the customer ID from the elapsed setup time
 * and the host name.
 */

public class GenerateKey extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  long startTime;
  long endTime;
  boolean isLoaded = false;

  public void GenerateKey(){}

  /**
   * Packs the 32-bit CRC32 of the lower-case host name above the low 16 bits of pk, giving a value
   * of at most 48 bits.
   */
  private String GenerateCustomerID(long pk){

                      String hostName = "";
                      long crc = 0L;
                      long key;

                      try{
                        // If the lookup throws an IOException, hostName stays empty and the CRC is
                        // taken over no bytes.
                        hostName = InetAddress.getLocalHost().getHostName();

                        hostName = hostName.toLowerCase();
                      } catch(IOException e) {
                      }

                      byte[] bytes = hostName.getBytes();
                      CRC32 myCRC32 = new CRC32();
                      crc=0L;
                      myCRC32.update(bytes);
                      crc = myCRC32.getValue();
                      crc = crc << 16;
                      key = pk & 0xFFFF;
                      crc = crc + key;

                      return (toStr(crc));

                    }

                    /**
                     * Encodes the low 60 bits of val as 12 base-32 characters, most significant
                     * first, then adds a check character. The result is split 3-4-4-2 with dashes
                     * into 16 characters. For example, val 0 gives twelve 'W's, a sum of 12 * 87 =
                     * 1044 and a check of 1044 % 32 = 20 ('D'), so "WWW-WWWW-WWWW-WD".
                     */
                    String toStr(long val){
                      byte[] bytes = new byte[13];
                      long crc32digit = 0L;
                      for(int i=11; i >= 0; i--){
                        // Values 0-9 become '0'-'9'. Values 10-31 become 'A'-'V' because of the +7
                        // jump over the ASCII punctuation.
                        bytes[i] =  (byte)((val & 0x001FL) + 0x30);
                        if(bytes[i] > 57) bytes[i] += 0x07;
                        val >>= 5;
                      }

                      for(int i=0; i < 12; i++){
                        // '0', '1', 'I' and 'O' become 'W', 'X', 'Y' and 'Z'. The check sum is
                        // taken after this substitution, and InstallKey.verifyData reverses it.
                        if(bytes[i] == 0x30) bytes[i] = 0x57;
                        else if(bytes[i] == 0x31) bytes[i] = 0x58;
                        else if(bytes[i] == 0x49) bytes[i] = 0x59;
                        else if(bytes[i] == 0x4F) bytes[i] = 0x5A;
                        crc32digit = crc32digit + bytes[i];
                      }

                      // The check character is encoded with the same alphabet and substitutions as
                      // the data characters.
                      crc32digit = crc32digit % 0x20;
                      bytes[12] = (byte) (crc32digit + 0x30);
                      if(bytes[12] > 0x39) bytes[12] += 0x07;
                      if(bytes[12] == 0x30) bytes[12] = 0x57;
                      else if(bytes[12] == 0x31) bytes[12] = 0x58;
                      else if(bytes[12] == 0x49) bytes[12] = 0x59;
                      else if(bytes[12] == 0x4F) bytes[12] = 0x5A;

                      String val2 = new String(bytes);
                      String CID = val2.substring(0,3) + '-' +
                                   val2.substring(3,7) + '-' +
                                   val2.substring(7,11) + '-' +
                                   val2.substring(11,13);

                      return CID;
                    }


  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */

  public void install(InstallerProxy ip) throws InstallException {

    // Runs once per instance, so a repeat call cannot overwrite PPM_KEY and CUSTOMER_ID with a
    // later elapsed time.
    if(isLoaded)return;  // only run once
      isLoaded = true;

      String s1;

      Date d1 = new Date();
      endTime = d1.getTime();

      // SNP_START_TIME is written by StartTime, so that action must run first; a value that is not
      // a decimal long makes parseLong throw NumberFormatException.
      s1 = ip.substitute("$SNP_START_TIME$");
      startTime = Long.parseLong(s1);

      // Elapsed milliseconds between StartTime and this action. Only its low 16 bits reach the
      // customer ID.
      long l5 = endTime - startTime;
      ip.setVariable("PPM_KEY",String.valueOf(l5));

      String cID = "";
      cID = GenerateCustomerID(l5);
      ip.setVariable("CUSTOMER_ID", cID);

      s1 = ip.substitute("$SERIAL_NUMBER$");

  }


  /**
   * The itbuilder calls the uninstall method to instruct a
   * custom code action class to perform it's uninstallation-time
   * actions.
   */
  public void uninstall(UninstallerProxy proxy) throws InstallException {
  }


  /**
   * The graphical installer can query a custom code action class to
   * obtain an appropriate status message to display while the custom code's
   * install method is in progress.
   */
  public String getInstallStatusMessage() {
    return (INSTALL_MESSAGE);
  }

  /**
   * The itbuilder can query a custom code action class to
   * obtain an appropriate status message to display while the custom
   * code's uninstall method is in progress.
   **/
  public String getUninstallStatusMessage() {
    return (UNINSTALL_MESSAGE);
  }

}
