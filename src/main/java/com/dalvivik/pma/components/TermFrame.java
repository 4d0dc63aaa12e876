/*
 * Abstract base JFrame for printer terminal windows: it observes a PrinterSession and receives
 * control-port data. update drives the lifecycle: start messages mark the frame ready and launch
 * at most one start-up thread, which calls the subclass's startPorts and either shows the frame or
 * stops observing and disposes it. Other messages suspend the frame, clear readiness, mark it
 * closed or lock and unlock the session. awaitReady polls the ready, closed and starting flags
 * that the notifying thread and the start-up thread share.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.CtrlPortSink;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterObserver;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Frame;
import java.util.Observable;

import javax.swing.JFrame;

/**
 * Base class for the terminal frames.
 * It starts the ports through startPorts(), which subclasses implement.
 */

public abstract class TermFrame extends JFrame implements PrinterObserver, CtrlPortSink
{
	/**
	 * Stays null when no resource package is given or the resources cannot be found.
	 */
	protected ResourceUiFactory resources;

	protected boolean enabled = false;
	private boolean ready = false;
	private boolean closed = false;
	protected boolean showOnStart = true;
	private boolean ignoredFlag = false;
	private boolean suspended = false;
	protected boolean sessionLocked = false;

	public final static int STATE_0 = 0;
	public final static int STATE_1 = 1;
	public final static int STATE_2 = 2;
	public final static int STATE_3 = 3;
	public final static int STATE_4 = 4;
	public final static int STATE_5 = 5;
	public final static int STATE_6 = 6;
	public final static int STATE_7 = 7;
	public final static int STATE_8 = 8;
	public final static int STATE_9 = 9;
	public final static int STATE_10 = 10;
	public final static int STATE_11 = 11;
	public final static int STATE_12 = 12;

	protected PrinterSession session = null;
	protected Frame parentFrame = null;

	/**
	 * Make a JFrame
	 */
	public TermFrame()
	{
		// Leaves session null, so setSession must be called before update or closeWindow, which
		// both use it.
		this(null, null, null, true);
	}

	public TermFrame(Frame parent, PrinterSession session)
	{
		this(parent, session, null, true);
	}

	public TermFrame(Frame parent, PrinterSession session, boolean show)
	{
		this(parent, session, null, show);
	}

	public TermFrame(Frame parent, PrinterSession session, String resPackage)
	{
		this(parent, session, resPackage, true);
	}

	public TermFrame(Frame parent, PrinterSession session, String resPackage,
			boolean show)
	{
		super();
		try
		{
			this.session = session;
			this.showOnStart = show;
			parentFrame = parent;
			// The frame never closes itself; subclasses handle the close request or call
			// closeWindow.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			if (resPackage != null)
			{
				resources = new ResourceUiFactory('e', resPackage);
			}
		}
		catch (java.util.MissingResourceException exc)
		{
			// A missing resource bundle only prints a message, and the frame is still built with
			// resources null.
			System.out.println("Can't find resources");
		}
	}

	public void setParentFrame(Frame parent)
	{
		parentFrame = parent;
	}

	public void setShowOnStart(boolean onStart)
	{
		showOnStart = onStart;
	}

	public void setSession(PrinterSession session)
	{
		this.session = session;
	}

	public abstract boolean startPorts();

	public abstract int getTermType();

	/**
	 * Port callbacks do nothing by default, so subclasses override only the ones they need.
	 */
	public void markDone(String portName)
	{

	}

	public void receive(String queueName, byte[] data)
	{

	}

	public void close()
	{
		closeWindow();
	}

	/**
	 * initialized records whether startPorts succeeded, and starting is set under the frame's lock
	 * in update and cleared at the end of startIternal.
	 */
	private boolean initialized = false;
	private boolean starting = false;

	// update marks starting before it starts this, so only one thread at a time runs the start-up
	private void startInternal()
	{
		// After a failed start, initialized stays false, so a later start message calls startPorts
		// again.
		if (!initialized)
		{
			initialized = startPorts();

			if (initialized == true)
			{
				if (showOnStart == true)
				{
					setVisible(true);
				}
			}
			else
			{
				// A failed start stops observing before disposing, so the disposed frame gets no
				// further session messages.
				session.deleteObserver(this);
				dispose();
			}
		}

		// Cleared even when already initialized, so awaitReady stops waiting after every start-up
		// pass.
		starting = false;
	}

	public boolean awaitReady()
	{
		// if closed but starting, wait for starting thread to complete
		while ((!ready && !closed) || starting)
		{
			com.dalvivik.pma.util.PpmUtils.pause(50);
		}

		return ready && initialized;
	}

	public boolean isSuspended()
	{
		return suspended;
	}

	public boolean isReady2()
	{
		return ready;
	}

	public PrinterSession getHost()
	{
		return session;
	}

	// Handle notification from the printer about status
	public void update(Observable observable, Object event)
	{
		switch (((AsyncObservable.Message) event).type)
		{
		case 9:
			suspended = true;
			ready = false;
			break;

		case 11:
		case 19:
		case 21:
			// Startup runs on a new thread so the notifying thread is not held up by startPorts or
			// by showing the frame. starting is marked first, so awaitReady waits for it.
			synchronized (this)
			{
				if (!starting)
				{
					starting = true;
					new java.lang.Thread()
					{
						public void run()
						{
							startInternal();
						}
					}.start();
				}
			}

			// ready is set at once, before startPorts finishes, so awaitReady depends on starting
			// to wait for the ports.
			suspended = false;
			ready = true;
			break;
		case 12:
		case 15:
		case 66:
			// A closed frame stops observing, so later messages such as a new start message no
			// longer reach it.
			closed = true;
			session.deleteObserver(this);
			break;
		case 64:
			session.sendCodeMode(0, false);
			// falls through
		case 14:
			ready = false;
			break;
		case 16:
		case 17:
		case 18:
			ready = false;
			break;
		case 23:
			// Type 23 unlocks the session and sends code mode 0 first only while the session
			// reports itself busy.
			if (session.isSessionBusy())
			{
				session.sendCodeMode(0, false);
			}
			sessionLocked = false;
			break;

		case 27:
			session.setSessionReady(this);
			break;

		case 22:
			sessionLocked = true;
			break;
		} // switch
	} // update()

	public boolean isStarting()
	{
		return starting;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	private void checkSessionState()
	{
		// Interface types 0 and 1 close the window, and any other type only disables it.
		int m = session.getInterfaceType();

		if (m == 0 || m == 1)
		{
			closeWindow();
		}
		else
		{
			setEnabled(false);
		}
	}

	public void closeWindow()
	{
		// Observation is removed before dispose, so no update reaches a disposed frame.
		session.deleteObserver(this);
		dispose();
	}

	public boolean isEnabled(boolean is)
	{
		return enabled;
	}
}
