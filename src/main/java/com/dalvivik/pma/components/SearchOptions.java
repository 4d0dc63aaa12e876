/*
 * Keeps the state of a find command in Swing controls that outlive any one dialog: search text,
 * ignore-case, direction, scope, origin and a history of past search strings. showSearchDialog
 * builds a new SearchDialog around these same controls and shows it. When the dialog reports a
 * valid result, the text goes to the front of the history, which is capped at ten entries. The
 * history combo edits through searchField, so the combo, the getters and the dialog's key handling
 * all read and write one text field.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.util.MessageBundle;

public class SearchOptions
{
    /**
     * Most entries kept; showSearchDialog drops the oldest once the list grows past this.
     */
    static final int MAX_HISTORY = 10;
    public static final int SEARCH_FORWARD = 0;
    public static final int SEARCH_BACKWARD = 1;
    /**
     * Shared by all instances and by SearchDialog for labels, titles and mnemonics.
     */
    private static MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    private JCheckBox ignoreCaseBox = new JCheckBox(bundle.getLabel("ignorecase"));
    /**
     * One text field serves as the history combo's editor and as the source of getSearchText.
     */
    TextInputField searchField = new TextInputField();
    private JComboBox historyCombo = new JComboBox();
    private JRadioButton forwardButton = new JRadioButton(bundle.getLabel("forward"), true);
    private JRadioButton backwardButton = new JRadioButton(bundle.getLabel("backward"), false);
    private JRadioButton globalButton = new JRadioButton(bundle.getLabel("global"), true);
    private JRadioButton selectedTextButton = new JRadioButton(bundle.getLabel("selectedText"), false);
    private JRadioButton fromCursorButton = new JRadioButton(bundle.getLabel("fromCursor"), true);
    private JRadioButton entireScopeButton = new JRadioButton(bundle.getLabel("entireScope"), false);
    private ButtonGroup directionGroup = new ButtonGroup();
    private ButtonGroup scopeGroup = new ButtonGroup();
    private ButtonGroup originGroup = new ButtonGroup();
    /**
     * Routes every editor call of the combo to searchField, so picking a history entry writes its
     * text into that field and getItem reads it back.
     */
    private class SearchEditor implements ComboBoxEditor
    {
        public Component getEditorComponent()
        {
            return SearchOptions.this.searchField;
        }

        public void setItem(Object anObject)
        {
            // A null item is shown as an empty field.
            SearchOptions.this.searchField.setText((anObject != null) ? anObject.toString() : "");
        }

        public Object getItem()
        {
            return SearchOptions.this.searchField.getText();
        }

        public void selectAll()
        {
            // Focus comes first, so the selection is made in the field that will receive typing.
            SearchOptions.this.searchField.requestFocus();
            SearchOptions.this.searchField.selectAll();
        }

        public void addActionListener(ActionListener l)
        {
            SearchOptions.this.searchField.addActionListener(l);
        }

        public void removeActionListener(ActionListener l)
        {
            SearchOptions.this.searchField.removeActionListener(l);
        }
    }

    public SearchOptions()
    {
        this.historyCombo.setEditable(true);
        // The combo is editable with the custom editor, so typed text goes straight into
        // searchField.
        this.historyCombo.setEditor(new SearchEditor());

        // Each ButtonGroup makes its pair mutually exclusive. The defaults set by the constructors
        // above are forward, global and from-cursor.
        this.directionGroup.add(this.forwardButton);
        this.directionGroup.add(this.backwardButton);

        this.scopeGroup.add(this.globalButton);
        this.scopeGroup.add(this.selectedTextButton);

        this.originGroup.add(this.fromCursorButton);
        this.originGroup.add(this.entireScopeButton);

        // Mnemonics come from the same bundle keys as the labels.
        this.ignoreCaseBox.setMnemonic(bundle.getMnemonic("ignorecase"));
        this.forwardButton.setMnemonic(bundle.getMnemonic("forward"));
        this.backwardButton.setMnemonic(bundle.getMnemonic("backward"));
        this.globalButton.setMnemonic(bundle.getMnemonic("global"));
        this.selectedTextButton.setMnemonic(bundle.getMnemonic("selectedText"));
        this.fromCursorButton.setMnemonic(bundle.getMnemonic("fromCursor"));
        this.entireScopeButton.setMnemonic(bundle.getMnemonic("entireScope"));
    } //SearchOptions()


    public String getSearchText()
    {
        return this.searchField.getText();
    } //getSearchText()


    public void setSearchText(String s)
    {
        this.searchField.setText(s);
    } //setSearchText()


    public boolean isBackward()
    {
        return this.backwardButton.isSelected();
    } //isBackward()


    public void setBackward(boolean yes)
    {
        // Both calls are needed because inside a ButtonGroup a plain deselect is ignored; the true
        // call on the other button is what switches the pair.
        this.backwardButton.setSelected(yes);
        this.forwardButton.setSelected(!yes);
    } //setBackward()


    public boolean isIgnoreCase()
    {
        return this.ignoreCaseBox.isSelected();
    } //isIgnoreCase()


    public void setIgnoreCase(boolean yes)
    {
        this.ignoreCaseBox.setSelected(yes);
    } //setIgnoreCase()


    public void setGlobalScope(boolean isGlobal)
    {
        // Global scope also disables the selected-text choice, and passing false re-enables and
        // selects it.
        if (isGlobal)
        {
            this.globalButton.setSelected(true);
            this.selectedTextButton.setEnabled(false);
        }
        else
        {
            this.selectedTextButton.setEnabled(true);
            this.selectedTextButton.setSelected(true);
        }
    } //setGlobalScope()


    public boolean isGlobalScope()
    {
        return this.globalButton.isSelected();
    } //isGlobalScope()


    public boolean isEntireScope()
    {
        // Reads the origin pair: true means search the whole scope, false means start at the
        // cursor.
        return this.entireScopeButton.isSelected();
    } //isEntireScope()


    public boolean showSearchDialog(JFrame parent)
    {
        // A new dialog is built on each call, reusing this object's controls so that earlier
        // choices carry over.
        SearchDialog sDialog = new SearchDialog(this, parent);
        sDialog.setVisible(true);
        // The result is read once setVisible(true) returns, and only then is the history touched.
        boolean valid = sDialog.isValid();
        if (valid)
        {
            String s = this.searchField.getText();
            int count = this.historyCombo.getItemCount();
            boolean found = false;
            // Matching uses equals, so it is exact and case-sensitive. A repeated search leaves
            // the history order as it is.
            for (int i = 0; i < count && !found; i++)
            {
                if (this.historyCombo.getItemAt(i).equals(s))
                {
                    found = true;
                }//endif
            }//endfor
            if (!found)
            {
                // New text goes to the front and is selected, so the oldest entry is the one
                // removed below and a selection on it never moves to another entry's text.
                this.historyCombo.insertItemAt(s, 0);
                this.historyCombo.setSelectedIndex(0);
            }//endif
            // Count is re-read because the insert above may have grown the list.
            count = this.historyCombo.getItemCount();

            // cap history size
            if (count > MAX_HISTORY)
            {
                // The last item is the oldest, since new items go to the front.
                this.historyCombo.removeItemAt(count - 1);
            }//endif
        }//endif
        return valid;
    } //showSearchDialog()



    //--------------------------------------------------------------
    // Inner Class Declaration for SearchDialog
    //--------------------------------------------------------------
    static class SearchDialog extends BaseDialog
    {
        MessageBundle bundle;
        /**
         * Mnemonic of the find label; processKeyEvent compares it without regard to case.
         */
        char findKey;
        /**
         * Owner whose controls this dialog lays out and whose searchField it watches.
         */
        final SearchOptions owner;

        private SearchDialog(final SearchOptions owner, final JFrame parent)
        {
            super(parent);
            this.owner = owner;
            this.bundle = SearchOptions.bundle;
            this.findKey = this.bundle.getMnemonic("dataToFind");

            setTitle(this.bundle.getTitle("searchDialog"));
            // OK starts disabled when the field is empty at open.
            setButtonEnabled("ok", (owner.searchField.getText().length() > 0));

            // enable the OK button only while there is text to search for
            owner.searchField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    boolean enabled = (owner.searchField.getText().length() > 0);
                    // Re-checked after each key release, so clearing the field disables the
                    // default button again.
                    SearchDialog.this.getDefaultButton().setEnabled(enabled);
                } //keyReleased()
            });

            // the normal keyListener for dialog must be connected
            owner.searchField.addKeyListener(keyListener);

        } //SearchDialog()


        // Alt plus the mnemonic of the find label moves the focus to the
        // searchField component.
        public void processKeyEvent(KeyEvent e)
        {
            char kc = e.getKeyChar();

            // Both chars are upper-cased, so with a mnemonic of 'D', Alt+d and Alt+D both move the
            // focus. Other keys go to the base handling.
            if (e.isAltDown() && (Character.toUpperCase(kc) == Character.toUpperCase(this.findKey)))
            {
                this.owner.searchField.requestFocus();
            }
            else
            {
                super.processKeyEvent(e);
            }//endif
        } //processKeyEvent()


        /**
         * Builds four titled panels from the owner's controls, then places them on one grid. The
         * find label and history combo span two columns in rows 0 and 1, options and direction
         * share row 2, and scope and origin share row 3.
         */
        public void buildContent() throws Exception
        {
            JPanel searchOptions = new JPanel(new GridBagLayout());
            searchOptions.setBorder(new TitledBorder(this.bundle.getLabel("options")));
            // Adding an owner control here moves it out of any earlier dialog, since a Swing
            // component has one parent at a time.
            searchOptions.add(this.owner.ignoreCaseBox, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1,
                                                                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

            JPanel searchDirection = new JPanel(new GridBagLayout());
            searchDirection.setBorder(new TitledBorder(this.bundle.getLabel("direction")));
            searchDirection.add(this.owner.forwardButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
            searchDirection.add(this.owner.backwardButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1,
                                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0,
                                                                           0));

            JPanel searchScope = new JPanel(new GridBagLayout());
            searchScope.setBorder(new TitledBorder(this.bundle.getLabel("scope")));
            searchScope.add(this.owner.globalButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
                                                                     GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
            searchScope.add(this.owner.selectedTextButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1,
                                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0,
                                                                           0));

            JPanel searchOrigin = new JPanel(new GridBagLayout());
            searchOrigin.setBorder(new TitledBorder(this.bundle.getLabel("origin")));
            searchOrigin.add(this.owner.fromCursorButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
            searchOrigin.add(this.owner.entireScopeButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1,
                                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0,
                                                                           0));

            JLabel findLabel = new JLabel(this.bundle.getLabel("dataToFind"));
            findLabel.setDisplayedMnemonic(this.bundle.getMnemonic("dataToFind"));

            JPanel search = new JPanel(new GridBagLayout());
            search.setBorder(new EtchedBorder());
            search.add(findLabel, new GridBagConstraintsCreator(0, 0, 2, 1, 1, 1, GridBagConstraints.WEST,
                                                  GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
            search.add(this.owner.historyCombo, new GridBagConstraintsCreator(0, 1, 2, 1, 1, 1,
                                                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
            // The row-2 panels get 70 pixels of extra width through ipadx.
            search.add(searchOptions, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 1, GridBagConstraints.CENTER,
                                                      GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 70, 0));
            search.add(searchDirection, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 1, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 70, 0));
            search.add(searchScope, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 1, GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
            search.add(searchOrigin, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 1, GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            addContent(search, BorderLayout.CENTER);

            // pack runs after all content is added, so the fixed, non-resizable size fits it.
            pack();
            setResizable(false);

            ActionRegistry.placeOver(getParent(), this);

        } //buildLayout()


        public void setVisible(boolean f)
        {
            if (f)
            {
                // The text is selected before showing, so typing replaces the previous search.
                this.owner.searchField.selectAll();
            }//endif
            super.setVisible(f);
        } //setVisible()


        public void actionPerformed(ActionEvent e)
        {
            String action = e.getActionCommand();
            // valid is set only for the ok command with non-empty text, and any command hides the
            // dialog.
            if (action.equals("ok") && (this.owner.searchField.getText().length() > 0))
            {
                this.valid = true;
            }//endif
            setVisible(false);
        } //actionPerformed()


    } //SearchDialog



} //SearchOptions

/* End of SearchOptions.java */
