/*
 * Runs the CST test over the source pane's text. DataScan reads the text one character at a time,
 * matches it against the scan strings of the active CST's actions, and appends the characters that
 * survive or are rewritten to the output pane, followed by the collected error, warning and info
 * messages. At construction, ScanObjects turns the entity table's character sets, patterns,
 * formats, variables and protocols into lookup lists, and each CSTable turns its enabled, visible
 * config entries into ActionInfo objects sorted into four action lists by state. During a run,
 * scanned characters wait in the DataStream input buffer; a full match runs the recorded actions
 * from priority 2 down to 0, and the first one run prints its output format, drops the matched
 * characters and pushes the rest back for rescanning. Output formats hold the same ScanChar
 * objects being matched, whose scanPos and scanSize are written during the scan, so printing a
 * format echoes the matched input.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.components.OutputPane;
import com.dalvivik.pma.util.MessageBundle;

import java.util.Vector;

/***************************************************************************
 *
 * DESCRIPTION:
 *	This class is used to implement the core logic for running CST tests.
 * 
 * OVERVIEW:
 * The user enters data via the source pane in the test dialog.  All of this
 * data potentially represents the data that is coming from a host source.
 * The test dialog has an output pane below the source pane where the test
 * results are displayed.  All of the logic to scan, examine, and run actions
 * associated with the host data are managed by this class.  The host data is
 * scanned, character by character, and if a filter (CST) is in effect, it is
 * run against this filter.  Results that come from running a CST are NOT
 * re-run through any CST filters.
 *
 **************************************************************************/
public class TestPaa
{
	private EntityTable		entityTable;
	private TestConfig		config;
	private DataScan		scan;
	private MessageBundle	messages = new MessageBundle('e', "com.dalvivik.pma.resources.CstTestDialog");
	/**
	 * Raised by setStopFlag and polled by DataScan.start after each delivered character; nothing
	 * shown here lowers it again, so it stays raised for the rest of this instance.
	 */
	private boolean         stopRequested = false; 
	/**
	 * Created in the constructor before DataScan.create, because building CST-select actions may
	 * already add error text to it; actions add info text during the run, and startTest prints it.
	 */
	private MessageLog      log;

	//--------------------------------------------
	// Results of the single character matchers
	//--------------------------------------------
	public static final byte MATCH_None		  = 0;
	/**
	 * Result codes of the single-character matchers used by DataScan.scanChar: MATCH_Found
	 * advances the action inside its scan string, MATCH_FmtPattern routes the result through the
	 * formatted-pattern bookkeeping, and MATCH_Rescan asks scanChar to test the same host
	 * character again at the scan position the matcher has just moved to.
	 */
	public static final byte MATCH_Found		 = 1;
	public static final byte MATCH_FmtPattern	= 2;
	public static final byte MATCH_Rescan		= 3;

	//--------------------------------------------
	// Action types
	//--------------------------------------------
	private static final short CST_ON				= 0;
	/**
	 * Action kinds stored in ActionInfo.actionId by the create methods and dispatched by
	 * DataScan.actionPerformed; an id not listed there makes actionPerformed return without
	 * effects and without once-only bookkeeping.
	 */
	private static final short CST_OFF			   = 1;
	private static final short CST_SELECT			= 3;
	private static final short CST_RESET			 = 4;
	private static final short REPLACE			   = 5;
	private static final short REMOVE				= 6;
	private static final short INSERT				= 7;
	private static final short FLUSH_START		   = 8;
	private static final short FLUSH_START_END	   = 9;
	private static final short FLUSH_END			 = 10;
	private static final short FLUSH_COUNT		   = 11;
	private static final short QUIET_START		   = 12;
	private static final short QUIET_START_END	   = 13;
	private static final short QUIET_END			 = 14;
	private static final short QUIET_COUNT		   = 15;
	private static final short SKIP_GFX_PIN		  = 16;
	private static final short SKIP_GFX_DTP		  = 17;
	private static final short REPLY				 = 18;
	private static final short EVENT				 = 19;
	private static final short STORE				 = 20;
	private static final short RESET_ALL_VARIABLES   = 21;

	/**
	* TestPaa
	*
	* DESCRIPTION:
	*		Constructor for the 'TestPaa' class
	*/
	public TestPaa( EntityTable entityTable, TestConfig config )
	{
		// The log must exist before scan.create, because building CST-select actions inside it may
		// write error messages; any exception is printed to the console and swallowed, which can
		// leave the scanner only partly built.
		try {
			this.entityTable = entityTable;
			this.config = config;
			log  = new MessageLog();
			scan = new DataScan();
			scan.create( this.entityTable, this.config );
		}
		catch (Exception e) {
			System.out.println( ": TestPaa.TestPaa(): " + e.toString() );
		}
	}

	
	
	/**
	* startTest
	*
	* DESCRIPTION:
	*		start the test
	*/
	public void startTest()
	{
		//--------------------------------------------
		// clear the display pane
		//--------------------------------------------
		scan.outputPane.setText( "" );
		// Runs the whole scan synchronously; the checks that follow report state left over when
		// input ended, such as characters still held for a partial match, or a flush or quiet mode
		// that was never closed.
		scan.start();

		// getDataInBuffer empties the rescan and input buffers while rendering them, so the
		// leftover characters show up only in this warning.
		if( scan.dataStream.hasDataInBuffer() )
			log.addWarningMsg( messages.getString( "warnDataInBuffer" ) + " '" + scan.dataStream.getDataInBuffer() + "'" );
		if( scan.inFlushMode )
			log.addWarningMsg( messages.getString( "warnInFlushMode" ) );
		// A flush or quiet count above zero means a count action asked to skip more characters
		// than the input still held.
		if( scan.flushCount > 0 )
			log.addWarningMsg( messages.getString( "warnFlushCount" ) + scan.flushCount );
		if( scan.inQuietMode )
			log.addWarningMsg( messages.getString( "warnInQuietMode" ) );
		if( scan.quietCount > 0 )
			log.addWarningMsg( messages.getString( "warnQuietCount" ) + scan.quietCount );
	
		// The caret goes to the top first; printAll then moves it to the end of the text only if
		// it printed at least one message.
		scan.outputPane.setCaretPosition( 0 );
		log.printAll( scan.outputPane );
	}
	
	
	
	/**
	* setStopFlag
	*
	* DESCRIPTION:
	*		set the stop flag to stop the test when finished.
	*/
	public void setStopFlag()
	{
		// The scan loop checks the flag after each delivered character, so the run ends at the
		// next character boundary; the info message appears with the next printAll.
		stopRequested = true;
		log.addInfoMsg( messages.getString( "infoUserInterrupt" ) );
	}	
	
	

	/***************************
		CLASS: MessageLog
	 ***************************/
	private class MessageLog
	{
		/**
		 * Each add call bumps a counter and appends the text exactly as given, with no separator;
		 * the counters only decide which sections printAll writes.
		 */
		public int infoCount, warningCount, errorCount = 0;
		public String infoMsg, warningMsg, errorMsg;
		
		public MessageLog()
		{
			warningCount = 0;
			infoCount	 = 0;
			
			infoMsg	 = new String( "" );
			warningMsg  = new String( "" );
			errorMsg	= new String( "" );
		}
		
		
		
		public void clearAll()
		{
			clearInfoLog();
			clearWarningLog();
			clearErrorLog();
		}
		
		
		
		public void clearInfoLog()
		{
			infoCount = 0;
			infoMsg = "";
		}
		
		
		
		public void clearWarningLog()
		{
			warningCount = 0;
			warningMsg = "";
		}
		
		
		
		public void clearErrorLog()
		{
			errorCount = 0;
			errorMsg = "";
		}
		
		
		
		public void addInfoMsg( String infoMsg )
		{
			infoCount++;
			this.infoMsg += infoMsg;
		}
		
		
		
		public void addWarningMsg( String warningMsg )
		{
			warningCount++;
			this.warningMsg += warningMsg;
		}
		
		
		
		public void addErrorMsg( String errorMsg )
		{
			errorCount++;
			this.errorMsg += errorMsg;
		}
		
		
		
		/**
		 * Writes sections in the order error, warning, info, each headed by its text from the
		 * message bundle and only when its count is non-zero; the final newline and caret move
		 * happen only if at least one section was written.
		 */
		public void printAll( OutputPane outputPane )
		{
			if( errorCount > 0 ) {
				outputPane.appendText( messages.getString( "error" ) );
				outputPane.appendText( errorMsg );
			}
			if( warningCount > 0 ) {
				outputPane.appendText( messages.getString( "warning" ) );
				outputPane.appendText( warningMsg );
			}
			if( infoCount > 0 ) {
				outputPane.appendText( messages.getString( "info" ) );
				outputPane.appendText( infoMsg );
			}
			if( errorCount != 0 || warningCount != 0 || infoCount != 0 ) {
				outputPane.appendText( "\n" );
				outputPane.setCaretPosition( outputPane.getText().length() );	
			}
		}
	}



	/******************************
	CLASS: DataScan
	*******************************/
	private class DataScan
	{
		/**
		 * Both panes come from the TestConfig in create: the source pane is the input read by
		 * HostData, and the output pane receives delivered characters and the message log.
		 */
		private OutputPane sourcePane;
		
		private OutputPane outputPane;
		
		//--------------------------------------------
		// Members: Raw and scanned data
		//--------------------------------------------
		public HostData hostData;
		/**
		 * Holds the three character buffers: in collects the characters of the scan in progress,
		 * rescan holds characters pushed back for another pass, and out holds characters already
		 * decided for delivery.
		 */
		public DataStream dataStream;
		
		//--------------------------------------------
		// Members: Scan, Evaluation Objects
		//--------------------------------------------
		public Vector	 availableCsts;
		public ScanObjects	scanObjs;
		
		//--------------------------------------------
		// Members: CST Objects
		//--------------------------------------------
		public int	   activeCstIndex;
		/**
		 * One CSTable per firmware file entry, at the same index as in availableCsts, so
		 * CST-select actions can refer to a table by that index.
		 */
		public CSTable  Cst[];
		public CSTable  ActiveCst;
		/**
		 * The action list being scanned: one of ActiveCst.ActionList[0..3] or, while a start/end
		 * combo waits for its end part, the combo's one-element list.
		 */
		public Vector	ActionList;
		/**
		 * Copied from the CST by selectCst and resetCst and counted down by actionPerformed each
		 * time a once-only action fires.
		 */
		public int	  NOnce;				  // Number of 'Once-only' actions in the current CST
		
		//--------------------------------------------
		// Members: Scanner Agent
		//--------------------------------------------
		public boolean  NewScan;				// Flag: the next character starts a new scan
		/**
		 * NFullMatch and NPartMatch are recounted by scanChar; NScanned is the index the next
		 * buffered character gets in dataStream.in, which is the index every ScanChar.scanPos
		 * refers to.
		 */
		public int	  NFullMatch;			 // Number of 'Full' matches found in scan
		public int	  NPartMatch;			 // Number of 'Partial' matches found in scan
		public int	  NScanned;			   // Number of characters in the scanner buffer
		/**
		 * Slots 0 to 2 hold at most one fully matched action per priority, the longest one at that
		 * priority; execute runs and clears them.
		 */
		public ActionInfo FullMatch[];		  // Full matches, indexed by priority
		
		//--------------------------------------------
		// Members: PaaAgent
		//--------------------------------------------
		public boolean	inFlushMode;			// Flag: In 'flush' output mode
		public boolean	inQuietMode;			// Flag: In 'quiet' output mode
		public boolean	inSkipGfxMode;		  // Flag: In 'skip-gfx' mode
		
		public int		flushCount;			 // Characters left to ignore with 'flush'
		/**
		 * Characters counted by flushCount are discarded before scanning, while those counted by
		 * quietCount are delivered without scanning; both counters drop by one per character in
		 * el_paa_uwGetHostChar.
		 */
		public int		quietCount;			 // Characters left to ignore with 'quiet'
		
		// Results of scanning and processing a character
		private static final int SCAN_NONE	 = 0;
		/**
		 * scanChar results: SCAN_NONE leaves the character unbuffered for direct delivery,
		 * SCAN_PARTIAL keeps it in the input buffer, SCAN_MISMATCH ends a scan with no match, and
		 * SCAN_MATCH ends it with at least one full match.
		 */
		private static final int SCAN_PARTIAL  = 1;
		private static final int SCAN_MISMATCH = 2;
		private static final int SCAN_MATCH	= 3;

		
		
		/**
		* DataScan
		*
		* DESCRIPTION:
		*		Constructor for the 'DataScan' class
		*/
		public DataScan()
		{
		}

		
		
		/**
		* create
		*
		* DESCRIPTION:
		*		create an instance of the 'DataScan' class
		*/
		public void create( EntityTable entityTable, TestConfig config )
		{
			// Order matters: scanObjs must exist before dataStream, and both before createCsts,
			// because CSTable copies them and ActionInfo builds its formats through dataStream;
			// availableCsts is read by createCsts and by CST-name lookups.
			try {
				sourcePane	 = config.getSourcePane();
				outputPane	 = config.getOutputPane();
				
				hostData	= new HostData( sourcePane );
				
				availableCsts   = entityTable.getFirmwareFileEntries();
				scanObjs		= new ScanObjects( entityTable );
				dataStream	  = new DataStream( scanObjs );
				createCsts();
				
				// One slot for each action priority 0, 1 and 2.
				FullMatch   = new ActionInfo[ 3 ];
				for( int i = 0; i < 3; i++ )
					FullMatch[ i ] = null;

				inSkipGfxMode = false;
				inQuietMode   = false;
				inFlushMode   = false;
				quietCount	= 0;
				flushCount	= 0;
				
				// Read by start to choose the first active CST; it must be a valid index into Cst.
				activeCstIndex  = entityTable.getActiveCstIndex();
			}
			catch (Exception e) {
				System.out.println( "DataScan.create: " + e.toString() );
			}
		}
		
		
		
		/**
		* createCsts
		*
		* DESCRIPTION:
		*		Creates the cst table list
		*/
		private void createCsts()
		{
			// Every CST is built up front, not only the active one, so CST-select actions can
			// switch tables in the middle of the scan.
			Cst = new CSTable[ availableCsts.size() ];
			for( int Id = 0; Id < Cst.length; Id++ )
				Cst[ Id ] = new CSTable( this, Id, (FirmwareFileEntry) availableCsts.elementAt( Id ) );
		}
		
		
		/**
		* start
		*
		* DESCRIPTION:
		*		Starts processing the input buffer
		*/
		public void start()
		{
			// hostChar is a single holder reused for every read; each el_uwGetHostChar call
			// overwrites its fields.
			HostChar	hostChar = new HostChar();
			String	  outputBuffer = new String( "" );
			
			// get input chars from source pane
			selectCst( Cst[ activeCstIndex ] );
			for( ;; ) {
				el_uwGetHostChar( hostChar );
				if( hostChar.isInvalid == true ) {
					if( outputBuffer.length() > 0 )
						outputPane.appendText( outputBuffer );
					break;
				}
				
				// Delivered characters are batched and appended in blocks of 2048, with the caret
				// moved to the end after each block; any remainder is appended when the loop ends.
				outputBuffer += hostChar.value;
				if( outputBuffer.length() == 2048 ) {
					outputPane.appendText( outputBuffer );
					outputPane.setCaretPosition( outputPane.getText().length() );
					outputBuffer = "";
				}
				// Ends after a stop request or when the delivered character was the host's last
				// one; characters still held in the scan buffers at that point are reported by
				// startTest.
				if( TestPaa.this.stopRequested || hostChar.isLast ) {
					if( outputBuffer.length() > 0 )
						outputPane.appendText( outputBuffer );
					break;
				}
			}
			sourcePane.setCaretPosition( 0 );
			outputPane.setCaretPosition( 0 );
			
		}
		
		
		
		/**
		* selectCst
		*
		* DESCRIPTION:
		*		Make the selected CST the active CST
		*/
		public void selectCst( CSTable cstTable )
		{
			// Select the specified CST as the active one
			ActiveCst = cstTable;
			// List 0 holds the actions scanned while the CST is on, and list 1 those scanned while
			// it is off; the flush and quiet mode flags are left as they are.
			if( ActiveCst.cstON )
				ActionList = (Vector) ActiveCst.ActionList[ 0 ];
			else
				ActionList = (Vector) ActiveCst.ActionList[ 1 ];
			
			// Setting NewScan makes the next scanned character clear the input buffer and restart
			// every action from its first scan character.
			NOnce	 = ActiveCst.NOnce;
			NewScan   = true;
		}
		
		
		
		/**
		* resetCst
		*
		* DESCRIPTION:
		*		Re-initialize the scan pattern
		*/
		public void resetCst( CSTable cstTable )
		{
			// Restore the scan data of every action in the current list
			for( int i = 0; i < ActionList.size(); i++ ) {
				// Only actions in the current ActionList are restored; each gets back the scan
				// string it was built with, which re-enables once-only actions that
				// actionPerformed had disabled by nulling scanUseData.
				ActionInfo info = (ActionInfo) ActionList.elementAt( i );
				if( info.scanString != null )
					info.scanUseData = info.scanString;
			}
			// The once-only counter restarts at the CST's total, so each once-only action can fire
			// once more before the next reset.
			NOnce = ActiveCst.NOnce;
		}
		

		
		/**
		* el_uwGetHostChar
		*
		* DESCRIPTION:
		*		get input character from source.  If there is a scanner in
		*	affect, process the character.  Else return it immediately.
		*	
		* @return   invalid character in 'hostChar' if no more characters found
		*/
		public void el_uwGetHostChar( HostChar hostChar )
		{
			// Callers rely on hostChar.isInvalid to detect the end of input.
			el_paa_uwGetHostChar( hostChar );
		}
		
		
		
