/*
 * Runs the window for editing CST bundles, either as a tool opened from a ProductFrame or
 * standalone, and moves bundles between disk, the clipboard and attached printers. Files go
 * through one FileIO under the CSTF tag and are parsed by PaaMainFrame.parseCstBundle into table
 * models that loadCstData puts in the editor. Saving and downloading both serialize the bundle as
 * CSTFILES.ALL. Cut, copy and paste exchange Vectors of commands through CstSelection on the
 * system clipboard. Upload runs on its own thread in CstUploader, which picks and opens a printer,
 * sends the upload command, then drives a byte-by-byte state machine in onData until the image is
 * received and loaded.
 */
package com.dalvivik.pma.attribute;

import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.hexview.PasswordDialog;
import com.dalvivik.pma.components.PrintSender;
import com.dalvivik.pma.ctrlport.PortListener;
import com.dalvivik.pma.ctrlport.ResponseTimer;
import com.dalvivik.pma.pdb.PasswordHelper;
import com.dalvivik.pma.pdb.PdbItem;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.FileData;
import com.dalvivik.pma.util.FileIO;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PacketBuffer;
import com.dalvivik.pma.util.PacketParser;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;

public class CstManager extends PaaMainFrame implements ChangeListener
{

	/**
	 * One FileIO serves both loading and saving. After readFile, its error code and message report
	 * the outcome.
	 */
	private FileIO cstFile = new FileIO();
	/**
	 * Printers are remembered between operations so the use-last-selected menu checkboxes can skip
	 * the chooser.
	 */
	private PdbItem uploadPrinter = null;
	private PdbItem downloadPrinter = null;
	/**
	 * Target of a plain save. When it is null, saveCst asks for a file, and a finished upload sets
	 * it back to null.
	 */
	protected File file = null;
	protected ProductFrame parent = null;

	public CstManager()
	{
		this(null, null);
	}

	public CstManager(String filepath)
	{
		this(null, filepath);
	}

	public CstManager(ProductFrame parent)
	{
		this(parent, null);
	}

