package com.dalvivik.pma.menu;

/**
 * The texts and ranges of a two-setting wizard step (print intensity first, print speed second):
 * the wizard sets them, the settings panel reads them. Values are kept as text, as the printer
 * reports them.
 */
public abstract class WizardStep {
	protected String intensityLabel = "";
	protected String intensitySecondLabel = "";
	protected String intensityMin = "";
	protected String intensityMax = "";
	protected String intensityPrecision = "";
	protected String intensityStep = "";
	protected String intensitySelection = "";
	protected String speedLabel = "";
	protected String speedSecondLabel = "";
	protected String speedMin = "";
	protected String speedMax = "";
	protected String speedPrecision = "";
	protected String speedStep = "";
	protected String speedSelection = "";
	protected String recommendationText = "";
	protected String barcodeErrorText = "";
	protected String testPrintText = "";
	protected String okText = "";
	protected String cancelText = "";

	public void setIntensityLabel(String value) {
		intensityLabel = value;
	}

	public String getFirstTitle() {
		return intensityLabel;
	}

	public void setIntensitySecondLabel(String value) {
		intensitySecondLabel = value;
	}

	public String getFirstLabel() {
		return intensitySecondLabel;
	}

	public void setIntensityMin(String value) {
		intensityMin = value;
	}

	public String getFirstMinimum() {
		return intensityMin;
	}

	public void setIntensityMax(String value) {
		intensityMax = value;
	}

	public String getFirstMaximum() {
		return intensityMax;
	}

	public void setIntensityPrecision(String value) {
		intensityPrecision = value;
	}

	public String getFirstDecimals() {
		return intensityPrecision;
	}

	public void setIntensityStep(String value) {
		intensityStep = value;
	}

	public String getFirstIncrement() {
		return intensityStep;
	}

	public void setIntensitySelection(String value) {
		intensitySelection = value;
	}

	public String getFirstValue() {
		return intensitySelection;
	}

	public void setSpeedLabel(String value) {
		speedLabel = value;
	}

	public String getSecondTitle() {
		return speedLabel;
	}

	public void setSpeedSecondLabel(String value) {
		speedSecondLabel = value;
	}

	public String getSecondLabel() {
		return speedSecondLabel;
	}

	public void setSpeedMin(String value) {
		speedMin = value;
	}

	public String getSecondMinimum() {
		return speedMin;
	}

	public void setSpeedMax(String value) {
		speedMax = value;
	}

	public String getSecondMaximum() {
		return speedMax;
	}

	public void setSpeedPrecision(String value) {
		speedPrecision = value;
	}

	public String getSecondDecimals() {
		return speedPrecision;
	}

	public void setSpeedStep(String value) {
		speedStep = value;
	}

	public String getSecondIncrement() {
		return speedStep;
	}

	public void setSpeedSelection(String value) {
		speedSelection = value;
	}

	public String getSecondValue() {
		return speedSelection;
	}

	public void setRecommendationText(String value) {
		recommendationText = value;
	}

	public String getFirstRowText() {
		return recommendationText;
	}

	public void setBarcodeErrorText(String value) {
		barcodeErrorText = value;
	}

	public String getSecondRowText() {
		return barcodeErrorText;
	}

	public void setTestPrintText(String value) {
		testPrintText = value;
	}

	public String getApplyText() {
		return testPrintText;
	}

	public void setOkText(String value) {
		okText = value;
	}

	public String getOkText() {
		return okText;
	}

	public void setCancelText(String value) {
		cancelText = value;
	}

	public String getCancelText() {
		return cancelText;
	}
}
