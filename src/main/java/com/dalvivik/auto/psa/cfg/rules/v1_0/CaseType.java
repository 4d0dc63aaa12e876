package com.dalvivik.auto.psa.cfg.rules.v1_0;

import java.util.List;

/** One value of a Select and the selects applied for it (the type of Case). */
public interface CaseType {
    List<SelectType> getSelect();
    String getValue();
}
