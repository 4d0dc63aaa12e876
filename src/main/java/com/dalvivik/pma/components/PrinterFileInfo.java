/*
 * Turns a PrinterFile and its current status into a one-line list label. Each known status appends
 * an action to the file name, and any other status falls back to the file's own toString(). A
 * non-empty label gets an [EM] prefix for files destined for EFC, and a null file gives a
 * not-found marker.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PrinterFile;

class PrinterFileInfo
{

	public final static int STATUS_NONE = 0;
	public final static int STATUS_GETTING_DATA = 1;
	public final static int STATUS_DELETING = 2;
	public final static int STATUS_SAVING = 3;
	public final static int STATUS_CHECK = 4;
	public final static int STATUS_SAVED = 5;
	public final static int STATUS_SECURITY_ERROR = 6;

	protected int status = STATUS_NONE;

	protected PrinterFile printerFile = null;


	public PrinterFileInfo()
	{
	}

	public String toString()
	{
		String result = "";

		if( printerFile != null )
		{

			switch( status )
			{
				case STATUS_GETTING_DATA:
					result = printerFile.getName() + " - Uploading Data...";
					break;
				case STATUS_DELETING:
					result += printerFile.getName() + " - Deleting...";
					break;
				case STATUS_SAVING:
					result += printerFile.getName() + " - Saving...";
					break;
				case STATUS_CHECK:
					result += printerFile.getName() + " - Checking...";
					break;
				case STATUS_SAVED:
					result += printerFile.getName() + " - Saved";
					break;
				case STATUS_SECURITY_ERROR:
					result += printerFile.getName() + " - Security Error!";
					break;
				default:
					result = printerFile.toString();
					break;
			}
			// An empty label from the default case gets no prefix.
			if (result.length() > 0)
			{
				if (printerFile.isDestinedForEFC())
				{
					result = "[EM] " + result;
				}
			}
		}
		else
		{
			result = "<ERROR FILE NOT FOUND>";
		}

		return( result );
	}
}
