/*
 * Keeps the entities of one block type and serializes them. setEntities rebuilds the list, gives
 * each entity the block's config and derives the block size and bits from the list. readData lets
 * the prototype decode each record. writeData writes a reserved short, the count and then each
 * entity. refresh empties the list.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class EntityBlock extends BlockEntity
{
    private static final String ENTITY_BLOCK_TITLE  = "Entity Block";
    private Vector entityList = new Vector();
    private final GpioEntity2 prototype;

    public EntityBlock( GpioProperties config, int type, GpioEntity2 proto )
    {
	super( config );
	this.blockType = type;
	this.title = ENTITY_BLOCK_TITLE;
	this.prototype = proto;
    }

    public void setEntities( Object[] datas )
    {
	entityList.removeAllElements();
	int sz;
	int maxSize = 0;
	// Only GpioEntity2 elements are kept; nulls and other objects are dropped. The size becomes
	// the largest entity size but at least 3 when anything is kept: sizes 1 and 2 give 3, a size
	// of 5 gives 5, and an empty list gives 0.
	if( datas != null && (sz=datas.length) > 0 )
	{
	    for( int i=0; i<sz; i++ )
	    {
		if( datas[i] instanceof GpioEntity2 )
		{
		    GpioEntity2 entity = (GpioEntity2)datas[i];
		    entity.setConfig( config );
		    this.entityList.addElement( entity );
		    maxSize = Math.max( maxSize, entity.getSize() );
		}
	    }
	}
	sz = entityList.size();
	setBits( sz > 0, 1 );
	setSize( Math.max(maxSize,(sz>0 ? 3 : 0 )) );
    }

    public GpioEntity2 getPrototype()
    {
	return this.prototype;
    }
    public Object[] getEntitiesArray()
    {
	return this.entityList.toArray();
    }
    public Vector getEntityList()
    {
	return this.entityList;
    }

    public void refresh()
    {
	setEntities( null );
    }

    public void readData( DataInputStream is )
	throws IOException
    {
	/* the prototype reads each entity of the block */
	if( this.prototype != null )
	{
	    this.prototype.setConfig( config );
	    // The reserved short comes before the count and is written back unchanged by writeData;
	    // without a prototype nothing is consumed from the stream.
	    this.reserved = is.readShort();
	    short cnt = is.readShort();
	    // A zero or negative count leaves the current list untouched rather than clearing it.
	    if( cnt > 0 )
	    {
		Vector list = new Vector( cnt );
		for( int i=0; i<cnt; i++ ) list.addElement( this.prototype.read(is) );
		setEntities( list.toArray() );
	    }
	}
    }

    public void writeData( DataOutputStream os )
	throws IOException
    {
	int sz = this.entityList.size();
	// An empty list writes nothing, not even the reserved short or a zero count.
	if( sz > 0 )
	{
	    os.writeShort( this.reserved );
	    os.writeShort( sz );
	    for( Enumeration e=this.entityList.elements(); e.hasMoreElements(); )
		((GpioEntity2)e.nextElement()).write(os);
	}
    }
}
