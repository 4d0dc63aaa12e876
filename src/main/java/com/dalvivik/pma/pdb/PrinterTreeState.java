/*
 * Holds mutable state for a printer tree view: a config store, two trees, a downloader, nine
 * enable flags, status booleans, a selected row starting at -1, and localized status text.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PrinterConfigStore;

class PrinterTreeState implements ConfigConstants{
	PrinterConfigStore config = null;
	PrinterTree upTree = null;
	PrinterTree downTree = null;
	ConfigDownloader monitor = null;

	boolean[] enabledFlags = new boolean[9];
	boolean visible=true;
	boolean busy=false;
	boolean dirty=false;
	boolean enabled=true;
	int selectedRow=-1;

	String statusText=PrinterDbResources.resources.getString("idle");

	PrinterTreeState(){
	}

}
