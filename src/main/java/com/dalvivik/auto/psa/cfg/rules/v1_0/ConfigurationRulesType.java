package com.dalvivik.auto.psa.cfg.rules.v1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Content of a configuration rules document: its version, named tag sets and rules, in
 * document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfigurationRulesType")
public class ConfigurationRulesType {

    @XmlElements({
        @XmlElement(name = "RulesVersion", type = RulesVersion.class),
        @XmlElement(name = "Tags", type = Tags.class),
        @XmlElement(name = "Rule", type = Rule.class)
    })
    protected List<Object> rootChoices;

    /** The live list of RulesVersion, Tags and Rule objects. */
    public List<Object> getRootChoices() {
        if (rootChoices == null) {
            rootChoices = new ArrayList<Object>();
        }
        return rootChoices;
    }

    /** Version of the rules document, as major and minor numbers. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RulesVersion implements VersionType {
        @XmlAttribute(name = "major", required = true)
        protected String major;
        @XmlAttribute(name = "minor", required = true)
        protected String minor;

        public String getMajor() { return major; }
        public void setMajor(String value) { major = value; }
        public String getMinor() { return minor; }
        public void setMinor(String value) { minor = value; }
    }

    /** A named set of menu tags, separated by white space. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Tags implements TagsType {
        @XmlValue
        protected String value;
        @XmlAttribute(name = "name", required = true)
        protected String name;

        public String getValue() { return value; }
        public void setValue(String v) { value = v; }
        public String getName() { return name; }
        public void setName(String v) { name = v; }
    }

    /** A top-level rule. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Rule extends RuleType {
    }
}
