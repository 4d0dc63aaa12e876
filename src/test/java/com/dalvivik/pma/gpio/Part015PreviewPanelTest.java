package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

class Part015PreviewPanelTest {

	private int pagesToPrint;

	/** After a preview of nothing, a preview with pages shows its first page. */
	@Test
	void pagesShowAfterAnEmptyPreview() throws Exception {
		Printable printable = (g, format, index) -> index < pagesToPrint ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
		PreviewPanel panel = new PreviewPanel(printable);
		pagesToPrint = 0;
		panel.renderPages(new PageFormat());
		pagesToPrint = 2;
		panel.renderPages(new PageFormat());

		Component canvas = null;
		for (Component c : panel.getComponents()) {
			if (c instanceof JScrollPane) {
				canvas = ((JScrollPane) c).getViewport().getView();
			}
		}
		canvas.setSize(100, 100);
		Graphics g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics();
		Component shown = canvas;
		assertDoesNotThrow(() -> shown.paint(g));
	}
}
