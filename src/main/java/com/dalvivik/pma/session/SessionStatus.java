package com.dalvivik.pma.session;

import java.util.Observable;

/**
 * Sets status and provides notification of its change
 */
public 
class SessionStatus
	extends Observable
{
	protected String  message = null;
	protected int status = -1;
	protected int detail = 0;
	
	public void setStatus(int statusIn)
	{
		message = "";
		detail = 0;
		status = statusIn;
		setChanged();
		notifyObservers();
	}
	
	public void setStatusDetail(int statusIn, String messageIn, int detailIn)
	{
		message = messageIn;
		status = statusIn;
		detail = detailIn;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * 
	 * Gets the message currently associated with this status, if one is in effect
	 */
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * 
	 * Gets the current status code
	 */
	public int getStatus()
	{
		return status;
	}
	
	public int getDetail()
	{
		return detail;
	}
	
}
