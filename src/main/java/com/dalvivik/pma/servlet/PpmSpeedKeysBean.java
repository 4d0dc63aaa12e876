package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Bean for speed key and keep alive requests to the PPM.
 *
 */
public class PpmSpeedKeysBean extends PpmBaseBean {

	// Members
	protected String command;
	protected String printer;
	protected String ipAddress;
	protected String menuName;
	protected String selection;

	/**
	 * Constructor
	 */
	public PpmSpeedKeysBean() {
		command = "";
		printer = "";
		ipAddress = "";
		menuName = "";
		selection = "";
	}

	/********************* Methods to fill XML document **********************/
	/**
	 * Fill DOM
	 */
	protected void addDomContent() {
		// Exactly one child is appended per call: a KeepAlive element, or a SpeedKeysNode element.
		Element temp;

		// Determine if the speed keys data or a keep alive request
		if (command.equals("keepAlive")) {
			temp = doc.createElement("KeepAlive");
			temp.setAttribute("name", printer);
			temp.setAttribute("value", selection);
		} else {
			temp = doc.createElement("SpeedKeysNode");
			temp.setAttribute("name", printer);
			temp.setAttribute("ipAddress", ipAddress);
			temp.setAttribute("cmd", command);
			// Menu attributes are sent only for getMenu and setMenu; other commands carry only the
			// name, address and cmd.
			if (command.equals("getMenu")) {
				temp.setAttribute("menu", menuName);
			} else if (command.equals("setMenu")) {
				temp.setAttribute("menu", menuName);
				temp.setAttribute("value", selection);
			}
		}
		root.appendChild(temp);
	}

	/********************* Methods to set data members ***********************/

	/**
	 * sets printer name
	 *
	 * @param s
	 *            name of desired printer
	 */
	public void setPrinter(String s) {
		printer = s;
	}

	/**
	 * sets command
	 *
	 * @param s
	 *            xml command
	 */
	public void setCommand(String s) {
		command = s;
	}

	/**
	 * sets ip address
	 *
	 * @param s
	 *            printer ip address
	 */
	public void setIPaddress(String s) {
		ipAddress = s;
	}

	/**
	 * sets menu name
	 *
	 * @param s
	 *            menu name
	 */
	public void setMenuName(String s) {
		menuName = s;
	}

	/**
	 * sets selected menu item
	 *
	 * @param s
	 *            selected value
	 */
	public void setSelection(String s) {
		selection = s;
	}

	/********************** Methods to read request data **********************/

