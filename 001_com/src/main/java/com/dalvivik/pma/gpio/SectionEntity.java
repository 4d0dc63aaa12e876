/*
 * A section is either literal text or, in printf mode, the id of a data field that
 * EntityFactory.getEntity resolves. formatValue turns it into display text. Printf sections format
 * the field's value through a ValueFormatter template held in formatText, or dump its long value
 * as hex bytes or bits. write and read encode the id, name, mode, value and format in order, each
 * variable part preceded by a short length.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.HexDigitTable;
import com.dalvivik.pma.util.ValueFormatter;

class SectionEntity extends GpioEntity2
{
    public static final int MAX_ID		= 255+1;

    public static final int MODE_VALUE		= 0;
    public static final int FORMAT_NONE		= 0;
    public static final int MODE_PRINTF	= 1;
    public static final int FORMAT_STRING	= 1;

    public static final int FORMAT_ZERO_ALT = 0;
    public static final int FORMAT_ZERO = 0;
    public static final int FORMAT_ONE  = 1;
    public static final int FORMAT_ONE_ALT = 1;
    public static final int FORMAT_UNSET = 65535;

    public static final int FILL_ZERO	= 0;
    public static final int FILL_ONE	= 1;

    private int mode 	= 0;
    private int format 	= FORMAT_UNSET;
    private Object value = "";
    private Object formatText = "";

    public static final String[] MODE_NAMES = {
	"Value",
	"Printf"
    };

    public int getMaxId()
    {
	return MAX_ID;
    }

    public String getEntityType()
    {
	return "Section";
    }

    public void setMode( int index )
    {
	// Any mode outside 0..1 falls back to MODE_VALUE; setMode(5) stores 0.
	this.mode = (index < MODE_VALUE || index > MODE_PRINTF ? MODE_VALUE : index);
    }
    public int getMode()
    {
	return this.mode;
    }

    public void setFormat( int index )
    {
	// Accepts 0, 1 and FORMAT_UNSET; anything else, such as 2 or -1, becomes FORMAT_NONE.
	this.format = (index < FORMAT_NONE || ( index > FORMAT_STRING && index != FORMAT_UNSET ) ? FORMAT_NONE : index);
    }
    public int getFormat()
    {
	return this.format;
    }

    public void setValue( Object data )
    {
	this.value = data;
    }
    public Object getValue()
    {
	return this.value;
    }

    public void setFormatText( Object text )
    {
	this.formatText = text;
    }
    public Object getFormatText()
    {
	return this.formatText;
    }

    public String toString()
    {
	return getDescription();
    }

    public boolean usesGpioEntity(int kind, int id, DefaultMutableTreeNode parent)
    {
	int oldCount = parent.getChildCount();
	// Only kind 0 references count, and only in printf mode, where value holds the referenced
	// field id; the result says whether a node was added.
	if( kind == 0 )
	{
	    if( this.mode == MODE_PRINTF )
	    {
		if( ((Number)this.value).intValue() == id )
		    parent.add( createTreeNode() );
	    }
	}
	return parent.getChildCount() > oldCount;
    }

    public String formatValue( GpioProperties config, int radix )
    {
	return formatValue( config, radix, null );
    }

    public String formatValue( GpioProperties config, int radix, Object valueObj )
    {
	String out = "";
	if( this.mode == MODE_VALUE )
	{
	    // Characters 0x20 to 0x7f are copied; lower ones become their ControlCharNames entry;
	    // higher ones become <0x..> from HexDigitTable.toHexDigits with width 2.
	    char[] c = this.value.toString().toCharArray();
	    for( int i=0; i<c.length; i++ )
	    {
		if( c[i] >= (char)0x20 && c[i] <= (char)0x7f )
		    out += c[i];
		else
		    out += (c[i] < (char)0x20 ? ControlCharNames.NAMES[c[i]] : "<0x"+new String(HexDigitTable.toHexDigits(c[i],2))+">" );
	    }
	}
	else
	{
	    DataField field = EntityFactory.getEntity( config, ((Number)this.value).intValue() );
	    if( this.format == SectionEntity.FORMAT_STRING )
	    {
		try
		{
		    // A given valueObj is formatted in place of the field's current value; any exception
		    // becomes text made of char 0x0100 followed by the message.
		    out = new ValueFormatter(this.formatText.toString(),1)
			.format( valueObj==null ? field.getValue() : valueObj );
		}
		catch( Exception ex )
		{
		    out = "\u0100"+ex.getMessage();
		}
	    }
	    else
	    {
		char[] buf = new char[255];
		int sz = field.getValueSize();
		// valueObj is used only if it is a Long; otherwise the field's own value must be a Long.
		long hex = (valueObj instanceof Long ? ((Long)valueObj).longValue() :((Long)field.getValue()).longValue());
		/* radix 0 shows hex bytes, anything else shows bits */
		if( radix == 0 )
		{
		    // Hex bytes are written right to left, lowest byte last, each as two digits and a
		    // space: sz 2 with value 0x1A2B gives the digits of 1A and 2B, each pair followed by a
		    // space.
		    int l = buf.length;
		    for( int i=0; i<sz; i++ )
		    {
			buf[--l] = ' ';
			buf[--l] = (char)HexDigitTable.DIGITS[(int)(hex & 0x0f)];
			buf[--l] = (char)HexDigitTable.DIGITS[(int)((hex>>4) & 0x0f)];
			hex >>= 8;
		    }
		    out = new String(buf,l,sz*3);
		}
		else
		{
		    // Bits go right to left, lowest first, with '.' after every 4 and ' ' after every 8;
		    // starting at l+1 drops the separator added after the top bit. sz 1 with value 5 gives
		    // 0000.0101.
		    int bits = sz*8;
		    int l = buf.length;
		    for( int i=0; i<bits; i++ )
		    {
			buf[--l] = ((hex&0x01L) > 0L ? '1' : '0');
			hex >>= 1;
			if( ((i+1)%8) == 0 ) buf[--l] = ' ';
			else if( ((i+1)%4) == 0 ) buf[--l] = '.';
		    }
		    out = new String(buf,l+1,buf.length-(l+1));
		}
	    }
	}
	return out;
    }

    public void write( DataOutputStream os ) throws IOException
    {
	/* serialize this entity to the data output stream */
	os.writeShort( getId() );		// id
	// The written name length counts encoded bytes, not characters.
	byte[] b = getDescription().getBytes();
	os.writeShort( b.length );		// name length
	if( b.length > 0 ) os.write( b );	// {name}

	os.writeShort( this.mode );		// mode

	switch( this.mode )
	{
	case MODE_PRINTF:
	    // Printf mode always writes length 2 followed by the referenced id as a short.
	    os.writeShort( 2 );
	    os.writeShort( ((Number)this.value).intValue() );
	    break;
	default:
	    b = this.value.toString().getBytes();
	    os.writeShort( b.length );		// value length
	    if( b.length > 0 ) os.write( b );	// {value}
	}


	os.writeShort( this.format );		// format
	switch( this.format )
	{
	case FORMAT_NONE:
	    // FORMAT_NONE always writes length 1 and a single byte 0x0f; FORMAT_UNSET and other
	    // formats write length 0 and no text.
	    os.writeShort( 1 );			// format text length
	    os.write( 0x0f );			// {format text}
	    break;
	case FORMAT_STRING:
	    b = this.formatText.toString().getBytes();
	    os.writeShort( b.length );		// format text length
	    if( b.length > 0 ) os.write( b );	// {format text}
	    break;
	default:
	    os.writeShort( 0 );			// format text length
	}
    }

    public GpioEntity read( DataInputStream is ) throws IOException
    {
	short len = 0;
	SectionEntity entity = new SectionEntity();
	entity.setId( is.readShort() );		// id
	len = is.readShort(); byte[] b = new byte[len];	// name length
	if( len > 0 )
	{
	    is.readFully( b );
	    entity.setDescription( new String(b) );
	}
	// The mode is stored directly, without setMode's range check.
	entity.mode = is.readShort();		// mode
	// The value length is read in both modes; printf mode ignores it and reads the id short that
	// follows.
	len = is.readShort();			// value length
	switch( entity.mode )
	{
	case MODE_PRINTF:
	    short ref = is.readShort();
	    entity.value = new Long( ref );
	    DataField field = EntityFactory.getEntity( config, ref );
	    if( field != null )
	    {
		setSize( Math.max(getSize(),field.getSize()) );
	    }
	    break;
	default:
	    b = new byte[len];
	    is.readFully( b );	// {value}
	    entity.value = new String(b);
	}

	entity.format = is.readShort();		// format
	len = is.readShort();			// format text length
	switch( entity.format )
	{
	case FORMAT_NONE:
	    // Exactly one byte is read whatever the length prefix says, and it is kept as a Long (-1
	    // at end of stream).
	    entity.formatText = new Long( is.read() );	// {format text}
	    break;
	case FORMAT_STRING:
	    if( len > 0 )
	    {
		b = new byte[len];
		is.readFully( b );
		entity.formatText = new String(b);
	    }
	    break;
	default:
	    // Unknown formats skip their text bytes so that the next entity starts at the right place.
	    if( len > 0 ) is.readFully( new byte[len] );
	}

	return entity;
    }
}
