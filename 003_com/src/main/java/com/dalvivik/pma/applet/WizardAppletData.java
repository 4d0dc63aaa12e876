package com.dalvivik.pma.applet;

import com.dalvivik.pma.cfg.ConfigProperties;

import java.util.StringTokenizer;

/**
 * Data used by the ODV Quality Wizard applet, parsed from the string sent by the servlet.
 * The string holds three records separated by ';', each with fields separated by ','.
 */
 
public class WizardAppletData extends ConfigProperties {

   StringTokenizer outerTokens=null;
   StringTokenizer fieldTokens=null;
   
   /**
    * Expects exactly 7, 7 and 6 comma fields in three ';' records; a short record throws
    * NoSuchElementException, which is caught, leaving later fields unset.
    */
   public WizardAppletData(String dataString) {
      try {
         outerTokens = new StringTokenizer (dataString,";") ;
         
         String tempString = outerTokens.nextToken();
         fieldTokens = new StringTokenizer(tempString, ",");		  
         setField1(fieldTokens.nextToken());
         setField2(fieldTokens.nextToken());
         setField3(fieldTokens.nextToken());
         setField4(fieldTokens.nextToken());
         setField5(fieldTokens.nextToken());
         setField6(fieldTokens.nextToken());
         setField7(fieldTokens.nextToken());

         tempString = outerTokens.nextToken();
         fieldTokens = new StringTokenizer(tempString, ",");		 
         setField8 (fieldTokens.nextToken());
         setField9 (fieldTokens.nextToken());
         setField10(fieldTokens.nextToken());
         setField11(fieldTokens.nextToken());
         setField12(fieldTokens.nextToken());
         setField13(fieldTokens.nextToken());
         setField14(fieldTokens.nextToken());

         tempString = outerTokens.nextToken();
         fieldTokens = new StringTokenizer(tempString, ",");		 
         setField15(fieldTokens.nextToken());
         setField16(fieldTokens.nextToken());
         setField17(fieldTokens.nextToken());
         setField18(fieldTokens.nextToken());
         setField19(fieldTokens.nextToken());
         setField20(fieldTokens.nextToken());

      } catch (Exception e) {
         System.out.println("ODVQualityWizardAppletData:Error in constructor " + e.toString());
      }
   }

}
