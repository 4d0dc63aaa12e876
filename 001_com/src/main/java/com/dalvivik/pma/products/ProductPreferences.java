package com.dalvivik.pma.products;

import com.dalvivik.pma.components.PrintModuleProperties;

import java.io.Serializable;
import java.util.Vector;

/**
 * Stores miscellaneous preferences that need to be persisted.
 */
public class ProductPreferences implements Serializable {

    /**
     * Kept fixed so saved preference files still deserialize after fields change. Changing it
     * makes earlier saved files unreadable.
     */
    static final long serialVersionUID = -8838696895094995425L;
   
    public String pdbName = "default.pdb";

    //menu shortcut keys
    public char[] menuKeys = {'h', 'H', 'u', 'U', ',', '<', '.', '>'};

    //security message default state
    public boolean showSecurityMsg = false;

    //language preferences
    public boolean[] languagePrefs = 
        {false, false, false, false, false, false, false, false, false};

    //macro configuration file
    public String macroConfigFile = "default.mcf";

    //print module properties
    public PrintModuleProperties pmProps = new PrintModuleProperties();

    //local ports
    public String[] localPorts = null;
    
    /**
     * Each port only matters when its matching enabled flag is true. All servers start disabled.
     */
    public int httpServerPort = 8080;
    public boolean httpServerEnabled = false;
    public int xmlServerPort = 8081;
    public boolean xmlServerEnabled = false;
    public int snmpTrapServerPort = 49152;
    public boolean snmpTrapServerEnabled = false;
    public boolean odvCollectionEnabled = false;

    //Custom Toolbars
    public Vector customToolbars = new Vector();
    
	// Index of the custom built toolbar in Product Frame toolbar collection  
    public int indexCustomToolbarProductFrame = 99999;

    // Index of the custom built toolbar in the CST Manager 
    public int indexCustomToolbarCstManagerFrame = 99999;

    // lease time
    public int leaseTime = 3;
        
    /**
     * Package-private, so only this package creates instances.
     */
    ProductPreferences() {
    }
}
