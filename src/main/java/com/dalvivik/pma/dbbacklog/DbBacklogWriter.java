/*
 * Runs a background thread that copies queued records into a JDBC database, buffering them in a
 * line-based backlog file while the database is unreachable. Callers first call startBacklog,
 * which opens the backlog file, builds the SQL statement from system properties and loads the
 * driver; they then start the thread, and enqueue appends records from other threads. run keeps a
 * connection alive with backoff, reads the next pending line, binds its values to the prepared
 * statement, and marks that line done once the insert returns. The BacklogFile object is shared
 * between threads, and enqueue, the reads and removals in run, and the timer's compaction all lock
 * on it. shutdown stops the loop, closes the file and the error log, and drops the connection.
 */
package com.dalvivik.pma.dbbacklog;

import com.dalvivik.pma.bvfy.Barcode;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

public class DbBacklogWriter extends Thread {

    JFrame frame = null;
    Connection connection = null;
    /**
     * Shared queue and also the monitor that serializes queue operations between callers, the
     * writer thread and the expunge timer.
     */
    BacklogFile backlog = new BacklogFile(this);
    String driverClassName;
    String jdbcUrl;
    String sqlStatementText;
    Exception lastError = null;
    /**
     * Prepared once per connection from sqlStatementText; isConnected requires it and connection
     * to be non-null.
     */
    PreparedStatement statement = null;
    /**
     * Parallel to fieldFlags, with one entry per comma-separated token of OdvJdbcDbFields: the
     * Barcode tag index, which is negative for an unknown name.
     */
    int[] fieldIndexes = null;
    /**
     * True where the token carried a '#'.
     */
    boolean[] fieldFlags = null;
    /**
     * Opened lazily by logError on the first error and closed by shutdown.
     */
    FileOutputStream errorLogStream = null;
    /**
     * Set only by a successful startBacklog and cleared by shutdown.
     */
    boolean driverLoaded = false;
    /**
     * Loop condition for run; shutdown clears it so the loop ends at its next check.
     */
    boolean running = false;

    /**
     * Field indexes are resolved here, so OdvJdbcDbFields must be set before this object is
     * created; later property changes do not update them.
     */
    public DbBacklogWriter(JFrame frame) {
        this.frame = frame;
        initFields(getProperty("OdvJdbcDbFields", ""));
    }

	////////////////////////////////////////////////////
    // Helper functions
	////////////////////////////////////////////////////

    String placeholders(String property) {
        // Emits one '?' per comma-separated token, e.g. "a,b,c" gives "?,?,?"; an empty list gives
        // "".
        StringTokenizer tokens = new StringTokenizer(property, ",");
        int count = tokens.countTokens();
        if (count <= 0) {
            return "";
        }
        String ql = "?";
        for (int i = 1; i < count; ++i) {
            ql = new StringBuffer().append(ql).append(",?").toString();
        }
        return ql;
    }

    /**
     * The token count fixes the array length; each name is trimmed, flag-stripped and trimmed
     * again, so " #qty " becomes "qty".
     */
    String[] splitFieldNames(String fieldList) {
        int i;
        StringTokenizer tokenizer = new StringTokenizer(fieldList, ",");
        int count = tokenizer.countTokens();
        String[] names = new String[count];
        for (i = 0; i < count; ++i) {
            names[i] = stripFlag(tokenizer.nextToken().trim()).trim();
        }
        return names;
    }

    /**
     * Joins with commas and no trailing comma, e.g. {a,b} gives "a,b"; an empty array gives "".
     */
    String join(String[] names) {
        String columns = "";
        for (int i = 0; i < names.length; ++i) {
            columns = new StringBuffer().append(columns).append(names[i]).toString();
            if (i != names.length - 1) {
                columns = new StringBuffer().append(columns).append(",").toString();
            }
        }
        return columns;
    }

    /**
     * Uses the same tokenization as placeholders, so the column count and the '?' count in the
     * generated INSERT always match.
     */
    String getFieldNameList() {
        return join(splitFieldNames(getProperty("OdvJdbcDbFields", "")));
    }

