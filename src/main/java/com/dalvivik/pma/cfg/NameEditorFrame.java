/*
 * Edits the names of the eight configurations held in the owner's session. The constructor builds
 * eight titled panels, each with a length-limited field filled from the session, lays them out
 * above Reset, OK and Cancel buttons, and shows the frame. OK stores the fields back as
 * fixed-width, blank-padded byte arrays through saveNames, marks the session dirty and closes;
 * Reset fills the fields with default names and marks it dirty without closing; Cancel and the
 * close box just dispose. Fields are numbered 1 to 8, while the session uses 0-based indices, so
 * configuration i is session entry i-1.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;


/**
        The Configuration Name Editor. The UI is just a frame with no menu bar,
        so all controls are inline buttons. All of the functionality is
        implemented here, so it shares the name field data with the main frame.
*/

@SuppressWarnings("serial")
public class NameEditorFrame extends JFrame implements ActionListener, ConfigConstants {

	/** The owner object. */
	private ConfigEditFrame owner;
	/**
	 * Compared with session.cfgnamesize in resetNames: a session whose name size equals 40 gets
	 * the predefined names rather than digits.
	 */
	public static final int MAX_NAME_LENGTH = 40;
	/** The OK button. */
	protected JButton okButton;
	/** The Cancel button. */
	protected JButton cancelButton;
	/** The button that resets to the default names. */
	protected JButton resetButton;
	/** The text fields for the active names. */
	protected LimitedTextField[] nameFields = {
		null,
		new LimitedTextField (),
		new LimitedTextField (),
		new LimitedTextField (),
		new LimitedTextField (),
		new LimitedTextField (),
		new LimitedTextField (),
		new LimitedTextField (),
		new LimitedTextField ()
	};
	/**
	 * Slot 0 here and in nameFields is null, so every loop over configurations must run from 1 to
	 * 8.
	 */
	protected JPanel[] panels = {
		null,
		new JPanel (),
		new JPanel (),
		new JPanel (),
		new JPanel (),
		new JPanel (),
		new JPanel (),
		new JPanel (),
		new JPanel ()
	};

	//---------------------------------------------------------------
	//	NameEditorFrame()             Constructor
	//---------------------------------------------------------------
	public NameEditorFrame (ConfigEditFrame owner) {
		this.setTitle (ConfigEditFrame.resources.getTitle ("editNames"));
		this.owner = owner;
		// The whole UI is built before setVisible, so the frame first appears fully laid out.
		buildUi();
		setVisible (true);
	}	// NameEditorFrame()

