package com.dalvivik.pma.versionctrl;

import com.dalvivik.pma.components.JTextFieldLimit;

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

/**
 * This class contains static methods for various tasks pertaining to version
 * control.
 */
public class VersionControlUtils {

    private final static int               MAX_BACKUP_ITEMS    = 20;
    private final static String            PTX_BACKUP_FILE     = "PtX_BaCKuP_fIle";
    /**
     * One shared CRC32 instance, so reset, update and getValue in getCRC32Checksum are not safe to
     * run from several threads at once.
     */
    private final static CRC32             crc32               = new CRC32();
    private final static File              userDir             = new File(System.getProperty("user.dir"));
    private final static String            BACKUP_DIR          = "backup";
    private final static FileSystemView    fsw                 = FileSystemView.getFileSystemView();
    /**
     * SimpleDateFormat is not thread-safe, and these shared formatters assume single-threaded use.
     * Example: 5 Mar 2024 14:07:09 becomes "05032024_140709".
     */
    private final static SimpleDateFormat  extensionFormatter  = new SimpleDateFormat("ddMMyyyy_HHmmss");
    private final static SimpleDateFormat  dateFormatter       = new SimpleDateFormat("dd MMM yyyy");
    private final static SimpleDateFormat  timeFormatter       = new SimpleDateFormat("HH:mm:ss");
    public final static SimpleDateFormat   SORT_FORMAT         = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static Comparator        DATE_COMPARE        = new Comparator() {
                                                                   public int compare(Object o1, Object o2) {
                                                                       long lm1 = (o1 instanceof File) ? ((File) o1).lastModified() : 0;
                                                                       // lm2 is guarded by o1's type, not o2's; in practice
                                                                       // every entry comes from listFiles, so both are
                                                                       // Files. Larger lastModified sorts first, giving
                                                                       // newest-first order.
                                                                       long lm2 = (o1 instanceof File) ? ((File) o2).lastModified() : 0;
                                                                       return ((lm1 > lm2) ? -1 : ((lm1 < lm2) ? 1 : 0));
                                                                   }
                                                               };

    /**
     * Returns the Checksum of the given data.
     *
     * @param data a byte[] representing the data to checksum.
     * @return a long indicating the CRC32 of the given data
     */
    public static long getCRC32Checksum(byte[] data) {
        crc32.reset();
        crc32.update(data);
        return crc32.getValue();
    }

    /**
     * Makes sure that the given VersionControlBase has an application name set.
     * If a name had not be initially set then a named is requested from the
     * user.
     *
     * @param parent
     * @param vBase the VersionControlBase object to force an application name
     *            on.
     * @param defaultName a String representing the default name of the
     *            application.
     */
    public static void forceApplicationName(Component parent, VersionControlBase vBase, String defaultName) {
        String oldName = vBase.getApplicationName();
        if (oldName == null || oldName.equals("")) {
            String newName = null;
            // Keeps asking until a non-empty name is entered; closing or cancelling the dialog
            // still returns the field text, so cancel alone cannot end the loop.
            while (newName == null || newName.equals("")) {
                newName = getApplicationName(parent, defaultName);
            }
            // reset runs before the name is set, so the name is all that remains afterwards.
            vBase.reset();
            vBase.setApplicationName(newName);
        }
    }

