/*
 * Works out which product tier is installed by checking at run time whether optional simulator
 * classes can be loaded and built. It then loads that tier's OEM identity through OemIdLoader and
 * passes its labels, name, part number and ids on to callers. In the constructor a TYPE_BASIC
 * request is raised to TYPE_ADVANCED when the printers frame class loads. Any advanced type then
 * tries three more classes, and each success overwrites the type, so the last one that loads
 * decides it. An optional expiry date string from the loader is parsed into deathDate.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.EPCDataUtil;
import com.dalvivik.pma.barcodeverify.OdvBarcodeRfid;
import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.barcodeverify.OdvRfid;

import java.awt.Image;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

public class ProductInfo {

   // public constants
   public final static int TYPE_COUNT = 17;
   public final static int TYPE_BASIC = 0;
   public final static int TYPE_BETA = 1;
   public final static int TYPE_ADVANCED = 2;
   public final static int TYPE_DEMO = 3;
   public final static int TYPE_EXTENDED = 4;
   public final static int TYPE_OTHER = 5;

   public final static int VENDOR_HALVERN = 0;
   public final static int VENDOR_BRIGHTLINE = 1;
   public final static int VENDOR_HALVERN_ALT = 2;
   public final static int VENDOR_KESTREL = 3;
   public final static int VENDOR_MARQUEE = 4;

   /**
    * Indexed by the VENDOR_* constants; indexes 0 and 2 hold the same name.
    */
   public final static String[] VENDOR_NAMES = {
      "Halvern",
      "Brightline Imaging",
      "Halvern",
      "Kestrel Devices",
      "Marquee Scanning"
   };

   /**
    * Fixed on/off feature switches; as final constants they cannot be changed while the program
    * runs.
    */
   public final static boolean ENABLE_MONITOR_FOLDER = true;
   public final static boolean ENABLE_KIOSK = true;
   public final static boolean ENABLE_IF_ELSE = true;
   public final static boolean ENABLE_FOR_LOOP = false;
   public final static boolean ENABLE_CHAR_TYPE = true;
   public final static boolean ENABLE_WIRELESS = true;
   public final static boolean ENABLE_BINARY_PROTOCOL = true;
   public final static boolean ENABLE_INTEGER_PROTOCOL = true;
   public final static boolean ENABLE_QUERY = false;
   public final static boolean ENABLE_GOTO = false;
   public final static boolean ENABLE_ENVIRONMENT_VARIABLES = true;
   public final static boolean ENABLE_VARIABLES = true;
   public final static boolean ENABLE_VOID_ASSIGNMENT = true;
   public final static boolean ENABLE_PRINTER_FILE_LOCATION_EDIT = false;
   public final static boolean ENABLE_PRINTER_PATH_FIRST = true;
   public final static boolean ENABLE_TRY_CATCH = true;
   public final static boolean ENABLE_GPIO_INSTRUCTIONS = true;
   public final static boolean ENABLE_JOB_PROPERTIES = true;
   public final static boolean ENABLE_SIMULATOR_CASE = false;
   public final static boolean ENABLE_MAX_HISTORY_LINES = false;

   protected Image splashImage = null;

   // instance variables
   OemIdLoader productInfo;
   /**
    * Holds the resolved type, which can be higher than the value passed to the constructor.
    */
   int productType;
   /**
    * Stays null when the loader gives no expiry text or the text fails to parse.
    */
   public Date deathDate = null;

   // constructor
   public ProductInfo(int type) {

      // All UART Only simulator instances
      if (type == TYPE_BASIC) {
         // The new instance is only a probe. Any exception, such as a missing class, a failed
         // instantiation or a failed cast, is swallowed and leaves the type unchanged.
         try {
            // If the Administrator simulator can be initialized (odvPrinterFrame)
            // then it is runing Advanced instead of Basic.
            OdvPrintersFrame pf = (OdvPrintersFrame) Class.forName("com.dalvivik.pma.bvfy.OdvPrintersFrame").newInstance();
            type = TYPE_ADVANCED;
         }
         catch (Exception e) {
         }
      }

      // All Advanced or better command simulator instances (includes odvPrinterFrame)
      if (type == TYPE_ADVANCED) {
         // Runs for a caller passing TYPE_ADVANCED and for a basic type that was just raised.
         // TYPE_DEMO and higher skip both probe blocks.
         try {
            // each further simulation class that can be initialized raises the type
            OdvRfid odvr = (OdvRfid) Class.forName("com.dalvivik.pma.bvfy.OdvRfid").newInstance();
            type = TYPE_DEMO;
         }
         catch (Exception e) {
         }
         // The probes do not depend on each other. For example, if OdvRfid fails but EPCDataUtil
         // loads, the type still ends as TYPE_OTHER.
         try {
            OdvBarcodeRfid odvr = (OdvBarcodeRfid) Class.forName("com.dalvivik.pma.bvfy.OdvBarcodeRfid").newInstance();
            type = TYPE_EXTENDED;
         }
         catch (Exception e) {
         }
         try {
            EPCDataUtil eut = (EPCDataUtil) Class.forName("com.dalvivik.pma.bvfy.EPCDataUtil").newInstance();
            type = TYPE_OTHER;
         }
         catch (Exception e) {
         }
      }

      // set the type for this class and get the corresponding product info
      productType = type;
      // The loader must be built with the final resolved type, because every getter below reads
      // from it.
      productInfo = new OemIdLoader(type);

      // calculate and store the death date if there is one
      String deathDateStr = productInfo.getInfoString(type);
      // An empty string means the product has no expiry date.
      if (deathDateStr.length() > 0) {
         // Uses the default-locale date format, so the text must match that locale's pattern.
         // Otherwise a message is printed and deathDate stays null.
         DateFormat df = DateFormat.getDateInstance();
         try {
            deathDate = df.parse(deathDateStr);
         }
         catch (ParseException pre) {
            System.out.println("Error parsing product death date");
         }
      }
   }

   // getters
   public int getProductType() {
      return productType;
   }

   public String[] getLabels() {
      return productInfo.getLabels();
   }

   public String getName() {
      return productInfo.getName();
   }

   public Vector getOemIds() {
      return productInfo.getProductIds();
   }

   public String getPartNumber() {
      return productInfo.getPartNumber();
   }

   public String getDisplayName() {
      String name = "";
      // Only products whose loader type equals VENDOR_HALVERN get the brand prefix. Both branches
      // expect the labels array to have at least one element.
      if (productInfo.getProductType() == VENDOR_HALVERN) {
         name = "Halvern " + productInfo.getLabels()[0];
      }
      else {
         name = productInfo.getLabels()[0];
      }
      return name;
   }
}