		/**
		* el_paa_uwGetHostChar
		*
		* DESCRIPTION:
		*		get input character from source.  If there is a scanner in
		*	affect, process the character.  Else return it immediately.
		*/
		public void el_paa_uwGetHostChar( HostChar hostChar )
		{
			// Each pass first drains pending output, then applies the flush and quiet counters and
			// skip-graphics mode, and only then reads and scans a character; it returns as soon as
			// hostChar holds a character to deliver or the input is exhausted.
			HostChar chr;
			for( ;; ) {
				
				//--------------------------------------------
				// Pending output characters are returned without
				// being scanned.
				//--------------------------------------------
				if( dataStream.out.hasData() ) {
					// Characters in out were already decided by an action or a mismatch, so they
					// are delivered without being scanned again.
					hostChar.setChar( dataStream.out.getChar() );
					break;
				}
				
			
				
				//----------------------------------
				//  check for flushCount
				//-------------------------------------------------
				if( flushCount > 0 ) {
					// Flushed characters come from the rescan buffer before fresh host data, so
					// pushed-back characters are counted first; a read past the end still uses up
					// one count.
					flushCount--;
					if( dataStream.rescan.hasData() )
						dataStream.rescan.getChar();
					else
						hostData.getChar();
					continue;
				}

		
				//----------------------------------
				//  check for quietCount
				//-------------------------------------------------
				if( quietCount > 0 ) {
					// One counted character is delivered without scanning; at the end of input
					// hostChar becomes invalid and the caller stops.
					quietCount--;
					if( dataStream.rescan.hasData() ) 
						hostChar.setChar( dataStream.rescan.getChar() );
					else					
						hostChar.setChar( hostData.getChar() );
					break;
				}

				
				
				//----------------------------------
				//  check for graphic.
				//-------------------------------------------------
				if( inSkipGfxMode ) {
					// Characters pass through unscanned up to and including the first line break,
					// which ends skip-graphics mode.
					if( dataStream.rescan.hasData() ) 
						hostChar.setChar( dataStream.rescan.getChar() );
					else					
						hostChar.setChar( hostData.getChar() );
					if( isLineBreak( hostChar.value ) == true )
						inSkipGfxMode = false;
					break;
				}

				
				// Pushed-back characters are rescanned before new host data, which keeps the input
				// order.
				if( dataStream.rescan.hasData() ) 
					chr = dataStream.rescan.getChar();
				else					
					chr = hostData.getChar();
				

				// The scanner gets chr itself, not the reused hostChar holder, because scanChar
				// stores the object in the input buffer and reads its value back later; a
				// processChar result other than SCAN_PARTIAL means hostChar now holds a character
				// to deliver.
				hostChar.setChar( chr );
				if( hostChar.isInvalid == true )
					return;

				//--------------------------------------------
				// Process input character using the scanner;
				// keep reading while the character is consumed
				//--------------------------------------------
				if( processChar( chr ) != SCAN_PARTIAL )
					break;
			}
		}
		
		
		

		/**
		* processChar
		*
		* DESCRIPTION:
		*		process the current input character
		*	
		* @return   < SCAN_NONE > if the character is to be output
		* 			< SCAN_PARTIAL > if the character was consumed
		*/
		public int processChar( HostChar chr )
		{
			
			//--------------------------------------------
			// Scan input, execute action if any, flush scanned char
			//--------------------------------------------
			
			switch( scanChar( chr ) ) {
				
				// No action is tracking this character and it was not buffered; in flush mode it
				// is dropped by reporting it consumed, otherwise the caller delivers it.
				case SCAN_NONE:
				
				//--------------------------------------------
				// If we're in flush-mode, the character is flushed
				//--------------------------------------------
				if( ( inFlushMode ) ) {
					return( SCAN_PARTIAL );
				}
				
				return( SCAN_NONE );
				
				case SCAN_PARTIAL:
				
				// A partial match is in progress, no further processing.
				return( SCAN_PARTIAL );
				
			
				// Only the first buffered character is given up, delivered through out or dropped
				// in flush mode; the rest are pushed back so matching restarts one character
				// later. Example: with one action 'abc' and input 'abx', 'a' goes to out and
				// 'b','x' are rescanned.
				case SCAN_MISMATCH:
				
				// No match found.
				// Output or flush the first scanned character and rescan the rest
				if( inFlushMode )
				dataStream.in.flush( 1 );
				else
				dataStream.out.putChar( dataStream.in.getChar().value );

				dataStream.pushBack();
				return( SCAN_PARTIAL );
				
				// The executed action decides what leaves the input buffer; when run first, the
				// match actions flush the matched length and push the rest back.
				case SCAN_MATCH:
				execute();
				return( SCAN_PARTIAL );
				
			}
			
			return( SCAN_PARTIAL );
		}
		
		
		

		
		/**
		* scanChar
		*
		* DESCRIPTION:
		*		scan the current input character
		*/
		public int scanChar( HostChar hostChar )
		{
			// Matching is incremental: each call tests one host character against the current scan
			// character of every live action and returns one of the SCAN_ results.
			ScanChar	chr = null;
			byte result = MATCH_None;
			
			// Start of a scan: every action still enabled (scanUseData not null) is tested from
			// its first scan character, and the counters restart at zero.
			if( NewScan ) {
				// Buffered characters left from the previous scan are discarded here.
				dataStream.in.flush();
				NPartMatch = 0;				 // Number of partial matches found
				NFullMatch = 0;				 // Number of full matches found
				NScanned   = 0;				 // Number of characters in the DATA buffer
				for( int i = 0; i < ActionList.size(); i++ ) {
					ActionInfo info = (ActionInfo) ActionList.elementAt( i );
					if( info.scanUseData == null )
						continue;
					
					// scanData is the working pointer that may descend into sub-patterns, while
					// scanUseData stays the action's top-level scan string.
					info.scanData	= info.scanUseData;
					info.scanPos	 = 0;
					info.scanFormat  = false;
					info.scanPattern = false;
					
					// Repeats while a matcher returns MATCH_Rescan: PAT and VAR descend into their
					// sub-sequence and FMT sets up its parts, and the same host character is then
					// tried at the new position.
					do {
						chr		   = info.scanData[ info.scanPos ];
						// Each scan character records where in the input buffer it matched;
						// printFormat and actionStore read these positions back.
						chr.scanPos   = NScanned;
						chr.scanSize  = 0;

						switch( chr.type ) {
							case ScanChar.EQ:
							result = matchEqual( chr, hostChar );
							break;
															
							case ScanChar.DC:
							result = matchAny( chr, hostChar );
							break;
							
							case ScanChar.DCX:
							result = matchNotEqual( chr, hostChar );
							break;
					
							case ScanChar.IC:
							result = matchIgnoreCase( chr, hostChar );
							break;
						
							case ScanChar.CSET:
							result = matchCharSet( info, chr, hostChar );
							break;
					
							case ScanChar.PAT:
							result = matchPattern( info, chr, hostChar );
							break;
															
							case ScanChar.FMT:
							result = matchFormat( info, chr, hostChar );
							break;
					
							case ScanChar.VAR:
							result = matchVariable( info, chr, hostChar );
							break;
					
						}
					} while( result == MATCH_Rescan );
				
					switch( result ) {
						
						case MATCH_None:
						// Nulling scanData drops the action for the rest of this scan only;
						// scanUseData keeps it ready for the next scan.
						info.scanData = null;
						break;
						
						case MATCH_Found:
						// Inside a PAT or VAR sub-sequence the count goes to the outer scan
						// character; when the sub-sequence's last character matches, the outer
						// scan string and position are restored and the outer character counts as
						// the one just completed.
						if( info.scanPattern ) {
							info.scanChar.scanSize++;
							if( chr.isLast() ) {
								info.scanData	= info.scanDataTemp;
								info.scanPos	 = info.scanPosTemp;
								info.scanPattern = false;
								chr = info.scanChar;
							}			 
						}
						else {
							chr.scanSize++;
						}
						
						// A full match is the last (TERMINATOR) character of the top-level scan
						// string.
						if( chr.isLast() ) {			// Full Match?
							NFullMatch++;
							info.scanData	= null;
							// On a new scan NScanned is 0, so a one-character action gets scanSize
							// 1; within one priority only the longest full match is kept.
							info.scanSize	= NScanned + 1;
							// Scanned size (NScanned) doesn't include the matching character
							
							if( FullMatch[ info.priority ] == null ) {
								FullMatch[ info.priority ] = info;
							}
							else if( FullMatch[ info.priority ].scanSize < info.scanSize ) {
								FullMatch[ info.priority ] = info;
							}	 
							
							// For each other Full Match, remove the shortest match
							for( int i1 = 0; i1 < 3; i1++ ) {
								if( ( i1 != info.priority ) &&
									( FullMatch[ i1 ] != null ) &&
									( FullMatch[ i1 ].scanSize < info.scanSize ) ) {
									FullMatch[ i1 ] = null;
									NFullMatch--;
								}			   
							}
						}
						else {				  // Partial Match
							// Partial: the action advances to its next scan character for the next
							// host character.
							NPartMatch++;
							info.scanPos++;
						}
						break;
						// Formatted pattern: scanPos stays on the FMT character until its parts
						// report completion; only then does the action advance or finish.
						case MATCH_FmtPattern:
						ScanFormatInfo scanObj = (ScanFormatInfo) chr.scanObj;
						if( scanObj.scanComplete ) 
						{
							info.scanFormat = false;
							if( chr.isLast() ) {		// Full Match?
								NFullMatch++;
								info.scanData = null;
								
								// When the format ended on a character that failed its body, that
								// character is not part of the match and is left out of scanSize.
								if( scanObj.scanIgnoreLast )
									info.scanSize = NScanned;
								else
									info.scanSize = NScanned + 1;
								// Scanned size (NScanned) doesn't include the matching character
								
								if( FullMatch[ info.priority ] == null ) {
									FullMatch[ info.priority ] = info;
								}
								else if( info.scanSize > FullMatch[ info.priority ].scanSize ) {
									FullMatch[ info.priority ] = info;
								}	 
							}
							else {				  // Partial Match
								NPartMatch++;
								info.scanPos++;
							}	 
						}
						else {
							// Formatted pattern still in progress
							NPartMatch++;
						}
						break;
						
					}	   
				}
				
				// The character must be discarded or output according to
				// the CST mode and the possible matches.
	
				if( NPartMatch > 0 ) {		  // Partial-match in progress, no outcome
					// Any partial match buffers the character and turns the following characters
					// into continuation steps.
					NewScan = false;
	
					dataStream.in.putChar( hostChar );
					NScanned++;

			
					return( SCAN_PARTIAL );
				}	 
				else if( NFullMatch > 0 )	 { // Full-match found, NO outcome
					// A full match with no partials still buffers the character so the action can
					// flush it; NewScan stays true.
					dataStream.in.putChar( hostChar );
					NScanned++;
					return( SCAN_MATCH );
				}
	
				// No action took part: the character is not buffered and goes back to processChar.
				return( SCAN_NONE );
			}
			else {					  // Current scan in progress, ONE outcome
				// Continuation step: only actions with a live scanData take part, and NPartMatch
				// is recounted while NFullMatch keeps counts from earlier characters. Example:
				// actions 'ab' and 'abcd', input 'abx': after 'b' the 'ab' match is recorded and
				// 'abcd' is partial; 'x' ends the partial, so SCAN_MATCH is returned with
				// 'a','b','x' buffered, and the action flushes 2 and pushes 'x' back.
				NPartMatch = 0;
				for( int i = 0; i < ActionList.size(); i++ ) {
					ActionInfo info = (ActionInfo) ActionList.elementAt( i );
					if( info.scanData == null )
						continue;

					do {
						chr		   = info.scanData[ info.scanPos ];
						chr.scanPos   = NScanned;
						chr.scanSize  = 0;

						switch( chr.type ) {
							case ScanChar.EQ:
							result = matchEqual( chr, hostChar );
							break;
															
							case ScanChar.DC:
							result = matchAny( chr, hostChar );
							break;
							
							case ScanChar.DCX:
							result = matchNotEqual( chr, hostChar );
							break;
					
							case ScanChar.IC:
							result = matchIgnoreCase( chr, hostChar );
							break;
						
							case ScanChar.CSET:
							result = matchCharSet( info, chr, hostChar );
							break;
					
							case ScanChar.PAT:
							result = matchPattern( info, chr, hostChar );
							break;
															
							case ScanChar.FMT:
							result = matchFormat( info, chr, hostChar );
							break;
					
							case ScanChar.VAR:
							result = matchVariable( info, chr, hostChar );
							break;
					
						}
					} while( result == MATCH_Rescan );
					
					switch( result ) {
						
						case MATCH_None:
						info.scanData = null;
						break;
						
						case MATCH_Found:
						if( info.scanPattern ) {
							info.scanChar.scanSize++;
							if( chr.isLast() ) {
								info.scanData	= info.scanDataTemp;
								info.scanPos	 = info.scanPosTemp;
								info.scanPattern = false;
								chr = info.scanChar;
							}			 
						}
						else {
							chr.scanSize++;
						}

						if( chr.isLast() ) {			// Full Match?
							NFullMatch++;

							info.scanData = null;
							info.scanSize = NScanned + 1;
							// Scanned size (NScanned) doesn't include the matching character

							if( FullMatch[ info.priority ] == null ) {
								FullMatch[ info.priority ] = info;
							}	 
							else if( info.scanSize > FullMatch[ info.priority ].scanSize ) {
								FullMatch[ info.priority ] = info;
							}
							
							// For each other Full Match, remove the shortest match
							for( int i1 = 0; i1 < 3; i1++ ) {
								if( ( i1 != info.priority ) &&
									( FullMatch[ i1 ] != null ) &&
									( FullMatch[ i1 ].scanSize < info.scanSize ) ) {
									FullMatch[ i1 ] = null;
									NFullMatch--;
								}			   
							}
						}
						else {				  // Partial Match
							NPartMatch++;
							info.scanPos++;
						}
						break;
					
						case MATCH_FmtPattern:
						ScanFormatInfo scanObj = (ScanFormatInfo) chr.scanObj;
						if( scanObj.scanComplete ) {
							info.scanFormat = false;
							if( chr.isLast() ) {		// Full Match?
								NFullMatch++;
								
								info.scanData = null;
								if( scanObj.scanIgnoreLast )
									info.scanSize = NScanned;
								else
									info.scanSize = NScanned + 1;
								// Scanned size (NScanned) doesn't include the matching character
								
								if( FullMatch[ info.priority ] == null ) {
									FullMatch[ info.priority ] = info;
								}
								else if( info.scanSize > FullMatch[ info.priority ].scanSize ) {
									FullMatch[ info.priority ] = info;
								}	 
							}
							else 
							{
								// Partial Match
								NPartMatch++;
								info.scanPos++;
							}	 
						}
						else {
							// Formatted pattern still in progress
							NPartMatch++;
						}
						break;
						
					}	   
				}
		
				// The character must be discarded or output according to
				// the CST mode and the possible matches.
		
				dataStream.in.putChar( hostChar );
				// Unlike in the new-scan branch, the character is buffered whatever the outcome,
				// so a mismatch or a match hands it on through the input buffer.
				NScanned++;

				if( NPartMatch > 0 ) {
					// Partial match on current scan, no outcome
					return( SCAN_PARTIAL );
				}

				// The scan is over unless a partial remains, so the next character starts fresh.
				NewScan = true;
				if( NFullMatch > 0 )	 { // Full-match found, ONE outcome
					return( SCAN_MATCH );
				}
				
				// No action completed; processChar releases the first buffered character and
				// rescans the rest.
				return( SCAN_MISMATCH );
			}
		}	 
	
		
		
		/**
		 * Compares the whole host character with the scan value, which reformatChar limited to
		 * 0..255.
		 */
		private byte matchEqual( ScanChar chr, HostChar hostChar )
		{
			if( chr.value != hostChar.value )
				return MATCH_None;
			else
				return MATCH_Found;			// Single character matched
		}

		
		/**
		 * Same test as matchEqual, but it reports MATCH_FmtPattern, as every matcher used inside a
		 * formatted pattern does.
		 */
		private byte matchFormatEqual( ScanFormatChar chr, HostChar hostChar )
		{
			if( chr.value != hostChar.value )
				return MATCH_None;
			else
				return MATCH_FmtPattern;	// Single formatted char matched
		}

	
		
		/**
		 * Wildcard: matches any character, line breaks included.
		 */
		private byte matchAny( ScanChar chr, HostChar hostChar )
		{
			return MATCH_Found;			// Every single character matches
		}

		
		
		private byte matchFormatAny( ScanFormatChar chr, HostChar hostChar )
		{
			return MATCH_FmtPattern;	// Every single formatted char matches
		}

		
		
		/**
		 * Matches any character except the scan value.
		 */
		private byte matchNotEqual( ScanChar chr, HostChar hostChar )
		{
			if( chr.value == hostChar.value )
				return MATCH_None;
			else
				return MATCH_Found;		// Single character matched
		}

		
		
