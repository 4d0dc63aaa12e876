/*
 * Runs a media profiling window that captures sensor samples from a printer and saves or reopens
 * them as XML data files. startCapture gets the device from the subclass's getPrinter, connects a
 * ProfileReader, picks a capture mode and subscribes this frame to its events; stopActionPerformed
 * stops and drops that reader. The inner ProfilerPropertyIO works in two modes: one writes
 * samples, model settings, device details and window geometry to a chosen data file, and the other
 * keeps only window geometry in profiler.ini in the working directory, read by the constructor and
 * written on close. The capture and file methods share profileReader, printerInfo, file,
 * documentName, the save-needed flag and whether actions 3 (start) and 4 (stop) are enabled.
 */
package com.dalvivik.pma.device;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.RestoreMonitor;
import com.dalvivik.pma.profiler.DefaultMediaProfilerModel;
import com.dalvivik.pma.profiler.MediaProfilerEvent;
import com.dalvivik.pma.profiler.ProfileReader;
import com.dalvivik.pma.profiler.ProfilerBase;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.HttpUtils;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.util.XmlUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Comment;
import org.jdom.Element;

public abstract class MediaProfiler extends ProfilerBase {

	// Application settings file in the working directory.
	private static String propsFileName = System.getProperty("user.dir") + System.getProperty("file.separator")
					+ "profiler.ini";

	/**
	 * Non-null only between a successful connection in startCapture and stopActionPerformed or the
	 * failure cleanup.
	 */
	private ProfileReader profileReader = null;
	/**
	 * Volatile because it is cleared outside the synchronized block that sets it.
	 */
	private volatile boolean isStarting = false;

	/**
	 * Starts with default values, is replaced by the printer's info at capture start and is
	 * overwritten field by field when a data file is opened.
	 */
	private PrinterInfo printerInfo = new PrinterInfo();

	private FileHandler fileHandler = new FileHandler("mpd", "Media Profiler Data");;
	/**
	 * The current document on disk; null means Save must ask for a name, and a new capture resets
	 * it.
	 */
	private File file = null;

	private RestoreMonitor restoreMonitor = new RestoreMonitor(this);

	/**
	 * Static, so the numbering of default document names runs across all instances and goes up
	 * only on a successful start.
	 */
	private static int captureCount = 1;

	public MediaProfiler() {
		// A true result from read() is treated as failure, as in openActionPerformed, so the
		// window falls back to a centered 640x480 size when no settings load.
		if (new ProfilerPropertyIO().read()) {
			Dimension size = new Dimension(640, 480);
			this.setSize(size);
			Point location = DialogManager.getCenterLocation(size);
			this.setLocation(location);
		}

	}

	protected abstract Printer getPrinter();

	protected void stopActionPerformed() {
		// The listener is removed before the reader stops, so no sample events arrive while it
		// shuts down.
		if (this.profileReader != null) {
			this.profileReader.removeMediaProfilerListener(this);
			this.profileReader.stopProfiler();
			this.profileReader.disconnect(0);
			this.profileReader = null;
		}

		this.captureTimer.stop();

		updateStatus(this.resources.getMessage("profilingStoped"));

		// The save-needed flag is still false if no data reached the model since the capture
		// started, so the user is told nothing was captured.
		if (!this.saveNeeded) {
			JOptionPane.showMessageDialog(this, this.resources.getMessage("noDataCaptured"), "Information",
							JOptionPane.INFORMATION_MESSAGE);
		}

		this.actions[3].setEnabled(true);
		this.actions[4].setEnabled(false);
	}

