package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Maps stream names to broadcasters, creating each one the first time it is asked for.
 */
public class StreamRegistry {

	/**
	 * Keys are stream names, (whatever String associated with the stream key)
	 * and values are StreamBroadcaster objects.
	 */
	protected Hashtable streams = new Hashtable();

	/**
	 * <h1>Create a new stream</h1> <b>Postcondition</b>
	 * <ul>
	 * <li>a new StreamBroadcaster is created and added to <b>streams</b>
	 * <li>the new StreamBroadcaster is returned
	 * </ul>
	 * 
	 * @param streamName
	 *            The identification String of the stream.
	 * @return A StreamBroadcaster associated with <var>streamName</var> and
	 *         added to <b>streams</b>
	 */
	public StreamBroadcaster createStream(String streamName) {
		StreamBroadcaster stream = new StreamBroadcaster(streamName);
		// An existing stream with the same name is replaced, and its subscribers lose their link
		// to the registry.
		streams.put(streamName, stream);
		return stream;
	}

	/**
	 * <h1>Subscribe to a stream</h1> <b>Postcondition</b>
	 * <ul>
	 * <li>if the stream with <var>streamID</var> exists
	 * <ul>
	 * <li><var>client</var> is added as a listener to the stream.
	 * </ul>
	 * <li>otherwise
	 * <ul>
	 * <li>a new stream with id <var>streamID</var> is added to streams
	 * <li><var>client</var> is added as a listener to the new stream
	 * </ul>
	 * </ul>
	 * 
	 * @param client
	 *            A key identifying the new listener.
	 * @param streamID
	 *            Identifies the stream to listen to.
	 */
	public void addSubscriber(Object client, String streamID)
			throws IOException {
		// The lookup and the create are not one synchronized step, so two callers can both create
		// the stream and the later one replaces the earlier.
		StreamBroadcaster stream = getStream(streamID);
		// does stream exist?
		if (stream == null) {
			// Stream does not exist, make a new one.
			stream = createStream(streamID);
		}
		// now create the client's stream
		if (stream.getStream(client) == null) {
			// Client doesn't have a stream, so create one.
			stream.addStream(client);
		}
	}

	/**
	 * <h1>Unsubscribe from a stream</h1> <b>Postcondition</b>
	 * <ul>
	 * <li>if stream with <var>streamID</var> is <code>null</code>
	 * <ul>
	 * <li>do nothing
	 * </ul>
	 * <li>otherwise if <var>client</var> does not have a corresponding stream
	 * <ul>
	 * <li>do nothing
	 * </ul>
	 * <li>otherwise:
	 * <ul>
	 * <li>removes client's stream from the stream with
	 * <var>streamID</var>. <var>client</var> never hears from the printer
	 * again.
	 * </ul>
	 * </ul>
	 * 
	 * @param client
	 *            A key identifying the listener.
	 * @param streamID
	 *            Identifies the stream to stop listening to.
	 */
	public void removeSubscriber(Object client, String streamID) {
		StreamBroadcaster stream = getStream(streamID);
		if (stream == null) {
			return;
		}

		if (stream.getStream(client) == null) {
			return;
		}

		stream.removeStream(client);
	}

	/**
	 * <h1>Return the associated stream</h1> <b>Precondition</b>
	 * <ul>
	 * <li><code>createStream</code> has been called to create the stream
	 * </ul>
	 * 
	 * <b>Postcondition</b>
	 * <ul>
	 * <li>if the stream with <var>streamID</var> is already
	 * created:
	 * <ul>
	 * <li>return the stream.
	 * </ul>
	 * <li>otherwise:
	 * <ul>
	 * <li><code>null</code> is returned.
	 * </ul>
	 * </ul>
	 * 
	 * @param streamID
	 *            Identifies the stream to look up.
	 * @return A stream, or <code>null</code> if the needed one cannot be found.
	 */
	public synchronized StreamBroadcaster getStream(String streamID) {
		return (StreamBroadcaster) streams.get(streamID);
	}
}
