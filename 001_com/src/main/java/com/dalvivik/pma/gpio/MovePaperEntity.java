/*
 * Moves the paper forward or backward, either by a distance or to TOF, and reads and writes itself
 * in one of two binary layouts. The layout is picked by the unit mode of the shared config. Mode 1
 * packs the direction, the TOF flag and the distance into one int. Other modes use one short,
 * where a backward move is offset by 2000. validateEntity compares the config's current unit mode
 * with the inherited unitMode to flag distances that no longer fit.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MovePaperEntity extends GpioAction {

    /**
     * In the short layout a backward distance is written as distance + 2000. 2000 is also the
     * distance limit for unit mode 0.
     */
    private final static int MOVE_OFFSET = 2000;

    private final static int DEFAULT_DISTANCE = 100;

    /**
     * Masks bits 0-14 of the packed int, which hold the distance in unit mode 1.
     */
    private final static int MAX_DISTANCE = 0x00007FFF; // 32767 (used with
                                                        // mask)

    private final static int SIGN_BIT = 0x80000000;

    /**
     * Bit 30 of the packed int marks a TOF move. SIGN_BIT, bit 31, is set for forward moves, not
     * backward ones.
     */
    private final static int TOF_FLAG = 0x40000000;

    private boolean toTof;

    private boolean forward;

    private int distance;

    public MovePaperEntity() {
        super("Move Paper", 519);
        toTof = false;
        forward = true;
        distance = DEFAULT_DISTANCE;
        this.active = true;
    };

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public boolean isForward() {
        return forward;
    }

    public void setTof(boolean toTof) {
        this.toTof = toTof;
    }

    public boolean isTof() {
        return toTof;
    }

    public void setDistance(int units) {
        distance = units;
    }

    public int getDistance() {
        // A TOF move reports the default 100, whatever distance is stored.
        return toTof ? DEFAULT_DISTANCE : distance;
    }

    public int getLimit() {
        return limitFor(unitMode);
    }

    /**
     * Mode 0 allows up to 2000. Forward values at most 2000 stay apart from backward ones, which
     * read() takes as anything above 2000. Other modes allow up to 32767, the full 15-bit mask.
     */
    public static int limitFor(int units) {
        return units == 0 ? MOVE_OFFSET : MAX_DISTANCE;
    }

    public int getUnitType() {
        return 1;
    }

    /**
     * Gives the denominator of the inch fraction shown by describe().
     */
    public String getUnitLabel() {
        return config.getUnitMode() == 0 ? "100" : "288";
    }

    @Override
    public String describe() {
        String msg = "Move paper ";

        // Direction and distance are wrapped in marker characters. For example, forward 50 in mode
        // 0 gives "Move paper " + marker + "Forward" + marker + " over " + marker + "50" + marker
        // + "/100 inch".
        msg += '\u0100' + (forward ? "Forward" : "Backward") + '\u0100';

        if (toTof) {
            msg += " to TOF ";
        } else {
            msg += " over " + '\u0104' + distance + '\u0104' + "/" + getUnitLabel() + " inch";
        }

        return msg;
    }

    @Override
    public int validateEntity() {
        // Returns 0 when the unit modes match or the move is to TOF. Returns 1 when they differ
        // but the distance fits the new limit, and 2 when it does not. For example, stored mode 1,
        // config mode 0 and distance 3000, which is over 2000, gives 2.
        int result = 0;

        int unitMode = config.getUnitMode();

        if (unitMode != this.unitMode && toTof == false) {
            if (distance > limitFor(unitMode)) {
                result = 2;
            } else {
                result = 1;
            }
        }

        return result;
    }

    @Override
    public GpioEntity read(DataInputStream in) throws IOException {
        // Builds and returns a new entity and leaves this one unchanged. The config is copied
        // first so the new entity sees the same unit mode.
        MovePaperEntity entity = new MovePaperEntity();

        entity.setConfig(config);

        if (config.getUnitMode() == 1) {
            // For example, 0x80000064 decodes to forward, not TOF, distance 100.
            int signedDistance = in.readInt();

            entity.distance = signedDistance & MAX_DISTANCE;
            entity.toTof = (signedDistance & TOF_FLAG) == TOF_FLAG;
            entity.forward = (signedDistance & SIGN_BIT) == SIGN_BIT;
        } else {
            short rawDistance = in.readShort();

            // Backward moves are stored offset by 2000; 0 and 4001 mark a move to TOF
            if (rawDistance > MOVE_OFFSET) {
                // Examples: 2150 gives backward 150, 4001 gives a backward move to TOF, and 0
                // gives a forward move to TOF.
                entity.toTof = rawDistance == 4001;
                entity.forward = false;
                entity.distance = rawDistance - MOVE_OFFSET;
            } else {
                entity.toTof = rawDistance == 0;
                entity.forward = true;
                entity.distance = rawDistance & 32767;
            }
        }

        return entity;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The common header from the superclass goes before this entity's payload.
        super.write(out);

        int flags = 0;

        if (config.getUnitMode() == 1) {
            // Byte length of the payload that follows: 4 for the int here, 2 for the short in the
            // other branch.
            out.writeShort(4);

            // For a TOF move the distance bits stay zero. The decoded distance is then 0, but
            // getDistance still reports 100 because toTof is set.
            if (toTof) {
                flags |= TOF_FLAG;
            } else {
                flags |= distance & MAX_DISTANCE;
            }

            if (forward) {
                flags |= SIGN_BIT;
            }

            out.writeInt(flags);
        } else {
            out.writeShort(2);

            if (toTof) {
                // These are the two markers read() treats as TOF. For example, backward 150
                // without TOF is written as 2150.
                out.writeShort(forward ? 0 : 4001);
            } else if (forward) {
                out.writeShort(distance);
            } else {
                out.writeShort(distance + MOVE_OFFSET);
            }
        }
    }
}
