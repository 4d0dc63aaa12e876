/*
 * Menu whose items are the data model's constant names, read once at construction; hiding is a
 * no-op and isHidden2 returns false.
 */
package com.dalvivik.pma.cfg;

public class ItemMenu extends PmaCfgMenu {

	protected String[] items = null;

	static boolean isHidden2(String xmlFile, PmaCfgDataModel dataModel) {
		return false;
	}

	protected ItemMenu(String xmlFile, PmaCfgDataModel dataModel) {
		super(xmlFile, dataModel);

		items = dataModel.getCstNames();
	}

	@Override
	public void SetHidden(String xmlFile){
	}

}
