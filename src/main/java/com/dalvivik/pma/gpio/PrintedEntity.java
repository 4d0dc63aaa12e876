package com.dalvivik.pma.gpio;

/**
 * <code>PrintedEntity</code> is the page or label printed event
 */
public class PrintedEntity extends GpioEvent
{
    public static final int TYPE_NORMAL	= 0;
    public static final int TYPE_TEST	= 1;
    public static final int TYPE_OVERSTRIKE_RFID = 2;
    public static final int TYPE_OVERSTRIKE_ODV	= 3;
    public static final int TYPE_OVERSTRIKE_MANUAL = 4;
    /**
     * The code of each type is also its wire id.
     */
    public static final LabeledValue[] PRINTED_TYPES = {
	new LabeledValue( 525, "Normal", 0, 458752 ),
	new LabeledValue( 1635, "Test", 11, 458753 ),
	new LabeledValue( 1537, "Overstrike RFID", 0, 65536 ),
	new LabeledValue( 1633, "Overstrike ODV", 11, 65537 ),
	new LabeledValue( 1634, "Overstrike MANUAL", 11, 65537 )
    };
    private int typeIndex = TYPE_NORMAL;

    public PrintedEntity()
    {
	super( "", 525 );
	setEnabled( true );
    }

    public PrintedEntity( int type )
    {
	this();
	// Unknown codes fall back to the normal type.
	for( int i=0; i<PRINTED_TYPES.length; i++ )
	{
	    if( PRINTED_TYPES[i].index == type )
	    {
		setTypeIndex( i );
		return;
	    }
	}
	// default if type not found
	setTypeIndex( TYPE_NORMAL );
    }

    public void setTypeIndex( int index )
    {
	if( index >= 0 && index < PRINTED_TYPES.length )
	{
	    this.typeIndex = index;
	    setLevel( PRINTED_TYPES[index].value );
	    setOption( true, PRINTED_TYPES[index].flags );
	}
    }
    public int getTypeIndex()
    {
	return this.typeIndex;
    }

    public int getWireId()
    {
	return PRINTED_TYPES[this.typeIndex].index;
    }

    public String getDescription()
    {
	// Counter 1 means pages, any other value means labels.
	return (GpioProperties.getPrinterModel() == 1 ? "Page Printed " : "Label Printed ");
    }

    public String getLabel()
    {
	return getDescription()+(char)0x0104+PRINTED_TYPES[this.typeIndex].label+(char)0x0104;
    }

    /**
     * Any two printed events are equal, whatever their type.
     */
    public boolean equals( Object o )
    {
	/* all printed events are equal */
	return (o instanceof PrintedEntity);
    }

    /**
     * called to test whether this entity is compatible with an action
     *
     * @return an error code the type of error found
     */
    public int validateEntity()
    {
	int code = 0;	// this is ok by default
	if( GpioProperties.getPrinterModel() == 1 )
	{
	    // With page counting, only types having flag 0x20000 pass; others return error 2.
	    code = (PRINTED_TYPES[typeIndex].flags&0x20000)>0 ? 0 : 2;
	}
	return code;
    }
}
