package com.dalvivik.pma.util;

import com.dalvivik.pma.gpio.GpioEntity;

/**
 * Glyphs drawn for the info markers 0x100..0x104 (marker - 0x100 is the index): the same table
 * as GpioEntity.paramChars.
 */
public interface GlyphTable
{
	char[] GLYPHS = GpioEntity.paramChars;
}
