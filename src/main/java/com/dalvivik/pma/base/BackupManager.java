/*
 * Keeps time-stamped backup copies of program files, and shows the dialogs that name an
 * application and confirm its version before a save. backupFile writes each copy under
 * backup/<base name> in the working directory. Each copy starts with a header: a marker string, a
 * two-byte length, then the version record text plus an optional name. The unchanged source bytes
 * follow the header. readBackupInfo, extractToTemp and extractBackupTo read that same layout back,
 * so all four must change together. listBackups sorts a folder's copies oldest first.
 */
package com.dalvivik.pma.base;

import com.dalvivik.pma.cfg.LimitedTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.CRC32;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

public class BackupManager {
	
	/**
	 * Written as the first bytes of each backup and compared on read, so a file without it is not
	 * treated as a backup. writeBytes keeps only the low byte of each char, so it must stay plain
	 * ASCII to round-trip through new String(bytes).
	 */
	private static final String MAGIC = "PtX_BaCKuP_fIle";
	
	private static final CRC32  crc32 = new CRC32();
	private static final File   baseDir = new File(System.getProperty("user.dir"));
	
	private static final String BACKUP_DIR = "backup";
	
	private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	
	private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public  static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Sorts File objects by lastModified, oldest first. The two Date fields are reused on every
	 * compare call rather than allocated each time.
	 */
	private static final Comparator byModifiedTime =
			new Comparator() {
				private Date firstDate = new Date();
				private Date secondDate = new Date();
				
				public int compare(Object first, Object second) {
					firstDate.setTime(((File)first).lastModified());
					secondDate.setTime(((File)second).lastModified());
					return firstDate.compareTo(secondDate);
				}
			};
	
	public static long checksum(byte data[]) {
		crc32.reset();
		crc32.update(data);
		return crc32.getValue();
	}
	
	/**
	 * Does nothing when the version already has a non-empty name. Otherwise it prompts until
	 * non-empty text comes back, because promptAppName returns the field text however the dialog
	 * is closed. It then calls reset on appInfo and sets the name after that.
	 */
	public static void ensureAppName(Component parent, ProgramVersion appInfo, String nameTemplate) {
		String appName = appInfo.getName();
		if (appName == null || appName.equals("")) {
			appName = null;
			
			while (appName == null || appName.equals("")) {
				appName = promptAppName(parent, nameTemplate);
			}
			
			appInfo.reset();
			appInfo.setName(appName);
		}
	}
	
