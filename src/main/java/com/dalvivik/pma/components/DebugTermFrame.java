/*
 * Implements a printer debug terminal window: the upper pane shows console output from the ".SYD"
 * queue in blue, and the lower pane shows red log text from the "MISC" queue. startPorts creates
 * and starts a QueryThread and a ResponseCollector that both deliver to this frame, and receive
 * routes each chunk by queue name. Keys typed in the upper pane become single bytes written to the
 * session. dispose finishes both ports before disposing the frame, and a window close is confirmed
 * by dialog first.
 */
package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.ctrlport.ResponseCollector;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.ui.DialogPlacer;

public class DebugTermFrame extends TermFrame implements PrinterConstants
{
	protected OutputArea outputArea;
	protected int pendingCount = 0;

	protected JSplitPane splitPane;
	protected JTextArea logArea = new JTextArea();
	private QueryThread sydPort;
	private ResponseCollector miscPort;

	public DebugTermFrame(Frame frame, PrinterSession session)
	{
		super(frame, session, "com.dalvivik.pma.resources.DebugTerm");

		String title = resources.getString("Title");
		this.setTitle(title + " [" + session.getPrinterName() + "]");

		outputArea = new OutputArea();

		logArea.setEditable(false);
		logArea.setBackground(Color.white);
		logArea.setForeground(Color.red);
		logArea.setFont(new Font("Courier", Font.PLAIN, 12));

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(
				outputArea), new JScrollPane(logArea));

		splitPane.setOneTouchExpandable(true);
		this.getContentPane().add(splitPane);
		DialogPlacer.place(frame, this);

		// The height is read after DialogPlacer.place, so a 500-pixel-high frame puts the divider
		// at 500 * 7 / 10 = 350 pixels.
		splitPane.setDividerLocation(getSize().height * 7 / 10);
	}

	public boolean startPorts()
	{
		sydPort = new QueryThread(this, ".SYD");
		miscPort = new ResponseCollector(this, "MISC", true);

		sydPort.start();
		miscPort.start();

		return true;
	}

	public void dispose()
	{
		// Both ports stay null until startPorts runs, so dispose can run before any port exists.
		if (sydPort != null)
		{
			sydPort.finish();
		}

		if (miscPort != null)
		{
			miscPort.finish();
		}

		super.dispose();
	}

	void confirmClose()
	{
		// Only index 0, the close label, closes the window; cancel is the default choice, and
		// dismissing the dialog returns -1, which also keeps the window open.
		if (JOptionPane.showOptionDialog(this, resources
				.getMessage("closeWarning"), resources.getTitle("warning"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				new Object[]
				{
						resources.getLabel("close"),
						resources.getLabel("cancel") }, resources
						.getLabel("cancel")) == 0)
		{
			closeWindow();
		}
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// The base constructor sets DO_NOTHING_ON_CLOSE, so the window stays open unless the user
		// confirms.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			confirmClose();
		}
		else
		{
			super.processWindowEvent(e);
		}
	}

	public void receive(String queueName, byte[] data)
	{
		if (queueName.equals("MISC"))
		{
			logArea.append(new String(data));

			// An unset DEBUG_LOG property counts as "off"; any other value echoes the log text to
			// standard output.
			if (System.getProperty("DEBUG_LOG", "off").equals("off") == false)
			{
				System.out.print(new String(data));
			}
			// Moving the caret to the end scrolls the log so the newest text stays visible.
			logArea.setCaretPosition(logArea.getDocument().getLength());
		}
		else if (queueName.equals(".SYD"))
		{
			appendFiltered(data);
		}
	}

	public int getTermType()
	{
		return 3;
	}

	// Drops control characters except newline; a backspace removes the previous character
	private void appendFiltered(byte[] data)
	{
		try
		{
			Document doc = outputArea.getDocument();
			// Filtering only drops or removes bytes, so the output can never be longer than the
			// input.
			byte[] filtered = new byte[data.length];
			int count = 0;
			for (int i = 0; i < data.length; i++)
			{
				// Java bytes are signed, so bytes 0x80 to 0xFF are negative, pass this test and
				// are dropped as well.
				if (data[i] < 0x20 && data[i] != 0x0A)
				{
					if (data[i] == 0x08)
					{
						// A backspace first removes a byte from this batch, so 'a','b',0x08,'c'
						// appends "ac"; with nothing kept yet, it deletes the last character
						// already in the pane.
						if (count > 0)
						{
							count--;
						}
						else
						{
							doc.remove(doc.getLength() - 1, 1);
						}

					}
				}
				else
				{
					filtered[count++] = data[i];
				}
			}

			if (count > 0)
			{
				outputArea.append(new String(filtered, 0, count));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Handle notification from the printer about status
	public void update(Observable observable, Object event)
	{
		// Type 66 resends code mode 0 here instead of reaching the base handling, so this frame
		// does not mark itself closed or stop observing on that message.
		switch (((AsyncObservable.Message) event).type)
		{
		case 66:
			session.sendCodeMode(0, false);
			break;

		default:
			super.update(observable, event);
			break;
		}
	}

	class OutputArea extends JTextArea
	{

		public OutputArea()
		{
			this.setFont(new Font("Courier", Font.PLAIN, 12));
			this.setBackground(Color.white);
			this.setForeground(Color.blue);
		}

		public void append(String str)
		{
			super.append(str);

			if (System.getProperty("DEBUG_LOG", "off").equals("off") == false)
			{
				System.out.print(str);
			}

			// Moving the caret to the end keeps the newest output in view after every append.
			setCaretPosition(getDocument().getLength());
		}

		public void processKeyEvent(KeyEvent e)
		{
			// Only KEY_TYPED sends bytes, and every key event is consumed, so typing never edits
			// the pane's text directly.
			if (e.getID() == KeyEvent.KEY_TYPED)
			{
				// The key character is mapped by ControlCharNames.translate and only its low 8
				// bits are kept.
				byte code = (byte) (ControlCharNames.translate(e.getKeyChar()) & 0xFF);

				if (code == 0x0A)
				{
					// A typed newline goes to the printer as carriage return 0x0D.
					code = 0x0D;
				}

				if (code == 0x10)
				{
					// Byte 0x10 is never sent; it restarts the session with a countdown of 15 only
					// when this area can claim ownership, and otherwise warns and beeps.
					if (session.tryClaimOwner(this))
					{
						session.restartSession(true);
						session.setCountdown(this, 15);
					}
					else
					{
						append("\nSession locked, please try again later.");
						Toolkit.getDefaultToolkit().beep();
					}
				}
				else
				{
					session.writeByte(code);
				}
			}

			e.consume();
		}
	}

}
