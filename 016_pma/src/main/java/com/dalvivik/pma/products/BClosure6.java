package com.dalvivik.pma.products;

class BClosure6 extends Thread {
  /**
   * Refers to the ProductFrame that owns this thread.
   */
  private final  ProductFrame owner;

  /**
   * Constructor.
   *
   * @param frame the object that contains this thread
   */
  BClosure6(ProductFrame frame)
  {
    owner = frame;
  }
    
  public void run() {
    // cleanUp runs before dispose, and the field is then nulled to drop the frame.
    owner.configFrame.cleanUp();
    owner.configFrame.dispose();
    owner.configFrame = null;
  }
}
