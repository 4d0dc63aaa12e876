/*
 * Wraps a PmaVer data reader for one product id. It exposes the reader's splash lines, image and
 * icon names and entries, and also declares vendor codes, interface mode codes and fixed feature
 * flags as constants. The constructor maps id 0 to VENDOR_DEFAULT and builds the reader for that
 * id. It then parses the reader's kill date, if there is one, into deathDate.
 */
package com.dalvivik.pma.products;

import java.awt.Image;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/*
 * Product model information and version-specific data.
 */
public class ProductModel {

        public static final int MAX_MODEL = 17;

        // Vendor codes
        public static final int VENDOR_DALVIVIK = 0x0;
        public static final int VENDOR_IBM = 0x1;
        public static final int VENDOR_DALVIVIK_OEM = 0x2;
        public static final int VENDOR_HP = 0x3;
        public static final int VENDOR_SYMBOL = 0x4;
        public static final int VENDOR_SATO = 0x5;
        public static final int VENDOR_DASCOM = 0x6;
        public static final int VENDOR_DEFAULT = 0x7;

        /**
         * Interface Modes (MODE). 
         */
        public static final int
                MODE_NONE            = 0x0,
                MODE_GPIO            = 0x1,
                MODE_NETWORK         = 0x2,
                MODE_SERIAL          = 0x3,
                MODE_PARALLEL        = 0x4,
                MODE_USB             = 0x5,
            	MODE_WIRELESS        = 0x6;

        /**
         * Vendor names.
         */
        public static final String[] VENDOR_NAMES =
                {"Northwind Print", "Contoso Imaging", "Northwind Print", "FABRIKAM", "Tailspin Devices", "ADATUM", "Litware"};

        // Release features specific to product model.
        public static final boolean ENABLE_FEATURE_1  = true;
        /**
         * Like every ENABLE_FEATURE flag here, this is a compile-time constant. Other classes that
         * read it hold a copied value, so changing a flag needs those classes rebuilt too.
         */
        public static final boolean ENABLE_FEATURE_2  = true;
        public static final boolean ENABLE_FEATURE_3  = true;
        public static final boolean ENABLE_FEATURE_4  = true;
        public static final boolean ENABLE_FEATURE_5  = true;
        public static final boolean ENABLE_FEATURE_6  = false;
        public static final boolean ENABLE_FEATURE_7  = true;
        public static final boolean ENABLE_FEATURE_8  = true;
        public static final boolean ENABLE_FEATURE_9  = true;
        public static final boolean ENABLE_FEATURE_10 = true;
        public static final boolean ENABLE_FEATURE_11 = false;
        public static final boolean ENABLE_FEATURE_12 = false;
        public static final boolean ENABLE_FEATURE_13 = true;
        public static final boolean ENABLE_FEATURE_14 = true;
        public static final boolean ENABLE_FEATURE_15 = false;
        public static final boolean ENABLE_FEATURE_16 = true;
        public static final boolean ENABLE_FEATURE_17 = true;
        public static final boolean ENABLE_FEATURE_18 = true;
        public static final boolean ENABLE_FEATURE_19 = true;
        public static final boolean ENABLE_FEATURE_20 = true;
        public static final boolean ENABLE_FEATURE_21 = false;
        public static final boolean ENABLE_FEATURE_22 = true;
        public static final boolean ENABLE_FEATURE_23 = true;
        public static final boolean ENABLE_FEATURE_24 = true;
        public static final boolean ENABLE_FEATURE_25 = true;

        public static final boolean ENABLE_FEATURE_26 = false;
        public static final boolean ENABLE_FEATURE_27 = false;

        public static final boolean ENABLE_FEATURE_28 = true;
        public static final boolean ENABLE_FEATURE_29 = true;

        public static final boolean ENABLE_FEATURE_30 = false;



        protected Image productImage = null;
        /**
         * The reader built in the constructor; the getters below all delegate to it, so it serves
         * the data for the id fixed at construction.
         */
        PmaVer productData;
        int productId;
        public Date deathDate = null;

    /**
     * ProductModel constructor.
     * @param id Product model id. If 0, the default vendor code is used.
     */
        public ProductModel(int id) {
        // An id of 0 never reaches PmaVer as vendor code 0. ProductModel(0) builds PmaVer(7), and
        // getProductId then returns 7.
        if(id == 0) id = VENDOR_DEFAULT;
        this.productId = id;

        // Set up the link to the data file reader to return information.
        productData = new PmaVer(id);
		
        String tmpstring = productData.getKillDate(id);
        // Understand the death date parameters if present.
        if(tmpstring.length() > 0) {
                DateFormat format = DateFormat.getDateInstance();
            try {
            	deathDate = format.parse(tmpstring);
            }
            catch(ParseException pe) {
                    System.out.println("Error parsing product death date");
            }
        }
    }
	
    /**
     * Product id getter method
     * @return product id.
     */
    public int getProductId() {
        return productId;
    }
	
    /**
     * Returns Product names. 
     * @return String array contains Product names.
     */
    public String[] getProductNames() {
        return productData.getSplash();
    }
	
    /**
     * @return splash image path.
     */
    public String getVersion() {
        // Returns the image resource path that SplashWindow and AboutDialog both load through this
        // method.
        return productData.getImageName();
    }
	
    /**
     * @return product entries.
     */
    public Vector getEntries() {
        return productData.getOEMID();
    }
        
    
    /**
     * @return product image path.
     */
    public String getImagePath() {
        return productData.getIconName();
    }
	
    /**
     * Returns formatted product model name for display.
     * @return formatted product model name.
     */
    public String getDisplayName () {
        String modelname = "";
        // VENDOR_NAMES[0] plus a space is prefixed only when the reader reports vendor code 0. For
        // any other code, the first splash line is returned unchanged.
        if (productData.getOEMIDNum() == VENDOR_DALVIVIK)
            modelname = VENDOR_NAMES[VENDOR_DALVIVIK] + " " + productData.getSplash()[0];
        else
            modelname = productData.getSplash()[0];

        return modelname;
    }
}
