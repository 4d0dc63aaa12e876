package com.dalvivik.pma.cst;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PrintJobTask;
import com.dalvivik.pma.dialogs.AuthDialog;
import com.dalvivik.pma.dialogs.WarningPasswordDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.scramble.BitScrambler;
import com.dalvivik.pma.util.ByteAccumulator;
import com.dalvivik.pma.util.BundleReader;
import com.dalvivik.pma.util.CaptureByteParser;
import com.dalvivik.pma.util.PrinterDownloadTask;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
 * Editor window for CST bundles.
 *
 */
public class CstManager extends JFrame implements ChangeListener {

    public static final int ZERO       = 0;
    public static final int VERSION = 4;
    public static final MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");

    protected static Vector protocols = new Vector();
    protected static Vector patterns = new Vector();
    protected static Vector infos = new Vector();
    
    protected static final int PAGE_SIZE = 8;
    protected static final int MAX_CSTS = 8*PAGE_SIZE;
    
    private static boolean insertMode = true;

    private DataFlavor cstFlavor = new DataFlavor(Vector.class, null);

    private static int usedBytes = 0;
    
    private static final String UNTITLED = "Untitled";
    
    private boolean dirty = false;
    
    private BundleReader fileIO = new BundleReader();
    
    private String title = null;
    
    private JProgressBar spaceBar = new JProgressBar(0,100);

    private JLabel errorLabel = new JLabel("");

    private JLabel warningLabel = new JLabel("");

    private JLabel sizeLabel = new JLabel("");

    private JLabel modeLabel = new JLabel("");

    private PrinterConnection printerLink = null;
    private PrinterConnection downloadLink = null;
    private Vector clipboardRows = null; // contains objects copied/cut to
                                         // clipboard

    protected Vector tables = new Vector( MAX_CSTS );
    
    protected JPanel statusPanel = new JPanel( new GridBagLayout() );
    protected JPanel editPanel = new JPanel( new GridBagLayout() );