    /**
     * This method pops up a Dialog allowing the user to specify an application
     * name.
     *
     * @param parent
     * @param iName a String representing the default application name to
     *            include in the text field.
     * @return a String representing the entered application name.
     */
    public static String getApplicationName(Component parent, String iName) {
        final JOptionPane optionPane = new JOptionPane();
        // The name field holds at most 16 characters.
        final JTextFieldLimit textField = new JTextFieldLimit(16);
        textField.setText(iName);

        JPanel jpnlName = new JPanel();
        jpnlName.add(new JLabel("Enter Name:"));
        jpnlName.add(textField);

        Object[] msg = new Object[] {
                "Please provide a name that identifies this application.\n",
                jpnlName,
                "\nNote:\nThe version control system requires an application name.\n"
                        + "It is this name that will be displayed on configuration\n"
                        + "printouts on printers that support this feature.\n\n" };
        optionPane.setMessage(msg);

        optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        final JDialog dialog = optionPane.createDialog(parent, "Set Application Name");
        dialog.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Deferred with invokeLater so the request runs after the option pane sets
                        // its own initial focus.
                        textField.requestFocusInWindow();
                    }
                });
                // The listener removes itself so focus goes to the text field only on the first
                // activation, not each time the dialog regains focus.
                dialog.removeWindowListener(this);
            }
        });
        // The dialog is modal, so this blocks until it closes; the button chosen is ignored.
        dialog.setVisible(true);
        optionPane.getValue();
        return textField.getText();
    }

    /**
     * This method generates a dialog for the user to confirm the version
     * information of the given VersionControlBase.
     *
     * @param parent a Component representing the parent.
     * @param vBase the VersionControlBase whose version is to be confirmed.
     * @return an int representing the option selected in the version panel,
     *         or JOptionPane.DEFAULT_OPTION if the dialog was cancelled.
     */
    public static int confirmVersion(Component parent, VersionControlBase vBase) {
        return confirmVersion(parent, vBase, null);
    }

    /**
     * This method generates a dialog for the user to confirm the version
     * information of the given VersionControlBase.
     *
     * @param parent a Component representing the parent.
     * @param vBase the VersionControlBase whose version is to be confirmed.
     * @param action a String representing the action to be performed. If null
     *            then the default action is used.
     * @return an int representing the option selected in the version panel,
     *         or JOptionPane.DEFAULT_OPTION if the dialog was cancelled.
     */
    public static int confirmVersion(Component parent, VersionControlBase vBase, String action) {
        VersionControlPanel vcp = new VersionControlPanel(vBase, action);
        int option = JOptionPane.showConfirmDialog(parent, vcp, "Version Confirmation", JOptionPane.OK_CANCEL_OPTION);
        if (option == JOptionPane.OK_OPTION) {
            // The panel's values are applied only on OK; on cancel vBase is left unchanged.
            vcp.getVersionInfo();
            return vcp.getSelectedOption();
        } else {
            return JOptionPane.DEFAULT_OPTION;
        }
    }

    /**
     * Shows the details of the given VersionControlBase in a dialog.
     *
     * @param parent the parent of the dialog to be created.
     * @param vBase the VersionControlBase who's information is to be dispalyed.
     */
    public static void showInformationDialog(Component parent, VersionControlBase vBase) {
        JPanel jpnlLayout = new JPanel(new GridBagLayout());
        jpnlLayout.add(new JLabel("Application Name:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlLayout.add(new JLabel(vBase.getApplicationName()), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        jpnlLayout.add(new JLabel("Version:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlLayout.add(new JLabel(vBase.getVersionString()), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        jpnlLayout.add(new JLabel("Checksum:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlLayout.add(new JLabel(vBase.getCheckSum()), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        jpnlLayout.add(new JLabel("Last Modified:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        jpnlLayout.add(new JLabel(vBase.getDate()), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        JOptionPane.showMessageDialog(parent, jpnlLayout, "File Properties", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * This method creates a back up of the given file in the application folder
     * for the application linked to the specified VersionControlBase.
     * <p>
     * A back up can only be created if a file had not yet been backed up with
     * the same information.
     *
     * @param file the File to back up.
     * @param fileData a bye[] representing the raw data contained within the
     *            file.
     * @param ptxHeader an byte[] representing the header of PTX files which is
     *            not affected by version control
     * @param vBase the VersionControlBase referencing the file.
     * @param notes a String containing notes relating to the file.
     * @return false if the file does not exist, no data was given or no back
     *         up directory could be used; true otherwise, even if writing the
     *         back up failed.
     */
    public static boolean createBackup(File file, byte[] fileData, byte[] ptxHeader, VersionControlBase vBase, String notes) {
        if (file == null || !file.exists() || fileData == null) {
            return false;
        }
        try {
            //Check that the back up directory exists
            File appBckUpDir = getBackupDir(file, vBase);
            if (appBckUpDir == null) {
                return false;
            }

            //Create the back up file.
            Date date = new Date(System.currentTimeMillis());
            // Names have one-second resolution, so two backups of the same application in the same
            // second write to the same file, and the second replaces the first.
            String bName = "~" + extensionFormatter.format(date) + ".bck";
            String backUpHeader = vBase.getVersionInfo();
            if (notes != null) {
                backUpHeader += notes;
            }

            FileOutputStream fos = new FileOutputStream(new File(appBckUpDir, bName));
            DataOutputStream dos = new DataOutputStream(fos);
            // Backup layout: the PTX_BACKUP_FILE marker, a 2-byte big-endian header length, the
            // header (version info plus notes), then the raw file bytes. getVersionHeader,
            // getCleanFile and saveBackupFile read this same layout, so any change must be made in
            // all of them.
            dos.writeBytes(PTX_BACKUP_FILE);
            // The length is a char count written as a short, and writeBytes keeps only the low
            // byte of each char, so the header must stay single-byte text under 32768 chars for
            // readers to find the data start.
            dos.writeShort(backUpHeader.length());
            dos.writeBytes(backUpHeader);
            if (ptxHeader != null) {
                // Writes go straight to fos, not through dos, so the order of writes is the order
                // of the bytes in the file.
                fos.write(ptxHeader);
            }
            fos.write(fileData);
            fos.close();

        } catch (Throwable th) {
            // failed to create backup.
        }
        // Returns true even if writing threw, because the catch swallows every Throwable; false
        // comes only from the checks above.
        return true;
    }

    /**
     * This method creates a back up of the given file in the application folder
     * for the application linked to the specified VersionControlBase.
     * <p>
     * A back up can only be created if a file had not yet been backed up with
     * the same information.
     *
     * @param vBase the VersionControlBase referencing the file.
     * @param notes a String containing notes relating to the file.
     * @return false if the file could not be backed up for any reason, true if
     *         the file has been backed up with no problems.
     */
    public static boolean createBackup(File file, VersionControlBase vBase, String notes) {

        if (file == null || !file.exists()) {
            return false;
        }
        try {

            //Check that the back up directory exists
            File appBckUpDir = getBackupDir(file, vBase);
            if (appBckUpDir == null) {
                return false;
            }

            //Create the back up file.
            Date date = new Date(System.currentTimeMillis());
            String bName = "~" + extensionFormatter.format(date) + ".bck";
            String backUpHeader = vBase.getVersionInfo();
            if (notes != null) {
                backUpHeader += notes;
            }

            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(new File(appBckUpDir, bName));
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeBytes(PTX_BACKUP_FILE);
            dos.writeShort(backUpHeader.length());
            dos.writeBytes(backUpHeader);
            byte[] tBuf = new byte[1024];
            for (;;) {
                int bRead = fis.read(tBuf);
                if (bRead <= 0) {
                    break;
                }
                fos.write(tBuf, 0, bRead);
            }
            fis.close();
            fos.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns the directory for a new backup, or null when directories cannot be made, an
     * identical checksum is already kept, or any error occurs.
     */
    private static File getBackupDir(File file, VersionControlBase vBase) {
        File appBckUpDir = null;
        try {
            //Find or create the backup directory.
            File backUpDir = new File(userDir, BACKUP_DIR);
            if (!backUpDir.exists()) {
                // mkdir makes only the last level, so the working directory must already exist.
                backUpDir = fsw.createFileObject(userDir, BACKUP_DIR);
                if (!backUpDir.mkdir()) {
                    return null;
                }
            } else if (!backUpDir.isDirectory()) {
                return null;
            }

            //Find or create the applocation backup directory
            String fName = file.getName();
            // The directory name is the file name without its last extension; a leading dot (index
            // 0) is kept, so ".cfg" stays ".cfg". getBackupHistory strips names the same way and
            // must stay in step.
            int dotIndex = fName.lastIndexOf('.');
            if (dotIndex > 0) {
                fName = fName.substring(0, dotIndex);
            }
            appBckUpDir = new File(backUpDir, fName);
            if (!appBckUpDir.exists()) {
                appBckUpDir = fsw.createFileObject(backUpDir, fName);
                if (!appBckUpDir.mkdir()) {
                    return null;
                } else {
                    // A newly created application directory is empty, so the duplicate check is
                    // skipped.
                    return appBckUpDir;
                }
            } else if (!appBckUpDir.isDirectory()) {
                return null;
            }

            //check that we have no backups with the same checksum.
            String sChecksum = vBase.getCheckSum();
            File[] fileBackUps = appBckUpDir.listFiles();
            // Sorting newest first means only the newest MAX_BACKUP_ITEMS entries are kept and
            // compared by checksum; anything past index 19 is deleted here, before a new backup is
            // added.
            Arrays.sort(fileBackUps, DATE_COMPARE);
            for (int i = 0; i < fileBackUps.length; i++) {
                if (i >= MAX_BACKUP_ITEMS) {
                    fileBackUps[i].delete(); //delete old back files to keep from having a huge number of files.
                } else {
                    VersionControlBase bBase = getVersionControl(fileBackUps[i]);
                    // A null result from getVersionControl (a file without the marker, or a header
                    // under 44 bytes) is skipped here, since it holds no checksum to compare.
                    if (bBase != null && sChecksum.equals(bBase.getCheckSum())) {
                        // Returning null makes createBackup report false when an identical
                        // checksum already exists, so the same content is never backed up twice
                        // among the kept items.
                        return null; //already backed up.
                    }
                }
            }
        } catch (Exception ex) {
            appBckUpDir = null;
        }
        return appBckUpDir;
    }

    private static byte[] getVersionHeader(File bFile) {
        byte[] versionHeader = null;
        if (bFile != null && bFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(bFile);
                DataInputStream dis = new DataInputStream(fis);
                byte[] tbuf = new byte[PTX_BACKUP_FILE.length()];
                // A single read may return fewer bytes than asked for; the marker compare then
                // fails and the file is treated as not a backup.
                dis.read(tbuf);
                if (new String(tbuf).equals(PTX_BACKUP_FILE)) {
                    versionHeader = new byte[dis.readShort()];
                    dis.read(versionHeader);
                }
                fis.close();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return versionHeader;
    }

    private static VersionControlBase getVersionControl(byte[] versionHeader) {
        VersionControlBase vBase = null;
        // The first 44 header bytes are the fixed version info; anything shorter is treated as
        // having no version information.
        if (versionHeader != null && versionHeader.length >= 44) {
            vBase = new VersionControlBase();
            vBase.setVersionInfo(new String(versionHeader, 0, 44));
        }
        return vBase;
    }

    public static VersionControlBase getVersionControl(File bFile) {
        return getVersionControl(getVersionHeader(bFile));
    }

    public static String[] getVersionInfo(File bFile) {
        String[] bckInfo = null;
        byte[] vesionHeader = getVersionHeader(bFile);
        VersionControlBase vBase = getVersionControl(vesionHeader);
        if (vBase != null) {
            Date cDate = new Date(bFile.lastModified());
            // Order: name, version, checksum, date, time, notes. Returns null when the file has no
            // backup marker or a header under 44 bytes.
            bckInfo = new String[6];
            bckInfo[0] = vBase.getApplicationName();
            bckInfo[1] = vBase.getVersionString();
            bckInfo[2] = vBase.getCheckSum();
            bckInfo[3] = dateFormatter.format(cDate);
            bckInfo[4] = timeFormatter.format(cDate);
            // anything after the version info holds the notes
            if (vesionHeader.length > 44) {
                // The notes are whatever follows the 44-byte version info, decoded with the
                // platform default charset.
                bckInfo[5] = new String(vesionHeader, 44, vesionHeader.length - 44);
            } else {
                bckInfo[5] = "";
            }
        }
        return bckInfo;
    }

    public static void clearBackupHistory(File file) {
        // Deletes only the files in the application's backup directory; the directory itself
        // stays.
        File[] bFiles = getBackupHistory(file);
        if (bFiles != null) {
            for (int i = 0; i < bFiles.length; i++) {
                bFiles[i].delete();
            }
        }
    }

    public static File[] getBackupHistory(File file) {
        if (file != null) {
            File backUpDir = new File(userDir, BACKUP_DIR);
            String fName = file.getName();
            int dotIndex = fName.lastIndexOf('.');
            if (dotIndex > 0) {
                fName = fName.substring(0, dotIndex);
            }
            backUpDir = new File(backUpDir, fName);

            if (backUpDir.exists()) {
                // listFiles may return null if the directory cannot be read, and sorting null
                // would then throw.
                File[] bFiles = backUpDir.listFiles();
                Arrays.sort(bFiles, DATE_COMPARE);
                return bFiles;
            }
        }
        return null;
    }

    public static boolean hasBackupHistory(File file) {
        File[] bFiles = getBackupHistory(file);
        // A missing directory and an empty one both count as no history.
        return (bFiles == null) ? false : bFiles.length > 0;
    }

    public static File getCleanFile(File file) {
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                DataInputStream dis = new DataInputStream(fis);
                byte[] tbuf = new byte[PTX_BACKUP_FILE.length()];
                dis.read(tbuf);
                if (new String(tbuf).equals(PTX_BACKUP_FILE)) {
                    tbuf = new byte[8192];
                    // The 8192-byte buffer limits the header that can be skipped; the length read
                    // comes first as the argument, then the header bytes are read past. The data
                    // copy below reads from fis directly, since DataInputStream adds no buffering.
                    dis.read(tbuf, 0, dis.readShort());
                    // The caller owns the temporary file in the working directory and must delete
                    // it. A non-backup file gives null.
                    File cleanFile = File.createTempFile("ptxvcm", "tmp", userDir);
                    FileOutputStream fos = new FileOutputStream(cleanFile);
                    int read = 0;
                    while ((read = fis.read(tbuf)) != -1) {
                        fos.write(tbuf, 0, read);
                    }
                    fis.close();
                    fos.close();
                    return cleanFile;
                } else {
                    return null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static void saveBackupFile(File bckFile, File destfile) {
        try {
            FileInputStream fis = new FileInputStream(bckFile);
            DataInputStream dis = new DataInputStream(fis);
            byte[] tbuf = new byte[PTX_BACKUP_FILE.length()];
            dis.read(tbuf);
            // A file without the marker is skipped without notice, and destfile is then not
            // created.
            if (new String(tbuf).equals(PTX_BACKUP_FILE)) {
                tbuf = new byte[8192];

                dis.read(tbuf, 0, dis.readShort());

                FileOutputStream fos = new FileOutputStream(destfile);
                int read = 0;
                while ((read = fis.read(tbuf)) != -1) {
                    fos.write(tbuf, 0, read);
                }
                fis.close();
                fos.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
