/*
 * Builds the inherited menu tree from a ';'-separated string: first a panel count, then for each
 * panel a 'label,buttonCount' token followed by that many button tokens. Any parse failure is
 * printed and stops the build, and panels completed before it stay in the new menu.
 */
package com.dalvivik.pma.applet;

import com.dalvivik.pma.cfg.SpeedKeysModel;

import java.util.StringTokenizer;

public class AppletConfigParser extends SpeedKeysModel {

   public AppletConfigParser(String dataString) {
      StringTokenizer outerTokens  =null;
      StringTokenizer innerTokens  =null;
	  try {
		 outerTokens = new StringTokenizer(dataString, ";");
		  // parse number of panels
		 String panelCountString = outerTokens.nextToken();
		 int panelCount = Integer.parseInt(panelCountString);
		  // create the root node
		 menu = new PrinterTypeNode();
		  // now parse the individual panels/buttons
		 for (int i = 0; i < panelCount; i++) {
			String panelSpecs = outerTokens.nextToken();
			innerTokens = new StringTokenizer(panelSpecs, ",");
			String panelLabel = innerTokens.nextToken();
			panel = new PanelNode(panelLabel);
			String numButtonsString = innerTokens.nextToken();
			int numButtons = Integer.parseInt(numButtonsString);
			for (int j = 0; j < numButtons; j++) {
				String buttonSpecs = outerTokens.nextToken();
				innerTokens = new StringTokenizer(buttonSpecs, ",");
				String buttonLabel = innerTokens.nextToken();
				String buttonCommand = "";
                String buttonParam = "";
				// Buttons on the first panel carry only a label, while later panels need
				// 'label,command,param'. For example, "2;Main,1;Go;Setup,1;Print,p,x" gives Go an
				// empty command and param, and gives Print p and x.
				if (i != 0) {
					buttonCommand = innerTokens.nextToken();
					buttonParam = innerTokens.nextToken();
				}
				button = new ButtonNode(buttonLabel, buttonCommand, buttonParam);
				panel.addButton(button);
			}
			menu.addPanel(panel);
		 }
	  } catch (Exception e) {
		 System.out.println(e.toString());
	  }
   }
}
