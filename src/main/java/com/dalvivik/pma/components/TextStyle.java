package com.dalvivik.pma.components;

/**
 * Text formatting settings; for double width output, spacing, offset and scale are multiplied by
 * multiplier.
 */
public class TextStyle {
    protected String text      = "";
    protected String altText   = "";
    protected int    width     = 1;
    protected int    height    = 1;
    protected int    spacing   = 0;
    protected int    offset    = 0;
    protected boolean bold     = false;
    protected boolean italic   = false;
    protected boolean underlined = false;
    protected int    scale     = 1;
    protected int    multiplier = 2;

    /**
     * Setters silently ignore values above these limits, keeping the previous value; negative
     * values are accepted.
     */
    static final int MAX_TEXT_LENGTH = 256;
    static final int MAX_WIDTH       = 9999;
    static final int MAX_SPACING     = 99999;

    // ---- methods

    /**
     *  Retrieve the text to be scaled.
     *
     * @return    The text value.
     */
    public String getText(boolean doubleWide) {
        // Text is widened only when multiplier is exactly 2; the numeric getters scale by any
        // multiplier.
        if (doubleWide && (multiplier == 2))
            return widen(text);
        else
            return text;
    }

    /**
     *  Set the new text to be scaled.
     *
     * @param  text        The new text value to be associated with this component.
     */
    public void setText(String text) {
        // A null argument throws NullPointerException here.
        if (text.length() <= MAX_TEXT_LENGTH) {
            this.text = text;
        }
    }

    /**
     *  Retrieve the horizontal scaling factor.
     *
     * @return    The width value.
     */
    public int getWidth() {
        return width;
    }

    /**
     *  Set the horizontal scaling factor.
     *
     * @param  width       The new width value to be associated with this component.
     */
    public void setWidth(int width) {
        if (width <= MAX_WIDTH)
            this.width = width;
    }

    /**
     *  Retrieve the text line spacing.
     *
     * @param doubleWide true if printing double wide
     * @return    The text line spacing value
     */
    public int getSpacing(boolean doubleWide) {
        if (doubleWide)
            return spacing * multiplier;
        else
            return spacing;
    }

    /**
     *  Set the text line spacing.
     *
     * @param  spacing     The new spacing value to be associated with this component.
     */
    public void setSpacing(int spacing) {
        if (spacing <= MAX_SPACING)
            this.spacing = spacing;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean state) {
        bold = state;
    }

    /**
     *  Retrieve the text to be printed in alternate print direction.
     *
     * @return    The text value.
     */
    public String getAltText(boolean doubleWide) {
        if (doubleWide && (multiplier == 2))
            return widen(altText);
        else
            return altText;
    }

    /**
     *  Set the text to be printed in alternate print direction.
     *
     * @param  text        The new text value to be associated with this component.
     */
    public void setAltText(String text) {
        if (text.length() <= MAX_TEXT_LENGTH) {
            altText = text;
        }
    }

    /**
     *  Retrieve the vertical scaling factor.
     *
     * @return    The height value.
     */
    public int getHeight() {
        return height;
    }

    /**
     *  Set the vertical scaling factor.
     *
     * @param  height      The new height value to be associated with this component.
     */
    public void setHeight(int height) {
        // Height is capped by MAX_WIDTH, the same limit as width.
        if (height <= MAX_WIDTH)
            this.height = height;
    }

    /**
     *  Retrieve the horizontal offset value.
     *
     * @param doubleWide true if printing double wide
     * @return    The offset value.
     */
    public int getOffset(boolean doubleWide) {
        if (doubleWide)
            return offset * multiplier;
        else
            return offset;
    }

    /**
     *  Set the horizontal offset value.
     *
     * @param  offset      The new offset value to be associated with this component.
     */
    public void setOffset(int offset) {
        if (offset <= MAX_SPACING)
            this.offset = offset;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean state) {
        italic = state;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean state) {
        underlined = state;
    }

    /**
     *  Retrieve the horizontal and vertical scaling factor.
     *
     * @param doubleWide true if printing double wide
     * @return    The scale value.
     */
    public int getScale(boolean doubleWide) {
        if (doubleWide)
            return scale * multiplier;
        else
            return scale;
    }
    
    /**
     * Returns the product whether or not double width is in use; for example scale 3 and
     * multiplier 2 give 6.
     */
    public int getTotalScale() {
    	return scale * multiplier;
    }

    /**
     *  Set horizontal and vertical scaling factor.
     *
     * @param  scale       The new scale value to be associated with this component.
     */
    public void setScale(int scale) {
        // Scale and multiplier have no range check.
        this.scale = scale;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    /**
     *  Insert a null byte before each character of the given string.
     *
     * @param  value       String to be transformed
     * @return             The transformed string
     */
    protected String widen(String value) {
        String result = "";
        int len = value.length();

        for (int i=0; i<len; i++)
            result += "\0" + value.charAt(i);

        return result;
    }
}
