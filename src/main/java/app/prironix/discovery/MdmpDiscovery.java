/*
 * Runs a UDP device-management exchange with network units in three modes: broadcast discovery
 * over address ranges, address assignment to one unit, and round-robin ping monitoring of a known
 * unit list. A single state field decides which mode is active. Each mode opens an MdmpSocket with
 * this object as its PacketListener, and receive decodes the fixed 36-byte header and the
 * operation payload after it. Decoded replies fill DeviceEntry fields and are reported through the
 * CstEntry listener. discover may start while an assignment is open, and assignAddress may run
 * during discovery, sharing the socket.
 */
package app.prironix.discovery;

import app.util.ByteUtils;
import app.util.Timeout;
import app.model.CstEntry;
import app.model.DeviceEntry;
import app.model.ProbeHandler;
import app.model.UnitRecord;
import app.error.MdmpException;
import app.prironix.MacAddress;
import app.prironix.MdmpParser;
import app.config.DiscoverySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

public class MdmpDiscovery implements MdmpSocket.PacketListener
{
	private final static int STATE_IDLE=0;
	private final static int STATE_DISCOVERING=1;
	private final static int STATE_MONITORING=2;
	private final static int STATE_ASSIGNING=3;
	
	/**
	 * Holds one of the four STATE_ constants; monitor needs STATE_IDLE, while discover and
	 * assignAddress also accept each other's state.
	 */
	private int state=STATE_IDLE;

	private final static int SEND_PORT=9;
	private final static int MDMP_PORT=1492;
	/**
	 * Header layout behind this offset: magic 0–3, flags 4–5, MAC 6–11, sender IPv4 12–15, sender
	 * port 16–17, route 18–21, port 22–23, IP 24–27, mask 28–31, gateway 32–35.
	 */
	private final static int MDMP_PAYLOAD_OFFSET=36;
	private final static int MDMP_MAGIC=0x00807202;
	/**
	 * Bit in the flags at bytes 4–5; MonitorThread sets it on pings, and receive only accepts
	 * flagged packets while monitoring.
	 */
	private final static int FLAG_REPLY_REQUESTED=0x0001;

	private MdmpSocket socket=null;
	private MonitorThread monitor=null;
	private DeviceEntry[] monitoredUnits=null;
	private DiscoveryCallback callback=null;
	/**
	 * Set together with callback by assignAddress and cleared together by cancelAssignment; a
	 * non-null callback marks an assignment as pending.
	 */
	private DeviceEntry assigningUnit=null;
	private CstEntry unitListener=null;
	private RuleTable unitLookup=null;
	private ProbeHandler unitRegistry=null;
	private DiscoverySettings unitFilter=null;

	private final static String MSG_DISCOVER_FAILED="Unable to discover units.";
	private final static String MSG_STOP_DISCOVERY_FAILED="Unable to stop discovery.";
	private final static String MSG_MONITOR_FAILED="Unable to monitor units.";
	private final static String MSG_STOP_MONITOR_FAILED="Unable to stop monitoring.";
	private final static String MSG_ALREADY_RUNNING="Another operation is already running.";
	private final static String MSG_NOT_RUNNING="This operation is not currently running.";
	private final static String MSG_SOCKET_FAILED="Failure to create MDMPSocket: ";
	private final static String MSG_SEND_FAILED="Failure to send packet: ";
	private final static String MSG_ASSIGN_FAILED="Failure to assign ip address: ";
	private final static String MSG_STOP_ASSIGN_FAILED="Unable to stop ip address assignment.";


	/**
	 * Only stores the collaborators; no socket is opened until discover, monitor or assignAddress
	 * runs.
	 */
	public MdmpDiscovery(CstEntry unitListener,
										RuleTable unitLookup,
										ProbeHandler unitRegistry,
										DiscoverySettings unitFilter)
	{
		this.unitListener=unitListener;
		this.unitLookup=unitLookup;
		this.unitRegistry=unitRegistry;
		this.unitFilter=unitFilter;
	}


