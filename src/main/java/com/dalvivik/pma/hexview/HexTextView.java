package com.dalvivik.pma.hexview;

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
 * Field view that measures and paints each char by its low byte, so control codes can be shown as
 * names or dots with widths that match what is painted.
 */
public class HexTextView
    extends FieldView //PlainView extends View
{

  /**
   * No special translation for control chars; they are not drawn.
   */
  public static final int MODE_PLAIN= 0;

  /** Control chars displayed as their control code names */
  public static final int MODE_NAMES= 1;

  /** Control chars displayed as a dot(.) of the same color as the control code names */
  public static final int MODE_DOTS=  2;

  private int displayMode = MODE_NAMES;


  private Font font = null;

  /** Constructor **/
  public HexTextView(Element elem) {
	super(elem);
  }


  /** Call with any of the MODE constants defined above **/
  public void setDisplayMode(int mode) {
	this.displayMode = mode;
  }

  /** returns the current display mode which should be one of the MODE_* constants */
  public int getDisplayMode() {
	return displayMode;
  }



  /**
   * This method implements the superclass abstract method of View.
   * @param pos the position to convert
   * @param a the allocated region to render into
   * @see View#modelToView
   */
  public Shape modelToView(int pos,
						   Shape a,
						   Position.Bias bias) throws BadLocationException {
	Document doc= getDocument();
	Element map= doc.getDefaultRootElement();
	Element lineElem= map.getElement(map.getElementIndex(pos));
	Rectangle lineArea= (Rectangle) adjustAllocation(a);

	// Get the text up to the position we want to model to a view for.
	int lineStart= lineElem.getStartOffset();
	Segment lineBuffer= getLineBuffer();
	// Only the text before pos is loaded, so its width is the caret's x offset from the line
	// start.
	doc.getText(lineStart, pos - lineStart, lineBuffer);

	// Get the span of the text and add it to the allocation offset.
	int x= lineArea.x + measureSegment(lineBuffer);
	lineArea.x= x;
	lineArea.width= 1;
	// metrics is read here but only refreshed in getPreferredSpan, so layout must run before this
	// is called.
	lineArea.height= metrics.getHeight();

	return lineArea;
  }


  /**
   * This method implements the superclass abstract method of View.
   * @param x the X coordinate
   * @param y the Y coordinate
   * @param a the allocated region to render into
   * @return the location within the model that best represents the
   *  given point in the view
   * @see View#viewToModel
   */
  public int viewToModel(float x,
						 float y,
						 Shape a,
						 Position.Bias[] bias) {
	int piX= (int) x;
	int piY= (int) y;

	int retValue= 0;
	Document doc= getDocument();
	bias[0]= Position.Bias.Forward;
	Rectangle alloc= a.getBounds();

	if (piY < alloc.y) {
	  // Off the top of the view.
	  retValue= getStartOffset();
	}
	else if (piY > alloc.y + alloc.height) {
	  // Off the bottom of the view
	  retValue= getEndOffset() - 1;
	}
	else {
	  // Determine the line to use, and then determine the position
	  // within the line.  Once this is found the work has been completed.
	  Element map= doc.getDefaultRootElement();
	  // Row is the pixel offset divided by line height, e.g. y 37 with top 5 and height 16 gives
	  // row 2.
	  int index= Math.abs((piY - alloc.y) / metrics.getHeight());

	  if (index >= map.getElementCount()) {
		retValue= getEndOffset() - 1;
	  }
	  else {
		Element line= map.getElement(index);

		if (piX < alloc.x) {
		  // Off the left of the view
		  retValue= line.getStartOffset();
		}
		else if (piX > alloc.x + alloc.width) {
		  // Right of the view maps to the line end, which can be one past the text; the final min
		  // against the document length clamps it.
		  retValue= line.getEndOffset();
		}
		else {
		  // determine the offset within the line to return char
		  int lineStart= line.getStartOffset();
		  int lineEnd= line.getEndOffset();
		  loadText(lineStart, lineEnd);
		  int cnt= charsWithinWidth(alloc.x, piX - alloc.x,
									getLineBuffer());
		  retValue= lineStart + cnt;
		}
	  }
	}

	// Keeps every result within the document, whichever branch produced it.
	return Math.min(retValue, doc.getLength());
  }


  /**
   * Return maximum number of characters in s that will fit within
   * width.
   * @returns number of chars contained
   */
  private int charsWithinWidth(int x,
							   int width,
							   Segment s) {
	int charCnt= 0;
	int w= 0;
	int next= s.offset + s.count;
	int cnt= s.offset;

	while (cnt < next && w < width) {
	  char c= s.array[cnt];
	  w += measureChar(c);
	  cnt++;
	}
	// Counts chars until the summed width reaches the target, then drops the last one, so a click
	// inside a char lands before it; an empty segment gives 0.
	return Math.max(0, cnt - 1 - s.offset);
  }

  /**
   * This method implements the superclass abstract method of View.
   * @return the span of the view along the given axis
   * @see View#getPreferredSpan
   */
  public float getPreferredSpan(int axis) {
	// refresh the font metrics when the component's font has changed
	Component c= getContainer();

	Font f= c.getFont();
	// Reference compare: a new Font object reloads the metrics even when equal to the old one.
	if (metrics == null || f != font) {
	  metrics= c.getFontMetrics(f);
	  font= f;
	}

	float retValue= 0.0f;

	switch (axis) {
	  case View.X_AXIS:
		// The last offset is dropped so the trailing end-of-document position is not measured.
		loadText(0, getDocument().getEndPosition()
							.getOffset() - 1);
		retValue= measureSegment(getLineBuffer());
		break;
	  default:
		retValue= (float) metrics.getHeight();
		break;
	}
	return retValue;
  }

  /**
   * Measures the width of the text of an element.
   * @param e the element to measure
   * @return the width of an Element, or 0 if it is null
   */
  protected int measureElement(Element e) {

	int retVal;
	if (e != null) {
	  int lineStart= e.getStartOffset();
	  int lineEnd= e.getEndOffset();

	  loadText(lineStart, lineEnd);
	  retVal= measureSegment(getLineBuffer());
	}
	else {
	  retVal= 0;
	}
	return retVal;
  }

  /**
   * Measures the width of a line of text.
   * @return the width of a segment of text
   */
  private int measureSegment(Segment s) {
	// sums the display widths of all chars in the segment
	int size= 0;
	char[] c= s.array;
	int off= s.offset;

	int next= s.offset + s.count;
	int i= off;

	while (i < next) {
	  char ch= c[i];
	  size += measureChar(ch);
	  i++;
	}
	return size;
  }


  private int measureChar(char ch1) {

	char ch= (char) (ch1 & 0xff);

	if (Character.isISOControl(ch)) {
	  /**
	   * return display string length returned in a control char
	   * corresonding to a control code name, or the length of a dot
	   * char depending upon chosen display mode
	   */
	  if (displayMode == MODE_NAMES) {
		// Codes below 0x20 use their name width; the other ISO controls (0x7F to 0x9F) fall back
		// to a dot, matching drawWithControlMarkers.
		return (ch < 0x20) ?
				metrics.stringWidth(ControlCharNames.NAMES[(int) ch]) :
				metrics.charWidth('.');
	  }
	  else if (displayMode == MODE_DOTS) {
		return metrics.charWidth('.');
	  }
	  else {
		// MODE_PLAIN controls take no width, since drawPlain skips them.
		return 0;
	  }
	}
	else {
	  return metrics.charWidth(ch);
	}
  }


  /**
   * renders the <code>Element</code> that is associated
   * with this <code>View</code>
   * @param g the graphics object
   * @param allocation the allocated region to render into
   * @see View#paint
   */
  public void paint(Graphics g, Shape allocation) {

	if (((JTextComponent) getContainer()).isVisible()) {
	  Document doc= getDocument();
	  Rectangle clipRect= g.getClipBounds();
	  Rectangle alloc= (Rectangle) allocation;
	  //this is the baseline adjustment for each line
	  int adjustment= alloc.y + metrics.getAscent();
	  int x= alloc.x;

	  Element map= doc.getDefaultRootElement();
	  int lines= map.getElementCount();

	  // x is compared against the clip's right edge, and each line continues from the previous
	  // line's end x, so all lines are painted in one row on one baseline.
	  for (int i= 0; i < lines && x < (clipRect.x + clipRect.width); i++) {
		Element lineElem= map.getElement(i);
		int lineStart= lineElem.getStartOffset();
		int lineEnd= lineElem.getEndOffset();
		// On a failure paintElement returns 0, so the next line starts again at the left edge.
		x= paintElement(lineElem, g, x, adjustment);
	  }
	}
  }

  /**
   * Paints one element, reporting any failure.
   * @param element the element to paint
   * @param g the graphics context
   * @param x the starting X coordinate >= 0
   * @param baseline the baseline Y coordinate
   * @return X co-ordinate of the end, or 0 on failure
   */
  protected int paintElement(Element element, Graphics g,
							 int x, int baseline) {
	int returnValue= 0;

	try {
	  returnValue= drawElement(element, g, x, baseline);
	}
	catch (Exception e) {
	  e.printStackTrace();
	  returnValue= 0;
	}
	return returnValue;
  }

  /**
   * Draws the text of one element.
   * @param elem the element whose span to paint
   * @param g the graphics context
   * @param x the starting X coordinate >= 0
   * @param baseline the baseline Y coordinate
   * @return X co-ordinate of the end
   */
  private int drawElement(Element elem, Graphics g, int x, int baseline) throws BadLocationException {
	int elemStart= elem.getStartOffset();
	int elemEnd= elem.getEndOffset();

	int cx= x;

	// delegate rendering
	cx= drawUnselectedText(g, cx, baseline,
						   Math.min(elemStart, elemEnd), elemEnd);
	return cx;
  }


  /**
   * A bad range is only printed; the line buffer then keeps its previous contents, so callers
   * measure or draw stale text.
   */
  private void loadText(int start, int end) {
	try {
	  getDocument().getText(start, end - start,
							getLineBuffer());
	}
	catch (BadLocationException ble) {
	  ble.printStackTrace();
	}
  }

  /**
   * Contents of one line covered by this View are dumped to Graphics g
   * using DISPLAY MODE currently set.
   * @param g the graphics context
   * @param x the starting X coordinate
   * @param baseline the baseline Y coordinate
   * @param start the beginning position in the model
   * @param end the ending position in the model
   * @exception BadLocationException if the range is invalid
   * @return  the location to be rendered next X
   */
  protected int drawUnselectedText(Graphics g,
								   int x, int baseline,
								   int start,
								   int end
									) throws BadLocationException {

	try {
	  Segment s= getLineBuffer();
	  // Clamped to the document length so the end offset past the last char does not make getText
	  // throw.
	  loadText(start, Math.min(end,
							   getDocument().getLength()));
	  // Copied out of the shared line buffer because drawing may reuse that buffer.
	  char[] in= new String(s.array, s.offset, s.count).toCharArray();

	  if (displayMode == MODE_PLAIN) {
		x= drawPlain(in, g, x, baseline);
	  }
	  else {
		x= drawWithControlMarkers(in, g, x, baseline);
	  }
	}
	catch (Exception ex) {
	  ex.printStackTrace();
	}
	return x;
  }


  /**
   * Draws the chars in plain mode; control characters are skipped.
   **/
  private int drawPlain(char[] c, Graphics g, int x, int baseline) {
	int cx= x;
	char ch;
	JTextComponent container= (JTextComponent) getContainer();
	g.setColor(container.isEnabled() ? container.getForeground() :
			   container.getDisabledTextColor());

	for (int i= 0; i < c.length; i++) {
	  ch= (char) (c[i] & 0xff);
	  if (Character.isISOControl(ch)) {
		continue;
	  }
	  else {
		String s= "" + ch;
		int baseX= x;
		int baseY= baseline;
		g.drawString(s, baseX, baseY);
		x+= metrics.charWidth(ch);
		cx= x;
	  }
	}

	return cx;
  }

  private int drawWithControlMarkers(char[] c, Graphics g, int x, int baseline) {
	char ch;
	int cx= x;

	JTextComponent container= (JTextComponent) getContainer();

	Color defaultColor= container.isEnabled() ?
						container.getForeground() :
						container.getDisabledTextColor();

	g.setColor(defaultColor);
	boolean doingControl= false;

	//control chars are drawn in red, the rest in the default color
	for (int i= 0; i < c.length; i++) {
	  ch= (char) (c[i] & 0xff);
	  if (Character.isISOControl(ch)) {
		// The color is switched only at a run boundary, so a run of control codes costs one
		// setColor call.
		if (!doingControl) {
		  doingControl= true;
		  g.setColor(Color.red);
		}

		//translate control code char to name or dot
		String s= (displayMode == MODE_NAMES && ch < 0x20) ?
				  ControlCharNames.NAMES[(int) ch] :
				  ".";
		int baseX= x;
		int baseY= baseline;
		g.drawString(s, baseX, baseY);

		// Advance uses the width of the drawn string, which is what measureChar returns for the
		// same mode.
		x+= metrics.stringWidth(s);
		cx= x;
	  }
	  else {
		if (doingControl) {
		  doingControl= false;
		  g.setColor(defaultColor);
		}

		String s= "" + ch;
		int baseX= x;
		int baseY= baseline;
		g.drawString(s, baseX, baseY);

		x+= metrics.charWidth(ch);
		cx= x;
	  }
	}

	return cx;
  }
}
