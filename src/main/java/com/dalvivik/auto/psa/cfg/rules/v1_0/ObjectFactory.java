package com.dalvivik.auto.psa.cfg.rules.v1_0;

import javax.xml.bind.annotation.XmlRegistry;

/** Factory of the rules classes, which makes this package a JAXB context path. */
@XmlRegistry
public class ObjectFactory {

    public ConfigurationRules createConfigurationRules() { return new ConfigurationRules(); }
    public ConfigurationRulesType createConfigurationRulesType() { return new ConfigurationRulesType(); }
    public ConfigurationRulesType.RulesVersion createConfigurationRulesTypeRulesVersion() { return new ConfigurationRulesType.RulesVersion(); }
    public ConfigurationRulesType.Tags createConfigurationRulesTypeTags() { return new ConfigurationRulesType.Tags(); }
    public ConfigurationRulesType.Rule createConfigurationRulesTypeRule() { return new ConfigurationRulesType.Rule(); }
    public RuleType createRuleType() { return new RuleType(); }
    public RuleType.Platform createRuleTypePlatform() { return new RuleType.Platform(); }
    public RuleType.Menu createRuleTypeMenu() { return new RuleType.Menu(); }
    public RuleType.Select createRuleTypeSelect() { return new RuleType.Select(); }
    public RuleType.Annotate createRuleTypeAnnotate() { return new RuleType.Annotate(); }
    public RuleType.Add createRuleTypeAdd() { return new RuleType.Add(); }
    public RuleType.Subtract createRuleTypeSubtract() { return new RuleType.Subtract(); }
    public RuleType.Multiply createRuleTypeMultiply() { return new RuleType.Multiply(); }
    public RuleType.Divide createRuleTypeDivide() { return new RuleType.Divide(); }
    public RuleType.Mod createRuleTypeMod() { return new RuleType.Mod(); }
    public RuleType.RangeCheck createRuleTypeRangeCheck() { return new RuleType.RangeCheck(); }
    public RuleType.RangeSet createRuleTypeRangeSet() { return new RuleType.RangeSet(); }
    public SelectType createSelectType() { return new SelectType(); }
    public SelectType.Case createSelectTypeCase() { return new SelectType.Case(); }
    public SelectType.Select createSelectTypeSelect() { return new SelectType.Select(); }
    public SelectType.Rule createSelectTypeRule() { return new SelectType.Rule(); }
    public SrcDstType createSrcDstType() { return new SrcDstType(); }
    public TextType createTextType() { return new TextType(); }
}
