/*
 * Collects the OEM ids of whichever of four named OEM classes can be loaded and initialized for
 * the given mode, then adds default ids. The last instance created stays as current and answers
 * the label, version, name and id queries. When no instance was created, these return null, or the
 * Dalvivik id.
 */
package com.dalvivik.pma.products;

import java.util.Vector;

class OemIdRegistry {

   private OemIdBase current = null;

   private Vector ids = new Vector();

   private String[] oemClassNames = { "com.dalvivik.pma.products.OEMIDSymbol", "com.dalvivik.pma.products.OEMIDHP", "com.dalvivik.pma.products.OEMIDVector", "com.dalvivik.pma.products.OEMIDDalvivik" };

   private Class currentClass = null;

   public OemIdRegistry( int mode ) {
      for( int index = 0; index < oemClassNames.length; index++ ) {
         try {
            currentClass = Class.forName( oemClassNames[index] );
            // Any failure to load, create or initialize a class is skipped, and the loop moves on
            // to the next name.
            current = (OemIdBase)currentClass.newInstance();
            current.init( mode );
            ids.addElement( new Integer( current.getOemId() ) );
         }
         catch( Exception e ) {
         }
      }
      ensureDefaultIds();
   }

   //a Dalvivik id without an HP id also adds the HP and IBM ids
   void ensureDefaultIds() {
      // For example, ids [0] become [0, 3, 1], while any list already holding 3 is left unchanged.
      for( int index = 0; index < ids.size(); index++ ) {
         if( ( (Integer)ids.elementAt( index ) ).intValue() == ProductDescriptor.oemHewlettPackard ) {
            return;
         }
      }

      for( int index = 0; index < ids.size(); index++ ) {
         if( ( (Integer)ids.elementAt( index ) ).intValue() == ProductDescriptor.oemDalvivik ) {
            ids.addElement( new Integer( ProductDescriptor.oemHewlettPackard ) );
            ids.addElement( new Integer( ProductDescriptor.oemIbm ) );

            return;
         }
      }

   }

   /**
    * Returns the registry's own Vector, so changes made by callers show up here.
    */
   public Vector getIds() {
      return ids;
   }

   public String[] getNames() {
      return current != null ? current.getLabels() : null;
   }

   public String getVersion() {
      return current != null ? current.version : null;
   }

   public String getProductName() {
      return current != null ? current.getName() : null;
   }

   public int getOemId() {
      return current != null ? current.oemId : ProductDescriptor.oemDalvivik;
   }
}
