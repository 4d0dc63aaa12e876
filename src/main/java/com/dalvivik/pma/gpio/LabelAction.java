/*
 * Label actions: every constructor adds option bit 1, which is hasLatch, and sets level 3.
 */
package com.dalvivik.pma.gpio;

public 
class LabelAction 
   extends GpioAction
{
  public LabelAction(String name, int id, int options) {
    super(name,id,options | 1);
    setLevel(3);
  }

  public LabelAction(String name, int id) {
      this(name, id, GpioConstants.FLAG_ALL_MODES);
  }
}
