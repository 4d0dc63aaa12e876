// Stand-in for the installer host's com.zerog.ia.api.pub.CustomCodePanelProxy (installer runtime, not on Maven Central).
package com.zerog.ia.api.pub;

import java.util.Map;

/** What a custom panel sees of the installer: its variables. */
public class CustomCodePanelProxy {

  final Map<String, Object> variables;

  CustomCodePanelProxy(Map<String, Object> variables) {
    this.variables = variables;
  }

  /** Replaces each $NAME$ with the variable's value; unset variables give "". */
  public String substitute(String text) {
    return InstallerProxy.substitute(variables, text);
  }
}