	// isStarting guards against a second capture being started concurrently.
	protected void startCapture() {
		Printer printer = null;
		// The check and the set happen under one lock, so a second call returns at once instead of
		// starting another capture.
		synchronized (this) {
			if (isStarting) {
				return;
			}
			isStarting = true;

			this.actions[3].setEnabled(false); // Start Capture
		}

		boolean started = false;

		try {
			printer = this.getPrinter();

			String tempName = " [" + this.printerName + "] ";

			if (printer == null) {
				throw new ProfilerException(this.resources.getMessage("notFound1") + tempName
								+ this.resources.getMessage("notFound2"));
			}

			// committed to printer now, connecting...
			updateStatus(this.resources.getMessage("connecting") + tempName);

			this.profileReader = new ProfileReader(printer, this.model);
			if (!this.profileReader.waitUntilConnected()) {
				throw new ProfilerException(this.resources.getMessage("couldNotConnect") + tempName);
			}

			// The mode is a digit character: '1' for a normal profile, '2' when printProfile is
			// set, plus 2 on PROFILERV2 printers; for example printProfile with PROFILERV2 gives
			// '2'+2 = '4'. A printer with neither attribute is rejected.
			char mode = (this.printProfile ? '2' : '1');
			
			if (printer.checkPrinterAttribute("PROFILERV2")) {
				mode += 2;
			} else if (printer.checkPrinterAttribute("PROFILER")) { 
				// v1 is default
			} else {
				throw new ProfilerException(this.resources.getMessage("notSupported") + tempName);
			}

			this.printerInfo = printer.getPrinterInfo();

			proccessProfilerEvent(new MediaProfilerEvent(this, 11));

			// Old samples are cleared before the listener is added and the profiler starts, so new
			// data is never appended to the previous capture.
			this.model.clearSamples(); // clear current data before capture

			this.profileReader.addMediaProfilerListener(this);
			this.profileReader.startProfiler(mode);

			this.actions[4].setEnabled(true); // Stop Capture

			// data fields
			started = true;
			// The first successful capture is named ProfileCapture1, which saveAsActionPerformed
			// offers as the default file name.
			this.documentName = "ProfileCapture" + (captureCount++);
			this.file = null;

			setSaveNeeded(false);

			updateStatus(this.resources.getMessage("startedCapture") + tempName);
		} catch (ProfilerException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), this.resources.getTitle("information"),
							JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			updateStatus(this.resources.getMessage("unknownError") + ", " + e.getMessage());

		} finally {
			// Any failure before started is set disconnects the reader and enables Start again, so
			// the buttons match a stopped profiler.
			if (!started) {
				if (this.profileReader != null) {
					this.profileReader.disconnect();
					this.profileReader.removeMediaProfilerListener(this);
					this.profileReader = null;
				}

				this.actions[3].setEnabled(true); // Capture
			}
		}

