/*
 * Holds the product's run mode and OEM identity, and hands names, version, ids and product name to
 * an OemIdRegistry built for that mode. Mode 0 is raised to 2 when the OdvPrintersFrame class can
 * be loaded and instantiated. The static constants give OEM id codes, with oemNames indexed by
 * those codes, and fixed feature switches.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

public class ProductDescriptor {

   public static final String emptyString = "";

   public static final int defaultAnchor = GridBagConstraints.WEST;

   public static final int kindZero = 0x00;

   public static final int kindOne = 0x01;

   public static final int kindTwo = 0x02;

   public static final int oemDalvivik = 0;

   public static final int oemIbm = 1;

   public static final int oemDalvivikAlt = 2;

   public static final int oemHewlettPackard = 3;

   public static final int oemSymbol = 4;

   /**
    * Positions match the oem* code values, e.g. oemNames[oemSymbol] is the Symbol entry; codes 0
    * and 2 share one name.
    */
   public static final String[] oemNames = { "Dalvivik", "IBM Printing Systems", "Dalvivik", "HEWLETT-PACKARD", "Symbol Technologies" };

   public static final boolean featureOne = true;
   public static final boolean featureTwo = true;
   public static final boolean featureThree = true;
   public static final boolean featureFour = true;
   public static final boolean featureFive = true;
   public static final boolean featureSix = true;
   public static final boolean featureSeven = true;
   public static final boolean featureEight = false;
   public static final boolean featureNine = false;
   public static final boolean featureTen = true;
   public static final boolean featureEleven = true;
   public static final boolean featureTwelve = true;
   public static final boolean featureThirteen = true;
   public static final boolean featureFourteen = true;
   public static final boolean featureFifteen = true;
   public static final boolean featureSixteen = true;
   public static final boolean featureSeventeen = false;
   public static final boolean featureEighteen = false;

   protected Image image = null;

   OemIdRegistry registry;

   int mode;

   /**
    * Set only when the constructor parses a date; otherwise it stays null.
    */
   public Date deathDate = null;

   public ProductDescriptor( int mode ) {

      if( mode == 0 ) {
         try {
            // The instance serves only to test that the frame class can be created and is then
            // dropped; any failure leaves mode at 0.
            OdvPrintersFrame pframe = (OdvPrintersFrame)Class.forName( "com.dalvivik.pma.bvfy.OdvPrintersFrame" ).newInstance();
            // The parameter is changed before both this.mode and the registry read it, so both see
            // mode 2.
            mode = 2;
         }
         catch( Exception e ) {
         }
      }

      this.mode = mode;
      registry = new OemIdRegistry( mode );

      //do we have a product 'death date'            
      if( emptyString.length() > 0 ) {
         DateFormat df = DateFormat.getDateInstance();
         try {
            deathDate = df.parse( emptyString );
         }
         catch( ParseException pe ) {
            System.out.println( "Error parsing product death date" );
         }
      }
   }

   public int getMode() {
      return mode;
   }

   public String[] getNames() {
      return registry.getNames();
   }

   public String getVersion() {
      return registry.getVersion();
   }

   public Vector getIds() {
      return registry.getIds();
   }

   public String getProductName() {
      return registry.getProductName();
   }

   /**
    * Needs a non-empty label array from the registry; only the Dalvivik OEM gets the brand prefix
    * before the first label.
    */
   public String getDisplayName() {
      String prodName = emptyString;
      if( registry.getOemId() == oemDalvivik )
         prodName = "Dalvivik " + registry.getNames()[0];
      else
         prodName = registry.getNames()[0];
      return prodName;
   }

}
