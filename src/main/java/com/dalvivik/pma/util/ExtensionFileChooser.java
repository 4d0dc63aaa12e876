package com.dalvivik.pma.util;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.text.Document;

/**
 * File chooser that filters by extension, remembers the last directory
 * used and adds the default extension to a chosen file name that lacks it.
 */
public class ExtensionFileChooser extends JFileChooser {

	// Remember last directory used
	static File currentDir = new File(System.getProperty("user.dir")
									  +File.separatorChar);
	/**
	 * Stays null when no extensions were given; addFilter then calls setFileFilter with null.
	 */
	FileExtensionFilter filter = null;
	String extension = "";
	/**
	 * Used by the static dialogs and getBaseName, so shared by all choosers.
	 */
	static ResourceUiFactory resources = new ResourceUiFactory(
		'e', "com.dalvivik.pma.resources.FileHandler");
	/**
	 * Empty constructor which assumes the the remembered dir is used.
	 */
	public ExtensionFileChooser() {
		this("", "");
	}

	/**
	 * Specify the extensions and description to be used here.
	 * The remembered directory is assumed here also.
	 * @param extensions String containing extensions for this file filter - one is enough
	 * @param description String containing the description of this file filter
	 */
	public ExtensionFileChooser(String extensions[], String description) {
		super(currentDir);
		if( extensions.length > 0 && description != null ) {
			// Only the first extension is shown as a wildcard name, for example "*.par" for
			// "par;jar".
			extension = "*." + extensions[0];
			filter =  new FileExtensionFilter(extensions,description);
			addChoosableFileFilter(filter);
			setFileFilter(filter);
		}
	}

	/**
	 * Allow multiple (also semi-colon separated) extensions, in one string
	 */
	public ExtensionFileChooser(String extensions, String description) {
		// For example "par; jar" gives {"par", "jar"}; an empty string gives an empty array and no
		// filter.
		this(splitExtensions(extensions), description);
	}

