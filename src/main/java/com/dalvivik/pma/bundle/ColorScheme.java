package com.dalvivik.pma.bundle;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * One field of EntryEditor (0 input, 1 output, 2 extra input) holding packed CstCharacter codes.
 * Input fields tell their AttributeListeners which pattern references came and went (value
 * {ordinal, category}), the first flagged code in modes 3, 4 and 6, and when they were cleared;
 * the output field renumbers its references to follow (updateEntities).
 */
public class ColorScheme extends JTextField {

	private final int fieldType;
	private int mode = 1;

	public ColorScheme(int fieldType) {
		this.fieldType = fieldType;
		setDocument(new CodeDocument());
	}

	public void loadText(String text, int newMode) {
		mode = newMode;
		setText(text);
		setCaretPosition(0);
	}

	public void setMode(int newMode) {
		mode = newMode;
	}

	public synchronized void addAttributeListener(AttributeListener l) {
		listenerList.add(AttributeListener.class, l);
	}

	public synchronized void removeAttributeListener(AttributeListener l) {
		listenerList.remove(AttributeListener.class, l);
	}

	/** Output field: drops or shifts the references to an input entity that was removed or added. */
	public void updateEntities(int eventId, int[] params) {
		if (fieldType != 1) return;
		int id = (params[1] != 0) ? params[0] - 1 : params[0];
		String text = getText();
		StringBuffer result = new StringBuffer();
		CstCharacter c = new CstCharacter();
		for (int i = 0; i < text.length(); i++) {
			c.decode(text.charAt(i));
			if (c.matchesType(params[1])) {
				int outId = c.getSubValue();
				if (eventId == AttributeEvent.PAA_ENTITY_REMOVED) {
					if (outId == id) continue;
					if (outId > id) c.setSubValue(outId - 1);
				} else if (eventId == AttributeEvent.PAA_ENTITY_ADDED && outId >= id) {
					c.setSubValue(outId + 1);
				}
			}
			result.append((char) c.encode());
		}
		if (!result.toString().equals(text)) {
			int caret = Math.min(getCaretPosition(), result.length());
			setText(result.toString());
			setCaretPosition(caret);
		}
	}

	private void fireAttributeChanged(int id, Object value) {
		AttributeEvent e = new AttributeEvent(this, id, value);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AttributeListener.class) {
				((AttributeListener) listeners[i + 1]).attributesChanged(e);
			}
		}
	}

	/** Ordinal of the reference at position among the references of its category before it. */
	private int ordinal(String text, int position, int category) {
		int n = 0;
		CstCharacter c = new CstCharacter();
		for (int i = 0; i < position; i++) {
			c.decode(text.charAt(i));
			if (c.isCategory(category)) n++;
		}
		return n;
	}

	private void verifyAttributes() {
		String text = getText();
		if (text.length() == 0) {
			fireAttributeChanged(AttributeEvent.ATTRIBUTE_CLEARED, new Integer(-1));
			return;
		}
		if (mode == 3 || mode == 4 || mode == 6) {
			Integer first = new Integer(-1);
			CstCharacter c = new CstCharacter();
			for (int i = 0; i < text.length(); i++) {
				c.decode(text.charAt(i));
				if (c.hasFlags()) {
					first = new Integer(text.charAt(i));
					break;
				}
			}
			fireAttributeChanged(AttributeEvent.ATTRIBUTE_CHANGED, first);
		}
	}

	class CodeDocument extends PlainDocument {

		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			super.insertString(offset, str, a);
			if (fieldType == 1 || str == null) return;
			String text = getText(0, getLength());
			CstCharacter c = new CstCharacter();
			for (int i = 0; i < str.length(); i++) {
				c.decode(str.charAt(i));
				int category = c.getCategory();
				if (category != -1) {
					fireAttributeChanged(AttributeEvent.PAA_ENTITY_ADDED,
							new int[] { ordinal(text, offset + i, category), category });
				}
			}
			verifyAttributes();
		}

		public void remove(int offset, int length) throws BadLocationException {
			String text = getText(0, getLength());
			super.remove(offset, length);
			if (fieldType == 1) return;
			CstCharacter c = new CstCharacter();
			for (int i = offset + length - 1; i >= offset; i--) {
				c.decode(text.charAt(i));
				int category = c.getCategory();
				if (category != -1) {
					fireAttributeChanged(AttributeEvent.PAA_ENTITY_REMOVED,
							new int[] { ordinal(text, i, category), category });
				}
			}
			verifyAttributes();
		}
	}
}
