/*
 * Measures and draws document text itself, taking each char's low 8 bits. Control characters are
 * shown as names from CharCodec.controlNames (for codes below 0x20), as dots, or not at all,
 * depending on mode. charWidth is the single width rule behind segmentWidth, lineWidth,
 * modelToView, viewToModel and getPreferredSpan, so caret positions line up with what drawRaw and
 * drawEscaped paint. Text is read through loadText into the shared line buffer from getLineBuffer,
 * so each read replaces the one before. metrics must be set before painting or hit testing;
 * getPreferredSpan fills it and refreshes it when the font changes.
 */
package com.dalvivik.pma.window;

import com.dalvivik.pma.components.CharCodec;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * A field view that draws control characters by name, as dots, or not at all,
 * depending on the display mode.
 */
public class HexDumpView extends FieldView
{
    /**
     * Creates a HexDumpView for an element.
     * 
     * @param elem the element to create a view for
     */
    public HexDumpView(Element elem)
    {
        super(elem);
    }

    /**
     * Sets how control characters are displayed.
     * 
     * @param value one of MODE_SKIP, MODE_NAMES or MODE_DOTS
     */
    public void setMode(int value)
    {
        // Only stores the value; nothing here repaints or recomputes the preferred span.
        mode = value;
    }

    /**
     * Gets how control characters are displayed.
     * 
     * @return the display mode
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Returns a one pixel wide rectangle at the position of the given model
     * offset.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b)
        throws BadLocationException
    {
        // The caret x is the allocation's x plus the width of the line's text up to pos. In dots
        // mode, for "A" followed by 0x01, offset 2 lies width('A') + width('.') to the right.
        Document doc = getDocument();
        Element rowElement = doc.getDefaultRootElement();
        int row = rowElement.getElementIndex(pos);
        Element lineElement = rowElement.getElement(row);
        Rectangle r = (Rectangle) adjustAllocation(a);

        // Width of the text from the start of the line up to the position
        int line = lineElement.getStartOffset();
        Segment lineSeg = getLineBuffer();
        doc.getText(line, pos - line, lineSeg);
        r.x += segmentWidth(lineSeg);
        r.width = 1;
        r.height = metrics.getHeight();
        return r;
    }

    /**
     * Maps a view location to the nearest model offset.
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
    {
        // Points above the allocation map to the start, and points below it to the last offset.
        // Otherwise the row is the vertical distance divided by the line height; with height 16
        // and a distance of 40, that is row 2. Within the row, points left or right of the
        // allocation give the line's start or end offset. The result is clamped to the document
        // length, and the bias is always Forward.
        int model = 0;
        int px = (int) x;
        int py = (int) y;
        bias[0] = Position.Bias.Forward;

        Rectangle alloc = a.getBounds();
        Document doc = getDocument();

        if(py < alloc.y)
        {
            model = getStartOffset();
        }
        else if(py > alloc.y + alloc.height)
        {
            model = getEndOffset() - 1;
        }
        else
        {
            Element rootElem = doc.getDefaultRootElement();
            int row = Math.abs((py - alloc.y) / metrics.getHeight());
            if(row >= rootElem.getElementCount())
            {
                model = getEndOffset() - 1;
            }
            else
            {
                Element lineElement = rootElem.getElement(row);
                if(px < alloc.x)
                {
                    model = lineElement.getStartOffset();
                }
                else if(px > alloc.x + alloc.width)
                {
                    // A line's end offset can be one past the document length; the clamp at the
                    // end pulls it back.
                    model = lineElement.getEndOffset();
                }
                else
                {
                    int line = lineElement.getStartOffset();
                    int lastOffset = lineElement.getEndOffset();
                    loadText(line, lastOffset);
                    Segment lineSeg = getLineBuffer();
                    int index = countCharsUpTo(alloc.x, px - alloc.x, lineSeg);
                    model = line + index;
                }
            }
        }
        model = Math.min(model, doc.getLength());
        return model;
    }

    /**
     * Sums character widths from zero until the total reaches ref, then steps back one character.
     * With widths of 7 and ref 10, two characters are summed (total 14) and index 1 is returned. A
     * ref of 0 returns 0.
     */
    private int countCharsUpTo(int x0, int ref, Segment line)
    {
        int currX = 0;
        int idx = line.offset;
        int end = line.offset + line.count;
        // Widths are summed from zero, so ref is the distance from the start of the line.
        while((idx < end) && (currX < ref))
        {
            currX += charWidth(line.array[idx++]);
        }
        return Math.max(0, idx - 1 - line.offset);
    }