	/**
	 * Utility method to split an extension string into an array
	 * using spaces or semicolons as separators.
	 */
	private static String[]splitExtensions(String extensions) {

		StringTokenizer st = new StringTokenizer(extensions, " ;");
		String[] extensionList = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) extensionList[i++] = st.nextToken();
		return extensionList;
	}

	/**
	 * Add another option for file type.  The current filetype is then
	 * set back to the filter given at construction.
	 *
	 * @param extensions String the extensions for this filter
	 * @param description String the description of this filter
	 */
	public void addFilter(String extensions,
						  String description) {

		addChoosableFileFilter(
			new FileExtensionFilter(splitExtensions(extensions),description));
		setFileFilter(filter);
	}

	/**
	 * Sets the name in the file name field when the UI allows it.
	 */
	public void setFileName2(String fileName){

		FileChooserUI ui = getUI();
		if( ui instanceof BasicFileChooserUI )
			((BasicFileChooserUI)ui).setFileName(fileName);
	}

	/**
	 * Returns the directory part of the remembered file path,
	 * including the trailing separator.
	 * @param abs boolean if true, the absolute path is used, otherwise
	 * 					the path as it was given
	 */
	public static String getCurrentDirPath(boolean abs)
	{
		String s = (abs) ? currentDir.getAbsolutePath() :	currentDir.getPath();
		if (currentDir.isDirectory() && !s.endsWith(File.separator))
			return s + File.separatorChar;
		// Keeps everything up to and including the last separator, the folder of a file path.
		return s.substring(0, s.lastIndexOf(File.separatorChar) + 1);
	}

	/**
	 * Get the file the user chose
	 * @return File the file the user chose
	 */
	@Override
	public File getSelectedFile() {
		File f = super.getSelectedFile();
		if (f != null) {
			// if filter not matched then add the default extension
			javax.swing.filechooser.FileFilter fileFilter = getFileFilter();
			if (fileFilter instanceof FileExtensionFilter) {
				FileExtensionFilter extensionFilter = (FileExtensionFilter)fileFilter;
				if (!extensionFilter.testExtension(f)) {
					// The default extension is appended to the whole name, so "cfg.txt" under a
					// ".par" filter becomes "cfg.txt" plus that extension.
					f = new File(f.getParent(), f.getName() + extensionFilter.getDefaultExtension());
				}
			}
			// don't set current directory to a wildcard name
			if (f.getName().indexOf('*') < 0)
				currentDir = f;
		}
		return f;
	}

	/**
	 * Get the extension of the remembered file.
	 * @return the extension currently in use for this chooser
	 */
	public String getExtension() {
		return getFileExtension(currentDir);
	}

	/**
	 * Get the file extension - the very simple dumb way.
	 * @param file
	 * @return a String containing the file extension.
	 */
	public static String getFileExtension(File file) {
		if (file == null) return "";
		String name = file.getName();
		int k = name.lastIndexOf('.');
		return (k == -1) ? "" : name.substring(k, name.length());
	}

	/**
	 * Get a hash for the file extension - the very simple dumb way.
	 * @param file
	 * @return an int containing the file extension hashcode.
	 */
	public static int extensionHash(File file) {
		int e = 0;
		if (file == null) return e;
		String name = file.getName().toUpperCase();
		int k = name.lastIndexOf('.');
		if (k != -1) {
			// Each extension character takes eight bits, so only the last four characters survive
			// in the int; for example "PAR" gives 0x504152.
			for (int i = k + 1; i < name.length(); i++)
				e = (e << 8) + (name.charAt(i)&0xff);
		}
		return e;
	}

	/**
	 * Checks that an opened file exists, and when saving asks before
	 * overwriting an existing file and checks that the file can be written.
	 */
	@Override
	public void approveSelection() {
		File file = getSelectedFile();
		int dialogType = getDialogType();
		// check the file's existance
		if (dialogType == OPEN_DIALOG) {
			if(file.isFile())
		    	super.approveSelection();
		    else
			    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					    resources.getMessage("fileNotFound"),
						resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
		} else if (dialogType == SAVE_DIALOG) {
			if (file.exists()) {
				if (confirmOverwrite() == JOptionPane.YES_OPTION)
					super.approveSelection();
			} else {
				try {
					// A new file is created and removed again to check that it can be written
					// before approving the save.
					new FileOutputStream(file).close();
					file.delete();
					super.approveSelection();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), resources.getMessage("cannotWriteFile"),
							resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			super.approveSelection();
		}
	}

	/**
	 * Make sure we know where we are.
	 * @param s String
	 */
	public static void setCurrentDir(String s) {
		currentDir = (s != null) ? new File(s) : currentDir;
	}

	/**
	 * Ask to overwrite existing file
	 * @return int returned by JOptionPane.showConfirmDialog
	 */
	private static int confirmOverwrite() {
		return JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
				resources.getMessage("fileExists"),
				resources.getTitle("question"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Save some bytes to a file
	 * @param f File the file to create
	 * @param save byte[]  the data to write
	 * @param needToConfirm boolean ask before overwriting an existing file
	 * @return boolean  return true if the file was written, false otherwise
	 */
	public static boolean saveBytes(File f, byte save[], boolean needToConfirm) throws java.io.IOException {
		boolean ok = true;
		// Returns false without writing when the user declines the overwrite.
		if (needToConfirm && f.exists() && confirmOverwrite() != JOptionPane.YES_OPTION) ok = false;
		if (ok) {
			FileOutputStream fout = new FileOutputStream(f);
			fout.write(save);
			fout.close();
		}
		return ok;
	}

	/**
	 * Read the bytes of a file
	 * @param f File
	 * @return byte[] the read data
	 */
	public static byte[] readBytes(File f) throws java.io.IOException {
		byte retval[] = new byte[(int)f.length()];
			FileInputStream fin = new FileInputStream(f);
			// A single read can return fewer bytes than the file length; the rest of the array
			// then stays zero.
			fin.read(retval);
			fin.close();
		return retval;
	}

	/**
	 * Read the bytes of a file into a Document
	 * @param f File the file to read from
	 * @param d Document the Document to read into
	 */
	public static void readFileInto(File f, Document d) throws Exception {
		int ilen = 0;
		byte inbuf[] = new byte[16*1024];
		FileInputStream fin = new FileInputStream(f);
		while (fin.available() > 0) {
			ilen = fin.read(inbuf);
			if (ilen > 0) {
				char cbuf[] = new char[ilen];
				for (int i = 0; i < ilen; i++) {
					// No byte is both below 32 and above 127, so this check never prints.
					if (inbuf[i] < 32 && inbuf[i] > 127) {
						if (inbuf[i] != 10 && inbuf[i] != 13) {	// this is ok
							System.out.print("0x" + Integer.toHexString(inbuf[i]));
						}
					}
					// Each byte maps straight to the char with the same value from 0 to 255, with
					// no charset decoding.
					cbuf[i] = (char)(inbuf[i]&0xff);
				}
				d.insertString(d.getLength(), new String(cbuf), null);
			}
		}
		fin.close();
	}

	/**
	 * Extract the filename from the file path and discard the extension
	 * @param f File the file to use
	 * @return String just the filename without the path and extension
	 */
	public static String getBaseName(File f)
	{
		return stripExtension((f == null) ? resources.getLabel("nullFile") : f.getName());
	}

	/**
	 * Extract the filename, discarding the extension.  If null it is
	 * returned as the empty string
	 * @param s String the name to process
	 * @return String just the filename without the extension
	 */
	public static String stripExtension(String s)
	{
		if (s == null) return "";
		int k = s.lastIndexOf('.');
		return s.substring(0, ((k == -1) ? s.length() : k));
	}

	public static File replaceExtension(File f, String s)
	{
		// The new File keeps the original folder and only changes the extension.
		return new File((f == null) ? null : f.getParentFile(), getBaseName(f) + '.' + s);
	}

	/**
	 * Shows the filter's default extension in the name field when no
	 * name has been entered yet, then shows the dialog.
	 */
	@Override
	public int showDialog(Component comp, String approveButtonText) {
		String nameInChooser = null;
		FileChooserUI ui = getUI();
		if( ui instanceof BasicFileChooserUI )
			nameInChooser = ((BasicFileChooserUI)ui).getFileName();
		// Prefill only when the UI reported no name, so a name already typed is kept.
		if (nameInChooser == null) {
			if (extension.length() > 0)
				setSelectedFile(new File(getCurrentDirectory(), extension));
		}
		return super.showDialog(comp,approveButtonText);
	}
}
