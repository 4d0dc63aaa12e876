/*
 * A menu item whose index comes from the digits after its navCode prefix. Its displayed name, set
 * for every language, is taken from the items list according to the active configuration's page.
 */
package com.dalvivik.pma.cfg;

public class PaaItemEditor extends ItemMenu {
    private int index = 0;

    public PaaItemEditor(String navCode, PmaCfgDataModel dataModel) {
        super(navCode, dataModel);
        // navCode must be the eight-character prefix followed by digits, or parseInt throws;
        // "paa_item3" gives index 3.
        index = Integer.parseInt(navCode.substring("paa_item".length(), navCode.length()));
    }

    public int getIndex() {
        return index;
    }

    public void setActiveCfg(int activeCfg) {
        super.setActiveCfg(activeCfg);
        if (items.length > 8) {
            updatePageNames(getMenu("paa_menu2", dataModel, false).lValue[activeCfg]);
        } else {
            updatePageNames(1);
        }
    }

    protected void updatePageNames(int page) {
        String name = pchName;

        if (items.length > 8) {
            page = Math.max(1, page);

            // With 20 items, page 2 maps index 3 to items[11]. On a partial last page, such as
            // page 3, the else branch takes only indexes below 20 % 8 = 4, so index 3 gives
            // items[19].
            if (page * 8 <= items.length && this.index + (page - 1) * 8 < items.length) {
                name = items[this.index + (page - 1) * 8];
            } else if (this.index < (items.length % 8)) {
                name = items[this.index + (page - 1) * 8];
            }

        } else {
            // With eight or fewer items, index 0 shows "[None]" and index n shows items[n-1].
            if (this.index == 0) {
                name = "[None]";
            } else if (this.index <= items.length) {
                name = items[this.index - 1];
            }
        }

        // set field value for all languages
        for (int lang = 0; lang < ConfigConstants.LANGUAGE_TABLE.length; lang++) {
            setMessage(name, lang);
        }
    }

}
