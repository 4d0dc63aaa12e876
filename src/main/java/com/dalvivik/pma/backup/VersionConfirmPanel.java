package com.dalvivik.pma.backup;

import com.dalvivik.pma.base.ProgramVersion;
import com.dalvivik.pma.base.SaveOptionsPanel;

/**
 * The save options panel (current version, new level, revision or version, new application) for
 * a VersionInfo: the panel works on a copy, and commit writes the choice back.
 */
class VersionConfirmPanel extends SaveOptionsPanel {
	private final VersionInfo info;
	private final ProgramVersion copy;

	VersionConfirmPanel(VersionInfo info, String text) {
		this(info, copyOf(info), text);
	}

	private VersionConfirmPanel(VersionInfo info, ProgramVersion copy, String text) {
		super(copy, text);
		this.info = info;
		this.copy = copy;
	}

	private static ProgramVersion copyOf(VersionInfo v) {
		ProgramVersion p = new ProgramVersion();
		p.setName(v.getName());
		p.setVersion(v.getVersion());
		p.setRevision(v.getRevision());
		p.setLevel(v.getLevel());
		return p;
	}

	/** Applies the chosen version change and the name to the VersionInfo. */
	void commit() {
		getUpdatedInfo();
		info.setName(copy.getName());
		info.setVersion(copy.getVersion());
		info.setRevision(copy.getRevision());
		info.setLevel(copy.getLevel());
	}

	/** The option picked: 0 current, 1 level, 2 revision, 3 version, 4 new application. */
	int getChoice() {
		return getSaveMode();
	}
}
