/*
 * Builds and links the configuration menus that depend on a PmaCfgDataModel's CST names.
 * createMenu picks a menu class for a key. resetValues and syncMenuPairs first call applyCstLink,
 * which wires a pair of menus into parent child lists, and then set per-slot values over the ten
 * slots 0 to 9. With no CST names, each of the three returns early or falls back to a defeated
 * plain menu.
 */
package com.dalvivik.pma.cfg;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class for creating and linking configuration menus.
 */
public class MenuFactory implements ConfigConstants {

	private MenuFactory() {

	}

	protected final static PmaCfgMenu createMenu(String menukey, PmaCfgDataModel cfg) {
		PmaCfgMenu menu = null;
		String[] cstFiles = cfg.getCstNames();
		// Without CST names, every key gets a plain PmaCfgMenu that is defeated.
		if (cstFiles == null || cstFiles.length == 0) {
			menu = new PmaCfgMenu(menukey, cfg);
			menu.setDefeat(true);
		} else {
			if (menukey.equals("")) {
				menu = new PaaToolsetMenu(cfg);
			} else if (menukey.equals("")) {
				menu = new PaaMenuEditor(cfg);
			} else if (menukey.equals("")) {
				menu = new PagedMenu(menukey, cfg);
			} else if (menukey.equals("")) {
				menu = new PagedMenu(menukey, cfg);
			} else if (menukey.startsWith("")) {
				menu = new PaaItemEditor(menukey, cfg);
			} else {
				menu = new ItemMenu(menukey, cfg);
				if (menukey.equals("")) {
					((ItemMenu) menu).setDefeat(true);
				}
			}
		}
		return menu;
	}

	public static boolean isMenuSelectable(PmaCfgDataModel cfg, PmaCfgMenu menu) {
		if (menu instanceof PaaItemEditor) {
			PaaItemEditor mPaaItem = (PaaItemEditor) menu;
			int pageIdx = ((PaaItemEditor) menu).getIndex();
			// With more than 8 items, only page indexes 1 to 8 pass, so 12 items at index 0 gives
			// false. Otherwise any index up to the item count passes, so 5 items at index 5 gives
			// true and at index 6 gives false.
			if (((PaaItemEditor) menu).items.length > 8) {
				return (pageIdx > 0 && pageIdx <= 8);
			} else {
				return (pageIdx <= mPaaItem.items.length);
			}
		} else if (menu instanceof PaaToolsetMenu) {
			PaaToolsetMenu mm = (PaaToolsetMenu) menu;
			// Toolset and menu editor pages count as selectable only above 8 items; any other menu
			// type always does.
			return (mm.items.length > 8);
		} else if (menu instanceof PaaMenuEditor) {
			PaaMenuEditor mp = (PaaMenuEditor) menu;
			return (mp.items.length > 8);
		}
		return true;
	}

	public static void syncMenuPairs(PmaCfgDataModel cfg) {
		String[] cstFiles = cfg.getCstNames();

		if (cstFiles == null || cstFiles.length == 0) {
			return;
		}
		// The flag is true for at most 8 CST names, and applyCstLink then defeats the linked pair.
		applyCstLink(cfg, (cstFiles.length <= 8));

		PmaCfgMenu mpage = PmaCfgMenu.getMenu("", cfg, false);
		if (mpage == null) {
			PmaCfgMenu m1 = PmaCfgMenu.getMenu("", cfg, false);
			if (m1 != null && cstFiles.length > 8) {
				PaaMenuEditor p1 = (PaaMenuEditor) PmaCfgMenu.getMenu("", cfg, false);
				PaaToolsetMenu child2 = (PaaToolsetMenu) PmaCfgMenu.getMenu("", cfg, true);
				// In each slot whose editor value is 0, child2 is set to 1 and m1 to 0;
				// refreshItems then rebuilds child2 from those values.
				for (int i = 0; i <= 9; i++) {
					/*
					 * if the editor page is enabled, switch to the download page
					 */
					if (p1.lValue[i] == 0) {
						child2.lValue[i] = 1;
						m1.lValue[i] = 0;
					}
				}
				child2.refreshItems();
			}
		}
	}

