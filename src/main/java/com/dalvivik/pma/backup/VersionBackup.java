package com.dalvivik.pma.backup;

import com.dalvivik.pma.components.TextInputField;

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
 * Provide utilities to support the concept of version backup of files. The 
 * most recent versions of a file are stored, along with their version informatin.
 * 
 */

public class VersionBackup {
   // Defined maximum number of backups to store
   private final static int maxBackups = 20;
   // File marker to indicate a version backup
   private final static String backupHeader = "PtX_BaCKuP_fIle";

   /**
    * One CRC32 instance is shared by every checksum call, so each call has to reset it before use.
    */
   private final static CRC32 crc = new CRC32();
   
   private static final File workDir = new File(System.getProperty("user.dir"));
   private static final String backupDirName = "backup";
   
   private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
   
   /**
    * Backup files are named by timestamp, so two backups of one file taken in the same second get
    * the same name.
    */
   private static final SimpleDateFormat stampFormat  = 
      new SimpleDateFormat("ddMMyyyy_HHmmss");
   
   private static final SimpleDateFormat dateFormat   = new SimpleDateFormat("dd MMM yyyy");
   private static final SimpleDateFormat timeFormat   = new SimpleDateFormat("HH:mm:ss");
   public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
   /**
    * Create a checksum for the given block of data.
    * 
    * @param buf byte[] buffer to check
    * 
    * @return checksum, always positive
    */
   public static long checksum(byte[] buf) {
      // The reset clears the running value left by any earlier call; without it the result would
      // depend on what was checksummed before.
      crc.reset();
      crc.update(buf);
      // CRC32 yields an unsigned 32-bit value held in a long, so the result is never negative.
      return(crc.getValue());
   }
   
   /**
    * Confirm the application name component of the given version information.
    * If the current name contains the empty string, then the user is prompted 
    * to enter an application name.
    * 
    * @param parentFrame <code>Component</code> to used to parent any modal dialogs launched.
    * @param vInfo VersionInfo object to check
    * @param defaultName String proposed default application name
    */
   public static void ensureAppName(Component parentFrame, VersionInfo vInfo, String defaultName) {
      // A non-empty name is kept as it is, and the version numbering is left alone.
      String appName = vInfo.getName();
      if( appName == null || appName.equals("") ) {
         appName = null;
         // The prompt repeats until the user enters non-empty text, so a blank entry cannot get
         // past this loop.
         while( appName == null || appName.equals("") )
            appName = promptAppName(parentFrame, defaultName);
         // Picking up a new name resets version, revision and level to V1.00A before the name is
         // set.
         vInfo.reset();
         vInfo.setName(appName);
      }
   }
   
   /**
    * Prompt user to input an application name. 
    * 
    * @param parentFrame <code>Component</code> to used to parent any modal dialogs launched.
    * @param dfltName String default name to display for editting (may be null).
    * 
    * @return String with application name
    */
   public static String promptAppName(Component parentFrame, String dfltName) {
      final JOptionPane optionPane = new JOptionPane( );
      final TextInputField texField = new TextInputField(16);
      texField.setText(dfltName);
      
      final JPanel inputPanel = new JPanel(); 
      inputPanel.add( new JLabel("Enter Name:") );
      inputPanel.add( texField );
      
      Object[] message = { "Please provide a name that identifies this application.\n",
                          inputPanel,
                         "\nNote:\n" +
                         "The version control system requires an application name.\n" +
                         "It is this name that will be displayed on configuration\n" +
                         "printouts on printers that support this feature.\n\n"
                       };
      
      optionPane.setMessage(message);
      optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
      final JDialog dialog = optionPane.createDialog(parentFrame, "Set Application Name");
      
      // Add listener to set focus to the application name text field once the 
      // dialog has been activated. Otherwise the text field will not display
      // the cursor or respond to keyboard entries.
      dialog.addWindowListener( new WindowAdapter() {
         public void windowActivated( WindowEvent e ) {
            // The focus request is deferred to the event queue so it runs after the dialog has
            // finished activating.
            javax.swing.SwingUtilities.invokeLater( 
                  new Runnable() {
                     public void run( ) {
                        texField.requestFocusInWindow( );
                     }
                  }
            );
            
            // The listener removes itself, so focus is forced only on the first activation and not
            // each time the window is re-activated.
            dialog.removeWindowListener( this );
         }
      } );
      
      // The dialog is modal, so this call blocks until the user closes it.
      dialog.setVisible(true);
      optionPane.getValue();
      
      // The typed text is returned whichever way the dialog was closed; callers cannot tell a
      // cancel from an entry.
      return texField.getText();
   }
   
