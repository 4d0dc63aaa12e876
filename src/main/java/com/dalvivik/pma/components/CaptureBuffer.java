package com.dalvivik.pma.components;

/**
 * The capture buffer of JobCaptureWindow: collects decoded blocks as CaptureController does,
 * on the window's port, view mode and capture area.
 */
class CaptureBuffer extends CaptureController {

	private final JobCaptureWindow window;

	CaptureBuffer(JobCaptureWindow owner) {
		super(null);
		window = owner;
	}

	int portType() {
		return window.getPortType();
	}

	int captureMode() {
		return window.getViewMode();
	}

	HexEditorPane editor() {
		return window.captureArea;
	}

	void stopCapture() {
		window.stopCapture();
	}

	void syncModes() {
		window.refreshViewMode();
	}
}
