package com.dalvivik.pma.cfg;

public class ItemMenu extends PmaCfgMenu {

	protected String[] items = null;

	static boolean isHidden2(String xmlFile, PrinterConfig dataModel) {
		return false;
	}

	protected ItemMenu(String xmlFile, PrinterConfig dataModel) {
		super(xmlFile, dataModel);

		items = dataModel.getFeatureFiles();
	}

	@Override
	public void SetHidden(String xmlFile){
	}

}
