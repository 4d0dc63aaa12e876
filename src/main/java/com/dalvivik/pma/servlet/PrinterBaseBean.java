package com.dalvivik.pma.servlet;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract public class PrinterBaseBean extends PpmBaseBean
{
	protected String  printerAddr = "";
	protected String command = "";
  protected String password = "";
  protected String printerName = "";

	public void setCommand(String cmd) {
		command = cmd;
	}

	public void setPrinterAddr(String address) {
		printerAddr = address;
	}

  public void setPrinterName(String name) {
    printerName = name;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
	 * Gets the Data values of the given node, separated by newlines.
	 * @return empty or full String from server.
	 */
	public String getXmlData(String nodeId){
	  return getXmlData(nodeId,'\n');
	}
	/**
	 * Gets the Data attribute of each child of the given node, each followed by the delimiter.
	 * @return empty or full String from server.
	 */
	public String getXmlData(String nodeId,char delimiter)
	{
		StringBuffer sb = new StringBuffer(1024);
		buildDOM();
		getXmlData();

		// Any failure, such as a missing Data attribute or a non-element child, is printed and
		// ends the loop; values already appended are kept.
		try{
			Element firstChild = (Element)root.getFirstChild();
			String firstChildName = firstChild.getNodeName();
			if(firstChildName.equals(nodeId))
			{
				NodeList dataList = firstChild.getChildNodes();
				for(int i=0;i<dataList.getLength();++i)
				{
					Element aChild = (Element)dataList.item(i);
					Attr dataAttr  = aChild.getAttributeNode("Data");
					sb.append(dataAttr.getValue());
					sb.append(delimiter);
				}
			}else{
				System.out.println("PrinterBaseBean: Wrong element name found.");
			}
		}catch(Exception e){
			System.out.println(e.toString());
		}
		// Always appended, so even a mismatch or failure returns at least a newline, and a full
		// list ends with the delimiter then a newline.
		sb.append("\n");
		return sb.toString();
	}
}
