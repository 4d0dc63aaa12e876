package com.dalvivik.pma.pdb;

/**
 * Works out which emulation the printer's "A" configuration output matches, using rules held in
 * index; load must run first, because index is only set there.
 */
public class ConfigTextMatcher {

	protected PrinterConnection printer; //reference to the current printer

	protected String contents = null; //holds the A command output

	protected int position = 0; //the current starting position we are using

	protected String currentLine = null; //the current line we are working on

	protected byte contentBytes[]; //contents as bytes for line scanning

	protected int sectionCount = 0; //number of emulations to go through

	protected int entryCount = 0; //number of targets to go through

	protected int valueCount = 0; //number of lines to go through

	protected PrinterTypeConfig index;

	/**
	 * Returns the id of the first emulation with at least one target whose every line check
	 * passes, or null if none does or printer is null.
	 */
	public String match(PrinterConnection printer) {
		int emuCount = 0;
		int targetCount = 0;
		int lineCount = 0;
		int errorCount = 0;
		boolean allHash = false;
		String ret;

		this.printer = printer;

		if (printer != null) {
			contents = printer.queryConfig("A");
			contentBytes = contents.getBytes();
			sectionCount = index.getEmulationCount();

			for (emuCount = 0; emuCount < sectionCount; emuCount++) {

				entryCount = index.getTargetCount(emuCount);
				for (targetCount = 0; targetCount < entryCount; targetCount++) {

					allHash = false;
					valueCount = index.getLineCount(emuCount, targetCount);
					for (lineCount = 0; lineCount < valueCount; lineCount++) {

						int lineNum = index.getLineNumber(emuCount,
								targetCount, lineCount);
						String lineValue = index.getLineText(emuCount,
								targetCount, lineCount);
						String lineStart = index.getLineStartOfLine(emuCount,
								targetCount, lineCount);
						String checkRest = index.getLineCheckRest(emuCount,
								targetCount, lineCount);
						String containsText = index.getLineContainsText(
								emuCount, targetCount, lineCount);

						// A "-1" in any field fails the whole target.
						if (lineNum == -1 || lineValue.equals("-1")
								|| lineStart.equals("-1")
								|| checkRest.equals("-1")
								|| containsText.equals("-1")) {
							errorCount++;
						} else if (checkRest.equals("true")) {
							if (matchLine(lineNum, lineValue, lineStart)) //true - found string
							{
								if (containsText.equals("false")) // if not suppose to contain text, count error
								{
									errorCount++;
								}
							} else //false - not found
							{
								if (containsText.equals("true")) // if get false but suppose to contain text, error
								{
									errorCount++;
								}
							}
						} else {

							// Otherwise only the line at lineNum is tested, and a missing line
							// fails.
							currentLine = readLineAt(lineNum);
							if (currentLine == null) {
								errorCount++;
							} else {
								if (lineStart.equals("true")) // contains at start of line
								{
									String s = currentLine.trim();
									if (s.startsWith(lineValue) == false) {
										errorCount++;
									}
								} else if (currentLine.indexOf(lineValue) == -1) {
									errorCount++;
								}
							}

						}

						if (errorCount != 0) {
							break;
						}

					}

					// Errors are counted per target, so the count is cleared before the next
					// target is tried.
					if (errorCount != 0) {
						errorCount = 0;
					} else {
						allHash = true;
						break;
					}

				}

				if (allHash == true) {
					break;
				}

			}

		}

		if (allHash) {
			// emuCount still indexes the matched emulation, because the breaks skip the loop
			// increment.
			ret = index.getEmulationId(emuCount);
		} else {
			ret = null;
		}
		return ret;
	}

	public void load(String configPath) {
		index = new PrinterTypeConfig();
		index.setConfigPath(configPath);
		index.load();
	}

	public void reset() {
	}

	/**
	 * Stops at the first matching line at or after lineNumber; returns false if the output ends
	 * first.
	 */
	private boolean matchLine(int lineNumber, String lookFor, String lookAt) {
		String message = null;
		int x = 0;
		boolean validateMe = false;

		position = 0;
		for (x = lineNumber; validateMe == false; x++) {
			if ((message = readLineAt(x)) == null) {
				break;
			}
			String line = message;

			/*
			 * Search the line for the string break search out of loop
			 */
			if (lookAt.equals("true")) // look at start of line
			{
				String s = line.trim();
				if (s.startsWith(lookFor)) {
					validateMe = true;
				}
			} else {
				if (line.indexOf(lookFor) != -1) {
					validateMe = true;
				}
			}

			if (validateMe == true) {
				break;
			}
		}

		return validateMe;

	}

	private String readLineAt(int position) {
		String message = null;
		int i = 0;

		// Lines are counted from zero.
		this.position = 0;
		while ((message = readLine()) != null && ++i <= position) {
		}

		return message;
	}

	/**
	 * Splits on LF only, so a CR before it stays in the line; trim in the start-of-line checks
	 * drops it. Text after the last LF still counts as a line.
	 */
	private String readLine() {
		String line = null;
		int i = this.position;

		for (i = this.position; i < this.contentBytes.length; i++) {
			if (this.contentBytes[i] == 0xA) {
				break;
			}
		}
		if (this.position >= this.contentBytes.length) {
			line = null;
		} else {
			line = new String(this.contentBytes, this.position, i - this.position);
		}
		this.position = i + 1;
		return line;
	}

}