    /**
     * Returns the preferred span along an axis: the text width for the X axis,
     * the line height otherwise.
     * 
     * @param axis axis for the span result
     * @return the preferred span
     * @see View#getPreferredSpan
     */
    public float getPreferredSpan(int axis)
    {
        // The X span is the width of the whole document's text under the current mode; any other
        // axis gives one line height. Metrics are rebuilt when the component's font object differs
        // from the cached one.
        Component c = getContainer();
        Font f = c.getFont();
        switch(axis)
        {
            case X_AXIS:
            {
                if (metrics == null || f != font)
                {
                    metrics = c.getFontMetrics(f);
                    font = f;
                }
                Document doc = getDocument();
                // The end position sits one past the content, so subtracting one loads the full
                // text.
                loadText(0, doc.getEndPosition().getOffset() - 1);
                Segment lineSeg = getLineBuffer();
                int width = segmentWidth(lineSeg);
                return width;
            }
            
            default:
            {
                if (metrics == null || f != font)
                {
                    metrics = c.getFontMetrics(f);
                    font = f;
                }
                return metrics.getHeight();
            }
        }
    }

    /** Gets the line width. */
    protected int lineWidth(Element lineElement)
    {
        // Uses the same mode-aware widths as the painted text; a null element yields 0.
        int lineWidth = 0;
        if (lineElement != null)
        {
            loadText(lineElement.getStartOffset(), lineElement.getEndOffset());
            Segment lineSeg = getLineBuffer();
            lineWidth = segmentWidth(lineSeg);
        }
        return lineWidth;
    }

    /** Gets the line segment width. */
    private int segmentWidth(Segment lineSeg)
    {
        int segWidth = 0;
        for(int i = lineSeg.offset, end = lineSeg.offset + lineSeg.count; i < end; i++)
        {
            segWidth += charWidth(lineSeg.array[i]);
        }
        return segWidth;
    }

    /** Gets the character width. */
    private int charWidth(char ch)
    {
        char c = (char)(ch & 0x00FF);
        if(Character.isISOControl(c))
        {
            if(mode == MODE_NAMES)
            {
                return (c < 0x20) ? metrics.stringWidth(CharCodec.controlNames[c])
                    : metrics.charWidth('.');
            }
            else if(mode == MODE_DOTS)
            {
                return metrics.charWidth('.');
            }
            else
            // MODE_SKIP
            {
                return 0;
            }
        }
        else
        {
            return metrics.charWidth(c);
        }
    }

    /**
     * Renders the text lines at the given location.
     * 
     * @param g the graphics context
     * @param a the area to render into
     */
    public void paint(Graphics g, Shape a)
    {
        // Nothing is drawn while the component is hidden. The y baseline stays fixed and x carries
        // over, so each line is drawn right after the previous one on a single row. The loop stops
        // once x passes the clip's right edge.
        Component c = getContainer();
        if(((JTextComponent) c).isVisible())
        {
            Document doc = getDocument();
            // Calculate the clipping region
            Rectangle clip = g.getClipBounds();
            
            // Fill the shape with the element contents
            Rectangle alloc = (Rectangle) a;
            int y = alloc.y + metrics.getAscent();
            int x = alloc.x;
            Element rootElement = doc.getDefaultRootElement();
            int lineCount = rootElement.getElementCount();
            for(int line = 0; ((line < lineCount)  && (x < clip.x + clip.width)); line++)
            {
                Element elem = rootElement.getElement(line);
                int startOffset = elem.getStartOffset();
                int endOffset = elem.getEndOffset();
                x = paintLine(elem, g, x, y);
            }            
        }
        
    }

