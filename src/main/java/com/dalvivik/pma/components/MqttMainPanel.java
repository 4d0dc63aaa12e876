/*
 * Stacks four panels built elsewhere from top to bottom in a vertical BoxLayout: MQTT settings,
 * certificate files, printer list, then actions. It holds only references to them and creates none
 * itself.
 */
package com.dalvivik.pma.components;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public final class MqttMainPanel extends JPanel {
	
    private final MqttCertFiles CertPane;
    private final MqttSetup MqttPane;
    private final MqttSetupFrame.MqttPrinterList PrintPane;
    private final MqttSetupFrame.MqttActions ActionPane;
    
    public MqttMainPanel(MqttSetupFrame.MqttPrinterList printList, MqttCertFiles certs, MqttSetup mqtt, MqttSetupFrame.MqttActions actions) {
        super();
        CertPane = certs;
        MqttPane = mqtt;
        PrintPane = printList;
        ActionPane = actions;
        buildPanel();
    }
    
    public void buildPanel(){	
    	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        add(MqttPane);
        add(CertPane);
        add(PrintPane);
        add(ActionPane);
    }
}
