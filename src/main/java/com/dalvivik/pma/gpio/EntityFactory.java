package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class EntityFactory implements FieldTypes
{
    /**
     * Placeholder field that stores nothing and reports a zero value size.
     */
    public static final DataField EMPTY_ENTITY =
	new DataField() {
		public void readInitialValue( DataInputStream is ) throws IOException {}
		public void writeInitialValue( DataOutputStream os ) throws IOException {}
		public void setInitialValue( Object initialValue ) {}
		public Object getInitialValue() { return null; }
		public int getSize() { return 0; }
	    };

    private static HashMap entityCache = new HashMap();

    static final DataField[] OUTPUT_ENTITIES = {
	new IntegerField( "Opto-out", 0, 4096 ),
	new IntegerField( "Relay", 0, 4097 ),
	new PaaStateCodes()
    };

    static final DataField[] INPUT_ENTITIES = {
	new IntegerField( "Opto-in", 0, 8192 ),
	new ChoiceOption( "Opto-in - 1", 8193, 3 ),
	new ChoiceOption( "Opto-in - 2", 8194, 3 ),
	new ChoiceOption( "Opto-in - 3", 8195, 3 ),
	new ChoiceOption( "Opto-in - 4", 8196, 3 ),
	new ChoiceOption( "Opto-in - 5", 8197, 3 ),
	new ChoiceOption( "Opto-in - 6", 8198, 3 ),
	new ChoiceOption( "Opto-in - 7", 8199, 3 ),
	new ChoiceOption( "Opto-in - 8", 8200, 3 ),
	new GpioPinEntity( "Opto-in - 9", 8201 ),
	new GpioPinEntity( "Opto-in - 10", 8202 ),
	new GpioPinEntity( "Opto-in - 11", 8203 ),
	new GpioPinEntity( "Opto-in - 12", 8204 ),
	new GpioPinEntity( "Opto-in - 13", 8205 ),
	new GpioPinEntity( "Opto-in - 14", 8206 ),
	new GpioPinEntity( "Opto-in - 15", 8207 ),
	new GpioPinEntity( "Opto-in - 16", 8208 )
    };

    /* ids below 4096 are entities of the configuration, ids from 4096 are
       output entities and timer delays, ids from 8192 are input entities */
    public static DataField getEntity( GpioProperties config, int id )
    {
	DataField entity = null;
	// For example, 4097 is the relay and 8193 is "Opto-in - 1"; ids in gaps return null.
	if( id < 4096 )
	{
	    entity = (DataField)config.getEntity( id, 0 );
	}
	else if( id < 8192 )
	{
	    if( id < (4096 + OUTPUT_ENTITIES.length) )
	    {
		entity = OUTPUT_ENTITIES[(id-4096)];
	    }
	    else if( id >= 6144 && id < 6176 )
	    {
		// Each timer owns two ids from 6144, for example 6147 is timer 1 with the odd (true) flag;
		// up to 16 timers fit.
		GpioTimer timer = (GpioTimer)config.getEntity( (id-6144)/2, 7 );
		/* these two counter entities are used only if the timer is programmed to use them */
		if( timer != null && timer.getMode() == 0 )
		{
		    entity = new InitialDelayAction( timer, (id%2 > 0 ? true : false) );
		}
	    }
	}
	else if( id < (8192 + INPUT_ENTITIES.length) )
	{
	    entity = INPUT_ENTITIES[(id-8192)];
	}

	return entity;
    }

    public static DataField[] getAllEntities( GpioProperties config )
    {
	return getEntities( config, -1 );
    }

    /**
     * returns a list of DataField entities found in referenced configuration
     *
     * @param config the instance of the configuration to parse for entities
     * @param type bit mask of the entity groups to include
     * @return an ordered list of entities (of specific type)
     * @see Entity
     */
    public static DataField[] getEntities( GpioProperties config, int type )
    {
	DataField[] array;
	Vector list = new Vector();
	// Bit 1 adds the configuration entities, bit 4 the outputs and timer delays, bit 2 the inputs;
	// -1 selects all.
	if( (type & 1) == 1 && config != null )
	{
	    Vector v = GpioProperties.getEntityContainer( 0 );
	    int sz = v.size();
	    for( int i=0; i<sz; i++ ) list.addElement(v.elementAt(i));
	}


	if( (type & 4) == 4 )
	{
	    // add the output entities and the delay entities of the timers
	    for( int i=0; i<EntityFactory.OUTPUT_ENTITIES.length; i++ )
		list.addElement(EntityFactory.OUTPUT_ENTITIES[i]);
	    // Unlike bit 1, this part does not test config for null.
	    Vector v = GpioProperties.getEntityContainer( 7 );
	    int sz = v.size();
	    for( int i=0; i<sz; i++ )
	    {
		GpioTimer timer = (GpioTimer)v.elementAt(i);
		/* these counter entities are used only if the timer is programmed to use them */
		if( timer.getMode() == 0 )
		{
		    list.addElement( new InitialDelayAction( timer,false ) );
		    // The second delay is listed only for timers using a time range.
		    if( timer.hasInitialDelay() )
			list.addElement( new InitialDelayAction( timer,true ) );
		}
	    }
	}

	if( (type & 2) == 2 )
	{
	    ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.getBlock( 7 );
	    /* options for opto-in 9 to 16 may not be active */
	    int cnt = INPUT_ENTITIES.length;
	    for( int i=0; i<cnt; i++ )
	    {
		// Indexes 9..16 are opto-ins 9 to 16; they are listed only when the config block's initial
		// output state is set.
		if( (i > 8 && i <= 16) && !configBlock.isExtendedIOEnabled() ) continue;
		list.addElement( INPUT_ENTITIES[i] );
	    }
	}
	/* create the array */
	int sz = list.size();
	array = new DataField[sz];
	for( int i=0; i<sz; i++ ) array[i] = (DataField)list.elementAt(i);

	return array;
    }

    public static DataField getCachedEntity( int id )
    {
	Integer key = new Integer( id );
	// Entities are created once per id and shared afterwards, and null results are cached too.
	if( !entityCache.containsKey(key) )
	    entityCache.put( key, createEntity(id) );

	return (DataField)entityCache.get( key );
    }

    public static DataField createEntity( int id )
    {
	DataField entity = null;
	switch( id )
	{
	case 0:
	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	    // Ids 0..5 are delay entities; ids outside 0..7 give null.
	    entity = new IntegerField( id );
	    break;
	case 6:
	    entity = new StringDataField();
	    break;
	case 7:
	    entity = new ChoiceOption();
	    break;
	}
	return entity;
    }
}
