package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.IndicatorInfo;
import com.dalvivik.pma.oppanel.KeyInfo;
import com.dalvivik.pma.oppanel.PnlInfo;

import java.awt.Color;

/**
 * The panel geometry tables of PnlInfo (keys, lamps and LEDs per panel type and variant) as the
 * cells this package places its widgets with.
 */
public class ColorPalette {
	public static final Color BLUE = PnlInfo.BLUE;
	public static final Color GREEN = PnlInfo.GREEN;
	/** Buttons filled with this colour get white text. */
	public static final Color dark = PnlInfo.DARKBLUE;

	/** Key cells; null for a panel type without keys. */
	public static StyledCell[] getStyledCells(int panelType, int variant) {
		KeyInfo[] keys = PnlInfo.getKeyInfo(panelType, variant);
		if (keys == null) {
			return null;
		}
		StyledCell[] cells = new StyledCell[keys.length];
		for (int i = 0; i < keys.length; i++) {
			KeyInfo k = keys[i];
			cells[i] = new StyledCell(k.getX(), k.getY(), k.getWidth(), k.getHeight(), k.getColor(), k.getType(),
					k.getLblWidth(), k.getLblHeight(), k.getLblAlign(), k.isRepeatable(), k.getKeyEvent(), k.getToolTip());
		}
		return cells;
	}

	/** Lamp cells; null for a panel type without lamps. */
	public static GridCell[] getGridCells(int panelType, int variant) {
		return toCells(PnlInfo.getLampInfo(panelType, variant));
	}

	/** LED cells; null for a panel type without LEDs. */
	public static GridCell[] getSpanCells(int panelType, int variant) {
		return toCells(PnlInfo.getLedInfo(panelType, variant));
	}

	private static GridCell[] toCells(IndicatorInfo[] infos) {
		if (infos == null) {
			return null;
		}
		GridCell[] cells = new GridCell[infos.length];
		for (int i = 0; i < infos.length; i++) {
			IndicatorInfo n = infos[i];
			cells[i] = new GridCell(n.getX(), n.getY(), n.getWidth(), n.getHeight(), n.getColorOff(), n.getColorOn(),
					n.getLblWidth(), n.getLblHeight(), n.getLblAlign());
			cells[i].fullSpan = n.isInitiallyOn();
		}
		return cells;
	}
}
