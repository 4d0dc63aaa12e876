package com.dalvivik.auto.psa.cfg.rules.v1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An operation from a source menu (or '*' scratch value) to a destination, with a stated value
 * or one given by its Select.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SrcDstType")
public class SrcDstType {

    @XmlElement(name = "Select")
    protected SelectType select;
    @XmlAttribute(name = "src", required = true)
    protected String src;
    @XmlAttribute(name = "dst", required = true)
    protected String dst;
    @XmlAttribute(name = "value")
    protected String value;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "truncate")
    protected String truncate;

    public SelectType getSelect() { return select; }
    public void setSelect(SelectType v) { select = v; }
    public String getSrc() { return src; }
    public void setSrc(String v) { src = v; }
    public String getDst() { return dst; }
    public void setDst(String v) { dst = v; }
    public String getValue() { return value; }
    public void setValue(String v) { value = v; }
    public String getType() { return type; }
    public void setType(String v) { type = v; }

    /** "true" (the default) truncates the result, "false" rounds it. */
    public String getTruncate() {
        return truncate == null ? "true" : truncate;
    }

    public void setTruncate(String v) { truncate = v; }
}
