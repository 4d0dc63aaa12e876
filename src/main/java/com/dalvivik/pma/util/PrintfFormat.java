package com.dalvivik.pma.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * C style printf format for a fixed number of values, e.g.
 * new PrintfFormat("%05ld", 1).sprintf(Long.valueOf(42)) gives "00042".
 */
public class PrintfFormat {

  private static final Pattern CONVERSION = Pattern.compile("%([-#+ 0]*)(\\d+)?(\\.\\d+)?(hh|h|ll|l|L|q|j|z|t)?([diouxXeEfgGcs%])");

  private String javaFormat;

  /**
   * @param fmt the C format
   * @param count the number of values the format must take
   */
  public PrintfFormat(String fmt, int count) {
    StringBuffer sb = new StringBuffer();
    Matcher m = CONVERSION.matcher(fmt);
    int found = 0;
    int last = 0;
    while (m.find()) {
      sb.append(fmt.substring(last, m.start()).replace("%", "%%"));
      last = m.end();
      char conv = m.group(5).charAt(0);
      if (conv == '%') {
        sb.append("%%");
        continue;
      }
      found++;
      if (conv == 'i' || conv == 'u') {
        conv = 'd';
      } else if (conv == 'G') {
        conv = 'E';
      }
      sb.append('%').append(m.group(1)).append(m.group(2) == null ? "" : m.group(2));
      if (m.group(3) != null && conv != 'd' && conv != 'o' && conv != 'x' && conv != 'X' && conv != 'c') {
        sb.append(m.group(3));
      }
      sb.append(conv);
    }
    sb.append(fmt.substring(last).replace("%", "%%"));
    if (found != count) {
      throw new IllegalArgumentException("Format \"" + fmt + "\" needs " + found + " values, not " + count);
    }
    javaFormat = sb.toString();
  }

  public String sprintf(Object value) {
    return sprintf(new Object[] { value });
  }

  public String sprintf(Object[] values) {
    return String.format(javaFormat, values);
  }
}