	public CstManager(ProductFrame parent, String filepath)
	{
		// A standalone window uses the menubara and toolbara resources, while one opened from a
		// ProductFrame uses menubar and toolbar.
		super(parent == null ? "menubara" : "menubar", parent == null ? "toolbara" : "toolbar");

		try
		{
			this.parent = parent;

			if (parent != null)
			{
				ConfigSupport.initWithParent(parent, this);
			}
			else
			{
				ConfigSupport.initStandalone(this);
			}

			// A missing file is only reported on standard output. Any exception during setup is
			// printed, and the frame is still built.
			if (filepath != null)
			{
				System.out.println("File to begin with = [" + filepath + "]");
				File file = new File(filepath);

				if (file.exists())
				{
					this.loadFile(file);
				}
				else
				{
					System.out.println("File does not exitst.");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void confirmQuit()
	{
		if (this.parent != null)
		{
			// Cancel in the unsaved-changes prompt leaves everything open. Any other answer closes
			// the parent's custom tools, drops the test dialog and empties the shared vectors.
			int choice = checkUnsaved();

			if (choice != JOptionPane.CANCEL_OPTION)
			{
				parent.closeCustomTools();

				if (testDialog != null)
				{
					testDialog.setVisible(false);
					testDialog = null;
				}

				sharedEntries.removeAllElements();
				sharedModels.removeAllElements();
				sharedItems.removeAllElements();
			}
		}
		else
		{
			super.confirmQuit();
		}
	}

	private void tryClose(boolean quitting)
	{
		if (this.parent != null)
		{
			// The parent's custom tools are closed only when saveIfChanged returns false.
			if (!saveIfChanged(quitting))
			{
				parent.closeCustomTools();
			}
		}
		else
		{
			confirmQuit();
		}
	}

	public void close()
	{
		tryClose(false);
	}

	protected void updatePasteState()
	{
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		// Any clipboard contents enable paste, whatever their flavor; pasteSelection checks the
		// flavor later.
		resources.getAction("paste").setEnabled(contents != null);
	}

	protected void importCst()
	{
		ImportDialog dialog = new ImportDialog(this, title);
		// The dialog lists the models currently loaded. The true flag passed to loadCstData here
		// differs from the false used by file and upload loads.
		dialog.setModels(this.getCstModels());
		dialog.setVisible(true);

		if (dialog.getResult() == ImportDialog.APPROVE)
		{
			Vector cstmodels = dialog.getSelectedModels();

			if (cstmodels.size() > 0)
			{
				try
				{
					this.loadCstData(cstmodels, true);
				}
				catch (Exception ex)
				{
					System.out.println("Cstmanager.importActionPerformed() - " + ex);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, resources.getString("hasNoItems"), resources.getTitle("information"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	protected void openCst()
	{
		int choice = checkUnsaved();

		if (choice != JOptionPane.CANCEL_OPTION)
		{
			FileChooser dialog = new FileChooser("bnd cst", "CST Bundles (files)");
			// This runs before the chooser appears, so the entry view is reset with null even if
			// the user then cancels.
			this.loadEntry(null);

			int returnVal = dialog.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File file = dialog.getSelectedFile();
				this.loadFile(dialog.getSelectedFile());
			}
		}
	}

	private void loadFile(File file)
	{
		if (file != null)
		{
			// The CSTF tag is passed to the reader, and a zero error code means the data can be
			// parsed.
			byte[] data = this.cstFile.readFile(file, "CSTF");

			if (this.cstFile.getErrorCode() == 0)
			{
				Vector cstmodels = PaaMainFrame.parseCstBundle(data);

				// An empty bundle returns silently and leaves the current document unchanged.
				if (cstmodels.size() == 0)
				{
					return;
				}

				CstTableModel cstmodel = (CstTableModel) cstmodels.elementAt(0);
				String filename = cstmodel.fileName;

				// When the bundle records a file name, promptInput receives it with the disk
				// file's name, and a false result abandons the load.
				if (filename.length() > 0)
				{
					if (!this.promptInput(filename, file.getName()))
					{
						return;
					}
				}

				// After loading, the first row is selected and the document is marked clean under
				// the file's name. The first command of the current model is then shown;
				// getValueAt with column -1 is cast to the Command itself.
				this.loadCstData(cstmodels, false);
				this.getCurrentTable().setRowSelectionInterval(0, 0);
				dirty = false;
				this.file = file;
				documentName = this.file.getName();
				this.updateStatus(false);
				cstmodel = (CstTableModel) this.getCstModel();

				Command command = (Command) cstmodel.getValueAt(0, -1);
				this.loadEntry(command);
			}
			else
			{
				JOptionPane.showMessageDialog(this, this.cstFile.getErrorMessage(), resources.getString("fileerror"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, resources.getString("filenotfound"), resources.getString("fileerror"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void saveCst(boolean saveas)
	{
		// A true result from validateBundle is treated as errors being present, but the user can
		// still save by answering yes.
		if (this.validateBundle(false))
		{
			if (JOptionPane.showConfirmDialog(this, resources.getString("bundleHasErrorSave"), resources
					.getTitle("information"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			{
				return;
			}
		}

		File saveFile = null;

		// Save As, or a document with no file yet, goes through the chooser. Cancelling leaves
		// saveFile null, so nothing is written.
		if (saveas || this.file == null)
		{
			FileChooser dialog = new FileChooser("bnd", "CST Bundles");
			int returnVal = dialog.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				saveFile = dialog.getSelectedFile();
			}
		}
		else
		{
			saveFile = this.file;
		}

		if (saveFile != null)
		{
			try
			{
				// The bundle is stored as one entry named CSTFILES.ALL with tag CSTF, and finish
				// is told whether errorCount is zero.
				String filename = "CSTFILES.ALL";
				this.cstFile.createFile(saveFile, filename, (byte) 'A', "CSTF");
				this.cstFile.writeData(this.serializeCsts());
				this.cstFile.finish(errorCount == 0);
				this.file = saveFile;
				this.updateStatus(false);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage(), resources.getString("fileerror"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected void cutSelection()
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Clipboard clipboard = tk.getSystemClipboard();

		if (clipboard != null)
		{
			Component focusOwner = this.getFocusOwner();
			JTable table = this.getCurrentTable();

			// Cut acts only when the table owns focus, so cutting in another component removes no
			// rows.
			if (focusOwner == table)
			{
				CstTableModel cstmodel = this.getCstModel();
				int[] rows = table.getSelectedRows();
				// Commands are collected before removeCommands so the removed rows still reach the
				// clipboard.
				Vector commands = cstmodel.getCommands(rows);
				cstmodel.removeCommands(rows);

				CstSelection data = new CstSelection(commands);
				clipboard.setContents(data, (ClipboardOwner) data);

				resources.getAction("paste").setEnabled(true);
			}
		}
	}

	protected void printSelection()
	{
		JTable table = this.getCurrentTable();
		int[] rows = table.getSelectedRows();
		CstTableModel cstmodel = this.getCstModel();

		// If beginJob returns null, the method ends with nothing printed.
		Graphics graphics = PrintSender.beginJob(this);

		if (graphics != null)
		{
			int width = PrintSender.getPageSize().width;
			int height = PrintSender.getPageSize().height;
			int baseline = 0;

			Font font = new Font("Courier", Font.PLAIN, 10);
			FontMetrics fmetrics = this.getFontMetrics(font);
			graphics.setFont(font);

			// Each command prints from the baseline the previous one ended on, and the Graphics it
			// returns replaces the current one for the next command.
			for (int i = 0; i < rows.length; i++)
			{
				Command command = cstmodel.getCommand(rows[i]);
				graphics = command.print(graphics, font, fmetrics, width, height, baseline);
				baseline = command.getBaseline();
			}

			PrintSender.endJob(true);
		}
	}

	protected void copySelection()
	{
		JTable table = this.getCurrentTable();
		CstTableModel cstmodel = this.getCstModel();
		// Unlike cutSelection, this does not check focus and leaves the rows in place.
		Vector commands = cstmodel.getCommands(table.getSelectedRows());

		CstSelection data = new CstSelection(commands);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, (ClipboardOwner) data);
	}

	protected void pasteSelection()
	{
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(this);
		System.out.println("ZT: CstManager.pasteActionPerformed( ) - contents = " + contents);

		if (contents != null)
		{
			try
			{
				DataFlavor[] flavors = contents.getTransferDataFlavors();

				// Only the Vector flavor is pasted; contents that offer just text are ignored.
				if (contents.isDataFlavorSupported(vectorFlavor))
				{
					Vector commands = (Vector) contents.getTransferData(vectorFlavor);
					this.pasteEntries(commands);
				}
			}
			catch (Exception e)
			{
				System.out.println("ZT: CstManager.pasteActionPerformed() - " + e);
			}
		}
	}

	/**
	 * Flavor whose representation class is Vector; it is listed first in flavors, ahead of plain
	 * text.
	 */
	private static DataFlavor vectorFlavor = new DataFlavor(Vector.class, "Vector");
	private static final DataFlavor[] flavors =
	{ vectorFlavor, DataFlavor.stringFlavor };

	class CstSelection implements Transferable, ClipboardOwner
	{

		Object data = null;

		public CstSelection(Object data)
		{
			this.data = data;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			// A clone is returned so callers cannot alter the shared static array.
			return (DataFlavor[]) flavors.clone();
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			boolean supported = false;

			for (int i = 0; !supported && i < flavors.length; i++)
			{
				// The loop stops at the first flavor that matches.
				supported = flavor.equals(flavors[i]);
			}

			return supported;
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			System.out.println("ZT: CstSelection.getTransferData( " + flavor + " ) ");

			if (flavor.equals(vectorFlavor))
			{
				// A Vector payload is returned as the same object, and any other payload is
				// wrapped in a new one-element Vector.
				if (this.data instanceof Vector)
				{
					return this.data;
				}
				else
				{
					Vector vector = new Vector();
					vector.addElement(this.data);
					return vector;
				}
			}
			else if (flavor.equals(DataFlavor.stringFlavor))
			{
				// The text flavor yields the payload's string form through String.valueOf.
				return String.valueOf(this.data);
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{
		}
	}

	protected void uploadCst()
	{
		if (CstManager.this.checkUnsaved() != JOptionPane.CANCEL_OPTION)
		{
			// Upload runs on its own thread, so printer choice and the exchange in CstUploader
			// happen outside this call.
			new Thread(new CstUploader(this)).start();
		}
	}

	protected void downloadCst()
	{
		// Download goes ahead only when validateBundle returns false, the no-errors case as
		// saveCst reads it.
		if (!this.validateBundle(false))
		{
			try
			{
				JCheckBoxMenuItem box = (JCheckBoxMenuItem) MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected");

				// The chooser is skipped only when use-last-selected is checked and a printer was
				// chosen before.
				if (!box.getState() || this.downloadPrinter == null)
				{
					this.downloadPrinter = this.parent.chooseAttachedPrinter(this);
				}

				if (this.downloadPrinter != null)
				{
					byte[] bytes = this.serializeCsts();

					FileData fdata = new FileData("CSTFILES.ALL", "CSTF", bytes, (byte) 'A');
					// The last argument is true when the inherited password string is non-empty.
					DownloadTask task = new DownloadTask(parent, this, this.downloadPrinter, fdata, password.length() > 0);
					new Thread(task).start();
				}
			}
			catch (Exception e)
			{
				// Any exception here, including one from the printer chooser, is only printed.
				System.out.println(e);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, resources.getString("bundleHasError"), resources.getTitle("information"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The file uploader class.
	 */
	class CstUploader implements PortListener, Runnable
	{

		protected PacketParser parser = new PacketParser();
		protected PacketBuffer buffer = new PacketBuffer();

		/**
		 * Only IDLE, UPLOADING, PASSWORD and VERIFY have handlers in onData. Bytes arriving in any
		 * other state are counted but ignored.
		 */
		private final int STATE_ERROR = -1;
		private final int STATE_IDLE = 0;
		private final int STATE_UPLOADING = 1;
		private final int STATE_WAITING = 3;
		private final int STATE_PASSWORD = 4;
		private final int STATE_VERIFY = 5;
		private final int STATE_DONE = 6;
		private final int STATE_CANCELLED = 7;

		private int state = STATE_IDLE;
		private int byteCount = 0;
		/**
		 * The PasswordHelper is acquired in run and released in onClosed, or in startUpload when
		 * the firmware is too old.
		 */
		private PasswordHelper observer = null;
		private JFrame frame = null;
		private String message = "";
		/**
		 * Counts rejected passwords; a rejection while this is 2 ends the upload with an error.
		 */
		private int passwordTries = 0;

		/**
		 * Updated by onData as bytes arrive and shown inside the progress dialog that startUpload
		 * opens.
		 */
		JLabel statusLabel = new JLabel("0 byte(s) received");

		/**
		 * Created with this listener and the INITCSTF tag. startUpload starts it and reset cancels
		 * it.
		 */
		ResponseTimer timer = new ResponseTimer(this, "INITCSTF");

		public CstUploader(JFrame frame)
		{
			this.frame = frame;
		}

		// implementation of PortListener interface

		public void onClosed(String command)
		{
			// Releases the helper acquired in run once the port closes.
			this.observer.release();
		}

		public void onData(String command, byte[] bytes)
		{
			// Every received byte is counted for the status label and then fed one at a time to
			// the current state's handler, so one chunk can pass through several states.
			this.byteCount += bytes.length;
			this.statusLabel.setText(this.byteCount + " byte(s) received");

			for (int i = 0; i < bytes.length; i++)
			{
				switch (this.state)
				{
				case STATE_IDLE:

					// upload initiatied
					this.handleStart(bytes[i]);
					break;

				case STATE_UPLOADING:

					// waiting for upload to finish
					this.handleUpload(bytes[i]);
					break;

				case STATE_PASSWORD:

					// Cst is password-protected
					this.handlePassword(bytes[i]);
					break;

				case STATE_VERIFY:

					// waiting for the password verify results
					this.handleVerify(bytes[i]);
					break;
				}
			}
		}

		private void handleVerify(byte b)
		{
			if (b == '0')
			{
				// Tries go 0, 1, 2 across rejections, so the third rejection is fatal. Earlier
				// rejections return to PASSWORD, where the prompt opens when the next byte
				// arrives.
				if (this.passwordTries == 2)
				{
					this.showError(JOptionPane.ERROR_MESSAGE, resources.getString("passwordProtectionError"));
					this.state = STATE_ERROR;
				}
				else
				{
					this.passwordTries++;
					this.state = STATE_PASSWORD;
				}
			}
			else if (b == '1')
			{
				showMessage("uploadingcst");
				this.state = STATE_UPLOADING;
			}
			else
			{
				this.showError(JOptionPane.ERROR_MESSAGE, resources.getString("invalidResponse"));
				this.state = STATE_ERROR;
			}
		}

		private void handlePassword(byte b)
		{
			// The progress dialog is hidden while the password dialog is up and shown again once a
			// password is sent.
			CstManager.this.messageDialog.setVisible(false);

			String message = this.passwordTries == 0 ? resources.getString("passwordProtectedCst") : resources
					.getString("passwordProtectionRetry");

			PasswordDialog dialog2 = new PasswordDialog(this.frame, message);
			dialog2.setVisible(true);

			if (dialog2.isValid())
			{
				// After the password command is sent, the reply is handled in handleVerify. A
				// cancelled dialog instead stops the timer and hides the progress dialog.
				CstManager.this.uploadPrinter.sendCommand((char) 0x15 + "UP" + dialog2.readPassword(true, 12), false);
				this.state = STATE_VERIFY;
				showMessage("verifyingPassword");
				CstManager.this.messageDialog.setVisible(true);
			}
			else
			{
				reset();
				this.state = STATE_CANCELLED;
			}
		}

		private void handleStart(byte b)
		{
			// The first reply byte decides: '0' means there is no bundle on the printer, '1'
			// starts collecting, '2' asks for a password, and anything else is an error.
			if (b == '0')
			{
				// No cst file available
				this.showError(JOptionPane.ERROR_MESSAGE, resources.getString("printerhasnocsts"));
				this.state = STATE_DONE;
			}
			else if (b == '1')
			{
				// Start collecting upload image
				showMessage("uploadingcst");
				this.state = STATE_UPLOADING;
				CstManager.this.messageDialog.setVisible(true);
			}
			else if (b == '2')
			{
				this.state = STATE_PASSWORD;
			}
			else
			{ // unexpected
				this.showError(JOptionPane.ERROR_MESSAGE, resources.getString("invalidResponse"));
				this.state = STATE_ERROR;
			}
		}

		private void handleUpload(byte b)
		{
			// Byte 0x06 ends the image, and every other byte goes to the packet parser.
			if (b == 0x06)
			{
				// end of upload image, load the received bundle
				byte[] bytes = this.buffer.getBytes();

				// An empty buffer loads nothing, but the completion message is still shown.
				if (bytes.length > 0)
				{
					Vector cstmodels = PaaMainFrame.parseCstBundle(bytes);
					CstManager.this.loadCstData(cstmodels, false);
					// Clearing file makes the next save ask for a destination, since the bundle
					// did not come from disk.
					CstManager.this.file = null;
					CstManager.this.updateStatus(true);
					Command command = (Command) CstManager.this.getCstModel().getValueAt(0, -1);
					CstManager.this.loadEntry(command);
				}

				this.showError(JOptionPane.INFORMATION_MESSAGE, resources.getString("uploadingcomplete"));
			}
			else
			{
				// Parser result 2 appends the finished packet and -1 aborts. Any other result
				// leaves the byte with the parser.
				switch (this.parser.parse(b))
				{
				case 2:
					this.buffer.append(this.parser.getPacket());
					break;
				case -1:
					this.showError(JOptionPane.ERROR_MESSAGE, resources.getString("uploaderror"));
					this.state = STATE_ERROR;
					break;
				default:
					break;
				}
			}
		}

		public PdbItem getPrinter()
		{
			return CstManager.this.uploadPrinter;
		}

		public void run()
		{
			// The jcbUpUseLastSelected checkbox decides the printer: if it is checked and a
			// previous printer exists, reselectPrinter is used, otherwise the parent's chooser.
			boolean uselast = ((JCheckBoxMenuItem) MessageBundle.findComponent(CstManager.this.menuBar, "jcbUpUseLastSelected"))
					.getState();

			if (uselast && CstManager.this.uploadPrinter != null)// user wants to
																	// use last
																	// printer
																	// selected
			{
				CstManager.this.uploadPrinter = CstManager.this.parent.reselectPrinter(this.frame,
						CstManager.this.uploadPrinter);
			}
			else
			{
				CstManager.this.uploadPrinter = CstManager.this.parent.chooseAttachedPrinter(this.frame);
			}

			// Upload starts only if a printer was chosen, opens, and its PasswordHelper is
			// acquired. A failed acquire removes the helper from the printer's observers.
			if (CstManager.this.uploadPrinter != null && CstManager.this.uploadPrinter.open(this.frame))
			{
				observer = new PasswordHelper(CstManager.this.uploadPrinter);

				if (observer.acquire())
				{
					this.startUpload();
				}
				else
				{
					CstManager.this.uploadPrinter.deleteObserver(observer);
				}
			}
		}

		public void startUpload()
		{
			// Firmware level 4 or higher is required. Lower levels release the helper and report
			// that the printer software is too old.
			if (CstManager.this.uploadPrinter.getFirmwareLevel() > 3)
			{
				// The timer starts before the command is sent, so a missing reply is timed from
				// the request.
				this.timer.start();
				CstManager.this.showOptions(new Object[]
				{ statusLabel }, "sendinguploadcmd");
				CstManager.this.messageDialog.setVisible(true);

				// Printers reporting the CSTPWD feature get a different upload command from the
				// others.
				if (CstManager.this.uploadPrinter.hasFeature("CSTPWD"))
				{
					CstManager.this.uploadPrinter.sendCommand((char) 0x15 + "UC", false);
				}
				else
				{
					CstManager.this.uploadPrinter.sendCommand((char) 0x07 + "U", false);
				}
			}
			else
			{
				this.observer.release();
				this.showError(JOptionPane.ERROR_MESSAGE, ProductFrame.messages
						.getText("printerSoftwareTooOld"));
			}
		}

		private void showError(int type, Object message)
		{
			String title = "";
			// Every message first stops the timer and hides the progress dialog. Completion
			// messages also come through here, with the information type.
			reset();

			if (type == JOptionPane.ERROR_MESSAGE)
			{
				title = ProductFrame.messages.getTitle("error");
			}
			else
			{
				title = ProductFrame.messages.getTitle("information");
			}

			JOptionPane.showMessageDialog(CstManager.this.getFrame(), message, title, type);
		}

		public void reset()
		{
			// Shared by showError and a cancelled password prompt.
			this.timer.cancel();
			CstManager.this.messageDialog.setVisible(false);
		}
	}

}
