/*
 * Runs host data through the selected character sequence table and writes the transformed text,
 * line by line, into the frame's result area. A CseTable compiles every table the manager holds
 * into CstNodes, whose Cse entries hold match codes and output args and are filed into candidate
 * slots by CseList. runTest pulls one char at a time from nextToken. nextToken takes pending
 * output first, then chars marked for replay in InputBuffer, then new host chars from HostReader,
 * and feeds each to Dispatcher.processChar. Chars of a possible match collect in InputBuffer until
 * a Cse is accepted; its apply method moves, drops or replaces them through OutputBuffer and marks
 * the leftovers for rescanning. The constructor must finish before runTest, and stop ends the loop
 * between chars.
 */
package com.dalvivik.pma.cst;

import java.util.Vector;

import javax.swing.text.BadLocationException;

public class PaaTester {

	com.dalvivik.pma.cst.CharacterSequenceTable model = new com.dalvivik.pma.cst.CharacterSequenceTable("");
	/**
	 * Refers to the frame's input area: HostReader reads the host data from it, and writeLine
	 * appends to it.
	 */
	private com.dalvivik.pma.components.HexEditorPane outputArea;
	/**
	 * Refers to the frame's output area. runTest clears it and appends each completed line there,
	 * and reportWarnings appends its closing banner.
	 */
	private com.dalvivik.pma.components.HexEditorPane inputArea;
	private com.dalvivik.pma.cst.CstManager paa;
	private com.dalvivik.pma.cst.CstTestFrame hostSource;
	private com.dalvivik.pma.util.MessageBundle messages = com.dalvivik.pma.cst.CstManager.resources;
	private HostReader hostReader;
	private InputBuffer inBuffer;
	private OutputBuffer outBuffer;
	private Dispatcher dispatcher;
	/**
	 * Counts every char nextToken takes from the replay region or the host, including the final
	 * zero char; runTest resets it.
	 */
	private int charCount;
	/**
	 * Counts the tokens runTest receives from nextToken; it is reset at the start of each run.
	 */
	private int charsRead;
	/**
	 * Compiled form of every table the manager holds, shared with the Dispatcher through load.
	 */
	public CseTable cseBank;

	/**
	 * Set by stop and read by runTest after each token, so a stop takes effect between chars;
	 * reportWarnings then writes the user-stop banner instead of warnings.
	 */
	private boolean stopped = false;

	/**
	 * Appends s plus CR LF to outputArea, which is the area the host data is read from, not the
	 * result area.
	 */
	public void writeLine(String s) {
		StringBuffer szLine = new StringBuffer("");
		szLine.append(s + "\r\n");
		outputArea.appendString(szLine.toString());
	}

	/**
	 * Wires up the frame's areas, compiles all tables and puts the Dispatcher on the manager's
	 * selected table. HostReader records the host text length here, so text added to the area
	 * later is never read. Any exception is printed, and the fields not yet assigned stay null.
	 */
	public PaaTester(com.dalvivik.pma.cst.CstManager manager, com.dalvivik.pma.cst.CstTestFrame host) {
		try {
			this.paa = manager;
			this.hostSource = host;

			// The frame's input area holds the host data read here, its output area the result.
			this.outputArea = hostSource.getInputArea();
			this.inputArea = hostSource.getOutputArea();

			this.cseBank = new CseTable(this.paa);

			this.hostReader = new HostReader(outputArea);
			this.inBuffer = new InputBuffer();
			// Both buffers start with 1024 slots and grow on demand when appends outrun them.
			this.inBuffer.allocate(1024);
			this.outBuffer = new OutputBuffer();
			this.outBuffer.allocate(1024);

			this.dispatcher = new Dispatcher();
			// load must come first: it hands the table and buffers to the Dispatcher and clears
			// the counters and modes that matching relies on.
			this.dispatcher.load(this.cseBank, this.inBuffer, this.outBuffer);
			// Picks the starting table by the manager's index into cseBank.nodes. setCst also
			// restarts pendingReset from that table's baseline and chooses slot 0 or slot 1,
			// depending on whether the table starts enabled.
			this.dispatcher.setState(this.paa.getSelectedCstIndex());

		} catch (Exception e) {
			System.out.println(": TestPaa.TestPaa(): " + e.toString());
		}
	}

	/**
	 * Drives one full pass: clears the result area, pulls tokens until stop or end of input, and
	 * writes each line to the result area as soon as its terminating char arrives. Text after the
	 * last terminator goes to reportWarnings, which flags it as an unterminated line. An exception
	 * is printed and ends the run without a report.
	 */
	public void runTest() {
		char chr;
		CharToken lookAhead = new CharToken(chr = 0, false);
		String strPaaInput = "";

		// The host area's caret goes to the top; HostReader moves it forward at each newline it
		// reads.
		outputArea.setCaretPosition(0);
		inputArea.setText("");
		inputArea.setCaretPosition(0);

		this.charCount = 0;
		this.charsRead = 0;

		try {
			for (;;) {
				lookAhead = nextToken();
				// Output still pending when the host runs out is delivered before end of input is
				// reported, because nextToken checks the output buffer first.
				if (stopped || lookAhead.endOfInput) {
					break;
				}
				chr = lookAhead.character;
				strPaaInput += chr;

				this.charsRead += 1;
				// A tab, line feed, form feed or carriage return closes the current line, which
				// goes to the result area with its terminator. A CR LF pair therefore writes two
				// pieces: the text with CR, then a lone LF.
				if (isWhitespace(chr)) {
					inputArea.appendString(strPaaInput);
					inputArea.setCaretPosition(inputArea.getText().length());
					strPaaInput = "";
				}
			}
			// The zero char injected when the host runs out can come back as a token of its own.
			// If it is all that is left, it is dropped, so a properly terminated input is not
			// reported as a missing terminator.
			if (strPaaInput.length() == 1 && strPaaInput.charAt(0) == 0) {
				strPaaInput = "";
			}

			reportWarnings(strPaaInput);
			return;

		} catch (Exception e) {
			System.out.println(": TestPaa.startTest(): " + e.toString());
		}
	}

	/**
	 * Tests only the low byte, so flag bits above it are ignored; for example 0x010d counts as CR.
	 * A space (0x20) does not end a line here.
	 */
	private boolean isWhitespace(char chr) {
		char chrWhiteSpace = (char) (chr & 0xff);

		return (chrWhiteSpace == 0x09 || chrWhiteSpace == 0x0a || chrWhiteSpace == 0x0c || chrWhiteSpace == 0x0d) ? true : false;
	}

	/**
	 * Returns the next char for runTest, trying in order: pending output, the stop state, the
	 * marked replay region, then the host. Each input char goes through processChar, and the
	 * action code decides whether the char is returned, kept in the input buffer as part of a
	 * possible match, or dropped. The loop repeats until a char can be returned. Chars produced by
	 * an applied Cse go to the output buffer and come back through the first branch on later
	 * calls.
	 */
	private CharToken nextToken() {
		CharToken lookAhead = new CharToken((char) 0, false);

		for (;;) {
			// pending output is delivered before any new input is read
			if (this.dispatcher.outputBuffer.hasPending()) {
				this.dispatcher.outputBuffer.reset2(lookAhead);
				// Output slots can carry flag bits from Cse args or group tags, so only the low
				// byte is returned.
				lookAhead.character &= 0xff;
				return lookAhead;
			}

			// Set once the host has run out; the zero char that triggered it has already gone
			// through processChar. Any chars still buffered or marked are discarded here, and end
			// of input is reported.
			if (this.dispatcher.isStopping()) {
				this.dispatcher.inputBuffer.reset();
				lookAhead.endOfInput = true;
				return lookAhead;
			}

			// Replayed chars take precedence over new host chars, so a failed partial match is
			// rescanned in its original order.
			if (this.dispatcher.inputBuffer.hasData()) {
				this.dispatcher.inputBuffer.readNextSpecial(lookAhead);
			} else {
				// At host end the stop flag is raised but endOfInput is cleared, so the zero char
				// goes through processChar once before the stop takes effect on a later pass.
				this.hostReader.readChar(lookAhead);
				if (lookAhead.endOfInput == true) {
					this.dispatcher.setStopping(true);
					lookAhead.endOfInput = false;
				}
			}

			this.charCount += 1;
			// Input chars are reduced to their low byte before matching, so codes compare against
			// values 0 to 255 and inSet can index its 256-entry table.
			lookAhead.character &= 0xff;

			// modeFlag is set only when setCst got a null node; in that state chars are returned
			// without matching.
			if (this.dispatcher.isDone()) {
				break;
			}

			// Each action code tells how the char relates to the running match: SHIFT means it is
			// part of no match, REDUCE part of a partial match, ACCEPT eaten by a skip count, WAIT
			// the end of a failed partial match, and RESUME the completion of at least one
			// candidate.
			switch (this.dispatcher.processChar(lookAhead.character)) {
			case ActionCodes.SHIFT:
				// In flush mode an unmatched char is dropped instead of returned.
				if (this.dispatcher.isFlushMode()) {
					continue;
				}
				return lookAhead;
			case ActionCodes.REDUCE:
				// The char joins the buffered prefix, and matching goes on with the next char at
				// the Dispatcher's raised depth.
				this.dispatcher.inputBuffer.appendChar(lookAhead);
				continue;
			case ActionCodes.ACCEPT:
				continue;
			// The partial match failed on this char. With 'a' and 'b' buffered and 'c' failing:
			// 'c' is appended, 'a' is read off and returned (or dropped in flush mode), and 'b'
			// and 'c' are marked. The next calls replay them from depth 0, so a match that starts
			// inside the failed one can still be found.
			case ActionCodes.WAIT:
				this.dispatcher.inputBuffer.appendChar(lookAhead);
				this.dispatcher.inputBuffer.readNext(lookAhead);
				this.dispatcher.inputBuffer.markRegion();
				this.dispatcher.inputBuffer.resetInput();
				if (this.dispatcher.isFlushMode()) {
					continue;
				}
				return lookAhead;
			// The char is buffered first so the applied Cse sees the whole sequence.
			// resolveCandidates then picks a winner and applies it, filling the output buffer and
			// marking leftovers for replay.
			case ActionCodes.RESUME:
				this.dispatcher.inputBuffer.appendChar(lookAhead);
				this.dispatcher.resolveCandidates();
				continue;
			// Other codes return the char unchanged.
			default:
				return lookAhead;
			}
		}
		return lookAhead;
	}

	/**
	 * Writes a closing banner to the result area. After a user stop only the stop banner is
	 * written. Otherwise each open state left at end of input adds a message: flush mode or an
	 * unfinished skip count, an unfinished repeat count, chars still in the input buffer, and
	 * trailing text without a terminator. With no warnings both carets return to the top.
	 */
	private void reportWarnings(String strPaaInput) {
		String strMessages = "\n******************  " + this.messages.getText("warning") + "  ******************\n";
		boolean hasWarning = false;

		if (stopped) {
			inputArea.appendString("\n******************  " + this.messages.getText("userStop") + "  *******************\n");
			inputArea.setCaretPosition(inputArea.getText().length());
		} else {
			if (this.dispatcher.isFlushMode() || this.dispatcher.skipCount > 0) {
				strMessages += this.messages.getText("paaFlushMode");
				hasWarning = true;
			}
			if (this.dispatcher.repeatCount > 0) {
				strMessages += this.messages.getText("paaTransMode");
				hasWarning = true;
			}
			// hasData looks at the replay region and pendingCount at unread chars, so either kind
			// of leftover counts.
			if (this.dispatcher.inputBuffer.hasData() || this.dispatcher.inputBuffer.pendingCount() > 0) {
				strMessages += this.messages.getText("paaDataInBuffer");
				hasWarning = true;
			}
			if (strPaaInput.compareTo("") != 0) {
				strMessages += this.messages.getText("missingTerminator");
				hasWarning = true;
			}

			if (hasWarning) {
				inputArea.appendString(strMessages);
				inputArea.setCaretPosition(inputArea.getText().length());
			} else {
				outputArea.setCaretPosition(0);
				inputArea.setCaretPosition(0);
			}
		}
	}

	/**
	 * Only sets the flag; the running loop sees it after the current char, and reportWarnings then
	 * writes the stop banner.
	 */
	public void stop() {
		this.stopped = true;
	}

	/**
	 * Mutable holder through which the Cse count methods return their int result.
	 */
	private class IntResult {
		public int length;
	}

	// *********** Classes for internal use only  ***********
	private class CharToken {
		/**
		 * A char plus an end-of-input flag, handed to readers and buffers to be filled in place.
		 * character can carry flag bits until nextToken masks it.
		 */
		public char character;
		public boolean endOfInput;

		public CharToken() {
			character = 0;
			endOfInput = false;
		}

		public CharToken(char chr, boolean eoi) {
			this.character = chr;
			this.endOfInput = eoi;
		}
	}

	/**
	 * Results of Dispatcher.processChar, which nextToken switches on.
	 */
	private class ActionCodes {
		public static final int ERROR = -1;
		public static final int SHIFT = 1;
		public static final int REDUCE = 2;
		public static final int ACCEPT = 3;
		public static final int WAIT = 4;
		public static final int RESUME = 5;
	}

	/**
	 * Return codes used by the buffer, Dispatcher and Cse methods.
	 */
	private class StatusCodes {
		public static final int FAILED = -1;
		public static final int OK = 0;
	}

