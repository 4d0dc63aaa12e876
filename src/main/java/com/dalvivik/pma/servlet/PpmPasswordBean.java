/*
 * Sends a ChangePassword request carrying a user name, the new and old passwords and the client
 * address, and reads back the answer. getXmlData builds the DOM, lets the base class run the
 * exchange, then takes the text of the root's first child as the result.
 */
package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class PpmPasswordBean extends PpmBaseBean
{
	protected String name = "";
	protected String password = "";
	protected String oldPassword = "";
	protected String ipAddress = "";
	/**
	 * This is the element built by addDomContent, kept so getXmlData can tell its own request
	 * apart from a reply.
	 */
	private Element request = null;

	public void PpmLoginBean(){
	}

	  protected void addDomContent(){
		  Element temp = doc.createElement("ChangePassword");
		  temp.setAttribute("name", name);
		  temp.setAttribute("password", password);
		  temp.setAttribute("oldPassword", oldPassword);
		  temp.setAttribute("ipAddress", ipAddress);
		  root.appendChild(temp);
		  request = temp;
	   }

	  public void setUserName(String s){
		  	name = s;
		  }

	  public void setUserPassword(String s){
		  	password = s;
		  }

	  public void setOldPassword(String s){
		  	oldPassword = s;
		  }

	  public void setIPaddress(String s){
		  	ipAddress = s;
		  }

	public String getXmlData(String nodeId)
	{
	      String loginPassword = "0";
	      buildDOM();
	      getXmlData();

	      try
	      {
	    	  Element firstChild = (Element)root.getFirstChild();
		      String firstChildName = firstChild.getNodeName();

		      // The servlet passes "ChangePassword", the same name as the request element. The
		      // identity check therefore stops the request itself from being read as the answer.
		      if(firstChildName.equals(nodeId) && firstChild != request)
		      {
		    	  loginPassword = firstChild.getTextContent() ;
		      }
		      else
		      {
		    	  System.out.println("Change password error " );

		      }
		  }
		  catch(Exception e)
		  {
			  // A root with no children, or a first child that is not an Element, ends up here and
			  // leaves the result at "0".
			  System.out.println(e.toString());
		   }

		 return loginPassword;
	   }
}
