// Stand-in for the installer host's com.zerog.ia.api.pub.InstallerProxy (installer runtime, not on Maven Central).
package com.zerog.ia.api.pub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.Map;

/** What an action sees of the installer at install time: the variables and its uninstall log. */
public class InstallerProxy {

  final Map<String, Object> variables;
  final ByteArrayOutputStream log = new ByteArrayOutputStream();
  private final DataOutputStream logOutput = new DataOutputStream(log);

  InstallerProxy(Map<String, Object> variables) {
    this.variables = variables;
  }

  /** Replaces each $NAME$ with the variable's value; $prop.X$ falls back to the system property X, unset variables give "". */
  public String substitute(String text) {
    return substitute(variables, text);
  }

  public void setVariable(String name, Object value) {
    variables.put(name, value);
  }

  /** The action's uninstall log; the uninstaller hands the same bytes back through getLogInput. */
  public DataOutput getLogOutput() {
    return logOutput;
  }

  static String substitute(Map<String, Object> variables, String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      int start = text.indexOf('$', i);
      int end = start < 0 ? -1 : text.indexOf('$', start + 1);
      if (end < 0) {
        sb.append(text, i, text.length());
        break;
      }
      sb.append(text, i, start);
      String name = text.substring(start + 1, end);
      Object value = variables.get(name);
      if (value == null && name.startsWith("prop.")) {
        value = System.getProperty(name.substring(5));
      }
      if (value != null) {
        sb.append(value);
      }
      i = end + 1;
    }
    return sb.toString();
  }
}