		/**
		 * Both sides are lower-cased with Character.toLowerCase before comparing.
		 */
		private byte matchIgnoreCase( ScanChar chr, HostChar hostChar )
		{
			if( Character.toLowerCase( chr.value ) ==
				Character.toLowerCase( hostChar.value ) )
				return MATCH_Found;		// Single character matched
			else
				return MATCH_None;
		}
	   
		
		
		/**
		 * A CSET character whose set id was not found during initialize has no scanObj and never
		 * matches.
		 */
		private byte matchCharSet( ActionInfo info, ScanChar chr, HostChar hostChar )
		{
			ScanCharSet scanObj = (ScanCharSet) chr.scanObj;
			if( scanObj != null ) {
				if( scanObj.containsChar( hostChar.value ) )
					return MATCH_Found;				  // Single character matched
				else
					return MATCH_None;
			}
			
			return MATCH_None;
		}

		
		
		private byte matchFormatCharSet( ActionInfo info, ScanFormatChar chr, HostChar hostChar )
		{
			ScanCharSet scanObj = (ScanCharSet) chr.scanObj;
			if( scanObj != null ) {
				if( scanObj.containsChar( hostChar.value ) )
					return MATCH_FmtPattern;		// Single char matched
				else
					return MATCH_None;
			}
			
			return MATCH_None;
		}

		
		
		/**
		 * Saves the outer scan string and position, switches scanData to the pattern's own
		 * characters, and returns MATCH_Rescan so the same host character is tested against the
		 * pattern's first character; scanChar restores the outer position when the pattern's last
		 * character matches.
		 */
		private byte matchPattern( ActionInfo info, ScanChar chr, HostChar hostChar )
		{
			ScanPattern scanObj = (ScanPattern) chr.scanObj;
			
			info.scanDataTemp = info.scanData;
			info.scanPosTemp  = info.scanPos;								
			
			info.scanData	 = scanObj.scanChar;
			info.scanPos	  = 0;
			info.scanPattern  = true;
			info.scanChar	 = chr;
			
			return MATCH_Rescan;
		}

		
		
		/**
		 * Steps through the parts of a formatted pattern (start delimiter, body, end delimiter),
		 * keeping the progress in the ScanFormatInfo attached to this FMT character.
		 */
		private byte matchFormat( ActionInfo info, ScanChar chr, HostChar hostChar )
		{
			ScanFormatInfo scanObj = (ScanFormatInfo) chr.scanObj;
			
			// First call for this FMT character: pick the starting part and rescan the same host
			// character against it.
			if( info.scanFormat == false ) {
				info.scanFormat = true;
				
				// With automatic delimiters, the character that opens the field sets the value
				// that both delimiters are compared with.
				if( scanObj.pattern.autoDelimiter() ) {
					scanObj.scanPart[ 0 ].value = hostChar.value;
					scanObj.scanPart[ 2 ].value = hostChar.value;
					scanObj.scanChar = scanObj.scanPart[ 0 ];
				}
				else if( scanObj.scanPart[ 0 ].ignore )
					scanObj.scanChar = scanObj.scanPart[ 1 ];
				else	
					scanObj.scanChar = scanObj.scanPart[ 0 ];
				scanObj.scanChar.scanPos  = chr.scanPos;
				scanObj.scanChar.scanSize = 0;
				scanObj.scanComplete	  = false;
				scanObj.scanIgnoreLast	= false;

				return MATCH_Rescan;
			}
	
			// Later calls test the host character against the current part.
			ScanFormatChar scanChar = scanObj.scanChar;
			byte result = matchFormatChar( info, scanChar, hostChar );
			
			if( result == MATCH_None ) {
				// A failing body character ends the body if it already has at least minSize
				// characters; below that the whole format fails.
				if( scanChar.Id == 1 ) {			// Pattern part
					if( scanChar.scanSize < scanChar.minSize )
						return result;
														
					// Without an end delimiter the body ends here: if the FMT is the action's last
					// scan character the format completes and the failing character is left out of
					// the match, otherwise the action moves past the FMT and the same character is
					// rescanned against the next scan character.
					if( scanObj.scanPart[ 2 ].ignore ) {
						if( scanChar.scanSize >= scanChar.minSize ) {
							if( chr.isLast() ) {
								scanObj.scanComplete	 = true;
								scanObj.scanIgnoreLast   = true;
								return MATCH_FmtPattern;			// Completed
							}
										
							info.scanFormat = false;
							info.scanPos++;
							return MATCH_Rescan;
						}
						else {
							info.scanFormat = false;
							info.scanPos++;
							return result;
						}
					}
					
					// With an end delimiter, the failing body character is rescanned as a possible
					// end delimiter, positioned right after the body.
					scanObj.scanChar = scanObj.scanPart[ 2 ];
					scanObj.scanChar.scanPos  = scanChar.scanPos + scanChar.scanSize;
					scanObj.scanChar.scanSize = 0;
					return MATCH_Rescan;
				}
		
				return result;
			}
			else {
				scanChar.scanSize++;
				
				// Start delimiter matched: the body begins at the next buffer position.
				if( scanChar.Id == 0 ) {			// Start delimiter
					scanObj.scanChar = scanObj.scanPart[ 1 ];
					scanObj.scanChar.scanPos  = scanChar.scanPos + 1;
					scanObj.scanChar.scanSize = 0;
					return result;
				}
				
				// Body matched: below maxSize the format completes when this character also fits
				// the end delimiter. Example with the start delimiter ignored, a DC body, minSize
				// 1, maxSize 5 and end delimiter ';': for input 'ab;' the ';' matches the body and
				// the end delimiter, so the format completes with all three characters counted in
				// the body.
				if( scanChar.Id == 1 ) {			// Pattern part
					if( scanChar.scanSize < scanChar.maxSize ) {
						if( ( scanObj.scanPart[ 2 ].ignore == false ) &&
							( matchFormatChar( info, scanObj.scanPart[ 2 ], hostChar )	  == MATCH_FmtPattern ) )
							scanObj.scanComplete = true;
						return result;
					}
					else if( scanObj.scanPart[ 2 ].ignore ) {
						scanObj.scanComplete = true;
						return result;
					}	
					else if( matchFormatChar( info, scanObj.scanPart[ 2 ], hostChar )==MATCH_FmtPattern ) {
						scanObj.scanComplete = true;
						return result;
					}
					else if( ( scanChar.scanSize > scanChar.maxSize ) ) {
						scanObj.scanChar = scanObj.scanPart[ 2 ];
						scanObj.scanChar.scanPos  = scanChar.scanPos + scanChar.scanSize;
						scanObj.scanChar.scanSize = 0;
						return MATCH_Rescan;
					}
					
					return result;
				}
		
				// End delimiter matched: the format is complete.
				if( scanChar.Id == 2 )				// End delimiter
					scanObj.scanComplete = true;	
				return result;
			}
		}

		
		
		/**
		 * Only EQ, DC and CSET are supported inside a formatted pattern; any other type never
		 * matches.
		 */
		private byte matchFormatChar( ActionInfo info, ScanFormatChar chr, HostChar hostChar )
		{
			byte result;
			switch( chr.type ) {
				case ScanChar.EQ:
				result = matchFormatEqual( chr, hostChar );
				break;
								
				case ScanChar.DC:
				result = matchFormatAny( chr, hostChar );
				break;
				
				case ScanChar.CSET:
				result = matchFormatCharSet( info, chr, hostChar );
				break;
						
				default:
				return MATCH_None;
			}
			
			return result;
		}
		
		

		/**
		 * Same descent as matchPattern, into the characters last stored into the variable; a
		 * variable with nothing stored never matches.
		 */
		private byte matchVariable( ActionInfo info, ScanChar chr, HostChar hostChar )
		{
			ScanVariable scanObj = (ScanVariable) chr.scanObj;
			if( scanObj.size == 0 )
				return MATCH_None;
			
			info.scanDataTemp = info.scanData;
			info.scanPosTemp  = info.scanPos;	
			
			info.scanData	 = scanObj.scanChar;
			info.scanPos	  = 0;
			info.scanPattern  = true;
			info.scanChar	 = chr;
			
			return MATCH_Rescan;
		}
		
		
		
		/**
		 * Only the low byte is compared, so 0x010A counts as a line feed.
		 */
		private boolean isLineBreak( char ch )
		{
			ch = (char ) ( ch & 0xFF );
			return( ( ch == '\n' ) || ( ch == '\f' ) || ( ch == '\r' ) );
		}
		
		
		
		/**
		 * Runs the recorded full matches from priority 2 down to 0. Only the first one run gets
		 * once=false, so only it flushes the matched characters and pushes the rest back; later
		 * ones see once=true and skip the flush and push-back.
		 */
		public void execute()
		{
			boolean once = false;

			if( FullMatch[ 2 ] != null ) {
				actionPerformed( FullMatch[ 2 ], once );
				FullMatch[ 2 ] = null;
				once = true;
			}
			if( FullMatch[ 1 ] != null ) {
				actionPerformed( FullMatch[ 1 ], once );
				FullMatch[ 1 ] = null;
				once = true;
			}
			if( FullMatch[ 0 ] != null ) {
				actionPerformed( FullMatch[ 0 ], once );
				FullMatch[ 0 ] = null;
				once = true;
			}
		}
		
		
		
		/**
		 * Dispatches on actionId, then applies the once-only rule to known actions.
		 */
		public void actionPerformed( ActionInfo info, boolean once )
		{
			
			switch( info.actionId ) {
				case CST_ON:
				actionCstON( info, once );
				break;
			
				case CST_OFF:
				actionCstOFF( info, once );
				break;
			
				case CST_SELECT:
				actionCstSelect( info, once );
				break;
			
				case CST_RESET:
				actionCstReset( info, once );
				break;
				
				case REPLACE:
				actionReplace( info, once );
				break;
			
				case REMOVE:
				actionRemove( info, once );
				break;
			
				case INSERT:
				actionInsert( info, once );
				break;
			
				case FLUSH_START:
				actionFlushStart( info, once );
				break;
			
				case FLUSH_START_END:
				actionFlushStartEnd( info, once );
				break;
			
				case FLUSH_END:
				actionFlushEnd( info, once );
				break;
			
				case FLUSH_COUNT:
				actionFlushCount( info, once );
				break;
			
				case QUIET_START:
				actionQuietStart( info, once );
				break;
			
				case QUIET_START_END:
				actionQuietStartEnd( info, once );
				break;
			
				case QUIET_END:
				actionQuietEnd( info, once );
				break;
			
				case QUIET_COUNT:
				actionQuietCount( info, once );
				break;
			
				case SKIP_GFX_PIN:
				actionSkipGfxPIN( info, once );
				break;
			
				case SKIP_GFX_DTP:
				actionSkipGfxDTP( info, once );
				break;
			
				case REPLY:
				actionReply( info, once );
				break;
			
				case EVENT:
				actionEvent( info, once );
				break;
					
				case STORE:
				actionStore( info, once );
				break;
			
				case RESET_ALL_VARIABLES:
				actionResetAllVariables( info, once );
				break;
			
				default:
				return;
			}
	
			// Once-only bookkeeping runs after the action, so combo actions can adjust actnOnce
			// first. When the CST's last once-only action fires and the CST resets automatically,
			// the current list is restored; otherwise this action is disabled by nulling
			// scanUseData.
			if( ( NOnce > 0 ) && info.actnOnce ) {
				if( ( --NOnce == 0 ) && ActiveCst.autoReset )
					resetCst( ActiveCst );
				else
					info.scanUseData = null;
			}
		}
		
		
		
		/**
		 * Switches to list 0 without printing or flushing, so the matched characters are pushed
		 * back and rescanned under the new list.
		 */
		public void actionCstON( ActionInfo info, boolean once )
		{
			ActiveCst.cstON = true;
			ActionList = (Vector) ActiveCst.ActionList[ 0 ];
			if( once == false )
				dataStream.pushBack();
		}
		
		
		
		/**
		 * Like actionCstON but with list 1, which holds only actions built by createCstON.
		 */
		public void actionCstOFF( ActionInfo info, boolean once )
		{
			ActiveCst.cstON = false;
			ActionList = (Vector) ActiveCst.ActionList[ 1 ];
			if( once == false )
				dataStream.pushBack();
		}
		
		
		
		/**
		 * Selecting a CST also restarts the scan; the buffered characters are pushed back and
		 * scanned by the new table's actions.
		 */
		public void actionCstSelect( ActionInfo info, boolean once )
		{
			selectCst( Cst[ info.actnData1 ] );
			if( once == false )
				dataStream.pushBack();
		}
		
		
		
