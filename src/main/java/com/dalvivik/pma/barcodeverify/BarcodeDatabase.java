/*
 * Keeps a printer's verification history in a random-access file at the verifier's address text.
 * The file has a 128-byte header whose first byte marks the format version, followed by fixed
 * 384-byte records. open() creates or upgrades the file, rebuilds an in-memory index of label
 * records and restores the label and barcode counters from the last record. After that,
 * appendRecord writes each result at the end through the inner BarcodeRecord, which encodes and
 * decodes a record and updates the shared counters and index. getRecord and getRecordRow read
 * records back for reports and table rows.
 */
package com.dalvivik.pma.barcodeverify;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

class BarcodeDatabase
{

	BarcodeDatabase(LabelVerifier verifier)
	{
		labelCount = 0;
		recordIndex = null;
		sequence = 0;
		newCount = -1;
		oldCount = -1;
		deleteOnClose = false;

		printer = verifier;
	}

	/**
	 * The count is derived from the file length rather than stored. It is 0 when no file is open,
	 * and a size error is printed and treated as length 0.
	 */
	synchronized int getRecordCount()
	{
		long l = 0L;
		if (file != null)
		{
			try
			{
				l = file.length();
			}
			catch (IOException ioexception)
			{
				System.out
						.println((new StringBuffer()).append(
								"Cannot get size of file ").append(
								printer.getAddressText()).toString());
			}
		}
		// A 128-byte header plus two records is 896 bytes, which gives (896 - 128) / 384 = 2; a
		// file shorter than one record truncates to 0 through integer division.
		return (int) ((l - 128L) / 384L);
	}

	synchronized int recordOffset(int i)
	{
		return 128 + i * 384;
	}

	int getLabelCount()
	{
		return labelCount;
	}

	int getNewCount()
	{
		return newCount;
	}

	int getOldCount()
	{
		return oldCount;
	}

	/**
	 * Scans every record and counts each label record (type 0 or 6) as new when its result is not
	 * a fail flag, otherwise as old. It also notes each label's record position in label order.
	 */
	void rebuildIndex() throws IOException
	{
		labelCount = 0;
		newCount = 0;
		oldCount = 0;
		int i = getRecordCount();
		int labelRecords[] = new int[i];
		for (int j = 0; j < i; j++)
		{
			BarcodeRecord record = readRecord(j);
			if (record.type == 0 || record.type == 6)
			{
				if (record.isNew)
				{
					newCount++;
				}
				else
				{
					oldCount++;
				}
				labelRecords[labelCount] = j;
				labelCount++;
			}
		}
		// Ten spare slots let store add labels before the array has to grow.
		recordIndex = new int[labelCount + 10];
		System.arraycopy(labelRecords, 0, recordIndex, 0, labelCount);
	}

	int getRecordIndex(int i)
	{
		return recordIndex[i];
	}

	/**
	 * Writes a blank 128-byte header whose first byte is 66, which openVersion reads as version 66
	 * - 65 = 1. IOExceptions are ignored.
	 */
	void writeHeader()
	{
		try
		{
			byte header[] = new byte[128];
			header[0] = 66;
			file.seek(0L);
			file.write(header);
		}
		catch (IOException ioexception)
		{
		}
	}

	/**
	 * Upgrades a file whose first byte is not the version-1 marker. The file is closed, copied
	 * aside under a -V suffix that names its old version, rewritten in the current layout at the
	 * same path, and then reopened. Failures are ignored.
	 */
	void openVersion()
	{
		try
		{
			file.seek(0L);
			int i = file.read();
			// A first byte of 65 gives version 0, so the old file is kept at the address plus -V0.
			if (i - 65 != 1)
			{
				file.close();
				File file1 = createVersionedFile(printer.getAddressText(),
						i - 65);

				file1 = convertFile(file1, printer.getAddressText());

				file = new RandomAccessFile(file1, "rw");
			}
		}
		catch (IOException ioexception)
		{
		}
	}

