/*
 * A text field that treats each character as one byte and lays it out as a three-character-wide
 * column. The column has the character, or a control name or dot, on the top row and its two hex
 * digits below. Up or Down toggles hex mode, where typed hex digits edit one nibble at a time.
 * nibbleState tracks which nibble the caret is on, and Left and Right step through it. Ctrl+E
 * switches the top row between an ASCII and an EBCDIC rendering. The custom UI, view and caret
 * share these flags through their owner reference.
 */
package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.JTextField;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

import com.dalvivik.pma.file.HexDigits;

public class HexTextField extends JTextField {
	private TextUI textUI = null;
	private boolean tallRows = false;
	private boolean hexMode = false;
	private boolean insertMode = true;
	private boolean ebcdicView = false;
	/**
	 * 1 means the caret is on the high nibble, 2 means the low nibble.
	 */
	private int nibbleState = 1;

	/**
	 * Index 0 is for the main characters, 1 for hex digits and 2 for the small ASCII
	 * control-character names.
	 */
	public static Font[] fonts = {
		new Font("Dialog",Font.BOLD,12),
		new Font("Dialog",Font.PLAIN,10),
		new Font("Dialog",Font.PLAIN,8)
	};

	public HexTextField() {
		super();
		this.setFont(fonts[0]);
		this.setCaret(new HexCaret(this));
	}

	/**
	 * Draws a vertical XOR line; in hex mode it sits on the hex-digit row under the active nibble.
	 */
	static class HexCaret extends DefaultCaret {
		private HexTextField owner;
		private Rectangle caretBounds;

		public HexCaret(HexTextField owner) {
			this.owner = owner;
			caretBounds = new Rectangle();
			setBlinkRate(500);
		}

		public void paint(Graphics g) {
			if (isVisible()) {
				try {
					JTextField c = (JTextField)getComponent();
					int dot = getDot();

					TextUI mapper = c.getUI();
					FontMetrics fontMetrics = owner.getFontMetrics(fonts[0]);
					int textWidth = fontMetrics.charWidth('n');
					int textHeight = fontMetrics.getHeight();
					Rectangle r = mapper.modelToView(c, dot, null);
					g.setColor(c.getCaretColor());
					caretBounds.y = r.y;
					caretBounds.height = r.height;

					// In hex mode, place the caret under the active nibble
					if (owner.hexMode) {
						// With charWidth 7, the low nibble puts the line at x+9, which is the
						// second hex digit drawn at x+7 plus the view's 2-pixel text inset; the
						// high nibble puts it at x+1.
						r.x += (owner.nibbleState == 2 ? textWidth+2 : 1);
						r.y += textHeight;
					}
					else {
						r.x++;
					}
					caretBounds.x = r.x;
					caretBounds.width = textWidth;

					// XOR mode means drawing the same line again erases it, which is how blinking
					// clears the caret.
					g.setXORMode(c.getBackground());
					g.drawLine(r.x,r.y,r.x,r.y+textHeight);
				}
				catch (BadLocationException e) {
				}
			}
		}

		/**
		 * Repaints the area recorded during paint rather than the rectangle passed in, because
		 * this caret is drawn away from the model position.
		 */
		protected synchronized void damage(Rectangle r) {
			super.damage(caretBounds);
		}
	}

	/**
	 * Keeps the supplied UI, but always installs HexTextFieldUI so that the document is rendered
	 * with HexFieldView.
	 */
	public void setUI(TextUI ui) {
		textUI = ui;
		super.setUI(new HexTextFieldUI(this));
	}


	public void replaceSelection(String content) {
		try {
			// single typed characters are handled per nibble in hex mode
			if (content.length() == 1 && getCaret().getDot() == getSelectionStart()) {
				if (!hexMode && ebcdicView) {
					// Typed text is converted through the Cp500 charset, so that the stored byte
					// matches what the EBCDIC view shows.
					content = new String(content.getBytes("Cp500"),"ISO8859_1");
				}
				if (insertMode) {
					insertHexDigit(content);
				}
				else {
					overwriteHexDigit(content);
				}
			}
			else {
				super.replaceSelection(content);
			}
		}
		catch (UnsupportedEncodingException e) {
			System.out.println(e);
		}
	}

	private void insertHexDigit(String content) {
		// in hex mode each typed digit fills one nibble
		if (hexMode) {
			int charVal = "0123456789ABCDEF".indexOf(content.toUpperCase(),0);
			if (charVal != -1) {
				Caret caret = getCaret();

				// Second digit: the byte inserted by the first digit is selected and its low
				// nibble is filled. Typing A then 3 first inserts 0xA0 and then turns it into
				// 0xA3, leaving the caret after it.
				if (nibbleState == 2) {
					int dot = caret.getDot();
					setSelectionStart(dot);
					dot++;
					setSelectionEnd(dot);
					char byteVal = getSelectedText() == null ? 0 : getSelectedText().charAt(0);
					content = ""+(char)((byteVal&0xf0)+charVal);
					nibbleState = 1;
					super.replaceSelection(content);
					caret.setDot(dot);
				}
				else {
					content = ""+(char)(charVal << 4);
					nibbleState = 2;
					super.replaceSelection(content);
					// The caret moves back onto the new byte so that the second digit edits the
					// same byte.
					caret.setDot(caret.getDot()-1);
				}
			}
		}
		else {
			super.replaceSelection(content);
		}
	}

