// Stand-in for the vendor USB driver library com.dalvivik.lib.io (native, not available):
// thrown when no port has the requested device id.
package com.dalvivik.lib.io;

public class NoSuchPortException extends Exception {

  public NoSuchPortException(String message) {
    super(message);
  }
}
