/*
 * Prints a text file after showing the print and page dialogs, drawing its lines page by page in a
 * Courier font. A URL is first copied into a temporary file and then printed the same way. The
 * chosen print service and page format are kept in static fields, so later jobs start from them.
 * With fitToPage, the font size is worked out from the longest line. The inner painter reads the
 * file in order and rereads a page when it is asked for that page again.
 */
package com.dalvivik.pma.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.print.PrintService;

public class ListingPrinter {
	private static PrintService printService = PrinterJob.getPrinterJob().getPrintService();
	private static PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
	private Font font = new Font("Courier", Font.PLAIN, 12);

	/**
	 * Prints the listing of the given filename.
	 * 
	 * @param filename
	 */
	public ListingPrinter(String filename) {
		this(filename, false);
	}

	public ListingPrinter(String filename, boolean fitToPage) {
		printFile(filename, fitToPage);
	}

	/**
	 * Prints the listing of the given file URL.
	 * 
	 * @param url
	 */
	public ListingPrinter(URL url) {
		this(url, false);
	}

	/**
	 * Prints a text report to the printer.
	 * 
	 * @param url
	 */
	public ListingPrinter(URL url, boolean fitToPage) {
		try {
			if (url == null)
				return;
			// The temporary copy is deleted when the JVM exits, not after printing.
			File file = File.createTempFile("~ptnxUtils", ".tmp");
			file.deleteOnExit();

			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = url.openStream();
			int b;
			while ((b = is.read()) != -1)
				fos.write(b);
			is.close();
			fos.close();

			printFile(file.getPath(), fitToPage);
		} catch (Exception ex) {
		}
	}

	/**
	 *
	 * @param filename
	 * @param fitToPage
	 */
	private void printFile(String filename, boolean fitToPage) {
		try {

			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(printService);

			if (!job.printDialog()) {
				return; // user cancelled
			} else {
				// Keep the chosen printer for the next job.
				printService = job.getPrintService();
			}
			PageFormat pf = job.pageDialog(pageFormat);

			// pageDialog returns the same object when the user cancels, so nothing is printed.
			if (pf == pageFormat)
				return;

			if (fitToPage) {
				int longestLine = measureLongestLine(filename);
				// Example: an imageable width of 468 points and a longest line of 100 characters
				// gives 468 * 5 / 3 / 100 = 7.8 points. The size never goes below 4.
				float fontSize = Math.max(MINIMUM_FONT_SIZE,
						(float) (pf.getPaper().getImageableWidth() * 5.0 / 3.0 / longestLine));
				font = font.deriveFont(fontSize);
			}

			// This page format becomes the starting point of the next page dialog.
			pageFormat = pf;
			job.setPrintable(new ListingPainter(filename), pageFormat);
			job.print();

		} catch (Exception pe) {
			System.out.println(pe.getMessage());
			System.out.println(pe);
		}
	}

	private final static float MINIMUM_FONT_SIZE = 4.0f;

	private int measureLongestLine(String filename) {
		int longestLineLength = 0;
		RandomAccessFile reversed;
		try {
			reversed = new RandomAccessFile(filename, "r");
			String line = null;
			while ((line = reversed.readLine()) != null)
				longestLineLength = Math.max(longestLineLength, line.length());
		} catch (Exception ex) {
			// If the file can't be read, a width of 80 characters is assumed.
			longestLineLength = 80;
		}
		return longestLineLength;
	}

	/**
	 * Paints the lines of a text file page by page.
	 */
	class ListingPainter
	implements Printable {

		private RandomAccessFile reversed;
		private int lastPage = -1;
		private long filePosition = -1;
		private boolean finished = false;

		public ListingPainter(String filename) {
			try {
				System.out.print("PrintListingPainter.constructor()");
				reversed = new RandomAccessFile(filename, "r");
			} catch (Exception ex) {
				System.out.print(" - " + ex.getMessage());
				// With no open file, the first page request returns NO_SUCH_PAGE.
				finished = true;
			} finally {
				System.out.println(".");
			}
		}

		/* (non-Javadoc)
		 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
		 */
		public int print(Graphics graphics,
				PageFormat pf,
				int page)
				throws PrinterException {

			try {
				System.out.print("PrintListingPainter.print( )");
				// The print system may ask for the same page more than once. The first request
				// records the file offset where the page starts, and repeated requests seek back
				// there so the same lines are drawn again.
				if (page != lastPage) {
					lastPage = page;
					// finished is set once a page reaches end of file, so the next new page index
					// ends the job.
					if (finished)
						return Printable.NO_SUCH_PAGE;
					else
						filePosition = reversed.getFilePointer();
				} else {
					reversed.seek(filePosition);
				}

				graphics.setColor(Color.black);
				graphics.setFont(font);
				int x = (int) pf.getImageableX();
				int y = (int) pf.getImageableY();
				int dY = font.getSize();
				System.out.print("x: " + x + " y:" + y + " dY: " + dY);
				// Each baseline moves down by the font size, and the loop stops before a line
				// would pass the bottom of the imageable area.
				while ((y + dY) < (pf.getImageableY() + pf.getImageableHeight())) {
					y += dY;
					String line = reversed.readLine();
					if (line == null) {
						finished = true;
						break;
					}
					graphics.drawString(line, x, y);
				}

			} catch (Exception ex) {
				System.out.print(" - error: " + ex.getMessage());
				return Printable.NO_SUCH_PAGE;
			} finally {
				System.out.println(".");
			}
			return (Printable.PAGE_EXISTS);
		}


	}
}
