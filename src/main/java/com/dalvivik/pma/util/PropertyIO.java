package com.dalvivik.pma.util;

import org.jdom.Element;

/**
 * Something that reads its settings from, and writes them to, an XML element.
 */
public interface PropertyIO {

  void extractProperties(Element properties);

  void writeProperties(Element properties);
}
