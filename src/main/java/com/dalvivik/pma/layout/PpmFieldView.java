/*
 * Lays out and paints a single-line text field so that ISO control characters stay visible. In
 * TEXT_VIEW they take no space and are skipped. In TDOT_VIEW they draw as a dot. In TMNM_VIEW
 * codes below 32 draw as their ConvertTables.ctrlCodes string and the others as a dot, and both
 * special views paint these in red. Every character is first masked to its low byte. Width
 * measuring in getCharacterWidth and drawing in drawNormalView and drawSpecialView follow the same
 * rules, so caret mapping in modelToView and viewToModel lines up with the painted glyphs. The
 * methods share the inherited metrics, which getPreferredSpan rebuilds when the font changes, and
 * the line buffer that getText fills.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.components.ConvertTables;

import java.awt.Color;
import java.awt.Container;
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

public class PpmFieldView extends FieldView {

	public static final int TEXT_VIEW = 0;
	public static final int TMNM_VIEW = 1;
	public static final int TDOT_VIEW = 2;

	/**
	 * Holds one of the three view constants; the default shows control-code mnemonics.
	 */
	private int viewType = TMNM_VIEW;

	/**
	 * The font that metrics was last built from; it is compared by reference to spot font changes.
	 */
	private Font font = null;

	public PpmFieldView(Element elem) {
		super(elem);
	}

	public void setViewType(int newViewType) {
		viewType = newViewType;
	}

	public int getViewType() {
		return viewType;
	}

	/**
	 * Returns a one-pixel-wide caret box whose x is the allocation's left edge plus the custom
	 * width of the text from the line start to pos.
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws
			BadLocationException {
		Document doc = getDocument();
		Element map = doc.getDefaultRootElement();
		int lineIndex = map.getElementIndex(pos);
		Element line = map.getElement(lineIndex);
		Rectangle lineArea = (Rectangle)adjustAllocation(a);
		int lineStart = line.getStartOffset();
		Segment lineBuffer = getLineBuffer();
		doc.getText(lineStart, pos - lineStart, lineBuffer);
		lineArea.x += getSegmentWidth(lineBuffer);
		lineArea.width = 1;
		lineArea.height = metrics.getHeight();
		return lineArea;
	}

	public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
		int location = 0;
		int x = (int)fx;
		int y = (int)fy;
		bias[0] = Position.Bias.Forward;
		Rectangle alloc = a.getBounds();
		Document doc = getDocument();
		if (y < alloc.y) {
			location = getStartOffset();
		} else if (y > alloc.y + alloc.height) {
			location = getEndOffset() - 1;
		} else {
			Element map = doc.getDefaultRootElement();
			int lineIndex = Math.abs( (y - alloc.y) / metrics.getHeight());

			if (lineIndex >= map.getElementCount()) {
				location = getEndOffset() - 1;

			} else {
				Element line = map.getElement(lineIndex);
				if (x < alloc.x) {
					location = line.getStartOffset();
				} else if (x > alloc.x + alloc.width) {
					// Past the right edge the result is the line's end offset, which the final min
					// brings back within the document.
					location = line.getEndOffset();
				} else {
					int lineStart = line.getStartOffset();
					getText(lineStart, line.getEndOffset());
					location = lineStart +
							getLocationInLine(alloc.x, x, getLineBuffer());
				}
			}
		}
		// Element end offsets can run one past the document length because of the document's
		// implied trailing newline, so the result is clamped.
		return Math.min(location, doc.getLength());
	}

	/**
	 * Adds up character widths until it reaches the click's distance from the left edge, then
	 * steps back one. With 7-pixel characters and a click 10 pixels in, offset reaches 2 (nextX
	 * 14), and the method returns 1. A click at the edge returns 0.
	 */
	private int getLocationInLine(int x0, int x, Segment segment) {
		int offset = 0;
		offset = segment.offset;
		int n = offset + segment.count;
		for (int nextX = 0; offset < n && nextX < x - x0;
			 nextX += getCharacterWidth(segment.array[offset++])) {
			;
		}
		offset = offset - 1 - segment.offset;
		return Math.max(0, offset);
	}

	public float getPreferredSpan(int axis) {
		Container c = getContainer();
		Font f = c.getFont();
		// The font is checked on every call because the renderer's key bindings swap in derived
		// fonts, and stale metrics would give wrong widths.
		if (metrics == null || f != this.font) {
			metrics = c.getFontMetrics(f);
			this.font = f;
		}
		switch (axis) {

			case X_AXIS:
				Document doc = getDocument();
				// Measures the whole document text, excluding the implied trailing newline, with
				// the custom widths; the other axis is one line height.
				getText(0, doc.getEndPosition().getOffset() - 1);
				return getSegmentWidth(getLineBuffer());

			default:
				return metrics.getHeight();
		}
	}

	protected int getLineWidth(Element line) {
		if (line != null) {
			getText(line.getStartOffset(), line.getEndOffset());
			return getSegmentWidth(getLineBuffer());
		}
		return 0;
	}

	private int getSegmentWidth(Segment segment) {
		int width = 0;
		int n = segment.offset + segment.count;
		for (int i = segment.offset; i < n; i++) {
			width += getCharacterWidth(segment.array[i]);
		}
		return width;
	}

	private int getCharacterWidth(char c) {
		// Keeping only the low byte means a character such as U+0141 is measured as 0x41, matching
		// how it is drawn.
		c = (char)(c & 0xff);
		if (Character.isISOControl(c)) {
			if (viewType == TMNM_VIEW) {
				return (c < 32) ?
						metrics.stringWidth(ConvertTables.ctrlCodes[(int)c]) :
						metrics.charWidth('.');
			}
			else if(viewType == TDOT_VIEW) {
				return metrics.charWidth('.');
			}
			else {
				return 0;
			}
		}
		return metrics.charWidth(c);
	}

	/**
	 * All lines are drawn along one baseline, each one starting at the x where the previous one
	 * ended. Drawing stops once x passes the clip's right edge, and nothing is drawn while the
	 * host is hidden.
	 */
	public void paint(Graphics g, Shape a) {
		JTextComponent host = (JTextComponent)getContainer();
		if (host.isVisible()) {
			Document doc = getDocument();
			Rectangle clip = g.getClipBounds();
			Rectangle lineArea = (Rectangle)adjustAllocation(a);
			// The baseline sits one ascent below the top of the allocation.
			int y = lineArea.y + metrics.getAscent();
			int x = lineArea.x;
			Element map = doc.getDefaultRootElement();
			int lineCount = map.getElementCount();
			for (int line = 0; line < lineCount && x < clip.x + clip.width; line++) {
				Element lineElement = map.getElement(line);
				int p0 = lineElement.getStartOffset();
				int p1 = lineElement.getEndOffset();
				x = drawLine(lineElement, g, x, y);
			}
		}
	}

	/**
	 * Errors from drawElement are printed rather than passed on.
	 */
	protected int drawLine(Element elem, Graphics g, int x, int y) {
		try {
			return drawElement(elem, g, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int drawElement(Element elem, Graphics g, int x, int y) throws BadLocationException {
		int start = elem.getStartOffset();
		int end = elem.getEndOffset();
		start = Math.min(start, end);
		return drawUnselectedText(g, x, y, start, end);
	}

	/**
	 * end is exclusive, and the text lands in the shared segment from getLineBuffer, which callers
	 * then read.
	 */
	private void getText(int start, int end) {
		try {
			getDocument().getText(start, end - start, getLineBuffer());
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}

	protected int drawUnselectedText(Graphics g, int x, int y, int start, int end) throws BadLocationException {

		try {
			Segment s = getLineBuffer();
			// The end is capped at the document length so the implied trailing newline is not
			// requested.
			getText(start, Math.min(end, getDocument().getLength()));
			// Copies the characters out of the shared segment, which later getText calls
			// overwrite.
			char[] txt = new String(s.array, s.offset, s.count).toCharArray();

			if (viewType == TEXT_VIEW) {
				x = drawNormalView(txt, g, x, y);
			} else {

				x = drawSpecialView(txt, g, x, y);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return x;
	}

	private int drawNormalView(char[] txt, Graphics g, int x, int y) {
		JTextComponent host = (JTextComponent)getContainer();
		g.setColor(host.isEnabled() ? host.getForeground() :
					host.getDisabledTextColor());

		for (int i=0; i<txt.length; i++) {
			char ch = (char)(txt[i] & 0xFF);
			// Control characters are skipped entirely, matching their zero width in TEXT_VIEW.
			if (!Character.isISOControl(ch)) {
				g.drawString(""+ch, x, y);
				x += metrics.charWidth(ch);
			}
		}
		return x;
	}

	private int drawSpecialView(char[] txt, Graphics g, int x, int y) {
		JTextComponent host = (JTextComponent)getContainer();
		Color fgc = host.isEnabled() ? host.getForeground() :
					host.getDisabledTextColor();
		g.setColor(fgc);

		// The color changes only where a run of control characters starts or ends, so a run of
		// several shares one red setting.
		boolean isLastCharacterISOControl = false;
		for (int i=0; i<txt.length; i++) {
			char ch = (char)(txt[i] & 0xFF);
			if (Character.isISOControl(ch)) {
				if(!isLastCharacterISOControl) {
					g.setColor(Color.red);
					isLastCharacterISOControl = true;
				}
				// In TMNM_VIEW, tab (9) draws as ctrlCodes[9] and DEL (127) draws as a dot; in
				// TDOT_VIEW both draw as a dot.
				String tmp = (viewType == TMNM_VIEW)?((ch<32)?ConvertTables.ctrlCodes[ch]:"."):".";
				g.drawString(tmp, x, y);
				x += metrics.stringWidth(tmp);
			} else {
				if(isLastCharacterISOControl) {
					g.setColor(fgc);
					isLastCharacterISOControl = false;
				}
				g.drawString(""+ch, x, y);
				x += metrics.charWidth(ch);
			}
		}

		return x;
	}

}
