package com.dalvivik.pma.ia_custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.InstallerHost;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installer's custom actions and panels, run through the stand-in installer host. */
class InstallerActionsTest {

  @TempDir Path dir;
  InstallerHost host = new InstallerHost();

  @AfterEach
  void close() {
    host.close();
  }

  private File touch(String path) throws Exception {
    File f = dir.resolve(path).toFile();
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), new byte[1]);
    return f;
  }

  @Test
  void startTimeThenCustomerId() throws Exception {
    long before = System.currentTimeMillis();
    host.install(new StartTime());
    assertTrue(Long.parseLong(host.substitute("$SNP_START_TIME$")) >= before);
    host.install(new GenerateKey());
    assertTrue(Long.parseLong(host.substitute("$PPM_KEY$")) >= 0);
    assertTrue(host.substitute("$CUSTOMER_ID$").matches("[0-9A-Z]{3}-[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{2}"));
  }

  @Test
  void handMadeCodeIsRefusedAndNextStaysDisabled() throws Exception {
    host.setVariable("CUSTOMER_ID", "ABC-DEFG-HJKL-MN");
    host.setVariable("INSTALL_CODE", "ABCDEFGHJKLMNPQRSTUVABCDEFGHJKLMNPQRSTUVW");
    host.install(new InstallKey());
    assertEquals("0", host.substitute("$PTR_SEATS$"));
    assertTrue(host.display(new InstallKeyP()));
    assertFalse(host.isNextEnabled());
  }

  @Test
  void previousVersionPanelShownOnlyWhenFound() {
    assertFalse(host.display(new PreviousPanel()));
    host.setVariable("PREVIOUS_INSTALLATION", dir.toString());
    assertTrue(host.display(new PreviousPanel()));
    assertFalse(host.isNextEnabled());
  }

  @Test
  void installModeIsManualWhenVendorSiteUnreachable() throws Exception {
    host.install(new CheckInstallMode());
    assertEquals("manual", host.substitute("$INSTALL_MODE$"));
  }

  @Test
  void customerIdFileSavedReadAndDeleted() throws Exception {
    host.setVariable("prop.user.home", dir.toString());
    host.setVariable("CUSTOMER_ID", "ABC-DEFG-HJKL-MN");
    host.setVariable("SERIAL_NUMBER_1", "S123");
    host.install(new UnixSaveCID());
    host.install(new UnixReadCID());
    assertEquals("ABC-DEFG-HJKL-MN S123", host.substitute("$CUST_ID_CHECK$ $SERIAL_NUMBER$"));
    host.install(new UnixDeleteCID());
    assertFalse(dir.resolve("unix_cid.txt").toFile().exists());
    host.install(new UnixReadCID());
    assertEquals("", host.substitute("$CUST_ID_CHECK$"));
  }

  @Test
  void extraFilesRemovedAtInstallAndUninstall() throws Exception {
    host.setVariable("USER_INSTALL_DIR", dir.toString());
    host.setVariable("LIB_PATH", "odvmgr");
    File licence = touch("odvmgr/LICENSE.txt");
    host.install(new DeleteExtraFiles());
    assertFalse(licence.exists());
    touch("odvmgr/LICENSE.txt");
    File readme = touch("odvmgr/README.txt");
    host.uninstall(new DeleteExtraFiles());
    assertFalse(licence.exists() || readme.exists());
  }

  @Test
  void gifFilesRemovedAtUninstall() throws Exception {
    host.setVariable("USER_INSTALL_DIR", dir.toString());
    host.setVariable("LIB_PATH", "odvmgr");
    File gif = touch("odvmgr/lib/paste.gif");
    host.install(new DeleteGIFFiles());
    assertTrue(gif.exists());
    host.uninstall(new DeleteGIFFiles());
    assertFalse(gif.exists());
  }

  @Test
  void licenceFileRemovedAtUninstall() throws Exception {
    host.setVariable("USER_INSTALL_DIR", dir.toString());
    File licence = touch("odvmgr/licenses/licensePtnx.txt");
    host.install(new InstallDirLog());
    assertTrue(licence.exists());
    host.uninstall(new InstallDirLog());
    assertFalse(licence.exists());
  }
}
