package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.pdb.PrinterTree;

/**
 * This holds the per-node state of a printer tree, bundled apart from the tree node itself.
 */
class PrinterTreeNodeState implements ConfigConstants {

  // the configuration data for the (printer) node
  PmaCfgDataModel settings       = null;

  // the tree-root for this node
  PrinterTree     treeRoot       = null;
  /**
   * The tree root and the selected node are tracked separately from the node's own selected flag.
   */
  PrinterTree     selectedNode   = null;

  // the printer-configuration handler
  ConfigDownloader handler        = null;

  // state of the node's options/operations
  boolean[]       stateFlags     = new boolean[9];

  // initial state of the node
  boolean         visible        = true;
  boolean         expanded       = false;
  boolean         selected       = false;
  /**
   * A new node starts visible, collapsed, unselected and enabled.
   */
  boolean         enabled        = true;

  // the row for this node in the tree
  int             rowIndex       = -1;

  // the status message
  String          statusText      = PrinterDownloadDialog.messages.getString("idle");

  PrinterTreeNodeState() {
  }

} // end PrinterTreeNodeState
