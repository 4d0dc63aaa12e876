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
 * A rule: the steps run, in order, when the tagged menu changes (or at start when init is true).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RuleType")
public class RuleType {

    @XmlElements({
        @XmlElement(name = "Platform", type = Platform.class),
        @XmlElement(name = "Menu", type = Menu.class),
        @XmlElement(name = "Select", type = Select.class),
        @XmlElement(name = "Annotate", type = Annotate.class),
        @XmlElement(name = "Add", type = Add.class),
        @XmlElement(name = "Subtract", type = Subtract.class),
        @XmlElement(name = "Multiply", type = Multiply.class),
        @XmlElement(name = "Divide", type = Divide.class),
        @XmlElement(name = "Mod", type = Mod.class),
        @XmlElement(name = "RangeCheck", type = RangeCheck.class),
        @XmlElement(name = "RangeSet", type = RangeSet.class)
    })
    protected List<Object> ruleChoices;
    @XmlAttribute(name = "tag")
    protected String tag;
    @XmlAttribute(name = "init")
    protected String init;

    /** The live list of the rule's steps. */
    public List<Object> getRuleChoices() {
        if (ruleChoices == null) {
            ruleChoices = new ArrayList<Object>();
        }
        return ruleChoices;
    }

    public String getTag() { return tag; }
    public void setTag(String value) { tag = value; }
    public String getInit() { return init; }
    public void setInit(String value) { init = value; }

    /** Printer type and OEM a rule applies to. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Platform implements PlatformType {
        @XmlAttribute(name = "type", required = true)
        protected String type;
        @XmlAttribute(name = "oem", required = true)
        protected String oem;

        public String getType() { return type; }
        public void setType(String value) { type = value; }
        public String getOem() { return oem; }
        public void setOem(String value) { oem = value; }
    }

    /** Sets flags and a value (setting, default, min or max) of one menu or a tag set. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Menu implements MenuType {
        @XmlElement(name = "Select")
        protected List<SelectType> select;
        @XmlAttribute(name = "tag")
        protected String tag;
        @XmlAttribute(name = "tags")
        protected String tags;
        @XmlAttribute(name = "hide")
        protected String hide;
        @XmlAttribute(name = "hide_down")
        protected String hideDown;
        @XmlAttribute(name = "defeat")
        protected String defeat;
        @XmlAttribute(name = "advanced")
        protected String advanced;
        @XmlAttribute(name = "value")
        protected String value;
        @XmlAttribute(name = "type")
        protected String type;

        public List<SelectType> getSelect() {
            if (select == null) {
                select = new ArrayList<SelectType>();
            }
            return select;
        }

        public String getTag() { return tag; }
        public void setTag(String v) { tag = v; }
        public String getTags() { return tags; }
        public void setTags(String v) { tags = v; }
        public String getHide() { return hide; }
        public void setHide(String v) { hide = v; }
        public String getHideDown() { return hideDown; }
        public void setHideDown(String v) { hideDown = v; }
        public String getDefeat() { return defeat; }
        public void setDefeat(String v) { defeat = v; }
        public String getAdvanced() { return advanced; }
        public void setAdvanced(String v) { advanced = v; }
        public String getValue() { return value; }
        public void setValue(String v) { value = v; }
        public String getType() { return type; }
        public void setType(String v) { type = v; }
    }

    /** A decision on the value of a menu, as a step of a rule. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Select extends SelectType {
    }

    /** Annotation texts for a menu, one per language. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Annotate implements TagTextType {
        @XmlElement(name = "Text")
        protected List<TextType> text;
        @XmlAttribute(name = "tag", required = true)
        protected String tag;

        public List<TextType> getText() {
            if (text == null) {
                text = new ArrayList<TextType>();
            }
            return text;
        }

        public String getTag() { return tag; }
        public void setTag(String v) { tag = v; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Add extends SrcDstType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Subtract extends SrcDstType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Multiply extends SrcDstType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Divide extends SrcDstType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Mod extends SrcDstType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RangeCheck extends SrcDstType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RangeSet extends SrcDstType {
    }
}
