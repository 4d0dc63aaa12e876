// Part of the stand-in printer (stands in for a printer's own menu tree): the menus the stand-in holds, given
// out as the menu structure (INITCFGS), as the configuration language text (INITCFGL) and as the factory settings.
package standin.printer;

import java.util.Map;

final class MenuTable {
  private MenuTable() {
  }

  /** tag, type, numbers (.e: default; .i: default, step, min, max), children, English text. */
  private static final String[][] MENUS = {
      {"save_menu", ".a", "", "media_menu print_menu display_lan guardsave quick_menu", "Configuration"},
      {"media_menu", ".a", "", "media_type paper_width", "Media"},
      {"media_type", ".e", "0", "mt_direct mt_transfer", "Media Type"},
      {"mt_direct", "", "", "", "Direct Thermal"},
      {"mt_transfer", "", "", "", "Thermal Transfer"},
      {"paper_width", ".i", "400", "1 100 850", "Paper Width: %.2d%tin"},
      {"print_menu", ".a", "", "print_speed darkness emulation", "Print Control"},
      {"print_speed", ".i", "6", "1 2 10", "Print Speed: %d%tIPS"},
      {"darkness", ".i", "15", "1 0 30", "Darkness: %d"},
      {"emulation", ".e", "0", "em_pgl em_lp em_zgl", "Emulation"},
      {"em_pgl", "", "", "", "PGL"},
      {"em_lp", "", "", "", "Line Printer"},
      {"em_zgl", "", "", "", "ZGL"},
      {"display_lan", ".e", "0", "eng_lan", "Display Language"},
      {"eng_lan", "", "", "", "English"},
      // the program asks whether a configuration is protected before it sends it
      {"guardsave", ".e", "0", "gs_off gs_on", "Protect Configuration"},
      {"gs_off", "", "", "", "Off"},
      {"gs_on", "", "", "", "On"},
      // the menus the speed keys and the ODV quality wizard ask for (^K M, ^K I, ^K H)
      {"quick_menu", ".a", "", "eFormSizeUnit physinchlength physmmlength mediasensor runcalibrate transcalvalue"
          + " iTransPOThresh printintensity printspeed printfmmspeed eVerifyEnable eVerifyEnable2d xClearData eTelemOutput"
          + " eTelemData eSblContrastOnOf eQZOnOff pctdecode decodability eVerifyAction eNumCodes ptests diPrintHeadDPI"
          + " iRfidFormLength iRfidTIDLower iRfidTIDUpper",
          "Speed Keys"},
      {"eFormSizeUnit", ".e", "0", "fsu_in fsu_mm", "Form Size Unit"},
      {"fsu_in", "", "", "", "Inches"},
      {"fsu_mm", "", "", "", "Millimeters"},
      {"physinchlength", ".i", "400", "1 10 2200", "Label Length: %.2d%tin"},
      {"physmmlength", ".i", "1016", "1 25 5588", "Label Length: %d%tmm"},
      {"mediasensor", ".e", "0", "ms_gap ms_mark ms_cont ms_advgap ms_advmark", "Media Sensing"},
      {"ms_gap", "", "", "", "Gap"},
      {"ms_mark", "", "", "", "Mark"},
      {"ms_cont", "", "", "", "Continuous"},
      {"ms_advgap", "", "", "", "Advanced Gap"},
      {"ms_advmark", "", "", "", "Advanced Mark"},
      {"runcalibrate", ".x", "", "", "Run Calibration"},
      {"transcalvalue", ".i", "128", "1 0 255", "Gap Threshold: %d"},
      {"iTransPOThresh", ".i", "40", "1 0 255", "Paper Out Threshold: %d"},
      {"printintensity", ".i", "15", "1 0 30", "Print Intensity: %d"},
      {"printspeed", ".i", "6", "1 2 10", "Print Speed: %d%tIPS"},
      // one entry per speed 1..10 IPS; the program shows the first printspeed-maximum of them
      {"printfmmspeed", ".e", "5", "mm25 mm51 mm76 mm102 mm127 mm152 mm178 mm203 mm229 mm254", "Print Speed"},
      {"mm25", "", "", "", "25 mm/s"},
      {"mm51", "", "", "", "51 mm/s"},
      {"mm76", "", "", "", "76 mm/s"},
      {"mm102", "", "", "", "102 mm/s"},
      {"mm127", "", "", "", "127 mm/s"},
      {"mm152", "", "", "", "152 mm/s"},
      {"mm178", "", "", "", "178 mm/s"},
      {"mm203", "", "", "", "203 mm/s"},
      {"mm229", "", "", "", "229 mm/s"},
      {"mm254", "", "", "", "254 mm/s"},
      {"eVerifyEnable", ".e", "0", "opt_off opt_on", "Validator"},
      {"eVerifyEnable2d", ".e", "0", "opt_off opt_on", "2D Validator"},
      {"opt_off", "", "", "", "Off"},
      {"opt_on", "", "", "", "On"},
      {"xClearData", ".x", "", "", "Clear Validator Data"},
      {"eTelemOutput", ".e", "0", "to_off to_port to_both", "Validator Output"},
      {"to_off", "", "", "", "Off"},
      {"to_port", "", "", "", "Host Port"},
      {"to_both", "", "", "", "Host Port and Log"},
      {"eTelemData", ".e", "0", "td_summary td_detail", "Validator Data"},
      {"td_summary", "", "", "", "Summary"},
      {"td_detail", "", "", "", "Detail"},
      {"eSblContrastOnOf", ".e", "1", "opt_off opt_on", "Symbol Contrast"},
      {"eQZOnOff", ".e", "1", "opt_off opt_on", "Quiet Zone"},
      {"pctdecode", ".i", "70", "1 0 100", "Percent Decode: %d"},
      {"decodability", ".i", "50", "1 0 100", "Decodability: %d"},
      {"eVerifyAction", ".e", "0", "va_reprint va_stop va_cont", "Validator Action"},
      {"va_reprint", "", "", "", "Reprint"},
      {"va_stop", "", "", "", "Stop"},
      {"va_cont", "", "", "", "Continue"},
      {"eNumCodes", ".i", "1", "1 1 20", "Barcodes per Label: %d"},
      {"ptests", ".i", "0", "1 0 11", "Print Test: %d"},
      {"diPrintHeadDPI", ".i", "203", "1 203 600", "Print Head: %d%tDPI"},
      // the RFID calibration: form length (1/100 in) and the tag's TID range
      {"iRfidFormLength", ".i", "412", "1 0 9999", "RFID Form Length: %.2d%tin"},
      {"iRfidTIDLower", ".i", "4660", "1 0 99999999", "RFID TID Lower: %d"},
      {"iRfidTIDUpper", ".i", "14811188", "1 0 99999999", "RFID TID Upper: %d"},
  };

