/*
 * Reads an object's state from a JDOM element and writes it back into one.
 */
package com.dalvivik.pma.util;

import org.jdom.Element;

public interface ElementHandler{
  void read(Element el);

  void write(Element el);

}
