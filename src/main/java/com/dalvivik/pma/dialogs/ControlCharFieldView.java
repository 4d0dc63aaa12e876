package com.dalvivik.pma.dialogs;

import com.dalvivik.pma.components.ControlCharNames;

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
import javax.swing.text.View;

/**
 * A text field view that can display control characters, either by name,
 * as dots, or not at all. The text color is only changed when switching
 * between control and normal characters.
 */
public class ControlCharFieldView extends FieldView {

	public static final int MODE_SKIP_CONTROL   = 0;
	public static final int MODE_CONTROL_NAMES  = 1;
	public static final int MODE_DOTS           = 2;

	private int mode = MODE_CONTROL_NAMES;
	private Font font = null;

	/**
	 * Creates a text field view that renders control characters.
	 * @param element The element this view is based upon.
	 */
	public ControlCharFieldView(Element element) {
		super(element);
	}

	public void setMode(int mode)  {
		this.mode=mode;
	}

	public int getMode()  {
		return this.mode;
	}

	/**
	 * Provides a mapping from the document model coordinate space to the
	 * coordinate space of the view mapped to it.
	 *
	 * @return the bounding box of the given position
	 */
	@Override
	public Shape modelToView(int pos, Shape shape, Position.Bias b) throws BadLocationException {

		// Text box of the view.
		Document d = getDocument();
		Element lineMap = d.getDefaultRootElement();
		Element line = lineMap.getElement(lineMap.getElementIndex(pos));
		Rectangle segRect = (Rectangle) adjustAllocation(shape);
		int x0 = line.getStartOffset();
		Segment segment = getLineBuffer();

		// The caret x is the summed custom width of the text before pos on its line, so it lines
		// up with the names or dots drawn in place of control characters.
		d.getText(x0, pos - x0, segment);
		segRect.x += this.widthOfSegment(segment);
		segRect.width = 1;
		segRect.height = metrics.getHeight();
		return segRect;
	}

	/**
	 * Provides a mapping from the view coordinate space to the logical
	 * coordinate space of the model.
	 *
	 * @return the document position that is closest to the given view position
	 */
	@Override
	public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {

		// Text box of the view.
		int x = (int) fx;
		int y = (int) fy;
		int n;
		int p0 = 0;
		bias[0] = Position.Bias.Forward;

		Rectangle viewBounds = a.getBounds();

		// Don't care about X values outside the rectangle.
		// Give them minimum/maximum values.
		Document d = getDocument();

		if (y < viewBounds.y) {
			p0 = getStartOffset();
		} else if (y > viewBounds.y + viewBounds.height) {
			p0 = getEndOffset() - 1;
		} else {
			// Determine row number.
			Element currentRoot = d.getDefaultRootElement();
			// Each row is one font height high; a row past the last element maps to the end of the
			// document.
			int row = Math.abs((y - viewBounds.y) / metrics.getHeight());
			if (row >= currentRoot.getElementCount()) {
				p0 = getEndOffset() - 1;
			} else {
				Element rowElement = currentRoot.getElement(row);
				if (x < viewBounds.x) {
					p0 = rowElement.getStartOffset();
				} else if (x > viewBounds.x + viewBounds.width) {
					p0 = rowElement.getEndOffset();
				} else {
					p0 = rowElement.getStartOffset();
					this.loadText(p0, rowElement.getEndOffset());
					n = indexAtWidth(viewBounds.x, x, getLineBuffer());
					p0 += n;
				}
			}
		}
		// Clamping keeps the result inside the document, since row end offsets and getEndOffset
		// can be one past its length.
		return Math.min(p0, d.getLength());
	}

	/**
	 * Calculates the index within the segment reached at the given width in pixels.
	 * The accumulated width starts at zero.
	 */
	private int indexAtWidth(int offsX, int x, Segment segment) {
		int len = 0;
		int width = 0;
		int offset = segment.offset;
		int count = offset + segment.count;
		while (offset < count) {
			// The loop stops at the first character whose start reaches x, and the result steps
			// back one, so a click inside a character maps to its start; for widths 5,5,5 and x=7
			// the loop stops after two characters and returns index 1.
			if (width >= x - offsX) {
				break;
			}
			width += this.charWidthOf(segment.array[offset]);
			offset++;
		}
		return Math.max(0, offset - 1 - segment.offset);
	}

