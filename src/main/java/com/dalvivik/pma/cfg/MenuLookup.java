/*
 * Lets callers find a PmaCfgMenu by string key and get getTitle2.
 */
package com.dalvivik.pma.cfg;

public interface MenuLookup
{
  PmaCfgMenu findMenu(String key);
  String getTitle2();
}