	/**
	 * Bits in the high byte of a code or arg char; the low byte is the char itself. One bit means
	 * different things depending on the Cse kind: 0x0200 is the replace mark, the insert-before
	 * point, a flush or transparent start, or the 8-pin graphics mark. The bits in 0xc100 select
	 * how a code matches: 0 exact, 0x4000 any char, 0x8000 any other char, 0xc000 ignoring case,
	 * and 0x4100 membership in a byte set. 0x0100 with both mode bits clear refers to a pattern.
	 */
	private class CharFlags {
		public static final char FLAG_0100 = 0x0100;
		public static final char FLAG_0200 = 0x0200;
		public static final char FLAG_0400 = 0x0400;
		public static final char FLAG_0800 = 0x0800;
		public static final char FLAG_1000 = 0x1000;
		public static final char FLAG_2000 = 0x2000;
		public static final char FLAG_4000 = 0x4000;
		public static final char FLAG_8000 = 0x8000;
		public static final char REPLACE_MARK = 0x0200;
		public static final char INSERT_BEFORE = 0x0200;
		public static final char INSERT_AFTER = 0x0400;
		public static final char FLUSH_START = 0x0200;
		public static final char FLUSH_END = 0x0400;
		public static final char FLUSH_COUNT = 0x0800;
		public static final char REMOVE_MARK = 0x0200;
		public static final char GFX_08_PIN = 0x0200;
		public static final char GFX_16_PIN = 0x0400;
		public static final char GFX_24_PIN = 0x0800;
		public static final char TRNSP_START = 0x0200;
		public static final char TRNSP_END = 0x0400;
		public static final char TRNSP_COUNT = 0x0800;
		public static final char GFX_DOT_PLOT = 0x1000;
		public static final char SPLIT_MARK = 0x2000;
		public static final char MATCH_MASK = 0xc100;
		public static final char MATCH_EXACT = 0x0;
		public static final char MATCH_ANY = 0x4000;
		public static final char MATCH_NOT = 0x8000;
		public static final char MATCH_IGNORE_CASE = 0xc000;
		public static final char PATTERN_REF = 0x0100;
		public static final char MATCH_SET = 0x4100;
		public static final char END_MARK = 0x8000;

		/**
		 * True when the 0x0200 bit is set, whatever that bit means for the Cse's kind.
		 */
		public boolean isMarked(char chr) {
			return ((chr & FLAG_0200) == FLAG_0200);
		}

		/**
		 * Status response args use this bit to flag the arg whose low byte selects the protocol.
		 */
		public boolean isEnd(char chr) {
			return ((chr & END_MARK) == END_MARK);
		}

	}

	// kinds of control sequence entries, see Cse.kind
	private class TokenTypes {
		/**
		 * The values match the cases of applyCse. Kinds 10 and 14 have no case there, because
		 * their create methods turn the Cse into kind 8 or 12 and give it a separate end Cse.
		 */
		public static final int NONE = 0;
		public static final int CST_ON = 1;
		public static final int CST_OFF = 2;
		public static final int CST_SELECT = 3;
		public static final int CST_RESET_ONCE = 4;
		public static final int REPLACE = 5;
		public static final int REMOVE = 6;
		public static final int INSERT = 7;
		public static final int FLUSH_START = 8;
		public static final int FLUSH_END = 9;
		public static final int FLUSH_START_END = 10;
		public static final int FLUSH_COUNT = 11;
		public static final int TRNSP_START = 12;
		public static final int TRNSP_END = 13;
		public static final int TRNSP_START_END = 14;
		public static final int TRNSP_COUNT = 15;
		public static final int GFX_08_PIN = 16;
		public static final int GFX_16_PIN = 17;
		public static final int GFX_24_PIN = 18;
		public static final int GFX_DOT_PLOT = 19;
		public static final int UNTIL_EOL = 20;
		public static final int STATUS_RESPONSE = 21;
		public static final int TYPE_0100 = 256;
		public static final int TYPE_0101 = 257;
		public static final int TYPE_0102 = 258;
		public static final int TYPE_0103 = 259;
		public static final int TYPE_0104 = 260;
		public static final int TYPE_0105 = 261;
		public static final int TYPE_0106 = 262;
		public static final int TYPE_0107 = 263;
	}

	/**
	 * Masks for a Cse's flushIndex and codes. The low 12 bits pick the entry's mode in Cse.load,
	 * 0x8000 makes the entry one-shot (selectable), and 0x4000 keeps it out of the candidate
	 * lists. The CODE_ values are ASCII control chars.
	 */
	private class ControlCodes {
		public static final char MASK_LOW12 = 0x0fff;
		public static final char CODE_NUL = 0x00;
		public static final char CODE_SOH = 0x01;
		public static final char CODE_STX = 0x02;
		public static final char CODE_ETX = 0x03;
		public static final char CODE_EOT = 0x04;
		public static final char CODE_ENQ = 0x05;
		public static final char CODE_ACK = 0x06;
		public static final char CODE_BEL = 0x07;
		public static final char CODE_BS = 0x08;
		public static final char CODE_HT = 0x09;
		public static final char CODE_LF = 0x0a;
		public static final char MASK_F000 = 0xf000;
		public static final char FLAG_8000 = 0x8000;
		public static final char FLAG_4000 = 0x4000;
		public static final char FLAG_2000 = 0x2000;
		public static final char FLAG_1000 = 0x1000;
	}


	/**
	 * Per-table candidate lists indexed by a Cse's stepType. Slot 0 holds the normal set, 1 the
	 * CstOn entries, 2 the FlushEnd entries, 3 the TrnspEnd entries, 4 a scratch list that
	 * setCandidates refills with one Cse, and 5 every listed Cse. The Dispatcher matches against
	 * one slot at a time.
	 */
	private class CseList {
		public static final int TYPE_NONE = 0;
		public static final int TYPE_ONE = 1;
		public static final int TYPE_TWO = 2;
		public static final int TYPE_THREE = 3;
		public static final int TYPE_FOUR = 4;
		public static final int TYPE_FIVE = 5;
		public static final int SIZE_NINE = 9;
		public static final int SLOT_DEFAULT = 9;
		private Vector cseLists[] = null;
		private int nSize = 0;

		public CseList() {
		}

