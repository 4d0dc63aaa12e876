/*
 * Holds one entry of the printer database as a Swing tree node. Each node has a type code, display
 * text, a state, a status, supply info, an optional PrinterModel, and integer IDs for its sibling
 * and child links. The node is its own user object, and it is also a drag-and-drop Transferable
 * whose single flavor hands back the node itself. Static helpers convert the type and state codes
 * to their names and back.
 */
package com.dalvivik.pma.printerdb;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.session.PrinterModel;

public class PrinterTree extends DefaultMutableTreeNode implements PrinterTreeConstants, Transferable
{
  static final long serialVersionUID = 7165756024134876766L;
  /**
   * Starts at 7, which setTypeName has no name for, so the type name reads as "" until setType is
   * called.
   */
  protected int type = 7;
  protected String text = null;
  protected Object value = null;
  protected boolean active = true;
  protected boolean collapsed = false;
  protected PrinterModel printerProperties = null;
  protected String address = null;
  protected int state = 0;
  protected String status = null;
  protected SupplyInfo supplyInfo = null;
  protected int signalStrength = 0;
  /**
   * The id and the two link IDs stay at -1 until a setter assigns them.
   */
  protected int id = -1;
  protected int nextSiblingID = -1;
  protected int firstChildID = -1;

  protected PrinterTree parent = null;
  protected PrinterTree firstChild = null;
  protected PrinterTree nextSibling = null;
  protected PrinterTree prevSibling = null;
  public static final DataFlavor INFO_FLAVOR = new DataFlavor( PrinterTree.class, "Printer Database Node" );
  static DataFlavor[] flavors = { INFO_FLAVOR };

  public PrinterTree() 
  {
    // The node serves as its own user object, so getUserObject returns this node.
    userObject = this;
  }
  
  public boolean isDataFlavorSupported( DataFlavor flavor )
  {
    return( flavor.equals( INFO_FLAVOR ) );
  }
  
  public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
  {
    // Only INFO_FLAVOR is served, and it yields this same node rather than a copy, so the drop
    // side receives the live node.
    if( flavor.equals( INFO_FLAVOR ) )
      return( this );
    else
      throw( new UnsupportedFlavorException( flavor ) );
  }
  
  public DataFlavor[] getTransferDataFlavors()
  {
    // Returns the shared static array, so one array serves every node.
    return( flavors );
  }

  public PrinterTree cloneNode()
  {
    // super.clone gives a DefaultMutableTreeNode copy with no parent and no children. Each child
    // is then deep-copied by recursion and inserted at its original index. The local name parent
    // shadows the parent field.
    PrinterTree parent = (PrinterTree)super.clone();
    int nc = getChildCount();
    for( int k=0; k<nc; k++ )
    {
      PrinterTree node = ((PrinterTree)getChildAt( k )).cloneNode();
      parent.insert( node, k );
    }
    return( parent );
  }

  public void dispose()
  {
    // Clears the text, properties, address and link references.
    text = null;
    printerProperties = null;
    address = null;
    parent = null;
    firstChild = null;
    nextSibling = null;
  }

	public void setType( int type )
	{
		this.type = type;
	}

	public int getType()
	{
		return( type );
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public String getText()
	{
		String data = text;
		// printer nodes show the printer name and status
		if( type == 2 )
		{
			if (printerProperties.getAlias() == null) {
			    data = printerProperties.getName() + " " + getStatus();
			} else {
                data = printerProperties.getName() + 
                        " ("+ printerProperties.getAlias() +")"+
                        " " + getStatus();
			}
		}
	    return( data );
	}

	public void setValue( Object value )
	{
		this.value = value;
	}

	public Object getValue()
	{
		return( value );
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public int getState()
	{
		return( state );
	}

	public void setStatus( String status )
	{
		this.status = status;
	}

	public String getStatus()
	{
		// A null status becomes "", so getText shows a trailing space instead of the word "null".
		if( status == null )
			return( "" );
		else
			return( status );
	}

	public void setSupplyInfo( SupplyInfo supplyInfo )
	{
		this.supplyInfo = supplyInfo;
	}

	public SupplyInfo getSupplyInfo()
	{
		return( supplyInfo );
	}

	public void setID( int id )
	{
		this.id = id;
	}

	public int getID()
	{
		return( id );
	}

	public void setNextSiblingID( int id )
	{
		nextSiblingID = id;
	}

	public int getNextSiblingID()
	{
		return( nextSiblingID );
	}

	public void setFirstChildID( int id )
	{
		firstChildID = id;
	}

	public int getFirstChildID()
	{
		return( firstChildID );
	}

	public void setPrinterProperties( PrinterModel printerProperties )
	{
		this.printerProperties = printerProperties;
	}

	public PrinterModel getPrinterProperties()
	{
		return( printerProperties );
	}

	public void setAddress( String address )
	{
		this.address = address;
	}

	public String getIpAddress()
	{
		// Without properties the result is "", not an exception.
		if( printerProperties == null )
			return( "" );
		return( printerProperties.getIpAddress() );
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return( active );
	}

	public void setCollapsed( boolean collapsed )
	{
		this.collapsed = collapsed;
	}

	public boolean isCollapsed()
	{
		return( collapsed );
	}

    public String getPrinterName()
    {
        if( printerProperties == null )
            return( "" );
        return( printerProperties.getName() );
    }

  @Override
  public String toString()
  {
    // JTree shows a node using its toString, so tree labels come from getText.
    return( getText() );
  }

  /**
   * Although it is named like a setter, this maps a code to its name. Any code not listed, 7
   * included, gives "".
   */
  public static String setTypeName( int code )
  {
    switch( code )
    {
      case 0: return( "CONFIG" );
      case 1: return( "FOLDER" );
      case 2: return( "PRINTER" );
      case 3: return( "UPGRADE" );
      case 4: return( "SUBNET" );
      case 5: return( "PNLOC" );
      case 6: return( "PNPTRS" );
      case 8: return( "STATUS" );
    }
    return( "" );
  }

  /**
   * The inverse of setTypeName: an unknown name returns -1, and a null name throws
   * NullPointerException.
   */
  public static int getTypeName( String name )
  {
    if( name.equals( "CONFIG" ) ) return( 0 );
    else if( name.equals( "FOLDER" ) ) return( 1 );
    else if( name.equals( "PRINTER" ) ) return( 2 );
    else if( name.equals( "UPGRADE" ) ) return( 3 );
    else if( name.equals( "SUBNET" ) ) return( 4 );
    else if( name.equals( "PNLOC" ) ) return( 5 );
    else if( name.equals( "PNPTRS" ) ) return( 6 );
    else if( name.equals( "STATUS" ) ) return( 8 );
    else return( -1 );
  }

  /**
   * Maps a state code to its name; any other code gives "".
   */
  public static String setStateName( int code )
  {
    switch( code )
    {
      case 0: return( "STALE" );
      case 1: return( "OK" );
      case 2: return( "WARNING" );
      case 3: return( "ERROR" );
    }
    return( "" );
  }

  /**
   * The inverse of setStateName: an unknown name returns -1.
   */
  public static int getStateName( String name )
  {
    if( name.equals( "STALE" ) ) return( 0 );
    else if( name.equals( "OK" ) ) return( 1 );
    else if( name.equals( "WARNING" ) ) return( 2 );
    else if( name.equals( "ERROR" ) ) return( 3 );
    else return( -1 );
  }
}
