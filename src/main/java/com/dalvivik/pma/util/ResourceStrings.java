package com.dalvivik.pma.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Strings and icons of a resource bundle; an icon key names its image path under key + "Image".
 */
public class ResourceStrings {

   private final ResourceBundle bundle;

   /** The location character names where the bundle comes from; bundles are read from the class path. */
   public ResourceStrings( char location, String bundleName ) throws MissingResourceException {
      bundle = ResourceBundle.getBundle( bundleName );
   }

   public String getString( String key ) {
      return bundle.getString( key );
   }

   public ImageIcon getIcon( String key ) {
      return new ImageIcon( getClass().getResource( bundle.getString( key + "Image" ) ) );
   }
}
