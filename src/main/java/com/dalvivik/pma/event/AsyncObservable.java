package com.dalvivik.pma.event;

import com.dalvivik.pma.connection.ConnectionStates;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * The <code>AsyncObservable</code> class identifies objects of type 
 * <code>java.util.Observable</code> which will be used for posting messages
 * of type <code>Message</code>.
 *
 * This class uses format information from the <code>ConnectionStates</code>
 * class. It should therefore not be used as stand-alone. Instead it should
 * be extended by another class.
 *
 * @see ConnectionStates
 */

public abstract class AsyncObservable extends Observable
{

    /**
     * Delivers a message of type value with the information given by info.
     *
     * @param type is one of the types defined in <code>ConnectionStates</code>.
     * @param info Additional information for this event.
     * @param value An additional value to be used when posting a message.
     * @see     ConnectionStates
     */
    public void postMessage(int type, String info, int value)
    {
	// Delegates to the subclass, which decides whether the message is delivered synchronously or
	// asynchronously.
	onMessage(new Message(type, info, value));
    }

    /**
     * Shorthand for posting a bare code: the info text is empty and the value is zero.
     */
    public void postCode(int type)
    {
        // The formatters append info verbatim, so an empty string keeps the label free of a "null"
        // text.
        onMessage(new Message(type, "", 0));
    }

    /**
     * Delivers the given message on a new thread.
     *
     * @param message is the message to be delivered asynchronously.
     * @see     ConnectionStates
     */
    public void postAsync(final Message message)
    {
	// Each call starts its own thread, so the order in which several async messages reach
	// observers is not guaranteed.
	new Thread()
	{
	    public void run()
	    {
		// Waits in 10 ms steps until the previous notification has cleared the changed flag,
		// because setChanged followed by notifyObservers delivers only once per flag.
		claimChanged();
		notifyObservers(message);
	    }
	}.start();
    }

    /**
     * Delivers the given message on the calling thread.
     *
     * @param message is the message to be delivered synchronously.
     * @see     ConnectionStates
     */
    public void postSync(final Message message)
    {
	// Blocks the caller until any pending delivery has cleared the changed flag; if the flag is
	// never cleared, this loop never returns.
	claimChanged();
	notifyObservers(message);
    }

    /**
     * Waits in 10 ms steps until the changed flag is clear, then sets it in one atomic step.
     */
    private void claimChanged()
    {
	while (true)
	{
	    synchronized (this)
	    {
		if (!hasChanged())
		{
		    setChanged();
		    return;
		}
	    }
	    PpmUtils.pause(10);
	}
    }

    /**
     * The actual message handler to be implemented by the class to handle the given message.
     * @param message is the message being posted.
     */
    public abstract void onMessage(Message message);

    /**
     * Returns a user readable label for the given message and info parameters.
     *
     * @param type is one of the types defined in <code>ConnectionStates</code>.
     * @param     info Additional information for this event.
     * @see ConnectionStates
     */
    public static String formatMessage(int type, String info)
    {
	// Types 0-29 index the modem status table, 30-57 the error table and 58 and up the serial
	// error table. For example, type 61 reads serial entry 3. A negative type, or one past the end
	// of its table, throws ArrayIndexOutOfBoundsException.
	if (type < 30)
	    return(ConnectionStates.MODEM_STATUS_MESSAGES[type][0] + " " + info + " - " + ConnectionStates.MODEM_STATUS_MESSAGES[type][1]);
	else if (type < 58)
	{
	    // Rebase to the start of the error table, so type 30 maps to entry 0.
	    int index = type - 30;

	    return(ConnectionStates.ERROR_MESSAGES[index][0] + " - " + ConnectionStates.ERROR_MESSAGES[index][1]);
	}
	else
	{
	    int index = type - 58;

	    return(ConnectionStates.SERIAL_ERROR_MESSAGES[index][0] + " - " + ConnectionStates.SERIAL_ERROR_MESSAGES[index][1]);
	}
    }

    /**
     * Returns a user readable label for the given message type.
     *
     * @param type is one of the types defined in <code>ConnectionStates</code>.
     * @see ConnectionStates
     */
    public static String lookupLabel(int type)
    {
	// Uses the same 30/58 ranges as formatMessage, so the two methods must be changed together.
	if (type < 30)
	    return(ConnectionStates.MODEM_STATUS_MESSAGES[type][0] );
	else if (type < 58)
	    return(ConnectionStates.ERROR_MESSAGES[type - 30][0] );
	else
	    return(ConnectionStates.SERIAL_ERROR_MESSAGES[type - 58][0]);
    }

    /**
     * This class is used to deliver the actual message being posted.
     */
    public class Message
    {

	/**
	 * The message type (information, error, etc).
	 */
	public int type;

	/**
	 * The extra info associated with this message.
	 */
	public String text;

	/**
	 * The extra value (if any) associated with this message.
	 */
	public int value;

	/**
	 * Constructs a new message from the parameters passed.
	 * @param type is one of the types defined in <code>ConnectionStates</code>.
	 * @param info Additional information for this event.
	 * @param			value	Extra value.
	 * @see ConnectionStates
	 */
	public Message(int type, String info, int value)
	{
	    this.type = type;
	    this.text = info;
	    this.value = value;
	}
    }
}
