/*
 * Turns a multi-line printer status report into name/value pairs for the requested labels;
 * getLabels offers the four labels this parser knows. The second constructor also logs in through
 * ParserBase, using an empty string when the protocol is null.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.NameValuePair;

import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings({"nls"})
public class StatusParser extends ParserBase {

   private final String labels[] = {"interface:", "control:", "printer lcd:", "status:"};

   // not logged in yet; the caller logs in itself
   public StatusParser() {
   }

   public StatusParser(String printerModel, String pmaVersion, String protocol) {
      if (protocol == null) {
         protocol = "";
      }

      login(printerModel, pmaVersion, protocol);
   }

	public String[] getLabels() {
      return labels;
   }

   // Output is grouped by property in the order given, then by line. A label counts only when it
   // appears after the first character of a line, and the rest of the line after the label becomes
   // the trimmed value.
   public Vector parseStatus(String status, String[] properties) {
      String name;
      String value;
      Vector modes = new Vector();
      // Tokens are split on any character of the platform line separator and empty lines are
      // dropped, so indices count only non-empty lines.
      StringTokenizer tokens = new StringTokenizer(status, System.getProperty("line.separator"));
      int count = tokens.countTokens();
      String values[] = new String[count];

      for (int i = 0; i < count; i++) {
         values[i] = tokens.nextToken();
      }

      name = "";
      value = "";
      for (int i = 0; i < properties.length; i++) {
         for (int j = 0; j < values.length; j++) {
            if (values[j].indexOf(properties[i]) > 0) {
               // For the LCD label two pairs are added: the text after the label, and then the
               // next line after its first colon under an empty name. Lines " printer lcd: READY"
               // and " x: TONER LOW" give ("printer lcd:", "READY") and ("", "TONER LOW"); if the
               // next line has no colon, the whole line is used.
               if (properties[i].equals("printer lcd:")) {
                  name = properties[i];
                  value = values[j].substring(
                        values[j].indexOf(properties[i]) + properties[i].length(),
                        values[j].length()).trim();
                  modes.addElement(new NameValuePair(name, value));

                  // the LCD text continues on the following line
                  value = "";
                  name = "";
                  // The continuation line is read only when one follows the LCD label.
                  if (j + 1 < values.length) {
                     // values[++j] is evaluated before its argument, so both refer to the next
                     // line, and the inner loop then moves past it. If the label sits on the last
                     // line, an empty name with an empty value is still added.
                     value = values[++j].substring(values[j].indexOf(":") + 1, values[j].length());
                  }
               } else {
                  name = properties[i];
                  value = values[j].substring(values[j].indexOf(properties[i]) + properties[i].length(),
                        values[j].length());
               }
               value = value.trim();
               modes.addElement(new NameValuePair(name, value));
            }
         }
      }
      return modes;
   }

}
