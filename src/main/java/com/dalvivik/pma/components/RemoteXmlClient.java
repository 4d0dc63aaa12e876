/*
 * Serves one client connection per thread: the constructor opens a reader and writer on the socket
 * and starts the thread. run copies the request lines framed by an STX-marked line and an
 * ACK-marked line into a temporary file and parses that file into document. processRequest
 * dispatches on the name of the root's first child and replaces document with a reply built under
 * a new ppmXML root. That reply is written to the same file, streamed back line by line and
 * deleted, and the client then closes its socket and removes itself from registry.sessions.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Serves one remote XML client: reads a request document, answers it and
 * closes the connection.
 */

class RemoteXmlClient extends Thread {

	protected Socket socket;
	protected BufferedReader reader;
	protected DataOutputStream output;
	protected boolean done = false;

	protected PpmXmlServer registry;
	protected ProductFrame productContext;

	protected PrinterDataBase database;

	protected Element rootElement;

	private Document document;

	/**
	 * Public so other tasks can reach them; sendConfigPrint waits until result is non-empty.
	 */
	public PrinterController session;
	public String result;

	/**
	 * Unique per live thread through getId, so concurrent clients use separate temporary files;
	 * the same name holds the request and later the reply.
	 */
	private final String xmlFileName = "file1." + getId();

	public RemoteXmlClient(Socket socket, PpmXmlServer registy,
			ProductFrame parent) {

		this.socket = socket;
		this.registry = registy;
		this.productContext = parent;

		result = "";

		System.out.println("Accepted remote XML client " + socket);

		try {
			reader = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			output = new DataOutputStream(socket.getOutputStream());
		}
		catch (IOException ioe) {

			// If the streams fail, the socket is closed and the client is removed, and start is
			// never called, so run never executes.
			try {
				socket.close();
			}
			catch (IOException ieo) {
			}
			removeClient();
			System.out.println("Exception while getting socket streams: " + ioe);
			return;
		}

		start();
	}

	private void sendDatabaseNode() {

		createDocument();

		Element databaseNode = new Element("DatabaseNode");
		rootElement.addContent(databaseNode);

		database = productContext.getPdb();

		Vector dataVector = database.getXMLdata();
		Element printerNode;


		for (int i = 0; i < dataVector.size(); i++) {

			// Only tree entries of type 2 are sent; each becomes a Printer element carrying its
			// name as ID and its ipAddress.
			if (((PrinterTree) dataVector.elementAt(i)).getType() == 2) {
				// sending only printer

				PrinterProperties printerProperties = ((PrinterTree)
													   dataVector.elementAt(i)).getPrinterProperties();
				printerNode = new Element("Printer");
				printerNode.setAttribute("ID", printerProperties.getName());
				printerNode.setAttribute("ipAddress",
										 printerProperties.getIpAddress());

				databaseNode.addContent(printerNode);

			}
		}

	}

