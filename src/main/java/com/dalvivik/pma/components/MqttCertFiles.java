/*
 * Swing panel for choosing four PEM files: an MQTT certificate, a file store, a printer
 * certificate and a private key. Each row has a read-only text field that changes only through its
 * Browse button (via setCertFile) or the checkbox. setCertFile puts the chosen full path in the
 * field and the bare file name in a matching String field. The checkbox mirrors the MQTT
 * certificate into the file-store row, and the file-store Browse button asks for confirmation
 * before breaking that link. Callers read paths and names through the getters and mark bad rows by
 * passing a colour to the set...Error methods.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class MqttCertFiles extends JPanel {
	
    private JLabel lblCert, lblFileStore, lblPrinterCert, lblPrivateKey;
    private JTextField certText, fileStoreText, prtCertText, prvtKeyText;
    /**
     * Bare file names, kept apart from the full paths shown in the text fields; each stays null
     * until a file is chosen for that row.
     */
    private String certName, fileStoreName, prtCertName, prvtKeyName;
    private JButton btnCertBrowse, btnFSBrowse, btnPrinterCert, btnPrivateKey;
    private JCheckBox chkbUseForFS;
    
    /**
     * Type codes passed to setCertFile to choose which row a picked file goes to.
     */
    private static final int MQTT_CERT = 0;
    private static final int FILE_STORE = 1;
    private static final int PRINTER_CERT = 2;
    private static final int PRIVATE_KEY = 3;
    
    /**
     * Source of every label, title, tooltip and message text on this panel.
     */
    private ResourceHandler resources;
    
    public MqttCertFiles() {
        super();
        
        setLayout(new GridBagLayout());
        try {
            resources = new ResourceHandler( 'e',
                    "com.dalvivik.pma.resources.MqttSetup" );
        } catch (MissingResourceException e) {
            // A missing bundle is only printed here, and resources stays null.
            System.out.println("Exception in MqttSetupFrame(): " + e.toString());
        }
        // The border and components are built only after resources is loaded, since all their text
        // comes from it.
        setBorder(BorderFactory.createTitledBorder(resources.getTitle("certFile")));
        buildPanel();
    }
    
    /**
     * initCertMenus must run before addCertMenus, which adds the components it creates.
     */
    public void buildPanel () {
        initCertMenus();
        addCertMenus();
    }
    
    public void initCertMenus() {

        // Create all labels
        lblCert = new JLabel(resources.getLabel("mqttCertFile"));
        lblFileStore = new JLabel(resources.getLabel("fileStoreFile"));
        lblPrinterCert = new JLabel(resources.getLabel("printerCert"));
        lblPrivateKey = new JLabel(resources.getLabel("privateKey"));
        
        // Create textfields for display
        certText = new JTextField(35);
        // The path fields are not editable, so their values change only through a chooser or the
        // checkbox.
        certText.setEditable(false);
        
        fileStoreText = new JTextField(35);
        fileStoreText.setEditable(false);
        
        prtCertText = new JTextField(35);
        prtCertText.setEditable(false);
        
        prvtKeyText = new JTextField(35);
        prvtKeyText.setEditable(false);
        
        // Add Browse Buttons
        btnCertBrowse = new JButton(resources.getLabel("browse"));
        btnCertBrowse.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent ae ) {
                        setCertFile( MQTT_CERT);
                    }
                } 
                );
        
        btnFSBrowse = new JButton(resources.getLabel("browse"));
        btnFSBrowse.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent ae ) {
                        // Confirmation is asked only while the checkbox is ticked; with it clear,
                        // response stays 0 and the chooser opens at once.
                        int response = 0;
                        
                        if(chkbUseForFS.isSelected()){
                            response = JOptionPane.showConfirmDialog(
                                    null,
                                    resources.getMessage("useCertForFS") + "\n" + 
                                    resources.getMessage("continue"),
                                    resources.getTitle("confirm"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                        }
                        
                        // 0 is JOptionPane.YES_OPTION. On Yes the checkbox is cleared before
                        // browsing, so a later MQTT certificate choice no longer overwrites the
                        // file store. Choosing No or closing the dialog does nothing.
                        if(response == 0){
                            chkbUseForFS.setSelected(false);
                            setCertFile( FILE_STORE );
                        }
                    }
                } 
                );
        
        btnPrinterCert = new JButton(resources.getLabel("browse"));
        btnPrinterCert.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent ae ) {
                        setCertFile(PRINTER_CERT);
                    }
                } 
                );
        
        btnPrivateKey = new JButton(resources.getLabel("browse"));
        btnPrivateKey.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent ae ) {
                        setCertFile( PRIVATE_KEY );
                    }
                } 
                );
        
        // Add checkbox for use mqtt cert for file store
        chkbUseForFS = new JCheckBox(resources.getLabel("useCertForFS"));
        chkbUseForFS.setToolTipText(resources.getTooltip("useForFS"));
        chkbUseForFS.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent ae) {
                        // Ticking the box copies the current MQTT certificate into the file-store
                        // row; unticking it leaves both rows as they are.
                        if (chkbUseForFS.isSelected()) {
                            useCertForFS(
                                    certText.getText(), 
                                    certName,
                                    fileStoreText.getText());
                        }
                    }
                }
                );      
    }
    
    /**
     * Rows from top to bottom are 0 MQTT certificate, 1 checkbox, 2 printer certificate, 3 private
     * key and 4 file store. Each label and its text field share column 0 of a row, and the field's
     * 120-pixel left inset places it to the right of the label. Every Browse button sits in column
     * 1.
     */
    public void addCertMenus(){
    	
    	add(lblCert,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.5d, 0.0d,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    	add(certText,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
        // The button weight of 2.0 against 0.5 on the label column splits spare width 1 to 4, so
        // column 1 takes four fifths of it.
        add(btnCertBrowse,
                new GridBagConstraintsCreator(1, 0, 1, 1, 2.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
        add(lblFileStore,
                new GridBagConstraintsCreator(0, 4, 1, 1, 0.5d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        add(fileStoreText,
                new GridBagConstraintsCreator(0, 4, 1, 1, 0.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
        add(btnFSBrowse,
                new GridBagConstraintsCreator(1, 4, 1, 1, 2.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
        // The checkbox is added after the file-store row but is placed in row 1, directly under
        // the MQTT certificate row.
        add(chkbUseForFS,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.5d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        
        add(lblPrinterCert,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.5d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        add(prtCertText,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
        add(btnPrinterCert,
                new GridBagConstraintsCreator(1, 2, 1, 1, 2.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
        add(lblPrivateKey,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.5d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        add(prvtKeyText,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
        add(btnPrivateKey,
                new GridBagConstraintsCreator(1, 3, 1, 1, 2.0d, 0.0d,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
    }
    
    /**
     * Opens a chooser at the working directory (user.dir) that shows only .pem files and allows
     * only files. On approval, both the full path and the bare name come from the selected file;
     * on cancel, filePath stays empty and nothing changes.
     */
    public void setCertFile( int certType ){
        String filePath = "";
        String fileName = "";
        String rootDir = System.getProperty("user.dir");
        
        // configure a filter to only show select files
        FileNameExtensionFilter filter = new FileNameExtensionFilter("*.pem", "pem");
        JFileChooser chooser = new JFileChooser(rootDir);
        chooser.setFileFilter(filter);
        chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        int returnValue = chooser.showOpenDialog( this );
        
        if ( returnValue == JFileChooser.APPROVE_OPTION ) {
            filePath = chooser.getSelectedFile().toString();
            fileName = chooser.getSelectedFile().getName();
        }
        
        // Set text to whatever the user has chosen
        if(!filePath.equals("")){
            switch(certType){
            // Example: choosing /certs/broker.pem as MQTT_CERT sets certText to that path and
            // certName to broker.pem, and sets the file-store row the same way if the checkbox is
            // ticked.
            case MQTT_CERT :
                certName = fileName;
                certText.setText(filePath);
                // set text in fileStore field at the same time if selected
                if(chkbUseForFS.isSelected()){
                    fileStoreName = fileName;
                    fileStoreText.setText(filePath);
                }
                break;
            case FILE_STORE :
                fileStoreName = fileName;
                fileStoreText.setText(filePath);
                break;
            case PRINTER_CERT :
                prtCertName = fileName;
                prtCertText.setText(filePath);
                break;
            case PRIVATE_KEY :
                prvtKeyName = fileName;
                prvtKeyText.setText(filePath);
                break;
            // Unknown type codes are ignored.
            default :
                break;
            }
        }
    }
    /**
     * Copies the MQTT certificate path and name into the file-store row unless the path is empty
     * or already equals the file-store path. In either of those cases nothing changes,
     * fileStoreName included.
     */
    public void useCertForFS(String mqttCertPath, String mqttCertName, String fileStore){
        if(!mqttCertPath.equals("") && !mqttCertPath.equals(fileStore)){
            fileStoreText.setText(mqttCertPath);
            fileStoreName = mqttCertName;
        }
    }
    
    /**
     * Path getters return the text field contents, which stay empty until a file is chosen.
     */
    public String getCertFilePath() {
        return certText.getText();
    }
    
    public String getFileStorePath() {
        return fileStoreText.getText();
    }
    
    public String getPrinterCertPath() {
        return prtCertText.getText();
    }
    
    public String getPrivateKeyPath() {
        return prvtKeyText.getText();
    }
    
    /**
     * Name getters return null for any row that never had a file chosen.
     */
    public String getCertName() {
        return certName;
    }
    
    public String getFileStoreName() {
        return fileStoreName;
    }
    
    public String getPrinterCertName() {
        return prtCertName;
    }
    
    public String getPrivateKeyName() {
        return prvtKeyName;
    }
    
    /**
     * Each set...Error method only recolours the field background; the caller chooses the colour
     * to flag or clear an error.
     */
    public void setCertError( Color err ) {
        certText.setBackground(err);
    }
    
    public void setFSError( Color err ) {
        fileStoreText.setBackground(err);
    }
    
    public void setPtrCertError( Color err ) {
        prtCertText.setBackground(err);
    }
    
    public void setPrvtKeyError( Color err ) {
        prvtKeyText.setBackground(err);
    }
}
