/*
 * Maps stream names to pipe groups, creating a group the first time a client asks for a stream
 * name.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.util.Hashtable;

public class PipeTable
{
    protected Hashtable entries = new Hashtable ();

    /**
     * Putting a name that already exists replaces the old group in the table.
     */
    public PipeGroup createEntry (String streamName)
    {
	PipeGroup queue = new PipeGroup (streamName);
	entries.put (streamName, queue);
	return (queue);
    }


    /**
     * Only registers the owner's pipe, creating the group if needed; no bytes are written.
     */
    public void write (Object owner, String streamName) throws IOException
    {
	PipeGroup queue = getEntry (streamName);
	if (queue == null)
	{
	    queue = createEntry (streamName);
	}
	if (queue.getStream (owner) == null)
	{
	    queue.addStream (owner);
	}
    }


    public void remove (Object owner, String streamName)
    {
	PipeGroup queue = getEntry (streamName);
	if (queue == null)
	{
	    return;
	}
	if (queue.getStream (owner) == null)
	{
	    return;
	}
	queue.removeStream (owner);
    }


    synchronized public PipeGroup getEntry (String streamName)
    {
	return ((PipeGroup) entries.get (streamName));
    }

}