    /**
     * An unknown name is reported to the product frame and stdout, but it keeps its negative index
     * and processing continues.
     */
    void initFields(String fieldList) {
        StringTokenizer st = new StringTokenizer(fieldList, ",");
        int count = st.countTokens();
        fieldIndexes = new int[count];
        fieldFlags = new boolean[count];
        // Builds Barcode's tag map before the tagToIndex lookups below.
        Barcode.createTagMap();
        for (int i = 0; i < count; ++i) {
            String name = st.nextToken().trim();
            fieldFlags[i] = isFlagged(name);
            name = stripFlag(name);
            fieldIndexes[i] = Barcode.tagToIndex(name.trim());
            if (fieldIndexes[i] < 0) {
                String err = new StringBuffer().append("Error: Unknown database field '").append(name.trim()).append("'").append("in OdvJdbcDbFields").toString();
                ProductFrame.appendErrorMessage(new StringBuffer().append(err).append('\n').toString());
                System.out.println(err);
            }
        }
    }

    /**
     * A '#' anywhere in the token marks the field as flagged.
     */
    static boolean isFlagged(String name) {
        return name.indexOf('#') >= 0;
    }

    // removes a leading '#', or else the last character when '#' appears elsewhere
    static String stripFlag(String name) {
        int i = name.indexOf('#');
        if (i >= 0) {
            if (i == 0) {
                name = name.substring(1);
            } else {
                name = name.substring(0, name.length() - 1);
            }
        }
        return name;
    }

    /**
     * Re-reads the property on each call, unlike the indexes and flags fixed at construction.
     */
    public String[] getFieldNames() {
        return splitFieldNames(getProperty("OdvJdbcDbFields", ""));
    }

    public int[] getFieldIndexes() {
        return fieldIndexes;
    }

    public boolean[] getFieldFlags() {
        return fieldFlags;
    }

    // system property with surrounding double quotes removed
    String getProperty(String name, String defValue) {
        String value = System.getProperty(name, defValue);
        // An empty value returns early, so charAt(0) below has a character to read.
        if (value.length() == 0) {
            return value;
        }
        if (value.charAt(0) == '\"') {
            value = value.substring(1);
        }
        if (value.charAt(value.length() - 1) == '\"') {
            value = value.substring(0, value.length() - 1);
        }
        return value.toString();
    }

	////////////////////////////////////////////////////
    // Backlog dispatcher support
	////////////////////////////////////////////////////

	// return true if the driver was successfully loaded.
    public boolean isDriverLoaded() {
        return driverLoaded;
    }

    /**
     * Returns false if the backlog file cannot be opened, a connection already exists, no driver
     * is configured, or the driver class fails to load; only the last step sets driverLoaded.
     */
    public boolean startBacklog() {
        try {
            backlog.open();
        } catch (Exception e) {
            logError(new StringBuffer().append("Could not open backlog file, ").append(e).toString());
            return false;
        }
        if (connection != null) {
            return false;
        }
        driverClassName = getProperty("OdvJdbcDriver", "");
        jdbcUrl = getProperty("OdvJdbcUrl", "");
        sqlStatementText = getProperty("OdvJdbcPreparedStatement", "");
        // Without an explicit statement one is generated, e.g. OdvJdbcDbName=T with fields "a,#b"
        // gives INSERT INTO T(a,b) VALUES(?,?).
        if (sqlStatementText.length() == 0) {
            sqlStatementText = new StringBuffer().append("INSERT INTO ")
            	.append(getProperty("OdvJdbcDbName", ""))
            	.append("(").append(getFieldNameList())
            	.append(") VALUES(").append(placeholders(getProperty("OdvJdbcDbFields", ""))).append(")").toString();
        }
        if (driverClassName.length() == 0) {
            return false;
        }
        try {
            // Loading the driver class lets DriverManager find it for jdbcUrl.
            Class.forName(driverClassName).newInstance();
        } catch (Exception e) {
            logError(new StringBuffer().append(OdvPrintersFrame.resources.getMessage("cantLoadJdbcDriver")).append("'").append(driverClassName).append("'").toString());
            return false;
        }
        driverLoaded = true;
        return true;
    }
    