		/**
		 * Always makes at least ten slots, so every stepType index up to 9 exists; for example
		 * create(3) still builds 10 empty lists. Errors are printed, and OK is returned either
		 * way.
		 */
		public int create(int nSlots) {
			int nReturn = StatusCodes.OK;

			try {
				if (nSlots < (SIZE_NINE + 1)) {
					nSlots = SIZE_NINE + 1;
				}
				this.cseLists = new Vector[nSlots];

				for (int i = 0; i < nSlots; i++) {
					this.cseLists[i] = new Vector();
				}

				this.nSize = nSlots;
			} catch (Exception e) {
				System.out.println(": PaaCseList.create(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * Releases every list; create must run again before addNode is used.
		 */
		public int clear() {
			int nReturn = StatusCodes.OK;

			this.cseLists = null;
			this.nSize = 0;
			return nReturn;
		}

		// every node is also collected in the list of slot five
		public int addNode(int nSlot, Cse cse) {
			// nSlot is the Cse's stepType. The Cse goes into that slot and also into slot 5, which
			// resetCseOnce walks. A bad slot index is caught and printed, and OK is still
			// returned.
			int nReturn = StatusCodes.OK;

			try {
				this.cseLists[nSlot].add(cse);
				this.cseLists[CseList.TYPE_FIVE].add(cse);
			} catch (Exception e) {
				System.out.println(": PaaCseList.addNode(): " + e.toString());
			}
			return nReturn;
		}
	}

	/**
	 * Queue of ints holding chars produced by applied Cses, written at writePos and read at
	 * readPos by reset2. It does not wrap: both positions return to 0 only when the last char is
	 * read. nextToken delivers output when the pending flag, taken from the last append, is set
	 * and count is not zero.
	 */
	private class OutputBuffer {
		private int[] buffer = null;

		private int capacity = 0;
		private int count = 0;
		private int writePos = 0;
		private int readPos = 0;
		private boolean pending = false;

		public OutputBuffer() {
		}

		/**
		 * Replaces any old array and empties the queue; returns OK when the new array has the
		 * requested size.
		 */
		public int allocate(int capacity) {
			this.buffer = new int[capacity];

			this.capacity = buffer.length;
			this.count = 0;
			this.readPos = 0;
			this.writePos = 0;
			this.pending = false;

			return (this.capacity == capacity)
					? StatusCodes.OK : StatusCodes.FAILED;
		}

		/**
		 * Copies the old contents into an array growBy slots larger; read and write positions stay
		 * where they were. For example, 1024 plus 16 gives 1040 slots.
		 */
		public int resize(int growBy) {
			int nReturn = 0;

			try {
				int newCap = this.capacity + growBy;
				int[] newBuffer = new int[newCap];

				for (int i = 0; i < this.capacity; i++) {
					newBuffer[i] = this.buffer[i];
				}
				this.buffer = newBuffer;
				this.capacity = this.buffer.length;
				nReturn = (this.capacity == newCap) ? StatusCodes.OK : StatusCodes.FAILED;

			} catch (Exception e) {
				System.out.println(": TestPaa.PaaOut.resize(): " + e.toString());
				nReturn = StatusCodes.FAILED;
			}
			return nReturn;
		}

		/**
		 * Releases the array entirely, unlike reset2; allocate must run before the next append.
		 */
		public int reset() {
			int nReturn = StatusCodes.OK;

			this.buffer = null;
			this.count = 0;
			this.capacity = 0;
			this.readPos = 0;
			this.writePos = 0;
			this.pending = false;

			return nReturn;
		}

		/**
		 * Both the flag and a non-zero count are needed, so a buffer whose last append passed
		 * false is not delivered.
		 */
		public boolean hasPending() {
			return (this.pending && this.count > 0) ? true : false;
		}

		// free space left in the buffer
		public int pendingCount() {
			// applyInsert compares this with the Cse's needed length before writing.
			return this.capacity - this.count;
		}

		/**
		 * Grows by 16 slots when count reaches capacity, then writes at writePos and takes the
		 * pending flag from the argument.
		 */
		public int appendChar(char chr, boolean pending) {
			int nReturn = StatusCodes.OK;

			if (this.count == this.capacity) {
				resize(16);
			}
			this.buffer[this.writePos++] = (int) chr;
			this.count += 1;
			this.pending = pending;

			return nReturn;
		}

		/**
		 * Same as appendChar, but takes the char from a token; applyInsert and the graphics
		 * methods pass the char they just read.
		 */
		public int appendToken(CharToken lookAhead, boolean pending) {
			int nReturn = StatusCodes.OK;

			if (this.count == this.capacity) {
				resize(16);
			}
			this.buffer[this.writePos++] = (int) lookAhead.character;
			this.count += 1;
			this.pending = pending;

			return nReturn;
		}

		/**
		 * Grows when the chars do not fit strictly inside the free space, by the shortfall plus 4.
		 * With capacity 1024, count 1020 and 10 chars, free space is 4, so the buffer grows by 10
		 * and 4 slots stay free after the copy. Chars keep their flag bits; nextToken masks them
		 * on delivery.
		 */
		public int appendChars(char[] chr, int src, int count, boolean pending) {
			int nReturn = StatusCodes.OK;

			if (count >= (this.capacity - this.count)) {
				resize(count - (this.capacity - this.count) + 4);
			}
			for (int i = 0; i < count; i++) {
				this.buffer[this.writePos++] = (int) chr[src++];
			}
			this.count += count;
			this.pending = pending;

			return nReturn;
		}

		/**
		 * Same growth rule as appendChars, applied to the string's length.
		 */
		public int appendString(String str, boolean pending) {
			int nReturn = StatusCodes.OK;
			int count = str.length();

			if (count >= (this.capacity - this.count)) {
				resize(count - (this.capacity - this.count) + 4);
			}
			for (int i = 0; i < count; i++) {
				this.buffer[this.writePos++] = (int) str.charAt(i);
			}
			this.count += count;
			this.pending = pending;

			return nReturn;
		}

		/**
		 * Used by InputBuffer.transfer to copy raw buffered ints, flag bits included.
		 */
		public int appendInts(int[] chr, int src, int count, boolean pending) {
			int nReturn = StatusCodes.OK;

			if (count >= (this.capacity - this.count)) {
				resize(count - (this.capacity - this.count) + 4);
			}
			for (int i = 0; i < count; i++) {
				this.buffer[this.writePos++] = chr[src++];
			}
			this.count += count;
			this.pending = pending;

			return nReturn;
		}

		// see: hasPending()
		public int reset2(CharToken lookAhead) {
			// Pops the oldest char into lookAhead. When the queue empties, both positions and the
			// pending flag reset, so the next append starts at slot 0. When the queue is already
			// empty it returns FAILED and leaves lookAhead untouched.
			int nReturn = StatusCodes.OK;

			if (this.count == 0) {
				return (StatusCodes.FAILED);
			}

			lookAhead.character = (char) this.buffer[this.readPos++];

			this.count -= 1;
			if (this.count == 0) {
				this.readPos = 0;
				this.writePos = 0;
				this.pending = false;
			}

			return nReturn;
		}
	}


	/**
	 * Holds the chars of a match in progress plus a marked region to be read again. nextToken
	 * appends to it on REDUCE, WAIT and RESUME. Apply methods consume matched chars with skip,
	 * transfer or readNext; markRegion then marks what is left, and resetInput empties the read
	 * side. readNextSpecial reads the marked region back from the same array, while new appends
	 * restart at slot 0.
	 */
	private class InputBuffer {
		private int[] buffer = null;

		private int capacity = 0;
		private int count = 0;
		private int writePos = 0;
		private int readPos = 0;
		private int markStart = 0;
		private int markLength = 0;

		public InputBuffer() {
		}

		/**
		 * Replaces the array and clears both the unread data and the mark.
		 */
		public int allocate(int capacity) {
			this.buffer = new int[capacity];

			this.capacity = buffer.length;
			this.count = 0;
			this.readPos = 0;
			this.writePos = 0;
			this.markStart = 0;
			this.markLength = 0;

			return (this.capacity == capacity)
					? StatusCodes.OK : StatusCodes.FAILED;
		}

		/**
		 * Copies all old slots into an array growBy slots larger, so positions and the mark stay
		 * valid.
		 */
		public int resize(int growBy) {
			int nReturn = 0;

			try {
				int newCap = this.capacity + growBy;
				int[] newBuffer = new int[newCap];

				for (int i = 0; i < capacity; i++) {
					newBuffer[i] = this.buffer[i];
				}

				this.buffer = newBuffer;
				this.capacity = this.buffer.length;
				nReturn = (this.capacity == newCap)
						? StatusCodes.OK : StatusCodes.FAILED;

			} catch (Exception e) {
				System.out.println(": TestPaa.PaaIn.resize(): " + e.toString());
				nReturn = StatusCodes.FAILED;
			}
			return nReturn;
		}

		/**
		 * Releases the array as well; allocate must follow before the next append.
		 */
		public int resetBuffer() {
			int nReturn = StatusCodes.OK;

			this.buffer = null;
			this.count = 0;
			this.capacity = 0;
			this.readPos = 0;
			this.writePos = 0;
			this.markStart = 0;
			this.markLength = 0;

			return nReturn;
		}

		/**
		 * Empties the unread data but keeps the mark, so a region just marked can still be
		 * replayed from the array.
		 */
		public int resetInput() {
			int nReturn = StatusCodes.OK;

			this.count = 0;
			this.readPos = 0;
			this.writePos = 0;

			return nReturn;
		}

		/**
		 * Empties both the unread data and the mark; nextToken calls it once the host has run out.
		 */
		public int reset() {
			int nReturn = StatusCodes.OK;

			this.count = 0;
			this.readPos = 0;
			this.writePos = 0;
			this.markStart = 0;
			this.markLength = 0;

			return nReturn;
		}

		// add a char to the end of the buffer
		public int appendChar(CharToken lookAhead) {
			// Grows by 16 slots when count reaches capacity. readNext does not rewind writePos;
			// only resetInput and reset do.
			int nReturn = StatusCodes.OK;

			if (this.count == this.capacity) {
				resize(16);
			}
			this.buffer[this.writePos++] = (int) lookAhead.character;
			this.count += 1;

			return nReturn;
		}

		// read a char from the buffer's start
		public int readNext(CharToken lookAhead) {
			// When nothing is unread it returns FAILED and leaves the token as it was. readPos
			// goes back to 0 once the last char is taken.
			int nReturn = StatusCodes.OK;

			if (this.count == 0) {
				return StatusCodes.FAILED;
			}
			lookAhead.character = (char) this.buffer[this.readPos];
			this.count -= 1;

			if (this.count == 0) {
				this.readPos = 0;
			} else {
				this.readPos += 1;
			}
			return nReturn;
		}

		/**
		 * Drops up to count unread chars, clamped to what is there: skip(5) with 3 unread drops 3.
		 * Returns FAILED only when nothing is unread.
		 */
		public int skip(int count) {
			int nReturn = StatusCodes.OK;

			if (this.count == 0) {
				return StatusCodes.FAILED;
			}

			if (count > this.count) {
				count = this.count;
			}
			this.readPos += count;
			this.count -= count;

			return nReturn;
		}

		// moves unread chars into the output buffer
		public int transfer(OutputBuffer outBuffer, int transLength, boolean pending) {
			// transLength is clamped to the unread count, so asking for 4 with 2 unread moves 2.
			// The chars keep their flag bits and are appended as pending, so nextToken delivers
			// them.
			int nReturn = StatusCodes.OK;

			if (transLength > this.count) {
				transLength = this.count;
			}
			outBuffer.appendInts(this.buffer, this.readPos, transLength, true);
			this.readPos += transLength;
			this.count -= transLength;

			return nReturn;
		}

		/**
		 * Reports only the marked region, not unread chars; nextToken uses it to choose replay
		 * over the host.
		 */
		public boolean hasData() {
			return (markLength > 0) ? true : false;
		}

		// mark the entire unread data as a region to be read again
		public int markRegion() {
			// Every apply method calls this after consuming its matched chars, so only the
			// leftovers past the match are rescanned.
			return markRegion(this.readPos, this.count);
		}

		/**
		 * With a mark already open, the region is extended toward slot 0 by count, clamped to
		 * markStart: markStart 3, length 2 and count 5 give markStart 0 and length 5. Otherwise
		 * the unread chars from pos become the mark, clamped to the unread count. With nothing
		 * unread the mark is cleared.
		 */
		public int markRegion(int pos, int count) {
			int nReturn = StatusCodes.OK;

			if (this.markLength > 0) {
				// expand the marked region towards its start
				if (count > this.markStart) {
					count = this.markStart;
				}
				this.markStart -= count;
				this.markLength += count;
			} else if (this.count > 0) {
				if (count > this.count) {
					count = this.count;
				}
				this.markStart = pos;
				this.markLength = count;
			} else {
				this.markLength = 0;
				this.markStart = 0;
			}

			return nReturn;
		}

		/**
		 * Takes the next char of the marked region and moves markStart forward; once the region is
		 * used up, markStart returns to 0. Returns FAILED when nothing is marked.
		 */
		public int readNextSpecial(CharToken chrOut) {
			if (markLength == 0) {
				return StatusCodes.FAILED;
			}

			chrOut.character = (char) this.buffer[markStart];
			this.markLength -= 1;

			if (this.markLength == 0) {
				this.markStart = 0;
			} else {
				this.markStart += 1;
			}

			return StatusCodes.OK;
		}

		/**
		 * Copies the first count slots of the array. These are the unread chars while readPos is
		 * 0, which holds when a match has just been collected from slot 0.
		 */
		public int[] snapshot() {
			int[] array = new int[count];
			for (int i = 0; i < count; i++) {
				array[i] = buffer[i];
			}

			return array;
		}

		/**
		 * Unread chars, as opposed to the marked region reported by hasData.
		 */
		public int pendingCount() {
			return (count);
		}
	}

	// PaaDsp
	private class Dispatcher {
		/**
		 * Matches chars against the current table's candidates and applies the chosen Cse. It owns
		 * the matching state: depth counts the chars of the current partial match, candidates is
		 * the one CseList slot being matched, and skipCount, repeatCount and flushMode make later
		 * chars be dropped or passed through. nextToken calls processChar for each char and
		 * resolveCandidates on RESUME.
		 */
		public CseTable cseTable;
		public InputBuffer inputBuffer;
		public OutputBuffer outputBuffer;
		/**
		 * Table in effect; setCst and applyCstSelect change it.
		 */
		public CstNode currentNode;
		/**
		 * One slot of currentNode.cseList, switched by selectSet, setCandidates and the flush and
		 * transparent apply methods.
		 */
		public Vector candidates;
		/**
		 * The Cse picked by selectCandidate or by the limit tie-break in resolveCandidates.
		 */
		public Cse selected;
		/**
		 * Index into each candidate's work array for the current char; it goes back to 0 when no
		 * candidate keeps matching.
		 */
		public int depth;
		public int result;
		/**
		 * consumed counts comparisons for the current char, charCountFlag counts candidates that
		 * matched it but need more, and accepted counts full matches since depth was last 0.
		 */
		public int consumed;
		public int charCountFlag;
		public int accepted;
		/**
		 * Uses of one-shot Cses left before autoReset re-arms them; it starts at the table's
		 * baseline.
		 */
		public int pendingReset;
		/**
		 * skipCount is the number of chars still to drop unexamined (flush count); repeatCount is
		 * the number still to pass through unexamined (transparent count, graphics data).
		 */
		public int skipCount;
		public int repeatCount;
		/**
		 * True only when setCst got a null node; isDone reports it.
		 */
		private boolean modeFlag;
		private boolean hasMatch;
		private boolean stopping;
		/**
		 * While true, chars that are not part of a match are dropped instead of returned.
		 */
		private boolean flushMode;

		public Dispatcher() {
		}

		/**
		 * Clears the counters and modes but not currentNode; setState must follow.
		 */
		public int load(CseTable cseBank, InputBuffer inBuffer, OutputBuffer outBuffer) {
			int nReturn = StatusCodes.OK;

			this.cseTable = cseBank;
			this.inputBuffer = inBuffer;
			this.outputBuffer = outBuffer;
			this.depth = 0;
			this.skipCount = 0;
			this.repeatCount = 0;
			this.modeFlag = false;
			this.hasMatch = false;
			this.stopping = false;
			this.flushMode = false;

			return nReturn;
		}

		/**
		 * Re-arms every one-shot Cse of the current table by clearing the READY state bit that
		 * applyCse set when it fired, and restores pendingReset to the baseline. Slot 5 is walked
		 * because it holds every listed Cse, whatever its slot.
		 */
		public int resetCseOnce() {
			try {
				int i;
				Cse cse;
				Vector list = currentNode.cseList.cseLists[CseList.TYPE_FIVE];

				for (i = 0; i < list.size(); i++) {
					cse = (Cse) list.elementAt(i);
					if (cse.isSelectable()) {
						cse.clearStateFlag(Cse.READY_FLAG);
					}
				}
				this.pendingReset = currentNode.baseline;

			} catch (Exception e) {
				System.out.println(": PaaDsp.resetCseOnce(): " + e.toString());
			}
			return 0;
		}

		/**
		 * The index must lie within cseTable.nodes; otherwise the exception reaches the
		 * constructor's catch.
		 */
		public int setState(int indexCst) {
			return (setCst(this.cseTable.nodes[indexCst]));
		}

		/**
		 * A null node switches to pass-through: isDone becomes true and no candidates are kept.
		 * Otherwise pendingReset restarts from the table's baseline, and matching uses slot 0 if
		 * the table is enabled or slot 1 (CstOn only) if not.
		 */
		public int setCst(CstNode cst) {
			int nReturn = StatusCodes.OK;

			this.currentNode = cst;

			if (this.currentNode == null) {
				setModeFlag(true);
				this.pendingReset = 0;
				this.candidates = null;
			} else {
				setModeFlag(false);
				this.pendingReset = this.currentNode.baseline;

				if (this.currentNode.enabled) {
					selectSet(CseList.TYPE_NONE);
				} else {
					selectSet(CseList.TYPE_ONE);
				}
			}

			return nReturn;
		}

		/**
		 * Points candidates at one slot of the current table; for example slot 2 while a flush
		 * runs, so only FlushEnd entries are tried.
		 */
		public int selectSet(int mode) {
			int nReturn = StatusCodes.OK;

			if (this.currentNode == null) {
				this.candidates = this.currentNode.cseList.cseLists[CseList.SLOT_DEFAULT];
			} else {
				this.candidates = this.currentNode.cseList.cseLists[mode];
			}

			return nReturn;
		}

		/**
		 * Makes the current table's slot 4 hold exactly one Cse: the paired end of a start/end
		 * entry or the default end-of-line Cse. Nothing else is matched until that Cse fires.
		 */
		public int setCandidates(Cse cse) {
			int nReturn = StatusCodes.OK;

			if (this.currentNode == null) {
				this.candidates = this.currentNode.cseList.cseLists[CseList.SLOT_DEFAULT];
			} else {
				this.candidates = this.currentNode.cseList.cseLists[CseList.TYPE_FOUR];
				this.candidates.clear();
				this.candidates.add(cse);
			}

			return nReturn;
		}

		// compares one input char against all candidates at the current depth
		public int processChar(char aShort) {
			// A pending skip or repeat count answers first, without matching. At depth 0 every
			// candidate is reset to its full length, and a candidate with any state bit set is
			// skipped. Each hit lowers sequenceBack, and reaching 0 is a full match. Partial
			// matches take precedence: while any candidate still needs chars the result is REDUCE,
			// so a shorter full match waits and a longer one can win later.
			try {
				int i = -1;
				// A flush count drops this char unexamined.
				if (this.skipCount > 0) {
					this.skipCount -= 1;
					return ActionCodes.ACCEPT;
				}
				// A transparent or graphics count passes this char through unexamined.
				if (this.repeatCount > 0) {
					this.repeatCount -= 1;
					return ActionCodes.SHIFT;
				}
				this.hasMatch = false;
				this.charCountFlag = 0;
				this.consumed = 0;
				if (this.depth == 0) {
					this.accepted = 0;
					for (i = 0; i < this.candidates.size(); i++) {
						Cse candidate = (Cse) this.candidates.elementAt(i);
						// sequenceBack restarts from the expanded length for each new match
						// attempt.
						candidate.sequenceBack = candidate.workLength;
						candidate.clearStateFlag(Cse.DONE_FLAG);
						candidate.clearDoneFlag(Cse.ONE_FLAG);
						if (candidate.isPending()) {
							continue;
						}
						// The low byte is the char to compare; the bits in 0xc100 pick the
						// comparison.
						char pattern = (char) (candidate.work[this.depth] & 0xff);
						boolean result;
						switch (candidate.work[this.depth] & 0xc100) {
							case 0x0000:
								result = this.sameChar(pattern, aShort);
								break;

							case 0x4000:
								result = this.anyChar(pattern, aShort);
								break;

							case 0x8000:
								result = this.differentChar(pattern, aShort);
								break;

							case 0xc000:
								result = this.sameIgnoreCase(pattern, aShort);
								break;

							case 0x4100:
								result = this.inSet(pattern, aShort);
								break;

							default:
								result = false;
						}
						this.consumed += 1;
						if (result) {
							this.hasMatch = true;
							candidate.sequenceBack--;
							if (candidate.sequenceBack == 0) {
								// complete match
								candidate.setDoneFlag(Cse.ONE_FLAG);
								candidate.setStateFlag(Cse.DONE_FLAG);
								accepted++;
							} else {
								// partial match, compare the next character later
								charCountFlag++;
								candidate.matchIndex++;
							}
						} else {
							// A miss sets the DONE state bit, so isPending excludes this candidate
							// until the next depth-0 reset.
							candidate.setStateFlag(Cse.DONE_FLAG);
						}
					}
					// Example with candidates "AB" and "A" on input 'A': "AB" counts as partial
					// and "A" as accepted, so REDUCE wins and depth becomes 1. A following 'B'
					// makes both accepted and gives RESUME; any other char gives RESUME with "A"
					// alone.
					if (this.charCountFlag > 0) {
						this.depth++;
						this.result = ActionCodes.REDUCE;
					} else if (this.accepted > 0) {
						this.result = ActionCodes.RESUME;
					} else {
						this.result = ActionCodes.SHIFT;
					}
				} else {
					// Deeper steps compare only candidates still in the round; those that missed
					// or completed already carry a state bit.
					for (i = 0; i < this.candidates.size(); i++) {
						Cse candidate = (Cse) this.candidates.elementAt(i);
						if (candidate.isPending()) {
							continue;
						}
						char pattern = (char) (candidate.work[this.depth] & 0xff);
						boolean result;
						switch (candidate.work[this.depth] & 0xc100) {
							case 0x0000:
								result = this.sameChar(pattern, aShort);
								break;

							case 0x4000:
								result = this.anyChar(pattern, aShort);
								break;

							case 0x8000:
								result = this.differentChar(pattern, aShort);
								break;

							case 0xc000:
								result = this.sameIgnoreCase(pattern, aShort);
								break;

							case 0x4100:
								result = this.inSet(pattern, aShort);
								break;

							default:
								result = false;
						}
						this.consumed += 1;
						if (result) {
							this.hasMatch = true;
							candidate.sequenceBack--;
							if (candidate.sequenceBack == 0) {
								candidate.setDoneFlag(Cse.ONE_FLAG);
								candidate.setStateFlag(Cse.DONE_FLAG);
								accepted++;
							} else {
								charCountFlag++;
								candidate.matchIndex++;
							}
						} else {
							candidate.setStateFlag(Cse.DONE_FLAG);
						}
					}
					if (this.charCountFlag > 0) {
						this.depth++;
						this.result = ActionCodes.REDUCE;
					} else {
						// No candidate continues, so the next char starts a new attempt at depth
						// 0.
						this.depth = 0;
						if (this.accepted > 0) {
							this.result = ActionCodes.RESUME;
						} else {
							// A partial match broke off without any full match; nextToken returns
							// its first char and replays the rest.
							this.result = ActionCodes.WAIT;
						}
					}
				}
			} catch (Exception e) {
				System.out.println(": TestPaa.PaaDsp.processChar(): " + e.getMessage());
			}
			return this.result;
		}

		// keeps only the longest of the accepted candidates
		public int selectCandidate() {
			// With one accepted candidate, that candidate is taken directly. Otherwise full
			// matches shorter than the longest lose their done bit. For example, accepted lengths
			// 2, 4 and 4 leave two candidates, so selected stays null and resolveCandidates breaks
			// the tie by limit.
			int i;

			this.selected = null;
			if (this.accepted == 1) {
				for (i = 0; i < this.candidates.size(); i++) {
					Cse candidate = (Cse) this.candidates.elementAt(i);
					if (candidate.isDone()) {
						this.selected = candidate;
						return StatusCodes.OK;
					}
				}
				return StatusCodes.FAILED;
			}
			int maxLength = 0;
			for (i = 0; i < this.candidates.size(); i++) {
				Cse candidate = (Cse) this.candidates.elementAt(i);
				if (candidate.isDone()) {
					maxLength = (maxLength > candidate.workLength) ?
							maxLength : candidate.workLength;
				}
			}
			for (i = 0; i < this.candidates.size(); i++) {
				Cse candidate = (Cse) this.candidates.elementAt(i);
				if (candidate.isDone()) {
					if (candidate.workLength < maxLength) {
						candidate.clearDoneFlag(Cse.ONE_FLAG);
						this.accepted--;
					}
				}
			}
			if (this.accepted == 1) {
				for (i = 0; i < this.candidates.size(); i++) {
					Cse candidate = (Cse) this.candidates.elementAt(i);
					if (candidate.isDone()) {
						this.selected = candidate;
						return StatusCodes.OK;
					}
				}
				return StatusCodes.FAILED;
			}

			return StatusCodes.OK;
		}

		// methods for processChar()

		public boolean sameChar(char a, char b) {
			return (a == b);
		}

		/**
		 * Ignores both chars; used for codes with mode 0x4000.
		 */
		public boolean anyChar(char a, char b) {
			return (true);
		}

		public boolean differentChar(char a, char b) {
			return (a != b);
		}

		public boolean sameIgnoreCase(char a, char b) {
			return (Character.toLowerCase(a) == Character.toLowerCase(b));
		}

		/**
		 * a is the low byte of the code and picks one of the 256 sets; b is already reduced to 0
		 * to 255 by nextToken. An undefined set matches nothing.
		 */
		public boolean inSet(char a, char b) {
			ByteSet found = cseTable.sets[a];
			return (found != null) ? found.members[b] : false;
		}

		/**
		 * Applies the winner of the current match and returns FAILED when nothing was accepted. A
		 * single longest match is applied at once. Among several of equal length, only limits 63,
		 * 64 and 65 count: the first of each is applied, highest limit first. Lower ones get their
		 * readyFlag, so CstOff or ResetOnce skip passing the buffered chars out a second time.
		 */
		public int resolveCandidates() {
			int i;

			if (this.accepted == 0) {
				return StatusCodes.FAILED;
			}
			selectCandidate();
			if (this.selected != null) {
				return applyCse(this.selected);
			}
			Cse cst = null;
			Cse cse = null;
			Cse cst2 = null;
			// still several candidates, decide by their limit value
			for (i = 0; i < this.candidates.size(); i++) {
				Cse candidate = (Cse) this.candidates.elementAt(i);
				if (!candidate.isDone()) {
					continue;
				}
				// Limits come from initCse's 0x40, adjusted by the create methods: 65 for CstOn
				// and CstSelect, 63 for CstOff, ResetOnce and StatusResponse, 64 otherwise.
				switch (candidate.limit) {
					case 63:
						cst = (cst == null) ? candidate : cst;
						continue;

					case 64:
						cse = (cse == null) ? candidate : cse;
						continue;

					case 65:
						cst2 = (cst2 == null) ? candidate : cst2;
						continue;
				}
			}
			// All groups found are applied in turn, not just the highest one.
			if (cst2 != null) {
				this.selected = cst2;
				if (cse != null) {
					cse.setReady(true);
				}
				if (cst != null) {
					cst.setReady(true);
				}
				applyCse(cst2);
			}
			if (cse != null) {
				this.selected = cse;
				if (cst != null) {
					cst.setReady(true);
				}
				applyCse(cse);
			}
			if (cst != null) {
				this.selected = cst;
				applyCse(cst);
			}
			return StatusCodes.OK;
		}

		// ---------------------------------------------------------
		// methods for the Cse types
		// ---------------------------------------------------------

		public int applyCse(Cse cse) {
			// Before acting, a one-shot Cse gets its READY state bit, which keeps processChar from
			// trying it again. With baseline 2 and autoReset, the first one-shot Cse to fire
			// leaves pendingReset at 1; the second brings it to 0, which re-arms both and restores
			// 2. The kind then selects the action; kind 0 and kinds without a case do nothing.
			int nReturn = StatusCodes.OK;

			if (this.pendingReset > 0 && cse.isSelectable()) {
				cse.setStateFlag(Cse.READY_FLAG);
				this.pendingReset -= 1;
				if (this.pendingReset == 0 && this.currentNode.autoReset) {
					resetCseOnce();
				}
			}
			switch (cse.kind) {
				case CseList.TYPE_ONE:
					nReturn = applyCstOn(cse);
					break;

				case CseList.TYPE_TWO:
					nReturn = applyCstOff(cse);
					break;

				case CseList.TYPE_THREE:
					nReturn = applyCstSelect(cse);
					break;

				case CseList.TYPE_FOUR:
					nReturn = applyCstResetOnce(cse);
					break;

				case CseList.TYPE_FIVE:
					nReturn = applyReplace(cse);
					break;

				case 6:
					nReturn = applyRemove(cse);
					break;

				case 7:
					nReturn = applyInsert(cse);
					break;

				case 8:
					nReturn = applyFlushStart(cse);
					break;

				case 9:
					nReturn = applyFlushEnd(cse);
					break;

				case 11:
					nReturn = applyFlushCount(cse);
					break;

				case 12:
					nReturn = applyTrnspStart(cse);
					break;

				case 13:
					nReturn = applyTrnspEnd(cse);
					break;

				case 15:
					nReturn = applyTrnspCount(cse);
					break;

				case 16:
					nReturn = applyGfx08Pin(cse);
					break;

				case 17:
					nReturn = applyGfx16Pin(cse);
					break;

				case 18:
					nReturn = applyGfx24Pin(cse);
					break;

				case 19:
					nReturn = applyGfxDotPlot(cse);
					break;

				case 20:
					nReturn = applyUntilEol(cse);
					break;

				case 21:
					nReturn = applyStatusResponse(cse);
					break;

			}
			return nReturn;
		}

		// ---------------------------------------------------------
		//  processing Cse types
		// ---------------------------------------------------------

		public int applyCstOn(Cse cse) {
			// Enables the table and switches to slot 0. The matched chars are not consumed: the
			// whole buffer is marked, so they are rescanned against the normal set and pass on
			// unless one of its entries matches them.
			cse.owner.enabled = true;
			selectSet(CseList.TYPE_NONE);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			return StatusCodes.OK;
		}

		/**
		 * Disables the table, so only CstOn entries are tried. Unless a higher-limit Cse has
		 * already handled the same chars in resolveCandidates, the first nodeCount chars go to the
		 * output unchanged and the rest are replayed.
		 */
		public int applyCstOff(Cse cse) {
			cse.owner.enabled = false;
			selectSet(CseList.TYPE_ONE);
			if (cse.isReady()) {
				cse.setReady(false);
			} else {
				this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount, true);
				this.inputBuffer.markRegion();
				this.inputBuffer.resetInput();
			}

			return StatusCodes.OK;
		}

		/**
		 * Switches tables when createCseSelect found a table named by the args; with -1 the
		 * current table stays. All matched chars are marked and rescanned under the table now in
		 * effect, whose pendingReset and candidates setCst has reset.
		 */
		public int applyCstSelect(Cse cse) {
			if (cse.selector.cst >= 0) {
				setCst(cse.owner.cseTable.nodes[cse.selector.cst]);
			}
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			return StatusCodes.OK;
		}

		/**
		 * Re-arms all one-shot Cses at once, then passes the sequence out like applyCstOff,
		 * including the readyFlag check.
		 */
		public int applyCstResetOnce(Cse cse) {
			resetCseOnce();
			if (cse.isReady()) {
				cse.setReady(false);
			} else {
				this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount, true);
				this.inputBuffer.markRegion();
				this.inputBuffer.resetInput();
			}

			return StatusCodes.OK;
		}

		/**
		 * With start 0 (no marked codes and no pattern-group args), the matched chars are dropped
		 * and the args are written as they are. The args are queued after the leftovers are
		 * marked, but nextToken still returns them first, because it checks the output buffer
		 * before the replay region.
		 */
		public int applyReplace(Cse cse) {
			if (cse.selector.start == 0) {
				this.inputBuffer.skip(cse.workLength);
				this.inputBuffer.markRegion();
				this.inputBuffer.resetInput();
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
				return StatusCodes.OK;
			}
			return applyRemove2(cse);
		}

		// replace with marked characters or pattern groups taken from the input
		public int applyRemove2(Cse cse) {
			// The copied input is tagged to record which input chars matched which code, and each
			// arg is then written either as a literal or as the input chars it refers to. Example:
			// a marked any-char code with low byte 'B' that matched 'q' tags that input slot, so
			// an arg 'B' writes 'q'. Without such a tag the arg itself is written.
			int j;

			CseTable table = cse.owner.cseTable;
			CseOperand operand = cse.selector;
			// The first pattern group is tagged 0x100, the next 0x200, and so on.
			int inMask = 0x100;
			int[] work = this.inputBuffer.snapshot();
			if (work == null) {
				return StatusCodes.FAILED;
			}
			int workLength = cse.workLength;

			int current = 0;
			// tag the input chars: pattern groups with 0x0F00,
			// marked chars with their code in bits 16 to 24
			for (int i = 0; i < cse.nodeCount; i++) {
				if (cse.isStart(cse.codes[i])) {
					Pattern pattern = table.patterns[cse.codes[i] & 0xff];
					if (pattern != null) {
						for (j = 0; j < pattern.getText().length(); j++) {
							work[current++] |= inMask;
						}
						inMask += 0x100;
					}
				} else if ((cse.codes[i] & 0x200) == 0x200) {
					int mask = (cse.codes[i] & 0xff) << 16;
					work[current++] |= mask + 0x1000000;
				} else {
					current += 1;
				}
			}
			for (int i = 0; i < cse.argLength; i++) {
				// An arg with bits in 0xf00 names a pattern group; for example arg 0x0200 writes
				// every input char of the second group, in input order.
				int mask = 0xf00 & cse.args[i];

				if (mask > 0) {
					for (j = 0; j < workLength; j++) {
						if ((work[j] & 0xf00) == mask) {
							this.outputBuffer.appendChar((char) (work[j] & 0xff), true);
						}
					}
				} else {
					if (cse.selector.node > 0) {
						boolean found = false;
						int code = ((cse.args[i] & 0xff) << 16) + 0x1000000;
						for (j = 0; j < workLength; j++) {
							if ((work[j] & 0x1ff0000) == code) {
								this.outputBuffer.appendChar((char) (work[j] & 0xff), true);
								found = true;
								break;
							}
						}
						if (!found) {
							this.outputBuffer.appendChar((char) (cse.args[i] & 0xff), true);
						}
						continue;
					}
					this.outputBuffer.appendChar((char) (cse.args[i] & 0xff), true);
				}
			}
			// Finally the matched chars are dropped and the rest marked for replay, as in the
			// plain case.
			this.inputBuffer.skip(cse.workLength);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			return StatusCodes.OK;
		}

		/**
		 * Drops the matched chars without output and rescans whatever followed them.
		 */
		public int applyRemove(Cse cse) {
			this.inputBuffer.skip(cse.workLength);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			return StatusCodes.OK;
		}

		/**
		 * Copies the matched chars out one by one, writing the args before a char whose code has
		 * 0x0200 or after one with 0x0400. needed, computed by countLength, is compared with the
		 * free output space. If the args do not fit, nothing is read, and the whole sequence stays
		 * marked for rescanning.
		 */
		public int applyInsert(Cse cse) {
			CharToken chr = new CharToken();
			// if no space for the control sequence - skip insertion!
			if (cse.needed <= this.outputBuffer.pendingCount()) {
				char orig = 0;
				for (int i = 0; i < cse.nodeCount; i++) {
					this.inputBuffer.readNext(chr);
					orig = chr.character;
					if ((cse.codes[i] & 0x200) == 0x200) {
						this.outputBuffer.appendChars(
								cse.args, 0, cse.argLength, true);
						this.outputBuffer.appendToken(chr, true);
					} else if ((cse.codes[i] & 0x400) == 0x400) {
						this.outputBuffer.appendToken(chr, true);
						this.outputBuffer.appendChars(
								cse.args, 0, cse.argLength, true);
					} else {
						this.outputBuffer.appendToken(chr, true);
					}
				}
			}
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			return StatusCodes.OK;
		}

		/**
		 * Passes out the chars before the mark, drops the mark and everything after it in the
		 * match, then writes the args and enters flush mode. For example, a 5-char match with the
		 * mark at 2 passes 2 chars and drops 3. Until an end matches, only the paired end Cse or
		 * the slot-2 FlushEnd entries are tried, and other chars are dropped.
		 */
		public int applyFlushStart(Cse cse) {
			this.inputBuffer.transfer(this.outputBuffer, cse.selector.markIndex, true);
			this.inputBuffer.skip(cse.workLength - cse.selector.markIndex);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
			}
			setFlushMode(true);
			if (cse.selector.nextCse != null) {
				setCandidates(cse.selector.nextCse);
			} else {
				selectSet(CseList.TYPE_TWO);
			}

			return StatusCodes.OK;
		}

