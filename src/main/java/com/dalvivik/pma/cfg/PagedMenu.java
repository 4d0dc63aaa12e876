/*
 * Menu over the item list whose per-option value stays within the current page: setValue clamps
 * it, next and previous wrap around, and the bound depends on whether the items exceed one page
 * and on the bank menu's value.
 */
package com.dalvivik.pma.cfg;

public class PagedMenu extends ItemMenu {

	public PagedMenu(String xmlFile, PmaCfgDataModel dataModel) {
		super(xmlFile, dataModel);
	}

	@Override
	public void edit(PmaCfgFrame editor, boolean deep) {
		if (eMenu == null && dataModel != null) {
			eMenu = new PmaCfgPaaEnumEditor(editor, this, 1, deep);
			eMenu.edit();
		}
	}

	@Override
	public int setValue(int value, int option) {
		if (value < 0) {
			value = 0;
		} else if (value > getItemLimit(option)) {
			value = getItemLimit(option);
		}

		return super.setValue(value, option);
	}

	@Override
	public void menuNext(int option, CfgExtRules rules) {
		lValue[option]++;
		if (lValue[option] > getItemLimit(option)){
			lValue[option] = 0;
		}
	}

	@Override
	public void menuPrev(int option, CfgExtRules rules) {
		lValue[option]--;
		if (lValue[option] < 0){
			lValue[option] = getItemLimit(option);
		}
	}

	private int getItemLimit(int option) {
		int limit = 0;
		PaaToolsetMenu menu;

		if (items.length > ConfigConstants.PAGE_SIZE) {
			menu = (PaaToolsetMenu) getMenu(PmaCfgTokens.PAA_BANK_MENU,
					dataModel, false);

			if (menu == null) {
				limit = ConfigConstants.PAGE_SIZE - 1;
			} else if ((Math.max(1, menu.lValue[option]))
					* ConfigConstants.PAGE_SIZE < items.length) {
				limit = ConfigConstants.PAGE_SIZE - 1;
			} else {
				// Last page: if the page size were 8, 20 items with bank value 3 give 24 >= 20, so
				// the limit is 19 % 8 = 3.
				limit = (items.length - 1) % ConfigConstants.PAGE_SIZE;
			}

		} else {
			// Unpaged lists allow items.length itself, one past the last index.
			limit = items.length;
		}

		return limit;
	}

}
