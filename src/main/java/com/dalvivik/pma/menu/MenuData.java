/*
 * Fetches one printer menu definition and turns it into display fields for a dialog. The
 * constructor pads the key, requests the menu from the printer, collects the reply up to an ACK
 * byte (6) and branches on its first byte into a choice-list, range or label reader. Each reader
 * slices tab-delimited text and fixed eight-digit hex fields, then passes text through
 * parseFormat, which expands escapes and printf-like conversions into title and, after a %p
 * marker, valueLabel. Callers read the public fields after construction.
 */
package com.dalvivik.pma.menu;

import com.dalvivik.pma.components.CharCodec;
import com.dalvivik.pma.device.Printer;

import java.util.Arrays;

public class MenuData {
  /**
   * Stays 999 when the first reply byte matches none of the three kinds or when parsing throws
   * before it is set.
   */
  public int menuType = 999;

  public int defaultIndex = 0;

  public int itemCount = 0;

  // choice list menu entries
  public String[] items = null;

  // range menu
  public int minimum = 0;

  public int maximum = 0;

  public int step = 0;

  public int decimals = 0;

  public String title = "";

  public String valueLabel = "";

  String menuName = null;

  Printer printer;

  static String menuId = "";

  static String padding = "                ";

  private char decimalSeparator = '.';

  private int value = 0;

  private byte[] rawResponse = null;

  public MenuData(Printer printer, String menuKeyLF) {
    this.printer = printer;

    try {

      // pad string with spaces up to length 16
      if (menuKeyLF.length() < 16) {
        // Example: key "abc" (3 chars) gets 13 spaces to make 16; keys of 16 or more pass
        // unchanged.
        menuId = new StringBuffer().append(menuKeyLF).append(padding.substring(0, 16 - menuKeyLF.length())).toString();
      } else {
        menuId = menuKeyLF;
      }

      // fetch menu items to rawResponse byte array
      fetchMenuData();

      // determine menu type
      if (rawResponse[0] == (byte) 54) { // choice list
        // The bytes 54, 50 and 53 are the character codes of '6', '2' and '5', matching the type
        // numbers in the reader comments.
        menuType = 0;
        readItems();
      } else if (rawResponse[0] == (byte) 50) {// range value
        menuType = 1;
        readRange();
      } else if (rawResponse[0] == (byte) 53) {// label
        menuType = 2;
        readTitle();
      } else {
        System.out.println("Menu type not supported");
      }

    } catch (Exception ex) {
      // A short reply throws and lands here, leaving the fields at their defaults.
      ex.printStackTrace();
    }
  }

  // menu type 6: Choice list
  private void readItems() {
    // Fields begin at offset 2, after the type byte and the byte that follows it.
    int start = 2;
    int menuNameEnd = 0;
    int menuDefaultEnd = 0;
    int menuCountEnd = 0;
    int itemEnd = 0;

    // read menu name
    menuNameEnd = findDelimiter(rawResponse, start);
    menuName = new String(rawResponse, start, menuNameEnd - start);

    // read default value index
    start = menuNameEnd + 1;
    menuDefaultEnd = start + 8;
    // Numeric fields are exactly eight hex digits with no delimiter; parsing as long then casting
    // lets "FFFFFFFF" become -1 instead of failing, and "0000000A" gives 10.
    defaultIndex = (int) Long.parseLong(new String(rawResponse, start, menuDefaultEnd - start), 16);
    // value feeds the %d and %x conversions in parseFormat, so labels show the default.
    value = defaultIndex;

    // read item count
    start = menuDefaultEnd;
    menuCountEnd = start + 8;
    itemCount = Integer.parseInt(new String(rawResponse, start, menuCountEnd - start), 16);

    // create array for items
    items = new String[itemCount];

    // read items
    start = menuCountEnd;
    for (int idx = 0; idx < itemCount; idx++) {
      itemEnd = findDelimiter(rawResponse, start);
      // Each item is formatted alone and its title copied into items, so item text gets the same
      // escape handling.
      parseFormat(new String(rawResponse, start, itemEnd - start));
      items[idx] = new String(title);
      start = itemEnd + 1;
    }

    // Runs last so the menu name, not the final item, decides title and valueLabel.
    parseFormat(menuName);
  }

