/*
 * Listens on a TCP port in its own thread and wraps each accepted client in a PpmXmlSession that
 * is given this server and the product frame. Each session is added to the shared handlers vector
 * under that vector's lock. The accept loop then pauses until the vector holds fewer than
 * MAX_HANDLERS entries.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class PpmXmlServer extends Thread
{

  protected ServerSocket serverSocket;
  protected int port = 8081;
  protected Vector handlers;
  protected static final int MAX_HANDLERS = 3;
  protected com.dalvivik.pma.products.ProductFrame product;
  

  /** Constructor */
  public PpmXmlServer(int port, com.dalvivik.pma.products.ProductFrame product)
  {
      this.port = port;
      this.product = product;
    
    System.out.println("Creating server socket: " + port);
    
    try {
      // The second argument allows two queued connections. If creation fails, the constructor
      // returns early, leaving handlers null and the thread unstarted.
      serverSocket = new ServerSocket (port, 2);
    } catch (IOException e) {
      System.out.println("Exception creating server socket: " + e);
      return;
    }
    
    handlers = new Vector();
    start();  // start the thread  -- run() method
  }


  public void run()
  {
    try {
      while (true) 
      {
        Socket client = serverSocket.accept();
        
        PpmXmlSession session = new PpmXmlSession (client, this, product);
        
        synchronized (handlers) {
          handlers.addElement(session);
        }
        
        // wait until fewer than MAX_HANDLERS sessions are registered
        while (true) {
          synchronized (handlers) {
            if (handlers.size() < MAX_HANDLERS)
              break;
          }
          
          try {
            // Polls every five seconds rather than waiting for a signal.
            Thread.sleep (5000);
          } 
          catch (InterruptedException e) {
          }
        }
      }
    } catch (IOException e) {
      System.out.println("Exception while listening for connections: " + e);
      return;
    }
  }

}
