/*
 * Turns the active printers selected in a printer database into download tasks, shows them in a
 * checkbox table for editing options or in a list for live status, and runs them on a thread pool.
 * A caller constructs the frame and then calls start3, which builds the executor, actions,
 * listeners and layout in that order and then loads the printers. loadPrinters classifies each
 * printer's associated files in fillTask and appends the resulting Updateable to both the list
 * model and the table model. The start button submits one UpdateDownloader per list entry; the
 * frame observes each one and writes its progress into the task's status message. Checkbox edits
 * reach the tasks through tableChanged, and the start button's red background serves as the shared
 * "download in progress" flag.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ConfigAwareFileDetector;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterArchive;
import com.dalvivik.pma.util.ProgramImage;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.BackgroundTask;
import com.dalvivik.pma.util.TaskExecutor;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implements Observer to receive downloader progress, TableModelListener to copy checkbox edits
 * into tasks, and ActionListener for the three buttons and the close timer.
 */
public class UpdateFrame extends JFrame implements PrinterTreeConstants, PrinterConstants, ActionListener, Observer, TableModelListener {
	public static final int STATE_IDLE = 0;
	public static final int STATE_QUEUED = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_FAILED = 4;
	public static final int STATE_ABORTED = 5;

	/**
	 * Chooses which card cardPanel shows: VIEW_TABLE shows the "Table" card, and any other value
	 * shows "List".
	 */
	public static final byte VIEW_LIST = 0;
	public static final byte VIEW_TABLE = 1;

	/**
	 * Static, so all frames share one factory; each initActions call replaces it, and buildLayout,
	 * the dialogs and the action registrations all read from it.
	 */
	static ResourceUiFactory resources = null;
	Frame parent; // this should actually be a ProductFrame
	PrinterDataBase printerDataBase;
	private JMenuBar menuBar;
	TaskExecutor executor;
	/**
	 * Holds the Updateable tasks that downloads run over and that PrinterCellRenderer draws;
	 * task.index must equal the task's position here, because update() writes back by that index.
	 */
	DefaultListModel taskListModel = new DefaultListModel();
	JList taskList = new JList(taskListModel);
	/**
	 * Rows hold the same Updateable objects as taskListModel, plus Boolean copies of five of their
	 * flags.
	 */
	UpdateTableModel tableModel = new UpdateTableModel();
	UpdateTable taskTable = new UpdateTable(tableModel);

	JPanel cardPanel = new JPanel();
	CardLayout cardLayout = new CardLayout();

	JButton startButton, refreshButton, settingsButton;
	String currentFileName = null;
	Thread worker = null;
	BackgroundTask downloadTask = null;

	private boolean useMigration = false;

	byte viewMode;
	/**
	 * Consulted by updateButtons only while no download is running: true disables the start
	 * button. endDownload sets it true, while beginDownload and a refresh set it false, so after a
	 * run the start button stays disabled until the list is refreshed.
	 */
	boolean downloading = false;

	/**
	 * Created only by startMessageTimer; its first tick makes actionPerformed close the window,
	 * and dispose stops it.
	 */
	private Timer messageTimer;

	/**
	 * Set to this in start3 and used as the parent of warning dialogs raised from the inner
	 * classes.
	 */
	UpdateFrame instance=null;

	public UpdateFrame(Frame parent) {
		this.parent = parent;
	}

	/**
	 * Must run once after construction, because executor, resources, the buttons and the models'
	 * listeners are all created here. The printers are loaded inside downloadTask's compute with a
	 * wait cursor, and the method returns true without waiting for it.
	 */
	public boolean start3(PrinterDataBase printerDataBase) {
		this.printerDataBase = printerDataBase;
		instance = this;

		int minThreads = 1;
		// Reads the CONCURRENT_DL system property as the executor's upper thread count, defaulting
		// to "4"; a non-numeric value throws NumberFormatException out of start3.
		int maxThreads = Integer.parseInt(System.getProperty("CONCURRENT_DL", "4"));
		executor = new TaskExecutor(minThreads, maxThreads, 1000);

		// Must precede buildLayout, which reads every button label and the window title keys from
		// resources.
		initActions();

		initListSelection();

		initTableListeners();

		buildLayout();

		downloadTask = new BackgroundTask() {
			@Override
			public Object compute() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				loadPrinters();
				setCursor(Cursor.getDefaultCursor());
				return null;
			}
		};

		downloadTask.start();

