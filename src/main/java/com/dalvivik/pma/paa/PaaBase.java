/*
 * Builds the main editing window for a bundle of CharacterSequenceTable models, with one CstTable
 * per tab, an entry editor, a toolbar, a status bar and an error log that folds away. Every user
 * command goes through CstManagerAction, which dispatches by action name either to handlers here
 * or to abstract hooks that subclasses implement for file, clipboard, transfer and printing work.
 * The cstBundle vector is the one ordered list of tables. After every add or delete, validateTabs
 * and fillBank rebuild the tab panes from it, and getCurrentCstTable reads the selection back from
 * those panes. Bundles are turned into and out of a byte layout, made of a header of 4-byte
 * offsets followed by the serialized tables, by getDownloadData, getCstBundle and setCstData. The
 * password, the insert mode and the entity containers are static, so every instance shares them.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.PasswordValidator;
import com.dalvivik.pma.layout.PmaPasswordDialog;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Subclasses must implement every abstract hook below. The frame listens to each tab pane it
 * creates, so switching a tab refreshes the status bar through stateChanged.
 */
public abstract class PaaBase
		extends JFrame
		implements ChangeListener {

	public static final String CST_FLASH_FILE_NAME = "CSTFILES.ALL";
	public static final int VERSION = 7;
	public static final int REVISION = 0;
	/**
	 * Counter for default document names. Each newly named document takes the next number, so the
	 * frame field initializer yields CSTBundle1, and the first newBundle call after that yields
	 * CSTBundle2.
	 */
	private static int docCount = 1;

	public static final ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");
	public static final ResourceHandler maintRes = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");

	/**
	 * Holds the live static containers of the entity classes. Clearing or refilling an element
	 * here changes what those classes expose, and the change is seen by every frame. The
	 * CONTAINER_ constants below index this array, so its order must match them.
	 */
	private static Vector[] entityContainers = {
			Pattern.container, PatternCharacter.container,
			FormattedPattern.container, StatusProtocol.container,
			PaaVariable.container };

	public static final int CONTAINER_FIRST = 0;
	public static final int CONTAINER_PATTERN = 0;
	public static final int CONTAINER_PATTERN_CHARACTER = 1;
	public static final int CONTAINER_FORMATTED_PATTERN = 2;
	public static final int CONTAINER_STATUS_PROTOCOL = 3;
	public static final int CONTAINER_VARIABLE = 4;
	public static final int CONTAINER_LAST = 4;

	protected static final int MAX_CST_PER_BANK = 8;
	/**
	 * At most 8 banks of 8 tables, which gives 64 tables per bundle. newActionPerformed refuses to
	 * add a table once this limit is reached.
	 */
	protected static final int MAX_CST_COUNT = 8 * MAX_CST_PER_BANK;

	/**
	 * Static, so pressing the Insert key in any frame flips the mode for all of them. isInserting
	 * exposes it to other classes.
	 */
	private static boolean insertMode = true;
	private static int currenCstSize = 0;
	protected static final String DEFAULT_CST_NAME = "CSTBundle";

	protected String title = null;
	protected String documentName = DEFAULT_CST_NAME + docCount++;

	private JProgressBar jpbCSTMemoryUsed = new JProgressBar(0, 100);
	private JLabel lblErrorCount = new JLabel("");
	private JLabel lblWarningCount = new JLabel("");
	protected JLabel lblCstInfo = new JLabel("");
	private JLabel lblEditMode = new JLabel("");

	/**
	 * The ordered list of CstTable views. The position of a table here is its index in the bundle,
	 * and it decides both its bank (index / 8) and its tab within that bank (index % 8).
	 */
	protected Vector cstBundle = new Vector(MAX_CST_COUNT);

	protected JPanel pnlStatusBar = new JPanel(new GridBagLayout());
	protected JPanel pnlEast = new JPanel(new GridBagLayout());
	protected JPanel pnlMain = new JPanel(new BorderLayout());
	protected JPanel cstPanel = new JPanel(new BorderLayout());

	protected JTabbedPane banksPane = new JTabbedPane(JTabbedPane.TOP);
	/**
	 * Used while the bundle holds 8 tables or fewer. When there are more, validateTabs swaps it
	 * out for banksPane, which holds one CstTabbedPane per bank in cstBanks.
	 */
	protected CstTabbedPane singleBank = new CstTabbedPane(0);
	protected CstTabbedPane[] cstBanks = new CstTabbedPane[MAX_CST_PER_BANK];

	protected CstEntryEditor entryEditor;

	protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	protected ErrorLogTree errorLog = new ErrorLogTree(rootNode);
	protected JScrollPane errorPane = new JScrollPane(errorLog);
	/**
	 * The bottom component starts out null and the divider size is set to 0 in jbInit, so the
	 * error log only appears after validateBundle finds problems.
	 */
	protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			pnlMain, null);

	protected JMenuBar menuBar1;
	protected JToolBar jToolBar1;
	private JButton btnNew = new JButton();
	private JButton btnAppend = new JButton();
	private JButton btnInsert = new JButton();
	private JButton btnUpdate = new JButton();

	protected CstTestDialog cstTestDialog = null;

	protected int errorCount = 0;
	protected int warningCount = 0;
	/**
	 * Plain-text bundle password shared by all frames. It is encrypted only while it is written
	 * into the first table by getDownloadData, and it is decrypted when setCstData loads a bundle.
	 */
	protected static String password = "";

	private JOptionPane op = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
	/**
	 * A reusable, non-modal message dialog built around op. The updateStatusDialog methods swap
	 * op's message or options and then repack and re-center this dialog.
	 */
	protected JDialog statusDialog = op.createDialog(this, resources.getTitle("information"));

	/**
	 * Keeps the edit actions in step with text selection in the entry editor's fields. A caret
	 * whose dot differs from its mark means some text is selected.
	 */
	private CaretListener caretListener = new CaretListener() {

		@Override
		public void caretUpdate(CaretEvent e) {

			Object comp = e.getSource();
			if ((comp instanceof CstEntryField)) {

				checkClipboardContents();
				// Enables copy, cut and delete only while text is selected. For example, dot 5 and
				// mark 2 enables them, and dot 3 and mark 3 disables them.
				resources.enableActions(new String[] {
						"copy", "cut", "delete"}, e.getDot() != e.getMark());
				resources.enableAction("selectall", false);
			}
		}
	};

	protected abstract void importActionPerformed();

	protected abstract void aboutActionPerformed(boolean showSplash);

	protected abstract void openActionPerformed(String selectedFile);

	protected abstract void saveActionPerformed(boolean saveAs);

	protected abstract void uploadActionPerformed();

	protected abstract void downloadActionPerformed();

	protected abstract void printActionPerformed();

	protected abstract void copyActionPerformed();

	protected abstract void pasteActionPerformed();

	protected abstract void checkClipboardContents();

	protected abstract void cutActionPerformed();

	protected abstract boolean isSaveNeeded();

	protected abstract String getVersionInfo();

	protected abstract void clearVersionInfo();

	public PaaBase(String menu, String toolbar) {

		try {
			// The editor must exist before jbInit, because jbInit places it in the east panel.
			this.entryEditor = new CstEntryEditor();
			entryEditor.addEditfieldCaretListener(caretListener);

			this.title = resources.getTitle("");

			// jbInit calls addCst, so by the time updateStatus runs there is a current table to
			// describe.
			jbInit(menu, toolbar);
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			updateStatus();
			statusDialog.setTitle(resources.getTitle("information"));
			statusDialog.setModal(false);
		} catch (Exception e) {
			// Any failure during construction is only printed, which leaves the frame partly
			// built.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole window. The order matters: actions are registered with resources before the
	 * menu bar, toolbar and buttons look them up by name, and the first table is added before the
	 * change listeners are attached.
	 */
	protected void jbInit(String menu, String toolbar) throws Exception {

		setSize(new Dimension(600, 500));
		setTitle(title);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		String[] actionKeys = {
				"new", "newcst", "open", "reopen", "close",
				"save", "saveas", "backupHistory", "properties",
				"password", "print", "rename", "import", "quit",
				"cut", "copy", "paste", "delete", "delcst", "selectall",
				"find", "replace", "testcst", "upload", "download",
				"validateBundle", "options", "jcbUpUseLastSelected",
				"jcbDownUseLastSelected", "help", "about", "inputFocus",
				"outputFocus", "insertMode", "newEntry", "appendEntry",
				"insertEntry", "updateEntry", "addInfo", "definePatterns",
				"defineProtocols" };

		// Each action is stored under its own NAME value, which is also the key that
		// CstManagerAction.actionPerformed switches on.
		for (int i = 0; i < actionKeys.length; i++) {
			AbstractAction a = new CstManagerAction(actionKeys[i]);
			resources.putCommand(a.getValue(Action.NAME), a);
		}

		resources.getAction("backupHistory").setEnabled(false);

		jpbCSTMemoryUsed.setToolTipText(resources.getTooltip("spaceUsed"));
		jpbCSTMemoryUsed.setStringPainted(true);
		jpbCSTMemoryUsed.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

		lblCstInfo.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		lblErrorCount.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		lblWarningCount.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		lblEditMode.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		// The label shows the static insertMode, so a new frame starts with whatever mode an
		// earlier frame last toggled to.
		lblEditMode.setText(insertMode ? resources.getLabel("insert") : resources
				.getLabel("overwrite"));

		this.pnlStatusBar.add(this.lblCstInfo, new GridBagConstraints(0, 0, 1,
				1, 1.0D, 0.0D, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
		this.pnlStatusBar.add(this.jpbCSTMemoryUsed,
				new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(1, 1, 0,
								1), 5, 0));
		this.pnlStatusBar.add(this.lblErrorCount, new GridBagConstraints(2, 0,
				1, 1, 0.0D, 0.0D, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
		this.pnlStatusBar.add(this.lblWarningCount, new GridBagConstraints(3,
				0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));

		this.pnlStatusBar.add(this.lblEditMode, new GridBagConstraints(4, 0, 1,
				1, 0.0D, 0.0D, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(1, 0, 0, 1), 5, 0));

		c.add(this.pnlStatusBar, BorderLayout.SOUTH);

		// setAction replaces the button text with the action name, so the localized label is set
		// afterwards.
		this.btnNew.setAction(resources.getAction("newEntry"));
		this.btnNew.setText(resources.getLabel("new"));

		this.btnAppend.setAction(resources.getAction("appendEntry"));
		this.btnAppend.setText(resources.getLabel("append"));

		this.btnInsert.setAction(resources.getAction("insertEntry"));
		this.btnInsert.setText(resources.getLabel("insert"));

		this.btnUpdate.setAction(resources.getAction("updateEntry"));
		this.btnUpdate.setText(resources.getLabel("update"));

		this.pnlEast.add(this.entryEditor, new GridBagConstraints(0, 0, 1, 1,
				1.0D, 1.0D, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		JPanel pnlButton = new JPanel(new GridBagLayout());
		pnlButton.add(this.btnNew, new GridBagConstraints(1, 0, 1, 1, 1.0D,
				0.0D, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		pnlButton.add(this.btnAppend, new GridBagConstraints(1, 1, 1, 1, 0.0D,
				1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 0, 0), 0, 0));
		pnlButton.add(this.btnInsert, new GridBagConstraints(1, 2, 1, 1, 0.0D,
				1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 3, 0), 0, 0));
		pnlButton.add(this.btnUpdate, new GridBagConstraints(1, 3, 1, 1, 0.0D,
				0.0D, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		this.pnlEast.add(pnlButton, new GridBagConstraints(1, 0, 1, 1, 0.0D,
				0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		this.pnlEast.setBorder(new EtchedBorder());
		this.menuBar1 = resources.createMenubar(menu);
		this.jToolBar1 = resources.createToolbar(toolbar);
		setJMenuBar(this.menuBar1);

		this.jToolBar1.setFloatable(false);
		JPanel northPanel = new JPanel(new GridBagLayout());
		northPanel.add(this.jToolBar1, new GridBagConstraints(0, 0, 2, 1, 1.0D, 1.0D,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						5, 0, 0, 0), 0, 0));
		northPanel.add(this.pnlEast, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		JPanel optionPanel = new JPanel(new GridLayout(1, 0, 2, 2));
		JButton infoButton = new JButton(resources.getTitle("editInfo"));
		infoButton.addActionListener(resources.getAction("addInfo"));

		JButton jbEditPatterns = new JButton(resources.getLabel("definePatterns"));
		jbEditPatterns.addActionListener(resources.getAction("definePatterns"));

		JButton jbDefineProtocols = new JButton(resources.getLabel("defineProtocols"));
		jbDefineProtocols.addActionListener(resources.getAction("defineProtocols"));

		optionPanel.add(infoButton);
		optionPanel.add(jbEditPatterns);
		optionPanel.add(jbDefineProtocols);
		this.cstPanel.add(this.singleBank, BorderLayout.CENTER);
		this.pnlMain.add(optionPanel, BorderLayout.SOUTH);
		this.pnlMain.add(this.cstPanel, BorderLayout.CENTER);

		// Listeners are attached after the first table is added, so building the initial tabs does
		// not run stateChanged.
		addCst();
		this.singleBank.addChangeListener(this);
		this.banksPane.addChangeListener(this);

		c.add(this.splitPane, BorderLayout.CENTER);
		c.add(northPanel, BorderLayout.NORTH);
		// A divider size of 0 hides the split until validateBundle shows the error log.
		this.splitPane.setDividerSize(0);
		this.errorLog.setRootVisible(false);

		editEntry(null);
		// Closing is left to processWindowEvent, which asks whether to save before exiting.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	protected void addCst() {
		addCst(null);
	}

	/**
	 * Wraps the model in a new CstTable, adds it at the end of the bundle and rebuilds the tabs.
	 * With no model given, a name is made from the new count, so a bundle of 2 tables gets CST-3.
	 */
	private void addCst(CharacterSequenceTable cstToAdd) {

		if (cstToAdd == null) {
			cstToAdd = new CharacterSequenceTable("CST-"
					+ (cstBundle.size() + 1));
		}
		cstBundle.add(new CstTable(cstToAdd));
		validateTabs();
	}

	/**
	 * Reacts to two kinds of source. A switch of bank or table tab refreshes the current table and
	 * the status bar. A scroll-range change enables copy when its maximum is above 1.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		Object source = e.getSource();
		if ((source instanceof JTabbedPane)) {

			if ((source instanceof CstTabbedPane)) {

				CstTabbedPane bank = (CstTabbedPane) source;
				// The selected tab of a bank always holds a CstScrollPane. The disabled
				// placeholder tab added by validateTabs cannot be chosen by the user.
				CstTable table = ((CstScrollPane) bank.getSelectedComponent())
						.getCstTable();
				// CstTable.setRowSelectionInterval does nothing on an empty table, so this is
				// harmless when the table has no rows.
				table.setRowSelectionInterval(0, 0);
				table.requestFocus();
			}

			resources.getAction("print").setEnabled(false);
			updateStatus();
		} else if ((source instanceof BoundedRangeModel)) {

			Action a = resources.getAction("copy");
			if (a != null) {
				a.setEnabled(((BoundedRangeModel) source).getMaximum() > 1);
			}
		}
	}

	/**
	 * Does not call the superclass. It only shows the glass pane with a wait cursor while the
	 * frame is "disabled", and hides it again when re-enabled.
	 */
	@Override
	public void setEnabled(boolean b) {
		getGlassPane().setVisible(!b);
		getGlassPane().setCursor(new Cursor(b ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
	}

	/**
	 * A null entry clears the editor by giving it a fresh CstEntry flagged as new. An existing
	 * entry is loaded as not new.
	 */
	protected void editEntry(CstEntry e) {

		if (e == null) {
			entryEditor.setEntry(new CstEntry(), true);
		} else {
			entryEditor.setEntry(e, false);
		}
	}

	/**
	 * Checks an entry before it is appended, inserted or used for an update. It shows one error
	 * dialog for the first failed check and returns false, so nothing is changed. Checks run in
	 * order: the input must not be empty, two specific modes each need an entity in their own
	 * container, and validatePaaEntities must report no problem.
	 */
	private boolean validEntry(CstEntry entry) {

		if (entry.getInput().size() <= 0) {
			JOptionPane.showMessageDialog(this,
					resources.getMessage("missingInput"),
					resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if ((entry.getMode() == 10)
				&& (!entry
						.hasPaaEntity(8, false))) {
			JOptionPane.showMessageDialog(this,
					resources.getMessage("missingProtocol"),
					resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if ((entry.getMode() == 12)
				&& (!entry.hasPaaEntity(3, false))) {
			JOptionPane.showMessageDialog(this,
					resources.getMessage("missingVariable"),
					resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A true result from validatePaaEntities is treated as a failure here and rejects the
		// entry.
		if (entry.validatePaaEntities()) {
			JOptionPane.showMessageDialog(this,
					resources.getMessage("notFindPAAObjects"),
					resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Tries a normal append first. A non-zero error code goes to handleCstEditorErrors. Only its 0
	 * result, which means the user answered Yes to the duplication question, leads to appendAlways
	 * forcing the entry in.
	 */
	private void appendEntry(CstEntry entry) {

		if (validEntry(entry)) {

			int index;
			int error;
			CharacterSequenceTable cst = getCurrentCST();
			if ((error = cst.appendEntry(entry)) != 0) {

				index = handleCstEditorErrors(error, resources.getLabel("append"));
				if (index != 0) {
					return;
				}

				cst.appendAlways(entry);
			}
		}
	}

	/**
	 * Inserts at the selected row. A non-empty table needs a selection first. An empty table is
	 * allowed with index -1. A non-zero error code can still be overridden by answering Yes to the
	 * duplication question, which leads to insertAlways.
	 */
	private void insertEntry(CstEntry entry) {

		if (validEntry(entry)) {

			int error;
			int index = getCurrentCstTable().getSelectedRow();
			CharacterSequenceTable cst = getCurrentCST();
			if ((cst.getRowCount() != 0) && (index == -1)) {
				JOptionPane.showMessageDialog(this, resources.getMessage("selectEntryFirst"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
			} else if ((error = cst.insertEntry(entry, index)) != 0) {
				int result = handleCstEditorErrors(error, resources.getLabel("insert"));
				if (result != 0) {
					return;
				}

				cst.insertAlways(entry, index);
			}
		}
	}

	/**
	 * Copies the editor's properties onto the selected entry in place and repaints that row. The
	 * updateEntry action is enabled only while CstTable.valueChanged sees a selection.
	 */
	private void updateEntry(CstEntry entry) {

		if (validEntry(entry)) {
			int index = getCurrentCstTable().getSelectedRow();
			CstEntry selectedEntry = getCurrentCST().getEntryAt(index);
			selectedEntry.setProperties(entry);
			getCurrentCST().fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * Sums getWordSize over every table in the bundle, in contrast to updateStatus, which only
	 * measures the current table.
	 */
	public int getTotalSize() {

		Enumeration enumeration = cstBundle.elements();
		int size = 0;

		while (enumeration.hasMoreElements()) {
			CstTable table = (CstTable) enumeration.nextElement();
			size += ((CharacterSequenceTable) table.getModel()).getWordSize();
		}

		return size;
	}

	@Override
	public void processKeyEvent(KeyEvent e) {

		super.processKeyEvent(e);
		if ((getFocusOwner() instanceof JMenuItem)) {
			return;
		}

		int mod = e.getModifiers();
		int keyCode = e.getKeyCode();

		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED:
			if (keyCode == KeyEvent.VK_INSERT) {
				insertMode = !insertMode;
				lblEditMode.setText(insertMode ? resources.getLabel("insert")
						: resources.getLabel("overwrite"));

			} else if (((mod & KeyEvent.ALT_MASK) != 0)) {
				if (keyCode == KeyEvent.VK_I) {
					this.entryEditor.setFocus('I');
				} else if (keyCode == KeyEvent.VK_O) {
					this.entryEditor.setFocus('O');

				} else if (keyCode == KeyEvent.VK_S) {
					getCurrentCstTable().requestFocus();
				}
			}
		}
	}

	/**
	 * Turns a table error code into a dialog and returns 0 only when the caller may force the
	 * operation. Code 2 asks a Yes/No question about duplication, so Yes gives
	 * JOptionPane.YES_OPTION, which is 0. Codes 1 and 3 and any other value show an error and
	 * return 1.
	 */
	private int handleCstEditorErrors(int errId, String action) {

		int result = 0;

		switch (errId) {
		case 1:
			JOptionPane.showMessageDialog(this,
					resources.getMessage("outofworkspace"),
					resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			result = 1;
			break;
		case 2:
			result = JOptionPane.showConfirmDialog(this,
					resources.getMessage("entryduplication1") + action + " "
							+ resources.getMessage("entryduplication2"),
					resources.getTitle("question"),
					JOptionPane.YES_NO_OPTION);
			break;
		case 3:
			JOptionPane.showMessageDialog(this,
					resources.getMessage("entrydoesnotexist"),
					resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			result = 1;
			break;
		default:
			JOptionPane.showMessageDialog(this,
					resources.getMessage("unknownerror"),
					resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			result = 1;
		}

		return result;
	}

	/**
	 * Exits unless the save prompt ends in cancel. That happens when the user cancels, closes the
	 * dialog, or chooses Yes and the save leaves changes unsaved.
	 */
	protected void quitActionPerformed() {

		if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION)
			System.exit(0);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {

		// WINDOW_CLOSING is handled here because jbInit set DO_NOTHING_ON_CLOSE. Activation
		// rechecks the clipboard so the paste action matches what other programs put there.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			quitActionPerformed();
		} else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			checkClipboardContents();
		}
	}

	/**
	 * Adds a new table at the end, after asking for a unique name, selects it and clears the
	 * editor. If the user cancels the name prompt, nothing changes. With 64 tables already
	 * present, only a "bundle full" message is shown.
	 */
	private void newActionPerformed() {

		int cstCount = cstBundle.size();

		if (cstCount < MAX_CST_COUNT) {
			String name = renameCst("CST-"
					+ (cstCount + 1));
			if (name != null) {
				addCst(new CharacterSequenceTable(name));
				// The old count is the index of the table just appended. For example, with 3
				// tables the new one is at index 3.
				selectCst(cstCount);
				editEntry(null);
			}
		} else
			JOptionPane.showMessageDialog(this,
					resources.getMessage("bundlefull"));
	}

	/**
	 * Asks for a name until it is unique or the user cancels, which returns null. Input is cut to
	 * 8 characters and then trimmed, so "  ABCDEFGHIJ" becomes "ABCDEF". The check covers every
	 * table in the bundle, including the one being renamed. After a clash, the prompt is shown
	 * again with the rejected name filled in.
	 */
	private String renameCst(String name) {

		boolean finishedCheck = false;
		String result = null;

		while (!finishedCheck) {

			boolean foundDuplicate = false;
			result = (String) JOptionPane.showInputDialog(this,
					resources.getMessage("inputcstname"),
					resources.getTitle("question"),
					JOptionPane.QUESTION_MESSAGE, null, null, name);

			if (result == null) {
				finishedCheck = true;
				continue;
			}

			result = result.substring(0, Math.min(result.length(), 8)).trim();
			Enumeration enumeration = cstBundle.elements();
			while (enumeration.hasMoreElements()) {

				CstTable table = (CstTable) enumeration.nextElement();
				CharacterSequenceTable cst = (CharacterSequenceTable) table.getModel();
				if (result.equals(cst.getName())) {
					JOptionPane.showMessageDialog(this,
							resources.getMessage("cstAlreadyExist"),
							resources.getTitle("information"),
							JOptionPane.INFORMATION_MESSAGE);
					foundDuplicate = true;
					name = result;
					break;
				}
			}

			if (!foundDuplicate) {
				finishedCheck = true;
			}
		}

		return result;
	}

	/**
	 * Replaces the bundle only if the save prompt was not cancelled. A result of -1, meaning
	 * nothing to save, also proceeds.
	 */
	protected void newBundleActionPerformed() {

		if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
			newBundle();
		}
	}

	/**
	 * Resets to an empty document. It clears the tables, the shared password and the entity
	 * containers and takes a fresh document name. It then adds one empty table, which rebuilds the
	 * tabs, before updateStatus needs a current table.
	 */
	protected void newBundle() {

		cstBundle.removeAllElements();
		password = "";
		documentName = DEFAULT_CST_NAME + docCount++;
		removeAllPaaEntities();
		clearErrorLog();
		addCst();
		editEntry(null);
		clearVersionInfo();
		setSaveNeeded(false);
		updateStatus();
	}

	/**
	 * Empties the static containers in place, so the entity classes and every frame see the
	 * containers as empty.
	 */
	protected void removeAllPaaEntities() {

		for (int i = 0; i < entityContainers.length; i++) {
			entityContainers[i].removeAllElements();
		}
	}

	private void renameActionPerformed() {

		CharacterSequenceTable cst = getCurrentCST();
		String newName = renameCst(cst.getName());

		if (newName != null) {

			// Renames the tab that is showing the current table, either in the single bank or in
			// the selected bank.
			CstTabbedPane cstPane = isSingleBankView() ? singleBank
					: cstBanks[banksPane.getSelectedIndex()];
			cstPane.setTitleAt(cstPane.getSelectedIndex(), newName);
			cst.setName(newName);
			// Passes the subclass's dirty state into the title, so a change is marked with an
			// asterisk only if isSaveNeeded reports it.
			setSaveNeeded(isSaveNeeded());
			updateStatus();
		}
	}

	/**
	 * Returns a new vector of the table models, in bundle order. Later changes to that vector do
	 * not affect cstBundle.
	 */
	Vector getAvailableCST() {

		Vector availableCSTs = new Vector();

		Enumeration enumeration = cstBundle.elements();
		while (enumeration.hasMoreElements()) {
			CstTable table = (CstTable) enumeration.nextElement();
			availableCSTs.addElement(table.getModel());
		}

		return availableCSTs;
	}

	/**
	 * Reads the password field of the first table in a serialized bundle, in whatever form it was
	 * stored. It returns null for an empty bundle, an empty password or any exception while
	 * parsing.
	 */
	public static String getPassword(byte[] cstData) {

		try {

			Vector newBundle = getCstBundle(cstData);
			if (newBundle.size() <= 0) {
				return null;
			}

			CharacterSequenceTable cst = (CharacterSequenceTable) newBundle.elementAt(0);
			if (cst.password.length() <= 0) {
				return null;
			}

			return cst.password;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Parses the layout that getDownloadData writes. The first 4-byte int is the header length,
	 * and dividing it by 4 gives the number of offset slots. For example, 3 tables saved with a
	 * header of 32 bytes give 8 slots: slots 1 and 2 are non-zero and slots 3 to 7 are zero.
	 * Tables are then read one after another from the stream, stopping at the first zero slot. A
	 * slot count of 0 or one larger than the buffer can hold returns an empty bundle. A parse
	 * error is printed, and the tables read so far are returned.
	 */
	public static Vector getCstBundle(byte[] buf) {

		Vector bundle = new Vector();
		try {
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(buf));

			int bundleSize = dis.readInt() / 4;
			if ((bundleSize <= 0) || (bundleSize > buf.length / 4)) {
				return bundle;
			}

			int[] offsets = new int[bundleSize];
			// Slot 0 is not read from the stream. It is set to the header length, which is where
			// the first table starts.
			offsets[0] = bundleSize * 4;

			for (int i = 1; i < bundleSize; i++) {
				offsets[i] = dis.readInt();
			}

			for (int i = 0; (i < bundleSize) && (offsets[i] != 0); i++) {
				CharacterSequenceTable cst = new CharacterSequenceTable(dis);
				bundle.addElement(cst);
			}
		} catch (Exception e) {
			System.out.println("PaaBase.getCstBundle(byte [] buf) - " + e);
		}

		return bundle;
	}

	/**
	 * Installs a parsed bundle as the current one. Each table is first checked against this
	 * manager's VERSION. The first newer table triggers a single OK/Cancel warning, and Cancel
	 * aborts before cstBundle is touched. After that, every table is wrapped in a CstTable. When
	 * preserveBundleInfo is false, the first table also supplies the shared password and the
	 * entity containers.
	 */
	protected void setCstData(Vector newBundle, boolean preserveBundleInfo) {

		final int VLD_NO_ERROR = 0x0000;
		final int VLD_VER_CONFLICT = 0x0001;

		final int VLD_CST_ERROR = 0x0100;
		final int VLD_FATAL_ERROR = 0x8000;

		Enumeration enumeration;
		int validation = VLD_NO_ERROR;

		try {
			enumeration = newBundle.elements();
			while (enumeration.hasMoreElements()
					&& ((validation & VLD_FATAL_ERROR) == 0)) {

				CharacterSequenceTable cst = (CharacterSequenceTable) enumeration.nextElement();

				// The conflict bit makes sure the warning is shown at most once per load, however
				// many tables are newer.
				if (((validation & VLD_VER_CONFLICT) == 0)
						&& (cst.getVersionID() > VERSION)) {

					int result = JOptionPane.showConfirmDialog(this,
							resources.getMessage("versionConflict")
									+ "Manager ver: "
									+ VERSION
									+ "."
									+ REVISION
									+ " -- CST ver: "
									+ cst.getVersionID()
									+ "."
									+ cst.getRevisionID(),
							resources.getTitle("warning"),
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);

					validation |= VLD_VER_CONFLICT;
					if (result != JOptionPane.OK_OPTION) {
						validation |= VLD_FATAL_ERROR;
					}
				}
				// Both the CST error bit and the fatal bit are at least 0x0100, so either one
				// removes the current table from the incoming bundle.
				if (validation >= VLD_CST_ERROR) {
					newBundle.removeElement(cst);
				}
			}

			if ((validation & VLD_FATAL_ERROR) > 0) {
				return;
			}

			enumeration = newBundle.elements();
			cstBundle.removeAllElements();
			boolean firstCst = true;

			while (enumeration.hasMoreElements()) {

				CharacterSequenceTable cst = (CharacterSequenceTable) enumeration.nextElement();
				cstBundle.addElement(new CstTable(cst));
				if (firstCst) {
					if (!preserveBundleInfo) {
						// The key is reset before decrypting, as getDownloadData does before
						// encrypting, so both directions start from the same key state.
						SecurityCheck.resetKey();
						password = SecurityCheck.decrypt(cst.password);

						// The entity containers are refilled with entities carried by the first
						// table. Each entity chooses its own container.
						removeAllPaaEntities();
						Enumeration enumEntities = cst.getPaaEntities().elements();
						while (enumEntities.hasMoreElements()) {
							PaaEntity entity = (PaaEntity) enumEntities.nextElement();
							entity.getContainer().addElement(entity);
						}
					}

					firstCst = false;
				} else {
					// Only the first table keeps a password. Any password carried by later tables
					// is discarded.
					cst.password = "";
				}
			}

			clearErrorLog();
			validateTabs();
			// Rebuilds the tabs for the new list and then selects the first table.
			selectCst(0);
		} catch (Exception e) {
			System.out.println("PaaBase.setCstData(byte [] buf) - " + e);
		}
	}

	public boolean validatePassword(String password, String sourceId) {
		return validatePassword(this, password, sourceId);
	}

	/**
	 * Shows a modal PasswordValidator for the expected password and reports whether the user's
	 * entry was accepted. sourceId is passed to the dialog as its identifier.
	 */
	public static boolean validatePassword(JFrame owner, String password, String sourceId) {

		PasswordValidator pwDlg = new PasswordValidator(
				owner, password, true);
		pwDlg.setIdentifier(sourceId);
		pwDlg.setVisible(true);
		return pwDlg.isValid();
	}

	/**
	 * Returns -1 when there is nothing to save, NO_OPTION when the user declines saving, and
	 * CANCEL_OPTION when the user cancels, closes the dialog, or saves but isSaveNeeded still
	 * reports changes. Callers go ahead on anything except CANCEL_OPTION.
	 */
	protected int checkIfSaveNeeded() {

		int option = -1;
		if (isSaveNeeded()) {

			option = JOptionPane.showConfirmDialog(this,
					resources.getMessage("datachanged"), getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.YES_OPTION) {
				saveActionPerformed(false);
				if (isSaveNeeded()) {
					option = JOptionPane.CANCEL_OPTION;
				}
			} else if (option != JOptionPane.NO_OPTION) {
				option = JOptionPane.CANCEL_OPTION;
			}
		}

		return option;
	}

	/**
	 * Returns true when the caller should stop. When the prompt is not cancellable it only offers
	 * Yes and No and never returns true. Closing the dialog does not match any case and counts as
	 * not cancelled.
	 */
	protected boolean checkSave(boolean cancellable) {

		boolean cancelled = false;
		if (isSaveNeeded()) {
			int optionType = cancellable ? JOptionPane.YES_NO_CANCEL_OPTION
					: JOptionPane.YES_NO_OPTION;
			int option = JOptionPane.showConfirmDialog(this,
					resources.getMessage("datachanged"),
					resources.getTitle("question"), optionType,
					JOptionPane.QUESTION_MESSAGE);
			switch (option) {
			case JOptionPane.YES_OPTION:
				saveActionPerformed(false);
				if (cancellable) {
					cancelled = isSaveNeeded();
				}
				break;
			case JOptionPane.CANCEL_OPTION:
				cancelled = true;
			}
		}

		return cancelled;
	}

	/**
	 * Serializes the bundle. The header has one 4-byte slot per table, and at least 8 slots. Each
	 * slot holds the absolute start of a table: the header length plus the bytes written so far.
	 * For example, with 3 tables the header is 32 bytes, so slot 0 is 32. Unused slots stay zero,
	 * which getCstBundle uses as the end marker. Only the first table carries the encrypted
	 * password, version info, document name and entity containers.
	 */
	protected byte[] getDownloadData() throws IOException {

		int cstCount = cstBundle.size();
		int offset = Math.max(cstCount, MAX_CST_PER_BANK) * 4;
		byte[] offsets = new byte[offset];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(cstCount * 8192);
		DataOutputStream dos = new DataOutputStream(baos);

		int version = cstCount > MAX_CST_PER_BANK ? 4 : 1;

		for (int i = 0; i < cstCount; i++) {

			PpmUtils.writeInt(offset + dos.size(), i * 4, offsets);
			CstTable table = (CstTable) cstBundle.elementAt(i);
			CharacterSequenceTable cst = (CharacterSequenceTable) table.getModel();
			if (i == 0) {
				if (password.trim().length() > 0) {
					SecurityCheck.resetKey();
					cst.password = SecurityCheck.encrypt(password);
				} else {
					cst.password = "";
				}
				cst.sVersionInfo = getVersionInfo();
				cst.documentName = documentName;

				version = Math.max(cst.write(dos, entityContainers), version);

			} else {
				cst.sVersionInfo = null;
				cst.password = "";
				version = Math.max(cst.write(dos, null), version);
			}
		}

		// The header and the table data are joined into one array, with the offsets first, so the
		// offsets written as header-relative positions match the final layout.
		byte[] result = new byte[offset + dos.size()];
		System.arraycopy(offsets, 0, result, 0, offset);
		System.arraycopy(baos.toByteArray(), 0, result, offset, result.length - offset);

		return result;
	}

	/**
	 * Lets the user set the shared password. More than 12 characters, after trimming, only
	 * triggers a warning. The stored value is then taken from the dialog's two-argument
	 * getPassword with a limit of 12.
	 */
	private void passwordActionPerformed() {

		PmaPasswordDialog pwDialog = new PmaPasswordDialog(
				this, resources.getMessage("setPassword"), "",
				"OptionPane.questionIcon");
		pwDialog.setPassword(password.trim());
		pwDialog.setVisible(true);
		if (pwDialog.isValid()) {
			String tempPassword = pwDialog.getPassword(false).trim();
			if (tempPassword.length() > 12) {
				JOptionPane.showMessageDialog(this,
						resources.getMessage("passwordsLengthWarning"),
						resources.getTitle("warning"),
						JOptionPane.WARNING_MESSAGE);
			}
			password = pwDialog.getPassword(false, 12);
		}
	}

	/**
	 * Adds every CstEntry in the vector, skipping anything else. If the current table has any
	 * selected column, each entry goes through insertEntry at the selected row; otherwise each is
	 * appended. Both paths still run validEntry and its dialogs for every item.
	 */
	protected void appendVector(Vector data) {

		boolean hasSelection = getCurrentCstTable().getSelectedColumnCount() > 0;
		for (int i = 0; i < data.size(); i++) {

			Object value = data.elementAt(i);
			if ((value instanceof CstEntry)) {
				if (hasSelection) {
					insertEntry((CstEntry) value);
				} else {
					appendEntry((CstEntry) value);
				}
			}
		}
	}

	/**
	 * Removes the current table after confirmation. A bundle is never left empty: deleting the
	 * last table puts a fresh CST-1 in its place before the tabs are rebuilt.
	 */
	private void deleteCstActionPerformed() {

		if (JOptionPane.showConfirmDialog(this,
				resources.getMessage("deleteCst") + " "
						+ getCurrentCST().getName() + "?",
				resources.getTitle("question"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}

		CstTable table = getCurrentCstTable();
		if (cstBundle.indexOf(table) != -1) {
			cstBundle.removeElement(table);
			if (cstBundle.size() == 0) {
				cstBundle.add(new CstTable(
						new CharacterSequenceTable("CST-1")));
			}
			validateTabs();
		}
	}

	/**
	 * Rebuilds the tab panes from cstBundle. The bank count is 1 + (count - 1) / 8. For example, 8
	 * tables give 1 bank, 9 give 2, and 0 gives 1, because integer division truncates -1/8 to 0.
	 * One bank uses singleBank. More banks switch to banksPane, reusing, creating or removing
	 * CstTabbedPane objects as needed. A disabled placeholder tab is then appended to the last
	 * bank.
	 */
	private void validateTabs() {

		int cstCount = cstBundle.size();
		int newBankCount = 1 + (cstCount - 1) / MAX_CST_PER_BANK;
		CstTabbedPane dummyBank = null;

		if (newBankCount == 1) {

			if (!isSingleBankView()) {
				// Leaving the multi-bank view removes and unregisters all bank panes, so old panes
				// stop sending events to this frame.
				banksPane.removeAll();
				cstPanel.remove(banksPane);
				// Index 0 is used because isSingleBankView checks the first child of cstPanel.
				cstPanel.add(singleBank, BorderLayout.CENTER, 0);

				for (int bank = 0; bank < cstBanks.length; bank++) {
					if (cstBanks[bank] != null) {
						cstBanks[bank].removeChangeListener(this);
						cstBanks[bank] = null;
					}
				}
			}

			fillBank(singleBank);
			dummyBank = singleBank;

		} else {

			if (isSingleBankView()) {
				cstPanel.remove(singleBank);
				cstPanel.add(banksPane, BorderLayout.CENTER, 0);
			}

			int prevTabCount = banksPane.getTabCount();
			for (int bank = 0; bank < cstBanks.length; bank++) {

				if (bank < newBankCount) {

					if (cstBanks[bank] == null) {
						cstBanks[bank] = new CstTabbedPane(bank);
						cstBanks[bank].addChangeListener(this);
					}
					fillBank(cstBanks[bank]);

					// Existing bank tabs are only retitled, since their range label such as 9..16
					// can change, and new banks get a tab added.
					if (bank < prevTabCount) {
						banksPane.setTitleAt(bank, cstBanks[bank].getName());
					} else {
						banksPane.addTab(cstBanks[bank].getName(),
								resources.getImageIcon("paa"),
								cstBanks[bank]);
					}

				} else {
					if (cstBanks[bank] != null) {
						cstBanks[bank].removeChangeListener(this);
						cstBanks[bank] = null;
					}
					if (bank < prevTabCount) {
						// Surplus banks are always removed at index newBankCount. Each removal
						// shifts the next surplus tab down into that position.
						banksPane.removeTabAt(newBankCount);
					}
				}
			}

			dummyBank = cstBanks[newBankCount - 1];
			if (banksPane.getSelectedIndex() == -1) {
				banksPane.setSelectedIndex(0);
			}
		}

		// fillBank removes this placeholder again on the next rebuild, because it sits past the
		// last real table of the bank.
		dummyBank.addTab(DEFAULT_CST_NAME, new CstScrollPane(null));
		dummyBank.setEnabledAt(dummyBank.getTabCount() - 1, false);
	}

	/**
	 * Syncs one bank's tabs with its slice of the bundle, which is indices bank*8 to bank*8+7. It
	 * also names the bank by range. For bank 1 of 11 tables, firstIndex is 8 and the name is
	 * 9..11. The loop goes one step past 8 so that a trailing placeholder tab can also be removed.
	 */
	private void fillBank(CstTabbedPane bankTab) {

		int cstCount = cstBundle.size();
		int firstIndex = bankTab.bank * MAX_CST_PER_BANK;
		int tabCount = bankTab.getTabCount();

		bankTab.setName(1 + firstIndex + ".."
				+ Math.min(firstIndex + MAX_CST_PER_BANK, cstCount));

		for (int i = 0; i <= MAX_CST_PER_BANK; i++) {

			int index = firstIndex + i;
			if ((index < cstCount) && (i < MAX_CST_PER_BANK)) {

				CstTable table = (CstTable) cstBundle.elementAt(index);
				CharacterSequenceTable cst = (CharacterSequenceTable) table.getModel();

				if (i < tabCount) {

					CstScrollPane sp = (CstScrollPane) bankTab.getComponent(i);
					// The scroll pane is reused. Its view, icon and title are replaced when a
					// different table now sits at this position, or when the table was moved into
					// another bank's pane meanwhile.
					if (sp.getCstTable() != table || table.getParent() != sp.getViewport()) {
						sp.setViewportView(table);
						bankTab.setIconAt(i, table.getStatusIcon());
						bankTab.setTitleAt(i, cst.getTabName());
						bankTab.setEnabledAt(i, true);
					}

				} else {
					bankTab.addTab(cst.getTabName(), table.getStatusIcon(),
							new CstScrollPane(table));
				}
			} else if (i < tabCount) {
				// Tabs past the slice are removed from the end. tabCount was read before the loop,
				// so each surplus position removes one tab.
				bankTab.removeTabAt(bankTab.getTabCount() - 1);
			}
		}
	}

	/**
	 * Creates the test dialog once, titled after the table that is current at that moment. Later
	 * calls only show the same dialog again, and updateStatus keeps its title in step with the
	 * current table.
	 */
	private void testCstActionPerformed() {

		if (cstTestDialog == null) {
			cstTestDialog = new CstTestDialog(this,
					resources.getLabel("testcst") + " - "
							+ getCurrentCST().getName());
			cstTestDialog.setVisible(true);
		} else {
			cstTestDialog.setVisible(true);
		}
	}

	/**
	 * Validates every table into the error log and returns true when any error was counted. Each
	 * table gets a tree node, and only nodes with errors or warnings are added to the log. The log
	 * is shown at 70% of the height when anything was found. The message that no problem was found
	 * appears only for a request made by the user.
	 */
	protected boolean validateBundle(boolean byUserRequest) {

		clearErrorLog();
		Vector duplicateNames = new Vector();
		Vector csts = getAvailableCST();
		int cstCount = cstBundle.size();

		for (int i = 0; i < cstCount; i++) {

			CharacterSequenceTable cst = (CharacterSequenceTable) csts.elementAt(i);
			DefaultMutableTreeNode cstNode = new DefaultMutableTreeNode(cst);

			boolean hasError = cst.validate(cstNode, csts);
			boolean hasWarning = cst.getWarningCount() > 0;
			// test for duplication
			String name = cst.getName();
			// A duplicate group is handled once, at its first occurrence. For example, name X at
			// positions 1, 3 and 5 gives " - [1,3,5]" on table 1's node and adds one error. Tables
			// 3 and 5 are skipped later, because their name is already recorded.
			if (duplicateNames.indexOf(name) == -1) {

				String desrcription = " - [" + (i + 1);
				boolean foundDuplicates = false;
				for (int t = i + 1; t < cstCount; t++) {

					CharacterSequenceTable otherCst = (CharacterSequenceTable)

					csts.elementAt(t);
					if (name.equals(otherCst.getName())) {
						duplicateNames.add(name);
						foundDuplicates = true;
						desrcription = desrcription + "," + (t + 1);
					}
				}

				if (foundDuplicates) {

					desrcription = desrcription + "]";
					desrcription = resources.getMessage("duplicateNames1")
							+ "; "
							+ resources.getMessage("duplicateNames2")
							+ desrcription;
					EntryValidationStatus evs = new EntryValidationStatus(
							null, desrcription, -1, true);
					cstNode.add(new DefaultMutableTreeNode(evs, false));
					errorCount++;
					hasError = true;
				}
			}

			if (hasError || hasWarning) {
				rootNode.add(cstNode);
				errorCount += cst.getErrorCount();
				warningCount += cst.getWarningCount();
			}
		}

		((DefaultTreeModel) errorLog.getModel()).setRoot(rootNode);
		if ((errorCount <= 0) && (warningCount <= 0)) {
			if (byUserRequest) {
				JOptionPane.showMessageDialog(this,
						resources.getMessage("noErrorOrWarningFound"),
						resources.getTitle("information"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {

			errorLog.expandTree();
			splitPane.setRightComponent(errorPane);
			splitPane.setDividerSize(4);
			splitPane.setDividerLocation(0.70D);

			lblWarningCount.setText(" " + resources.getLabel("warningCount")
					+ ": " + warningCount);
			lblErrorCount.setText(" " + resources.getLabel("errorCount") + ": "
					+ errorCount);
		}
		updateStatus();

		return errorCount > 0;
	}

	/**
	 * Hides the log split, zeroes both counters and clears the tree. The status labels change only
	 * at the next updateStatus.
	 */
	protected void clearErrorLog() {

		if (this.errorLog != null) {
			this.splitPane.setDividerSize(0);
			this.splitPane.setRightComponent(null);
			this.errorCount = 0;
			this.warningCount = 0;
			DefaultTreeModel model = (DefaultTreeModel) this.errorLog.getModel();
			((DefaultMutableTreeNode) model.getRoot()).removeAllChildren();
		}
	}

	private void addInfoActionPerformed() {

		getCurrentCST().editInfo(this);
		// editInfo may change the table, so the title's dirty mark and the status bar are
		// refreshed.
		setSaveNeeded(isSaveNeeded());
		updateStatus();
	}

	private void definePatternsActionPerformed() {

		DefinePaaEntitiesDialog dpd = new DefinePaaEntitiesDialog(this);
		dpd.setVisible(true);
		if (dpd.isValid()) {
			validatePaaEntityChanges();
		}
	}

	/**
	 * Revalidates every entry of every table against the current entity containers and repaints
	 * each table. It runs after the patterns or protocols change, and after rows are deleted from
	 * the keyboard.
	 */
	private void validatePaaEntityChanges() {

		Vector csts = getAvailableCST();
		Enumeration enumeration = csts.elements();

		while (enumeration.hasMoreElements()) {

			CharacterSequenceTable cst = (CharacterSequenceTable) enumeration.nextElement();
			Vector entries = cst.getEntries();
			Enumeration entryEnum = entries.elements();
			while (entryEnum.hasMoreElements()) {
				((CstEntry) entryEnum.nextElement()).validatePaaEntities();
			}
			cst.fireTableDataChanged();
		}
	}

	private void defineProtocolsActionPerformed() {

		DefineProtocolsDialog dpd = new DefineProtocolsDialog(this);
		dpd.setProtocols(entityContainers[CONTAINER_STATUS_PROTOCOL]);
		dpd.setModal(true);
		dpd.setVisible(true);

		if (dpd.isValid()) {
			// The shared protocol container is refilled in place, rather than replaced, so every
			// reference to it sees the new list.
			entityContainers[CONTAINER_STATUS_PROTOCOL].removeAllElements();
			entityContainers[CONTAINER_STATUS_PROTOCOL].addAll(dpd.getProtocols());
			validatePaaEntityChanges();
		}
	}

	private CharacterSequenceTable getCstAt(int index) {

		CharacterSequenceTable cst = null;
		if ((index >= 0) && (index < cstBundle.size())) {
			CstTable table = (CstTable) cstBundle.elementAt(index);
			cst = (CharacterSequenceTable) table.getModel();
		}

		return cst;
	}

	/**
	 * Clamps the index into range and then selects its tab. For example, 70 with 12 tables becomes
	 * 11. In the multi-bank view, index 10 selects bank 1, tab 2.
	 */
	public void selectCst(int ind) {

		int cstCount = cstBundle.size();
		ind = (ind < 0 ? 0 : ind >= cstCount ? cstCount - 1 : ind);

		if (!isSingleBankView()) {
			int bank = ind / MAX_CST_PER_BANK;
			banksPane.setSelectedIndex(bank);
			cstBanks[bank].setSelectedIndex(ind % MAX_CST_PER_BANK);
		} else {
			singleBank.setSelectedIndex(ind);
		}
	}

	private boolean selectCst(String cstName) {

		CstTable table = null;
		boolean foundCst = false;
		Enumeration enumeration = cstBundle.elements();

		while (enumeration.hasMoreElements() && !foundCst) {
			table = (CstTable) enumeration.nextElement();
			if (cstName.equals(((CharacterSequenceTable) table.getModel()).getName())) {
				selectCst(cstBundle.indexOf(table));
				foundCst = true;
			}
		}

		return foundCst;
	}

	private boolean isSingleBankView() {
		// This is true while singleBank is cstPanel's first child, which validateTabs ensures
		// whenever it puts a pane in place.
		return cstPanel.getComponent(0) == singleBank;
	}

	public int getSelectedCstIndex() {

		int bankNumber = banksPane.getSelectedIndex();
		// Turns the selection back into a bundle index. For example, bank 2, tab 3 gives 2*8+3 =
		// 19.
		return isSingleBankView() ? singleBank.getSelectedIndex() : bankNumber * MAX_CST_PER_BANK + cstBanks[bankNumber].getSelectedIndex();
	}

	/**
	 * Marks unsaved changes with a trailing asterisk in the title, such as " - CSTBundle1*".
	 */
	public void setSaveNeeded(boolean b) {
		setTitle(title + " - " + documentName + (b ? "*" : ""));
	}

	/**
	 * Refreshes the status bar and the current tab's title from the current table. The memory bar
	 * shows the word size as a percentage of 8192, so 2048 words show 25.
	 */
	protected void updateStatus() {

		CharacterSequenceTable cst = getCurrentCST();

		currenCstSize = cst.getWordSize();
		if (cstTestDialog != null) {
			cstTestDialog.setTitle(resources.getLabel("testcst") + " - " + cst.getName());
		}

		jpbCSTMemoryUsed.setValue((currenCstSize * 100) / 8192);
		lblErrorCount.setText(" " + resources.getLabel("errorCount") + ": " + errorCount);
		lblWarningCount.setText(" " + resources.getLabel("warningCount") + ": " + warningCount);
		lblCstInfo.setText(cst.getInfoDesrciption());

		int bankIndex = banksPane.getSelectedIndex();
		// banksPane reports -1 while it has no selection, so bank 0 is used in that case.
		CstTabbedPane cstPane = isSingleBankView() ? this.singleBank : this.cstBanks[bankIndex == -1 ? 0 : bankIndex];
		cstPane.setTitleAt(cstPane.getSelectedIndex(), cst.getTabName());
	}

	private int getErrorCount() {
		return errorCount;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public static boolean isInserting() {
		return insertMode;
	}

	/**
	 * Looks up an entity by id in the container given by index. An index outside 0..4 gives null,
	 * or false for hasPaaEntity.
	 */
	public static PaaEntity getPaaEntity(int entityId, int containerId) {

		Vector container = getEntityContainer(containerId);
		return container == null ? null : PaaBase.getPaaEntity(entityId, container);
	}

	public static boolean hasPaaEntity(int entityId, int containerId) {

		Vector container = getEntityContainer(containerId);
		return container == null ? false : (PaaBase.getPaaEntity(entityId, container) != null);
	}

	/**
	 * Linear search that returns the first PaaEntity with a matching id. Elements of other types
	 * are skipped.
	 */
	public static PaaEntity getPaaEntity(int id, Vector container) {

		if (container == null) {
			return null;
		}

		Enumeration enumeration = container.elements();

		while (enumeration.hasMoreElements()) {
			Object element = enumeration.nextElement();
			if ((element instanceof PaaEntity)
					&& (((PaaEntity) element).getId() == id)) {
				return (PaaEntity) element;
			}
		}

		return null;
	}

	public static Vector getEntityContainer(int containerId) {

		if ((containerId < CONTAINER_FIRST)
				|| (containerId > CONTAINER_LAST)) {
			return null;
		}

		return entityContainers[containerId];
	}

	public CharacterSequenceTable getCurrentCST() {
		return (CharacterSequenceTable) getCurrentCstTable().getModel();
	}

	/**
	 * Reads the current table from whichever pane is active. With no bank selected, bank 0 is
	 * used.
	 */
	protected CstTable getCurrentCstTable() {

		if (isSingleBankView()) {
			return ((CstScrollPane) singleBank.getSelectedComponent()).getCstTable();
		}
		int bank = banksPane.getSelectedIndex();
		return ((CstScrollPane) cstBanks[Math.max(0, bank)].getSelectedComponent()).getCstTable();
	}

	private void enableSelectionActions(boolean b) {

		resources.getAction("cut").setEnabled(b);
		resources.getAction("copy").setEnabled(b);
		resources.getAction("delete").setEnabled(b);

	}

	protected void propertiesActionPerformed() {
	}

	protected void backUpHistoryActionPerformed() {
	}

	/**
	 * Swaps the message, looked up as a resource key, into the shared dialog, then repacks and
	 * re-centers it. Showing the dialog is left to the caller.
	 */
	protected void updateStatusDialog(String message) {

		op.setMessage(resources.getMessage(message));
		statusDialog.pack();
		DialogManager.centerToParent(this, statusDialog);
	}

	protected void updateStatusDialog(Object[] options, String message) {

		op.setOptions(options);
		updateStatusDialog(message);
	}

	/**
	 * Splits a list of option keys on spaces, semicolons or commas and turns each into a localized
	 * label. For example, "yes;no" gives two buttons.
	 */
	protected void updateStatusDialog(String options, String message) {

		StringTokenizer tokenizer = new StringTokenizer(options, " ;,");
		String[] newOptions = new String[tokenizer.countTokens()];
		int index = 0;

		while (tokenizer.hasMoreTokens()) {
			newOptions[index++] = resources.getLabel(tokenizer.nextToken());
		}
		updateStatusDialog(newOptions, message);
	}

	protected JFrame getParentFrame() {
		return this;
	}

	// ---------- Inner Classes ----------

	class ErrorLogTree
			extends JTree {

		DefaultMutableTreeNode root = null;

		/**
		 * Uses the frame's rootNode as its root. validateBundle and clearErrorLog change that same
		 * node, so the tree sees their changes.
		 */
		public ErrorLogTree(DefaultMutableTreeNode rootNode) {

			super(rootNode);
			this.root = rootNode;
			putClientProperty("JTree.lineStyle", "Angled");
			setCellRenderer(new PaaErrorLogRenderer());
		}

		public void expandTree() {
			expandSubTrees(this.root);
		}

		/**
		 * Expands depth-first, with children before their parent, so every node that has children
		 * ends up open.
		 */
		private void expandSubTrees(DefaultMutableTreeNode node) {

			Enumeration descendents = node.children();

			while (descendents.hasMoreElements()) {

				DefaultMutableTreeNode descendent = (DefaultMutableTreeNode) descendents.nextElement();
				if (descendent.getChildCount() > 0) {
					expandSubTrees(descendent);
				}
			}

			expandPath(new TreePath(node.getPath()));
		}

		class PaaErrorLogRenderer
				extends DefaultTreeCellRenderer

				implements TreeCellRenderer {

			Icon cstIcon = PaaBase.resources.getImageIcon("paa");
			Icon erorIcon = PaaBase.resources.getImageIcon("error");
			Icon warningIcon = PaaBase.resources.getImageIcon("warning");

			/**
			 * Validation nodes get the error or warning icon from isError along with their text.
			 * Table nodes show the table name. Other nodes keep the default look.
			 */
			@Override
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {

				super.getTreeCellRendererComponent(tree, value, selected,
						expanded, leaf, row, hasFocus);

				if ((value instanceof DefaultMutableTreeNode)) {

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
					Object userObject = node.getUserObject();
					if ((userObject instanceof EntryValidationStatus)) {

						EntryValidationStatus evs = (EntryValidationStatus) userObject;
						this.setIcon(evs.isError ? erorIcon : warningIcon);
						this.setText(evs.description);

					} else if ((userObject instanceof CharacterSequenceTable)) {

						this.setIcon(cstIcon);
						this.setText(((CharacterSequenceTable) userObject).getName());
					}
				}

				return this;
			}
		}
	}

	/**
	 * One instance per action key. actionPerformed switches on the action's own name, not on the
	 * event's command. Keys registered in jbInit but not matched here, such as find or help, do
	 * nothing in this handler.
	 */
	class CstManagerAction
			extends AbstractAction {

		public CstManagerAction(String text) {

			super(text);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			Object source = e.getSource();
			String act = getValue(Action.NAME).toString();

			if (act.equals("new")) {
				newBundleActionPerformed();
			} else if (act.equals("newcst")) {
				newActionPerformed();
			} else if (act.equals("open")) {
				openActionPerformed(null);
			} else if (act.equals("reopen")) {
				// Expects the event source to be a menu item whose text is the file to open.
				JMenuItem mi = (JMenuItem) source;
				openActionPerformed(mi.getText());
			} else if (act.equals("close")) {
				// Resets the bundle directly, without the save prompt that "new" goes through.
				newBundle();
			} else if (act.equals("backupHistory")) {
				backUpHistoryActionPerformed();
			} else if (act.equals("properties")) {
				propertiesActionPerformed();
			} else if (act.equals("save")) {
				saveActionPerformed(false);
			} else if (act.equals("saveas")) {
				saveActionPerformed(true);
			} else if (act.equals("password")) {
				passwordActionPerformed();
			} else if (act.equals("print")) {
				printActionPerformed();
			} else if (act.equals("rename")) {
				renameActionPerformed();
			} else if (act.equals("import")) {
				importActionPerformed();
			} else if (act.equals("cut")) {
				cutActionPerformed();
			} else if (act.equals("copy")) {
				copyActionPerformed();
			} else if (act.equals("paste")) {
				pasteActionPerformed();
			} else if (act.equals("delete")) {
				getCurrentCST().removeEntries(getCurrentCstTable().getSelectedRows());
			} else if (act.equals("selectall")) {
				getCurrentCstTable().selectAll();
			} else if (act.equals("delcst")) {
				deleteCstActionPerformed();
			} else if (act.equals("newEntry")) {
				editEntry(null);
			} else if (act.equals("appendEntry")) {
				appendEntry(entryEditor.getEntry());
			} else if (act.equals("insertEntry")) {
				insertEntry(entryEditor.getEntry());
			} else if (act.equals("updateEntry")) {
				updateEntry(entryEditor.getEntry());
			} else if (act.equals("testcst")) {
				testCstActionPerformed();
			} else if (act.equals("upload")) {
				uploadActionPerformed();
			} else if (act.equals("download")) {
				downloadActionPerformed();
			} else if (act.equals("validateBundle")) {
				validateBundle(true);
			} else if (act.equals("addInfo")) {
				addInfoActionPerformed();
			} else if (act.equals("definePatterns")) {
				definePatternsActionPerformed();
			} else if (act.equals("defineProtocols")) {
				defineProtocolsActionPerformed();
			} else if (act.equals("about")) {
				aboutActionPerformed(false);
			} else if (act.equals("quit")) {
				quitActionPerformed();
			}
		}
	}

	/**
	 * Table view over one CharacterSequenceTable. It renders entries, keeps the tab's status icon
	 * current, and handles moving rows by keyboard and by dragging.
	 */
	class CstTable
			extends JTable {

		private CstEntry selectedEntry = null;
		ImageIcon statusIcon = PaaBase.resources.getImageIcon("check");

		public CstTable(CharacterSequenceTable model) {

			super(model);
			// Columns are fixed once here, so model changes do not rebuild them. The column titled
			// by the "on" label is kept 20 to 30 pixels wide.
			setAutoCreateColumnsFromModel(false);
			setDefaultRenderer(new CstEntry().getClass(), new CstCellRenderer());
			setIntercellSpacing(new Dimension(2, 2));
			setRowHeight(20);
			TableColumn col = getColumn(PaaBase.resources.getLabel("on"));
			col.setMaxWidth(30);
			col.setMinWidth(20);
			getTableHeader().setReorderingAllowed(false);
			setBackground(Color.white);
			ToolTipManager.sharedInstance().registerComponent(this);
		}

		/**
		 * An INSERT selects the last inserted row and then runs the same steps as a DELETE. Those
		 * steps recompute the status icon, put it on the selected tab, and refresh the title and
		 * the status bar.
		 */
		@Override
		public void tableChanged(TableModelEvent e) {

			super.tableChanged(e);

			switch (e.getType()) {

				case TableModelEvent.INSERT: {

					int index = e.getLastRow();
					setRowSelectionInterval(index, index);
				}

				case TableModelEvent.DELETE: {

					statusIcon = PaaBase.resources.getImageIcon("check");
					validateTable();
					CstTabbedPane cstPane = isSingleBankView() ? singleBank : cstBanks[banksPane.getSelectedIndex()];
					cstPane.setIconAt(cstPane.getSelectedIndex(), statusIcon);
					setSaveNeeded(isSaveNeeded());
					updateStatus();
					break;
				}
			}
		}

		/**
		 * Picks the status icon. The first entry with an error sets the error icon and stops the
		 * scan. A warning sets the warning icon, and a later error still replaces it.
		 */
		private void validateTable() {
			Vector entries = ((CharacterSequenceTable) getModel()).getEntries();
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				CstEntry entry = (CstEntry) entries.elementAt(i);
				if (entry.hasError()) {
					statusIcon = PaaBase.resources.getImageIcon("error");
					break;
				} else if (entry.hasWarning()) {
					statusIcon = PaaBase.resources.getImageIcon("warning");
				}
			}
		}

		public Icon getStatusIcon() {
			return statusIcon;
		}

		/**
		 * Skips empty tables so callers need not check the row count. It scrolls so that row
		 * index1 is visible.
		 */
		@Override
		public void setRowSelectionInterval(int index0, int index1) {

			if (getRowCount() > 0) {
				super.setRowSelectionInterval(index0, index1);
				scrollRectToVisible(getCellRect(index1, 0, false));
			}
		}

		/**
		 * The selection controls print, cut, copy, delete and update, so they are enabled only
		 * while rows are selected.
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {

			super.valueChanged(e);

			boolean hasSelection = getSelectedRowCount() > 0;
			PaaBase.resources.getAction("print").setEnabled(hasSelection);
			PaaBase.resources.enableActions(new String[] {
					"cut", "copy", "delete", "updateEntry"}, hasSelection);
		}

		@Override
		public void processKeyEvent(KeyEvent e) {

			if (e.getID() == KeyEvent.KEY_PRESSED) {
				handleKeyPressedEvents(e);
			}

			// Keys consumed by handleKeyPressedEvents do not reach JTable's default bindings.
			if (!e.isConsumed()) {
				super.processKeyEvent(e);
			}
		}

		private void handleKeyPressedEvents(KeyEvent e) {

			// Ctrl+Up and Ctrl+Down move the selected entry one row. Ctrl+C, Ctrl+V and Ctrl+X
			// call the clipboard hooks. Without Ctrl, Space or Enter loads the selected entry into
			// the editor, and Delete removes the selected rows and revalidates entities.
			if (e.isControlDown()) {

				switch (e.getKeyCode()) {
					case KeyEvent.VK_UP:
						moveSelectedEntry(getSelectedRow() - 1);
						e.consume();
						break;
					case KeyEvent.VK_DOWN:
						moveSelectedEntry(getSelectedRow() + 1);
						e.consume();
						break;
					case KeyEvent.VK_C:
						copyActionPerformed();
						e.consume();
						break;
					case KeyEvent.VK_V:
						pasteActionPerformed();
						e.consume();
						break;
					case KeyEvent.VK_X:
						cutActionPerformed();
						e.consume();
						break;
				}
			} else {

				switch (e.getKeyCode()) {
					case KeyEvent.VK_SPACE:
					case KeyEvent.VK_ENTER:
						editEntry((CstEntry) getCurrentCST().getValueAt(
								getSelectedRow(), -1));
						e.consume();
						break;
					// Delete is not consumed, so JTable's own key handling still receives it.
					case KeyEvent.VK_DELETE:
						getCurrentCST().removeEntries(getSelectedRows());
						validatePaaEntityChanges();
						break;
				}
			}
		}

		/**
		 * Moves the selected entry by removing it and inserting it again at the target row. A
		 * target outside the rows does nothing. For example, Ctrl+Up on row 0 targets -1 and is
		 * ignored.
		 */
		private void moveSelectedEntry(int newPosition) {

			int oldPosition = getSelectedRow();
			CharacterSequenceTable cst = getCurrentCST();
			CstEntry entry = cst.getEntryAt(oldPosition);

			if ((newPosition >= 0) && (newPosition < getRowCount())) {

				cst.removeEntry(oldPosition);
				cst.insertAlways(entry, newPosition);
			}
		}

		@Override
		public void processFocusEvent(FocusEvent e) {

			super.processFocusEvent(e);

			// On focus, the clipboard is rechecked and the selection actions are set from this
			// table's selection. Select all is enabled only when the table has rows.
			if (e.getID() == FocusEvent.FOCUS_GAINED) {
				checkClipboardContents();
				enableSelectionActions(getSelectedRowCount() > 0);
				resources.enableAction("selectall", getRowCount() > 0);
			}
		}

		/**
		 * Shows the tooltip of the entry under the pointer, fetched through column -1, which
		 * returns the whole entry object. Empty space under the last row shows no tooltip.
		 */
		@Override
		public String getToolTipText(MouseEvent e) {

			int index = rowAtPoint(e.getPoint());

			if (index != -1) {
				CstEntry entry = ((CstEntry) getCurrentCST().getValueAt(index, -1));
				return entry.getToolTipText();
			}

			return null;
		}

		@Override
		protected void processMouseMotionEvent(MouseEvent e) {

			int id = e.getID();
			int modifier = e.getModifiers();

			// Dragging with the left button moves the selected entry to the row under the pointer
			// each time the pointer enters a different row.
			if ((id == MouseEvent.MOUSE_DRAGGED)
					&& ((modifier & KeyEvent.BUTTON1_MASK) > 0)) {

				int index = rowAtPoint(e.getPoint());
				if ((index != -1) && (index != getSelectedRow())) {
					moveSelectedEntry(index);
				}
			}

			super.processMouseMotionEvent(e);
		}

		@Override
		public void processMouseEvent(MouseEvent e) {

			switch (e.getID()) {
				case MouseEvent.MOUSE_CLICKED:
					// A left-button double click loads the selected entry into the editor.
					if ((e.getModifiers() & KeyEvent.BUTTON1_MASK) > 0) {
						if (e.getClickCount() == 2) {
							editEntry((CstEntry) getCurrentCST().getValueAt(getSelectedRow(), -1));
						}
					}
					break;
			}

			super.processMouseEvent(e);
		}
	}

	/**
	 * Scroll pane that remembers its CstTable, so getCstTable still works after fillBank puts a
	 * different table into it.
	 */
	class CstScrollPane
			extends JScrollPane {

		CstTable table = null;

		public CstScrollPane(CstTable table) {

			super(table);
			this.table = table;
			setBorder(null);
		}

		@Override
		public void setViewportView(Component view) {

			// Views that are not a CstTable, null included, are ignored, so the table field always
			// matches the view.
			if ((view instanceof CstTable)) {
				super.setViewportView(view);
				this.table = ((CstTable) view);
			}
		}

		public CharacterSequenceTable getCst() {
			return (CharacterSequenceTable) this.table.getModel();
		}

		public CstTable getCstTable() {
			return this.table;
		}
	}

	class CstTabbedPane
			extends JTabbedPane {

		/**
		 * Fixed bank number. fillBank multiplies it by 8 to find this pane's first table in the
		 * bundle.
		 */
		public final int bank;

		public CstTabbedPane(int bank) {

			super(JTabbedPane.BOTTOM);
			this.bank = bank;
		}
	}
}
