package com.dalvivik.pma.update;

import com.dalvivik.pma.status.PrinterSession;

/**
 * A class for matching a printer to a configuration table.
 * Each ConfigMatcher instance should only be used to match a single printer and should then be thrown away.
 * It is not thread safe.
 */
public class ConfigMatcher {
    
    /* these fields used by the matching methods */
    protected PrinterSession printer;
    /**
     * Per-match state; one instance matches one printer, not from several threads.
     */
    protected String response = null;
    protected int position = 0;
    protected String line = null;
    protected byte[] responseBytes;
    protected int groupCount = 0;
    protected int itemCount = 0;
    protected int entryCount = 0;
    protected EmulationRepository table;
    
    /**
     * Attempt to match a printer to a line configuration.
     * 
     * @param printer the printer to be interrogated.
     * @return the group ID of the matched group, or null if not matched.
     */
    public String match(PrinterSession printer) {
        
        // Call load() first, because table is null until then.
        return matchWithOptions(printer, null);
        
    }
    
    /**
     * Attempt to match a printer to a line configuration.
     * 
     * @param printer the printer to be interrogated.
     * @param option an object to be passed to queryConfigData()
     * @return the group ID of the matched group, or null if not matched.
     */
    public String matchWithOptions(PrinterSession printer, Object option) {
      
        // Table layout: emulation groups, each with targets, each with line rules. A group matches
        // when every rule of any one of its targets holds.
        boolean groupFound = false;
        
        int a = 0;
        int successfulGroupIndex = 0;
        int successfulTargetIndex = 0;
        
        boolean lineIsWrong;
        
        this.printer = printer;
        if (printer != null) {
            response = printer.queryConfigData("A", option);
            // The response is split on '\n' bytes in the platform default charset.
            responseBytes = response.getBytes();
            groupCount = table.getEmulationCount();
            
            for (a = 0; a < groupCount && !groupFound; a++) {
                itemCount = table.getTargetCount(a);
                
                for (int b = 0; b < itemCount && !groupFound; b++) {
                    lineIsWrong = false;
                    
                    entryCount = table.getLineCount(a, b);
                    
                    for (int c = 0; c < entryCount && !lineIsWrong; c++) {
                        int lineNumber = table.getLineNumber(a, b, c);
                        String text = table.getLineText(a, b, c);
                        String isStartOfLine = table.isStartOfLine(a, b, c);
                        String shouldCheckRest = table.isCheckRest(a, b, c);
                        String isSearchText = table.isContainsText(a, b, c);
                        
                        // A value of -1 in any field marks a bad rule, which fails the whole
                        // target.
                        if (lineNumber == -1 ||
                                text.equals("-1") ||
                                isStartOfLine.equals("-1") ||
                                shouldCheckRest.equals("-1") ||
                                isSearchText.equals("-1")) {
                            
                            lineIsWrong = true;
                            
                        } else {
                            
                            // checkRest searches from lineNumber to the end; isSearchText "false"
                            // means the text must be absent.
                            if (shouldCheckRest.equals("true")) {
                                
                                boolean found = containsLine(lineNumber, text, isStartOfLine);
                                
                                if (found && isSearchText.equals("false")) lineIsWrong = true;
                                if (!found && isSearchText.equals("true")) lineIsWrong = true;
                                
                            } else {
                                
                                line = readLineAt(lineNumber);
                                if (line == null) {
                                    lineIsWrong = true;
                                } else {
                                    // The start-of-line test trims leading spaces; the contains
                                    // test does not.
                                    if (isStartOfLine.equals("true")) {
                                        if (!line.trim().startsWith(text))
                                            lineIsWrong = true;
                                    } else {
                                        if (line.indexOf(text) == -1)
                                            lineIsWrong = true;
                                    }
                                }
                            }
                        }
                        
                        if (lineIsWrong) break;
                    }
                    
                    if (!lineIsWrong) {
                        groupFound = true;
                        break;
                    }
                }
                if (groupFound) break;
            }
        }
        
        if (groupFound) {
            // a still holds the matched group index because the loop breaks before incrementing
            // it.
            return table.getEmulationId(a);
        }
        return null;
    }
    
    /**
     * Required method for loading the internal table.
     * Loads a table into memory that will be used for interrogating printers for matches.
     * 
     * @param source a supported data source for the internal xml.
     */
    public void load(Object source) {
        table = new EmulationRepository();
        table.setSource(source);
        table.load();
    }
    
    /**
     * Scans from lineNumber onward. Each readLineAt rereads from the top, so scanning n lines
     * costs about n squared reads.
     */
    private boolean containsLine(int lineNumber, String criteria, String shouldBeStartOfLine) {
        int counter = 0;
        String current = null;
        boolean found = false;
        position = 0;
        
        do {
            current = readLineAt(lineNumber + counter++);
            
            if (current != null) {
                if (shouldBeStartOfLine.equals("true")) {
                    if (current.trim().startsWith(criteria)) found = true;
                } else {
                    if (current.indexOf(criteria) != -1) found = true;
                }
            }
            
        } while (!found && current != null);
        
        return found;
    }
    
    /**
     * Zero-based: lineNumber 0 gives the first line. Returns null past the end.
     */
    private String readLineAt(int lineNumber) {
        int counter = 0;
        String line = null;
        position = 0;
        
        do {
            line = readLine();
            counter++;
            
        } while ((line != null) && (counter <= lineNumber));
        
        return line;
    }
    
    private String readLine() {
        int a = position;
        
        while (a < responseBytes.length) {
            if (responseBytes[a] == '\n') {
                break;
            }
            a++;
        }
        
        String line;
        
        // A trailing '\n' does not produce a final empty line; "a\n" gives only "a".
        if (position >= responseBytes.length) {
            line = null;
        } else {
            line = new String(responseBytes, position, a - position);
        }
        
        position = a + 1;
        
        return line;
        
    }
    
    
}