	/**
	 * Determines the preferred span for this view along the given axis,
	 * taking control characters into account for the x axis.
	 */
	@Override
	public float getPreferredSpan(int axis) {

		Component comp = this.getContainer();
		Font f = comp.getFont();

		// Metrics are refreshed when the font object changes, because all widths depend on them.
		if ((this.metrics == null) || (f != this.font)) {
			this.metrics = comp.getFontMetrics(f);
			this.font = f;
		}

		switch (axis) {
			case View.Y_AXIS:
				return this.metrics.getHeight();
			case View.X_AXIS:
				Document d = this.getDocument();
				// The end position is one past the document length, so subtracting one measures
				// the whole text without the implicit trailing newline.
				this.loadText(0, d.getEndPosition().getOffset() - 1);
				return this.widthOfSegment(this.getLineBuffer());
		}
		return this.metrics.getHeight();
	}

	/**
	 * Determines the width of the given element's text, taking control characters into account.
	 */
	protected int elementWidth(Element element) {

		if (element != null) {
			this.loadText(element.getStartOffset(), element.getEndOffset());
			return this.widthOfSegment(this.getLineBuffer());
		}
		return 0;
	}

	/**
	 * Determines the width of the given string, taking into account the control characters
	 * @param seg the text to measure
	 * @return true length of segment
	 */
	private int widthOfSegment(Segment seg) {
		int width = 0;
		char c;

		int offset = seg.offset;
		int count = offset + seg.count;
		while (offset < count) {
			c = seg.array[offset];
			width += this.charWidthOf(c);
			offset++;
		}
		return width;
	}

	/**
	 * Determines the width of the given character, taking control characters into account.
	 * @param ch the character to measure
	 * @return width of the character.
	 */
	private int charWidthOf(char ch) {
		// Only the low byte is used, so a character above 255 is measured as the character with
		// the same low byte; drawing masks the same way so widths and painting agree.
		char c = (char) (ch & 0x00ff);
		if (Character.isISOControl(c)) {
			if (this.mode == MODE_CONTROL_NAMES) {
				// Names exist only for codes below 32; the other ISO controls (127 to 159) are
				// shown as a dot.
				return (c < 32 ? this.metrics.stringWidth(ControlCharNames.NAMES[c]) : this.metrics.charWidth('.'));
			} else if (this.mode == MODE_DOTS) {
				return this.metrics.charWidth('.');
			} else {
				// In skip mode control characters take no width, matching drawPlain, which does
				// not advance x for them.
				return 0;
			}
		} else {
			return this.metrics.charWidth(c);
		}
	}

	/**
	 * Renders the lines of the document using the given rendering surface and
	 * area on that surface.
	 *
	 * @param g the rendering surface to use
	 * @param shape the allocated region to render into.
	 */
	@Override
	public void paint(Graphics g, Shape shape) {

		if (((JTextComponent)this.getContainer()).isVisible()) {
			Document d = this.getDocument();
			Rectangle clip = g.getClipBounds();
			Rectangle alloc = (Rectangle) adjustAllocation(shape);
			int baseline = alloc.y + this.metrics.getAscent();
			int x = alloc.x;
			Element text = d.getDefaultRootElement();

			int numElements = text.getElementCount();
			// Painting stops once x passes the right edge of the clip, since later lines would not
			// be visible.
			for (int i = 0; i < numElements && x < clip.x + clip.width; i++) {
				Element line = text.getElement(i);
				line.getStartOffset();
				line.getEndOffset();
				x=this.paintElement(line,g,x,baseline);
			}
		}
	}

