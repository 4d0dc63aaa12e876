package com.dalvivik.pma.profiler;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;

import javax.swing.event.EventListenerList;

/**
 * Runs a media profile on a printer and fills a profiler model with what it sends.
 * "^U P" + mode starts profiling ('1'/'2' short info records, '3'/'4' the PROFILERV2 long ones),
 * "^U P0" stops it. Stream ****PRFI carries ASCII info records ended by ACK, stream ****PRFS the
 * sample bytes (two bytes per sample, high first, in modes above '2'; with dynamic sensing the
 * second half of a batch holds the dynamic values).
 */
public class ProfileReader extends DefaultPrinterObserver {

	private static final String INFO_STREAM = "****PRFI";
	private static final String DATA_STREAM = "****PRFS";

	private DefaultMediaProfilerModel model;
	private EventListenerList listenerList = new EventListenerList();
	private ByteArrayOutputStream record = new ByteArrayOutputStream();
	private char mode = '1';
	private Thread reader = null;
	private volatile boolean stopReader = false;

	public ProfileReader(Printer printer, DefaultMediaProfilerModel model) {
		super(printer);
		this.model = model;
	}

	public void addMediaProfilerListener(MediaProfilerListener l) {
		listenerList.add(MediaProfilerListener.class, l);
	}

	public void removeMediaProfilerListener(MediaProfilerListener l) {
		listenerList.remove(MediaProfilerListener.class, l);
	}

	/**
	 * Starts the stream reader (once) and the profile in the given mode.
	 */
	public void startProfiler(char mode) {
		this.mode = mode;
		if (reader == null) {
			stopReader = false;
			printer.addStreamReader(this, INFO_STREAM);
			printer.addStreamReader(this, DATA_STREAM);
			reader = new Thread("ProfileReader") {
				public void run() {
					readStreams();
				}
			};
			reader.start();
		}
		printer.sendCommand("\u0015P" + mode, true);
	}

	public void stopProfiler() {
		printer.sendCommand("\u0015P0", true);
		if (reader != null) {
			stopReader = true;
			try {
				reader.join(2000);
			} catch (InterruptedException e) {
			}
			reader = null;
			printer.removeStreamReader(this, INFO_STREAM);
			printer.removeStreamReader(this, DATA_STREAM);
		}
	}

	private void readStreams() {
		while (!stopReader) {
			boolean idle = true;
			if (printer.getAvailable(this, INFO_STREAM) != 0) {
				handleInfo(printer.getBytes(this, INFO_STREAM));
				idle = false;
			}
			if (printer.getAvailable(this, DATA_STREAM) != 0) {
				handleSamples(printer.getBytes(this, DATA_STREAM));
				idle = false;
			}
			if (idle) {
				PpmUtils.pause(50);
			}
		}
	}

	private void handleInfo(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 6) {
				parseRecord(record.toByteArray());
				record.reset();
			} else {
				record.write(data[i]);
			}
		}
	}

	/**
	 * Short record: gap threshold (3), paper out threshold (3), dots printed (4), length (4),
	 * sensor type (2), dynamic flag (1). Long record: maximum sample value (5), gap threshold (5),
	 * paper out threshold (5), dots printed (4), length (4), name length (2), sensor name, dynamic
	 * flag (1).
	 */
	private void parseRecord(byte[] r) {
		try {
			if (mode > '2') {
				model.setMaxSampleValue(Integer.parseInt(new String(r, 0, 5).trim()));
				model.setGapThreshHold(Integer.parseInt(new String(r, 5, 5).trim()));
				model.setPaperOutThreshHold(Integer.parseInt(new String(r, 10, 5).trim()));
				int nameLength = Integer.parseInt(new String(r, 23, 2).trim());
				model.setSensorName(new String(r, 25, nameLength));
				model.setSensorType(5);
				model.setDynamicSensingEnabled(r[25 + nameLength] != '0');
			} else {
				model.setMaxSampleValue(255);
				model.setGapThreshHold(Integer.parseInt(new String(r, 0, 3).trim()));
				model.setPaperOutThreshHold(Integer.parseInt(new String(r, 3, 3).trim()));
				model.setSensorType(Integer.parseInt(new String(r, 14, 2).trim()));
				model.setDynamicSensingEnabled(r[16] != '0');
			}
		} catch (Exception e) {
			// a short or malformed record leaves the model as it was
		} finally {
			MediaProfilerEvent.fireProfilerEvent(MediaProfilerEvent.PROFILER_INFO_RECEIVED, this, listenerList);
		}
	}

	private void handleSamples(byte[] b) {
		if (mode > '2') {
			int[] samples;
			if (model.isDynamicSensingEnabled()) {
				int half = b.length / 2;
				samples = new int[b.length / 4];
				for (int j = 0; j < samples.length; j++) {
					samples[j] = ((b[j * 2] & 0xff) << 8) | (b[j * 2 + 1] & 0xff);
					samples[j] |= ((b[half + j * 2] & 0xff) << 24) | ((b[half + j * 2 + 1] & 0xff) << 16);
				}
			} else {
				samples = new int[b.length / 2];
				for (int j = 0; j < samples.length; j++) {
					samples[j] = ((b[j * 2] & 0xff) << 8) | (b[j * 2 + 1] & 0xff);
				}
			}
			model.addSamples(samples);
		} else {
			model.addSamples(b);
		}
		MediaProfilerEvent.fireProfilerEvent(MediaProfilerEvent.SAMPLES_RECIEVED, this, listenerList);
	}
}
