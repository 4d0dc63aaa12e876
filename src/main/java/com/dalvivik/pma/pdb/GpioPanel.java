/*
 * Adapts the GPIO configuration editor to the product frame. It picks the GPIO model from a system
 * property, hides the help menu, and moves the map file _gpiomap.dat to and from a printer chosen
 * through the parent frame. Downloads run on a new thread as a file download task, while uploads
 * run on the calling thread and load the fetched bytes into the editor. Entry loading, entry
 * saving and the about box do nothing here.
 */
package com.dalvivik.pma.pdb;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

import org.jdom.Element;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.gpio.GpioConfigFrame;
import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.FileDataBlock;
import com.dalvivik.pma.util.FileDownloadTask;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.ResourceUiFactory;

public class GpioPanel  extends GpioConfigFrame
{

  protected PrinterProperties lastUploadProps = null;
  protected PrinterProperties lastDownloadProps = null;

  private ProductFrame parent = null;


  public GpioPanel(ProductFrame p)
  {
    try
    {
      // When GPIO_VERSION is unset the basic manager is assumed and the model is left as is; only
      // "ADV_GPIOManager" switches it.
      String gpioType = System.getProperty("GPIO_VERSION", "BAS_GPIOManager");
      if (gpioType.equals("ADV_GPIOManager"))
      {
        GpioProperties.setPrinterModel(1);
      }

      ResourceUiFactory.findItem(getJMenuBar(),"help").setVisible(false);
      // Assigned after the menu lookup, so an exception there, which the catch below ignores,
      // leaves parent null.
      parent = p;
    }
    catch(Exception e)
    {
    }
  }

  public void saveEntry(Element e)
  {
  }

  public void refresh()
  {
    // Refreshing asks whether to discard unsaved changes and hides the panel unless the user
    // cancels.
    confirmClose();
  }

  protected boolean confirmClose()
  {
    int r = confirmDiscardChanges();
    if(r != JOptionPane.CANCEL_OPTION)
    {
      this.setVisible(false);
      return true;
    }
    return false;
  }

  protected void downloadData(byte[] data)
  {
    PrinterConnection p = getDownloadTarget();
    if(p != null)
    {
      GpioPanel thisPanel = this;
      FileDataBlock block = new FileDataBlock("_gpiomap.dat", "GPIO", data, (byte) 65);
      new Thread(new FileDownloadTask(parent,thisPanel, p, block)).start();
    }

  }

  protected void runOperation()
  {
    PrinterConnection p = getUploadTarget();
    if(p != null)
    {
      FileUploader upload = new FileUploader();

      upload.addObserver(
        new Observer()
        {
          public void update(Observable observable, Object message)
          {
            GpioPanel.super.showStatus( (String) message, 10 );
          }
        }
      );

      BundleEntry block = upload.openFile(p, "_gpiomap.dat" );
      if(block != null)
      {
        showStatus("File uploaded", 8 );
        loadFromBytes(block.getData());
        // The uploaded map is treated as new unsaved content: it has no current file and is marked
        // modified.
        currentFile = null;
        setModified(true);
      }
    }
  }

  public void loadEntry(org.jdom.Element e)
  {
  }


  public void showAbout( boolean quitGood )
  {
  }


  protected PrinterConnection getDownloadTarget()
  {
    PrinterProperties props = null;
    PrinterConnection p = null;
    JCheckBoxMenuItem useLastSelected = (JCheckBoxMenuItem)ResourceUiFactory.findItem(getJMenuBar(), "jcbDownUseLastSelected");

    // Both branches prompt through the parent frame; they differ only in that this branch leaves
    // the remembered download properties unchanged.
    if(useLastSelected.getState() && (lastDownloadProps != null) && !lastDownloadProps.getName().equals("GPIO_Dummy"))
    {
      p = parent.promptForPrinter( this );
    }
    else
    {
      p = parent.promptForPrinter( this );
      if(p != null)
      {
        lastDownloadProps = p.getProperties();
      }
    }

    return p;
  }

  protected PrinterConnection getUploadTarget()
  {
    PrinterProperties props = null;
    PrinterConnection p = null;
    JCheckBoxMenuItem useLastSelected = (JCheckBoxMenuItem)ResourceUiFactory.findItem(getJMenuBar(), "jcbUpUseLastSelected");

    // Same rule as getDownloadTarget, using the upload menu item and lastUploadProps.
    if(useLastSelected.getState() && (lastUploadProps != null) && !lastUploadProps.getName().equals("GPIO_Dummy"))
    {
      p = parent.promptForPrinter( this );
    }
    else
    {
      p = parent.promptForPrinter( this );
      if(p != null)
      {
        lastUploadProps = p.getProperties();
      }
    }


    return p;
  }

}
