/*
 * Plain holder for a display string plus label, value, secondary and six lettered string fields,
 * each with its own getter and setter and each null until set.
 */
package com.dalvivik.pma.components;

public class TextFields {

    protected String label  = null;

    protected String value  = null;

    protected String secondary  = null;

    protected String fieldA = null;
    protected String fieldB = null;
    protected String fieldC = null;
    protected String fieldD = null;
    protected String fieldE = null;
    protected String fieldF = null;

    protected String text   = null;

    public TextFields(){
        super();
    }

    /**
     * Returns the text given to setText, not the label or value, so string conversion of this
     * object yields that text, or null if setText was never called.
     */
    public String toString(){
        return text;
    }

    public String getLabel(){ return label; }

    public String getValue(){ return value; }

    public String getSecondary(){ return secondary; }

    public String getFieldA(){ return fieldA; }

    public String getFieldB(){ return fieldB; }

    public String getFieldC(){ return fieldC; }

    public String getFieldD(){ return fieldD; }

    public String getFieldE(){ return fieldE; }

    public String getFieldF(){ return fieldF; }

    /**
     * Only this setter changes what toString returns; the other setters leave it alone.
     */
    public void setText(String value) {
        text= value;
    }

    public void setLabel(String value) {
        label= value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSecondary(String value) {
        this.secondary = value;
    }

    public void setFieldA(String value) {
        this.fieldA = value;
    }

    public void setFieldB(String value) {
        this.fieldB = value;
    }

    public void setFieldC(String value) {
        this.fieldC = value;
    }

    public void setFieldD(String value) {
        this.fieldD = value;
    }

    public void setFieldE(String value) {
        this.fieldE = value;
    }

    public void setFieldF(String value) {
        this.fieldF = value;
    }

}