  // menu type 2: range value
  private void readRange() {
    int start = 2;
    int menuNameEnd = 0;
    int menuDefaultEnd = 0;
    int menuMinimumEnd = 0;
    int menuMaximumEnd = 0;
    int menuStepEnd = 0;
    int itemEnd = 0;

    // read menu name
    menuNameEnd = findDelimiter(rawResponse, start);
    menuName = new String(rawResponse, start, menuNameEnd - start);

    // read default value index
    start = menuNameEnd + 1;
    menuDefaultEnd = start + 8;
    defaultIndex = (int) Long.parseLong(new String(rawResponse, start, menuDefaultEnd - start), 16);
    value = defaultIndex;

    // read minimum value
    start = menuDefaultEnd;
    menuMinimumEnd = start + 8;
    minimum = (int) Long.parseLong(new String(rawResponse, start, menuMinimumEnd - start), 16);

    // read maximum value
    start = menuMinimumEnd;
    menuMaximumEnd = start + 8;
    maximum = (int) Long.parseLong(new String(rawResponse, start, menuMaximumEnd - start), 16);

    // read step
    start = menuMaximumEnd;
    menuStepEnd = start + 8;
    step = (int) Long.parseLong(new String(rawResponse, start, menuStepEnd - start), 16);

    // read format string position
    start = menuStepEnd + 8;

    // The step field is followed by eight more bytes that are not read here.
    parseFormat(menuName);
  }

  // menu type 5: title
  private void readTitle() {
    int start = 2;
    int menuNameEnd = 0;

    // read menu name
    menuNameEnd = findDelimiter(rawResponse, start);
    menuName = new String(rawResponse, start, menuNameEnd - start);

    parseFormat(menuName);
  }

  // retrieve menu data from printer
  private void fetchMenuData() {
    byte[] readBuffer = new byte[1024];
    byte[] copyBuffer;
    int bufferPos = 0;

    // The reader must be registered before the command is sent so reply chunks are collected under
    // the same key; it is removed once the ACK arrives.
    printer.addStreamReader(this, "INITMNUS");

    printer.sendCommand(new String(new StringBuffer().append((char) 11).append("M").append(menuId).toString()), true);

    // Chunks are appended until one ends in byte 6; the buffer grows to at least double, e.g. 1000
    // held plus 100 new in 1024 grows to 2048.
    do {
      copyBuffer = printer.getBytes(this, "INITMNUS");
      if (bufferPos + copyBuffer.length > readBuffer.length) {
        readBuffer = Arrays.copyOf(readBuffer, Math.max(readBuffer.length * 2, bufferPos + copyBuffer.length));
      }
      System.arraycopy(copyBuffer, 0, readBuffer, bufferPos, copyBuffer.length);
      bufferPos += copyBuffer.length;
    } while (copyBuffer[copyBuffer.length - 1] != (byte) 6);

    // remove ACK byte
    --bufferPos;
    // bufferPos was decremented just before, so rawResponse excludes the trailing ACK.
    printer.removeStreamReader(this, "INITMNUS");

    // copy rawData to rawResponse byte array
    rawResponse = new byte[bufferPos];
    System.arraycopy(readBuffer, 0, rawResponse, 0, bufferPos);
  }

  // find end of field , delimiter is tab or ack byte
  private int findDelimiter(byte[] data, int start) {
    // Returns the first tab (9) or ACK (6) at or after start, or data.length when none exists, so
    // the last field runs to the end.
    int arrayPos = start;

    while (arrayPos < data.length) {
      if (data[arrayPos] == 9 || data[arrayPos] == 6) {
        return arrayPos;
      }
      arrayPos++;
    }
    return arrayPos;
  }

