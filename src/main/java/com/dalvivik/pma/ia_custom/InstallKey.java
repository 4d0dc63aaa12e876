package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.zip.CRC32;

/**
 * Validates the installation code against the host name and the customer ID
 * and extracts the seat count and job information from it.
 */

public class InstallKey extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  long startTime;
  long endTime;


  public void InstallKey(){}

  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */
  /*
    Decode the Install_Code.
    1. Test if the check digit of the Install_Code is valid
    2. If valid, verify the host name CRC32 and the key against the
       customer ID, then extract the seat count and job information.
    3. If not valid, the seat count and job information are cleared.
  */
  public void install(InstallerProxy ip) throws InstallException {

    String install_code = ip.substitute("$INSTALL_CODE$");
    // Codes of 20 characters or fewer set only the two validity flags; PTR_SEATS, JOB_TYPE and
    // JOB_INFO are left untouched.
    if (install_code.length() > 20) {
      // Skips the first 20 characters and drops the last one. Decode needs at least 21 of the
      // remaining characters; a shorter string throws inside Decode and clears the outputs.
      Decode(ip,install_code.substring(20,install_code.length()-1));
    }
    else {
      ip.setVariable("CK_DIGIT_VALID", "false");
      ip.setVariable("CRC_CODE_VALID", "false");
    }

  }

  /**
   * Any RuntimeException, such as an index out of range on a short or empty code, resets the seat
   * count to 0 and empties the job fields.
   */
  void Decode(InstallerProxy ip, String val){
    byte[] bytesn0 = null;
    long digit = 0L;
    try {

      bytesn0 = val.toUpperCase().getBytes();
      long checkDigit = 0L;
      // The check character is the sum of all earlier uppercased bytes modulo 32, matching
      // GenerateKey.toStr.
      for(int i=0; i < bytesn0.length-1; i++){
        checkDigit = checkDigit + bytesn0[i];
      }
      checkDigit = checkDigit % 32;
      byte ckDigit0 = bytesn0[bytesn0.length-1];
      if(ckDigit0 == 0x57) ckDigit0 = 0x30;
      else if(ckDigit0 == 0x58) ckDigit0 = 0x31;
      else if(ckDigit0 == 0x59) ckDigit0 = 0x49;
      else if(ckDigit0 == 0x5A) ckDigit0 = 0x4F;
      ckDigit0 = (byte) (ckDigit0 - 0x30);
      if(ckDigit0 > 9) ckDigit0 = (byte)(ckDigit0 - 0x07);
      if((ckDigit0 - checkDigit) == 0) ip.setVariable("CK_DIGIT_VALID", "true");
      else ip.setVariable("CK_DIGIT_VALID", "false");
      val = val.toUpperCase();
      if(ip.substitute("$CK_DIGIT_VALID$").equals("true")){

         // Gathers 15 characters in a fixed order. The first 12 form a 60-bit value and the last 3
         // carry the seat count; indices 3, 8, 12, 13, 15 and 18 are not used here.
         String newKey0 = val.substring(16,18) + val.substring(1,2) +
                          val.substring(20,21) + val.substring(4,6) +
                          val.substring(9,11) + val.substring(6,7) +
                          val.substring(14,15) + val.substring(0,1) +
                          val.substring(19,20) + val.substring(7,8) +
                          val.substring(11,12) + val.substring(2,3);

        byte[] bytes2 = newKey0.getBytes();

        // undo the letter substitutions for 0, 1, I and O
        for(int i=0; i < bytes2.length;i++){
          if(bytes2[i] == 0x57) bytes2[i] = 0x30;
          else if(bytes2[i] == 0x58) bytes2[i] = 0x31;
          else if(bytes2[i] == 0x59) bytes2[i] = 0x49;
          else if(bytes2[i] == 0x5A) bytes2[i] = 0x4F;
        }

        // Decodes base-32 characters, 5 bits each; the last three are left for the seat count.
        for( int i=0; i < bytes2.length-3; i++){
          bytes2[i] = (byte) (bytes2[i]-0x30);
          if(bytes2[i] > 9) bytes2[i] = (byte)(bytes2[i]-0x07);
          digit = (digit << 5) + bytes2[i];
        }

        if(verifyData(ip,digit)){
          digit = 0;
          for(int i=bytes2.length-3; i < bytes2.length; i++){
            bytes2[i] = (byte) (bytes2[i]-0x30);
            if(bytes2[i] > 9) bytes2[i] = (byte)(bytes2[i]-0x07);
            digit = (digit << 5) + bytes2[i];
          }

          // Three characters carry 15 bits, but only the low 12 are kept, so PTR_SEATS ranges from
          // 0 to 4095.
          digit = digit & 0xFFF;
          ip.setVariable("PTR_SEATS",Integer.toString((int)digit));
          // JOB_TYPE uses indices 0-2, 4-7 and 9; JOB_INFO uses 10-12, 14, 16-17 and 19-20.
          ip.setVariable("JOB_TYPE",val.substring(0,3)+val.substring(4,8)+val.substring(9,10));
          ip.setVariable("JOB_INFO",val.substring(10,13)+val.substring(14,15)+val.substring(16,18)+val.substring(19,21));
        }
        else{
         ip.setVariable("PTR_SEATS",Integer.toString(0));
         ip.setVariable("JOB_TYPE","");
         ip.setVariable("JOB_INFO","");
       }
      }
      else{
       ip.setVariable("PTR_SEATS",Integer.toString(0));
       ip.setVariable("JOB_TYPE","");
       ip.setVariable("JOB_INFO","");
      }
    }
    catch (RuntimeException re) {
      ip.setVariable("PTR_SEATS",Integer.toString(0));
      ip.setVariable("JOB_TYPE","");
      ip.setVariable("JOB_INFO","");
    }

  }


  /**
   * Low 16 bits are the install key; the bits above must equal the CRC32 of this host's lower-case
   * name. Any nonzero bits above bit 47 make the CRC comparison fail.
   */
  public boolean verifyData(InstallerProxy ip, long bytesn1){

    boolean isOK = false;
    int i0;

    i0 = (int)(bytesn1 & 0xFFFF);
    ip.setVariable("INSTALL_KEY",Integer.toString(i0));
    long crc1 = bytesn1 >> 16;
    crc1 &= 0xFFFFFFFFFFFFFFFFL;
    String customerID;
    try {

      String hostName = InetAddress.getLocalHost().getHostName();
      hostName = hostName.toLowerCase();

      CRC32 myCRC32;
      byte[] bytes1 = hostName.getBytes();
      myCRC32 = new CRC32();
      myCRC32.update(bytes1);
      long crc = myCRC32.getValue();
      // test CRC32
      if(crc == crc1) ip.setVariable("CRC_CODE_VALID", "true");
      else ip.setVariable("CRC_CODE_VALID", "false");
    }
    catch(IOException e) {
      ip.setVariable("CRC_CODE_VALID", "false");
    }

    // KEY_VALID is only written when the CRC matches; otherwise it keeps whatever value it had
    // before.
    if(ip.substitute("$CRC_CODE_VALID$").equals("true")){
      String custID = ip.substitute("$CUSTOMER_ID$");
      // CUSTOMER_ID must be the 16-character dashed form from GenerateKey. Removing the dashes
      // leaves 13 characters, and the last one is the check character, which the loops skip.
      String strKey = custID.substring(0,3) + custID.substring(4,8) +
                      custID.substring(9,13) + custID.substring(14,16);
      String subKey1 = strKey.substring(0,8);
      String subKey2 = strKey.substring(8,12);
      byte[] bytes = null;
      bytes = strKey.getBytes();
      long u8itsum;
      u8itsum = 0L;
      // undo the letter substitutions for 0, 1, I and O
      for(int i=0; i < bytes.length-1;i++){
        if(bytes[i] == 0x57) bytes[i] = 0x30;
        else if(bytes[i] == 0x58) bytes[i] = 0x31;
        else if(bytes[i] == 0x59) bytes[i] = 0x49;
        else if(bytes[i] == 0x5A) bytes[i] = 0x4F;
      }

      for(int i=0; i < bytes.length-1; i++){
        bytes[i] = (byte) (bytes[i]-0x30);
        if(bytes[i] > 9) bytes[i] = (byte)(bytes[i]-0x07);
        u8itsum = (u8itsum << 5) + bytes[i];
      }

      // Matches only when the install key equals the low 16 bits of the customer ID value, which
      // GenerateKey took from the elapsed setup time.
      if(i0 == (int)(u8itsum & 0xFFFF)) {
        isOK = true;
        ip.setVariable("KEY_VALID","true");
      }
      else{
        ip.setVariable("KEY_VALID","false");
      }
    }

    return isOK;
  }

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
