package com.dalvivik.auto.psa.cfg.rules.v1_0;

/** A named set of menu tags separated by white space (the type of Tags). */
public interface TagsType {
    String getValue();
    String getName();
}
