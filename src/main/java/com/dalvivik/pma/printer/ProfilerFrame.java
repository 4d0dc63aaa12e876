/*
 * Captures media profile data from a printer, shows it, and stores it in XML files, while window
 * geometry is kept in a separate profiler.ini in the working directory. runProfile gets a
 * connection from the subclass's findDevice, opens a MediaProfiler session over the shared model,
 * checks for the PROFILER feature, reads printer info and starts profiling; stop tears that
 * session down. Opening and saving go through the inner ProfileDocument: in format 0 it reads and
 * writes notes, zoom, model properties, device info and compressed sample bytes, and in format 1
 * only window state. The capturing flag and the enabling of actions[3] and actions[4] keep
 * captures from overlapping.
 */
package com.dalvivik.pma.printer;


import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.profiler.DefaultProfileModel;
import com.dalvivik.pma.profiler.MediaProfiler;
import com.dalvivik.pma.profiler.ProfileEvent;
import com.dalvivik.pma.util.CompressionCodec;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.util.XmlUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;

public abstract class ProfilerFrame extends com.dalvivik.pma.profiler.ProfilerFrame
{
  /**
   * Path of profiler.ini in the JVM's working directory, joined with the platform file separator;
   * only the no-argument ProfileDocument uses it.
   */
  private static String profilerIniPath = System.getProperty("user.dir")
      + System.getProperty("file.separator") + "profiler.ini";
  /**
   * Shared by all frames and post-incremented, so the first capture is named "ProfileCapture1",
   * the next "ProfileCapture2", and so on.
   */
  private static int captureCount = 1;

  private MediaProfiler session = null;
  /**
   * Volatile because runProfile clears it outside its synchronized block.
   */
  private volatile boolean capturing = false;
  /**
   * Replaced by PrinterInfo.queryPrinter on connect and filled from the file on open; getFieldText
   * and writeProfileData read it.
   */
  private PrinterInfo deviceInfo = new PrinterInfo();
  private FileHandler fileChooser = new FileHandler("mpd", "Media Profiler Data");
  /**
   * Null until a file is opened or saved; each new capture sets it back to null, so save() then
   * goes through saveAs().
   */
  private File currentFile = null;

  /**
   * A null result makes runProfile report that no device was found.
   */
  protected abstract PrinterConnection findDevice();

  /**
   * setSize runs before the document is read, so values saved in profiler.ini replace 640x480, and
   * the defaults stay when the file has no ApplicationData.
   */
  public ProfilerFrame()
  {
    setSize(640, 480);

    ActionRegistry.register(this);

    // initialize our profiler document
    ProfilerFrame.ProfileDocument doc = new ProfileDocument();
    doc.read();
  }

/**  util methods start here
 */

  protected void stop()
  {
    if (session != null) // might happen in case of exceptions
    {
      // The listener is removed first, so no profiler events reach this frame while the session is
      // stopped and cancelled.
      session.removeProfilerListener(this);
      session.stopProfiling();
      session.cancel(0);
      session = null;
    }

    runTimer.stop();
    setStatus(resources.getText("profilingStoped"));
    // A dialog reports that no data was captured when the inherited modified flag is false.
    if (!modified)
    {
      JOptionPane.showMessageDialog(this, resources.getText("noDataCaptured"), "Information",
          JOptionPane.INFORMATION_MESSAGE);
    }

    // Reverses runProfile's enabling: actions[3] on again, actions[4] off.
    actions[3].setEnabled(true);
    actions[4].setEnabled(false);
  }

