/*
 * Collects OEM ids by loading each listed candidate class by name, creating it, calling init with
 * the given type and recording its id; classes that are absent or fail are skipped. The getters
 * read the current product, which is the last candidate created. A fallback step then appends
 * extra ids according to the first id equal to 0 or 1.
 */
package com.dalvivik.pma.products;

import java.util.Vector;

class OemIdLoader {

   // vendor ids of this part's ProductInfo, whose name the build gives another class
   static final int VENDOR_HALVERN = 0, VENDOR_BRIGHTLINE = 1, VENDOR_KESTREL = 3;

   // instance variables
   private OemIdBase currentProduct = null;
   /**
    * Raw Vector of Integer ids, in load order and then any fallback ids; getProductIds returns
    * this same object.
    */
   private Vector productIds = new Vector();

   private String[] candidateClassNames = {
      "com.dalvivik.pma.products.OEMIDSymbol",
      "com.dalvivik.pma.products.OEMIDHP",
      "com.dalvivik.pma.products.OEMIDVector",
      "com.dalvivik.pma.products.OEMIDDalvivik"
   };

   private Class currentClass = null;

   // constructor
   public OemIdLoader(int type) {

      // instantiate each candidate class that is present; the last one
      // successfully instantiated stays the current product
      for (int i = 0; i < candidateClassNames.length; i++) {
         try {
            // currentProduct is assigned before init runs, so a class whose init or getOemId
            // throws still becomes the current product even though its id is not added.
            currentClass = Class.forName(candidateClassNames[i]);
            currentProduct = (OemIdBase) currentClass.newInstance();
            currentProduct.init(type);
            productIds.addElement(new Integer(currentProduct.getOemId()));
         }
         catch (Exception e) {
            // ignore
         }
      }

      addFallbackIds();
   }

   // add the ids of the products the first known product id can also run as
   void addFallbackIds() {
      // Acts only on the first id that is 0 or 1: a 0 appends 3 then 1, and a 1 appends 0. For
      // example, loaded ids [3, 1] become [3, 1, 0]; the return keeps the loop from reaching the
      // ids it has just appended.
      for (int i = 0; i < productIds.size(); i++) {
         if (((Integer) productIds.elementAt(i)).intValue() == VENDOR_HALVERN) {
            productIds.addElement(new Integer(VENDOR_KESTREL));
            productIds.addElement(new Integer(VENDOR_BRIGHTLINE));
            return;
         }
         else if (((Integer) productIds.elementAt(i)).intValue() == VENDOR_BRIGHTLINE) {
            productIds.addElement(new Integer(VENDOR_HALVERN));
            return;
         }
      }
   }

   // getters
   public Vector getProductIds() {
      return productIds;
   }

   public String[] getLabels() {
      return currentProduct != null ? currentProduct.getLabels() : null;
   }

   public String getName() {
      return currentProduct != null ? currentProduct.getName() : null;
   }

   public String getPartNumber() {
      return currentProduct != null ? currentProduct.getPartNumber() : null;
   }

   public int getProductType() {
      // With no product loaded the type defaults to 0.
      return currentProduct != null ? currentProduct.oemId : VENDOR_HALVERN ;
   }

   public String getInfoString(int code) {

      String result = "";

      // Codes 0, 1, 2, 3 and 5 select the matching id string; 4 and any other code give an empty
      // string. Unlike the other getters this one does not check currentProduct for null, so a
      // product must be loaded.
      switch (code) {
         case 0:
            result = currentProduct.idString0;
            break;
         case 1:
            result = currentProduct.idString1;
            break;
         case 2:
            result = currentProduct.idString2;
            break;
         case 3:
            result = currentProduct.idString3;
            break;
         case 5:
            result = currentProduct.idString5;
            break;
         default:
            break;
      }
      return result;
   }
}
