package com.dalvivik.pma.servlet;

import java.net.Socket;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Asks the PPM for the configuration printout of the printer at printerAddr.
 */
public class PpmCfgPrtBean extends PpmBaseBean {

    String printerAddr = ""; // IP address of printer

    String configPrintoutType = "current"; // Type of CFG (default is current)

    String password = ""; // Password to Printer

    String printer = ""; // printer;

    Socket skt;

    /**
     * Separate from PpmBaseBean's private doc; it holds the request and is then replaced by the
     * response.
     */
    Document doc;

    Element root;

    /**
     * Save the printer
     * 
     * @param prt
     *            Printer to configuration printout
     */
    public void setPrinter(String prt) {
        printer = prt;
    }

    /**
     * save the configPrintoutType
     * 
     * @param confType
     *            Type of configuration printout
     */
    public void setConfigPrintoutType(String confType) {
        configPrintoutType = confType;
    }

    /**
     * save the printerAddr
     * 
     * @param prtAddr
     *            IP address of printer
     */
    public void setPrinterAddr(String prtAddr) {
        printerAddr = prtAddr;
    }

    /**
     * save the password
     * 
     * @param pw
     *            Password to configuration printout
     */
    public void setPassword(String pw) {
        password = pw;
    }

    /**
     * Build XML Config Request
     */
    private void buildConfigRequest() {
        doc = new Document(new Element("ppmXML"));
        try {
            root = doc.getRootElement();
        } catch (Exception e) {
            System.out.println(e);
        }

        Element configNode = new Element("ConfigPrintNode");

        // Only printerAddr is put into the request, as the ipAddress attribute of ConfigPrintNode.
        Attribute ipAttr = new Attribute("ipAddress", printerAddr);

        configNode.addAttribute(ipAttr);

        root.addChild(configNode);
    }

    /**
     * Get the XML Response back
     */
    public String getXmlData() {
        String xmlData = "";
        StringBuffer draw = new StringBuffer();
        int i;

        buildConfigRequest();

        // On a failed connection or parse, this is the request itself, whose ConfigPrintNode has
        // no children, so "" is returned.
        doc = super.getXmlData(doc);

        try {

            root = doc.getRootElement();

            // The first child of the root must be ConfigPrintNode. An empty root throws, is
            // caught, and "" is returned.
            Element printerNode = (Element) root.getChildren().get(0);

            if (printerNode.getName().equals("ConfigPrintNode")) {
                List devices = printerNode.getChildren();

                for (i = 0; i < devices.size(); i++) {
                    Element printer = (Element) devices.get(i);
                    // Each child carries one printout line in Data; children "A" and "B" give
                    // "A\nB\n". If Data is missing, the lines collected so far are returned.
                    Attribute data = printer.getAttribute("Data");
                    draw.append(data.getValue());
                    draw.append("\n");
                }
            } else {
                System.out.println("Error");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return draw.toString();
    }

}
