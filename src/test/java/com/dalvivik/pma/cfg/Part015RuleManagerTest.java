package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import com.dalvivik.auto.psa.cfg.rules.v1_0.RuleType;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

/** Configuration rules: arithmetic through a "*" variable and dynamic rule hex values. */
class Part015RuleManagerTest {

    @Test
    void arithmeticRuleComputesThroughAVariable() {
        final Map<String, PmaCfgMenu> menus = new HashMap<String, PmaCfgMenu>();
        PmaCfgMenu width = new PmaCfgMenu("width", null);
        width.Mt = 3;
        width.lMax[2] = 1000;
        width.lValue[2] = 20;
        PmaCfgMenu margin = new PmaCfgMenu("margin", null);
        margin.Mt = 3;
        margin.lMax[2] = 1000;
        menus.put("width", width);
        menus.put("margin", margin);
        RuleManager rules = new RuleManager(new MenuLookup() {
            public PmaCfgMenu findMenu(String key) {
                return menus.get(key);
            }
            public String getTitle2() {
                return "";
            }
        });
        rules.caseIndex = 2;
        RuleType.Multiply toVar = new RuleType.Multiply();
        toVar.setSrc("width");
        toVar.setDst("*half");
        toVar.setValue("0.5");
        RuleType.Add fromVar = new RuleType.Add();
        fromVar.setSrc("*half");
        fromVar.setDst("margin");
        fromVar.setValue("3");
        rules.applyMultiply(toVar);
        rules.applyAdd(fromVar);
        assertEquals(13, margin.lValue[2]);
    }

    @Test
    void dynamicRuleWithTopBitHexValueKeepsItsValue() {
        RuleManager rules = new RuleManager(null);
        rules.loadDynamicRules("Main1024 .r 80000000");
        Element rule = (Element) rules.toDocument().getRootElement().getChildren("Rule").get(0);
        assertEquals(Integer.toString(0x80000000), rule.getAttributeValue("value"));
    }
}
