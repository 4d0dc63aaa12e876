package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Static rules read from XML and run on menus when a tagged menu changes. */
class CfgExtRulesTest {

    private final Map<String, PmaCfgMenu> menus = new HashMap<String, PmaCfgMenu>();

    private final PmaCfgAccess access = new PmaCfgAccess() {
        public PmaCfgMenu getMenu(String tag) {
            return menus.get(tag);
        }
        public int getMenuValue(String tag, int cfg) {
            PmaCfgMenu m = menus.get(tag);
            return m == null ? -1 : m.lValue[cfg];
        }
        public String getPrinterModelString() {
            return "T5K";
        }
    };

    private PmaCfgMenu menu(String tag) {
        PmaCfgMenu m = new PmaCfgMenu(tag, null);
        menus.put(tag, m);
        return m;
    }

    @Test
    void selectedCaseSetsTheMenuAndTagSetsAreHidden() {
        PmaCfgMenu lpi = menu("lpi");
        PmaCfgMenu formlen = menu("formlen");
        PmaCfgMenu top = menu("top");
        menu("left");
        String xml = "<ConfigurationRules><RulesVersion major='1' minor='0'/><Tags name='margins'>top left</Tags>"
            + "<Rule tag='lpi'><Platform type='T5K' oem='STD'/>"
            + "<Menu tag='formlen' type='setting'><Select tag='lpi'><Case value='66'/><Case value='88'/></Select></Menu>"
            + "<Menu tags='margins' hide='true'/></Rule>"
            + "<Rule tag='formlen'><Platform type='L2T' oem='STD'/><Menu tag='top' type='setting' value='5'/></Rule>"
            + "</ConfigurationRules>";
        CfgExtRules rules = new CfgExtRules(access);
        assertTrue(rules.addStaticRules(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false));
        assertTrue(lpi.fHasRules);

        lpi.lValue[2] = 1;
        assertTrue(rules.update(lpi, 2));
        assertEquals(88, formlen.lValue[2]);
        assertTrue(top.isHidden(2));
        assertFalse(top.isHidden(3));

        // a rule for another platform is never stored
        assertFalse(rules.update(formlen, 2));
        assertNotEquals(5, top.lValue[2]);
    }

    @Test
    void rangeCheckLimitsTheDestinationInItsOwnDecimalPlaces() {
        PmaCfgMenu limit = menu("maxlen");
        limit.Mt = 3;
        limit.iDecimal = 1;
        limit.lMax[2] = 500;
        PmaCfgMenu len = menu("len");
        len.Mt = 3;
        len.lMax[2] = 20;
        len.lValue[2] = 15;
        String xml = "<ConfigurationRules><RulesVersion major='1' minor='0'/>"
            + "<Rule tag='maxlen'><Platform type='T5K' oem='STD'/><RangeCheck src='maxlen' dst='len'/></Rule>"
            + "</ConfigurationRules>";
        CfgExtRules rules = new CfgExtRules(access);
        assertTrue(rules.addStaticRules(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false));

        limit.lValue[2] = 125; // 12.5
        assertTrue(rules.update(limit, 2));
        assertEquals(12, len.lValue[2]);
    }
}
