package com.dalvivik.pma.versionctrl;

import com.dalvivik.pma.base.ProgramVersion;

/**
 * Version control data of a document (application name, version, revision, release level,
 * checksum and date) under the names the version control panels use. The data and its 44
 * character record are kept by a ProgramVersion.
 */
public class VersionControlBase {

	public static final int MAX_LEVEL = ProgramVersion.MAX_LEVEL;

	private final ProgramVersion version = new ProgramVersion();

	public void reset() {
		version.reset();
	}

	public String getApplicationName() {
		return version.getName();
	}

	public void setApplicationName(String name) {
		version.setName(name);
	}

	public int getVersion() {
		return version.getVersion();
	}

	public int getRevision() {
		return version.getRevision();
	}

	public int getReleaseLevel() {
		return version.getLevel();
	}

	public void increaseVersion() {
		version.incrementVersion();
	}

	public void increaseRevision() {
		version.incrementRevision();
	}

	public void increaseReleaseLevel() {
		version.incrementLevel();
	}

	/**
	 * @return the version label, e.g. "V1.00A "
	 */
	public String getVersionString() {
		return version.getVersionLabel();
	}

	/**
	 * @param step 0 current, 1 next level, 2 next revision, 3 next version, 4 new application
	 */
	public String getVersionString(int step) {
		return version.formatVersion(step);
	}

	/**
	 * @return the checksum as 8 hex digits
	 */
	public String getCheckSum() {
		return version.getChecksumHex();
	}

	public long getLongCheckSum() {
		return version.getChecksum();
	}

	public void setCheckSum(long checkSum) {
		version.setChecksum(checkSum);
	}

	/**
	 * @return the date as dd-MMM-yy
	 */
	public String getDate() {
		return version.formatDate();
	}

	public long getLongDate() {
		return version.getDate();
	}

	public void setLongDate(long date) {
		version.setDate(date);
	}

	/**
	 * @return the 44 character version record
	 */
	public String getVersionInfo() {
		return version.toRecordString();
	}

	public void setVersionInfo(String info) {
		version.parseRecord(info);
	}

	/**
	 * Copies this version data into the other.
	 */
	public void copy(VersionControlBase other) {
		if (other != null) {
			version.copyTo(other.version);
		}
	}
}
