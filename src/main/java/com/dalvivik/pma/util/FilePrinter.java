/*
 * Prints a text file through the standard Java page and print dialogs, drawing one line per
 * 12-point row in Courier. The constructor shows both dialogs and runs the job, ignoring print
 * errors. The inner printable reads the file sequentially and remembers where each page starts, so
 * the print system can render the same page more than once.
 */
package com.dalvivik.pma.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.RandomAccessFile;

public class FilePrinter
{
	public FilePrinter(String fileName)
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pageFormat = job.pageDialog(job.defaultPage());
		job.setPrintable(new FilePrintable(fileName), pageFormat);
		job.setCopies(1);
		
		if (job.printDialog())
		{
			try
			{
				job.print();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Provides a text file printable
	 */
	class FilePrintable implements Printable
	{
		public FilePrintable(String fileName)
		{
			this.fileName = fileName;
			try
			{
				file = new RandomAccessFile(fileName, "r");
			}
			catch (Exception ex)
			{
				// A file that cannot be opened produces no pages.
				endOfFile = true;
			}
		}
		
		public int print(Graphics g, PageFormat pageFormat, int pageNum) throws PrinterException
		{
			try
			{
				// A new page index records the current file offset as its start; a repeat call for
				// the same index seeks back there so the page renders identically.
				if (pageNum != lastPage)
				{
					lastPage = pageNum;
					if (endOfFile)
						return Printable.NO_SUCH_PAGE;
					else
						pagePosition = file.getFilePointer();
				}
				else
				{
					file.seek(pagePosition);
				}
				g.setColor(Color.black);
				g.setFont(new Font("Courier", Font.PLAIN, 12));
				
				int linePos = (int) pageFormat.getImageableX() + 10;
				// Baselines step by 12 from 12 below the imageable top, continuing while a further
				// line still fits above the bottom edge.
				for (int top = (int) pageFormat.getImageableY() + 12; top + 12 < pageFormat.getImageableY() + pageFormat.getImageableHeight(); top += 12)
				{

					String line = file.readLine();
					if (line == null)
					{
						// This partial page is still printed; the flag makes the next page index
						// return NO_SUCH_PAGE.
						endOfFile = true;
						break;
					}
					g.drawString(line, linePos, top);
				}
				return Printable.PAGE_EXISTS;
			}
			catch (Exception ex)
			{
				return Printable.NO_SUCH_PAGE;
			}
		}
		
		private RandomAccessFile	file;
		private String				fileName;
		private int					lastPage = -1 ;
		private long				pagePosition = -1 ;
		private boolean				endOfFile = false ;
	}
	
}
