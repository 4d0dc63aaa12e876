package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Frame;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

class Part014NodeIconsTest {

	/** The tree icons load from the program's bundle; online printers get a recoloured copy. */
	@Test
	void printerIconsByState() {
		if (ProductFrame.resources == null) {
			ProductFrame.resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
		}
		NodeIcons icons = new NodeIcons();
		Frame frame = new Frame();
		try {
			icons.loadIcons(frame);
		} finally {
			frame.dispose();
		}
		assertNotNull(icons.getNodeIcon(2, true, false, 0));
		assertNotNull(icons.getNodeIcon(2, true, false, 1));
		assertNotSame(icons.getNodeIcon(2, true, false, 0), icons.getNodeIcon(2, true, false, 1));
		assertSame(icons.getNodeIcon(8, true, false, 0), icons.getNodeIcon(8, false, true, 3));
		assertNull(icons.getNodeIcon(2, true, false, 4));
	}

	/** A linear ribbon level of 80 is drawn green and named by the 75-to-100 band in both renderers. */
	@Test
	void ribbonTooltipMatchesLevelBand() {
		if (ProductFrame.resources == null) {
			ProductFrame.resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
		}
		TreeImages.LOAD_IMAGES();
		PrinterSupplyInfo info = new PrinterSupplyInfo();
		info.type = 13;
		info.unit = 19;
		info.level = 80;
		PrinterTree node = new PrinterTree();
		node.setType(2);
		node.setPrinterProperties(new com.dalvivik.pma.device.PrinterProperties());
		node.setSupplyInfo(info);
		DataBaseRenderer renderer = new DataBaseRenderer(null);
		renderer.getTreeCellRendererComponent(new JTree(), node, false, false, true, 0, false);
		assertEquals(ProductFrame.resources.getTooltip("ribbonRem75to100"), renderer.getToolTipText().trim());
		com.dalvivik.pma.printerdb.PrinterTree other = new com.dalvivik.pma.printerdb.PrinterTree();
		other.setType(2);
		other.setPrinterProperties(new com.dalvivik.pma.status.PrinterSettings());
		other.setSupplyInfo(info);
		com.dalvivik.pma.printerdb.DataBaseRenderer built = new com.dalvivik.pma.printerdb.DataBaseRenderer(null);
		built.getTreeCellRendererComponent(new JTree(), other, false, false, true, 0, false);
		assertEquals(ProductFrame.resources.getString("ribbonRem75to100"), built.getToolTipText().trim());
	}

	/** Only the exact opaque colour is replaced. */
	@Test
	void filterReplacesExactColourOnly() {
		NodeIcons.ColorReplaceFilter filter = new NodeIcons.ColorReplaceFilter(0xFFC0C0C0, 0xFF00FF00);
		assertEquals(0xFF00FF00, filter.filterRGB(0, 0, 0xFFC0C0C0));
		assertEquals(0x80C0C0C0, filter.filterRGB(0, 0, 0x80C0C0C0));
	}
}