    /**
     * On any SQLException it logs, disconnects and returns false, and run's backoff retries later.
     */
    boolean connect() {
    	StringBuffer sql = new StringBuffer(4096);
    	sql.append(sqlStatementText);
		try {
		    connection = DriverManager.getConnection(jdbcUrl);
		    statement = connection.prepareStatement(sql.toString());
		} catch (SQLException e) {
		    logError(new StringBuffer().append(OdvPrintersFrame.resources.getMessage("cantConnectToJdbcDatabase")).append(e).toString());
		    disconnect();
		    return false;
		}
    	return true;
    }

    /**
     * Close errors are ignored; connection is nulled either way, which alone makes isConnected
     * false.
     */
    void disconnect() {
		try {
		    if (connection!=null) {
		        connection.close();
		    }
		} catch (SQLException e) {
		}
		connection = null;
    }

	
    /**
     * backlog.close cancels the expunge timer and compacts the file before closing it, so finished
     * lines are dropped on shutdown.
     */
    public boolean shutdown() {
    	boolean watchdogWasStopped = false;
    	running = false;
	    
		backlog.close();
	    if (errorLogStream!=null) {
			try {
			    errorLogStream.close();
			} catch (IOException e) {
			}
			errorLogStream=null;
	    }
	    disconnect();
	    driverLoaded = false;
	    return watchdogWasStopped;
    }

	// ----- synchronized methods issue the queue operations ---- do not allow concurrent access
	//   to the BacklogFile object
    public void enqueue(Object[] record) {
    	// append2 ignores write exceptions, so enqueue never throws for file errors.
    	synchronized(backlog) {
    		backlog.append2(record);
    	}
    }

    /**
     * Reads the count without taking the backlog lock, unlike enqueue.
     */
    public int size() {
        return backlog.getRecordCount();
    }
    
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	// run() support
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------

    // called from the expunge timer; compacts the backlog under its lock
    void expungeBacklog() {
    	// Compaction errors are ignored; the next timer tick tries again.
    	synchronized(backlog) {
    		try {
    			backlog.compact();
    		} catch (Exception e) { 
    		}
    	}
    }

    /**
     * rec carries the record being delivered across passes, and a new one is read only after the
     * previous one is written and marked done. unavailableCounter counts failed connection waits
     * and lengthens the backoff.
     */
    public void run() {
        Object[] rec;
        int unavailableCounter;
        unavailableCounter = 0;
        rec = null;
        running = true;
        while (running) {
            if (!waitForConnection(unavailableCounter)) {
                ++unavailableCounter;
                continue;
            }
            if (rec == null) {
            	// The lock is held only for the read and not during the database write, so enqueue
            	// is not blocked by a slow insert.
            	synchronized(backlog) {
					if (backlog.getRecordCount() > 0) {
					    try {
							rec = backlog.readNext();
					    } catch (Exception e) {
					    	
					    }
					}
            	}
                // Nothing pending, or the read failed: poll again after one second.
                if (rec == null) {
                    PpmUtils.pause(1000L);
                    continue;
                }
            }
            try {
                writeRecord(rec);
            } catch (SQLException e) {
                disconnect();
                PpmUtils.pause(1000L);
                continue;
            }
        	// Only after a successful write is the line marked 'D' and rec cleared, so the next
        	// pass reads a fresh record.
        	synchronized(backlog) {
				try {
				    backlog.removeFirst();
				} catch (Exception e) {
				}
				rec = null;
        	}
        }
    }

	// submit a record - array of typed set_Xxxx calls
    void writeRecord(Object[] rec) throws SQLException {
        // An empty record binds and executes nothing, yet run still marks its line done.
        if (rec.length == 0) { 
        	return; 
        }
        statement.clearParameters();
		// JDBC parameters are 1-based, so value j binds to parameter j+1; Integer values use
		// setInt and every other value is cast to String.
		for (int j = 0; j < rec.length; ++j) {
		    if (rec[j] instanceof Integer) {
		        statement.setInt(j + 1, ((Integer)rec[j]).intValue());
		    } else {
		        statement.setString(j + 1, (String)rec[j]);
		    }
		}
		statement.executeUpdate();
    }
    