	/**
	 * Copies the file at path s byte for byte, in 8 KB chunks, to s + "-V" + i and returns the
	 * copy.
	 */
	public static File createVersionedFile(String s, int i)
			throws IOException
	{
		File file = new File(s);
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(file));
		File copy = new File((new StringBuffer()).append(s).append("-V")
				.append(i).toString());
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(copy));
		byte chunk[] = new byte[8192];
		for (int j = 0; (j = in.read(chunk)) >= 0;)
		{
			out.write(chunk, 0, j);
		}
		in.close();
		out.close();
		return copy;
	}

	/**
	 * Reads the old file as 250-byte records starting at byte 0 and writes a version-1 header
	 * followed by one 384-byte record for each. The first 100 bytes of an old record start the new
	 * record, and the remaining 150 bytes start at data offset 128.
	 */
	File convertFile(File file, String s) throws IOException
	{
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(file));
		File converted = new File(s);
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(converted));
		byte header[] = new byte[128];
		header[0] = 66;
		out.write(header);
		byte oldRecord[] = new byte[250];
		byte newRecord[] = new byte[384];
		for (int i = 0; in.read(oldRecord) == 250; i++)
		{
			newRecord[0] = 0;
			System.arraycopy(newRecord, 0, newRecord, 1, newRecord.length - 1);
			System.arraycopy(oldRecord, 0, newRecord, 0, 100);
			System.arraycopy(oldRecord, 100, newRecord, 128, 150);
			out.write(newRecord);
		}

		in.close();
		out.close();
		return converted;
	}

	/**
	 * Order matters. A new, empty file gets its header first, so openVersion sees version 1 and
	 * leaves it alone. Conversion has to finish before the index is built, and restoreCounters
	 * runs last and replaces the label count set by rebuildIndex. An IOException only prints a
	 * message.
	 */
	void open()
	{
		try
		{
			file = new RandomAccessFile(new File(printer.getAddressText()),
					"rw");

			if (file.length() == 0L)
			{
				writeHeader();
			}
			openVersion();
			rebuildIndex();
			restoreCounters();
		}
		catch (IOException ioexception)
		{
			System.out.println((new StringBuffer()).append(
					"Cannot open file ").append(printer.getAddressText())
					.toString());
		}
	}

	void restoreCounters() throws IOException
	{
		// Only the last record is read. A last label record with labelIndex 3 gives labelCount 4
		// and sequence 0, and a last barcode record with barcodeIndex 1 gives sequence 2. An empty
		// file leaves the counters unchanged.
		int i = getRecordCount() - 1;
		if (i >= 0)
		{
			BarcodeRecord record = readRecord(i);
			// Numbering goes on from the last record's label index, so new labels follow on after
			// a reopen. Barcode and result records already hold the next label's index.
			labelCount = record.labelIndex
					+ ((record.type == 0 || record.type == 6) ? 1 : 0);
			// Barcodes after the last label keep their count; a barcode adds itself.
			sequence = (record.type == 0 || record.type == 6) ? 0
					: record.barcodeIndex + (record.type == 1 ? 1 : 0);
		}
	}

	public void setDeleteOnClose(boolean enabled)
	{
		deleteOnClose = enabled;
	}

	void close()
	{
		if (file != null)
		{
			try
			{
				file.close();
			}
			catch (IOException ioexception)
			{
				System.out.println((new StringBuffer()).append(
						"Error closing file ").append(
						printer.getAddressText()).toString());
			}
			if (deleteOnClose)
			{
				new File(printer.getAddressText()).delete();
			}
		}
	}

	BarcodeReport appendRecord(byte payload[], Date date, int i, boolean makeReport)
			throws IOException
	{
		BarcodeRecord record = writeRecord(-1, payload, date, i);
		if (!makeReport)
		{
			return null;
		}
		else
		{
			return new BarcodeReport(payload, date, i, record.label, printer
					.getPrinterName(), printer.getConnectionName(), record.description);
		}
	}

	void discardRecord(int i)
	{
	}

	void flush()
	{
	}

	/**
	 * A negative i means append, at the position after the last whole record. With no open file
	 * nothing is written and an empty record is returned.
	 */
	synchronized BarcodeRecord writeRecord(int i, byte payload[], Date date,
			int j) throws IOException
	{
		BarcodeRecord record = new BarcodeRecord(this);
		if (file != null)
		{
			try
			{
				if (i < 0)
				{
					i = (int) ((file.length() - 128L) / 384L);
				}
				file.seek(recordOffset(i));
				record.store(payload, date, j);
			}
			catch (IOException ioexception)
			{
				throw ioexception;
			}
		}
		return record;
	}

	synchronized BarcodeRecord readRecord(int i) throws IOException
	{
		BarcodeRecord record = new BarcodeRecord(this);
		file.seek(recordOffset(i));
		record.load();
		return record;
	}

	BarcodeReport getRecord(int i) throws IOException
	{
		if (i >= getRecordCount())
		{
			return null;
		}
		else
		{
			BarcodeRecord record = readRecord(i);
			return new BarcodeReport(record.data, record.date, record.type,
					record.label, printer.getPrinterName(), printer
							.getConnectionName(), record.description);
		}
	}

	/**
	 * Builds an eight-cell row in which cell 0 always holds the label, cell 6 the type and cell 7
	 * the flag. Cells 1 to 5 depend on the type. A label record gets its result text from the hex
	 * byte at data offset 0, or offset 2 for type 6. Type 4 and type 5 records get tag status and
	 * tag data, and anything else is read as a barcode report.
	 */
	Object[] getRecordRow(int i) throws IOException
	{
		if (i >= getRecordCount())
		{
			return null;
		}
		BarcodeRecord record = readRecord(i);
		Object row[] = new Object[8];
		row[7] = new Integer(record.flag);
		row[6] = new Integer(record.type);
		row[0] = record.label;
		boolean failed = false;
		if (record.type == 0 || record.type == 6)
		{
			int k = 0;
			if (record.type == 6)
			{
				k = 2;
			}
			int l = BarcodeReport.parseHexByte(record.data, k);
			row[1] = BarcodeReport.describeResult(l, false);
			failed = BarcodeReport.isFailFlag(l);
			row[2] = null;
			row[4] = "";
			row[5] = "";
			row[3] = "";
		}
		else if (record.type == 4)
		{
			int j = BarcodeReport.readReportLength(record.data);
			row[1] = BarcodeReport.describeTagStatus(j);
			row[3] = BarcodeReport.readTagData(record.data);
			row[4] = "";
			row[5] = "";
			row[2] = null;
		}
		else if (record.type == 5)
		{
			int j = BarcodeReport.readReportLengthAlt(record.data);
			row[1] = BarcodeReport.describeTagStatus(j);
			row[4] = BarcodeReport.describeOperation(BarcodeReport.readStatusCode(record.data));
			row[5] = BarcodeReport.readTextField(record.data);

			if (((String)row[4]).equals("Read") && ((String)row[1]).equals("Tag Failure")){
				// if the operation is "Read" and tag status is "tag failure", then EPC data is not available
				row[3] = "";
			}
			else{
				row[3] = BarcodeReport.readSecondaryData(record.data);
			}

			row[2] = null;
		}
		else
		{
			row[1] = BarcodeReport.describeFailure(BarcodeReport.readStatus(record.data));
			// Cell 2 is filled only for barcode records; a report that fails to parse shows a
			// resource message in cell 3 instead.
			row[2] = new Integer(BarcodeReport.readSignedTwoDigitsAt4(record.data));

			try
			{
				row[3] = BarcodeReport.parseBarcodeReport(record.data);
			}
			catch (Exception exception)
			{
				row[3] = (failed) ? com.dalvivik.pma.bvfy.OdvPrintersFrame.resources
						.getString("failedButBadReport") : com.dalvivik.pma.bvfy.OdvPrintersFrame.resources
						.getString("passedButBadReport");
			}
			row[4] = "";
			row[5] = "";
		}
		return row;
	}

	public static final boolean DEBUG = false;
	LabelVerifier printer;
	private RandomAccessFile file;
	int labelCount;
	int recordIndex[];
	int sequence;
	int newCount;
	int oldCount;
	boolean deleteOnClose;
	static final int HEADER_SIZE = 128;
	static final int TYPE_LABEL = 0;
	static final int TYPE_BLOCK = 1;
	public static final int FIELD_NAME = 0;
	public static final int FIELD_SIZE = 1;
	public static final int FIELD_TYPE = 2;
	public static final int FIELD_INDEX = 3;
	public static final int FIELD_DATA = 4;
	public static final int FIELD_TIME = 5;
	public static final int FIELD_RESULT = 6;
	public static final int FIELD_FLAG = 7;

	/**
	 * One 384-byte record. It is loaded from or stored to the owner's file at the current
	 * position, so the caller must seek first.
	 */
	class BarcodeRecord
	{
		BarcodeRecord(BarcodeDatabase bardb)
		{
			buffer = new byte[384];
			data = new byte[256];
			isNew = false;
			flag = 0;
			owner = bardb;
		}

		/**
		 * Layout: byte 0 holds the flag and byte 1 the type marker. Bytes 2-5 hold the barcode
		 * index and bytes 6-9 the label index, each as four hex digits. The date text runs from
		 * byte 10 up to the first ';', the description sits in bytes 50-81, and 256 data bytes
		 * start at byte 128.
		 */
		void load() throws IOException
		{
			owner.file.read(buffer);
			String s = new String(buffer);
			try
			{
				// If the hex fails to parse, a message is printed and the indexes keep their
				// earlier values, which are 0 for a fresh record.
				labelIndex = Integer.parseInt(new String(buffer, 6, 4), 16);
				barcodeIndex = Integer.parseInt(new String(buffer, 2, 4), 16);
			}
			catch (NumberFormatException numberformatexception)
			{
				System.out
						.println("BarcodeDatabase$Record.read NumberFormatException");
			}
			// A flag byte of 66 or less loads as flag 1. For types 5 and 6, store writes 65 plus a
			// payload number, so a payload starting with "03" reads back as flag 3.
			if (buffer[0] - 65 > 1)
			{
				flag = (byte) (buffer[0] - 65);
			}
			else
			{
				flag = 1;
			}
			// Labels are numbered from 1: a label record with labelIndex 0 and barcodeIndex 2
			// reads as L1.2, and a barcode record with both indexes 0 reads as B1.1.
			if (buffer[1] == 76)
			{
				type = 0;
				label = (new StringBuffer()).append("L").append(
						labelIndex + 1).append(".").append(barcodeIndex)
						.toString();
				if (!BarcodeReport.isFailFlag(BarcodeReport.parseHexByte(buffer,
						128)))
				{
					isNew = true;
				}
			}
			else if (buffer[1] == 65)
			{
				type = 6;
				label = (new StringBuffer()).append("L").append(
						labelIndex + 1).append(".").append(barcodeIndex)
						.toString();
				if (!BarcodeReport.isFailFlag(BarcodeReport.parseHexByte(buffer,
						130)))
				{
					isNew = true;
				}
			}
			else if (buffer[1] == 82)
			{
				type = 4;
				label = (new StringBuffer()).append("R").append(
						labelIndex + 1).append(".1").toString();
			}
			else if (buffer[1] == 69)
			{
				type = 5;
				label = (new StringBuffer()).append("R").append(
						labelIndex + 1).append(".1").toString();
			}
			else
			{
				type = 1;
				label = (new StringBuffer()).append("B").append(
						labelIndex + 1).append(".").append(barcodeIndex + 1)
						.toString();
			}
			date = BarcodeReport.parseDate(s.substring(10, s.indexOf(';')));
			String typeText = s.substring(50, 82);
			if (typeText.trim().length() == 0)
			{
				typeText = (new StringBuffer()).append("Unknown Type").toString();
			}
			description = typeText.trim();
			System.arraycopy(buffer, 128, data, 0, 256);
		}

		void shiftBuffer()
		{
			buffer[0] = 0;
			System.arraycopy(buffer, 0, buffer, 1, buffer.length - 1);
		}

		/**
		 * Encodes and writes a record of type i and updates the owner's counters. The file must
		 * already be positioned at the target record, and payload must fit in the 256 data bytes
		 * from offset 128.
		 */
		void store(byte payload[], Date recordDate, int i) throws IOException
		{
			shiftBuffer();
			if (i == 5 || i == 6)
			{
				// For types 5 and 6 the first two payload bytes must be decimal digits, or
				// parseInt throws.
				byte payloadNumber = (byte) Integer.parseInt(new String(payload, 0, 2));
				buffer[0] = (byte) (65 + payloadNumber);
			}
			else
			{
				buffer[0] = 66;
			}
			barcodeIndex = sequence;
			labelIndex = labelCount;
			// A label record takes the current labelCount, then advances it and resets sequence. A
			// barcode record takes sequence and advances it, and a tag record changes neither.
			// With labelCount 1, two barcodes and then a label are stored as B2.1, B2.2 and L2.2.
			if (i == 0 || i == 6)
			{
				int j = 0;
				if (i == 6)
				{
					buffer[1] = 65;
					j = 2;
				}
				else
				{
					buffer[1] = 76;
				}
				labelCount++;
				sequence = 0;
				label = (new StringBuffer()).append("L").append(
						labelIndex + 1).append(".").append(barcodeIndex)
						.toString();
				if (!BarcodeReport.isFailFlag(BarcodeReport.parseHexByte(payload,
						j)))
				{
					isNew = true;
					owner.newCount++;
				}
				else
				{
					owner.oldCount++;
				}
			}
			else if (i == 4 || i == 5)
			{
				if (i == 5)
				{
					buffer[1] = 69;
				}
				else
				{
					buffer[1] = 82;
				}
				label = (new StringBuffer()).append("R").append(
						labelIndex + 1).append(".1").toString();
			}
			else
			{
				buffer[1] = 66;
				sequence++;
				label = (new StringBuffer()).append("B").append(
						labelIndex + 1).append(".").append(barcodeIndex + 1)
						.toString();
			}
			// Writing 65536 + n in hex and dropping the leading digit gives n as four zero-padded
			// hex digits, so 26 becomes 1001a and then 001a. Indexes must stay below 65536 to fit.
			byte indexDigits[] = (new StringBuffer())
					.append(Long.toHexString(65536 + barcodeIndex).substring(
							1)).append(
							Long.toHexString(65536 + labelIndex).substring(1))
					.toString().getBytes();
			System.arraycopy(indexDigits, 0, buffer, 2, indexDigits.length);
			byte dateText[] = (new StringBuffer()).append(
					BarcodeReport.formatDate(recordDate)).append(";").toString().getBytes();
			System.arraycopy(dateText, 0, buffer, 10, dateText.length);

			if (i == 5 && owner.printer != null)
			{
				// Store the label id read from the tag in the index area.
				byte labelId[] = owner.printer.readLabelId(payload).getBytes();
				System.arraycopy(labelId, 0, buffer, 50, labelId.length);
			}

			System.arraycopy(payload, 0, buffer, 128, payload.length);
			owner.file.write(buffer);
			// After a label is written, its record position goes into recordIndex. The index is
			// rebuilt from the file if it is missing, and grown with ten spare slots when
			// labelCount outruns it.
			if (i == 0 || i == 6)
			{
				if (recordIndex == null)
				{
					rebuildIndex();
				}
				if (recordIndex.length < labelCount)
				{
					int grownIndex[] = new int[labelCount + 10];
					try
					{
						System.arraycopy(recordIndex, 0, grownIndex, 0, labelIndex);
					}
					catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
					{
						System.out.println(arrayindexoutofboundsexception);
						System.out
								.println((new StringBuffer())
										.append(recordIndex.length).append(
												",").append(grownIndex.length).append(
												",").append(labelIndex)
										.toString());
					}
					recordIndex = grownIndex;
				}
				recordIndex[labelIndex] = owner.getRecordCount() - 1;
			}
		}

		BarcodeDatabase owner;
		byte buffer[];
		byte data[];
		Date date;
		int type;
		public Object tag;
		public Object extra;
		String label;
		int labelIndex;
		int barcodeIndex;
		boolean isNew;
		byte flag;
		String description;
		static final int LABEL_OFFSET = 128;
		static final int DATA_LENGTH = 256;
		static final int RECORD_SIZE = 384;
		static final int FLAG_ACTIVE = 1;
		static final int TYPE_RECTANGLE = 4;
		static final int DESCRIPTION_OFFSET = 40;
		static final int TIME_OFFSET = 32;
		static final int TYPE_NONE = 0;
		static final int TYPE_ALTERNATE = 1;
		static final int TYPE_PAIR = 2;
		static final int TYPE_CHECK = 6;
		static final int TIME_LENGTH = 10;
		static final int DESCRIPTION_LENGTH = 50;

	}

}
