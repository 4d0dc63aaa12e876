package com.dalvivik.pma.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A JList cell renderer that reuses a text field to present
 * control characters.
 *
 */
public class ZoomableRenderer extends JTextField implements ListCellRenderer {

    protected static Border defaultBorder = new EmptyBorder(1, 1, 1, 1);

    boolean listenerAttached = false;

    public ZoomableRenderer() {
        setOpaque(true);
        setBorder(defaultBorder);
    }

    public void updateUI() {
        setUI(new ZoomableTextFieldUI(this));
        invalidate();
    }

    int preferredWidth = 0;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A null list value throws here.
        setText(value.toString());

        // The key handler is attached only to the first list this renderer draws; other lists
        // sharing the renderer get no zoom keys.
        if (!listenerAttached) {
            //attach the zoom keys to the list once
            listenerAttached = true;
            list.addKeyListener(keyHandler);
        }
        Dimension size = getPreferredSize();
        // The list's preferred size only grows as wider cells appear. Resetting preferredWidth to
        // 0 lets the next render set it again.
        if (size.width > preferredWidth) {
            list.setFixedCellWidth(size.width);
            list.revalidate();
            list.repaint();
            preferredWidth = size.width;
        }
        setComponentOrientation(list.getComponentOrientation());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());
        if (cellHasFocus) {
            setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
        } else {
            setBorder(defaultBorder);
        }
        return this;
    }

    /**
     * Respond to zoom keys: Ctrl+] and Ctrl+[ change the font size,
     * Ctrl+N, Ctrl+D and Ctrl+M change the display mode.
     */
    public KeyAdapter keyHandler = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            Object source = e.getSource();
            if (source instanceof JComponent) {
                if (e.isControlDown()) {
                    JComponent jcomp = (JComponent) source;
                    // The & 0xffff mask leaves these small key codes unchanged.
                    if (keyCode == (KeyEvent.VK_CLOSE_BRACKET & 0xffff)) {
                        //tell panel size to recompute;
                        preferredWidth = 0;
                        Font font = jcomp.getFont();
                        //a 10% increase
                        float size = (float) (font.getSize() * 1.1);
                        jcomp.setFont(font.deriveFont(size));
                        jcomp.repaint();
                    } else if (keyCode == (KeyEvent.VK_OPEN_BRACKET & 0xffff)) {
                        //tell panel size to recompute;
                        preferredWidth = 0;
                        Font font = jcomp.getFont();
                        //a 10% decrease
                        float size = (float) (font.getSize() * 0.9);
                        jcomp.setFont(font.deriveFont(size));
                        jcomp.repaint();
                    } else if (keyCode == (KeyEvent.VK_N & 0xffff)) {
                        //tell panel size to recompute;
                        applyDisplayMode(0, jcomp);
                    } else if (keyCode == (KeyEvent.VK_D & 0xffff)) {
                        //tell panel size to recompute;
                        applyDisplayMode(2, jcomp);
                    } else if (keyCode == (KeyEvent.VK_M & 0xffff)) {
                        //tell panel size to recompute;
                        applyDisplayMode(1, jcomp);
                    }
                }
            }
        }
    };

    /**
     * Tell the shared fields to render their control characters differently.
     */
    final void applyDisplayMode(int mode, JComponent jcomp) {
        // grab the root view of the field
        View v = this.getUI().getRootView(this);
        // Only direct children of the root view are checked for ControlCharFieldView.
        for (int i = 0, len = v.getViewCount(); i < len; i++) {
            View child = v.getView(i);
            if (child instanceof ControlCharFieldView) {
                ((ControlCharFieldView) child).setMode(mode);
            }
        }
        //check that the width of the JList is wide enough to contain the entire
        //view.
        Dimension pref = getPreferredSize();
        // preferredWidth is set to the new width, so later renders only grow the list beyond it.
        preferredWidth = pref.width;
        ((JList) jcomp).setFixedCellWidth(pref.width);
        //forces layout and paint
        jcomp.revalidate();
        jcomp.repaint();
    }

    static class ZoomableTextFieldUI extends BasicTextFieldUI {

        private final ZoomableRenderer renderer;

        ZoomableTextFieldUI(ZoomableRenderer renderer) {
            this.renderer = renderer;
        }

        //interface method.
        public View create(Element elem) {
            // Every element gets a ControlCharFieldView, which is what applyDisplayMode looks for.
            return new ControlCharFieldView(elem);
        }
    }
}
