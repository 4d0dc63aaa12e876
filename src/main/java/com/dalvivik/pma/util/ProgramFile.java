package com.dalvivik.pma.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Represents a Dalvivik flash program file.
 */
public class ProgramFile {

	// hardware type codes
	public static final byte HWT_ANY = ((byte) 0x41);         // 'A'
    public static final byte HWT_PEGSUS = ((byte) 0x42);         // 'B'
    public static final byte HWT_CYCLONE = ((byte) 0x43);    // 'C'
    public static final byte HWT_ANY_PPC = ((byte) 0x44);     // 'D'
    public static final byte HWT_HURRICANE = ((byte) 0x48);         // 'H'
    public static final byte HWT_ANY_ARM = ((byte) 0x4b);     // 'K'
    public static final byte HWT_LITTLE_ENDIAN = ((byte) 0x4c);    // 'L'
    public static final byte HWT_COBRA = ((byte) 0x4d);         // 'M'
    public static final byte HWT_VENUS = ((byte) 0x4e);          // 'N'
    public static final byte HWT_APOLLO = ((byte) 0x50);         // 'P'
    public static final byte HWT_MARS = ((byte) 0x52);          // 'R'
    public static final byte HWT_CYPRESS = ((byte) 0x53);         // 'S'
    public static final byte HWT_ECLIPSE = ((byte) 0x54);         // 'T'
    public static final byte HWT_L15XX = ((byte) 0x55);         // 'U'
    public static final byte HWT_L55XX = ((byte) 0x56);         // 'V'
    public static final byte HWT_IMPACT = ((byte) 0x58);         // 'X'

	// file type codes
	public static final byte HT_CODE = ((byte) 0x41);
	public static final byte HT_CMP_CODE = ((byte) 0x61);     // 'a'
	public static final byte HT_BOOT = ((byte) 0x42);         // 'B'
	public static final byte HT_CMX_RAM = ((byte) 0x43);      // 'C'
	public static final byte HT_CHINA = ((byte) 0x63);        // 'c'
	public static final byte HT_CDP = ((byte) 0x44);          // 'D'
	public static final byte HT_NIC_UPGRADE = ((byte) 0x65);  // 'e'
	public static final byte HT_FILE = ((byte) 0x46);         // 'F'
	public static final byte HT_EC = ((byte) 0x47);           // 'G'
	public static final byte HT_BANNER = ((byte) 0x48);       // 'H'
	public static final byte HT_RFID_CODE = ((byte) 0x49);          // 'I'
	public static final byte HT_JEDEC = ((byte) 0x4a);         // 'J'
	public static final byte HT_SYMBOLS = ((byte) 0x4b);         // 'K'
	public static final byte HT_DLOAD = ((byte) 0x4c);            // 'L'
	public static final byte HT_PPC_RAM = ((byte) 0x50);          // 'P'
	public static final byte HT_PCM_CODE = ((byte) 0x52);           // 'R'
	public static final byte HT_PPC_SIZE = ((byte) 0x53);          // 'S'
    public static final byte HT_VERIFIER_CODE = ((byte) 0x56);    // 'V'
    public static final byte HT_VERIFIER_CODE_LC = ((byte) 0x57);    // 'W'
	
	int configStructureOffset = 0;
	int configStructureLength = 0;
	static final int maxLanguages = 7;
	int configText[][] = null;
	
	// flash file destinations
	public static final byte FDEST_PF = ((byte) 0x4d);        // 'M'
	public static final byte FDEST_EFC = ((byte) 0x58);       // 'X'

	// list of FlashFileInfo objects
	private Vector fileDescriptors = new Vector();

	// source file from which the ProgramFile is derived
	public File programFile = null;
	// raw data bytes of the temp program file
	private byte[] tempProgramFile = null;
	// size of the entire program
	private int programSize = 0;
	// set true if programFile is a temp file
	private boolean deleteOnDispose = false;
	
	// file offsets in the temp program file
	private static final int FILE_COUNT_OFFSET = 0x108;
	private static final int FLASH_REQUIRED_OFFSET = 0x10C;
	private static final int PROGRAM_SIZE_OFFSET = 0x110;

	// String indicating the start of the main ZIP file header
	private static final byte[] LOCAL_FILE_HEADER = {(byte) 0x50, (byte) 0x4B, (byte) 0x03, (byte) 0x04};
	