   /**
    * Display a modal confirmation dialog for the user to confirm the 
    * version setting for the given file.
    * 
    * This is a convenience method equivalent to:
    * 
    *   showVersionDialog(parentFrame, vInfo, null);
    * 
    * If the user confirms the dialog with the OK option, any changes made to 
    * the version properties are assigned to the given <code>VersionInfo</code> 
    * object and the choice made on the version panel is returned. Otherwise 
    * -1 is returned.
    * 
    * @param parentFrame <code>Component</code> to used to parent any modal dialogs launched.
    * @param vInfo VersionInfo version information object for the file.
    * 
    * @return integer value of the option selected
    */
   public static int confirmVersion(Component parentFrame, VersionInfo vInfo) {
      return(showVersionDialog(parentFrame, vInfo, null));
   }
   
   /**
    * Displays a modal version confirmation dialog for the user to confirm the 
    * version setting for the given file.
    * 
    * If the user confirms the dialog with the OK option, any changes made to 
    * the version properties are assigned to the given <code>VersionInfo</code> 
    * object and the choice made on the version panel is returned. Otherwise 
    * -1 is returned.
    * 
    * @param parentFrame <code>Component</code> to used to parent any modal dialogs launched.
    * @param vInfo VersionInfo version information object for the file.
    * @param text a string containing additional text to be displayed on the dialog. 
    * Will normally be a file name but may contain other information.
    * 
    * @return integer value of the option selected
    */
   public static int showVersionDialog(Component parentFrame, VersionInfo vInfo, String text) {
 	  int option = -1;
	  VersionConfirmPanel versionPanel = new VersionConfirmPanel(vInfo, text);
	  
	  // Changes on the panel reach vInfo only through commit on OK; Cancel or closing the dialog
	  // leaves vInfo unchanged and returns -1.
	  if (JOptionPane.showConfirmDialog(parentFrame, versionPanel, "Version Confirmation", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
		  versionPanel.commit();
		  option = versionPanel.getChoice();
	  }

	  return option;
   }
   
   /**
    * Shows the file properties of the provided file
    * 
    * @param parentFrame <code>Component</code> to used to parent any modal dialogs launched.
    * @param vInfo VersionInfo of the file
    */
   public static void showFileProperties(Component parentFrame, VersionInfo vInfo) {
	   JPanel pnl = new JPanel(new GridBagLayout());
	   
	   pnl.add(new JLabel("Application Name:"), 
			   new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST , GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
	   pnl.add(new JLabel(vInfo.getName()), 
			   new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));   
	   pnl.add(new JLabel("Version:"), 
			   new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST , GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
	   pnl.add(new JLabel(vInfo.getVersionString()), 
			   new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));   
	   pnl.add(new JLabel("Checksum:"), 
			   new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST , GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
	   pnl.add(new JLabel(vInfo.getChecksumHex()), 
			   new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));   
	   pnl.add(new JLabel("Last Modified:"), 
			   new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST , GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
	   pnl.add(new JLabel(vInfo.formatDate()), 
			   new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));   
	   
	   JOptionPane.showMessageDialog(parentFrame, pnl, "File Properties", JOptionPane.INFORMATION_MESSAGE);
   }
   
   /**
    * Write the version header information and a buffer of data 
    * block as a backup file.
    * 
    * @param file <code>File</code> object to backup
    * @param origData byte[] file contents written to the backup
    * @param vBytes byte[] data written between the header and the file 
    * contents (may be null)
    * @param vInfo VersionInfo version information to be written to the backup header
    * @param backupDetails String containing the backup details to be included in
    * the backup file header (appended to contents of <code>vInfo</code>
    * 
    * @return boolean true if succesful 
    */
   public static boolean writeBackup(File file, byte[] origData, byte vBytes[], VersionInfo vInfo, String backupDetails) {
      boolean success = false;
      
      if( file != null && file.exists() && origData != null ) {
         try {
            // A null folder also means a retained backup already has the same checksum, so no new
            // backup is written in that case.
            File backupDir = getBackupFolder(file, vInfo);
            if( backupDir == null ) return(false);
            
            Date stampDate = new Date(System.currentTimeMillis());
            String fileName = "~" + stampFormat.format(stampDate) + ".bck";
            // The 44-character encoded version info comes first, and backupDetails, if given, is
            // appended after it; readers split on that 44 boundary.
            String vInfoStr = vInfo.toHeaderString();
            if( backupDetails != null )
               vInfoStr += backupDetails;
            
            FileOutputStream bckStream = new FileOutputStream( new File(backupDir, fileName) );
            DataOutputStream backup = new DataOutputStream(bckStream);
            
            // Write header
            backup.writeBytes(backupHeader);
            // The header length is written as a 16-bit count of characters, and writeBytes keeps
            // only the low byte of each character, so the text must be single-byte characters for
            // the count to match.
            backup.writeShort(vInfoStr.length());
            backup.writeBytes(vInfoStr);
            // Version bytes
            if( vBytes != null )
               bckStream.write(vBytes);
            // Write the contents
            bckStream.write(origData);
            // Header and body go through the same FileOutputStream, and the DataOutputStream does
            // no buffering of its own, so everything is in order in the file at this point.
            bckStream.close();
            
            // Any error is swallowed, including an unwritable folder, so callers see only false.
            success = true;
         } catch (Throwable e) {}
      }
      
      return success;
   }
   
   /**
    * Create a versioned backup of the given file. If versioning successful
    * the given <code>File</code> is copied to the backup folder with a 
    * header prepended that indicates the file version number details and 
    * user specified information provided in the <code>details</code> 
    * parameter.
    * 
    * @param file <code>File</code> object to backup
    * @param vInfo <code>VersionInfo</code> object containing file's 
    * version information
    * @param details String additional information to be included in the file's 
    * backup header
    * 
    * @see writeBackup(File, byte[], byte[], VersionInfo, String)
    * 
    * @return boolean true if backup successful
    */
   public static boolean backupFile( File file, VersionInfo vInfo, String details ) {
      boolean success = false;
      
      if( file != null && file.exists() ) {
         try {
            File backupDir = getBackupFolder(file, vInfo);
            if( backupDir == null ) return(false);
            
            
            
            Date stampDate = new Date(System.currentTimeMillis());
            String fileName = "~" + stampFormat.format(stampDate) + ".bck";
            // The header layout matches writeBackup: marker, a 16-bit length, then the version
            // info with the details appended.
            String vInfoStr = vInfo.toHeaderString();
            if( details != null ) vInfoStr += details;
            
            // backup
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream bckStream = new FileOutputStream( new File(backupDir, fileName) );
            DataOutputStream backup = new DataOutputStream(bckStream);
    
            // Write header
            backup.writeBytes(backupHeader);
            backup.writeShort(vInfoStr.length());
            backup.writeBytes(vInfoStr);
            // Write the contents
            byte[] buf = new byte[1024];
            int cnt;
            // The file is copied in 1 KB chunks straight after the header, with no extra version
            // bytes in between.
            while((cnt = fis.read(buf)) > 0)
               bckStream.write(buf, 0, cnt);
               
            fis.close();
            bckStream.close();
            
            success = true;
         } catch (Exception e) {}
      }
      
      return success;
   }
   
   /**
    * Creates backup/<root name> when it is missing. Returns null on any failure and also when a
    * retained backup already has vInfo's checksum; callers treat both as "do not write".
    */
   private static File getBackupFolder(File file, VersionInfo vInfo) {
	   File backupDir = null;
	   
	   try {
		   // See if root backup directory is present
           // Create it if not
           backupDir = new File(workDir, backupDirName);
           if( !backupDir.exists() ) {
              // mkdir creates only the last level, which is enough because workDir already exists.
              backupDir = fileSystemView.createFileObject(workDir, backupDirName);
              if( !backupDir.mkdir() )
                 return(null);
           }
           else if( !backupDir.isDirectory() )
              return(null);
           
           // See if file root name folder is present.
           // Create if not    
           String rootName = file.getName();
           // Only the last extension is removed, so "a.b.cfg" maps to folder "a.b". A leading-dot
           // name such as ".cfg" keeps its dot because extPos is 0.
           int    extPos = rootName.lastIndexOf('.');
           if( extPos > 0 )
              rootName = rootName.substring(0, extPos);
           File rootDir = backupDir;
           backupDir = new File(rootDir, rootName);
           if( !backupDir.exists() ) {
              backupDir = fileSystemView.createFileObject(rootDir, rootName);
              if( !backupDir.mkdir() )
                 return(null);
              // A newly created folder holds no backups to check
              return(backupDir);
           }
           else if( !backupDir.isDirectory() )
              return(null);
           
           // If a folder already exists than scan the retained backups. If one
           // has the same checksum than simply return a null backup folder. This 
           // is a dirty way of telling the caller that a backup is not needed.
           String targetChecksum = vInfo.getChecksumHex();
           File[] backups = backupDir.listFiles();
           // Sorting newest first means the maxBackups most recent files are the ones kept, and
           // older ones are deleted below.
           Arrays.sort(backups, newestFirst);
           
           // The scan stops at the first checksum match. Files past that point are not trimmed in
           // this pass.
           for(int i=0; i<backups.length; i++) {
        	   // If too many backups can be deleted, do so
        	   if( i >= maxBackups )
        		   backups[i].delete();
        	   else {
        		   // Compare the checksums of the saved backup
        		   VersionInfo verInfo = readVersionInfo( backups[i] );
        		   // readVersionInfo returns null for a non-backup file in the folder; such a file
        		   // is skipped.
        		   if( verInfo != null && targetChecksum.equals(verInfo.getChecksumHex()) ) {
        			   backupDir = null;
        			   break;
        		   }
        	   }
           }
	   } catch(Exception e) {
		   backupDir = null;
	   }
	   
	   return backupDir;
   }
   
   /**
    * Read the version header data of the given backup file.
    * 
    * @param file <code>File</code> backup file
    * @return byte[] header data, or null if the file is not a backup file
    */
   private static byte[] readBackupData( File file ) {
      byte[]  rbData = null;

      if( file != null && file.exists() ) {
         try {
            FileInputStream  ifStream = new FileInputStream(file);
            DataInputStream  istream = new DataInputStream(ifStream);
            
            // The marker is compared as raw bytes turned into a String, so only files that begin
            // with the exact marker text count as backups.
            byte[] rbb = new byte[backupHeader.length()];
            istream.read(rbb);

            String inFileHeader = new String( rbb );
            
            if( inFileHeader.equals(backupHeader) ) {        
               // The length is read as a signed short, which matches what writeShort stored for
               // header text up to 32767 characters.
               short  info_Len = istream.readShort();

               rbData = new byte[info_Len];
               // Returns only the header text (version info plus details); the body is never read.
               istream.read(rbData);
            }
            
            // Just ignore the backups body
            ifStream.close();
         }
         catch (FileNotFoundException e) { e.printStackTrace(); }
         catch (IOException e)            { e.printStackTrace();}
      }
      
      return rbData;
   }
   
   private static VersionInfo parseVersionInfo( byte[]  rbData ) {
      VersionInfo vInfo = null;
      
      // The encoded version information occupies the first 44 bytes
      if( rbData != null && rbData.length >= 44 ) {
    	 vInfo = new VersionInfo();
         vInfo.parseHeader( new String(rbData, 0, 44) );
      }
      
      return vInfo;
   }
   
   /**
    * Read and return the version information for the given backup file.
    * 
    * @param file <code>File</code> backup file from which to read the version
    * info
    * 
    * @return a new <code>VersionInfo</code> object
    */
   public static VersionInfo readVersionInfo( File file ) {
      return parseVersionInfo( readBackupData(file) );
   }
   
   /**
    * Return a string array containing details that can be displayed to the user
    * about an existing backup. The structure of the string array is as follows:
    * 
    *    Element       Contents
    *    
    *      0           VersionInfo.getName()
    *      1           VersionInfo.getVersionString()
    *      2           Checksum return string in hex format
    *      3           File modify date formatted dd mmm yyyy
    *      4           File modify time formatted hh:mm:ss
    *      5           All additional text in the back file header
    * 
    * @param file <code>File</code> backup file for which details are required
    * 
    * @return String array Details about the backup. If a backup file cannot be found
    * the returned array will be null.
    */
   public static String[] readBackupDetails( File file )
   {
      // A null array here means the file is missing or lacks the marker; the method then returns
      // null.
      byte[] rbData = readBackupData(file);
      String[] backupDetails = null;
      
      if( rbData != null ) {
    	 VersionInfo vInfo = parseVersionInfo(rbData);
         Date        fmDate = new Date( file.lastModified() );
         backupDetails = new String[6];
         
         backupDetails[0] = vInfo.getName();
         backupDetails[1] = vInfo.getVersionString();
         backupDetails[2] = vInfo.getChecksumHex();
         backupDetails[3] = dateFormat.format(fmDate);
         backupDetails[4] = timeFormat.format(fmDate);
         
         // Everything after the 44-character encoding is the free-text details that the writers
         // appended.
         if( rbData.length > 44 ) {
        	// An empty details string is stored when the header is exactly 44 characters long.
        	backupDetails[5] = new String(rbData, 44, rbData.length - 44);
         }
         else
        	backupDetails[5] = "";
      }
      
      return backupDetails;
   }
   
   /**
    * Delete all backups of the given file.
    * 
    * @param file <code>File</code> whose backups are deleted
    */
   public static void deleteBackups( File file ) {
      File[] backups = listBackups(file);
      
      if( backups != null )
         for(int i=0; i<backups.length; i++)
            backups[i].delete();
   }

   /**
    * List the backups of the given file, newest first.
    * 
    * @param file <code>File</code> whose backups are listed
    * 
    * @return File array of backups, or null if there is no backup folder
    */
   public static File[] listBackups(File file) {      
      // The folder path is worked out the same way as in getBackupFolder, so both agree on where a
      // file's backups live.
      if( file != null ) {
         File backupDir = new File(workDir, backupDirName);
         String rootName = file.getName();
         int extPos    = rootName.lastIndexOf('.');
         
         if( extPos > 0 )
            rootName = rootName.substring(0, extPos);
         
         backupDir = new File(backupDir, rootName);
         if( backupDir.exists() ) {
            File[]  backups = backupDir.listFiles();
            Arrays.sort(backups, newestFirst);
            return(backups);
         }
      }

      return(null);
   }
   
   /**
    * Check whether the given file has any backups.
    * 
    * @param file <code>File</code> to check
    * 
    * @return boolean true if at least one backup exists
    */
   public static boolean hasBackups( File file ) {
      File[]  backups = listBackups(file);
      // A missing folder and an empty folder both count as having no backups.
      return( backups == null ? false : backups.length > 0 );
   }
   
   /**
    * Extract the body of a backup file into a new temporary file.
    * 
    * @param inFile <code>File</code> backup file
    * @return the temporary file, or null if extraction failed
    */
   public static File extractToTemp( File inFile ) {
      File outFile = null;
      
      if( inFile != null && inFile.exists() ) {
         try {
            FileInputStream  ifStream = new FileInputStream(inFile);
            DataInputStream  istream = new DataInputStream(ifStream);
            
            byte[] rbb = new byte[backupHeader.length()];
            istream.read(rbb);
            
            String inFileHeader = new String( rbb );
            
            if( inFileHeader.equals(backupHeader) ) {  
               byte[]  io_data = new byte[8192]; 
               // This skips the version header text by reading it into the scratch buffer, so the
               // body copy starts at the first byte after it.
               istream.read(io_data, 0, istream.readShort());
                
               // The temporary file is created in the working directory with the "ptxvcm" prefix,
               // not in the system temp folder.
               outFile = File.createTempFile("ptxvcm", "tmp", workDir);
               FileOutputStream  ofStream = new FileOutputStream(outFile);
               
               // Output body
               int i = 0;
               // The body is read through ifStream directly. DataInputStream has no buffer of its
               // own, so the position is the same.
               while( (i = ifStream.read(io_data)) != -1 )
                  ofStream.write(io_data, 0, i);
               
               ifStream.close();
               ofStream.close();
            }
         }
         catch (IOException e) { e.printStackTrace(); outFile = null; }
      }
      
      return outFile;
   }
   
   /**
    * Write the body of a backup file to the given output file.
    * 
    * @param inFile <code>File</code> backup file
    * @param outFile <code>File</code> to restore to
    */
   public static void restoreBackup( File inFile, File outFile ) {
	  try {
          FileInputStream  ifStream = new FileInputStream(inFile);
          DataInputStream  istream = new DataInputStream(ifStream);
          
          byte[] rbb = new byte[backupHeader.length()];
          istream.read(rbb);
          
          String inFileHeader = new String( rbb );
          
          // The output file is opened only after the marker matches, so a non-backup input leaves
          // outFile untouched.
          if( inFileHeader.equals(backupHeader) ) {  
             byte[]  io_data = new byte[8192]; 
             istream.read(io_data, 0, istream.readShort());
                  
             FileOutputStream  ofStream = new FileOutputStream(outFile);
             
             // Output body
             int i = 0;
             while( (i = ifStream.read(io_data)) != -1 )
                ofStream.write(io_data, 0, i);
             
             ifStream.close();
             ofStream.close();
          }
	  }
	  catch (IOException e) {
		  e.printStackTrace();
	  }
   }
   
   /*
    * Sorts files by modification time, newest first
    */
   private static final Comparator newestFirst   = new Comparator() {
      public int compare( Object o1, Object o2 )  {
         // Non-File entries sort with time 0.
         long t1 = o1 instanceof File ? ((File)o1).lastModified() : 0;
         long t2 = o1 instanceof File ? ((File)o2).lastModified() : 0;
        
         // A larger lastModified sorts earlier, so the newest file comes first.
         return t1 > t2 ? -1 : t1 < t2 ? 1 : 0;
      }};
}
