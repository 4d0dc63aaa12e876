package com.dalvivik.pma.barcodeverify;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Fixed-size record store for one verifier, kept in the file named by the verifier's address text.
 */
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
		// Records are 384 bytes after a 128-byte header; a partial record at the end is not
		// counted, and a file without a header gives a negative count.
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

	void rebuildIndex() throws IOException
	{
		labelCount = 0;
		newCount = 0;
		oldCount = 0;
		int i = getRecordCount();
		int ai[] = new int[i];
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
				// recordIndex maps each label, in order, to the record number holding it.
				ai[labelCount] = j;
				labelCount++;
			}
		}
		// Ten spare slots let store add labels before it must grow the array.
		recordIndex = new int[labelCount + 10];
		System.arraycopy(ai, 0, recordIndex, 0, labelCount);
	}

	int getRecordIndex(int i)
	{
		return recordIndex[i];
	}

	void writeHeader()
	{
		try
		{
			byte abyte0[] = new byte[128];
			abyte0[0] = 66;
			file.seek(0L);
			file.write(abyte0);
		}
		catch (IOException ioexception)
		{
		}
	}

	void openVersion()
	{
		try
		{
			file.seek(0L);
			int i = file.read();
			// The first header byte holds 65 plus the version, so 66 means version 1; any other
			// value copies the file aside and converts it.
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

	public static File createVersionedFile(String s, int i)
			throws IOException
	{
		File file = new File(s);
		BufferedInputStream bufferedinputstream = new BufferedInputStream(
				new FileInputStream(file));
		// Copies the file whole to a sibling named with "-V" and the old version number.
		File file1 = new File((new StringBuffer()).append(s).append("-V")
				.append(i).toString());
		BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
				new FileOutputStream(file1));
		byte abyte0[] = new byte[8192];
		for (int j = 0; (j = bufferedinputstream.read(abyte0)) >= 0;)
		{
			bufferedoutputstream.write(abyte0, 0, j);
		}
		bufferedinputstream.close();
		bufferedoutputstream.close();
		return file1;
	}

	File convertFile(File file, String s) throws IOException
	{
		BufferedInputStream bufferedinputstream = new BufferedInputStream(
				new FileInputStream(file));
		File file1 = new File(s);
		BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
				new FileOutputStream(file1));
		byte abyte0[] = new byte[128];
		abyte0[0] = 66;
		bufferedoutputstream.write(abyte0);
		byte abyte1[] = new byte[250];
		byte abyte2[] = new byte[384];
		// Each 250-byte record becomes a 384-byte record: its first 100 bytes go to the index area
		// and the other 150 to the payload at offset 128. A short final read ends the copy.
		for (int i = 0; bufferedinputstream.read(abyte1) == 250; i++)
		{
			abyte2[0] = 0;
			System.arraycopy(abyte2, 0, abyte2, 1, abyte2.length - 1);
			System.arraycopy(abyte1, 0, abyte2, 0, 100);
			System.arraycopy(abyte1, 100, abyte2, 128, 150);
			bufferedoutputstream.write(abyte2);
		}

		bufferedinputstream.close();
		bufferedoutputstream.close();
		return file1;
	}

	void open()
	{
		try
		{
			file = new RandomAccessFile(new File(printer.getAddressText()),
					"rw");

			// A new empty file gets a header first, so openVersion sees the current version byte
			// and leaves it alone.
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

	public void setDeleteOnClose(boolean flag)
	{
		deleteOnClose = flag;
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

	BarcodeReport appendRecord(byte abyte0[], Date date, int i, boolean flag)
			throws IOException
	{
		BarcodeRecord record = writeRecord(-1, abyte0, date, i);
		if (!flag)
		{
			return null;
		}
		else
		{
			return new BarcodeReport(abyte0, date, i, record.label, printer
					.getPrinterName(), printer.getConnectionName(), record.description);
		}
	}

	void discardRecord(int i)
	{
	}

	void flush()
	{
	}

	synchronized BarcodeRecord writeRecord(int i, byte abyte0[], Date date,
			int j) throws IOException
	{
		BarcodeRecord record = new BarcodeRecord(this);
		if (file != null)
		{
			try
			{
				if (i < 0)
				{
					// A negative index appends, placing the record right after the last whole
					// record.
					i = (int) ((file.length() - 128L) / 384L);
				}
				file.seek(recordOffset(i));
				record.store(abyte0, date, j);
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

	Object[] getRecordRow(int i) throws IOException
	{
		if (i >= getRecordCount())
		{
			return null;
		}
		BarcodeRecord record = readRecord(i);
		// Row cells follow the FIELD_ constants below: 0 name, 1 size, 2 type, 3 index, 4 data, 5
		// time, 6 result, 7 flag.
		Object aobj[] = new Object[8];
		aobj[7] = new Integer(record.flag);
		aobj[6] = new Integer(record.type);
		aobj[0] = record.label;
		boolean flag = false;
		if (record.type == 0 || record.type == 6)
		{
			int k = 0;
			if (record.type == 6)
			{
				k = 2;
			}
			// Alternate label records (type 6) carry two extra leading bytes before the result
			// code.
			int l = BarcodeReport.parseHexByte(record.data, k);
			aobj[1] = BarcodeReport.describeResult(l, false);
			flag = BarcodeReport.isFailFlag(l);
			aobj[2] = null;
			aobj[4] = "";
			aobj[5] = "";
			aobj[3] = "";
		}
		else if (record.type == 4)
		{
			int j = BarcodeReport.readReportLength(record.data);
			aobj[1] = BarcodeReport.describeTagStatus(j);
			aobj[3] = BarcodeReport.readTagData(record.data);
			aobj[4] = "";
			aobj[5] = "";
			aobj[2] = null;
		}
		else if (record.type == 5)
		{
			int j = BarcodeReport.readReportLengthAlt(record.data);
			aobj[1] = BarcodeReport.describeTagStatus(j);
			aobj[4] = BarcodeReport.describeOperation(BarcodeReport.readStatusCode(record.data));
			aobj[5] = BarcodeReport.readTextField(record.data);

			// With a Read operation and a failed tag there is no EPC data to show.
			if (((String)aobj[4]).equals("Read") && ((String)aobj[1]).equals("Tag Failure")){
				// if the operation is "Read" and tag status is "tag failure", then EPC data is not available
				aobj[3] = "";
			}
			else{
				aobj[3] = BarcodeReport.readSecondaryData(record.data);
			}

			aobj[2] = null;
		}
		else
		{
			aobj[1] = BarcodeReport.describeFailure(BarcodeReport.readStatus(record.data));
			aobj[2] = new Integer(BarcodeReport.readSignedTwoDigitsAt4(record.data));

			try
			{
				aobj[3] = BarcodeReport.parseBarcodeReport(record.data);
			}
			catch (Exception exception)
			{
				aobj[3] = (flag) ? com.dalvivik.pma.bvfy.OdvPrintersFrame.resources
						.getString("failedButBadReport") : com.dalvivik.pma.bvfy.OdvPrintersFrame.resources
						.getString("passedButBadReport");
			}
			aobj[4] = "";
			aobj[5] = "";
		}
		return aobj;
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
	 * One 384-byte slot: marker and index text in the first 128 bytes, payload in the last 256.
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

		void load() throws IOException
		{
			owner.file.read(buffer);
			String s = new String(buffer);
			try
			{
				// Index text that is not hex is only logged; the indices then stay 0 and loading
				// goes on.
				labelIndex = Integer.parseInt(new String(buffer, 6, 4), 16);
				barcodeIndex = Integer.parseInt(new String(buffer, 2, 4), 16);
			}
			catch (NumberFormatException numberformatexception)
			{
				System.out
						.println("BarcodeDatabase$Record.read NumberFormatException");
			}
			// Flag bytes of 'B' (66) or lower all read back as 1; only higher values keep their
			// offset from 'A'.
			if (buffer[0] - 65 > 1)
			{
				flag = (byte) (buffer[0] - 65);
			}
			else
			{
				flag = 1;
			}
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
			// The date text runs from offset 10 to the first ';', which store writes right after
			// the formatted date.
			date = BarcodeReport.parseDate(s.substring(10, s.indexOf(';')));
			String s1 = s.substring(50, 82);
			if (s1.trim().length() == 0)
			{
				s1 = (new StringBuffer()).append("Unknown Type").toString();
			}
			description = s1.trim();
			System.arraycopy(buffer, 128, data, 0, 256);
		}

		void shiftBuffer()
		{
			buffer[0] = 0;
			System.arraycopy(buffer, 0, buffer, 1, buffer.length - 1);
		}

		void store(byte abyte0[], Date date1, int i) throws IOException
		{
			// Shifting right one byte after zeroing the first leaves every byte zero, so no data
			// from an earlier record survives in the buffer.
			shiftBuffer();
			if (i == 5 || i == 6)
			{
				// For kinds 5 and 6 the first two payload bytes must be decimal digits; the flag
				// byte is 65 plus that number, so "03" stores 68.
				byte byte0 = (byte) Integer.parseInt(new String(abyte0, 0, 2));
				buffer[0] = (byte) (65 + byte0);
			}
			else
			{
				buffer[0] = 66;
			}
			barcodeIndex = sequence;
			labelIndex = labelCount;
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
				// A label record closes the group: later barcode records take the next label index
				// and restart their sequence at 0.
				labelCount++;
				sequence = 0;
				label = (new StringBuffer()).append("L").append(
						labelIndex + 1).append(".").append(barcodeIndex)
						.toString();
				if (!BarcodeReport.isFailFlag(BarcodeReport.parseHexByte(abyte0,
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
			// Indices are written as four hex digits each: adding 65536 and dropping the leading 1
			// zero-pads, so sequence 10 becomes "000a". Barcode index lands at offset 2 and label
			// index at 6, as load reads them back.
			byte abyte1[] = (new StringBuffer())
					.append(Long.toHexString(65536 + barcodeIndex).substring(
							1)).append(
							Long.toHexString(65536 + labelIndex).substring(1))
					.toString().getBytes();
			System.arraycopy(abyte1, 0, buffer, 2, abyte1.length);
			byte abyte2[] = (new StringBuffer()).append(
					BarcodeReport.formatDate(date1)).append(";").toString().getBytes();
			System.arraycopy(abyte2, 0, buffer, 10, abyte2.length);

			if (i == 5 && owner.printer != null)
			{
				// Store the label id read from the tag in the index area.
				byte abyte3[] = owner.printer.readLabelId(abyte0).getBytes();
				System.arraycopy(abyte3, 0, buffer, 50, abyte3.length);
			}

			// The payload goes at offset 128; a payload longer than 256 bytes would overrun the
			// 384-byte buffer.
			System.arraycopy(abyte0, 0, buffer, 128, abyte0.length);
			owner.file.write(buffer);
			if (i == 0 || i == 6)
			{
				// A null index is built from the file, which by now already holds this record.
				if (recordIndex == null)
				{
					rebuildIndex();
				}
				// Grows with ten spare slots, matching the slack rebuildIndex leaves, and copies
				// only the first labelIndex entries, the ones already filled.
				if (recordIndex.length < labelCount)
				{
					int ai[] = new int[labelCount + 10];
					try
					{
						System.arraycopy(recordIndex, 0, ai, 0, labelIndex);
					}
					catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
					{
						System.out.println(arrayindexoutofboundsexception);
						System.out
								.println((new StringBuffer())
										.append(recordIndex.length).append(
												",").append(ai.length).append(
												",").append(labelIndex)
										.toString());
					}
					recordIndex = ai;
				}
				// The label just written is the last record in the file, so its index is the
				// record count minus one.
				recordIndex[labelIndex] = owner.getRecordCount() - 1;
			}
		}

		BarcodeDatabase owner;
		byte buffer[];
		byte data[];
		Date date;
		/**
		 * Record kind set by load or store: 0 label, 6 alternate label, 4 and 5 tag records, 1 for
		 * any other marker byte.
		 */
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
