package com.dalvivik.pma.util;

import java.util.Comparator;

/**
 * Orders strings with their digit runs compared as numbers, so "P2" comes
 * before "P10".
 */
public class AlphanumComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    return doCompare(o1.toString(), o2.toString());
  }

  public static int doCompare(String s1, String s2) {
    int i1 = 0;
    int i2 = 0;
    while (i1 < s1.length() && i2 < s2.length()) {
      char c1 = s1.charAt(i1);
      char c2 = s2.charAt(i2);
      if (Character.isDigit(c1) && Character.isDigit(c2)) {
        int e1 = i1;
        int e2 = i2;
        while (e1 < s1.length() && Character.isDigit(s1.charAt(e1))) {
          e1++;
        }
        while (e2 < s2.length() && Character.isDigit(s2.charAt(e2))) {
          e2++;
        }
        String number1 = s1.substring(i1, e1).replaceFirst("^0+(?=.)", "");
        String number2 = s2.substring(i2, e2).replaceFirst("^0+(?=.)", "");
        if (number1.length() != number2.length()) {
          return number1.length() - number2.length();
        }
        int c = number1.compareTo(number2);
        if (c != 0) {
          return c;
        }
        i1 = e1;
        i2 = e2;
      } else {
        if (c1 != c2) {
          return c1 - c2;
        }
        i1++;
        i2++;
      }
    }
    return (s1.length() - i1) - (s2.length() - i2);
  }
}
