package com.dalvivik.pma.components;

import com.dalvivik.pma.util.DisplayFormat;

import java.io.Serializable;

/**
 * A buffer of host data captured from a coax or twinax interface. Subclasses tell which display
 * formats they support; the others give DisplayFormat.notSupported.
 */
public abstract class HostBuffer implements DisplayFormat, Serializable {

   /** The interface the buffer came from (4 coax, 5 twinax). */
   protected byte interfaceType;
   /** The buffer contents, control bytes first. */
   protected byte[] data = null;
   /** True when the data is IPDS rather than SCS or LU1 data. */
   protected boolean isIpds = false;

   protected HostBuffer(byte interfaceType) {
      this.interfaceType = interfaceType;
   }

   /** True when a display format (DisplayFormat.TO_*) is supported. */
   public abstract boolean isSupported(int format);

   public String toAscii() {
      return notSupported;
   }

   public String toHexDump() {
      return notSupported;
   }

   public String toCapstone(boolean doHexdump) {
      return notSupported;
   }

   public String toBinary() {
      return notSupported;
   }
}
