/*
 * An empty MouseAdapter subclass that adds no behaviour to MouseAdapter's no-op handlers.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;

class ConfigMouseAdapter extends MouseAdapter {
}
