package com.dalvivik.auto.psa.cfg.rules.v1_0;

/** Printer type and OEM a rule applies to (the type of Platform). */
public interface PlatformType {
    String getType();
    String getOem();
}