		return true;
	}

	/**
	 * Loads the PrinterUpdate bundle and registers one TaskActionListener per command name, keyed
	 * by that same name, before asking the factory for the menu bar. If the bundle is missing, it
	 * returns without registering anything.
	 */
	void initActions() {
		AbstractAction action;
		String[] names;

		try {
			resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.PrinterUpdate");
		} catch (MissingResourceException mre) {
			System.out.println("Resource file not found - " + mre);
			return;
		}

		names = new String[] { "new", "open", "save", "saveas", "exit", "newtask", "clonetask", "deletetask", "exitTimer" };
		for (int i = 0; i < names.length; i++) {
			action = new TaskActionListener(names[i]);
			resources.putAction(action.getValue(Action.NAME), action);
		}

		menuBar = resources.getMenuBar();
	}

	/**
	 * On approval, loads the chosen set into the list and puts its name in the title, even if
	 * reading failed. Cancelling changes nothing, and currentFileName is not set here, so a later
	 * "save" still goes through saveFileAs.
	 */
	void openFile() {
		ExtensionFileChooser efc;
		File f = null;
		int returnVal;

		efc = new ExtensionFileChooser("bds", "Batch Download Set");
		efc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		returnVal = efc.showOpenDialog(this);
		f = efc.getSelectedFile();
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (f.getName() != null) {
				readFile(f);
			}

			setTitle(ProductFrame.messages.getTitle("fileDownload") + "  [" + f.getName() + "]");
		}
	}

	/**
	 * Stores only the bare file name in currentFileName, so a later "save" writes new
	 * File(currentFileName), which is resolved against the working directory rather than the
	 * folder that was chosen.
	 */
	void saveFileAs() {
		ExtensionFileChooser efc;
		File f;
		int returnVal;

		efc = new ExtensionFileChooser("bds", "Batch Download Set");
		returnVal = efc.showSaveDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			f = efc.getSelectedFile();
			writeFile(f);
			currentFileName = f.getName();
			setTitle(ProductFrame.messages.getTitle("fileDownload") + "  [" + currentFileName + "]");
		}
	}

	/**
	 * Writes the document with a three-space indent and newlines on; creation and write failures
	 * are only printed to standard output, and nothing is reported to the caller.
	 */
	void writeFile(File f) {
		FileOutputStream fos;
		Document doc = null;
		XMLOutputter fmt;

		doc = buildDocument();
		try {
			fos = new FileOutputStream(f);
			fmt = new XMLOutputter("   ", true);
			fmt.output(doc, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			System.out.println("The file " + f.getName() + " could not be created.");
			fos = null;
		} catch (IOException e) {
			System.out.println("Could not write the document to " + f.getName());
		}
	}

	/**
	 * Serialises the list model, not the table, under a PrinterUpdateTasks root element, keeping
	 * the list's order.
	 */
	Document buildDocument() {
		Element docElement;
		Object[] updateables;
		Document doc;

		docElement = new Element("PrinterUpdateTasks");
		doc = new Document(docElement);
		updateables = taskListModel.toArray();
		Updateable.save(doc.getRootElement(), updateables);
		return doc;
	}

	/**
	 * Clears the list only after Updateable.load has succeeded, so a malformed file leaves the
	 * current tasks in place and returns false. Only the list model is refilled; table rows are
	 * not added here.
	 */
	boolean readFile(File f) {
		boolean success = true;
		SAXBuilder builder;
		Document doc;
		Element root;
		Updateable updateables[];

		try {
			builder = new SAXBuilder();
			// external entities are never loaded
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			doc = builder.build(f);
			root = doc.getRootElement();
			updateables = Updateable.load(root);
			taskListModel.clear();
			for (int i = 0; i < updateables.length; i++) {
				taskListModel.addElement(updateables[i]);
			}
		} catch (JDOMException jdome) {
			System.out.println("Unable to read file " + f.getName() +
				"\nXML Error: " + jdome.getMessage());
			success = false;
		} catch (Exception e) {
			System.out.println("Unable to read file " + f.getName() +
				"\nError: " + e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Must run after initActions, because it reads labels from resources; it ends with
	 * updateButtons, which needs all three buttons to exist.
	 */
	void buildLayout() {
		Container contentPane = getContentPane();
		JScrollPane listPane;
		JScrollPane tablePane;
		GridLayout gridLayout;
		JPanel buttonPanel;

		// With the default close disabled, windowClosing decides what happens: while a download
		// runs, the user must confirm the abort; otherwise the window closes at once.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (isDownloading()) {
					if (confirmAbort()) {
						closeWindow();
					}
				} else {
					closeWindow();
				}
			}
		});

		contentPane.setLayout(new GridBagLayout());
		setSize(620, 320);
		setTitle(ProductFrame.messages.getTitle("fileDownload"));

		cardPanel.setLayout(cardLayout);
		listPane = new JScrollPane(taskList);
		tablePane = new JScrollPane(taskTable);

		startButton = new JButton(resources.getLabel("start"));
		startButton.setToolTipText("Start download process.");
		startButton.addActionListener(this);
		refreshButton = new JButton(resources.getLabel("updateList"));
		refreshButton.setToolTipText("Refresh the list of printers.");
		refreshButton.addActionListener(this);
		settingsButton = new JButton(resources.getLabel("settings"));
		settingsButton.setToolTipText("View download settings.");
		settingsButton.addActionListener(this);

		buttonPanel = new JPanel(new GridLayout());
		gridLayout = (GridLayout) buttonPanel.getLayout();
		gridLayout.setHgap(5);

		// organize the components in their appropriate containers
		cardPanel.add(tablePane, "Table");
		// The cards are added before setViewMode so that CardLayout can find the "Table" name it
		// is asked to show.
		cardPanel.add(listPane, "List");
		setViewMode(VIEW_TABLE);
		// The card area sits in grid row 1, spans four columns and fills both ways; the
		// start/refresh pair and the settings button share row 2, on the left and the right.
		contentPane.add(cardPanel,
				new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));
		contentPane.add(buttonPanel,
				new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		buttonPanel.add(startButton, null);
		buttonPanel.add(refreshButton, null);
		contentPane.add(settingsButton,
				new GridBagConstraintsCreator(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 10, 0));

		// Positions the frame relative to the parent frame before the initial button states are
		// set.
		DialogPlacer.place(parent, this);
		updateButtons();
	}

	/**
	 * The list is single-selection, and PrinterCellRenderer draws each entry as name, address and
	 * status.
	 */
	void initListSelection() {
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();

		taskList.setCellRenderer(new PrinterCellRenderer());
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		taskList.setSelectionModel(lsm);
		taskList.addMouseListener(new ListClickListener(this));
	}

	void initTableListeners() {
		// The frame listens to its own table model, so every checkbox change, including changes it
		// makes itself, passes through tableChanged.
		tableModel.addTableModelListener(this);
		taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		taskTable.addMouseListener(new TableClickListener(this));
		taskTable.getTableHeader().addMouseListener(new HeaderClickListener(this));
	}

	/**
	 * For each selected active printer, builds a task from clone() of its printer properties,
	 * fills it from the printer's associated files, and appends it to both models. Nothing is
	 * cleared first; the refresh button clears both models before calling this. With no eligible
	 * printer, an error dialog is shown instead.
	 */
	public void loadPrinters() {
		PrinterTree[] trees;
		Updateable updateable;

		// Maps a file name to its detected type as an Integer, shared across all printers in this
		// call, so a file linked to several printers is detected only once.
		Hashtable cachedDetections = new Hashtable();

		trees = selectedPrinters(printerDataBase);

		if (trees.length > 0) {
			for (int i = 0; i < trees.length; i++) {
				updateable = new Updateable((PrinterProperties) trees[i].getPrinterProperties().clone());

				fillTask(updateable, trees[i], cachedDetections);
				taskListModel.addElement(updateable);
				tableModel.addRow(updateable);

			}
		} else {
			JOptionPane.showMessageDialog(this, resources.getMessage("noPrintersSelected"), resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			cardPanel.repaint();
		}
	}

	/**
	 * Classifies each node that findAssociatedNodes(tree, 3) returns by its detected type,
	 * collects the program, configuration and flash files, and then sets the task's flags. Later
	 * steps override earlier ones. For example, a printer with one type-2 file and one type-4 file
	 * ends with downloadProgramFile true, useNewSettings true and restoreConfigs false.
	 */
	void fillTask(Updateable task, PrinterTree tree, Hashtable cachedDetections) {
		PrinterTree[] children;
		int type, pType, currentType;
		String fileName;
		String software = null, config = null;
		ArrayList configs = new ArrayList();
		int softwareType = 0, configType = 0;
		Vector flashFiles = new Vector();
		Vector additionalFlashFiles = new Vector();

		children = printerDataBase.findAssociatedNodes(tree, 3);
		for (int i = 0; i < children.length; i++) {
			fileName = children[i].getText();
			currentType = type = 0;

			Object o;
			if ((o = cachedDetections.get(fileName)) != null) {
				pType = ((Integer) (o)).intValue();
			} else {
				pType = ConfigAwareFileDetector.detectType(fileName);
				cachedDetections.put(fileName, new Integer(pType));
			}

			type = pType;
			if (type == 2 || type == 3 || type == 11 || type == 12) {
				// program files; the first one found is used
				if (software == null) {
					software = fileName;
					// Maps the detected code to softwareType: 2 gives 1, 3 gives 2, 11 gives 3,
					// and 12 gives 4.
					if (type == 2) {
						softwareType = 1;
					} else if (type == 3) {
						softwareType = 2;
					} else if (type == 11) {
						softwareType = 3;
					} else {
						softwareType = 4;
					}
				}
			} else if (type == 6) {
				// Type-6 names are only gathered in additionalFlashFiles; only the flashFiles
				// vector (type 7 and archive flash entries) is turned into flashUrls below.
				additionalFlashFiles.addElement(fileName);
				task.additionalFlashFiles = true;
				task.copyAdditionalFlash = true;
			} else if (type == 7) {
				flashFiles.addElement(fileName);
				task.additionalFlashFiles = true;
				task.copyAdditionalFlash = true;
			} else if (type == 4 || type == 5) {
				// configuration files
				configs.add(new Updateable.ConfigInfo(fileName, type));
				// Every configuration file goes into configList, but only the first becomes
				// task.configuration; configType is 1 for detected type 4 and 2 for type 5.
				if (config == null) {
					config = fileName;
					configType = type == 4 ? 1 : 2;
				}
			} else if (type == 10 || type == 9) {
				// archives: inspect the files they contain
				Object[][] contents;

				// Each row gives the entry's Integer type at index 0 and a name at index 2. Here a
				// later program entry replaces any earlier software with no first-found check,
				// softwareType takes the raw code 2, and a configuration entry sets config to the
				// archive's own name with configType 4.
				contents = ConfigAwareFileDetector.listArchive(fileName, type);

				for (int k = 0; k < contents.length; k++) {
					int innerType = (Integer) contents[k][0];

					if (innerType == 2) {
						software = (String) contents[k][2];
						softwareType = innerType;
					}

					if (innerType == 4) {
						config = fileName;
						configType = innerType;
					}

					if (innerType == 6) {
						additionalFlashFiles.addElement(contents[k][2]);
					}
				}
			} else if (type == 16) {
				// printer archive (.par)
				try {
					// If the JarFile cannot be opened, par stays null; if read() throws, par is
					// already set, so the task still counts as archive-based and stays locked
					// against edits.
					task.par = new PrinterArchive(new JarFile(fileName));
					task.par.read();

					if (task.par.configSettings.size() > 0) {
						task.restoreConfigs = true;
					}

					if (task.par.flashFiles.size() > 0) {
						for (int j = 0; j < task.par.flashFiles.size(); j++) {
							flashFiles.addElement(((File) task.par.flashFiles.elementAt(j)).getAbsolutePath());
						}

						task.restoreFlashFiles = true;
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

			}
		}

		// A program file turns on the download and exclusive access, and names the backup after
		// the printer with a ".par" suffix. Both restore flags are set only when no archive
		// supplied them.
		if (software != null) {
			task.software = software;
			task.softwareType = softwareType;
			task.downloadProgramFile = true;
			task.backup = tree.getPrinterProperties().getName() + ".par";
			task.saveBackup = false;
			if (task.par == null) {
				task.restoreConfigs = true;
				task.restoreFlashFiles = true;
			}
			task.requestExclusiveAccess = true;
		} else {
			// An archive with no program file makes the task inert: an error is shown, all action
			// flags are cleared, and the message timer closes the whole window about 1.5 seconds
			// later.
			if (task.par != null) {
				JOptionPane.showMessageDialog(this, resources.getMessage("noProgramFile") +
					tree.getPrinterName() + resources.getMessage("noProgramFileCont"), resources.getTitle("noProgramFileError"),
					JOptionPane.ERROR_MESSAGE);
				task.restoreConfigs = false;
				task.restoreFlashFiles = false;
				task.downloadProgramFile = false;
				task.useNewSettings = false;

				task.additionalFlashFiles = false;
				task.copyAdditionalFlash = false;
				cardPanel.repaint();
				startMessageTimer();
			}

			task.requestExclusiveAccess = false;
		}

		// A configuration download turns restoreConfigs off, which matches the table rule that
		// ticking column 2 clears column 4 and ticking column 4 clears column 2.
		if (config != null) {
			task.configuration = config;
			task.useNewSettings = true;
			task.restoreConfigs = false;
			task.configurationType = configType;
			task.configList = (Updateable.ConfigInfo[]) configs.toArray(new Updateable.ConfigInfo[configs.size()]);
		}

		// flashUrls and flashFileDest are parallel arrays, one entry per collected flash path, in
		// collection order.
		if (flashFiles.size() > 0) {
			task.flashUrls = new String[flashFiles.size()];
			for (int i = 0; i < flashFiles.size(); i++) {
				task.flashUrls[i] = (String) flashFiles.elementAt(i);
			}

			task.flashFileDest = new int[flashFiles.size()];
			int targetDir;
			for (int i = 0; i < flashFiles.size(); i++) {
				targetDir = destinationFor((String) flashFiles.elementAt(i));
				// destinationFor only returns 1 to 6, so each code is copied unchanged; any other
				// value would be stored as 6.
				switch (targetDir) {
					case 1:
						task.flashFileDest[i] = 1;
						break;

					case 2:
						task.flashFileDest[i] = 2;
						break;

					case 3:
						task.flashFileDest[i] = 3;
						break;

					case 4:
						task.flashFileDest[i] = 4;
						break;

					case 5:
						task.flashFileDest[i] = 5;
						break;

					case 6:
					default:
						task.flashFileDest[i] = 6;
				}
			}

			flashFiles.removeAllElements();
		}

	}

	/**
	 * A Swing Timer repeats by default, but its first tick already closes the window, and dispose
	 * stops it.
	 */
	private void startMessageTimer() {
		messageTimer = new Timer(1500, this);
		messageTimer.start();
	}

	/**
	 * Chooses a destination code from the file's headers as FontFile reads them. With no header
	 * list, or an empty one, the result is 6. With one header it is 2 if flagged, else 1. With
	 * several it is 5 if flagged and unflagged headers are mixed, 4 if all are flagged and 3 if
	 * none are. Example: three headers where only the second is flagged give 5.
	 */
	private int destinationFor(String f) {
		int targetDir = 1;

		Vector headers = FontFile.readHeaders(f);

		if (headers != null) {
			int length = headers.size();
			if (length == 0) {
				targetDir = 6;
			} else if (length == 1) {
				if (FontFile.isFlagSet((byte[]) headers.elementAt(0))) {
					targetDir = 2;
				}
			} else if (length > 1) {
				boolean flagged = false, unflagged = false;
				for (int i = 0; i < length; i++) {
					byte[] data = (byte[]) headers.elementAt(i);
					if (FontFile.isFlagSet(data)) {
						flagged = true;
					} else {
						unflagged = true;
					}
				}

				if (unflagged && flagged) {
					targetDir = 5;
				} else if (flagged) {
					targetDir = 4;
				} else {
					targetDir = 3;
				}
			}
		} else {
			targetDir = 6;
		}

		return targetDir;
	}

	/**
	 * Gets the list of selected printers.
	 * @return An array of the selected printers, excepting inactive
	 * printers. If all selected printers are excluded, a non-null,
	 * zero-length array is returned.
	 */
	public static PrinterTree[] selectedPrinters(PrinterDataBase printerDataBase) {
		Vector selectedKeys = new Vector();
		Enumeration paths;
		PrinterTree[] tasks;

		// Keeps the order in which getSelections(2) lists the nodes and drops any node that
		// isActive rejects.
		paths = printerDataBase.getSelections(2).elements();
		while (paths.hasMoreElements()) {
			PrinterTree node = (PrinterTree) paths.nextElement();
			if (!printerDataBase.isActive(node)) {
				continue;
			} else {
				selectedKeys.addElement(node);
			}
		}

		tasks = new PrinterTree[selectedKeys.size()];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = (PrinterTree) selectedKeys.get(i);
		}
		return tasks;
	}

	/**
	 * This method splits the given list of printers by type.
	 * @return An array of 2 arrays, the first having the printers whose
	 * program image has a DC, EC or Ethernet download program, the 2nd
	 * having the others.
	 */
	public static PrinterTree[][] splitByType(PrinterTree[] paths) {
		PrinterTree[][] splitlist;
		Vector sentillionCards = new Vector();
		Vector prnx = new Vector();
		ProgramImage img;

		// Both output arrays keep the input order; each printer is tested by the program image
		// built from its node text.
		for (int i = 0; i < paths.length; i++) {
			img = new ProgramImage(paths[i].getText());
			if (img != null) {
				if (img.hasDcProgram() == true || img.hasEcProgram() == true || img.hasEthDLoad() == true) {
					sentillionCards.add(paths[i]);
				} else {
					prnx.add(paths[i]);
				}
			}
		}

		splitlist = new PrinterTree[][] {
			PrinterDataBase.vectorToNodeArray(sentillionCards),
			PrinterDataBase.vectorToNodeArray(prnx)
		};

		return splitlist;
	}

	/**
	 * Called by UpdateDownloader on its notifying thread. A "Printer" session message replaces the
	 * status unless keepLastMsg is set, in which case the last phase message is shown again. Phase
	 * messages (keys ending ":msg" or ":both") become the status and lastMsg; "Rebooting" and the
	 * listed download and preserve phases pin it. Example: "Downloading Program: x" followed by a
	 * session message leaves "Downloading Program: x" showing.
	 */
	public void update(Observable o, Object arg) {
		if (o instanceof UpdateDownloader) {
			UpdateDownloader ud = (UpdateDownloader) o;
			String msg = ud.getObservedMode();
			String key = ud.getObservedState();

			if (ud.upd != null) {
				if (msg.equals("Printer")) {
					if (!ud.upd.keepLastMsg) {
						// A second session message in a row clears lastMsg, so it replaces the
						// earlier session text.
						if (ud.upd.sessionMsg) {
							ud.upd.lastMsg = "";
						}

						ud.upd.statusMessage = " Session message => " + ud.getObservedMsg(1);
						ud.upd.sessionMsg = true;
					} else {
						ud.upd.statusMessage = ud.upd.lastMsg;
					}

				} else if (key.endsWith(":msg") || key.endsWith(":both")) {
					ud.upd.statusMessage = msg + ": " + ud.getObservedMsg(1);
					if (msg.equals("Rebooting") || msg.equals("Downloading Program") ||
						msg.equals("Preserving") || msg.equals("Preserving Configurations")) {
						ud.upd.keepLastMsg = true;
					} else {
						ud.upd.keepLastMsg = false;
					}
					ud.upd.lastMsg = ud.upd.statusMessage;
					ud.upd.sessionMsg = false;
				}

				// Writing the same object back at upd.index makes the list fire a change, so that
				// row is repainted with the new status.
				taskListModel.set(ud.upd.index, ud.upd);
			}
		}

	}

	/**
	 * elementAt throws for an index outside the list; the null check only covers a null element
	 * stored in the list.
	 */
	void setStatusMessage(String msg, int idx) {
		Updateable task = (Updateable) taskListModel.elementAt(idx);
		if (task != null) {
			task.statusMessage = msg;
		}
	}

	/**
	 * Returns false for an empty vector; otherwise each element must be a PrinterTree[] or the
	 * cast throws. setPrinterTrees stores only the database and returns true.
	 */
	public boolean setPrinters(PrinterDataBase printerDataBase, Vector printersBySource) {
		if (printersBySource.size() == 0) {
			return false;
		}

		PrinterTree[][] selectedPrinters = new PrinterTree[printersBySource.size()][];
		for (int i = 0; i < printersBySource.size(); i++) {
			selectedPrinters[i] = (PrinterTree[]) printersBySource.elementAt(i);
		}

		return setPrinterTrees(printerDataBase, selectedPrinters);
	}

	public boolean setPrinterTrees(PrinterDataBase printerDataBase, PrinterTree[][] selectedPrinters) {
		this.printerDataBase = printerDataBase;
		return true;
	}

	public static String buildMessage(PrinterSession sess, Object msgType, Object dest) {
		MessageFormatter formatter = new MessageFormatter();
		formatter.setArgument(msgType);
		return formatter.format(sess, dest);
	}

	/**
	 * Scans the file line by line, skipping lines that start with "#" or have fewer than two
	 * tokens. The first line whose first token equals toggle, ignoring case, names a directory;
	 * the method returns the first regular file in that directory whose name ends in ".PRG" in any
	 * case. It returns null when the file cannot be opened or read, no line matches, the directory
	 * is missing, or it has no such file.
	 */
	public static String findProgramFile(String cddFile, String toggle) {
		String progName = null, contents;
		File f = null;
		FileReader cfg;
		BufferedReader reader;
		StringTokenizer st;

		try {
			cfg = new FileReader(cddFile);
		} catch (Exception e) {
			System.out.println("Can't open " + cddFile);
			return null;
		}

		reader = new BufferedReader(cfg);
		try {
			while ((contents = reader.readLine()) != null) {
				st = new StringTokenizer(contents);
				if (contents.startsWith("#") || st.countTokens() < 2) {
					continue;
				}

				if (st.nextToken().toLowerCase().equals(toggle.toLowerCase())) {
					progName = st.nextToken();
					break;
				}
			}
		} catch (IOException ioe) {
			System.out.println("Can't read " + cddFile);
			return null;
		}

		if (progName == null) {
			return null;
		}

		// the named directory is taken relative to the folder of the given file
		progName = cddFile.substring(0, cddFile.lastIndexOf(File.separatorChar) + 1) +
				toPlatformPath(progName);
		// Example on a '/' platform: cddFile "/cd/setup.cdd" and the line "prog fw\main" give
		// "/cd/fw/main". With no separator in cddFile, lastIndexOf returns -1, the prefix is
		// empty, and the path is relative to the working directory.
		f = new File(progName);
		if (f != null && f.isDirectory()) {
			String[] files = f.list();
			if (files == null) {
				return null;
			}

			String file = null;
			String path = null;
			String separator = File.separator;

			for (int i = 0; i < files.length; i++) {
				file = progName + separator + files[i];
				if (files[i].toUpperCase().endsWith(".PRG")) {
					f = new File(file);
					if (f != null && f.isFile()) {
						path = file;
						break;
					}
				}
			}

			progName = path;

		} else {
			System.out.println("Can't read directory " + progName);
			return null;
		}

		return progName;
	}

	/**
	 * Rewrites whichever separator is foreign to the platform, so "a\b" becomes "a/b" where
	 * separatorChar is '/', and "a/b" becomes "a\b" elsewhere.
	 */
	static String toPlatformPath(String path) {
		if (File.separatorChar == '/') {
			return path.replace('\\', '/');
		} else {
			return path.replace('/', '\\');
		}
	}

	/**
	 * The red start button is the only in-progress flag: beginDownload sets it and endDownload
	 * resets it to the look-and-feel colour, so it must compare by reference with Color.red.
	 */
	boolean isDownloading() {
		return startButton.getBackground() == Color.red;
	}

	synchronized void beginDownload() {
		// Switches to the list view, because only the list renderer shows each task's live status
		// message.
		setViewMode(VIEW_LIST);

		useMigration = false;
		if (useMigration) {
			int response = JOptionPane.showConfirmDialog(this, resources.getMessage("useMigration"), resources.getTitle("migrateSettings"), JOptionPane.YES_NO_OPTION);
			if (response == JOptionPane.YES_OPTION) {
				useMigration = true;
			} else {
				useMigration = false;
			}
		}

		// Colouring the button red is what makes isDownloading true, so it must happen before
		// updateButtons disables refresh and settings.
		startButton.setBackground(Color.red);
		startButton.setText(resources.getLabel("abort"));
		startButton.setToolTipText("Abort all downloads");
		downloading = false;
		updateButtons();
	}

	synchronized void endDownload() {
		startButton.setBackground(UIManager.getColor("Button.background"));
		startButton.setText(resources.getLabel("start"));
		startButton.setToolTipText("Start download process.");
		// Setting downloading to true makes updateButtons disable the start button, so after a
		// finished or aborted run only a refresh enables it again.
		downloading = true;
		updateButtons();
	}

	/**
	 * While downloading, refresh and settings are disabled and the start (Abort) button is left
	 * alone. Otherwise refresh is enabled, settings needs a selected table row, and start follows
	 * the downloading flag.
	 */
	synchronized void updateButtons() {
		if (isDownloading()) {
			refreshButton.setEnabled(false);
			settingsButton.setEnabled(false);
		} else {
			refreshButton.setEnabled(true);
			if (taskTable.getSelectedRow() < 0) {
				settingsButton.setEnabled(false);
			} else {
				settingsButton.setEnabled(true);
			}

			if (downloading) {
				startButton.setEnabled(false);
			} else {
				startButton.setEnabled(true);
			}
		}
	}

	private boolean confirmAbort() {
		boolean doAbort = false;
		int response = JOptionPane.showConfirmDialog(this, resources.getMessage("abortQuestion"), resources.getTitle("question"), JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			doAbort = true;
		}

		return doAbort;
	}

	/**
	 * Migration applies only to tasks that restore or download configuration. The per-run fields
	 * are reset, and index ties the task to its list row so update() can write progress back. The
	 * downloader is queued on the executor rather than run here.
	 */
	void startTask(int idx) {
		Updateable task = (Updateable) taskListModel.elementAt(idx);

		if ((task.restoreConfigs == true || task.configuration != null) && useMigration) {
			task.useMigration = true;
		} else {
			task.useMigration = false;
		}

		task.index = idx;
		task.interrupted = false;
		task.statusMessage = "";
		task.lastMsg = "";
		UpdateDownloader ud = new UpdateDownloader(task, printerDataBase, this);
		ud.addObserver(this);
		executor.submit(ud);
	}

	/**
	 * Only sets the flag on the task object the downloader was given; nothing here stops a thread.
	 */
	void interruptTask(int idx) {
		Updateable task = (Updateable) taskListModel.elementAt(idx);
		task.interrupted = true;
	}

	void setViewMode(byte mode) {
		this.viewMode = mode;
		if (mode == VIEW_TABLE) {
			cardLayout.show(cardPanel, "Table");
		} else {
			cardLayout.show(cardPanel, "List");
		}
	}

	/**
	 * In table view, settings edits the selected row's task or warns if no row is selected; in
	 * list view, it edits the list selection, and a null selection makes editTask return. The
	 * timer check follows the button chain as a separate test.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == settingsButton) {
			if (viewMode == VIEW_TABLE) {
				int row = taskTable.getSelectedRow();
				if (row >= 0) {
					Updateable task = (Updateable) tableModel.getValueAt(taskTable.getSelectedRow(), 0);
					editTask(this, task);
				} else {
					JOptionPane.showMessageDialog(this, resources.getMessage("selectPrinter"), resources.getTitle("selectPrinter"), JOptionPane.WARNING_MESSAGE);
				}
			} else {
				editTask(this, (Updateable) taskList.getSelectedValue());
			}
		} else if (source == startButton) {
			Thread isDone;
			if (!isDownloading()) {
				beginDownload();
				// Submits every list entry, not just table rows; the list and table match after
				// loadPrinters but not after a file is opened.
				for (int i = 0; i < taskListModel.size(); i++) {
					startTask(i);
				}

				// Polls executor.isIdle every ten seconds, so the button can stay red for up to
				// ten seconds after the last task ends before endDownload resets it.
				isDone = new Thread() {
					public void run() {
						while (!executor.isIdle()) {
							try {
								sleep(10000);
							} catch (InterruptedException ie) {
								// ignore
							}
						}

						endDownload();
					}
				};
				isDone.start();
			} else if (confirmAbort()) {
				// Abort flags every task and resets the button at once; tasks already running end
				// only when their downloader honours the flag.
				for (int i = 0; i < taskListModel.size(); i++) {
					interruptTask(i);
				}
				endDownload();
			}
		} else if (source == refreshButton) {
			// Clears both models, returns to the table view, and reloads synchronously on the
			// calling thread; clearing downloading then lets updateButtons enable the start button
			// again.
			refreshButton.setEnabled(false);
			taskListModel.clear();
			tableModel.clearRows();
			setViewMode(UpdateFrame.VIEW_TABLE);
			loadPrinters();

			downloading = false;
			updateButtons();
		}

		if (source == this.messageTimer) {
			closeWindow();
		}

	}

	/**
	 * The parent must be a ProductFrame, or the cast throws after the window has already been
	 * disposed; clearing its reference lets the product frame open a new update window.
	 */
	public void closeWindow() {
		this.setVisible(false);
		this.dispose();
		((ProductFrame) this.parent).updatePrintersFrame = null;
	}

	@Override
	public void dispose() {
		if (this.messageTimer != null) {
			this.messageTimer.stop();
			this.messageTimer = null;
		}

		if (this.downloadTask != null) {
			this.downloadTask.cancel();
		}

		// in case threads are still running, interrupt them
		for (int i = 0; i < taskListModel.size(); i++) {
			Updateable task = (Updateable) taskListModel.elementAt(i);
			task.interrupted = true;
		}

		while (!executor.isIdle()) {
			PpmUtils.pause(100);
		}

		executor.shutdown();
		super.dispose();
	}

	/**
	 * Tasks built from a printer archive cannot be edited. The dialog is given the task object
	 * itself, and the deep clone is taken before the dialog opens.
	 */
	void editTask(JFrame parent, Updateable task) {
		UpdatePropertiesDialog upd;
		Updateable backup;

		if (parent == null || task == null) {
			return;
		} else if (task.par != null) {
			JOptionPane.showMessageDialog(instance, resources.getMessage("noChanges"), resources.getTitle("noChangesAllowed"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		backup = (Updateable) PpmUtils.deepClone(task);
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		upd = new UpdatePropertiesDialog(parent, task, false);
		parent.setCursor(Cursor.getDefaultCursor());
		upd.setVisible(true);

		if (!upd.isValid()) {
			task = backup;
		}
	}

	/**
	 * Returns the dialog's path only if it was confirmed, otherwise null.
	 */
	public static String chooseFile(Frame root) {
		CdPathDialog cpd = new CdPathDialog(root);
		cpd.setVisible(true);
		if (cpd.isOk()) {
			return cpd.getPath();
		} else {
			return null;
		}
	}

	/**
	 * Only UPDATE events are handled; for each row in the range, the changed column's Boolean is
	 * copied into that row's task. Calls to setValueAt inside this method fire nested events that
	 * come back here.
	 */
	public void tableChanged(TableModelEvent tme) {
		int type = tme.getType();
		if (type != TableModelEvent.UPDATE) {
			return;
		}

		int firstrow = tme.getFirstRow();
		int lastrow = tme.getLastRow();

		Updateable task;

		for (int i = firstrow; i <= lastrow; i++) {
			task = (Updateable) tableModel.getValueAt(i, 0);

			switch (tme.getColumn()) {
				case 1:
					boolean selected = ((Boolean) tableModel.getValueAt(i, 1)).booleanValue();
					if (selected != task.downloadProgramFile) {
						// Unticking the firmware box clears columns 2 and 3 while
						// downloadProgramFile is still true, because isCellEditable rejects those
						// cells once it is false. The nested events clear the task's restore
						// flags, so the saved values are put back, and re-ticking can show them
						// again.
						if (!selected) {
							boolean savedRestoreConfigs = task.restoreConfigs;
							boolean savedRestoreFlashFiles = task.restoreFlashFiles;
							tableModel.setValueAt(new Boolean(false), i, 2);
							tableModel.setValueAt(new Boolean(false), i, 3);
							task.restoreConfigs = savedRestoreConfigs;
							task.restoreFlashFiles = savedRestoreFlashFiles;
						} else {
							// Set before the cells are written so that columns 2 and 3 are
							// editable and setValueAt accepts the restored values.
							task.downloadProgramFile = true;
							tableModel.setValueAt(new Boolean(task.restoreConfigs), i, 2);
							tableModel.setValueAt(new Boolean(task.restoreFlashFiles), i, 3);
						}
					}

					task.downloadProgramFile = ((Boolean) tableModel.getValueAt(i, 1)).booleanValue();
					break;

				case 2: {
					Object o = tableModel.getValueAt(i, 2);
					if (o != null) {
						boolean mSelected = ((Boolean) o).booleanValue();
						if (mSelected) {
							// Restoring configs and downloading a config file are mutually
							// exclusive; the nested event for column 4 then sets useNewSettings to
							// false.
							tableModel.setValueAt(new Boolean(false), i, 4);
						}

						task.restoreConfigs = ((Boolean) o).booleanValue();
					}
				}
				break;

				case 3: {
					Object o = tableModel.getValueAt(i, 3);
					if (o != null) {
						task.restoreFlashFiles = ((Boolean) o).booleanValue();
					}
				}
				break;

				case 4: {
					Object o = tableModel.getValueAt(i, 4);
					if (o != null) {
						boolean mSelected = ((Boolean) o).booleanValue();
						if (mSelected) {
							// Mirror of column 2: ticking a config download clears the
							// restore-config box, and the nested event turns off restoreConfigs.
							tableModel.setValueAt(new Boolean(false), i, 2);
						}

						task.useNewSettings = ((Boolean) o).booleanValue();
					}
				}
				break;

				case 5:
					task.copyAdditionalFlash = ((Boolean) tableModel.getValueAt(i, 5)).booleanValue();
					break;
			}
		}
	}

	/**
	 * Each instance's action name is its command, and actionPerformed dispatches on it; "new",
	 * "newtask", "clonetask" and "deletetask" change only the list model, not the table.
	 */
	class TaskActionListener extends AbstractAction {
		public TaskActionListener(String cmd) {
			super(cmd);
		}

		public void actionPerformed(ActionEvent ae) {
			String cmd = getValue(Action.NAME).toString();

			if (cmd.equals("new")) {
				taskListModel.removeAllElements();
			} else if (cmd.equals("open")) {
				openFile();
			} else if (cmd.equals("save")) {
				if (currentFileName == null) {
					saveFileAs();
				} else {
					writeFile(new File(currentFileName));
				}
			} else if (cmd.equals("saveas")) {
				saveFileAs();
			} else if (cmd.equals("exit")) {
				closeWindow();
			} else if (cmd.equals("newtask")) {
				taskListModel.addElement(new Updateable(new PrinterProperties()));
			} else if (cmd.equals("clonetask")) {
				int idx = taskList.getSelectedIndex();
				if (idx >= 0) {
					// The selected task object itself is appended, so both list entries refer to
					// one Updateable and share its settings and status.
					Updateable config = (Updateable) taskListModel.elementAt(idx);
					taskListModel.addElement(config);
				}
			} else if (cmd.equals("deletetask")) {
				int idx = taskList.getSelectedIndex();
				if (idx >= 0) {
					taskListModel.removeElementAt(idx);
				}
			} else {
				System.out.println("No action defined yet for " + cmd);
			}
		}
	}

	/**
	 * Each row is an Object[6] holding the task in column 0 and, in columns 1 to 5, Booleans for
	 * downloadProgramFile, restoreConfigs, restoreFlashFiles, useNewSettings and
	 * copyAdditionalFlash, in that order.
	 */
	class UpdateTableModel extends AbstractTableModel {
		private String[] columnNames = {
			"Printer",
			"Firmware",
			"Restore Config",
			"Restore Flash",
			"Config File",
			"Flash Files"
		};

		// no rows to start with
		private ArrayList rows = new ArrayList();

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Object[] row;

			// catches any -1's as well
			if (rowIndex < 0 || rowIndex >= rows.size()) {
				return null;
			}

			// A row can only be null if a null was stored in the list; setValueAt replaces such a
			// row with a fresh array.
			row = (Object[]) rows.get(rowIndex);
			if (row == null) {
				return null;
			}

			return row[columnIndex];
		}

		/**
		 * Reporting Boolean for columns 1 to 5 makes JTable draw and edit those cells as
		 * checkboxes.
		 */
		public Class getColumnClass(int columnIndex) {
			Class result = null;

			try {
				if (columnIndex == 0) {
					result = Class.forName("com.dalvivik.pma.update.Updateable");
				} else {
					result = Class.forName("java.lang.Boolean");
				}
			} catch (Exception ex) {
				// can't possibly occur
			}

			return result;
		}

		/**
		 * Columns 2 and 3 are editable only while the task's program download is on; the others
		 * except column 0 are always editable. The row must hold a task, since it is read before
		 * the switch.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			Updateable task = (Updateable) tableModel.getValueAt(rowIndex, 0);
			if (columnIndex == 0) {
				return false;
			}

			switch (columnIndex) {
				case 1:
					return true;

				case 2:
					return task.downloadProgramFile;

				case 3:
					return task.downloadProgramFile;

				case 4:
					return true;

				case 5:
					return true;
			}

			return false;
		}

		public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
			// Writes that isCellEditable refuses are dropped silently. An archive-based task gets
			// a warning instead, so a header toggle shows one warning per such row.
			if (isCellEditable(rowIndex, columnIndex)) {
				Object[] row;
				Updateable task = (Updateable) tableModel.getValueAt(rowIndex, 0);
				if (task.par != null) {
					JOptionPane.showMessageDialog(instance, resources.getMessage("noChanges"), resources.getTitle("noChangesAllowed"), JOptionPane.WARNING_MESSAGE);
					return;
				}

				row = (Object[]) rows.get(rowIndex);

				if (row == null) {
					row = new Object[getColumnCount()];
					rows.set(rowIndex, row);
				}

				row[columnIndex] = newValue;
				// Firing the cell update is what triggers tableChanged, which copies the new value
				// into the task.
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}

		/**
		 * Takes a one-time copy of the task's flags; afterwards, only tableChanged keeps the task
		 * in step with the row.
		 */
		public void addRow(Updateable task) {
			Object[] row = new Object[getColumnCount()];
			if (row.length > 0) {
				row[0] = task;
				row[1] = new Boolean(task.downloadProgramFile);
				row[2] = new Boolean(task.restoreConfigs);
				row[3] = new Boolean(task.restoreFlashFiles);
				row[4] = new Boolean(task.useNewSettings);
				row[5] = new Boolean(task.copyAdditionalFlash);
			}

			rows.add(row);
			int rownum = rows.size() - 1;
			fireTableRowsInserted(rownum, rownum);
		}

		public void addBlankRow() {
			addRow(null);
		}

		/**
		 * Empties the rows without firing a table event.
		 */
		public void clearRows() {
			rows.clear();
		}

		private void dumpRows() {
			int row, column;

			int rc = getRowCount();
			int cc = getColumnCount();
			for (row = 0; row < rc; row++) {
				System.out.print("    row " + row + ":");
				for (column = 0; column < cc; column++) {
				}

				System.out.println();

			}

			System.out.println("--------------------------");
		}
	}

	class UpdateTableHeader extends JTableHeader {
		protected String[] headerTips = {
			"Printer Name",
			"Download Program File. Double-click this header to select or deselect all.",
			"Restore Configuration. Double-click this header to select or deselect all.",
			"Restore Flash Files. Double-click this header to select or deselect all.",
			"Download Configuration File. Double-click this header to select or deselect all.",
			"Download Flash Files. Double-click this header to select or deselect all.",
			"Backup Printer. Double-click this header to select or deselect all."
		};

		public UpdateTableHeader(TableColumnModel cm) {
			super(cm);
		}

		/**
		 * Looks the tip up by model index, so it still matches after the user drags columns into a
		 * new order.
		 */
		public String getToolTipText(MouseEvent e) {
			Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			int realIndex = columnModel.getColumn(index).getModelIndex();
			return headerTips[realIndex];
		}
	}

	class UpdateTable extends JTable {
		public UpdateTable(TableModel dm) {
			super(dm);

			TableColumn column = null;
			// The printer column gets a preferred width of 200 and columns 1 to 4 get 50; the last
			// column keeps the default width.
			for (int i = 0; i < 5; i++) {
				column = getColumnModel().getColumn(i);
				if (i == 0) {
					column.setPreferredWidth(200);
				} else {
					column.setPreferredWidth(50);
				}
			}
		}

		/**
		 * JTable calls this while building itself, which installs the header that shows per-column
		 * tips.
		 */
		protected JTableHeader createDefaultTableHeader() {
			return new UpdateTableHeader(columnModel);
		}

		/**
		 * The tip depends only on the model column under the pointer; any other column falls back
		 * to JTable's own tip.
		 */
		public String getToolTipText(MouseEvent e) {
			String tip = null;
			Point p = e.getPoint();
			int index = rowAtPoint(p);
			int realIndex = convertColumnIndexToModel(columnAtPoint(p));
			switch (realIndex) {
				case 0:
					tip = "The name of the device.";
					break;

				case 1:
					tip = "Download a program file.";
					break;

				case 2:
					tip = "Restore the configurations after downloading a program file.";
					break;

				case 3:
					tip = "Restore the flash files after downloading a program file.";
					break;

				case 4:
					tip = "Download a configuration file.";
					break;

				case 5:
					tip = "Download flash files.";
					break;

				default:
					tip = super.getToolTipText(e);
			}

			return tip;
		}
	}

	/**
	 * A single label is reused for every list row; paint draws "name (address): " and then the
	 * status in blue, starting at x = 150 or at the end of the prefix if that is further right.
	 */
	class PrinterCellRenderer extends JLabel implements ListCellRenderer {
		Border emptyBorder = new EmptyBorder(0, 0, 0, 0);
		Updateable currentTask = null;

		public PrinterCellRenderer() {
			this.setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

			// The value must be an Updateable; it is kept so that paint, which ignores the label's
			// own text, can draw this row.
			currentTask = (Updateable) value;
			setText(currentTask.statusMessage);
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setFont(list.getFont());
			setBorder( (cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);
			return this;
		}

		public void paint(Graphics g) {
			String first = null;
			String second = null;
			int xPos, yPos;

			FontMetrics fm = g.getFontMetrics();
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());

			getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());

			g.setColor(getForeground());
			g.setFont(getFont());

			Insets insets = getInsets();
			xPos = insets.left;
			yPos = insets.top + fm.getAscent();

			first = currentTask.printerProperties.getName() +
					" (" + currentTask.printerProperties.getIpAddress() + "): ";
			g.drawString(first, xPos, yPos);
			xPos = xPos + fm.stringWidth(first);

			// Example: with a left inset of 2 and a 120-pixel prefix, xPos is 122, so the status
			// starts at 150; with a 180-pixel prefix, it starts right after it at 182.
			if (xPos > 150) {
				second = currentTask.statusMessage;
			} else {
				xPos = 150;
				second = currentTask.statusMessage;
			}
			g.setColor(Color.blue);

			g.drawString(second, xPos, yPos);
		}
	}

	/**
	 * Double-clicking the list opens the task editor unless a download is running; unlike
	 * editTask, there is no archive check here.
	 */
	class ListClickListener extends MouseAdapter implements ActionListener {
		UpdateFrame owner;

		public ListClickListener(UpdateFrame owner) {
			this.owner = owner;
		}

		public void mouseClicked(MouseEvent me) {
			if (isDownloading()) {
				return;
			}

			if (me.getClickCount() == 2) {
				openEditor(owner, (Updateable) owner.taskList.getSelectedValue());
			}
		}

		public void actionPerformed(ActionEvent ae) {
		}

		void openEditor(JFrame parent, Updateable task) {
			UpdatePropertiesDialog upd;
			Updateable backup;

			if (parent == null || task == null) {
				return;
			}

			backup = (Updateable) PpmUtils.deepClone(task);
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			upd = new UpdatePropertiesDialog(parent, task, false);
			parent.setCursor(Cursor.getDefaultCursor());
			upd.setVisible(true);

			if (!upd.isValid()) {
				task = backup;
			}
		}
	}

	/**
	 * A double-click on a table row opens the editor for the selected row unless the task comes
	 * from an archive. Every click, single or double, ends by updating the buttons, so settings
	 * follows the row selection.
	 */
	class TableClickListener extends MouseAdapter implements ActionListener {
		UpdateFrame owner;

		public TableClickListener(UpdateFrame owner) {
			this.owner = owner;
		}

		public void mouseClicked(MouseEvent me) {
			Object selectedTask;

			if (isDownloading()) {
				return;
			}

			if (me.getClickCount() == 2) {
				selectedTask = owner.tableModel.getValueAt(owner.taskTable.getSelectedRow(), 0);
				if (selectedTask != null) {
					Updateable task = (Updateable) selectedTask;
					if (task.par != null) {
						JOptionPane.showMessageDialog(instance, resources.getMessage("noChanges"), resources.getTitle("noChangesAllowed"), JOptionPane.WARNING_MESSAGE);
					} else {
						openEditor(owner, (Updateable) owner.tableModel.getValueAt(owner.taskTable.getSelectedRow(), 0));
					}
				}
			}

			updateButtons();
		}

		public void actionPerformed(ActionEvent ae) {
		}

		void openEditor(JFrame parent, Updateable task) {
			UpdatePropertiesDialog upd;
			Updateable backup;

			if (parent == null || task == null) {
				return;
			}

			backup = (Updateable) PpmUtils.deepClone(task);
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			upd = new UpdatePropertiesDialog(parent, task, false);
			parent.setCursor(Cursor.getDefaultCursor());
			upd.setVisible(true);

			if (!upd.isValid()) {
				task = backup;
			}
		}
	}

	/**
	 * Double-clicking a checkbox column header flips that whole column; the printer column is
	 * ignored, and nothing happens during a download.
	 */
	class HeaderClickListener extends MouseAdapter implements ActionListener {
		UpdateFrame owner;

		public HeaderClickListener(UpdateFrame owner) {
			this.owner = owner;
		}

		public void mouseClicked(MouseEvent me) {
			int i, rc, realIndex;
			boolean newValue;

			if (isDownloading()) {
				return;
			}

			if (me.getClickCount() == 2) {
				// this will be the table header
				Point p = me.getPoint();
				int index = owner.taskTable.getColumnModel().getColumnIndexAtX(p.x);
				realIndex = owner.taskTable.getColumnModel().getColumn(index).getModelIndex();
				if (realIndex == 0) {
					return;
				}

				// Only editable, non-null cells decide the new value. Example: editable values
				// true, false and true make firstValue false, so all are set true. With no rows,
				// firstValue stays true and nothing is written.
				rc = owner.tableModel.getRowCount();
				boolean firstValue = true;
				for (i = 0; i < rc; i++) {
					if (owner.tableModel.isCellEditable(i, realIndex)) {
						Boolean b = (Boolean) owner.tableModel.getValueAt(i, realIndex);
						if (b != null) {
							firstValue &= b.booleanValue();
						}
					}
				}

				// all selected: deselect all; otherwise select all
				newValue = !firstValue;

				// Each write goes through setValueAt, so cells it refuses are skipped, and each
				// accepted write passes through tableChanged and its mutual-exclusion rules.
				for (i = 0; i < rc; i++) {
					owner.tableModel.setValueAt(new Boolean(newValue), i, realIndex);
				}

				System.out.println("Header Selected: " + realIndex);
			}
		}

		public void actionPerformed(ActionEvent ae) {
		}
	}
}
