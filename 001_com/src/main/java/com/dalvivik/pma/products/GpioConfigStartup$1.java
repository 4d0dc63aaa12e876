package com.dalvivik.pma.products;

import com.dalvivik.pma.gpio.GpioConfigFrame;

class GpioConfigStartup$1 extends GpioConfigFrame {
	final GpioConfigStartup outer;

	GpioConfigStartup$1(GpioConfigStartup thisf) throws Exception {
		super();
		this.outer = thisf;
	}

	/**
	 * Sets the product id before the frame is initialized.
	 */
	@Override
	public void initialize() throws Exception {
		// Set before super.initialize() so that initialization sees this product id.
		config.setProductId(458753);
		super.initialize();
	}

	@Override
	public String getUserName() {
		return ProductStartup.productInfo.toString();
	}

	@Override
	protected void showAbout(boolean why) {
		// Only when why is true can NOSPLASH=true, in any letter case, suppress the window.
		if (why && System
				.getProperty("NOSPLASH", "false").toLowerCase().equals("true"))
			return;

		// With no product information the about window is skipped.
		if (ProductStartup.productInfo != null) {
			DismissableSplashWindow splash = new DismissableSplashWindow(this, ProductStartup.productInfo);
			splash.setVisible(true);
		}
	}
}
