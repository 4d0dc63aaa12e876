package com.dalvivik.pma.cfg;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

public class PrinterSettings extends OutputStream
  implements Serializable
{
  /**
   * Nine slots: 0 is the factory config, 1 to 8 are user configs that may also have names.
   */
  byte[][] configs= {null,null,null,null,null,null,null,null,null};
  byte[][] cfgname= {null,null,null,null,null,null,null,null,null};
  boolean[] fOutput= {false,false,false,false,false,false,false,false,false};
  //false-no password, true-protected
  boolean[] fProtected= {false,false,false,false,false,false,false,false,false};
  int[] iConfigSize= {0,0,0,0,0,0,0,0,0};
  int[] iOutputPoss= {0,0,0,0,0,0,0,0,0};
  
  boolean fDownloadNames= false;
  boolean fCheckNextByteIn= true;
  boolean fSpace;
  int iInput= -1;
  int iOutput= 0;
  byte[] outBuff= null;

  static final long serialVersionUID =  535686544392979223L;
  
  public static final int MENU_NUMBER= 0;
  public static final int MENU_VALUE= 1;
  public static final int MENU_FLAGS= 2;
  public static final int MENU_NAME= 3;
  public static final int MENU_TYPE= 4;

  /** For debug */
  public void check() {
    System.out.println("configs length = " +configs[0].length+" "+configs[1].length+" "+configs[2].length+" "+
                       configs[3].length+" "+configs[4].length+" "+configs[5].length+" "+configs[6].length+" "+
                       configs[7].length+" "+configs[8].length);
    if(cfgname == null) {
      System.out.println("cfgname is null");
      return;
    }
    if(cfgname[0] == null) {
      System.out.println("cfgname[0] is null");
      return;
    }
    System.out.println("cfgname length = " +cfgname[0].length);
    if(fOutput == null) {
      System.out.println("fOutput is null");
      return;
    }
    System.out.println("fOutput = " +fOutput[0]+" "+fOutput[1]+" "+fOutput[2]+" "+
                       fOutput[3]+" "+fOutput[4]+" "+fOutput[5]+" "+fOutput[6]+" "+
                       fOutput[7]+" "+fOutput[8]);
    if(fProtected == null) {
      System.out.println("fProtected is null");
      return;
    }
    System.out.println("fProtected = " +fProtected[0]+" "+fProtected[1]+" "+fProtected[2]+" "+
                       fProtected[3]+" "+fProtected[4]+" "+fProtected[5]+" "+fProtected[6]+" "+
                       fProtected[7]+" "+fProtected[8]);
    if(iConfigSize == null) {
      System.out.println("iConfigSize is null");
      return;
    }
    System.out.println("iConfigSize = " +iConfigSize[0]+" "+iConfigSize[1]+" "+iConfigSize[2]+" "+
                       iConfigSize[3]+" "+iConfigSize[4]+" "+iConfigSize[5]+" "+iConfigSize[6]+" "+
                       iConfigSize[7]+" "+iConfigSize[8]);
  }
  
  /** Call this method to populate the raw P7 configs */
  public void setRawSettings(byte[] rawCfgs) {
    // Layout: eight 40-byte names, then config records one after another.
    fDownloadNames= true;
    //first 8 40-byte chunks are the cfgNames
    for(int x=0; x<8; x++) {
      byte[] cfgNamebyte = new byte[40];
      System.arraycopy(rawCfgs, (x*40), cfgNamebyte, 0,(40));
      cfgname[x+1]= cfgNamebyte;
    }
    
    int begPos= 40*8;
    int pos= begPos;
    int stateCnt= 0;
    int currSetting= 0;
    while(pos < rawCfgs.length) {
      // Every second space ends a field pair; the byte after that is the next menu's digit, and a
      // new record begins when that digit is higher.
      if(rawCfgs[pos++] == 0x20)
        stateCnt++;
      if(stateCnt == 2) {
        stateCnt= 0;
        int nextMenu= currSetting;
        if(pos < rawCfgs.length)
          nextMenu= (int)rawCfgs[pos]-48;
        else {
          // At the end of the data the last record is forced to close.
          nextMenu++;
        }
        if(nextMenu > currSetting) {
          int menuLen= pos-begPos;
          iConfigSize[currSetting]= menuLen;
          byte[] setting= new byte[iConfigSize[currSetting]];
          System.arraycopy(rawCfgs, begPos, setting, 0,iConfigSize[currSetting]);
          configs[currSetting]= setting;
          fOutput[currSetting]= true;
          begPos= pos;
          currSetting++;
        }
      }
    }
  }
  
  public void write(int i) {
    if(fCheckNextByteIn) {
      // The first byte of each record is an ASCII digit giving the slot, e.g. '3' selects slot 3.
      int loc= i-48;
      if(iInput != loc) {
        byte[] newBuffer= new byte[2048];
        configs[loc]= newBuffer;
        iConfigSize[loc]= 0;
        iInput= loc;
        fOutput[iInput]= true;
      }
      fCheckNextByteIn= false;
      fSpace= false;
    }
    if(i == ' ') {
      if(fSpace)
        fCheckNextByteIn= true;
      else
        fSpace= true;
    }
    // The buffer grows by 1024 bytes whenever it fills, starting from 2048.
    if(iConfigSize[iInput] == (configs[iInput].length)) {
      byte[] oldBuffer= configs[iInput];
      configs[iInput]= new byte[configs[iInput].length+1024];
      for(int x=0; x<oldBuffer.length; x++)
        configs[iInput][x]= oldBuffer[x];
    }
    configs[iInput][iConfigSize[iInput]++]= (byte)i;
  }

  public void close() {
    fCheckNextByteIn= true;
    iInput= -1;
    iOutput= 0;
    outBuff= null;
  }

  public void setName(String sname, int iEntry, int iCfgNameLength) {
    if(iEntry < 1 || iEntry > 8)
      return;
    if(sname == null || sname.length() == 0) {
      cfgname[iEntry]= null;
      fDownloadNames= fHasCfgNames();
    } else {
      byte[] loc= sname.getBytes();
      // Names are stored one byte shorter than the given length and padded with spaces.
      cfgname[iEntry]= new byte[iCfgNameLength-1];
      int x=0,y=0;
      for(x=0; x<loc.length && x<(iCfgNameLength-1); x++)
        cfgname[iEntry][x]= loc[x];
      for(y=x; y<(iCfgNameLength-1); y++)
        cfgname[iEntry][y]= (byte)' ';
      fDownloadNames= true;
    }

  }

  /**
   * Clears a config entry.
   * @param iEntry the config entry [1-8]
   */
  public void clearName(int iEntry) {
    if(iEntry >= 1 && iEntry <= 8)
      cfgname[iEntry]= null;
    // Clears the download flag once no names remain set.
    fDownloadNames= fDownloadNames && fHasCfgNames();
  }


  /**
   * Gets the Config entry name as a byte array.
   * @return null if entry not set, else the name bytes.
   */
  public byte[] getName(int iEntry) {
    if(iEntry < 1 || iEntry > 8)
      return null;
    return cfgname[iEntry];
  }


  /**
   * @return true is there is at least one CfgName in this PrinterSettings instance, else false.
   */
  public boolean fHasCfgNames() {
    boolean loc= false;
    for(int x=1; x<=8; x++) {
      if(cfgname[x] != null) {
        loc= true;
        break;
      }
    }
    if(!loc)
      fDownloadNames= false;
    return loc;
  }

  public boolean fExists(int index) {
    if(configs[index] == null)
      return false;
    else
      return true;
  }

  public void setOutput(int index, boolean loc) {
    if(iOutput != 0) { //ignored once reading of the output has started
      return;
    }
    if(configs[index] == null) {
    } else {
      if(fOutput[index] == true && loc == false)
        fOutput[index]= false;
      else if(loc == true && fOutput[index] == false)
        fOutput[index]= true;
    }
  }

  private int getOutputLength() {
    if(outBuff == null) {
      int sum= 0;
      for(int x=0; x<=8; x++) {
        if(fOutput[x])
          sum+= iConfigSize[x]+2;
        // Counts slot 0 if it has a name, but buildOutputBuffer writes names only for 1 to 8.
        if(fDownloadNames && cfgname[x] != null)
          sum+= 41;
      }
      return sum;
    } else
      return outBuff.length;
  }

  private void buildOutputBuffer() {
    if(outBuff == null) {
      // Built once and cached until close(); setOutput or setNames changes while reading do not touch it.
      outBuff= new byte[getOutputLength()];
      int loc= 0;
      for(int x=0; x<=8; x++) {
        if(fOutput[x]) {
          outBuff[loc++]= 0x0F;
          System.arraycopy(configs[x], 0, outBuff, loc, iConfigSize[x]);
          loc+= iConfigSize[x];
          outBuff[loc++]= 0x0F;
        }
      }
      if(fDownloadNames) {
        for(int x=1; x<=8; x++) {
          if(cfgname[x] != null) {
            byte[] xlatebytes= null;
            try {
              String loc4= new String(cfgname[x]);
              xlatebytes= loc4.getBytes("ISO8859_1");
            } catch(Exception e) {
              //fall back to the default codepage
              String configName= new String(cfgname[x]);
              xlatebytes= configName.getBytes();
              System.out.println("Error converting to codepage ISO8859_1");
            }
            outBuff[loc++]= 0x1D;
            // Slot letter: 1 maps to 'A' (65), up to 8 mapping to 'H'.
            outBuff[loc++]= (byte)(64+x);
            for(int y=0; y<39; y++) {
              if(y >= xlatebytes.length)
		outBuff[loc++]= 0x20;
              else 
                outBuff[loc++]= xlatebytes[y];
            }
          }
        }
      }
    }
  }

  /**
   * Gets the state of an entry.
   * @param iEntry entry [0-8]
   * @return True == Out, False == Do not output
   */
  public boolean getState(int iEntry) {
    return fOutput[iEntry];
  }

  public int read()
  {
    if(outBuff == null) {
      buildOutputBuffer();
    }

    if(iOutput < outBuff.length) {
      return (int) outBuff[iOutput++]&0xff;
    }
    return -1;
  }


  public int getPercentComplete() {
    int br= getOutputLength();
    if(br==0) return 100;
    int bc= iOutput;
    // Example: 50 of 200 bytes read gives 25.
    return bc*100 / br;
  }


  public int read(byte [] buffer,int offset, int len)
  {
    if(offset != 0) {
      // The offset skips stream bytes instead of offsetting into buffer; data is still stored from
      // index 0.
      for(int x=offset; x>0; x--)
        read();
    }
    int i;
    for (i=0; i < len;   ++i  ) {
       int c= read();
       if (c == -1) break;
       buffer[i]= (byte)c;
    }
    return i;
  }

  public int available()
  {
    return getOutputLength()-iOutput;
  }

/**
 * Sets the hashword to fProtected.
 * @param index Menu number
 * @param fProt true==HashWord exists, false==No HashWord
 */
  public void setProtected(int index, boolean fProt) {
    fProtected[index]= fProt;
  }

  /** gets the fProtected variable associate with the menu number passed in
   * @param index The menu number
   * @return Boolean, fProtected
   */
  public boolean getProtected(int index) {
    return fProtected[index];
  }

  /** returns the raw byte array for the specified menu number
   */
  public byte[] getCfg(int menunum) {
    return configs[menunum];
  }

  /**
   * Parses a config menu.
   * @param menunum The menu number
   * @return Vector of String entries in "known order" for config
   *  menus.
   */
  public Vector getCfgMenus(int menunum) {
    Vector loc= new Vector();
    if(configs[menunum] == null)
      return loc;
    int x=0;
    while(x < configs[menunum].length) {
      if(configs[menunum][x] == 0)
        break;
      //State number
      loc.addElement(new String(configs[menunum], x++, 1));
      //State value
      String stateValue= new String(configs[menunum], x,8);
      //Erase all preceding "0"s
      int loc3= 0;
      // At most seven zeros are removed, so "00000000" keeps one "0".
      for(loc3=0; loc3<7; loc3++)
        if(stateValue.charAt(loc3) != '0')
          break;
      loc.addElement(stateValue.substring(loc3));
      x+= 8;
      //Option type
      loc.addElement(new String(configs[menunum], x, 2));
      x+= 2;
      //Option name, up to the next space
      int iLength= 0;

      for(int y=x; y<configs[menunum].length; y++)
        if(configs[menunum][y] == 0x20)
          break;
        else
          iLength++;
      loc.addElement(new String(configs[menunum], x, iLength));
      x+= iLength+1;
      //Option flag/type
      loc.addElement(new String(configs[menunum], x, 2));
      x+= 3;
    }
    return loc;
  }

  public boolean getDownloadNamesFlag() {
    return fDownloadNames;
  }

  public void setNames(boolean loc) {
    if(iOutput != 0) { //ignored once reading of the output has started
      return;
    }
    if(loc && fHasCfgNames())
      fDownloadNames= true;
    else
      fDownloadNames= false;
  }

  public String toString() {
    // Two chars per slot: 'F' or a digit when set for output, then a space.
    char[] loc= new char[18];
    if(fOutput[0])
      loc[0]= 'F';
    else
      loc[0]= ' ';
    loc[1]= ' ';
    for(int x=1; x<=8; x++) {
      if(fOutput[x])
        loc[x<<1]= (char)(x+48);
      else
        loc[x<<1]= ' ';
      loc[(x<<1)+1]= ' ';
    }
    return new String(loc) ;

  }
}
