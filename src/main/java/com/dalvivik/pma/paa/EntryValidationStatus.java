package com.dalvivik.pma.paa;

import javax.swing.ImageIcon;

/**
 * This class is used for communicating validation information about PAA Entities
 */
public class EntryValidationStatus {

  /**
   * The 'payload' of the class: this object is passed back by the onwer of the object that is being validated to provide insight as
   * to what the message means and how it affected the corresponding object. May be omitted.
   */
  final public Object  source;

  /**
   * The overall 'description' of the validation status: may be omitted.
   */
  final public String  description;

  /**
   * An index that can be used to tag this Object as coming from a particular line in the table.
   */
  final public int     index;

  /**
   * A handy tag to indicate that this is an error - not necessarily the only status information
   */
  final public boolean isError;

  /**
   * An icon to be used with this object. May be omitted.
   */
  final public ImageIcon icon;

  /**
   * Short constructors pass -1 as index for no table line, false for isError, and null for no
   * icon.
   */
  public EntryValidationStatus( Object source, String description ) {
    this( source, description, -1, false, null );
  }
  
  public EntryValidationStatus( Object source, String description, ImageIcon icon ) {
    this( source, description, -1, false, icon );
  }
  
  public EntryValidationStatus( Object source, String description, int index ) {
    this( source, description, index, false, null );
  }  

  public EntryValidationStatus( Object source, String description, int index, ImageIcon icon ) {
    this( source, description, index, false, icon );
  }  
  
  public EntryValidationStatus( Object source, String description, int index, boolean isError ) {
    this( source, description, index, isError, null );
  }
  
  /**
   * Every field is final, so a status cannot change once it is built.
   */
  public EntryValidationStatus( Object source, String description, int index, boolean isError, ImageIcon icon ) {
    this.source = source;
    this.description = description;
    this.index = index;
    this.isError = isError;
    this.icon = icon;
  }
}
