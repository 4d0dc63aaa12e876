package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.status.PrinterSettings;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The printer database file: the flattened tree (nodes in PrinterDataBase.getXMLdata order, linked
 * by id, firstChildID and nextSiblingID) as XML, printer nodes with their PrinterSettings element.
 * The older form, a gzipped serialized tree, is only recognised here; PrinterDataBase reads it.
 */
public class DatabaseXmlFile {

    private String filename;
    private Vector nodes;

    public DatabaseXmlFile(String filename) {
        this(filename, new Vector());
    }

    public DatabaseXmlFile(String filename, Vector nodes) {
        this.filename = filename;
        this.nodes = nodes;
    }

    /**
     * True when the file is a gzipped Java serialization stream (the older database form).
     */
    public boolean isLegacyFormat() {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(filename));
            try {
                in.mark(2);
                if (in.read() != 0x1f || in.read() != 0x8b) {
                    return false;
                }
                in.reset();
                InputStream gz = new GZIPInputStream(in);
                return gz.read() == 0xac && gz.read() == 0xed;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the nodes in file order, or null when the file can't be read as a database
     */
    public Vector readNodes() {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(filename));
            Document doc;
            try {
                in.mark(2);
                boolean zipped = in.read() == 0x1f && in.read() == 0x8b;
                in.reset();
                doc = new SAXBuilder().build(zipped ? new GZIPInputStream(in) : in);
            } finally {
                in.close();
            }
            Vector read = new Vector();
            for (Iterator it = doc.getRootElement().getChildren("Node").iterator(); it.hasNext(); ) {
                read.addElement(toNode((Element) it.next()));
            }
            nodes = read;
            return read.isEmpty() ? null : read;
        } catch (Exception e) {
            System.out.println("Error: " + e);
            return null;
        }
    }

    /**
     * @return true when the file could not be written
     */
    public boolean save() {
        Element root = new Element("PrinterDataBase");
        root.setAttribute("version", "1.0");
        for (int i = 0; i < nodes.size(); i++) {
            root.addContent(toElement((PrinterTree) nodes.elementAt(i)));
        }
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
            try {
                new XMLOutputter("  ", true, "UTF-8").output(new Document(root), out);
            } finally {
                out.close();
            }
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private static Element toElement(PrinterTree node) {
        Element e = new Element("Node");
        e.setAttribute("type", String.valueOf(node.getType()));
        e.setAttribute("text", node.text == null ? "" : node.text);
        e.setAttribute("active", String.valueOf(node.isActive()));
        e.setAttribute("collapsed", String.valueOf(node.isCollapsed()));
        e.setAttribute("id", String.valueOf(node.getID()));
        e.setAttribute("firstChildID", String.valueOf(node.getFirstChildID()));
        e.setAttribute("nextSiblingID", String.valueOf(node.getNextSiblingID()));
        if (node.getPrinterProperties() != null) {
            e.addContent(node.getPrinterProperties().toXmlElement());
        }
        return e;
    }

    private static PrinterTree toNode(Element e) {
        PrinterTree node = new PrinterTree();
        node.setType(Integer.parseInt(e.getAttributeValue("type")));
        node.setText(e.getAttributeValue("text"));
        node.setActive(Boolean.valueOf(e.getAttributeValue("active")).booleanValue());
        node.setCollapsed(Boolean.valueOf(e.getAttributeValue("collapsed")).booleanValue());
        node.setID(Integer.parseInt(e.getAttributeValue("id")));
        node.setFirstChildID(Integer.parseInt(e.getAttributeValue("firstChildID")));
        node.setNextSiblingID(Integer.parseInt(e.getAttributeValue("nextSiblingID")));
        if (e.getChild(PrinterSettings.ELEMENT_NAME) != null) {
            node.setPrinterProperties(PrinterSettings.fromXmlElement(e));
        }
        return node;
    }
}