	private void sendConfigPrint() {

		String selectedIp = "";
		PrinterProperties selectedProperties = new PrinterProperties();
		try {
			rootElement = document.getRootElement();
			// The printer is chosen by the ipAddress attribute of the request root's first child;
			// on any failure selectedIp stays empty.
			Element node = (Element) rootElement.getChildren().get(0);
			Attribute ipAttrib = node.getAttribute("ipAddress");
			selectedIp = ipAttrib.getValue();
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}

		database = productContext.getPdb();

		Vector dataVector = database.getXMLdata();

		for (int i = 0; i < dataVector.size(); i++) {

			if (((PrinterTree) dataVector.elementAt(i)).getType() == 2) {
				// sending only printer

				selectedProperties = ( (PrinterTree)dataVector.elementAt(i)).
					getPrinterProperties();
				// The loop stops at the first type-2 entry with a matching address; if none
				// matches, selectedProperties is the last type-2 entry seen, or the empty
				// PrinterProperties if there is none.
				if (selectedProperties.getIpAddress().equals(selectedIp)) {
					break;
				}
			}
		}

		// The command sender uses this session, and it is released at the end of this method.
		session = database.attachPrinter(selectedProperties.getName(), null);

		ConfigInitTask cit = new ConfigInitTask("INITPCFG", this);
		cit.start();

		CommandSender printConfigCommandSender = new CommandSender(session,
			"\005A");
		printConfigCommandSender.start();
		// wait until the printer configuration has been received
		while (result.length() == 0) {
			try {
				// Polls once a second; the loop ends only when result becomes non-empty.
				Thread.sleep(1000);
			}
			catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		createDocument();

		Element configNode = new Element("ConfigPrintNode");
		StringBuffer tempBuff = new StringBuffer();
		// Each newline closes one Result element: "A", newline, "B", newline, "C" yields Results A
		// and B, and text after the last newline is not added.
		for (int i = 0; i < result.length(); i++) {
			if (result.charAt(i) != '\n') {
				tempBuff.append(result.charAt(i));
			}
			else {
				Element printerNode = new Element("Result");
				printerNode.setAttribute("Data", tempBuff.toString());
				configNode.addContent(printerNode);
				tempBuff = new StringBuffer();
			}
		}

		rootElement.addContent(configNode);

		// The printer is released before the init task is finished.
		database.releasePrinter(session);
		cit.finish();

	}

	private void createDocument() {
		// Replaces the request document, so later writes send only the reply built from here on.
		document = new Document(new Element("ppmXML"));
		try {
			rootElement = document.getRootElement();
		}
		catch (Exception e) {
			System.out.println(e);
		}

	}

	private void processRequest() {
		try {
			rootElement = document.getRootElement();
			Element node = (Element) rootElement.getChildren().get(0);
			String nodeName = node.getName();

			// An unknown node name is only logged, which leaves the request document itself as the
			// reply that run writes back.
			if (nodeName.equals("DatabaseNode")) {
				sendDatabaseNode();
			}
			else if (nodeName.equals("ConfigPrintNode")) {
				sendConfigPrint();
			}
			else {
				System.out.println("hi3");
			}

		}
		catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	private void writeXmlFile() {
		// Write File
		try {
			// Reuses the request's file name and overwrites it with the reply.
			FileOutputStream fileOut = new FileOutputStream(xmlFileName);
			XMLOutputter xmlout = new XMLOutputter();
			xmlout.output(document, fileOut);
			fileOut.close();
		}
		catch (IOException e2) {
			System.out.println("Write Error");
		}

	}

	private void sendXmlFile() {
		// send the reply line by line, terminated by an ACK character
		try {
			String buff = "";

			BufferedReader in1 = new BufferedReader(new FileReader(xmlFileName));
			while (buff != null) {

				buff = in1.readLine();
				if (buff != null) {
					// writeChars sends each character as two bytes, high byte first, so the client
					// receives UTF-16 big-endian text.
					output.writeChars(buff.concat("\n"));
				}
				try {
					// A 50 ms pause follows each line read, including the final null read.
					Thread.sleep(50);
				}
				catch (Exception e1) {}
			}

			in1.close();
			File fileName = new File(xmlFileName);
			fileName.delete();
			// Sent after the file is deleted, as two bytes like the other characters, and ends the
			// reply.
			output.writeChar(6);
		}
		catch (Exception e) {
			System.out.println("Send XML Error");
		}

	}

	/**
	 * Remove a client from the registry
	 */
	void removeClient() {
		synchronized (registry.sessions) {
			// find this client in the registry and remove it

			for (int i = 0; i < registry.sessions.size(); i++) {
				if (registry.sessions.elementAt(i).equals(this)) {

					// The i-- keeps the index on the element that shifted into position i, so
					// adjacent duplicates are removed too.
					registry.sessions.removeElementAt(i--);

					System.out.println("Removed remote XML client " + socket);
				}
			}
		}
	}

	/**
	 * Reads the request between an STX line and an ACK line, answers it and
	 * closes the connection.
	 */

	public void run() {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(xmlFileName));
			String msg = "";

			while (true) {

				msg = reader.readLine();
				// Lines before one starting with char 2 are skipped, and that marker line itself
				// is not stored.
				if ((msg.length() > 0) && (msg.charAt(0) == 2)) {
					break;
				}
			}

			while (true) {
				msg = reader.readLine();
				// A line starting with char 6 ends the request and is not stored; each line before
				// it is copied with a newline.
				if ((msg.length() > 0) && (msg.charAt(0) == 6)) {
					break;
				}
				out.write(msg, 0, msg.length());
				out.newLine();
			}
			out.close();
			out.close();

		}
		catch (Exception e) {
			System.out.println("Read Error");
		}

		try {

			// Build a document using the filename
			File inpFile = new File(xmlFileName);
			SAXBuilder saxBuilder = new SAXBuilder();
			// External entities such as a DTD resolve to empty input, so parsing reads only the
			// request file.
			saxBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			document = saxBuilder.build(inpFile);

			// The request file is deleted only if parsing succeeded.
			inpFile.delete();

		}
		catch (Exception e) {
			System.out.println(e.toString());
		}

		// The order matters: processRequest may replace document, which is then written to the
		// client's file and streamed back.
		processRequest();
		writeXmlFile();
		sendXmlFile();

		close();
	}

	public void close() {
		try {
			socket.close(); // need to close this
		}
		catch (IOException ieo) {}
		// Runs even when closing the socket failed.
		removeClient();
	}

}