	/**
	 * Synchronized on this object, so packets are decoded one at a time.
	 */
	public synchronized void receive(DatagramPacket msg)
	{
		DeviceEntry unit=null;
		MacAddress mac=null;
		
		
		// The buffer may be longer than the packet, so every size check uses getLength; the first
		// 12 bytes cover magic, flags and MAC.
		byte[] bytes=msg.getData();

		//MAGIC, FLAGS AND MAC
		if(msg.getLength()<12)
			return;
	

		//MATCH MAGIC CODE
		if(ByteUtils.readUnsigned(bytes,0,4)!=MDMP_MAGIC)
			return;

		//READ FLAGS
		int flags=ByteUtils.readUnsigned(bytes,4,2);

		

		//CHECK FOR MONITOR REPLY
		if (state==STATE_MONITORING)
		{
			// While monitoring, only flagged ping replies are handled; every other packet falls
			// through to the return below and is dropped.
			if((flags & FLAG_REPLY_REQUESTED) == FLAG_REPLY_REQUESTED)
			{
				mac=new MacAddress(bytes,6);

				// Only a reply from the unit the MonitorThread is waiting on counts; a reply
				// carrying any other MAC leaves unit null and is rejected.
				if(monitor.currentUnit().mac.matches(mac))
				{
					unit=monitor.currentUnit();

					// Cancels the reply timer and wakes the monitor thread, so it moves to the
					// next unit before the 2000 ms timeout runs out.
					monitor.setReplied(true);
				}

				if(unit==null)
				{
					new Exception("Error - ping reply received without sending a request").printStackTrace();
					return;
				}

				// Status is written under the entry's lock, as MonitorThread and stopMonitoring
				// also do.
				synchronized (unit) {
					if(unit.ip.isAssigned()==true)
	   				{
	   					unit.status=0;
	   				}
	   				else
	   				{
	   					unit.status=2;
	   				}
   				}

			   	try
			   	{
					unitListener.notifyStatus(unit);
				}
				catch (MdmpException ex)
				{
					ex.printStackTrace();
				}
			}

			return;
		}
   		


		//FULL HEADER UP TO THE PAYLOAD
		if(msg.getLength()<MDMP_PAYLOAD_OFFSET)
			return;

		//MAKE A NEW UNIT
		mac=new MacAddress(bytes, 6);

		// A reply carrying the MAC of the unit being assigned reuses that entry, so its fields are
		// overwritten with the values the unit reports; any other packet builds a fresh entry.
		if(callback!=null && assigningUnit.mac.matches(mac))
		{
			unit=assigningUnit;
		}
		else
		{
			unit=new DeviceEntry();
		}


		//MAC ADDRESS
		unit.mac=mac;


		//ROUTE
		IpAddress server=new IpAddress(bytes, 18);

		// The address at offset 18 must resolve to a known route; otherwise the packet is dropped
		// before the remaining fields are read.
		unit.route=unitLookup.findEntry(server);

		if(unit.route==null) return;


		//PORT
		unit.port=ByteUtils.readUnsigned(bytes,22,2);

		
		
		
		//IP ADDRESS
		unit.ip=new IpAddress(bytes, 24);

		if (unit.ip.toString().compareTo("255.255.255.255")==0)
		{
			try
			{
				unit.ip = new IpAddress("0.0.0.0");
			}
			catch (MdmpException ex)
			{
			}
		}

		
		//NET MASK
		unit.mask=new IpAddress(bytes, 28);


		//GATEWAY
		unit.gateway=new IpAddress(bytes, 32);


		//IF ASSIGNING
		if(callback!=null)
		{
			// An assignment reply sets status 1, notifies the listener and calls done; its payload
			// is not parsed, and callback stays set until cancelAssignment.
			if(unit==assigningUnit)
			{
				assigningUnit.status=1;

				try
				{
					unitListener.notifyFound(assigningUnit);
					callback.done();
				}
				catch(MdmpException ex)
				{
					ex.printStackTrace();
				}

				return;
			}
		}


		//MDMP PAYLOAD
		try
		{
			// Operations span from offset 36 to the packet end; a 60-byte packet gives 24 payload
			// bytes.
			MdmpParser.MdmpOperation[] ops=MdmpParser.parseOperations(bytes,MDMP_PAYLOAD_OFFSET,msg.getLength()-MDMP_PAYLOAD_OFFSET);

			if(ops==null)
			{
			    new Exception("Error - an MDMP packet was received with no mcp data").printStackTrace();
			    return;
			}
			
			// In discovery and assignment states exactly two operations are required; in any other
			// state any count is processed.
			if(ops.length!=2)
			{
				if(state==STATE_DISCOVERING || state==STATE_ASSIGNING)
				{
					new Exception("Error - an improper MDMP packet was received in discovery mode").printStackTrace();
					return;
				}
			}
			
			for(int l=0;l<ops.length;l++)
			{
				switch(ops[l].opcode)
				{
					// Opcode 1: of the subfields, the last one of kind 3 is kept.
					case 1 :
					{
						MdmpParser.MdmpSubfield[] fields=MdmpParser.getSubfields(ops[l]);

						for(int i=0;i<fields.length;i++)
						{
							if(fields[i].kind==3)
							{
								unit.subfield=fields[i];
							}
						}

					}
					break;

					// Opcode 2: the packet is dropped without notifying if the type is missing, if
					// the filter is not "any" and differs ignoring case, or if the id is missing.
					case 2 :
					{
						MdmpParser.MdmpUnitInfo info=MdmpParser.getUnitInfo(ops[l]);

						if(info.unitType==null) return;

						if(!unitFilter.filterType.equalsIgnoreCase("any"))
						{
							if(!info.unitType.equalsIgnoreCase(unitFilter.filterType)) return;
						}

						if(info.unitId==null) return;

						// The registry lookup by id lets later packets from the same unit share
						// one record; an unknown id gets a new record that is then registered.
						unit.record=unitRegistry.findUnit(info.unitId);

						if(unit.record==null)
						{
							UnitRecord record=new UnitRecord(info.unitId, info.unitVersion);

							// Descriptive fields go to the cstEntry part for CST units, and only
							// the code goes to the device part otherwise.
							if(record.isCstUnit())
							{
								record.cstEntry.location=info.location;
								record.cstEntry.name=info.name;
								record.cstEntry.label=info.label;
								record.cstEntry.owner=info.owner;
								record.cstEntry.contact=info.contact;
							}
							else
							{
								record.device.code=info.code;
							}

							unit.record=record;

							unitRegistry.register(record);
						}

						// These are refreshed on every packet, even when the record already
						// existed.
						unit.revision = info.revision;
						unit.serial = info.serial;
						unit.firmware = info.firmware;
						unit.model = info.model;
						unit.vendor = info.vendor;
						unit.capabilities = info.capabilities;
						unit.options = info.options;
						unit.extra = info.extra;
						unit.group = info.group;
						unit.type = info.unitType;

	   				}
	   				break;

	   				default :
					{
						new MdmpException("The MCP OP used in the MDMP packet is not supported: "+Integer.toString(ops[l].opcode)).printStackTrace();
					}
					break;

				}

			}

			// Status is 0 for an assigned IP and 1 otherwise; unsupported opcodes are only logged
			// and do not stop this.
			if(unit.ip.isAssigned())
			{
				unit.status=0;
			}
			else
			{
				unit.status=1;
			}


			
		   	unitListener.notifyFound(unit);
		}
		catch (MdmpException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Allowed from idle or assigning; in the assigning state the socket already open is reused.
	 * Sends one broadcast request per range.
	 */
	public void discover(AddressRange[] ranges)
			throws MdmpException
	{
		if(state!=STATE_IDLE && state!=STATE_ASSIGNING)
		{
			throw new MdmpException(MSG_DISCOVER_FAILED,MSG_ALREADY_RUNNING);
		}
		
		

		//OPEN THE SOCKET
		if(state!=STATE_ASSIGNING)
		{
			try
			{
				socket=new MdmpSocket(this,MDMP_PORT);
			}
			catch(SocketException sockEx)
			{
				throw new MdmpException(MSG_DISCOVER_FAILED,MSG_SOCKET_FAILED+sockEx.getMessage());
			}
		}
		
		state=STATE_DISCOVERING;
		
		// Both subfield blocks are built once and appended to every range packet at offset 36
		// onward.
		byte[] caps=MdmpParser.buildSubfieldBytes(false);
		
		byte[] soupc=MdmpParser.buildSubfieldBytes(new byte[]
		{
			6, 7, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19
		},true);


		//SEND EACH RANGE
		for(int i=0;i<ranges.length;i++)
		{
			// Same offsets receive reads: range start in the route slot at 18, range end in the
			// mask slot at 28, zeros at 24 and 32, and the socket's local port at 16–17.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			baos.write(ByteUtils.toBytes(MDMP_MAGIC,4),0,4);
			baos.write(0);baos.write(0); //FLAG
			baos.write(MacAddress.localAddress(),0,6);


			try
			{
				baos.write(InetAddress.getLocalHost().getAddress(),0,4);
			}
			catch(IOException ioEx)
			{
				// stopDiscovery closes the socket and returns to idle before the error is
				// rethrown.
				stopDiscovery();
				throw new MdmpException(MSG_DISCOVER_FAILED+ioEx.getMessage());
			}

			baos.write(ByteUtils.toBytes(socket.getLocalPort(),2),0,2);


			byte[] emptyIp={0, 0, 0, 0};

			baos.write(ranges[i].start.toBytes(), 0, 4);
			baos.write(0);baos.write(0); //PORT
			baos.write(emptyIp, 0, emptyIp.length);
			baos.write(ranges[i].end.toBytes(), 0, 4);
			baos.write(emptyIp, 0, emptyIp.length);
			baos.write(caps, 0, caps.length);
			baos.write(soupc, 0, soupc.length);


			byte[] bytes=baos.toByteArray();
			
			

			//SEND A PACKET
			try
			{
				// The target is the broadcast address of the range's network derived from its end
				// address, always on port 9.
				MdmpSocket.send(bytes,bytes.length,ranges[i].network.toBroadcast(ranges[i].end),SEND_PORT);
			}
			catch(IOException ioEx)
			{
				stopDiscovery();
				throw new MdmpException(MSG_DISCOVER_FAILED+ioEx.getMessage());
			}
		}
	}


	/**
	 * Only valid while discovering; it closes and drops the shared socket, which also ends any
	 * assignment started during discovery.
	 */
	public void stopDiscovery()
			throws MdmpException
	{
		if(state!=STATE_DISCOVERING)
		{
			throw new MdmpException(MSG_STOP_DISCOVERY_FAILED,MSG_NOT_RUNNING);
		}

		if(socket!=null)
		{
			socket.close();
		}

		socket=null;
		
		state=STATE_IDLE;
	}


	public boolean isDiscovering()
	{
		return state==STATE_DISCOVERING;
	}


	/**
	 * An empty array returns without changing state. The MonitorThread starts pinging as soon as
	 * it is constructed here.
	 */
	public void monitor(DeviceEntry[] units, int millisecondsBetweenPings)
			throws MdmpException
	{
		if(units.length==0) 
		{
			return;
		}
		
		if(state!=STATE_IDLE)
		{
			throw new MdmpException(MSG_MONITOR_FAILED,MSG_ALREADY_RUNNING);
		}

		//OPEN THE SOCKET
		try
		{
			socket=new MdmpSocket(this,MDMP_PORT);
		}
		catch(SocketException sockEx)
		{
			throw new MdmpException(MSG_MONITOR_FAILED,MSG_SOCKET_FAILED+sockEx.getMessage());
		}

		
		state=STATE_MONITORING;
		monitoredUnits=units;
		// The socket's local port becomes the thread's source id, written at offset 16 of each
		// ping.
		monitor=new MonitorThread(monitoredUnits,millisecondsBetweenPings,unitListener,socket.getLocalPort());
	}


	/**
	 * Closes the socket, asks the thread to stop, then sets each unit to status 0 if its IP is
	 * assigned or 1 otherwise and reports it.
	 */
	public void stopMonitoring()
			throws MdmpException
	{
		if(state!=STATE_MONITORING)
		{
			throw new MdmpException(MSG_STOP_MONITOR_FAILED,MSG_NOT_RUNNING);
		}

		if(socket!=null)
		{
			socket.close();
		}

		socket=null;

		// shutdown only sets a flag; the thread leaves at its next check, after the current reply
		// wait or interval wait ends.
		monitor.shutdown();
		monitor=null;
		
		for(int i=0;i<monitoredUnits.length;i++)
		{
			synchronized(monitoredUnits[i])
			{
				if(monitoredUnits[i].ip.isAssigned()) 
				{
					monitoredUnits[i].status=0;
				}
				else 
				{
					monitoredUnits[i].status=1;
				}
			}

			try
			{
				unitListener.notifyStatus(monitoredUnits[i]);
			}
			catch (MdmpException ex)
			{
				ex.printStackTrace();
			}
		}

		monitoredUnits=null;
		state=STATE_IDLE;
	}


	public boolean isMonitoring()
	{
		return state==STATE_MONITORING;
	}


	/**
	 * Allowed from idle or discovering. A socket is opened, and STATE_ASSIGNING entered, only when
	 * none exists; during discovery the state stays DISCOVERING and the discovery socket is
	 * shared.
	 */
	public void assignAddress(InetAddress method,
										DeviceEntry unit,
										DiscoveryCallback done)
			throws MdmpException
	{
		if(state!=STATE_IDLE && state!=STATE_DISCOVERING)
		{
			throw new MdmpException(MSG_ASSIGN_FAILED,MSG_ALREADY_RUNNING);
		}

		assigningUnit=unit;
		callback=done;

		//OPEN THE SOCKET
		if(socket==null)
		{
			try
			{
				socket=new MdmpSocket(this,MDMP_PORT);
			}
			catch(SocketException sockEx)
			{
				throw new MdmpException(MSG_ASSIGN_FAILED,MSG_SOCKET_FAILED+sockEx.getMessage());
			}

			state=STATE_ASSIGNING;
		}


		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(ByteUtils.toBytes(MDMP_MAGIC,4),0,4);
		baos.write(0);baos.write(0); //FLAG
		// The 36-byte request carries the target's MAC at 6, its route address at 18 and the IP,
		// mask and gateway to apply at 24, 28 and 32, with no payload.
		baos.write(unit.mac.toBytes(),0,6);


		try
		{
			baos.write(InetAddress.getLocalHost().getAddress(),0,4);
		}
		catch(IOException ioEx)
		{
			if(state==STATE_ASSIGNING) cancelAssignment();

			throw new MdmpException(MSG_ASSIGN_FAILED+ioEx.getMessage());
		}

		baos.write(ByteUtils.toBytes(socket.getLocalPort(),2),0,2);

		baos.write(unit.route.address.toBytes(),0,4);
		baos.write(0);baos.write(0); //PORT
		baos.write(unit.ip.toBytes(),0,4);
		baos.write(unit.mask.toBytes(),0,4);
		baos.write(unit.gateway.toBytes(),0,4);
		
		
		byte[] bytes=baos.toByteArray();

		//SEND THE PACKET
		try
		{
			// Sent directly to the given address on port 9; the reply is matched by MAC in
			// receive.
			MdmpSocket.send(bytes,bytes.length,method,SEND_PORT);
		}
		catch(IOException ioEx)
		{
			if(state==STATE_ASSIGNING) cancelAssignment();

			throw new MdmpException(MSG_ASSIGN_FAILED+ioEx.getMessage());
		}
	}


	/**
	 * Clears the pending assignment; the socket is closed and state reset only when the assignment
	 * opened it, so discovery keeps running.
	 */
	public void cancelAssignment()
			throws MdmpException
	{
		if(state!=STATE_DISCOVERING && state!=STATE_ASSIGNING)
		{
			throw new MdmpException(MSG_STOP_ASSIGN_FAILED,MSG_NOT_RUNNING);
		}

		callback=null;
		assigningUnit=null;
		
		if(state!=STATE_DISCOVERING)
		{
			if(socket!=null)
			{
				socket.close();
			}

			socket=null;
			
			state=STATE_IDLE;
		}
	}



	/**
	 * Called by receive once the reply from the assigned unit has been reported.
	 */
	public interface DiscoveryCallback
	{
		void done();
	}



	/**
	 * Pings each unit in turn, waits up to REPLY_TIMEOUT_MS for receive to call setReplied,
	 * reports units that did not answer, then waits intervalMs before the next round.
	 */
	public static class MonitorThread extends Thread implements Timeout.TimeoutListener
	{
		private static final int REPLY_TIMEOUT_MS=2000;

		private DeviceEntry[] units=null;
		private int currentIndex=-1;
		private boolean replied=false;
		private int intervalMs=0;
		private Timeout timeout=null;
		private int sourceId=0;
		private boolean stopped=false;
		private CstEntry callback=null;
		
		/**
		 * Guard for the wait loop in run; cleared by setReplied(true) or onTimeout, both of which
		 * then notify.
		 */
		private volatile boolean awaitingReply=false;


		public MonitorThread(DeviceEntry[] units, 
									int intervalMs, 
									CstEntry callback, 
									int sourceId)
		{
			super("MDMP Monitor Thread");

			this.units=units;
			this.currentIndex=-1;
			this.intervalMs=intervalMs;
			this.timeout=null;
			this.callback=callback;
			this.sourceId=sourceId;

			// The thread starts inside the constructor, so pings begin before monitor returns.
			start();
		}


		/**
		 * run calls this with false after each unit, resetting the flag without waking anyone.
		 */
		public synchronized void setReplied(boolean replied)
		{
			this.replied=replied;
			
			if (replied) {
				if (timeout!=null) timeout.cancel();
				awaitingReply = false;
				this.notify();
			}
		}


		public DeviceEntry currentUnit()
		{
			// Points at the unit being pinged; run moves the index before each send.
			return units[currentIndex];
		}


		public void shutdown()
		{
			stopped=true;
		}


		@Override
		public synchronized void onTimeout()
		{
			awaitingReply=false;
			
			this.notify();
		}


		/**
		 * Builds the ping once: reply flag set, sender address at 12, source id at 16 and zeros
		 * elsewhere in the header, followed by the subfield block.
		 */
		@Override public void run()
		{
			//COMPOSE A PING
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			baos.write(ByteUtils.toBytes(MDMP_MAGIC,4),0,4);
			baos.write(ByteUtils.toBytes(FLAG_REPLY_REQUESTED,2),0,2);
			baos.write(0);baos.write(0); //MAC
			baos.write(0);baos.write(0);
			baos.write(0);baos.write(0);

			try
			{
				baos.write(InetAddress.getLocalHost().getAddress(),0,4);
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
				return;
			}

			baos.write(ByteUtils.toBytes(sourceId,2),0,2);

			baos.write(0);baos.write(0); //ROUTE
			baos.write(0);baos.write(0);
			baos.write(0);baos.write(0); //PORT
			baos.write(0);baos.write(0); //IP ADDRESS
			baos.write(0);baos.write(0);
			baos.write(0);baos.write(0); //MASK
			baos.write(0);baos.write(0);
			baos.write(0);baos.write(0); //GATEWAY
			baos.write(0);baos.write(0);

			byte[] caps=MdmpParser.buildSubfieldBytes(true);
			baos.write(caps,0,caps.length);
   		
	
			Object item=null;
			byte[] bytes=baos.toByteArray();
			Object lastUnit=null;

			//MONITOR LOOP
			while(!stopped)
			{
				for(int i=0;i<units.length && !stopped;i++)
				{
					currentIndex=i;

					//COPY THE MAC, ROUTE AND SERVER INTO THE MESSAGE
					System.arraycopy(units[currentIndex].mac.toBytes(), 0, bytes, 6, 6);
					// Per unit, the route address goes to offset 18 and the route's server to
					// offset 24 of the shared template.
					System.arraycopy(units[currentIndex].route.address.toBytes(), 0, bytes, 18, 4);
					System.arraycopy(units[currentIndex].route.server.toBytes(), 0, bytes, 24, 4);

					//SEND A PING
					try
					{
						MdmpSocket.send(bytes,bytes.length,units[currentIndex].ip.toAddress(),SEND_PORT);
					}
					catch(IOException ioEx)
					{
						ioEx.printStackTrace();
					}


					//WAIT FOR A REPLY
					timeout=new Timeout(this,REPLY_TIMEOUT_MS);
					timeout.start();
					// Set after the timer starts; the wait loop below blocks until setReplied or
					// onTimeout clears it.
					awaitingReply=true;

					synchronized (this)
					{
						try
						{
							while(awaitingReply)
							{
								wait();
							}
						}
						catch (InterruptedException ieEx)
						{
							System.out.println("This thread is not the owner of the monitor.");
						}
					}
					
					
					if(stopped) break;
					
					
					//IF THERE IS NO REPLY
					if(!replied)
					{
						// An unanswered ping leaves status 0 for an assigned IP and sets 3
						// otherwise, then the listener is told.
						synchronized(units[currentIndex])
						{
							if(units[currentIndex].ip.isAssigned())
							{
								units[currentIndex].status=0;
							}
							else
							{
								units[currentIndex].status=3;
							}
						}
						
						try
						{
							callback.notifyStatus(units[currentIndex]);
						}
						catch (MdmpException ex)
						{
							ex.printStackTrace();
						}
					}


					//RESET FLAGS
					setReplied(false);
					timeout=null;
				}
				
				if(stopped) return;


				try
				{
					synchronized (this)
					{
						// Waits between rounds; an intervalMs of 0 makes wait block until
						// notified.
						wait(intervalMs);
					}
				}
				catch(InterruptedException ieEx)
				{
		    	}
	    	}
		}
	}
}
