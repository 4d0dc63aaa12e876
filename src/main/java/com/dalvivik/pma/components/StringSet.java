/*
 * Holds ten independent strings, all starting null, with a getter and setter for each except
 * value, which is read only through toString. No method checks or links them, and the fields are
 * protected so subclasses can set them directly.
 */
package com.dalvivik.pma.components;

public class StringSet {
    protected String label = null;
    protected String title = null;
    protected String tooltip = null;
    protected String prefix = null;
    protected String suffix = null;
    protected String caption = null;
    protected String hint = null;
    protected String pattern = null;
    protected String format = null;
    protected String value = null;

    /**
     * Returns value, so the result is null until setValue is given a non-null string.
     */
    public String toString() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getCaption() {
        return caption;
    }

    public String getHint() {
        return hint;
    }

    public String getPattern() {
        return pattern;
    }

    public String getFormat() {
        return format;
    }

    /**
     * The only way to set what toString returns.
     */
    public void setValue(String s) {
        value = s;
    }

    public void setLabel(String s) {
        label = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setTooltip(String s) {
        tooltip = s;
    }

    public void setPrefix(String s) {
        prefix = s;
    }

    public void setSuffix(String s) {
        suffix = s;
    }

    public void setCaption(String s) {
        caption = s;
    }

    public void setHint(String s) {
        hint = s;
    }

    public void setPattern(String s) {
        pattern = s;
    }

    public void setFormat(String s) {
        format = s;
    }
}
