/*
 * Drives a line-based remote shell over a socket on port 23: it opens the connection, answers the
 * login and password prompts, sends commands and collects output up to the next user prompt. login
 * only opens the socket. sendCommand then runs the prompt sequence through doLogin before each
 * command and reads the reply with readUntilPrompt. The connect attempt runs in a SocketConnector
 * thread, so it can be abandoned after CONNECT_TIMEOUT. Input is polled with available() and short
 * sleeps instead of blocking reads.
 */
package com.dalvivik.pma.components;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Vector;

import com.dalvivik.pma.util.NameValuePair;

public class ParserBase 
{

  protected boolean connected = false;
  protected int port = 23;
  protected Socket socket;
  protected DataInputStream input;
  protected PrintWriter output;
  protected volatile boolean logoutPending = false;
  protected volatile boolean logoutSent = false;
  
  protected static final Boolean TRUE_VALUE = new Boolean(true);
  protected static final Boolean FALSE_VALUE = new Boolean(false);  

  /** Timeout in milliseconds when waiting for a prompt */
  public static final long SEARCH_TIMEOUT = 2000L;

  public static final long CONNECT_TIMEOUT = 5000L;

  byte[] buffer;
  
  protected String user;

  protected String password;
  
  protected String host;

  public ParserBase() 
  {
    this.user = "";
    this.password = "";
    this.host = "";
  }

  public boolean login(String host, String user, String password) 
  {
    this.user = user;
    this.password = password;
    this.host = host;

    openSocket(this.host);

      boolean retVal;
      // Success means only that the streams exist after openSocket; no prompt has been exchanged
      // yet.
      if (this.input == null)
        retVal = false;
      else
        retVal = true;
      
      return retVal;
  }

  public String sendCommand(String cmd) 
  {
      String resp;

      // Every call repeats the full login exchange before sending cmd.
      if (!doLogin())
        resp = "Error: " + "Failed to open Telnet connection";
      else {
        try {
          this.output.println(cmd);
        } catch (Exception ex) {
          System.out.println(ex);
        }

        try {
          // Gives the remote side time to start replying before polling begins.
          Thread.sleep(200L);
        }
        catch (InterruptedException ie)
        {
        }
        resp = readUntilPrompt();
      }

    return resp;
  }
  
  public Vector parseValues(String lines, String[] tags)
  {
    Vector results = new Vector();

    // count the number of lines in the given string
    StringTokenizer lt = new StringTokenizer(lines, System.getProperty("line.separator"));
    
    int cnt = lt.countTokens();
    String[] rowStr = new String[cnt];

    for (int i = 0; i < rowStr.length; i++) 
    {
      rowStr[i] = lt.nextToken();
    }
    
    for (int i = 0; i < tags.length; i++) 
    {
      for (int ii = 0; ii < rowStr.length; ii++) 
      {
        // A tag found at index 0 of a row is skipped, because indexOf must be positive. Example:
        // the row "  Speed: 100" with tag "Speed:" yields the pair ("Speed:", "100"). Results are
        // ordered by tag, then by row.
        if (rowStr[ii].indexOf(tags[i]) > 0) 
        {
          String key = tags[i];
          String val = rowStr[ii].substring(rowStr[ii].indexOf(tags[i]) + tags[i].length(), rowStr[ii].length()).trim();

          NameValuePair nvp = new NameValuePair(key, val);

          results.addElement(nvp);
        }
      }
    }
    return results;
  }


  public boolean waitFor(String cmd) 
  {
    boolean timeout = false;
    boolean pass = false;
    boolean mismatch = false;

    byte[] bytes = new byte[25];
    try {
      byte[] value = cmd.getBytes();
      long startTime = System.currentTimeMillis();
      while ((!pass) && (!timeout)) 
      {
        long endTime;
        // The 2000 ms limit equals SEARCH_TIMEOUT. When it expires, the loop ends after this pass
        // and the method returns false.
        if ((endTime = System.currentTimeMillis()) - startTime >= 2000L) 
        {
          timeout = true;
        }

        if (this.input.available() == 0) {
          Thread.sleep(10L);
        } 
        else 
        {
          byte b = this.input.readByte();
          if (b == value[0]) 
          {
            bytes[0] = b;
            // Once the first byte matches, the remaining bytes are read with blocking readByte,
            // which the timeout does not bound. On a mismatch, that byte is consumed and scanning
            // resumes with the next input byte.
            for (int i = 1; i < cmd.length(); i++) 
            {
              bytes[i] = this.input.readByte();
              if (bytes[i] != value[i]) 
              {
                String results = new String(bytes);
                mismatch = true;
                break;
              }
            }
            if (!(mismatch)) 
            {
              String results = new String(bytes);
              pass = true;
            } else {
              mismatch = false;
            }
          }
        }
      }
    }
    catch (Exception ex) {
      System.out.println(ex);
    }

    return pass;
  }

  public boolean doLogin()
  {
    boolean pass = false;
    try {
      // The three prompts must appear in this order. A missing login or password prompt is
      // reported through the thrown message, while a missing final prompt just returns false.
      boolean login = waitFor("login:");
      if (login)
      {
        this.output.println(this.user);
        boolean pwd = waitFor("Password:");
        if (pwd)
        {
          this.output.println(this.password);
          Thread.sleep(200L);
          if (waitFor(this.user + ">")) {
            return true;
          }
        }
        else
          throw new Exception("Error: Could not find the password prompt.");

      }
      else
        throw new Exception("Error: Could not find the login prompt.");
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }

    return pass;
  }