		/**
		 * Drops the chars up to and including the end mark, writes the args, passes the rest of
		 * the sequence and returns to slot 0. For example, nodeCount 4 with endIndex 1 drops 2
		 * chars and passes 2.
		 */
		public int applyFlushEnd(Cse cse) {
			this.inputBuffer.skip(cse.selector.endIndex + 1);
			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
			}
			this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount -
					(cse.selector.endIndex + 1), true);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			setFlushMode(false);
			selectSet(CseList.TYPE_NONE);

			return StatusCodes.OK;
		}

		/**
		 * Passes out the chars before the mark and marks the rest for replay, so the skip count
		 * set here drops those replayed chars first and then further host chars.
		 */
		public int applyFlushCount(Cse cse) {
			this.skipCount = cse.selector.count;
			this.inputBuffer.transfer(this.outputBuffer, cse.selector.markIndex, true);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			// the first six args hold the count
			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 6, cse.argLength - 6, true);
			}

			return StatusCodes.OK;
		}

		/**
		 * With args, they are inserted after the mark: the chars up to and including it go out
		 * first, then the args, then the rest of the sequence. Without args the whole sequence
		 * passes. Matching then narrows to the paired end or the slot-3 TrnspEnd entries, so data
		 * in between passes unchanged; flush mode stays off, so nothing is dropped.
		 */
		public int applyTrnspStart(Cse cse) {
			if (cse.argLength > 0) {
				this.inputBuffer.transfer(this.outputBuffer,
						cse.selector.markIndex + 1, true);
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
				this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount -
						(cse.selector.markIndex + 1), true);
			} else {
				this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount, true);
			}
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			if (cse.selector.nextCse != null) {
				setCandidates(cse.selector.nextCse);
			} else {
				selectSet(CseList.TYPE_THREE);
			}

			return StatusCodes.OK;
		}

		/**
		 * Mirrors applyTrnspStart but inserts the args before the end mark, because only the chars
		 * ahead of endIndex go out first. For example, endIndex 2 with nodeCount 4 writes 2 chars,
		 * the args, then 2 chars. Afterwards the normal set is back.
		 */
		public int applyTrnspEnd(Cse cse) {
			if (cse.argLength > 0) {
				this.inputBuffer.transfer(this.outputBuffer,
						cse.selector.endIndex, true);
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
				this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount -
						cse.selector.endIndex, true);
			} else {
				this.inputBuffer.transfer(this.outputBuffer, cse.nodeCount, true);
			}
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			selectSet(CseList.TYPE_NONE);

			return StatusCodes.OK;
		}

		/**
		 * Sets the number of chars to pass through unexamined; the chars from the mark on are
		 * replayed and count toward it. Then the args after the six count digits are written.
		 */
		public int applyTrnspCount(Cse cse) {
			this.repeatCount = cse.selector.count;
			this.inputBuffer.transfer(this.outputBuffer, cse.selector.markIndex, true);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 6, cse.argLength - 6, true);
			}

			return StatusCodes.OK;
		}

		// the two bytes after the mark give the data length (low byte first)
		public int applyGfx08Pin(Cse cse) {
			// Both length bytes are passed out, then repeatCount lets that many data chars through
			// unexamined. For example, bytes 0x10 and 0x02 give 16 + 2 * 256 = 528 chars.
			CharToken lookAhead = new CharToken();
			int value;

			this.inputBuffer.transfer(this.outputBuffer,
					cse.selector.markIndex + 1, true);
			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
			}
			this.inputBuffer.readNext(lookAhead);
			this.outputBuffer.appendToken(lookAhead, true);
			value = (int) lookAhead.character & 0xff;
			this.inputBuffer.readNext(lookAhead);
			this.outputBuffer.appendToken(lookAhead, true);
			this.repeatCount = value + ((int) lookAhead.character & 0xff) * 256;
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			return StatusCodes.OK;
		}

		/**
		 * Same as applyGfx08Pin but with twice the length in data chars: bytes 0x10 and 0x02 give
		 * 1056.
		 */
		public int applyGfx16Pin(Cse cse) {
			CharToken lookAhead = new CharToken();
			int value;

			this.inputBuffer.transfer(this.outputBuffer,
					cse.selector.markIndex + 1, true);
			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
			}
			this.inputBuffer.readNext(lookAhead);
			this.outputBuffer.appendToken(lookAhead, true);
			value = (int) lookAhead.character & 0xff;
			this.inputBuffer.readNext(lookAhead);
			this.outputBuffer.appendToken(lookAhead, true);
			this.repeatCount = 2 * (value + ((int) lookAhead.character & 0xff) * 256);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			return StatusCodes.OK;
		}

		/**
		 * Three data chars per length unit: bytes 0x10 and 0x02 give 1584.
		 */
		public int applyGfx24Pin(Cse cse) {
			CharToken lookAhead = new CharToken();
			int value;

			this.inputBuffer.transfer(this.outputBuffer,
					cse.selector.markIndex + 1, true);
			if (cse.argLength > 0) {
				this.outputBuffer.appendChars(
						cse.args, 0, cse.argLength, true);
			}
			this.inputBuffer.readNext(lookAhead);
			this.outputBuffer.appendToken(lookAhead, true);
			value = (int) lookAhead.character & 0xff;
			this.inputBuffer.readNext(lookAhead);
			this.outputBuffer.appendToken(lookAhead, true);
			this.repeatCount = 3 * (value + ((int) lookAhead.character & 0xff) * 256);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			return StatusCodes.OK;
		}

		/**
		 * Passes out the chars before the mark, replays the rest, and narrows matching to the
		 * default Cse, which fires on the next CR, LF or FF. Until then no other entry examines
		 * the chars, so they pass through.
		 */
		public int applyGfxDotPlot(Cse cse) {
			this.inputBuffer.transfer(this.outputBuffer, cse.selector.markIndex, true);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			if (cse.selector.nextCse != null) {
				setCandidates(cse.selector.nextCse);
			}

			return StatusCodes.OK;
		}

		/**
		 * Fired by the default Cse on CR, LF or FF: that char goes out and the normal set is
		 * restored.
		 */
		public int applyUntilEol(Cse cse) {
			this.inputBuffer.transfer(this.outputBuffer, 1, true);
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();
			selectSet(CseList.TYPE_NONE);

			return StatusCodes.OK;
		}

		/**
		 * With a protocol found, the matched chars pass out except the marked ones. A text block
		 * then lists the protocol name and, for each entry, its condition and host answer. Each
		 * answer is framed by the args from 1 up to the operand and the args after it: 6 args with
		 * operandIndex 3 put args 1 and 2 before the value and args 4 and 5 after. Without a
		 * protocol the sequence passes unchanged.
		 */
		public int applyStatusResponse(Cse cse) {
			PortConfig portCon = cse.selector.config;

			if (portCon != null) {
				// portCon is the manager's live protocol entry (findProtocol), so it needs no refresh.
				// marked characters are not transmitted
				for (int i = 0; i < cse.workLength; i++) {
					// Marked codes are dropped from the output; every other code's input char is
					// copied one at a time.
					if ((cse.codes[i] & 0x200) == 0x200) {
						this.inputBuffer.skip(1);
					} else {
						this.inputBuffer.transfer(this.outputBuffer, 1, true);
					}
				}
				int part1 = 1;
				int part2 = (cse.selector.operandIndex - part1);
				int part3 = (cse.selector.operandIndex + 1);
				int part4 = (cse.args.length - part3);
				this.outputBuffer.appendString(
						"\r\n*** STATUS RESPONSE ***\r\n" +
						"[PROTOCOL]: " + portCon.getName(), true);

				Vector list = portCon.getEntries();
				ConfigEntry entry;

				for (int i = 0; i < list.size(); i++) {
					entry = (ConfigEntry) list.elementAt(i);
					this.outputBuffer.appendString(
							"\r\n Condition: " + entry.key +
							"\r\n ---> Host: ", true);
					if (part2 > 0) {
						this.outputBuffer.appendChars(
								cse.args, part1, part2, true);
					}
					this.outputBuffer.appendString(entry.value, true);
					if (part4 > 0) {
						this.outputBuffer.appendChars(
								cse.args, part3, part4, true);
					}
				}
				this.outputBuffer.appendString(
						"\r\n***********************\r\n", true);
			} else {
				this.inputBuffer.transfer(this.outputBuffer, cse.workLength, true);
			}
			this.inputBuffer.markRegion();
			this.inputBuffer.resetInput();

			return StatusCodes.OK;
		}

		public void setModeFlag(boolean isSet) {
			this.modeFlag = isSet;
		}

		public boolean isDone() {
			return this.modeFlag;
		}

		public void setFlushMode(boolean flush) {
			this.flushMode = flush;
		}

		public boolean isFlushMode() {
			return this.flushMode;
		}

		/**
		 * Raised by nextToken at host end and checked before the next input char is read.
		 */
		public void setStopping(boolean stop) {
			this.stopping = stop;
		}

		public boolean isStopping() {
			return this.stopping;
		}
	}

