package com.dalvivik.auto.psa.cfg.rules.v1_0;

import java.util.List;

/** Flags and a value of one menu or a tag set (the type of Menu). */
public interface MenuType {
    List<SelectType> getSelect();
    String getTag();
    String getTags();
    String getHide();
    String getHideDown();
    String getDefeat();
    String getAdvanced();
    String getValue();
    String getType();
}
