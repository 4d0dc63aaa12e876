package com.dalvivik.pma.pdb;

import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterProperties;
import com.dalvivik.pma.gpio.GpioFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.FlashFileEntry;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;

import org.jdom.Element;

/**
 * This class encapsulates the GpioFrame for use in the Printer database
 */
public class GpioMapPanel extends GpioFrame {

	// GpioMap options
	protected PrinterProperties lastUploadSource = null;
	protected PrinterProperties lastDownloadSource = null;
	private ProductFrame parent = null;

	public GpioMapPanel(ProductFrame prodFrame) {
		super();
		try{
			// Check the system indicator and determine which GPIO manager to display
			String str = System.getProperty("GPIO_VERSION", "BAS_GPIOManager");
			
			// Any value other than this one, including a missing property, leaves the manager in
			// its default mode.
			if (str.equals("ADV_GPIOManager"))
				gpioManager.setMode(1);
			
            initialize();
            
			//hide the help button from the ProductFrame
			ComponentLocator.findComponent(this.getJMenuBar(), "help").setVisible(false);
			
			this.parent = prodFrame;
		}catch (Exception ex){}
	}

	public void loadFromXml(Element propertyElement) {
	    //nothing to load
	}

	public void requestClose(){
	    closeIfNotBusy();
    }

	/**
	 * Closes the frame unless it is busy (status 2).
	 *
	 * @return true if the frame was closed
	 */
	protected boolean closeIfNotBusy() {
		// Status 2 is treated as busy; a busy frame stays open and false is returned.
		if (getStatus() != 2){
			setVisible(false);
			releaseResources();
			return true;
		}else return false;
	}
	protected void sendMapData(byte[] data){
		PrinterConnection conn = chooseDownloadSource();
		if (conn==null){
			return;
		}
		// The map is sent as the flash file _gpiomap.dat, with the byte 65 passed as its type.
		FlashFileEntry fileEntry = new FlashFileEntry("_gpiomap.dat",
				"GPIO",
				data, (byte) 65);

		// The download runs on its own thread so the window stays responsive; this method returns
		// before it finishes.
		new Thread(new DownloadTask(this, conn, fileEntry)).start();
	}
	protected void uploadMap() {

		PrinterConnection conn = chooseUploadSource();
		if (conn==null){
			return;
		}
		FileUploader uploader = new FileUploader();
		uploader.addObserver( new Observer(){
			public void update(Observable o, Object arg){
				// Each progress message from the uploader is shown as status with code 10.
				showStatus((String)arg, 10);
			}
		});
		FlashFileEntry fileEntry
				= uploader.uploadFile(conn, "_gpiomap.dat");
		if (fileEntry != null){
			showStatus("File uploaded",8);
			loadMapData(fileEntry.getData());
			// Clearing mapFile marks the loaded map as coming from the printer rather than from a
			// file.
			mapFile = null;
			updateView(true);
		}
	}

	public void saveToXml(Element element) {
	    //nothing to save to file
	}
	 public void setEnabledState(boolean state){
	 }

	/**
	 * Use existing connection or allow user to choose download source
	 * @return the PrinterConnection
	 */
	protected PrinterConnection chooseDownloadSource() {
		PrinterProperties p = null;
		PrinterConnection conn = null;

		// should I use last selected?
		JCheckBoxMenuItem item = (JCheckBoxMenuItem )ComponentLocator.findComponent(optionsMenu, "jcbDownUseLastSelected");
		// The remembered printer is reused only if the option is checked and it is not the
		// placeholder named GPIO_Dummy; otherwise the user picks, and only a successful pick is
		// remembered.
		if (item.getState() && lastDownloadSource != null && ! lastDownloadSource.getName().equals("GPIO_Dummy")){
			conn = parent.attachPrinterByName(this, lastDownloadSource.getName());
		}else{
			conn = parent.chooseAndAttachPrinter(this);
			if (conn != null){
				lastDownloadSource = conn.getProperties();
			}
		}
		return conn;
	}
	/**
	 * Use existing connection or allow user to choose upload source
	 *
	 * @return the PrinterConnection
	 */
	protected PrinterConnection chooseUploadSource() {
		PrinterProperties p = null;
		PrinterConnection conn = null;
		// should I use last selected?
		JCheckBoxMenuItem item = (JCheckBoxMenuItem )ComponentLocator.findComponent(optionsMenu, "jcbUpUseLastSelected");
		// Same rule as for download, using the upload option and its own remembered printer.
		if (item.getState() && lastUploadSource != null && ! lastUploadSource.getName().equals("GPIO_Dummy")){
			conn = parent.attachPrinterByName(this,lastUploadSource.getName());
		}else{
			conn = parent.chooseAndAttachPrinter(this);
			if (conn != null){
				lastUploadSource = conn.getProperties();
			}
		}
		return conn;
	}

}
