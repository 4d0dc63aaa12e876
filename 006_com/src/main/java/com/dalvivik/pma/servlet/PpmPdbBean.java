/*
 * Asks the PPM for its printer database and returns one "ID,address" string per printer. It builds
 * a ppmXML request holding an empty DatabaseNode and sends it through the inherited socket
 * exchange. It then reads the children of the reply's first root child.
 */
package com.dalvivik.pma.servlet;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class has all the methods to obtain database information from the PPM.
 */
public class PpmPdbBean extends PpmBaseBean {

    Document doc;

    Element root;

    public PpmPdbBean() {
    }

    /**
     * Build XML Database Request
     */
    private void buildDatabaseRequest() {
        doc = new Document(new Element("ppmXML"));
        try {
            root = doc.getRootElement();
        } catch (Exception e) {
            System.out.println(e);
        }

        Element databaseNode = new Element("DatabaseNode");

        root.addChild(databaseNode);
    }

    /**
     * Get the XML Response back
     */
    public Vector getXmlData() {
        String xmlData = "";
        Vector pdb = new Vector();

        buildDatabaseRequest();

        // If the port cannot be opened, the request document comes back unchanged, so its empty
        // DatabaseNode yields an empty Vector.
        doc = super.getXmlData(doc);

        try {

            root = doc.getRootElement();
            Element databaseNode = (Element) root.getChildren().get(0);
            // Only a reply whose first root child is DatabaseNode is read; any other reply returns
            // an empty Vector.
            if (databaseNode.getName().equals("DatabaseNode")) {
                List devices = databaseNode.getChildren();

                for (int j = 0; j < devices.size(); j++) {
                    Element printer = (Element) devices.get(j);
                    Attribute ID = printer.getAttribute("ID");
                    Attribute ipAddress = printer.getAttribute("ipAddress");
                    String idNum = ID.getValue();
                    String prtAddr = ipAddress.getValue();
                    // For ID "3", the entry is "3," followed by the ipAddress value.
                    pdb.addElement(idNum + "," + prtAddr);
                }
            } else {
                System.out.println("Error");
            }
        } catch (Exception e) {
            // A child missing ID or ipAddress throws here, so the Vector keeps only the entries
            // added before it.
            System.out.println(e.toString());
        }
        return pdb;
    }
}
