package com.dalvivik.auto.psa.cfg.rules.v1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Root element of a configuration rules document (default_rules.xml). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ConfigurationRules")
public class ConfigurationRules extends ConfigurationRulesType {
}