  private void readAvailable() 
  {
    boolean timeout = false;
    boolean pass = false;
    int x = 0;

    this.buffer = new byte[500];
    try {
      // Stops as soon as no bytes are reported available, so it returns without waiting for data
      // still in transit.
      while (!pass) {
        if (this.input.available() == 0) {
          timeout = true;
          pass = true;
        }
        else
        {
          byte b = this.input.readByte();

          this.buffer[(x++)] = b;
        }
      }
    }
    catch (Exception ex) 
    {
      System.out.println(ex);
    }
  }

  /** Reads until the user prompt appears and returns the text before the host name */
  private String readUntilPrompt()
  {
    boolean timeout = false;
    boolean pass = false;
    int x = 0;
    String results = "";

    byte[] bytes = new byte[1000];
    int v = 0;
    this.buffer = new byte[1000];
    try {
      long startTime = System.currentTimeMillis();
      while ((!pass) && (!timeout)) 
      {
        long endTime;
        if ((endTime = System.currentTimeMillis()) - startTime >= CONNECT_TIMEOUT) {
          timeout = true;
        }

        if (this.input.available() == 0) 
        {
          String chk = new String(bytes);
          String match = this.user + "> ";
          // The prompt is checked only while input is idle, and it must not start at index 0.
          if (chk.indexOf(this.user + ">") > 0)
          {
            pass = true;
          }
          else 
          {
            Thread.sleep(10L);
          }

        }
        else
        {
          byte b = this.input.readByte();
          // Doubles the array when it is full, so replies longer than 1000 bytes are kept.
          if (v == bytes.length) {
            byte[] grown = new byte[v * 2];
            System.arraycopy(bytes, 0, grown, 0, v);
            bytes = grown;
          }
          bytes[(v++)] = b;
        }
      }
      if ((pass) && (!timeout)) {
          String temp;
        temp = new String(bytes);
        // Drops the first char and ends at the first occurrence of the host name. Example: with
        // host "h1", the text "xls out h1 u>" yields "ls out ". If the host is absent, indexOf
        // gives -1 and substring throws; the exception is caught below and "" is returned.
        results = temp.substring(1, temp.indexOf(this.host));
      }
    }
    catch (Exception ex) 
    {
      System.out.println(ex);
    }
    return results;
  }
  
  public int available() throws IOException
  {
   int val = 0;
   
   if (this.input == null)
     val = 0;
   else
     val = this.input.available();

   return val;
  }

  private boolean openSocket(String host)
  {
    if (!(this.connected)) 
    {
      SocketConnector connector = new SocketConnector(host, 23);
      Thread threadSocket = new Thread(connector);
      threadSocket.start();
      try 
      {
        // Try to Connect to Host.
        Socket s = connector.waitForSocket(CONNECT_TIMEOUT);
        
        if (s != null) 
        {
          this.input = new DataInputStream(new BufferedInputStream(
              s.getInputStream()));
          this.output = new PrintWriter(s.getOutputStream(),
              true);
          this.connected = true;
        } 
        else 
        {
          threadSocket.interrupt();
        }
      } catch (IOException e) {
        System.out.println("Exception occured trying to open the socket.");
      } catch (InterruptedException e) {
        threadSocket.interrupt();
      }
    }
    return this.connected;
  }

  private boolean closeSocket() 
  {
    try 
    {
      if (this.connected) {
        // socket is the field that the connector thread assigns. The two-second pause runs before
        // connected is cleared, and the method returns true even when close fails.
        this.socket.close();
        Thread.sleep(2000L);
        this.connected = false;
      }
    } catch (Exception ex) {
      System.out.println(ex);
    }
    return true;
  }

  public void logout() 
  {
    try 
    {
      this.output.println("exit");
    } catch (Exception ex) {
      System.out.println(ex);
    }

    // logoutSent is set only when logoutPending is already true.
    if (this.logoutPending)
    {
      this.logoutSent = true;
    }
    
    if (this.connected)
      closeSocket();
  }

  /**
   * Hands a socket from a connecting thread to a waiting caller through result, guarded by this
   * object's monitor.
   */
  private class SocketConnector implements Runnable
  {
    private String host = "";
    private int port = 0;
    private Object result = null;
    private boolean done = false;

    public SocketConnector(String host, int port) 
    {
      this.host = host;
      this.port = port;
    }

    public synchronized Socket waitForSocket(long timeout) throws SocketException, InterruptedException 
    {
      try 
      {
        if (this.result == null)
        {
          // A negative timeout waits indefinitely, zero returns null at once, and a positive value
          // waits at most that long. If result is already set, no wait happens.
          if (timeout < 0L)
          {
            wait();
          } else {
            if (timeout > 0L)
            {
              wait(timeout);
            }
            else
              return null; 
          }
        }
      }
      finally
      {
        // Marks the handoff as over, so a connection that completes later is not stored in result.
        this.done = true;
      }

      // Maps the outcome: a socket is returned, an interrupted I/O becomes InterruptedException,
      // any other exception becomes SocketException, and a wait that ends with no result gives
      // null.
      if ((this.result instanceof Socket)) {
        return (Socket) this.result;
      }

      if ((this.result instanceof InterruptedIOException))
      {
        throw new InterruptedException(); 
      }

      if ((this.result instanceof Exception))
      {
        throw new SocketException("Unable to connect to " + 
            this.host + ", " + 
            ((Exception)this.result).getMessage()); 
      }

      return null;
    }

    public void run() 
    {
      try {
        
      // The outer socket field is assigned before done is checked, so it holds the connection even
      // if the waiter has already timed out.
      socket = new Socket(this.host, this.port);
        synchronized (this) {
          if (!(this.done)) {
            this.result = socket;
            notify();
          }
        }
      } catch (Exception ex) {
        synchronized (this) {
          this.result = ex;
          notify();
        }
      }
    }
  }
}
