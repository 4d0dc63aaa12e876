/*
 * Holds one wireless printer's settings as public fields with accessors. The getNetworkModeStr,
 * getTxRateStr, getPreambleStr, getAntennaDiversityStr and getPowerModeStr methods turn integer
 * codes into short keywords, and each switch maps an unknown code to a fallback word rather than
 * failing. The Kerberos and roaming flags come back as a keyword, or as the same keyword with a
 * leading minus sign when the flag is off.
 */
package com.dalvivik.pma.components;

/**
* This class defines the list of Wireless constants for
* wireless printers.
*/
public class WirelessPrinterProperties
{
	// properties
	public String IFnum = "" ;
	public String essid = "";
	public int networkMode = 0;
	/**
	 * Defaults to MHzAuto, so getTxRateStr returns "auto" until a rate is set.
	 */
	public int txRate = 4;
	public int packetPreamble = 0;
	public String subChannelNum = "";
	/**
	 * Defaults to Diverse.
	 */
	public int antennaDiversity = 2;
	public int powerMode = 0;	// 0 - CAM, 1 - LEVEL_1, 2 - LEVEL_2, 3 - LEVEL_3, 4 - LEVEL_4, 5 - LEVEL_5
	public String mobileIPAddr = "";
	public String mobileKey = "";
	public String mobileRegTimeout = "";
	public String mobileDelay = "";
	/**
	 * Stored and returned as a string; no method in this class converts it to or from the POWER_
	 * codes.
	 */
	public String transmitPower = "50";
	public boolean kerberos = false;
	public boolean roaming = false;
	public String batteryVoltage = "";
	public String batteryCurrent = "";
	public String batteryChargeStatus = "";
	public String batteryTimeRemaining = "";

	// Constants
	public static final int Infrastructure = 0;
	/**
	 * Network mode codes for networkMode.
	 */
	public static final int Ad_Hoc = 1;
	public static final int Pseudo = 2;
	/**
	 * Transmit rate codes for txRate.
	 */
	public static final int MHz1 = 0;
	public static final int MHz2 = 1;
	public static final int MHz5 = 2;
	public static final int MHz11 = 3;
	public static final int MHzAuto = 4;
	/**
	 * Power mode codes for powerMode, used by getPowerModeStr.
	 */
	public static final int CAM = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;
	/**
	 * Antenna codes for antennaDiversity.
	 */
	public static final int Primary = 0;
	public static final int Aux = 1;
	public static final int Diverse = 2;
	/**
	 * Preamble codes for packetPreamble.
	 */
	public static final int DefaultPreamble = 0;
	public static final int LongPreamble = 1;
	public static final int ShortPreamble = 2;
	public static final int POWER_MAX = 0;
	public static final int POWER_50 = 1;
	public static final int POWER_25 = 2;
	public static final int POWER_10 = 3;
	public static final int POWER_MIN = 4;
	
	public String getIFnum(){
		return IFnum;
	}
	
	public void setIFNum(String ifn){
		IFnum = ifn;
	}
	
	public String getMobileIP(){
		return mobileIPAddr;
	}
	
	public void setMobileIP(String mobileIP){
		mobileIPAddr = mobileIP;
	}
	
	public String getMobileSecurityKey(){
		return mobileKey;
	}
	
	public void setMobileSecurityKey(String key){
		mobileKey = key;
	}
	
	public String getRegTimeout(){
		return mobileRegTimeout;
	}
	
	public void setRegTimeout(String timeout){
		mobileRegTimeout = timeout;
	}
	
	public String getDelayTime(){
		return mobileDelay;
	}
	
	public void setDelayTime(String delay){
		mobileDelay = delay;
	}
	
	public void setESSID(String name)
	{
		essid = name;
	}

    public String getESSID()
	{
		return essid;
	}
	
	public int getNetworkMode()
	{
	    return networkMode;
	}

	public void setNetworkMode(int mode)
	{
	    networkMode = mode;
	}

	public String getNetworkModeStr()
	{
		String mode;

	    // Infrastructure and any unknown code both give "managed", so a mode of 7 also yields
	    // "managed".
	    switch (getNetworkMode()) {
			case Infrastructure:
                mode =  "managed";
				break;

			case Ad_Hoc:
                mode =  "adhoc";
				break;

			case Pseudo:
                mode = "pseudo";
				break;
			default:
                mode =  "managed";
		}
		return mode;
	}

	public void setTxRate(int rate)
	{
		txRate = rate;
	}

	public int getTxRate()
	{
		return txRate;
	}

