/*
 * Holds the settings for one print job as a plain bean, defaulting to one copy, one page, priority
 * 1 and an empty name and comment.
 */
package com.dalvivik.pma.components;

/**
 * Print parameters.
 */
public class PrintParameters {

	private String name = "";

	private String comment = "";

	private int copies = 1;

	private int pages = 1;

	private int lines = 0;

	private int offset = 0;

	private boolean landscape = false;

	private boolean duplex = false;

	private boolean collate = false;

	private int priority = 1;

	/**
	 * The name and comment setters ignore strings longer than 256 characters and keep the old
	 * value without signalling.
	 */
	static final int MAX_TEXT_LENGTH = 256;

	/**
	 * Upper bound for both copies and pages. Larger values are dropped, but there is no lower
	 * bound, so 0 or negative values are stored.
	 */
	static final int MAX_COPIES = 9999;

	/**
	 * Upper bound for lines and offset, applied the same way: 99999 is stored and 100000 is
	 * ignored.
	 */
	static final int MAX_LINE_LIMIT = 99999;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name.length() <= MAX_TEXT_LENGTH) {
			this.name = name;
		}
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		if (copies <= MAX_COPIES) {
			this.copies = copies;
		}
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		if (lines <= MAX_LINE_LIMIT) {
			this.lines = lines;
		}
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		if (comment.length() <= MAX_TEXT_LENGTH) {
			this.comment = comment;
		}
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		if (pages <= MAX_COPIES) {
			this.pages = pages;
		}
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		if (offset <= MAX_LINE_LIMIT) {
			this.offset = offset;
		}
	}

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	public boolean isCollate() {
		return collate;
	}

	public void setCollate(boolean collate) {
		this.collate = collate;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the same value as getPriority.
	 */
	public int getPriorityLevel() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
