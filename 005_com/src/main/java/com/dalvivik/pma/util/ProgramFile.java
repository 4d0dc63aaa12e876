/*
 * Reads a device program file made of consecutive entries, each starting with a header that begins
 * with the "dalviVik" magic, and can rebuild a copy with firmware images spliced in. The
 * constructors first resolve the input (unwrapping embedded ZIP data when the magic is missing),
 * then parseEntries() walks the headers into the entries Vector, from which the query methods
 * answer. parseZipLayout() must run before readZipEntry(), since it sets zipOffset,
 * zipHeaderLength and zipEntries in that order. applyUpdates() copies the file, rewrites the first
 * entry's header from rawBytes via buildUpdatedImage(), writes the images at getDataOffset() and
 * re-appends the original trailer.
 */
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
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Description: <code>ProgramFile</code> provides access to the contents of
 *              the device's program files. <BR>
 * Functions:
 * <OL>
 * <LI>Parse Headers into separate <code>ProgramEntry</code>.
 * <LI>Provide access to various programs within the file.
 * <LI>Reconstruct the program file replacing any firmware images within.
 * </OL>
 */
public class ProgramFile
{
    public ProgramFile(File file)
    {
        this(file, false);
    }

    /**
     * resolveZip() may replace the given file with an extracted temporary one, and parseEntries()
     * runs last on whatever file resulted. A parse failure leaves entries null, and most query
     * methods enumerate entries without a null check, so callers should test hasEntries() first.
     */
    public ProgramFile(File file, boolean temporary)
    {
        this.temporary = temporary;
        this.programFile = resolveZip(file);
        if(this.programFile instanceof DeletableFile)
        {
            // a temporary copy made by us, deleted again in deleteIfTemporary()
            this.temporary = true;
        }

        parseEntries();
    }

    public ProgramFile(String pathToFile)
    {
        this(new File(pathToFile));
    }

    /**
     * When copyToTemp() fails it returns null. resolveZip(null) then catches and prints the
     * resulting exception, parseEntries() fails on the null file, entries becomes null, and
     * hasEntries() reports false.
     */
    public ProgramFile(InputStream is)
    {
        this(copyToTemp(is), true);
    }

    public boolean hasEntries()
    {
        // Also false when the file could not be parsed, because entries is then null.
        return ((this.programFile != null) && (this.entries != null) && (this.entries.size() != 0));
    }

