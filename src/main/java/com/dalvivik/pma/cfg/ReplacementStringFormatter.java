package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.ControlCharNames;

import java.util.Hashtable;

/**
 * This is a class for handling Menu, Entity and Option instances which
 * embed formatting codes in their display names.
 */
public class ReplacementStringFormatter {
  private int pos = 0;
  private int outLen = 0;
  private PmaCfgMenu menu = null;
  private char[] input;
  private char[] output;
  private Hashtable<Integer, String> replacements = new Hashtable<Integer, String>();

  /**
   * Applies any replacement strings which are embedded in the input to the
   * given menu and returns the resulting string.
   * @param input the input characters which do or do not have replacement
   *  strings embedded.
   * @param menu the PmaCfgMenu instance who should act as the formatting
   *  context
   * @return the formatted string
   */
  public final static String format(char[] input, PmaCfgMenu menu) {
    if ((menu == null) || (input == null)) return("");
    return(new ReplacementStringFormatter(input, menu).render());
  }

  /**
   * Gets the replacement strings embedded in a menu's message.
   * @param menu the PmaCfgMenu instance
   * @param languageIndex the language of the message
   * @return a table of replacement strings keyed by the target value, or
   *  null if the menu uses no replacement strings
   */
  public final static Hashtable parseReplacements(PmaCfgMenu menu, int languageIndex) {
	  if ((menu == null) || !menu.fUsesReplacementStrings) return(null);
	  ReplacementStringFormatter rsf = new ReplacementStringFormatter(menu.getMessage(languageIndex).toCharArray(), menu);
	  /* render and ignore the return value -- we just want the replacements computed */
	  rsf.render();
	  return(rsf.replacements);
  }

  
  private ReplacementStringFormatter(char[] input, PmaCfgMenu menu) {
    this.menu = menu;
    this.input = input;
    /* leave room for the marker characters placed around a substituted value */
    this.output = new char[input.length+10]; 
  }

  private String render() {
    while (pos < input.length) {
      switch (input[pos]) {
        case '\\' :
          if (pos+4 < input.length) handleEscape();
          else pos = input.length;
          break;
        case '%' :
          handlePercent();
          break;
        default :
          emit(input[pos++]);
      }
    }
    return(new String(output, 0, outLen));
  }

  private void handleEscape() {
    advance();
    skipChar('\\');
    /* --- characters which are not special are passed through --- */
    switch (input[pos]) {
      case 'b' :
        /* --- echo a backspace --- */
        --outLen;
        break;
      case 'f' :
        /* --- a form feed is ignored --- */
        break;
      case 'n' :
        /* --- convert to a space --- */
        emit(' ');
        break;
      case 'r' :
        /* --- a return restarts the output --- */
        outLen = 0;
        break;
      case 't' :
        /* --- push a tab by emitting spaces; we use 8 spaces per tab stop --- */
        while ((outLen % 8) != 0) {
          emit(' ');
        }
        break;
      case 'x' :
        /* --- convert this base16 value to an 8-bit value --- */
        advance();
        emit((char) ControlCharNames.translate((short) ((hexDigitValue((short) input[pos++]) << 4) + 
                           hexDigitValue((short) input[pos]))));
        break;
      default :
        emit(input[pos]);
        break;
    }
    advance();
  }

