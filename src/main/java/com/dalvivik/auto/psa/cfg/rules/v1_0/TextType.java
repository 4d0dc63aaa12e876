package com.dalvivik.auto.psa.cfg.rules.v1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/** A text in one language. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextType")
public class TextType {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "lang", required = true)
    protected String lang;

    public String getValue() { return value; }
    public void setValue(String v) { value = v; }
    public String getLang() { return lang; }
    public void setLang(String v) { lang = v; }
}
