package com.dalvivik.auto.psa.cfg.rules.v1_0;

/** Version of a rules document, as major and minor numbers (the type of RulesVersion). */
public interface VersionType {
    String getMajor();
    String getMinor();
}