  private void handlePercent() {
    advance();
    skipChar('-');
    /* --- skip over characters between the percent sign and the
           letter which identifies the field type (d, x, s, etc) -- */
    while (atDigit()) advance();
    if (atChar('.') || atChar(',')) {
      menu.chDecimal = input[pos++];
      menu.iDecimal = 0;
      while (atDigit()) menu.iDecimal = menu.iDecimal *10 + ((int)input[pos++]) - '0';
    }
    if (pos >= input.length) return;
    switch (input[pos]) {
      case 'd' :
      case 'x' :
        if (menu.fGetString) {
          int lVal = menu.getValue();
          if (menu.fUsesReplacementStrings) { 
            if (applyReplacement(lVal)) break;
          }
          if (lVal < 0) {
            emit('-');
            lVal = -lVal;
          }
          StringBuffer lBuf;
          if (input[pos++] == 'x') {
            lBuf = new StringBuffer(Integer.toHexString(lVal));
          }
          else {
            lBuf = new StringBuffer(new Integer(lVal).toString());
            while (menu.iDecimal >= lBuf.length()) lBuf.insert(0, '0');
            if (menu.iDecimal != 0) lBuf.insert(lBuf.length()-menu.iDecimal, menu.chDecimal);
          }
          lBuf.insert(0, '\u0006');
          lBuf.append('\u0015');
          for (int i =0; i < lBuf.length(); i++) {
          	emit(lBuf.charAt(i));
     		  }
        }
        else {
          emit('n');
          if (menu.iDecimal != 0) {
            emit(menu.chDecimal);
            for (int i = 0; i < menu.iDecimal; i++) emit('n');
          }
          advance();
        }
        break;
      case 't' :
      case 'T' :
      case 'p' :
        /* --- assure there is a trailing space in the output at the end
               of the previous string (unless there is nothing there,
               which happens when this occurs at the start of the string) */
        if ((outLen != 0) && (output[outLen-1] != ' ')) emit(' ');
      case 'Y' :
      case '+' :
      case '-' :
      case 'c':
      case 's':
      case 'y':
        /* --- skip known field attributes --- */
        advance();
        break;
      case '?':
      case 'v':
        advance(2);
        break;
      case '_':
        advance(4);
        break;
      case 'e' :
        /* --- set the pointer to the end --- */
        pos = input.length;
        break;
      default :
        emit(input[pos++]);
        break;
    }
  }
  private boolean applyReplacement(int lVal) { 
    boolean isExpected = false;
    while (atOffset(1, 's') && atOffset(2, '/')) {
      advance(3);
      int dstart = pos;
      while (!atChar('/')) {
        pos++;
      }
      int intTest = Integer.parseInt(new String(input, dstart, pos - dstart));
      pos++;
      if (intTest == lVal) {
        isExpected = true;
        /* mark the start of the substituted text */
        emit('\u0006');
        int lastout = outLen;
        while (!atChar('/')) {
          if (atChar('\\')) { 
            handleEscape();
          }
          else emit(input[pos++]);
        }
        /* save this value for reference by the gridded control */
        replacements.put(intTest, new String(output, lastout, outLen-lastout));
        /* mark the end of the substituted text */
        emit('\u0015');
        /* skip the trailer */
        pos++;
      }
      else {
        /* render this value into a scratch buffer */
        int lastout = outLen;
        char[] saveme = output;
        outLen = 0;
        output = new char[100];
        while (!atChar('/')) {
          if (atChar('\\')) { 
            handleEscape();
          }
          else emit(input[pos++]);
        }
        /* save this value for reference by the gridded control */
        replacements.put(intTest, new String(output, 0, outLen));
        outLen = lastout;
        output = saveme;
      }
    }
    return(isExpected);
  }
  
  public static short hexDigitValue(short digit) {
    if (digit >= '0' && digit <= '9') {
      return (short) (digit - '0');
    } else if (digit >= 'a' && digit <= 'f') {
      return (short) (digit - 'a' + 10);
    } else if (digit >= 'A' && digit <= 'F') {
      return (short) (digit - 'A' + 10);
    } else {
      return (short) 0;
    }
  }
  
  private boolean atChar(char c) {
    return(atOffset(0, c));
  }

  private boolean atOffset(int offset, char c) {
    if (pos+offset < input.length) return(input[pos+offset] == c);
    return(false);
  }

  private boolean atDigit() {
    return((pos < input.length) && (input[pos] >= '0') && (input[pos] <= '9'));
  }

  private void skipChar(char c) {
    if (atOffset(0, c)) ++pos;
  }

  private void advance() {
    ++pos;
  }

  private void advance(int howMany) {
    pos += howMany;
  }

  private void emit(char ch) {
    if (outLen < output.length) output[outLen++] = ch;
  }
}
