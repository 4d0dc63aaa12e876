package com.dalvivik.pma.pattern;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.paa.PatternCharacter;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * PatternTextField is the base class for a JTextField that is aware of
 * Pattern characters and can modify its caret as needed.
 */
public class PatternTextField extends PpmTextField {

	private static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");
	private Color highlightColor = new Color(200, 255, 200);
	Vector patternChars = new Vector();
	boolean delimiterMode = false;

	/**
	 * Constructor for the PatternTextField
	 * 
	 * @param forDelimiters
	 *            boolean
	 */
	public PatternTextField(boolean forDelimiters) {
		this.delimiterMode = forDelimiters;
		setCaret(new PatternCaret());
		setUI(new PatternFieldUI());
		// Register for ToolTips
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * getToolTipText
	 * 
	 * @param event
	 *            MouseEvent
	 * @return String
	 */
	public String getToolTipText(MouseEvent event) {
		// Only the first document character is checked, whichever cell the pointer is over. Any
		// failure, such as an empty document, leaves the plain prefix as the tip.
		String tip = this.delimiterMode ? "Delimiter: " : "Data Pattern: ";
		try {
			String letter = getDocument().getText(0, 1);
			char character = letter.charAt(0);
			CellAttribute attr = new CellAttribute(character);
			if (attr.matchesIndex(1)) {
				// Pattern characters are matched by low byte alone, with empty strings, so
				// equality must rest on the code alone.
				int index = this.patternChars.indexOf(new PatternCharacter(character & 0xFF, "", ""));
				if (index != -1) {
					tip += PatternTextField.resources.getLabel("patternCharacter") + "[" + this.patternChars.elementAt(index) + "]";
				}
			}
		} catch (Exception ex) {
		}
		return tip;
	}

	/**
	 * Processes MouseEvents that happen on a PatternTextField, showing the
	 * popup menu for the character under the pointer on a popup trigger.
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void processMouseEvent(MouseEvent event) {
		if (event.isPopupTrigger()) {
			Point pt = event.getPoint();
			int index = viewToModel(pt);
			// viewToModel can return the end position, where there is no character, so no menu
			// appears there.
			if (index < getDocument().getLength()) {
				new PatternPopupMenu(this, pt, index);
			}
			return;
		} else {
			super.processMouseEvent(event);
		}
	}

	/**
	 * Overrides the default methods of inserting text into this field
	 * 
	 * @param content
	 *            the string to be inserted
	 */
	public void replaceSelection(String content) {
		// Typing is only accepted with the caret at position 0; anything later is dropped before
		// insertion.
		int index = getCaret().getDot();
		if (index > 0) {
			return;
		}

		super.replaceSelection(content);

		// Only single-character input is re-encoded. The inserted character is selected and
		// replaced by its packed form.
		if (content.length() == 1) {
			// When locked with state 2, the raw character is kept as typed.
			if (this.hexEdit && this.nibble == 2) {
				return;
			}

			try {
				String letter = getDocument().getText(index, 1);
				char character = letter.charAt(0);
				CellAttribute attr = new CellAttribute(character);
				select(index, index + 1);
				// Delimiter fields use type 0. Data fields use type 1 with the include flag 4, the
				// same flag the popup toggles.
				if (this.delimiterMode) {
					attr.setType(0);
				} else {
					attr.setType(1);
					attr.setFlags(4);
				}

				// Characters listed in patternChars are marked kind 1, which is shown as a pattern
				// character.
				if (this.patternChars.contains(new PatternCharacter(attr.getLowByte(), "", ""))) {
					attr.setKind(1);
				}

				super.replaceSelection("" + (char) attr.getPacked());
			} catch (Exception ex) {
			}
		}
	}

	public void setPatternChars(Vector patternChars) {
		this.patternChars = patternChars;
	}

	/**
	 * PatternPopup Menu is a Popup Menu that appears over a PatternTextField.
	 * Users can use the PopupMenu to change the CellAttributes of an individual
	 * Character, changing its pattern, type, or flags.
	 */
	class PatternPopupMenu extends JPopupMenu implements ActionListener {
		CellAttribute character = new CellAttribute('0');
		int position = 0;
		ButtonGroup group = new ButtonGroup();
		JMenuItem hexItem = new JRadioButtonMenuItem(resources.getLabel("m"), false);
		JMenuItem decimalItem = new JRadioButtonMenuItem(resources.getLabel("dc"), false);
		JMenuItem patternItem = new JRadioButtonMenuItem(resources.getLabel("patternCharacter"), true);
		JMenuItem flushItem = new JCheckBoxMenuItem(resources.getLabel("flush"));
		JMenuItem includeItem = new JCheckBoxMenuItem(resources.getLabel("include"));

		/**
		 * Constructor for the PatternPopupMenu
		 * 
		 * @param source
		 *            Component
		 * @param pt
		 *            Point
		 * @param spot
		 *            int
		 */
		public PatternPopupMenu(Component source, Point pt, int spot) {
			super();
			try {
				this.position = spot;
				// The popup reads the cell at spot, and actionPerformed later replaces exactly
				// that one cell.
				this.character.setPacked(PatternTextField.this.getDocument().getText(this.position, 1).charAt(0));
				if (PatternTextField.this.delimiterMode) {
					add(this.hexItem);
					this.group.add(this.hexItem);
					this.hexItem.addActionListener(this);
				} else {
					add(this.decimalItem);
					this.group.add(this.decimalItem);
					this.decimalItem.addActionListener(this);
				}

				if (PatternTextField.this.patternChars.contains(new PatternCharacter(this.character.getLowByte(), "", ""))) {
					add(this.patternItem);
					this.group.add(this.patternItem);
					this.patternItem.addActionListener(this);
				}
				add(new JSeparator());

				add(this.flushItem);
				add(this.includeItem);

				this.flushItem.addActionListener(this);
				this.includeItem.addActionListener(this);

				if (this.character.matchesIndex(1)) {
					this.patternItem.setSelected(true);
				} else if (PatternTextField.this.delimiterMode) {
					// Only one radio button per field kind is added, chosen by delimiterMode. The
					// pattern item is added only for known pattern characters.
					this.hexItem.setSelected(this.character.matchesType(0));
				} else {
					this.decimalItem.setSelected(this.character.matchesType(1));
				}

				if (this.character.hasAnyFlag(2)) {
					this.flushItem.setSelected(true);
				}

				if (this.character.hasAnyFlag(4)) {
					this.includeItem.setSelected(true);
				}

				// The popup shows itself from its constructor, and any error just leaves it
				// unshown.
				show(source, (int) pt.getX(), (int) pt.getY());
			} catch (Exception ex) {
			}
		}

		/**
		 * This handler applies the chosen CellAttribute modifier to the
		 * character under the popup and puts it back into the PatternTextField
		 * 
		 * @param event
		 *            ActionEvent
		 */
		public void actionPerformed(ActionEvent event) {
			Object cSource = event.getSource();
			try {
				Document doc = PatternTextField.this.getDocument();
				// The cell is removed and then reinserted with the changed attribute. An exception
				// between the two steps leaves the cell deleted.
				doc.remove(this.position, 1);

				if (cSource == this.hexItem) {
					this.character.setType(0);
				} else if (cSource == this.decimalItem) {
					this.character.setType(1);
				} else if (cSource == this.patternItem) {
					this.character.setValueIfKind(1, this.character.getLowByte());
				} else if (cSource == this.flushItem) {
					this.character.toggleFlags(2);
				} else if (cSource == this.includeItem) {
					this.character.toggleFlags(4);
				}
				doc.insertString(this.position, "" + (char) this.character.getPacked(), null);
			} catch (Exception ex) {
			}
			return;
		}
	}

	/**
	 * PatternFieldView is the base View for a PatternTextField. It implements
	 * the shading for pattern characters, as well as the vertical Y-offset so
	 * that the text is rendered above the pattern char's translation
	 */
	public class PatternFieldView extends PpmFieldView {

		/**
		 * Constructor for the PatternFieldView
		 * 
		 * @param elem
		 *            Element
		 */
		public PatternFieldView(Element elem) {
			super(elem);
		}

		/**
		 * Overrides the default character renderer to shade and dim the
		 * background appropriately. The upper cell of each character shows
		 * its description, the character itself is drawn below it.
		 * 
		 * @param c
		 *            char
		 * @param g
		 *            Graphics
		 * @param x
		 *            int
		 * @param y
		 *            int
		 * @return int
		 */
		@Override
		protected int drawCharacter(char c, Graphics g, int x, int y, int p0, boolean isSel) {
			Color background = PpmTextField.darkgreen;
			g.setColor(isSel ? PatternTextField.this.getSelectionColor() : Color.white);
			// The background is filled across the whole clip height, and then the upper cell is
			// shaded to mark pattern characters.
			g.fillRect(x, y, PatternTextField.this.charWidth - 1, g.getClipBounds().height);

			CellAttribute attr = new CellAttribute(c);
			g.setFont(PpmTextField.fonts[2]);
			String character = attr.describe(12);

			if (attr.matchesIndex(1)) {
				g.setColor(isSel ? PatternTextField.this.getSelectionColor().darker() : PatternTextField.this.highlightColor);
				g.fillRect(x, y, PatternTextField.this.charWidth - 1, PatternTextField.this.fontHeight3);

			} else {
				g.setColor(isSel ? PatternTextField.this.getSelectionColor().darker() : SystemColor.control);
				g.fillRect(x, y, PatternTextField.this.charWidth - 1, PatternTextField.this.fontHeight3);

				background = PatternTextField.this.delimiterMode ? Color.white : PpmTextField.darkgreen;
			}
			g.setColor(background);

			// The description text sits in the top cell, and the super call draws the character
			// one cellHeight lower.
			g.drawString(character, x + 1, PatternTextField.this.fontHeight3);
			return super.drawCharacter(c, g, x, y + PatternTextField.this.fontHeight3, p0, isSel);
		}

		/**
		 * getPreferredSpan
		 * 
		 * @param axis
		 *            int
		 * @return float
		 */
		public float getPreferredSpan(int axis) {
			float span = super.getPreferredSpan(axis);
			if (axis == View.Y_AXIS) {
				// One extra cellHeight makes room for the description row above the text.
				return span + PatternTextField.this.fontHeight3;
			}
			return span;
		}
	}

	/**
	 * PatternFieldUI is the basic UI applied to a PatternTextField to render
	 * the characters and render the PatternTextField document. Its most
	 * important function is to register the implemented textfield View with the
	 * textfield
	 */
	public class PatternFieldUI extends BasicTextFieldUI {
		/**
		 * create
		 * 
		 * @param elem
		 *            Element
		 * @return View
		 */
		public View create(Element elem) {
			return new PatternFieldView(elem);
		}
	}

	/**
	 * PatternCaret is just like a BasicCaret, but is painted shifted down by
	 * one cell height, past the area reserved for translated characters
	 */
	class PatternCaret extends PpmFieldCaret {
		/**
		 * paint
		 * 
		 * @param g
		 *            Graphics
		 */
		public void paint(Graphics g) {
			Rectangle r = getCaretRectangle(g);
			if (isVisible()) {
				// The caret is moved down into the text row, below the description row.
				r.y += PatternTextField.this.fontHeight3;
				g.drawLine(r.x, r.y, r.x, r.y + r.height);
			}
		}
	}

}
