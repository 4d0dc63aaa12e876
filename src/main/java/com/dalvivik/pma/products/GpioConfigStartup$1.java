package com.dalvivik.pma.products;

import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.SaGpioManager;

class GpioConfigStartup$1 extends SaGpioManager {
	final GpioConfigStartup outer;

	GpioConfigStartup$1(GpioConfigStartup thisf) throws Exception {
		super();
		this.outer = thisf;
	}

	/**
	 * Sets the product id before the frame is initialized.
	 */
	@Override
	public void init() throws Exception {
		// Set before super.init() so that initialization sees this product id.
		GpioProperties.setOption(458753);
		super.init();
	}

	@Override
	public String getProductInfo() {
		return ProductStartup.productInfo.toString();
	}

	@Override
	protected void aboutActionPerformed(boolean why) {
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
