package com.dalvivik.pma.products;

import com.dalvivik.pma.bvfy.OdvBarcodeRfid;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.Image;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * Identification information for the installed product.
 */
public class ProductIdentity {
    
    /**
     * 0x11 covers bit 0x01 and bit 0x10.
     */
    public static final int CAPABILITY_MASK = 0x11;

    /** Product kind codes. */
    public static final int KIND_0 = 0;

    public static final int KIND_1 = 1;

    public static final int KIND_2 = 2;

    public static final int KIND_3 = 3;

    public static final int KIND_4 = 4;

    /** Product slot codes, matching the kind codes. */
    public static final int SLOT_0 = KIND_0;

    public static final int SLOT_1 = KIND_1;

    public static final int SLOT_2 = KIND_2;

    public static final int SLOT_3 = KIND_3;

    public static final int SLOT_4 = KIND_4;

    /** Vendor names indexed by type of studio. */
    public static final String[] vendorNames =
    {"Contoso", "Fabrikam Imaging", "Contoso", "TAILSPIN", "Litware"};

    /** Product feature switches. */
    public final static boolean BARCODE_VERIFIER = true;
    
    public final static boolean LONG_TEXT_FORMAT = true;
    
    public final static boolean CHARSET = true;
    
    public final static boolean FONT_SCALING = true;
            
    public final static boolean MAX_PRINT_LINES = true;
    
    public final static boolean CUSTOM_OUTLINES = true;
    
    public final static boolean USER_DEFINED_SIZES = true;
    
    public final static boolean RESERVED_FEATURE = false;
    
    public final static boolean RESERVED_OPTION = false;
            
    public final static boolean NUMBER_OF_PRINTS = true;
    
    public final static boolean SERIALIZATION = true;
    
    public final static boolean SAVE_AS_IMAGE = true;
            
    public final static boolean LANDSCAPE = true;
        
    public final static boolean INTERNATIONAL_CHARSETS = true;
    
    public final static boolean NULL_VALUES = true;

    public final static boolean NO_ROTATE = true;

    public final static boolean NO_WML = false;

    public final static boolean PLACE_HOLDER = false;


    protected Image image = null;

    OemRegistry oemLoader;

    int oemIndex;

    /** The product death date.  Null if the product does not expire.*/
    public Date deathDate = null;

    /** 
     * Constructor initializes the fields and data structures.
     */
    public ProductIdentity(int oemIndex) {
        
      // Probe for the optional barcode verifier and RFID classes to select the product kind
      if( oemIndex == 0 ) {
        try {
          OdvPrintersFrame odvPrintersFrame = (OdvPrintersFrame) Class.forName("com.dalvivik.pma.bvfy.OdvPrintersFrame").newInstance();
          oemIndex = KIND_2;
        } catch( Exception e ) {
        }
      }

      // The RFID probes run in order, so when both classes load KIND_4 wins over KIND_3.
      if( oemIndex == KIND_2 ) {
        try {
          Class.forName("com.dalvivik.pma.bvfy.OdvRfid").newInstance();
          oemIndex = KIND_3;
        } catch( Exception e ) {
        }
        try {
          OdvBarcodeRfid odvBarcodeRfid = (OdvBarcodeRfid) Class.forName("com.dalvivik.pma.bvfy.OdvBarcodeRfid").newInstance();
          oemIndex = KIND_4;
        } catch( Exception e ) {
        }
      }

      // The possibly upgraded kind, not the argument, is stored and passed to the registry.
      this.oemIndex = oemIndex;
      oemLoader = new OemRegistry(oemIndex);
      // The kind also picks which suffix is read: 0 standard, 1 advanced, 2 ODV; any other kind
      // gives an empty string.
      String oemDateStr = oemLoader.getOemString(oemIndex);
      // An empty suffix means no expiry, so deathDate stays null; a bad date is only logged and
      // also leaves it null.
      if( oemDateStr.length() > 0 ) {
        DateFormat dateFormat = DateFormat.getDateInstance();
        try {
          deathDate = dateFormat.parse(oemDateStr);
        } catch (ParseException e) {
          System.out.println("Error parsing product death date");
        }
      }
    }//constructor


    /**
     * Returns the oem index.
     * @return the oem index.
     */
    public int getOemIndex() {
        return oemIndex;
    }
    

    /**
     * Returns a string array of copyright and product information info.
     * @return the product info.
     */
    public String[] getInfoLines() {
        return oemLoader.getInfoLines();
    }//getInfoLines


    /**
     * Returns the image path of the product splash image.
     * @return the image path.
     */
    public String getImagePath() {
        return oemLoader.getImagePath();
    }//getImagePath

    /**
     * Returns a Vector of oem ids.
     * @return a Vector of oem ids.
     */
    public Vector getLoadedIds() {
        return oemLoader.getLoadedIds();
    }//getLoadedIds
    
    
    /**
     * Returns the icon path of the product.
     * @return the icon path.
     */
    public String getIconPath() {
        return oemLoader.getIconPath();
    }//getIconPath


    /**
     * Returns the product display name.
     * @return the product display name.
     */
    public String getProductDisplayName () {
        String productName = "";
        
        // Status 0 adds the vendor prefix; info line 0 must be set or the name reads "null".
        if(oemLoader.getInitStatus() == 0) {
            productName = "Contoso " + oemLoader.getInfoLines()[0];
        } else {
            productName = oemLoader.getInfoLines()[0];
        }
        
        return productName;
    }//getProductDisplayName
    

}//class