	/**
	 * Get keep alive result from PpmXml server.
	 *
	 * @param nodeId
	 *            name of the Node expected in the reply
	 * @return "KeepAliveOk;" or "Error;" followed by the error and ';'
	 */
	public String getXmlData(String nodeId) {
		String firstChildName;
		StringBuffer sb = new StringBuffer(1024);
		Element firstChild;
		String header;
		String error = "";

		// build DOM and get data
		buildDOM();
		// The reply is expected to hold the requested node as the first child of the root, with an
		// error attribute of "NoError" on success.
		getXmlData();

		try {
			// get node with given name or key
			firstChild = (Element) root.getFirstChild();
			firstChildName = firstChild.getNodeName();
			if (!firstChildName.equals(nodeId)) {
				System.out.println("Error; PpmSpeedKeysBean - Wrong Node Id");
				// When the node name does not match, error is still "", so the result is
				// "Error;;".
				throw new Exception();
			}
			error = firstChild.getAttribute("error");
			if (!error.equals("NoError")) {
				throw new Exception(error);
			}
			sb.append("KeepAliveOk;");

		} catch (Exception e) {
			System.out.println("Error: PpmSpeedKeysBean Processing Keep Alive " + e.toString());
			header = "Error;";
			sb.append(header);
			sb.append(error);
			sb.append(";");
		}

		// move to next line
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Get speed keys data from PpmXml server.
	 *
	 * @param nodeId
	 *            name of the Node expected in the reply
	 * @param delimiter1
	 *            delimiter between groups
	 * @param delimiter2
	 *            delimiter between values within a group
	 * @return XML data. The string contains data from the body only. No XML
	 *         tags. On error "Error;" followed by the error and ';'
	 */
	public String getXmlData(String nodeId, char delimiter1, char delimiter2) {
		// The output is flat text that the caller splits on the two delimiters. For example, with
		// '~' and '|', one panel "P" with one button gives 1~P|1~T|in|mm~.
		String firstChildName;
		StringBuffer sb = new StringBuffer(1024);
		Element firstChild;
		String cmd;
		String header;
		String error = "";

		// build DOM and get data
		buildDOM();
		getXmlData();

		try {
			// get node with given name or key
			firstChild = (Element) root.getFirstChild();
			firstChildName = firstChild.getNodeName();
			if (!firstChildName.equals(nodeId)) {
				System.out.println("Error: PpmSpeedKeysBean - Wrong Node Id");
				throw new Exception();
			}
			error = firstChild.getAttribute("error");
			if (!error.equals("NoError")) {
				throw new Exception(error);
			}

			// Set up parsing
			cmd = firstChild.getAttribute("cmd");
			if (cmd.equals("getMenusInfo")) {
				// Get list of panels: count, then title and buttons of each
				NodeList panelList = firstChild.getElementsByTagName("Panel");
				// Counts come before their items so the caller knows how many groups to read.
				sb.append(Integer.toString(panelList.getLength()));
				sb.append(delimiter1);
				for (int i = 0; i < panelList.getLength(); i++) {
					sb.append(((Element) panelList.item(i)).getAttribute("title"));
					sb.append(delimiter2);

					// Button -> title, inches menu, mm menu
					Element aPanel = (Element) panelList.item(i);
					NodeList buttonList = aPanel.getElementsByTagName("Button");

					sb.append(Integer.toString(buttonList.getLength()));
					sb.append(delimiter1);
					for (int j = 0; j < buttonList.getLength(); j++) {
						sb.append(((Element) buttonList.item(j)).getAttribute("title"));
						sb.append(delimiter2);
						sb.append(((Element) buttonList.item(j)).getAttribute("inchesMenu"));
						sb.append(delimiter2);
						sb.append(((Element) buttonList.item(j)).getAttribute("mmMenu"));
						// No delimiter1 follows the last button here, so the append after the loop
						// gives each panel exactly one closing delimiter1.
						if (j < buttonList.getLength() - 1) {
							sb.append(delimiter1);
						}
					}
					sb.append(delimiter1);
				}
			} else if (cmd.equals("getMenu")) {
				Element secondChild = getChild(firstChild, "Menu");
				String menuType = secondChild.getAttribute("type");
				// Types "0" and "1" have their own layouts; any other type is read as a three-line
				// message.
				if (menuType.equals("0")) { // Enum Message
					// Type~line1~currentValue~Items
					sb.append(menuType);
					sb.append(delimiter1);
					sb.append(secondChild.getAttribute("line1"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("currentValue"));
					sb.append(delimiter1);
					// found enums - Enum>item (Name)
					Element enums = getChild(secondChild, "Enums");
					NodeList itemList = enums.getElementsByTagName("Item");
					// The item count is followed by delimiter2, and every item name ends with
					// delimiter2, including the last.
					sb.append(Integer.toString(itemList.getLength()));
					sb.append(delimiter2);
					for (int i = 0; i < itemList.getLength(); i++) {
						sb.append(((Element) itemList.item(i)).getAttribute("name"));
						sb.append(delimiter2);
					}
					sb.append(delimiter1);
				} else if (menuType.equals("1")) {
					// Numeric: Type~line1~line2~min~max~decimal~increment~currentValue
					sb.append(menuType);
					sb.append(delimiter1);
					sb.append(secondChild.getAttribute("line1"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("line2"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("minValue"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("maxValue"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("decimalPlaces"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("incrementValue"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("currentValue"));
					sb.append(delimiter1);

				} else {
					// Message: Type~line1~line2~line3
					sb.append(menuType);
					sb.append(delimiter1);
					sb.append(secondChild.getAttribute("line1"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("line2"));
					sb.append(delimiter2);
					sb.append(secondChild.getAttribute("line3"));
					sb.append(delimiter1);
				}
			} else if (cmd.equals("setMenu")) {
				// Value sent to ppm
				sb.append("Sent value to PPM");
			}
		} catch (Exception e) {
			System.out.println("Error: PpmSpeedKeysBean Processing Speed Key Request " + e.toString());
			// The buffer is replaced so that a partly built reply is never returned with the
			// error.
			sb = new StringBuffer(1024);
			header = "Error;";
			sb.append(header);
			sb.append(error);
			sb.append(";");
		}

		// move to next line
		sb.append("\n");

		return sb.toString();
	}
} // End PpmSpeedKeysBean
