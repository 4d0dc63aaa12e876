/*
 * Holds the flash file system state of one printer and formats it for a list entry and its
 * tooltip. setFlashFileInfo() parses the sizes the printer reports, and toString() shows the
 * current operation or the file count. getToolTip() alternates on successive calls between the
 * last status message and the size summary, and with EFC installed it also alternates between main
 * and EM flash.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;

class PrinterFlashFileSystemInfo
{

	public final static int STATUS_NONE = 0;
	public final static int STATUS_GET_FILE_INFO = 1;
	public final static int STATUS_OPTIMIZING = 2;
	public final static int STATUS_DELETING_FILES = 3;
	public final static int STATUS_GETTING_FILE_DATA = 4;
	public final static int STATUS_INFO_LOADED = 5;

	private final static int KILO_BYTE = 1024;
	private final static int KILO_BYTE_100 = KILO_BYTE * 100;
	private final static int MEGA_BYTE = KILO_BYTE * KILO_BYTE;
	private final static int MEGA_BYTE_100 = MEGA_BYTE * 100;

	private boolean showStatus = true;

	protected String printerName = null;
	protected Printer printer = null;

	protected Object[] files = null;

	/**
	 * Stays -1 until setFlashFileInfo() parses a reply, and getMemorySizeInfo() then shows it as
	 * -1b.
	 */
	protected long mainFlashFree = -1;
	protected long mainFlashInUse = -1;
	protected long mainFlashTrashed = -1;
	
	protected long efcFlashFree = -1;
	protected long efcFlashInUse = -1;
	protected long efcFlashTrashed = -1;

	/**
	 * Selects the tooltip text: -1 asks for an upload, 0 and 1 ask for newer firmware, 2 and 3
	 * show sizes, and getToolTip() clamps any other value to 3.
	 */
	protected int ffsVersion = -1;

	protected int status = STATUS_NONE;
	protected String lastStatus = null;

	private boolean showPrinterFlash = true;

	public PrinterFlashFileSystemInfo()
	{
	}

	public void setFlashFileInfo(byte data[])
	{
		// Fields are 8 hex characters each, so "0001F400" parses to 128000. A 48-byte reply fills
		// the main and EM values, and any other length of at least 24 fills only the first three.
		// Non-hex text throws NumberFormatException to the caller.
		if( (data != null) && (data.length >= 24) )
		{
			if (data.length == 48)
			{
				mainFlashFree = Long.parseLong(new String(data, 0, 8), 16);
				mainFlashInUse = Long.parseLong(new String(data, 8, 8), 16);
				mainFlashTrashed = Long.parseLong(new String(data, 16, 8), 16);
				efcFlashFree = Long.parseLong(new String(data, 24, 8), 16);
				efcFlashInUse = Long.parseLong(new String(data, 32, 8), 16);
				efcFlashTrashed = Long.parseLong(new String(data, 40, 8), 16);
			}
			else
			{
				mainFlashFree = Long.parseLong(new String(data, 0, 8), 16);
				mainFlashInUse = Long.parseLong(new String(data, 8, 8), 16);
				mainFlashTrashed = Long.parseLong(new String(data, 16, 8), 16);
			}
		}
		else
		{
			// A short or missing reply sets only the trashed size to 1 and leaves the other sizes
			// as they were.
			mainFlashTrashed = 1L;
		}
	}

	private String getMemorySizeInfo(long memorySize)
	{
		// Values below 102400 print as bytes, values below 104857600 as whole kilobytes and larger
		// ones as whole megabytes; 150000 gives 146kb through integer division.
		return (memorySize < KILO_BYTE_100) ? memorySize + "b" :
			   (memorySize < MEGA_BYTE_100) ? ((memorySize / KILO_BYTE) + "kb") :
			   ((memorySize / MEGA_BYTE) + "Mb");
	}

	public String getToolTip()
	{
		// showStatus flips on every call, so while lastStatus is set the tooltip alternates
		// between it and the size text.
		if( (lastStatus != null) && showStatus )
		{
			showStatus = false;

			return( "Last status for '" + printerName + "' - " + lastStatus );
		}
		else
		{
			showStatus = true;

			String toolTip = "";
			boolean isEFCInstalled = false;
			
			if(printer != null)
			{
					isEFCInstalled = printer.getPrinterProperties().efcInstalled;
			}
			
			switch( ffsVersion )
			{
				case -1:
					toolTip = "FFS information not available for '" + printerName + "', use 'Get File Info' to upload.";
					break;
				case 0:
					toolTip = "Extended FFS commands not supported on '" + printerName +
							  "' - upgrade printer firmware.";
					break;
				case 1:
					toolTip = "FFS info not supported on '" + printerName + "' - upgrade printer firmware.";
					break;
				case 2:
				case 3:
					if (isEFCInstalled)
					{
							if (showPrinterFlash)
							{
									toolTip = "Printer Flash info for '" + printerName + "' - ";
									toolTip += ("free " + getMemorySizeInfo(mainFlashFree));
									toolTip += (", in use " + getMemorySizeInfo(mainFlashInUse));
									toolTip += (", trashed " + (getMemorySizeInfo(mainFlashTrashed)));
							}
							else
							{
									toolTip = "EM info for '" + printerName + "' - ";
									toolTip += ("free " + getMemorySizeInfo(efcFlashFree));
									toolTip += (", in use " + getMemorySizeInfo(efcFlashInUse));
									toolTip += (", trashed " + (getMemorySizeInfo(efcFlashTrashed)));
							}
							// Toggled after the text is built, so the next call shows the other
							// flash area.
							if (showPrinterFlash)
							{
									showPrinterFlash = false;
							}
							else
							{
									showPrinterFlash = true;
							}
					}
					else
					{
							toolTip = "Printer Flash info for '" + printerName + "' - ";
							toolTip += ("free " + getMemorySizeInfo(mainFlashFree));
							toolTip += (", in use " + getMemorySizeInfo(mainFlashInUse));
							toolTip += (", trashed " + (getMemorySizeInfo(mainFlashTrashed)));
					}

					break;

				default:
					// This call returns an empty tooltip; with ffsVersion now 3 and showStatus
					// just set true, the next call shows this message and the one after it shows
					// sizes.
					lastStatus = "Not all FFS features from '" + printerName +
								 "' are supported, upgrade ATK software.";
					ffsVersion = 3;
					break;
			}

			return( toolTip );
		}
	}

	public String toString()
	{
		String result = printerName + " - ";

		switch( status )
		{
			case STATUS_GET_FILE_INFO:
				result += "Uploading File Info...";
				break;
			case STATUS_OPTIMIZING:
				result += "Optimizing...";
				break;
			case STATUS_DELETING_FILES:
				result += "Deleting Files...";
				break;
			case STATUS_GETTING_FILE_DATA:
				result += "Getting File Data...";
				break;
			case STATUS_INFO_LOADED:
				// A null files array is shown as 0.
				result += ("Files found:" + (files == null ? " 0" : " " + files.length));
				break;

			default:
				result += "FFS Info Not Loaded";
				break;
		}

		return( result );
	}
}
