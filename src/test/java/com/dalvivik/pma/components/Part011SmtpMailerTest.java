package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** E-mail notification: multi-line server replies and a body line holding only "." go through whole. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part011SmtpMailerTest {

  @Test
  void wholeBodyArrivesAfterMultiLineReplies() throws Exception {
    try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      StringBuilder message = new StringBuilder();
      Thread server = new Thread(() -> {
        try (Socket s = smtp.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
          PrintWriter out = new PrintWriter(s.getOutputStream(), true);
          out.print("220-mail.example ESMTP\r\n220 ready\r\n"); out.flush();
          String line;
          boolean data = false;
          while ((line = in.readLine()) != null) {
            if (data) {
              if (line.equals(".")) { data = false; out.print("250 queued\r\n"); out.flush(); }
              else message.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
            } else if (line.startsWith("DATA")) {
              data = true; out.print("354 go on\r\n"); out.flush();
            } else if (line.startsWith("QUIT")) {
              break;
            } else {
              out.print("250-mail.example\r\n250 ok\r\n"); out.flush();
            }
          }
        } catch (Exception e) {
          // closed
        }
      });
      server.start();
      new SmtpMailer("127.0.0.1", smtp.getLocalPort(), "monitor@localhost", "admin@localhost",
          "Printer alert", "Paper jam\n.\nTray 2 empty").send();
      server.join(5000);
      String body = message.substring(message.indexOf("\n\n") + 2);
      assertEquals("Paper jam\n.\nTray 2 empty\n", body);
    }
  }
}
