package com.zerog.ia.customcode;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.zerog.ia.api.pub.InstallerHost;
import org.junit.jupiter.api.Test;

/** A browser that can't open the URL does not stop the install. */
class InstallerBrowserTest {

  @Test
  void unopenableUrlDoesNotStopInstall() {
    InstallerHost host = new InstallerHost();
    host.setVariable("launchURL", "http://127.0.0.1/not a uri");
    assertDoesNotThrow(() -> host.install(new LaunchDefaultBrowser()));
  }
}
