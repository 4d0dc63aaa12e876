/*
 * Parses the servlet's wizard string into the inherited settings by passing each field, in a fixed
 * order, to one setter: seven intensity values, then seven speed values, then six labels. Fields
 * are matched by position only, so the servlet's field order must match the setter order here.
 */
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
   
   public WizardAppletData(String dataString) {
      try {
         outerTokens = new StringTokenizer (dataString,";") ;
         
         String tempString = outerTokens.nextToken();
         // StringTokenizer drops empty fields, so a record such as 'a,,b' shifts every later value
         // onto the wrong setter.
         fieldTokens = new StringTokenizer(tempString, ",");		  
         setIntensityLine1(fieldTokens.nextToken());
         setIntensityLine2(fieldTokens.nextToken());
         setIntensityMinimum(fieldTokens.nextToken());
         setIntensityMaximum(fieldTokens.nextToken());
         setIntensityDecimals(fieldTokens.nextToken());
         setIntensityIncrement(fieldTokens.nextToken());
         setIntensityCurrent(fieldTokens.nextToken());

         tempString = outerTokens.nextToken();
         fieldTokens = new StringTokenizer(tempString, ",");		 
         setSpeedLine1(fieldTokens.nextToken());
         setSpeedLine2(fieldTokens.nextToken());
         setSpeedMinimum(fieldTokens.nextToken());
         setSpeedMaximum(fieldTokens.nextToken());
         setSpeedDecimals(fieldTokens.nextToken());
         setSpeedIncrement(fieldTokens.nextToken());
         setSpeedCurrent(fieldTokens.nextToken());

         tempString = outerTokens.nextToken();
         fieldTokens = new StringTokenizer(tempString, ",");		 
         setPanelTitle(fieldTokens.nextToken());
         setOkButton(fieldTokens.nextToken());
         setCancelButton(fieldTokens.nextToken());
         setTestPrintButton(fieldTokens.nextToken());
         setBarcodeSettings(fieldTokens.nextToken());
         setBarcodeStatus(fieldTokens.nextToken());

      } catch (Exception e) {
         // A null string or a record with too few fields ends parsing here; setters already called
         // keep their values and the rest are never called.
         System.out.println("ODVQualityWizardAppletData:Error in constructor " + e.toString());
      }
   }

}
