package com.dalvivik.pma.components;

import com.dalvivik.pma.dialogs.ControlCharFieldView;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A one-line text field that shows control characters by name.
 */
public class TextInputField extends JTextField {

    public TextInputField() {
        super();
    }

    public TextInputField(int columns) {
        super(columns);
    }

    public void updateUI() {
        setUI(new BasicTextFieldUI() {
            public View create(Element elem) {
                return new ControlCharFieldView(elem);
            }
        });
    }
}
