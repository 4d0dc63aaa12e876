package com.dalvivik.pma.update;

import com.dalvivik.pma.device.Printer;

import java.io.File;
import java.net.URL;

/**
 * Finds the printer type (such as CD-G09) of a printer: the printer's current configuration
 * printout (^E A) is matched against the emulation table (EmulationRepository) that lies beside
 * the CD table, in emulation.xml. The first emulation with a target whose line rules all hold
 * gives the type.
 */
public class TypeOfEmulation {

    /** Name of the emulation table beside the CD table. */
    public static final String TABLE_NAME = "emulation.xml";

    protected EmulationRepository table;
    private String[] lines = new String[0];

    /**
     * Loads the emulation table that lies beside the CD table: cdPath is the path of the CD
     * table file (or its directory), a File, or the URL of a repository.
     */
    public void init(Object cdPath) {
        table = new EmulationRepository();
        Object source = null;
        try {
            if (cdPath instanceof URL) {
                source = new URL((URL)cdPath, TABLE_NAME);
            } else if (cdPath != null) {
                File f = (cdPath instanceof File) ? (File)cdPath : new File(cdPath.toString());
                source = new File(f.isDirectory() ? f : f.getAbsoluteFile().getParentFile(), TABLE_NAME);
            }
        } catch (java.net.MalformedURLException e) {
            source = null;
        }
        table.setSource(source);
        table.load();
    }

    public String GetTypeOfEmulation(Printer printer) {
        return GetTypeOfEmulation(printer, null);
    }

    /**
     * Reads the printer's current configuration printout and matches it.
     * @return the emulation id, or null when none matches
     */
    public String GetTypeOfEmulation(Printer printer, Object owner) {
        if (printer == null || table == null) {
            return null;
        }
        return match(printer.getConfig("A", owner));
    }

    /**
     * Matches a configuration printout against the table.
     * @return the emulation id, or null when none matches
     */
    public String match(String printout) {
        lines = printout.split("\n", -1);
        if (printout.endsWith("\n")) {
            String[] l = new String[lines.length - 1];
            System.arraycopy(lines, 0, l, 0, l.length);
            lines = l;
        }
        for (int a = 0; a < table.getEmulationCount(); a++) {
            for (int b = 0; b < table.getTargetCount(a); b++) {
                if (targetHolds(a, b)) {
                    return table.getEmulationId(a);
                }
            }
        }
        return null;
    }

    private boolean targetHolds(int a, int b) {
        for (int c = 0; c < table.getLineCount(a, b); c++) {
            int lineNumber = table.getLineNumber(a, b, c);
            String text = table.getLineText(a, b, c);
            boolean startOfLine = table.isStartOfLine(a, b, c).equals("true");
            boolean containsText = table.isContainsText(a, b, c).equals("true");
            if (lineNumber < 0) {
                return false;
            }
            if (table.isCheckRest(a, b, c).equals("true")) {
                // the text is searched from that line to the end
                boolean found = false;
                for (int n = lineNumber; n < lines.length && !found; n++) {
                    found = lineMatches(lines[n], text, startOfLine);
                }
                if (found != containsText) {
                    return false;
                }
            } else if (lineNumber >= lines.length || !lineMatches(lines[lineNumber], text, startOfLine)) {
                return false;
            }
        }
        return true;
    }

    private static boolean lineMatches(String line, String text, boolean startOfLine) {
        return startOfLine ? line.trim().startsWith(text) : line.indexOf(text) >= 0;
    }
}
