package com.dalvivik.pma.update;

import com.dalvivik.pma.event.PrinterSession;

/**
 * Finds the printer type (such as CD-G09) of a session for the update frame: the emulation table
 * beside the repository (setArgument) is matched against the printer's configuration printout.
 */
public class MessageFormatter extends TypeOfEmulation {

    /** Loads the emulation table beside the repository or CD table given. */
    public void setArgument(Object repository) {
        init(repository);
    }

    /**
     * Reads the printout (^E A) on behalf of owner and matches it.
     * @return the printer type, or null when none matches
     */
    public String format(PrinterSession sess, Object owner) {
        if (sess == null || table == null) {
            return null;
        }
        return match(sess.queryConfigOwned("A", owner));
    }
}
