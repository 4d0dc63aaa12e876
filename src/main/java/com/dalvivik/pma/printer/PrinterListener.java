package com.dalvivik.pma.printer;

import com.dalvivik.pma.device.PrinterCommConstants;

/** The printer constants under the name this generation of the code uses. */
public interface PrinterListener extends PrinterCommConstants {
}
