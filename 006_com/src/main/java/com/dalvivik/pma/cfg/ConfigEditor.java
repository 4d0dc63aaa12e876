/*
 * Swing window for editing printer configuration sets, loaded either from a printer connection or
 * from a gzip file of serialized objects. Each item lives in a hash table of ConfigItem nodes
 * keyed by its name cut to 16 characters. The flag buildingNodes decides whether a lookup may
 * create a node, so the structure must be parsed before settings, names, hidden flags and language
 * text are applied. A JTree is then built from the "save_menu" item, and MenuAction commands copy,
 * delete, hide, restore, save or download configs 0 (factory) to 9 (base). Downloads and language
 * switches run on separate threads.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.compress.InflaterStream;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * main frame for Configuration Editor
 */
public class ConfigEditor extends JFrame
   implements ConfigConstants, ActionListener
{
   /**
    * Shared resource bundle for labels, messages, titles, the menu bar and the tool bar; buildUI
    * registers each MenuAction with it before asking it to create the menus, so menu items are
    * linked to actions by command name.
    */
   public static MessageBundle messages =
      new MessageBundle( 'e', "com.dalvivik.pma.resources.ConfigEdit" );

   /**
    * File the current data came from or was last saved to; null after an upload, which makes the
    * "save" command fall back to saveAs.
    */
   private File configFile = null;
   private ProgressDialog progressDialog;

   // language data loader
   private LanguageSource  languageSource = null;
   /**
    * Revision list read from and written to the per-printer backup file; the position of an
    * element is the number carried in its "revert" menu command.
    */
   private Vector          backupHistory;
   /**
    * One inflater reused for every language; it is rewound and given a new input before each
    * language's text is read.
    */
   private InflaterStream  languageInflater = new InflaterStream();

   /**
    * While true, getConfig creates a node for any unknown name; readSettings, readHiddenFlags and
    * markDefaultNodes switch it off so stray names yield null, and updateBackupMenu leaves it
    * false once the tree is shown.
    */
   private boolean buildingNodes   = true;
   /**
    * False until the first language has been read; later loads reset the language source and show
    * their own progress dialog, the first does not.
    */
   private boolean languageLoaded  = false;
   /**
    * Unsaved-change flag checked by confirmSave; an upload sets it, so leaving after an upload
    * asks whether to save.
    */
   private boolean modified        = false;
   /**
    * While true, refreshConfigs, refreshTree and refreshNode skip their UI updates, so bulk loads
    * and restores can change many nodes without repainting after each one.
    */
   private boolean updating        = false;
   /**
    * Whether single-config downloads include config names; passed to PrinterSettings.setNames in
    * download.
    */
   private boolean downloadNames   = false;
   protected boolean factoryEditing = false;

   /**
    * One presence flag per slot: resetConfig always sets 0 and 9, slots 1 to 8 become set when
    * settings for them are read or copied, and clearConfig resets them.
    */
   private boolean[] configPresent = new boolean[10];
   /**
    * Maps a name of at most 16 characters to its ConfigItem; replaced by an empty table on every
    * reset, so nodes never outlive the data they were built from.
    */
   private Hashtable configNodes   = new Hashtable();

   /**
    * currentConfig is the slot shown and edited, copySource the slot copy commands read from,
    * copyTarget the last slot copied to, -1 until a copy happens.
    */
   public  int currentConfig = 0;
   public  int copySource    = 0;
   public  int copyTarget    = -1;

   /**
    * Language code (0 to 6) under which parseConfig stores strings; languageMap translates a
    * position in the display-language list into such a code.
    */
   private short currentLanguage = 0;

   public ConfigTransfer printerLink = null;

   private JScrollPane treeScroll = null;
   private ConfigTree configTree  = new ConfigTree( this );
   private DefaultTreeModel treeModel;

   private JComboBox languageCombo = new JComboBox();
   private JComboBox configCombo   = new JComboBox();
   private JComboBox powerUpCombo  = new JComboBox();

   private JMenuBar menuBar;
   private JToolBar toolBar;

   /**
    * Tree command keys in pairs: 0-1 hide, 2-3 unhide, 4-5 apply to the node, 6-7 apply to its
    * children; updateBackupMenu replaces all eight from the global preferences when uploaded data
    * is backed up.
    */
   private char[] menuKeys =
   {
      'h'
      ,'H'
      ,'u'
      ,'U'
      ,','
      ,'<'
      ,'.'
      ,'>'
   };

   /**
    * Largest size the backup history may reach; default 10, replaced by the global preference
    * maxSave.
    */
   private int maxBackups = 10;
   /**
    * Display names of slots 0 to 9 for the config combo; powerUpNames is shifted by one because
    * its entry 0 is the "existing" choice, so config n sits at position n+1.
    */
   private String[] configMenuNames;
   private String[] powerUpNames;
   /**
    * Target of writeConfig; buildSettings points it at the PrinterSettings being filled before
    * walking the tree.
    */
   private OutputStream settingsSink;

   /**
    * Recreated by every resetConfig; passed into ConfigItem apply calls and told by setModel which
    * slot it works on.
    */
   PrinterConfigParser    undoManager     = null;
   public  PrinterController printer      = null;

   /**
    * STATE_NONE means nothing is loaded, STATE_UPLOADED data from a printer, STATE_FILE data from
    * a saved file; the state decides the placeholder view, the revert menu, the save prompt text
    * and how language combo positions map to languages.
    */
   private int editState = STATE_NONE;
   private JLabel placeholderLabel;

   static final int STATE_NONE     = 0;
   static final int STATE_UPLOADED = 1;
   static final int STATE_FILE     = 2;

   //===================================================================
   //==========================================================DATA MODEL

   //--------------------------------------------------------configrecord
   protected ConfigSaveObject configData = new ConfigSaveObject();

   // configuration structure and feature text
   protected String structureText = null;
   /**
    * Raw structure and feature text, kept so saveFile can write them again after a file load.
    */
   protected String featureText   = null;

   /**
    * Compressed display text per language code 0 to 6, null until that language is loaded;
    * saveFile writes each non-null entry in map order and loadFile reads them back.
    */
   protected byte[][] languageData = new byte[7][];
   /**
    * Built by loadFile: entry k is the display-language list position of the k-th language stored
    * in the file, which is also position k in the language combo.
    */
   protected short[]  languageIndex = null;

   //========================================================END DATA MODEL

   private String title = null;
   /**
    * Owning product frame; it hands out and takes back printers and is told when this window is
    * hidden.
    */
   public ProductFrame parent = null;


   //==========================================================constructor
   public ConfigEditor( ProductFrame parent )
   {
      // The plain title is kept so later titles can append a printer or file name to it.
      title = messages.getWindowTitle( "Title" );
      setTitle( title );
      this.parent = parent;

      progressDialog = new ProgressDialog( this );

      // Config combo names: slot 0 gets the factory label and 9 the base label, while 1 to 8 stay
      // padded numbers until updateMenuLabel replaces them.
      configMenuNames = new String[10];
      configMenuNames[0] = messages.getLabel("factory");
      configMenuNames[1] = " 1 ";
      configMenuNames[2] = " 2 ";
      configMenuNames[3] = " 3 ";
      configMenuNames[4] = " 4 ";
      configMenuNames[5] = " 5 ";
      configMenuNames[6] = " 6 ";
      configMenuNames[7] = " 7 ";
      configMenuNames[8] = " 8 ";
      configMenuNames[9] = messages.getLabel("base");

      // Power-up choices: position 0 keeps the printer's existing setting, position 1 is the
      // factory config, and positions 2 to 9 are user configs 1 to 8.
      powerUpNames = new String[10];
      powerUpNames[0] = messages.getLabel("existing");
      powerUpNames[1] = messages.getLabel("factory");
      powerUpNames[2] = " 1 ";
      powerUpNames[3] = " 2 ";
      powerUpNames[4] = " 3 ";
      powerUpNames[5] = " 4 ";
      powerUpNames[6] = " 5 ";
      powerUpNames[7] = " 6 ";
      powerUpNames[8] = " 7 ";
      powerUpNames[9] = " 8 ";

      // buildUI uses messages and the name arrays above and creates the menus that later calls
      // look up by command name, so it runs last.
      buildUI();

   }  // end of public ConfigEditor


   //----------------------------------------------------updateBackupMenu
   private void updateBackupMenu()
   {
      // Runs once a load has finished: marks the default nodes loaded, resets the undo model to
      // slot 0 and rebuilds the tree; for uploaded data it also appends a backup to the history
      // file and rebuilds the revert submenu from that history.
      JMenuItem backupMenu = MessageBundle.findMenuItem(
         menuBar, "subrevert" );

      // mark the default menu nodes and rebuild the tree
      markDefaultNodes();
      // Slot 0, the factory config, is the one shown after every load.
      undoManager.setModel( 0 );
      buildTree();

      if( editState == STATE_UPLOADED )
      {
         progressDialog.setMessage( messages.getMessage( "savingBackup" ));

         // History file path is the user's home directory plus "<printer name>.nvm", one file per
         // printer name, holding a gzip-compressed serialized Vector.
         String archive = new String( System.getProperty( "user.home" )
                  + System.getProperty( "file.separator" )
                  + printer.getName2() + ".nvm" );
         PrinterSettings saveSettings = buildSettings();

         // load menu keys and maximum number of backups from the global
         // preferences
         try
         {
            // A failure here only logs; the current keys and limit stay and the backup is still
            // saved.
            ProductPreferences prefs = printer.getDataBase().getGlobalPrefs();
            for( int index = 0; index < 8; index++ )
            {
               menuKeys[index] = prefs.menuKeys[index];
            }
            maxBackups = prefs.maxSave;
         }
         catch( Exception noprefs )
         {
            System.out.println( "Error: "+noprefs+" loading global preferences" );
         }

         // retrieve any saved revision history file
         try
         {
            // A missing or unreadable history file is not reported; the catch leaves the history
            // null and a new empty one is started below.
            FileInputStream inputFile = new FileInputStream( archive );
            GZIPInputStream zipFile   = new GZIPInputStream( inputFile );
            ObjectInputStream objects = new ObjectInputStream( zipFile );
            backupHistory = (Vector)objects.readObject();
            objects.close();
         }
         catch( Exception readerror )
         {
            backupHistory = null;
         }

         // if this was the first time we've saved anything for this
         // printer, then create a new vector to contain the backups
         if( backupHistory == null )
         {
            backupHistory = new Vector();
         }

         // don't allow more than the maximum allowed number of backups
         while( backupHistory.size() >= maxBackups )
         {
            // Drops the oldest entries until one more fits; with maxBackups 10 and 10 stored
            // entries one is removed, and the new backup makes 10 again.
            backupHistory.removeElementAt( 0 );
            backupHistory.trimToSize();
         }

         // Each backup is stamped with the current time; its toString supplies the revert menu
         // text.
         Date saveDate = Calendar.getInstance().getTime();
         backupHistory.addElement( new SavedSettings( saveSettings, saveDate ));
         backupHistory.trimToSize();

         // save backup history vector to disk
         try
         {
            // Overwrites the whole file with the trimmed history; a write failure only shows an
            // error, and the in-memory history and menu are still updated.
            FileOutputStream outputFile = new FileOutputStream( archive );
            GZIPOutputStream zipFile    = new GZIPOutputStream( outputFile );
            ObjectOutputStream objects  = new ObjectOutputStream( zipFile );
            objects.writeObject( backupHistory );
            objects.flush();
            objects.close();
         }
         catch( IOException fileexc )
         {
            progressDialog.setVisible( false );
            JOptionPane.showMessageDialog( ConfigEditor.this,
                  messages.getMessage( "backupFailed" ),
                  messages.getCaption( "error" ),
                  JOptionPane.ERROR_MESSAGE );
         }

         // create menu items for revert submenu
         backupMenu.removeAll();
         // Entry index gets the command "revert"+index, e.g. "revert3", which restoreRevision
         // turns back into history position 3; elements that aren't SavedSettings get no item but
         // still use up their index number.
         for( int index = 0; index < backupHistory.size(); index++ )
         {
            Object historyItem = backupHistory.elementAt( index );

            if( historyItem instanceof SavedSettings )
            {
               SavedSettings settings = (SavedSettings)historyItem;
               JMenuItem menuItem = new JMenuItem();
               menuItem.setText( settings.toString() );
               menuItem.setActionCommand( new String( "revert"+index ));
               menuItem.addActionListener( new MenuAction( this, new String( "revert"+index )));
               backupMenu.add( menuItem );
            }
         }

         backupMenu.setEnabled( true );
      }
      else
      {
         // File or empty data has no printer history to revert to.
         backupMenu.setEnabled( false );
      }

      // show the tree and stop creating new nodes
      setLoadingView( false );
      // Final step of every successful load: show the tree, hide progress, and stop node creation
      // so later lookups of unknown names return null.
      progressDialog.setVisible( false );
      buildingNodes = false;
   }    // end of updateBackupMenu

   //----------------------------------------------------setLoadingView

   private void setLoadingView( boolean show )
   {
      // True swaps a "loading" label into the scroll pane; false shows the tree when data is
      // loaded, or the "no config loaded" label and the plain title when editState is STATE_NONE.
      if( show )
      {
         placeholderLabel.setText( "( " + messages.getLabel("loading") + "... )" );
         treeScroll.setViewportView( placeholderLabel );
      }
      else
      {
         if( editState == STATE_NONE )
         {
            placeholderLabel.setText( "( " + messages.getLabel("noConfigLoaded")+ " )" );
            treeScroll.setViewportView( placeholderLabel );
            setTitle( messages.getWindowTitle( "Title" ));
         }
         else
         {
            treeScroll.setViewportView( configTree );
         }
      }
   }

   //---------------------------------------------------------resetConfig
   private void resetConfig( boolean fromPrinter )
   {
      // write final values of the current nodes before erasing them
      if( editState != STATE_NONE )
      {
         // Pending edits of the old nodes are written before the node table is replaced; skipped
         // when nothing was loaded.
         flushNodes();
      }

      // From a printer, the file, language map, language data, names and raw text are dropped;
      // from a file only language data is dropped, because loadFile has just read configData and
      // set configFile, whose name goes into the title.
      if( fromPrinter == true )
      {
         setTitle( title+" [" + printer.getName2() + "]" );
         configFile = null;
         for( int index = 0; index < 7; index++ )
         {
            configData.languageMap[index] = -1;
            configData.fLangExists[index] = false;
            languageData[index] = null;
         }
         for( int config = 0; config < 9; config++ )
         {
            configData.cfgname[config] = null;
         }
         structureText = null;
         featureText   = null;
      }
      else
      {
         for( int index = 0; index < 7; index++ )
         {
            languageData[index] = null;
         }
         setTitle( title+" - " + configFile.getName() );
      }

      // Common reset for both sources: empty node table, node creation on, refreshes allowed, no
      // language loaded yet.
      configNodes = new Hashtable();
      buildingNodes = true;
      updating      = false;
      languageLoaded = false;

      // Factory (0) and base (9) are always present; user configs 1 to 8 appear only when settings
      // for them arrive.
      configPresent[0] = true;
      configPresent[9] = true;
      for( int config = 1; config <= 8; config++ )
      {
         configPresent[config] = false;
      }

      currentConfig = 0;
      copySource    = 0;
      copyTarget    = -1;
      currentLanguage = 0;

      undoManager = new PrinterConfigParser( this );

   }     // end of resetConfig

   //-----------------------------------------------------showLanguage
   public boolean showLanguage( short language )
   {
      // Searches the display-language map for the code; on a match selects that position in the
      // language source and returns true, otherwise returns false and leaves the source as it was.
      for( int mapIndex = 0; mapIndex < 7; mapIndex++ )
      {
         if( configData.languageMap[mapIndex] == language )
         {
            languageSource.selectLanguage( mapIndex );
            return true;
         }
      }

      return false;

   }     // end of showLanguage

   //---------------------------------------------------loadFromConnection
   private boolean loadFromConnection()
   {
      // Refreshes stay off during the load. Each stream is awaited in turn, structure first so
      // nodes exist before settings, names and feature flags look them up; a stream that fails to
      // complete makes the whole load return false.
      updating = true;

      // first, load configuration structure file
      progressDialog.setMessage( messages.getMessage( "loadingConfigStructure" ));
      if( printerLink.structureStream.awaitCompletion() )
      {
         parseConfig( new ConfigTokenReader( printerLink.structureStream ));
      }
      else
      {
         return false;
      }

      // then, load settings file
      progressDialog.setMessage( messages.getMessage( "loadingUserSettings" ));
      if( printerLink.settingsStream.awaitCompletion() )
      {
         readSettings( new ConfigTokenReader( printerLink.settingsStream ));
      }
      else
      {
         return false;
      }

      // then, load configuration names
      progressDialog.setMessage( messages.getMessage( "loadingConfigNames" ));
      if( printerLink.namesStream.awaitCompletion() )
      {
         readConfigNames( printerLink.namesStream );
      }
      else
      {
         return false;
      }

      // then, load feature file
      progressDialog.setMessage( messages.getMessage( "loadingFeatureFile" ));
      if( printerLink.featureStream.awaitCompletion() )
      {
         readHiddenFlags( new ConfigTokenReader( printerLink.featureStream ));
      }
      else
      {
         return false;
      }

      // The children of "display_lan" name the installed languages in list order; e.g. children
      // eng_lan then ger_lan give languageMap[0] = 0 and languageMap[1] = 3.
      ConfigItem displayLanguages = getConfig( "display_lan" );
      if( displayLanguages != null )
      {
         // then, determine what languages are installed
         for( int langIndex = 0; langIndex < 7; langIndex++ )
         {
            ConfigItem thisLanguage = displayLanguages.getChild( langIndex );
            if( thisLanguage == null )
            {
               // we've past the end of the supported languages list
               break;
            }

            if( thisLanguage.languageKey.equals( "eng_lan" ))
            {
               configData.languageMap[langIndex] = 0;
            }
            else if( thisLanguage.languageKey.equals( "ita_lan" ))
            {
               configData.languageMap[langIndex] = 1;
            }
            else if( thisLanguage.languageKey.equals( "fre_lan" ))
            {
               configData.languageMap[langIndex] = 2;
            }
            else if( thisLanguage.languageKey.equals( "ger_lan" ))
            {
               configData.languageMap[langIndex] = 3;
            }
            else if( thisLanguage.languageKey.equals( "spa_lan" ))
            {
               configData.languageMap[langIndex] = 4;
            }
            else if( thisLanguage.languageKey.equals( "dut_lan" ))
            {
               configData.languageMap[langIndex] = 5;
            }
            else if( thisLanguage.languageKey.equals( "por_lan" ))
            {
               configData.languageMap[langIndex] = 6;
            }
            else
            {
               // An unrecognized language keeps the map entry set by resetConfig, and the language
               // source is read to its end.
               System.out.println( "Unknown Language "+thisLanguage.languageKey+" Not Loaded" );
               while( languageSource.read() != -1 ) // drain the language source
               {
               }
            }
         }

         // then, fill in the text for the currently selected language
         progressDialog.setMessage( messages.getMessage( "loadingDisplayText" ));
         // currentLanguage is 0 after a reset, so the first language code is selected in the
         // source before its text is inflated and parsed.
         showLanguage( currentLanguage );

         if( !loadLanguage( currentLanguage ))
         {
            return false;
         }

         updateLanguageCombo( currentLanguage );
      }

      // Refreshes are allowed again before refreshConfigs so that the combos are filled.
      updating = false;
      refreshConfigs( 0 );

      progressDialog.setMessage( messages.getMessage( "buildingMenuTree" ));

      return true;

   }  // end of loadFromConnection

   //---------------------------------------------onPrinterRemoved
   public void onPrinterRemoved(PrinterController printer) {
      // Only the printer this editor holds triggers a disconnect.
      if (this.printer.equals(printer)) {
         disconnect();
      }

   } // end of onPrinterRemoved

   //-----------------------------------------------------disconnect
   private void disconnect()
   {
      // The link is closed before the printer goes back to the parent; both references are
      // cleared, so a second call does nothing.
      if( printer != null )
      {
         if( printerLink != null )
         {
            printerLink.close();
            printerLink = null;
         }
         parent.releasePrinter(printer);
         printer = null;
      }
   }

   //-------------------------------------------------------connect
   final void connect()
   {
      // if unsaved changes, prompt to save file before uploading
      if( confirmSave( true, messages.getMessage( "saveBeforeUpload" ) ))
      {
         // Cancel, or a save that did not happen, stops the upload before anything changes.
         return;
      }

      // Any earlier printer is released before the parent is asked for the selected one.
      disconnect();

      if (parent.needsPrinterSelection(this))
      {
         printer = parent.attachSelectedPrinter(this);

         // connect
         if( printer != null )
         {
            // Order matters: the view and data model are reset before the link exists, and the
            // link's printer model and language source are copied into the editor before loading
            // starts.
            setLoadingView( true );

            // reset the data model for the printer
            resetConfig( true );

            // set the hide flag from the printer's model number
            setHideNoNvm(printer.connection.getModelNumber() < 3);

            // create link
            printerLink = new ConfigTransfer( printer.connection, true );
            configData.printerModel = printerLink.printerModel;

            languageSource = printerLink.languageSource;

            // activate progress dialog
            progressDialog.setMode( 0 );
            progressDialog.setMessage( messages.getMessage( "initializingEditor" ));
            progressDialog.setVisible( true );

            // Set before loading so setLoadingView and updateBackupMenu treat the data as
            // uploaded.
            editState = STATE_UPLOADED;
            // load starts the transfer; loadFromConnection then waits on each stream in turn.
            printerLink.load();

            // load from connection
            if( loadFromConnection() == true )
            {
               // upload successful. populate menu and refresh main window.
               structureText = new String( printerLink.getStructureBytes() );
               featureText   = new String( printerLink.getFeatureBytes() );
               updateBackupMenu();
               // Uploaded data counts as unsaved, so leaving without saving asks first.
               modified = true;
               setMenusEnabled( true );
            }
            else
            {
               // On failure the editor returns to the empty state; the printer stays attached
               // until the next connect or shutdown.
               progressDialog.setVisible( false );
               editState = STATE_NONE;
               setLoadingView( false );
               setMenusEnabled( false );
            }
         }
         else
         {  // open failed
            JOptionPane.showMessageDialog( ConfigEditor.this,
                  messages.getMessage( "unableToConnect" ),
                  messages.getCaption( "error" ),
                  JOptionPane.ERROR_MESSAGE );
         }
      }         // end if connecting
   }            // end of connect

   //----------------------------------------------------startUpload

   private void startUpload()
   {
      // The upload runs through a VClosure built on this editor and started here, so the menu
      // handler returns at once.
      VClosure loader = new VClosure( this );
      loader.start();
   }

   //------------------------------------------------addTreeChildren

   private void addTreeChildren( DefaultMutableTreeNode parentNode )
   {
      // parentIndex advances only for inserted nodes, so tree indices stay contiguous; with
      // children A (hidden), B and C, B goes in at 0 and C at 1.
      int nextChild = 0;
      int parentIndex = 0;
      ConfigItem parent = (ConfigItem)parentNode.getUserObject();
      ConfigItem child = null;

      while(( child = parent.getChild( nextChild++ )) != null )
      {
         // skip hidden items, item types 0 and 4, and items without a name
         if( child.hidden
          || child.type == 0
          || child.type == 4
          || child.names[0] == null )
         {
            // A skipped item's own children are left out with it.
            continue;
         }

         DefaultMutableTreeNode childNode =
            new DefaultMutableTreeNode( child );
         treeModel.insertNodeInto( childNode, parentNode, parentIndex++ );
         // Each item keeps its tree node for later refreshes.
         child.setTreeNode( childNode );

         if( child.hasChildren() )
         {
            addTreeChildren( childNode );
         }
      }
   }

   //-----------------------------------------------------buildTree

   private void buildTree()
   {
      // A new model is built on every call, rooted at "save_menu"; the angled line style is set
      // again and the root selected, so commands reading the selection path always find one.
      ConfigItem root = getConfig( "save_menu" );
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode( root );
      treeModel = new DefaultTreeModel( rootNode );
      addTreeChildren( rootNode );
      configTree.setModel( treeModel );
      configTree.setCellRenderer( new ConfigTreeRenderer() );
      configTree.putClientProperty( "JTree.lineStyle", "Angled" );

      // select the root node
      configTree.setSelectionPath( new TreePath( rootNode.getPath() ));
   }

   //-----------------------------------------------------markLoaded
   private void markLoaded( ConfigItem node )
   {
      // Marks every descendant of node loaded, depth first.
      int nextChild = 0;
      ConfigItem child = null;

      while(( child = node.getChild( nextChild++ )) != null )
      {
         child.loaded = true;
         if( child.hasChildren() )
         {
            markLoaded( child );
         }
      }
   }

   //-----------------------------------------------------markDefaultNodes
   private void markDefaultNodes()
   {
      // Node creation is off so names in MENU_ITEMS missing from the structure yield null and are
      // skipped instead of being added.
      buildingNodes = false;

      for( int index = 0; index < MENU_ITEMS.length; index++ )
      {
         ConfigItem loadedItem = getConfig( MENU_ITEMS[index] );
         if( loadedItem != null )
         {
            loadedItem.loaded = true;

            // mark its children as well, recursively
            markLoaded( loadedItem );
         }
      }

      buildingNodes = true;

   }     // end of markDefaultNodes


   //---------------------------------------------------getHideNoNvm
   public boolean getHideNoNvm()
   {
      return configData.fHide_mCfg_NoNVM;
   }

   //---------------------------------------------------setHideNoNvm
   public void setHideNoNvm( boolean fHideNoNvm )
   {
      configData.fHide_mCfg_NoNVM = fHideNoNvm;
   }

   //---------------------------------------------------getPrinterModel
   public int getPrinterModel()
   {
      return configData.printerModel;
   }

   //------------------------------------------------------getConfig
   public ConfigItem getConfig( String name )
   {
      // Names are cut to their first 16 characters, so two names sharing those characters map to
      // one item. Null gives null; an unknown name gives a new registered item only while
      // buildingNodes is true, otherwise null.
      ConfigItem fetchedItem = null;
      String keyName = null;

      if( name == null )
      {
         return null;
      }
      else if( name.length() > 16 )
      {
         keyName = name.substring( 0, 16 );
      }
      else
      {
         keyName = name;
      }

      if( configNodes.containsKey( keyName ))
      {
         // we've got this item in the hash table, so just return it.
         fetchedItem = (ConfigItem)configNodes.get( keyName );
      }
      else
      {
         // create a new item if the tree is being built
         if( buildingNodes )
         {
            fetchedItem = new ConfigItem( keyName, this );
            configNodes.put( keyName, fetchedItem );
         }
      }

      return fetchedItem;

   }  // end of getConfig

   //----------------------------------------------------findFreePosition
   public Point findFreePosition( Dimension size )
   {
      // Looks for a spot where no open item dialog has its top-left corner. Each column starts at
      // (offsetX, 0) and steps diagonally by 50 pixels; when a column runs off screen, offsetX
      // grows by 33 (50 * 2 / 3 in integer math).
      Point newPosition = new Point( 0, 0 );
      Point dialogPos   = null;
      boolean positionFree = false;
      Dimension step = new Dimension( 50, 50 );
      int offsetX = 0;

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // Example, 1024x768 screen and 300x200 dialog: tries (0,0), (50,50) up to (550,550), because
      // 600 + 200 is not below 768, then restarts at (33,0). A dialog as wide as the screen tries
      // nothing and gets (0,0); if no column has a free spot, the last position reached is
      // returned.
      while(!positionFree )
      {
         // start at the top of the current column
         newPosition.x = offsetX;
         newPosition.y = 0;

         // don't go off the bottom or right edge of the screen
         while(( newPosition.x + size.width < screenSize.width )
             &&( newPosition.y + size.height < screenSize.height ))
         {
            positionFree = true;

            Enumeration enumeration = configNodes.elements();
            while( enumeration.hasMoreElements() )
            {
               ConfigItem configItem = (ConfigItem)enumeration.nextElement();
               if( configItem.dialog != null )
               {
                  // do we already have a window displayed at this position?
                  dialogPos = configItem.dialog.getLocation();
                  // Only an exact corner match counts as occupied; dialogs overlapping at other
                  // positions do not.
                  if(( dialogPos.x == newPosition.x )
                   && ( dialogPos.y == newPosition.y ))
                  {
                     positionFree = false;
                  }
               }
            }

            if( positionFree )
            {
               break;
            }
            else
            {  // otherwise, step down and over from the previous
               // position
               newPosition.x += step.width;
               newPosition.y += step.height;
            }
         }  // end of while( other dialog boxes still on-screen )

         if( positionFree || offsetX + size.width >= screenSize.width )
         {
            break;
         }
         else
         {
            // step to the right by two thirds of the step width
            offsetX += step.width * 2/3;
         }
      }

      return newPosition;

   }  // end of findFreePosition


   //-------------------------------------------------------setLanguage

   public void setLanguage( int languageIndex )
   {
      short language;

      // The argument is a position in the display-language list (0 to 6), not a language code;
      // positions out of range and empty map entries are ignored.
      if( languageIndex < 0 || languageIndex > 6 )
      {
         return;
      }
      else
      {
         language = configData.languageMap[languageIndex];
      }

      // no language installed at this position
      if( language == -1 )
      {
         return;
      }

      // A language not yet read is selected and loaded first; if either step fails, the nodes keep
      // their current language.
      if( !configData.fLangExists[language] )
      {
         // we haven't loaded this featurefile before, do it now
         if( showLanguage( language ) != true
          || loadLanguage( language ) != true )
         {
            return;
         }
      }

      // point all config nodes at the selected language
      Enumeration enumeration = configNodes.elements();
      ConfigItem configItem = null;

      while( enumeration.hasMoreElements() )
      {
         configItem = (ConfigItem)enumeration.nextElement();
         configItem.language = language;
      }

   }     // end of setLanguage

   //------------------------------------------------------isConfigLoaded
   public boolean isConfigLoaded( int config )
   {
      boolean configLoaded = false;

      // Valid slots are 0 to 9; anything else returns false rather than throwing.
      if(( config >= 0 )
       &&( config <=9 )
       && configPresent[config] )
      {
         configLoaded = true;
      }
      return configLoaded;
   }

   //---------------------------------------------------setCurrentConfig
   public boolean setCurrentConfig( int config )
   {
      // Returns false when the slot was accepted and true when it was rejected (out of range or
      // not present), leaving currentConfig unchanged; actionPerformed uses true to put the combo
      // back.
      boolean result = true;

      if(( config >= 0 )
       &&( config <= 9 )
       && configPresent[config] )
      {
         currentConfig = config;

         Enumeration enumeration = configNodes.elements();
         ConfigItem configItem = null;

         while( enumeration.hasMoreElements() )
         {
            configItem = (ConfigItem)enumeration.nextElement();
            // Every node is pointed at the new slot so its dialog and tree label show that
            // config's values.
            configItem.configIndex = config;
         }

         // signal success
         result = false;
      }

      return( result );
   }

   //--------------------------------------------------------parseConfig
   private void parseConfig( Reader filebuffer )
   {
      // Reads items written as "( name token ... )": a number is added as a value, the dot words
      // switch the item's reading mode, a quote starts a string stored for currentLanguage, and
      // any other word is added as a child. Example: "( foo 3 .a bar )" gives foo the value 3,
      // calls beginA, then adds bar as a child.
      ConfigItem currentItem = null;
      StreamTokenizer tokens = null;
      Integer anInteger = new Integer( 0 );
      int tokenType = -1;
      int intValue;

      tokens = new StreamTokenizer( filebuffer );
      tokens.resetSyntax();
      // Only bytes 0x00 to 0x20 separate tokens and all others up to 0xFF are word characters, so
      // "(", ")" and the quote arrive as word tokens and must stand apart from other text.
      tokens.whitespaceChars( 0, 0x20 );
      tokens.wordChars( 0x21, 0xFF );

      try
      {
         do
         {
            tokenType = tokens.nextToken();

            // End of input ends parsing, even inside an unclosed item.
            if( tokenType == tokens.TT_EOF )
            {
               return;
            }

            // outside an item, we ignore everything until we find an open
            // parenthesis immediately followed by a word, which names the
            // config item to fill in
            if(( currentItem == null )
             &&( tokenType == tokens.TT_WORD )
             &&( tokens.sval.equals( "(" )))
            {
               // The word after "(" names the item; anything else drops the opening and scanning
               // goes on.
               tokenType = tokens.nextToken();
               if( tokenType == tokens.TT_WORD )
               {
                  // The item is created only while buildingNodes is true; otherwise an unknown
                  // name yields null, and tokens are ignored until the next "(".
                  currentItem = (ConfigItem)getConfig( tokens.sval );
               }
               else
               {   // item begins with "(" but not followed by word..
                   // we ignore this and start over
                  continue;
               }
            }
            else if( currentItem != null )
            {  // we have a current item. first check that we don't have
               // a magic word.
               if( tokenType == tokens.TT_WORD )
               {
                  try
                  {
                     // first check if it's a number...
                     intValue = Integer.parseInt( tokens.sval );
                     // Numbers are tried first, so a word such as "-12" is always a value and
                     // never a child name.
                     currentItem.addValue( intValue );
                  }
                  catch( NumberFormatException numberfx )
                  {
                     // ...it wasn't numeric, so check for the magic words
                     if( tokens.sval.equals( ")" ))
                     {
                        // end of this config item
                        currentItem = null;
                        continue;
                     }
                     else if( tokens.sval.equals( "\"" ))
                     {
                        // start of a string
                        currentItem.readString( tokens, currentLanguage );
                        continue;
                     }
                     else if( tokens.sval.equals( ".a" ))
                     {
                        currentItem.beginA();
                        continue;
                     }
                     else if( tokens.sval.equals( ".e" ))
                     {
                        currentItem.beginE();
                        continue;
                     }
                     else if( tokens.sval.equals( ".i" ))
                     {
                        currentItem.beginI();
                        continue;
                     }
                     else if( tokens.sval.equals( ".x" ))
                     {
                        currentItem.beginX();
                        continue;
                     }
                     else if( tokens.sval.equals( ".sz" ))
                     {
                        currentItem.beginSz();
                        continue;
                     }
                     else if( tokens.sval.equals( ".iset" ))
                     {
                        currentItem.beginIset();
                        continue;
                     }
                     else if( tokens.sval.equals( ".di" ))
                     {
                        currentItem.beginDi();
                        continue;
                     }
                     else if( tokens.sval.equals( ".ie" ))
                     {
                        currentItem.beginIe();
                        continue;
                     }
                     else if( tokens.sval.equals( ".ei" ))
                     {
                        currentItem.beginEi();
                        continue;
                     }
                     else if( tokens.sval.equals( ".h" ))
                     {
                        // the next token holds the help reference
                        tokens.nextToken();
                        // ".h" takes the next token as the help reference.
                        currentItem.setHelp( tokens.sval );
                        continue;
                     }
                     else if( tokens.sval.equals( ".sset" ))
                     {
                        currentItem.beginSset();
                        continue;
                     }
                     else if( tokens.sval.equals( ".n" ))
                     {
                        currentItem.beginN();
                        continue;
                     }
                     else
                     {
                        // anything else names a child item; children are
                        // added in the order they appear
                        ConfigItem child = (ConfigItem)getConfig( tokens.sval );
                        // Children keep their order of appearance, which is the numbering getChild
                        // uses later.
                        currentItem.addChild( child );
                     }
                  }
               }
            }  // done checking for magic words

         } while( tokenType != StreamTokenizer.TT_EOF );
      }
      catch( IOException ioexc )
      {
         // A read error ends the parse quietly; items read so far stay.
         System.out.println( "Exception "+ioexc+" parsing configuration data" );
      }
   }

   //--------------------------------------------------------setEnabled
   public void setEnabled( boolean enabled )
   {
      // Overrides JFrame.setEnabled without calling it: disabling shows the glass pane, which
      // carries the mouse listeners added in buildUI, with a wait cursor, and enabling hides it
      // again.
      getGlassPane().setVisible( !enabled );
      Cursor waitCursor = new Cursor( enabled ? Cursor.DEFAULT_CURSOR :
                                               Cursor.WAIT_CURSOR );
      getGlassPane().setCursor( waitCursor );
   }

   //----------------------------------------------updateLanguageCombo
   public void updateLanguageCombo( short language )
   {
      // Refills the combo from the children of "display_lan". For file data only languages stored
      // in the file are listed, so positions then follow languageIndex rather than the
      // display-language list.
      if( languageCombo.getItemCount() > 0 )
      {
         languageCombo.removeAllItems();
      }

      ConfigItem displayLanguages = getConfig( "display_lan" );

      for( int langIndex = 0; langIndex < 7; langIndex++ )
      {
         ConfigItem thisLanguage = displayLanguages.getChild( langIndex );
         if( thisLanguage == null )
         {
            // we've past the end of the list of supported languages
            break;
         }

         if( editState == STATE_FILE )
         {
            if( configData.fLangExists[configData.languageMap[langIndex]]
             == true )
            {
               // add the name in the first mapped language, then restore
               // the selected one
               thisLanguage.language = configData.languageMap[0];
               languageCombo.addItem( thisLanguage.toString() );
               thisLanguage.language = configData.languageMap[language];
            }
         }
         else
         {
            languageCombo.addItem( thisLanguage.toString() );
         }
      }       // done adding language names from menu

      // The argument selects an item only if that many items exist; with two items and language 3,
      // nothing is selected.
      if( languageCombo.getItemCount() > language )
      {
         languageCombo.setSelectedIndex( language );
      }

   }     // end of updateLanguageCombo

   //-----------------------------------------------------loadLanguage
   private boolean loadLanguage( short language )
   {
      // The source must already be positioned by showLanguage. The first load runs inside the
      // connect progress; later loads reset the source and show their own progress.
      if( languageLoaded )
      {
         // show progress indicator dialog
         progressDialog.setMode( 0 );
         progressDialog.setMessage( messages.getMessage( "loadingAlternateLanguage" ));
         progressDialog.setVisible( true );

         languageSource.reset();
      }

      if( languageSource.awaitCompletion() == true )
      {
         // currentLanguage is set before parsing so readString stores the strings under this
         // language.
         currentLanguage = language;
         configData.fLangExists[currentLanguage] = true;
         languageInflater.rewind();
         languageInflater.setInput( languageSource );

         // read the decompressed text and pass it to our tokenizer
         try
         {
            StringBuffer featureBuffer = new StringBuffer();
            // Inflated text is gathered in 1024-char chunks until read returns 0 or less, then
            // parsed as a whole like structure text.
            char[] holdingArea = new char[1024];

            for( int bytesRead = languageInflater.read( holdingArea );
                     bytesRead > 0;
                     bytesRead = languageInflater.read( holdingArea ))
            {
               featureBuffer.append( holdingArea, 0, bytesRead );
            }

            StringReader tokenized = new StringReader( new String( featureBuffer ));
            parseConfig( tokenized );
         }
         catch( IOException e )
         {
            return false;
         }

         // The compressed bytes are kept so saveFile can store this language.
         languageData[language] = languageSource.getData();

         if( languageLoaded )
         {
            // close progress indicator dialog
            progressDialog.setVisible( false );
         }
         else
         {  // the first language is loaded without a progress dialog
            languageLoaded = true;
         }
      }
      else
      {
         return false;
      }

      return true;

   }  // end of loadLanguage

   //------------------------------------------------readConfigNames
   private void readConfigNames( InputStream inputStream )
   {
      // Names for configs 1 to 8 arrive as fixed 39-byte records; only the first cfgnamesize - 1
      // bytes are kept, e.g. a limit of 21 keeps 20 characters. At the end of the stream read
      // returns -1, which the mask stores as 0xFF.
      try
      {
         byte[] byteBuffer = new byte[39];
         configData.cfgnamesize = printer.getPrinterLimit();

         for( int config = 1; config <= 8; config++ )
         {
            configData.cfgname[config] = new char[configData.cfgnamesize - 1];

            for( int index = 0; index < 39; index++ )
            {
               byteBuffer[index] = (byte)( inputStream.read() & 0xff );
            }

            String name = new String( byteBuffer, 0, configData.cfgnamesize - 1 );
            configData.cfgname[config] = name.toCharArray();
         }

      }
      catch( IOException ioexc )
      {
         // read errors are ignored
      }

      // A read error keeps the names read so far; the labels are refreshed either way.
      refreshConfigs( 0 );

   }     // end of readConfigNames

   //---------------------------------------------readHiddenFlags
   private void readHiddenFlags( ConfigTokenReader reader )
   {
      // Each line starts with an item name and a word: "h" marks the item hidden, "u" shown,
      // anything else leaves it; the rest of the line is skipped. Both tokens are limited to 16
      // characters, the node key length.
      String token;
      char buffer[] = new char[1];
      ConfigItem item = null;

      // during this operation, we do not want to add new config items,
      // since our only interest here is marking the items already
      // present as "hidden" or not.
      buildingNodes = false;

      do
      {
         token = reader.readToken( 16 );

         if( token != null )
         {
            item = getConfig( token );

            if( item != null )
            {
               token = reader.readToken( 16 );

               if( token.equals( "h" ))
               {
                  item.hidden = true;
               }
               else if( token.equals( "u" ))
               {
                  item.hidden = false;
               }
            }

            // skip the rest of the line
            while( reader.read( buffer, 0, 1 ) > 0 )
            {
               // Characters are read one at a time up to and including the newline, so the next
               // token starts a new line.
               if( buffer[0] == '\n' )
               {
                  break;
               }
            }
         }
      }
      while( token != null );

      // back to normal behavior
      buildingNodes = true;

   }     // end of readHiddenFlags


   //----------------------------------------------------readSettings
   private void readSettings( ConfigTokenReader reader )
   {
      // ConfigReader yields one record per item with name, slot index, type, value and flags until
      // read returns false; node creation is off, so records naming unknown items are skipped.
      ConfigReader configRead = new ConfigReader();
      ConfigItem currentConfig = null;

      buildingNodes = false;
      while( configRead.read( reader ) != false )
      {
         // see if we've run into this item before...
         currentConfig = getConfig( configRead.name );

         // copyConfig also marks the slot present and sets copySource to 0 and copyTarget to that
         // slot, so items without a record keep factory values.
         if( configPresent[configRead.index] == false )
         {
            // a config unit seen for the first time starts as a copy of
            // the factory config
            copyConfig( 0, configRead.index );
         }

         // apply the value only if the item type matches
         if(( currentConfig != null )
          &&( currentConfig.type == configRead.type ))
         {
            // set item value in given config unit
            currentConfig.setValue( configRead.value, configRead.index );
            currentConfig.flags[configRead.index] = configRead.flagValue;
         }

         // move ahead to next nvm item
         configRead.advance();
      }          // end of reading .nvm portion of input file

      buildingNodes = true;

   }     // end of readSettings

   //------------------------------------------------updateMenuLabel
   private void updateMenuLabel( int configIndex )
   {
      // Present slots show their name or " n "; absent ones show the same in brackets and are
      // disabled, e.g. absent slot 3 named Draft shows "[Draft]". The copy-to entry is renamed but
      // stays enabled, so an absent config can be created by copying into it.
      String desc = null;
      boolean enable = true;

      if( configPresent[configIndex] )
      {
         if( configData.cfgname[configIndex] == null )
         {
            desc = new String( " " + configIndex + " " );
         }
         else
         {
            desc = String.valueOf( configData.cfgname[configIndex] );
         }
      }
      else
      {
         if( configData.cfgname[configIndex] == null )
         {
            desc = new String( "[" + configIndex + "]" );
         }
         else
         {
            desc =
               new String( "[" + String.valueOf( configData.cfgname[configIndex] ) + "]" );
         }
         enable = false;
      }

      configMenuNames[configIndex] = desc;
      powerUpNames[configIndex + 1] = desc;

      JMenuItem configItem = null;

      // update the names in the copy from, copy to, delete and download
      // menus. entries for configs without data are disabled, except in
      // the copy to menu.
      configItem =
         (JMenuItem)MessageBundle.findMenuItem( menuBar,
            new String( "copyFrom" + configIndex ));
      configItem.setText( desc );
      configItem.setEnabled( enable );

      configItem =
         (JMenuItem)MessageBundle.findMenuItem( menuBar,
            new String( "copyTo" + configIndex ));
      configItem.setText( desc );

      configItem =
         (JMenuItem)MessageBundle.findMenuItem( menuBar,
            new String( "delete" + configIndex ));
      configItem.setText( desc );
      configItem.setEnabled( enable );

      configItem =
         (JMenuItem)MessageBundle.findMenuItem( menuBar,
            new String( "downld" + configIndex ));
      configItem.setText( desc );
      configItem.setEnabled( enable );

   }

   //------------------------------------------------------refreshConfigs
   public void refreshConfigs( int configIndex )
   {
      // Menu labels for 1 to 8 are always updated; combos and open dialogs only when not updating.
      // configIndex 0 refreshes every unit of each open dialog, any other value only that unit.
      Enumeration enumeration = configNodes.elements();
      ConfigItem configItem = null;

      for( int config = 1; config <= 8; config++ )
      {
         updateMenuLabel( config );
      }

      // don't attempt to refresh anything when we are still in the
      // process of building our menu structure in memory. hence, this
      // method can be executed safely at any time.
      if( updating == false )
      {
         // refill the config and power-up combos
         refreshCombos();

         // update all the dialog boxes which are currently open
         while( enumeration.hasMoreElements() )
         {
            configItem = (ConfigItem)enumeration.nextElement();

            // only items with an open dialog need refreshing
            if( configItem.dialog != null )
            {
               if( configIndex == 0 )
               {
                  configItem.dialog.refreshAll();
               }
               else
               {
                  configItem.dialog.refreshUnit( configIndex );
               }
            }
         }
      }         // end of if not updating right now
   }

   //------------------------------------------actionPerformed
   // note: only handles top-level combo boxes

   public void actionPerformed( ActionEvent e )
   {
      // Only the config and language combos have this listener; any other source is taken as the
      // language combo. A rejected config puts the combo back to currentConfig.
      if( e.getSource() == configCombo )
      {
         if( setCurrentConfig( configCombo.getSelectedIndex() ) == true )
         {
            configCombo.setSelectedIndex( currentConfig );
         }

         // refresh config labels on open windows, and tree nodes
         refreshTree();
      }
      else // must be language
      {
         // Switching may inflate and parse a language, so it runs on a LanguageThread.
         LanguageThread loader = new LanguageThread( this );
         loader.start();
      }
   }

   //-----------------------------------------------------buildUI

   private void buildUI()
   {
      // create menu handlers and include only the menu items we need
      String[] menuNames =
      {
         "open",           "save",           "saveas",         "close",
         "copyFromFact",   "copyFrom1",      "copyFrom2",      "copyFrom3",
         "copyFrom4",      "copyFrom5",      "copyFrom6",      "copyFrom7",
         "copyFrom8",      "copyFromBase",   "copyToFact",     "copyTo1",
         "copyTo2",        "copyTo3",        "copyTo4",        "copyTo5",
         "copyTo6",        "copyTo7",        "copyTo8",        "delete1",
         "delete2",        "delete3",        "delete4",        "delete5",
         "delete6",        "delete7",        "delete8",        "names",
         "factoryEdit",    "expandTree",     "collapseTree",   "refreshTree",
         "angledLines",    "horizLines",     "noLines",        "hide",
         "unhide",         "hideSub",        "unhideSub",      "hideAll",
         "unhideAll",      "downldAll",      "downldNames",    "downldFact",
         "downld1",        "downld2",        "downld3",        "downld4",
         "downld5",        "downld6",        "downld7",        "downld8",
         "upldAll",
      };

      // register a menu action for each command
      for( int index = 0; index < menuNames.length; index++ )
      {
         // Each action's name is its command string, which MenuAction dispatches on; the bundle
         // links menu items to actions by that name, so commands not listed here have no
         // registered action.
         AbstractAction menuAction =
            new MenuAction( this, menuNames[index] );
         messages.registerAction(
            menuAction.getValue(Action.NAME), menuAction );
      }

      // Menus and tool bar are created only after every action is registered.
      menuBar = messages.createMenuBar();
      toolBar = messages.createToolBar();

      setJMenuBar( menuBar );
      getContentPane().setLayout( new BorderLayout() );

      languageCombo.addActionListener( this );
      configCombo.addActionListener( this );

      // the tree cannot be edited in place
      configTree.setEditable( false );

      // create and position GUI controls
      Container con = getContentPane();
      con.setLayout( new BorderLayout() );
      con.add( toolBar, BorderLayout.NORTH );

      // Three label-over-combo pairs: language in column 0, displayed config in column 1, power-up
      // config in column 2, labels in row 0 and combos in row 1.
      JPanel bottomPanel = new JPanel( new GridBagLayout() );
      bottomPanel.setLayout( new GridBagLayout() );

      // create scrollable view of tree
      placeholderLabel =
         new JLabel( "( " + messages.getLabel("noConfigLoaded") + " )" );
      // The label takes the tree's background so swapping between the two keeps the same look.
      placeholderLabel.setBackground( configTree.getBackground());
      placeholderLabel.setOpaque( true );
      placeholderLabel.setVerticalAlignment( SwingConstants.TOP );

      treeScroll = new JScrollPane( placeholderLabel );
      treeScroll.setBackground( Color.white );
      con.add( treeScroll, BorderLayout.CENTER );

      con.add( bottomPanel, BorderLayout.SOUTH );

      JLabel configLabel   = new JLabel( messages.getLabel("displayedConfig") );
      JLabel languageLabel = new JLabel( messages.getLabel("displayedLanguage") );
      JLabel powerLabel    = new JLabel( messages.getLabel("powerUpConfig") );

      // These listeners sit on the glass pane that setEnabled(false) puts in front of the window.
      getGlassPane().addMouseListener( new ConfigMouseAdapter() );
      getGlassPane().addMouseMotionListener( new ConfigMouseMotionListener() );

      bottomPanel.add(
            languageLabel,
            new GridBagConstraintsCreator( 0, 0, 1, 1, 1.0, 1.0,
               GridBagConstraints.WEST,
               GridBagConstraints.NONE,
               new Insets( 0, 5, 0, 5 ), 0, 0 ));
      bottomPanel.add(
            languageCombo,
            new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 1.0,
               GridBagConstraints.WEST,
               GridBagConstraints.HORIZONTAL,
               new Insets( 0, 5, 5, 5 ), 0, 0 ));

      bottomPanel.add(
            configLabel,
            new GridBagConstraintsCreator( 1, 0, 1, 1, 1.0, 0.0,
               GridBagConstraints.WEST,
               GridBagConstraints.NONE,
               new Insets( 0, 5, 0, 5 ), 0, 0 ));
      bottomPanel.add(
            configCombo,
            new GridBagConstraintsCreator( 1, 1, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST,
               GridBagConstraints.HORIZONTAL,
               new Insets( 0, 5, 5, 5 ), 0, 0 ));

      bottomPanel.add( powerLabel,
            new GridBagConstraintsCreator( 2, 0, 1, 1, 1.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE,
               new Insets( 0, 5, 0, 5 ), 0, 0 ));
      bottomPanel.add( powerUpCombo,
            new GridBagConstraintsCreator( 2, 1, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
               new Insets( 0, 5, 5, 5 ), 0, 0 ));

      // pack our combos so they'll be the same fixed size
      Dimension comboSize = languageCombo.getPreferredSize();
      languageCombo.setPreferredSize( comboSize );
      configCombo.setPreferredSize( comboSize );
      powerUpCombo.setPreferredSize( comboSize );

      // disable menus unless user has uploaded settings or opened a file
      setMenusEnabled( false );

      // Places this frame relative to the parent frame.
      WindowLayout.placeDialog( parent, this );


   }

   //------------------------------------------------------setMenusEnabled
   private void setMenusEnabled( boolean enabled )
   {
      // Turns save, save as, edit, view, hide, download, the tool buttons and the three combos on
      // or off together; the revert submenu stays off for file data, which has no backup history.
      JMenuItem mainMenu = null;

      // enable the save menu options if there is something to save
      mainMenu = (JMenuItem)MessageBundle.findMenuItem( menuBar, "save" );
      mainMenu.setEnabled( enabled );
      mainMenu = (JMenuItem)MessageBundle.findMenuItem( menuBar, "saveas" );
      mainMenu.setEnabled( enabled );

      // restore menu cannot be enabled when config is loaded from a file
      mainMenu = (JMenuItem)MessageBundle.findMenuItem( menuBar, "subrevert" );
      if( editState == STATE_FILE )
      {
         mainMenu.setEnabled( false );
      }
      else
      {
         mainMenu.setEnabled( enabled );
      }

      mainMenu = (JMenuItem)MessageBundle.findMenuItem( menuBar, "edit" );
      mainMenu.setEnabled( enabled );
      mainMenu = (JMenuItem)MessageBundle.findMenuItem( menuBar, "view" );
      mainMenu.setEnabled( enabled );
      mainMenu = (JMenuItem)MessageBundle.findMenuItem( menuBar, "hide" );
      mainMenu.setEnabled( enabled );

      // download is enabled any time we've got something to save.
      mainMenu =
         (JMenuItem)MessageBundle.findMenuItem( menuBar, "download" );
      mainMenu.setEnabled( enabled );

      MessageBundle.findToolItem( toolBar, "save" ).setEnabled( enabled );
      MessageBundle.findToolItem( toolBar, "downldAll" ).setEnabled( enabled );

      languageCombo.setEnabled( enabled );
      configCombo.setEnabled( enabled );
      powerUpCombo.setEnabled( enabled );
   }

   //------------------------------------------------------confirmSave

   private boolean confirmSave( boolean offerCancel, String message )
   {
      // Returns true when the caller should stop: the user cancelled, or chose to save and the
      // save did not happen while cancel was offered. Nothing is asked without unsaved changes,
      // and for uploaded data the message is replaced by the upload prompt.
      boolean result = false;
      int response;

      if( modified == true )
      {
         if( offerCancel )
         {
            response = JOptionPane.showConfirmDialog(
               ConfigEditor.this,
               editState == STATE_UPLOADED ? messages.getMessage( "uploadRequired" ) : message,
               messages.getCaption( "question" ),
               JOptionPane.YES_NO_CANCEL_OPTION );
         }
         else
         {
            response = JOptionPane.showConfirmDialog(
               ConfigEditor.this,
               editState == STATE_UPLOADED ? messages.getMessage( "uploadRequired" ) : message,
               messages.getCaption( "question" ),
               JOptionPane.YES_NO_OPTION );
         }

         switch( response )
         {
            // JOptionPane return values and list positions may not
            // be the same, so use static variable names here
            case JOptionPane.YES_OPTION:
               // saveAs clears modified only after a successful save, so a still-set flag means
               // the save was cancelled or failed.
               saveAs();
               if( modified && offerCancel )
               {
                  result = true;
               }
               break;

            case JOptionPane.NO_OPTION:
               // Declining drops the changes as far as later prompts are concerned.
               modified = false;
               break;

            case JOptionPane.CANCEL_OPTION:
               result = true;
               break;

            // Closing the dialog leaves result false, so the caller goes on.
            case JOptionPane.CLOSED_OPTION:
               // do nothing
               break;

         }

      }     // if changes made to current doc

      return result;
   }

   //-----------------------------------------------confirmSaveBeforeExit

   private boolean confirmSaveBeforeExit( boolean offerCancel )
   {
      return confirmSave( offerCancel,
                          messages.getMessage( "saveBeforeExit" ));
   }         // end of confirmSaveBeforeExit

   //-------------------------------------------------------flushNodes
   private void flushNodes()
   {
      // Every node writes its pending edits; resetConfig and shutdown call this before the nodes
      // go away.
      Enumeration enumeration = configNodes.elements();
      ConfigItem configItem = null;
      while( enumeration.hasMoreElements() )
      {
         configItem = (ConfigItem)enumeration.nextElement();
         configItem.flush();
      }
   }

   //--------------------------------------------------------shutdown
   public void shutdown()
   {
      // With data loaded, asks once to save without a cancel choice, writes pending edits,
      // releases the printer and disposes the progress dialog.
      if( editState != STATE_NONE )
      {
         confirmSaveBeforeExit( false );
         flushNodes();
         progressDialog.setVisible( false );
         disconnect();
         progressDialog.dispose();
      }
   }

   //------------------------------------------------showFactoryWarning
   void showFactoryWarning()
   {
      JOptionPane.showMessageDialog( ConfigEditor.this,
            messages.getMessage( "editFactory" ),
            messages.getCaption( "error" ),
            JOptionPane.ERROR_MESSAGE );
   }

   //------------------------------------------------------refreshTree
   public void refreshTree()
   {
      // Marks every node changed, breadth first from the root, so labels are redrawn; does nothing
      // while updating or before a tree exists.
      if( !updating && treeModel != null )
      {
         Enumeration nodes = ((DefaultMutableTreeNode)treeModel.getRoot()).breadthFirstEnumeration();
         while( nodes.hasMoreElements())
         {
            treeModel.nodeChanged( (DefaultMutableTreeNode)nodes.nextElement());
         }
      }
   }

   //-------------------------------------------------------refreshNode
   public void refreshNode( TreeNode node )
   {
      if( !updating && treeModel != null )
         treeModel.nodeChanged( node );
   }

   //---------------------------------------------refreshSubtree
   public void refreshSubtree( ConfigItem subroot )
   {
      // Refreshes each element the item's children() yields, not the item itself or deeper levels;
      // refreshNode applies the same updating and model checks.
      Enumeration nodes = subroot.children();
      while( nodes.hasMoreElements() )
         refreshNode((TreeNode)nodes.nextElement());
   }

   //-----------------------------------------------setCopySource
   private void setCopySource( int source )
   {
      Enumeration nodes;

      // Ignored for slots not present. Sets the "copy from" caption to factory for 0, base for 9
      // or the number otherwise, and has each open dialog select the source unit.
      if( isConfigLoaded( source ))
      {
         nodes = configNodes.elements();
         copySource = source;
         JMenuItem item =
            (JMenuItem)MessageBundle.findMenuItem( menuBar, "subcopyFrom" );
         if( copySource == 0 )
         {
            item.setText( messages.getLabel("copyFrom") + " " + messages.getLabel("factory") );
         }
         else if( copySource == 9 )
         {
            item.setText( messages.getLabel("copyFrom") + " " + messages.getLabel("base") );
         }
         else
         {
            item.setText( new String( messages.getLabel("copyFrom") + " " + copySource ));
         }

         while( nodes.hasMoreElements() )
         {
            ConfigItem node = (ConfigItem)nodes.nextElement();
            if( node.dialog != null )
            {
               node.dialog.setSelectedUnit( copySource );
            }
         }

      }

   }  // end of setCopySource


   //--------------------------------------------------handleCopyFrom
   void handleCopyFrom( String menuCommand )
   {
      // "copyFromN" has its digit at index 8, e.g. "copyFrom5" selects 5.
      if( menuCommand.equals( "copyFromFact" ) == true )
      {
         setCopySource( 0 );
      }
      else if( menuCommand.equals( "copyFromBase" ) == true )
      {
         setCopySource( 9 );
      }
      else
      {
         setCopySource( menuCommand.charAt( 8 ) - '0' );
      }

   }

   //---------------------------------------------------copyConfig
   public void copyConfig( int source, int target )
   {
      // check that source <> target
      if( source != target )
      {
         // check if target = factory, factory protected
         if( (( target == 0 ) && !factoryEditing ))
         {
            // Target 0 is the factory config, writable only while factory editing is on.
            showFactoryWarning();
         }
         else
         {
            // copyTarget is set first because copyToTarget reads both fields; setCopySource does
            // nothing for a source not present, so the previous source is then used.
            copyTarget = target;
            setCopySource( source );
            copyToTarget();
         }
      }
   }

   //--------------------------------------------------copyToTarget
   private void copyToTarget()
   {
      // For every node the target slot takes the source slot's value and flags entries; the target
      // is then marked present, made the undo model, refreshed in open dialogs and counted as a
      // change.
      Enumeration enumeration = configNodes.elements();
      ConfigItem item = null;

      while( enumeration.hasMoreElements() )
      {
         item = ( ConfigItem )enumeration.nextElement();
         item.values[copyTarget] = item.values[copySource];
         item.flags[copyTarget] = item.flags[copySource];
      }

      configPresent[copyTarget] = true;
      undoManager.setModel( copyTarget );
      refreshConfigs( copyTarget );
      modified = true;

   }  // end of copyToTarget

   //----------------------------------------------------applyToNode
   private void applyToNode( DefaultMutableTreeNode selectedNode )
   {
      // Applies the item to the current slot through the undo manager, then refreshes its
      // children; applyNode below does the same for the item's children.
      ConfigItem configItem = (ConfigItem)selectedNode.getUserObject();
      configItem.applyTo( currentConfig, undoManager );
      refreshSubtree( configItem );
   }

   //---------------------------------------------------applyNode
   private void applyNode( DefaultMutableTreeNode selectedNode )
   {
      ConfigItem configItem = (ConfigItem)selectedNode.getUserObject();
      configItem.applyToChildren( currentConfig, undoManager );
      refreshSubtree( configItem );
   }

   //-----------------------------------------------setNodeFlag
   private void setNodeFlag( ConfigItem item, boolean hide )
   {
      // Bit 0x10 of the current slot's flags marks an item hidden; flags 0x03 become 0x13 when
      // hidden and 0x03 again when shown, and other bits are kept.
      if( hide == true )
         item.flags[currentConfig] |= 0x10;
      else
         item.flags[currentConfig] &= ~0x10;
      if( item.dialog != null )
         item.dialog.refreshAll();
   }

   //---------------------------------------------setSelectedHidden
   private void setSelectedHidden( boolean hide )
   {
      // Uses the current selection; the root node is never changed this way.
      DefaultMutableTreeNode selectedNode =
         (DefaultMutableTreeNode)configTree.getSelectionPath().getLastPathComponent();

      // the root node is left unchanged
      if( !selectedNode.equals( treeModel.getRoot()))
      {
         setNodeFlag((ConfigItem)selectedNode.getUserObject(), hide );
         refreshNode( selectedNode );
      }
   }

   //---------------------------------------------------setSubtreeHidden
   private void setSubtreeHidden( boolean hide )
   {
      DefaultMutableTreeNode selectedNode =
         (DefaultMutableTreeNode)configTree.getSelectionPath().getLastPathComponent();
      DefaultMutableTreeNode childNode;
      // The breadth-first walk starts with the selected node itself, then all its descendants.
      Enumeration nodeIterator = selectedNode.breadthFirstEnumeration();

      while( nodeIterator.hasMoreElements() )
      {
         childNode = (DefaultMutableTreeNode)nodeIterator.nextElement();
         setNodeFlag((ConfigItem)childNode.getUserObject(), hide );
         refreshNode( childNode );
      }

      // Hiding from the root would hide "save_menu" too, so its flag is cleared again to keep the
      // root shown.
      if( hide && selectedNode.equals( treeModel.getRoot()))
      {
         ConfigItem home = getConfig( "save_menu" );
         setNodeFlag( home, false );
         refreshNode( selectedNode );
      }
   }

   //-------------------------------------------------setAllHidden
   private void setAllHidden( boolean hide )
   {
      ConfigItem item = null;
      // Covers every node in the table, including items left out of the tree.
      Enumeration configItem = configNodes.elements();

      while( configItem.hasMoreElements() )
      {
         item = ( ConfigItem )configItem.nextElement();
         setNodeFlag( item, hide );
      }

      if( hide )
      {
         ConfigItem home = getConfig( "save_menu" );
         setNodeFlag( home, false );
      }

      refreshTree();
   }

   //------------------------------------------------expandSubtree
   private void expandSubtree( DefaultMutableTreeNode selectedNode )
   {
      // Children are expanded before their parent; expandPath also opens every node on the path to
      // it.
      Enumeration children = selectedNode.children();
      DefaultMutableTreeNode child;

      while( children.hasMoreElements())
      {
         child = (DefaultMutableTreeNode)children.nextElement();
         if( !child.isLeaf())
         {
            expandSubtree(child);
         }
      }

      configTree.expandPath( new TreePath( selectedNode.getPath()));
   }

   //----------------------------------------------------expandTree
   private void expandTree()
   {
      Enumeration children =
         ((DefaultMutableTreeNode)treeModel.getRoot()).children();
      while( children.hasMoreElements())
      {
         expandSubtree((DefaultMutableTreeNode)children.nextElement());
      }
   }

   //-----------------------------------------------collapseSubtree
   private void collapseSubtree( DefaultMutableTreeNode selectedNode )
   {
      // Children are collapsed before their parent, so they stay closed when the parent is
      // reopened.
      Enumeration children = selectedNode.children();
      DefaultMutableTreeNode child;

      while( children.hasMoreElements())
      {
         child = (DefaultMutableTreeNode)children.nextElement();
         if( !child.isLeaf())
         {
            collapseSubtree(child);
         }
      }

      configTree.collapsePath( new TreePath( selectedNode.getPath()));
   }

   //----------------------------------------------------collapseTree
   private void collapseTree()
   {
      Enumeration children =
         ((DefaultMutableTreeNode)treeModel.getRoot()).children();
      while( children.hasMoreElements())
      {
         collapseSubtree((DefaultMutableTreeNode)children.nextElement());
      }
   }

   //----------------------------------------------------handleHide
   void handleHide( String menuCommand )
   {
      // The base slot is read-only here and the factory slot needs factory editing; a recognized
      // command marks the data changed, an unknown one changes nothing.
      if( currentConfig == 9 )
      {
         // cannot modify base config here
         return;
      }
      else if(( currentConfig == 0 )
            &&( factoryEditing == false ))
      {
         // warn user
         showFactoryWarning();
         return;
      }
      else
      {
         // modify config as per user command
         if( menuCommand.equals( "hide" ) == true )
         {
            setSelectedHidden( true );
         }
         else if( menuCommand.equals( "unhide" ) == true )
         {
            setSelectedHidden( false );
         }
         else if( menuCommand.equals( "hideSub" ) == true )
         {
            setSubtreeHidden( true );
         }
         else if( menuCommand.equals( "unhideSub" ) == true )
         {
            setSubtreeHidden( false );
         }
         else if( menuCommand.equals( "hideAll" ) == true )
         {
            setAllHidden( true );
         }
         else if( menuCommand.equals( "unhideAll" ) == true )
         {
            setAllHidden( false );
         }
         else
         {
            // unrecognized menuCommand
            return;
         }

         modified = true;
      }
   }

   //----------------------------------------------------refreshCombos
   private void refreshCombos()
   {
      // suppress alerting of listeners to avoid loops
      configCombo.removeActionListener( this );

      // clear configuration combo box
      if( configCombo.getItemCount() > 0 )
      {
         // The listener is detached around the refill because clearing the combo and adding the
         // first item change the selection and fire action events, which would call
         // setCurrentConfig.
         configCombo.removeAllItems();
      }

      for( int index = 0; index < configMenuNames.length; index++ )
      {
         // All ten names are added, so combo position equals slot number.
         configCombo.addItem( configMenuNames[index] );
      }

      configCombo.revalidate();

      // re-enable change listeners
      configCombo.addActionListener( this );

      // clear power-up configuration combo box
      if( powerUpCombo.getItemCount() > 0 )
      {
         powerUpCombo.removeAllItems();
      }

      for( int index = 0; index < powerUpNames.length; index++ )
      {
         powerUpCombo.addItem( powerUpNames[index] );
      }

      powerUpCombo.revalidate();
   }

   //----------------------------------------------restoreRevision

   void restoreRevision( String menuCommand )
   {
      // "revertN" carries the history position after its six-letter prefix, e.g. "revert2" gives
      // 2. Slots 1 to 8 are cleared and the saved settings read back, each slot starting again as
      // a factory copy before its values apply.
      setCursor( new Cursor( Cursor.WAIT_CURSOR ));

      int historyIndex = new Integer( menuCommand.substring( 6 )).intValue();
      try
      {
         SavedSettings settings =
            (SavedSettings)backupHistory.elementAt( historyIndex );

         // Keeps clearConfig and readSettings from refreshing the view until the restore is done.
         updating = true;
         for( int config = 1; config <= 8; config++ )
         {
            clearConfig( config );
         }

         readSettings( new ConfigTokenReader( settings.getSettings() ));

         // the restored settings count as a change
         modified = true;
         refreshCombos();
         updating = false;

         refreshTree();
      }
      catch( ArrayIndexOutOfBoundsException outofbounds )
      {
         // menu entry does not correspond to an entry in the history
         JOptionPane.showMessageDialog( ConfigEditor.this,
               messages.getMessage( "restoreDataError" ),
               messages.getCaption( "error" ),
               JOptionPane.ERROR_MESSAGE );
      }

      setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
   }

   //-------------------------------------------------------download
   void download( String command )
   {
      // "downldAll" sends every config; "downldNames" clears all config outputs and leaves names
      // as buildSettings set them; "downldFact" or "downldN" sends only slot 0 or N, with names
      // following the downloadNames option.
      progressDialog.setMessage( messages.getMessage( "downloading" ));
      progressDialog.setMode( 1 );

      PrinterSettings settings = buildSettings();
      if( !command.equals( "downldAll" ))
      {
         for( int i = 0; i <= 8; i++ )
            settings.setOutput( i, false );
         if( !command.equals( "downldNames" ))
         {
            settings.setNames( downloadNames );
            if( command.equals( "downldFact" ))
               settings.setOutput( 0, true );
            else
               settings.setOutput( command.charAt(6) - '0', true );
         }
      }

      // downloadSettings runs on a separate DownloadThread, so the menu handler returns at once.
      DownloadThread downloader =
         new DownloadThread( this, settings );
      downloader.start();
   }

   //---------------------------------------------------handleCopyTo
   void handleCopyTo( String menuCommand )
   {
      // Copies from the current copy source; "copyToN" has its digit at index 6, e.g. "copyTo4"
      // gives 4.
      if( menuCommand.equals( "copyToFact" ))
      {
         copyConfig( copySource, 0 );
      }
      else
      {
         copyConfig( copySource, menuCommand.charAt( 6 ) - '0' );
      }

   }

   //---------------------------------------------------clearConfig
   private void clearConfig( int config )
   {
      // Marks the slot absent without erasing node values; buildSettings skips absent slots. If it
      // was shown, both combos fall back to the factory config; if it was the copy source, the
      // source becomes 0.
      configPresent[config] = false;

      if( config == currentConfig )
      {
         currentConfig = 0;
         setCurrentConfig( 0 );
         configCombo.setSelectedIndex( 0 );
         powerUpCombo.setSelectedIndex( 0 );
         refreshTree();
      }

      if( config == copySource )
         copySource = 0;
      refreshConfigs( config );
   }

   //--------------------------------------------------handleDelete

   void handleDelete( String menuCommand )
   {
      // "deleteN" has its digit at index 6, e.g. "delete4" clears slot 4.
      int clearMe = menuCommand.charAt( 6 ) - '0';
      clearConfig( clearMe );
   }

   //-------------------------------------------------toggleNode
   private void toggleNode( DefaultMutableTreeNode selectedNode )
   {
      // Passes the factoryEditing setting to the item's setFactoryEditing, then refreshes its
      // children; this alone does not mark changes.
      ConfigItem configItem = (ConfigItem)selectedNode.getUserObject();
      configItem.setFactoryEditing( factoryEditing );
      refreshSubtree( configItem );
   }


   //------------------------------------------------toggleNodeDirty
   void toggleNodeDirty( DefaultMutableTreeNode selectedNode )
   {
      // Same as toggleNode, but the data also counts as changed.
      toggleNode( selectedNode );
      modified = true;
   }

   //-----------------------------------------------------handleKey
   void handleKey( DefaultMutableTreeNode selectedNode, KeyEvent e )
   {
      // Enter toggles the node in any slot without marking changes; other keys are refused for the
      // base slot, warn on the factory slot without factory editing, then match the menuKeys
      // pairs. Each handled key other than Enter, space included, marks the data changed.
      boolean itemValueChanged = false;
      char key = e.getKeyChar();

      // edit node if enter pressed
      if( key == '\n' || key == '\r' )
      {
         toggleNode( selectedNode );
      }

      // the base config cannot be changed here, and the factory config
      // only while factory editing is on
      else if( currentConfig == 9 )
      {
         // cannot modify base config here
      }
      else if(( currentConfig == 0 )&&( factoryEditing == false ))
      {
         // warn user
         showFactoryWarning();
      }

      // check for flag change
      else if(( key == menuKeys[0] )||( key == menuKeys[1] ))
      {
         // menu keys 0 and 1 ('h' and 'H' by default) hide the selected node
         setSelectedHidden( true );
         itemValueChanged = true;
      }
      else if(( key == menuKeys[2] )||( key == menuKeys[3] ))
      {
         // menu keys 2 and 3 ('u' and 'U' by default) unhide the selected node
         setSelectedHidden( false );
         itemValueChanged = true;
      }
      else if(( key == menuKeys[4] )||( key == menuKeys[5] ))
      {
         // menu keys 4 and 5 (',' and '<' by default) apply to the node
         applyToNode( selectedNode );
         itemValueChanged = true;
      }
      else if(( key == menuKeys[6] )||( key == menuKeys[7] ))
      {
         // menu keys 6 and 7 ('.' and '>' by default) apply to the children
         applyNode( selectedNode );
         itemValueChanged = true;
      }
      else if( key == ' ' )
      {
         // space bar requests refresh
         refreshTree();
         itemValueChanged = true;
      }
      else
      {
         // unrecognized key
         return;
      }

      // note modification
      if( itemValueChanged == true )
         modified = true;
   }

   //----------------------------------------------------setLineStyle
   void setLineStyle( String menuCommand )
   {
      // The "JTree.lineStyle" client property is read by the Metal look and feel; any command
      // other than the two named ones gives "None".
      if( menuCommand.equals( "angledLines" ) == true )
      {
         configTree.putClientProperty( "JTree.lineStyle", "Angled" );
      }
      else if( menuCommand.equals( "horizLines" ) == true )
      {
         configTree.putClientProperty( "JTree.lineStyle", "Horizontal" );
      }
      else
      {
         configTree.putClientProperty( "JTree.lineStyle", "None" );
      }

      // repaint the thing
      refreshTree();
   }

   //---------------------------------------------------writeConfig
   private void writeConfig( ConfigItem item, int config )
   {
      // Pre-order walk: the item writes its value for config to settingsSink, then each child in
      // getChild order does the same.
      int nextChild = 0;
      ConfigItem configItem;

      item.writeTo( config, settingsSink );
      while(( configItem = item.getChild( nextChild++ )) != null )
         writeConfig( configItem, config );
   }

   //-------------------------------------------downloadSettings
   private void downloadSettings( PrinterSettings preparedSettings )
   {
      // Runs on a DownloadThread. Each slot 0 to 8 that is protected and has its state set needs a
      // yes before it is sent; if nothing remains, completion is reported without connecting.
      int total;
      int i;

      // ask before writing protected factory and user configs
      for( i = 0; i <= 8; i++ )
      {
         if( preparedSettings.getProtected( i ) &&
             preparedSettings.getState( i ))
         {
            int answer = JOptionPane.showConfirmDialog( ConfigEditor.this,
               (i == 0)?
                  messages.getMessage( "factoryConfigIsProtected" ):
                  messages.getMessage( "settingsForConfig" ) + " " + i
                  + " " + messages.getMessage( "areProtected" ),
               messages.getCaption( "question" ),
               JOptionPane.YES_NO_OPTION );
            if( answer == JOptionPane.NO_OPTION )
               preparedSettings.setOutput( i, false );
         }
      }

      total = preparedSettings.available();
      if( total == 0 )
      {
         JOptionPane.showMessageDialog( ConfigEditor.this,
               messages.getMessage( "downloadComplete" ),
               messages.getCaption( "information" ),
               JOptionPane.INFORMATION_MESSAGE );
      }
      else if( parent.needsPrinterSelection(this))
      {
         ConfigDownloader downloader = null;
         PrinterController target = null;

         // check that we can use the most-recent printer
         if( printer != null
          && printer.equals(parent.getSelectedPrinter()) )
         {
            // The editor's own printer is reused only when it is the parent's selected printer;
            // otherwise the parent attaches the selected one.
            target = printer;
         }

         // otherwise, allow the user to choose
         else
         {
            target = parent.attachSelectedPrinter(this);
            if (target == null) {
               JOptionPane.showMessageDialog( ConfigEditor.this,
                     messages.getMessage( "unableToConnect" ),
                     messages.getCaption( "error" ),
                     JOptionPane.ERROR_MESSAGE );
            }
         }

         if( target != null )
         {
            // A protected connection is refused with an error and nothing is sent.
            if( !target.connection.isProtected() )
            {
               // i is one past the last config unit here
               downloader = new ConfigDownloader( target, preparedSettings, i,
                                                 powerUpCombo.getSelectedIndex());

               // set up downloader thread to do the work
               progressDialog.setMode( 1 );
               progressDialog.setVisible( true );
               // Polls every 100 ms, copying the downloader's percentage into the dialog until it
               // reports finished; an interrupt only shortens one wait. Success is judged only by
               // reaching 100 percent.
               while( !downloader.isFinished())
               {
                  try
                  {
                     Thread.sleep(100);
                  }
                  catch( InterruptedException e )
                  {
                     // keep polling
                  }

                  progressDialog.setProgress( downloader.getPercent());
               }

               progressDialog.setVisible( false );
               JOptionPane.showMessageDialog( ConfigEditor.this,
                  (downloader.getPercent() == 100)?
                        messages.getMessage( "downloadComplete" ):
                        messages.getMessage( "downloadFailed" ),
                  messages.getCaption( "information" ),
                  JOptionPane.INFORMATION_MESSAGE );
               downloader.cancel();
            }
            else
            {
               JOptionPane.showMessageDialog( ConfigEditor.this,
                  messages.getMessage( "securityViolation" ),
                  messages.getCaption( "error" ),
                  JOptionPane.ERROR_MESSAGE );
            }
            // release the printer unless it was already attached to this
            // editor
            if (!target.equals(printer))
            {
               // A printer attached just for this download goes back to the parent; the editor's
               // own printer stays.
               parent.releasePrinter(target);
            }
         }
      }
   }          // end of downloadSettings

   //-------------------------------------------------openFile
   private void openFile()
   {
      // A cancel or failed save stops here; only an approved choice starts a VClosure2 with this
      // editor and the chosen file.
      progressDialog.setVisible( false );

      // prompt to save current file if it is dirty
      if( confirmSave( true, messages.getMessage( "saveBeforeOpen" ) )
          != true )
      {
         // user didn't press cancel, so let's open a file
         FileChooser chooser = new FileChooser( "cfg", "Configuration Files" );
         chooser.setFileSelectionMode( FileChooser.FILES_ONLY );

         int returnVal = chooser.showOpenDialog(ConfigEditor.this);
         File selectedFile = chooser.getSelectedFile();

         if(returnVal == FileChooser.APPROVE_OPTION)
         {
            if (selectedFile.getName() != null)
            {
               VClosure2 loader = new VClosure2( this, selectedFile );
               loader.start();
            }
         }
      }

   }

   //------------------------------------------------openSettingsStream

   // settings files hold only the program's own classes and core java.lang/java.util types
   private static ObjectInputStream openSettingsStream( InputStream in ) throws IOException
   {
      // Array names lose their leading '[' and, for object elements, the "L...;" wrapper, so
      // "[[Ljava.lang.String;" checks as "java.lang.String" and primitive arrays such as "[B"
      // check as empty and pass. Other names must be exactly in java.lang or java.util, so
      // java.util.zip classes fail, or start with "com.dalvivik.pma."; anything else throws
      // InvalidClassException before loading.
      return new ObjectInputStream( in )
      {
         protected Class resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
         {
            String name = desc.getName();
            int dims = 0;
            while( dims < name.length() && name.charAt( dims ) == '[' )
            {
               dims++;
            }
            if( dims > 0 )
            {
               name = name.charAt( dims ) == 'L' ? name.substring( dims + 1, name.length() - 1 ) : "";
            }
            int dot = name.lastIndexOf( '.' );
            String pkg = dot < 0 ? "" : name.substring( 0, dot );
            if( name.length() > 0 && !pkg.equals( "java.lang" ) && !pkg.equals( "java.util" )
                && !name.startsWith( "com.dalvivik.pma." ))
            {
               throw new InvalidClassException( desc.getName(), "class not allowed in settings file" );
            }
            return super.resolveClass( desc );
         }
      };
   }

   //------------------------------------------------loadFile

   private void loadFile( File fileName )
   {
      // Reads the layout saveFile writes: PrinterSettings, ConfigSaveObject, structure text,
      // feature text, then for each language in map order that is stored an int length and that
      // many bytes. Any change to either method must keep this order.
      PrinterSettings settings = null;
      Object object = null;
      String name = fileName.getPath();

      try
      {
         FileInputStream fis = new FileInputStream( name );
         GZIPInputStream gis = new GZIPInputStream( fis );
         ObjectInputStream ois = openSettingsStream( gis );
         object = ois.readObject();
         if( object instanceof PrinterSettings )
         {
            settings = (PrinterSettings)object;
            try
            {
               // A file holding only settings ends here with EOFException and is handled below as
               // a settings import.
               configData = (ConfigSaveObject)ois.readObject();

               // show progress indicator dialog
               progressDialog.setMode( 2 );
               progressDialog.setTitle( messages.getCaption( "information" ));
               progressDialog.setVisible( true );

               // disconnect from printer, if connected
               if( printerLink != null )
               {
                  progressDialog.setMessage( messages.getMessage( "disconnecting" ) + "..." );
                  disconnect();
               }

               setLoadingView( true );

               // reset the data model for the file
               configFile = fileName;
               resetConfig( false );

               // restore structure file data
               progressDialog.setMessage( messages.getMessage( "loadingConfigStructure" ));
               structureText = (String)ois.readObject();
               // Structure first, creating the nodes, then settings, then hidden flags, the same
               // order as an upload.
               parseConfig( new StringReader( structureText ));

               // restore settings file data
               progressDialog.setMessage( messages.getMessage( "loadingUserSettings" ));
               readSettings( new ConfigTokenReader( settings ));

               // restore feature file data
               progressDialog.setMessage( messages.getMessage( "loadingFeatureFile" ));
               featureText = (String)ois.readObject();
               ByteArrayInputStream bais = new ByteArrayInputStream( featureText.getBytes() );
               readHiddenFlags( new ConfigTokenReader( bais ));

               progressDialog.setMessage( messages.getMessage( "loadingDisplayText" ));

               // store language data
               short languageCount = 0;
               // Language names are indexed by language code and used only for progress text.
               String[] languageNames = messages.getStringArray( "languageNames" );
               languageIndex = new short[7];

               for( short index = 0; index < 7; index++ )
               {
                  short language = configData.languageMap[index];
                  // Only used map entries with fLangExists set are read, matching the languages
                  // saveFile wrote.
                  if((language != -1)&&(configData.fLangExists[language] == true ))
                  {
                     String languageName = " " + languageNames[language] + "...";
                     progressDialog.setDetail( messages.getMessage( "loading" ) + languageName );

                     // read in the compressed data
                     int byteCount = ois.readInt();
                     languageData[language] = new byte[byteCount];
                     for( int byteIndex = 0; byteIndex < byteCount; byteIndex++ )
                     {
                        languageData[language][byteIndex] = ois.readByte();
                     }

                     // now parse the display text out of that data stream
                     currentLanguage = language;
                     languageInflater.rewind();
                     languageInflater.setInput(
                        new ByteArrayInputStream( languageData[currentLanguage] ));
                     progressDialog.setDetail( messages.getMessage( "decompressing" ) + languageName );
                     parseConfig( languageInflater );

                     // E.g. languages at map positions 0 and 3 give languageIndex {0, 3}; a
                     // selectedLanguage equal to map position 3 becomes combo position 1.
                     languageIndex[languageCount] = index;
                     if( index == configData.selectedLanguage )
                     {
                        configData.selectedLanguage = languageCount;
                     }
                     languageCount++;

                  }     // if language is installed
               }        // loading language data
               // Set before updateLanguageCombo so only the stored languages are listed.
               editState = STATE_FILE;

               // fill in language combo
               updating = true;
               // The listener is detached so the refill does not start a LanguageThread.
               languageCombo.removeActionListener( this );
               updateLanguageCombo( configData.selectedLanguage );
               languageCombo.addActionListener( this );
               updating = false;

               // populate menu and refresh main window.
               updateBackupMenu();
               refreshConfigs( 0 );

               // show selected language:
               setLanguage( languageIndex[languageCombo.getSelectedIndex()]);

               setCurrentConfig( 0 );
               setMenusEnabled( true );
               // A freshly loaded file has no unsaved changes.
               modified = false;
               progressDialog.setVisible( false );
               refreshTree();
            }
            catch( EOFException eofexc )
            {
               // just read in the settings
               progressDialog.setVisible( false );
               // Settings alone are applied over the structure already loaded, and the title gets
               // a "(Settings: name)" suffix that replaces any earlier one; with nothing loaded
               // the user is told to load a structure first.
               if( editState != STATE_NONE )
               {
                  readSettings( new ConfigTokenReader( settings ));
                  String existing = getTitle();
                  int suffix = existing.indexOf( " (Settings: " );
                  if( suffix > 0 )
                  {
                     existing = existing.substring( 0, suffix );
                  }
                  setTitle( existing+" (Settings: "+fileName.getName() + ")" );
                  refreshTree();
               }
               else
               {
                  JOptionPane.showMessageDialog( ConfigEditor.this,
                     messages.getMessage( "loadStructFirst" ),
                     messages.getCaption( "error" ),
                     JOptionPane.ERROR_MESSAGE );
               }
            }
            catch( Exception error )
            {
               // Any other failure during a full load leaves the editor empty with the plain
               // title.
               progressDialog.setVisible( false );
               JOptionPane.showMessageDialog( ConfigEditor.this,
                  messages.getMessage( "incorrectFormat" ),
                  messages.getCaption( "error" ),
                  JOptionPane.ERROR_MESSAGE );
               editState = STATE_NONE;
               modified = false;
               setLoadingView( false );
               setMenusEnabled( false );
               configFile = null;
               setTitle( title );
            }
         }
         ois.close();
      }
      catch( Exception ioexc )
      {
         // Reached when the file cannot be opened or its first object cannot be read.
         JOptionPane.showMessageDialog( ConfigEditor.this,
               messages.getMessage( "ioError" ),
               messages.getCaption( "error" ),
               JOptionPane.ERROR_MESSAGE );
         setLoadingView( false );
      }

   }        // end of loadFile

   //-------------------------------------------------buildSettings

   private PrinterSettings buildSettings()
   {
      // Each present slot 0 to 8 is written by walking the tree from "save_menu"; slots with a
      // nonzero "guardsave" value are marked protected, and names go in for every slot that has
      // one, present or not. The base slot 9 is never written.
      PrinterSettings settings = new PrinterSettings();
      ConfigItem home = getConfig( "save_menu" );
      ConfigItem guard = getConfig( "guardsave" );

      // save config 0, 1, to 8 to list of qualified nvms
      settingsSink = settings;
      for( int config = 0; config <= 8; config++ )
      {
         if( configPresent[config] )
         {
            if( guard.guardValue( config ) != 0 )
               settings.setProtected( config, true );
            writeConfig( home, config );
         }
         if( configData.cfgname[config] != null )
            settings.setName( String.copyValueOf( configData.cfgname[config] ),
                              config, configData.cfgnamesize );
      }

      settings.close();

      return settings;
   }    // end of buildSettings

   //-----------------------------------------------getNames
   public boolean getNames()
   {
      return downloadNames;
   }

   //-----------------------------------------------setNames
   public void setNames( boolean names )
   {
      downloadNames = names;
   }

   //------------------------------------------toggleFactoryEdit

   private void toggleFactoryEdit()
   {
      // The menu text names the action the next click performs.
      JMenuItem menuItem = (JMenuItem)MessageBundle.findMenuItem( menuBar, "factoryEdit" );
      if( factoryEditing == true )
      {
         menuItem.setText( messages.getLabel("factoryEdit") );
         factoryEditing = false;
      }
      else
      {
         menuItem.setText( messages.getLabel("noFactoryEdit") );
         factoryEditing = true;
      }
   }

   //-------------------------------------------------showNames
   private void showNames()
   {
      // The name editor gets this editor so it can reach configData.
      new NameEditorFrame( ConfigEditor.this );
   }

   //--------------------------------------------------saveFile

   private boolean saveFile( File fileName )
   {
      // Writes the layout loadFile reads, recording selectedLanguage as the language combo's
      // position; after an upload the raw text comes from the link, otherwise from the stored
      // text. Returns true only when every write succeeded.
      boolean result = false;
      ObjectOutputStream oos = null;

      try
      {
         FileOutputStream fos =
            new FileOutputStream( fileName.getPath() );
         GZIPOutputStream gos = new GZIPOutputStream( fos );
         oos = new ObjectOutputStream( gos );

         // write the settings first
         oos.writeObject( buildSettings() );
         configData.selectedLanguage = (short)languageCombo.getSelectedIndex();

         // then the ui data
         oos.writeObject( configData );

         // write the structure and feature text
         if( editState == STATE_UPLOADED && printerLink != null )
         {
            oos.writeObject( new String( printerLink.getStructureBytes() ));
            oos.writeObject( new String( printerLink.getFeatureBytes() ));
         }
         else
         {
            oos.writeObject( structureText );
            oos.writeObject( featureText );
         }

         // store the data of each language loaded during this session
         for( short index = 0; index < 7; index++ )
         {
            // Languages are written in map order; a language with data also has fLangExists set,
            // which loadFile uses to read the same languages back.
            short language = configData.languageMap[index];
            if(( language != -1 )
             &&( languageData[language] != null ))
            {
               // write it out
               oos.writeInt( languageData[language].length );
               oos.write( languageData[language] );
            }
         }

         oos.flush();
         oos.close();
         result = true;
         configFile = fileName;
         setTitle( title+" - " + configFile.getName() );
      }
      catch( IOException ioexc )
      {
         progressDialog.setVisible( false );
         JOptionPane.showMessageDialog( ConfigEditor.this,
               messages.getMessage( "saveFailed" ),
               messages.getCaption( "error" ),
               JOptionPane.ERROR_MESSAGE );
      }

      return result;
   }        // end of saveFile

   //-------------------------------------------processWindowEvent
   protected void processWindowEvent( WindowEvent we )
   {
      // Closing goes to closeWindow and is not passed on, so the frame's default close operation
      // never runs; other events reach JFrame.
      if( we.getID() == WindowEvent.WINDOW_CLOSING )
      {
         closeWindow();
      }
      else
      {
         super.processWindowEvent( we );
      }
   }  // end of processWindowEvent

   //------------------------------------------------closeWindow
   protected void closeWindow()
   {
      // The window is hidden and the parent told unless the user cancelled or the save did not
      // happen.
      if( confirmSaveBeforeExit( true ) != true )
      {
         setVisible( false );
         parent.hideConfigEditor();
      }
   }

   //----------------------------------------------saveAs

   private void saveAs()
   {
      // A cancelled chooser saves nothing; a successful save makes the file current and clears the
      // change flag.
      File selectedFile = null;
      boolean result = false;

      FileChooser chooser = new FileChooser( "cfg", "Configuration Files" );

      int returnVal = chooser.showSaveDialog( ConfigEditor.this );
      if( returnVal == FileChooser.APPROVE_OPTION )
      {
         selectedFile = chooser.getSelectedFile();
         // attempt to save
         result = saveFile( selectedFile );
         if( result == true )
         {
            modified   = false;
            configFile = selectedFile;
            setTitle( title+" - " + configFile.getName() );
         }
      }
   }              // end of saveAs

   /**
    * Static entry that runs loadFile on the given editor.
    */
   static void access$400( ConfigEditor editor, File file )
   {
      editor.loadFile( file );
   }

   //=================================================================
   //==============================================inner class DownloadThread

   static class DownloadThread extends Thread
   {
      /**
       * Settings are prepared on the calling thread; run performs the whole download with them.
       */
      PrinterSettings settings;
      private final ConfigEditor editor;

      //------------------------------------------------constructor
      public DownloadThread( ConfigEditor cfgEditor, PrinterSettings configData )
      {
         editor = cfgEditor;
         settings = configData;
      }

      public void run()
      {
         editor.downloadSettings( settings );
      }
   }     // end of class DownloadThread



   //=================================================================
   //==============================================inner class LanguageThread

   static class LanguageThread extends Thread
   {
      private final ConfigEditor editor;

      public LanguageThread( ConfigEditor cfgEditor )
      {
         editor = cfgEditor;
         // MAX_PRIORITY - 2 is priority 8.
         setPriority( MAX_PRIORITY - 2 );
      }

      /**
       * For file data the combo position maps through languageIndex; otherwise it already is a
       * display-language list position. The tree is refreshed afterwards.
       */
      public void run()
      {
         // new language combo requires new labels...
         if( editor.editState == STATE_FILE )
         {
            editor.setLanguage( editor.languageIndex[editor.languageCombo.getSelectedIndex()]);
         }
         else
         {
            editor.setLanguage( editor.languageCombo.getSelectedIndex() );
         }
         editor.refreshTree();
      }
   }     // end of class LanguageThread



   //=================================================================
   //==============================================inner class MenuAction
   //
   // pass menu commands along to the config editor
   // via the Action event mechanism

   static class MenuAction extends AbstractAction
   {
      private final ConfigEditor editor;

      //------------------------------------------------constructor

      public MenuAction( ConfigEditor cfgEditor, String menuName )
      {
         // The action's name doubles as the command dispatched below.
         super( menuName );

         editor = cfgEditor;
      }

      //-------------------------------------------------actionPerformed
      // dispatch the menu command to the editor

      public void actionPerformed( ActionEvent e )
      {
         // the command is the name of this action
         String actionSource = getValue(Action.NAME).toString();

         // open
         if( actionSource.equals( "open" ))
         {
            editor.openFile();
         }
         // save
         else if( actionSource.equals( "save" ))
         {
            // Save reuses the current file when there is one and otherwise behaves like save as.
            if( editor.configFile == null )
            {
               editor.saveAs();
            }
            else
            {
               if( editor.saveFile( editor.configFile ) == true )
               {
                  editor.modified = false;
               }
            }
         }

         // save as
         else if( actionSource.equals( "saveas" ))
         {
            editor.saveAs();
         }

         // restore revision
         else if( actionSource.startsWith( "revert" ))
         {
            // Revert items are created by updateBackupMenu with the history position in the
            // command.
            editor.restoreRevision( actionSource );
         }

         // close
         else if( actionSource.equals( "close" ))
         {
            editor.closeWindow();
         }

         // copy from config
         else if( actionSource.startsWith( "copyFrom" ))
         {
            // The "copyFrom" and "copyTo" prefixes do not overlap, so their order does not matter.
            editor.handleCopyFrom( actionSource );
         }

         // copy to config
         else if( actionSource.startsWith( "copyTo" ))
         {
            editor.handleCopyTo( actionSource );
         }

         // delete config
         else if( actionSource.startsWith( "delete" ))
         {
            editor.handleDelete( actionSource );
         }

         // name list
         else if( actionSource.equals( "names" ))
         {
            editor.showNames();
         }

         // toggle factory editing
         else if( actionSource.equals( "factoryEdit" ))
         {
            editor.toggleFactoryEdit();
         }

         // expand tree
         else if( actionSource.equals( "expandTree" ))
         {
            editor.expandTree();
         }

         // collapse tree
         else if( actionSource.equals( "collapseTree" ))
         {
            editor.collapseTree();
         }

         // refresh tree
         else if( actionSource.equals( "refreshTree" ))
         {
            editor.refreshTree();
         }

         // line style
         else if( actionSource.equals( "angledLines" ) ||
                  actionSource.equals( "horizLines" ) ||
                  actionSource.equals( "noLines" ))
         {
            editor.setLineStyle( actionSource );
         }

         // hide submenus
         else if( actionSource.startsWith( "hide" ))
         {
            // Catches hide, hideSub and hideAll; the unhide commands do not start with "hide" and
            // reach the next test.
            editor.handleHide( actionSource );
         }

         // unhide submenus
         else if( actionSource.startsWith( "unhide" ))
         {
            editor.handleHide( actionSource );
         }

         // download menu
         else if( actionSource.startsWith( "downld" ))
         {
            // Every download command, including downldAll and downldNames, goes to download.
            editor.download( actionSource );
         }

         // upload configuration menu
         else if( actionSource.equals( "upldAll" ))
         {
            editor.startUpload();
         }

         else
         {
            // Unregistered commands are only logged.
            System.out.println( "No action defined yet for " + actionSource );
         }
      }
   }     // end of class MenuAction

}        // end of class ConfigEditor

//====================================================end ConfigEditor
