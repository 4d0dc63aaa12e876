/*
 * Prints a plain text file, or the contents of a URL copied to a temporary file, as soon as an
 * instance is constructed. The user picks a printer and a page format in dialogs, and cancelling
 * either one stops without printing. The chosen printer and format are kept in static fields, so
 * the next print starts from them. Lines are drawn in Courier, optionally resized so the longest
 * line fits the page width, and the inner painter walks through the file page by page.
 */
package com.dalvivik.pma.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.print.PrintService;

public class PrintTextFile {

    /**
     * Shared by all instances and updated after each accepted dialog.
     */
    private static PrintService printService =
	PrinterJob.getPrinterJob().getPrintService();
    private static PageFormat defaultPage =
	PrinterJob.getPrinterJob().defaultPage();

    private Font font = new Font("Courier", Font.PLAIN, 12);

    public PrintTextFile(String filePath) {
	this(filePath, false);
    }

    public PrintTextFile(String filePath, boolean scaleToFit) {
	printTextFile(filePath, scaleToFit);
    }

    public PrintTextFile(URL url) {
	this(url, false);
    }

    public PrintTextFile(URL url, boolean scaleToFit) {
	try {
	    if(url == null)
		return;

	    // The URL is copied byte by byte into a temporary file so the painter can reread its
	    // lines; the file is removed when the JVM exits, and any failure silently cancels
	    // printing.
	    File tmpFile = File.createTempFile("~ptnxUtils", ".tmp");
	    tmpFile.deleteOnExit();
	    FileOutputStream fos = new FileOutputStream(tmpFile);

	    InputStream is = url.openStream();
	    int b;
	    while((b = is.read()) != -1)
		fos.write(b);

	    is.close();
	    fos.close();

	    printTextFile(tmpFile.getPath(), scaleToFit);
	}
	catch(Exception ex) {
	}
    }

    private void printTextFile(String file, boolean scaleToFit) {
	try {
	    PrinterJob job = PrinterJob.getPrinterJob();
	    job.setPrintService(printService);
	    if(!job.printDialog())
		return;
	    printService = job.getPrintService();

	    // pageDialog returns the very object it was given when the user cancels, so identity with
	    // defaultPage means cancel.
	    PageFormat pf = job.pageDialog(defaultPage);
	    if(pf == defaultPage)
		return;

	    if(scaleToFit) {
		Paper paper = pf.getPaper();
		// The font size in points is 5/3 of the imageable width divided by the longest line, but
		// at least 4; e.g. a 468-point width and 78 columns give 780/78 = 10.
		double width = paper.getImageableWidth()*5.0/3.0;
		float size = Math.max(4, (float)(width/getColumns(file)));
		font = font.deriveFont(size);
	    }
	    defaultPage = pf;

	    job.setPrintable(new PrintListingPainter(file), defaultPage);
	    job.print();
	}
	catch(Exception ex) {
	    System.out.println(ex.getMessage());
	    System.out.println(ex);
	}
    }

    /**
     * Returns the longest line length in characters, or 80 if the file cannot be read.
     */
    private int getColumns(String path) {
	int columns = 0;
	try {
	    RandomAccessFile raf = new RandomAccessFile(path, "r");
	    String line = null;
	    while((line = raf.readLine()) != null)
		columns = Math.max(columns, line.length());
	}
	catch(Exception ex) {
	    columns = 80;
	}
	return columns;
    }

    class PrintListingPainter implements Printable {

	private RandomAccessFile randomfile;
	/**
	 * Page index and file position at the start of the last page seen, so a repeated call for that
	 * page can seek back and redraw the same lines.
	 */
	private int               lastPageIndex   = -1;
	private long              lastFilePointer = -1;
	/**
	 * Set once a page reaches end of file or the file fails to open; the next new page index then
	 * reports NO_SUCH_PAGE.
	 */
	private boolean           lastEOF         = false;

	public PrintListingPainter(String file) {
	    try {
		System.out.print("PrintListingPainter.constructor()");
		randomfile = new RandomAccessFile(file, "r");
	    }
	    catch(Exception ex) {
		System.out.print(" - " + ex.getMessage());
		lastEOF = true;
	    }
	    finally {
		System.out.println(".");
	    }
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
	    throws PrinterException {
	    try {
		System.out.print("PrintListingPainter.print( )");

		// PrinterJob may call print several times for one page; only a new index moves on through
		// the file, and a repeat rewinds to that page's start.
		if(pageIndex != lastPageIndex) {
		    lastPageIndex = pageIndex;
		    if(lastEOF)
			return Printable.NO_SUCH_PAGE;
		    lastFilePointer = randomfile.getFilePointer();
		}
		else {
		    randomfile.seek(lastFilePointer);
		}

		g.setColor(Color.black);
		g.setFont(font);

		int x = (int)pf.getImageableX();
		int y = (int)pf.getImageableY();
		int dY = font.getSize();

		System.out.print("x: " + x + " y:" + y + " dY: " + dY);

		// Line height equals the font size, and lines are drawn while the next baseline stays
		// above the imageable bottom; e.g. a 648-point height at size 12 fits 53 lines.
		while((y + dY) < (pf.getImageableY()+pf.getImageableHeight())) {
		    y += dY;

		    String line = randomfile.readLine();
		    if(line == null) {
			lastEOF = true;
			// The partial page still prints, and end of file is remembered for the next page.
			return Printable.PAGE_EXISTS;
		    }

		    g.drawString(line, x, y);
		}
	    }
	    catch(Exception ex) {
		System.out.print(" - error: " + ex.getMessage());
		// Any error ends the job by reporting that no such page exists.
		return Printable.NO_SUCH_PAGE;
	    }
	    finally {
		System.out.println(".");
	    }
	    return Printable.PAGE_EXISTS;
	}
    }

}
