package com.dalvivik.auto.psa.cfg.rules.v1_0;

import java.util.List;

/** Texts for one tagged menu (the type of Annotate). */
public interface TagTextType {
    String getTag();
    List<TextType> getText();
}