    /** Paint one line. */
    protected int paintLine(Element elem, Graphics g, int x, int y)
    {
        // On failure the trace is printed and 0 is returned, so the next line starts at x 0.
        int offs = 0;
        try
        {
            offs = paintElement(elem, g, x, y);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return offs;
    }

    /** Paint one element. */
    private int paintElement(Element elem, Graphics g, int x, int y)
        throws BadLocationException
    {
        int offs = 0;
        int p0 = elem.getStartOffset();
        int p1 = elem.getEndOffset();
        int actualP0 = Math.min(p0, p1);
        int actualP1 = p1;
        offs = drawUnselectedText(g, x, y, actualP0, actualP1);
        return offs;
    }

    /** Load text. */
    private void loadText(int p0, int p1)
    {
        // Fills the shared line buffer. A bad range prints the trace and returns, leaving callers
        // to read whatever the buffer holds.
        try
        {
            Segment lineSeg = getLineBuffer();
            Document doc = getDocument();
            doc.getText(p0, p1 - p0, lineSeg);
        }
        catch(BadLocationException ble)
        {
            ble.printStackTrace();
        }
    }

    /** Renders the unselected text. */
    protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1)
        throws BadLocationException
    {
        // p1 is clamped because an element's end offset can exceed the document length. The text
        // is copied out of the shared segment before drawing. On an exception, the x passed in is
        // returned.
        try
        {
            Segment lineSeg = getLineBuffer();
            Document doc = getDocument();
            int length = doc.getLength();
            loadText(p0, Math.min(p1, length));
            char[] ca = new String(lineSeg.array, lineSeg.offset, lineSeg.count).toCharArray();
            if(mode == MODE_SKIP)
            {
                // 'raw' mode
                x = drawRaw(ca, g, x, y);
            }
            else
            // MODE_NAMES, MODE_DOTS
            {
                // 'escaped' mode
                x = drawEscaped(ca, g, x, y);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return x;
    }

    /**
     * Control characters are neither drawn nor allowed to advance x; every other character is
     * drawn singly and advances by its own width.
     */
    private int drawRaw(char[] ca, Graphics g, int x, int y)
    {
        JTextComponent c = (JTextComponent) getContainer();
        g.setColor(c.isEnabled() ? c.getForeground() : c.getDisabledTextColor());
        for(int i = 0; i < ca.length; i++)
        {
            char ch = (char) (ca[i] & 0x00FF);
            if(!Character.isISOControl(ch))
            {
                g.drawString(""+ch, x, y);
                x += metrics.charWidth(ch);
            }
        }
        return x;
    }

    /**
     * The colour changes only where a run of control characters starts or ends, and controls are
     * painted red. In names mode a control at or above 0x20, such as 0x7F, still shows as a dot.
     */
    private int drawEscaped(char[] ca, Graphics g, int x, int y)
    {
        JTextComponent c = (JTextComponent) getContainer();
        Color fgText = c.isEnabled() ? c.getForeground() : c.getDisabledTextColor();
        Color fgEscape = Color.red;
        g.setColor(fgText);
        boolean escapeState = false;
        for(int i = 0; i < ca.length; i++)
        {
            char ch = (char) (ca[i] & 0x00FF);
            if(Character.isISOControl(ch))
            {
                if(escapeState == false)
                {
                    g.setColor(fgEscape);
                    escapeState = true;
                }
                String code = ".";
                if(mode == MODE_NAMES)
                {
                    code = (ch < 0x20) ? CharCodec.controlNames[ch] : ".";
                }
                g.drawString(code, x, y);
                x += metrics.stringWidth(code);
            }
            else
            {
                if(escapeState == true)
                {
                    g.setColor(fgText);
                    escapeState = false;
                }
                g.drawString(""+ch, x, y);
                x += metrics.charWidth(ch);
            }
        }
        return x;
    }

    public static final int MODE_SKIP = 0;
    public static final int MODE_NAMES = 1;
    public static final int MODE_DOTS = 2;
    /**
     * Control characters are shown by name unless setMode chooses otherwise.
     */
    private int mode = MODE_NAMES;

    /**
     * The font that metrics was last built from; null forces the first getPreferredSpan call to
     * build metrics.
     */
    private Font font = null;
}
