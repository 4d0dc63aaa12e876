package com.dalvivik.auto.psa.cfg.rules.v1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A decision: the value of the tagged menu picks one of the choices (a Case, a nested Select
 * or a Rule) by its position.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectType")
public class SelectType {

    @XmlElements({
        @XmlElement(name = "Case", type = Case.class),
        @XmlElement(name = "Select", type = Select.class),
        @XmlElement(name = "Rule", type = Rule.class)
    })
    protected List<Object> selectChoices;
    @XmlAttribute(name = "tag", required = true)
    protected String tag;

    /** The live list of choices. */
    public List<Object> getSelectChoices() {
        if (selectChoices == null) {
            selectChoices = new ArrayList<Object>();
        }
        return selectChoices;
    }

    public String getTag() { return tag; }
    public void setTag(String v) { tag = v; }

    /** A choice giving a value, after running its nested selects. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Case implements CaseType {
        @XmlElement(name = "Select")
        protected List<SelectType> select;
        @XmlAttribute(name = "value")
        protected String value;

        public List<SelectType> getSelect() {
            if (select == null) {
                select = new ArrayList<SelectType>();
            }
            return select;
        }

        public String getValue() { return value; }
        public void setValue(String v) { value = v; }
    }

    /** A nested decision. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Select extends SelectType {
    }

    /** A rule run as a choice. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Rule extends RuleType {
    }
}