    protected JPanel leftPanel = new JPanel( new BorderLayout() );
    protected JPanel tabArea = new JPanel( new BorderLayout() );
    protected JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.TOP );
    protected CstTabbedPane pageTabs = new CstTabbedPane( this, 0 );
    protected CstTabbedPane groupTabs[] = new CstTabbedPane[PAGE_SIZE];
    
    protected CommandPanel entryEditor;
    protected File currentFile = null;
    
    protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    protected BundleTree errorTree = new BundleTree( this, rootNode );
    
    protected JScrollPane treeScroll = new JScrollPane( errorTree );
    protected JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT,
                                                     leftPanel,
                                                     null);

    private JButton   newButton = new JButton( resources.getString( "new" ) );
    private JButton   appendButton = new JButton( resources.getString( "append" ) );
    private JButton   insertButton = new JButton( resources.getString( "insert" ) );
    private JButton   updateButton = new JButton( resources.getString( "update" ) );

    private ControlSequence currentEntry = null;

    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    protected Toolkit toolkit;
    protected ProductFrame parent = null;
    protected CstTestFrame testDialog = null;    
    protected int errorCount = 0;
    protected int warningCount = 0;
    protected static String bundlePassword = "";

    private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
    
    private JDialog dialog = optionPane.createDialog(this, resources.getTitle("information"));
    
    private CaretListener caretListener = new CaretListener(){
        public void caretUpdate(CaretEvent e) {
            if (e.getSource() instanceof InputEditor) {
                updatePasteState();
                resources.setActionsEnabled( new String[] {"copy", "cut", "delete"},
                                              (e.getDot() != e.getMark()) );                                              
                resources.setActionEnabled( "selectall", false );
            }
        }
    };

    public CstManager() {
        this(null);
    }

    /**Construct the frame*/
    public CstManager(ProductFrame parent) {

        try {
            this.parent = parent;    
            entryEditor = new CommandPanel();
            entryEditor.addCaretListenerToFields( caretListener );
            title  = resources.getText("Title");
            initUi();
            enableEvents( AWTEvent.WINDOW_EVENT_MASK );
            refreshStatus( false );
            
            dialog.setTitle(resources.getTitle("information"));
            dialog.setModal(false);
                    
            if (parent != null)
                WindowLocator.placeWindow(parent, this);
            else 
                WindowLocator.centerOnScreen(this);
                

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /** Builds the window layout and registers the actions. */
    private void initUi() throws Exception {
        setSize( new Dimension( 600,500 ) );
        setTitle( title );

        Container pane = this.getContentPane();
        pane.setLayout( new BorderLayout() );
        
        Component target = this.getGlassPane();
        target.addMouseListener( new GlassPaneMouseListener( this ) );
        target.addKeyListener(   new GlassPaneKeyListener( this ) );
        target.addMouseMotionListener( new GlassPaneMotionListener(this) );

        String [] commands = {
            "new",
            "newcst",
            "open",
            "close",
            "save",
            "saveas",
            "password",
            "print",
            "rename",
            "import",
            "quit",
            "cut",
            "copy",
            "paste",
            "delete",
            "delcst",
            "selectall",
            "find",
            "replace",
            "testcst",
            "upload",
            "download",
            "validateBundle",
            "options",
            "jcbUpUseLastSelected",
            "jcbDownUseLastSelected",
            "help",
            "about",
            "inputFocus",
            "outputFocus",
            "insertMode",
            "newEntry",
            "appendEntry",
            "insertEntry",
            "updateEntry",
            "addInfo",
            "definePatterns",
            "defineProtocols" };


        for( int i = 0; i < commands.length; i++ ) {

            AbstractAction action = new CommandAction( this, commands[i] );
            resources.registerAction( action.getValue("Name"), action );

        }

        spaceBar.setToolTipText( resources.getTooltip("spaceUsed") );
        spaceBar.setStringPainted(true);
        spaceBar.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        sizeLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        errorLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        warningLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        modeLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));    
        modeLabel.setText( insertMode ? resources.getString("insert")     
                                      : resources.getString("overwrite") );

        statusPanel.add( sizeLabel,
                         new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.EAST,
                                             GridBagConstraints.BOTH,
                                             new Insets(1, 0, 0, 1), 5, 0)  );

        statusPanel.add( spaceBar,
                         new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(1, 1, 0, 1), 5, 0)  );

        statusPanel.add( errorLabel,
                         new GridBagConstraintsCreator(2, 0, 1, 1,   0.0, 0.0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.BOTH,
                                            new Insets(1, 0, 0, 1), 5, 0)    );

        statusPanel.add( warningLabel,
                         new GridBagConstraintsCreator(3,0,1,1,0.0, 0.0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.BOTH,
                                            new Insets(1, 0, 0, 1), 5, 0)   );

        statusPanel.add( modeLabel,
                         new GridBagConstraintsCreator(4, 0, 1, 1,   0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.VERTICAL,
                                            new Insets(1, 0, 0, 1), 5, 0)    );

        pane.add(statusPanel, BorderLayout.SOUTH);


        newButton.addActionListener( resources.getAction("newEntry") );
        appendButton.addActionListener( resources.getAction("appendEntry") );
        insertButton.addActionListener( resources.getAction("insertEntry") );
        updateButton.addActionListener( resources.getAction("updateEntry") );

        editPanel.add( entryEditor,
                       new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 5, 5, 5), 0, 0)   );

        JPanel buttonPanel = new JPanel( new GridBagLayout() );
        buttonPanel.add( newButton,
                         new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        buttonPanel.add( appendButton,
                     new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets( 3, 0, 0, 0 ), 0, 0) );
        buttonPanel.add( insertButton,
                     new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets( 0, 0, 3, 0 ), 0, 0) );
        buttonPanel.add( updateButton,
                     new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.SOUTH,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets( 0, 0, 0, 0 ), 0, 0) );

        editPanel.add( buttonPanel,
                       new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(5, 5, 5, 5), 0, 0)  );

        editPanel.setBorder( new EtchedBorder() );


        menuBar = resources.createMenuBar( parent == null ? "menubara"
                                                          : "menubar" );
        setJMenuBar( menuBar );

        toolBar = resources.createToolBar( parent == null ? "toolbara" 
                                                          : "toolbar" );
        toolBar.setFloatable( false );

        JPanel topPanel = new JPanel( new GridBagLayout() );
        topPanel.add( toolBar,
                       new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(5, 0, 0, 0), 0, 0) );

        topPanel.add( editPanel,
                       new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0) );


        JPanel westPanel = new JPanel( new GridLayout(1, 0, 2, 2) );

        AbstractButton button = new JButton(resources.getTitle("editInfo"));
        button.addActionListener( resources.getAction("addInfo") );
        westPanel.add(button);

        button = new JButton(resources.getString("definePatterns"));
        button.addActionListener( resources.getAction("definePatterns") );
        westPanel.add( button );

        button = new JButton(resources.getString("defineProtocols"));
        button.addActionListener( resources.getAction("defineProtocols") );
        westPanel.add( button );

        tabArea.add( pageTabs, BorderLayout.CENTER );

        leftPanel.add( westPanel, BorderLayout.SOUTH );
        leftPanel.add( tabArea, BorderLayout.CENTER );
        
        addDefaultTable();

        pageTabs.addChangeListener( this );


        pane.add( splitPane, BorderLayout.CENTER );
        pane.add( topPanel, BorderLayout.NORTH );

        splitPane.setDividerSize(0);
        errorTree.setRootVisible( false );
        entryEditor.loadCommand( new ControlSequence() );

        this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        toolkit = Toolkit.getDefaultToolkit();

    }
    
    private void addDefaultTable() {
        
        addTable( tables.size(), null );
    }

    private void addTableAt( int index ) {
        
        addTable( index,  null );
    }

    private void addTable( int index, CharacterSequenceTable table ) {
        
        if (table == null) {
            
            table = new CharacterSequenceTable( "CST" + "-" + (tables.size() + 1));
        }

        tables.add( new CstTable( this, table )
                      );
        
        rebuildTabs();
    }



    public void stateChanged( ChangeEvent e ) {
        
        Object source = e.getSource();
        
        if ( source instanceof JTabbedPane ) {
            
            if (source instanceof CstTabbedPane) {
                
                CstTable table = ((CstScrollPane) ((CstTabbedPane)
                                           source).getSelectedComponent()).getTable();
                
                table.setRowSelectionInterval( 0, 0 );
                table.requestFocus();
            }
            
            resources.getAction("print").setEnabled(false);

            refreshStatus( this.dirty );

        } else if (source instanceof BoundedRangeModel) {
            
            Action action = resources.getAction("copy");
            
            if (action != null) {
                
                action.setEnabled( ((BoundedRangeModel) source).getMaximum() > 1 ); 
            }
        }
    }


    // ----- UTILITIES AND HELPER METHODS -----

    public void setEnabled( boolean newState ) {
        
        getGlassPane().setVisible( !newState );
        getGlassPane().setCursor( new Cursor( newState ? Cursor.DEFAULT_CURSOR
                                                       : Cursor.WAIT_CURSOR) );
    }

    private void newEntry() {
        
        currentEntry = new ControlSequence();
        entryEditor.loadCommand( currentEntry );
    }

    private boolean validateEntry( ControlSequence cs ) {
        
        if ( cs.getInputs().size() <= 0 ) {
            
            JOptionPane.showMessageDialog( this,
                                           resources.getMessage("missingInput"),
                                           resources.getTitle("information"),
                                           JOptionPane.INFORMATION_MESSAGE );

            return false;
        }

        if ( cs.getMode() == 10
             && !cs.hasExtraOutputs() ) {

            JOptionPane.showMessageDialog( this,
                                           resources.getMessage("missingProtocol"),
                                           resources.getTitle("information"),
                                           JOptionPane.INFORMATION_MESSAGE );
            return false;
        }

        return true;
    }

    private void appendEntry( ControlSequence cs ) {
        
        if ( validateEntry( cs ) ) {

            CharacterSequenceTable cst = getCurrentModel();
            int n = cst.appendEntry( cs );

            if ( n != 0 ) {
                
                int choice = showEntryError( n,
                                             resources.getString("append") );
                if (choice == 0) {
                    
                    this.currentEntry = cs;
                    cst.addEntry( currentEntry );
                }
            } else {
                
                this.currentEntry = cs;
            }
        }
    }


    private void insertEntry( ControlSequence cs ) {
        
        if ( validateEntry( cs ) ) {

            int selectedRow = getCurrentTable().getSelectedRow();
            CharacterSequenceTable cst = getCurrentModel();

            if ( cst.getRowCount() == 0 || selectedRow != -1 ) {

                int n = cst.tryInsertEntryAt( cs, selectedRow );

                if ( n != 0 ) {

                    int choice = showEntryError( n,
                                                 resources.getString("insert"));

                    if (choice == 0) {

                        this.currentEntry = cs;
                        cst.insertEntry( cs, selectedRow );
                    }
                } else {
                    
                    this.currentEntry = (ControlSequence) cs.clone();
                }

            } else {
                
                JOptionPane.showMessageDialog( this,
                                               resources.getMessage("selectEntryFirst"),
                                               resources.getTitle("information"),
                                               JOptionPane.INFORMATION_MESSAGE );
            }
        }
    }

    private void updateEntry(ControlSequence cs) {

        if (validateEntry(cs)) {

            CharacterSequenceTable cst = getCurrentModel();
            int n = cst.replaceEntry(currentEntry, cs, false);

            if (n != 0) {

                int choice = showEntryError(n, resources.getString("update"));

                if (choice == 0) {

                    cst.replaceEntry(currentEntry, cs, true);
                    currentEntry = cs;
                }
            } else {
                
                currentEntry = cs;
            }
        }
    }

    public int countEntries() {
        
        Enumeration models = tables.elements();

        int total = 0;

        while ( models.hasMoreElements() ) {
            
            total += ((CharacterSequenceTable)
                      ((CstTable) models.nextElement()).getModel()).getLength();
        }
                
        return total;
    }
    
    public void processKeyEvent(KeyEvent ke) {
        
        super.processKeyEvent(ke);
        
        if (!(getFocusOwner() instanceof JMenuItem)) { // hotkeys not enabled when menu is opened

            int modifiers = ke.getModifiers();
            int keyCode = ke.getKeyCode();

            switch ( ke.getID() ) {
                
                case KeyEvent.KEY_PRESSED :
                    
                    if (keyCode == KeyEvent.VK_INSERT) {
                        
                        insertMode = !insertMode;
                        modeLabel.setText( insertMode ? resources.getString("insert")
                                                      : resources.getString("overwrite") );
                        
                    } else if (( modifiers & KeyEvent.ALT_MASK ) != 0 ) {
                        
                        if (keyCode == KeyEvent.VK_I) {
                            
                            entryEditor.focusField('I');
                            
                        } else if (keyCode == KeyEvent.VK_O) {
                            
                            entryEditor.focusField('O');
                            
                        } else if (keyCode == KeyEvent.VK_S) {
                            
                            getCurrentTable().requestFocus();
                        }
                    }
                    
                    break;

            } // end of switch
            
        }
    }
    
    private int showEntryError( int n, String command ) {
        
        int choice = 0;
        
        switch ( n ) {
            
            case 1 :
                
                JOptionPane.showMessageDialog( this,
                                               resources.getMessage("outofworkspace"),
                                               resources.getTitle("error"),
                                               JOptionPane.ERROR_MESSAGE );

                choice = 1;
                
                break;

            case 2 :
                
                choice = JOptionPane.showConfirmDialog(
                            this,
                            resources.getMessage("entryduplication1") + command + " "+
                            resources.getMessage("entryduplication2"),
                            resources.getTitle("question"),
                            JOptionPane.YES_NO_OPTION );

                break;

            case 3 :
                
                JOptionPane.showMessageDialog( this,
                                               resources.getMessage("entrydoesnotexist"),
                                               resources.getTitle("error"),
                                               JOptionPane.ERROR_MESSAGE );
                choice = 1;
                
                break;

            default:
                
                JOptionPane.showMessageDialog( this,
                                               resources.getMessage("unknownerror"),
                                               resources.getTitle("error"),
                                               JOptionPane.ERROR_MESSAGE );
                choice = 1;
                break;
        }

        return choice;
    }


    private void quit() {
        
        if ( confirmDiscard() != JOptionPane.CANCEL_OPTION ) {
        
            if ( parent == null ) {
                
                System.exit(0);
                
            } else {
                
                dispose();

                if (testDialog != null) {
                    
                    testDialog.setVisible( false );
                    testDialog = null;
                }
               
                patterns.removeAllElements();
                protocols.removeAllElements();
                infos.removeAllElements();
            }
        }
    }
    
    private void closeIfConfirmed( boolean isExiting ) {
        
        if ( !confirmClose( isExiting ) ) {
            
            dispose();
        }
    }
    
    public void requestClose() {
        closeIfConfirmed( false );
    }
    
    public void handleAction(ActionEvent ae){
        // No actions
    }
    
    // Intercept window events so paste action can be enabled/disabled based
    // on clipboard contents each time app's window is activated
    protected void processWindowEvent(WindowEvent e) {

        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            
            quit();
             
        } else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            
            updatePasteState();
        }
    }
    
    private void updatePasteState() {
        
        Action action = resources.getAction("paste");
        action.setEnabled(false);     

        Transferable content = toolkit.getSystemClipboard().getContents(this);
        if (content == null)
            return;

        try {
            Component focusOwner = getFocusOwner();

            if (focusOwner instanceof CstTable) {

                if (content.isDataFlavorSupported(cstFlavor)) {
                    Vector v = (Vector) content.getTransferData(cstFlavor);
                    action.setEnabled(v.elementAt(0) instanceof ControlSequence);
                }

            }
            else if (focusOwner instanceof InputEditor) {

                if (!content.isDataFlavorSupported(cstFlavor)) {
                    action.setEnabled(content.isDataFlavorSupported(DataFlavor.stringFlavor));
                }
            }
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    // -------------------
    // ----- ACTIONS -----
    // -------------------
    
    private void newCst() {
        
        int nCst = tables.size();
        
        if (nCst < MAX_CSTS) {
        
            String initName = "CST" + "-" + (nCst+1);
            
            String cstName = askCstName(initName);
            
            if (cstName != null) {
                
                addTable( nCst, new CharacterSequenceTable(cstName) );
                selectCst( nCst );
                entryEditor.loadCommand( new ControlSequence() );
            }
            
        } else {
            
            JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
        }
    }
    
    private String askCstName( String initValue ) {
        
        boolean dupName   = true, done = false;
        String newName    = null;
        
        while (!done) {
            
            dupName = false;
            
            newName = (String) JOptionPane.showInputDialog( 
                                    this,
                                    resources.getMessage("inputcstname"),
                                    resources.getTitle("question"),
                                    JOptionPane.QUESTION_MESSAGE,
                                    null, null, initValue );
            
            if ( newName != null ) {
                
                newName = newName.substring( 0, Math.min( newName.length(), 8 )).trim();		    
                Enumeration models = tables.elements(); 
                
                while ( models.hasMoreElements() ) {
                    
                    if ( newName.equals ( ((CharacterSequenceTable)
                                           ((CstTable) models.nextElement()).getModel()).getName())) {
                        
                        JOptionPane.showMessageDialog( this,
                                                       resources.getMessage("cstAlreadyExist"),
                                                       resources.getTitle("information"),
                                                       JOptionPane.INFORMATION_MESSAGE );
                        
                        dupName = true;
                        initValue = newName;
                        
                        break;
                    }
                }
                
                if ( !dupName ) {
                    
                    done = true;
                }
                
            } else {
                
                done = true;
            }
        }
        
        return newName;
    }
    
    private void renameCst() {
        
        CharacterSequenceTable cst = getCurrentModel();
        
        String newName  = askCstName( cst.getName() );
        
        if ( newName != null ) {
            
            CstTabbedPane page = isSinglePage() ? pageTabs
                                       : groupTabs[ tabbedPane.getSelectedIndex() ];
            
            page.setTitleAt( page.getSelectedIndex(), newName );
            cst.setName( newName );
            refreshStatus( true );
        }
    }
    
    Vector getModels() {
        
        Vector values = new Vector();
        
        for (Enumeration e = tables.elements(); e.hasMoreElements();) {
        
            values.addElement( ((CstTable) e.nextElement()).getModel() );
        }
            
        return values;
    }

    private void importCst() {
        
        BundleImportDialog dialog = new BundleImportDialog( this, title );
        
        dialog.setItems( getModels() );
        dialog.setVisible( true );
        
        if ( dialog.getResult() == BundleImportDialog.RESULT_CANCEL ) {
            
            Vector items = dialog.getItems();
            if ( items.size() > 0 ) {
                try {

                    loadBundles( items, true );
                    
                } catch ( Exception ex ) {
                    
                    System.out.println( "Cstmanager.importActionPerformed() - " + ex );
                }
            } else {
                
                JOptionPane.showMessageDialog( this,
                                               resources.getMessage("hasNoItems"),
                                               resources.getTitle("information"),
                                               JOptionPane.INFORMATION_MESSAGE );
            }
        }
    }

    private void openBundle() {

        if ( confirmDiscard() != JOptionPane.CANCEL_OPTION ) {

            FileChooser chooser = new FileChooser( "bnd cst",
                                                   "CST Bundles (files)" );

            entryEditor.loadCommand( new ControlSequence() );

            switch ( chooser.showOpenDialog( this ) ) {

                case JFileChooser.APPROVE_OPTION :

                    File selectedFile = chooser.getSelectedFile();

                    if ( selectedFile != null ) {

                        byte[] buf = fileIO.readFile( selectedFile, 
                                                        "CSTF" );
                        
                        if ( fileIO.getErrorFlags() == 0 ) {

                            Vector items = parseBundle(buf);

                            if ( items.size() == 0 ) {
                                
                                return;
                            }
                            
                            CharacterSequenceTable item0 = (CharacterSequenceTable) items.elementAt(0);
                            
                            if (item0.comment.length() > 0 &&
                                !showDialog( item0.comment, selectedFile.getName() ) ) {

                                return;
                            }
                            
                            loadBundles(items, false);

                            if ( getModelAt( 0 ) != item0 ) {

                                return;
                            }
                            
                            getCurrentTable().setRowSelectionInterval( 0,0 );

                            dirty = false;
                            currentFile = selectedFile;
                            refreshStatus(false);
                            currentEntry = (ControlSequence) getCurrentModel().getValueAt( 0, -1 );
                            entryEditor.loadCommand( currentEntry );
                            
                        } else {  // file error

                            JOptionPane.showMessageDialog( this,
                                                           fileIO.getErrorMessage(),
                                  resources.getMessage("fileerror"),
                                  JOptionPane.ERROR_MESSAGE );
                        }

                    } else {

                        JOptionPane.showMessageDialog( this,
                                                       resources.getMessage("filenotfound"),
                                      resources.getMessage("fileerror"),
                                      JOptionPane.ERROR_MESSAGE );
                    }

                    break;

                default :
                    break;
            }
        }
    }

    public static Vector parseBundle( byte[] buf ) {
        Vector vb = new Vector();

        try {

            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));

            int nCsts = in.readInt() / 4;

            if ( nCsts <= 0 || nCsts > buf.length / 4 )
                return vb;

            int[] offsets = new int[nCsts];
            offsets[0] = nCsts*4;	// 4 = sizeof(int)

            for (int i = 1; i < nCsts; i++)
                offsets[i] = in.readInt();

            for (int i = 0; i < nCsts; i++) {
                
                if ( offsets[i] == 0 )
                    break;

                vb.addElement( new CharacterSequenceTable( in ) );
            }
        }
        catch(IOException e) {
            System.out.println("CstManager.getCstBundle(byte [] buf) - " + e);
        }

        return vb;
    }

    private void loadBundles( Vector vb, boolean doAppend ) {

        final int SHOW_VERSION_WARNING = 0x01,
                  USER_CANCELED        = 0x8000,
                  REJECTED             = 0x100;

        int flags = ZERO;


        try {
            
            Enumeration models = vb.elements();
            
            while( models.hasMoreElements() && (flags & USER_CANCELED) == 0 ) {
                
                CharacterSequenceTable cst = ((CharacterSequenceTable)
                                               models.nextElement());
                
                if ( (flags & SHOW_VERSION_WARNING) == 0 && cst.getVersion() > VERSION ) {
                    
                    int choice = JOptionPane.showConfirmDialog( this,
                                           resources.getMessage("versionConflict") +
                                           "Manager ver: " + VERSION + "." + ZERO + " -- " +
                                           "CST ver: " + cst.getVersion() + "." + cst.getSubVersion(),
                                           resources.getTitle("warning"),
                                           JOptionPane.OK_CANCEL_OPTION,
                                           JOptionPane.WARNING_MESSAGE );
            
                    flags |= SHOW_VERSION_WARNING;
                    
                    if ( choice != JOptionPane.OK_OPTION )
                        flags |= USER_CANCELED;
                }
                
                if ( flags >= REJECTED )
                    vb.removeElement( cst );
            }
                
            if ( (flags & USER_CANCELED) > 0 )
                return;

            Enumeration values = vb.elements();
    
            tables.removeAllElements();
            boolean isFirstCst = true;

            while( values.hasMoreElements() ) {
                
                CharacterSequenceTable cst = ((CharacterSequenceTable)
                                               values.nextElement());
                
                tables.addElement( new CstTable( this, cst ) );
                
                if ( isFirstCst ) {
                    
                    isFirstCst = false;
                    
                    if ( !doAppend ) {   // get shared data
                        
                        BitScrambler.resetTableIndex();
                        bundlePassword = BitScrambler.decode(cst.comment);
                        
                        infos.removeAllElements();
                        
                        if ( cst.extensions != null )    
                            infos.addAll( cst.extensions );
                        
                        patterns.removeAllElements();

                        if (cst.attributes != null )
                            patterns.addAll(cst.attributes);
                        
                        protocols.removeAllElements();
                        
                        if ( cst.records != null )
                            protocols.addAll( cst.records );
                    }
                
                } else {     // shared data is only kept on the first CST
                    
                    cst.comment = "";
                    cst.attributes = null;
                    cst.extensions = null;
                    cst.records = null;
                }
            }
    
            clearErrorTree();
            rebuildTabs();
            selectCst( 0 );            
            
        } catch (Exception e) {

            System.out.println("CstManager.setCstData(byte [] buf) - " + e);
        }
    }
    
    public boolean showDialog(String message, String tag) {
        
        return showEditDialog( this, message, tag );
    }
    
    public static boolean showEditDialog( JFrame parent,
                                           String message, String tag ) {
        
        AuthDialog passwordDialog = new AuthDialog( parent, message, true );
        
        passwordDialog.setTag( tag );
        
        passwordDialog.setVisible( true );
        
        return passwordDialog.isValid();
    }


    private void clearBundle() {
        
        if (confirmDiscard() != JOptionPane.CANCEL_OPTION) {

            tables.removeAllElements();

            bundlePassword = "";

            infos.removeAllElements();
            patterns.removeAllElements();
            protocols.removeAllElements();

            clearErrorTree();
            currentFile = null;

            addDefaultTable();
            entryEditor.loadCommand(new ControlSequence());
        }
    }
    

    private int confirmDiscard() {

        int result = JOptionPane.NO_OPTION;

        if (dirty) {

            result = JOptionPane.showConfirmDialog(this,
                            resources.getMessage("datachanged"),
                            getTitle(),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

            switch (result) {
                case JOptionPane.YES_OPTION:
                    saveBundle(false);
                    if (dirty)
                        result = JOptionPane.CANCEL_OPTION;
                    break;

                case JOptionPane.NO_OPTION:
                    dirty = false;
                    break;

                default:
                    result = JOptionPane.CANCEL_OPTION;
            }
        }

        return result;
    }
    
    protected boolean confirmClose( boolean exiting ) {
        // returns true when user wants to cancel exit
        boolean result  = false;
        int choice;
        
        if (dirty) {
            
            choice = exiting ? JOptionPane.YES_NO_CANCEL_OPTION
                             : JOptionPane.YES_NO_OPTION;
            
            choice = JOptionPane.showConfirmDialog( this,
                            resources.getMessage("datachanged"),
                            resources.getTitle("question"),
                            choice,
                            JOptionPane.QUESTION_MESSAGE);
            
            switch (choice) {
                
                    case JOptionPane.YES_OPTION :
                        
                        saveBundle( true );

                        if ( dirty )
                            result = true;

                        break;
                    
                    case JOptionPane.NO_OPTION :
                        
                        dirty = false;

                        break;

                    case JOptionPane.CANCEL_OPTION :
                        
                        result = true;
                        break;

                    default :
            }
        }
    
        return result;
    }
    
    private void saveBundle(boolean saveAs) {

        if (validateBundle(false)) {
            
            int choice =  JOptionPane.showConfirmDialog( this,
                    resources.getMessage("bundleHasErrorSave"),
                    resources.getTitle("information"),
                    JOptionPane.YES_NO_OPTION );
            
            if (choice == JOptionPane.NO_OPTION)
                return;
         }
                
        File bundleFile = null;

        if ( saveAs || currentFile == null ) {

            FileChooser fc = new FileChooser( "bnd", "CST Bundles" );

            if ( fc.showSaveDialog( this ) 
                 == JFileChooser.APPROVE_OPTION ) {

                bundleFile = fc.getSelectedFile();
            }

        } else {
            
            bundleFile = currentFile;
        }


        if ( bundleFile != null ) {

            try {
                fileIO.writeFile( bundleFile,
                              "CSTFILES.ALL", (byte)0x41,
                              "CSTF"  );
                fileIO.writeRaw( buildBundleBytes() );
                fileIO.finishWrite( errorCount == 0 );
                currentFile = bundleFile;
                refreshStatus(false);

            } catch(IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog( this,
                                               e.getMessage(),
                                               resources.getMessage("fileerror"),
                                               JOptionPane.ERROR_MESSAGE );
            }
        }
    }

    private byte [] buildBundleBytes()
    throws IOException {
        
        int nCsts = tables.size();
        int len = 4*Math.max(nCsts, PAGE_SIZE);
        
        byte [] buf = new byte[len];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(nCsts*8192);
        DataOutputStream out = new DataOutputStream(bytes);
        
        int options = (nCsts > PAGE_SIZE ) ? 4 : 0;
        
        for (int i = 0; i < nCsts; i++) {
            
            PpmUtils.writeInt( len + out.size(), 4*i, buf );
            
            CharacterSequenceTable cst =((CharacterSequenceTable)
                                          ((CstTable) tables.elementAt(i)).getModel());
            
            if (i == 0) {
                
                if (bundlePassword.trim().length() > 0) {
                    
                    BitScrambler.resetTableIndex();
                    cst.comment = BitScrambler.encode(bundlePassword);
                    
                } else {

                    cst.comment = "";
                }

                cst.attributes = patterns;
                cst.extensions = infos;
                cst.records = protocols;
                
            } else {

                cst.comment = ""; 
            }
            
            cst.write( out, i == 0, options );
        }
        
        byte [] result = new byte[len + out.size()];
        
        System.arraycopy( buf, 0, result, 0, len );
        System.arraycopy( bytes.toByteArray(), 0, result, len, result.length - len);

        return result;
    }

    private void cutSelection( Clipboard clipboard ) {
        
        if (clipboard == null)
            return;

        Component target = this.getFocusOwner();
        CstTable table = getCurrentTable();
        
        if (target == table) {

            CharacterSequenceTable cst = getCurrentModel();
            int [] rows = table.getSelectedRows();
            clipboardRows = cst.copyEntries( rows ); // retrieve selected rows
            cst.removeEntries( rows );
            CstTransferable datasheet = new CstTransferable( this, clipboardRows );
            clipboard.setContents( datasheet, datasheet );
            resources.getAction("paste").setEnabled(true);
            
        } else if (target instanceof InputEditor) {
            
            clipboardRows = null;
            ((InputEditor) target).cut();
            resources.getAction("paste").setEnabled(true);
        }
    }
    
    private void setPassword() {
        
        WarningPasswordDialog ppmPassword = new WarningPasswordDialog(
                this, resources.getMessage("setPassword"),
                "", "OptionPane.questionIcon" );

       ppmPassword.setPassword( bundlePassword.trim() );
       ppmPassword.setVisible( true );
 
       if (ppmPassword.isValid()) {
           
           char [] passArray = ppmPassword.getPassword( false ).trim().toCharArray();
           
           if ( passArray.length > 12 ) {
               
               JOptionPane.showMessageDialog( this,
                                              resources.getMessage("passwordsLengthWarning"),
                                              resources.getTitle("warning"),
                                              JOptionPane.WARNING_MESSAGE);
           }
           
           bundlePassword = ppmPassword.readPadded( false, 12 );
       }
    }
    
    private void printSelection() {
        
        int [] indices = getCurrentTable().getSelectedRows();
        CharacterSequenceTable cst = getCurrentModel();

        Graphics g = PrintJobTask.beginJob( this );
        
        if ( g != null) {
            
            int pageWidth = PrintJobTask.getPageSize().width; 
            int pageheight = PrintJobTask.getPageSize().height;
        
            int y = 0;
            
            Font font = new Font( "Courier", Font.PLAIN, 10 );
            FontMetrics fm = getFontMetrics( font );
            g.setFont( font );

            for ( int i = 0; i < indices.length; ++i ) {
                
                ControlSequence cs = cst.getEntry(indices[ i ]);

                g = cs.drawTrace( g, font, fm, pageWidth, pageheight, y );                

                y = cs.getBaseline();    
            }
            
            PrintJobTask.endJob(true);
        }
    }
    
    private void copySelection( Clipboard clipboard ) {
        
        if (clipboard == null)
            return;

        Component target = this.getFocusOwner();
        
        if (target == getCurrentTable()) {

            clipboardRows = getCurrentModel().copyEntries( getCurrentTable().getSelectedRows() );
            CstTransferable datasheet = new CstTransferable( this, clipboardRows );
            clipboard.setContents( datasheet, datasheet );
            
        } else if (target instanceof InputEditor) {
            
            clipboardRows = null;
            ((InputEditor) target).copy();
        }
            
        resources.getAction("paste").setEnabled(true);
    }

    private void pasteFromClipboard( Clipboard clipboard ) {

        if (clipboard == null)
            return;
        
        Transferable content = clipboard.getContents(this);

        if (content == null)
            return;
        
        try {

            content.getTransferDataFlavors();
            Component target = getFocusOwner();

            if (content.isDataFlavorSupported(cstFlavor)) {
                
                pasteEntries((Vector) content.getTransferData(cstFlavor));
                
            } else if (target instanceof InputEditor) {
                
                ((InputEditor) target).paste();
            }

        } catch (Exception e) {
            
            System.out.println(e);
        }
    }
    
    private void pasteEntries( Vector values ) {
        
        int nCols = getCurrentTable().getSelectedColumnCount();
        boolean isInsertMode = ( nCols > 0 );
        
        for ( int i = 0; i < values.size(); i++ ) {
            
            Object value = values.elementAt(i);
            
            if ( value instanceof ControlSequence) {
                
                if (isInsertMode) {
                    
                    insertEntry((ControlSequence) value);

                } else {
                    
                    appendEntry((ControlSequence) value);
                }
            }
        }
    }

    private void deleteCst() {

        if ( JOptionPane.showConfirmDialog( this,
                  resources.getMessage("deleteCst") + " " +
                  getCurrentModel().getName() + "?",
                  resources.getTitle("question"),
                  JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) {
            
            return;
        }

        CstTable table = getCurrentTable();
        
        if ( tables.indexOf( table ) != -1 ) {
            
            tables.removeElement( table );

            if ( tables.size() == 0 ) {
            
                tables.add( new CstTable( this,
                                           new CharacterSequenceTable( "CST" + "-" + 1 ) ) );
            }

            rebuildTabs();
        }
    }


    private void rebuildTabs() {
        
        int nPages = 1 + ( tables.size() - 1 ) / PAGE_SIZE;
        
        JTabbedPane tabs = null;
        
        if ( nPages != 1 ){
            
            if ( isSinglePage() ) {
                
                tabArea.remove(pageTabs);
                tabArea.add(tabbedPane, BorderLayout.CENTER, 0);
                
            }

            int n = tabbedPane.getTabCount();
            
            for (int i = 0; i < groupTabs.length; i++) {

                if (i < nPages) {
                    
                    if (groupTabs[i] == null) {
                        
                        groupTabs[i] = new CstTabbedPane(this, i);
                        groupTabs[i].addChangeListener(this);
                    }
                    
                    fillPageTabs( groupTabs[i] );

                    if ( i < n ) {
                        tabbedPane.setTitleAt( i, groupTabs[i].getName() );
                    } else {
                        tabbedPane.addTab(
                            groupTabs[i].getName(),
                            resources.getIcon("paa"),
                            groupTabs[i] );
                    }

                } else {

                    if (groupTabs[i] != null) {
                        groupTabs[i].removeChangeListener(this);
                        groupTabs[i] = null;
                    }

                    if ( i < n ) {
                        tabbedPane.removeTabAt(nPages);
                    }
                }
            }

            tabs = groupTabs[nPages-1];
            
            if (tabbedPane.getSelectedIndex() == -1)
                tabbedPane.setSelectedIndex(0);
            
        } else {

            if (!isSinglePage()) {
                
                tabbedPane.removeAll();
                tabArea.remove(tabbedPane);
                tabArea.add(pageTabs, BorderLayout.CENTER, 0);

                for (int i = 0; i < groupTabs.length; i++) {

                    if (groupTabs[i] != null) {
                        groupTabs[i].removeChangeListener(this);
                        groupTabs[i] = null;
                    }
                }
            }

            fillPageTabs(pageTabs);
            tabs = pageTabs;
        }

        tabs.addTab(UNTITLED, new CstScrollPane(this, null));
        tabs.setEnabledAt(tabs.getTabCount() - 1, false);
    }


    private void fillPageTabs( CstTabbedPane page ) {
        
        int n = tables.size();
        int startIndex = page.pageIndex*PAGE_SIZE;
        int pageIndex = 0;
        int nTabs = page.getTabCount();
        
        page.setName( "" + (startIndex + 1) + ".." +
                          Math.min(startIndex + PAGE_SIZE, n));
        
        for  ( int i = 0; i <= PAGE_SIZE; i++ ) {
            
            pageIndex = startIndex + i;
            
            if ( pageIndex < n && i < PAGE_SIZE ) {
                
                CstTable table = ((CstTable) tables.elementAt(pageIndex));
                CharacterSequenceTable model = (CharacterSequenceTable) 
                                                table.getModel();
                
                if ( i < nTabs ) {
                    
                    CstScrollPane scroll = (CstScrollPane) page.getComponent(i);
                    
                    if (scroll.getTable() != table) {
                        
                        scroll.setViewportView(table);
                        page.setIconAt( i, table.getStatusIcon() );
                        page.setTitleAt( i, model.getHtmlName() );
                        page.setEnabledAt( i, true );
                    }

                } else {

                    page.addTab( model.getHtmlName(),
                                 table.getStatusIcon(),
                                 new CstScrollPane( this, table ) );
                }

            } else if ( i < nTabs ) {
                
                page.removeTabAt( page.getTabCount() - 1 );
            }
        }
    }
    
    private void testCst() {
        
        if (testDialog == null) {
        
            testDialog = new CstTestFrame(this,
                                           resources.getString("testcst") + " - " +
                                           getCurrentModel().getName());
            testDialog.setVisible(true);

       } else {

           testDialog.setVisible(true);
       }
    }
    
    private boolean validateBundle( boolean toggleUI ) {
        
        clearErrorTree();
        
        boolean hasProblem;	
        boolean hasWarning;
        
        Vector diagnosedCsts = new Vector();
        Vector models = getModels();
        int totalCsts = tables.size();
        
        for ( int i = 0; i < totalCsts; i++) {
        
            CharacterSequenceTable cst = ((CharacterSequenceTable) models.elementAt(i));
            DefaultMutableTreeNode cstNode = new DefaultMutableTreeNode( cst );
            hasProblem = cst.collectDiagnostics( cstNode, models );
            hasWarning = cst.getWarningCount() > 0;
            String name = cst.getName();
            
            if ( diagnosedCsts.indexOf( name ) == -1 ) {
                
                String dupList = " - [" + (i+1);
                boolean hasDuplicates = false;
                
                for ( int j = i+1; j < totalCsts; j++) {
                    
                    if (name.equals(((CharacterSequenceTable) models.elementAt(j)).getName())) {
                        
                        diagnosedCsts.add( name );
                        hasDuplicates = true;
                        dupList += "," + (j+1) ;
                    }
                }

                if ( hasDuplicates == true ) {
                    
                    dupList += "]";
                    String dupString = resources.getMessage("duplicateNames1") + "; " +
                                       resources.getMessage("duplicateNames2") + dupList;
                    
                    FieldDescriptor fieldInfo = new FieldDescriptor( null, dupString, -1, true );
                    cstNode.add( new DefaultMutableTreeNode(fieldInfo, false) );
                    errorCount++;
                    hasProblem = true;
                }
            }
            
            if ( hasProblem == true || hasWarning == true ) {

                rootNode.add( cstNode );
                errorCount += cst.getErrorCount();
                warningCount += cst.getWarningCount();
            }
        }

        ((DefaultTreeModel) errorTree.getModel()).setRoot( rootNode );
        
        if ( errorCount > 0 || warningCount > 0 ) {
            
            errorTree.expandAll();
            splitPane.setRightComponent( treeScroll );
            splitPane.setDividerSize(4);
            splitPane.setDividerLocation(0.7);
            
            warningLabel.setText( " " + resources.getString("warningCount") + ": " + warningCount );
            errorLabel.setText(  " " + resources.getString("errorCount")   + ": " + errorCount );
        } else {
            
            if ( toggleUI ) {
                JOptionPane.showMessageDialog(this,
                                              resources.getMessage("noErrorOrWarningFound"),
                                              resources.getTitle("information"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
        }
        
        refreshStatus(dirty);
        
        return errorCount > 0;
    }

    private void clearErrorTree() {
        
        if ( errorTree != null ) {
            
            splitPane.setDividerSize(0);
            splitPane.setRightComponent( null );
            errorCount = 0;
            warningCount = 0;

            ((DefaultMutableTreeNode) ((DefaultTreeModel) errorTree.getModel()).getRoot()).
               removeAllChildren();
        }
    }
    
    private void uploadBundle() {
        
        if ( confirmDiscard() != JOptionPane.CANCEL_OPTION ) {
        
            new Thread( new UploadTask( this ) ).start();
        }
    }

    private void downloadBundle() {
        
        if (!validateBundle(false)) {
            
            try {
                if ( !((JCheckBoxMenuItem) MessageBundle.findMenuItem( menuBar,
                        "jcbDownUseLastSelected" )).getState()
                        || downloadLink == null ) {

                    downloadLink = parent.promptForPrinter( this );
                }

                if (downloadLink != null) {
                    
                    BundleEntry cstFile = new BundleEntry(
                        "CSTFILES.ALL", "CSTF",
                        buildBundleBytes(), (byte)65
                    );
                    
                    new Thread(new PrinterDownloadTask( parent, this , downloadLink,
                                                 cstFile,
                                                 bundlePassword.length() > 0 ))
                        .start();
                }

            } catch (Exception ex) {
                
                System.out.println(ex);
            }
            
        } else {
            
            JOptionPane.showMessageDialog(this,
                                          resources.getMessage("bundleHasError"),
                                          resources.getTitle("information"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void editCstInfo() {
        
        CharacterSequenceTable cst = getCurrentModel();
        boolean check = cst.showEditor( this );
        
        refreshStatus( check );
    }

    private void definePatterns() {
        
        PatternDialog dialog = new PatternDialog( this );
        
        dialog.setCharacters( infos );
        dialog.setPatterns( patterns );
        
        dialog.show();
        
        if ( dialog.isValid() ) {
            
            infos = dialog.getCharacters();
            patterns = dialog.getPatterns();
            getCurrentTable().repaint();
        }
    }

    private void defineProtocols() {
        
        StatusResponseDialog protocolDialog = new StatusResponseDialog( this );
        
        protocolDialog.setProtocols( protocols );
        protocolDialog.show();
        
        if ( protocolDialog.isValid() ) {
            
            protocols = protocolDialog.getProtocols();
            getCurrentTable().repaint();
        }
    }
    
    private CharacterSequenceTable getModelAt( int index ) {
        
        CharacterSequenceTable result = null;
        
        if ( index >= 0 && index < tables.size() ) {
        
            result = (CharacterSequenceTable) 
                     ((CstTable) tables.elementAt(index)).getModel();
        }
        
        return result;
    }
    
    public void selectCst( int index ) {
        
        int n = tables.size();
                
        index = index < 0 ? 0 : (index >= n) ? n - 1 : index;

        if ( !isSinglePage() ) {
            
            int tabIndex = index/PAGE_SIZE;
            tabbedPane.setSelectedIndex(tabIndex);
            groupTabs[tabIndex].setSelectedIndex( index % PAGE_SIZE );
            
        } else {
            
            pageTabs.setSelectedIndex(index);
        }
    }
        
    private boolean selectByName( String cstName ) {
        
        Enumeration models = tables.elements();
        CstTable table = null;
        
        boolean result = false;
        
        while ( models.hasMoreElements() && !result ) {
        
            table = (CstTable) models.nextElement();
            if ( cstName.equals(((CharacterSequenceTable) table.getModel()).getName()) ) {
                
                selectCst( tables.indexOf( table ) );
                result = true;
            }
        }
        
        return result;
    }
    
    private boolean isSinglePage() {

        return tabArea.getComponent(0) == pageTabs;
    }
    
    public int getSelectedCstIndex() {
        int i = tabbedPane.getSelectedIndex();

        return isSinglePage() ?
                   pageTabs.getSelectedIndex() :
                   i * PAGE_SIZE + groupTabs[i].getSelectedIndex();
    }

    protected void refreshStatus(boolean argDirty) {
     
        dirty = argDirty;
        CharacterSequenceTable cst = getCurrentModel();

        usedBytes = cst.getLength();
        
        if (currentFile != null) {

            this.setTitle( title + " - " + currentFile.getName() );    

        } else {
            
            this.setTitle( title );
        } 

        if (testDialog != null) {
            
            testDialog.setTitle(resources.getString("testcst") + " - " + cst.getName());
        }
        
        spaceBar.setValue( usedBytes * 100 / 8192 );
        errorLabel.setText( " " + resources.getString("errorCount") + ": " + errorCount );
        warningLabel.setText( " " + resources.getString("warningCount") + ": " + warningCount );

        sizeLabel.setText( cst.describe() );
        
        int i = tabbedPane.getSelectedIndex();
        
        CstTabbedPane page = isSinglePage() ? pageTabs
                             : groupTabs[ i==-1 ? 0 : i ] ;
        
        page.setTitleAt( page.getSelectedIndex(), cst.getHtmlName() );
    }



    private int getErrorCount() {
        
        return this.errorCount;
    }

    public int getWarningCount() {
        
        return warningCount;
    }

    public static boolean isInsertMode() {
        
        return insertMode;
    }
    
    public static Pattern findPattern( int id ) {

        Enumeration targets = patterns.elements();
        boolean isDone = false;
        Pattern pattern = null;

        while (targets.hasMoreElements() && !isDone) {
            
            pattern = (Pattern) targets.nextElement();
            isDone = pattern.getCode() == id;
        }
        
        return isDone ? pattern : null;
    }

    public static PortConfig findProtocol(int status) {
        
        PortConfig protocol = null;

        Enumeration targets = protocols.elements();
        boolean isDone = false;

        while (targets.hasMoreElements() && !isDone) {
            
            protocol = (PortConfig) targets.nextElement();
            isDone = protocol.getIndex() == status;
        }

        return isDone ? protocol : null;
    }

    public static ByteRangeSet findInfo(int id) {
        
        ByteRangeSet info = null;

        Enumeration targets = infos.elements();
        boolean isDone = false;

        while (targets.hasMoreElements() && !isDone) {

            info = (ByteRangeSet) targets.nextElement();
            isDone = info.getCode() == id;
        }

        return isDone ? info : null;
    }

// ------ retrieve GUI components
    
    public CharacterSequenceTable getCurrentModel() {
        
        return (CharacterSequenceTable) getCurrentTable().getModel();
    }
    
    private CstTable getCurrentTable() {

        if (isSinglePage())
            return ((CstScrollPane) pageTabs.getSelectedComponent()).getTable();
        else {
            int i = tabbedPane.getSelectedIndex();
            CstScrollPane p = (CstScrollPane) groupTabs[(i == -1 ? 0 : i)].getSelectedComponent();
            return p.getTable();
        }
    }

    private void setEditActions(boolean state) {

        resources.getAction("cut").setEnabled( state );
        resources.getAction("copy").setEnabled( state );
        resources.getAction("delete").setEnabled( state );
    }
    
    private void showMessage(String key) {
        
        optionPane.setMessage(resources.getMessage(key));
        dialog.pack();   
        WindowLocator.centerOnFrame(this, dialog);
    }
    
    private void showOptions(Object[] array, String key) {

         optionPane.setOptions(array);
         showMessage(key);
    }

    private void showTokenOptions(String array, String key) {
        
        StringTokenizer tokens = new StringTokenizer(array, " ;,"); 
        String[] options = new String[tokens.countTokens()];
        
        int i = 0;
        
        while(tokens.hasMoreTokens()) {
            options[i++] = resources.getString(tokens.nextToken());
        }

        showOptions(options, key);
    }

    private JFrame getFrame() { // helper method for inner classes
        
        return this;
    }

    // ----- EVENT CLASSES -----

    static class CommandAction extends AbstractAction
    {
        private final CstManager manager;

        public CommandAction( CstManager manager, String command ) {
            super( command );
            this.manager = manager;
        }

        public void actionPerformed( ActionEvent e ) {
            
            Object source = e.getSource();
            String command = getValue("Name").toString();
            
            if ( command.equals("new") ) {

                manager.clearBundle();

            } else if ( command.equals("newcst") ) {

                manager.newCst();

            } else if ( command.equals("open") ) {
                
                manager.openBundle();

            } else if (command.equals("close")) {

                manager.clearBundle();

            } else if ( command.equals("save") ) {

                manager.saveBundle( false );

            } else if ( command.equals("saveas") ) {

                manager.saveBundle( true );

            } else if ( command.equals("password") ) {

                manager.setPassword();

            } else if ( command.equals("print") ) {

                manager.printSelection();

            } else if ( command.equals("rename") ) {

                manager.renameCst();

            } else if ( command.equals("import") ) {

                manager.importCst();

            } else if ( command.equals("cut") ) {

                manager.cutSelection( manager.toolkit.getSystemClipboard() );
                
            } else if ( command.equals("copy") ) {

                manager.copySelection( manager.toolkit.getSystemClipboard() );

            } else if ( command.equals("paste") ) {

                manager.pasteFromClipboard( manager.toolkit.getSystemClipboard() );

            } else if ( command.equals("delete") ) {

                manager.getCurrentModel().removeEntries ( manager.getCurrentTable().getSelectedRows() );

            } else if ( command.equals("selectall") ) {

                manager.getCurrentTable().selectAll();

            } else if (command.equals("delcst")) {

                manager.deleteCst();

            } else if (command.equals("newEntry")) {

                manager.newEntry();

            } else if (command.equals("appendEntry")) {

                manager.appendEntry( manager.entryEditor.buildCommand() );

            } else if (command.equals("insertEntry")) {

                manager.insertEntry( manager.entryEditor.buildCommand() );

            } else if (command.equals("updateEntry")) {

                manager.updateEntry( manager.entryEditor.buildCommand() );

            } else if (command.equals("testcst")) {

                manager.testCst();

            } else if (command.equals("upload")) {

                manager.uploadBundle();

            } else if (command.equals("download")) {

                manager.downloadBundle();

            } else if (command.equals("validateBundle")) {

                manager.validateBundle(true);      

            } else if (command.equals("addInfo")) {

                manager.editCstInfo();

            } else if (command.equals("definePatterns")) {

                manager.definePatterns();       

            } else if (command.equals("defineProtocols")) {

                manager.defineProtocols();  
               
            } else if (command.equals("quit")) {

                manager.quit();
            }
        }
    }

    // Clipboard support classes

    static class CstTransferable extends StringSelection {
        private final CstManager manager;

        public CstTransferable( CstManager manager, Object array )
        {
            super( array instanceof String ? (String) array : array.toString() );
            this.manager = manager;
        }

        // "inherited from Transferable"
        public boolean isDataFlavorSupported( DataFlavor flavor ) {

            if ( flavor.equals( manager.cstFlavor ) )
                return true;
            else
                return super.isDataFlavorSupported( flavor );            
        }

        public Object getTransferData( DataFlavor flavor ) 
                throws UnsupportedFlavorException, IOException {

            if ( flavor.equals( manager.cstFlavor ) ) {
                
                if ( manager.clipboardRows instanceof Vector ) {
                    
                    return manager.clipboardRows;
                    
                } else {
                    
                    Vector v = new Vector();
                    v.addElement( manager.clipboardRows );
                    return v;
                }
            } else {
            
                return super.getTransferData( flavor );
            }
        }
    }

    static class CstTable extends JTable {

        ImageIcon statusIcon;
        private final CstManager manager;
        private ControlSequence pendingEntry;

        public CstTable( CstManager manager, CharacterSequenceTable cst ) {
            
            super( cst );
            this.manager = manager;

            pendingEntry = null;
            statusIcon = resources.getIcon("check");
            
            setAutoCreateColumnsFromModel( false );
            setDefaultRenderer( ( new ControlSequence() ).getClass(),
                                new DataCellRenderer() );

            setIntercellSpacing( new Dimension( 2, 2 ) );
            setRowHeight( 20 );

            TableColumn col = this.getColumn( resources.getString("on") );
            col.setMaxWidth( 20 );
            col.setMinWidth( 20 );

            this.getTableHeader().setReorderingAllowed( false );
            setBackground( Color.white );

            ToolTipManager.sharedInstance().registerComponent(this);
        }
        
        public boolean isManagingFocus() {
            // lets Tab move the focus out of the table
            return false;
        }

        public void tableChanged( TableModelEvent e ) {
            
            super.tableChanged( e );
            
            switch( e.getType() ) {
                
                case TableModelEvent.INSERT:
                    
                    int rowIndex = e.getLastRow();                 
                    setRowSelectionInterval( rowIndex, rowIndex );

                case TableModelEvent.DELETE:
                    
                    statusIcon = resources.getIcon("check");
                    updateStatusIcon();

                    JTabbedPane page = manager.isSinglePage() ?
                                       (JTabbedPane) manager.pageTabs :
                                       (JTabbedPane) manager.groupTabs[ manager.tabbedPane.getSelectedIndex() ];

                    page.setIconAt( page.getSelectedIndex(), statusIcon );
                    manager.refreshStatus( true );
                    break;

                default:
                    break;
            }
        }

        private void updateStatusIcon() {
            
            Vector entries = ((CharacterSequenceTable) getModel()).getEntries();
            
            int nEntries = entries.size();
            ControlSequence cs;
         
            for ( int i = 0; i < nEntries; i++ ) {
                
                cs = (ControlSequence) entries.elementAt(i);
                
                if ( cs.isInvalid() ) {
                    
                    statusIcon = resources.getIcon("error");
                    break;
                }
                
                if (cs.isSameAsInput()) {
                    
                    statusIcon = resources.getIcon("warning");
                }
            }
        }
        
        public Icon getStatusIcon() {
            
            return statusIcon;
        }

        public void setRowSelectionInterval( int index0, int index1 ) {
            
            if ( this.getRowCount() > 0) {
                
                super.setRowSelectionInterval( index0, index1 );
                this.scrollRectToVisible( this.getCellRect( index1, 0, false ) );
            }
        }

        public void valueChanged( ListSelectionEvent e ) {
            
            super.valueChanged( e );
            
            boolean state  = this.getSelectedRowCount() > 0;
            
            resources.getAction("print").setEnabled(state);
            resources.setActionsEnabled( new String [] { "cut", "copy", "delete" }, state );
        }
        
        public void processKeyEvent( KeyEvent ke ) {
            
            if( ke.getID() == KeyEvent.KEY_PRESSED)
                handleKey( ke );

            if (!ke.isConsumed()) {
                
                super.processKeyEvent(ke);
            }
        }

        private void handleKey( KeyEvent ke ){
            
            switch ( ke.getKeyCode() ) {
             
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_SPACE:
                    
                    manager.currentEntry = (ControlSequence) manager.getCurrentModel().getValueAt( getSelectedRow(), -1 );
                    manager.entryEditor.loadCommand( manager.currentEntry );
                    
                    ke.consume();

                    break;

                case KeyEvent.VK_UP:
                    
                    if ( ke.isControlDown() ) {
                        
                        moveEntry( getSelectedRow() - 1 );
                        ke.consume();
                    }

                    break;

                case KeyEvent.VK_DOWN:
                    
                    if ( ke.isControlDown() ) {
                        
                        moveEntry( getSelectedRow() + 1 );
                        ke.consume();
                    }

                    break;

                case KeyEvent.VK_DELETE:
                    
                    manager.getCurrentModel().removeEntries( getSelectedRows() );
            }
        }


        private void moveEntry( int insertAt ) {
            
            int index = getSelectedRow(); 

            CharacterSequenceTable cst = manager.getCurrentModel();
            ControlSequence cs = cst.getEntry(index);
            
            if (insertAt >= 0 && insertAt < getRowCount()) {
                
                cst.removeEntry( index );
                cst.insertEntry( cs, insertAt );
            }    
        }

        public void processFocusEvent( FocusEvent e ) {
            
            super.processFocusEvent( e );
            
             if ( e.getID() == FocusEvent.FOCUS_GAINED ) {
                
                 manager.updatePasteState();
                 manager.setEditActions( this.getSelectedRowCount() > 0 );
                 resources.setActionEnabled( "selectall", this.getRowCount() > 0 );
             }
         }

        public String getToolTipText(MouseEvent e) {
        
            int index = rowAtPoint(e.getPoint());
            
            if (index != -1) {
                
                ControlSequence cs = (ControlSequence) manager.getCurrentModel().getValueAt(index, -1);
                
                return cs.getErrorMessage();
            }

            return null;
        }
        
        protected void processMouseMotionEvent( MouseEvent e ){
            
            int id = e.getID();
            int modifiers = e.getModifiers();
            
            if (id == MouseEvent.MOUSE_DRAGGED && (modifiers & InputEvent.BUTTON1_MASK) > 0) {
                
                int index = rowAtPoint(e.getPoint());
                
                if (index != -1 && index != getSelectedRow()) {
                
                    moveEntry(index);
                }
            }
        }

        public void processMouseEvent(MouseEvent e) {

            switch( e.getID() ) {
                
                case MouseEvent.MOUSE_CLICKED:
                
                    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 &&
                         e.getClickCount() == 2) {
                        
                        manager.currentEntry = (ControlSequence) manager.getCurrentModel().getValueAt( getSelectedRow(), -1 );
                        manager.entryEditor.loadCommand( manager.currentEntry );
                    }

                    break;
            }

            super.processMouseEvent( e );
        }
    } // end class CstTable

   

    class UploadTask implements OutputSink, Runnable {

        protected CaptureByteParser frameParser = new CaptureByteParser();
        protected ByteAccumulator byteBuffer = new ByteAccumulator();
        
        private final int STATE_FAILED     = -1,
                          STATE_START      =  0,
                          STATE_RECEIVING  =  1,
                          STATE_RESERVED   =  3,
                          STATE_PASSWORD   =  4, // bundle is password protected
                          STATE_VERIFYING  =  5, // password sent, awaiting reply
                          STATE_NO_CSTS    =  6, // printer has no CSTs
                          STATE_CANCELLED  =  7; // password entry cancelled
                          

        private int state = STATE_START,
                    bytesReceived = 0;

        private DownloadObserver printerSession = null;
        private JFrame owner = null;
        private String pendingText = "";
        private int passwordTries = 0;

        JLabel byteCountLabel = new JLabel("0 byte(s) received");
        PortReaderThread initCommand = new PortReaderThread(this, "INITCSTF");
                            
        public UploadTask(JFrame owner) {
        
            this.owner = owner;
        }
        
        public void markDone(String msg) {

            printerSession.detach();
        }
        
        public void append2(String msg, byte[] buf) {
            
            bytesReceived += buf.length;

            byteCountLabel.setText("" + bytesReceived + " byte(s) received");         

            for (int i = 0; i < buf.length; i++) {
                
                switch(state) {

                    case STATE_START:
                        
                        handleInitReply( buf[i] );
                        break;
                        
                    case STATE_RECEIVING :
                        
                        handleBundleData( buf[i] );
                        break;

                    case STATE_PASSWORD :
                        
                        handlePasswordPrompt( buf[i] );
                        break;

                    case STATE_VERIFYING :
                        
                        handlePasswordReply( buf[i] );
                        break;
                    
                    default:
                }
            }    
        }
        
        private void handlePasswordReply( byte b ) {
            
            if ( b == '0' ) {
                
                if ( passwordTries == 2 ) {
                    
                    finishWithMessage( JOptionPane.ERROR_MESSAGE,
                                       resources.getMessage("passwordProtectionError") );
                    state = STATE_FAILED;
                    
                } else {
                
                    passwordTries++;
                    state = STATE_PASSWORD;
                }
                
            } else if ( b == '1' ) {
                
                showMessage("uploadingcst");
                state = STATE_RECEIVING;
                
            } else {
                
                finishWithMessage( JOptionPane.ERROR_MESSAGE,
                                   resources.getMessage("invalidResponse") );
                state = STATE_FAILED;
            }
        }
        
        private void handlePasswordPrompt( byte b ) {
            
            dialog.setVisible(false);
            
            String message = (passwordTries == 0) ?
                             resources.getMessage("passwordProtectedCst") :
                             resources.getMessage("passwordProtectionRetry");
            
             WarningPasswordDialog ppmPassword  = new WarningPasswordDialog( owner, message );

            ppmPassword.setVisible( true );

            if (ppmPassword.isValid() ) {
               
               printerLink.sendTextSync(
                   "\u0015UP" +
                   ppmPassword.readPadded( true, 12 ), false
               );

               state = STATE_VERIFYING;
               showMessage("verifyingPassword");
               dialog.setVisible(true);
               
            } else {
                
                stopWaiting();
                state = STATE_CANCELLED;
            }
        }
        
        private void handleInitReply( byte b ) {
            
            if ( b == '0' ) {
                
                finishWithMessage( JOptionPane.ERROR_MESSAGE,
                                   resources.getMessage("printerhasnocsts") );
                state = STATE_NO_CSTS;
            
            } else if (b == '1') {
                
                showMessage("uploadingcst");
                state = STATE_RECEIVING;
                dialog.setVisible(true);

            } else if (b == '2') {
                
                state = STATE_PASSWORD;
            } else {

                finishWithMessage( JOptionPane.ERROR_MESSAGE,
                                   resources.getMessage("invalidResponse") );
                state = STATE_FAILED;
            }
        }
        
        private void handleBundleData( byte b ) {
            
            if ( b == 0x06 ) {
                
                byte [] buf = byteBuffer.getData();
                
                Vector bundle = parseBundle( buf );
                
                if ( bundle.size() > 0 ) {
                    loadBundles( bundle, false );
                    currentFile = null;

                    refreshStatus(true); 
                    currentEntry = (ControlSequence) getCurrentModel().getValueAt( 0, -1 );
                    entryEditor.loadCommand( currentEntry );
                }

                finishWithMessage( JOptionPane.INFORMATION_MESSAGE,
                              resources.getMessage("uploadingcomplete") );
            } else {
                
                switch( frameParser.decode( b ) ) {
                    
                    case -1 :
                        
                        finishWithMessage( JOptionPane.ERROR_MESSAGE,
                                      resources.getMessage("uploaderror") );
                        
                        state = STATE_FAILED;
                        
                        break;
                        
                    case 2 :
                        
                        byteBuffer.append( frameParser.getResult() );
                        
                        break;
                }
            }
        }

        public PrinterConnection getTarget() {
            
            return printerLink;
        }

        public void run() {

            if ( ((JCheckBoxMenuItem)
                  MessageBundle.findMenuItem( menuBar, "jcbUpUseLastSelected" )).getState()
                  && printerLink != null ) {
                
                printerLink = PrinterConnection.attach( ProductFrame.getPdb(), printerLink.getPrinterName() );

            } else {

                printerLink = parent.promptForPrinter( owner );
            }

            if ( printerLink != null &&
                 printerLink.connectWithFrame( owner ) ) {
                
                printerSession = new DownloadObserver( printerLink );
                
                if ( printerSession.waitForResult() ) {
                        
                    startUpload();

                } else {

                    printerLink.deleteObserver( printerSession );
                }
            }
        } // end method run()

        public void startUpload() {

            if ( printerLink.getStatusCode() > 3 ) {
            
               initCommand.start();
               
               showOptions(new Object[]{ byteCountLabel }, "sendinguploadcmd");
               dialog.setVisible( true );

               if (printerLink.hasFeature("CSTPWD")) {

                   printerLink.sendTextSync("\u0015UC", false);

               } else {

                   printerLink.sendTextSync("\u0007U", false);
               }
            
            } else {

                printerSession.detach();

                finishWithMessage( JOptionPane.ERROR_MESSAGE,
                        ProductFrame.resources.getMessage("printerSoftwareTooOld")
                        );
            }
        }
        
        private void finishWithMessage( int type, Object message ) {

            stopWaiting();
            
            String title;
            
            if (type == JOptionPane.ERROR_MESSAGE)
                title = ProductFrame.resources.getTitle("error");
            else
                title = ProductFrame.resources.getTitle("information");
                        
            JOptionPane.showMessageDialog( getFrame(), message, title, type );
         }
        
        public void stopWaiting() {
            
            initCommand.requestStop();
            dialog.setVisible(false);
        }
    } //end class UploadTask

    static class CstTabbedPane extends JTabbedPane {

        public final int pageIndex;

        private final CstManager manager;

        public CstTabbedPane( CstManager manager, int pageIndex ) {
            super( JTabbedPane.BOTTOM );
            this.manager = manager;
            this.pageIndex = pageIndex;
       }
    }

    static class CstScrollPane extends JScrollPane {

        CstTable table;
        private final CstManager manager;

        public CstScrollPane( CstManager manager, CstTable table ) {
        
            super( table );
            this.manager = manager;
            this.table = null;
            this.table = table;
            
            setBorder( null );
        }

        public void setViewportView( Component component ) {
        
            if ( component instanceof CstTable ) {

                super.setViewportView( component );
                table = (CstTable) component;
            }    
        }

        public CharacterSequenceTable getCstModel() {
    
            return (CharacterSequenceTable) table.getModel();
        }
 
        public CstTable getTable() {
     
            return table;
        }
    }

    static class BundleTree extends JTree {

        DefaultMutableTreeNode root;
        private final CstManager manager;

        public BundleTree( CstManager manager, DefaultMutableTreeNode root ) {
            super( root );
            this.manager = manager;
            this.root = null;

            this.root = root;
            this.putClientProperty("JTree.lineStyle", "Angled");

            setCellRenderer( new BundleTreeRenderer( this ));
        }

        public void expandAll() {

            expandNode( root );
        }

        private void expandNode( DefaultMutableTreeNode node ) {

            for( Enumeration e = node.children(); e.hasMoreElements(); ) {

                DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();

                if ( child.getChildCount() > 0 )
                    expandNode( child );
            }

            expandPath(new TreePath(node.getPath()));
        }

        static class BundleTreeRenderer extends DefaultTreeCellRenderer 
               implements TreeCellRenderer {

            Icon cstIcon;
            Icon errorIcon;
            Icon warningIcon;

            private final BundleTree owner;

            BundleTreeRenderer( BundleTree owner ) {
                this.owner = owner;

                cstIcon     = resources.getIcon("paa");
                errorIcon   = resources.getIcon("error");
                warningIcon = resources.getIcon("warning");
            }

            public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row,boolean hasFocus ) {
                 
                super.getTreeCellRendererComponent(
                                     tree, value, sel, expanded, leaf, row, hasFocus );

                if ( value instanceof DefaultMutableTreeNode ) {
        
                    Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        
                    if ( userObject instanceof FieldDescriptor ) {

                        FieldDescriptor field = (FieldDescriptor) userObject;

                        setIcon( field.enabled ? errorIcon : warningIcon );
                        setText( field.label );

                    } else if ( userObject instanceof CharacterSequenceTable ) {

                        setIcon( cstIcon );
                        setText( ((CharacterSequenceTable) userObject).getName() );
                    }
                }

                return this;
            }
        }
    } 
}
