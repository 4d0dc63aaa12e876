/*
 * Adds no handlers, so mouse moves and drags are received and ignored.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.MouseMotionAdapter;

class GlassPaneMotionListener extends MouseMotionAdapter {
}
