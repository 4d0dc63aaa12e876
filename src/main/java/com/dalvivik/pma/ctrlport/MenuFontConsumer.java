package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.oppanel.MenuFontRepository;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Uploads a menu font (^K P + type) from the printer on stream INITMFNT and
 * hands it to the MenuFontRepository.
 */
public class MenuFontConsumer extends DefaultStreamConsumer {

  private MenuFontConsumer(Printer printer) {
    super(printer, 16384);
  }

  /**
   * Uploads one font type; blocks until the font is received.
   *
   * @param printer the printer to upload the font from
   * @param type    font type, see MenuFontRepository
   */
  public static void upload(Printer printer, int type) {
    if (printer == null || type < MenuFontRepository.TYPE_MIN || type > MenuFontRepository.TYPE_MAX)
      return;
    if (type == MenuFontRepository.TYPE_ASIAN && !printer.isUTF8())
      return; // the printer has no font of this type

    MenuFontConsumer consumer = new MenuFontConsumer(printer);
    if (!printer.getExclusiveAccess(consumer))
      return;
    try {
      DefaultPrinterObserver observer = printer.getObserverForExclusiveOwner(consumer);
      if (observer == null)
        return;
      DefaultReader reader = new DefaultReader(consumer, "INITMFNT");
      reader.start();
      printer.sendCommand(PmaCtrlPort.PCPC_UPLOAD_MENU_FONT + type, false, consumer);
      while (!consumer.isComplete())
        PpmUtils.pause(10);
      reader.dispose();
      observer.disconnect();
      MenuFontRepository.parseMenuFont(printer, type, consumer.getData());
    }
    finally {
      printer.giveUpExclusiveAccess(consumer, 0);
    }
  }
}
