package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.ConfigTransfer;
import com.dalvivik.pma.ctrlport.ControlPort;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.io.RandomAccessFile;

class FirmwareDownloader extends Thread implements Runnable, PrinterCommConstants {
	DownloadFrame			frame;
	PrinterController	printer;
	RandomAccessFile	file;
	int							row;
	int							uploadWait=20,
									rebootWait=180;
	long						fileLength=0;
	boolean					uploadSettings;
	private volatile boolean	cancelled=false;
	private volatile boolean	running=false;
	private MessageBundle		messages=ProductFrame.resources;
	
	public FirmwareDownloader(PrinterController printer, RandomAccessFile file, int row, DownloadFrame frame, boolean uploadSettings) {
		this.printer=printer;
		this.file=file;
		this.row=row;
		this.frame=frame;
		this.uploadSettings=uploadSettings;
		try {
			fileLength=file.length();
			uploadWait=Integer.parseInt(System.getProperty("UPGRADE_WAIT","30"));
			rebootWait=Integer.parseInt(System.getProperty("REBOOT_WAIT","180"));
		} catch (Exception e) {}
		start();
	}
	
	public boolean isRunning() {
		return(running);
	}
	
	public int getPercentDone() {
		long	percent;
		
		if ((fileLength==0)||(file==null)) return(100);
		try {
			percent=file.getFilePointer()*100L;
		} catch (IOException e) {
			percent=0L;
		}
		return((int)(percent/fileLength));
	}
	