  /** The row of a menu tag, or null. */
  static String[] find(String tag) {
    for (String[] m : MENUS) {
      if (m[0].equals(tag)) {
        return m;
      }
    }
    return null;
  }

  /** The menu structure: "( tag type numbers children )" a line. */
  static String structure() {
    StringBuilder b = new StringBuilder();
    for (String[] m : MENUS) {
      if (!m[1].isEmpty()) {
        b.append("( ").append(m[0]).append(' ').append(m[1]).append(' ').append((m[2] + " " + m[3]).trim()).append(" )\r\n");
      }
    }
    return b.toString();
  }

  static boolean has(String tag) {
    for (String[] m : MENUS) {
      if (m[0].equals(tag)) {
        return true;
      }
    }
    return false;
  }

  /** The language text (only English is held): "( tag " text " )" a line. */
  static String text() {
    StringBuilder b = new StringBuilder();
    for (String[] m : MENUS) {
      b.append("( ").append(m[0]).append(" \" ").append(m[4]).append(" \" )\r\n");
    }
    return b.toString();
  }

  /** Puts the default settings as records of configuration cfg: cfg digit, 8 hex value, 2 hex access, tag, type. */
  static void defaults(int cfg, Map<String, String> records) {
    for (String[] m : MENUS) {
      // an executable (.x) holds no setting
      if (!m[1].isEmpty() && !m[1].equals(".x")) {
        long v = m[2].isEmpty() ? 0 : Long.parseLong(m[2]);
        records.put(m[0], (char) ('0' + cfg) + String.format("%08X", v & 0xFFFFFFFFL) + "00" + m[0] + " " + m[1] + " ");
      }
    }
  }
}