// *************end of Dispatcher()*********************

	private class CseOperand {
		/**
		 * Per-kind parameters of a Cse. Each create method fills the fields its apply method
		 * reads; the others keep -1 or null. The REPLACE_ values 0 to 3 equal the possible values
		 * of start set by createReplace.
		 */
		public static final int REPLACE_PLAIN = 0;
		public static final int REPLACE_MARKED = 1;
		public static final int REPLACE_SPECIAL = 2;
		public static final int REPLACE_BOTH = 3;
		public int cst = -1;
		public int node = -1;
		public int start = -1;
		public int markIndex = -1;
		public int endIndex = -1;
		public int count = -1;
		// next candidate of a start/end pair
		public Cse nextCse = null;
		public PortConfig config = null;
		public int operandIndex = -1;
	}

	// PaaCse
	private class Cse {
		/**
		 * One table entry compiled from a ControlSequence. codes and args keep each char in the
		 * low byte and its flags above it; work is what processChar compares, the codes with
		 * pattern references expanded. kind selects the action in applyCse, stepType the CseList
		 * slot and limit the tie-break priority. stateFlags keep the Cse out of matching, and
		 * doneFlags mark a full match.
		 */
		public static final byte FLAG_MASK = 127;
		/**
		 * State bits: PENDING for entries kept out of matching, DONE for a miss or full match in
		 * the current round, READY for a one-shot entry that has fired. Any state bit makes
		 * isPending true.
		 */
		public static final byte PENDING_FLAG = 1;
		public static final byte DONE_FLAG = 2;
		public static final byte READY_FLAG = 4;
		public static final byte ALL_FLAGS = 127;
		public static final byte NONE_FLAG = 0;
		public static final byte ONE_FLAG = 1;

		private ControlSequence sequence;
		public CstNode owner;
		/**
		 * Length of codes; it can exceed the source sequence for graphics entries, which are
		 * padded with length-byte codes.
		 */
		public int nodeCount;
		public int argLength;
		/**
		 * Mode in the low 12 bits, with the one-shot (0x8000) and ended (0x4000) bits above.
		 */
		public char flushIndex;
		public char[] codes;
		public char[] args;
		public CharFlags charFlags = new CharFlags();
		// codes with the pattern references expanded
		public char[] work;
		public char[] unused;
		public int workLength;
		/**
		 * Output length from countLength; applyInsert checks it against free output space.
		 */
		public int needed;
		/**
		 * Counts partial hits; processChar indexes work by the Dispatcher's depth instead.
		 */
		public int matchIndex;
		public int scanIndex;
		public int sequenceTotal;
		// chars still to match for this candidate
		public int sequenceBack;
		public int kind;
		/**
		 * Tie-break priority for resolveCandidates: 64 by default, raised to 65 or lowered to 63
		 * by some create methods.
		 */
		public int limit;
		/**
		 * CseList slot this Cse is filed in; it is 9 until a create method sets it.
		 */
		public int stepType;
		public int literalCount;
		public int replaceCount;
		public char stateFlags;
		public char doneFlags;
		public boolean selectable;
		public boolean flushFlag;
		/**
		 * Set by resolveCandidates on lower-priority ties; unlike the READY state bit, it does not
		 * affect matching.
		 */
		public boolean readyFlag;
		public CseOperand selector;

		public Cse(CstNode own) {
			this.owner = own;
		}

		/**
		 * Copies the sequence's low chars and adds the high byte of its attribute bits, for input
		 * codes and output args alike. The kind then comes from the low 12 bits of mode and flags.
		 * For modes 3, 4 and 6 the marks inside the codes decide, and each valid mix has exactly
		 * one mark of its type (plus split for the combined forms). Any other mix gets kind 0, no
		 * create method runs, and the Cse is never listed.
		 */
		public int load(ControlSequence sequence) {
			int nReturn = StatusCodes.OK;

			try {
				this.sequence = sequence;
				this.codes = sequence.getInputLowChars();
				this.work = this.codes;
				this.nodeCount = this.codes.length;
				this.workLength = this.nodeCount;

				int chrFlags[] = sequence.getInputAttributeBits();
				for (int i = 0; i < this.nodeCount; i++) {
					// Only the high byte of the attribute bits is kept, so the low byte stays the
					// char.
					this.codes[i] |= (char) (chrFlags[i] & 0xff00);
				}

				this.args = sequence.getOutputLowChars();
				this.argLength = this.args.length;
				int chrArgFlags[] = sequence.getOutputHighBits();
				for (int i = 0; i < this.argLength; i++) {
					this.args[i] |= (char) (chrArgFlags[i] & 0xff00);
				}

				this.flushIndex = (char) sequence.getMode();
				this.flushIndex |= (char) sequence.getFlags();

				new IntResult();
				switch (this.flushIndex & ControlCodes.MASK_LOW12) {
					case 0x000:
						this.kind = CseList.TYPE_FIVE;
						nReturn = createReplace();
						break;

					case 0x001:
						this.kind = 6; /* Remove */
						nReturn = createRemove();
						break;

					case 0x002:
						this.kind = 7; /* Insert */
						nReturn = createInsert();
						break;

					case 0x003:
					{
						int findG = countFlagged(this.codes, 0, this.nodeCount,
								CharFlags.FLUSH_START);
						int findCase = countFlagged(this.codes, 0, this.nodeCount,
								CharFlags.FLUSH_END);
						int findByte = countFlagged(this.codes, 0, this.nodeCount,
								CharFlags.FLUSH_COUNT);
						int findNew = countFlagged(this.codes, 0, this.nodeCount,
								CharFlags.SPLIT_MARK);
						if (findG == 1 && findCase == 0 && findByte == 0 &&
							findNew == 0) {
							this.kind = 8; /* FlushStart */
							nReturn = createFlushStart();
							break;
						} else if (findG == 0 && findCase == 1 && findByte == 0 &&
									findNew == 0) {
							this.kind = 9; /* FlushEnd */
							nReturn = createFlushEnd();
							break;
						} else if (findG == 0 && findCase == 0 && findByte == 1 &&
									findNew == 0) {
							this.kind = 11; /* FlushCount */
							nReturn = createFlushCount();
							break;
						} else if (findG == 1 && findCase == 1 && findByte == 0 &&
									findNew == 1) {
							this.kind = 10; /* FlushStart and FlushEnd combined */
							nReturn = createFlushStartEnd();
						} else {
							this.kind = 0;
						}
					}
					break;

					case 0x004:
					{
						int findG = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.TRNSP_START);
						int findCase = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.TRNSP_END);
						int findByte = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.TRNSP_COUNT);
						int findNew = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.SPLIT_MARK);
						if (findG == 1 && findCase == 0 && findByte == 0 &&
							findNew == 0) {
							this.kind = 12; /* TrnspStart */
							nReturn = createTrnspStart();
							break;
						} else if (findG == 0 && findCase == 1 && findByte == 0 &&
									findNew == 0) {
							this.kind = 13; /* TrnspEnd */
							nReturn = createTrnspEnd();
							break;
						} else if (findG == 0 && findCase == 0 && findByte == 1 &&
									findNew == 0) {
							this.kind = 15; /* TrnspCount */
							nReturn = createTrnspCount();
							break;
						} else if (findG == 1 && findCase == 1 && findByte == 0 &&
									findNew == 1) {
							this.kind = 14; /* TrnspStart and TrnspEnd combined */
							nReturn = createTrnspStartEnd();
						} else {
							this.kind = 0;
						}
					}
					break;

					case 0x005:
						this.kind = CseList.TYPE_THREE;
						nReturn = createCseSelect();
						break;

					case 0x006:
					{
						int findG = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.GFX_08_PIN);
						int findCase = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.GFX_16_PIN);
						int findByte = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.GFX_24_PIN);
						int findNew = countFlagged(this.codes, 0,
								this.nodeCount, CharFlags.GFX_DOT_PLOT);
						if (findG == 1 && findCase == 0 && findByte == 0 &&
							findNew == 0) {
							this.kind = 16; /* TrnspGfx08Pin */
							nReturn = createGfx08Pin();
							break;
						} else if (findG == 0 && findCase == 1 && findByte == 0 &&
									findNew == 0) {
							this.kind = 17; /* TrnspGfx16Pin */
							nReturn = createGfx16Pin();
							break;
						} else if (findG == 0 && findCase == 0 && findByte == 1 &&
									findNew == 0) {
							this.kind = 18; /* TrnspGfx24Pin */
							nReturn = createGfx24Pin();
							break;
						} else if (findG == 0 && findCase == 0 && findByte == 0 &&
									findNew == 1) {
							this.kind = 19; /* TrnspGfxDotPlot */
							nReturn = createGfxDotPlot();
						} else {
							this.kind = 0;
						}
					}
					break;

					case 0x007:
					this.kind = CseList.TYPE_ONE;
					nReturn = createCstOn();
					break;

					case 0x008:
					this.kind = CseList.TYPE_TWO;
					nReturn = createCstOff();
					break;

					case 0x009:
					this.kind = CseList.TYPE_FOUR;
					nReturn = createResetOnce();
					break;

					case 0x00a:
					this.kind = 21; /* status response */
					nReturn = createStatusResponse();
					break;

					default:
						this.kind = 0;
						nReturn = StatusCodes.OK;
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.create(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * Derives the counts and the work array that every create method relies on, and resets the
		 * matching state. replaceCount must be set before countLength, which reads it for Replace
		 * entries. Sequences with pattern references get a fresh work array in which each
		 * reference is replaced by its pattern's text, matched exactly. For example, 'A', a
		 * reference and 'B', with pattern "xy", becomes A x y B, of length 4. The 0x8000 bit makes
		 * the entry one-shot and raises the table's baseline.
		 */
		public int initCse() {
			int nReturn = StatusCodes.OK;
			IntResult length = new IntResult();

			try {
				this.literalCount = countFlagged(this.codes, 0,
						this.nodeCount, CharFlags.FLAG_0100);
				countSpecialArgs(length);
				this.replaceCount = length.length;
				countSpecial(length);
				this.workLength = length.length;
				countLength(length);
				this.needed = length.length;
				if (this.literalCount > 0) {
					// expand the pattern references into the work array
					int c = 0;
					this.work = new char[this.workLength];
					for (int i = 0; i < this.nodeCount; i++) {
						if (isStart(this.codes[i])) {
							Pattern pattern = this.owner.cseTable.patterns[
									(this.codes[i] & 0xff)];
							if (pattern != null) {
								String s = pattern.getText();
								for (int j = 0; j < s.length(); j++) {
									this.work[c++] = s.charAt(j);
								}
							}
						} else {
							this.work[c++] = this.codes[i];
						}
					}
				} else {
					this.work = this.codes;
					this.workLength = this.nodeCount;
				}
				this.sequenceTotal = 0;
				this.scanIndex = 0;
				this.matchIndex = 0;
				this.sequenceBack = this.workLength;
				this.limit = 0x40;
				this.stepType = 9;
				this.stateFlags = '\0';
				this.doneFlags = '\0';
				this.readyFlag = false;
				if ((this.flushIndex & 0x8000) == 0x8000) {
					this.setSelectable(true);
					this.owner.baseline += 1;
				}
				if ((this.flushIndex & ControlCodes.FLAG_4000) == ControlCodes.FLAG_4000) {
					this.setFlushFlag(true);
					this.setStateFlag(PENDING_FLAG);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.initCseGeneral(): " + e.toString());
			}
			return(nReturn);
		}

		/**
		 * True for set-match codes: 0x0100 together with mode 0x4000.
		 */
		public boolean isOperandFlag(char chr) {
			return ((chr & 0x100) == 0x100 &&
					(chr & 0xc000) == 0x4000) ? true : false;
		}

		// reference into the patterns table
		public boolean isStart(char c) {
			// The low byte of such a code indexes the patterns table.
			return ((c & 0x100) == 0x100 &&
					(c & 0xc000) == 0) ? true : false;
		}

		/**
		 * Renders the low byte of each char. Line feed, form feed and carriage return become
		 * bracketed tags, 0x20 to 0x7f appear as themselves, and anything else becomes a dot.
		 */
		public String toDisplay(char[] src) {
			char chr;
			String s = new String();
			for (int i = 0; i < src.length; i++) {
				chr = (char) (src[i] & 0x00ff);
				switch (chr) {
					case ControlCodes.CODE_LF:
						s += "<CR>";
						break;

					case 12:
						s += "<FF>";
						break;

					case 13:
						s += "<LF>";
						break;

					default:
						if (chr >= 0x20 && chr <= 0x7f) {
							s += chr;
						} else {
							s += '.';
						}
				}
			}

			return s;
		}

		/**
		 * Same rendering for int arrays such as buffer snapshots.
		 */
		public String toDisplay(int[] src) {
			char chr;
			String s = new String();
			for (int i = 0; i < src.length; i++) {
				chr = (char) (src[i] & 0x00ff);
				switch (chr) {
					case ControlCodes.CODE_LF:
						s += "<CR>";
						break;

					case 12:
						s += "<FF>";
						break;

					case 13:
						s += "<LF>";
						break;

					default:
						if (chr >= 0x20 && chr <= 0x7f) {
							s += chr;
						} else {
							s += '.';
						}
				}
			}

			return s;
		}

		/**
		 * Limit 65 makes it win ties. Filing it into slot 1 also marks the owning table disabled,
		 * so a table with a listed CstOn entry starts out matching only its CstOn entries.
		 */
		public int createCstOn() {
			this.initCse();
			this.selector = null;
			this.stepType = 1;
			this.limit += 1;
			if (!isEnded()) {
				this.owner.enabled = false;
				this.owner.cseList.addNode(this.stepType, this);
			}
			return StatusCodes.OK;
		}

		/**
		 * Filed in slot 0 with limit 63, so it is tried while the table is enabled and loses ties.
		 */
		public int createCstOff() {
			this.initCse();
			this.selector = null;
			this.stepType = 0;
			this.limit -= 1;
			if (!isEnded()) {
				this.owner.cseList.addNode(this.stepType, this);
			}
			return StatusCodes.OK;
		}

		/**
		 * The args, read as a string, name the target table; selector.cst is the index of the
		 * first table with exactly that name, or -1. Limit 65.
		 */
		public int createCseSelect() {
			int nReturn = StatusCodes.OK;

			try {
				String selectInput;
				this.initCse();
				this.selector = new CseOperand();
				this.stepType = 0;
				this.limit += 1;
				this.selector.cst = -1;
				CseTable cseTable = this.owner.cseTable;
				selectInput = new String(this.args, 0, this.argLength);
				for (int i = 0; i < cseTable.cseCount; i++) {
					if (selectInput.compareTo(
							cseTable.nodes[i].name) == 0) {
						this.selector.cst = i;
						break;
					}
				}
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseCstSelect(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * Filed in slot 0 with limit 63.
		 */
		public int createResetOnce() {
			this.initCse();
			this.selector = null;
			this.stepType = 0;
			this.limit -= 1;
			if (!isEnded()) {
				this.owner.cseList.addNode(this.stepType, this);
			}
			return StatusCodes.OK;
		}

		/**
		 * selector.node counts marked codes. selector.start gets bit 1 when there are any and bit
		 * 2 when args refer to pattern groups; applyReplace takes the plain path only when both
		 * bits are clear.
		 */
		public int createReplace() {
			int nReturn = StatusCodes.OK;

			try {
				new IntResult();
				this.initCse();
				this.selector = new CseOperand();
				this.selector.node = countFlagged(this.codes,
						0, this.nodeCount, CharFlags.REPLACE_MARK);
				this.selector.start = 0;
				if (this.selector.node > 0) {
					this.selector.start |= 1;
				}
				if (this.replaceCount > 0) {
					this.selector.start |= 2;
				}
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseReplace(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * No selector is needed; applyRemove uses only workLength.
		 */
		public int createRemove() {
			this.initCse();
			this.selector = null;
			this.stepType = 0;
			if (!isEnded()) {
				this.owner.cseList.addNode(this.stepType, this);
			}
			return StatusCodes.OK;
		}

		/**
		 * No selector; applyInsert reads the 0x0200 and 0x0400 marks from codes directly.
		 */
		public int createInsert() {
			this.initCse();
			this.selector = null;
			this.stepType = 0;
			if (!isEnded()) {
				this.owner.cseList.addNode(this.stepType, this);
			}
			return StatusCodes.OK;
		}

		/**
		 * markIndex is the last code with 0x0200, and load ensures there is exactly one such code
		 * for this kind.
		 */
		public int createFlushStart() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0200) == 0x0200) {
						this.selector.markIndex = i;
					}
				}
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseFlushStart(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * endIndex is the code with 0x0400; the entry is filed in slot 2, which applyFlushStart
		 * switches to.
		 */
		public int createFlushEnd() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0400) == 0x0400) {
						this.selector.endIndex = i;
					}
				}
				this.stepType = 2;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseFlushEnd(): " +
								   e.toString());
			}
			return(nReturn);
		}

		// splits the sequence at the 0x2000 mark into a start and an end Cse
		public int createFlushStartEnd() {
			// This Cse becomes the start part, with the codes before the split mark (kind 8), and
			// keeps its args. A new Cse gets the codes from the split mark on (kind 9), no args,
			// and only the low 12 bits of flushIndex, so it is neither one-shot nor pending. The
			// end part is never filed in a list and is reached only through selector.nextCse. For
			// example, 8 codes split at 5 give 5 start codes and 3 end codes.
			int nReturn = StatusCodes.OK;

			try {
				Cse startCse = this;
				Cse endCse = new Cse(this.owner);
				char[] src = this.codes;
				int srcLength = this.nodeCount;
				int startMark = -1;
				int endMark = -1;
				int splitMark = -1;
				for (int i = 0; i < srcLength; i++) {
					if ((src[i] & 0x0200) == 0x0200) {
						startMark = i;
					}
					if ((src[i] & 0x2000) == 0x2000) {
						splitMark = i;
					}
					if ((src[i] & 0x0400) == 0x0400) {
						endMark = i;
					}
				}
				startCse.codes = new char[splitMark];
				startCse.work = startCse.codes;
				startCse.nodeCount = startCse.codes.length;
				startCse.workLength = startCse.nodeCount;
				startCse.kind = 8;
				for (int j = 0; j < startCse.nodeCount; j++) {
					startCse.codes[j] = src[j];
				}
				startCse.initCse();
				startCse.selector = new CseOperand();
				startCse.selector.markIndex = startMark;
				startCse.selector.nextCse = endCse;
				endCse.kind = 9;
				endCse.codes = new char[(srcLength - splitMark)];
				endCse.work = endCse.codes;
				endCse.nodeCount = endCse.codes.length;
				endCse.workLength = endCse.nodeCount;
				endCse.flushIndex =
						(char)
						(startCse.flushIndex & ControlCodes.MASK_LOW12);
				endCse.argLength = 0;
				endCse.needed = 0;
				for (int j2 = 0; j2 < endCse.nodeCount; j2++) {
					endCse.codes[j2] = src[j2 + splitMark];
				}
				endCse.initCse();
				endCse.stepType = CseList.TYPE_FOUR;
				endCse.selector = new CseOperand();
				// The end mark index is rebased onto the end sequence. With the split mark at 5 and the
				// end mark at 6, endIndex is 1.
				endCse.selector.endIndex = endMark - splitMark;
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseFlushStartEnd(): " +
								   e.toString());
			}
			return(nReturn);
		}

		/**
		 * The first six args are read as a decimal count, so "000150" gives 150; markIndex is the
		 * code with 0x0800.
		 */
		public int createFlushCount() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				this.selector.count = countStrings(this.args, 0, 6);
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0800) == 0x0800) {
						this.selector.markIndex = i;
					}
				}
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseFlushCount(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * markIndex is the last code with 0x0200; the entry is filed in slot 0.
		 */
		public int createTrnspStart() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0200) == 0x0200) {
						this.selector.markIndex = i;
					}
				}
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspStart(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * endIndex is the code with 0x0400; the entry is filed in slot 3, which applyTrnspStart
		 * switches to.
		 */
		public int createTrnspEnd() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0400) == 0x0400) {
						this.selector.endIndex = i;
					}
				}
				this.stepType = 3;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspEnd(): " + e.toString());
			}
			return nReturn;
		}

		// splits the sequence at the 0x2000 mark into a start and an end Cse
		public int createTrnspStartEnd() {
			// Same split as createFlushStartEnd, giving kinds 12 and 13.
			int nReturn = StatusCodes.OK;

			try {
				Cse startCse = this;
				Cse endCse = new Cse(this.owner);
				char[] src = this.codes;
				int srcLength = this.nodeCount;
				int startMark = -1;
				int endMark = -1;
				int splitMark = -1;
				for (int i = 0; i < srcLength; i++) {
					if ((src[i] & 0x0200) == 0x0200) {
						startMark = i;
					}
					if ((src[i] & 0x2000) == 0x2000) {
						splitMark = i;
					}
					if ((src[i] & 0x0400) == 0x0400) {
						endMark = i;
					}
				}
				startCse.codes = new char[splitMark];
				startCse.work = startCse.codes;
				startCse.nodeCount = startCse.codes.length;
				startCse.workLength = startCse.nodeCount;
				startCse.kind = 12;
				for (int j = 0; j < startCse.nodeCount; j++) {
					startCse.codes[j] = src[j];
				}
				startCse.initCse();
				startCse.selector = new CseOperand();
				startCse.selector.markIndex = startMark;
				startCse.selector.nextCse = endCse;
				endCse.kind = 13;
				endCse.codes = new char[(srcLength - splitMark)];
				endCse.work = endCse.codes;
				endCse.nodeCount = endCse.codes.length;
				endCse.workLength = endCse.nodeCount;
				endCse.flushIndex = (char) (startCse.flushIndex & ControlCodes.MASK_LOW12);
				endCse.argLength = 0;
				endCse.needed = 0;
				for (int j2 = 0; j2 < endCse.nodeCount; j2++) {
					endCse.codes[j2] = src[j2 + splitMark];
				}
				endCse.initCse();
				endCse.stepType = CseList.TYPE_FOUR;
				endCse.selector = new CseOperand();
				endCse.selector.endIndex = endMark - splitMark;
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseFlushStartEnd(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * Count from the first six args read as a decimal number; markIndex from 0x0800.
		 */
		public int createTrnspCount() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				this.selector.count = countStrings(this.args, 0, 6);
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0800) == 0x0800) {
						this.selector.markIndex = i;
					}
				}
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspCount(): " + e.toString());
			}
			return nReturn;
		}

		// the two length bytes following the mark are matched as any char
		public int createGfx08Pin() {
			// If the mark is the last code, two any-char codes (mode 0x4000) are appended; if it
			// is second to last, one is appended; otherwise the sequence already covers both
			// bytes. For example, 3 codes with the mark at 2 grow to 5. This runs before initCse,
			// so work and the lengths include the padding.
			int nReturn = StatusCodes.OK;

			try {
				char[] src;
				int added;
				int payload = -1;
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0200) == 0x0200) {
						payload = i;
					}
				}
				if (payload == this.nodeCount - 1) {
					added = 2;
				} else if (payload == this.nodeCount - 2) {
					added = 1;
				} else {
					added = 0;
				}
				if (added > 0) {
					src = this.codes;
					int j = this.nodeCount;
					this.codes = new char[j + added];
					this.nodeCount = this.codes.length;
					for (int k = 0; k < this.nodeCount; k++) {
						if (k < j) {
							this.codes[k] = src[k];
						} else {
							this.codes[k] = (char) 0x402a;
						}
					}
				}
				this.initCse();
				this.selector = new CseOperand();
				this.selector.markIndex = payload;
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspGfx08Pin(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * Same as createGfx08Pin, with the mark in bit 0x0400.
		 */
		public int createGfx16Pin() {
			int nReturn = StatusCodes.OK;

			try {
				char[] src;
				int added;
				int payload = -1;
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0400) == 0x0400) {
						payload = i;
					}
				}
				if (payload == this.nodeCount - 1) {
					added = 2;
				} else if (payload == this.nodeCount - 2) {
					added = 1;
				} else {
					added = 0;
				}
				if (added > 0) {
					src = this.codes;
					int j = this.nodeCount;
					this.codes = new char[j + added];
					this.nodeCount = this.codes.length;
					for (int k = 0; k < this.nodeCount; k++) {
						if (k < j) {
							this.codes[k] = src[k];
						} else {
							this.codes[k] = (char) 0x402a;
						}
					}
				}
				this.initCse();
				this.selector = new CseOperand();
				this.selector.markIndex = payload;
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspGfx08Pin(): " + e.toString());
			}
			return(nReturn);
		}

		/**
		 * Same as createGfx08Pin, with the mark in bit 0x0800.
		 */
		public int createGfx24Pin() {
			int nReturn = StatusCodes.OK;

			try {
				char[] src;
				int added;
				int payload = -1;
				for (int i = 0; i < this.nodeCount; i++) {
					if ((this.codes[i] & 0x0800) == 0x0800) {
						payload = i;
					}
				}
				if (payload == this.nodeCount - 1) {
					added = 2;
				} else if (payload == this.nodeCount - 2) {
					added = 1;
				} else {
					added = 0;
				}
				if (added > 0) {
					src = this.codes;
					int j = this.nodeCount;
					this.codes = new char[j + added];
					this.nodeCount = this.codes.length;
					for (int k = 0; k < this.nodeCount; k++) {
						if (k < j) {
							this.codes[k] = src[k];
						} else {
							this.codes[k] = (char) 0x402a;
						}
					}
				}
				this.initCse();
				this.selector = new CseOperand();
				this.selector.markIndex = payload;
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspGfx08Pin(): " + e.toString());
			}
			return(nReturn);
		}

		/**
		 * markIndex is found in work, the expanded codes, by bit 0x1000; nextCse is the table
		 * set's default end-of-line Cse.
		 */
		public int createGfxDotPlot() {
			int nReturn = StatusCodes.OK;

			try {
				this.initCse();
				this.selector = new CseOperand();
				this.selector.nextCse = this.owner.cseTable.cseDefault;
				for (int i = 0; i < this.workLength; i++) {
					if ((this.work[i] & 0x1000) == 0x1000) {
						this.selector.markIndex = i;
					}
				}
				this.stepType = 0;
				if (!isEnded()) {
					this.owner.cseList.addNode(this.stepType, this);
				}
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspGfxDotPlot(): " + e.toString());
			}
			return nReturn;
		}

		// a single any-char-in-set node, used as default candidate
		public int createCseUntilEol() {
			// Its low byte 0 selects set 0. It is built by hand without initCse and never filed in
			// a list; setCandidates puts it into slot 4 after a dot-plot match.
			int nReturn = StatusCodes.OK;

			try {
				this.codes = new char[1];
				codes[0] = CharFlags.MATCH_SET;
				this.nodeCount = 1;
				this.workLength = 1;
				this.work = this.codes;
				this.scanIndex = 0;
				this.sequenceTotal = 0;
				this.sequenceBack = this.workLength;
				this.argLength = 0;
				this.needed = 0;
				this.kind = 20;
				this.limit = 64;
				this.stepType = 4;
				this.selector = null;
				this.setSelectable(false);
				this.setFlushFlag(false);
				this.clearStateFlag(ALL_FLAGS);
				this.clearDoneFlag(ALL_FLAGS);
			} catch (Exception e) {
				System.out.println(": PaaCse.createCseTrnspUntilEOL(): " + e.toString());
			}
			return nReturn;
		}

		/**
		 * Scans the args from index 1 for the first with the 0x8000 bit; its low byte is the
		 * protocol number passed to findProtocol, and its index becomes operandIndex. If none is
		 * found, config stays null and applyStatusResponse passes the sequence unchanged. Limit
		 * 63.
		 */
		public int createStatusResponse() {
			this.initCse();
			this.selector = new CseOperand();
			int i = 1;
			while (i < this.argLength) {
				if (!this.charFlags.isEnd(this.args[i])) {
					i++;
					continue;
				}
				int value = this.args[i] & 0xff;
				this.selector.operandIndex = i;
				this.selector.config = CstManager.findProtocol(value);
				break;
			}
			this.stepType = 0;
			this.limit -= 1;
			if (!isEnded()) {
				this.owner.cseList.addNode(this.stepType, this);
			}
			return StatusCodes.OK;
		}

		/**
		 * Kinds without a case here, such as 0, 20 and 21, yield the unknown text.
		 */
		public String typeName() {
			switch (this.kind) {
				case CseList.TYPE_ONE:
					return new String("CstOn");

				case CseList.TYPE_TWO:
					return new String("CstOff");

				case CseList.TYPE_THREE:
					return new String("CstSelect");

				case CseList.TYPE_FOUR:
					return new String("CstResetCseOnce");

				case CseList.TYPE_FIVE:
					return new String("Replace");

				case 6:
					return new String("Remove");

				case 7:
					return new String("Insert");

				case 8:
					return new String("FlushStart");

				case 9:
					return new String("FlushEnd");

				case 11:
					return new String("FlushCount");

				case 12:
					return new String("TrnspStart");

				case 13:
					return new String("TrnspEnd");

				case 15:
					return new String("TrnspCount");

				case 16:
					return new String("TrnspGfx08Pin");

				case 17:
					return new String("TrnspGfx16Pin");

				case 18:
					return new String("TrnspGfx24Pin");

				case 19:
					return new String("TrnspGfxDotPlot");
			}
			return new String("Type unknown!");
		}

		// length of the codes with the pattern references expanded
		public int countSpecial(IntResult result) {
			// Each reference adds its pattern's length minus one; for example, 4 codes with one
			// reference to a 3-char pattern give 6.
			int nResult = StatusCodes.OK;

			int length;
			length = this.nodeCount;

			for (int i = 0; i < this.nodeCount; i++) {
				if ((this.codes[i] & 0x100) == 0x100 &&
					(this.codes[i] & 0xc000) == 0) {
					Pattern pattern = this.owner.cseTable.patterns[
							this.codes[i] & 0xff];
					if (pattern != null) {
						length += (pattern.getText().length() - 1);
					}
				}
			}
			result.length = length;
			return nResult;
		}

		// output length needed by this Cse
		public int countLength(IntResult result) {
			// Insert: the expanded length plus one copy of the args per insert mark, so workLength
			// 3 with one before-mark and 2 args gives 5. Replace: the args, with each
			// pattern-group arg adding its pattern's length minus one. Every other kind: the args
			// alone.
			int nResult = StatusCodes.OK;

			int length = 0;
			switch (this.kind) {
				case CseList.TYPE_FIVE: /* Replace */

					length = this.argLength;
					if (this.replaceCount > 0) {
						for (int i = 0; i < this.argLength; i++) {
							if ((this.args[i] & 0xf00) > 0) {
								Pattern pttr = this.owner.cseTable.
										patterns[(this.args[i] & 0xff)];

								if (pttr != null) {
									length += pttr.getText().length() - 1;
								}
							}
						}
					}
					break;

				case 7: /* Insert */
					int cntG = countFlagged(this.codes, 0,
							this.nodeCount, CharFlags.INSERT_BEFORE);
					int cntK = countFlagged(this.codes, 0,
							this.nodeCount, CharFlags.INSERT_AFTER);
					length = this.workLength + (cntG + cntK) * this.argLength;
					break;

				default:
					length = this.argLength;
					break;
			}
			result.length = length;
			return nResult;
		}

		/**
		 * Counts the codes in the given range that carry marker. Two markers are handled apart:
		 * FLAG_0100 counts pattern references and MATCH_SET counts set-match codes, because a
		 * plain bit test would mix them up (0x4100 contains 0x0100). Any other marker needs all of
		 * its bits set.
		 */
		public int countFlagged(char[] src, int start, int length,
											   char marker) {
			int count = 0;
			switch (marker) {
				case CharFlags.FLAG_0100:
					for (int i = start; i < (length + start); i++) {
						if (this.isStart(src[i])) {
							count++;
						}
					}
					break;

				case CharFlags.MATCH_SET:
					for (int i = start; i < (length + start); i++) {
						if (this.isOperandFlag(src[i])) {
							count++;
						}
					}
					break;

				default:
					for (int i = start; i < (length + start); i++) {
						if ((src[i] & marker) == marker) {
							count++;
						}
					}
			}
			return(count);
		}

		/**
		 * Counts args that refer to a pattern group: at least one bit in 0xf00 set, but not the
		 * whole high byte.
		 */
		public int countSpecialArgs(IntResult result) {
			int nResult = StatusCodes.OK;

			int count = 0;
			for (int i = 0; i < this.argLength; i++) {
				if ((this.args[i] & 0xff00) != 0xff00 &&
					(this.args[i] & 0xf00) > 0) {
					count += 1;
				}
			}
			result.length = count;
			return nResult;
		}

		// parses decimal digits
		private int countStrings(char[] src, int start, int count) {
			// Reads count chars from start as a decimal number, the last char worth 1, the one
			// before it 10, and so on; for example "000123" gives 123.
			int multiplier = 1;
			int si = start + count - 1;
			int sum = 0;

			for (int i = 0; i < count; i++) {
				sum += (src[si--] - 48) * multiplier;
				multiplier *= 10;
			}
			return sum;
		}

		public void setSelectable(boolean isSelectable) {
			this.selectable = isSelectable;
		}

		public boolean isSelectable() {
			return this.selectable;
		}

		public void setFlushFlag(boolean isFlagged) {
			this.flushFlag = isFlagged;
		}

		/**
		 * True for entries with the 0x4000 bit; the create methods skip filing those.
		 */
		public boolean isEnded() {
			return (this.flushFlag) ? true : false;
		}

		public void setStateFlag(byte stateFlag) {
			this.stateFlags |= (char) stateFlag;
		}

		public void clearStateFlag(byte stateFlag) {
			// Clears the given bits within 16 bits; for example DONE (2) is cleared by an AND with
			// 0xfffd.
			this.stateFlags &= (char) (stateFlag ^ 0xffff);
		}

		/**
		 * Any state bit counts, so failed, fired and pending entries are all skipped by
		 * processChar.
		 */
		public boolean isPending() {
			return (this.stateFlags > 0) ? true : false;
		}

		public void setDoneFlag(byte doneFlag) {
			this.doneFlags |= (char) doneFlag;
		}

		public void clearDoneFlag(byte doneFlag) {
			this.doneFlags &= (char) (doneFlag ^ 0xffff);
		}

		public boolean isDone() {
			// True after a full match, until selectCandidate drops the Cse as shorter or the next
			// depth-0 reset clears it.
			return (this.doneFlags > 0) ? true : false;
		}

		public void setReady(boolean isReady) {
			this.readyFlag = isReady;
		}

		public boolean isReady() {
			return (this.readyFlag) ? true : false;
		}
	}

