/*
 * Integer codes shared by the printer tree. The first group (0 to 9) are node type codes held in
 * PrinterTree.type: PTC_FREE is the default for a new node, and PTC_PRINTER makes getText use the
 * attached printer's name. The second group (0 to 3) are status levels running from stale through
 * OK and warning to error.
 */
package com.dalvivik.pma.pdb;

public interface PrinterTreeConstants {

	public final static int	PTC_CONFIG                         = 0x00;
	public final static int	PTC_FOLDER                         = 0x01;
	public final static int	PTC_PRINTER                        = 0x02;
	public final static int	PTC_UPGRADE                        = 0x03;
	public final static int	PTC_SUBNET                         = 0x04;
	public final static int	PTC_PNLOC                          = 0x05;
	public final static int	PTC_PNPTRS                         = 0x06;
	public final static int	PTC_FREE	                         = 0x07;
	public final static int	PTC_STATUS                         = 0x08;
	public final static int	PTC_TYPES                          = 0x09;

	public final static int	PTC_STATUS_STALE                   = 0x00;
	public final static int	PTC_STATUS_OK                      = 0x01;
	public final static int	PTC_STATUS_WARNING                 = 0x02;
	public final static int	PTC_STATUS_ERROR                   = 0x03;
	
}
