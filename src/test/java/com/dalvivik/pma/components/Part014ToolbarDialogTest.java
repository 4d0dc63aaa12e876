package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part014ToolbarDialogTest {

	static ProductFrame frame;
	static ToolbarDialog dialog;

	/** "Set all" then OK stores a new custom toolbar holding every item, separators folded to one "-". */
	@Test
	void setAllSavesNewToolbar() throws Exception {
		File home = Files.createTempDirectory("pmhome").toFile();
		System.setProperty("PM_HOME", home.getPath());
		System.setProperty("NOSPLASH", "true");
		Properties p = new Properties();
		p.put("PMAINI", new File(home, "ppm.ini").getPath());
		SwingUtilities.invokeAndWait(() -> {
			frame = new ProductFrame(new PmaProductVersion(0), p);
			dialog = new ToolbarDialog(frame, 99999, "toolbarpneadvall", "toolbarpneadvdef");
			dialog.setAllButton.doClick();
			dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "ok"));
		});
		try {
			assertTrue(dialog.isValid());
			int index = dialog.getNewToolbarIndex();
			assertEquals(ProductFrame.getPreferences().customToolbars.size() - 1, index);
			String saved = ProductFrame.getPreferences().customToolbars.elementAt(index).toString();
			String all = ProductFrame.resources.getResourceString("toolbarpneadvall").trim();
			assertTrue(saved.startsWith("new open save saveas prefs exit newfdr"), saved);
			assertEquals(all.replaceAll("(- )+", "- ").split(" +").length, saved.trim().split(" +").length);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				dialog.dispose();
				frame.dispose();
			});
		}
	}
}