	/**
	 * Replaces one nibble of the byte at the caret and keeps the other. On byte 0x5C, typing A on
	 * the high nibble gives (10<<4)+0xC = 0xAC with the caret left in place; typing 3 next gives
	 * 0xA3 and moves the caret past it.
	 */
	private void overwriteHexDigit(String content) {
		Caret caret = getCaret();
		int dot = caret.getDot();

		if (hexMode) {
			int charVal = "0123456789ABCDEF".indexOf(content.toUpperCase(), 0);
			if (charVal != -1) {
				select(dot,dot+1);
				char byteVal = getSelectedText() == null ? 0 : getSelectedText().charAt(0);
				if (nibbleState == 2) {
					content = ""+(char)((byteVal&0xf0)+charVal);
					nibbleState = 1;
					super.replaceSelection(content);
				}
				else {
					content = ""+(char)(((charVal << 4)+(byteVal&0xf)));
					nibbleState = 2;
					super.replaceSelection(content);
					caret.setDot(dot);
				}
			}
		}
		else {
			select(dot,dot+1);
			super.replaceSelection(content);
		}
	}

	public void processComponentKeyEvent(KeyEvent evt) {
		int id = evt.getID();
		int keyCode = evt.getKeyCode();
		evt.getKeyChar();

		switch(id) {
			case KeyEvent.KEY_PRESSED:
				if (keyCode == KeyEvent.VK_UP ||
						keyCode == KeyEvent.VK_DOWN ) {
					// Switching modes always restarts at the high nibble.
					hexMode = !hexMode;
					nibbleState = 1;
					evt.consume();
				}
				else if (keyCode == KeyEvent.VK_LEFT && hexMode) {
					// Left from the low nibble stays on the same byte, so the event is consumed.
					// Left from the high nibble moves to the previous byte's low nibble, so the
					// caret is allowed to move.
					if (nibbleState == 2) {
						nibbleState = 1;
						evt.consume();
					}
					else {
						nibbleState = 2;
					}
				}
				else if (keyCode == KeyEvent.VK_RIGHT && hexMode) {
					if (nibbleState == 1) {
						nibbleState = 2;
						evt.consume();
					}
					else {
						nibbleState = 1;
					}
				}
				else if ((evt.getModifiers() & KeyEvent.CTRL_MASK) > 0 &&
						keyCode == KeyEvent.VK_E) {
					// This event is not consumed, so the key still goes on to the superclass.
					ebcdicView = !ebcdicView;
					repaint();
				}
				break;
		}

		if (!evt.isConsumed()) {
			super.processComponentKeyEvent(evt);
		}
		else {
			// Be careful not to move caret
			Caret caret = getCaret();
			int dot = caret.getDot();
			// Moving the dot forward and back again makes the caret repaint at its new nibble
			// position while it stays on the same offset.
			caret.setDot(Math.min(dot+1, getDocument().getLength()));
			caret.setDot(dot);
		}
	}

	public static class HexTextFieldUI extends BasicTextFieldUI {
		private HexTextField owner;

		public HexTextFieldUI(HexTextField owner) {
			super();
			this.owner = owner;
		}

		public View create(Element elem) {
			return new HexFieldView(owner,elem);
		}
	}

	/**
	 * Renders each document character as a column three 'n' widths wide, and maps positions to and
	 * from pixels using that width.
	 */
	public static class HexFieldView extends FieldView {
		private HexTextField owner;
		Segment lineBuffer;
		boolean enabled;
		int columnWidth;

		public HexFieldView(HexTextField owner,Element elem) {
			super(elem);
			this.owner = owner;
			lineBuffer = new Segment();
			enabled = true;
			columnWidth = 0;
		}

