package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.util.Arrays;

public class MenuInfo {
   private static final int ListMenu    = 0; // Item Menu (6)
   private static final int ValueMenu   = 1; // Number Menu (2)
   private static final int SimpleMenu  = 2; // (5)
   private static final int UnknownMenu = 999;

   public int menuType = UnknownMenu;
   public int crc = 0;
   public int itemCount = 0;
   public String[] itemNames = null;
   public int minimum = 0;
   public int maximum = 0;
   public int increment = 0;
   public int decimalPlaces = 0;

   public String line1 = "";
   public String line2 = "";

   String title = null;
   PrinterConnection database;
   static String menuName = "";
	static String padding = "                ";
	private char decimalSeparator = '.';
   private int numericValue = 0;
   private byte[] menuData = null;

   public MenuInfo(PrinterConnection database, String menuName) {
      this.database = database;
      try {
			if (menuName.length() < 16) {
        	    MenuInfo.menuName = menuName + padding.substring(0, 16 - menuName.length());
			} else {
            	MenuInfo.menuName = menuName;
			}
			downloadMenu();

         if (menuData[0] == '6') {
            menuType = ListMenu;
            parseItemMenu();
         } else if (menuData[0] == '2') {
            menuType = ValueMenu;
            parseValueMenu();
         } else if (menuData[0] == '5') {
            menuType = SimpleMenu;
            parseSimpleMenu();
         } else {
            System.out.println("Menu type not supported");
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void parseItemMenu() {
      int mark = 2;
      int tab = 0;
      tab = findDelimiter(menuData, mark);
      title = new String(menuData, mark, tab-mark);
      mark = tab;
      mark ++;
      tab = mark + 8;
      crc = (int)Long.parseLong(new String(menuData, mark, tab-mark), 16);
      numericValue = crc;
      mark = tab;
      tab = mark + 8;

      itemCount = Integer.parseInt(new String(menuData, mark, tab-mark), 16);

      itemNames = new String[itemCount];

      mark = tab;

      for(int i=0; i < itemCount; i++) {
         tab = findDelimiter(menuData, mark);
         applyFormat(new String(menuData, mark, tab-mark));
         itemNames[i] = new String(line1);
         mark = tab;
         mark ++;
      }

      applyFormat(title);
   }

   private void parseValueMenu() {
      int mark = 2;
      int tab = 0;
      long value = 0;
      tab = findDelimiter(menuData, mark);
      title = new String(menuData, mark, tab-mark);
      mark = tab;
      mark ++;
      tab = mark + 8;
      crc = (int)Long.parseLong(new String(menuData, mark, tab-mark), 16);
      numericValue = crc;
      mark = tab;
      tab = mark + 8;

      minimum = (int)Long.parseLong(new String(menuData, mark, tab-mark), 16);
      mark = tab;
      tab = mark + 8;

      maximum = (int)Long.parseLong(new String(menuData, mark, tab-mark), 16);
      mark = tab;
      tab = mark + 8;

      increment = (int)Long.parseLong(new String(menuData, mark, tab-mark), 16);

      mark = tab;
		tab = mark + 8;

      applyFormat(title);
   }

   private void parseSimpleMenu() {
      int mark = 2;
      int tab = 0;
      tab = findDelimiter(menuData, mark);
      title = new String(menuData, mark, tab-mark);
      applyFormat(title);
   }



   private void downloadMenu() {
      byte[] buf = new byte[1024];
      byte[] block = null;
      int bytesRead = 0;

      database.beginTransfer(this, "INITMNUS");
      database.sendTextSync("\u000BM" + menuName, true); // VT indicates menu name string
		
      do {
         block = database.readBlock(this, "INITMNUS");
         if (bytesRead + block.length > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, bytesRead + block.length));
         }
         System.arraycopy(block, 0, buf, bytesRead, block.length);
         bytesRead += block.length;
      } while (block[block.length-1] != 0x06); // do until ACK

      bytesRead --; // we don't report ACK back to the client

      database.endTransfer(this, "INITMNUS");

      menuData = new byte[bytesRead];

      System.arraycopy(buf, 0, menuData, 0, bytesRead);
   }

   private int findDelimiter(byte[] buf, int i) {
      int j = i;
      for(j = i; j < buf.length; j++) {
         switch (buf[j]) {
            case 0x09:
            case 0x06:
               return j;
            default: // do nothing
         }
      }
      return j;
   }


// *************************************************************** //
// The following code handles "white space" and control character
// formatting codes.
// *************************************************************** //

   private void applyFormat(String cfgDelimitedBuf) {
      int bufPos = 0;
      int outPos = 0;
      int lineCnt = 1;

      line1 = "";
      line2 = "";
      char[] outBuf;

      char[] inBuf = cfgDelimitedBuf.toCharArray();
      outBuf = new char[inBuf.length + 10];

      while (bufPos < inBuf.length) {
         switch (inBuf[bufPos]) {
            case '%':
               bufPos++;
               if (inBuf[bufPos] == '-') {
						bufPos++;
					}

               while((inBuf[bufPos] >= '0') && (inBuf[bufPos] <= '9')) {
						bufPos++;
					}

               if (inBuf[bufPos] == '.' || inBuf[bufPos] == ',') {
						decimalSeparator = inBuf[bufPos];
                  bufPos++;
                  decimalPlaces = 0;
                  while((inBuf[bufPos] >= '0') && (inBuf[bufPos] <= '9')) {
							decimalPlaces = ((decimalPlaces * 10) + inBuf[bufPos++] - '0');
						}
               }

               switch (inBuf[bufPos]) {
                  case 'c':
                  case 's':
                  case 'y':
                  case 'Y':
                  case 'e':
                  case '+':
                  case '-':
                     bufPos++;
                     break;
                  case 'v':
                  case '?':
                     bufPos += 2;
                     break;
                  case 'x':
                  case 'd':
                     int intValue = numericValue;
                     if (intValue < 0) {
                        outBuf[outPos++] = '-';
                        intValue = - intValue;
                     }
							StringBuffer strValue;
                     if (inBuf[bufPos++] != 'x') {
                        strValue = new StringBuffer(new Integer(intValue).toString());
								while (decimalPlaces >= strValue.length()) {
									strValue.insert(0,'0');
								}
								if (decimalPlaces != 0)
                        		strValue.insert(strValue.length()-decimalPlaces, decimalSeparator);
							} else {
                        strValue = new StringBuffer(Integer.toHexString(intValue));
							}
                     for(int i = 0; i < strValue.length(); i++) {
								outBuf[outPos++] = strValue.charAt(i);
							}
                     outBuf[outPos++] = ' ';
                     break;
                  case '_':
                     bufPos += 4;
                     break;
                  case 't':
                  case 'T':
                     if (outPos != 0) {
                        if (outBuf[outPos-1] != ' ') {
									outBuf[outPos++] = ' ';
								}
                     }
                     bufPos++;
                     break;
                  case 'p':
                     if (outPos != 0) {
                        outBuf[outPos++] = ' ';
                        line1 = new String(outBuf, 0, outPos);
                        outPos = 0;
                        outBuf = new char[inBuf.length + 10]; // reset
                        lineCnt = 2;
                     }
                     if (outPos != 0) {
								if (outBuf[outPos-1] != ' ') {
									outBuf[outPos++] = ' ';
								}
							}
                     bufPos++;
                     break;
                  default:
                     outBuf[outPos++] = inBuf[bufPos++];
               }
               break;

            case '\\':
               bufPos++;
               if (inBuf[bufPos] == '\\') {
						bufPos++;
					}
               switch (inBuf[bufPos]) {
                  case 'f':
                     break;
                  case 'x':
                     bufPos ++;
                     short toHex = (short)((hexDigitValue((short)inBuf[bufPos++])<<4) + hexDigitValue((short)inBuf[bufPos]));
                     outBuf[outPos++] = (char)ControlCharNames.translate(toHex);
                     break;
                  case 'r':
                     outPos = 0;
                     break;
                  case 'n':
                     outBuf[outPos++] = ' ';
                     break;
                  case 't':
                     while((outPos % 8) != 0) {
								outBuf[outPos++] = ' ';
							}
                     break;
                  case 'b':
                     outPos--;
                     break;
                  default:
                     outBuf[outPos++] = inBuf[bufPos];
               }
              bufPos++;
              break;

            default:
               outBuf[outPos++] = inBuf[bufPos++];
         }
      }

      outBuf[outPos++] = ' ';
      if (lineCnt == 1) {
			line1 = new String(outBuf, 0, outPos);
		} else {
      	line2 = new String(outBuf, 0, outPos);
      }
   }

   private static short hexDigitValue(short value) {
      if ((value >= '0') && (value <= '9')) {
			return (short)(value - '0');
		}

      if ((value >= 'a') && (value <= 'f')) {
			return (short)((value - 'a') + 10);
		}

      if ((value >= 'A') && (value <= 'F')) {
			return (short)((value - 'A') + 10);
		}
		return 0;
   }




}
