package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;

import javax.help.Map;
import javax.help.TOCItem;
import javax.help.TOCView;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The help set that Help > Help Contents shows: it loads, and its home page and every contents entry open. */
class HelpSetTest {

	@Test
	void helpSetLoadsWithEveryPage() throws Exception {
		assertTrue(HelpSystem.isHelpPresent());
		Map map = HelpSystem.pmaHelpSet.getCombinedMap();
		map.getURLFromID(HelpSystem.pmaHelpSet.getHomeID()).openStream().close();
		TOCView toc = (TOCView) HelpSystem.pmaHelpSet.getNavigatorView("TOC");
		for (Enumeration<?> e = toc.getDataAsTree().preorderEnumeration(); e.hasMoreElements();) {
			Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (item != null) {
				assertNotNull(((TOCItem) item).getID(), item.toString());
				map.getURLFromID(((TOCItem) item).getID()).openStream().close();
			}
		}
	}
}