	public String getTxRateStr()
	{
		String rate;

		// Codes 0 to 3 give "1", "2", "5" and "11", so setTxRate(3) yields "11". MHzAuto (4) and
		// any other value fall through to "auto".
		switch (getTxRate()) {
			case MHz1:
                rate = "1";
				break;

			case MHz2:
                rate = "2";
				break;

			case MHz5:
                rate = "5";
				break;
			case MHz11:
                rate = "11";
				break;
			default:
                rate =  "auto";
		}
		return rate;
	}

	public void setPreamble(int size)
	{
		packetPreamble = size;
	}

	public int getPreamble()
	{
		return packetPreamble;
	}

	public String getPreambleStr()
	{
		String length;

		// An unknown code falls back to "default", the same word that DefaultPreamble gives.
		switch (getPreamble()) {
			case DefaultPreamble:
                length = "default";
				break;

			case LongPreamble:
                length = "long";
				break;

			case ShortPreamble:
                length = "short";
				break;

			default:
                length =  "default";
		}
		return length;
	}

	public void setSubChannel(String channel)
	{
		subChannelNum = channel;
	}

	public String getSubChannel()
	{
		return subChannelNum;
	}

	public void setAntennaDiversity(int diversity)
	{
		antennaDiversity = diversity;
	}

	public int getAntennaDiversity()
	{
		return antennaDiversity;
	}

	public String getAntennaDiversityStr()
	{
		String diversity;

		// An unknown code gives "diverse", the same word as Diverse, so a diversity of 9 yields
		// "diverse".
		switch (getAntennaDiversity()) {
			case Primary:
                diversity =  "primary";
				break;

			case Aux:
                diversity =  "aux";
				break;

			case Diverse:
                diversity =  "diverse";
				break;

			default:
                diversity =  "diverse";
 		}
		return diversity;
	}

	public void setBatteryVoltage(String voltage)
	{
		batteryVoltage  = voltage;
	}

	public String getBatteryVoltage()
	{
		return batteryVoltage ;
	}
	
	public void setBatteryCurrent(String current)
	{
		batteryCurrent = current;
	}
	
	/**
	 * This overload takes no argument and returns the stored current instead of setting it.
	 */
	public String setBatteryCurrent()
	{
		return batteryCurrent;
	}	
	
	public void setBatteryChargeStatus(String status)
	{
		batteryChargeStatus = status;
	}
	
	public String getBatteryChargeStatus()
	{
		return batteryChargeStatus;
	}
	
	public void setBatteryTimeRemaining(String time)
	{
		batteryTimeRemaining = time;
	}
	
	/**
	 * This overload takes no argument and returns the stored time instead of setting it.
	 */
	public String setBatteryTimeRemaining()
	{
		return batteryTimeRemaining;
	}
	
	public void setPowerMode(int level)
	{
		powerMode = level;
	}
	
	public int getPowerMode()
	{
		return powerMode;
	}
	
	public String getPowerModeStr()
	{
		String powerLevel;
		
		// CAM and unknown codes both give "off". LEVEL_1 to LEVEL_5 give "100", "250", "500",
		// "750" and "1000", so setPowerMode(3) yields "500".
		switch(getPowerMode()) {
			case CAM:
				powerLevel = "off";
				break;
			case LEVEL_1:
				powerLevel = "100";
				break;
			case LEVEL_2:
				powerLevel = "250";
				break;
			case LEVEL_3:
				powerLevel = "500";
				break;
			case LEVEL_4:
				powerLevel = "750";
				break;
			case LEVEL_5:
				powerLevel = "1000";
				break;
			default:
				powerLevel = "off";
		}
		return powerLevel;
	}

	public void setTransmitPower(String pwrLevel)
	{
		transmitPower = pwrLevel;
	}
	
	public String getTransmitPower()
	{
		return transmitPower;
	}
	
	public void setKerberos(boolean enabled)
	{
		kerberos = enabled;
	}
	
	public String getKerberos()
	{
		// Starts as the minus form and switches to "kerb" only when the flag is true.
		String kerberosStr = "-kerb";
		
		if(kerberos)
			kerberosStr = "kerb";
		
		return kerberosStr;
	}
	
	public void setInterRoaming(boolean enabled){
		roaming = enabled;
	}
	
	public String getInterRoaming(){
		// Follows the same pattern as getKerberos, giving "intnl" when roaming is on and "-intnl"
		// when it is off.
		String roamingStr = "-intnl";
		
		if(roaming)
			roamingStr = "intnl";
		
		return roamingStr;
	}
}