	/**
	 * Flash File Information Object
	 */
	public class FlashFileInfo {
		// the hardware for which this file is intended
		public byte hardwareType = HWT_ANY;
		// the type of file
		public byte fileType = HT_FILE;
		// the number of bytes occupied by the file in the program file
		public int size = 0;
		// starting byte
		public long startAdress = -1;
		// name of the file, or description of the file
		public String name = "";
		// the destination for downloading the file
		public byte fileDestination = FDEST_PF;
	}

	/**
	 * Opens an existing program file.
	 * @param file handle to an actual file from which to create the ProgramFile.
	 */
	public ProgramFile(File file) {
		this(file, false);
	}

	/**
	 * Opens an existing program file.
	 * @param file handle to an actual file from which to create the ProgramFile.
	 * @param delete set true to delete the file when dispose is called.
	 */
	public ProgramFile(File file, boolean delete) {
		deleteOnDispose = delete;
		programFile = getUnzippedFile(file);
		if (programFile instanceof TempFile)
			deleteOnDispose = true;
		readFlashFileDescriptors();
	}

	/**
	 * Opens an existing program file.
	 * @param source pathname of an actual file from which to create the ProgramFile.
	 */
	public ProgramFile(String source) {
		this(new File(source));
	}

	/**
   * Opens the program file contained within the stream.
   * @param in InputStream containing the program file or a ZIP file.
   */
	public ProgramFile(InputStream in) {
		this(createFile(in), true);
	}

	/**
	 * Returns true if this ProgramFile is valid.
	 */
	public boolean isValid() {
		if ((programFile == null) || (fileDescriptors.size() == 0))
			return false;
		return true;
	}

