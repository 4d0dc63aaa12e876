/*
 * Keeps one pipe pair per client key under a stream name and copies each written byte into every
 * client's pipe, dropping a client whose pipe reports a broken pipe.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PipeGroup
{
    public String name;

    protected Hashtable streams = new Hashtable ();

    public PipeGroup (String _name)
    {
	this.name = _name;
    }


    /**
     * Adding a key that is already present replaces its pipe pair.
     */
    public PipedInputStream addStream (Object key) throws IOException
    {
	PipePair pair = new PipePair ();
	streams.put (key, pair);
	return (pair.inStream);
    }


    public void removeStream (Object key)
    {
	streams.remove (key);
    }


    public PipedInputStream getStream (Object key)
    {
	if (streams.containsKey (key))
	{
	    return (((PipePair) streams.get (key)).inStream);
	}
	else
	{
	    return (null);
	}
    }


    /**
     * Returns true if at least one pipe took the byte; an empty group returns false, which
     * ProtocolReader uses to tell that nobody is reading.
     */
    public boolean writeToAll (byte val)
    {
	PipePair pair;
	boolean wrote = false;
	Object key;

	for (Enumeration e = streams.elements (); e.hasMoreElements ();)
	{
	    pair = (PipePair) e.nextElement ();

	    try
	    {
		pair.outStream.write (val);
		wrote = true;
	    }
	    catch (IOException ex)
	    {
		if (ex.toString ().indexOf ("Pipe broken") != -1)
		{
		    for (Enumeration keys = streams.keys (); keys.hasMoreElements ();)
		    {
			key = keys.nextElement ();
			if (streams.get (key) == pair)
			{
			    streams.remove (key);
			    break;
			}
		    }
		    System.out.println ("PmaStream caught " + ex +
					", queue removed on stream " + name);
		}
		else
		{
		    System.out.println ("PmaStream caught " + ex);
		}
	    }
	}
	return (wrote);
    }
}
