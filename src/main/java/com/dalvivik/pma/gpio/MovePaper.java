/*
 * A "Move Paper" action (id 519) with a direction, a to-TOF choice and a page count, packed in one
 * of two layouts by printer model. Model 1 uses an int: the count in the low 15 bits, TOF in bit
 * 30 and forward in bit 31. Other models use a short: forward counts as is, backward counts offset
 * by MAX_PAGES, and TOF as 0 forward or 4001 backward. read fills a new instance instead of this
 * one.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MovePaper extends GpioAction {

    private static final int MAX_PAGES = 2000;

    private static final int DEFAULT_PAGES = 100;

    private static final int PAGE_MASK = 0x7fff;

    /**
     * This is the sign bit, so a forward model-1 word is negative as an int; the mask tests in
     * read still work.
     */
    private static final int FORWARD_FLAG = 0x80000000;

    private static final int TOF_FLAG = 0x40000000;

    private boolean toTof = false;

    private boolean forward = true;

    private int pages = DEFAULT_PAGES;

    public MovePaper() {
        super("Move Paper", 519);
        hasParameters = true;
    }

    public void setForward(boolean z) {
        forward = z;
    }

    public boolean isForward() {
        return forward;
    }

    public void setToTof(boolean z) {
        toTof = z;
    }

    public boolean isToTof() {
        return toTof;
    }

    public void setPages(int x) {
        pages = x;
    }

    /**
     * While toTof is set, the stored count is ignored and DEFAULT_PAGES is reported.
     */
    public int getPages() {
        return toTof ? DEFAULT_PAGES : pages;
    }

    public int getMaxPages() {
        // Model 0 allows up to 2000; every other model allows up to 32767.
        return GpioProperties.getPrinterModel() == 0 ?
            MAX_PAGES : PAGE_MASK;
    }

    public int getCategory() {
        return 1;
    }

    public String getPageLimitLabel() {
        return GpioProperties.getPrinterModel() == 0 ?
            "100" : "288";
    }

    public String getInfo() {
        String info =
            "Move paper " + '\u0100' +
            (forward ? "Forward" : "Backward") + '\u0100';
        if (toTof) {
            info += " to TOF ";
        } else {
            info +=
                " over \u0104" + pages + '\u0104' +
                "/" + getPageLimitLabel() + " inch";
        }
        return info;
    }

    /**
     * Returns 1 for a page move and 0 for TOF.
     */
    public int validateEntity() {
        int result = 0;
        if (!toTof) {
            result = 1;
        }
        // the short layout cannot hold more than MAX_PAGES
        if (!toTof && GpioProperties.getPrinterModel() != 1 &&
            pages > MAX_PAGES) {
            // Clamping keeps the short layout readable: a forward count of 2500 would be written
            // as 2500 and read back as backward 500.
            pages = MAX_PAGES;
        }
        return result;
    }

    // ========================================================================
    // IO
    // ========================================================================

    public GpioEntity read(DataInputStream data) throws IOException {
        MovePaper action = new MovePaper();
        if (GpioProperties.getPrinterModel() == 1) {
            int bits = data.readInt();
            action.pages = bits & PAGE_MASK;
            action.toTof = ((bits & TOF_FLAG) == TOF_FLAG);
            action.forward = ((bits & FORWARD_FLAG) == FORWARD_FLAG);

        } else {
            short limit = data.readShort();
            // Values above 2000 are backward: 2150 gives backward 150, and 4001 gives backward
            // TOF.
            if (limit > MAX_PAGES) {
                action.toTof = (limit == 4001); // 0xfa1
                action.forward = false;
                action.pages = limit - MAX_PAGES;
            } else {
                // Zero means forward TOF; 1 to 2000 is a forward count.
                action.toTof = (limit == 0);    // tof: 0x0000
                action.forward = true;
                action.pages = limit & PAGE_MASK;
            }
        }
        return action;
    }

    public void write(DataOutputStream data) throws IOException {
        // Name: no comment needed.
        super.write(data);

        int bits = 0;

        if (GpioProperties.getPrinterModel() == 1) {
            data.writeShort(4); // length

            if (toTof) {
                bits |= TOF_FLAG;
            } else {
                // Counts above 32767 lose their high bits here.
                bits |= (pages & PAGE_MASK);
            }
            if (forward) {
                bits |= FORWARD_FLAG;
            }
            data.writeInt(bits);

        } else {
            data.writeShort(2); // length
            if (toTof) {
                data.writeShort(forward ?
                    (0x0000) :
                    (4001));
            } else {
                if (forward) {
                    data.writeShort(pages);
                } else {
                    // A backward count of 150 is written as 2150.
                    data.writeShort(pages + MAX_PAGES);
                }
            }
        }
    }
}