	/**
	 * Returns true if this ProgramFile can be downloaded to a particular hardware type.
	 * @param printerHardwareType hardware signature of a particular supported printer
	 */
	public boolean isCompatible(int printerHardwareType) {
		boolean isPPC = (printerHardwareType == HWT_CYCLONE  ||
						 printerHardwareType == HWT_HURRICANE ||
						 printerHardwareType == HWT_PEGSUS    ||
						 printerHardwareType == HWT_CYPRESS   ||
                         printerHardwareType == HWT_COBRA);
		boolean isARM = (printerHardwareType == HWT_MARS    ||
				         printerHardwareType == HWT_VENUS);
		boolean isLittleEndian = (printerHardwareType == HWT_MARS    ||
		                          printerHardwareType == HWT_VENUS);

		int ht = 0;
		for (int i=0; i < fileDescriptors.size(); i++) {
			ht = ((FlashFileInfo) fileDescriptors.elementAt(i)).hardwareType;
			if ((ht != HWT_ANY) &&
			    ((ht != HWT_ANY_PPC) || !isPPC) &&
			    ((ht != HWT_ANY_ARM) || !isARM) &&
			    ((ht != HWT_LITTLE_ENDIAN) || !isLittleEndian) &&
				(ht != printerHardwareType)) {
				System.out.println("isCompatible failure ht = "+ht+" printerHardwareType = "+printerHardwareType);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the file containing the ZIP objects of the specified input file.
	 * If the supplied file is a ZIP file, then this method returns a reference
	 * to a file object containing the ZIP objects, if the supplied file is not
	 * a ZIP file, then this method simply returns the input file.
	 * @param file file from which to read the ZIP objects.
	 */
	public static File getUnzippedFile(File file) {
		if (!isDalvivikFile(file)) {
			try {
				int idx = findLocalFileHeader(new FileInputStream(file));
				if (idx >= 0) {
					FileInputStream fis = new FileInputStream(file);
					File tf = getFirstZippedFile(fis, idx);
					fis.close();
					if (isDalvivikFile(tf))
						file = tf;
					else
						tf.delete();
				}
			} catch (Exception ex) {
				System.out.println("Error reading ZIP file: "+ex);
			}
		}
		return file;
	}

  /**
   * Creates a temporary file using the supplied InputStream.
   * @param in InputStream containing the data to be used to create the file.
   * @return handle to a TempFile object containing the contents of the
   *         InputStream supplied.
   */
  public static File createFile(InputStream in) {
  	TempFile file = null;
  	try {
  	  file = StreamUtil.createTempFile(in, "pm_pgm");
  	} catch (Exception ex) {
  	  // empty
  	}
  	return file;
  }

  /**
   * Returns the contents of the first file contained in a ZIP object.
   * @param in InputStream from which to read the ZIP objects.
   * @param index starting offset where the ZIP objects begin.
   * @return handle to a TempFile object containing the contents of the first
   *         file object contained in the ZIP objects supplied.
   */
  public static File getFirstZippedFile(InputStream in, int index) {
  	TempFile file = null;
  	BufferedOutputStream outStream = null;
  	boolean errorFlag = false;
  	try {
  	  in.skip(index);
  	  ZipInputStream zis = new ZipInputStream(in);
      ZipEntry entry = null;
      file = StreamUtil.createTempFile("pm_pgm");
      outStream = new BufferedOutputStream(new FileOutputStream(file));
      while ((entry = zis.getNextEntry()) != null) {
        if (entry.isDirectory())
        	continue;
	    StreamUtil.copyStream(zis, outStream);
      }
    } catch (Exception ex) {
    	errorFlag = true;
    } finally {
    	try {
    	  if (outStream != null)
    	  	outStream.close();
    	} catch (Exception ex) {
    		// empty
    	}
    	outStream = null;

    	if (errorFlag && file != null) {
    		file.delete();
    		file = null;
    	}
    }
    return file;
  }

  /**
   * Finds the ZIP 'local file header' offset from the input stream.
   * @param is InputStream from which to read the ZIP objects.
   * @return integer indicating the offset of where the 'local file header' starts,
   * -1 if the local file header is not found.
   */
  public static int findLocalFileHeader(InputStream is) throws IOException {
  	byte[] buf = fullRead(is, 50000);
  	int state = 0, index = 0;
  	while ((index < buf.length) && (state != LOCAL_FILE_HEADER.length)) {
  		byte b = buf[index++];
  		for (int i=0; i < LOCAL_FILE_HEADER.length; i++) {
  			if (state == i) {
  				state = b == LOCAL_FILE_HEADER[i] ? state+1 : 0;
  				break;
  			}
  		}
  	}
  	if (state != LOCAL_FILE_HEADER.length)
  		return -1;
  	return index - LOCAL_FILE_HEADER.length;
  }

  /**
   * This method is similar to the InputStream.read(byte[] b) method, however,
   * it returns all the data read from the input stream if the length of the data
   * read is less than the array length.
   * @param is InputStream from which to read the data.
   * @param len size of the array to read.
   * @return byte array containing all the data read.
   */
  public static byte[] fullRead(InputStream is, int len) throws IOException {
    byte[] bytes = new byte[len];
    int cnt = 0;
    while (bytes.length - cnt > 0) {
  	  int block = is.read(bytes, cnt, bytes.length - cnt);
  	  if (block == -1)
  	  	break;
  	  cnt += block;
    }
    if (cnt == len)
      return bytes;
  	byte[] partial = new byte[cnt];
  	System.arraycopy(bytes, 0, partial, 0, cnt);
  	return partial;
  }
  
  /**
   * Returns true if the ZIP 'local file header' matches the supplied array.
   * @param lfh byte array containing the 'local file header' read in from a stream.
   */
  public static boolean checkLocalFileHeader(byte[] lfh) {
  	if (lfh.length != LOCAL_FILE_HEADER.length)
  		return false;
  	for (int i=0; i < LOCAL_FILE_HEADER.length; i++)
  	  if (lfh[i] != LOCAL_FILE_HEADER[i])
  	  	return false;
  	return true;
  }

  /**
   * Returns true if the indicated file is a Dalvivik program file.
   * @param file handle to an actual file to be tested.
   */
	public static boolean isDalvivikFile(File file) {
		boolean ptnxFile = false;
		if (file == null)
			return ptnxFile;
		try {
		  FileInputStream fis = new FileInputStream(file);
		  ptnxFile = isDalvivikFile(fis);
		  fis.close();
		} catch (IOException ioe) {
		  // empty
		}
		return ptnxFile;
	}

	/**
	 * Returns true if the indicated InputStream is a Dalvivik program file.
	 * @param in InputStream to be tested.
	 */
	public static boolean isDalvivikFile(InputStream in) {
		try {
	      byte[] header = new byte[256];
	      in.read(header, 0, header.length);
	      String ptxValidate = new String(header, 0, "dalviVik".length());
	      return (ptxValidate.compareTo("dalviVik") == 0);
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Returns true if this program file contains a DC program.
	 */
	public boolean hasDcProgram() {
		return (containsFileOfType(HT_CODE) ||
                containsFileOfType(HT_CMP_CODE) ||
		        containsFileOfType(HT_PCM_CODE));
	}

	/**
	 * Returns true if this program file contains an EC program.
	 */
	public boolean hasEcProgram() {
		return containsFileOfType(HT_EC);
	}

	/**
	 * Returns true if this program file contains a temp program file.
	 */
	public boolean hasTempProgramFile() {
		return tempProgramFile != null;
	}

	/**
	 * Returns true if this program file contains an ethernet file.
	 */
	public boolean hasEthernetFile() {
		if (fileDescriptors.size() == 0)
			return false;
		if ((((FlashFileInfo) fileDescriptors.lastElement()).fileType == HT_CMX_RAM) ||
            (((FlashFileInfo) fileDescriptors.lastElement()).fileType == HT_NIC_UPGRADE))
			return true;
		Enumeration enumList = fileDescriptors.elements();
		FlashFileInfo info = null;
		while (enumList.hasMoreElements()) {
			info = (FlashFileInfo) enumList.nextElement();
			if ((info.fileType == HT_FILE) && info.name.trim().equals("EthDLoad"))
				return true;
		}
		return false;
	}

	/**
	 * Returns true is the ProgramFile contains a file of a particular type.
	 * @param fileType file type to search for.
	 */
	public boolean containsFileOfType(int fileType) {
		Enumeration enumList = fileDescriptors.elements();
		while (enumList.hasMoreElements()) {
			if (((FlashFileInfo) enumList.nextElement()).fileType == fileType)
				return true;
		}
		return false;
	}

	/**
	 * Reads the internal file contained in the program file that has the specified name.
	 * @param name Name of the internal file to search for
	 */
	public FlashFileInfo containsFlashFile(String name) {
		Enumeration enumList = fileDescriptors.elements();
		while (enumList.hasMoreElements()) {
			FlashFileInfo fileInfo = (FlashFileInfo) enumList.nextElement();
			if (fileInfo.name.trim().equals(name))
				return fileInfo;
		}
		return null;
	}
	
	/**
	 * Returns the starting offset for the ethernet file.
	 * @return offset of the ethernet file contained in the PF;
	 *         -1 if there is no ethernet file contained in the PF.
	 */
	public int getEthernetOffset() {
		long address = -1;
		if (hasEthernetFile()) {
			int index = fileDescriptors.size();
			if (index > 1 && ((FlashFileInfo) fileDescriptors.elementAt(index-2)).fileType == HT_NIC_UPGRADE)
			  address = ((FlashFileInfo) fileDescriptors.elementAt(index-2)).startAdress;
			else
			  address = ((FlashFileInfo) fileDescriptors.lastElement()).startAdress;
		}
		return (int) address;
	}

	/**
	 * Returns the ethernet file data contained in the program file.
	 * @return byte array containing the ethernet file data, contained in the PF;
	 *         0-length byte array if no ethernet file is contained in the PF.
	 */
	private byte[] getEthernetFileData() {
		byte[] buf = new byte[0];
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(programFile, "r");
			long ethoff = getEthernetOffset();
			if (ethoff > 0) {
				buf = new byte[(int) raf.length() - (int) ethoff];
				raf.seek(ethoff);
				raf.read(buf);
			}
		} catch (IOException ioe) {
			buf = new byte[0];
		}
		try {
			if (raf != null)
			  raf.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return buf;
	}

	/**
	 * Returns the size of the entire flash file.
	 * @return flash file size, in bytes;
	 */
	public int getSize() {
		return programSize;
	}

	/**
	 * Returns an array where the first element represents the starting address
	 * of the DC program contained in the PF, and the second element represents the
	 * size of the DC program.
	 */
	public int[] getDcInfo() {
		int[] rtn = null;
		FlashFileInfo fi = null;
		for (int i=0; i < fileDescriptors.size(); i++) {
			fi = (FlashFileInfo) fileDescriptors.elementAt(i);
			if ((fi.fileType == HT_CODE) || (fi.fileType == HT_CMP_CODE)
                || (fi.fileType == HT_PCM_CODE))
				break;
			fi = null;
		}
		if (fi != null) {
			rtn = new int[2];
			rtn[0] = (int) fi.startAdress;
			rtn[1] = fi.size;
		}
		return rtn;
	}

	/**
	 * Updates information for configuration text elements and structures.
	 */
	public boolean updateConfigInfo() {
		configStructureOffset = getDcCfgOffset();
		if (configStructureOffset == 0)
			return false;
		configStructureLength = getDcCfgStructLength();
		if (configStructureLength == 0)
			return false;
		if (!updateDcCfgTextInfo())
			return false;
		return true;
	}
	
	/**
	 * Updates the internal configuration text variable with needed information.
	 */
	public boolean updateDcCfgTextInfo() {
		int offset = configStructureOffset + configStructureLength;
		offset += 1;
		if ((offset % 2) > 0)
			offset += 1;
		int start = offset;
		FileInputStream fis = null;
		try {
		  fis = new FileInputStream(programFile);
		} catch (FileNotFoundException fnfe) {
			return false;	
		}
		int zeroes = 0, count = 0;
		try {
		  fis.skip(offset);
		  while (true) {
			  byte[] buf = new byte[1];
			  if (fis.read(buf) < buf.length)
			  	return false;
			  offset += 1;
			  if (buf[0] == 0) {
			    if (++zeroes == 0)
			    	break;
			  } else {
			    if ((zeroes >= 3) && ((buf[0] & 0xFF) <= maxLanguages)) {
			      count = (int) buf[0];
			      zeroes = -2;
			    } else {
				  zeroes = 0;
			    }
			  }
		  }
		} catch (IOException ioe) {
			return false;
		}
		try {
		  configText = new int[count][2];
		  for (int i=0; i < count; i++) {
			byte[] buf = new byte[2];
			if (fis.read(buf) < buf.length)
        	  return false;
			fis.skip(2);
		  	configText[i][1] = ((buf[0] & 0xFF) << 8) + (buf[1] & 0xFF);
		  }
		} catch (IOException ioe) {
			return false;
		}
		// Order entries past the table are skipped, so four texts take 0,2,1,3.
		int[] order = getCsv(System.getProperty("LANG_ORDER", "0,2,1,4,3,5,6,7"));
		int[] langOrder = new int[count];
		int n = 0;
		for (int j=0; j < order.length && n < count; j++) {
			if (order[j] >= 0 && order[j] < count)
				langOrder[n++] = order[j];
		}
		if (n < count)
			return false;
		for (int i=0; i < count; i++) {
			configText[langOrder[i]][0] = start;
			start += configText[langOrder[i]][1];
		}
		try {
		  fis.close();
		} catch (IOException ioe) {
			// empty
		}
		return true;
	}
	
	/**
	 * Returns the configuration text for the selected language.
	 * @param index index value of the language to return.
	 */
	public byte[] getLanguageText(int index) {
		byte[] buf = new byte[0];
		if (index >= configText.length)
			return buf;
		FileInputStream fis = null;
		try {
		  fis = new FileInputStream(programFile);
		} catch (FileNotFoundException fnfe) {
			return buf;	
		}
		try {
		  fis.skip(configText[index][0]);
		} catch (IOException ioe) {
			return buf;
		}
		buf = new byte[configText[index][1]];
		try {
		  if (fis.read(buf) < buf.length)
		  	buf = new byte[0];
		} catch (IOException ioe) {
			buf = new byte[0];
		}
		return buf;
	}

	/**
	 * Returns a byte array with the data starting at the indicated address.
	 * @param address starting address, or offset, of the data to return.
	 * @param length  number of bytes of data to return.
	 */
	public byte[] getData(long address, int length) {
		byte[] buf = new byte[0];
		FileInputStream fis = null;
		try {
		  fis = new FileInputStream(programFile);
		} catch (FileNotFoundException fnfe) {
			return buf;	
		}
		try {
		  fis.skip(address);
		} catch (IOException ioe) {
			try {
			  fis.close();
			} catch (IOException ioe2) {
				// empty
			}
			return buf;
		}
		buf = new byte[length];
		try {
		  if (fis.read(buf) < buf.length)
		  	buf = new byte[0];
		} catch (IOException ioe) {
			buf = new byte[0];
		}
		try {
		  fis.close();
		} catch (IOException ioe) {
			// empty
		}
		return buf;
	}
	
	/**
	 * Converts a String containing comma separated values to an array of ints.
	 * @param str String containing the comma separated numeric values.
	 * @return an array of ints containing the numeric values,
	 *         returns a 0-length array if there is an error.
	 */
	public int[] getCsv(String str) {
		StringTokenizer tkzr = new StringTokenizer(str, ",");
		int[] retval = new int[tkzr.countTokens()];
		for (int i=0; i < retval.length; i++) {
			try {
			  retval[i] = Integer.parseInt(tkzr.nextToken());
			} catch (NumberFormatException nfe) {
				retval = new int[0];
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns the DC configuration info offset: the offset of the start of the
	 * configuration info structure.
	 */
	public int getDcCfgOffset() {
		String pfMarker = "( config_pf \" { \" )", romMarker = "( config_rom \" { \" )";
		byte[] buf = new byte[romMarker.length() > pfMarker.length() ? romMarker.length() : pfMarker.length()];
		int pos = getDcInfo()[0];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(programFile);
		} catch (FileNotFoundException fnfe) {
			return 0;	
		}
		try {
		  fis.skip(pos);
		  while (true) {
			if (fis.read(buf, 0, 1) < 1) {
				pos = 0;
				break;
			}
			if (buf[0] != '(') {
				pos++;
				continue;
			}
			if (fis.read(buf, 1, buf.length-1) < (buf.length-1)) {
				pos = 0;
				break;
			}
			if (((buf[14] == '{') || (buf[15] == '{')) &&
			    (pfMarker.equals(new String(buf, 0, pfMarker.length())) ||
			     romMarker.equals(new String(buf, 0, romMarker.length())))) {
				break;
			}
			pos++;
			fis.getChannel().position(pos);
		  }
		} catch (IOException ioe) {
			pos = 0;
		}
	    try {
		  fis.close();
		} catch (IOException ioe) {
			// empty
		}
		return pos;
	}

	/**
	 * Returns the length of the DC configuration info structure.
	 */
	public int getDcCfgStructLength() {
		int len = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(programFile);
		} catch (FileNotFoundException fnfe) {
			return len;	
		}
	    try {
		  fis.skip(configStructureOffset);
		  while (true) {
			byte[] oneByte = new byte[1];
			if (fis.read(oneByte) < 1) {
		      len = 0;
			  break;
			}
			if (oneByte[0] == 0)
				break;
			len++;
		  }
		  fis.close();
		} catch (IOException e) {
			// empty
		}
		return len;
	}

	/**
	 * Returns the DC configuration info structure.
	 */
	public byte[] getDcCfgStruct() {
		if (configStructureOffset == 0)
			return null;
		int len = getDcCfgStructLength();
		if (len == 0)
			return null;
		byte[] retbytes = new byte[len];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(programFile);
		} catch (FileNotFoundException fnfe) {
			return null;	
		}
	    try {
		  fis.skip(configStructureOffset);
		  if (fis.read(retbytes) < len)
		  	retbytes = null;
		  fis.close();
		} catch (IOException e) {
			// empty
		}
		return retbytes;
	}

	/**
	 * Returns a vector of FlashFileInfo objects that this ProgramFile contains.
	 */
	public Vector getFileDescriptors() {
		return fileDescriptors;
	}

	/**
	 * Reads the first internal file contained in the program file that has the
	 * particular file type.
     * @param fileType type of the file to search for.
	 */
	public FlashFileInfo getFlashFileInfo(int fileType) {
		Enumeration enumList = fileDescriptors.elements();
		while (enumList.hasMoreElements()) {
			FlashFileInfo fileInfo = (FlashFileInfo) enumList.nextElement();
			if (fileInfo.fileType == fileType)
				return fileInfo;
		}
		return null;
	}

	/**
	 * Reads all the internal files contained in the program file that has the
	 * particular file type.
	 * @param fileType type of the files to search for.
	 * @return a Vector of matched FlashFileInfo.
	 */
	public Vector getFlashFileInfoVector(int fileType) {
		Vector info = new Vector();
		Enumeration enumList = fileDescriptors.elements();
		while (enumList.hasMoreElements()) {
			FlashFileInfo fileInfo = (FlashFileInfo) enumList.nextElement();
			if (fileInfo.fileType == fileType)
				info.add(fileInfo);
		}
		return info;
	}
	
	/**
	 * Reads the file contained at the supplied filepath and determines the data
	 * for all the internal files for this ProgramFile object.
	 */
	private void readFlashFileDescriptors() {
		int filePointer = 0;
		try {
			RandomAccessFile file = new RandomAccessFile(programFile, "r");
			
			programSize = (int) file.length();
			while (filePointer < programSize) {
				file.seek(filePointer);
				byte[] header = new byte[256];
				file.read(header, 0, header.length);
				String ptxValidate = new String(header, 0, "dalviVik".length());
				if (ptxValidate.compareTo("dalviVik") != 0)
					break;
				FlashFileInfo fileInfo = new FlashFileInfo();
				fileInfo.hardwareType = header[0x0A];
				fileInfo.fileType = header[0x0B];
				fileInfo.fileDestination = header[0x65];
				fileInfo.size = getFlashFileSize(header);
				if (fileInfo.size <= 0)
					break;
				fileInfo.startAdress = filePointer;
				
				switch (fileInfo.fileType) {
				  case HT_NIC_UPGRADE :
					fileInfo.name = "Ethernet Program";
					break;
				  case HT_CMX_RAM :
					if (fileDescriptors.size() == 0) {
					  readTempProgramFile(file, fileInfo.size);
					  fileInfo.name = "Temp Program";
					} else if (fileInfo.size > 2000000)
					  fileInfo.name = "Ethernet Program";
					else
					  fileInfo.name = "Verifier Program";
					break;
				  case HT_BOOT:
					fileInfo.name = "Boot Program";
					break;
				  case HT_CODE:
                  case HT_CMP_CODE:
				  case HT_PCM_CODE:
				    fileInfo.name = "DC Program";
					break;
				  case HT_EC:
					fileInfo.name = "EC Program";
					break;
				  case HT_BANNER:
					fileInfo.name = "Banner";
					break;
				  case HT_FILE:
					byte[] fileName = new byte[12];
			        System.arraycopy(header, 0x38, fileName, 0, 12);
			        String fName = new String(fileName);
			        if (fName.equals("longfile.nam")) {
			          byte[] longFileName = new byte[28];
				      System.arraycopy(header, 0x48, longFileName, 0, 28);
				      fileInfo.name = new String(longFileName);
			        } else {
			          fileInfo.name = fName;
			        }
			        break;
				  case HT_PPC_SIZE:
					if (fileDescriptors.size() == 0) {
						readTempProgramFile(file, fileInfo.size);
						fileInfo.name = "Temp Program";						
					}
					break;
				  default:
					fileInfo.name = "Unknown Filetype";
				    break;
				}
				fileDescriptors.add(fileInfo);
				filePointer += fileInfo.size;
			}
			file.close();
		} catch (Exception ex) {
			fileDescriptors = new Vector();
		}
	}
	
	/**
	 * Returns the file size of the flash file whose header data is supplied.
	 * @param header byte array containing the first 256 bytes
	 * @return size of the flash file.
	 */
	public static int getFlashFileSize(byte[] header) {
		int fileSize = ((header[0x0C] & 0xFF) << 24) + ((header[0x0D] & 0xFF) << 16) +
                         ((header[0x0E] & 0xFF) << 8) + (header[0x0F] & 0xFF) ;
		return fileSize;
	}

	/**
	 * Reads the temp program file.
	 * @param file random access file containing the program file data.
	 * @param flashLength size of the temp program.
	 */
	private void readTempProgramFile(RandomAccessFile file, int flashLength) throws IOException {
		if ((flashLength < 0) || (flashLength > file.length()))
			throw new IOException("Invalid temp program length: " + flashLength);
		tempProgramFile = new byte[flashLength];
		file.seek(0);
		file.read(tempProgramFile, 0, flashLength);
	}

	private static void writeTempProgramFile(RandomAccessFile file, byte[] data)
	                    throws IOException {
		file.seek(0);
		file.write(data, 0, data.length);
	}
	
	/**
	 * Adjusts the temp program file data according to the supplied preservedFiles
	 * vector and returns the adjusted data.
	 * @param preservedFiles vector containing the extracted PrinterFile objects
	 * @param fileDest array of integers specifying where each of the vector
	 *        elements should be downloaded.
	 */
	public byte[] getAdjustedTempProgram(Vector preservedFiles, int[] fileDest) {
		if (tempProgramFile == null)
			return null;
		int nFiles = 0, flashSpace = 0;
		// get values from existing temp file
		nFiles = FlashFile.readInt(tempProgramFile, FILE_COUNT_OFFSET);
		nFiles += preservedFiles.size();
		flashSpace = FlashFile.readInt(tempProgramFile, FLASH_REQUIRED_OFFSET);
		programSize = FlashFile.readInt(tempProgramFile, PROGRAM_SIZE_OFFSET);
		// add the values from preservedFiles
		for (int i=0; i < preservedFiles.size(); i++) {
			int dataLength = (int) ((PrinterFile) preservedFiles.elementAt(i)).getLength();
 		    if ((fileDest[i] != 2) && (!((PrinterFile) preservedFiles.elementAt(i)).isDestinedForEFC()))
 			  flashSpace += dataLength;
			programSize += dataLength + 256;
		}
		// write the values to the temp program
		FlashFile.writeInt(nFiles, tempProgramFile, FILE_COUNT_OFFSET);
		FlashFile.writeInt(flashSpace, tempProgramFile, FLASH_REQUIRED_OFFSET);
		FlashFile.writeInt(programSize, tempProgramFile, PROGRAM_SIZE_OFFSET);
		FlashFile.setChecksum(tempProgramFile);
		return tempProgramFile;
	}

	/**
	 * Returns a vector of PrinterFile objects, constructed from the information
	 * contained in the FlashFileInfo vector.
	 */
	public Vector extractFlashFiles() {
		byte[] property = new byte[4];
		Vector files = new Vector();
		Vector tempList = getFlashFileInfoVector(HT_FILE);
		if (tempList.size() == 0) {
			// fall back to verifier code files
			tempList = getFlashFileInfoVector(HT_VERIFIER_CODE);
			if (tempList.size() == 0)
				tempList = getFlashFileInfoVector(HT_VERIFIER_CODE_LC);
		}
		Enumeration enumList = tempList.elements();
		while(enumList.hasMoreElements()) {
			FlashFileInfo fileInfo = (FlashFileInfo) enumList.nextElement();
			byte[] data = getData(fileInfo.startAdress, fileInfo.size);
			if (data.length > 0) {
				System.arraycopy(data, 68, property, 0, 4); // copies 69th-72nd bytes 
				PrinterFile file = new PrinterFile(fileInfo.name, new String(property), data, (byte)0x41);
				if (fileInfo.fileDestination == FDEST_EFC)
					file.setEFC(true);
				else
					file.setEFC(false);
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * Appends the supplied vector of PrinterFile objects to a copy of the
	 * supplied ProgramFile object.
	 * @param pf ProgramFile object to copy
	 * @param flashfiles vector of PrinterFile objects to append
	 * @param fileDest an array of integers specifying the file destinations
	 * @return new ProgramFile object containing the file(s) that were appended.
	 */
	public static ProgramFile appendFlashFiles(ProgramFile pf, Vector flashfiles, int[] fileDest, boolean noPrgFile) {
		ProgramFile newPf = null;
		if (flashfiles.size() == 0)
			return pf;
		try {
			FileInputStream fis = new FileInputStream(pf.programFile);
			newPf = new ProgramFile(fis);
			fis.close();

			RandomAccessFile raf = new RandomAccessFile(newPf.programFile, "rw");
			
			// write the adjusted temp program file
			byte[] buf = newPf.getAdjustedTempProgram(flashfiles, fileDest);
			if (buf != null)
				writeTempProgramFile(raf, buf);
			
			// save the ethernet file if necessary
			byte[] ethbuf = pf.getEthernetFileData();
			long flashoffset = pf.getEthernetOffset();
			if (flashoffset < 0)
				flashoffset = raf.length();
			raf.seek(flashoffset);
			
			// append the files
			for (int i=0; i < flashfiles.size(); i++) {
				if (noPrgFile && i == 0) {
					PrinterFile prtFile = (PrinterFile)flashfiles.elementAt(i);
					prtFile.changeFileDestination(fileDest[i]);
					raf.seek(0);
					raf.write(prtFile.getDownloadData());
					raf.seek(prtFile.getLength());
				} else {
					PrinterFile prtFile = (PrinterFile)flashfiles.elementAt(i);
					prtFile.changeFileDestination(fileDest[i]);
					raf.write(prtFile.getDownloadData());
				}
			}
			
			// if an ethernet file was present, append it
			raf.write(ethbuf);
			
			// Close file and create the new ProgramFile to return
			raf.close();
			newPf = new ProgramFile(newPf.programFile, newPf.deleteOnDispose);
		} catch (IOException ioe) {
			if (newPf != null && newPf.programFile != null)
				newPf.programFile.delete();
			newPf = null;
		}
		return newPf;
	}

	/**
	 * Deletes all temporary files associated with this ProgramFile.  This
	 * method should be called when the ProgramFile is no longer needed.
	 */
	public void dispose() {
		if (programFile instanceof TempFile)
			deleteOnDispose = true;
		if (deleteOnDispose)
			if (!programFile.delete())
				System.out.println("Could not delete file " + programFile.getPath());
	}
}