		public void paint(Graphics g,Shape allocation) {
			Rectangle r = (Rectangle)allocation;
			Shape realAllocation = allocation;
			FontMetrics fm = getFontMetrics();
			columnWidth = fm.charWidth('n') * 3;

			JTextComponent c = (JTextComponent)getContainer();
			// Get x position of text window in real pixels
			int x = Math.abs(((Rectangle)adjustAllocation(realAllocation)).x)+r.x;
			// If more than one character's pixels are out of view, calculate
			// how far over we should be in relation to column offset.
			int p0Col = x/columnWidth;
			// Clamped to the document length, so the last column never reads past the end.
			int p1Col = Math.min(getDocument().getLength(),p0Col+r.width/columnWidth+1);
			Highlighter hilite = c.getHighlighter();
			LayeredHighlighter dh = (hilite instanceof LayeredHighlighter) ?
				(LayeredHighlighter)hilite : null;

			if (dh != null) {
				dh.paintLayeredHighlights(g,p0Col,p1Col,realAllocation,c,this);
			}

			try {
				r.x -= p0Col == 0 ? 0 : x % columnWidth;
				drawUnselectedText(g, r.x+2, r.y + fm.getAscent(), p0Col,p1Col);
			}
			catch (BadLocationException e) {
			}
		}

		public Shape modelToView(int pos,Shape allocation, Position.Bias b) throws BadLocationException {
			FontMetrics fm = getFontMetrics();
			Rectangle r = adjustAllocation(allocation).getBounds();
			// Position 4 with charWidth 7 maps to 84 pixels right of the allocation.
			r.x += pos * (fm.charWidth('n') * 3);
			r.width = 1;

			return r;
		}

		public int viewToModel(float fx,float fy,Shape allocation,Position.Bias[] bias) {
			bias[0] = Position.Bias.Forward;
			FontMetrics fm = getFontMetrics();
			columnWidth = fm.charWidth('n') * 3;
			Rectangle alloc = adjustAllocation(allocation).getBounds();
			int x = (int)fx;
			int y = (int)fy;

			// Points above, below or beside the field clamp to the first or last offset.
			if (y < alloc.y) {
				return 0;
			}
			else if (y > alloc.y + alloc.height) {
				return getEndOffset() -1;
			}
			else if (x < alloc.x) {
				return 0;
			}
			else if (x > alloc.x + alloc.width) {
				return getEndOffset() - 1;
			}
			else {
				return Math.min((Math.abs(alloc.x)+x)/columnWidth,getEndOffset()-1);
			}
		}

		protected int drawUnselectedText(Graphics g,int x,int y,int p0,int p1) throws BadLocationException {
			Document doc = getDocument();

			doc.getText(p0,p1-p0,lineBuffer);

			char[] data = lineBuffer.array;
			int lineLen = lineBuffer.offset + lineBuffer.count;

			// This local is one character wide, unlike the three-character column field, so the
			// low hex digit lands one character to the right.
			int columnWidth = getFontMetrics().charWidth('n');
			int rowHeight = getFontMetrics().getHeight();
			int mark = lineBuffer.offset;

			for (int pos = mark; pos < lineLen; ) {
				char c = (char)(data[pos++] & 0xff);

				if (owner.ebcdicView) {
					// In the EBCDIC view, bytes below 64 show as a red dot, and the rest are
					// looked up at c - 64 in the EBCDIC name table.
					if (c < 64) {
						g.setFont(HexTextField.fonts[0]);
						g.setColor(Color.red);
						g.drawString(".",x,y);
					}
					else {
						g.setFont(HexTextField.fonts[0]);
						g.setColor(Color.black);
						g.drawString(""+ControlCharNames.ebcdicNames[c - 64],x,y);
					}
				}
				else {
					// In the ASCII view, control bytes show their name in the small font, bytes of
					// 128 or more show a red dot, and all other bytes show the character itself.
					if (c<32) {
						g.setFont(HexTextField.fonts[2]);
						g.setColor(Color.red);
						g.drawString(ControlCharNames.asciiNames[c],x,y);
					}
					else if (c>=128) {
						g.setFont(HexTextField.fonts[0]);
						g.setColor(Color.red);
						g.drawString(".",x,y);
					}
					else {
						g.setColor(Color.black);
						g.setFont(HexTextField.fonts[0]);
						g.drawString(""+c,x,y);
					}
				}
				g.setFont(HexTextField.fonts[1]);
				g.setColor(Color.blue);
				g.drawString(
					new String(""+(char)HexDigits.digits[(c & 0xf0)>>4]),
					x,
					y+rowHeight);
				g.drawString(
					new String(""+(char)HexDigits.digits[c&0xf]),
					x+columnWidth,
					y+rowHeight);

				x += columnWidth * 3;
			}
			return x;
		}

		public float getPreferredSpan(int axis) {
			float rv = 0;

			switch(axis) {
				case View.X_AXIS:
					// One extra column is reserved so the caret can sit after the last byte.
					rv = (getDocument().getLength()+1)*(getFontMetrics().charWidth('n')*3);
					break;
				case View.Y_AXIS:
					int rowHeight = getFontMetrics().getHeight();
					// Two rows normally, or three rows when tallRows is set.
					rv = owner.tallRows ? 1.5f*2*rowHeight : 2*rowHeight;
					break;
				default:
					rv = super.getPreferredSpan(axis);
					break;
			}
			return rv;
		}
	};
};