		/**
		 * Restores the current list's actions; when run first it also echoes the scan-string
		 * format, drops the matched length and rescans the rest.
		 */
		public void actionCstReset( ActionInfo info, boolean once )
		{
			resetCst( ActiveCst );
			if( once == false ) {
				dataStream.printFormat( (DataStreamChar[] ) info.actnInfo1 );
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		}
		
		
		
		/**
		 * Prints the replacement format; when run first, the matched characters are dropped and
		 * any extra buffered ones are pushed back.
		 */
		public void actionReplace( ActionInfo info, boolean once )
		{
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		}
		
		
		
		
		
		/**
		 * Prints nothing, so the matched characters vanish from the output.
		 */
		public void actionRemove( ActionInfo info, boolean once )
		{
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		}
		
		
		
		/**
		 * The format echoes the scan characters with the template placed before or after the
		 * marked ones, so the net effect is an insertion.
		 */
		public void actionInsert( ActionInfo info, boolean once )
		{
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		}
		
		
		
		/**
		 * Enters flush mode and scans list 2, which holds the flush-end actions; processChar drops
		 * unmatched characters until an end action matches.
		 */
		public void actionFlushStart( ActionInfo info, boolean once )
		{
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			inFlushMode = true;
			ActionList = (Vector) ActiveCst.ActionList[ 2 ];
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		}
			
		 
		
		 /**
		  * Toggles between the halves built by createFlushStartEnd: after the start part the
		  * action waits for its end part alone, in flush mode; after the end part it scans for the
		  * start part again in list 0. actnOnce is cleared while waiting, so a once-only combo is
		  * disabled only after its end part.
		  */
		 public void actionFlushStartEnd( ActionInfo info, boolean once )
		 {
			ComboActionInfo actnInfo1 = (ComboActionInfo) info.actnInfo1;
			if( info.actnData1 == 0 ) {		// Start part matched
				dataStream.printFormat( actnInfo1.format0 );
				info.actnData1  = 1;
				info.scanString = info.scanUseData = actnInfo1.scanString1;
				ActionList	  = actnInfo1.actionList;
				inFlushMode	 = true;
	
				if( info.actnOnce )
					info.actnOnce = false;
			}
			else {								  // End part matched
				dataStream.printFormat( actnInfo1.format1 );
				info.actnData1  = 0;
				info.scanString = info.scanUseData = actnInfo1.scanString0;
				ActionList	  = (Vector) ActiveCst.ActionList[ 0 ];
				inFlushMode	 = false;
	
				if( actnInfo1.actnOnce ) {
					info.actnOnce	= true;
					info.scanUseData = null;
				}   
			}
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Leaves flush mode and returns to list 0.
		  */
		 public void actionFlushEnd( ActionInfo info, boolean once )
		 {
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			inFlushMode = false;
	
			ActionList = (Vector) ActiveCst.ActionList[ 0 ];
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Sets how many following characters to discard; the count was reduced at creation by the
		  * scan characters already covered, and a negative value becomes 0.
		  */
		 public void actionFlushCount( ActionInfo info, boolean once )
		 {
			if( info.actnInfo1 != null )
				dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
	
			if( ( flushCount = info.actnData1 ) < 0 )
				flushCount = 0;
	
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Enters quiet mode and scans list 3, which holds the quiet-end actions; unmatched
		  * characters are still delivered.
		  */
		 public void actionQuietStart( ActionInfo info, boolean once )
		 {
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			inQuietMode = true;
			ActionList = (Vector) ActiveCst.ActionList[ 3 ];
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Quiet counterpart of actionFlushStartEnd; here the once-only flag is saved into the
		  * combo when the start part fires, not at creation.
		  */
		 public void actionQuietStartEnd( ActionInfo info, boolean once )
		 {
			ComboActionInfo actnInfo1 = (ComboActionInfo) info.actnInfo1;
			if( info.actnData1 == 0 ) {		// Start part matched
				dataStream.printFormat( actnInfo1.format0 );
				info.actnData1  = 1;
				info.scanString = info.scanUseData = actnInfo1.scanString1;
				ActionList	  = actnInfo1.actionList;
				inQuietMode = true;
				actnInfo1.actnOnce = info.actnOnce;
				info.actnOnce = false;
			}
			else {								  // End part matched
				dataStream.printFormat( actnInfo1.format1 );
				info.actnData1  = 0;
				info.scanString = info.scanUseData = actnInfo1.scanString0;
				ActionList	  = (Vector) ActiveCst.ActionList[ 0 ];
				inQuietMode = false;
				if( actnInfo1.actnOnce ) {
					info.actnOnce	= true;
					info.scanUseData = null;
				}
			}
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 	
		
		 /**
		  * Leaves quiet mode and returns to list 0.
		  */
		 public void actionQuietEnd( ActionInfo info, boolean once )
		 {
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			inQuietMode = false;
			ActionList = (Vector) ActiveCst.ActionList[ 0 ];
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Sets quietCount from the precomputed count, clamped to 0, so the next characters pass
		  * unscanned.
		  */
		 public void actionQuietCount( ActionInfo info, boolean once )
		 {
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			if( ( quietCount = info.actnData1 ) < 0 )
				quietCount = 0;
	
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Reads a two-byte little-endian length from the buffered input at actnData2, just after
		  * the PIN character, multiplies it by the mode in actnData1, and lets that many following
		  * characters pass unscanned.
		  */
		 public void actionSkipGfxPIN( ActionInfo info, boolean once )
		 {
			// Quiet count is the two-byte little-endian length after the PIN
			// multiplied by the PIN mode
			int N = info.actnData1;
			int index = info.actnData2;
			int lastIndex = info.scanString.length - 2;
			
			// Example: mode 2 with length bytes 0x10 and 0x01 gives 2 * (16 + 256) = 544; with a
			// six-character scan string and the PIN at 1 (index 2, lastIndex 4), 2 is deducted.
			quietCount = N * ( dataStream.in.viewChar( index ).value +
						(dataStream.in.viewChar( index + 1 ).value * 256) );
			// Deduct the scanned characters beyond the length bytes
			if( index < lastIndex )
				quietCount -= ( lastIndex - index );
			
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }

		 
		
		 /**
		  * Lets characters pass unscanned until the next line break.
		  */
		 public void actionSkipGfxDTP( ActionInfo info, boolean once )
		 {
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			inSkipGfxMode = true;
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }

		 	
		
		 /**
		  * Echoes the scan characters not marked consumed, and records the matched text together
		  * with the reply text as an info message; the reply exists here only as that log entry.
		  */
		 public void actionReply( ActionInfo info, boolean once )
		 {
			String replyText = (String) info.actnInfo2;
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );   
			TestPaa.this.log.addInfoMsg( messages.getString( "infoSentReply01" ) +
						  dataStream.viewDataInBuffer( info.scanSize ) +
						  messages.getString( "infoSentReply02" ) + (String) info.actnInfo2 +
						  "'" );
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
			
		 
		
		 /**
		  * Echoes the unconsumed scan characters and records the matched text with the event id
		  * from actnData1 as an info message.
		  */
		 public void actionEvent( ActionInfo info, boolean once )
		 {
			dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
			TestPaa.this.log.addInfoMsg( messages.getString( "infoSentEvent01" ) +
						  dataStream.viewDataInBuffer( info.scanSize ) +
						  messages.getString( "infoSentEvent02" ) + info.actnData1 );
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
	 
			
		 /**
		  * Rebuilds the variable from the current match: scan characters with attribute bit 2
		  * contribute their matched input, and characters without attribute bit 1 are also echoed
		  * to out. For a FMT character, each part applies its own include and flush flags.
		  */
		 public void actionStore( ActionInfo info, boolean once )
		 {
			ScanChar scanUseData[] = info.scanString;
			ScanVariable scanVariable = (ScanVariable) info.actnInfo1;
			
			// The collected characters are cleared first; the variable's matchable content changes
			// only in store.
			scanVariable.clear();
			for( int i = 0; i < scanUseData.length; i++ ) {
				ScanChar chr = (ScanChar) scanUseData[ i ];
				boolean match   = chr.testAttr( (byte) 2 );
				boolean consume = chr.testAttr( (byte) 1 );
				
				switch( chr.type ) {
					case ScanChar.PAT:
					for( int i1 = 0; i1 < chr.scanSize; i1++ ) {
						HostChar hostChar = dataStream.in.viewChar( chr.scanPos + i1 );
						if( match )
							scanVariable.add( hostChar.value );
						if( consume == false )
							dataStream.out.putChar( hostChar.value );
					}
					break;
					
					case ScanChar.FMT:
					ScanFormatChar fmt[] = ( (ScanFormatInfo) chr.scanObj ).scanPart;
					if( fmt[ 0 ].ignore == false ) {   // If start-delimiter NOT ignored
						HostChar hostChar = dataStream.in.viewChar( fmt[ 0 ].scanPos );
						if( ( match && fmt[ 0 ].include ) )
							scanVariable.add( hostChar.value );
						if( ( ( consume && fmt[ 0 ].flush ) == false ) )
							dataStream.out.putChar( hostChar.value );
					}
		
					for( int i1 = 0; i1 < fmt[ 1 ].scanSize; i1++ ) {
						HostChar hostChar = dataStream.in.viewChar( fmt[ 1 ].scanPos + i1 );
						if( ( match && fmt[ 1 ].include ) )
							scanVariable.add( hostChar.value );
						if( ( ( consume && fmt[ 1 ].flush ) == false ) )
							dataStream.out.putChar( hostChar.value ); 
					}
		
					if( fmt[ 2 ].ignore == false ) {   // If end-delimiter NOT ignored
						HostChar hostChar = dataStream.in.viewChar( fmt[ 2 ].scanPos );
						if( ( match && fmt[ 2 ].include ) )
							scanVariable.add( hostChar.value );
						if( ( ( consume && fmt[ 2 ].flush ) == false ) )
							dataStream.out.putChar( hostChar.value );
					}
					break;
		
					default:
					HostChar hostChar = dataStream.in.viewChar( chr.scanPos );
					if( match )
						scanVariable.add( hostChar.value );
					if( consume == false )
						dataStream.out.putChar( hostChar.value );
					break;
				}
				
			}
			// store makes the collected characters matchable through VAR scan characters.
			scanVariable.store();
			if( once == false ) {
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }

		 
		
		 /**
		  * The echo is printed only when this action ran first among the matches.
		  */
		 public void actionResetAllVariables( ActionInfo info, boolean once )
		 {
			scanObjs.resetAllVariables();
			if( once == false ) {
				dataStream.printFormat( (DataStreamChar[]) info.actnInfo1 );
				dataStream.in.flush( info.scanSize );
				dataStream.pushBack();
			}
		 }
	}

	
	/**************************************
	CLASS: CSTable
	 * (Command-Selected-Table)
	***************************************/
	private class CSTable
	{
		public DataScan dataScan;
		public DataStream dataStream;
		public ScanObjects scanObjs;

		public int  Id;
		public String  name;
		/**
		 * Starts true; createCstON sets it false, so a CST with a CST-on entry starts switched
		 * off.
		 */
		public boolean cstON;
		public boolean autoReset;
		public Vector   EntryList;				  // Vector{ConfigEntry} - enabled, visible entries only
		/**
		 * Index 0 is scanned while the CST is on, 1 while it is off, 2 in flush mode, 3 in quiet
		 * mode.
		 */
		public Vector   ActionList[];			   // Vector{ActionInfo} per list id
		public int	NOnce;				 // Number of "once-only" actions

		
		
		/**
		* CSTable
		*
		* DESCRIPTION:
		*		Constructor for the CSTable class
		*/
		public CSTable()
		{
		}

		

		/**
		* CSTable
		*
		* DESCRIPTION:
		*		Constructor for the CSTable class
		*/
		public CSTable( DataScan dataScan, int Id, FirmwareFileEntry fileEntry )
		{
			Vector   entryList;			 // Vector{ConfigEntry}
			int	  n = 0;				  // Number of config-entries in the list
			
			entryList = fileEntry.getEntries();
			n = entryList.size();
			
			this.dataScan	 = dataScan;
			// dataStream and scanObjs must already exist in DataScan, because ActionInfo builds
			// its formats and resolves references through them.
			dataStream = dataScan.dataStream;
			scanObjs   = dataScan.scanObjs;
			this.Id	  = Id;
			name = fileEntry.getName();
			cstON	= true;
			autoReset  = fileEntry.isAutoReset();
			NOnce	  = 0;
			
			if( n > 0 ) {
				EntryList = new Vector();
				for( int i1 = 0; i1 < n; i1++ ) {
					ConfigEntry entry = (ConfigEntry) entryList.elementAt( i1 );
					// Disabled or hidden entries get no action.
					if( entry.isEnabled() && ( entry.isHidden() == false ) )
						EntryList.add( entry );
				}
				createActionLists();
			}
			else {
				EntryList = new Vector();
				createActionLists();
			}
		}

		
		
		/**
		* findCstIndex
		*
		* DESCRIPTION:
		*		find the index of the CST with the specified name
		*	
		* @return   index of the CST, -1 if not found
		*/
		private int findCstIndex( String cstName )
		{
			// Exact, case-sensitive name comparison; the first match wins.
			Vector availableCsts = dataScan.availableCsts;
			for( int i = 0; i < availableCsts.size(); i++ ) {
				if( cstName.compareTo( ((FirmwareFileEntry) availableCsts.elementAt( i )).getName() ) == 0 )
					return i;
			}
		
			// Invalid Index
			return -1;
		}
		
		
		
		/**
		* createActionLists
		*
		* DESCRIPTION:
		*		Creates the cst action lists
		*/
		public void createActionLists()
		{
			ActionInfo actionInfo;
			Vector vector = EntryList;
			int size = vector.size();
		
			// Create the empty lists
			ActionList = new Vector[ 4 ];
			ActionList[ 0 ] = new Vector();
			ActionList[ 1 ] = new Vector();
			ActionList[ 2 ] = new Vector();
			ActionList[ 3 ] = new Vector();
			
			// An entry's position among the kept entries becomes its action Id; actions of unknown
			// kind or with a list id outside 0..3 are left out.
			for( short i = 0;  i < size; i++ ) {
				ConfigEntry entry = (ConfigEntry) vector.elementAt( i );
				actionInfo = new ActionInfo( this, i, entry );
				if( ( actionInfo.Id != ActionInfo.UNKNOWN ) &&
					( actionInfo.listId >= 0 ) && ( actionInfo.listId < 4 ) )
					ActionList[ actionInfo.listId ].add( actionInfo );
			}
		}

	
	}

	
	
	/*****************************
	CLASS: ActionInfo
	*****************************/
	private class ActionInfo
	{
		//--------------------------------------------
		// Members: Common properties
		//--------------------------------------------
		public int	Id;					 // Action ID
		/**
		 * listId selects one of CSTable.ActionList[0..3]; priority, from 0 to 2, selects the
		 * FullMatch slot.
		 */
		public int	listId;				 // The list where action is stored 
										// according to it's state.
		public int	priority;			   // Action priority for scanner output
		public int	actionId;			   // Action type
		public CSTable 	ownerCst;			// Pointer to parent CST
		
		//--------------------------------------------
		// Members: Scan information
		//--------------------------------------------
		public ScanChar scanString[];
		/**
		 * scanString is the scan string as built, scanUseData the one each scan starts from (null
		 * while a once-only action is disabled), and scanData the working pointer that may point
		 * into a sub-pattern.
		 */
		public ScanChar scanUseData[];
		public ScanChar scanData[];
		/**
		 * Saved outer scan string and position while scanData walks a PAT or VAR sub-sequence;
		 * scanChar is the outer character whose scanSize counts the sub-sequence's matches.
		 */
		public ScanChar scanDataTemp[];
		public ScanChar scanChar;
		public int	scanPos;
		public int	scanPosTemp;
		/**
		 * Length of the last full match in buffered characters; actions flush this many.
		 */
		public int	scanSize;
		public boolean  scanPattern;
		public boolean  scanFormat;
	
		//--------------------------------------------
		// Members: Action information
		//--------------------------------------------
		public boolean  actnOnce;		   // Flag: 'once-only' action
		/**
		 * Meaning depends on actionId: target CST index, discard or quiet count, PIN mode, event
		 * id, or the active combo half (0 start, 1 end); actnData2 is the PIN length index.
		 */
		public int	actnData1;
		public int	actnData2;
		/**
		 * Usually the DataStreamChar[] output format; a ComboActionInfo for start/end combos and a
		 * ScanVariable for STORE. actnInfo2 holds the reply text.
		 */
		public Object   actnInfo1;
		public Object   actnInfo2;
		
		/**
		 * Marks an action that createActionLists leaves out of every list.
		 */
		public static final int UNKNOWN		= Integer.MIN_VALUE;
		
		
		
		public ActionInfo()
		{
		}
		
		
		public ActionInfo( CSTable ownerCst, int Id, ConfigEntry entry )
		{
			//--------------------------------------------
			// Construct the action objects from the specified entry
			//--------------------------------------------
			this.Id	 = Id;
			this.ownerCst = ownerCst;

			// Each once-only entry raises the owner CST's NOnce.
			if( entry.isOnce() ) {
				actnOnce = true;
				this.ownerCst.NOnce++;
			}
			else {
				actnOnce = false;
			}

			actnInfo2  = null;
			actnInfo1  = null;
			
			// getKind chooses the create method; an unknown kind marks the action UNKNOWN.
			switch( entry.getKind() ) {
				case 0:
				createReplace( entry );
				break;
			
				case 1:
				createRemove( entry );
				break;
			
				case 2:
				createInsert( entry );
				break;
			
				case 3:
				createFlush( entry );
				break;
			
				case 4:
				createQuiet( entry );
				break;
			
				case 5:
				createCstSelect( entry );
				break;
			
				case 6:
				createSkipGfx( entry );
				break;
			
				case 7:
				createCstON( entry );
				break;
			
				case 8:
				createCstOFF( entry );
				break;
			
				case 9:
				createCstReset( entry );
				break;
			
				case 10:
				createReply( entry );
				break;
			
				case 11:
				createEvent( entry );
				break;

				case 12:
				createStore( entry );
				break;
					
				case 13:
				createResetAllVariables( entry );
				break;
			
				default:
				this.Id = UNKNOWN;
				break;
			}
		}		 
	
		
		
		/**
		 * Debug text in three aligned lines: raw values, one type symbol per character, and an
		 * attribute symbol wherever the attribute is exactly one of the listed values.
		 */
		public String ToString()
		{
			String dataSrc = new String( "INPUT: '" );
			String dataTyp = new String( " TYPE: '" );
			String dataAtt = new String( " ATTR: '" );
			
			for( int i = 0; i < scanString.length; i++ ) {
				dataSrc += scanString[ i ].value;
				switch( scanString[ i ].type ) {
					case ScanChar.EQ:
					dataTyp += "=";
					break;
									 
					case ScanChar.DC:
					dataTyp += "?";
					break;
		
					case ScanChar.DCX:
					dataTyp += "!";
					break;
			
					case ScanChar.IC:
					dataTyp += "+";
					break;
			
					case ScanChar.PAT:
					dataTyp += "P";
					break;
		
					case ScanChar.CSET:
					dataTyp += "C";
					break;
					
					case ScanChar.FMT:
					dataTyp += "F";
					break;
			
					case ScanChar.VAR:
					dataTyp += "V";
					break;
			
					default:
					dataTyp += ".";
					break;
			   }
			   
			   switch( scanString[ i ].attr ) {
					case 1:
					dataAtt += ">";
					break;
		
					case 2:
					dataAtt += "<";
					break;
		
					case 4:
					dataAtt += "n";
					break;
		
					case 16:
					dataAtt += "|";
					break;
		
					default:
					dataAtt += ".";
					break;
			   }
			}
			
			return(  dataSrc + "'\r\n" + dataTyp + "'\r\n" + dataAtt + "'" );
		}

	
		
		/**************************************************
		 * DESCRIPTION:
		 *		Assigns initial scan data from specified entry
		 * 
		 **************************************************/
		public void initialize( ConfigEntry entry )
		{
			// Decodes each entry code into a ScanChar and resolves PAT, CSET, FMT and VAR
			// references through ScanObjects; a resolved reference stores its list index in value
			// and the object in scanObj, while an unresolved one keeps its id and gets no object.
			ScanObjects scanObjs = ownerCst.scanObjs;
			DataStream dataStream = ownerCst.dataStream;
			char scanSrc[] = entry.getScanChars( true );
			ScanChar chr;
			Vector	  scanDst = new Vector();
			try {
				for( int i = 0; i < scanSrc.length; i++ ) {
					chr = new ScanChar( scanSrc[ i ] );
					switch( chr.type ) {
						case ScanChar.PAT:
						ScanPattern scanPattern;
						if( ( scanPattern = scanObjs.getPattern( chr.value ) ) != null ) {
							chr.value  = (char) scanPattern.index;
							chr.scanObj   = scanPattern;
						}
						break;
		
						case ScanChar.CSET:
						ScanCharSet scanCharSet;
						if( ( scanCharSet = scanObjs.getCharSet( chr.value ) ) != null ) {
							chr.value  = (char) scanCharSet.index;
							chr.scanObj   = scanCharSet;
						}
						break;
			
						case ScanChar.FMT:
						ScanFormat scanFormat;
						if( ( scanFormat = scanObjs.getFormat( chr.value ) ) != null ) {
							chr.value  = (char) scanFormat.index;
							// Each FMT scan character gets its own ScanFormatInfo, because
							// matching keeps per-occurrence progress in it.
							chr.scanObj   = new ScanFormatInfo( scanFormat );
						}
						break;
		
						case ScanChar.VAR:
						ScanVariable scanVariable;
						if( ( scanVariable = scanObjs.getVariable( chr.value ) ) != null ) {
							chr.value  = (char) scanVariable.index;
							chr.scanObj   = scanVariable;
						}
						break;
					}
					scanDst.add( chr );
				}
				
				this.scanString = new ScanChar[ scanDst.size() ];
				scanDst.copyInto( this.scanString );
				// Marks the last character as TERMINATOR, so that isLast can detect a full match.
				this.scanString[ this.scanString.length - 1 ].setAttr( ScanChar.TERMINATOR );
				this.scanUseData = this.scanString;
			}
			catch (Exception e) {
				System.out.println( "ActionInfo.initialize: " + e.toString() );
			}
		}
		
		
		
		/**
		* getDataStreamFormat
		*
		* DESCRIPTION:
		*		get data stream format
		*/
		public DataStreamChar[] getDataStreamFormat( char[] formatSrc, boolean expandAutoChars )
		{
			// Turns the entry's output codes into a format whose scan-character references point
			// at this action's scan string.
			return( ownerCst.dataStream.createFormat( scanString, formatSrc, true ) );
		}

		
		
		/**
		* toCount
		*
		* DESCRIPTION:
		* 		convert the input chars to their respective count value
		*/
		private int toCount( char countSrc[] )
		{
			return( parseDecimal( countSrc ) );
		}
		
		
		
		/**
		* parseDecimal
		*
		* DESCRIPTION:
		* 		parse the six digit decimal value from the input source
		*/
		private int parseDecimal( char countSrc[] )
		{
			// Reads exactly the first six characters as decimal digits, each as its low byte minus
			// '0', most significant first; '000120' gives 120.
			int decimal = 0, expon = 1;
			for( int i = 5; i >= 0; i-- ) {
				decimal += ( (int) (countSrc[ i ] & 0xFF ) - 48 ) * expon;
				expon *= 10;
			}
			return decimal;
		}
		
		
		
		/**
		* createCstON
		*
		* DESCRIPTION:
		* 		create cst on for the specified entry
		*/
		public void createCstON( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 1;
			this.priority = 2;
			this.actionId = CST_ON;
			// A CST with a CST-on action starts switched off, waiting in list 1 for that action.
			ownerCst.cstON = false;
		}
		
		
		
		/**
		* createCstOFF
		*
		* DESCRIPTION:
		* 		create cst off for the specified entry
		*/
		public void createCstOFF( ConfigEntry entry )
		{
			// Scanned while the CST is on (list 0), at the lowest priority.
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 0;
			this.actionId = CST_OFF;
		}
	
		 
		
		/**
		* createCstSelect
		*
		* DESCRIPTION:
		* 		create cst select for the specified entry
		*/
		public void createCstSelect( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 1;
			this.actionId = CST_SELECT;
			// Resolve the CST named by the entry
			if( ( this.actnData1 = ownerCst.findCstIndex( entry.getText( false ) ) ) == -1 ) {
				TestPaa.this.log.addErrorMsg( "========================================\r\n" +
							  "ERROR: CST-SELECT'" + entry.getText( false ) + "'\r\n" +
							  "       The specified CST does not exist!\r\n" +
							  "========================================\r\n\r\n" );
			}
		}
		
		
		
		/**
		* createCstReset
		*
		* DESCRIPTION:
		* 		create the command to reset the cst
		*/
		public void createCstReset( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 0;
			this.actionId = CST_RESET;
			
			// The echo format is the scan string itself, so the matched text is printed back
			// unchanged.
			Vector vector = new Vector();
			for( int i = 0; i < this.scanString.length; i++ )
				vector.add( new DataStreamChar( this.scanString[ i ] ) );
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
		
		 
		
		/**
		* createReplace
		*
		* DESCRIPTION:
		* 		create a replace action.  Replacement data is only output if
		*	  the pattern is found in the data stream.
		*/
		public void createReplace( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 1;
			this.actionId = REPLACE;
			
			// Replacement codes may refer back to matched pattern characters, so parts of the
			// match can reappear in the replacement.
			this.actnInfo1 = getDataStreamFormat( entry.getChars( true, true ), true );
		}
		
	
		/**
		 * No format is built, so a match is simply dropped.
		 */
		public void createRemove( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 1;
			this.actionId = REMOVE;
		}
	
		
		public void createInsert( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 1;
			this.actionId = INSERT;

			Vector vector = new Vector();
				
			// Format outData according to the outData template
			DataStreamChar[] formatData = getDataStreamFormat( entry.getChars( true, true ), false );
			
			// Create outData according to the input attributes and template data
			for( int i = 0; i < this.scanString.length; i++ ) {
				// Attribute bit 1 puts the template before the character and bit 2 after it; for
				// scan 'ab' with bit 2 on 'b', the output is a, b, template.
				ScanChar chr = this.scanString[ i ];
				if( chr.testAttr( (byte) 1 ) ) {	 // precede outData with template data
					vector.add( new DataStreamChar( formatData ) );
					vector.add( new DataStreamChar( chr ) );
					continue;
				}
				else if( chr.testAttr( (byte) 2 ) ) { // append template data to outData
					vector.add( new DataStreamChar( chr ) );
					vector.add( new DataStreamChar( formatData ) );
					continue;
				}
				
				vector.add( new DataStreamChar( chr ) );
			}
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
		
		
		
		/**
		 * Classifies the scan string by its marked characters: attribute bit 1 marks the start, 2
		 * the end, 4 the count, and 16 the split point for start/end combos.
		 */
		public void createFlush( ConfigEntry entry )
		{
			this.initialize( entry );
	
			ScanChar	chr;
			int		pos[] = new int[ 4 ];
			pos[ 3 ] = -1;
			pos[ 2 ] = -1;
			pos[ 1 ] = -1;
			pos[ 0 ] = -1;
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = (ScanChar) this.scanString[ i ];
				// The else-if chain gives each character at most one of the roles start, end or
				// count, start first; the split bit 16 is checked on its own.
				if( ( pos[ 0 ] == -1 ) &&
				 ( chr.testAttr( (byte) 1 ) ) )
					pos[ 0 ] = i;
				else if( ( pos[ 2 ] == -1 ) &&
					 ( chr.testAttr( (byte) 2 ) ) )
					pos[ 2 ] = i;
				else if( ( pos[ 3 ] == -1 ) &&
					 ( chr.testAttr( (byte) 4 ) ) )
					pos[ 3 ] = i;
	
				if( ( pos[ 1 ] == -1 ) &&
					( chr.testAttr( (byte) 16 ) ) )
					pos[ 1 ] = i;
			}
	
			// Start plus end plus split makes a combo and start alone a flush-start; otherwise
			// end, then count; with none the action is unknown.
			if( pos[ 0 ] != -1 ) {
				if( ( pos[ 1 ] != -1 ) &&
					( pos[ 2 ] != -1 ) ) {
					createFlushStartEnd( entry, pos );
				}
				else {
					createFlushStart( entry, pos );
				}
			}
			else if( pos[ 2 ] != -1 ) {
				createFlushEnd( entry, pos );
			}
			else if( pos[ 3 ] != -1 ) {
				createFlushCount( entry, pos );
			}
			else {
				this.Id = UNKNOWN;
			}
		}
		
	
		
		public void createFlushStart( ConfigEntry entry, int pos[] )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = FLUSH_START;
			
			Vector vector = new Vector();
			
			// Format input data according to the output data template
			DataStreamChar[] formatData = getDataStreamFormat( entry.getChars( true, true ), false );
			
			// Echoes the scan characters before the start mark, then the template; the marked
			// character and everything after it are not echoed.
			for( int i = 0; i < pos[ 0 ]; i++ ) {
				ScanChar chr = (ScanChar) this.scanString[ i ];
				vector.add( new DataStreamChar( chr ) );
			}	 
			vector.add( new DataStreamChar( formatData ) );
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
	
		
		
		/**
		 * format0 is the characters before the start mark plus the template, format1 the
		 * characters after the end mark, and the scan string is split at pos[1]. Six characters
		 * with start 1, split 3 and end 4 give format0 = char 0 + template, format1 = char 5, and
		 * parts of chars 0-2 and 3-5.
		 */
		public void createFlushStartEnd( ConfigEntry entry, int pos[] )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = FLUSH_START_END;
			
			Vector vector = new Vector();
			Vector vector1 = new Vector();
			ScanChar chr;
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
			
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = (ScanChar) this.scanString[ i ];
				if( i < pos[ 0 ] ) {
					vector.add( new DataStreamChar( chr ) );
				}
				if( i > pos[ 2 ] ) {
					vector1.add( new DataStreamChar( chr ) );
				}
			}
			vector.add( new DataStreamChar( chrTpl ) );
			
			ComboActionInfo actnInfo1 = new ComboActionInfo( this, pos[ 1 ] );
				
			actnInfo1.actnOnce = this.actnOnce;
			actnInfo1.format0 = new DataStreamChar[ vector.size() ];
			actnInfo1.format1 = new DataStreamChar[ vector1.size() ];
			
			vector.copyInto( actnInfo1.format0 );
			vector1.copyInto( actnInfo1.format1 );
			
			// The action first scans for the start part.
			this.scanString = this.scanUseData = actnInfo1.scanString0;
			this.actnData1  = 0;
			this.actnInfo1  = actnInfo1;
		}
	
	
		
		/**
		 * Scanned in flush mode (list 2); echoes the template followed by the characters after the
		 * end mark.
		 */
		public void createFlushEnd( ConfigEntry entry, int[] pos )
		{
			this.listId   = 2;
			this.priority = 1;
			this.actionId = FLUSH_END;

			Vector vector = new Vector();
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
		
			vector.add( new DataStreamChar( chrTpl ) );
			
			for( int i = pos[ 2 ] + 1; i < this.scanString.length; i++ ) {
				ScanChar chr = (ScanChar) this.scanString[ i ];
				vector.add( new DataStreamChar( chr ) );
			}	 
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
	
	
		
		/**
		 * actnData1 starts as the six-digit count, and each scan character from the count mark on
		 * uses up one count instead of being echoed. Count 10 with a five-character scan and the
		 * mark at 2 skips characters 2-4 and leaves 7; count 2 echoes character 4 and leaves 0.
		 */
		public void createFlushCount( ConfigEntry entry, int[] pos )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = FLUSH_COUNT;
			
			this.actnData1 = parseDecimal( entry.getChars( false, false ) );
			
			Vector vector = new Vector();
			ScanChar chr;
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
			
			for( int i = 0; i < pos[ 3 ]; i++ ) {
				chr = (ScanChar) this.scanString[ i ];
				vector.add( new DataStreamChar( chr ) );
			}	 
			
			vector.add( new DataStreamChar( chrTpl ) );
			
			for( int i = pos[ 3 ]; i < this.scanString.length; i++ ) {
				if( this.actnData1 > 0 ) {
					this.actnData1--;
				}
				else {
					chr = (ScanChar) this.scanString[ i ];
					vector.add( new DataStreamChar( chr ) );
				}
			}
			
			if( vector.size() > 0 ) {
				this.actnInfo1 = new DataStreamChar[ vector.size() ];
				vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
			}
			else {
				this.actnInfo1 = null;
			}
		}
		
		
		
		/**
		 * Same classification as createFlush, for quiet actions.
		 */
		public void createQuiet( ConfigEntry entry )
		{
			this.initialize( entry );
	
			ScanChar	chr;
			int		pos[] = new int[ 4 ];
			pos[ 3 ] = -1;
			pos[ 2 ] = -1;
			pos[ 1 ] = -1;
			pos[ 0 ] = -1;
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = (ScanChar) this.scanString[ i ];
				if( ( pos[ 0 ] == -1 ) &&
				 ( chr.testAttr( (byte) 1 ) ) )
					pos[ 0 ] = i;
				else if( ( pos[ 2 ] == -1 ) &&
					 ( chr.testAttr( (byte) 2 ) ) )
					pos[ 2 ] = i;
				else if( ( pos[ 3 ] == -1 ) &&
					 ( chr.testAttr( (byte) 4 ) ) )
					pos[ 3 ] = i;
	
				if( ( pos[ 1 ] == -1 ) &&
					( chr.testAttr( (byte) 16 ) ) )
					pos[ 1 ] = i;
			}
	
			if( pos[ 0 ] != -1 ) {
				if( ( pos[ 1 ] != -1 ) &&
					( pos[ 2 ] != -1 ) ) {
					createQuietStartEnd( entry, pos );
				}
				else {
					createQuietStart( entry, pos );
				}
			}
			else if( pos[ 2 ] != -1 ) {
				createQuietEnd( entry, pos );
			}
			else if( pos[ 3 ] != -1 ) {
				createQuietCount( entry, pos );
			}
			else {
				this.Id = UNKNOWN;
			}
		}
		
		
		
		/**
		 * Echoes the whole scan string with the template inserted after the start mark.
		 */
		public void createQuietStart( ConfigEntry entry, int pos[] )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = QUIET_START;

			Vector vector = new Vector();
			ScanChar chr;

			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
		
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = this.scanString[ i ];
			   vector.add( new DataStreamChar( chr ) );
			   if( i == pos[ 0 ] )
					vector.add( new DataStreamChar( chrTpl ) );
			} 
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
	
		
		
		/**
		 * The start-part echo is the characters before the split, with the template after the
		 * start mark; the end-part echo is every character from the split on.
		 */
		public void createQuietStartEnd( ConfigEntry entry, int pos[] )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = QUIET_START_END;
			
			Vector vector = new Vector();
			Vector vector1 = new Vector();
			ScanChar chr;
			
			DataStreamChar[] chrTpl	= getDataStreamFormat( entry.getChars( true, true ), false );
			
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = this.scanString[ i ];
				
				if( i < pos[ 1 ] ) {
					vector.add( new DataStreamChar( chr ) );
					if( i == pos[ 0 ] )
						vector.add( new DataStreamChar( chrTpl ) );
				}
				else {
					vector1.add( new DataStreamChar( chr ) );
				}   
			}
			
			ComboActionInfo actnInfo1 = new ComboActionInfo( this, pos[ 1 ] );
				
			actnInfo1.format0 = new DataStreamChar[ vector.size() ];
			actnInfo1.format1 = new DataStreamChar[ vector1.size() ];
			
			vector.copyInto( actnInfo1.format0 );
			vector1.copyInto( actnInfo1.format1 );
			
			this.scanString = this.scanUseData = actnInfo1.scanString0;
			this.actnData1  = 0;
			this.actnInfo1  = actnInfo1;
		}
	
	
		
		/**
		 * Scanned in quiet mode (list 3); the template goes before the end mark.
		 */
		public void createQuietEnd( ConfigEntry entry, int pos[] )
		{
			this.listId   = 3;
			this.priority = 1;
			this.actionId = QUIET_END;

			Vector vector = new Vector();
			ScanChar chr;
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
				
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = this.scanString[ i ];
				if( i == pos[ 2 ] )
					vector.add( new DataStreamChar( chrTpl ) );
				vector.add( new DataStreamChar( chr ) );
			}
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
	
	
		
		public void createQuietCount( ConfigEntry entry, int pos[] )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = QUIET_COUNT;
			
			// The decoded count is reduced by the scan characters from the count mark on, which
			// the match already covers; count 10, a five-character scan and the mark at 2 give 10
			// - 3 = 7.
			this.actnData1 = toCount( entry.getChars( false, false ) );
			// Deduct the part of the quiet-count already covered by the scan string
			this.actnData1 -= ( this.scanString.length - pos[ 3 ] );
	
			Vector vector = new Vector();
			ScanChar chr;
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
			
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = this.scanString[ i ];
				if( i == pos[ 3 ] )
					vector.add( new DataStreamChar( chrTpl ) );
				vector.add( new DataStreamChar( chr ) );
			}
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
		
		
		
		/**
		 * Every marked character calls a create method, so when several are marked the last one
		 * decides; attribute bits 1, 2 and 4 give PIN modes 1 to 3, and bit 8 a DTP action.
		 */
		public void createSkipGfx( ConfigEntry entry )
		{
			this.initialize( entry );
			
			for( int i = 0; i < this.scanString.length; i++ ) {
				ScanChar chr = this.scanString[ i ];
				if( chr.testAttr( (byte) 1 ) )
					createSkipGfxPIN( entry, i, 1 );
				else if( chr.testAttr( (byte) 2 ) )
					createSkipGfxPIN( entry, i, 2 );
				else if( chr.testAttr( (byte) 4 ) )
					createSkipGfxPIN( entry, i, 3 );
				else if( chr.testAttr( (byte) 8 ) )
					createSkipGfxDTP( entry, i );
			}
			if( ( this.actionId != SKIP_GFX_PIN ) && ( this.actionId != SKIP_GFX_DTP ) )
				this.Id = UNKNOWN;
		}
		
		
		
		/**
		 * actnData1 is the multiplier for the length bytes, actnData2 the buffer index of the
		 * first length byte.
		 */
		public void createSkipGfxPIN( ConfigEntry entry, int pin, int termMode )
		{
			ScanChar chr;
			this.listId   = 0;
			this.priority = 1;
			this.actionId = SKIP_GFX_PIN;
			this.actnData1   = termMode;

			this.actnData2   = pin + 1;	// "+1" skips the PIN itself
			
			Vector vector = new Vector();
			
		   // xtra is pin+3-length, the number of length bytes missing after the PIN: 2 when the
		   // PIN is the last char, 1 when it is one from last. In that case one or two DC '?'
		   // length bytes are appended so the scan also captures the length bytes actionSkipGfxPIN
		   // reads.
		   int xtra = pin + 3 - this.scanString.length;
		
			if( ( xtra > 0 ) && ( xtra < 3 ) ) {  // Input was not complete, modify scan string
				int len = this.scanString.length;
				// The old last character stops being the terminator, since DC length characters
				// are appended after it.
				this.scanString[ len - 1 ].clearAttr( ScanChar.TERMINATOR );
				for( int i = 0; i < len; i++ ) {
					chr = this.scanString[ i ];
					vector.add( chr );
				}
		
				// Append wildcard length bytes
				if( xtra == 1 ) {
					chr = new ScanChar( '?', ScanChar.DC, ScanChar.TERMINATOR );
					vector.add( chr );
				}
				else {
					chr = new ScanChar( '?', ScanChar.DC, (byte) 0x00 );
					vector.add( chr );
					chr = new ScanChar( '?', ScanChar.DC, ScanChar.TERMINATOR );
					vector.add( chr );
				}
		
				this.scanString = new ScanChar[ vector.size() ];
				vector.copyInto( this.scanString );
				this.scanUseData = this.scanString;
			}
			
			vector.clear();
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
			
			// Echoes the whole scan string with the template after the PIN character.
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = (ScanChar) this.scanString[ i ];
				vector.add( new DataStreamChar( chr ) );
				if( i == pin )
					vector.add( new DataStreamChar( chrTpl ) );
			}
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
	
	
		
		/**
		 * Echoes the whole scan string with the template after the DTP character.
		 */
		public void createSkipGfxDTP( ConfigEntry entry, int dtp )
		{
			this.listId   = 0;
			this.priority = 1;
			this.actionId = SKIP_GFX_DTP;
			
			Vector vector = new Vector();
			ScanChar chr;
			
			// Format input data according to the output data template
			DataStreamChar[] chrTpl = getDataStreamFormat( entry.getChars( true, true ), false );
		
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = this.scanString[ i ];
			   vector.add( new DataStreamChar( chr ) );
			   if( i == dtp )
					vector.add( new DataStreamChar( chrTpl ) );
			} 
				
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
		
	
		
		public void createReply( ConfigEntry entry )
		{
			this.initialize( entry );		 
			this.listId   = 0;
			this.priority = 1;
			this.actionId = REPLY;
			
			ScanChar chr;
			Vector vector = new Vector();
			String replyText = new String( "" );
			
			// Build the readable reply text
			char[] chrSrc = entry.getChars( true, true );		
			// Builds a readable form of the reply for the log: protocol references by protocol
			// name, control characters by name, printable ASCII as is, anything else as hex.
			for( int i = 0; i < chrSrc.length; i++ ) {
				if( ( chrSrc[ i ] & 0xF000 ) == 0x8000 )		// Protocol reference
					replyText += "<" +
					ownerCst.scanObjs.getProtocol( chrSrc[ i ] & 0x00FF ).protocol.getName() + ">";
				else if( chrSrc[ i ] <= 0x1F )
					replyText += ControlCharNames.names[ chrSrc[ i ] ];
				else if( chrSrc[ i ] <= 0x7F )
					replyText += chrSrc[ i ];
				else
					replyText += "<0x" + Integer.toHexString( chrSrc[ i ] ) + ">";
			}
			
			// Scan characters with attribute bit 1 are consumed; the rest are echoed.
			for( int i = 0; i < this.scanString.length; i++ ) {
				chr = (ScanChar) this.scanString[ i ];
				if( !chr.testAttr( (byte) 1 ) )
					vector.add( new DataStreamChar( chr ) );
			}
			
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
			this.actnInfo2 = replyText;
		}
		
			
		
		public void createEvent( ConfigEntry entry )
		{
			this.initialize( entry );		 
			this.listId   = 0;
			this.priority = 1;
			this.actionId = EVENT;
			
			char[] eventChrs = entry.getEventChars();
			// The event id is taken only when the entry gives exactly one event character;
			// otherwise actnData1 stays 0.
			if( eventChrs.length == 1 )
				this.actnData1 = eventChrs[ 0 ];
			
			Vector vector = new Vector();
			for( int i = 0; i < this.scanString.length; i++ ) {
				if( !this.scanString[ i ].testAttr( (byte) 1 ) )
					vector.add( new DataStreamChar( this.scanString[ i ] ) );
			}
				
			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}
	
		
		
		public void createStore( ConfigEntry entry )
		{
			this.initialize( entry );		 
			this.listId   = 0;
			this.priority = 1;
			this.actionId = STORE;
			// The first character of the entry text is the variable id looked up in ScanObjects.
			char id = entry.getText( false ).charAt(0);
			this.actnInfo1 = ownerCst.scanObjs.getVariable( id );
		}
		
		 

		/**
		 * Scanned at the lowest priority; the echo format is the scan string itself.
		 */
		public void createResetAllVariables( ConfigEntry entry )
		{
			this.initialize( entry );
			this.listId   = 0;
			this.priority = 0;
			this.actionId = RESET_ALL_VARIABLES;

			Vector vector = new Vector();
			for( int i = 0; i < this.scanString.length; i++ )
				vector.add( new DataStreamChar( this.scanString[ i ] ) );

			this.actnInfo1 = new DataStreamChar[ vector.size() ];
			vector.copyInto( (DataStreamChar[]) this.actnInfo1 );
		}	
	}

	
	/***********************************
			CLASS: ComboActionInfo
	************************************/
	private class ComboActionInfo
	{
		/**
		 * scanString0 is the start part and scanString1 the end part of the split scan string;
		 * format0 and format1 are printed when the matching part completes.
		 */
		public ScanChar scanString0[];
		public ScanChar scanString1[];
		public DataStreamChar format0[];		// DataStreamChar[]
		public DataStreamChar format1[];		// DataStreamChar[]
		public boolean  actnOnce;
		/**
		 * Holds only the owning action, so no other action is scanned while the combo waits for
		 * its end part.
		 */
		public Vector   actionList;				// Vector{ActionInfo}
		
		
		
		public ComboActionInfo()
		{
		}
		
		
		
		public ComboActionInfo( ActionInfo actionInfo, int n )
		{
			// Split the scan string into the start and end parts
			int i0, i1;
			// Elements 0..n-1 go to the start part and the rest to the end part; n must leave both
			// parts non-empty, since the last element of each is marked TERMINATOR.
			i0 = n;
			i1 = actionInfo.scanString.length - n;
			this.scanString0 = new ScanChar[ i0 ];
			this.scanString1 = new ScanChar[ i1 ];
			this.actionList  = new Vector();
			i0 = i1 = 0;
			for( int i = 0; i < actionInfo.scanString.length; i++ ) {
				if( i < n )
					this.scanString0[ i0++ ] = (ScanChar) actionInfo.scanString[ i ];
				else
					this.scanString1[ i1++ ] = (ScanChar) actionInfo.scanString[ i ];
			}
			
			// Mark the end of each part
			this.scanString0[ i0 - 1 ].setAttr( ScanChar.TERMINATOR );
			this.scanString1[ i1 - 1 ].setAttr( ScanChar.TERMINATOR );
			
			// Action list used while waiting for the end part
			this.actionList.add( actionInfo );				
		}

	}



	/*********************************
			CLASS: ScanObjects
	***********************************/
	private class ScanObjects
	{
		private EntityTable entityTable;

		public Vector   scanCharSetList;			// Vector{ScanCharSet}
		public Vector   scanPatternList;			// Vector{ScanPattern}
		public Vector   scanFormatList;				// Vector{ScanFormat}
		public Vector   scanVariableList;			// Vector{ScanVariable}
		public Vector   scanProtocolList;			// Vector{ScanProtocol}

		
		
		public ScanObjects()
		{
		}
		
		
		
		public ScanObjects( EntityTable entityTable )
		{
			this.entityTable = entityTable;
			scanCharSetList = new Vector();
			scanPatternList = new Vector();
			scanFormatList  = new Vector();
			scanVariableList = new Vector();
			scanProtocolList = new Vector();
			// Character sets come first, because patterns and formats resolve their CSET
			// characters through getCharSet.
			createCharSets();
			createPatterns();
			createVariables();
			createFormats();
			createProtocols();
		}
		
		
		
		/**
		 * Linear search by id; as a side effect the found object's index is set to its list
		 * position, which callers then copy into ScanChar.value.
		 */
		public ScanCharSet getCharSet( int id )
		{
			ScanCharSet scanCharSet;
			for( int i = 0; i < scanCharSetList.size(); i++ ) {
				scanCharSet = (ScanCharSet) scanCharSetList.elementAt( i );
				if( scanCharSet.id == id ) {
					scanCharSet.index = i;
					return scanCharSet;
				}
			}
			return null;
		}
		
		
		
		public ScanPattern getPattern( int Id )
		{
			ScanPattern scanPattern;
			for( int i = 0; i < scanPatternList.size(); i++ ) {
				scanPattern = (ScanPattern) scanPatternList.elementAt( i );
				if( scanPattern.Id == Id ) {
					scanPattern.index = i;
					return scanPattern;
				}
			}
			return null;
		}
		
		
		
		public ScanFormat getFormat( int Id )
		{
			ScanFormat scanFormat;
			for( int i = 0; i < scanFormatList.size(); i++ ) {
				scanFormat = (ScanFormat) scanFormatList.elementAt( i );
				if( scanFormat.Id == Id ) {
					scanFormat.index = i;
					return scanFormat;
				}
			}
			return null;
		}
		
		
		
		public ScanVariable getVariable( int Id )
		{
			ScanVariable scanVariable;
			for( int i = 0; i < scanVariableList.size(); i++ ) {
				scanVariable = (ScanVariable) scanVariableList.elementAt( i );
				if( scanVariable.Id == Id ) {
					scanVariable.index = i;
					return scanVariable;
				}
			}
			return null;
		}
		
		
		
		/**
		 * Empties every variable, so VAR characters stop matching until the next STORE.
		 */
		public void resetAllVariables()
		{
			for( int i = 0; i < scanVariableList.size(); i++ )
				( (ScanVariable) scanVariableList.elementAt( i ) ).reset();
		}
		
		
		
		public ScanProtocol getProtocol( int id )
		{
			ScanProtocol scanProtocol;
			for( int i = 0; i < scanProtocolList.size(); i++ ) {
				scanProtocol = (ScanProtocol) scanProtocolList.elementAt( i );
				if( scanProtocol.Id == id ) {
					scanProtocol.index = i;
					return scanProtocol;
				}
			}
			return null;
		}
		
		
		
		/**
		 * Probes entity ids 0..255 of kind 1; each one found becomes a bit set with the same id.
		 */
		private void createCharSets()
		{
			try {
				PatternCharacter character;
				for( int i = 0; i < 256; i++ ) {
					if( ( character = lookupCharacter( i ) ) != null )
						scanCharSetList.add( new ScanCharSet( i, character.getRange() ) );
				}
			}
			catch (Exception e) {
				System.out.println( "ScanObjects.createCharSets: " + e.toString() );
			}
		}

		
		

		/**
		 * Pattern characters of type CSET are resolved to their set objects, the same way
		 * ActionInfo.initialize does it.
		 */
		private void createPatterns()
		{
			try {
				ScanPattern scanPattern;
				ScanChar scanChar[];
				ScanCharSet scanCharSet;
				Pattern pattern;
				for( int i = 0; i < 256; i++ ) {
					if( ( pattern = lookupPattern( i ) ) != null ) {
						scanPattern = new ScanPattern( i, pattern );
						scanChar = scanPattern.scanChar;
						for( int i1 = 0; i1 < scanChar.length; i1++ ) {
							if( ( scanChar[ i1 ].type == ScanChar.CSET ) &&
							(  ( scanCharSet = getCharSet( scanChar[ i1 ].value )) != null ) ) {
								scanChar[ i1 ].value  = (char) scanCharSet.index;
								scanChar[ i1 ].scanObj   = scanCharSet;
							}
						}
						scanPatternList.add( scanPattern );
					}
				}
			}
			catch (Exception e) {
				System.out.println( "ScanObjects.createStdPatterns: " + e.toString() );
			}
		}
		
		
		
		/**
		 * A format has exactly three parts (start delimiter, body, end delimiter), so the loop
		 * checks three characters.
		 */
		private void createFormats()
		{
			try {
				ScanFormat scanFormat;
				ScanChar scanChar[];
				ScanCharSet scanCharSet;
				FormattedPattern pattern;
				for( int i = 0; i < 256; i++ ) {
					if( ( pattern = lookupFormat( i ) ) != null ) {
						scanFormat = new ScanFormat( i, pattern );
						scanChar = scanFormat.scanChar;
						for( int i1 = 0; i1 < 3; i1++ ) {
							if( ( scanChar[ i1 ].type == ScanChar.CSET ) &&
									(  ( scanCharSet = getCharSet( scanChar[ i1 ].value )) != null ) ) {
								scanChar[ i1 ].value  = (char) scanCharSet.index;
								scanChar[ i1 ].scanObj   = scanCharSet;
							}
						}
						scanFormatList.add( scanFormat );
					}
				}
			}
			catch (Exception e) {
				System.out.println( "ScanObjects.createFmtPatterns: " + e.toString() );
			}
		}

		
		
		private void createVariables()
		{
			Vector vector = new Vector();
			try {
				ScanVariable scanVariable;
				PaaVariable scanVar;
				for( int i = 0; i < 256; i++ ) {
					if( ( scanVar = lookupVariable( i ) ) != null ) {
						scanVariable = new ScanVariable( i, scanVar );
						scanVariableList.add( scanVariable );
					}
				}
			}
			catch (Exception e) {
				System.out.println( "ScanObjects.createVarPatterns: " + e.toString() );
			}
		}

		
		
		private void createProtocols()
		{
			try {
				ScanProtocol scanProtocol;
				StatusProtocol protocol;
				for( int i = 0; i < 256; i++ ) {
					if( ( protocol = lookupProtocol( i ) ) != null ) {
						scanProtocol = new ScanProtocol( i, protocol );
						scanProtocolList.add( scanProtocol );
					}
				}
			}
			catch (Exception e) {
				System.out.println( "ScanObjects.createProtocols: " + e.toString() );
			}
		}

		
		
		public String debugInfo()
		{
			String text = new String();
			
			text = "ScanCharSetList[" + scanCharSetList.size() + "]\r\n";
			if( scanCharSetList.size() > 0 ) {
				for( int i = 0; i < scanCharSetList.size(); i++ )
					text += "- " + ((ScanCharSet) scanCharSetList.elementAt( i )).debugInfo() + "\r\n";
			}
			else
				text += "\r\n";
				
			text += "ScanPatternList[" + scanPatternList.size() + "]\r\n"; 
			if( scanPatternList.size() > 0 ) {
				for( int i = 0; i < scanPatternList.size(); i++ )
					text += "- " + ((ScanPattern) scanPatternList.elementAt( i )).debugInfo() + "\r\n";
			}
			else
				text += "\r\n";
				
			text += "ScanFormatList[" + scanFormatList.size() + "]\r\n"; 
			if( scanFormatList.size() > 0 ) {
				for( int i = 0; i < scanFormatList.size(); i++ )
					text += "- " + ((ScanFormat) scanFormatList.elementAt( i )).debugInfo() + "\r\n";
			}
			else
				text += "\r\n";
				
			text += "ScanVariableList[" + scanVariableList.size() + "]\r\n"; 
			if( scanVariableList.size() > 0 ) {
				for( int i = 0; i < scanVariableList.size(); i++ )
					text += "- " + ((ScanVariable) scanVariableList.elementAt( i )).debugInfo() + "\r\n";
			}
			else
				text += "\r\n";
				
			text += "ScanProtocolList[" + scanProtocolList.size() + "]\r\n"; 
			if( scanProtocolList.size() > 0 ) {
				for( int i = 0; i < scanProtocolList.size(); i++ )
					text += "- " + ((ScanProtocol) scanProtocolList.elementAt( i )).debugInfo() + "\r\n";
			}
			else
				text += "\r\n";
				
			return text;
		}
		
		
		
		/**
		 * The second argument of getEntity selects the entity kind: 1 character sets, 0 patterns,
		 * 2 formats, 4 variables, 3 protocols.
		 */
		private PatternCharacter lookupCharacter( int Id )
		{
			return( (PatternCharacter) entityTable.getEntity( Id, 1 ) );
		}
		
		
		
		private Pattern lookupPattern( int Id )
		{
			return( (Pattern) entityTable.getEntity( Id, 0 ) );
		}
	
		
		
		private FormattedPattern lookupFormat( int Id )
		{
			return( (FormattedPattern) entityTable.getEntity( Id, 2 ) );
		}
		
		
		
		private PaaVariable lookupVariable( int Id )
		{
			return( (PaaVariable) entityTable.getEntity( Id, 4 ) );
		}
		
		
		
		private StatusProtocol lookupProtocol( int Id )
		{
			return( (StatusProtocol) entityTable.getEntity( Id, 3 ) );
		}
		
	 
	}

	
	
	/***********************************
		CLASS: ScanProtocol
	************************************/
	private class ScanProtocol
	{
		public StatusProtocol protocol;	 // Parent communication-protocol
		public int		Id;					// Sequence ID
		public int		index;				// Index in the 'scan-objects.scanProtocolList'
	
		
		
		public ScanProtocol()
		{
		}
		
		
		
		/**
		 * An id outside 0..255 is marked Integer.MIN_VALUE and gets no protocol.
		 */
		public ScanProtocol( int id, StatusProtocol protocol )
		{
			if( ( id >= 0  ) && ( (int) id <= 0xFF ) ) {
				this.Id = id;
				this.protocol = protocol; 
			}
			else {
				this.Id = Integer.MIN_VALUE;
			}
		}
		
		
		public String debugInfo()
		{
			String text = new String();
			text = "ScanProtocol['" + protocol.getName() + "' Id=" +
				Id;
			return( text + "]" );
		}
		
		
	}	    

	
	/*********************************
		CLASS: ScanVariable
	***********************************/
	private class ScanVariable
	{
		private PaaVariable variable;  // Parent variable record
		private Vector	chars;		  // Vector{ScanChar} - characters collected by STORE
	
		public int		Id;			 // Sequence ID
		public int		index;		  // Index in the 'scanObjects.scanVariableList'
		public ScanChar scanChar[];	 // Stored scan pattern
		public int		size;		   // Size of scan items in the scan pattern.
		
		public ScanVariable()
		{
		}
		
		
		
		/**
		 * An id outside the accepted range is marked Integer.MIN_VALUE and gets no buffers.
		 */
		public ScanVariable( int id, PaaVariable variable )
		{
			if( ( id >= 0 ) && ( (int) id <= 256 ) ) {
				this.Id = id;
				this.variable = variable;
				chars = new Vector();
				this.size = 0;
			}
			else {
				this.Id = Integer.MIN_VALUE;
			}
		}
		
		
	   
		/**
		 * Drops the stored pattern; characters collected for the next store are kept.
		 */
		public void reset()
		{
			scanChar = null;
			this.size = 0;
		}
		
		
		
		public void clear()
		{
			chars.clear();
		}
		
		
		
		public void add( char c )
		{
			chars.add( new ScanChar( c ) );
		}
		
		
		
		public void add( HostChar scanChar )
		{
			chars.add( new ScanChar( scanChar.value ) );
		}
		
		
		
		/**
		 * size is assigned inside the condition, so storing nothing sets size 0, which makes
		 * matchVariable fail even though the old array stays in place.
		 */
		public void store()
		{
			if( ( this.size = chars.size() ) > 0 ) { 
				scanChar = new ScanChar[ this.size ];
				chars.copyInto( scanChar );
				scanChar[ this.size - 1 ].setAttr( ScanChar.TERMINATOR );    
			}
		}
		
		
		/**
		 * Printable ASCII is shown literally, other values through ControlCharNames.
		 */
		public String debugInfo()
		{
			String text = new String();

			char c;
			text = "ScanVariable['" + variable.getName() + "' Id=" +
				Id + " size=" + size + " content='";
			for( int i = 0; i < this.size; i++ ) {
				c = (char) scanChar[ i ].value;
				if( ( c >= 0x20 ) && ( c <= 0x7F ) )
					text += c;
				else
					text += ControlCharNames.names[ c ];
			}
			
			return( text + "']" );
		}
		
	}

	
	
	/*****************************
		CLASS: ScanFormat
	*****************************/
	private class ScanFormat
	{
		public FormattedPattern pattern;
		public int			Id;				 // Sequence ID
		public int			index;			  // Index in the 'scanObjects.scanFormatList'
		public ScanChar		scanChar[];		 // "startDelim, pattern, endDelim"				
		public int			flags;
		
		
		
		public ScanFormat()
		{
		}
		
		
		
		/**
		 * Each part is decoded with ScanChar(char), so delimiters and body can be any scan type;
		 * ScanFormatChar copies them per use.
		 */
		public ScanFormat( int id, FormattedPattern pattern )
		{
			if( ( id >= 0 ) && ( (int) id <= 0xFF ) ) {	
				this.Id = id;
				this.pattern = pattern;
				this.flags = pattern.getFlags();
				scanChar = new ScanChar[ 3 ];		 // 3 elements for start-delim, pattern, end-delim
				scanChar[ 0 ] = new ScanChar( (char) pattern.getStartDelimiter() );
				scanChar[ 1 ] = new ScanChar( (char) pattern.getDataPattern() );
				scanChar[ 2 ] = new ScanChar( (char) pattern.getEndDelimiter() );
			}
			else {
				this.Id = Integer.MIN_VALUE;
			}
		}
		
		
		
		public boolean autoDelimiter()
		{
			return checkFlag( FormattedPattern.FLAG_AUTO_DELIMITER );
		}
		
		
		
		/**
		 * The delimiter tests are inverted, so a missing flag means the delimiter is ignored.
		 */
		public boolean ignoreStartDelimiter()
		{
			return !checkFlag( FormattedPattern.FLAG_START_DELIMITER );
		}

		
		
		public boolean ignoreEndDelimiter()
		{
			return !checkFlag( FormattedPattern.FLAG_END_DELIMITER );
		}

		
		
		public boolean autoDelimiterInclude()
		{
			return checkFlag( FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER );
		}

		
		
		public boolean autoDelimiterFlush()
		{
			return checkFlag( FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER );
		}

		
		
		public boolean checkFlag( int flag )
		{
			return( ( flags & flag ) != 0 );
		}
		
		
		
		public String debugInfo()
		{
			String text = new String();
		
			text = "ScanFormat['" + pattern.getName() + "' Id=" +
					Id;
			return( text + "]" );
		}
		
	}	    

	
	
	/*****************************
		CLASS: ScanFormatInfo
	*****************************/
	private class ScanFormatInfo
	{
		public ScanFormat	   pattern;
		public ScanFormatChar   scanPart[];		
		/**
		 * The part being matched now; matchFormat moves it from start delimiter to body to end
		 * delimiter.
		 */
		public ScanFormatChar   scanChar;		
		/**
		 * scanComplete reports that the format has finished; scanIgnoreLast that the character
		 * which ended it is not part of the match.
		 */
		public boolean		  scanComplete;
		public boolean		  scanIgnoreLast;
		
		
		
		public ScanFormatInfo()
		{
		}
		
		
		
		/**
		 * Each FMT scan character gets fresh parts, so two FMT characters using the same format do
		 * not share progress.
		 */
		public ScanFormatInfo( ScanFormat pattern )
		{
			this.pattern = pattern;
			scanPart = new ScanFormatChar[ 3 ];		 // "startDelim, pattern, endDelim"
			scanPart[ 0 ] = new ScanFormatChar( 0, pattern );
			scanPart[ 1 ] = new ScanFormatChar( 1, pattern );
			scanPart[ 2 ] = new ScanFormatChar( 2, pattern );
			scanChar = scanPart[ 0 ];
		}

	
	}	    

	
	
	/*****************************
		CLASS: ScanFormatChar
	*******************************/
	private class ScanFormatChar extends ScanChar
	{
		public int	Id;					 // Part ID: 0 start-delim, 1 pattern, 2 end-delim
		public int	minSize;				// Minimum number of scanPattern characters
		public int	maxSize;				// Maximum number of scanPattern characters
		public boolean ignore;				 // Pattern MUST ignore this part
		public boolean include;				 // Pattern data to be included in Store operation
		public boolean flush;				 // Pattern data to be flushed in Store operation
		
		
		
		public ScanFormatChar()
		{
		}
		
		
		
		/**
		 * Delimiters are exactly one character (min and max 1), while the body takes its length
		 * range from the format. With automatic delimiters both delimiters are matched and their
		 * include and flush flags come from the format; otherwise attribute bit 2 means include
		 * and bit 1 flush.
		 */
		public ScanFormatChar( int id, ScanFormat pattern )
		{
			this.Id = id;
			switch( id ) {
				case 0:
				value  = pattern.scanChar[ 0 ].value;
				type   = pattern.scanChar[ 0 ].type;
				attr   = pattern.scanChar[ 0 ].attr;
				scanObj   = pattern.scanChar[ 0 ].scanObj;
				scanSize  = 0;
				scanPos   = 0;
				maxSize   = 1;
				minSize   = 1;
			
				if( pattern.autoDelimiter() ) {
					this.ignore  = false;
					this.include = pattern.autoDelimiterInclude();
					this.flush   = pattern.autoDelimiterFlush();
				}
				else {
					this.ignore  = pattern.ignoreStartDelimiter();
					this.include = ( ( this.attr & 2 ) != 0 );
					this.flush   = ( ( this.attr & 1 ) != 0 );
				}
				break;		
			
				case 1:
				value  = pattern.scanChar[ 1 ].value;
				type   = pattern.scanChar[ 1 ].type;
				attr   = pattern.scanChar[ 1 ].attr;
				scanObj   = pattern.scanChar[ 1 ].scanObj;
				scanSize  = 0;
				scanPos   = 0;
				minSize   = pattern.pattern.getMinimumLength();
				maxSize   = pattern.pattern.getMaximumLength();

				this.ignore  = false;
				this.include = ( ( this.attr & 2 ) != 0 );
				this.flush   = ( ( this.attr & 1 ) != 0 );
				break;		
			
				case 2:
				value  = pattern.scanChar[ 2 ].value;
				type   = pattern.scanChar[ 2 ].type;
				attr   = pattern.scanChar[ 2 ].attr;
				scanObj   = pattern.scanChar[ 2 ].scanObj;
				scanSize  = 0;
				scanPos   = 0;
				maxSize   = 1;
				minSize   = 1;
		
				if( pattern.autoDelimiter() ) {
					this.ignore  = false;
					this.include = pattern.autoDelimiterInclude();
					this.flush   = pattern.autoDelimiterFlush();
				}
				else {
					this.ignore  = pattern.ignoreEndDelimiter();
					this.include = ( ( this.attr & 2 ) != 0 );
					this.flush   = ( ( this.attr & 1 ) != 0 );
				}
				break;
						
				default:
				this.Id = Integer.MIN_VALUE;
				break;
			}	
		}
	}	    

	
	
	/*****************************
		CLASS: ScanPattern
	*****************************/
	private class ScanPattern
	{
		public Pattern pattern;   // Parent scanner pattern record
		public int	 Id;				// Sequence ID
		public int	 index;				  // Index in the 'scanObjects.scanPatternList'
		public ScanChar scanChar[];			// Scan pattern
		public int	 size;				// Size of scan items in the scan pattern
		
		
		
		public ScanPattern()
		{
		}
		
		
		
		/**
		 * Expects a non-empty pattern string, since its last decoded character is marked
		 * TERMINATOR to end the sub-sequence.
		 */
		public ScanPattern( int id, Pattern pattern )
		{
			if( ( id >= 0 ) && ( (int) id <= 255 ) ) {
				this.Id = id;
				this.pattern = pattern;	
				size = pattern.getPattern().length();
				scanChar = new ScanChar[ size ];
				for( int i = 0; i < size; i++ )
					scanChar[ i ] = new ScanChar( (char) this.pattern.getPattern().charAt( i ) );
				scanChar[ size - 1 ].setAttr( ScanChar.TERMINATOR );	  // Indicate the end of the match
			}
			else {
				this.Id = Integer.MIN_VALUE;
			}
		}
		
		
		public String debugInfo()
		{
			String text = new String();
			
			char c;
			text = "ScanPattern['" + pattern.getName() + "' Id=" +
					Id + " size=" + size + " pattern='";
			for( int i = 0; i < size; i++ ) {
				c = (char) scanChar[ i ].value;
				if( ( c >= 0x20 ) && ( c <= 0x7F ) )
					text += c;
				else
					text += ControlCharNames.names[ c ];
			}
				
			return( text + "']" );
		}
		
		
	}	    

	
	
	/**********************************
			CLASS: ScanCharSet
	***********************************/
	private class ScanCharSet
	{
		private int	  id;			// Sequence ID
		/**
		 * A 256-bit set: character c lives in bits[c >> 3] at bit c & 7.
		 */
		private byte[]  bitMask;		// bitMask[ i ] == (1 << i)
		private byte[]  bits;			// bits[ i ] = ( b7, b6, ..., b0 )	
		public int	 index;
		
		
		
		public ScanCharSet()
		{
		}
		
		
		
		public ScanCharSet( int id, byte[] range )
		{
			if( ( id >= 0 ) && ( (int) id <= 257 ) ) {
				this.id = id;
				bitMask = new byte[ 8 ];
				bits	= new byte[ 32 ];
				
				for( byte i = 0; i < 8; i++ )
					bitMask[ i ] = (byte) (1 << i);
				for( byte i = 0; i < 32; i++ )
					bits[ i ] = 0;
				if( range != null ) {
					for( int i = 0; i < range.length; i++ )
						addChar( (char) range[ i ] );
				}
			}
			else {
				this.id = Integer.MIN_VALUE;
			}
		}

		
		
		/**
		 * Only the low eight bits of c choose the bit; 'A' (65) sets bit 1 of bits[8].
		 */
		public void addChar( char c )
		{
			bits[ ( c >>3 ) & 0x1F ] |= bitMask[ c & 7 ];
		}
		
		
		
		public void removeChar( char c )
		{
			bits[ ( c >>3 ) & 0x1F ] &= ~bitMask[ c & 7 ];
		}
		
		
		
		public boolean containsChar( char c )
		{
			return( ( bits[ ( c >>3 ) & 0x1F ] & bitMask[ c & 7 ] ) != 0);
		}
		
		
		
		/**
		 * Lists the members from 0 to 255 in order.
		 */
		public String debugInfo()
		{
			String text = new String();
		
			char c;
			text = "ScanCharSet['";
			if( ( id >= 0x20 ) && ( id <= 0x7F ) )
				text += (char) id;
			else	
				text += ControlCharNames.names[ (char) (id & 0xFF) ];
			text += "' Id=" + id + " Set='";
			
			for( c = 0; c < 256; c++  ) {
				if( containsChar( c ) ) {
					if( ( c >= 0x20 ) && ( c <= 0x7F ) )
						text += c;
					else	
						text += ControlCharNames.names[ c ];
				}
			}
			
			return( text + "']" );
		}

		
	}	

	
	
   /*********************************
		CLASS: ScanChar
	***********************************/
	private class ScanChar
	{
		public char   value;
		public byte   type;
		public byte   attr;
		public int	scanPos;		  // (index) Position-in-stream where this scan character should be found. 
		public int	scanSize;		 // (count) Number of characters in STREAM that matches within range character
		public Object scanObj;		 // (patt|char|var)
		
			
		public static final byte EQ				 = 0x00;			  // == equality
	
		public static final byte DC				 = 0x01;			  // == any character
	
		public static final byte DCX			    = 0x02;			  // != difference
	
		public static final byte IC				 = 0x03;			  // ignore case
	
		public static final byte PAT			    = 0x04;			  // pattern
	
		public static final byte CSET			   = 0x05;			  // range of characters
	
		public static final byte FMT			    = 0x06;			  // formatted pattern
	
		public static final byte VAR			    = 0x07;			  // variable
	
		
		
		/**
		 * Bit 7 of attr; only setAttr and the constructors set it, since reformatAttr yields at
		 * most bits 0-4.
		 */
		public static final byte TERMINATOR		 = (byte) 0x80;			// Attribute terminates scan pattern
	
		
		
		public ScanChar()
		{
		}
		
		
		
		/**
		 * Decodes a 16-bit entry code: the low byte is the value, bit 8 plus bits 14-15 the type,
		 * bits 9-13 the attributes. For 0x8341: value 0x41, type 4 + 2 = 6 (FMT), attr 1.
		 */
		public ScanChar( char c )
		{
			value   = reformatChar( c );
			type   = reformatType( c );
			attr   = reformatAttr( c );
	
	 		scanSize  = 0;
	 		scanPos   = 0;
	 		scanObj   = null;
		}
		
		
		
		/**
		 * Direct construction, used for the appended wildcard length characters.
		 */
		public ScanChar( char value, byte type, byte attr )
		{
			this.value   = value;
			this.type   = type;
			this.attr   = attr;
			scanSize = 0;
	 		scanPos   = 0;
	 		scanObj   = null;
		}

	
		
		/**
		 * Sets or clears only the given bits and leaves the others.
		 */
		public void setAttr( byte attr )
		{
			this.attr |= attr;
		}
		
	
		
		public void clearAttr( byte attr )
		{
	   		this.attr &= ~attr;
		}
		
	
		
		public boolean testAttr( byte attr )
		{
			return( (int) ( this.attr & attr ) != 0 );
		}
		
		
		
		/**
		 * True when the TERMINATOR bit is set.
		 */
		public boolean isLast()
		{
			return( (boolean) ! ( ( this.attr & 0x80 ) == 0 ) );
		}
	
		  
		protected char reformatChar( char c )
		{
		 	return( (char) ( c & 0x00FF ) );
		}
		  
  		
  		
  		protected byte reformatType( char c )
  		{
		  	return( (byte) ( ( (c & 0x0100) >> 6 ) + ( c >> 14 ) ) );
  		}
  
  		
  		
  		protected byte reformatAttr( char c )
  		{
		  	return( (byte) ( (c & 0x3E00) >> 9 ) );
  		}
  
  
		
		public String ToString()
		{
			String text1 = new String( "SCANCHAR[value=" );
			if( ( this.value >= 0x20 ) && ( (int) this.value <= 0x7F ) )
				text1 += "'" + (char) this.value + "', type=";
			else
				text1 += "<" + Integer.toHexString( (char) this.value ) + ">, type=";
			
			switch( this.type ) {
				case EQ:
				text1 += "EQ,  ";
				break;
								 
				case DC:
				text1 += "DC,  ";
				break;
	
				case DCX:
				text1 += "DCX, ";
				break;
		
				case IC:
				text1 += "IC,  ";
				break;
		
				case PAT:
				text1 += "PAT, ";
				break;
	
				case CSET:
				text1 += "CSET,";
				break;
				
				case FMT:
				text1 += "FMT, ";
				break;
		
				case VAR:
				text1 += "VAR, ";
				break;
		  }
		  
		  text1 += "attr=";
		  for( byte i = 0, bit = (byte) -128; i < 8; i++, bit >>= 1 )
			   text1 += testAttr( bit ) ? "1" : "0";
			
		  text1 += ", scanPos=" + scanPos + ", scanSize=" + scanSize + "]\r\n";
		  return( text1 );
		}
	
	}	
	
	
	
	/*****************************************************************************
	CLASS: DataStream
	******************************************************************************/
	private class DataStream
	{
		public ScanObjects scanObjs;
		/**
		 * in holds the scan in progress, rescan the characters to read again, and out the
		 * characters decided for delivery.
		 */
		public DataStreamIn in;
		public DataStreamIn rescan;
		public DataStreamOut out;
		
		
		public DataStream()
		{
		}
		
		
		
		public DataStream( ScanObjects scanObjs )
		{
			this.scanObjs = scanObjs;

			in	   = new DataStreamIn();
			rescan   = new DataStreamIn();
			out	  = new DataStreamOut();
		}

		
		
		/**
		 * Appends each format element to out. Scan-character elements copy the input they matched,
		 * read from in at their recorded scanPos, so a format must be printed before its match is
		 * flushed, which is the order every action keeps.
		 */
		public void printFormat( DataStreamChar[] format )
		{
			if( format == null )
				return;
			DataStreamChar dataStreamChar;
			ScanChar scanChar;
			for( int i = 0; i < format.length; i++ ) {
				dataStreamChar = format[ i ];
		
				switch( dataStreamChar.source ) {
					
					case DataStreamChar.SRC_ASCII:
					out.putChar( dataStreamChar.dataAscii );
					break;
					
					case DataStreamChar.SRC_SCANCHAR:
					scanChar = dataStreamChar.dataScanChar;

					switch( scanChar.type ) {
						
						// For a formatted pattern only parts marked include are echoed; delimiters
						// only when they were actually matched (scanSize 1).
						case ScanChar.FMT:
						ScanFormatInfo scanObj = (ScanFormatInfo) scanChar.scanObj;
						ScanFormatChar scanPart[] = scanObj.scanPart;
						
						if( ( scanPart[ 0 ].include ) && 
						  ( scanPart[ 0 ].scanSize == 1 ) ) {
						  	
							out.putChar( in.viewChar( (int) scanPart[ 0 ].scanPos ).value );
						}
							
						if( ( scanPart[ 1 ].include ) && 
						( scanPart[ 1 ].scanSize > 0 ) ) {
							for( int i1 = 0; i1 < scanPart[ 1 ].scanSize; i1++ )
								out.putChar( in.viewChar( (int) ( scanPart[ 1 ].scanPos + i1 ) ).value );
						}
						
						if( ( scanPart[ 2 ].include ) && 
						( scanPart[ 2 ].scanSize == 1 ) )
							out.putChar( in.viewChar( (int) scanPart[ 2 ].scanPos ).value );
						break;
					
						// Other scan characters echo their scanSize matched characters; a PAT
						// character covers its whole sub-sequence.
						default:
						if( scanChar.scanSize == 1 )
							out.putChar( in.viewChar( (int) scanChar.scanPos ).value );
						else if( scanChar.scanSize > 1 ) {
							for( int i1 = 0; i1 < scanChar.scanSize; i1++ )
								out.putChar( in.viewChar( (int) scanChar.scanPos + i1 ).value );
						}
						break;
					}
					break;
										
					// Nested formats, such as templates inside a format, are expanded recursively.
					case DataStreamChar.SRC_RECURSIVE_MERGE:
					printFormat( (DataStreamChar[]) dataStreamChar.dataStreamChar );
					break;
			
					case DataStreamChar.SRC_VARIABLE:
					ScanVariable	variable = (ScanVariable) dataStreamChar.dataVariable;
					for( int i1 = 0; i1 < variable.size; i1++ )
						out.putChar( variable.scanChar[ i1 ].value );
					break;
			
					case DataStreamChar.SRC_STRING:
					out.putString( (String) dataStreamChar.dataString );
					break;
				} 
			}
		}
		
		
		
		/**
		 * Translates output codes into format elements; the template's PAT and FMT characters are
		 * numbered in order, so codes can refer to the n-th pattern or format of the scan string.
		 */
		public DataStreamChar[] createFormat( ScanChar[] chrTemplate, char[] chrData, boolean ignoreMutableAttr )
		{
			Vector	dataStreamCharVector = new Vector();
			ScanChar  chr;
			DataStreamChar[] dataStreamChar;
			char chrValue;
		
			// Collect the pattern and formatted-pattern characters of the template
			Vector  patterns		  = new Vector();
			Vector  formats		   = new Vector();
			for( int i = 0; i < chrTemplate.length; i++ ) {
				chr = ( (ScanChar) chrTemplate[ i ] );
				if( chr.type == ScanChar.PAT )
					patterns.add( (ScanChar) chr );
				else if( chr.type == ScanChar.FMT )
					formats.add( (ScanChar) chr );
			}
	
			for( int i = 0; i < chrData.length; i++ ) {
				// A reference in bits 8..11 selects a pattern of the template
				if( ( chrData[ i ] & 0x0F00 ) > 0 )
					chrData[ i ] = (char) ( 0x1000 + ( ( ( chrData[ i ] & 0x0F00 ) >> 8 ) - 1 ) );
				// Codes holding a number n in bits 8-11 have been rewritten in place into a
				// reference to the n-th template pattern, counted from 1; 0x0200 becomes 0x1001,
				// the second PAT character. The high nibble then selects pattern, format,
				// variable, protocol or literal.
				chrValue = (char) ( chrData[ i ] & 0x00FF );
				switch( chrData[ i ] & 0xF000 ) {
					case 0x1000:				// Pattern of the template
					chr = (ScanChar) patterns.elementAt( chrValue );
					dataStreamCharVector.add( new DataStreamChar( chr ) );
					break;
		
					case 0x2000:				// Formatted pattern of the template
					chr = (ScanChar) formats.elementAt( chrValue );
					dataStreamCharVector.add( new DataStreamChar( chr ) );
					break;
					
					case 0x3000:				// Variable
					ScanVariable scanVariable = scanObjs.getVariable( chrValue );
					dataStreamCharVector.add( new DataStreamChar( scanVariable ) );
					break;
															
					case 0x8000:				// Protocol
					ScanProtocol scanProtocol = scanObjs.getProtocol( chrValue );
					dataStreamCharVector.add( new DataStreamChar( scanProtocol ) );
					break;
					
					default:
					// With ignoreMutableAttr, a literal equal to a template character with
					// attribute bit 1 becomes a reference to that character, so the echo follows
					// whatever was matched there.
					if( ignoreMutableAttr ) {
						if( ( chr = findAttrChar( chrTemplate, chrData[ i ] ) ) != null )
							dataStreamCharVector.add( new DataStreamChar( chr ) );
						else			
							dataStreamCharVector.add( new DataStreamChar( chrData[ i ] ) );
					}
					else
						dataStreamCharVector.add( new DataStreamChar( chrData[ i ] ) );
					break;
				}
			}	
			
			dataStreamChar = new DataStreamChar[ dataStreamCharVector.size() ];
			dataStreamCharVector.copyInto( dataStreamChar );
			return dataStreamChar;
		}
		
		 
		
		  /**
		   * The whole code is compared with the template value, so only codes without flag bits
		   * above the low byte can match.
		   */
		  private ScanChar findAttrChar( ScanChar[] chrTemplate, char chrValue )
		  {
			ScanChar chr;
			for( int i = 0; i < chrTemplate.length; i++ ) {
				chr = chrTemplate[ i ];
				if( ( chr.value == chrValue ) && ( chr.testAttr( (byte) 1 ) ) )
					return chr;
			}
			return null;
		  }
		  
		  
		
		  public boolean hasDataInBuffer()
		  {
				return( (boolean) ( in.hasData() || rescan.hasData() ) );
		  }
		  
		  
		
		  /**
		   * Renders the first charCount buffered characters readably without removing them; the
		   * actions call it before flushing, while the match is still buffered.
		   */
		  public String viewDataInBuffer( int charCount )
		  {
			String buffer = new String();

			char c;
			if( in.hasData() ) {
				for( int i = 0; i < charCount; i++ ) {
					c = (char) (( in.viewChar( i ).value & 0xFF ));
					
					if( c <= 0x1F )
						buffer += ControlCharNames.names[ c ];
					else if( c <= 0x7F )
						buffer += c;
					else
						buffer += "<0x" + Integer.toHexString( c ) + ">";
				}
			}
			
			return( buffer );
		  }
		  
		  
		
		  /**
		   * Removes the rescan characters first, then those in in, rendering each one readably.
		   */
		  public String getDataInBuffer()
		  {
			String buffer = new String();
			char c;
			
			// Add input characters to the buffer, leaving empty
			while( rescan.hasData() ) {
				c = (char) (( rescan.getChar().value & 0xFF ));
				if( c <= 0x1F )
					buffer += ControlCharNames.names[ c ];
				else if( c <= 0x7F )
					buffer += c;
				else
					buffer += "<0x" + Integer.toHexString( c ) + ">";
			}
		
			while( in.hasData() ) {
				c = (char) ( ( in.getChar().value & 0xFF ) );
				if( c <= 0x1F )
					buffer += ControlCharNames.names[ c ];
				else if( c <= 0x7F )
					buffer += c;
				else
					buffer += "<0x" + Integer.toHexString( c ) + ">";
			}
		
			return( buffer );
		  }
		  
		  
		
		/**
		 * Moves everything in in to rescan, ahead of what rescan already holds, keeping the order:
		 * in = [a,b] with rescan = [x] takes b, then a, inserting each at the front, giving
		 * [a,b,x].
		 */
		public void pushBack()
		{
			if( rescan.hasData() ) {
				while( in.hasData() )
					rescan.putChar( in.getLastChar(), 0 );
			}
			else {
				while( in.hasData() )
					rescan.putChar( in.getChar() );
			}
		}	
	
		
		
		private class DataStreamOut
		{
			/**
			 * Characters are appended to a String and read from readPos; the buffer is emptied
			 * once everything has been read.
			 */
			private String buffer;
			private int	   readPos;
			
			
			
			public DataStreamOut()
			{
				buffer = new String( "" );
				readPos = 0;
			}
			  
			public int size()
			{
				return buffer.length();
			}
				   
			
			
			public boolean hasData()
			{
				return( (boolean) ( buffer.length() > 0 ) && ( readPos < buffer.length() ) );
			}
			
				   
			public char getChar()
			{
				if( hasData() ) {
					char c = buffer.charAt( readPos++ );
					if( readPos == buffer.length() ) {
						buffer = "";
						readPos = 0;
					}
					return( c );
				}
				else {
					return( '\u0800' );
				}
			}
			  
			public void putChar( char chr )
			{
				buffer += chr;
			}
			
			public void putString( String str )
			{
				buffer += str;
			}
		
			public void flush()
			{
				buffer = "";
				readPos = 0;
			}
						   
		
			/**
			 * Skips charCount characters and empties the buffer once everything has been read.
			 */
			public void flush( int charCount )
			{
				readPos += charCount;
				if( readPos >= buffer.length() ) {
					buffer = "";
					readPos = 0;
				}
			}
		}
		
		
		
		public class DataStreamIn
		{
			/**
			 * HostChar objects in scan order; an index here is what ScanChar.scanPos refers to.
			 */
			private Vector items;
			
			
			
			public DataStreamIn()
			{
				items = new Vector();
			}
			
			
			public void debugInfo()
			{
				StringBuffer streamData = new StringBuffer("");
				if (items.isEmpty()) {
					System.out.println("INPUT: <Empty>");
				}
				else {
					for (int i = 0; i < items.size(); i++) {
						streamData.append(viewChar(i).value);
					}
					System.out.println("INPUT: " + streamData.toString());
				}				
			}			
			
		
			public boolean hasData()
			{ 
				return( (boolean) !( items.isEmpty() ) );
			}
			
			
			
			// Returns number of characters in this buffer
			public int size()
			{
				return items.size();
			}
		
			
			
			public HostChar viewChar( int readPos )
			{
				// Returns null only when empty; an index past the end raises Vector's exception.
				return( ( items.isEmpty() ) ? null : (HostChar) items.elementAt( readPos ) );
			}
		
		
			
			public HostChar getChar()
			{
				return( ( items.isEmpty() ) ? null : (HostChar) items.remove(0) );
			}
			
			
			
			// Get last element of the DataStreamIn
			public HostChar getLastChar()
			{
				// Removes and returns the newest character; pushBack uses it to insert in reverse
				// at the front of rescan.
				if( items.isEmpty() )
					return null;
				else {
					HostChar chr = (HostChar) items.lastElement();
					items.remove( chr );
					return chr;
				}
			}
		
			
			
			public void putChar( HostChar chr )
			{
				items.add( chr );
			}
			
			
			
			// Insert at 'index' in buffer
			public void putChar( HostChar chr, int index )
			{
				items.add( index, chr );
			}
		
		
		
			public void flush()
			{
				items.removeAllElements();
			}
			
		
			
			/**
			 * Drops up to readPos characters from the front, stopping early when the buffer runs
			 * out.
			 */
			public void flush( int readPos )
			{
				if( !items.isEmpty() ) {
					for( int i = 0; i < readPos; i++ ) {
						items.remove(0);
						if( items.isEmpty() )
							return;
					}
				}
			}
		
		}
		
	}	
	
	
	
	/*****************************************************************************
	CLASS: DataStreamChar
	
	This object describes one element of an output data format.  'source'
	tells which of the data members holds the data: a plain character, a
	scanned character, a nested format, a string, a variable or a protocol.
	******************************************************************************/
	private class DataStreamChar
	{
		public byte   source;
		public char   dataAscii;
		public ScanChar dataScanChar;
		public DataStreamChar[]	 dataStreamChar;
		public ScanVariable	dataVariable;
		public ScanProtocol dataProtocol;
		public String	   dataString;
		
		public static final byte SRC_ASCII		  = (byte) 0x00;			// (char)
		public static final byte SRC_SCANCHAR	   = (byte) 0x01;			// (ScanChar)
		public static final byte SRC_RECURSIVE_MERGE = (byte) 0x02;			// (DataStreamChar[])
		public static final byte SRC_STRING		  = (byte) 0x03;			// (String)
		public static final byte SRC_VARIABLE	    = (byte) 0x04;			// (ScanVariable)
		public static final byte SRC_PROTOCOL	    = (byte) 0x05;			// (ScanProtocol)	

		
		
		public DataStreamChar()
		{
		}

		
		
		public DataStreamChar( char chr )
		{
			this.source = SRC_ASCII;
			// Only the low byte of a literal is kept.
			this.dataAscii = (char) ( chr & 0x00FF );
		}
		
	
		
		/**
		 * Keeps a reference, so what it prints depends on the scan character's scanPos and
		 * scanSize at print time.
		 */
		public DataStreamChar( ScanChar scanChar )
		{
			this.source = SRC_SCANCHAR;
			this.dataScanChar = scanChar;
		}
	
		
		
		public DataStreamChar( DataStreamChar[] chrArray )
		{
			this.source = SRC_RECURSIVE_MERGE;
			dataStreamChar = chrArray;
		}

		
		
		public DataStreamChar( String chrString )
		{
			this.source = SRC_STRING;
			dataString = chrString;
		}
	
		
		
		public DataStreamChar( ScanVariable var )
		{
			this.source = SRC_VARIABLE;
			dataVariable = var;
		}
		
		
		
		public DataStreamChar( ScanProtocol protocol )
		{
			this.source = SRC_PROTOCOL;
			dataProtocol = protocol;
		}
	}
	
	
	
	/*****************************************************************************
	CLASS: HostData
	******************************************************************************/
	private class HostData
	{
		private OutputPane sourcePane;
		/**
		 * length is taken once at construction, so later edits to the pane do not change how much
		 * is read.
		 */
		private int length;
		private int position;
		
		
		public HostData()
		{
		}
		
		
		public HostData( OutputPane sourcePane )
		{
			this.sourcePane = sourcePane;
			length = sourcePane.getText().length();
			position = 0;
		}
		
		
		public boolean hasData()
		{
			return ( (length > 0) && (position < length) );
		}
		
		
		
		// Get the next character of the source pane, null at the end
		public HostChar getChar()
		{
			// Reads one character per call and marks the final one as isLast; past the end, or
			// when the pane read throws, null is returned and the caller treats it as end of
			// input.
			try { 
				if( position >= length )
					return null;
					
				HostChar chr = new HostChar( sourcePane.getText( position, 1 ).charAt( 0 ), position, false );
				chr.isLast = ( ++position == length );
				return( chr );
			}
			catch (Exception e) {
				System.out.println( "PAA_HOSTDATA.getChar: " + e.toString() );
			}
			return null;
		}
		

	}
	
	
	
	/*****************************************************************************
	CLASS: HostChar
	******************************************************************************/
	private class HostChar
	{
		public char value;
		/**
		 * pos is the index in the source pane, or -1 for characters delivered from the output
		 * buffer.
		 */
		public int   pos;
		public boolean isLast;
		public boolean isInvalid;
		
		
		public HostChar()
		{
		}
		
		
		public HostChar( char value, int pos, boolean isLast )
		{
			this.value = value;
			this.pos   = pos;
			this.isLast	= isLast;
			this.isInvalid = false;
		}

		
		
		/**
		 * null marks the end of input by setting isInvalid only; the other fields keep their old
		 * values.
		 */
		public void setChar( HostChar chr )
		{
			if( chr != null ) {
				this.value  = chr.value;
				this.pos   = chr.pos;
				this.isLast	= chr.isLast;
				this.isInvalid = chr.isInvalid;
			}
			else {
				isInvalid = true;			// no more characters
			}
		}
		
		
		
		/**
		 * Used for characters delivered from the output buffer, which are never last or invalid.
		 */
		public void setChar( char c )
		{
			this.value  = c;
			this.pos   = -1;
			this.isInvalid = false;
			this.isLast = false;
		}
		

	}
}