// ************* end of Cse ***************

	// PaaCst
	private class CstNode {
		/**
		 * Compiled form of one CharacterSequenceTable: its entries as Cses filed into a CseList,
		 * plus the enabled state and the count of one-shot entries. CseTable builds every node
		 * first and compiles them afterwards, so a CstSelect entry can find any table by name.
		 */
		private CharacterSequenceTable table;
		public CseTable cseTable;
		public String name;
		public int cstCount;
		public int flags;
		public int flushLimit;
		public boolean enabled;
		public boolean autoReset;
		public int entryCount;
		// number of selectable Cses
		public int baseline;
		public CseList cseList;
		public Cse[] cses;

		/**
		 * Reads only the name and entry count; compiling waits for createCseList.
		 */
		public CstNode(CseTable own, Object cst) {
			this.cseTable = own;
			this.table = (CharacterSequenceTable) cst;
			this.name = this.table.getName();
			this.entryCount = this.table.getEntries().size();
		}

		/**
		 * enabled starts true and autoReset is read before the entries load, because a listed
		 * CstOn entry switches enabled off during loading. baseline grows as one-shot entries
		 * load.
		 */
		public int createCseList() {
			int nResult = StatusCodes.OK;

			try {
				this.cses = new Cse[this.entryCount];
				this.cseList = new CseList();
				this.cseList.create(CseList.SIZE_NINE + 1);
				this.autoReset = this.table.isAutoReset();
				this.enabled = true;
				for (int i = 0; i < this.entryCount; i++) {
					this.cses[i] = new Cse(this);
					this.cses[i].load(this.table.getEntry(i));
				}
			} catch (Exception e) {
				System.out.println(": PaaCst.create(): " + e.toString());
			}
			return nResult;
		}
	}
	// end of internal use
	//*****************************************************************//

	// PaaCsb
	private class CseTable {
		/**
		 * Lookup data built once per tester: 256 pattern slots and 256 byte sets indexed by a
		 * code's low byte, one CstNode per manager model, and the default end-of-line Cse.
		 */
		public static final int SLOTS = 8;
		private com.dalvivik.pma.cst.CstManager manager;
		public int count;
		public int cstTotal;
		public CstNode[] nodes;
		public int cseCount;
		public int index;
		public int defaultIndex;
		public com.dalvivik.pma.cst.Pattern[] patterns;
		public com.dalvivik.pma.cst.ByteRangeSet[] cseSetsByte;
		public ByteSet[] sets;
		public Cse cseDefault;

		/**
		 * Slots 1 to 255 take the manager's byte ranges where defined; undefined ones stay null,
		 * which inSet treats as matching nothing. The default Cse is created once, owned by the
		 * first table, before that table compiles; with no tables it stays null. An exception is
		 * printed and leaves the table partly built.
		 */
		public CseTable(com.dalvivik.pma.cst.CstManager manager) {
			try {
				this.manager = manager;
				Vector list = this.manager.getModels();
				this.patterns = new com.dalvivik.pma.cst.Pattern[256];
				this.cseSetsByte = new com.dalvivik.pma.cst.ByteRangeSet[256];
				this.sets = new ByteSet[256];
				// set 0 holds the end of line chars CR, LF and FF
				byte[] endOfLineChars = new byte[3];
				endOfLineChars[0] = 0x0d;
				endOfLineChars[1] = 0x0a;
				endOfLineChars[2] = 0x0c;

				for (int i = 0; i < 256; i++) {
					this.patterns[i] = com.dalvivik.pma.cst.CstManager.findPattern(i);
					if (i == 0) {
						this.sets[0] = new ByteSet(endOfLineChars);
					} else {
						this.cseSetsByte[i] = com.dalvivik.pma.cst.CstManager.findInfo(i);
						if (this.cseSetsByte[i] != null) {
							byte[] setBytes = this.cseSetsByte[i].toByteArray();
							if (setBytes != null) {
								this.sets[i] = new ByteSet(setBytes);
							} else {
								this.sets[i] = null;
							}
						} else {
							this.sets[i] = null;
						}
					}
				}
				this.cseCount = list.size();
				this.nodes = new CstNode[this.cseCount];
				for (int i = 0; i < this.cseCount; i++) {
					this.nodes[i] = new CstNode(this, list.elementAt(i));
				}
				for (int i = 0; i < this.cseCount; i++) {
					if (i == 0) {
						this.cseDefault = new Cse(this.nodes[0]);
						this.cseDefault.createCseUntilEol();
					}
					this.nodes[i].createCseList();
				}
				return;
			} catch (Exception e) {
				System.out.println(": PaaCsb.PaaCsb(): " + e.toString());
			}
		}
	}

	/**
	 * Membership table for the 256 byte values.
	 */
	private class ByteSet {
		private boolean[] members;

		public ByteSet(byte[] items) {
			this.members = new boolean[256];
			fill(items);
		}

		/**
		 * Clears every entry first, then sets one entry per item by its unsigned value, so byte -1
		 * marks entry 255; duplicate items change nothing.
		 */
		public void fill(byte[] items) {
			for (int i = 0; i < 256; i++) {
				this.members[i] = false;
			}

			for (int i = 0; i < items.length; i++) {
				this.members[(int) items[i] & 0xff] = true;
			}
		}
	}

	// reads the host data char by char from the text area
	private class HostReader {
		/**
		 * length is taken once in the constructor, so text added later is not read. position only
		 * advances, so once the end is reached every later call reports end of input again.
		 */
		com.dalvivik.pma.components.HexEditorPane textArea;
		private int length;
		private int position;
		private boolean empty;

		public HostReader(com.dalvivik.pma.components.HexEditorPane area) {
			this.textArea = area;
			this.position = 0;
			this.length = this.textArea.getText().length();
			this.empty = this.length > 0 ? false : true;
		}

		/**
		 * Past the end it yields char 0 with endOfInput set. After each newline the caret follows
		 * the read position, so the area shows how far reading has got. A BadLocationException is
		 * printed and leaves the token as it was.
		 */
		public void readChar(CharToken lookAhead) {
			try {
				if (this.position < this.length) {
					lookAhead.character =
							this.textArea.getText(this.position, 1).charAt(0);
					lookAhead.endOfInput = false;
					this.position += 1;
					if (lookAhead.character == '\n') {
						this.textArea.setCaretPosition(this.position);
					}
				} else {
					lookAhead.character = 0;
					lookAhead.endOfInput = true;
				}
			} catch (BadLocationException e) {
				System.out.println(": PaaHostEmulation.getChar(): " + e.toString());
			}
		}

		public boolean isEmpty() {
			return this.empty;
		}
	}

}
