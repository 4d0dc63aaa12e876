package com.dalvivik.auto.psa.cfg.rules.v1_0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class CfgRulesParseTest {

    private static final String RULES =
        "<ConfigurationRules><RulesVersion major='1' minor='02'/>"
        + "<Tags name='m'>a b</Tags>"
        + "<Rule tag='lpi' init='true'><Platform type='T5K' oem='STD'/>"
        + "<Select tag='lpi'><Case value='6'/><Rule><Menu tags='m' hide='true'/></Rule></Select>"
        + "<Add src='x' dst='*y' value='2'/>"
        + "<Annotate tag='lpi'><Text lang='French'>Lignes</Text></Annotate></Rule>"
        + "</ConfigurationRules>";

    @Test
    void readsRulesInDocumentOrderWithTheirChoiceTypes() throws Exception {
        JAXBContext context = JAXBContext.newInstance("com.dalvivik.auto.psa.cfg.rules.v1_0", getClass().getClassLoader());
        ConfigurationRules rules = (ConfigurationRules) context.createUnmarshaller()
            .unmarshal(new ByteArrayInputStream(RULES.getBytes(StandardCharsets.UTF_8)));

        List<Object> root = rules.getRootChoices();
        assertEquals("02", ((ConfigurationRulesType.RulesVersion) root.get(0)).getMinor());
        assertEquals("a b", ((ConfigurationRulesType.Tags) root.get(1)).getValue());
        ConfigurationRulesType.Rule rule = (ConfigurationRulesType.Rule) root.get(2);
        assertEquals("true", rule.getInit());

        List<Object> steps = rule.getRuleChoices();
        assertInstanceOf(RuleType.Platform.class, steps.get(0));
        RuleType.Select select = (RuleType.Select) steps.get(1);
        assertEquals("6", ((SelectType.Case) select.getSelectChoices().get(0)).getValue());
        SelectType.Rule nested = (SelectType.Rule) select.getSelectChoices().get(1);
        assertEquals("m", ((RuleType.Menu) nested.getRuleChoices().get(0)).getTags());
        RuleType.Add add = (RuleType.Add) steps.get(2);
        assertEquals("*y", add.getDst());
        assertEquals("true", add.getTruncate());
        assertEquals("Lignes", ((RuleType.Annotate) steps.get(3)).getText().get(0).getValue());
    }
}
