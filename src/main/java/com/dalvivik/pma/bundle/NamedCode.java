/*
 * Pairs a display name with a long code; toString returns only the name, and the code is read
 * through getCode.
 */
package com.dalvivik.pma.bundle;

class NamedCode
{
	String name = "LPP";
	long code = 1L;

	public NamedCode(String name, long code)
	{
		this.name = name;
		this.code = code;
	}

	public String toString()
	{
		return name;
	}

	public String getName()                 {  return name;  }
	public long getCode()                   {  return code;  }
}
