package belrivia.net.tcpip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

import belrivia.devices.DeviceInfo;
import belrivia.devices.DeviceInfoList;
import belrivia.devices.ModelInfo;
import belrivia.devices.ModelInfoList;
import belrivia.error.MicroplexException;
import belrivia.net.EthernetAddress;
import belrivia.net.MCPDataInterpreter;
import belrivia.util.Timer;
import belrivia.util.TypeConversionUtils;
import belrivia.vendor.VendorInfo;

	/**Implements the Microplex Device Managment Protocol.
	 * MDMPSocket uses a UDPSocket and the MCPDataInterpreter class to discover microplex devices,
	 * monitor known devices, and assign ip addresses.
	 * 
	 * MDMPSocket implements the UDPPacketHandler interface. The startDiscovery, stopDiscovery,
	 * startMonitoring, stopMonitoring, assignAddress, and stopAssignment methods create and
	 * manage the UDPSocket used for each operation.
	 */
public class MDMPSocket
        implements belrivia.net.tcpip.UDPSocket.UDPPacketHandler
{
	private int state = IDLE_STATE;
	private static final int IDLE_STATE = 0;
	private static final int DISCOVERY_STATE = 1;
	private static final int MONITOR_STATE = 2;
	private static final int ASSIGNONLY_STATE = 3;
	private static final int DISCARD_PORT = 9;
	private static final int MTU = 1492;
	private static final int HEADER_LEN = 36;
	private static final int MAGIC_NUMBER_AND_VERSION =
	    8417794;
        private static final int PING_FLAG = 1;
	//udp socket used to send and receive packets
	private UDPSocket udpSocket = null;
	//thread that sends out ping packets when monitoring known devices
	private MDMPSocket.MDMPStatusThread monitorThread = null;
	//list of devices to monitor
	private DeviceInfo devicesToMonitor[] = null;
	//listener of address assignment
	private MDMPAddressAssignmentListener assignmentListener = null;
	//device to listen for assignment to
	private DeviceInfo deviceToAssign = null;
	//list of devices
	private DeviceInfoList deviceList = null;
	//list of subnets
	private SubnetInfoList subnetList = null;
	//list of models
	private ModelInfoList modelList = null;
	//list of vendor
	private VendorInfo vendorInfo = null;
	//strings used in MicroplexException messages
	private static final String DISCOVERY_FAIL =
	    "Unable to discover units.";
	private static final String DISCOVERYSTOP_FAIL =
	    "Unable to stop discovery.";
	private static final String MONITOR_FAIL =
	    "Unable to monitor units.";
	private static final String MONITORSTOP_FAIL =
	    "Unable to stop monitoring.";
	private static final String ALREADY_RUNNING =
	    "Another operation is already running.";
	private static final String NOT_RUNNING =
	    "This operation is not currently running.";
	private static final String CREATE_SOCKET_FAIL =
	    "Failure to create MDMPSocket: ";
	private static final String SEND_FAIL =
	    "Failure to send packet: ";
	private static final String ASSIGN_FAIL =
	    "Failure to assign ip address: ";
	private static final String ASSIGNSTOP_FAIL =
	    "Unable to stop ip address assignment.";
        
       
	/**Constructs an MDMPSocket.
	 * A UDPSocket is not created until a discovery session is started
	 * with startDiscovery, monitoring of known devices is started with
	 * startMonitoring, or an address is assigned with assignAddress.
	 * 
	 * @param deviceList_ devices discovered using this MDMPSocket are added to this DeviceInfoList.
	 * @param subnetList_ information about available subnets is retrieved from this SubnetInfoList.
	 * @param modelList_ any new models encountered when devices are found are added to this ModelInfoList.
	 * @param vendorInfo_ a discovered device is only added to the deviceList if it has the same vendor name as vendorInfo_ unless vendorInfo_.vendorName is equal to "any".
	 */
	public MDMPSocket(DeviceInfoList deviceList_, SubnetInfoList subnetList_,
	                  ModelInfoList modelList_, VendorInfo vendorInfo_)
	{
		deviceList = deviceList_;
		subnetList = subnetList_;
		modelList = modelList_;
		vendorInfo = vendorInfo_;
	}

        /*(non-Javadoc)
         * @see belrivia.net.tcpip.UDPSocket$UDPPacketHandler#addPacket(java.net.DatagramPacket)
         */
	@Override
	public
        synchronized void
	addPacket(DatagramPacket packet)
	{
		DeviceInfo dInfo;

		byte data[] = packet.getData();

		// The first four bytes carry the magic number and version together, so a packet from
		// another protocol or another protocol version is dropped before any field is read.
		if ((TypeConversionUtils.bytesToInt(data, 0, 4)) != MAGIC_NUMBER_AND_VERSION)
			return; //dump bad packet

		int flags = TypeConversionUtils.bytesToInt(data, 4, 2);

		// Monitor replies are matched only against the single device currently being pinged;
		// discovery and assignment replies build or fill a DeviceInfo from the header.
		if (state == MONITOR_STATE) //monitoring of known devices is enabled
		{
                    // Only ping replies count while monitoring; a discovery-style reply arriving
                    // now is ignored.
                    if ((flags & PING_FLAG) != PING_FLAG) //bad reply dump
                        return;
                    
                    //get ethernet address
                    EthernetAddress ethernetAddress =
                        new EthernetAddress(data, 6);
                    
                    //see if device that was sent ping has replied yet
                    if((monitorThread.getCurrentDevice()).ethernetAddress.equals(ethernetAddress))
                    {
                        dInfo = monitorThread.getCurrentDevice();
                        (monitorThread).setReplyReceived(true);
                    }
                    else
                        dInfo = null;                                          
                    
                    //if ping reply received we don't know about out dump
                    if (dInfo == null)
                    {
                        (new Exception("Error - ping reply received without sending a request")).printStackTrace();
                        return;
                    } 
                    
                    // Status is written under the device's lock because the status thread writes
                    // the same field when a reply times out.
                    synchronized (dInfo)
                      {
                          if (dInfo.ipAddress.isNullAddr())
                          {
                              dInfo.status = 0; //unassigned
                          } else
                          {
                              dInfo.status = 2;
                          }
                      }
                      try
                      {
                          deviceList.deviceModified(dInfo);
                      } catch (MicroplexException e)
                      {
                          e.printStackTrace();
                      }
                      return;
		}
		else //discovery of unknown devices is enabled or ip address assignment is enabled
		{
			//get ethernet address
			EthernetAddress ethernetAddress =
			    new EthernetAddress(data, 6);

			// During assignment the reply for the device being assigned fills that caller-owned
			// DeviceInfo in place; every other sender gets a fresh object, so discovery can keep
			// running alongside.
			if (assignmentListener != null)
			{
				if (deviceToAssign.ethernetAddress.equals(ethernetAddress))
				{
					dInfo = deviceToAssign;
				}
				else
				{
					dInfo = new DeviceInfo();
				}
			}
			else
			{
				dInfo = new DeviceInfo();
			}

			// Reply header layout: ethernet address at 6, subnet id at 18, MCP port at 22 (2
			// bytes), ip address at 24, mask at 28, gateway at 32; MCP data starts at HEADER_LEN,
			// 36.
			dInfo.ethernetAddress = ethernetAddress;

			//get subnet
			IPAddress netid = new IPAddress(data, 18);

			dInfo.subnetInfo = subnetList.searchList(netid);

			// A reply from a subnet not in subnetList is dropped, so every added device has a
			// non-null subnetInfo, which the status thread relies on when building pings.
			if (dInfo.subnetInfo == null)
			{
				return;
			}

			dInfo.mcpPort = (TypeConversionUtils.bytesToInt(data, 22, 2));

			dInfo.ipAddress = new IPAddress(data, 24);
			
			//a device with no ipaddress will discard the packet
			//but if we have a control connection bound to the
			//wildcard address all packet will get to it
			//including those with a 255.255.255.255 address
			//we do not want to add a device with that address
			//so assign it to the zero address
			if (dInfo.ipAddress.toString().compareTo("255.255.255.255") == 0)
			{
				try
				{
					dInfo.ipAddress = new IPAddress("0.0.0.0");
				} catch (MicroplexException e)
				{
					//won't get here (we always create
					//"0.0.0.0" correctly)
				}
			}

			dInfo.subnetMask = new IPAddress(data, 28);

			dInfo.defaultGateway = new IPAddress(data, 32);

			// An assignment reply is reported and added right away without parsing MCP data, so
			// its model and unit fields are left as they were.
			if ((assignmentListener != null) && (dInfo == deviceToAssign))
			{
				deviceToAssign.status = 1;
				
				try
				{
					deviceList.addDevice(deviceToAssign);
					assignmentListener.addressAssigned();
				}
				catch (MicroplexException e)
				{
					//just dump this exception
					e.printStackTrace();
				}
				
				return;
			}
		}

		//read MCP data
		try
		{
			MCPDataInterpreter.MCPDataPacket mcpPackets[] =
			    MCPDataInterpreter.parseDataReply(data, HEADER_LEN,
			                                      packet.getLength() - HEADER_LEN);

			if (mcpPackets == null)
			{
				(new Exception("Error - an MDMP packet was received with no mcp data")).printStackTrace();
				return;
			}

			// Discovery requests ask for exactly a ping section and a unit info section, so any
			// other count in discovery or assign-only state is treated as malformed.
			if ((mcpPackets.length != 2) &&
			    ((state == DISCOVERY_STATE) || (state == ASSIGNONLY_STATE)))
			{
				(new Exception("Error - an improper MDMP packet was received in discovery mode")).printStackTrace();
				return;
			}

//      process each section
			for (int i = 0; i < mcpPackets.length; i++)
			{
				switch (mcpPackets[i].opType)
				{
				// Parsing uses mcpPackets[0] and [1] directly rather than [i]; this relies on the
				// two sections arriving in ping, unit info order.
				case 1: //ping section
				{
					MCPDataInterpreter.MCPOpVersion[] opVersions =
					    MCPDataInterpreter.parsePingReply(mcpPackets[0]);

					//get op version info
					for (int j = 0; j < opVersions.length; j++)
					{
						if (opVersions[j].opType == 3)
						{
							dInfo.opVersion = opVersions[j];
						}
					}

					break;
				}

				case 2: //unit info section
				{

					MCPDataInterpreter.MCPUnitInfo unitInfo =
					    MCPDataInterpreter.
					    parseUnitInfoReply(mcpPackets[1]);

					// A missing vendor name drops the packet before the vendor filter, which would
					// otherwise fail on the null name.
					if (unitInfo.vendorName == null)
					{
						return;
					}

					//if unitinfo is from a different vendor dump
					if (!vendorInfo.vendorName.equalsIgnoreCase("any"))
					{
						if (!unitInfo.vendorName.equalsIgnoreCase(vendorInfo.
						    vendorName))
						{
							return;
						}
					}

					if (unitInfo.productName == null)
					{
						return;   //incomplete packet dump
					}

					dInfo.modelInfo = modelList.searchList(unitInfo.productName);

					// The first device of an unknown product creates and registers its model, so
					// later devices of that product share one ModelInfo.
					if (dInfo.modelInfo == null)
					{
						ModelInfo newModelInfo = new ModelInfo(unitInfo.productName,
						    unitInfo.deviceType);

						if (newModelInfo.isPrintServer())
						{
							newModelInfo.printServerProperties.numPrnPorts =
							    unitInfo.numPrnPorts;
							newModelInfo.printServerProperties.numComPorts =
							    unitInfo.numComPorts;
							newModelInfo.printServerProperties.numDests =
							    unitInfo.numDests;
							newModelInfo.printServerProperties.
							    maxPServerEntries = unitInfo.
							    maxNovellPServers;
							newModelInfo.printServerProperties.
							    maxRPrinterEntries = unitInfo.
							    maxNovellRPrinters;
						}
						else //frameserver model
						{
							newModelInfo.frameServerProperties.
							    numCameraInputPorts =
							    unitInfo.numCameraInputPorts;
						}

						dInfo.modelInfo = newModelInfo;
						modelList.addModel(newModelInfo);
					}

					//add information

					//general information common to all microplex devices
					dInfo.firmwareVersion =
					    unitInfo.productFirmwareVersion;
					dInfo.serialNumber = unitInfo.productSerialNumber;
					dInfo.productWebPage = unitInfo.productWebPage;

					//further device information
					dInfo.serverName = unitInfo.serverName;
					dInfo.location = unitInfo.productLocation;
					dInfo.smbWorkgroupName = unitInfo.smbWorkgroupName;
					dInfo.protocolSupport = unitInfo.protocolSupport;
					dInfo.configurationHtmlPage = unitInfo.configurationHtmlPage;
					dInfo.statusHtmlPage = unitInfo.statusHtmlPage;

					dInfo.vendorName = unitInfo.vendorName;

					break;
				}

				default:
					(new MicroplexException(
					      "The MCP OP used in the MDMP packet is not supported: " +
					      (Integer.toString(mcpPackets[i].opType)))).
					    printStackTrace();
					break;
				}
			}

			// Status 0 marks no ip address, 1 a device with one; monitoring uses 2 for a ping
			// reply and 3 for no reply.
			if(dInfo.ipAddress.isNullAddr())
                dInfo.status = 0; //unassigned
            else
                dInfo.status = 1;
			
			deviceList.addDevice(dInfo);
		}
		catch (MicroplexException e)
		{
			//just dump this exception
			e.printStackTrace();
		}
	}
	
	/**Begin discovery of microplex devices on the given subnets.
	 * After startDiscovery is called devices are added to the deviceList
	 * when packets are received from them. To stop the discovery
	 * operation call stopDiscovery.
	 * 
	 * @param subnetArray devices on these subnets are discovered
	 * @throws MicroplexException thrown if another operation is already in progress
	 */
	public void startDiscovery(SubnetInfo[] subnetArray)
	    throws MicroplexException
	{
		// Discovery may start while an assign-only session is waiting and then reuses its socket;
		// monitoring or a second discovery is refused.
		if (state != IDLE_STATE && state != ASSIGNONLY_STATE)
		{
			throw new MicroplexException(DISCOVERY_FAIL, ALREADY_RUNNING);
		}
		
		//create a socket if there isn't already one
		if(state != ASSIGNONLY_STATE)
			try
			{
				udpSocket = new UDPSocket(this, MTU);
			}
			catch (SocketException e)
			{
				throw new MicroplexException(DISCOVERY_FAIL,
				                             CREATE_SOCKET_FAIL + e.getMessage());
			}

		int i;

		//now we are discovering microplex units
		state = DISCOVERY_STATE;

		//create ping section
		byte pingSection[] = MCPDataInterpreter.createPingRequest(false);

		//create unitinfo request section data
		byte whichDataArray[] =
		{
			6, 7, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19};

		//create section
		byte unitInfoSection[] =
		    MCPDataInterpreter.createUnitInfoRequest(whichDataArray,
		                                             true);

		//send one discovery packet to each subnet
		for (i = 0; i < subnetArray.length; i++)
		{
			//create array to hold packet
			ByteArrayOutputStream sendBuffer =
			    new ByteArrayOutputStream();

			//write magic number and version
			sendBuffer.write(TypeConversionUtils.intToBytes(MAGIC_NUMBER_AND_VERSION, 4),
			                 0, 4);

			//write flags
			sendBuffer.write(0);

			sendBuffer.write(0);

			//write eth address
			sendBuffer.write(EthernetAddress.getBroadcastAddr(), 0, 6);

			//write src ip address
			try
			{
				// The local host address is sent as the source ip, so replies go to whichever
				// address getLocalHost reports.
				sendBuffer.write(InetAddress.getLocalHost().getAddress(), 0,
				                 4);
			}
			catch (IOException e)
			{
				// Failure is undone through stopDiscovery, which is valid here because state was
				// already set to DISCOVERY_STATE.
				stopDiscovery();

				throw new MicroplexException(DISCOVERY_FAIL + e.getMessage());
			}

			//write port
			sendBuffer.write(TypeConversionUtils.intToBytes(udpSocket.getLocalPort(), 2),
			                 0, 2);

			//write gateway
			sendBuffer.write(subnetArray[i].defaultGateway.getBytes(), 0, 4);

			//write tos
			sendBuffer.write(0);

			//write ttl
			sendBuffer.write(0);

			//write dest ip addr
			sendBuffer.write(new byte[]
			                 {
			                 0, 0, 0, 0}
			               , 0, 4);

			//write subnet mask
			sendBuffer.write(subnetArray[i].mask.getBytes(), 0, 4);

			//write default gate way
			sendBuffer.write(new byte[]
			                 {
			                 0, 0, 0, 0}
			               , 0, 4);

			//pingSection
			sendBuffer.write(pingSection, 0, pingSection.length);

			//unitInfoData
			sendBuffer.write(unitInfoSection, 0, unitInfoSection.length);

			byte sendMe[] = sendBuffer.toByteArray();

			try
			{
				// Sent to the directed broadcast address of each subnet; the discard port is the
				// destination because devices act on the MDMP payload, not on a listening service.
				UDPSocket.send(sendMe, sendMe.length,
				               subnetArray[i].netid.getDirectedBroadcastAddress(subnetArray[i].mask),
				               DISCARD_PORT);

			}
			catch (IOException e)
			{
				stopDiscovery();
				throw new MicroplexException(DISCOVERY_FAIL + e.getMessage());
			}
		}
	}

	/**Stops the discovery operation started with startDiscovery method.
	 * @throws MicroplexException thrown if no discovery is currently in progress.
	 */
	public void stopDiscovery()
	    throws MicroplexException
	{
		if (state != DISCOVERY_STATE)
		{
			throw new MicroplexException(DISCOVERYSTOP_FAIL, NOT_RUNNING);
		}

		if (udpSocket != null)
		{
			// Stopping discards the socket, so a pending assignment sharing it stops receiving
			// replies too.
			udpSocket.requestStop();
		}
		udpSocket = null;

		state = IDLE_STATE;
	}

	/**Checks whether discovery is started or not.
	 * 
	 * @return true if packets are being sent and received; false otherwise
	 */
	public boolean isDiscovering()
	{
		if (state == DISCOVERY_STATE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**Start monitoring of known devices at the given polling interval.
	 * The status of a monitored device is updated in the deviceList
	 * when a ping reply is received from it or when no reply arrives.
	 * 
	 * @param listToMonitor devices to monitor
	 * @param pollRate amount of time between monitoring quires for device
	 * @throws MicroplexException thrown if another operation is in progress
	 */
	public void startMonitoring(DeviceInfo listToMonitor[], int pollRate)
	    throws MicroplexException
	{
		// An empty list returns before the state check, so no socket, thread or error results.
		if (listToMonitor.length == 0)
		{
			return; //nothing to do
		}

		if (state != IDLE_STATE)
		{
			throw new MicroplexException(MONITOR_FAIL, ALREADY_RUNNING);
		}

		try
		{
			udpSocket = new UDPSocket(this, MTU);
		}
		catch (SocketException e)
		{
			throw new MicroplexException(MONITOR_FAIL,
			                             CREATE_SOCKET_FAIL + e.getMessage());
		}

		state = MONITOR_STATE;

		devicesToMonitor = listToMonitor;

		// The thread starts itself in its constructor, so pinging begins as soon as this returns.
		monitorThread =
		    new MDMPSocket.MDMPStatusThread(listToMonitor, pollRate,
		                                    deviceList,
		                                    udpSocket.getLocalPort());
	}

	/**Stop monitoring.
	 * When monitoring of known devices is stopped the status of each
	 * monitored device is reset depending on whether it has an ip address
	 * ("Unassigned" if it does not).
	 * 
	 * @throws MicroplexException thrown if monitoring is not currently taking place
	 */
	public void stopMonitoring()
	    throws MicroplexException
	{
		if (state != MONITOR_STATE)
		{
			throw new MicroplexException(MONITORSTOP_FAIL, NOT_RUNNING);
		}

		if (udpSocket != null)
		{
			udpSocket.requestStop();
		}
		udpSocket = null;

		// shutDown only sets a flag; the thread may still be waiting up to the reply timeout or
		// poll interval before it exits.
		monitorThread.shutDown();
		monitorThread = null;

		//reset status of devices
		for (int i = 0; i < devicesToMonitor.length; i++)
		{
			synchronized (devicesToMonitor[i])
			{
				if (devicesToMonitor[i].ipAddress.isNullAddr())
				{
					devicesToMonitor[i].status =
					    0; //unassigned
				}
				else
				{
					devicesToMonitor[i].status =
					    1;
				}
			}

			try
			{
				deviceList.deviceModified(devicesToMonitor[i]);
			}
			catch (MicroplexException e)
			{
				//just dump this exception
				e.printStackTrace();
			}
		}

		devicesToMonitor = null;

		state = IDLE_STATE;
	}

	/**Checks whether monitoring is taking place or not.
	 * @return true if monitoring is currently in progress; false otherwise
	 */
	public boolean isMonitoring()
	{
		if (state == MONITOR_STATE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**Listener that is told the address assignment was successful.
	 * 
	 * 
	 * @see belrivia.net.tcpip.MDMPSocket#assignAddress
	 * @see belrivia.net.tcpip.MDMPSocket#stopAssignment
	 */
	public
	interface MDMPAddressAssignmentListener
	{
		/**Sent when a device joins the device list due to address assignment.
		 * 
		 */
		public void
		addressAssigned();
	}
	/**Causes the given device to retrieve the given ip address info.
	 * 
	 * @param broadcastAddr sends information to this address
	 * @param deviceToAssign this device should retrieve address
	 * @param listener after address assignment listeners addressAssigned is called
	 * @throws MicroplexException thrown if another operation is already running, or on other failures
	 */
	public void assignAddress(InetAddress broadcastAddr,
	                          DeviceInfo deviceToAssign,
	                          MDMPAddressAssignmentListener listener)
	    throws MicroplexException
	{
		// Assignment may join a running discovery and share its socket; state becomes
		// ASSIGNONLY_STATE only when a new socket is made here, so the discovery state is kept
		// otherwise.
		if (state != IDLE_STATE && state != DISCOVERY_STATE)
		{
			throw new MicroplexException(ASSIGN_FAIL, ALREADY_RUNNING);
		}

		this.deviceToAssign = deviceToAssign;
		assignmentListener = listener;
		
		if (udpSocket == null)
		{
			try
			{
				udpSocket = new UDPSocket(this, MTU);
			}
			catch (SocketException e)
			{
				throw new MicroplexException(ASSIGN_FAIL,
				                             CREATE_SOCKET_FAIL + e.getMessage());
			}
			
			
			state = ASSIGNONLY_STATE;
		}

		//create array to hold packet
		ByteArrayOutputStream sendBuffer =
		    new ByteArrayOutputStream();

		//write magic number and version
		sendBuffer.write(TypeConversionUtils.intToBytes(MAGIC_NUMBER_AND_VERSION, 4),
		                 0, 4);

		//write flags
		sendBuffer.write(0);

		sendBuffer.write(0);

		//write eth address
		sendBuffer.write(deviceToAssign.ethernetAddress.getBytes(), 0, 6);

		//write src ip address
		try
		{
			sendBuffer.write(InetAddress.getLocalHost().getAddress(), 0,
			                 4);
		}
		catch (IOException e)
		{
			// Only an assign-only session is torn down on failure; a shared discovery session
			// keeps running.
			if (state == ASSIGNONLY_STATE)
			{
				stopAssignment();
			}

			throw new MicroplexException(ASSIGN_FAIL + e.getMessage());
		}

		//write port
		sendBuffer.write(TypeConversionUtils.intToBytes(udpSocket.getLocalPort(), 2),
		                 0, 2);

		//write gateway
		sendBuffer.write(deviceToAssign.subnetInfo.defaultGateway.getBytes(), 0, 4);

		//write tos
		sendBuffer.write(0);

		//write ttl
		sendBuffer.write(0);

		//write device's ip address
		sendBuffer.write(deviceToAssign.ipAddress.getBytes(), 0, 4);

		//write device's subnet mask
		sendBuffer.write(deviceToAssign.subnetMask.getBytes(), 0, 4);

		//write device's default gateway
		sendBuffer.write(deviceToAssign.defaultGateway.getBytes(), 0, 4);

		byte sendMe[] = sendBuffer.toByteArray();

		try
		{
			UDPSocket.send(sendMe, sendMe.length, broadcastAddr,
			               DISCARD_PORT);

		}
		catch (IOException e)
		{
			if (state == ASSIGNONLY_STATE)
			{
				stopAssignment();
			}
			
			throw new MicroplexException(ASSIGN_FAIL + e.getMessage());
		}
	}

	/**Stop waiting for the assign IP address reply packet.
	 * 
	 * 
	 * @see assignAddress
	 */
	public void stopAssignment()
	    throws MicroplexException
	{
		if (state != DISCOVERY_STATE && state != ASSIGNONLY_STATE)
		{
			throw new MicroplexException(ASSIGNSTOP_FAIL,
			                             NOT_RUNNING);
		}

		assignmentListener = null;
		deviceToAssign = null;
		// During discovery the socket belongs to discovery, so only the listener is cleared and
		// the socket stays open.
		if(state != DISCOVERY_STATE)
		{
		      if (udpSocket != null)
		      {
		            udpSocket.requestStop();
		      }
		      udpSocket = null;
		      state = IDLE_STATE;
		}
	}

	/**Polls devices with given rate and determines devices status.
	 * After each poll all unreplied devices have their status set to No Reply,
	 * or to Unassigned if they have no ip address, and the change is reported
	 * to the DeviceInfoList.
	 */
	public static
	class MDMPStatusThread
	    extends Thread
	    implements Timer.TimerEventListener
	{

		//number of milleconds to wait for reply before assuming packet has been lost
		private static final int REPLY_WAIT_TIME = 2000;

		//device monitor thread shuts down if stopped is true
		private boolean stopped;

		//devices that this thread monitors
		private DeviceInfo[] devicesToMonitor;

		//index of devices currently being polled
		private int currentDeviceIndex;

		//true if current device has replied
		private boolean replyReceived;

		//time in milleconds between poll's
		private int pollTime;

		//timer used to wait for reply from device
		private Timer replyTimer;

		//udp socket number used by parent
		//needed to construct ping packets
		private int udpSocketNumber;

		//device list informed when devices cannot be reached
		//given to thread via constructor
		private DeviceInfoList deviceList;

		//if waiting for reply and timer goes off
		private volatile boolean threadSuspended;

		/**Constructor that takes a device array to monitor.
		 * The thread sends out pings to all devices with rate pollTime.
		 * 
		 * @param devicesToMonitor_ devices that this thread should attempt to ping
		 * @param pollTime_ time between ping
		 * @param deviceList_ device list where actions for unreachable devices taken
		 * @param udpSocketNumber_ udp socket number of parent
		 */
		public
		MDMPStatusThread(DeviceInfo[] devicesToMonitor_, int pollTime_,
		                 DeviceInfoList deviceList_, int udpSocketNumber_
		                 )
		{
			super("MDMP Monitor Thread");

			replyReceived = false;
			threadSuspended = false;
			stopped = false;

			this.devicesToMonitor = devicesToMonitor_;
			// -1 until the first ping; getCurrentDevice called before that throws
			// ArrayIndexOutOfBoundsException.
			currentDeviceIndex = -1;
			pollTime = pollTime_;
			replyTimer = null;
			deviceList = deviceList_;
			udpSocketNumber = udpSocketNumber_;

			// Starting in the constructor lets the thread run before the caller's assignment of
			// the field returns, so addPacket may see a null monitorThread for a brief moment.
			start();
		}

		/**Used by containing class to tell thread that a reply has been received from current device.
		 * Cancels the reply timer and wakes the thread.
		 */
		public
		synchronized void
		setReplyReceived(boolean value)
		{
			replyReceived = value;

			if (value)
			{
				if (replyTimer != null)
				{
					replyTimer.cancel();
				}

				threadSuspended = false;
				notify(); //wake up the thread
			}
		}

		/**Device that current reply timer corresponds to.
		 * 
		 * @return device that a ping packet has been sent to and now the thread is waiting for a reply
		 */
		public
		DeviceInfo
		getCurrentDevice()
		{
			return devicesToMonitor[currentDeviceIndex];
		}

		/**Shutdown monitoring operation.
		 * 
		 */
		public
		void
		shutDown()
		{
			stopped = true;
		}

		/*(non-Javadoc)
		 * @see belrivia.util.Timer$TimerEventListener#timeup()
		 */
		@Override
		public synchronized
		void
		timeup() //timer ran out
		{
			threadSuspended = false; //don't need to do anything special
			notify(); //wake up thread
		}

		/*(non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public
		void
		run()
		{
			//keep polling the devices until told to stop,
			//cycling back to the beginning at the end of the array

			//create array to hold packet
			ByteArrayOutputStream sendBuffer =
			    new ByteArrayOutputStream();

			//write magic number and version
			sendBuffer.write(TypeConversionUtils.intToBytes(MAGIC_NUMBER_AND_VERSION, 4),
			                 0, 4);

			//write flags
			sendBuffer.write(TypeConversionUtils.
			                 intToBytes(PING_FLAG, 2), 0, 2);

			//write eth address - set to the current device's address at the time of the ping
			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			//write src ip address
			try
			{
				sendBuffer.write(InetAddress.getLocalHost().getAddress(), 0,
				                 4);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}

			//write port
			sendBuffer.write(TypeConversionUtils.
			                 intToBytes(udpSocketNumber, 2), 0, 2);

			//write gateway - to be set to the default gateway at the time of the ping
			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			//write tos
			sendBuffer.write(0);

			//write ttl
			sendBuffer.write(0);

			//write dest ip addr
			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			//write subnet mask
			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			//write default gate way
			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			sendBuffer.write(0);

			//pingSection
			byte[] pingReq = MCPDataInterpreter.createPingRequest(true);
			sendBuffer.write(pingReq, 0, pingReq.length);

			pingReq = null; //release mem

			// The ping packet is built once; per device only the ethernet address at 6, gateway at
			// 18 and mask at 28 are overwritten, and each write fully covers the previous device's
			// bytes.
			byte sendMe[] = sendBuffer.toByteArray();

			sendBuffer = null; //release memory

			while (!stopped) //while not told to stop
			{
				//cycle through device list ping each device
				for (int i = 0;
				     (i < this.devicesToMonitor.length) && !stopped; i++)
				{
					currentDeviceIndex = i;

					//aim at current device
					System.arraycopy(devicesToMonitor[currentDeviceIndex].ethernetAddress.getBytes(),
					                 0, sendMe, 6, 6);

					//aim from current gateway
					System.arraycopy(devicesToMonitor[currentDeviceIndex].subnetInfo.defaultGateway.getBytes(),
					                 0, sendMe, 18, 4);
					System.arraycopy(devicesToMonitor[currentDeviceIndex].subnetInfo.mask.getBytes(),
					                 0, sendMe, 28, 4);

					try //send packet
					{
						UDPSocket.send(sendMe, sendMe.length,
						               devicesToMonitor[currentDeviceIndex].ipAddress.getInetAddress(),
						               DISCARD_PORT);
					}
					catch (IOException e)
					{
						//some type of network error
						//try again when next loop comes around
						e.printStackTrace();
					}

					//wait for REPLY_WAIT_TIME milleseconds for a reply
					replyTimer = new Timer(this,
					                      REPLY_WAIT_TIME);
					// The wait loop below ends when either this timer calls timeup or addPacket
					// calls setReplyReceived; both clear threadSuspended under this object's lock.
					replyTimer.start();

					//sleep until the timer goes off or a reply is received
					threadSuspended = true;
					synchronized (this) //suspend until reply or timer
					{
						try
						{
							// The loop guards against spurious wakeups; a reply or timeout
							// arriving before wait() is not lost because it clears the flag first.
							while (threadSuspended)
							{
								wait(); //timer or 'reply' will
								//wake it up
							}
						}
						catch (InterruptedException e)
						{
							System.out.println(
							    "This thread is not the owner of the monitor.");
						}

					}

					//if udpSocket was stopped released from loop and must quit
					if (stopped)
					{
						break;
					}

					if (!replyReceived)
					{
						synchronized (devicesToMonitor[
						              currentDeviceIndex])
						{
							if (devicesToMonitor[currentDeviceIndex].ipAddress.
							    isNullAddr())
							{
								devicesToMonitor[currentDeviceIndex].
								    status =
								    0; //unassigned and no reply
							}
							else
							{
								devicesToMonitor[currentDeviceIndex].
								    status =
								    3; //no reply
							}
						}

						try
						{
							deviceList.deviceModified(devicesToMonitor[
							    currentDeviceIndex]);
						}
						catch (MicroplexException e)
						{
							//just dump this exception
							e.printStackTrace();
						}
					} //end if

					//reset boolean; we are expecting a new reply
					setReplyReceived(false);

					//set timer to null
					replyTimer = null;
				} //end for

				if (stopped) //if ping section loop was broken as a result of a stop
				{
					break;
				}

				//wait for pollTime milliseconds and start poll again
				try
				{
					synchronized (this)
					{
						// The pause falls after a full pass over all devices, so with pollTime
						// 5000 and 3 silent devices one cycle takes about 3 x 2000 + 5000 = 11000
						// ms.
						wait(pollTime);
					}
				}
				catch (InterruptedException e)
				{
					//won't happen
				}
			}
		}
	}
}
