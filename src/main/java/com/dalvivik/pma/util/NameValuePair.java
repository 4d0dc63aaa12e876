/*
 * Holds two strings, readable either as first/second or as name/value; the fields are protected,
 * so subclasses can change them.
 */
package com.dalvivik.pma.util;

/**
 * Holds a pair of strings.
 */
public class NameValuePair {
  protected String first;
  protected String second;

  public NameValuePair(String first, String second){
    this.first = first;
    this.second = second;
  }

  public String getFirst(){
    return first;
  }

  public String getSecond(){
    return second;
  }

  public String getName(){
    return first;
  }

  public String getValue(){
    return second;
  }
}
