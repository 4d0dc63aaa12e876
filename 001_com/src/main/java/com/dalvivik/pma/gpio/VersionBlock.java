/*
 * Keeps the product options as the block's bits, together with a size. setProductOptions keeps
 * only the low 16 bits and, when they change, resets the block and sets the new bits. fireChange
 * renames LEVEL_CHANGED and OPTIONS_CHANGED to this block's event names and adds A or B for
 * options. The body is two shorts, size then options.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VersionBlock extends BlockEntity
{
    private static final String VERSION_BLOCK_TITLE  = "Version Block";

    public VersionBlock( GpioProperties config )
    {
	super( config );
	this.blockType = 1;
	this.title = VERSION_BLOCK_TITLE;
    }

    public static final String REQUIRED_LEVEL_CHANGED_EVENT = "REQUIRED_LEVEL_CHANGED";
    public static final String PRODUCT_OPTIONS_CHANGED_EVENT = "PRODUCT_OPTIONS_CHANGED";

    public void setProductOptions( int options )
    {
	int old = getProductOptions();
	// Only the low 16 bits survive: 0x12345 becomes 0x2345.
	options &= 0x0000FFFF;
	if( old != options )
	{
	    reset();
	    setBits( true, options );
	    if( options == 0 )
		fireChange( "OPTIONS_CHANGED", new Integer(old), new Integer(options) );
	}
    }

    public void refresh()
    {
	// A zero size makes writeData emit nothing for this block.
	setSize( 0 );
	setProductOptions( 0 );
    }

    public void fireChange( String property, Object old, Object current )
    {
	String extra = null;
	if( property.equals("LEVEL_CHANGED") )
	{
	    property = REQUIRED_LEVEL_CHANGED_EVENT;
	}
	else if( property.equals("OPTIONS_CHANGED") )
	{
	    property = PRODUCT_OPTIONS_CHANGED_EVENT;
	    // The extra value is A when option 1 is set and B otherwise; other properties pass through
	    // with a null extra.
	    extra = ( isOptionSet(1) ? "A" : "B" );
	}
	super.fireChange( property, old, current, extra );
    }

    public void readData( DataInputStream is )
	throws IOException
    {
	setSize( is.readShort() );
	setBits(true,is.readShort());
    }

    public void writeData( DataOutputStream os )
	throws IOException
    {
	int sz = getSize();
	// A size of zero writes neither short, so the options are not stored either.
	if( sz > 0 )
	{
	    os.writeShort( sz );
	    os.writeShort( getProductOptions() );
	}
    }
}
