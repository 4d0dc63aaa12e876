/*
 * Builds actions that add bit 1 to their mode flags and set level MODE_THREE.
 */
package com.dalvivik.pma.gpio;

public class FlaggedAction extends GpioAction {

    public FlaggedAction(String strName, int opcode, int state) {
       super(strName, opcode, state | 1);
       setLevel(GpioConstants.MODE_THREE);
    }

    public FlaggedAction(String strName, int opcode) {
      this(strName, opcode, GpioConstants.FLAG_ALL_MODES);
    }
}