	/**
	 * Returns the field's text once the modal dialog closes. The button pressed is read but
	 * ignored, so closing the window returns whatever the field holds, possibly the unchanged
	 * template.
	 */
	public static String promptAppName(Component parent, String nameTemplate) {
		JOptionPane pane = new JOptionPane();
		final LimitedTextField nameField = new LimitedTextField(16);
		nameField.setText(nameTemplate);
		
		JPanel panel = new JPanel();
		panel.add(new JLabel("Enter Name:"));
		panel.add(nameField);
		
		pane.setMessage(new Object[] { "Please provide a name that identifies this application.\n",
							           panel,
									   "\nNote:\n"
									   + "The version control system requires an application name.\n"
       								   + "It is this name that will be displayed on configuration\n"
									   + "printouts on printers that support this feature.\n"
									   + "\n" });
		
		pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		final JDialog dialog = pane.createDialog(parent, "Set Application Name");
		
		// Focuses the name field on the first activation only. invokeLater defers the request
		// until activation has finished, and the listener removes itself so later reactivations
		// leave focus alone.
		dialog.addWindowListener(
				new WindowAdapter() {

					public void windowActivated(final WindowEvent event) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								nameField.requestFocusInWindow();
							}
						});
						dialog.removeWindowListener(this);
					}
					
				});
		
		dialog.setVisible(true);
		pane.getValue();
		
		return nameField.getText();
	}
	
	public static int confirmVersion(Component parent, ProgramVersion info) {
		return showVersionDialog(parent, info, null);
	}
	
	/**
	 * On OK, getUpdatedInfo applies the chosen change and the typed name to the panel's
	 * ProgramVersion, which is info itself when info is non-null, and the chosen SaveMode code is
	 * returned. On Cancel or close, info is untouched and NONE is returned.
	 */
	public static int showVersionDialog(Component parent, ProgramVersion info, String testName) {
		SaveOptionsPanel panel = new SaveOptionsPanel(info, testName);
		
		if (JOptionPane.showConfirmDialog(parent,
										  panel,
										  "Version Confirmation",
				                          JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			//  Apply the chosen version change and name
			panel.getUpdatedInfo();
			return panel.getSaveMode();
		} else {
			return SaveMode.NONE;
		}
	}
	
	public static void showFileProperties(Component parent, ProgramVersion info) {
		JPanel panel = new JPanel(new GridBagLayout());

		int rowIndex = 0;
		
		panel.add(new JLabel("Application Name:"), new GridBagConstraints(0,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 11),
				0,
				0));
		panel.add(new JLabel(info.getName()), new GridBagConstraints(1,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5),
				0,
				0));
		rowIndex++;
		panel.add(new JLabel("Version:"), new GridBagConstraints(0,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 11),
				0,
				0));
		panel.add(new JLabel(info.getVersionLabel()), new GridBagConstraints(1,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5),
				0,
				0));
		rowIndex++;
		panel.add(new JLabel("Checksum:"), new GridBagConstraints(0,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 11),
				0,
				0));
		panel.add(new JLabel(info.getChecksumHex()), new GridBagConstraints(1,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5),
				0,
				0));
		rowIndex++;
		panel.add(new JLabel("Last Modified:"), new GridBagConstraints(0,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 11),
				0,
				0));
		panel.add(new JLabel(info.formatDate()), new GridBagConstraints(1,
				rowIndex,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5),
				0,
				0));
		
		JOptionPane.showMessageDialog(parent,
									  panel,
									  "File Properties",
		                              JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Returns true only when the whole copy was written. A null or missing source, a backup or
	 * application path that is not a directory, a failed mkdir or any exception yields false.
	 */
	public static boolean backupFile(File source, ProgramVersion header, String name) {
		boolean success = false;
		
		if (source != null && source.exists()) {
			try {
				File backupDir = new File(baseDir, BACKUP_DIR);
				
				if (!backupDir.exists()) {
					backupDir = fileSystemView.createFileObject(baseDir, BACKUP_DIR);

					if (!backupDir.mkdir()) {
						return false;
					}
				} else if (!backupDir.isDirectory()) {
					return false;
				}
				
				// The folder name is the source name without its last extension: "plant.cfg" gives
				// "plant" and "a.b.cfg" gives "a.b". ".cfg" keeps its full name because dotPos is
				// 0.
				String appName = source.getName();
				int dotPos = appName.lastIndexOf('.');
				
				if (dotPos > 0) {
					appName = appName.substring(0, dotPos);
				}
				
				File appDir = new File(backupDir, appName);
				
				if (!appDir.exists()) {
					appDir = fileSystemView.createFileObject(backupDir, appName);

					if (!appDir.mkdir()) {
						return false;
					}
				} else if (!appDir.isDirectory()) {
					return false;
				} else {
					// Pruning runs only when the folder already existed. With 20 or more entries,
					// the single oldest is deleted, so 20 copies become 19 and the new one makes
					// 20 again.
					File[] files = appDir.listFiles();
					
					if (files.length >= 20) {
						File target = files[0];

						for (int i = 1; i < files.length; i++) {
							if (files[i].lastModified() < target.lastModified()) {
								target = files[i];
							}
						}

						target.delete();
					}
				}
				
				Date date = new Date(System.currentTimeMillis());
				String fileName = '~' + fileNameFormat.format(date) + ".bck";
				
				String data = header.toRecordString();
				
				if (name != null) {
					data += name;
				}
				
				FileInputStream in = new FileInputStream(source);
				FileOutputStream fo = new FileOutputStream(new File(appDir, fileName));
				DataOutputStream out = new DataOutputStream(fo);

				// Header layout is the marker, a big-endian two-byte length, then the header text
				// at one byte per char. The reading methods depend on this order.
				out.writeBytes(MAGIC);
				out.writeShort(data.length());
				out.writeBytes(data);
				
				// The payload goes straight to fo in 1 KB chunks. DataOutputStream has no buffer
				// of its own, so these bytes land after the header.
				byte buffer[] = new byte[1024];
				int rc = 0;
				
				do {
					rc = in.read(buffer);

					if (rc > 0) {
						fo.write(buffer, 0, rc);
					}
				} while (rc > 0);
				
				in.close();
				out.close();
				success = true;
			} catch (Exception ee) {
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Returns name, version label, checksum hex, date, time and the appended name text. It returns
	 * null for a null, missing, unmarked or unreadable file. Date and time come from the backup
	 * file's lastModified, not from the header.
	 */
	public static String[] readBackupInfo(File target) {
		if (target != null && target.exists()) {
			String info[] = null;
			
			try {
				FileInputStream fi = new FileInputStream(target);
				DataInputStream in = new DataInputStream(fi);
				byte[] data = new byte[MAGIC.length()];
				int rc = in.read(data);
				
				if (new String(data).equals(MAGIC)) {
					data = new byte[in.readShort()];
					rc = in.read(data);
					ProgramVersion version = new ProgramVersion();
					// The first 44 header bytes are parsed as the version record, and anything
					// past 44 is the name that backupFile appended.
					version.parseRecord(new String(data, 0, 44));
					Date date = new Date(target.lastModified());
					info = new String[6];
					info[0] = version.getName();
					info[1] = version.getVersionLabel();
					info[2] = version.getChecksumHex();
					info[3] = dateFormat.format(date);
					info[4] = timeFormat.format(date);
					
					if (data.length > 44) {
						info[5] = new String(data, 44, data.length - 44);
					} else {
						info[5] = "";
					}
				}

				fi.close();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			return info;
		}
		
		return null;
	}
	
	public static void deleteBackups(File source) {
		File[] files = listBackups(source);
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * Returns the entries oldest first, using the same extension-stripping rule as backupFile, or
	 * null when source is null or the folder is absent.
	 */
	public static File[] listBackups(File source) {
		if (source != null) {
			File backupDir = new File(baseDir, BACKUP_DIR);
			
			String appName = source.getName();
			int dotPos = appName.lastIndexOf('.');

			if (dotPos > 0) {
				appName = appName.substring(0, dotPos);
			}
			
			File appDir = new File(backupDir, appName);
			
			if (appDir.exists()) {
				File[] files = appDir.listFiles();
				Arrays.sort(files, byModifiedTime);
				return files;
			}
		}
		
		return null;
	}
	
	public static boolean hasBackups(File source) {
		File[] files = listBackups(source);
		
		return (files == null) ? false : files.length > 0;
	}
	
	/**
	 * Copies the bytes after the header into a new temporary file in the working directory. It
	 * returns null on a null or missing source, a missing marker or an I/O error.
	 */
	public static File extractToTemp(File source) {
		if (source != null && source.exists()) {
			try {
				FileInputStream in = new FileInputStream(source);
				DataInputStream din = new DataInputStream(in);
				byte[] data = new byte[MAGIC.length()];
				din.read(data);
				
				if (!new String(data).equals(MAGIC)) {
					return null;
				}
				
				// The header text is read into this buffer only to skip it. Later reads on in
				// continue after it because DataInputStream keeps no buffer.
				data = new byte[8192];
				int rc = din.readShort();
				din.read(data, 0, rc);
				
				File target = File.createTempFile("ptxvcm", "tmp", baseDir);
				FileOutputStream out = new FileOutputStream(target);
				rc = 0;
				
				while ((rc = in.read(data)) != -1) {
					out.write(data, 0, rc);
				}
				
				in.close();
				out.close();
				return target;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Same copy as extractToTemp but into target. It returns silently when the marker is missing.
	 */
	public static void extractBackupTo(File source, File target) {
		try {
			FileInputStream in = new FileInputStream(source);
			DataInputStream din = new DataInputStream(in);
			byte[] data = new byte[MAGIC.length()];
			din.read(data);
			
			if (!new String(data).equals(MAGIC)) {
				return;
			}
			
			data = new byte[8192];
			int rc = din.readShort();
			din.read(data, 0, rc);
			FileOutputStream out = new FileOutputStream(target);
			rc = 0;
			
			while ((rc = in.read(data)) != -1) {
				out.write(data, 0, rc);
			}
			
			in.close();
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