    /**
     * Returns the input file unchanged unless it lacks the "dalviVik" header and holds ZIP data
     * whose extracted content does start with it. Errors are printed and fall back to the input
     * file.
     */
    public static File resolveZip(File i_file)
    {
        File result = i_file;

        // Files that already start with the magic are used as they are, and only the others are
        // searched for ZIP data.
        if(hasMagicHeader(i_file) == false)
        {
            // no magic header, check for ZIP magic

            try
            {
                // findZipOffset() looks only at the first 50000 bytes, so ZIP data that starts
                // later is not found.
                int zipStart = findZipOffset(new FileInputStream(i_file));

                if(zipStart >= 0)
                {
                    // we have ZIP data embedded, extract the ZIP

                    FileInputStream zipStream = new FileInputStream(i_file);
                    File temp = extractZip(zipStream, zipStart);
                    zipStream.close();

                    // The extracted content is kept only if it itself starts with the magic;
                    // otherwise the temporary file is removed and the original file is returned.
                    if(hasMagicHeader(temp))
                    {
                        // ZIP has magic header, continue

                        result = temp;
                    }
                    else
                    {
                        // no magic header in zip

                        temp.delete(); // cleanup
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("Error reading ZIP file: " + e);
            }
        }

        return result;
    }

    /**
     * Copies the stream into a temporary file and returns it, or null if the copy throws, since
     * the exception is swallowed.
     */
    public static File copyToTemp(InputStream is)
    {
        DeletableFile theProgram = null;

        try
        {
            theProgram = FileUtil.copyToTempFile(is, "pm_pgm");
        }
        catch(Exception e)
        {
        }

        return theProgram;
    }
    /**
     * Skips offset bytes, then writes every non-directory entry of the archive one after another
     * into a single temporary file, in archive order. Any exception deletes the partial output and
     * returns null.
     */
    public static File extractZip(InputStream zipStream, int offset)
    {
        File result = null;
        BufferedOutputStream bos = null;

        boolean failed = false;

        try
        {
            zipStream.skip(offset);
            ZipInputStream stream = new ZipInputStream(zipStream);
            ZipEntry entry = null;
            result = FileUtil.createTempFile("pm_pgm");

            bos = new BufferedOutputStream(new FileOutputStream(result));

            while((entry = stream.getNextEntry()) != null)
            {
                // Directory entries carry no data, so only file entries are appended.
                if(entry.isDirectory()) continue;

                FileUtil.copyStream(stream, bos);
            }
        }
        catch(Exception e)
        {
            failed = true;
        }
        finally
        {
            try
            {
                if(bos != null) bos.close();
            }
            catch(Exception e)
            {
            }
            bos = null;
            // Deleting here means a caller never receives a half-written file, only a complete one
            // or null.
            if(failed && result != null)
            {
                result.delete();
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns the offset of the first occurrence of the ZIP_MAGIC bytes within the first 50000
     * bytes, or -1. Example: the four bytes at offsets 10 to 13 stop the loop with byteNum at 14,
     * giving 14 - 4 = 10.
     */
    public static int findZipOffset(InputStream stream)
    throws IOException
    {
        final int BUF_LEN = 50000;

        byte[] data = readAtMost(stream, BUF_LEN);

        // look in data for ZIP header
        // if found, return offset

        int byteNum = 0;
        int position = 0;

        while((byteNum < data.length) && (position != ZIP_MAGIC.length))
        {
            byte inByte = data[byteNum++];

            // The inner loop acts only where pos equals position, so each byte is compared with
            // ZIP_MAGIC[position]. A match advances position, and a mismatch resets it to 0.
            for(int pos = 0; pos < ZIP_MAGIC.length; pos++)
            {
                if(position == pos)
                {
                    if(inByte == ZIP_MAGIC[pos]) position++;
                    else position = 0;
                    break;
                }
            }
        }

        if(position != ZIP_MAGIC.length) return -1;
        else return byteNum - ZIP_MAGIC.length;
    }


    /**
     * read() may return fewer bytes than asked for, so the loop keeps reading until maxLen bytes
     * arrive or the stream ends. The result is trimmed to the bytes actually read, which is an
     * empty array for an empty stream.
     */
    public static byte[] readAtMost(InputStream stream, int maxLen)
    throws IOException
    {
        byte[] result = new byte[maxLen];
        int bytesRead = 0;
        int total = 0;

        while(result.length - total > 0)
        {
            bytesRead = stream.read(result, total, result.length - total);

            if(bytesRead == -1)
            {
                // reached end of input source

                break;
            }
            total += bytesRead;
        }

        if(total == maxLen) return result; // read all possible bytes

        byte[] trimmedResult = new byte[total]; // we read less than maxLen
        System.arraycopy(result, 0, trimmedResult, 0, total);
        result = null;

        return trimmedResult; // return what we read
    }

    /**
     * True only for an array of exactly ZIP_MAGIC's length whose bytes all match it.
     */
    public static boolean isZipHeader(byte[] data)
    {
        if(data.length != ZIP_MAGIC.length) return false;

        for(int n = 0; n < ZIP_MAGIC.length; n++)
        {
            if(data[n] != ZIP_MAGIC[n]) return false;
        }

        return true;
    }

    /**
     * Returns false for a null file and when the file cannot be opened or read, since the
     * IOException is swallowed.
     */
    public static boolean hasMagicHeader(File file)
    {
        boolean result = false;
        if (file == null)
        {
            return result;
        }

        try
        {
            FileInputStream stream = new FileInputStream(file);
            result = startsWithMagic(stream);

            stream.close();
        }
        catch (IOException e)
        {
        }

        return result;
    }

    /**
     * Reads up to 256 bytes but compares only the first eight, decoded with the platform default
     * charset, with "dalviVik". A stream shorter than eight bytes leaves zero bytes in the buffer,
     * which cannot match.
     */
    public static boolean startsWithMagic(InputStream stream)
    {
        try
        {
            byte[] ackBytes = new byte[256];

            stream.read(ackBytes, 0, ackBytes.length);
            String header = new String(ackBytes, 0, "dalviVik".length());

            if(header.compareTo("dalviVik") == 0)
            {
                return true;
            }
        }
        catch (IOException e)
        {
        }

        return false;
    }

    /**
     * Each of the three DC type codes (65, 97 and 82) counts as a DC program.
     */
    public boolean hasDcProgram()
    {
        return (hasEntryOfType(DC_PROGRAM_TYPE) || hasEntryOfType(DC_PROGRAM_LOWER_TYPE) || hasEntryOfType(DC_PROGRAM_R_TYPE));
    }

    public boolean hasEcProgram()
    {
        return hasEntryOfType(EC_PROGRAM_TYPE);
    }

    public boolean hasRawData()
    {
        return (this.rawBytes != null);
    }

    /**
     * True when the last entry has type 67 or 101, or when any named-file entry is called
     * "EthDLoad" after trimming. lastElement() throws on an empty entry list, so at least one
     * parsed entry is required.
     */
    public boolean hasLoadableProgram()
    {
        if ((((ProgramEntry)this.entries.lastElement()).typeCode == TEMP_PROGRAM_TYPE) || (((ProgramEntry)this.entries.lastElement()).typeCode == ETHERNET_PROGRAM_TYPE))
        {
            return true;
        }

        ProgramEntry entry;
        Enumeration enum1 = this.entries.elements();
        for (; enum1.hasMoreElements(); )
        {
            entry = (ProgramEntry)enum1.nextElement();

            if ((entry.typeCode == NAMED_FILE_TYPE) && (entry.name.trim().equals("EthDLoad")))
            {
                return true;
            }
        }

        return false;
    }

    public boolean hasEntryOfType(int searchType)
    {
        Enumeration enum1 = this.entries.elements();
        for (; enum1.hasMoreElements(); )
        {
            if (((ProgramEntry)enum1.nextElement()).typeCode == searchType)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Stored names are trimmed because named-file names come from fixed-width header fields. The
     * argument is not trimmed, and the first entry that matches is returned.
     */
    public ProgramEntry findEntryByName(String name)
    {
        ProgramEntry entry;
        Enumeration enum1 = this.entries.elements();
        for (; enum1.hasMoreElements(); )
        {
            entry = (ProgramEntry)enum1.nextElement();

            if (entry.name.trim().equals(name))
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Offset where image data is appended, or -1 when nothing is loadable. When the second-to-last
     * entry has type 101 (ETHERNET_PROGRAM_TYPE), its offset wins over the last entry's offset.
     * With a single entry, the last entry's offset is used.
     */
    public int getDataOffset()
    {
        long off = -1L;

        if (hasLoadableProgram())
        {
            int entryCount = this.entries.size();

            // The literal 101 is the value of ETHERNET_PROGRAM_TYPE. Example: types 67, 101, 70 at
            // offsets 0, 5000 and 9000, where the last entry is named "EthDLoad", give 5000.
            if (entryCount >= 2 && ((ProgramEntry)this.entries.elementAt(entryCount - 2)).typeCode == 101)
            {
                off = ((ProgramEntry)this.entries.elementAt(entryCount - 2)).offset;
            }
            else
            {
                off = ((ProgramEntry)this.entries.lastElement()).offset;
            }
        }

        // The long offset is narrowed to int, which holds only for files below 2 GB.
        return (int)off;
    }

    /**
     * Returns the bytes from getDataOffset() to the end of the file, or an empty array when that
     * offset is not positive or reading fails. Example: a 12000-byte file with data offset 5000
     * yields 7000 bytes.
     */
    private byte[] readTrailer()
    {
        byte[] data = new byte[0];

        RandomAccessFile raf = null;
        try
        {
            // Opened read-only, since the file is only read here.
            raf = new RandomAccessFile(this.programFile, "r");

            long dataOff = getDataOffset();

            // Both -1 (nothing loadable) and 0 (a loadable entry at the very start) produce an
            // empty trailer.
            if(dataOff > 0)
            {
                data = new byte[(int)raf.length() - (int)dataOff];
                raf.seek(dataOff);
                raf.read(data);
            }
        }
        catch(IOException ioe)
        {
            data = new byte[0];
        }
        try
        {
            if(raf != null) raf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Holds the on-disk size after parsing, but buildUpdatedImage() overwrites it with the length
     * read from and written to the header.
     */
    public int getFileLength()
    {
        return this.fileLength;
    }

    /**
     * Returns {offset, length} of the first entry with a DC type code, or null when there is none.
     */
    public int[] getDcEntryLocation()
    {
        int[] result = null;
        ProgramEntry entry = null;

        for(int n = 0; n < this.entries.size(); n++)
        {
            ProgramEntry temp = (ProgramEntry)this.entries.elementAt(n);

            if(temp.typeCode == ProgramFile.DC_PROGRAM_TYPE ||
               temp.typeCode == ProgramFile.DC_PROGRAM_LOWER_TYPE ||
               temp.typeCode == ProgramFile.DC_PROGRAM_R_TYPE)
            {
                entry = temp;
                break;
            }
        }

        if(entry != null)
        {
            result = new int[2];

            result[0] = (int)entry.offset;
            result[1] = entry.length;
        }

        return result;
    }

    /**
     * Runs three dependent steps in order. findConfigOffset() sets zipOffset to the config tag, or
     * to 0 if none is found. measureZipNameLength() counts the non-zero bytes from there.
     * readZipDirectory() then uses both values to fill zipEntries.
     */
    public boolean parseZipLayout()
    {
        // must find and parse config_rom/pf

        zipOffset = findConfigOffset();

        zipHeaderLength = measureZipNameLength();

        if(zipHeaderLength == 0)
        {
            return false;
        }

        if(readZipDirectory() == false)
        {
            return false;
        }

        return true;
    }

    /**
     * Parses the entries from the zip directory header entry.
     */
    public boolean readZipDirectory()
    {
        // Directory parsing starts right after the zero-terminated string at zipOffset.
        int position = zipOffset + zipHeaderLength;

        // always skip one byte for string length

        position +=1;

        // check for even boundary

        if((position % 2) > 0) position += 1;

        // Example: zipOffset 1000 with name length 24 gives 1025, which is rounded up to 1026.
        // Image data is laid out from that point, while the byte scan below moves on separately.
        int dataOffset = position;

        // find start of lang dir

        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(this.programFile);
        }
        catch(FileNotFoundException e)
        {
            return false;
        }

        try
        {
            stream.skip(position);
        }
        catch(IOException ioe)
        {
            return false;
        }

        byte count = 0;
        int backCount = 0;

        // search for dir count

        try
        {
            // The count byte is accepted only after at least three zero bytes, only if it is
            // non-zero and not above MAX_DIR_TYPE, and only if two more zero bytes follow. Setting
            // backCount to -2 makes the second following zero bring it to 0 and end the loop. Any
            // other byte restarts the search. Example: 00 00 00 03 00 00 gives count 3.
            while(true)
            {
                byte[] dirCount = new byte[1];

                int bytesRead = stream.read(dirCount);

                if(bytesRead < dirCount.length)
                {
                    // corrupt input

                    return false;
                }
                position++;

                // look for dir count

                if(dirCount[0] == 0)
                {
                    if(++backCount == 0) break;
                }
                else
                {
                    if(backCount >= 3 && dirCount[0] <= MAX_DIR_TYPE)
                    {
                        // this must be the count

                        count = dirCount[0];
                        backCount = -2;
                    }
                    else backCount = 0;
                }
            }
        }
        catch(IOException e)
        {
            return false;
        }

        // now read off image entries from directory

        try
        {
            zipEntries = new int[count][2];

            // Each directory record takes four bytes: a two-byte big-endian length followed by two
            // skipped bytes. Example: 01 2C gives a length of 300.
            for(int p = 0; p < count; p++)
            {
                byte[] length = new byte[2];

                if(stream.read(length) < length.length)
                {
                    // corrupt input

                    return false;
                }
                stream.skip(2); // to next entry

                zipEntries[p][1] = length[0] & 0xff;
                zipEntries[p][1] <<= 8;
                zipEntries[p][1] += length[1] & 0xff;
            }
        }
        catch(IOException e)
        {
            return false;
        }

        // correct entries based on language order

        int[] langOrder = parseIntList(System.getProperty("LANG_ORDER",
            "0,2,1,4,3,5,6,7"));

        if(langOrder.length < count)
        {
            // corrupt input

            return false;
        }
        // Each entry's start is the running offset, and the running offset grows by the length of
        // entry langOrder[p]. Example: lengths 100, 200, 300 with order 0,2,1 and start D give
        // starts D, D+100 and D+400.
        for(int p = 0; p < count; p++)
        {
            zipEntries[p][0] = dataOffset;
            dataOffset += zipEntries[langOrder[p]][1];
        }

        // kill handle

        try
        {
            stream.close();
        }
        catch(IOException ioe2)
        {
        }

        return true;
    }

    /**
     * Needs readZipDirectory() to have filled zipEntries first. Returns an empty array for an
     * entry number past the end, and also when the file cannot be opened or a single read returns
     * fewer bytes than the stored length.
     */
    public byte[] readZipEntry(int entryNum)
    {
        byte[] result = new byte[0];

        if(entryNum >= this.zipEntries.length) return result;

        // wrap in stream

        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(this.programFile);
        }
        catch(FileNotFoundException e)
        {
            return result;
        }

        // lookup start/length

        int entryStart = this.zipEntries[entryNum][0];
        int entryLength = this.zipEntries[entryNum][1];

        try
        {
            stream.skip(entryStart);
        }
        catch(IOException ioe)
        {
            return result;
        }

        result = new byte[entryLength];

        try
        {
            if(stream.read(result) < result.length)
            {
                // corrupt input

                result = new byte[0];
            }
        }
        catch(IOException e)
        {
            result = new byte[0];
        }

        return result;
    }

    /**
     * Returns numBytes bytes starting at offset, or an empty array when the range falls outside
     * the file or fewer bytes arrive in one read. Example: with a 1000-byte file, offset 900 and
     * 150 bytes fails the check, because only 100 bytes remain.
     */
    public byte[] readBytesAt(long offset, int numBytes)
    {
        byte[] result = new byte[0];

        if(offset < 0 || numBytes < 0
            || numBytes > this.programFile.length() - offset)
        {
            // range lies outside the file

            return result;
        }

        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(this.programFile);
        }
        catch(FileNotFoundException e)
        {
            return result;
        }

        try
        {
            stream.skip(offset);
        }
        catch(IOException ioe)
        {
            return result;
        }

        result = new byte[numBytes];

        try
        {
            if(stream.read(result) < result.length)
            {
                // corrupt input

                result = new byte[0];
            }
        }
        catch(IOException e)
        {
            result = new byte[0];
        }

        return result;
    }

    /**
     * Splits on commas and parses each token. Any non-integer token makes the whole result an
     * empty array.
     */
    public int[] parseIntList(String intList)
    {
        java.util.StringTokenizer tokenizer =
            new java.util.StringTokenizer(intList, ",");

        int[] result = new int[tokenizer.countTokens()];

        for(int n = 0; n < result.length; n++)
        {
            try
            {
                result[n] = Integer.parseInt(tokenizer.nextToken());
            }
            catch(NumberFormatException nfe)
            {
                result = new int[0];

                break;
            }
        }

        return result;
    }

    /**
     * Scans byte by byte from the first DC entry's offset for either config tag and returns the
     * offset of its opening parenthesis. It returns 0 when the tag is missing, truncated or
     * unreadable, so a result of 0 cannot be told apart from a tag at offset 0.
     * getDcEntryLocation() must not return null here.
     */
    public int findConfigOffset()
    {
        String romString = "( config_rom \" { \" )";
        String pfString = "( config_pf \" { \" )";

        // The buffer is sized for the longer rom tag, so a single read after '(' is enough to
        // compare against either tag.
        byte[] buffer = new byte[romString.length() > pfString.length()
            ? romString.length() : pfString.length()];

        int position = getDcEntryLocation()[0];

        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(this.programFile);
        }
        catch(FileNotFoundException e)
        {
            return 0;
        }

        try
        {
            stream.skip(position);

            while(true)
            {
                if(stream.read(buffer, 0, 1) < 1)
                {
                    // reached end of stream without finding tag

                    position = 0;

                    break;
                }
                // position always equals the offset of the byte just read, because it advances
                // only when a byte is rejected.
                if(buffer[0] == '(')
                {
                    // found open parens, possible tag

                    if(stream.read(buffer, 1, buffer.length - 1) <
                        buffer.length - 1)
                    {
                        // corrupt file

                        position = 0;

                        break;
                    }
                    // Quick check on the brace before the full compare. The pf tag has its brace
                    // at index 14 and the rom tag at index 15.
                    if((buffer[14] == '{' || buffer[15] == '{')
                    && (pfString.equals(new String(buffer, 0,
                        pfString.length())) || romString.equals(
                        new String(buffer, 0, romString.length()))))
                    {
                        // found the config tag

                        break;
                    }
                    else
                    {
                        // false alarm, resume just after the open parens

                        position++;
                        // After a false alarm the channel is moved back to just past the '(', so
                        // the tag bytes read ahead are scanned again and a tag that starts inside
                        // them is not missed.
                        stream.getChannel().position(position);
                    }
                }
                else position++;
            }
        }
        catch(IOException ioe)
        {
            position = 0;
        }

        // kill handle

        try
        {
            stream.close();
        }
        catch(IOException ioe2)
        {
        }

        return position;
    }

    /**
     * Counts the bytes from zipOffset up to the first zero byte, excluding the zero. It returns 0
     * when the end of the file comes before any zero or the file cannot be opened.
     */
    public int measureZipNameLength()
    {
        int result = 0;

        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(this.programFile);
        }
        catch(FileNotFoundException e)
        {
            return result;
        }

        try
        {
            stream.skip(zipOffset);

            while(true)
            {
                byte[] buffer = new byte[1];

                if(stream.read(buffer) < 1)
                {
                    // corrupt input

                    result = 0;

                    break;
                }
                if(buffer[0] == 0) break;

                result++;
            }
            stream.close();
        }
        catch(IOException ioe)
        {
        }

        return result;
    }

    /**
     * Returns the zero-terminated string at zipOffset without its terminator. It returns null when
     * zipOffset is 0, when the string is empty, or on a short read, so zipOffset must already be
     * set by findConfigOffset() or parseZipLayout().
     */
    public byte[] readZipPayload()
    {
        if(zipOffset == 0) return null;

        // read all zip name bytes

        int payloadLength = measureZipNameLength();

        if(payloadLength == 0) return null;

        byte[] result = new byte[payloadLength];

        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(this.programFile);
        }
        catch(FileNotFoundException e)
        {
            return null;
        }

        try
        {
            stream.skip(zipOffset);
            if(stream.read(result) < result.length) result = null;
            stream.close();
        }
        catch(IOException ioe)
        {
        }

        return result;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes alter this object's entries. It
     * is null after a failed parse.
     */
    public Vector getEntries()
    {
        return this.entries;
    }

    public ProgramEntry findEntryByType(int typeCode)
    {
        ProgramEntry pe;
        Enumeration enum1 = this.entries.elements();

        for (; enum1.hasMoreElements(); )
        {
            pe = (ProgramEntry)enum1.nextElement();

            if (pe.typeCode == typeCode)
            {
                return pe;
            }
        }

        return null;
    }

    /**
     * Collects every entry with the given type into a new Vector, in file order.
     */
    public Vector findEntriesByType(int typeCode)
    {
        ProgramEntry pe;
        Vector matches = new Vector();
        Enumeration enum1 = this.entries.elements();

        for (; enum1.hasMoreElements(); )
        {
            pe = (ProgramEntry)enum1.nextElement();

            if (pe.typeCode == typeCode)
            {
                matches.add(pe);
            }
        }

        return matches;
    }

    /**
     * Walks the file from offset 0, reading a header at each entry start and jumping ahead by that
     * entry's length until it reaches a block without the magic or the end of the file. Example: a
     * 3000-byte file with entries of 1000 and 2000 bytes is read at 0 and 1000, then stops at
     * 3000.
     */
    private void parseEntries()
    {
        try
        {
            int position = 0;
            RandomAccessFile raf = new RandomAccessFile(this.programFile, "r");

            this.fileLength = (int)raf.length();

            while (position < this.fileLength)
            {
                raf.seek(position);

                byte[] headerBytes = new byte[256];
                // Near the end of the file this read may fill fewer than 256 bytes, leaving zeros
                // behind. A truncated header then fails the magic test and ends the walk.
                raf.read(headerBytes, 0, headerBytes.length);

                String header = new String(headerBytes, 0, "dalviVik".length());

                if (header.compareTo("dalviVik") != 0)
                {
                    break;
                }
                ProgramEntry pe = new ProgramEntry();

                pe.revision = headerBytes[10];
                pe.typeCode = headerBytes[11];
                pe.extendedFlag = headerBytes[101];
                pe.length = readEntryLength(headerBytes);
                pe.offset = position;

                // Throwing here sends control to the catch block, which sets entries to null and
                // so discards the entries already parsed too.
                if (pe.length <= 0)
                {
                    throw new IOException("Invalid entry length: " + pe.length);
                }

                switch(pe.typeCode)
                {
                    case DC_PROGRAM_TYPE:
                    case DC_PROGRAM_R_TYPE:
                    case DC_PROGRAM_LOWER_TYPE:
                        pe.name = "DC Program";

                        break;

                    case BOOT_PROGRAM_TYPE:
                        pe.name = "Boot Program";

                        break;

                    case TEMP_PROGRAM_TYPE:
                        // Only a temp entry at the very start of the file has its bytes loaded
                        // into rawBytes, which buildUpdatedImage() later edits.
                        if(this.entries.size() == 0)
                        {
                            loadRawBytes(raf, pe.length);
                            pe.name = "Temp Program";

                            break;
                        }

                        // temp not at beginning of file: large ones are
                        // ethernet programs, the others verifiers

                        if(pe.length > 2000000)
                        {
                            pe.name = "Ethernet Program";

                            break;
                        }

                        pe.name = "Verifier Program";

                        break;

                    case ETHERNET_PROGRAM_TYPE:
                        pe.name = "Ethernet Program";

                        break;

                    case NAMED_FILE_TYPE:
                        // The short name is the 12 header bytes at offset 56. When it reads
                        // "longfile.nam", the real name is taken from the 28 bytes at offset 72.
                        String temp = new String(headerBytes, 56, 12);

                        if(temp.equals("longfile.nam"))
                            pe.name = new String(headerBytes, 72, 28);
                        else
                            pe.name = temp;

                        break;

                    case EC_PROGRAM_TYPE:
                        pe.name = "EC Program";

                        break;

                    // A type 83 entry that is not first keeps the empty default name.
                    case TEMP_S_TYPE:
                        if(this.entries.size() == 0)
                        {
                            loadRawBytes(raf, pe.length);
                            pe.name = "Temp Program";
                        }

                        break;

                    default:
                        pe.name = "Unknown Filetype";

                        break;
                }
                this.entries.add(pe);

                position += pe.length;
            }

            raf.close();
        }
        catch (Exception e)
        {
            this.entries = null;
        }
    }

    /**
     * Combines header bytes 12 to 15 as an unsigned big-endian value. Example: 00 00 10 00 gives
     * 4096. A value of 0x80 or more in byte 12 gives a negative int, which parseEntries() rejects.
     */
    public static int readEntryLength(byte[] head)
    {
        return (head[12] & 0xFF) << 24 | (head[13] & 0xFF) << 16 | (head[14] & 0xFF) << 8 | head[15] & 0xFF;
    }


    /**
     * Reads from offset 0 because it is called only for the first entry. The file pointer it moves
     * does not matter, since parseEntries() seeks again before each header.
     */
    private void loadRawBytes(RandomAccessFile raf, int size)
    throws IOException
    {
        if(size < 0 || size > raf.length())
        {
            throw new IOException("Invalid entry length: " + size);
        }

        this.rawBytes = new byte[size];

        raf.seek(0);
        raf.read(this.rawBytes, 0, size);
    }

    /**
     * Overwrites the start of the file with data and leaves the rest of the file in place.
     */
    private static void writeFromStart(RandomAccessFile raf, byte[] data)
    throws IOException
    {
        raf.seek(0);
        raf.write(data, 0, data.length);
    }

    /**
     * Needs rawBytes, which is loaded only when the first entry is a temp program, and returns
     * null otherwise. It edits rawBytes and fileLength in place, so a second call adds the images
     * again. extendedFlags needs at least one flag per image.
     */
    public byte[] buildUpdatedImage(Vector updatedImages, int[] extendedFlags)
    {
        if(this.rawBytes == null) return null;

        int imageCount = ByteUtil.readIntAt(this.rawBytes, OFFSET_COUNT);
        int imageTable = ByteUtil.readIntAt(this.rawBytes, OFFSET_TABLE);
        this.fileLength = ByteUtil.readIntAt(this.rawBytes, OFFSET_LENGTH);

        // Example: count 3 with two uncompressed images of 1000 and 500 bytes and flags {0, 2}
        // gives count 5. The table grows by 1000 only, and the length grows by 1000 + 256 + 500 +
        // 256 = 2012.
        imageCount += updatedImages.size();

        for(int n = 0; n < updatedImages.size(); n++)
        {
            int tmpLen = (int)((FirmwareImage)updatedImages.elementAt(n)).getSize();

            // images with flag 2 and already compressed images leave the table unchanged
            if( (extendedFlags[n] != 2) && !((FirmwareImage)updatedImages.elementAt(n)).isCompressed() )
            {
            	imageTable += tmpLen;
            }        	
            this.fileLength += tmpLen + 256;
        }

        ByteUtil.writeIntAt(imageCount, this.rawBytes, OFFSET_COUNT);
        ByteUtil.writeIntAt(imageTable, this.rawBytes, OFFSET_TABLE);
        ByteUtil.writeIntAt(this.fileLength, this.rawBytes, OFFSET_LENGTH);
        // The checksum is recomputed only after all three fields are written, so it covers the
        // final values.
        ByteUtil.writeChecksum(this.rawBytes);

        return this.rawBytes;
    }

    /**
     * Builds a FirmwareImage from each named-file entry, using its name, the four bytes at offset
     * 68 as a string, the whole entry's bytes and the byte 65. Entries shorter than 72 bytes, or
     * ones whose read fails, are skipped.
     */
    public Vector getNamedFiles()
    {
        byte[] programBytes;
        byte[] extBytes = new byte[4];
        Vector images = new Vector();
        Vector namedEntries = findEntriesByType(NAMED_FILE_TYPE);

        Enumeration enum1 = namedEntries.elements();

        for (; enum1.hasMoreElements(); )
        {
            ProgramEntry namedEntry = (ProgramEntry)enum1.nextElement();

            programBytes = readBytesAt(namedEntry.offset, namedEntry.length);

            if (programBytes.length >= 68 + extBytes.length)
            {
                System.arraycopy(programBytes, 68, extBytes, 0, extBytes.length);

                FirmwareImage fi = new FirmwareImage(namedEntry.name, new String(extBytes), programBytes, (byte)65);

                // The image is marked compressed only when the entry's header flag equals
                // EXTENDED_FLAG (88).
                if (namedEntry.extendedFlag == EXTENDED_FLAG)
                {
                    fi.setCompressed(true);
                }
                else
                {
                    fi.setCompressed(false);
                }

                images.add(fi);
            }
        }

        return images;
    }

    /**
     * Returns the same program when there is nothing to apply. Otherwise it writes into a
     * temporary copy and returns a freshly parsed ProgramFile for it, or null after an
     * IOException, in which case the copy is deleted. Calling it also changes program's rawBytes
     * and fileLength through buildUpdatedImage().
     */
    public static ProgramFile applyUpdates(ProgramFile program, Vector updatedImages, int[] extendedFlags, boolean disableDemo)
    {
        ProgramFile returnPF = null;

        if(updatedImages.size() == 0) return program;

        try
        {
            FileInputStream fis = new FileInputStream(program.programFile);
            // The stream constructor copies the file to a temporary file and marks it temporary,
            // so the original file is never written.
            returnPF = new ProgramFile(fis);
            fis.close();

            RandomAccessFile raf = new RandomAccessFile(returnPF.programFile, "rw");
            byte[] newHeader = program.buildUpdatedImage(updatedImages, extendedFlags);
            
            if(newHeader != null)
            {
                // we have an updated header to write

                writeFromStart(raf, newHeader);
            }

            // The trailer is read from the unmodified original file before the images are written,
            // because the images may overlap the region it comes from.
            byte[] origTrailer = program.readTrailer();

            long offset = program.getDataOffset();

            // With no loadable program, the images are appended at the end of the copy.
            if (offset < 0L)
            {
                offset = raf.length();
            }

            raf.seek(offset);

            for (int i = 0; i < updatedImages.size(); i++)
            {
                // With disableDemo, the first image is written at offset 0 over the header, and
                // later images follow right after it. Example: a first image of 4000 bytes makes
                // the second start at 4000 rather than at the data offset.
                if (disableDemo && (i == 0))
                {
                    FirmwareImage fi = (FirmwareImage)updatedImages.elementAt(i);

                    fi.convertHeader(extendedFlags[i]);
                    raf.seek(0);
                    raf.write(fi.toBytes());
                    raf.seek(fi.getSize());
                }
                else
                {
                    FirmwareImage fi = (FirmwareImage)updatedImages.elementAt(i);

                    fi.convertHeader(extendedFlags[i]);
                    raf.write(fi.toBytes());
                }
            }

            // The original trailer is written right after the last image.
            raf.write(origTrailer);
            raf.close();

            // Reparsing makes the returned object's entries match the rewritten bytes. The
            // temporary flag carries over, so deleteIfTemporary() still removes the copy.
            returnPF = new ProgramFile(returnPF.programFile, returnPF.temporary);
        }
        catch (IOException ioe)
        {
            if(returnPF != null && returnPF.programFile != null) returnPF.programFile.delete();

            returnPF = null;
        }

        return returnPF;
    }

    /**
     * Deletes the file when it is marked temporary or is a DeletableFile, and only prints a
     * message if deletion fails. The object's file-reading methods should not be used afterwards.
     */
    public void deleteIfTemporary()
    {
        if(this.programFile instanceof DeletableFile) this.temporary = true;
        if(this.temporary)
        {
            if(this.programFile.delete() == false)
            {
                System.out.println("Could not delete file " + this.programFile.getPath());
            }
        }
    }

    /**
     * Holds the bytes of the first entry when that entry has type 67 or 83, and stays null
     * otherwise.
     */
    private byte[] rawBytes = null;
    private int fileLength = 0;
    /**
     * Decides whether deleteIfTemporary() removes programFile.
     */
    private boolean temporary = false;

    /**
     * Byte offsets within rawBytes of the image count, table value and total length that
     * buildUpdatedImage() reads and rewrites.
     */
    private static final int OFFSET_COUNT = 264;

    private static final int OFFSET_TABLE = 268;

    private static final int OFFSET_LENGTH = 272;

    /**
     * Parsed entries in file order, or null after a failed parse.
     */
    private Vector entries = new Vector();
    /**
     * Is null when the stream constructor could not make a copy.
     */
    public File programFile = null;

    private static final byte[] ZIP_MAGIC = new byte[] {(byte)0x50, (byte)0x4b,
        (byte)0x3, (byte)0x4};

    /**
     * DC_PROGRAM_ALT_TYPE has the same value, so either one matches type 65.
     */
    public static final byte DC_PROGRAM_TYPE = 65;

    public static final byte OPTION_TYPE = 79;

    public static final byte PARAM_TYPE = 80;

    public static final byte UNKNOWN_U_TYPE = 85;

    public static final byte VERIFIER_TYPE = 86;

    /**
     * EXTENDED_FLAG_ALT has the same value.
     */
    public static final byte EXTENDED_FLAG = 88;

    public static final byte DC_PROGRAM_ALT_TYPE = 65;

    public static final byte DC_PROGRAM_LOWER_TYPE = 97;

    public static final byte DC_PROGRAM_R_TYPE = 82;

    public static final byte BOOT_PROGRAM_TYPE = 66;

    public static final byte TEMP_PROGRAM_TYPE = 67;

    public static final byte ETHERNET_PROGRAM_TYPE = 101;

    public static final byte NAMED_FILE_TYPE = 70;

    public static final byte EC_PROGRAM_TYPE = 71;

    public static final byte TEMP_S_TYPE = 83;

    public static final byte DEFAULT_TYPE = 77;

    public static final byte EXTENDED_FLAG_ALT = 88;

    /**
     * Fields parsed from one entry header. As an inner class it needs a ProgramFile instance to be
     * created. The defaults are type 70 (named file), flag 77 and offset -1 until parseEntries()
     * fills them in.
     */
    public class ProgramEntry
    {
        public byte revision = 65;

        public byte typeCode = 70;

        public int length = 0;

        public long offset = -1L;

        public String name = "";

        public byte extendedFlag = 77;
    }

    /**
     * zipOffset is the offset of the config tag set by findConfigOffset(), and zipHeaderLength is
     * the length of the string that starts there.
     */
    int zipOffset = 0;
    int zipHeaderLength = 0;
	/**
	 * The largest value the directory scan accepts as an entry count.
	 */
	static final int MAX_DIR_TYPE = 7;

    /**
     * One row per directory entry: [p][0] is the start offset in the file and [p][1] is the
     * length.
     */
    int[][] zipEntries = null;
}