	//---------------------------------------------------------------
	//	buildUi()                Builds the frame
	//---------------------------------------------------------------
	private void buildUi() {
		Container frameContainer = this.getContentPane();
		frameContainer.setLayout (new GridBagLayout ());
		// The size is fixed and pack is never called, so the grid and buttons must fit in 500 by
		// 300.
		setSize (new Dimension (500, 300));
		setResizable (false);

		addWindowListener (new FrameCloseAdapter (this));

		okButton = new JButton (ConfigEditFrame.resources.getText ("ok"));
		okButton.addActionListener (this);
		cancelButton = new JButton (ConfigEditFrame.resources.getText ("cancel"));
		cancelButton.addActionListener (this);
		resetButton = new JButton (ConfigEditFrame.resources.getText ("reset"));
		resetButton.addActionListener (this);

		/* Configure and fill the text name holders */
		for (int i = 1; i <= 8; i++) {
			panels[i].setBorder (new TitledBorder (new EtchedBorder (EtchedBorder.LOWERED),
							       ConfigEditFrame.resources.getTitle ("configuration") + " " + i));
			// The field accepts the same width saveNames writes, cfgnamesize-1; for example, a
			// name size of 40 allows 39 characters.
			nameFields[i].setMaxLength (owner.session.cfgnamesize-1);
			// Stored names are padded with blanks, so trimming shows only the text; configuration
			// i reads session entry i-1.
			nameFields[i].setText (owner.session.getConfigName (i-1).trim ());
			panels[i].setLayout (new BorderLayout ());
			panels[i].add (nameFields[i]);
		}

		/* Load up the text panel stubs */
		JPanel namesPanel = new JPanel (new GridBagLayout());
		namesPanel.setBorder (new EtchedBorder());
		// GridBagConstraintsCreator take column then row, so configurations fill the grid column by column,
		// with configuration 1 in column 1, row 0.
		namesPanel.add(panels[1], new GridBagConstraintsCreator(1,0,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,0,0),
							      0,0));
		namesPanel.add(panels[2], new GridBagConstraintsCreator(2,0,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,0,12),
							      0,0));
		namesPanel.add(panels[3], new GridBagConstraintsCreator(0,1,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,0,0),
							      0,0));
		namesPanel.add(panels[4], new GridBagConstraintsCreator(1,1,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,0,0),
							      0,0));
		namesPanel.add(panels[5], new GridBagConstraintsCreator(2,1,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,0,12),
							      0,0));
		namesPanel.add(panels[6], new GridBagConstraintsCreator(0,2,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,11,0),
							      0,0));
		namesPanel.add(panels[7], new GridBagConstraintsCreator(1,2,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,11,0),
							      0,0));
		namesPanel.add(panels[8], new GridBagConstraintsCreator(2,2,1,1,1.0,1.0,
							      GridBagConstraints.CENTER,
							      GridBagConstraints.HORIZONTAL,
							      new Insets(11,12,11,12),
							      0,0));

		/* Put together the button panel and populate */
		JPanel bPanel = new JPanel(new GridLayout());
		((GridLayout)bPanel.getLayout()).setHgap(5);
		bPanel.add( resetButton, null );
		bPanel.add( okButton, null );
		bPanel.add( cancelButton, null );
	    
		// Only the names panel takes extra height (weighty 1.0) and fills its cell, while the
		// button row keeps its natural size, anchored to the right.
		frameContainer.add(namesPanel,new GridBagConstraintsCreator(0,0,1,1,0.0,1.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,
			new Insets(5,12,0,12),0,0));
		frameContainer.add(bPanel,new GridBagConstraintsCreator(0,1,1,1,1.0,0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			new Insets(5,12,5,12),0,0));


	}	// buildUi()

	//---------------------------------------------------------------
	//	closeFrame()          Utility destroyer
	//---------------------------------------------------------------
	void closeFrame() {
		// Shared by Cancel, OK and the close box; disposing releases the frame, so each edit opens
		// a new NameEditorFrame.
		setVisible (false);
		dispose();
	}               // closeFrame()

	//---------------------------------------------------------------
	//	saveNames()         Stores away the names from the fields.
	//---------------------------------------------------------------
	void saveNames() {
		for (int i = 1; i <= 8; i++) {
			// Example: with cfgnamesize 17 and field text "Draft", the array holds the 5 bytes of
			// "Draft" followed by 11 blanks (0x20); longer text is cut at 16 bytes.
			byte[] name = new byte [owner.session.cfgnamesize-1];	// not null-terminated
			// Encoded with the platform default charset; the copy below counts bytes, not
			// characters.
			byte[] fieldBytes = nameFields [i].getText().getBytes();
			int j = 0;
			for (; j < fieldBytes.length && j < owner.session.cfgnamesize-1; j++)
				name [j] = fieldBytes[j];
			for (; j < owner.session.cfgnamesize-1; j++)
				name [j] = 0x20;		// fill with blanks
			owner.session.setConfigName (i-1, name);
		}
		// Runs once, after all eight names are stored, so the owner's labels show the new names.
		owner.updateLabels (0);
	}	// saveNames()


	//---------------------------------------------------------------
	//	resetNames()            Sets the name fields to the default
	//                      names: predefined ones or just integers 1 2 3 ...
	//---------------------------------------------------------------
	void resetNames() {
		String[] names = null;
		// Predefined names are used when the name size is MAX_NAME_LENGTH or the printer model is
		// 1 or 7, with model 7 taking its own list; for example, model 3 with name size 17 gets
		// "1" to "8". Each resource array needs at least eight entries.
		if (owner.session.cfgnamesize == MAX_NAME_LENGTH || owner.session.printerModel == 1 ||
		    owner.session.printerModel == 7 ) {
			if (owner.session.printerModel == 7) {
				names = ConfigEditFrame.resources.getStringArray ("predefinedNamesP7");
			} else {
				names = ConfigEditFrame.resources.getStringArray ("predefinedNames");
			}
			for (int i = 1; i <= 8; i++) {
				nameFields[i].setText (names[i-1].trim());
				// Putting the caret at the start keeps the beginning of a long name in view.
				nameFields[i].setCaretPosition (0);
			}
		} else {
			for (int i = 1; i <= 8; i++) {
				nameFields[i].setText (String.valueOf (i));
				nameFields[i].setCaretPosition (0);
			}
		}
	}	// resetNames()

	//---------------------------------------------------------------
	//	actionPerformed()                 Takes care of button events
	//---------------------------------------------------------------
	public void actionPerformed (ActionEvent event) {
		Object source = event.getSource();
		// Only button events are handled; other sources are ignored.
		if (source instanceof JButton) {
			JButton button = (JButton)source;
			if (button == cancelButton)
				closeFrame();
			else if (button == okButton) {
				saveNames();
				owner.session.dirty = true;
				closeFrame();
			} else if (button == resetButton) {
				// Reset leaves the frame open, so the defaults can still be edited before OK
				// stores them in the session.
				resetNames();	    
				owner.session.dirty = true;
			}
		}
	}	// actionPerformed()


}	// class NameEditorFrame