		isStarting = false;
	}

	protected void openActionPerformed() {
		if (!checkSaveNeeded()) {
			return;
		}

		// Only a cancel stops here; any other dialog result goes on to read the selected file.
		int returnVal = this.fileHandler.showOpenDialog(this);
		if (returnVal == JFileChooser.CANCEL_OPTION) {
			return;
		}
		File selectedFile = this.fileHandler.getSelectedFile();

		if (selectedFile == null) {
			return;
		}
		try {
			// The file is rejected unless FileHandler reports this exact type value.
			if (FileHandler.getFileType(selectedFile) != 5066820) {
				throw new ProfilerException("Not a media profiler data file.");
			}
			// file type is valid; clean up
			clear();
			this.file = null;

			if (new ProfilerPropertyIO(selectedFile).read()) {
				throw new ProfilerException("Not a media profiler data file.");
			}

			this.file = selectedFile;
			this.documentName = this.file.getPath();

			// fire events to update graphs
			proccessProfilerEvent(new MediaProfilerEvent(this, 11));

			updateStatus(this.resources.getMessage("doneOpen"));

			// Deferred with invokeLater so the view is brought forward after the current event has
			// been handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					MediaProfiler.this.profileView.scrollToFront();
				}
			});
		} catch (ProfilerException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			updateStatus(ex.getMessage());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Unknown error while opening document\r\n\n" + "Cause: "
							+ ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			updateStatus(ex.getMessage());
		}
	}

	protected void saveActionPerformed() {
		if (this.file != null) {
			doSave(this.file);
		} else {
			saveAsActionPerformed();
		}
	}

	protected void saveAsActionPerformed() {
		if (this.file != null) {
			// When a file exists, the chooser starts from its path with its name prefilled;
			// otherwise it starts with the capture's document name.
			this.fileHandler.setCurrentDirectory(this.file.getPath());
			this.fileHandler.setFileName(this.file.getName());
		} else {
			this.fileHandler.setFileName(this.documentName);
		}

		// Only an approved choice saves; cancel or error leaves the document unchanged.
		if (this.fileHandler.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File tmpFile = this.fileHandler.getSelectedFile();
		if (tmpFile != null) {
			doSave(tmpFile);
		}
	}

	private void doSave(File file) {
		// The chosen file becomes the current document, so a later Save writes to it without a
		// dialog; the write result is not checked before the flag is cleared.
		this.file = file;

		this.documentName = file.getPath();

		new ProfilerPropertyIO(file).write();

		setSaveNeeded(false);
		updateStatus(this.resources.getMessage("profileSaved"));
	}

	public String getDeviceInfo(int infoIndex) {
		String result = "N/A";

		if (this.printerInfo != null) {
			// Index 2 gives the model, 3 the version and 4 the part number; any other index stays
			// "N/A".
			switch (infoIndex) {
				case 2:
					result = this.printerInfo.model;
					break;
				case 3:
					result = this.printerInfo.version;
					break;
				case 4:
					result = this.printerInfo.partNumber;
					break;
					default:
						break;
			}
		}
		// An empty value also reports "N/A"; for example getDeviceInfo(3) with an empty version
		// returns "N/A".
		return result.length() == 0 ? "N/A" : result;
	}

	public void processWindowEvent(WindowEvent we) {
		if (we.getID() == WindowEvent.WINDOW_CLOSING) {
			// Returning before super vetoes the close: the event is not passed on and the window
			// stays open.
			if (!checkSaveNeeded()) {
				return;
			}

			// Window geometry is written to profiler.ini before dispose, and the next start reads
			// it back in the constructor.
			new ProfilerPropertyIO().write();
			dispose();
		}
		super.processWindowEvent(we);
	}

	class ProfilerPropertyIO extends XmlPropertyIO {
		/**
		 * Mode 0 reads and writes a full profiler data file; mode 1 handles only window geometry
		 * in profiler.ini.
		 */
		private int mode = 0;

		public ProfilerPropertyIO() {
			this(propsFileName, 1);
		}

		public ProfilerPropertyIO(File file) {
			this(file.getPath(), 0);
		}

		private ProfilerPropertyIO(String fileName, int mode) {
			super(fileName, "MediaProfiler");
			this.mode = mode;
			this.version = "1.0";
		}

		public void extractProperties(Element base) {
			if (this.mode == 0) {
				extractProfilerData(base);
			} else {
				extractApplicationData(base);
			}
		}

		public void writeProperties(Element base) {
			if (this.mode == 0) {
				writeProfilerData(base);
			} else {
				writeApplicationData(base);
			}
		}

		private void extractProfilerData(Element base) {
			// Data files also hold window geometry, so opening one resizes and moves the frame.
			extractApplicationData(base);

			Element userData = base.getChild("UserData");
			MediaProfiler.this.setNotes(XmlUtils.getUTF8StringAttribute(userData, "notes", ""));

			String zoomFactor = XmlUtils.getStringAttribute(userData, "zoomFactor", "1.0");
			MediaProfiler.this.profileView.setZoomFactor(Float.parseFloat(zoomFactor));

			// A fresh default model supplies the fallback value for each missing attribute.
			DefaultMediaProfilerModel dftModel = new DefaultMediaProfilerModel();

			Element modelProperties = base.getChild("ModelProperties");
			MediaProfiler.this.model.setDynamicSensingEnabled(XmlUtils.getBooleanAttribute(modelProperties, "dynamicSensing", dftModel.isDynamicSensingEnabled()));
			MediaProfiler.this.model.setSensorType(XmlUtils.getIntAttribute(modelProperties, "sensorType", dftModel.getSensorType()));
			// sensorName is read only for sensor type 5, matching the condition under which
			// writeProfilerData writes it.
			if (MediaProfiler.this.model.getSensorType() == 5) {
				MediaProfiler.this.model.setSensorName(XmlUtils.getStringAttribute(modelProperties, "sensorName", "") );
			}

			int maxSampleValue = XmlUtils.getIntAttribute(modelProperties, "maxSampleValue", dftModel.getMaxSampleValue());
			MediaProfiler.this.model.setMaxSampleValue(maxSampleValue);
			MediaProfiler.this.model.setGapThreshHold(XmlUtils.getIntAttribute(modelProperties, "gapThreshold", dftModel.getGapThreshHold()));
			MediaProfiler.this.model.setPaperOutThreshHold(XmlUtils.getIntAttribute(modelProperties, "paperOutThreshold", dftModel.getPaperOutThreshHold()));
			MediaProfiler.this.model.setUnitOfMeasure(XmlUtils.getIntAttribute(modelProperties, "sampleUnit", dftModel.getSampleUnit()));
			MediaProfiler.this.model.setSampleResolution(XmlUtils.getIntAttribute(modelProperties, "sampleResolution", dftModel.getSampleResolution()));

			Element deviceInfo = base.getChild("DeviceInfo");
			PrinterInfo dftInfo = new PrinterInfo();
			MediaProfiler.this.printerInfo.model = XmlUtils.getUTF8StringAttribute(deviceInfo, "model", dftInfo.model);
			MediaProfiler.this.printerInfo.version = XmlUtils.getUTF8StringAttribute(deviceInfo, "version", dftInfo.version);
			MediaProfiler.this.printerInfo.partNumber = XmlUtils.getUTF8StringAttribute(deviceInfo, "partNumber", dftInfo.partNumber);

			try {
				Element sampleData = base.getChild("SampleData");
				// Stored compressed
				int sampleCount = XmlUtils.getIntAttribute(sampleData, "sampleCount", 0);
				int[] sampleDate = new int[sampleCount];

				byte[] sensorData = HttpUtils.getUnCompressedBinary(XmlUtils.getStringAttribute(sampleData, "sensorData", ""));

				// A maxSampleValue above 255 means two big-endian bytes per sample, otherwise one;
				// for example 0x01 0x2C gives 300.
				if (maxSampleValue > 255) {
					for (int i = 0; i < sampleDate.length; i++) {
						sampleDate[i] = (sensorData[i * 2] & 0xff) << 8;
						sampleDate[i] |= sensorData[i * 2 + 1] & 0xff;
					}
				} else {
					for (int i = 0; i < sampleDate.length; i++) {
						sampleDate[i] = sensorData[i] & 0xff;
					}
				}

				// Dynamic values go into the upper 16 bits above the sensor value; a sensor value
				// of 300 with dynamic value 5 gives 0x0005012C.
				if (MediaProfiler.this.model.isDynamicSensingEnabled()) {
					byte[] dynamicData = HttpUtils.getUnCompressedBinary(XmlUtils.getStringAttribute(sampleData, "dynamicData", ""));

					if (maxSampleValue > 255) {
						for (int i = 0; i < sampleDate.length; i++) {
							sampleDate[i] |= (dynamicData[i * 2] & 0xff) << 24;
							sampleDate[i] |= (dynamicData[i * 2 + 1] & 0xff) << 16;
						}
					} else {
						for (int i = 0; i < sampleDate.length; i++) {
							sampleDate[i] |= (dynamicData[i] & 0xff) << 16;
						}
					}
				}
				// Any exception here, such as a missing SampleData element or too few decoded
				// bytes, is ignored before this call, so the model stays empty.
				MediaProfiler.this.model.addSamples(sampleDate);

			} catch (Exception e) {

			}
		}

		public void writeProfilerData(Element base) {

			writeApplicationData(base);

			// Each section is a child element of base, matching the names extractProfilerData
			// reads.
			Element userData = new Element("UserData");
			base.addContent(userData);
			XmlUtils.setUTF8StringAttribute(userData, "notes", MediaProfiler.this.notes, "");
			XmlUtils.setStringAttribute(userData, "zoomFactor", "" + MediaProfiler.this.profileView.getZoomFactor(), "1.0");

			DefaultMediaProfilerModel dftModel = new DefaultMediaProfilerModel();

			Element modelProperties = new Element("ModelProperties");
			base.addContent(modelProperties);
			XmlUtils.setBooleanAttribute(modelProperties, "dynamicSensing", MediaProfiler.this.model.isDynamicSensingEnabled(), dftModel.isDynamicSensingEnabled());
			XmlUtils.setIntAttribute(modelProperties, "sensorType", MediaProfiler.this.model.getSensorType(), dftModel.getSensorType());
			// sensorName is written only for sensor type 5, the same condition extractProfilerData
			// uses.
			if (MediaProfiler.this.model.getSensorType() == 5) {
				XmlUtils.setStringAttribute(modelProperties, "sensorName", MediaProfiler.this.model.getSensorName(), "");
			}
			XmlUtils.setIntAttribute(modelProperties, "maxSampleValue", MediaProfiler.this.model.getMaxSampleValue(), dftModel.getMaxSampleValue());
			XmlUtils.setIntAttribute(modelProperties, "gapThreshold", MediaProfiler.this.model.getGapThreshHold(), dftModel.getGapThreshHold());
			XmlUtils.setIntAttribute(modelProperties, "paperOutThreshold", MediaProfiler.this.model.getPaperOutThreshHold(), dftModel.getPaperOutThreshHold());
			XmlUtils.setIntAttribute(modelProperties, "sampleUnit", MediaProfiler.this.model.getSampleUnit(), dftModel.getSampleUnit());
			XmlUtils.setIntAttribute(modelProperties, "sampleResolution", MediaProfiler.this.model.getSampleResolution(), dftModel.getSampleResolution());


			Element deviceInfo = new Element("DeviceInfo");
			base.addContent(deviceInfo);
			if (MediaProfiler.this.printerInfo != null) {
				PrinterInfo dftInfo = new PrinterInfo();
				XmlUtils.setUTF8StringAttribute(deviceInfo, "model", MediaProfiler.this.printerInfo.model, dftInfo.model);
				XmlUtils.setUTF8StringAttribute(deviceInfo, "version", MediaProfiler.this.printerInfo.version, dftInfo.version);
				XmlUtils.setUTF8StringAttribute(deviceInfo, "partNumber", MediaProfiler.this.printerInfo.partNumber, dftInfo.partNumber);
			}

			try {
				Element sampleData = new Element("SampleData");
				base.addContent(sampleData);

				int sampleCount = MediaProfiler.this.model.getSampleCount();
				XmlUtils.setIntAttribute(sampleData, "sampleCount", sampleCount, 0);

				sampleData.addContent(new Comment("\n")); // format encoded
															// string for users

				// Save compressed
				ByteArrayOutputStream baos = new ByteArrayOutputStream(sampleCount * 2);
				// This width test must match the one in extractProfilerData; write(int) keeps only
				// the low 8 bits, so sample >> 8 stores the high byte and the pair is big-endian.
				if (MediaProfiler.this.model.getMaxSampleValue() > 255) {
					for (int i = 0; i < sampleCount; i++) {
						int sample = MediaProfiler.this.model.getSampleAt(i);
						baos.write(sample >> 8);
						baos.write(sample & 0xff);
					}
				} else {
					for (int i = 0; i < sampleCount; i++) {
						baos.write(MediaProfiler.this.model.getSampleAt(i));
					}
				}
				XmlUtils.setStringAttribute(sampleData, "sensorData", HttpUtils.getCompressedBinary(baos.toByteArray()), "");

				if (MediaProfiler.this.model.isDynamicSensingEnabled()) {

					// The same buffer is reused for the dynamic values, which are written at the
					// same width as the sensor values.
					baos.reset();

					if (MediaProfiler.this.model.getMaxSampleValue() > 255) {
						for (int i = 0; i < sampleCount; i++) {
							int sample = MediaProfiler.this.model.getDynamicSampleAt(i);
							baos.write(sample >> 8);
							baos.write(sample & 0xff);
						}
					} else {
						for (int i = 0; i < sampleCount; i++) {
							baos.write(MediaProfiler.this.model.getDynamicSampleAt(i));
						}
					}
					sampleData.addContent(new Comment("\n")); // format encoded
																// string for
																// users
					XmlUtils.setStringAttribute(sampleData, "dynamicData", HttpUtils.getCompressedBinary(baos.toByteArray()), "");
				}

			} catch (Exception e) {

			}
		}

	}

	protected void extractApplicationData(Element base) {
		Element applicationData = base.getChild("ApplicationData");
		// A file without ApplicationData leaves the window as it is.
		if (applicationData != null) {
			Dimension size = new Dimension(640, 480);
			size.width = XmlUtils.getIntAttribute(applicationData, "width", size.width);
			size.height = XmlUtils.getIntAttribute(applicationData, "height", size.height);
			this.setSize(size);

			Point p = DialogManager.getCenterLocation(size);
			p.x = XmlUtils.getIntAttribute(applicationData, "xPos", p.x);
			p.y = XmlUtils.getIntAttribute(applicationData, "yPos", p.y);
			this.setLocation(p);

			// The saved extended state is applied as stored, with NORMAL as the default.
			this.setExtendedState(XmlUtils.getIntAttribute(applicationData, "state", Frame.NORMAL));
		}
	}

	protected void writeApplicationData(Element base) {
		Element applicationData = new Element("ApplicationData");
		base.addContent(applicationData);

		// Geometry comes from RestoreMonitor instead of the frame's current bounds.
		Point p = this.restoreMonitor.getRestoreLocation();
		Dimension size = this.restoreMonitor.getRestoreSize();

		XmlUtils.setIntAttribute(applicationData, "width", size.width, 640);
		XmlUtils.setIntAttribute(applicationData, "height", size.height, 480);
		XmlUtils.setIntAttribute(applicationData, "xPos", p.x, 0);
		XmlUtils.setIntAttribute(applicationData, "yPos", p.y, 0);

		// The ICONIFIED bit is cleared, so a state saved while minimized and maximized is stored
		// as maximized only.
		XmlUtils.setIntAttribute(applicationData, "state", this.getExtendedState() & ~JFrame.ICONIFIED, Frame.NORMAL);
	}

}
