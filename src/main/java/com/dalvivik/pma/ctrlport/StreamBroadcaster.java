package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fans each byte out to every subscriber's pipe, keyed by subscriber.
 */
public class StreamBroadcaster {

	/**
	 * An identification string for this stream.
	 */
	public String name;

	/**
	 * Keys are subscribers, values are PipeStreamPair objects.
	 */
	protected Hashtable streams = new Hashtable();

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            An identification string for this stream.
	 */
	public StreamBroadcaster(String name) {
		this.name = name;
	}

	/**
	 * <h1>Generate and return a new PipedInputStream for a subscriber</h1>
	 * <b>Precondition:</b> None
	 * 
	 * <p>
	 * <b>Postcondition</b>
	 * <ul>
	 * <li><b>streams</b> gets a new entry keyed with <var>client</var>, whose
	 * value is a new PipeStreamPair
	 * <li>Throws IOException if anything is wrong
	 * <li>returns a new PipedInputStream object
	 * </ul>
	 * 
	 * @param client
	 *            A key identifying this particular stream.
	 * @return A PipedInputStream attached to the new stream that this method
	 *         generates.
	 */
	public java.io.PipedInputStream addStream(Object client)
			throws IOException {
		PipeStreamPair pair = new PipeStreamPair();
		streams.put(client, pair);
		return pair.input;
	}

	/**
	 * <h1>Remove a stream</h1> <b>Precondition:</b> <var>client</var> is the
	 * key of an entry in the <code>streams</code> hashtable.
	 * 
	 * <p>
	 * <b>Postcondition</b>
	 * <ul>
	 * <li>removes the entry keyed by client
	 * </ul>
	 * 
	 * @param client
	 *            Identifies the stream to be removed.
	 */
	public void removeStream(Object client) {
		// here's the postcondition
		streams.remove(client);
	}

	/**
	 * <h1>Return the correct stream</h1> <b>Postcondition</b>
	 * <ul>
	 * <li>if the <var>client</var> is registered:
	 * <ul>
	 * <li>returns the registered stream.
	 * </ul>
	 * <li>otherwise:
	 * <ul>
	 * <li>returns <code>null</code>.
	 * </ul>
	 * </ul>
	 * 
	 * @param client
	 *            A key identifying the particular stream needed.
	 * @return A PipedInputStream associated with client, or <code>
	 *           null</code>
	 *         if the <var>client</var> was not registered.
	 */
	public PipedInputStream getStream(Object client) {
		if (streams.containsKey(client)) {
			PipeStreamPair pair = (PipeStreamPair) streams.get(client);
			return pair.input;
		} else {
			return null;
		}
	}

	/**
	 * <h1>Broadcast a byte</h1> <b>Postcondition</b>
	 * <ul>
	 * <li><var>inputByte</var> is written to each stream in <code>streams</code>
	 * <li>If a stream has a broken pipe:
	 * <ul>
	 * <li>that entry is removed from <code>streams</code>
	 * </ul>
	 * <li>returns <code>true</code> if at least one <code>write</code> succeeds
	 * <li>returns <code>false</code> if no writes succeed.
	 * </ul>
	 * 
	 * @param inputByte
	 *            The byte that will be written to the streams.
	 * @return <code>false</code> if no writes were successful, otherwise
	 *         returns <code>true</code>.
	 */
	public boolean writeByte(byte inputByte) {
		boolean wroteAny = false;

		Enumeration peekIn = streams.elements();
		while (peekIn.hasMoreElements()) {
			PipeStreamPair pair = (PipeStreamPair) (peekIn.nextElement());
			try {
				// A blocked write waits until the reader drains its pipe, so one slow subscriber
				// delays all the others.
				pair.output.write(inputByte);
				wroteAny = true;
			} catch (IOException e) {
				// Broken pipes are recognized only by the text of the exception message.
				if ((e.toString().indexOf("Pipe broken") != -1)
						|| (e.toString().indexOf("Read end dead") != -1)) {
					// looking for stream--can't delete an element from
					// Enumeration.
					Enumeration peekInAgain = streams.keys();
					while (peekInAgain.hasMoreElements()) {
						Object key = peekInAgain.nextElement();
						if (streams.get(key) == pair) {
							streams.remove(key);
							break;
						}
					}
					System.out.println("PmaStream caught " + e
							+ ", queue removed on stream " + name);
				} else {
					System.out.println("PmaStream caught " + e);
				}
			}
		}
		return wroteAny;
	}
}