	protected int paintElement(Element element, Graphics g, int x, int baseline) {
		try {
			x = this.drawElement(element, g, x, baseline);
		} catch (Exception e) {
			e.printStackTrace();
			// On a drawing failure x restarts at 0, so the next element is drawn from the left
			// edge.
			x=0;
		}
		return x;
	}

	private int drawElement(Element e, Graphics g, int x, int y) throws BadLocationException {
		int p0 = e.getStartOffset();
		int p1 = e.getEndOffset();
		return drawUnselectedText(g, x, y, Math.min(p0, p1), p1);
	}

	/**
	 * Loads the given range of the document into the line buffer.
	 * @param p0 the beginning position in the model
	 * @param p1 the ending position in the model
	 */
	private void loadText(int p0, int p1) {
		Document d = this.getDocument();
		try {
			d.getText(p0, p1 - p0, this.getLineBuffer());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the given range in the model as normal unselected
	 * text, handling control characters according to the mode.
	 *
	 * @param g the graphics context
	 * @param x the starting X coordinate
	 * @param y the starting Y coordinate
	 * @param p0 the beginning position in the model
	 * @param p1 the ending position in the model
	 * @return the X location of the end of the range
	 * @exception javax.swing.text.BadLocationException if the range is invalid
	 */
	protected int drawUnselectedText(Graphics g, int x,int y, int p0, int p1) throws BadLocationException {
		try {	    
			Segment segment = getLineBuffer();
			// The end is clamped to the document length because an element's end offset can exceed
			// it by one.
			this.loadText(p0, Math.min(p1, getDocument().getLength()));

			// The buffer is copied because the shared line buffer is reloaded by other methods.
			char chars[] = (new String(segment.array, segment.offset, segment.count)).toCharArray();
			if (this.mode == MODE_SKIP_CONTROL) {
				x = drawPlain(chars, g, x, y);
			} else {
				x = drawWithControls(chars, g, x, y);
			}
		} catch(Exception e) {e.printStackTrace();}
		return x;
	}

	/**
	 * Draws characters on screen without drawing control characters.
	 * @param chars the characters to draw
	 * @param g the graphics context
	 * @param x the starting X coordinate
	 * @param y the baseline Y coordinate
	 * @return x-location offset
	 */
	private int drawPlain(char[] chars, Graphics g, int x, int y) {

		JTextComponent c = (JTextComponent)this.getContainer();
		g.setColor((c.isEnabled() ? c.getForeground() : c.getDisabledTextColor()));

		String a;
		for (int i=0; i<chars.length; i++) {
			char ch = chars[i];
			ch = (char)(ch & 0x00ff);
			if (!Character.isISOControl(ch)) {
				a=""+ch;
				g.drawString(a,x,y);
				x += metrics.charWidth(ch);
			}
		}
		return x;
	}

	/**
	 * Draws characters on screen, showing control characters in red either
	 * by name or as dots.
	 * @param chars the characters to draw
	 * @param g the graphics context
	 * @param x the starting X coordinate
	 * @param y the baseline Y coordinate
	 * @return x-location offset
	 */
	private int drawWithControls(char[] chars, Graphics g, int x, int y) {

		JTextComponent c = (JTextComponent)this.getContainer();
		Color f = (c.isEnabled() ? c.getForeground() : c.getDisabledTextColor());
		g.setColor(f);

		char ch;
		String a;
		boolean inControl = false;
		for (int i=0; i<chars.length; i++) {
			ch = chars[i];
			ch = (char)(ch & 0x00ff);
			if(Character.isISOControl(ch)) {
				// The color is switched only at a change between control and normal characters,
				// not per character.
				if (!inControl) {
					g.setColor(Color.red);
					inControl = true;
				}

				a=(this.mode==MODE_CONTROL_NAMES && ch < 32 ? ControlCharNames.NAMES[ch] : ".");
				g.drawString(a,x,y);	
				x += metrics.stringWidth(a);
			} else {
				if (inControl) {
					g.setColor(f);
					inControl = false;
				}
				a=""+ch;
				g.drawString(a,x,y);
				x += metrics.charWidth(ch);
			}
		}
		return x;
	}
}