  protected void runProfile()
  {
    synchronized (this)
    {
      // The check and set happen under the lock, so a second call made while a capture is starting
      // returns at once.
      if (capturing)
      {
        return;
      }
      capturing = true;

      actions[3].setEnabled(false); // disable capture action
    }

    boolean success = false;
    try
    {
      PrinterConnection maint = findDevice(); // abstract method

      String message1 = " [" + profileSource + "] ";
      if (maint == null)
      {
        throw new ProfilerException(this, resources.getText("notFound1") + message1
            + resources.getText("notFound2"));
      }

      // connect, then see if device is supported
      setStatus(resources.getText("connecting") + message1);
      // The session is stored before the checks below, so the finally block can detach it if they
      // fail.
      session = new MediaProfiler(maint, model);
      // A false result from waitForResult is reported as a failed connection.
      if (!session.waitForResult())
      {
        throw new ProfilerException(this, resources.getText("couldNotConnect") + message1);
      }
      if (!maint.hasFeature("PROFILER"))
      {
        throw new ProfilerException(this, resources.getText("notSupported") + message1);
      }

      // read printer information
      deviceInfo = PrinterInfo.queryPrinter(maint);
      // Raises the same ProfileEvent code open() raises after loading a document.
      onChange(new ProfileEvent(this, 11));

      // start collecting profile data
      model.clear();
      // The model is cleared before the listener is added, so old samples are gone before new ones
      // arrive.
      session.addProfilerListener(this);
      // Passes '2' when printProfile is set, otherwise '1'.
      session.startProfiling(printProfile ? '2' : '1');

      // ready it
      actions[4].setEnabled(true);
      // Set only once every step above has passed; the finally block uses it to decide on cleanup.
      success = true;

      profileName = "ProfileCapture" + (captureCount++);
      currentFile = null;

      setDirty(false);
      setStatus(resources.getText("startedCapture") + message1);
    } catch (ProfilerException pe)
    {
      JOptionPane.showMessageDialog(this, pe.getMessage(), resources
          .getLabel("information"), JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception x) // just in case
    {
      setStatus(resources.getText("unknownError") + ", " + x.getMessage());
    } finally
    {
      // On any failure the half-made session is detached and dropped, and actions[3] is enabled
      // again so the user can retry.
      if (!success)
      {
        if (session != null)
        {
          session.detach();
          session.removeProfilerListener(this);
          session = null;
        }
        actions[3].setEnabled(true);
      }
    }
    // Cleared after the finally block; volatile makes the change visible to later calls on other
    // threads.
    capturing = false;
  }

/**  File operations start here
 */

  protected void open()
  {
    // Returns without doing anything if the user declines to discard unsaved data.
    if (!confirmDiscard())
    {
      return;
    }

    fileChooser.showOpenDialog(ProfilerFrame.this);
    File selected = fileChooser.getSelectedFile();

    // A cancelled dialog gives null and leaves the current data untouched.
    if (selected == null)
    {
      return;
    }
    try
    {
      // file must start with the "MPD" signature
      if (FileHandler.getFileType(selected) != 0x4D5044)
      {
        throw new ProfilerException(ProfilerFrame.this, "Not a media profiler data file.");
      }
      // Current data is cleared and currentFile set before reading, because the read fills the
      // shared model and view.
      reset(); // clear current data and view
      currentFile = selected;

      // read document content
      if (new ProfileDocument(currentFile).read())
      {
        throw new ProfilerException(ProfilerFrame.this, "Not a media profiler data file.");
      }

      // refresh UI based on new data
      profileName = currentFile.getPath();
      onChange(new ProfileEvent(this, 11));
      setStatus("done opening document.");

      // invokeLater queues the scroll behind the pending UI updates caused by the load.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          view.scrollToStart();
        }
      });
    } catch (ProfilerException pe)
    {
      JOptionPane.showMessageDialog(ProfilerFrame.this, pe.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);

      setStatus(pe.getMessage());
    } catch (Exception x) // just in case
    {
      JOptionPane.showMessageDialog(ProfilerFrame.this,
          "Unknown error while opening document\r\n\nCause: " + x.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);

      setStatus(x.getMessage());
    }
  }

  protected void save()
  {
    if (currentFile != null)
    {
      saveToFile(currentFile);
    }
    else
    {
      saveAs();
    }
  }

  protected void saveAs()
  {
    // The chooser starts in the current file's directory with its name; with no file it offers the
    // profile name, such as "ProfileCapture2".
    if (currentFile != null)
    {
      FileHandler.setCurrentDirectory(currentFile.getPath());
      fileChooser.setFileName(currentFile.getName());
    }
    else
    {
      fileChooser.setFileName(profileName);
    }

    // do a save as
    fileChooser.showSaveDialog(this);
    File newFile = fileChooser.getSelectedFile();
    if (newFile != null)
    {
      saveToFile(newFile);
    }
  }

  /**
   * The file becomes current before writing; the file constructor leaves format at 0, so the full
   * profile data is written. The dirty flag is cleared whatever write() returns.
   */
  private void saveToFile(File file)
  {
    currentFile = file;
    profileName = currentFile.getPath();
    new ProfileDocument(currentFile).write();

    setDirty(false);
    setStatus("profiler data saved.");
  }

  /** Returns interesting information about the printer. */
  public String getFieldText(int index)
  {
    String name = "N/A";
    if (deviceInfo != null)
    {
      switch (index)
      {
        case 2:
          name = deviceInfo.model;
          break;
        case 3:
          name = deviceInfo.version;
          break;
        case 4:
          name = deviceInfo.partNumber;
          break;
      }
    }
    return (name.length() == 0) ? "N/A" : name;
  }

  public void processWindowEvent(WindowEvent ev)
  {
    if (ev.getID() == WindowEvent.WINDOW_CLOSING)
    {
      // Returning without calling super keeps the window open when the user declines to discard.
      if (!confirmDiscard())
      {
        return;
      }
      // save window state to the defaults file
      new ProfileDocument().write();
      dispose();
    }
    super.processWindowEvent(ev);
  }

  protected void loadWindowState(Element root)
  {
    // Without ApplicationData the geometry is left as it is; each missing attribute falls back to
    // the current value.
    Element node = root.getChild("ApplicationData");
    if (node != null)
    {
      // restore window size
      Point pos = getLocation();
      Dimension size = getSize();

      size.width = XmlUtils.getIntAttribute(node, "width", size.width);
      size.height = XmlUtils.getIntAttribute(node, "height", size.height);
      setSize(size);

      pos.x = XmlUtils.getIntAttribute(node, "xPos", pos.x);
      pos.y = XmlUtils.getIntAttribute(node, "yPos", pos.y);
      setLocation(pos);
    }
  }

  protected void saveWindowState(Element root)
  {
    Element node = new Element("ApplicationData");
    root.addContent(node);

    // remember window size
    Point pos = getLocation();
    Dimension size = getSize();

    // Width and height are passed with 600 and 480, position with 0.
    XmlUtils.setIntAttribute(node, "width", size.width, 600);
    XmlUtils.setIntAttribute(node, "height", size.height, 480);
    XmlUtils.setIntAttribute(node, "xPos", pos.x, 0);
    XmlUtils.setIntAttribute(node, "yPos", pos.y, 0);
  }

  /**
   * An document class for persisting and restoring profile data to/from an XML
   * file. A simple one version mechanism is used to decide between default
   * property load/save, or full data load/save.
   */
  class ProfileDocument extends XmlPropertyIO
  {
    /**
     * 0 means full profile data, 1 means window attributes only; only the no-argument constructor
     * sets 1.
     */
    private int format = 0;

    public ProfileDocument()
    {
      super(profilerIniPath, "MediaProfiler");
      this.version = "1.0";
      // A document built this way targets profiler.ini, not a data file.
      this.format = 1; // save only window attributes
    }

    public ProfileDocument(File file)
    {
      super(file.getPath(), "MediaProfiler");
      this.version = "1.0";
    }

    /**
     * Called with the root element during a read; the format chosen at construction picks the
     * branch.
     */
    public void extractProperties(Element root)
    {
      if (format == 0)
      {
        readProfileData(root);
      }
      else
      {
        loadWindowState(root);
      }
    }

    public void writeProperties(Element root)
    {
      if (format == 0)
      {
        writeProfileData(root);
      }
      else
      {
        saveWindowState(root);
      }
    }

    /**
     * Reads the elements in the same order writeProfileData creates them.
     */
    private void readProfileData(Element root)
    {
      // restore window size
      loadWindowState(root);

      // restore user data
      Element node = root.getChild("UserData");

      setNotes(XmlUtils.getUTF8StringAttribute(node, "notes", ""));

      String text = XmlUtils.getStringAttribute(node, "zoomFactor", "1.0");
      view.setZoom(Float.parseFloat(text));

      // ModelProperties portion
      DefaultProfileModel defs = new DefaultProfileModel();
      node = root.getChild("ModelProperties");

      // These attribute names must match writeProfileData exactly; any missing one falls back to a
      // fresh DefaultProfileModel.
      model.setDualChannel(XmlUtils.getBooleanAttribute(node, "dynamicSensing", defs.isDynamic()));
      model.setTypeIndex(XmlUtils.getIntAttribute(node, "sensorType", defs.getMode()));
      model.setMaxValue(XmlUtils.getIntAttribute(node, "maxSampleValue", defs.getHeight()));
      model.setResolution(XmlUtils.getIntAttribute(node, "gapThreshold", defs.getStep()));
      model.setSampleRate(XmlUtils.getIntAttribute(node, "paperOutThreshold", defs.getPaperOut()));

      model.setUnitIndex(XmlUtils.getIntAttribute(node, "sampleUnit", defs.getUnitType()));
      model.setWindowSize(XmlUtils.getIntAttribute(node, "sampleResolution", defs.getDpi()));

      // DeviceInfo portion
      node = root.getChild("DeviceInfo");
      // A fresh PrinterInfo only supplies defaults; the values go into the existing deviceInfo.
      PrinterInfo dinfo = new PrinterInfo();

      deviceInfo.model = XmlUtils.getUTF8StringAttribute(node, "model", dinfo.model);
      deviceInfo.version = XmlUtils.getUTF8StringAttribute(node, "version", dinfo.version);
      deviceInfo.partNumber = XmlUtils.getUTF8StringAttribute(node, "partNumber", dinfo.partNumber);

      try
      {
        // SampleData portion
        node = root.getChild("SampleData");
        XmlUtils.getIntAttribute(node, "sampleCount", 0);

        byte[] temp, data;
        temp = CompressionCodec.decodeAndDecompress(XmlUtils.getStringAttribute(node, "sensorData", ""));
        // model.isDynamic() is checked after setDualChannel was applied above. When it is true,
        // dynamicData is appended after sensorData, so 500 samples give a 1000-byte array: 500
        // index bytes, then 500 value bytes.
        if (model.isDynamic())
        {
          ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
          bos.write(temp);
          temp = CompressionCodec.decodeAndDecompress(XmlUtils.getStringAttribute(node, "dynamicData", ""));
          bos.write(temp);
          data = bos.toByteArray();
        }
        else
        {
          data = temp;
        }

        // Exceptions in this section are ignored, so a damaged SampleData that fails before
        // addSamples leaves the properties above loaded without samples.
        model.addSamples(data);
      } catch (Exception x)
      { // just in case
        /* ignored */
      }
    }

    /**
     * Writes window state, user data, model properties, device info and samples as child elements
     * of root.
     */
    public void writeProfileData(Element root)
    {
      saveWindowState(root);
      Element node = new Element("UserData");
      root.addContent(node);

      // save user data
      XmlUtils.setUTF8StringAttribute(node, "notes", notes, "");
      // The zoom float is stored as text, which readProfileData parses back with Float.parseFloat.
      XmlUtils.setStringAttribute(node, "zoomFactor", "" + view.getZoom(), "1.0");

      // ModelProperties portion
      DefaultProfileModel defs = new DefaultProfileModel();
      node = new Element("ModelProperties");
      root.addContent(node);

      XmlUtils.setBooleanAttribute(node, "dynamicSensing", model.isDynamic(), defs.isDynamic());
      XmlUtils.setIntAttribute(node, "sensorType", model.getMode(), defs.getMode());
      XmlUtils.setIntAttribute(node, "maxSampleValue", model.getHeight(), defs.getHeight());
      XmlUtils.setIntAttribute(node, "gapThreshold", model.getStep(), defs.getStep());
      XmlUtils.setIntAttribute(node, "paperOutThreshold", model.getPaperOut(), defs.getPaperOut());

      XmlUtils.setIntAttribute(node, "sampleUnit", model.getUnitType(), defs.getUnitType());
      XmlUtils.setIntAttribute(node, "sampleResolution", model.getDpi(), defs.getDpi());

      // DeviceInfo portion
      node = new Element("DeviceInfo");
      root.addContent(node);

      // With deviceInfo null, an empty DeviceInfo element is still written.
      if (deviceInfo != null)
      {
        PrinterInfo dinfo = new PrinterInfo();

        XmlUtils.setUTF8StringAttribute(node, "model", deviceInfo.model, dinfo.model);
        XmlUtils.setUTF8StringAttribute(node, "version", deviceInfo.version, dinfo.version);
        XmlUtils.setUTF8StringAttribute(node, "partNumber", deviceInfo.partNumber, dinfo.partNumber);
      }
      try
      {
        // SampleData portion
        node = new Element("SampleData");
        root.addContent(node);

        int length = model.getLength();
        XmlUtils.setIntAttribute(node, "sampleCount", length, 0);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
        for (int i = 0; i < length; i++)
        {
          // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each sample takes one
          // byte; a value of 300 is stored as 44.
          bos.write(model.indexAt(i));
        }

        // save main sensor data
        XmlUtils.setStringAttribute(node, "sensorData", CompressionCodec.compressAndEncode(bos.toByteArray()),
            "");

        if (model.isDynamic())
        {
          // reset empties the buffer so the second pass holds only the valueAt bytes, in the same
          // sample order.
          bos.reset();
          for (int i = 0; i < length; i++)
          {
            bos.write(model.valueAt(i));
          }

          // save dynamic sensor data portion
          XmlUtils.setStringAttribute(node, "dynamicData", CompressionCodec
              .compressAndEncode(bos.toByteArray()), "");
        }

      } catch (Exception x)
      { // just in case
        /* ignored */
      }
    }
  }
}
