/*
 * Runs a media-profiler capture window. runProfile gets a device from the subclass's findDevice
 * and opens a StatusChannel that fills the shared SampleBuffer, and stop tears that channel down
 * again. The buffer reports back through bufferChanged, which pushes settings, and only the
 * samples not yet shown, into the base frame's model. The nested ProfileDataFile reads and writes
 * XML in one of two forms: a capture document holding settings, device info and Base64 sample
 * data, or the profiler.ini file holding only window placement. profiler.ini is read at
 * construction and written on close. actions[3] is disabled while a capture starts or runs, and
 * actions[4] is enabled only once it has started.
 */
package com.dalvivik.pma.event;

import com.dalvivik.pma.profiler.BufferEvent;
import com.dalvivik.pma.profiler.ProfileEvent;
import com.dalvivik.pma.profiler.ProfilerListener;
import com.dalvivik.pma.profiler.SampleBuffer;
import com.dalvivik.pma.profiler.StatusChannel;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.ui.WindowPlacement;
import com.dalvivik.pma.util.AttributeHelper;
import com.dalvivik.pma.util.Base64Codec;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.XmlPropertyIO;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Comment;
import org.jdom.Element;

public abstract class ProfilerFrame extends com.dalvivik.pma.profiler.ProfilerFrame
    implements ProfilerListener {
    /**
     * Settings file in the working directory; the no-argument ProfileDataFile reads it at
     * construction and writes it when the window closes.
     */
    private static String profilerIniPath = System.getProperty("user.dir") +
        System.getProperty("file.separator") + "profiler.ini";
    /**
     * Shared by all frames and bumped only after a successful start, so captures are named
     * ProfileCapture1, ProfileCapture2 and so on.
     */
    private static int captureCount = 1;

    /**
     * Set by runProfile, cleared by stop, and cleared again in runProfile's finally block when a
     * start fails.
     */
    private StatusChannel connection = null;
    /**
     * Set inside the synchronized block and cleared when runProfile returns, whether the start
     * worked or not.
     */
    private volatile boolean capturing = false;
    /**
     * Replaced by the session state of the device a capture starts on, and filled from the
     * DeviceInfo element when a document is opened; getFieldText reads it.
     */
    private PrinterInfo deviceInfo = new PrinterInfo();
    private ExtensionFileChooser fileChooser =
        new ExtensionFileChooser("mpd", "Media Profiler Data");
    /**
     * Null for a new capture, which makes save() fall through to saveAs().
     */
    private File currentFile = null;
    private WindowPlacement windowLayout = new WindowPlacement(this);
    // The capture buffer the status channel fills; shown through the base frame's model.
    private SampleBuffer document = new SampleBuffer();
    /**
     * Count of buffer samples already pushed into the model; showSamples sends only those past it.
     */
    private int shownSamples = 0;

    public ProfilerFrame() {
       // Registering here lets every later buffer change reach bufferChanged.
       document.addListener(this);
       // A true result from read() is handled as a failed read, here and in open(), so the window
       // then falls back to 640x480 centered on screen.
       if (new ProfileDataFile().read()) {
           Dimension screenSize = new Dimension(640, 480);
           setSize(screenSize);
           setLocation(DialogPlacer.centeredLocation(screenSize));
       }
    }

    /**
     * Returning null makes runProfile report that no device was found.
     */
    protected abstract PrinterSession findDevice();

    @Override
    protected void stop() {
        // The listener is removed before the channel is stopped and aborted, and the field is
        // cleared so the next runProfile builds a fresh channel.
        if (connection != null) {
            connection.removeListener(this);
            connection.stop();
            connection.abort(0);
            connection = null;
        }
        runTimer.stop();
        setStatus(resources.getString("profilingStoped"));
        // The modified flag marks whether any data arrived since runProfile reset it with
        // setDirty(false).
        if (!modified) {
            JOptionPane.showMessageDialog(this, resources.getString("noDataCaptured"),
                "Information", JOptionPane.INFORMATION_MESSAGE);
        }
        // Reverses the action states that runProfile set when the capture started.
        actions[3].setEnabled(true);
        actions[4].setEnabled(false);
    }

    @Override
    protected void runProfile() {
        boolean started = false;
        String suffix = "";

        // Checking and setting capturing under the frame's lock lets only one caller through at a
        // time; a call made while a start is in progress returns at once.
        synchronized(this) {
            if (capturing)
                return;
            else
                capturing = true;

            actions[3].setEnabled(false);
        }

        try {
            PrinterSession device = findDevice();
            // Built from profileSource and appended to every status and error message of this
            // start attempt.
            suffix = " [" + profileSource + "] ";

            if (device == null)
                throw new ProfilerException(this, resources.getString("notFound1") + suffix +
                    resources.getString("notFound2"));

            setStatus(resources.getString("connecting") + suffix);
            // The channel writes into the shared document buffer; the finally block detaches it
            // again if any later step fails.
            connection = new StatusChannel(device, document);

            if (!connection.waitForCompletion())
                throw new ProfilerException(this, resources.getString("couldNotConnect") +
                    suffix);

            // Example: with printProfile false the mode is '1', and a device reporting PROFILERV2
            // turns it into '3'; a print profile gives '2' or '4'.
            char mode = printProfile ? '2' : '1';

            // Version 2 profilers use the mode codes shifted by two
            if (device.hasStatus("PROFILERV2"))
                mode+= 2;
            else if (!device.hasStatus("PROFILER"))
                throw new ProfilerException(this, resources.getString("notSupported") +
                    suffix);

            deviceInfo = device.getSessionState();

            // Sends the same ProfileEvent type open() sends after loading, and clears the buffer
            // before this frame listens to the channel and the mode is set.
            onChange(new ProfileEvent(this, 11));
            document.clear();
            connection.addListener(this);
            connection.setMode(mode);
            actions[4].setEnabled(true);
            // From here on the finally block leaves the channel open; any exception thrown earlier
            // leaves started false.
            started = true;

            profileName = "ProfileCapture" + captureCount++;
            // A new capture has no file yet, so a later save() goes through saveAs() with the
            // ProfileCapture name suggested.
            currentFile = null;
            setDirty(false);
            setStatus(resources.getString("startedCapture")+ suffix);
        } catch(ProfilerException pe) {
            // A ProfilerException carries a message for the user and is shown in a dialog; any
            // other exception only reaches the status bar.
            JOptionPane.showMessageDialog(this, pe.getMessage(),
                resources.getLabel("information"), JOptionPane.INFORMATION_MESSAGE);
        } catch(Exception ex) {
            setStatus(resources.getString("unknownError") + ", " + ex.getMessage());
        } finally {
            // Undoes a partial start: the channel is detached and dropped, and the start action is
            // enabled again.
            if (!started) {
                if (connection != null) {
                    connection.detach();
                    connection.removeListener(this);
                    connection = null;
                }
                actions[3].setEnabled(true);
            }
        }

        // Cleared on both success and failure, so it blocks only overlapping calls while a start
        // is in progress.
        capturing = false;
    }

    @Override
    protected void open() {
        // Nothing happens unless the user agrees to drop unsaved data, picks a file, and the
        // chooser returns one.
        if (!confirmDiscard())
            return;
        if (fileChooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
            return;
        File file = fileChooser.getSelectedFile();
        if (file == null)
            return;
        try {
           // Media profiler data files are identified by the "MPD" signature
           if (ExtensionFileChooser.extensionHash(file) != 0x004D5044)
              throw new ProfilerException(this, "Not a media profiler data file.");
           // The old data is cleared and currentFile nulled before reading, so a failed read
           // leaves an empty document bound to no file.
           reset();
           currentFile = null;
           // Read in document mode, which also restores window placement, settings, device info
           // and samples.
           if (new ProfileDataFile(file).read())
               throw new ProfilerException(this, "Not a media profiler data file.");
           currentFile = file;
           profileName = currentFile.getPath();
           onChange(new ProfileEvent(this, 11));
           setStatus("done opening document.");
           // Posted to the event queue, so the view scrolls only after this handler has returned.
           SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  view.scrollToStart();
               }
           });
        } catch(ProfilerException pe) {
           JOptionPane.showMessageDialog(this, pe.getMessage(), "Error",
               JOptionPane.ERROR_MESSAGE);
           setStatus(pe.getMessage());
        } catch(Exception ex) {
           JOptionPane.showMessageDialog(this,
               "Unknown error while opening document\r\n\nCause: " +
               ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
           setStatus(ex.getMessage());
        }
    }

    @Override
    protected void save() {
        if (currentFile != null)
            saveToFile(currentFile);
        else
           saveAs();
    }

    @Override
    protected void saveAs() {
        if (currentFile != null) {
           // Prefills the chooser with the current file's location and name; a new capture gets
           // its ProfileCapture name instead.
           ExtensionFileChooser.setCurrentDir(currentFile.getPath());
           fileChooser.setFileName2(currentFile.getName());
        }
        else
           fileChooser.setFileName2(profileName);

        // Cancelling leaves the document unsaved and currentFile unchanged.
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = fileChooser.getSelectedFile();

        if (file != null)
           saveToFile(file);
    }

    private void saveToFile(File file) {
        // Binding the file first makes later save() calls reuse it; the dirty flag is cleared once
        // write returns.
        currentFile = file;
        profileName = file.getPath();
        new ProfileDataFile(file).write();
        setDirty(false);
        setStatus("profiler data saved.");
    }

    @Override
    public String getFieldText(int key) {
        // Keys 2, 3 and 4 give the device's model, version and part number; any other key, a null
        // deviceInfo or an empty value gives N/A.
        String item = "N/A";

        if (deviceInfo != null) {
            switch(key) {
            case 2:
                item = deviceInfo.model;
                break;
            case 3:
                item = deviceInfo.version;
                break;
            case 4:
                item = deviceInfo.partNumber;
                break;
            }
        }
        return (item.length() == 0) ? "N/A" : item;
    }

    @Override
    protected void reset() {
        // The shared buffer is cleared together with the base frame's state, so an opened file
        // starts from an empty buffer.
        document.clear();
        super.reset();
    }

    /**
     * Shows the capture buffer in the base frame's model: settings as they change, new samples
     * as they arrive; a status channel's appended data marks the capture as running.
     */
    public void bufferChanged(BufferEvent event) {
        switch (event.getType()) {
        case BufferEvent.DATA_APPENDED:
            onChange(new ProfileEvent(this, ProfileEvent.EVENT_RUNNING));
            break;
        case BufferEvent.DATA_CHANGED:
            showSamples();
            break;
        case BufferEvent.DATA_CLEARED:
            // Zeroing shownSamples makes the next showSamples start again from the buffer's first
            // sample.
            shownSamples = 0;
            model.clear();
            break;
        // Every other event type copies all seven settings from the buffer into the model.
        default:
            model.setMaxValue(document.getMaxValue());
            model.setDualChannel(document.isDynamic());
            model.setTypeIndex(document.getPageCount());
            model.setResolution(document.getCurrentValue());
            model.setSampleRate(document.getPaperOutValue());
            model.setUnitIndex(document.getModeIndex());
            model.setWindowSize(document.getResolution());
        }
    }

    private void showSamples() {
        // Example: with 10 samples in the buffer and 7 shown, len is 3 and indices 7 to 9 are
        // sent; zero or less means nothing new.
        int len = document.getPageLength() - shownSamples;
        if (len <= 0)
            return;
        if (document.isDynamic()) {
            // The model takes two-channel samples as bytes: all marks, then all gaps.
            byte[] bytes = new byte[len * 2];
            for (int i = 0; i < len; i++) {
                // Values above 255 are clamped to 0xFF before the cast. Example with len 3: the
                // second new sample's mark goes to bytes[1] and its gap to bytes[4].
                bytes[i] = (byte) Math.min(0xFF, document.getMarkValue(shownSamples + i));
                bytes[len + i] = (byte) Math.min(0xFF, document.getGapValue(shownSamples + i));
            }
            model.addSamples(bytes);
        } else {
            int[] values = new int[len];
            for (int i = 0; i < len; i++)
                values[i] = document.getMarkValue(shownSamples + i);
            model.addSamples(values);
        }
        // Advancing by len sends each sample to the model once, however many change events arrive.
        shownSamples += len;
    }

    @Override
    public void processWindowEvent(WindowEvent e) {
       if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          // If the user keeps unsaved data, the method returns without passing the event to the
          // base class, so the window stays open.
          if (!confirmDiscard())
             return;
          // Writes the settings file, which in that mode holds only window placement.
          new ProfileDataFile().write();
          dispose();
       }
       super.processWindowEvent(e);
    }

    protected void restoreWindowState(Element value) {
        // Without an ApplicationData child the window keeps its current size and position.
        Element elem = value.getChild("ApplicationData");

        if (elem != null) {
            Dimension screenSize = new Dimension(640, 480);

            // Missing attributes fall back to 640x480, a position centered for the restored size,
            // and the normal state.
            screenSize.width = AttributeHelper.getInt(elem, "width", screenSize.width);
            screenSize.height = AttributeHelper.getInt(elem, "height", screenSize.height);
            setSize(screenSize);

            Point position = DialogPlacer.centeredLocation(screenSize);

            position.x = AttributeHelper.getInt(elem, "xPos", position.x);
            position.y = AttributeHelper.getInt(elem, "yPos", position.y);
            setLocation(position);
            setExtendedState(AttributeHelper.getInt(elem, "state", Frame.NORMAL));
        }
    }

    protected void saveWindowState(Element parent) {
        Element elem = new Element("ApplicationData");

        parent.addContent(elem);

        // Placement comes from windowLayout rather than from the frame's current bounds.
        Point position = windowLayout.getPosition();
        Dimension screenSize = windowLayout.getSize();

        AttributeHelper.setIntIfChanged(elem, "width", screenSize.width, 640);
        AttributeHelper.setIntIfChanged(elem, "height", screenSize.height, 480);
        AttributeHelper.setIntIfChanged(elem, "xPos", position.x, 0);
        AttributeHelper.setIntIfChanged(elem, "yPos", position.y, 0);
        // The ICONIFIED bit is masked off, so a window minimized when saved is restored
        // unminimized.
        AttributeHelper.setIntIfChanged(elem, "state", getExtendedState() & ~Frame.ICONIFIED,
            Frame.NORMAL);
    }

    /**
     * Binds an XML file with a MediaProfiler root to this frame; the mode set by the constructor
     * makes the two callbacks handle either a full document or only window placement.
     */
    class ProfileDataFile extends XmlPropertyIO {
        // 0 = profile data document, 1 = application settings file
        private int mode = 0;

        public ProfileDataFile() {
            // The settings file at profilerIniPath, handled in mode 1.
            this(profilerIniPath, 1);
        }

        public ProfileDataFile(File file) {
           // A capture document, handled in mode 0.
           this(file.getPath(), 0);
        }

        private ProfileDataFile(String path, int mode) {
            super(path, "MediaProfiler");
            this.mode = mode;
            version = "1.0";
        }

        @Override
        public void extractProperties(Element profilerElement) {
            if (mode == 0)
                readProfileData(profilerElement);
            else
               restoreWindowState(profilerElement);
        }

        @Override
        public void writeProperties(Element profilerElement) {
            if (mode == 0)
                writeProfileData(profilerElement);
            else
               saveWindowState(profilerElement);
        }

        private void readProfileData(Element profilerElement) {
            // A document carries its own window placement, read the same way as from the settings
            // file.
            restoreWindowState(profilerElement);

            Element elem = profilerElement.getChild("UserData");

            setNotes(AttributeHelper.getString(elem, "notes", ""));

            String factor = AttributeHelper.getString(elem, "zoomFactor", "1.0");

            view.setZoom(Float.parseFloat(factor));
            elem = profilerElement.getChild("ModelProperties");

            // A fresh buffer supplies the default for each setting the file omits.
            SampleBuffer buffer = new SampleBuffer();

            document.setPacked(AttributeHelper.getBoolean(elem, "dynamicSensing",
               buffer.isDynamic()));
            document.setType(AttributeHelper.getInt(elem, "sensorType", buffer.getPageCount()));
            // Only sensor type 5 stores a custom name.
            if (document.getPageCount() == 5)
                document.setCustomTypeName(AttributeHelper.getString(elem, "sensorName", ""));

            // maxValue also selects the one- or two-byte sample width used when decoding below.
            int maxValue = AttributeHelper.getInt(elem, "maxSampleValue",
               buffer.getMaxValue());

            document.setMaxValue(maxValue);
            document.setOffset(AttributeHelper.getInt(elem, "gapThreshold",
                buffer.getCurrentValue()));
            document.setStart(AttributeHelper.getInt(elem, "paperOutThreshold",
                buffer.getPaperOutValue()));
            document.setIndex(AttributeHelper.getInt(elem, "sampleUnit",
                buffer.getModeIndex()));
            document.setLimit(AttributeHelper.getInt(elem, "sampleResolution",
                buffer.getResolution()));

            Element infoElement = profilerElement.getChild("DeviceInfo");
            PrinterInfo info = new PrinterInfo();
            // Missing device attributes take the values of a new PrinterInfo.
            deviceInfo.model = AttributeHelper.getString(infoElement, "model", info.model);
            deviceInfo.version = AttributeHelper.getString(infoElement, "version",
                info.version);
            deviceInfo.partNumber = AttributeHelper.getString(infoElement, "partNumber",
                info.partNumber);

            try {
                Element dataElement = profilerElement.getChild("SampleData");
                // Any exception while decoding, such as data shorter than sampleCount implies, is
                // swallowed by the empty catch; since appendInts comes last, no samples are
                // appended then.
                int samples[] = new int[AttributeHelper.getInt(dataElement, "sampleCount", 0)];
                byte data[] = Base64Codec.decode(
                    AttributeHelper.getString(dataElement, "sensorData", ""));

                // Samples above one byte are stored as two big-endian bytes
                if (maxValue > 0xFF)
                    for (int i = 0; i < samples.length; i++) {
                        // Example: bytes 0x01 and 0x2C give (1 << 8) | 44 = 300.
                        samples[i] = (data[i * 2] & 0x000000FF) << 8;
                        samples[i] |= (data[i * 2 + 1] & 0x000000FF);
                    }
                else
                    for (int i = 0; i < samples.length; i++)
                        samples[i] = (data[i] & 0x000000FF);
                // Dynamic values go into the upper half of each sample
                if (document.isDynamic()) {
                    data = Base64Codec.decode(
                        AttributeHelper.getString(dataElement, "dynamicData", ""));
                    if (maxValue > 0xFF)
                        for (int i = 0; i < samples.length; i++) {
                            // Example: dynamic bytes 0x00 and 0x05 put 5 into bits 16 to 23,
                            // leaving the mark value in the low 16 bits as it was.
                            samples[i] |= (data[i * 2] & 0x000000FF) << 24;
                            samples[i] |= (data[i * 2 + 1] & 0x000000FF) << 16;
                        }
                    else
                        for (int i = 0; i < samples.length; i++)
                            samples[i] |= (data[i] & 0x000000FF) << 16;
                }
                document.appendInts(samples);
            } catch(Exception ex) {}
        }

        public void writeProfileData(Element profilerElement) {
            // Stores window placement in the document too, mirroring readProfileData.
            saveWindowState(profilerElement);

            Element elem = new Element("UserData");

            profilerElement.addContent(elem);
            AttributeHelper.setStringIfChanged(elem, "notes", notes, "");
            AttributeHelper.setStringIfChanged(elem, "zoomFactor", "" + view.getZoom(), "1.0");
            elem = new Element("ModelProperties");

            // Each setting is compared with a fresh buffer's default, the same defaults
            // readProfileData falls back to.
            SampleBuffer buffer = new SampleBuffer();

            profilerElement.addContent(elem);
            AttributeHelper.setBooleanIfChanged(elem, "dynamicSensing", document.isDynamic(),
                buffer.isDynamic());
            AttributeHelper.setIntIfChanged(elem, "sensorType", document.getPageCount(),
                buffer.getPageCount());
            if (document.getPageCount() == 5)
                AttributeHelper.setStringIfChanged(elem, "sensorName", document.getModeName(), "");
            AttributeHelper.setIntIfChanged(elem, "maxSampleValue", document.getMaxValue(),
               buffer.getMaxValue());
            AttributeHelper.setIntIfChanged(elem, "gapThreshold", document.getCurrentValue(),
               buffer.getCurrentValue());
            AttributeHelper.setIntIfChanged(elem, "paperOutThreshold",
               document.getPaperOutValue(), buffer.getPaperOutValue());
            AttributeHelper.setIntIfChanged(elem, "sampleUnit", document.getModeIndex(),
               buffer.getModeIndex());
            AttributeHelper.setIntIfChanged(elem, "sampleResolution", document.getResolution(),
               buffer.getResolution());

            Element infoElement = new Element("DeviceInfo");
            profilerElement.addContent(infoElement);
            if (deviceInfo != null) {
                PrinterInfo info = new PrinterInfo();
                AttributeHelper.setStringIfChanged(infoElement, "model", deviceInfo.model, info.model);
                AttributeHelper.setStringIfChanged(infoElement, "version", deviceInfo.version,
                   info.version);
                AttributeHelper.setStringIfChanged(infoElement, "partNumber", deviceInfo.partNumber,
                   info.partNumber);
            }

            try {
                Element dataElement = new Element("SampleData");

                profilerElement.addContent(dataElement);

                // Written first so the reader can size its sample array before decoding.
                int sampleCount = document.getPageLength();

                AttributeHelper.setIntIfChanged(dataElement, "sampleCount", sampleCount, 0);
                dataElement.addContent(new Comment("\n"));

                // Sized for the two-byte case; the stream grows if it needs more.
                ByteArrayOutputStream stream = new ByteArrayOutputStream(
                    sampleCount * 2);

                if (document.getMaxValue() > 0xFF)
                    for (int i = 0; i < sampleCount; i++) {
                        int value = document.getMarkValue(i);

                        // ByteArrayOutputStream.write keeps only the low 8 bits, so 300 is written
                        // as 0x01 then 0x2C, the order readProfileData expects.
                        stream.write(value >> 8);
                        stream.write(value & 0xFF);
                    }
                 else
                     for (int i = 0; i < sampleCount; i++)
                        stream.write(document.getMarkValue(i));
                 AttributeHelper.setStringIfChanged(dataElement, "sensorData",
                     Base64Codec.encode(stream.toByteArray()), "");
                 if (document.isDynamic()) {
                     // The stream is reused for the gap values, written at the same width as the
                     // marks so the reader decodes both with one maxValue.
                     stream.reset();
                     if (document.getMaxValue() > 0xFF)
                         for (int i = 0; i < sampleCount; i++) {
                             int value = document.getGapValue(i);
                             stream.write(value >> 8);
                             stream.write(value & 0xFF);
                         }
                     else
                         for (int i = 0; i < sampleCount; i++)
                             stream.write(document.getGapValue(i));
                     dataElement.addContent(new Comment("\n"));
                     AttributeHelper.setStringIfChanged(dataElement, "dynamicData",
                         Base64Codec.encode(stream.toByteArray()), "");
                 }
            } catch(Exception ex) {}
        }
    };
}
