/*
 * Adds no handlers, so each inherited MouseAdapter callback does nothing.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;

class GlassPaneClickListener extends MouseAdapter {
}