    /**
     * Waits 1 s for the first 30 failures, 15 s below 120 and 60 s after that; e.g. a counter of
     * 45 pauses 15 s, then connect is tried and one more second passes before the result is
     * reported.
     */
    boolean waitForConnection(int unavailableCounter) {
        // backoff logic
        if (isConnected()) {
             return true;
        }
        // Clears any leftover connection before the fresh attempt.
        disconnect();
        if (unavailableCounter < 30) {
            PpmUtils.pause(1000L);
        } else if (unavailableCounter < 120) {
            PpmUtils.pause(15000L);
        } else {
            PpmUtils.pause(60000L);
        }
        connect();
        PpmUtils.pause(1000L);
        return isConnected();
    }

	/**
	 * Both must be set; disconnect clears only connection, which is enough to make this false.
	 */
	boolean isConnected() {
	    return statement != null && connection != null;
	}


    Exception getLastError() {
        return lastError;
    }

    /**
     * The first call alerts the product frame and opens odv_db.err in the working directory,
     * truncating any old file, and later calls append to that stream. If the open fails, the text
     * goes to stdout, and each later call retries the open and alerts again.
     */
    void logError(String desc) {
    	if (errorLogStream == null) {
        	ProductFrame.appendErrorMessage(new StringBuffer().append(OdvPrintersFrame.resources.getMessage("extDbError")).append('\n').toString());
            try {
				errorLogStream = new FileOutputStream("odv_db.err");
			} catch (FileNotFoundException e) {
				System.out.println(new StringBuffer().append("Cannot open ODV error log: ").append(e).toString());
			}
		}
		if (errorLogStream == null) {
			return;
		}
		try {
		    // Each entry is one line: an MM-dd-yyyy HH:mm:ss stamp, a space, then the text,
		    // encoded in the platform default charset.
		    String dateStamp = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date());
		    errorLogStream.write(new String(new StringBuffer().append(dateStamp).append(" ").append(desc).append("\n").toString()).getBytes());
		} catch (IOException e) {
		    System.out.println(new StringBuffer().append("Cannot write ODV error log: ").append(e).toString());
		}
    }
    
    /**
     * Queue with one record per line in a RandomAccessFile; a line starts with 'T' while pending
     * and 'D' once delivered. readOffset points at the next line to deliver and recordCount tracks
     * pending lines. Methods seek freely, so DbBacklogWriter locks on this object around queue
     * operations.
     */
    static class BacklogFile
    {
    	File backlogFile;
    	RandomAccessFile file;
    	int recordCount;
    	long readOffset;
    	/**
    	 * Cancelled by close; calling open afterward would make schedule throw
    	 * IllegalStateException.
    	 */
    	Timer expungeTimer;
    	private final DbBacklogWriter owner;
    	
    	BacklogFile(DbBacklogWriter owner) {
    		this.owner = owner;
    		backlogFile = null;
    		file = null;
    		recordCount = 0;
    		readOffset = 0;
    		expungeTimer = new Timer();
    	}
    	
    	/**
    	 * Compacts leftovers so delivery starts at offset 0, then counts pending lines. The first
    	 * expunge runs after 60 s and then every ODV_BACKLOG_EXPUNGE_TIME seconds (60 if missing
    	 * or not a number), e.g. "30" gives 30000 ms; a value of 0 or less makes schedule throw,
    	 * and startBacklog reports that as an open failure.
    	 */
    	void open() throws Exception {
    		ensureOpen();
    		compact();
    		readOffset = 0;
    		recordCount = countRecords();
    		int seconds = 60; // default expunge period in seconds
    		try {
    			seconds = Integer.parseInt(System.getProperty("ODV_BACKLOG_EXPUNGE_TIME","60"));
    		} catch (NumberFormatException ignore) {
    		}
    		
    		expungeTimer.schedule(new ExpungeTask(this),
    				60000L,
    				seconds * 1000);
    	}

    	/**
    	 * Delegates to the owner so compaction runs under the owner's backlog lock instead of
    	 * unsynchronized on the timer thread.
    	 */
    	static class ExpungeTask extends TimerTask
    	{
    		private final BacklogFile backlog;
    		
    		ExpungeTask(BacklogFile backlog) {
    			this.backlog = backlog;
    		}
    		
    		public void run() {
    			backlog.owner.expungeBacklog();
    		}
    	}
    	
    	/**
    	 * Cancels the timer before the final compaction; nulling backlogFile makes the next
    	 * ensureOpen choose a file anew.
    	 */
    	void close() {
    		expungeTimer.cancel();
    		try {
    			compact();
    		}
    		catch (Exception ignore) { }
    		
			try {
			    if (file!=null) { file.close(); }
			}
			catch (IOException ignore) { };
			file=null;
			backlogFile = null;
    	}
    	
        int getRecordCount()  { return recordCount; }
        
        void append2(Object[] rec) {
            try {
                writeRecord(rec);
            } catch (Exception e) {
            }
        }

		// counts the lines still marked 'T' (pending)
        int countRecords() throws Exception {
            int count;
            String s;
            count = 0;
            // The pointer is restored to readOffset afterward so counting does not disturb the
            // read position.
            ensureOpen();
            file.seek(0L);
		    while ((s = file.readLine())!=null) {
				if (s.charAt(0) == 'T') {
				    ++count;
				}
            }
            file.seek(readOffset);
            return count;
        }
        
        // offset of the first pending line, or -1 if there is none
        long findFirstOffset() throws Exception {
            long offset = -1L;
            ensureOpen();
            file.seek(0L);
            long l;
            String s;
            do {
                // l is taken before each read, so when a 'T' line matches it holds that line's
                // start.
                l = file.getFilePointer();
                s = file.readLine();
                if (s == null) {
                    l = -1L;
                    break;
                }
            } while (s.charAt(0) != 'T');
            offset = l;
            file.seek(readOffset);
            return offset;
        }

		// appends "T:<date>" followed by tab-separated I:/S: typed values
        void writeRecord(Object[] rec) throws Exception {
            String line = "T:";
            line = new StringBuffer().append(line).append(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date())).toString();
            // Integer values are tagged I: and all others S: via their string form, e.g. {5, "ab"}
            // gives T:<stamp>\tI:5\tS:ab.
            for (int i = 0; i < rec.length; ++i) {
                String taggedLine = new StringBuffer().append(line).append("\t").toString();
                if (rec[i] instanceof Integer) {
                    taggedLine = new StringBuffer().append(taggedLine).append("I:").toString();
                } else {
                    taggedLine = new StringBuffer().append(taggedLine).append("S:").toString();
                }
                line = new StringBuffer().append(taggedLine).append(rec[i]).toString();
            }
            line = new StringBuffer().append(line).append("\n").toString();
            ensureOpen();
            // Always appended at the end, so readOffset and earlier lines stay valid; bytes use
            // the platform default charset.
            file.seek(file.length());
            file.write(new String(line).getBytes());
            ++recordCount;
        }

		// returns null if no next record
        Object[] readNext() throws Exception {
            Object[] rec;
            String timeStamp = null;
            rec = null;
            ensureOpen();
		    // Moves readOffset past lines that do not start with 'T' until a pending line is
		    // found, or returns null at end of file.
		    do {
				timeStamp = readLineAtOffset();
				if (timeStamp==null) { return null; }
				if (!timeStamp.startsWith("T")) {
				    // skip a line that is not a pending record so the loop moves forward
				    file.readLine();
				    readOffset = file.getFilePointer();
				}
		    } while (!timeStamp.startsWith("T"));
		    
            // readLine maps each byte to one char; restore the bytes and decode them as written
            rec = parseRecord(new String(timeStamp.getBytes("ISO-8859-1")));
            return rec;
        }

		// tokenize on tabs, skip the timestamp, convert each I:/S: field
        Object[] parseRecord(String ts) {
		    String str;
		    Object[] rec = new Object[0];
		    StringTokenizer st = new StringTokenizer(ts, "\t");
		    int recLength = st.countTokens() - 1;
		    if (recLength > 0) {
				rec = new Object[recLength];
				st.nextToken();
				for (int i = 0; i < recLength; ++i) {
				    str = st.nextToken();
				    if (str.indexOf("I:") == 0) {
				        rec[i] = new Integer(str.substring(2));
				    } else {
				        rec[i] = str.substring(2);
				    }
				}
			}
		    return rec;
        }

        /**
         * Peeks without consuming: the pointer goes back to readOffset so the caller can reread or
         * mark the line; null at end of file.
         */
        String readLineAtOffset() throws IOException {
            String s = null;
            if (file.length() > readOffset) {
                file.seek(readOffset);
                s = file.readLine();
                file.seek(readOffset);
            }
            return s;
        }

        // marks the current record done ('D') and moves past it
        void removeFirst() throws IOException {
            if (file.length() > readOffset) {
                file.seek(readOffset);
                file.readLine();
                long l = file.getFilePointer();
                file.seek(readOffset);
                // Overwrites the leading 'T' in place, so the line keeps its length and later
                // offsets stay valid.
                file.write(68);
                readOffset = l;
                file.seek(readOffset);
                if (recordCount > 0) {
                    --recordCount;
                }
                // Once the last line is consumed the file is truncated, so a drained queue
                // restarts at offset 0 with a count of zero.
                if (readOffset == file.length()) {
                    file.setLength(0L);
                    readOffset = 0L;
                    recordCount = 0;
                }
            }
        }

        
		// drops the finished records ahead of the first pending one
		void compact() throws Exception {
			// With no pending line the file is emptied. A pending line past the start is shifted
			// to offset 0 along with everything after it, and one already at 0 leaves the file
			// unchanged. sync then forces the result to disk.
			long l = findFirstOffset();
		    if (l < 0L) {
				file.setLength(0L);
				readOffset = 0;
		    } else if (l > 0L) {
				copyTailTo(l);
				readOffset = 0L;
		    }
		    file.getFD().sync();
        }
        
         // moves everything from offset on to the start of the file
         void copyTailTo(long offset) throws IOException {
                File tempPath = File.createTempFile("backlog", "odv");
                tempPath.deleteOnExit();
                RandomAccessFile tempFile = new RandomAccessFile(tempPath, "rw");
                // Copies the tail in 10000-byte chunks to a temp file, truncates, and copies it
                // back, e.g. offset 120 of a 500-byte file leaves 380 bytes starting at 0.
                long l = file.length() - offset;
                file.seek(offset);
                byte[] buffer;
                int i;
                for (buffer = new byte[10000]; l > 0L; l -= i) {
                    int j = buffer.length;
                    i = file.read(buffer, 0, j);
                    tempFile.write(buffer, 0, i);
                }
                file.setLength(0L);
                tempFile.seek(0L);
                do {
                    i = tempFile.read(buffer, 0, buffer.length);
                    if (i < 0)
                        break;
                    file.write(buffer, 0, i);
                } while (true);
                tempFile.close();
         }
        // a fixed backlog.odv when OPT060401 is set, else a temporary file
        void ensureOpen() throws Exception {
            if (backlogFile == null) {
            	// Any value other than exactly "FALSE", including "false", selects backlog.odv in
            	// the working directory; the temp file is deleted when the JVM exits.
            	if (System.getProperty("OPT060401", "FALSE").equals("FALSE")) {
                    backlogFile = File.createTempFile("backlog", "odv");
                    backlogFile.deleteOnExit();
            	}
            	else {
            		backlogFile = new File("backlog.odv");
            	}
                file = new RandomAccessFile(backlogFile, "rw");
            }
        }
    }
}