	public void run() {
		ControlPort		cp;
		byte[]			buffer;
		boolean			eof;
		long				reminder;
		byte				model=(byte)'A';
		String			result="",
						doneMessage,
						waitMessage,
						rebootMessage,
						uploadString,
						message,
						tmp;
		int				index,
						col,
						modelIndex,
						secondsCounter,
						lastPercent;
		ConfigTransfer	xfer=null;
		byte[]			settings=null;
		
		running=true;
		printer.setControlsEnabled(false);
		doneMessage=messages.getString("done");
		waitMessage=messages.getString("wait");
		rebootMessage=", "+messages.getString("rebooting")+" ";
		
		//
		//upload downloadable configurations from the printer
		//
		if (uploadSettings) {
			frame.setStatus(messages.getString("uploadSettings"),row);
			xfer=new ConfigTransfer(printer.connection);
			settings=xfer.download();
			xfer.close();
			if (settings==null) {
				System.out.println("Firmware Download: Could not upload configuration");
				result=messages.getString("fail");
			} else {
				//
				//Read the printer's currently loaded configuration in order to determine
				//the model loaded.  This will allow us to load the same model after the
				//firmware download.
				//
				printer.connection.sessionWorker.writeStream(this,"INITPCFG");
				message="";
				eof=false;
				uploadString=new String("\u0005C");
				printer.connection.sendOptionalTimeout(uploadString.getBytes(),false);
				while ((!eof)&&(!cancelled)) {
					buffer=printer.connection.sessionWorker.readStreamBytes(this,"INITPCFG");
					for (int x=0;(x<buffer.length)&&(!eof);x++) {
						if (((buffer[x]&0xff)==10)||((buffer[x]&0xff)>=0x20)) {
							//
							//each line is terminated with an LF
							//
							message=message+(char)(buffer[x]&0xff);
						} else if ((buffer[x]&0xff)==0x0C) {
							//
							//end of page
							//
							message=message+'\n';
						} else if ((buffer[x]&0xff)==6) {
							//
							//end of file
							//
							if (message.length()==0) {
								System.out.println("Firmware Download: Could not read powerup configuration number.");
								result=messages.getString("fail");
							}
							eof=true;
						}
					}
				}
				printer.connection.sessionWorker.removeStream(this,"INITPCFG");
				if ((!cancelled)&&(result.length()==0)) {
					for (int x=0;x<message.length();x++) {
						if (message.charAt(x)!='\n') {
							message=message.substring(x);
							break;
						}
					}
					index=message.indexOf('\n');
					if ((index>1)&&(index<132)) {
						tmp=message.substring(0,index).trim();
						index=tmp.indexOf('-');
						tmp=tmp.substring(index+2);
						index=tmp.indexOf(' ');
						tmp=tmp.substring(index+2);
						modelIndex=0;
						String[] names=ConfigTransfer.parseNames(settings);
						while (modelIndex<names.length) {
							if (names[modelIndex].equals(tmp)) {
								model=(byte)('A'+1+modelIndex);
								break;
							}
							modelIndex++;
						}
					}
				}
			}
		}
		
		//
		//Download the firmware
		//
		if ((!cancelled)&&(result.length()==0)) {
			cp=printer.connection.controlPort;
			col='A';
			//
			//access methods 2 and 4 select the download mode from the baud rate
			//
			if ((printer.getAccessMethod()==2)||(printer.getAccessMethod()==4)) {
				switch (printer.getBaudRate2()) {
					case 4:
						col='C';
						break;
					case 5:
						col='D';
						break;
					case 6:
						col='E';
						break;
					default:
						System.out.println("Firmware Download: Unsupported baud rate.");
						result=messages.getString("fail");
				}
			}
			if ((printer.getAccessMethod()==3)||(printer.getAccessMethod()==5)) col='K';
			if ((!cancelled)&&(result.length()==0)) {
				frame.setStatus(waitMessage+", "+messages.getString("startDownload"),row);
				//
				//ASCII 14 is the firmware download trigger
				//
				printer.connection.sendOptionalTimeout(new byte[] {14,(byte)col,(byte)('A'+printer.getDownloadTimeout())},false);
				waitSeconds(uploadWait);
				if ((!cancelled)&&(printer.getAccessMethod()==0)) {
					if (!printer.connection.connectNetwork()) {
						System.out.println("Firmware Download: Could not open data port.");
						result=messages.getString("fail");
					} else cp=printer.connection.probePort;
				}
			}
			if ((!cancelled)&&(result.length()==0)) {
				//
				//write the firmware to the printer
				//
				try {
					buffer=new byte[512];
					eof=false;
					lastPercent=0;
					printer.connection.setTimerSuppressed(true);
					while (!cancelled&&(!eof)) {
						Thread.yield();
						reminder=file.length()-file.getFilePointer();
						if (reminder<512) buffer=new byte[(int)reminder];
						if (file.read(buffer)>0) {
							cp.writeBytes(buffer,0);
							col=getPercentDone();
							if (col!=lastPercent) {
								message=col+"%";
								frame.setStatus(message,row);
								lastPercent=col;
							}
							
						} else {
							eof=true;
							frame.setStatus(messages.getString("disconnecting"),row);
						}
					}
					printer.connection.setTimerSuppressed(false);
				} catch (IOException e) {
					System.out.println("Firmware Download: Error while downloading firmware.");
					result=messages.getString("fail");
				}
				if (printer.getAccessMethod()==0) printer.connection.disconnectNetwork();
			}
			printer.release();
			//
			//wait for the printer to reboot
			//
			if ((!cancelled)&&(result.length()==0)) {
				secondsCounter=rebootWait;
				while ((!cancelled)&&(secondsCounter-->0)) {
					waitSeconds(1);
					if (uploadSettings) {
						frame.setStatus(waitMessage+rebootMessage+secondsCounter,row);
					} else frame.setStatus(doneMessage+rebootMessage+secondsCounter,row);
				}
			}
		} else printer.release();
		
		//
		//apply previous configuration
		//
		if ((!cancelled)&&(result.length()==0)&&uploadSettings) {
			//
			//Re-open the printer.
			//
			frame.setStatus(messages.getString("connecting"),row);
			printer=printer.getDataBase().attachPrinter(printer.getName2(),null);
			if (printer==null) {
				System.out.println("Firmware Download: Could not open printer for configuration download.");
				result=messages.getString("fail");
			} else {
				frame.setStatus(messages.getString("downloadSettings"),row);
				xfer=new ConfigTransfer(printer.connection);
				xfer.upload(settings);
				xfer.close();
				//
				//If a configuration other than A was loaded before the download,
				//load it again
				//
				if (model!=(byte)'A') {
					printer.connection.sendOptionalTimeout(new byte[] {30,'B',model},false);
					waitSeconds(2);
					printer.connection.sendByteOptionalTimeout((byte)16,false);
					//
					//wait for printer to recover from load
					//
					if ((!cancelled)&&(result.length()==0)) {
						secondsCounter=45;
						while ((!cancelled)&&(secondsCounter-->0)) {
							waitSeconds(1);
							frame.setStatus(doneMessage+rebootMessage+secondsCounter,row);
						}
					}
				}
				frame.setStatus(messages.getString("disconnecting"),row);
				printer.release();
			}
		}
		//
		//Exit
		//
		if (result.length()==0) result=doneMessage;
		frame.setStatus(result,row);
		frame.release();
		try {
			file.close();
		} catch (IOException e) {}
		running=false;
	}
	
	//
	//sleeps one second at a time until the time is up or the download is cancelled
	//
	private void waitSeconds(int seconds) {
		for (;(!cancelled)&&(seconds>0);seconds--) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {}
		}
	}
	
	public void cancel() {
		cancelled=true;
	}
	
}
