/*
 * Timer task that refreshes the owner frame's table about once per second, and at once whenever
 * the owner flags a table data change.
 */
package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.util.Date;
import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final OdvPrintersFrame owner;

	/**
	 * Constructor
	 *
	 */
	public RefreshTask(OdvPrintersFrame owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// updateDate holds the next due time; moving it one second ahead throttles periodic
		// refreshes.
		if (owner.updateDate < new Date().getTime()) {
			owner.updateDate = new Date().getTime() + 1000;
			owner.updateTable();
		}
		if (owner.tableDataChanged) {
			owner.tableDataChanged = false;
			owner.updateTable();
			if (owner.odvDataFrame != null) {
				owner.odvDataFrame.update();
			}
		}
	}
}
