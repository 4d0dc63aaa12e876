/*
 * Holds one row of the download table: parsed configuration model, printer and file nodes, running
 * downloader, slot and option flags, power-up choice and progress state.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgTokens;

class Downloadable implements PmaCfgTokens
{
	PmaCfgDataModel dm = null;
	PrinterTree pn = null;
	PrinterTree fn = null;
	ConfigDownloader cdl = null;
	boolean [] active = new boolean [9];
	boolean enable = true;
	boolean program = false;
	boolean flash = false;
	boolean update = true;
	int powerup = -1;
	String state = ConfigDownloadFrame.resources.getLabel("idle");
}