  // builds title and value label from a printer format string
  private void parseFormat(String formatString) {
    int i = 0, j = 0;
    // Decides whether the text left at the end becomes title or valueLabel.
    int dataVersion = 1; // 1 - title, 2 - label

    title = "";
    valueLabel = "";

    char[] dBuffer = formatString.toCharArray();
    // The 10 spare slots leave room for the trailing space; the buffer grows when an escape or
    // conversion such as \t or %d writes more characters than it consumes.
    char[] rBuffer = new char[dBuffer.length + 10];

    while (i < dBuffer.length) {
      switch (dBuffer[i]) {
      // \b steps back one slot, \f is dropped, \n becomes a space, \r restarts output at slot 0,
      // \t pads to the next multiple of 8, and \xHH maps two hex digits through CharCodec.decode.
      case '\\':
        i++;
        if (dBuffer[i] == '\\') {
          i++;
        }
        switch (dBuffer[i]) {
        case 'b':
          j--;

          break;
        case 'f':

          break;
        case 'n':
          rBuffer[j++] = ' ';
          break;
        case 'r':
          j = 0;
          break;
        case 't':
          rBuffer = ensureRoom(rBuffer, j + 8 + dBuffer.length - i);
          // Example: j = 3 writes spaces at 3 to 7 and leaves j at 8; when j is already a multiple
          // of 8 nothing is added.
          while (j % 8 != 0)
            rBuffer[j++] = ' ';
          break;
        case 'x':
          i++;
          short number = (short) ((hexDigitValue(((short) dBuffer[i++])) << 4) + hexDigitValue(((short) dBuffer[i])));
          rBuffer[j++] = (char) CharCodec.decode(number);
          break;
        default:
          rBuffer[j++] = dBuffer[i];
        }
        i++;

        break; // end case BACKSLASH
      // After %, an optional '-' and width digits are skipped; a '.' or ',' followed by digits
      // sets the separator and the decimal count used by later %d conversions.
      case '%':
        i++; // skip %
        if (dBuffer[i] == '-') {
          i++;
        }
        while (dBuffer[i] >= '0' && dBuffer[i] <= '9')
          i++;
        if (dBuffer[i] == '.' || dBuffer[i] == ',') {
          decimalSeparator = dBuffer[i++];
          decimals = 0;
          while (dBuffer[i] >= '0' && dBuffer[i] <= '9') {
            decimals = decimals * 10 + dBuffer[i] - '0';
            ++i;
          }
        }
        switch (dBuffer[i]) {
        case '+':
        case '-':
        case 'Y':
        case 'c':
        case 'e':
        case 's':
        case 'y':
          i++;
          break;
        case '?':
        case 'v':
          // These conversions consume their letter plus one following character, and '_' consumes
          // four in total.
          i += 2;
          break;
        case '_':
          i += 4;
          break;
        case 'T':
        case 't':
          if (j != 0 && rBuffer[j - 1] != ' ') {
            rBuffer[j++] = ' ';
          }
          i++;

          break;
        case 'd':
        case 'x': // hex
          // The local copy lets a negative value print as '-' followed by its magnitude without
          // touching the field.
          int value = this.value;
          if (value < 0) {
            rBuffer[j++] = '-';
            value = -value;
          }

          StringBuffer sBuffer;
          if (dBuffer[i++] == 'x') {
            sBuffer = new StringBuffer(Integer.toHexString(value));
          } else {
            sBuffer = new StringBuffer(new Integer(value).toString());

            // Example: value 5 with decimals 2 becomes "005", then "0.05"; value 1234 with
            // decimals 1 becomes "123.4".
            while (decimals >= sBuffer.length()) {
              sBuffer.insert(0, '0');
            }
            if (decimals != 0) {
              sBuffer.insert(sBuffer.length() - decimals, decimalSeparator);
            }
          }

          // Room is reserved for the digits, the trailing space and the rest of the input.
          rBuffer = ensureRoom(rBuffer, j + sBuffer.length() + 2 + dBuffer.length - i);
          for (int k = 0; k < sBuffer.length(); ++k) {
            rBuffer[j++] = sBuffer.charAt(k);
          }
          rBuffer[j++] = ' ';
          break;

        // Text gathered so far, plus a space, becomes title, and the output restarts to build
        // valueLabel; with nothing gathered the title stays empty.
        case 'p': // cut rest of label

          if (j != 0) { // there is label
            rBuffer[j++] = ' ';
            title = new String(rBuffer, 0, j);
            rBuffer = new char[dBuffer.length + 10];
            j = 0;
            dataVersion = 2;
          }

          if (j != 0 && rBuffer[j - 1] != ' ') {
            rBuffer[j++] = ' ';
          }
          i++;

          break;

        default:
          rBuffer[j++] = dBuffer[i++];
        }
        break;
      default:
        rBuffer[j++] = dBuffer[i++];
      } // end switch
    } // loop end

    // A trailing space is always appended before the result is stored.
    rBuffer[j++] = ' ';
    if (dataVersion == 1) {
      title = new String(rBuffer, 0, j);
    } else {
      valueLabel = new String(rBuffer, 0, j);
    }
  }

  private static char[] ensureRoom(char[] buffer, int needed) {
    // Returns the same array when it is large enough, otherwise a copy of exactly the needed
    // length.
    if (needed <= buffer.length) {
      return buffer;
    }
    char[] grown = new char[needed];
    System.arraycopy(buffer, 0, grown, 0, buffer.length);
    return grown;
  }

  private static short hexDigitValue(short ch) {
    if (ch >= '0' && ch <= '9') {
      return ((short) (ch - '0'));
    }
    if (ch >= 'a' && ch <= 'f') {

      return ((short) (ch - 'a' + 10));
    }
    if (ch >= 'A' && ch <= 'F') {
      return ((short) (ch - 'A' + 10));
    }
    // Characters outside 0-9, a-f and A-F count as zero.
    return 0;
  }
}