	public static void initChildren(PmaCfgDataModel cfg) {
		PmaCfgMenu m1 = PmaCfgMenu.getMenu("", cfg, true);
		// Children are added only once, so repeated calls keep two entries and lInc stays 2.
		if (m1.children == null) {
			m1.children = new Vector<>(2);
			m1.children.addElement(PmaCfgMenu.getMenu("paa_disable", cfg, true));
			m1.children.addElement(PmaCfgMenu.getMenu("paa_enable", cfg, true));
			m1.lInc = m1.children.size();
		}
	}

	public static void resetValues(PmaCfgDataModel cfg) {
		String[] cstFiles = cfg.getCstNames();
		if (cstFiles == null || cstFiles.length == 0) {
			return;
		}
		applyCstLink(cfg, (cstFiles.length <= 8));

		{
			PmaCfgMenu mMin = PmaCfgMenu.getMenu("", cfg, false);
			if (mMin != null) {
				// Rounds up to whole pages of 8: 17 names gives (17 + 7) / 8 = 3 pages, and 8
				// names gives 1.
				int maxPages = (cstFiles.length + 7) / 8;
				for (int i = 0; i <= 9; i++) {
					mMin.lMin[i] = 1;
					mMin.lMax[i] = maxPages;
					mMin.setValue(1, i);
					mMin.setHide(i, false);
				}
			}
			mMin = PmaCfgMenu.getMenu("", cfg, false);
			if (mMin == null) {
				mMin = PmaCfgMenu.getMenu("", cfg, false);
			}
			if (mMin != null) {
				for (int i = 0; i <= 9; i++) {
					mMin.lValue[i] = 1;
				}
			}
		}
	}

	private static void applyCstLink(PmaCfgDataModel cfg, boolean used_or_unused) {
		PmaCfgMenu psuper = PmaCfgMenu.getMenu("", cfg, false);
		// If the first lookup finds a menu, it is only undefeated; the linking runs only when that
		// menu is absent and the fallback exists.
		if (psuper == null) {
			psuper = PmaCfgMenu.getMenu("", cfg, false);

			if (psuper != null) {
				psuper.setDefeat(false);
				PmaCfgMenu m1 = PmaCfgMenu.getMenu("", cfg, true);
				m1.setDefeat(used_or_unused);
				if (m1.children == null) {
					m1.children = new Vector<>(2);
					m1.children.addElement("paa_disable");
					m1.children.addElement("paa_enable");
					m1.lInc = m1.children.size();
				}
				PmaCfgMenu m0 = PmaCfgMenu.getMenu("", cfg, true);
				m0.setDefeat(used_or_unused);

				Enumeration<PmaCfgMenu> setKeys = cfg.getMenus();
				PmaCfgMenu m = null;
				while (setKeys.hasMoreElements()) {
					m = setKeys.nextElement();
					if (m.hasChildren()) {
						int idx = m.children.indexOf("");
						if (idx > 0) {
							if (!((String) m.children.elementAt(idx - 1)).startsWith("")) {
								m.children.insertElementAt(m0.pchName, idx);
								// Inserting m0 and then m1 at the same index leaves m1, m0 and
								// then the matched key.
								m.children.insertElementAt(m1.pchName, idx);
							}
						} else if (idx == 0) {
							m.children.insertElementAt(m0.pchName, idx);
							m.children.insertElementAt(m1.pchName, idx);
						}
					}
				}
				m0.parent = psuper.parent;
				m1.parent = psuper.parent;

				// Each of the ten page keys is looked up, then placed at position i in psuper's
				// children unless already present.
				for (int i = 0; i < 10; i++) {
					String pageKey = "" + i;
					PmaCfgMenu.getMenu(pageKey, cfg, true);
					if (!psuper.children.contains(pageKey)) {
						psuper.children.insertElementAt(pageKey, i);
					}
				}
			}
		} else {
			psuper.setDefeat(false);
		}
	}
}
