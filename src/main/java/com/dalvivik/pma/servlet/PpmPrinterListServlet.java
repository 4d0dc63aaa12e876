package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Form;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Input;
import com.mortbay.HTML.Link;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Select;
import com.mortbay.HTML.Style;
import com.mortbay.HTML.Table;
import com.mortbay.Util.Code;
import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet listing the printers known to the remote printer manager.
 **/
public class PpmPrinterListServlet extends HttpServlet {

	String pageType;

	// Variables for the different options for sorting the Printer List
	// The int values are to allow a Switch statement in the processing
	final static int ERRORS = 1; // as in Status .equals ERROR
	final static int WARNINGS = 2; // as in Status .equals WARNING
	final static int ONLINE = 3; // as in Status .equals OK
	final static int IPADDR_A = 4; // as in ascending
	final static int IPADDR_D = 5; // as in descending

	/**
	 * on init
	 **/
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Returns a description String
	 **/
	public String getServletInfo() {
		return "Printer List Servlet";
	}

	/**
	 * servlet is destroyed
	 **/
	public synchronized void destroy() {
		Code.debug("Destroyed");
	}

	/**
	 * Process a post
	 **/
	public void doPost(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException {
		doGet(sreq, sres);
	}

	/**
	 * Build the Printer List page
	 **/
	public void doGet(HttpServletRequest sreq, HttpServletResponse sres)
			throws ServletException, IOException {
		// Get parameter, if any, as to type of sort method to use.
		String sortType = sreq.getParameter("type");
		if (sortType == null) {
			sortType = "sortErrors";
		}

		PrintWriter pout;
		HttpSession session;

		Table printers = null;
		Table sorter;
		Form f;

		Break breakLine;

		String dateLine;

		// Fix so does not cache the html by telling
		// the browser that page is older than now
		sres.setContentType("text/html;charset=utf-8");
		// Only exact "HTTP/1.0" and "HTTP/1.1" get a cache header; any other protocol string gets
		// only the Expires header below.
		if (sreq.getProtocol().compareTo("HTTP/1.0") == 0) {
			sres.setHeader("Pragma", "no-cache");
		} else if (sreq.getProtocol().compareTo("HTTP/1.1") == 0) {
			sres.setHeader("Cache-Control", "no-cache");
		}
		// An Expires date of 0 is the start of the epoch, so the browser treats the page as
		// already stale and refetches it on each refresh.
		sres.setDateHeader("Expires", 0);

		pout = sres.getWriter();
		session = sreq.getSession(false);
		breakLine = new Break("HR");

		// Create an instance of the DataBase Handler (Bean)
		PpmPdbBean dataBaseBean = new PpmPdbBean();
		// Falls back to 8081 when the PpmXmlPort property is absent; a value that does not parse
		// is swallowed and also leaves 8081.
		int port = 8081;
		try {
			port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		} catch (Exception e) {
		}
		dataBaseBean.setPpmPort(port);

		Page page = null;
		try {
			// The base page is built even without a session, so its onload script can send the
			// browser to the login page.
			page = createBasePage(sreq, session);
			// Without a session, nothing but the base page and its login redirect is written.
			if (session != null) {

				// Connect to PPM and fill the printer list
				boolean includeStatus = true;

				// The printer table is built before anything is added to the page, so a failure
				// there leaves only the base page, logged by the catch below.
				printers = createPrinterListTable(dataBaseBean, includeStatus, sortType);

				page.add(PpmMainServlet.getTopImage());
				PpmMainServlet.createTopMenu(page);
				page.add(breakLine);

				// Add line about page using the remote address
				dateLine = "Printers listed by remote printer manager at " + sreq.getRemoteAddr();
				page.add(new Heading(1, dateLine));
				page.add(breakLine);

				String timeStr;

				// Add line about page auto-refreshed
				PpmTimeBean currentTimeBean = new PpmTimeBean();
				timeStr = currentTimeBean.getTime();
				page.add(new Heading(3, "<BR>This page will refresh once a minute. Time: " + timeStr));

				// Add the table holding the possible sort methods
				// to the page
				sorter = createTableSorter(sortType);
				// The form and select names must match the script's document.sortForm.sortMethods
				// lookup in getSelection.
				sorter.attribute("NAME", "tableSort");
				f = new Form();
				f.attribute("NAME", "sortForm");
				f.add(sorter);
				page.add(f);

				page.add(printers);
				page.add(breakLine);

				// Add the Bottom Image
				PpmMainServlet.addBottomImg(page);
			}
		} catch (Exception e) {
			Code.warning(e);
		}
		page.write(pout);
		pout.flush();
	}

	/**
	 * Create base page
	 **/
	Page createBasePage(HttpServletRequest sreq, HttpSession session) {
		Page page = new Page();
		if (session == null) {
			page.attribute("ONLOAD", "gotoLogin()");
		} else {
			page.attribute("ONLOAD", "startRefreshTimer();");
		}

		// CSS style inclusion
		page.add(new Style(
				"<!--\n" + "a {  text-decoration: none; \n" + "     font-family: Verdana, Arial, Helvetica, sans-serif}\n"
						+ "A:hover{color:#FF0000;}\n" + "-->\n"));

		// The refresh script reads the current sort choice and reloads /printers?type=<choice>
		// every 60000 ms, which carries the sort across refreshes.
		page.add(new Script(
				"<!--\n var sortByThis = 'sortErrors'; function MM_swapImgRestore() { //v2.0\n"
						+ "  if (document.MM_swapImgData != null)\n"
						+ "    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n"
						+ "      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n"
						+ "}\n"
						+ "\n"
						+ "function MM_preloadImages() { //v2.0\n"
						+ "  if (document.images) {\n"
						+ "    var imgFiles = MM_preloadImages.arguments;\n"
						+ "    if (document.preloadArray==null)\n"
						+ "       document.preloadArray = new Array();\n"
						+ "    var i = document.preloadArray.length;\n"
						+ "    with (document)\n"
						+ "       for (var j=0; j<imgFiles.length; j++)\n"
						+ "         if (imgFiles[j].charAt(0)!=\"#\"){\n"
						+ "            preloadArray[i] = new Image;\n"
						+ "            preloadArray[i++].src = imgFiles[j];\n"
						+ "         }\n"
						+ "  }\n"
						+ "}\n"
						+ "\n"
						+ "function MM_swapImage() { //v2.0\n"
						+ "  var i,j=0,objStr,obj,swapArray=new Array,\n"
						+ "      oldArray=document.MM_swapImgData;\n"
						+ "  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n"
						+ "    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n"
						+ "    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n"
						+ "\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n"
						+ "      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n"
						+ "    obj = eval(objStr);\n"
						+ "    if (obj != null) {\n"
						+ "      swapArray[j++] = obj;\n"
						+ "      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n"
						+ "      obj.src = MM_swapImage.arguments[i+2];\n"
						+ "  } }\n"
						+ "  document.MM_swapImgData = swapArray; //used for restore\n"
						+ "}\n"
						+ "function gotoPrinter(printerAddr) {\n"
						+ "  OpenWin = this.open('http://'+printerAddr);\n"
						+ "  }\n"
						+ "function gotoWebpanel(printerAddr) {\n"
						+ "  OpenWin = this.open('http://'+printerAddr+'/virtualPanel.html');\n"
						+ "  }\n"
						+ "function refreshPrinterList() {\n"
						+ "  getSelection();"
						+ "   window.location = '/printers' +"
						+ "   '?type=' + sortByThis;\n"
						+ "  setTimeout('refreshPrinterList()',60000);\n"
						+ "  return true;\n"
						+ "  }\n"
						+ "function startRefreshTimer() {\n"
						+ "  setTimeout('refreshPrinterList()',60000);\n"
						+ "  return true;\n"
						+ "  }\n"
						+ "function getSelection() {\n"
						+ "  var index = document.sortForm.sortMethods.selectedIndex;\n"
						+ "  sortByThis = document.sortForm.sortMethods.options[index].value;\n"
						+ "   return true;\n" + "  }\n" + "function gotoLogin() {\n"
						+ "  alert('Please Login First');\n"
						+ "  window.location.replace('/login');\n"
						+ "  return true;\n"
						+ "  }\n"
						+ "//-->\n"));

		page.add("\n");
		page.setBackGroundColor("c0c0c0");
		page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
		// The title and heading show the requesting client's address, not the printer manager's.
		page.title("Printer List Page at " + sreq.getRemoteAddr());
		return page;
	}

	/**
	 * Create Table from the list of printers from the PPM at given remote
	 * address
	 **/
	Table createPrinterListTable(PpmPdbBean dataBaseBean, boolean includeStatus, String sortBy) {

		// Declarations for Strings contained within the xml returned from PPM
		String printerId;
		String printerAddr;
		String printerStatus;
		String printerMessage;
		String printerRest;
		String printerRest2;

		// Address of a printer already in the sorted list
		String printerRest1;
		String printerAddr1;

		int i;
		int j;
		int printercount;
		int sortByIndex;

		boolean inserted;

		// Printer entries returned from PPM
		Vector printers;
		// Vectors used to Sort printer list
		Vector sortedPrinters;
		Vector selected;
		Vector unselected;

		// Create the table and a row of headings for the table
		dataBaseBean.checkStatus(includeStatus);

		// Each entry is one string "id,addr,status,message"; the first three fields must not
		// contain commas, while the message is everything after the third comma.
		printers = dataBaseBean.getXmlData("DatabaseNode");
		printercount = printers.size();

		Table table = new Table(3).cellPadding(0).cellSpacing(0);
		table.newRow();
		table.addHeading("Printer ID");
		table.addHeading("Address");
		table.addHeading("Status");
		table.addHeading("Message");
		table.addHeading("Configuration");
		table.addHeading("Operator Panel");
		table.addHeading("Printer Web Page");

		// Create indexes for different sorts, descending address by default
		if (sortBy.equals("sortErrors")) {
			sortByIndex = ERRORS;
		} else if (sortBy.equals("sortWarnings")) {
			sortByIndex = WARNINGS;
		} else if (sortBy.equals("sortOnline")) {
			sortByIndex = ONLINE;
		} else if (sortBy.equals("sortIPAscend")) {
			sortByIndex = IPADDR_A;
		} else {
			sortByIndex = IPADDR_D;
		}

		sortedPrinters = new Vector();

		selected = new Vector();
		unselected = new Vector();
		inserted = false;

		// For each printer, check to see if it should be added to the
		// sortedPrinters Vector
		for (i = 0; i < printercount; i++) {
			// Only the id, address and status are parsed here; the unparsed entry itself is what
			// gets stored for the second pass.
			printerRest = ((String) printers.elementAt(i));
			printerId = printerRest.substring(0, printerRest.indexOf(','));
			printerRest = printerRest.substring(printerRest.indexOf(',') + 1);
			printerAddr = printerRest.substring(0, printerRest.indexOf(','));
			printerRest = printerRest.substring(printerRest.indexOf(',') + 1);
			printerStatus = printerRest.substring(0, printerRest.indexOf(','));

			// Check the user chosen sort method
			// If a match, add it to the front of the list
			// else add it to the back
			switch (sortByIndex) {
				case ERRORS:
					// A status with a trailing "." counts as the same status, so "ERROR." is
					// selected along with "ERROR".
					if ((printerStatus.compareTo("ERROR") == 0) || (printerStatus.compareTo("ERROR.") == 0)) {
						selected.addElement((String) printers.elementAt(i));
					} else {
						unselected.addElement((String) printers.elementAt(i));
					}
					break;
				case WARNINGS:
					if ((printerStatus.compareTo("WARNING") == 0) || (printerStatus.compareTo("WARNING.") == 0)) {
						selected.addElement((String) printers.elementAt(i));
					} else {
						unselected.addElement((String) printers.elementAt(i));
					}
					break;
				case ONLINE:
					if ((printerStatus.compareTo("OK") == 0) || (printerStatus.compareTo("OK.") == 0)) {
						selected.addElement((String) printers.elementAt(i));
					} else {
						unselected.addElement((String) printers.elementAt(i));
					}
					break;
				case IPADDR_A:
					if (selected.size() > 0) {
						// Find the first element with a greater address
						for (j = 0; j < selected.size(); j++) {
							printerRest1 = ((String) selected.elementAt(j));
							printerRest1 = printerRest1.substring(printerRest1.indexOf(',') + 1);
							printerAddr1 = printerRest1.substring(0, printerRest1.indexOf(','));

							// Ascending order: insert before element <j> if the
							// address of <i> is LESS than that of <j>
							if (PpmUtils.getIp(printerAddr) < PpmUtils.getIp(printerAddr1)) {
								selected.insertElementAt((String) printers.elementAt(i), j);
								inserted = true;
								break;
							}
						}
						// If not inserted, then place at end
						if (!inserted) {
							selected.addElement((String) printers.elementAt(i));
						} else {
							// The flag is shared across printers, so it must be cleared after a
							// successful insert or the next printer would skip the append.
							inserted = false;
						}
					} else {
						selected.addElement((String) printers.elementAt(i));
					}
					break;
				case IPADDR_D:
					// Mirror of the ascending case: the entry goes before the first stored entry
					// with a smaller address, so equal addresses keep their arrival order.
					if (selected.size() > 0) {
						// Find the first element with a smaller address
						for (j = 0; j < selected.size(); j++) {
							printerRest1 = ((String) selected.elementAt(j));
							printerRest1 = printerRest1.substring(printerRest1.indexOf(',') + 1);
							printerAddr1 = printerRest1.substring(0, printerRest1.indexOf(','));

							// Descending order: insert before element <j> if the
							// address of <i> is GREATER than that of <j>
							if (PpmUtils.getIp(printerAddr) > PpmUtils.getIp(printerAddr1)) {
								selected.insertElementAt((String) printers.elementAt(i), j);
								inserted = true;
								break;
							}
						}
						// If not inserted, then place at end
						if (!inserted) {
							selected.addElement((String) printers.elementAt(i));
						} else {
							inserted = false;
						}
					} else {
						selected.addElement((String) printers.elementAt(i));
					}
					break;
				default:
					unselected.addElement((String) printers.elementAt(i));
					break;
			}
		}

		// Concatenate selected and un-selected
		sortedPrinters = selected;
		for (i = 0; i < unselected.size(); i++) {
			sortedPrinters.addElement((String) unselected.elementAt(i));
		}

		boolean T8model = false;

		// The sorted list has exactly printercount entries, since every printer went to exactly
		// one of the two vectors.
		for (i = 0; i < printercount; i++) {
			printerRest = ((String) sortedPrinters.elementAt(i));
			printerId = printerRest.substring(0, printerRest.indexOf(','));
			printerRest = printerRest.substring(printerRest.indexOf(',') + 1);
			printerAddr = printerRest.substring(0, printerRest.indexOf(','));
			printerRest2 = printerRest.substring(printerRest.indexOf(',') + 1);
			printerStatus = printerRest2.substring(0, printerRest2.indexOf(','));
			// The message keeps any commas it contains, because it is taken as the remainder
			// rather than split further.
			printerMessage = printerRest2.substring(printerRest2.indexOf(',') + 1);
			// A "." at the end of printer status
			// indicates a T8 model printer
			if (printerStatus.indexOf(".") > 0) {
				T8model = true;
				printerStatus = printerStatus.substring(0, printerStatus.length() - 1);
			} else {
				T8model = false;
			}
			// Add row for this printer
			table.newRow();

			// Add Printer Id into right justified cell
			// colored either red, yellow, or black, depending on status
			table.newHeading().cell().right();
			// Colors are chosen on the status after the "." is stripped, so both forms color
			// alike.
			if (printerStatus.compareTo("ERROR") == 0) {
				// Every value from the manager is HTML-escaped before going into the cell.
				table.add("<FONT COLOR=#FF0000>" + escapeHtml(printerId) + "</FONT>");
			} else if (printerStatus.compareTo("WARNING") == 0) {
				table.add("<FONT COLOR=#FFFF00>" + escapeHtml(printerId) + "</FONT>");
			} else {
				table.add(' ' + escapeHtml(printerId) + ' ');
			}

			// Add Address
			table.addCell(' ' + escapeHtml(printerAddr) + ' ');

			// Add Status with given color
			table.newCell();
			if (printerStatus.compareTo("ERROR") == 0) {
				table.add("<FONT COLOR=#FF0000>" + escapeHtml(printerStatus) + "</FONT>");
			} else if (printerStatus.compareTo("WARNING") == 0) {
				table.add("<FONT COLOR=#FFFF00>" + escapeHtml(printerStatus) + "</FONT>");
			} else {
				table.add(' ' + escapeHtml(printerStatus) + ' ');
			}

			// Add default (black) Message
			table.addCell(' ' + escapeHtml(printerMessage) + ' ');
			// A loopback address gets no configuration, panel or web page links.
			if (printerAddr.equals("127.0.0.1")) {
				table.addCell("<FONT COLOR=#FFFF00>Not Available</FONT>");
			} else {
				// Create hyperlink to configuration page
				table.addCell(new Link("/cfg?id=" + encodeParam(printerId) + "&addr=" + encodeParam(printerAddr)
						+ "&type=current", "Current"));
			}
			// Create hyperlink to operator panel page
			if (printerAddr.equals("127.0.0.1")) {
				table.addCell("<FONT COLOR=#FFFF00>Not Available</FONT>");
			} else if (T8model == true) {
				// The address sits inside a single-quoted script literal, so it is reduced to
				// characters that cannot end the literal.
				table.addCell(new Link("javascript:gotoWebpanel('" + jsString(printerAddr) + "')", "Open"));
			} else {
				table.addCell(new Link("/opPanel?id=" + encodeParam(printerId) + "&addr=" + encodeParam(printerAddr),
						"Open"));
			}

			// Create hyperlink to printer's home page
			if (printerAddr.equals("127.0.0.1")) {
				table.addCell("<FONT COLOR=#FFFF00>Not Available</FONT>");
			} else {
				table.addCell(new Link("javascript:gotoPrinter('" + jsString(printerAddr) + "')", "Open"));
			}
		}
		return table;
	}

	/**
	 * Escapes the five HTML-special characters, quotes included, so the result can also go inside
	 * an attribute value. Example: a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * UTF-8 is always supported, so the fallback is not reached in practice; if it were, the value
	 * would be HTML-escaped rather than URL-encoded.
	 */
	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return escapeHtml(s);
		}
	}

	private static String jsString(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == ':' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Create the Top Menu with rollovers
	 **/
	Table createTopMenu() {

		Table table = new Table().cellPadding(0).cellSpacing(0);
		table.width("100%");
		table.attribute("border", "0");
		table.newRow();

		table.newCell();
		table.add(createRolloverLink("/images/barup-home.gif", "/images/barover-home.gif", "Image20", "/init", 57));
		table.add(createRolloverLink("/images/barup-company.gif", "/images/barover-company.gif", "Image21",
				"//www.vendor.example", 72));
		table.add(createRolloverLink("/images/barup-contact.gif", "/images/barover-contact.gif", "Image22",
				"//vendor.example/contact/", 83));
		table.add(com.mortbay.HTML.Break.line);
		table.add(com.mortbay.HTML.Break.line);

		return table;
	}

	/**
	 * Create the Table for Sorting and the sort button
	 **/
	Table createTableSorter(String sortType) {

		Select sortMethod;
		Input button1;
		Table options;
		boolean byErrors = false;
		boolean byWarnings = false;
		boolean byOnline = false;
		boolean byIPAscend = false;
		boolean byIPDescend = false;

		options = new Table().cellPadding(0).cellSpacing(0);
		options.width("60%");
		options.attribute("border", "0");
		options.newRow();

		options.newCell();
		options.add("<FONT COLOR=#0333FF> Sort Printers by </FONT>");
		// An unknown sort value preselects "Status (Online)" in the drop-down, while the table
		// falls back to descending address for the same value.
		if (sortType.equals("sortErrors")) {
			byErrors = true;
		} else if (sortType.equals("sortWarnings")) {
			byWarnings = true;
		} else if (sortType.equals("sortIPAscend")) {
			byIPAscend = true;
		} else if (sortType.equals("sortIPDescend")) {
			byIPDescend = true;
		} else {
			byOnline = true;
		}
		sortMethod = new Select("sortMethods", false);
		sortMethod.add("Status  (Errors)", byErrors, "sortErrors");

		sortMethod.add("Status  (Warnings)", byWarnings, "sortWarnings");
		sortMethod.add("Status  (Online)", byOnline, "sortOnline");
		sortMethod.add("Address (Ascending)", byIPAscend, "sortIPAscend");

		sortMethod.add("Address (Descending)", byIPDescend, "sortIPDescend");

		sortMethod.attribute("onChange", "getSelection()");
		options.add(sortMethod);

		// The button does not submit the form; its onClick handler reloads the page with the
		// chosen sort.
		button1 = new Input("Button", "sortBtn", "Sort");
		button1.attribute("onClick", "refreshPrinterList()");
		options.add(button1);

		return options;
	}

	/**
	 * Create rollover link. Does the following:<br>
	 * 1) Builds the image link.<br>
	 * 2) Builds Mouseout script.<br>
	 * 3) Builds Mouseover image swap script.
	 **/
	Link createRolloverLink(String img1Name, String img2Name, String name, String target, int width) {
		Image image = new Image(img1Name);
		image.attribute("name", name);
		image.border(0);
		image.width(width);
		image.height(15);

		Link link = new Link(target, image);

		link.attribute("onMouseOut", "MM_swapImgRestore()");

		// MM_swapImage takes triples: the image reference for one browser, the reference for
		// another, and the new source; both references here are the same named image.
		link.attribute("onMouseOver", "MM_swapImage('document." + name + "','document." + name + "','" + img2Name
				+ "','#933970744233')");
		return link;
	}
} // Printer List Servlet
