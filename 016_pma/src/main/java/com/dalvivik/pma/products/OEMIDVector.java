package com.dalvivik.pma.products;

class OEMIDVector extends OemIdBase {
    public void init(int edition) {
        vendorName = "Acme 4400/6400/6500-i Printer Management Utility";
        iconPath = "Acme 4400/6400/6500-i Printer Management Utility Advanced Tool Kit";       
        splashPath = "Acme 4400/6400/6500-i Printer Management Utility ODV Data Manager";       
        if(edition == 0)
        {          
          if ("".length()>0){
               names[0] = vendorName+" (Time Limited Beta Software)";
               }// End if
             else{
               names[0] = vendorName;
               } // End else
             names[1] = "Version 3.05C, 19-Dec-03";
             names[2] = "Copyright (C) 2003 Vendorco Ltd.";
             names[3] = "All Rights Reserved";
             setWireless(true);
             setPowerCart(true);    
        }
        else if (edition==2) // ODV
        {          
          if ("".length()>0){
               names[0] = splashPath+" (Time Limited Beta Software)";
               }// End if
             else{
               names[0] = splashPath;
               } // End else
             names[1] = "Version 3.05C, 19-Dec-03";
             names[2] = "Copyright (C) 2003 Vendorco Ltd.";
             names[3] = "All Rights Reserved";
             setWireless(true);
             setPowerCart(true);    
        }
        else
        {        
          if ("".length()>0){
               names[0] = iconPath+" (Time Limited Beta Software)";
               }// End if
             else{
               names[0] = iconPath;
               } // End else
             names[1] = "Version 3.01A, 29-Oct-02";
             names[2] = "Copyright (C) 2003 Vendorco Ltd.";
             names[3] = "All Rights Reserved";
             setWireless(true);
             setPowerCart(true);
        }     
        // names must hold at least five entries; the fifth reports the running JVM's java.version
        // property.
        names[4] = "Java Version: "+System.getProperty("java.version");
       
       
        // Here productName and version hold classpath image resource paths, not a name and a
        // version string.
        productName="/com/dalvivik/pma/images/frameicon.gif";
        version="/com/dalvivik/pma/images/ibmsplash.jpg";  
        // Identifies this variant as OEM id 1.
        oemId=1;
    }
}
